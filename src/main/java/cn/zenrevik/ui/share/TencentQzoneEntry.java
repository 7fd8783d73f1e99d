/*
 * Shares a song or picture to Qzone through the Tencent SDK. preparToShare checks the network and
 * shows a progress dialog. A picture share sends mImageUrl directly; otherwise an image address is
 * fetched from mImageUrl through HttpNotify, and both success and failure of that fetch continue
 * in doSahre. doSahre waits for the WifiLimitHelper connect callback, then shares through
 * BaseApiListener with a valid stored token or logs in with TencentLoginListener, whose success
 * calls preparToShare again. progressDialog and mSendImageUrl are the state these steps share.
 */
package cn.zenrevik.ui.share;

import android.app.Activity;
import android.os.Bundle;

import cn.zenrevik.base.bean.ShareMsgInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.share.AccessTokenUtils;
import cn.zenrevik.mod.share.QzoneOAuthV2;
import cn.zenrevik.ui.fragment.dialog.BaseProgressDialog;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.mine.WifiLimitHelper;
import cn.zenrevik.ui.userinfo.SsoFactory;

import com.tencent.tauth.Tencent;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;

/**
 * 分享消息到QQ空间
 */
public class TencentQzoneEntry {
	/**
	 * Signature handed to HttpNotify so that its finish handler knows the response body is an
	 * image address.
	 */
	public static String HTTP_GET_IMAGE = "get_image_url";
	private static final String TAG = "TencentQzoneEntry";
	public String musicName = "";
	public String musicArtist = "";
	public String shareUrl = "";
	public String mImageUrl = null;
	/**
	 * When set, it supplies the share title and replaces shareUrl in init.
	 */
	ShareMsgInfo msgInfo = null;
	Activity mActivity;
	Tencent mTencent;
	QzoneOAuthV2 mQzoneOAuth = null;
	/**
	 * Shown by preparToShare and dismissed by doSahre or BaseApiListener; it stays null if
	 * preparToShare never got past its checks.
	 */
	BaseProgressDialog progressDialog = null;
	public boolean isPicShare = false;
	/**
	 * The image address actually sent; while it is null, an empty image list is shared.
	 */
	String mSendImageUrl = null;
	
	/**
	 * @param msgInfo
	 *            分享歌曲信息
	 */
	public TencentQzoneEntry(ShareMsgInfo msgInfo) {
		this.msgInfo = msgInfo;
		init();
	}

	/**
	 * @param musicName
	 *            音乐名
	 * @param musicArtist
	 *            作者名
	 * @param shareUrl
	 *            分享目标地址
	 * @param mImageUrl
	 *            图片路径
	 */
	public TencentQzoneEntry(String musicName, String musicArtist,
			String shareUrl, String mImageUrl) {
		this.musicName = musicName;
		this.mImageUrl = mImageUrl;
		this.shareUrl = shareUrl;
		this.musicArtist = musicArtist;
		init();
	}

	final void doSahre() {
		WifiLimitHelper
				.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {

					@Override
					public void onClickConnnet() {
						mQzoneOAuth = AccessTokenUtils.readQzoneAccessToken(mActivity);
						// The stored token is used only if its expiry is still valid and an open
						// id is stored; otherwise a login with SOURCE_SHARE starts and its
						// listener re-enters preparToShare.
						if (AccessTokenUtils.isSessionValid(mQzoneOAuth.getExpiresIn())
								&& !"".equals(mQzoneOAuth.getOpenId())) {
							mTencent.setOpenId(mQzoneOAuth.getOpenId());
							mTencent.setAccessToken(mQzoneOAuth.getAccessToken(),
									mQzoneOAuth.getExpiresIn());
							Bundle params = new Bundle();
							// Title priority is msgInfo's title, then the picture-share string
							// resource, then musicName and musicArtist; for example "A" and "B"
							// give "A_B(点击试听)".
							if (msgInfo != null) {
								params.putString("title", msgInfo.getTitle());
							} else if (isPicShare) {
								params.putString("title", MainActivity.getInstance().getResources().getString(R.string.music_share_start_pic));
							} else {
								params.putString("title", musicName + "_"
										+ musicArtist + "(点击试听)");
							}
							params.putInt("req_type", 1);
							params.putString("summary", "");
							params.putString("site", "示例播放器");
							params.putString("targetUrl", shareUrl);
							ArrayList<String> imageUrls = new ArrayList<String>();
							if (mSendImageUrl != null)
								imageUrls.add(mSendImageUrl);
							params.putStringArrayList("imageUrl", imageUrls);

							mTencent.shareToQzone(mActivity, params,
									new BaseApiListener(TencentQzoneEntry.this));
						} else {
							mTencent.login(
									MainActivity.getInstance(),
									"all",
									new TencentLoginListener(
											TencentQzoneEntry.this,
											TencentLoginListener.SOURCE_SHARE));
						}
						// Dismissed as soon as the share or login has been requested;
						// BaseApiListener dismisses it again if it is still set.
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				});
	}

	private void getImageUrl() {
		HttpSession session = new HttpSession();
		session.setTimeout(1000 * 10);
		// The body returned by the GET on mImageUrl is taken as the image address to send.
		session.asyncGet(mImageUrl, new HttpNotify(this,
				HTTP_GET_IMAGE));
	}

	private void init() {
		mActivity = MainActivity.getInstance();
		mTencent = SsoFactory.getTencentInstance();
		// The first constructor sets msgInfo before init, so msgInfo's share URL wins; the second
		// leaves msgInfo null and keeps the passed shareUrl.
		if (msgInfo != null)
			shareUrl = msgInfo.getShareUrl();

	}

	public void preparToShare() {
		// When the network is up but mTencent is null, nothing happens and no toast is shown.
		if (!NetworkStateUtil.isAvaliable())
			ToastUtil.show("网络连接不可用");
		else if (mTencent != null) {
			progressDialog = DialogFragmentUtils.showProgressDialog(
					MainActivity.getInstance(), "加载分享资源");
			// Picture shares send mImageUrl itself, while other shares treat mImageUrl as an
			// address to fetch the image address from.
			if (isPicShare) {
				mSendImageUrl = mImageUrl;
				doSahre();
			}
			else
				getImageUrl();
		}
	}

	static class HttpNotify implements IHttpNotify {
		private String signature;
		final TencentQzoneEntry entry;

		public HttpNotify(TencentQzoneEntry entry,String signatureIn) {
			signature = signatureIn;
			this.entry=entry;
		}

		@Override
		public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
			// A failed fetch still shares, using whatever mSendImageUrl already holds.
			entry.doSahre();
		}

		@Override
		public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
			// Only an OK result with a text body changes mSendImageUrl; any other result goes
			// straight on to doSahre.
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
}
