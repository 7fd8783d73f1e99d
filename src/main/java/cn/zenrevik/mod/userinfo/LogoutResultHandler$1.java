package cn.zenrevik.mod.userinfo;

import android.content.DialogInterface;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;

class LogoutResultHandler$1 implements BaseDialogFragment.OnClickListener {
	final LogoutResultHandler resultHandler;

	LogoutResultHandler$1(final LogoutResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	public void onClick(BaseDialogFragment dialog, int which) {
		// Every button except the positive one leads back to the login page
		if (which == DialogInterface.BUTTON_POSITIVE
				|| which == DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		ConfMgr.setString("", "login_password", "", false);
		JumperUtils.JumpToLogin(UserInfo.GROUP_ZERO_KEY);

	}

}
