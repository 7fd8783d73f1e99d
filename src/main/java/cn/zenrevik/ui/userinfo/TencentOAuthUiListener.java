/*
 * Handles the QQ SDK login result by reading the token, openid and expiry from the response JSON
 * and writing them into the stored Qzone token. In login mode it passes the token and expiry to
 * the user-info module; otherwise it shows a toast. A response without "ret" lands in the catch,
 * which toasts and reports an error to observers. After either outcome it builds a QQAuth and
 * requests the user profile. A non-empty nickname is then saved and observers are told of success.
 */
package cn.zenrevik.ui.userinfo;

import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IOAuthObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.share.AccessTokenUtils;
import cn.zenrevik.mod.share.QzoneOAuthV2;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentOAuthUiListener implements IUiListener {

	public final static int SOURCE_LOGIN = 1;
	public final static int SOURCE_SHARE = 2;
	private final static String TAG = "TencentOAuthUiListener";
	
	private int source = SOURCE_LOGIN;
	
	public TencentOAuthUiListener(){
		
	}
	public TencentOAuthUiListener(int source){
		this.source=source;
	}
	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(Object response) {
		JSONObject jsonObj = (JSONObject) response;
		try {
			// throws if the response carries no "ret" field
			jsonObj.getInt("ret");
			// The "" defaults mean missing fields are stored as empty strings rather than raising
			// an exception.
			String access_token = jsonObj.optString("access_token", "");
			String open_id = jsonObj.optString("openid", "");
			String expires_in = jsonObj.optString("expires_in", "");
			// Only these three fields of the previously stored token object are replaced before it
			// is saved back.
			QzoneOAuthV2 QzoneOAuth = AccessTokenUtils.readQzoneAccessToken(App.getInstance()
					.getApplicationContext());
			QzoneOAuth.setAccessToken(access_token);
			QzoneOAuth.setOpenId(open_id);
			QzoneOAuth.setExpiresIn(expires_in);		
			AccessTokenUtils.keepQzoneAccessToken(MainActivity.getInstance(), QzoneOAuth);
			if(source == SOURCE_LOGIN ){
				final UserInfo info = new UserInfo();
				info.setEmail(access_token);
				info.setBio(expires_in);
				// The token and expiry go into the email and bio fields; unlike the Weibo
				// listener, this update is made directly on the calling thread.
				ModMgr.getUserInfoMgr().updateUserInfo(info, UserInfo.TYPE_3);
			}else{
				ToastUtil.show("认证成功");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show("授权失败");
			MessageManager.getInstance().send(MessageID.OBSERVER_OAUTH, new MessageManager.Caller<IOAuthObserver>() {
	        	@Override
	        	public void call() {
	        		ob.onOAuthError("qzone");
	        	}
	        });
		}
		
		// Reached after the try/catch on success and failure alike, so the profile request is
		// always attempted.
		QQAuth qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", MainActivity.getInstance());

		com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(App.getInstance().getApplicationContext(), qqAuth.getQQToken());
		info.getUserInfo(new IUiListener() {
					@Override
					public void onCancel() {
						// Only logged; no toast is shown and no observer is notified.
						LogMgr.logInfo(TAG, "获取用户信息取消");
					}

					@Override
					public void onComplete(final Object response) {						
						JSONObject json = (JSONObject) response;
						// optString returns "" for a missing nickname, in which case nothing is
						// saved and no success is reported.
						String userName = json.optString("nickname");
						if (!TextUtils.isEmpty(userName)) {
							JSONObject jsonObjs = new JSONObject();
							try {
								jsonObjs.put("uname", userName);
								jsonObjs.put("gender", json.optString("gender"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// No uid is passed for this account; the openid was saved with the
							// token above.
							AccessTokenUtils.saveUserInfo(MainActivity.getInstance(), null, userName, "qzone");							
							MessageManager.getInstance().send(MessageID.OBSERVER_OAUTH, new MessageManager.Caller<IOAuthObserver>() {
						        	@Override
						        	public void call() {
						        		ob.onOAuthSuccess("qzone");
						        	}
						        });		

						}

					}

					@Override
					public void onError(final UiError e) {
						// A failed profile request is only logged, leaving observers without a
						// success message.
						LogMgr.logInfo(TAG, "获取用户信息失败：" + e.toString());
					}
				});
	}
	@Override
	public void onError(UiError e) {
		ToastUtil.show("授权失败");
		LogMgr.d("qauth", e.toString());
	}

}
