/*
 * Receives the result of a QQ share started by TencentFriendEntry. It stores the outcome in that
 * entry's rcode and rStr fields and broadcasts it to share observers through MessageManager.
 * Errors show a toast instead of notifying observers.
 */
package cn.zenrevik.ui.share;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IShareObserver;
import cn.zenrevik.kwmusichd.App;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class QShareUiListener implements IUiListener {
	final TencentFriendEntry entry;

	QShareUiListener(TencentFriendEntry entry) {
		this.entry = entry;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Object response) {
		JSONObject json = (JSONObject) response;
		LogMgr.debug("TencentFriendEntry", json.toString());
		int ret = -1;
		try {
			// A missing or non-integer ret throws JSONException, which is handled like a nonzero
			// ret: rcode becomes -1 with the failure text.
			ret = json.getInt("ret");
			if (ret == 0) {
				entry.rcode = 1;
				entry.rStr = "分享成功";
			} else {
				entry.rcode = -1;
				entry.rStr = "分享失败";
			}
		} catch (JSONException e) {
			entry.rcode = -1;
			entry.rStr = "分享失败";
			LogMgr.e("TencentFriendEntry", e.getMessage());
		} finally {
			// Runs in finally, so observers hear about success, nonzero ret and parse errors
			// alike; the caller reads rcode and rStr from the entry when it runs.
			MessageManager.getInstance().send(MessageID.OBSERVER_SHARE,
					new MessageManager.Caller<IShareObserver>() {
						@Override
						public void call() {
							ob.onShareReuslt(entry.rcode, entry.rStr);
						}
					});
		}
	}

	@Override
	public void onError(UiError e) {

		// The error path leaves rcode untouched and notifies no observer; it only chooses the
		// toast by whether the QQ package is installed.
		if (!entry.isAvilible(App.getInstance().getApplicationContext(),
				"com.tencent.mobileqq")) {
			ToastUtil.show("您没有安装QQ，暂时无法分享");
		} else {
			ToastUtil.show("分享出错，请稍后再试");
		}
	}

}
