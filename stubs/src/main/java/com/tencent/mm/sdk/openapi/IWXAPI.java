// Stand-in for the WeChat open SDK: the link to the WeChat client (see WXAPIFactory for its answers).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
