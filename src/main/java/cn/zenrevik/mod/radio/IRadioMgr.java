package cn.zenrevik.mod.radio;

import cn.zenrevik.core.modulemgr.IModuleBase;

public interface IRadioMgr extends IModuleBase {
	/**
	 * Plays the radio cid under its name; false when it can't start.
	 */
	boolean playRadio(int cid, String name, String title);
}
