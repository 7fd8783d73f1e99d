/*
 * Callback contract for application-wide lifecycle and device-state events, such as startup
 * finishing, preparing to exit, moving between background and foreground, low memory, and network
 * or storage changes.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IAppObserver extends IObserverBase {
	void IAppObserver_InitFinished();
	
	void IAppObserver_PrepareExitApp();
	
	void IAppObserver_OnLowMemory();
	
	/**
	 * 网络状态变化
	 * @param enable 是否可用
	 */
	void IAppObserver_NetworkStateChanged(boolean enable, boolean netType);
	
	void IAppObserver_OnBackground();
	
	void IAppObserver_OnForground();
	
	void IAppObserver_OnUpdateDatabase();
	
	void IAppObserver_SDCardStateChanged(boolean isSdCard);
	
	void IAppObserver_WelcomePageDisappear();

}
