/*
 * Each addTask gets a new id, its task goes into one static map shared by every group, and
 * download then runs on a thread of its own. That thread checks local copies, storage and network,
 * gets an address from requestUrl, and has fetch write the bytes. Events are posted to the task's
 * Handler in the order they happen. stopTask's flag ends the read loop and also drops any posted
 * event that has not yet run.
 */
package cn.zenrevik.service.downloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.HostNameResolver;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadDelegate.DataSrc;
import cn.zenrevik.service.DownloadDelegate.ErrorCode;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.downloader.strategies.IStrategy;
import cn.zenrevik.service.downloader.strategies.StrategyCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The downloader. Each task runs on its own thread: it asks the address server for the file's
 * address, writes the bytes to the strategy's cache path (resuming a partial file with a Range
 * request), and lets the strategy move the finished file to its place. Events go to the task's
 * delegate; a stopped task reports nothing more.
 */
public class DownloadMgr {
    private static final String TAG = "DownloadMgr";
    private static final String ANTI_SERVER = "http://antiserver.musicsite.example/anti.s?";
    /** The kbps a song quality asks for when the song lists no resources (Q_AUTO: the server's choice). */
    private static final int[] BITRATES = {0, 48, 128, 320, 1000};
    /**
     * One downloader per DownGroup, indexed by ordinal and created on first request.
     */
    private static final DownloadMgr[] downloaders = new DownloadMgr[DownGroup.values().length];
    /**
     * The running tasks by id, shared by all groups. Its monitor also guards lastId.
     */
    private static final HashMap<Integer, FinalDownloadTask> tasks = new HashMap<Integer, FinalDownloadTask>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The first id handed out is 1.
     */
    private static int lastId = 0;

    public static synchronized DownloadMgr getDownloader(DownGroup group) {
        if (downloaders[group.ordinal()] == null) {
            downloaders[group.ordinal()] = new DownloadMgr();
        }
        return downloaders[group.ordinal()];
    }

    /**
     * Starts a task; handler null delivers the events on the main thread. Returns the task id.
     */
    public int addTask(Music music, DownType type, Quality quality, DownloadDelegate delegate, Handler handler) {
        final FinalDownloadTask task = new FinalDownloadTask();
        task.music = music;
        task.type = type;
        task.quality = quality;
        task.delegate = delegate;
        task.handler = handler != null ? handler : mainHandler;
        synchronized (tasks) {
            // The id is incremented and the task stored under one lock, so ids stay unique across
            // threads.
            task.id = ++lastId;
            tasks.put(task.id, task);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorCode code;
                try {
                    // Any exception becomes OTHERS, so finish is still reached.
                    code = download(task);
                } catch (Exception e) {
                    LogMgr.e(TAG, "download failed: " + e);
                    code = ErrorCode.OTHERS;
                }
                finish(task, code);
            }
        }, "Download-" + task.id).start();
        return task.id;
    }

    public static void stopTask(int taskId) {
        synchronized (tasks) {
            // The thread sees the flag at its next read. Because the task is already out of the
            // map, finish's removal finds nothing.
            FinalDownloadTask task = tasks.remove(taskId);
            if (task != null) {
                task.stopped = true;
            }
        }
    }

    /**
     * The checks run in order, and the first one that fails gives the code passed to finish.
     */
    private static ErrorCode download(FinalDownloadTask task) {
        // For PLAY, RADIO, PREFETCH and FILE, a local copy is used first.
        if (task.type != DownType.SONG && task.type != DownType.DOWNMV) {
            // A song already on the device plays from its file.
            DownCacheMgr.DownloadSongInfo info = DownCacheMgr.getDownloadSongInfo(task.music.rid, 0);
            // The downloaded-song index takes precedence. If its file is gone, the song's own
            // filePath is tried.
            String local = info != null && KwFileUtils.isExist(info.path) ? info.path : task.music.filePath;
            if (!TextUtils.isEmpty(local) && KwFileUtils.isExist(local)) {
                task.bitrate = info != null ? info.bitrate : task.music.bitrate;
                task.savePath = local;
                long len = new File(local).length();
                // No URL is sent with a local file, and its total and downloaded lengths are
                // equal.
                start(task, null, local, len, len, DataSrc.LOCAL_FULL);
                return ErrorCode.SUCCESS;
            }
        }
        if (!SDCardUtils.isAvaliable()) {
            return ErrorCode.NO_SDCARD;
        }
        if (!NetworkStateUtil.isAvaliable()) {
            return ErrorCode.NO_NET;
        }
        if (NetworkStateUtil.isOnlyWifiConnect()) {
            return ErrorCode.ONLYWIFI;
        }
        if (!requestUrl(task)) {
            return ErrorCode.ANTISTEALING_FAILED;
        }
        IStrategy strategy = StrategyCreator.createStrategy(task.type);
        // tempPath receives the bytes, and savePath is where finish reports the file.
        task.tempPath = strategy.getSavePath(task);
        task.savePath = strategy.getAltSavePath(task);
        // A complete file already at its place is not fetched again; a song kept there in another bitrate is.
        DownCacheMgr.DownloadSongInfo kept = DownCacheMgr.getDownloadSongInfo(task.music.rid, 0);
        // Example: savePath is complete and indexed at 128 kbps, and the server now answers 320.
        // inPlace is then false, so the song is fetched again into tempPath.
        boolean inPlace = DownCacheMgr.isCompleteFile(task.savePath)
                && (kept == null || !kept.path.equals(task.savePath) || kept.bitrate == task.bitrate);
        if (inPlace) {
            task.tempPath = task.savePath;
        }
        // A complete temporary file, or the in-place file, is reported as LOCAL_FULL and no
        // network read happens.
        if (DownCacheMgr.isCompleteFile(task.tempPath)) {
            long len = new File(task.tempPath).length();
            start(task, task.urlInfo.url, task.tempPath, len, len, DataSrc.LOCAL_FULL);
        } else {
            ErrorCode code = fetch(task);
            if (code != ErrorCode.SUCCESS) {
                return code;
            }
        }
        // Only the song and MV strategies keep a file that is already in place.
        if (inPlace && task.type != DownType.SONG && task.type != DownType.DOWNMV) {
            return ErrorCode.SUCCESS;
        }
        // The strategy's isDownloaded gives the final result.
        return strategy.isDownloaded(task) ? ErrorCode.SUCCESS : ErrorCode.IO_ERROR;
    }

    /**
     * Asks the address server: an MV by its quality tag, a song by the format and bitrate of the
     * resource that fits the quality. The answer is "key=value" lines: url, format, bitrate and, if
     * the server tags its files, quality.
     */
    private static boolean requestUrl(FinalDownloadTask task) {
        String url;
        FinalDownloadTask.UrlInfo info = new FinalDownloadTask.UrlInfo();
        // An MV's format is always mp4, and the format line in the answer is ignored for it.
        if (task.type == DownType.DOWNMV) {
            task.format = "mp4";
            url = UrlManagerUtils.getMVUrl(task.music.rid, task.quality == Quality.Q_MV_LOW ? "MP4L" : "MP4");
        } else {
            NetResource res = pickResource(task.music, task.quality);
            // Without a matching resource, the format is the URL-encoded list aac|mp3 and the
            // bitrate comes from BITRATES by quality ordinal. Example: Q_HIGH asks br=128.
            url = HostNameResolver.resovleURL(ANTI_SERVER + "type=convert_url&rid=MUSIC_" + task.music.rid + "&format="
                    + (res != null ? res.format.name().toLowerCase() : "aac%7Cmp3") + "&br=" + (res != null ? res.bitrate : BITRATES[task.quality.ordinal()]));
            // The tag of the resource asked for, unless the server names its own.
            info.quality = res != null ? res.quality.name().toLowerCase() : "";
        }
        String response = HttpSession.getString(url);
        if (response == null) {
            return false;
        }
        // CRLF answers split the same way. A line without '=' has an empty key and is skipped, and
        // a repeated key keeps its last value.
        for (String line : response.split("\\r?\\n")) {
            int i = line.indexOf('=');
            String key = i < 0 ? "" : line.substring(0, i).trim();
            String value = i < 0 ? "" : line.substring(i + 1).trim();
            if (key.equals("url")) {
                info.url = value;
            } else if (key.equals("quality")) {
                info.quality = value;
            } else if (key.equals("bitrate")) {
                task.bitrate = StringUtils.String2Int(value, 0);
            } else if (key.equals("format") && task.type != DownType.DOWNMV) {
                task.format = value.toLowerCase();
            }
        }
        task.urlInfo = info;
        // The request succeeds only with both an address and a format.
        return !TextUtils.isEmpty(info.url) && !TextUtils.isEmpty(task.format);
    }

    /**
     * The resource of the asked quality, else the best one below it; auto asks for high quality on
     * Wi-Fi and fluent otherwise. Null when the song lists none: the request then asks for the quality's bitrate.
     */
    private static NetResource pickResource(Music music, Quality quality) {
        // Q_LOW gives 0, Q_HIGH 1, Q_PERFECT 2 and Q_LOSSLESS 3. These numbers are compared with
        // MusicQuality ordinals.
        int want = quality == Quality.Q_AUTO
                ? (NetworkStateUtil.isWifi() ? MusicQuality.HIGHQUALITY : MusicQuality.FLUENT).ordinal()
                : quality.ordinal() - Quality.Q_LOW.ordinal();
        NetResource best = null;
        ArrayList<NetResource> list = music.getResourceCollection();
        if (list != null) {
            for (NetResource r : list) {
                // Keeps the highest quality not above want, and among equal qualities the first
                // listed. Example: want 1 with resources at 0 and 2 picks the one at 0.
                if (r.quality.ordinal() <= want && (best == null || r.quality.ordinal() > best.quality.ordinal())) {
                    best = r;
                }
            }
        }
        return best;
    }

    private static ErrorCode fetch(FinalDownloadTask task) {
        File file = new File(task.tempPath);
        // Any bytes already in the temporary file are the resume point.
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(task.urlInfo.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (done > 0) {
                // Example: a 1,000,000-byte partial file asks for "bytes=1000000-".
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                return ErrorCode.NET_ERROR;
            }
            if (code == 200) {
                // A 200 means the server sent the whole file. Resetting here makes the stream
                // below overwrite the file instead of appending.
                done = 0;
            }
            long length = conn.getContentLength();
            // An unknown length (-1) gives total 0. Example: a 206 answer with 3,000,000 bytes
            // after 1,000,000 already on disk gives total 4,000,000.
            long total = length < 0 ? 0 : done + length;
            // The expected size is stored before any byte is written, so isCompleteFile stays
            // false until the file reaches it.
            DownCacheMgr.setTotalSize(task.tempPath, total);
            start(task, task.urlInfo.url, task.tempPath, total, done, DataSrc.NET);
            InputStream in = conn.getInputStream();
            out = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[16384];
            long begin = System.currentTimeMillis();
            long lastReport = begin;
            long got = 0;
            int n;
            // The loop stops when the stream ends or the task is stopped.
            while (!task.stopped && (n = in.read(buffer)) > 0) {
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    // A failed write is reported as NOSPACE when external storage has no room
                    // left, and as IO_ERROR otherwise.
                    return KwFileUtils.isExternalSpaceAvailable() ? ErrorCode.IO_ERROR : ErrorCode.NOSPACE;
                }
                done += n;
                got += n;
                long now = System.currentTimeMillis();
                // Progress goes out at most about every 300 ms, plus once when done reaches total,
                // so the last report shows the full length.
                if (now - lastReport > 300 || done == total) {
                    lastReport = now;
                    // Speed is in kb/s over the bytes of this request only. Example: 2,097,152
                    // bytes in 4000 ms gives 512. The max keeps the divisor at 1 ms or more.
                    progress(task, total, done, got * 1000f / 1024 / Math.max(1, now - begin));
                }
            }
            // With an unknown length, a stop cannot be told apart from the end of the file, so it
            // counts as a failure.
            if (total == 0 && task.stopped) {
                return ErrorCode.NET_ERROR;
            }
            if (total == 0) {
                // With an unknown length, the bytes actually received become the recorded full
                // size.
                DownCacheMgr.setTotalSize(task.tempPath, done);
            } else if (done != total) {
                // A stop or a short read leaves the file partial. A later task resumes it through
                // the Range request.
                return ErrorCode.NET_ERROR;
            }
            return ErrorCode.SUCCESS;
        } catch (IOException e) {
            LogMgr.e(TAG, "fetch " + task.urlInfo.url + ": " + e);
            return ErrorCode.NET_ERROR;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void post(final FinalDownloadTask task, final Runnable r) {
        // stopped is checked both before posting and when the event runs, so a stop between the
        // two still drops the event.
        if (!task.stopped) {
            task.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!task.stopped) {
                        r.run();
                    }
                }
            });
        }
    }

    private static void start(final FinalDownloadTask task, final String url, final String file, final long total,
            final long done, final DataSrc src) {
        post(task, new Runnable() {
            @Override
            public void run() {
                // httpInfo is always null in these events.
                task.delegate.DownloadDelegate_Start(task.id, url, file, (int) total, (int) done, task.bitrate, src, null);
            }
        });
    }

    private static void progress(final FinalDownloadTask task, final long total, final long done, final float speed) {
        post(task, new Runnable() {
            @Override
            public void run() {
                task.delegate.DownloadDelegate_Progress(task.id, (int) total, (int) done, speed);
            }
        });
    }

    private static void finish(final FinalDownloadTask task, final ErrorCode code) {
        // The outcome is logged even for a stopped task, whose finish event is dropped.
        LogMgr.i(TAG, "task " + task.id + " " + task.music.name + ": " + code);
        post(task, new Runnable() {
            @Override
            public void run() {
                synchronized (tasks) {
                    tasks.remove(task.id);
                }
                // The task is taken out of the map on the handler thread just before the delegate
                // hears of it. The save path is passed only on success.
                task.delegate.DownloadDelegate_Finish(task.id, code, code == ErrorCode.SUCCESS ? task.savePath : null);
            }
        });
    }
}
