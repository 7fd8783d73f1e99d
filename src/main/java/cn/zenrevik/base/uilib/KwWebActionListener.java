package cn.zenrevik.base.uilib;

import org.json.JSONObject;

public interface KwWebActionListener {
	boolean onJsCallNative(JSONObject obj, KwWebView view);
}
