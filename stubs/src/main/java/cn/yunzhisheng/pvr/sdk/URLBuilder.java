// Stand-in for the Yunzhisheng speech SDK: builds the address of the text-understanding service. That
// service can't be reached here, so no address is given (the caller treats an empty address as no result).
package cn.yunzhisheng.pvr.sdk;

public class URLBuilder {
	public URLBuilder(String appKey, String appSecret, String deviceId) {
	}

	public String getTalkUrl2(String version, String text, String history, String appVersion, String extra) {
		return null;
	}
}
