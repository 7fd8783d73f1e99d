/*
 * Handles login results for LoginKwItem. On success, when the owner's type is "login_kw", it
 * writes the choices captured at click time to the ConfMgr keys that initData reads the next time
 * the page opens. On failure it logs errorMsg, and it shows a toast only when the pending login
 * came from LoginKwItem. loginAfter is cleared on every failure, and on success only when it was
 * "login_kw".
 */
package cn.zenrevik.ui.userinfo;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;

import cn.zenrevik.kwmusichd.R;

class LoginKwObserver extends UserInfoMgrObserver {
	final LoginKwItem owner;

	LoginKwObserver(LoginKwItem login) {
		owner = login;
	}

	@Override
	public void IUserInfoMgrObserver_OnLogin(boolean flag, String errorMsg,
			String cmdAction) {
		// The progress indicator shown by LoginKwItem is hidden first, whatever the result.
		owner.hideProcess();
		owner.retType = owner.getType();
		String loginAfter = owner.getLoginAfter();
		if (flag) {
			// 本地登录信息更新
			if (owner.retType.equals("login_kw")) {
				ConfMgr.setBoolean("", "login_save_password",
						owner.succSavePassword,
						false);
				ConfMgr.setBoolean("", "login_auto_login",
						owner.succAutoLogin, false);
				ConfMgr.setBoolean("", "login_auto_login_select", // 保存登录状态的选择
						owner.succAutoLogin, false);
			}
			if (loginAfter.equals("login_kw")) {
				owner.setLoginAfter("");
			}
		} else {
			LogMgr.e("LoginKwItem", errorMsg);
			if (loginAfter.equals("login_kw")) {
				// cmdAction "3" or "4" takes priority over errorMsg; failures matching none of the
				// cases are only logged.
				if (cmdAction.equals("3") || cmdAction.equals("4")) {
					ToastUtil.show(owner.getActivity().getResources()
							.getString(R.string.l_toast_login_fail));
				} else if ("登录失败".equals(errorMsg)) {
					ToastUtil.show(owner.getActivity().getResources()
							.getString(R.string.l_toast_login_error));
				} else if ("网络错误".equals(errorMsg)) {
					ToastUtil.show(owner.getActivity().getResources()
							.getString(R.string.network_connect_timeout));
				}
			}
			owner.setLoginAfter("");
		}
	}

}
