/*
 * Declares the same three download callbacks as IDownloadMgrObserver, but under a separate
 * observer type for MV downloads.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IMVDownloadMgrObserver extends IObserverBase {
	void IDownloadObserver_OnProgressChanged(DownloadTask task);

	void IDownloadObserver_OnListChanged(int totalCount);

	void IDownloadObserver_OnStateChanged(DownloadTask task);

}
