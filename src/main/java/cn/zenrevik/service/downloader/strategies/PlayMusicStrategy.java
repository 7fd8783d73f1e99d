/*
 * Handles songs fetched for playback, which may also be kept as downloads. getAltSavePath decides
 * this from a setting and a VIP check, storing it in downloadWhenPlay; isDownloaded then reads
 * that flag. So getAltSavePath must run first on the same instance for the setting to apply, and
 * both fields hold per-task state.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.FinalDownloadTask;

public class PlayMusicStrategy extends MusicStrategyBase {

	private boolean downloadWhenPlay = true;
	int downloadMode;

	@Override
	public boolean isDownloaded(FinalDownloadTask task) {
		// A complete file is moved; an incomplete one is copied, leaving the temporary file in
		// place.
		boolean result = DownCacheMgr.isCompleteFile(task.tempPath) ?
				DownCacheMgr.moveCacheFile(task.tempPath, task.savePath) :
				DownCacheMgr.copyCacheFile(task.tempPath, task.savePath);
		if (result && downloadWhenPlay) {
			task.music.filePath = task.savePath;
			task.music.fileFormat = KwFileUtils.getFileExtension(task.savePath);
			task.music.fileSize = KwFileUtils.getFileSize(task.savePath);
			if (task.bitrate > 0) {
				DownCacheMgr.addDownloadSongInfo(task.music.rid, task.bitrate, task.savePath);
			}
			insertIntoMediaStore(task);
		}
		return result;
	}

	@Override
	public String getSavePath(FinalDownloadTask task) {
		return super.getSavePath(task);
	}

	@Override
	public String getAltSavePath(FinalDownloadTask task) {
		// Resets the flag from configuration on every call, defaulting to true.
		downloadWhenPlay = ConfMgr.getBoolean("", "download_when_play_setting_enable", true);
		// The runner writes downloadMode on the main thread; the check below reads the field's
		// value at that moment, which starts at 0.
		MessageManager.getInstance().runOnMain(new Runner() {
			@Override
			public void call() {
				downloadMode = ModMgr.getVipMgr().checkDownload(task.quality);
			}
		});
		if (downloadMode != 1) {
			downloadWhenPlay = false;
		}
		return downloadWhenPlay ? DownloadMusicStrategy.buildSongPath(task) : super.getAltSavePath(task);
	}
}
