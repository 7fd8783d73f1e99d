/*
 * Receives the result of a Tencent login and saves the returned access token, expiry and open id
 * as the stored Qzone token. A login that came from the login source then updates the app's user
 * info, and one from the share source restarts the pending share. Any exception while reading or
 * saving shows a toast and notifies OAuth observers. After either path, it asks the SDK for the
 * user's profile and stores a non-empty nickname.
 */
package cn.zenrevik.ui.share;

import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IOAuthObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.share.AccessTokenUtils;
import cn.zenrevik.mod.share.QzoneOAuthV2;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class TencentLoginListener implements IUiListener {
	public static final int SOURCE_LOGIN = 1;
	public static final int SOURCE_SHARE = 2;
	/**
	 * Stays SOURCE_LOGIN when the listener is built with the one-argument constructor.
	 */
	private int source = SOURCE_LOGIN;
	final TencentQzoneEntry entry;
	public TencentLoginListener(TencentQzoneEntry entry) {
		this.entry=entry;
	}
	public TencentLoginListener(TencentQzoneEntry entry,int source) {
		this.entry=entry;
		this.source=source;
	}
	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Object response) {

		JSONObject obj = (JSONObject) response;
		try {
			// The value is unused. getInt throws when "ret" is missing or not a number, and a null
			// response throws here, so both cases go to the catch block.
			obj.getInt("ret");
			String expires_in = obj.optString("expires_in", "");
			String access_token = obj.optString("access_token", "");
			String openid = obj.optString("openid", "");

			// Starts from the stored token object and overwrites only the token, open id and
			// expiry before it is written back.
			QzoneOAuthV2 taT = AccessTokenUtils.readQzoneAccessToken(App.getInstance().getApplicationContext());
			taT.setAccessToken(access_token);
			taT.setOpenId(openid);
			taT.setExpiresIn(expires_in);
			AccessTokenUtils.keepQzoneAccessToken(MainActivity.getInstance(), taT);
			if(source==SOURCE_LOGIN){
				UserInfo user =new UserInfo();
				// The access token goes into the email field and the expiry into the bio field of
				// the UserInfo given to the user info manager.
				user.setEmail(access_token);
				user.setBio(expires_in);
				ModMgr.getUserInfoMgr().updateUserInfo(user,UserInfo.TYPE_3);
			}else{
				ToastUtil.show("认证成功");
				// Share source: calls back into the entry so that doSahre can read the newly saved
				// token.
				entry.preparToShare();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show("授权失败");
			// Sent only when the token could not be read and saved.
			MessageManager.getInstance().send(MessageID.OBSERVER_OAUTH,
					new Caller() {

						@Override
						public void call() {
							((IOAuthObserver) ob).onOAuthError("qzone");

						}
					});
		}

		// Runs after both the success path and the catch block, so the profile is requested even
		// when saving the token failed.
		QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", MainActivity.getInstance());
		com.tencent.connect.UserInfo userInfo = new com.tencent.connect.UserInfo(App.getInstance().getApplicationContext(), mQQAuth.getQQToken());
		userInfo.getUserInfo(new IUiListener() {

			@Override
			public void onError(UiError error) {
				LogMgr.e("TencentQzoneEntry", "获取用户信息失败：" + error.toString());

			}

			@Override
			public void onComplete(Object result) {
				JSONObject response = (JSONObject) result;
				String name = response.optString("nickname");
				if (!TextUtils.isEmpty(name))
					AccessTokenUtils.saveUserInfo(MainActivity.getInstance(), null, name,
							"qzone");

			}

			@Override
			public void onCancel() {
				LogMgr.e("TencentQzoneEntry", "获取用户信息取消");

			}
		});

	}

	@Override
	public void onError(UiError e) {
		ToastUtil.show("授权失败");
		LogMgr.d("qauth", e.toString());

	}
}
