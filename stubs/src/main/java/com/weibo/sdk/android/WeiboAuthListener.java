// Stand-in for the Sina Weibo SDK: the callback of a Weibo sign-in (SsoHandler.authorize).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onWeiboException(WeiboException e);

	void onCancel();
}
