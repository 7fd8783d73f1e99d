package cn.zenrevik.base.uilib;

import android.webkit.JavascriptInterface;

/**
 * What a page's script may call on the app: one JSON command at a time.
 */
public abstract class IKwJavaScript {
	@JavascriptInterface
	public abstract void jsCallNative(String json);
}
