// Stand-in for the Sina Weibo SDK: Weibo sign-in. Neither the Weibo client nor its sign-in service can be
// reached here, so authorize answers through the listener's onWeiboException.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Weibo sign-in unavailable"));
	}

	// No Weibo client was started, so no answer comes back to pass on.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
