/*
 * Single callback signalling that VIP information has finished loading.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IVipMgrObserver extends IObserverBase {
    /**
     * VIP信息加载完成
     */
    void IVipMgrObserver_OnLoaded();
}
