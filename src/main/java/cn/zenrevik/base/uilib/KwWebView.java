/*
 * A WebView set up for in-app pages with JavaScript on, zoom off, long press consumed and links
 * kept in the same view. Page scripts reach native code through one bridge class registered under
 * two names, and native code calls page functions with nativeCallJavascript. Bridge messages go
 * first to a listener shared by all instances and then to a per-view one.
 */
package cn.zenrevik.base.uilib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class KwWebView extends WebView {

	@SuppressWarnings("unused")
	private final String TAG = "KwWebView";

	/**
	 * Static, so the one listener set through setGlobalWebActionListener serves every KwWebView
	 * instance.
	 */
	static KwWebActionListener mPublicListener;
	KwWebActionListener mPrivateListener;
	
	/**
	 * Self reference that the bridge passes to the listeners; it is set in initWebView.
	 */
	KwWebView mWebview = null;

	public KwWebView(Context context) {
		super(context);
		initWebView();
	}

	public KwWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	/** 防止重定向 */
	private void disableRedirect() {
		setWebViewClient(new KwWebViewClient(this));
	}

	private void disableSelection() {
		setOnLongClickListener(new ConsumeLongClickListener(this));
	}

	/**
	 * 设置SDK全局的监听器，如果要处理javascript与native的交互，请设置这个
	 * 
	 * @param l
	 */
	public static void setGlobalWebActionListener(KwWebActionListener l) {
		mPublicListener = l;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		setWebChromeClient(new KwWebView$MyWebChromeClient(this));
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setJavaScriptEnabled(true);// 如果要处理JSBridge调用，则需设置为true
		getSettings().setSupportZoom(false);// 设置为不可缩放
		setInitialScale(100); // 设置缩放比例100%
		disableSelection();// 设置长按网页为禁用
		disableRedirect();// 防止重定向,保证页面在本应用中跳转
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// for javascript interface
		mWebview = this;
		// Pages may call either name; both reach a bridge object bound to this view.
		this.addJavascriptInterface(new KwWebView$KwJavaScriptInterface(this), "kwmusichd");
        this.addJavascriptInterface(new KwWebView$KwJavaScriptInterface(this), "KuwoInterface");
	}
	
	/**
	 * 从Java中调用Javascript
	 */
	public void nativeCallJavascript(String funcName) {
		nativeCallJavascript(funcName, null);
	}

	/**
	 * 从Java中调用Javascript
	 */
	public void nativeCallJavascript(String funcName, String params) {
		// Quotes are escaped because params is wrapped in single quotes. f with a'b becomes
		// javascript:f('a&#39;b'); null gives f(), and an empty string gives f('').
		if (params != null && !"".equals(params))
			params = params.replaceAll("'", "&#39;");

		loadUrl("javascript:" + funcName + "(" + (params == null ? "" : "'" + params + "'") + ")");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 仅在横向且首次布局时处理尺寸变化
		if (w > h) {
			// Size changes that fail either test never reach WebView's own handling.
			if (oldw == 0 && oldh == 0)
				super.onSizeChanged(w, h, oldw, oldh);
		}
	};

	/**
	 * navigateBack 返回上一页
	 */
	public void navigateBack() {
		if (this.canGoBack())
			this.goBack();
	}

	public void setWebActionListener(KwWebActionListener l) {
		mPrivateListener = l;
	}

	static class KwWebViewClient extends WebViewClient {
		final KwWebView owner;

		KwWebViewClient(KwWebView owner) {
			this.owner = owner;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads each link in this same view and returns true, so navigation stays here.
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

	static class ConsumeLongClickListener implements View.OnLongClickListener {
		final KwWebView owner;

		ConsumeLongClickListener(KwWebView owner) {
			this.owner = owner;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the WebView's default long-press handling
			// does not run.
			return true;
		}
	}
}
