// Stand-in for the QQ open SDK: QQ sign-in and QQ/Qzone share. No QQ client is installed here, so every
// request answers through its listener's onError and nothing is signed in or shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
	}

	public void setAccessToken(String accessToken, String expiresIn) {
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	static void notInstalled(IUiListener listener) {
		if (listener != null)
			listener.onError(new UiError(-1, "QQ not installed", null));
	}
}
