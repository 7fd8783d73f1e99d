// Stand-in for the WeChat open SDK: the answer handed to IWXAPIEventHandler.onResp, with its result codes.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;

	public BaseResp(int errCode) {
		this.errCode = errCode;
	}

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
