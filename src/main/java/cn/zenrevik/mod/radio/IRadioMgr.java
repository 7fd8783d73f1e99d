package cn.zenrevik.mod.radio;

import cn.zenrevik.core.modulemgr.IModuleBase;

public interface IRadioMgr extends IModuleBase {
	/**
	 * Updates radio state for a flow id and returns a boolean outcome.
	 */
	boolean updateRadioState(int flowId, String status, String filterParam);
}
