package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Config update callbacks: one for the whole update's outcome, one per changed item.
 */
public interface IConfigMgrObserver extends IObserverBase {

    /**
     * 配置更新进行
     *
     * @param succ true：更新成功
     */
    void IConfigMgrObserver_UpdateFinish(boolean succ);

    /**
     * 配置某项内容改变了
     *
     * @param id   配置ID
     */
    void IConfigMgrObserver_ItemChanged(String id, String name);

}
