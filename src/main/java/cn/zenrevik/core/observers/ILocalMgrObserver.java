/*
 * Progress and completion callbacks for a local music scan, reporting running counts with the
 * current file and then the final counts.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

import java.util.Collection;

public interface ILocalMgrObserver extends IObserverBase {
    /**
     * 更新歌曲列表进度
     */
    void ILocalMgrObserver_OnProgress(int total, int scanned, int added, String file);

    /**
     * newMusics is a raw Collection, so the compiler does not check its element type.
     */
    void ILocalMgrObserver_OnFinished(int completed, int musicCount, int failedCount, Collection newMusics);


}
