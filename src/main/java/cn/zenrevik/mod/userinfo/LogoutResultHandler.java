/*
 * Handles the server's reply to a logout request. Only a body containing "result=ok" has any
 * effect. Such a reply clears the manager's current user, marks the handler's user with GROUP_ONE,
 * and resets the stored login type and access token. When the handler's type is LEVEL_TWO and
 * MainActivity is available, a forced-offline tip dialog is shown. Its buttons share one
 * LogoutDialogListener, which may clear the saved password and jump to the login page.
 */
package cn.zenrevik.mod.userinfo;

import android.content.DialogInterface;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

public class LogoutResultHandler extends ResultHandler {
	public LogoutResultHandler(UserInfo userInfo, int type) {
		super(userInfo, type);
	}

	@Override
	public void handleResult(HttpResult netRet) {
		// The check is a substring test after CRLF removal, so "a=1\r\nresult=ok" passes. Any
		// other reply, including null, is ignored with no notification.
		if (netRet != null && netRet.isOk() && netRet.dataToString() != null
				&& netRet.dataToString().replaceAll("\r\n", "").indexOf("result=ok") >= 0) {
			final UserInfo keep_info = ModMgr.getUserInfoMgr().getUserInfo();
			keep_info.setUid(0);
			keep_info.setAccount("");
			keep_info.setType(UserInfo.MODE_ZERO);
			userInfo.setState(UserInfo.GROUP_ONE);
			// "kong" matches the default LoginResultHandler uses when reading login_type.
			ConfMgr.setString("", "login_type", "kong", false);
			ConfMgr.setString("", "login_access_token", "", false);
			// 账号在他处登录下线标记
			int type = this.type;
			LogMgr.e("LogoutResultHandler", "type:" + type);
			BaseDialogFragment.OnClickListener listener = new LogoutDialogListener(this);
			// Without LEVEL_TWO or a live MainActivity, the logout completes silently. Both dialog
			// buttons share the same listener.
			if (type == UserInfo.LEVEL_TWO
					&& MainActivity.getInstance() != null) {
				DialogFragmentUtils.showTipDialog(MainActivity.getInstance(),
						"示例提示", "您的账号已在另一处登陆，\n您被迫下线", "我知道了",
						"重新登录", listener, listener);
			}
		}
	}

	static class LogoutDialogListener implements BaseDialogFragment.OnClickListener {
		final LogoutResultHandler resultHandler;

		LogoutDialogListener(final LogoutResultHandler resultHandler) {
			this.resultHandler = resultHandler;
		}

		@Override
		public void onClick(BaseDialogFragment dialog, int which) {
			// Every button except the positive one leads back to the login page
			if (which == DialogInterface.BUTTON_POSITIVE
					|| which == DialogInterface.BUTTON_POSITIVE) {
				return;
			}
			// The saved password is cleared before the jump, so the login page cannot reuse it.
			ConfMgr.setString("", "login_password", "", false);
			JumperUtils.JumpToLogin(UserInfo.GROUP_ZERO_KEY);

		}

	}
}
