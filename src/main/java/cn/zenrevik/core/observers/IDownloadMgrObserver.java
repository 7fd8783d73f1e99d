/*
 * Callbacks from download management: progress and state changes hand over the affected
 * DownloadTask, while list changes pass only the new total count.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IDownloadMgrObserver extends IObserverBase {

	void IDownloadObserver_OnProgressChanged(DownloadTask task);

	void IDownloadObserver_OnListChanged(int totalCount);

	void IDownloadObserver_OnStateChanged(DownloadTask task);

}
