/*
 * Builds and sends a QQ share through the Tencent SDK, optionally first fetching a cover image and
 * an audio URL for a song. preShareToQq is the entry point. A picture share goes straight to
 * shareStartPic, and a share without a rid goes straight to doShare. A nonzero rid starts two
 * async HTTP requests whose HttpNotify callbacks fill imageUrl and playUrl and count completions
 * in httpFlag; they call doShare once the count reaches 2. QShareUiListener writes the SDK result
 * into rcode and rStr. setRid must be called before preShareToQq to use the fetch path.
 */
package cn.zenrevik.ui.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseProgressDialog;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.userinfo.SsoFactory;

import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TencentFriendEntry {

	private static final String TAG = "TencentFriendEntry";
	private static final String HTTP_GET_AUDIO_URL = "get_audio_url";
	private static final String HTTP_GET_IMAGE = "get_image";
	private Tencent mTencent;
	/**
	 * Sent as cflag in both share paths and stays 0 in the code shown.
	 */
	private int mExtarFlag = 0x00;
	private String shareTitle = "";
	private String shareMsg = "";
	private String shareUrl = "";
	/**
	 * May be overwritten by the raw body of the image request before doShare reads it.
	 */
	String imageUrl = null;
	String playUrl;
	private long rid = 0;

	private int shareType = 1;
	BaseProgressDialog progressDialog = null;
	/**
	 * Counts finished requests of the fetch path, and is shared by both HttpNotify instances
	 * through the entry; reaching 2 triggers the share.
	 */
	int httpFlag = 0;
	private boolean isPic = false;
	/**
	 * Set by QShareUiListener: 1 on success, -1 on failure.
	 */
	int rcode = -1;
	String rStr = null;

	public TencentFriendEntry(String shareTitle, String shareContent,
			String shareUrl, String imageUrl, int type) {
		this.shareTitle = shareTitle;
		this.shareMsg = shareContent;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		this.shareType = type;
		mTencent = SsoFactory.getTencentInstance();
	}

	/**
	 * Scans the full installed-package list; a null list yields false.
	 */
	final boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	/*
	 * 单独分享图片
	 */
	private void shareStartPic() {
		Bundle params = new Bundle();
		params.putInt("cflag", mExtarFlag);
		params.putInt("req_type", 5);
		params.putString("appName", "示例播放器");
		mTencent.shareToQQ(MainActivity.getInstance(), params,
				new QShareUiListener(this));
	}

	public void doShare() {
		// The summary and the target URL are both required, and a missing one makes the share
		// return silently, as a null SDK instance does.
		if (TextUtils.isEmpty(shareMsg) || TextUtils.isEmpty(shareUrl)) {
			return;
		}

		if (mTencent == null) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("title", shareTitle);
		// A null imageUrl, or one not starting with http (for example a relative path), falls back
		// to the default image.
		if (imageUrl != null && imageUrl.startsWith("http")) {
			params.putString("imageUrl", imageUrl);
		} else {
			params.putString("imageUrl",
					"http://image.musicsite.example/mac/2013/default-play.jpg");
		}
		params.putString("targetUrl", shareUrl);
		params.putString("summary", shareMsg);
		params.putInt("cflag", mExtarFlag);
		// For example, type 2 with an http playUrl sends an audio share with req_type 2; type 2
		// without a fetched playUrl falls back to req_type 1.
		if (shareType == 2
				&& playUrl != null && playUrl.startsWith("http")) {
			params.putString("audio_url", playUrl);
			params.putInt("req_type", shareType);

		} else {
			params.putInt("req_type", 1);
		}
		params.putString("appName", "示例播放器");
		mTencent.shareToQQ(MainActivity.getInstance(), params,
				new QShareUiListener(this));
	}

	public long getRid() {
		return rid;
	}

	public void preShareToQq() {
		// Picture shares need no target URL, so only non-picture shares are rejected for an empty
		// shareUrl.
		if (TextUtils.isEmpty(shareMsg)
				|| (TextUtils.isEmpty(shareUrl) && !isPic)) {
			return;
		}

		if (isPic) {
			shareStartPic();
		} else {

			// A zero rid means there is no song to fetch resources for, so the share goes out at
			// once.
			if (rid != 0) {
				String url = UrlManagerUtils.getSongSmallPicUrl(rid, shareTitle,
						shareMsg, null);

				HttpSession httpSession = new HttpSession();
				httpSession.setTimeout(10000L);
				// Both requests run concurrently; completion order does not matter because each
				// callback increments httpFlag.
				httpSession.asyncGet(url, new HttpNotify(this, HTTP_GET_IMAGE));

				// This local is the request URL and shadows the playUrl field, which is filled
				// only from the response.
				String playUrl = "http://antiserver.musicsite.example/anti.s?type=convert_url2&format=aac%7Cmp3&rid=MUSIC_"
						+ rid + "&response=url&needanti=0";

				HttpSession hs = new HttpSession();
				hs.setTimeout(10000L);
				hs.asyncGet(playUrl,
						new HttpNotify(this, HTTP_GET_AUDIO_URL));
			} else {
				doShare();
			}
		}
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	static class HttpNotify implements IHttpNotify {
		final TencentFriendEntry entry;
	
		private String signature;
		public HttpNotify(TencentFriendEntry entry, String signature) {
			this.entry = entry;
			this.signature = signature;
		}
		@Override
		public void IHttpNotifyFailed(HttpSession hs, HttpResult result) {
			// A failure still counts toward the two completions; on the second, the share goes out
			// only when a progress dialog exists.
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
			// Counted first, so a non-OK, null or empty result still lets the share proceed.
			++entry.httpFlag;
			if (result != null) {
				if (result.isOk()) {
					String content = result.dataToString();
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
								// AAC is preferred over MP3; for example, aacbase "h" and aacurl
								// "a" give "h/resource/a".
								if (!TextUtils.isEmpty(aacbase)
										&& !TextUtils.isEmpty(aac)) {
									entry.playUrl = aacbase + "/resource/" + aac;
								} else if (!TextUtils.isEmpty(mp3base)
										&& !TextUtils.isEmpty(mp3)) {
									entry.playUrl = mp3base + "/resource/" + mp3;
								}
							}
						} else if ("get_image".equals(signature)) {
							// The body is used as the image URL unchanged; doShare uses it only if
							// it starts with http.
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
			// Both requests reach this callback, and the null check keeps it to a single dialog.
			if (entry.progressDialog == null) {
				entry.progressDialog = DialogFragmentUtils.showProgressDialog(
						MainActivity.getInstance(), "加载分享资源");
			}
		}

	}
}
