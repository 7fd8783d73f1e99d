// Stand-in for the Sina Weibo SDK: the app's Weibo registration (app key, sign-in redirect address).
package com.weibo.sdk.android;

public class Weibo {
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}
