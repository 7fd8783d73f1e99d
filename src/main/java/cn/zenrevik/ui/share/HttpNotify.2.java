package cn.zenrevik.ui.share;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;

/**
 * Receives the image-URL lookup. Finish and failure both continue to doSahre, so the share goes
 * out with or without a fetched image.
 */
class HttpNotify implements IHttpNotify {
	private String signature;
	final TencentQzoneEntry entry;

	public HttpNotify(TencentQzoneEntry entry,String signatureIn) {
		signature = signatureIn;
		this.entry=entry;
	}

	@Override
	public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
		entry.doSahre();
	}

	@Override
	public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
		// A failed or empty result leaves mSendImageUrl unchanged.
		if (result != null && result.isOk() && result.dataToString() != null) {
			String jsonData = result.dataToString();
			if (entry.HTTP_GET_IMAGE.equals(signature)) {
				String imageUrl = null;
				// 返回内容不是网址时使用默认图片
				if (jsonData == null || !(jsonData.startsWith("http://")||jsonData.startsWith("https://")))
					imageUrl = "http://images.example/mac/2013/default-play.jpg";
				else
					imageUrl = jsonData;
				entry.mSendImageUrl = imageUrl;
			}
		}
		entry.doSahre();
	}

	@Override
	public void IHttpNotifyProgress(HttpSession session, int totalSize,
			int sendedSize, byte[] data, int dataSize) {

	}

	@Override
	public void IHttpNotifyStart(HttpSession session, int totalSize,
			HttpResult result) {
		LogMgr.i("TencentQzoneEntry", "start to get imageUrl");
	}
}
