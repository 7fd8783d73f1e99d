/*
 * Every IAppObserver callback is a no-op, so an observer can, for example, react only to network
 * changes by overriding IAppObserver_NetworkStateChanged alone.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.IAppObserver;

/**
 * Empty adapter for IAppObserver: subclasses override only the callbacks they need.
 */
public class AppObserver implements IAppObserver {
	@Override
	public void IAppObserver_InitFinished() {
	}

	@Override
	public void IAppObserver_PrepareExitApp() {
	}

	@Override
	public void IAppObserver_OnLowMemory() {
	}

	/**
	 * App's connectivity receiver passes whether the network is available and whether it is Wi-Fi
	 * here.
	 */
	@Override
	public void IAppObserver_NetworkStateChanged(boolean enable, boolean netType) {
	}

	@Override
	public void IAppObserver_OnBackground() {
	}

	@Override
	public void IAppObserver_OnForground() {
	}

	@Override
	public void IAppObserver_OnUpdateDatabase() {
	}

	@Override
	public void IAppObserver_SDCardStateChanged(boolean isSdCard) {
	}

	@Override
	public void IAppObserver_WelcomePageDisappear() {
	}
}
