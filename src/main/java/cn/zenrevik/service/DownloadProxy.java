package cn.zenrevik.service;

import android.os.Handler;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.DownloadMgr;

import java.io.File;

/**
 * Service-side download front end of the modules: song and MV downloads go through it to the
 * downloader.
 */
public class DownloadProxy {

    /** What a download is for; StrategyCreator picks the strategy by it. */
    public enum DownType {
        PLAY, SONG, RADIO, DOWNMV, PREFETCH, FILE
    }

    /** Downloader group a task runs in. */
    public enum DownGroup {
        MUSIC
    }

    /**
     * Audio and MV qualities. A higher ordinal is a better quality of the same kind; the listen
     * setting 0..2 is an index into values().
     */
    public enum Quality {
        Q_AUTO, Q_LOW, Q_HIGH, Q_PERFECT, Q_LOSSLESS, Q_MV_LOW, Q_MV_HIGH;

        /** The audio quality of a file of this bitrate (kbit/s); Q_AUTO when it is not known. */
        public static Quality fromValue(int bitrate) {
            return bitrate <= 0 ? Q_AUTO : bitrate < 100 ? Q_LOW : bitrate < 200 ? Q_HIGH : bitrate <= 320 ? Q_PERFECT : Q_LOSSLESS;
        }
    }

    /** Returns the task id. */
    public int addTask(Music music, DownType type, Quality quality, DownloadDelegate delegate, Handler handler) {
        return DownloadMgr.getDownloader(DownGroup.MUSIC).addTask(music, type, quality, delegate, handler);
    }

    public void removeTask(int taskId) {
        DownloadMgr.stopTask(taskId);
    }

    /** Deletes the unfinished download files of the song. */
    public void deleteCache(Music music) {
        File[] files = KwFileUtils.getFiles(DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE));
        for (int i = 0; files != null && i < files.length; i++) {
            String path = files[i].getAbsolutePath();
            if (files[i].getName().startsWith(music.rid + ".") && path.endsWith(".dat")) {
                DownCacheMgr.deleteCacheFile(path);
            }
        }
    }

    /** True when the song's download is on the device; Q_AUTO takes any quality. */
    public boolean hasFile(Music music, Quality quality) {
        DownCacheMgr.DownloadSongInfo info = DownCacheMgr.getDownloadSongInfo(music.rid, 0);
        return info != null && KwFileUtils.isExist(info.path)
                && (quality == Quality.Q_AUTO || Quality.fromValue(info.bitrate) == quality);
    }
}
