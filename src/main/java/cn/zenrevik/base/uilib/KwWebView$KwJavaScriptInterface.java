/*
 * Bridge object exposed to page JavaScript. jsCallNative parses the message as JSON and passes it
 * first to the global listener, then to this view's own listener only if the global one returns
 * true. Nothing is delivered when no global listener is set or the JSON is malformed.
 */
package cn.zenrevik.base.uilib;

import android.webkit.JavascriptInterface;

import cn.zenrevik.base.log.LogMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java Script接口
 */
final class KwWebView$KwJavaScriptInterface extends IKwJavaScript {
	final KwWebView owner;

	KwWebView$KwJavaScriptInterface(KwWebView owner) {
		this.owner = owner;
	}

	@JavascriptInterface 
	public void jsCallNative(String json) {
		if (KwWebView.mPublicListener != null) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(json);
			} catch (JSONException e) {
				LogMgr.e("KwWebView", "jsCallNative Json格式错误 : " + e.getMessage()); 
				e.printStackTrace();
			}
			if (obj != null) {
				Boolean ret = KwWebView.mPublicListener.onJsCallNative(obj, owner.mWebview);
				if (ret && owner.mPrivateListener != null) {
					owner.mPrivateListener.onJsCallNative(obj, owner.mWebview);
				}
			}
		}
	}
}
