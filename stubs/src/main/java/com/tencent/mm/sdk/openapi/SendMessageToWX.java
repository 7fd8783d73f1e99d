// Stand-in for the WeChat open SDK: the share request (scene 0 friend, 1 timeline).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
