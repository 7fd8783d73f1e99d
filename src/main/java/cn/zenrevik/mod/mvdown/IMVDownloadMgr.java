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
    int startDownload(Music music, String str, int i, String extra);

    void cancelTask(DownloadTask downloadTask);

    int getCompletedCount();

    MusicList getDownloadMusicList();

    int getDownloadingCount();

    List getDownloadTasks();

    String getMVPath(Music music);

    String getMVUrl(Music music);

    boolean hasActiveDownloads();

    boolean isDownloadEnabled();

    boolean isDownloadPaused();

    boolean isMVDownloading(Music music);

    boolean isMVDownloadingAt(Music music, String str);

    boolean isMVExists(Music music);

    boolean isMVFileComplete(Music music, String str);

    boolean isMVFileExists(Music music, String str);

    boolean isTaskDownloading(DownloadTask downloadTask);

    boolean isTaskFailed(DownloadTask downloadTask);
}
