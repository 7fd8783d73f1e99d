package cn.zenrevik.mod.mvdown;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.IModuleBase;

import java.util.List;

/**
 * Module contract for MV downloads: starting and cancelling tasks, counting them, and asking
 * whether a given Music's MV is downloading, present on disk or complete.
 */
public interface IMVDownloadMgr extends IModuleBase {
    /**
     * @param quality "MP4" (high) or "MP4L" (low)
     * @return 0 added, -1 already queued, -2 already downloaded in that or a better quality, -3 no music
     */
    int startDownload(Music music, String quality, int notifyCode, String callbackAction);

    void resumeTask(DownloadTask task);

    boolean pauseDownload(DownloadTask task);

    boolean deleteTask(DownloadTask task);

    boolean startAllTasks();

    boolean pauseAllTasks();

    boolean deleteAllTasks();

    boolean deleteDownloadedMV(Music music, String quality);

    int getCompletedCount();

    MusicList getDownloadMusicList();

    int getDownloadingCount();

    List getDownloadTasks();

    String getMVPath(Music music);

    String getLowMVPath(Music music);

    boolean hasDownloadTask(Music music, String quality);

    boolean isMVDownloaded(Music music, String quality);

    boolean isMVExists(Music music);

    boolean isLowMVExists(Music music);

    /** The file of a downloaded MV is there. */
    boolean isMusicFileExist(Music music);

    /** The MV is in the play cache in one of its qualities. */
    boolean isMvCached(Music music);
}
