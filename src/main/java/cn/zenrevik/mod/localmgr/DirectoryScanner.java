/*
 * Runs a local music scan on top of the native scanner. startScan2 resets all counters and
 * buffers, configures the filter, registers this object as the native observer and starts the scan
 * on the chosen root paths. Native callbacks then queue each found path (onScanFileFound) and set
 * scanFinished (OnScanComplete), while a DirectoryScanner$ThreadRecognize worker drains the queue.
 * Progress is buffered until completion and then flushed to the listener. notifyFinish reports the
 * results once per scan and clears the listener, the ignore set and the music list.
 */
package cn.zenrevik.mod.localmgr;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.natives.NativeScannerInterface;
import cn.zenrevik.base.natives.NativeScannerManager;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.ScanMusicTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DirectoryScanner implements NativeScannerInterface {
    static final String TAG = "DirectoryScanner";

    /**
     * Number of paths successfully queued; incremented only after put returns.
     */
    private int foundCount;
    int scannedCount;
    int failedCount;
    DirectoryScanFilter filter = new DirectoryScanFilter();
    /**
     * The same list object is passed to onFinish and cleared right after it returns, so a listener
     * that keeps the reference will see it emptied.
     */
    ArrayList<Music> musicList = new ArrayList<>();
    private volatile boolean scanning = false;
    volatile boolean stopped = false;
    private ArrayList<String> progressFiles = new ArrayList<>();
    /**
     * Lowercased paths to skip during recognition; null outside a scan.
     */
    Set<String> ignorePaths = null;
    /**
     * Holds at most 1000 paths. When it is full, onScanFileFound waits until the worker has taken
     * a path or the queue is cleared.
     */
    BlockingQueue<String> pendingFiles = new LinkedBlockingQueue<>(1000);
    private long scanStartTime = 0;
    private long scanBeginTime = 0;
    volatile boolean scanFinished = false;
    /**
     * Makes notifyFinish act once per scan, although both a failed start and the worker can call
     * it; startScan2 resets it.
     */
    private volatile boolean finishNotified = false;
    private DirectoryScanListener listener = null;

    /**
     * Synchronized on the class, not the instance; returns null for a null or empty name.
     */
    public static synchronized Music scanMusic(String fileName) {
        return TextUtils.isEmpty(fileName) ? null : ScanMusicTag.scanMusicTag(new File(fileName).getAbsolutePath());
    }

    /**
     * Adds the absolute path only if the file exists and returns whether the collection changed.
     */
    private boolean addExistingFile(String path, Collection<String> rootEntries) {
        boolean addResult = false;
        if (!TextUtils.isEmpty(path)) {
            File root = new File(path);
            if (root != null && root.exists()) {
                addResult = rootEntries.add(root.getAbsolutePath());
            }
        }
        return addResult;
    }

    private synchronized void notifyScanStart() {
        this.scanBeginTime = System.currentTimeMillis();
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    // progress is buffered until the native scan has completed
    final void notifyProgress(String switchPath) {
        synchronized (this.progressFiles) {
            LogMgr.info(TAG, "[notiryProgress] file = " + (switchPath == null ? "null" : switchPath));
            if (switchPath != null) {
                this.progressFiles.add(switchPath);
            }
            if (!this.scanFinished) {
                LogMgr.info(TAG, "[notiryProgress] scan not finish");
            } else {
                if (this.listener != null) {
                    LogMgr.info(TAG, "[notiryProgress] notify files " + this.progressFiles.size() + ", mScanedCount = " + this.scannedCount);
                    // Each buffered path produces one onProgress call with the current counts and
                    // that path's parent directory, so three buffered files yield three calls.
                    for (int i = 0; i < this.progressFiles.size(); i++) {
                        if (this.progressFiles.get(i) != null) {
                            this.listener.onProgress(this.foundCount, this.scannedCount, this.musicList.size(), new File(this.progressFiles.get(i)).getParent());
                        }
                    }
                }
                // Cleared after flushing so each path is reported once.
                this.progressFiles.clear();
            }
        }
    }

    final synchronized void notifyFinish() {
        if (!this.finishNotified) {
            this.finishNotified = true;
            LogMgr.info(TAG, "[notifyFinish] total time = " + (System.currentTimeMillis() - this.scanBeginTime));
            // The listener gets the results before stopped, listener and musicList are reset, so
            // its stopped argument reflects whether stop() was called.
            this.filter.reset();
            this.scanning = false;
            this.pendingFiles.clear();
            if (this.listener != null) {
                this.listener.onFinish(this.stopped, this.foundCount, this.failedCount, this.musicList);
            }
            this.stopped = false;
            this.listener = null;
            this.ignorePaths = null;
            this.musicList.clear();
        }
    }

    @Override
    public void OnScanStart() {
        LogMgr.info(TAG, "[OnScanStart] ");
        this.scanStartTime = System.currentTimeMillis();
    }

    @Override
    public void OnScanProgress(float progress, String progressFileName) {
    }

    @Override
    public void OnScanComplete() {
        LogMgr.info(TAG, "[OnScanComplete] total time = " + (System.currentTimeMillis() - this.scanStartTime) + " ms");
        // Set before the flush call so that notifyProgress(null) empties the buffer instead of
        // keeping it.
        this.scanFinished = true;
        notifyProgress(null);
    }

    /**
     * The flags change only while a scan is running, but the native stop is dispatched to a pool
     * thread on every call.
     */
    public void stop() {
        if (this.scanning) {
            this.stopped = true;
            this.scanning = false;
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new StopNativeScanJob(this));
    }

    public synchronized void startScan2(List<String> scanDirs, boolean doCheckDuration, DirectoryScanListener l, List<String> ignorePaths) {
        boolean useDefaultIgnoreDirs = true;
        this.stopped = false;
        this.scanning = true;
        this.musicList.clear();
        this.progressFiles.clear();
        this.pendingFiles.clear();
        this.scannedCount = 0;
        this.failedCount = 0;
        this.foundCount = 0;
        this.scanFinished = false;
        this.finishNotified = false;
        this.listener = l;
        this.ignorePaths = new HashSet<>();
        ArrayList<String> rootEntries = new ArrayList<>();
        // Explicit directories keep only the existing ones and turn off the default ignore list.
        // For example, ["/sdcard/Music", "/missing"] scans only the first. If none exist, an empty
        // list is passed on. Without directories, "/storage" is used when it is a directory,
        // otherwise "/".
        if (scanDirs != null && !scanDirs.isEmpty()) {
            for (String dir : scanDirs) {
                addExistingFile(dir, rootEntries);
            }
            useDefaultIgnoreDirs = false;
        } else {
            File probe = new File("/storage");
            if (probe != null && probe.exists() && probe.isDirectory()) {
                addExistingFile("/storage", rootEntries);
            } else {
                addExistingFile("/", rootEntries);
            }
        }
        this.filter.configure(doCheckDuration, useDefaultIgnoreDirs);
        if (!(ignorePaths == null || ignorePaths.isEmpty())) {
            for (String ignorePath : ignorePaths) {
                if (!TextUtils.isEmpty(ignorePath)) {
                    this.ignorePaths.add(ignorePath.toLowerCase());
                }
            }
        }
        notifyScanStart();
        // Registered before startScan so callbacks arriving right away reach this instance.
        NativeScannerManager.getInstance().addObserver(this);
        if (!NativeScannerManager.getInstance().startScan(rootEntries, this.filter.nativeFilter)) {
            LogMgr.e(TAG, "[DirectoryScanner] call NativeScannerManager::startScan failed!");
            // On a failed start, results are reported immediately and no worker is submitted.
            notifyFinish();
        } else {
            KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new DirectoryScanner$ThreadRecognize(this));
        }
    }

    @Override
    public void onScanFileFound(String filePath) {
        LogMgr.info(TAG, "[onScanFileFound] " + filePath);
        // Paths reported after stop() are dropped without being counted.
        if (!this.stopped) {
            try {
                this.pendingFiles.put(filePath);
                this.foundCount++;
                notifyProgress(filePath);
            } catch (IllegalStateException e) {
                LogMgr.logException(TAG, e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Callbacks made from the scanner's threads; onFinish receives the stop flag, the counts and
     * the accepted songs.
     */
    public interface DirectoryScanListener {
        void onFinish(boolean stopped, int foundCount, int failedCount, ArrayList musics);

        void onStart();

        void onProgress(int foundCount, int scannedCount, int musicCount, String dir);

    }

    /**
     * Runs the native stopScan on a pool thread instead of the thread calling stop().
     */
    static class StopNativeScanJob implements Runnable {
        final DirectoryScanner scanner;

        StopNativeScanJob(DirectoryScanner scanner) {
            this.scanner = scanner;
        }

        @Override
        public void run() {
            NativeScannerManager.getInstance().stopScan();
        }
    }
}
