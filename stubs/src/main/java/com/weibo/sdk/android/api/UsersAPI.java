// Stand-in for the Sina Weibo SDK: the Weibo profile request. The Weibo service can't be reached here, so
// it answers through the listener's onIOException.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Oauth2AccessToken token) {
	}

	public void show(long uid, RequestListener listener) {
		StatusesAPI.unreachable(listener);
	}
}
