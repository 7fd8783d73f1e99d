/*
 * Receives share results from the WeChat SDK. onCreate builds and registers the API object and
 * hands it the launching intent, with this activity as the handler. The SDK then calls onResp,
 * which turns the error code into a toast and closes the activity.
 */
package cn.zenrevik.kwmusichd.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;
	/**
	 * 结果码
	 */
	private int rcode = -1;

	/**
	 * 描述
	 */
	private String rStr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Passes the intent that started this activity to the SDK, which calls back onReq or
		// onResp on this object.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogMgr.info("分享", "the result is:" + resp.errCode);
		/**
		 * SDK返回的错误码：0 分享成功，-2 用户取消分享，-4 用户拒绝授权，其余视为未知错误
		 **/
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			rcode = 1;
			rStr = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			rcode = -2;
			rStr = "分享取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			rcode = -1;
			rStr = "认证失败";
			break;

		// Any code other than the three above shows the unknown-error text and sets rcode to -1.
		default:
			rcode = -1;
			rStr = "未知错误";
			break;
		}
		ToastUtil.show(rStr);
		// Closes the activity once the result toast is shown.
		finish();
	}
}
