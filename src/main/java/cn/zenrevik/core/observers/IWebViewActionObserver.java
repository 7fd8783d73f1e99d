/*
 * Web-view action callbacks: scroll-to-top and refresh take a main index, and sharing takes a type
 * and a URL.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IWebViewActionObserver extends IObserverBase {
	
	void onGoTop(int main);

	void onRefersh(int main);

	void onShareSina(int type, String url);

	void onNetworkStateChanged(boolean isNet);

}
