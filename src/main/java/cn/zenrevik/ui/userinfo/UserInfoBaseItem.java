/*
 * The base for the login dialog's pages. Each instance owns its own progress dialog, while type
 * and loginAfter are static, so a value one page sets is seen by every page.
 */
package cn.zenrevik.ui.userinfo;

import android.support.v4.app.FragmentActivity;

import cn.zenrevik.ui.fragment.dialog.BaseProgressDialog;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

/**
 * 登录对话框各页面的基类：等待框，以及各页面共用的请求标记（type：哪一页发出的请求，loginAfter：之后要跟的登录）。
 */
public class UserInfoBaseItem extends FragmentItem {
	/**
	 * An empty string means no request is pending.
	 */
	private static String type = "";
	private static String loginAfter = "";
	private BaseProgressDialog progressDialog = null;

	public UserInfoBaseItem(LoginDialogFragment parent, int layoutId) {
		super(parent, layoutId);
	}

	public void showProcess(String msg) {
		// The old dialog is dismissed first, so each item has at most one; without an activity no
		// dialog is shown.
		hideProcess();
		if (getActivity() != null) {
			progressDialog = DialogFragmentUtils.showProgressDialog((FragmentActivity) getActivity(), msg);
		}
	}

	public void hideProcess() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		UserInfoBaseItem.type = type;
	}

	public String getLoginAfter() {
		return loginAfter;
	}

	public void setLoginAfter(String loginAfter) {
		UserInfoBaseItem.loginAfter = loginAfter;
	}
}
