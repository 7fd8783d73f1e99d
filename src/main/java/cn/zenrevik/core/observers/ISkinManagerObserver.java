/*
 * Skin-change callbacks; only the change event says which skin is meant, by its position.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface ISkinManagerObserver extends IObserverBase {
	void ISkinManagerOb_AddSkin();

	void ISkinManagerOb_ChangeSkin(int position);

	void ISkinManagerOb_DeleteSkin();

}
