package cn.zenrevik.ui.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseProgressDialog;
import cn.zenrevik.ui.userinfo.SsoFactory;

import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the QQ share request. When a song rid is set, it first fetches the cover image and the
 * audio URL, and shares only after both requests have come back.
 */
public class TencentFriendEntry {

	private static final String TAG = "TencentFriendEntry";
	private static final String HTTP_GET_AUDIO_URL = "get_audio_url";
	private static final String HTTP_GET_IMAGE = "get_image";
	private Tencent mTencent;
	private int mExtarFlag = 0x00;
	private String shareTitle = "";
	private String shareMsg = "";
	private String shareUrl = "";
	String imageUrl = null;
	String playUrl;
	private long rid = 0;

	private int shareType = 1;
	BaseProgressDialog progressDialog = null;
	/**
	 * Counts finished image and audio requests, successful or failed. The share fires when this
	 * reaches 2.
	 */
	int httpFlag = 0;
	private boolean isPic = false;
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
	 * True only if packageName matches an installed package. The whole installed list is scanned
	 * each call.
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
		// Nothing is shared without a message and a target URL, or when no Tencent instance was
		// obtained.
		if (TextUtils.isEmpty(shareMsg) || TextUtils.isEmpty(shareUrl)) {
			return;
		}

		if (mTencent == null) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("title", shareTitle);
		// Only URLs starting with "http" are passed through. Anything else, null included, falls
		// back to the default image.
		if (imageUrl != null && imageUrl.startsWith("http")) {
			params.putString("imageUrl", imageUrl);
		} else {
			params.putString("imageUrl",
					"http://image.musicsite.example/mac/2013/default-play.jpg");
		}
		params.putString("targetUrl", shareUrl);
		params.putString("summary", shareMsg);
		params.putInt("cflag", mExtarFlag);
		// An audio share (type 2) needs a resolved playUrl. Without one, the call falls back to a
		// plain share, req_type 1.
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
		// Picture shares don't need a target URL, but every share needs a message.
		if (TextUtils.isEmpty(shareMsg)
				|| (TextUtils.isEmpty(shareUrl) && !isPic)) {
			return;
		}

		if (isPic) {
			shareStartPic();
		} else {

			// A rid of 0 means there is no song to resolve, so the share goes out at once.
			if (rid != 0) {
				String url = UrlManagerUtils.getSongSmallPicUrl(rid, shareTitle,
						shareMsg, null);

				HttpSession httpSession = new HttpSession();
				httpSession.setTimeout(10000L);
				httpSession.asyncGet(url, new HttpNotify(this, HTTP_GET_IMAGE));

				// This local is separate from the playUrl field. The field is filled by the audio
				// callback.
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
}
