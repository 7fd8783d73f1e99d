/*
 * Callbacks for obtaining an MV playback source and caching it. Lookup and file results identify
 * the request by its source Uri. Cache-file download events report the start, progress, an error
 * code on failure, or the final path on success.
 */
package cn.zenrevik.core.observers;

import android.net.Uri;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IMVCacheObserver extends IObserverBase {
	public void onGetMVPlayerUrl(Uri source, String url);

	public void onGetMVPlayerUrlFailed(int errorCode);

	public void onGetMVPlayerCacheFile(Uri source, boolean isCache);

	public void onGetMVPlayerDownedFile(Uri source);

	public void onDownCacheFileStart();

	public void onDownCacheFileProcess(int iProcee);

	public void onDownCacheFileFailed(int errorCode);

	public void onDownCacheFileSuccess(String path);

	public void onWoProxyChanged(boolean woProxy);
	
	/**
	 * @param totalSize 总共多少byte
	 */
	public void onOldCacheLoaded(long totalSize);
}
