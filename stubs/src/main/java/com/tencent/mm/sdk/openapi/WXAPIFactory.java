// Stand-in for the WeChat open SDK: makes the link to the WeChat client. No WeChat client is installed
// here: it is reported as not installed (supported API 0), nothing can be sent, and an intent handed back
// to the app is answered as a cancelled share.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
				handler.onResp(new BaseResp(BaseResp.ErrCode.ERR_USER_CANCEL));
			}
		};
	}
}
