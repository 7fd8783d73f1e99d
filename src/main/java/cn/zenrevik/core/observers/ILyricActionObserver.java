/*
 * Lyric-view interaction callbacks; isDragging returns a value the caller can query instead of
 * only notifying.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface ILyricActionObserver extends IObserverBase {
    void ILyricActionObserver_LineNumSet(boolean isAction);
    boolean ILyricActionObserver_isDragging();
}
