/*
 * Shows the account-and-password login page, fills it from saved settings, checks the fields and
 * sends the login request to the user info manager. init binds the views, runs initData, and only
 * then attaches the listeners, so restoring saved values does not fire the watchers or the
 * checkbox coupling. The result arrives later at LoginKwObserver, which is registered in init and
 * unregistered in onDestrory. LoginKwObserver reads succSavePassword and succAutoLogin, which are
 * captured when the login is sent. PasswordTextWatcher and onTextChange keep the clear icons and
 * error tips in step with typing, while checkAccount and checkPassword show the errors.
 */
package cn.zenrevik.ui.userinfo;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.ui.mine.WifiLimitHelper;
import cn.zenrevik.ui.mine.WifiLimitHelper.onClickConnnetNetworkListener;
import cn.zenrevik.ui.userinfo.auto.AutoCompleteEmailEdit;
import cn.zenrevik.ui.userinfo.auto.AutoCompleteEmailEdit.OnTextChangeListener;

import cn.zenrevik.kwmusichd.R;

public class LoginKwItem extends UserInfoBaseItem
		implements OnClickListener, OnFocusChangeListener,OnCheckedChangeListener,OnTextChangeListener {
	private static final String TAG = "LoginKwItem";
	/** 控件定义 **/
	EditText inputPassword = null;
	AutoCompleteEmailEdit inputUsername = null;
	CheckBox checkSavePassword = null;
	CheckBox checkAutoLogin = null;
	private TextView accountErrTip = null;// 账号验证不正确提示
	TextView passwordErrTip = null;// 密码验证不正确提示

	private TextView accountErrNotice = null;//账号不能为空提示
	TextView passwordErrNotice = null;//密码不能为空提示

	private RelativeLayout clearAccount = null;// 清除账号图标
	RelativeLayout clearPassword = null;// 清除密码图标
	View view;
	private RelativeLayout loginBtnLayout = null;// 登录按钮
	private RelativeLayout forgetBtnLayout = null;// 找回密码按钮
	/** end 控件定义 **/

	/** 页面参数 **/
	Boolean succSavePassword = false;
	/**
	 * Snapshot of the auto-login checkbox, handled the same way as succSavePassword.
	 */
	Boolean succAutoLogin = false;
	/**
	 * Filled by LoginKwObserver from getType() when a login result arrives; it is compared with
	 * "login_kw" there.
	 */
	String retType = "";

	/**
	 * Updates the password clear icon and error tips; it is attached after initData, so restoring
	 * a saved password does not trigger it.
	 */
	private TextWatcher mTextWatcher = new PasswordTextWatcher(this);

	/**
	 * Receives login results for this page; it must stay registered only between init and
	 * onDestrory.
	 */
	private UserInfoMgrObserver userInfoObserver = new LoginKwObserver(this);

	public LoginKwItem(LoginDialogFragment parent) {
		super(parent, R.layout.login_by_kw);
		init(getView());
	}

	/**
	 * Returns false for null or empty input and shows the error tip and notice, hiding the clear
	 * icon because there is nothing to clear; for example "" gives false, and "abc" gives true
	 * with both error views hidden. Callers trim the username before passing it in.
	 */
	final boolean checkAccount(String account) {
		boolean accountBoo = true;
		if (TextUtils.isEmpty(account)) {
			accountErrNotice.setText("请输入账号");
			clearAccount.setVisibility(View.GONE);
			accountErrTip.setVisibility(View.VISIBLE);
			accountErrNotice.setVisibility(View.VISIBLE);
			accountBoo = false;
		} else {
			accountErrTip.setVisibility(View.GONE);
			clearAccount.setVisibility(View.VISIBLE);
			accountErrNotice.setVisibility(View.GONE);
		}
		return accountBoo;
	}

	/**
	 * Same rule as checkAccount, but callers pass the password untrimmed, so a password of only
	 * spaces counts as filled in.
	 */
	final boolean checkPassword(String password) {
		boolean pwdBoo = true;
		if (TextUtils.isEmpty(password)) {
			passwordErrNotice.setText("请输入密码");
			clearPassword.setVisibility(View.GONE);
			passwordErrTip.setVisibility(View.VISIBLE);
			passwordErrNotice.setVisibility(View.VISIBLE);
			pwdBoo = false;
		} else {
			clearPassword.setVisibility(View.VISIBLE);
			passwordErrTip.setVisibility(View.GONE);
			passwordErrNotice.setVisibility(View.GONE);
		}
		return pwdBoo;
	}

	/**
	 * 显示页面时，初始化数据
	 */
	private void initData() {
		checkSavePassword.setChecked(true);
		checkAutoLogin.setChecked(true);
		String username = ConfMgr.getString("", "login_username", "");
		String password = ConfMgr.getString("", "login_password", "");
		if (!TextUtils.isEmpty(username)) {
			if (username.indexOf("@") >= 0) {
				inputUsername.setText(username + " ");
				inputUsername.setSelection(username.length());
			} else {
				inputUsername.setText(username);
			}
		} else {
			inputUsername.setText(username);
		}

		boolean saveFlag = ConfMgr.getBoolean("", "login_save_password", true); // 默认保存密码
		boolean autoLoginFlag = ConfMgr.getBoolean("", "login_auto_login_select", true); // 默认自动登录
		// The saved password is restored only when saving was enabled; otherwise the field starts
		// empty even if a password is stored.
		inputPassword.setText(!saveFlag ? "" : password); // 没有保存密码，就留空

		// The clear icons are set by hand here because the text watchers are not attached yet when
		// initData runs.
		if (TextUtils.isEmpty(inputPassword.getText())) {
			clearPassword.setVisibility(View.GONE);
		} else {
			clearPassword.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(inputUsername.getText())) {
			clearAccount.setVisibility(View.GONE);
		} else {
			clearAccount.setVisibility(View.VISIBLE);
		}

		checkSavePassword.setChecked(saveFlag);
		// Auto-login is shown only together with save-password: with saveFlag false and
		// autoLoginFlag true the box ends up unchecked.
		checkAutoLogin.setChecked(!saveFlag ? false : autoLoginFlag); // 如果密码没有保存，则自动登录为false；
	}

	/**
	 * 初始化控件与监听
	 */
	public void init(View view) {
		this.view = view;
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
		loginBtnLayout = (RelativeLayout) view.findViewById(R.id.login_btn);
		forgetBtnLayout = (RelativeLayout) view.findViewById(R.id.forget_btn);
		inputUsername = (AutoCompleteEmailEdit) view
				.findViewById(R.id.login_et_username);
		inputPassword = (EditText) view.findViewById(R.id.login_et_password);
		checkSavePassword = (CheckBox) view
				.findViewById(R.id.login_cb_password);
		checkAutoLogin = (CheckBox) view.findViewById(R.id.login_cb_autologin);
		accountErrTip = (TextView) view.findViewById(R.id.tv_account_err_tip);
		passwordErrTip = (TextView) view.findViewById(R.id.tv_pwd_err_tip);
		accountErrNotice = (TextView) view.findViewById(R.id.tv_local_login_account_notice);
		passwordErrNotice = (TextView) view.findViewById(R.id.tv_local_login_pwd_notice);
		clearAccount = (RelativeLayout) view.findViewById(R.id.tv_clear_account);
		clearPassword = (RelativeLayout) view.findViewById(R.id.tv_clear_pwd);
		accountErrTip.setBackgroundResource(R.drawable.pop_login);
		passwordErrTip.setBackgroundResource(R.drawable.pop_login);
		initData();
		checkAutoLogin.setOnCheckedChangeListener(this);
		checkSavePassword.setOnCheckedChangeListener(this);
		loginBtnLayout.setOnClickListener(this);
		forgetBtnLayout.setOnClickListener(this);
		inputUsername.setOnFocusChangeListener(this);
		inputUsername.addListener(this);
		inputPassword.setOnFocusChangeListener(this);
		inputPassword.addTextChangedListener(mTextWatcher);
		clearAccount.setOnClickListener(this);
		clearPassword.setOnClickListener(this);
	}

	/**
	 * 保存密码与自动登录checkbox
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean boo) {
		switch (checkbox.getId()) {
		case R.id.login_cb_password:
			if (boo) {
				checkSavePassword.setChecked(true);
			} else {
				checkSavePassword.setChecked(false);
				checkAutoLogin.setChecked(false);
			}
			break;
		case R.id.login_cb_autologin:
			if (boo) {
				checkSavePassword.setChecked(true);
				checkAutoLogin.setChecked(true);
			} else {
				checkAutoLogin.setChecked(false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clear_account:// 清除用户名
			inputUsername.setText("");
			break;
		case R.id.tv_clear_pwd:// 清除密码
			inputPassword.setText("");
			break;
		case R.id.login_btn:
			// The network is checked before the limit dialog; validation and the request run only
			// in the dialog's callback, so nothing is sent if the user does not confirm.
			if (NetworkStateUtil.isAvaliable()) {
				WifiLimitHelper.showLimitDialog(new onClickConnnetNetworkListener() {

					@Override
					public void onClickConnnet() {
						String username = inputUsername.getText().toString().trim();
						// 校验
						String password = inputPassword.getText().toString();
						if (checkAccount(username) && checkPassword(password)) {
							boolean usernameBoo = checkAccount(username);
							boolean pwdBoo = checkPassword(password);
							if (usernameBoo && pwdBoo) {
								KeyBoardUtils.hideKeyboard(view);
								// The checkbox states are captured now because LoginKwObserver
								// reads these fields when the asynchronous result comes back, by
								// which time the boxes may have changed.
								succSavePassword = checkSavePassword.isChecked();
								succAutoLogin = checkAutoLogin.isChecked();
								// 发送登录请求
								showProcess("登录中...");
								// Both markers tell LoginKwObserver that the pending result
								// belongs to this page; without them it neither saves the settings
								// nor shows failure toasts.
								setType("login_kw");
								setLoginAfter("login_kw");
								ModMgr.getUserInfoMgr().updateUserInfo(new UserInfo(
										username, password));
							}
						}
					}
				});
			} else {
				ToastUtil.show(getActivity().getResources().getString(
						R.string.network_no_available));
			}
			break;
		case R.id.forget_btn:
			// The keyboard is hidden before the network check, so it closes even when only the
			// no-network toast follows.
			KeyBoardUtils.hideKeyboard(view);
			if (NetworkStateUtil.isAvaliable()) {
				WifiLimitHelper.showLimitDialog(new onClickConnnetNetworkListener() {

					@Override
					public void onClickConnnet() {
						FindPassTabItem item = new FindPassTabItem((LoginDialogFragment) getParent());
						item.setTitle("找回密码");
						// Pushes the find-password page with this item passed to show().
						item.show(LoginKwItem.this);
					}
				});
			} else {
				ToastUtil.show(getActivity().getResources()
						.getString(R.string.network_no_available));
			}
			break;
		}
	}

	@Override
	public void onDestrory() {
		super.onDestrory();
		KeyBoardUtils.hideKeyboard(view);
		// Unregistering pairs with the registration in init; otherwise the observer would keep
		// receiving login results after the page is gone.
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus){
		switch (v.getId()) {
		case R.id.login_et_username:
			// Validation runs only when focus leaves a field, so errors do not flash while the
			// user is typing.
			if (!hasFocus) {
				checkAccount(inputUsername.getText().toString().trim());
			}
			break;
		case R.id.login_et_password:
			if (!hasFocus) {
				checkPassword(inputPassword.getText().toString());
			}
			break;
		}
	}

	@Override
	public void onTextChange(String text) {
		// Typing into the username field clears the account error views; emptying the field only
		// hides the clear icon, so the error views reappear only through checkAccount.
		if (!TextUtils.isEmpty(text)) {
			clearAccount.setVisibility(View.VISIBLE);
			accountErrTip.setVisibility(View.GONE);
			accountErrNotice.setVisibility(View.GONE);
		}else {
			clearAccount.setVisibility(View.GONE);
		}
	}

}
