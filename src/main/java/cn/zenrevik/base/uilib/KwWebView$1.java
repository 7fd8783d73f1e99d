package cn.zenrevik.base.uilib;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class KwWebView$1 extends WebViewClient {
	final KwWebView owner;

	KwWebView$1(KwWebView owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler,
			SslError error) {
		handler.cancel(); // 证书无效时拒绝加载
	}

}
