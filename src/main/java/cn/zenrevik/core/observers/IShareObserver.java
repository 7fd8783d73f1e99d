/*
 * Single callback reporting a share result code along with an error message.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IShareObserver extends IObserverBase {

    public void onShareReuslt(int resultCode, String errorMsg);
}
