/*
 * Builds MV file names as the resource id, an underscore, a quality suffix and ".mp4", for example
 * rid 123 at Q_MV_LOW gives "123_MP4L.mp4". The save path puts that name in the play cache
 * directory and the alternate path puts it in the MV download directory. A download counts as
 * finished when the temporary path already is the save path or the cache file is moved there.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.FinalDownloadTask;

/**
 * 下载MV的Strategy
 */
public class DownMVStrategy extends MusicStrategyBase {

    /**
     * Only the two MV qualities map to a suffix; any other quality yields null.
     */
    private String getQualitySuffix(DownloadProxy.Quality quality) {
        return quality == DownloadProxy.Quality.Q_MV_HIGH ? "MP4" : quality == DownloadProxy.Quality.Q_MV_LOW ? "MP4L" : null;
    }

    private String buildFileName(FinalDownloadTask task) {
        return task.music.rid +  "_" + getQualitySuffix(task.quality) + ".mp4";
    }

    @Override
    public boolean isDownloaded(FinalDownloadTask task) {
        return task.tempPath.equals(task.savePath) || DownCacheMgr.moveCacheFile(task.tempPath, task.savePath);
    }

    @Override
    public String getSavePath(FinalDownloadTask task) {
        return DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE) + buildFileName(task);
    }

    @Override
    public String getAltSavePath(FinalDownloadTask task) {
        return DirUtils.getDirectory(DirUtils.MVDOWNED) + buildFileName(task);
    }
}
