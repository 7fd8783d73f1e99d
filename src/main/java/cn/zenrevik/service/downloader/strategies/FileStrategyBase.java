/*
 * Handles plain file downloads: data is written to the target path with ".dat" appended and moved
 * onto the target when complete.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.FinalDownloadTask;

public class FileStrategyBase implements IStrategy {

	/**
	 * Example: "a/b.apk" becomes "a/b.apk.dat".
	 */
	public static String toDatPath(String oldPath) {
		return oldPath + ".dat";
	}

	@Override
	public boolean isDownloaded(FinalDownloadTask task) {
		return DownCacheMgr.moveCacheFile(task.tempPath, task.savePath);
	}

	@Override
	public String getSavePath(FinalDownloadTask task) {
		// Reads task.savePath, so it must still hold the final target when called.
		return toDatPath(task.savePath);
	}

	@Override
	public String getAltSavePath(FinalDownloadTask task) {
		return task.savePath;
	}
}
