/*
 * Handles login results for LoginRootItem. A success shows a toast, clears loginAfter, logs the
 * login type and dismisses the whole parent dialog. A failure shows a toast only when cmdAction is
 * "3RD", using errorMsg directly as the toast text.
 */
package cn.zenrevik.ui.userinfo;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;

import cn.zenrevik.kwmusichd.R;

class RootLoginObserver extends UserInfoMgrObserver {
	final LoginRootItem owner;

	RootLoginObserver(LoginRootItem login) {
		owner = login;
	}

	@Override
	public void IUserInfoMgrObserver_OnLogin(boolean flag, String errorMsg,
			String cmdAction) {
		if (flag) {
			ToastUtil.show(owner.getActivity().getResources()
					.getString(R.string.l_toast_login_succ));

			owner.setLoginAfter("");

			LogMgr.e("LoginRootItem", "loginType" + ModMgr.getUserInfoMgr().getLoginType());

			// 登录成功，关闭对话框
			owner.getParent().dismiss();
		} else {
			// The null check comes first because a failure may arrive with no cmdAction; any
			// failure other than "3RD" gives no message here.
			if (cmdAction != null && cmdAction.equals("3RD")) {
				ToastUtil.show(errorMsg);
			}
		}
	}
}
