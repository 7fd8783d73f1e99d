/*
 * Contract per download type: save path, alternate path, and completion handling.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.service.downloader.FinalDownloadTask;

public interface IStrategy {

	boolean isDownloaded(FinalDownloadTask task);

	String getSavePath(FinalDownloadTask task);

	String getAltSavePath(FinalDownloadTask task);
}
