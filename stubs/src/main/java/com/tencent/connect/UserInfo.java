// Stand-in for the QQ open SDK: the QQ profile request. No QQ account is signed in here, so the request
// answers through the listener's onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		if (listener != null)
			listener.onError(new UiError(-1, "not signed in to QQ", null));
	}
}
