/*
 * Handles the result of the Weibo authorization dialog by pulling the uid, token and expiry from
 * the returned bundle and saving the token. Unless sharing with an account that is already stored,
 * it then asks the users API for the profile. The nested request listener reads that profile. In
 * login mode it hands a UserInfo to the user-info module on the main thread, and whenever a
 * nickname is present it stores it and notifies OAuth observers of success. The nested listener
 * reads the outer instance's fields, so they must be set before the request is issued.
 */
package cn.zenrevik.ui.userinfo;

import android.os.Bundle;
import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IOAuthObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.share.AccessTokenUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaOAuthUiListener implements WeiboAuthListener {

	public final static int SOURCE_LOGIN = 1;
	public final static int SOURCE_SHARE = 2;

	private final static String TAG = "SinaOAuthUiListener";

	private Oauth2AccessToken accessToken;
	
	String uidStr, token, expiresIn;
	private long uid;
	
	/**
	 * Defaults to login when the no-argument constructor is used; share mode changes whether the
	 * profile is fetched and which toasts appear.
	 */
	int source = SOURCE_LOGIN;

	public SinaOAuthUiListener(){
		
	}
	public SinaOAuthUiListener(int source){
		this.source=source;
	}
	@Override
	public void onCancel() {
		ToastUtil.show("认证取消");
	}

	@Override
	public void onComplete(Bundle values) {
		uidStr = values.getString("uid");
		try {
			// A missing or non-numeric uid leaves uid at its previous value (0 on a fresh
			// instance), which makes the profile lookup below skip.
			uid = Long.valueOf(uidStr);
		} catch (NumberFormatException e) {
			LogMgr.d(TAG, "invalid uid");
		}

		token = values.getString("access_token");
		expiresIn = values.getString("expires_in");
		
		accessToken = new Oauth2AccessToken(token, expiresIn);
		AccessTokenUtils.saveSinaToken(MainActivity.getInstance(), accessToken);
		MessageManager.getInstance().send(MessageID.OBSERVER_OAUTH, new MessageManager.Caller<IOAuthObserver>() {
        	@Override
        	public void call() {
        		ob.onOAuthError("sina");
        	}
        });		
		String accessUid =AccessTokenUtils.getOpenId(MainActivity.getInstance(), "sina");
		// when sharing, skip the user lookup if this account is already stored
		if (uid != 0 && !(source==SOURCE_SHARE && accessUid.equals(uidStr))) {
			// The request listener keeps this instance so its callback can read token, expiresIn,
			// uidStr and source after the request returns.
			new UsersAPI(accessToken).show(uid, new UserRequestListener(this));
		}
		
		// In login mode no toast is shown here; success reaches observers later, once a nickname
		// arrives in the profile response.
		if(source!=SOURCE_LOGIN){
			ToastUtil.show("认证成功");
		}
	}

	@Override
	public void onError(WeiboDialogError e) {
		ToastUtil.show("未知错误");
	}

	@Override
	public void onWeiboException(WeiboException e) {
		ToastUtil.show("未知网络错误");
	}
	
	/**
	 * Static nested class that holds an explicit reference to the outer listener and receives the
	 * users API response.
	 */
	static class UserRequestListener implements RequestListener {
		final SinaOAuthUiListener listener;
		
		UserRequestListener(SinaOAuthUiListener l) {
			this.listener = l;
		}

		@Override
		public void onComplete(String response) {
			// If parsing throws, both objects stay null and the null check below skips all
			// handling of the response.
			JSONObject jsonObjs = null;
			JSONObject userInfoJson = null;
			try {
				userInfoJson = new JSONObject(response);
				jsonObjs = new JSONObject();
			} catch (Exception e) {
				LogMgr.logException(TAG, e);
			}
			if (userInfoJson != null) {
				// optString returns "" for a missing name, which the isEmpty check below treats as
				// no nickname.
				final String userName = userInfoJson.optString("name");
				if(listener.source==SOURCE_LOGIN) {
					String icon=userInfoJson.optString("profile_image_url");
					// The token, expiry, display name and avatar URL travel in the email, bio,
					// nick name and region fields of the UserInfo.
					final UserInfo info = new UserInfo();
					info.setEmail(listener.token);
					info.setBio(listener.expiresIn);
					info.setNickName(userName);
					info.setRegion(icon);
					try {
						jsonObjs.put("uid", userInfoJson.optString("id"));
						jsonObjs.put("uname", userInfoJson.optString("screen_name"));
						jsonObjs.put("province", userInfoJson.optString("province"));
						jsonObjs.put("city", userInfoJson.optString("city"));
						jsonObjs.put("location", userInfoJson.optString("location"));
						jsonObjs.put("gender", userInfoJson.optString("gender"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// runOnMain hands the update to the main thread instead of calling the
					// user-info module from this callback directly.
					MessageManager.getInstance().runOnMain(new Runner() {
						@Override
						public void call() {
							ModMgr.getUserInfoMgr().updateUserInfo(info, UserInfo.TYPE_4);
						}
					});			
				}
				// Runs for both login and share; the uid saved is the string from the auth bundle,
				// not the "id" field of this response.
				if (!TextUtils.isEmpty(userName)) {
					AccessTokenUtils.saveUserInfo(MainActivity.getInstance(), listener.uidStr, userName, "sina");
					MessageManager.getInstance().send(MessageID.OBSERVER_OAUTH, new MessageManager.Caller<IOAuthObserver>() {
				        	@Override
				        	public void call() {
				        		ob.onOAuthSuccess("sina");
				        	}
				        });					
				}

			}
		}

		/**
		 * Failures only toast and log; no observer message is sent.
		 */
		@Override
		public void onError(WeiboException e) {
			ToastUtil.show("未知错误");
			LogMgr.logException(TAG, e);
		}

		@Override
		public void onIOException(IOException e) {
			ToastUtil.show("网络错误");
			LogMgr.logException(TAG, e);
		}
	}
}
