/*
 * Base strategy for audio cached in the play cache directory. Cache file names join the song id,
 * bitrate level, quality and format with dots and end in ".dat"; on completion the temporary file
 * is moved to the save path. Subclasses reuse the path building and the media store registration.
 */
package cn.zenrevik.service.downloader.strategies;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.FinalDownloadTask;

import java.util.Locale;

public class MusicStrategyBase implements IStrategy {

	/**
	 * Resolved once when the class loads, so later directory changes are not picked up here.
	 */
	private static final String baseDir = DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE);

	public static String buildCachePath(long mid, int level, String quality ,String suffix) {
		// Example: baseDir + mid 42, level 128, quality "hq", suffix "mp3" gives
		// "<baseDir>42.128.hq.mp3.dat".
		return String.format(Locale.CHINA, "%s%d.%d.%s.%s.%s", baseDir, mid, level, quality, suffix, "dat");
	}

	@Override
	public boolean isDownloaded(FinalDownloadTask task) {
		return DownCacheMgr.moveCacheFile(task.tempPath, task.savePath);
	}

	@Override
	public String getSavePath(FinalDownloadTask task) {
		return buildCachePath(task.music.rid, task.bitrate, task.urlInfo.quality, task.format);
	}

	@Override
	public String getAltSavePath(FinalDownloadTask task) {
		// A cache-file temp path is swapped for "<baseDir>rid.bitrate.format.song"; any other temp
		// path is returned unchanged.
		if (DownCacheMgr.isCacheFile(task.tempPath)) {
			return String.format(Locale.CHINA, "%s%d.%d.%s.%s", baseDir,
					task.music.rid, task.bitrate, task.format, "song");
		} else {
			return task.tempPath;
		}
	}

	protected final void insertIntoMediaStore(FinalDownloadTask task) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, task.music.name);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, "1");
		values.put(MediaStore.Audio.AudioColumns.ALBUM, task.music.album);
		values.put(MediaStore.Audio.AudioColumns.ARTIST, task.music.artist);
		// The task's format string is stored as the MIME type as it is.
		values.put(MediaStore.MediaColumns.MIME_TYPE, task.format);
		values.put(MediaStore.MediaColumns.DATA, task.savePath);

		try {
			Uri uri = App.getInstance().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			App.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
		} catch (Exception ex) {
			Uri uri = Uri.parse(DirUtils.getDirectory(DirUtils.KWDIR_DOWNLOAD));
			try {
				App.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", uri));
			} catch (Exception ignored) {
			}
		}
	}
}
