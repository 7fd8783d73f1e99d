/*
 * No-op implementation of all four IWebViewActionObserver callbacks, so a subclass overrides only
 * those it needs.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.IWebViewActionObserver;

public class WebViewActionObserver implements IWebViewActionObserver {

	@Override
	public void onNetworkStateChanged(boolean isNet) {

	}

	@Override
	public void onGoTop(int main) {

	}

	@Override
	public void onRefersh(int main) {

	}

	@Override
	public void onShareSina(int type, String url) {

	}

}
