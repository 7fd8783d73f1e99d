/*
 * Handles the result of a Qzone share request started by TencentQzoneEntry, and each callback
 * closes the entry's progress dialog. A response whose "ret" is "0" tells share observers of
 * success through MessageManager. An invalid-token message, or a "ret" ending in 100030, clears
 * the stored qzone token and starts a new login whose listener runs the share again. Other failure
 * responses clear the token and show a toast, and SDK errors are logged and shown as a toast.
 */
package cn.zenrevik.ui.share;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.observers.IShareObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.share.AccessTokenUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class BaseApiListener implements IUiListener {
	/**
	 * The entry that started the share; its progress dialog, activity and Tencent client are used
	 * here.
	 */
	final TencentQzoneEntry entry;

	BaseApiListener(TencentQzoneEntry entry) {
		this.entry = entry;
	}

	/**
	 * The dialog can be null if the entry never showed one, so it is checked before dismissing.
	 */
	private void closeProcessDialog() {
		if (entry.progressDialog != null)
			entry.progressDialog.dismiss();
	}

	@Override
	public void onCancel() {
		closeProcessDialog();
	}

	@Override
	public void onComplete(Object response) {
		JSONObject obj = (JSONObject) response;
		closeProcessDialog();
		LogMgr.d("TencentQzoneEntry", "response:" + obj);
		if (obj != null) {
			String status = obj.optString("ret");
			String msg = obj.optString("msg");
			// optString returns an empty string for a missing key, so a response without "ret"
			// goes to the failure branches instead of throwing.
			if (status.equals("0")) {
				MessageManager.getInstance().send(MessageID.OBSERVER_SHARE,
						new Caller() {

							@Override
							public void call() {
								((IShareObserver) ob).onShareReuslt(1,
										"发送成功");

							}
						});

			} else {
				// The message is tested before the status, so an invalid-token reply always leads
				// to a new login and never to a failure toast.
				if (msg.equals("token is invalid")) {
					AccessTokenUtils.clearAccessToken(entry.mActivity, "tencent_qzone");
					// Logging in with SOURCE_SHARE makes TencentLoginListener call preparToShare
					// on success, which repeats the share with the new token.
					entry.mTencent
							.login(MainActivity.getInstance(), "all",
									new TencentLoginListener(entry,
											TencentLoginListener.SOURCE_SHARE));

				} else if (status.endsWith("100030")) {
					ToastUtil.show(status + "没有分享权限，请重新授权");
					AccessTokenUtils
							.clearAccessToken(App.getInstance().getApplicationContext(),"tencent_qzone");
					entry.mTencent
							.login(MainActivity.getInstance(), "all",
									new TencentLoginListener(entry,
											TencentLoginListener.SOURCE_SHARE));
				} else {
					ToastUtil.show(status + "发送失败,请确认授权发送分享");
					AccessTokenUtils.clearAccessToken(entry.mActivity, "tencent_qzone");
				}
			}
		}

	}

	@Override
	public void onError(UiError e) {
		StringBuffer b = new StringBuffer();
		b.append("code: ").append(e.errorCode);
		b.append(";message:").append(e.errorMessage);
		b.append(";detail:").append(e.errorDetail);
		LogMgr.e("TencentQzoneEntry", b.toString());
		closeProcessDialog();
		ToastUtil.show("发生错误，请确保您的手机安装最新版QQ客户端再尝试");
	}

}
