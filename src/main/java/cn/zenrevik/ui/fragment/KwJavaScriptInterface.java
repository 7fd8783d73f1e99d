package cn.zenrevik.ui.fragment;

import android.os.Build;

import cn.zenrevik.base.uilib.IKwJavaScript;
import cn.zenrevik.base.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's script bridge: the page sends one JSON command to jsCallNative, the app answers by
 * calling a script function of the page through the window that hosts it.
 */
public abstract class KwJavaScriptInterface extends IKwJavaScript {
	private KwWebWindowInterface mWindow;

	public KwJavaScriptInterface() {
	}

	public KwJavaScriptInterface(KwWebWindowInterface window) {
		mWindow = window;
	}

	/** The device, as the JSON that the page's feedback_ardeviceinfo receives. */
	public String get_dev_info() {
		JSONObject json = new JSONObject();
		try {
			json.put("devid", DeviceUtils.DEVICE_ID);
			json.put("ver", DeviceUtils.VERSION_NAME);
			json.put("src", DeviceUtils.INSTALL_SOURCE);
			json.put("model", Build.MODEL);
			json.put("platform", "ar");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Without a window (no page shown) the call goes nowhere. */
	public void nativeCallJavascript(String funcName, String params) {
		if (mWindow != null) {
			mWindow.nativeCallJavascript(funcName, params);
		}
	}
}
