package cn.zenrevik.ui.share;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is made per request. The signature decides whether the body is read as audio JSON
 * or as an image URL.
 */
class HttpNotify implements IHttpNotify {
	final TencentFriendEntry entry;
	
	private String signature;
	public HttpNotify(TencentFriendEntry entry, String signature) {
		this.entry = entry;
		this.signature = signature;
	}
	@Override
	public void IHttpNotifyFailed(HttpSession hs, HttpResult result) {
		// A failure still counts toward the two requests. This path shares only if the progress
		// dialog had been shown.
		if (!((++entry.httpFlag) == 2)) {
			return;
		}
		if (entry.progressDialog != null) {
			entry.progressDialog.dismiss();
			entry.doShare();
		}
	}

	@Override
	public void IHttpNotifyFinish(HttpSession hs, HttpResult result) {
		// Counted before parsing, so a non-OK or unparsable response still lets the share proceed.
		++entry.httpFlag;
		if (result != null) {
			if (result.isOk()) {
				String content = result.getDataAsString();
				if (content != null) {
					if ("get_audio_url".equals(signature)) {

						JSONObject audioJson = null;
						try {
							audioJson = new JSONObject(content);
						} catch (JSONException e) {
							LogMgr.logException("TencentFriendEntry", e);
						}

						if (audioJson != null) {
							String aacbase = audioJson.optString("aacbase");
							String aac = audioJson.optString("aacurl");
							String mp3base = audioJson.optString("mp3base");
							String mp3 = audioJson.optString("mp3url");
							if (!TextUtils.isEmpty(aacbase)
									&& !TextUtils.isEmpty(aac)) {
								entry.playUrl = aacbase + "/resource/" + aac;
							} else if (!TextUtils.isEmpty(mp3base)
									&& !TextUtils.isEmpty(mp3)) {
								entry.playUrl = mp3base + "/resource/" + mp3;
							}
						}
					} else if ("get_image".equals(signature)) {
						// The response body is used verbatim as the image URL.
						entry.imageUrl = content;
					}
				}
			}
		}

		// share once both the image and the audio request have returned
		if (entry.httpFlag == 2) {
			if (entry.progressDialog != null) {
				entry.progressDialog.dismiss();
			}
			entry.doShare();
		}

	}

	@Override
	public void IHttpNotifyProgress(HttpSession hs, int totalSize,
			int receivedSize, byte[] data, int size) {
	}

	@Override
	public void IHttpNotifyStart(HttpSession hs, int contentLength,
			HttpResult initResult) {
		// A single dialog covers both requests. Whichever request starts first creates it.
		if (entry.progressDialog == null) {
			entry.progressDialog = DialogFragmentUtils.showProgressDialog(
					MainActivity.getInstance(), "加载分享资源");
		}
	}

}
