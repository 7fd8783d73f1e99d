// Stand-in for the WeChat open SDK: a shared message around a web page or music object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public final IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
