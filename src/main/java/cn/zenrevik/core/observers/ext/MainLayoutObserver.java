/*
 * Empty implementation of IMainLayoutObserver for subclasses to override selectively, with two
 * extra no-op hooks that the interface does not declare.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.IMainLayoutObserver;

public class MainLayoutObserver implements IMainLayoutObserver {
	/**
	 * Not declared by IMainLayoutObserver, so only code holding this class type or a subclass can
	 * call it.
	 */
	public void IMainLayouOb_NoEnoughSDSpace() {
	}

	public void IMainLayoutOb_HasNoCopyright() {
	}

	@Override
	public void IMainLayoutOb_HeaderPicClick() {

	}

	@Override
	public void IMainLayoutOb_TabClick(int main, int sub) {

	}

	@Override
	public void IMainLayoutOb_ChangeFloatState(boolean isShowMinIcon) {

	}

	@Override
	public void IMainLayoutOb_ListSelect(String listName) {

	}

	@Override
	public void IMainLayoutOb_PopNowplayFloatView(Boolean val) {

	}
}
