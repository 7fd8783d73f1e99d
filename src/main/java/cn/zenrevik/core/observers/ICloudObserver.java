package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Cloud list sync: start, then end with whether it succeeded.
 */
public interface ICloudObserver extends IObserverBase {
	void ICloudObserver_start();

	void ICloudObserver_end(boolean ok);
}
