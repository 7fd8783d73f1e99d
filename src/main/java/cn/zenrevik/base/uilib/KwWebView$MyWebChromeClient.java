/*
 * Chrome client whose only change is to move focus to the WebView each time page loading progress
 * changes.
 */
package cn.zenrevik.base.uilib;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class KwWebView$MyWebChromeClient extends WebChromeClient {
	final KwWebView owner;

	KwWebView$MyWebChromeClient(KwWebView owner) {
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		view.requestFocus();// 加载进度变化时让WebView获取焦点
	}
}
