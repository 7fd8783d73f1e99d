/*
 * Single callback that receives the keyword of a search as a string.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface ISearchObserver extends IObserverBase {
	void onSearch(String kw);
}
