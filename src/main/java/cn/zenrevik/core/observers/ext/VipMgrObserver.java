/*
 * Empty IVipMgrObserver implementation, plus an extra no-op state-change hook that the interface
 * does not declare.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.IVipMgrObserver;

public class VipMgrObserver implements IVipMgrObserver {
	public void IVipMgrObserver_OnStateChanged() {

	}

	@Override
	public void IVipMgrObserver_OnLoaded() {

	}
}
