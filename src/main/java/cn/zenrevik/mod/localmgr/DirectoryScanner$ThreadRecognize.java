/*
 * Worker that startScan2 submits to the thread pool once the native scan has started. It takes
 * paths from the scanner's pendingFiles queue, reads each file's tags and puts accepted songs in
 * musicList, counting rejected ones in failedCount and every taken path in scannedCount. After
 * each path it calls notifyProgress. It reads and writes the scanner's fields directly, alongside
 * the native callbacks. The loop ends when stop() sets stopped, or when the queue is empty and the
 * native scan has finished; either way it then calls notifyFinish.
 */
package cn.zenrevik.mod.localmgr;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ScanMusicTag;

import java.io.File;

// reads music tags of queued files until stopped or the native scan has finished
class DirectoryScanner$ThreadRecognize implements Runnable {
    final DirectoryScanner scanner;

    DirectoryScanner$ThreadRecognize(DirectoryScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        while (!this.scanner.stopped ) {
            // The queue is checked before scanFinished, so paths queued before completion are
            // still drained after the native scan ends.
            if (!this.scanner.pendingFiles.isEmpty()) {
                try {
                    File file = new File(this.scanner.pendingFiles.take());
                    // ignorePaths holds lowercased paths, so the match is case-insensitive but
                    // exact: "/Sdcard/A.mp3" matches "/sdcard/a.mp3", while a parent directory in
                    // the set does not match files under it.
                    if (this.scanner.ignorePaths == null || !this.scanner.ignorePaths.contains(file.getAbsolutePath().toLowerCase())) {
                        Music song = ScanMusicTag.scanMusicTag(file.getAbsolutePath());
                        if (song == null) {
                            LogMgr.d(DirectoryScanner.TAG, "[recognizeMusic] scanMusicTag failed" + file.getAbsolutePath());
                            this.scanner.failedCount = this.scanner.failedCount + 1;
                        } else if (!this.scanner.filter.checkDuration(song)) {
                            LogMgr.info(DirectoryScanner.TAG, "[recognizeMusic] checkDuration failed.  name = " + (song.name == null ? "null" : song.name) + ", filepath = " + (song.filePath == null ? "null" : song.filePath) + ", filesize = " + song.fileSize + ", dureation = " + song.duration);
                            this.scanner.failedCount = this.scanner.failedCount + 1;
                        } else {
                            this.scanner.musicList.add(song);
                        }
                    } else {
                        LogMgr.info(DirectoryScanner.TAG, "[recognizeMusic] file is in ignore set");
                    }
                    // Counted for every path taken, including ignored files and those that failed
                    // tagging or the duration check.
                    this.scanner.scannedCount = this.scanner.scannedCount + 1;
                    this.scanner.notifyProgress(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.scanner.scanFinished ) {
                break;
            } else {
                try {
                    // Polls every 200 ms while the native scan is still running and nothing is
                    // queued.
                    Thread.sleep(200);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
        this.scanner.notifyFinish();
    }
}
