package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

import java.util.Collection;

/**
 * Progress reports for a list scan, followed by a finish callback carrying the count and
 * collection.
 */
public interface ILocalMgrObserver extends IObserverBase {
    /**
     * 更新歌曲列表进度
     *
     * @param lisID  列表 ID
     */
    void ILocalMgrObserver_OnProgress(int lisID, int total, int i, String cur);

    void ILocalMgrObserver_OnFinished(int lisID, int listID2, int count, Collection collection);


}
