// Stand-in for the Sina Weibo SDK: posting to Weibo. The Weibo service can't be reached here, so each post
// answers through the listener's onIOException and nothing is posted.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		unreachable(listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		unreachable(listener);
	}

	static void unreachable(RequestListener listener) {
		listener.onIOException(new IOException("微博服务不可用"));
	}
}
