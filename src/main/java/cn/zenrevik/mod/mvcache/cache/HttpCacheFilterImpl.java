/*
 * Writes a music video stream into cacheDir + fileName + ".cat" as it arrives and reports progress
 * to a listener through one reused CacheFilterNode. A session opens with createCacheFile (new or
 * appended) or resumeCacheFile (append to an existing partial file), then feeds bytes through
 * writeCacheData. It closes with saveFinishedCache, which renames the file to .mp4, or with
 * saveUnfinishedCache, which keeps partial files over 1 MB as .cat. Every method that takes a
 * Music acts only when it is the same instance given to the constructor. moveToMvDirectory then
 * copies the finished .mp4 into the downloaded folder.
 */
package cn.zenrevik.mod.mvcache.cache;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HttpCacheFilterImpl implements IHttpCacheFilter {
    private boolean cancelled;
    String cacheDir;
    String fileName;
    /**
     * Set on an open or write error; after that, writeCacheData and both save methods do nothing.
     */
    boolean failed;
    IHttpCacheDownloadListener listener;
    /**
     * A single node is reused across events, so the listener always gets the same object carrying
     * the latest values.
     */
    CacheFilterNode node;
    File tempFile;
    /**
     * True once bytes have been written since the stream was opened; both save methods require it.
     */
    private boolean wroteData;
    FileOutputStream outputStream;
    Music music;
    String url;

    public HttpCacheFilterImpl(String cacheDir, String fileName, Music music, String url,
            IHttpCacheDownloadListener listener) {
        this.cacheDir = cacheDir;
        this.fileName = fileName;
        this.music = music;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Example: 5242880 of 10485760 bytes gives 50. A total of 0 gives a float Infinity that casts
     * to Integer.MAX_VALUE, or NaN, which casts to 0, when length is also 0.
     */
    private int calcPercent(long length, long total) {
        return (int) ((((float) length) * 1.0f) / (1.0f * total) * 100.0f);
    }

    /**
     * Close errors are ignored and the field is cleared either way, so later calls see no open
     * stream.
     */
    private void closeOutputStream() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException ignored) {
            }
            this.outputStream = null;
        }
    }

    @Override
    public synchronized boolean hasCacheFile(Music music) {
        // Only the partial .cat file counts here, not a finished .mp4.
        if (!(music == null || music != this.music || this.fileName == null)) {
            if (new File(this.cacheDir + this.fileName + ".cat").exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized File getCacheFile(Music music) {
        if (!(music == null || music != this.music || this.fileName == null)) {
            File f = new File(this.cacheDir + this.fileName + ".cat");
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    @Override
    public synchronized void resumeCacheFile(Music music, int code, long preSize) {
        if (!this.cancelled) {
            if (!(music == null || music != this.music)) {
                // preSize becomes the node's total, so later progress percents are measured
                // against it.
                this.tempFile = new File(this.cacheDir + this.fileName + ".cat");
                if (this.tempFile.exists()) {
                    try {
                        // Opens in append mode, so new bytes follow what is already on disk.
                        this.outputStream = new FileOutputStream(this.tempFile, true);
                        LogMgr.d("CacheWrite", "loadCacheFileToAppend-->old file size:" + this.tempFile.length());
                        if (this.listener != null) {
                            if (this.node == null) {
                                this.node = new CacheFilterNode();
                            }
                            this.node.filePath = this.tempFile.getAbsolutePath();
                            this.node.musicId = this.music.rid;
                            this.node.downloadedSize = this.tempFile.length();
                            this.node.totalSize = preSize;
                            this.node.url = this.url;
                            // Reports the bytes already on disk; the manager forwards this to
                            // observers as onOldCacheLoaded.
                            this.listener.onCacheDataWritten(this.node, this.tempFile.length());
                        }
                    } catch (FileNotFoundException e) {
                        // On an open failure the filter is marked failed and keeps no stream or
                        // file.
                        this.failed = true;
                        this.outputStream = null;
                        this.tempFile = null;
                    }
                }
            }
        }
    }

    @Override
    public synchronized void writeCacheData(Music music, byte[] data, int size) {
        if (!this.cancelled && !this.failed) {
            if (!(music == null || music != this.music || this.fileName == null || this.outputStream == null)) {
                try {
                    this.wroteData = true;
                    this.outputStream.write(data, 0, size);
                    // Flushed before the length is read, so the file length used for progress
                    // includes this chunk.
                    this.outputStream.flush();
                    if (this.listener != null) {
                        this.node.downloadedSize = this.tempFile.length();
                        // The percent comes from the file's full length, so bytes resumed from an
                        // earlier session count too.
                        this.listener.onCacheProgress(this.node, calcPercent(this.tempFile.length(), this.node.totalSize));
                    }
                } catch (IOException e) {
                    // The error is reported only when a node exists, i.e. after a create or resume
                    // has built one.
                    if (!(this.listener == null || this.node == null)) {
                        this.node.musicId = this.music.rid;
                        this.node.url = this.url;
                        this.listener.onCacheError(this.node, e);
                    }
                    this.failed = true;
                    closeOutputStream();
                }
            }
        }
    }

    @Override
    public synchronized void createCacheFile(Music music, byte[] data, long totalMaybe) {
        if (!this.cancelled) {
            if (this.outputStream != null) {
                // An already open stream is closed first; saveUnfinishedCache keeps its file only
                // if it is over 1 MB.
                saveUnfinishedCache(music);
            }
            if (!(music == null || music != this.music)) {
                this.tempFile = new File(this.cacheDir + this.fileName + ".cat");
                try {
                    // An existing partial file is appended to rather than truncated.
                    boolean append = this.tempFile.exists();
                    this.outputStream = new FileOutputStream(this.tempFile, append);
                    if (data != null) {
                        this.wroteData = true;
                        this.outputStream.write(data, 0, data.length);
                        this.outputStream.flush();
                        LogMgr.d("CacheWrite", "createCacheFile--->firstdata--->" + data.length);
                    }
                    if (this.listener != null) {
                        if (this.node == null) {
                            this.node = new CacheFilterNode();
                        }
                        this.node.filePath = this.tempFile.getAbsolutePath();
                        this.node.musicId = this.music.rid;
                        // Counts only this first chunk, not the bytes already in a file that was
                        // opened for append.
                        this.node.downloadedSize = data != null ? (long) data.length : 0;
                        // This total is what later percents and the full-file check in
                        // onCacheFileEnd compare against.
                        this.node.totalSize = totalMaybe;
                        this.node.url = this.url;
                        this.listener.onCacheStart(this.node);
                    }
                } catch (Exception e) {
                    // Any failure here deletes the .cat file, including bytes from earlier
                    // sessions when it was opened for append.
                    this.failed = true;
                    if (this.listener != null) {
                        if (this.node == null) {
                            this.node = new CacheFilterNode();
                        }
                        this.node.musicId = this.music.rid;
                        this.node.url = this.url;
                        this.listener.onCacheError(this.node, e);
                    }
                    closeOutputStream();
                    try {
                        if (this.tempFile != null) {
                            this.tempFile.delete();
                        }
                    } catch (Exception exception) {
                    }
                    this.tempFile = null;
                }
            }
        }
    }

    @Override
    public synchronized void saveFinishedCache(Music music) {
        if (!this.failed) {
            if (this.wroteData) {
                if (!(music == null || music != this.music || this.outputStream == null || this.tempFile == null)) {
                    try {
                        this.outputStream.flush();
                        this.outputStream.close();
                        this.outputStream = null;
                        this.wroteData = false;
                        Thread.sleep(0);
                        File finalFile = new File(this.cacheDir + this.fileName + ".mp4");
                        // The .cat becomes .mp4, which hasCacheFile and getCacheFile no longer
                        // find but moveToMvDirectory does.
                        this.tempFile.renameTo(finalFile);
                        LogMgr.d("CacheWrite", "saveFinishCacheFile-->rename file:" + finalFile.getName());
                        if (!(this.listener == null || this.node == null)) {
                            // Both sizes are set to the final length, so the listener treats the
                            // file as complete.
                            this.node.downloadedSize = finalFile.length();
                            this.node.totalSize = finalFile.length();
                            this.node.filePath = finalFile.getAbsolutePath();
                            this.listener.onCacheFileEnd(this.node);
                        }
                    } catch (Exception e) {
                        closeOutputStream();
                        this.wroteData = false;
                        if (!(this.listener == null || this.node == null)) {
                            this.listener.onCacheError(this.node, e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public synchronized void saveUnfinishedCache(Music music) {
        if (!this.failed) {
            if (this.wroteData) {
                if (!(music == null || music != this.music || this.outputStream == null)) {
                    try {
                        this.outputStream.flush();
                        this.outputStream.close();
                        this.outputStream = null;
                        this.wroteData = false;
                        // partial files of 1 MB or less are dropped
                        if (this.tempFile != null && this.tempFile.length() > 1048576) {
                            LogMgr.d("CacheWrite", "saveUnfinishCacheFile-->save file:" + this.tempFile.length());
                            if (this.listener != null) {
                                // totalSize stays as set at the start, so the listener sees a
                                // partial file.
                                this.node.downloadedSize = this.tempFile.length();
                                this.listener.onCacheFileEnd(this.node);
                            }
                        } else if (this.tempFile != null) {
                            this.tempFile.delete();
                        }
                        // A kept file is found again by its path on the next create or resume.
                        this.tempFile = null;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public String moveToMvDirectory() {
        String dest;
        // Works by file name alone, with no Music check; it needs saveFinishedCache to have
        // produced fileName.mp4 in the cache folder.
        File temp = new File(this.cacheDir + this.fileName + ".mp4");
        dest = null;
        if (temp.exists()) {
            File destFile = new File(DirUtils.getDirectory(DirUtils.MVDOWNED) + this.fileName + ".mp4");
            // The cache copy is deleted only after a successful copy; on failure null is returned
            // and the cache copy stays.
            if (KwFileUtils.fileCopy(temp, destFile)) {
                temp.delete();
                dest = destFile.getAbsolutePath();
            }
        }
        return dest;
    }
}
