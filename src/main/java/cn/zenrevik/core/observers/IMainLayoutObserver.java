/*
 * Callbacks for main-screen UI actions, such as avatar and tab clicks, list selection and the
 * floating now-playing view state.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IMainLayoutObserver extends IObserverBase {
	/**
	 * 头像的点击事件,主界面点头像
	 */
	void IMainLayoutOb_HeaderPicClick();

	/**
	 * 菜单的点击
	 * 
	 * @param sub
	 *            主菜单，子菜单
	 */
	void IMainLayoutOb_TabClick(int main, int sub);
	
	void IMainLayoutOb_ChangeFloatState(boolean isShowMinIcon);

	void IMainLayoutOb_ListSelect(String listName);

	/**
	 * Takes a boxed Boolean, unlike ChangeFloatState, so a null argument can reach implementers.
	 */
	void IMainLayoutOb_PopNowplayFloatView(Boolean isShowMinIcon);
}
