package cn.zenrevik.service.downloader;

import android.os.Handler;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;

/**
 * One transfer inside the downloader: what is fetched, the address the server gave for it, and
 * where the bytes go (tempPath) and end up (savePath).
 */
public class FinalDownloadTask {

    /** The answer of the address server. */
    public static class UrlInfo {
        public String url;
        /** Quality tag of the server's file, part of the cache file name. */
        public String quality;
    }

    public int id;
    public Music music;
    public DownloadProxy.DownType type;
    public DownloadProxy.Quality quality;
    public String format;
    public int bitrate;
    public String tempPath;
    public String savePath;
    public UrlInfo urlInfo;
    DownloadDelegate delegate;
    Handler handler;
    volatile boolean stopped;
}
