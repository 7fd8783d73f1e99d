/*
 * Handles song downloads: the final file is named from the song and artist in the download folder,
 * and the temporary file is moved there on completion. On success it replaces any older recorded
 * copy of the same song, fills the task's music fields, and registers the file with the media
 * store.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.FinalDownloadTask;

/**
 * 下载歌曲的Strategy
 */
public class DownloadMusicStrategy extends MusicStrategyBase {

    /**
     * Example: name "Song", artist "Singer", format "mp3" gives "<download dir>Song-Singer.mp3",
     * with invalid file-name characters stripped from both name and artist.
     */
    public static String buildSongPath(FinalDownloadTask task) {
        StringBuilder str = new StringBuilder(DirUtils.getDirectory(DirUtils.KWDIR_DOWNLOAD));
        str.append(KwFileUtils.delInvalidFileNameStr(task.music.name));
        str.append('-');
        str.append(KwFileUtils.delInvalidFileNameStr(task.music.artist));
        str.append('.');
        str.append(task.format);
        return str.toString();
    }

    @Override
    public boolean isDownloaded(FinalDownloadTask task) {
        if (!task.tempPath.equals(task.savePath)) {
            // The earlier record is read before the move because it is removed right after a
            // successful move.
            DownCacheMgr.DownloadSongInfo info = DownCacheMgr.getDownloadSongInfo(task.music.rid, 0);
            if (DownCacheMgr.moveCacheFile(task.tempPath, task.savePath)) {
                DownCacheMgr.removeDownloadSongInfo(task.music.rid);
                // Deletes the previous file only when it sits at a different path, so the file
                // just moved in is never removed.
                if (info != null && !info.path.equals(task.savePath)) {
                    KwFileUtils.deleteFile(info.path);
                }
            } else {
                // On a failed move the music fields and cache records stay unchanged.
                return false;
            }
        }
        task.music.filePath = task.savePath;
        task.music.fileFormat = KwFileUtils.getFileExtension(task.savePath);
        task.music.fileSize = KwFileUtils.getFileSize(task.savePath);
        // The download record is kept only when a positive bitrate is known.
        if (task.bitrate > 0) {
            DownCacheMgr.addDownloadSongInfo(task.music.rid, task.bitrate, task.savePath);
        }
        insertIntoMediaStore(task);
        return true;
    }

    @Override
    public String getSavePath(FinalDownloadTask task) {
        return super.getSavePath(task);
    }

    @Override
    public String getAltSavePath(FinalDownloadTask task) {
        return buildSongPath(task);
    }

}
