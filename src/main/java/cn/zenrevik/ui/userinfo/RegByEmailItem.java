/*
 * Runs the email sign-up form inside the login dialog: three fields (email, nickname, password)
 * are checked when they lose focus and again on submit, and each check writes its own error bubble
 * and clear button. A tap on the register button first checks the network. It then hands a
 * callback to WifiLimitHelper, which validates all fields and passes a UserInfo to
 * ModMgr.getUserInfoMgr().refreshUserInfo. The result comes back through the user-info observer
 * that init registers, and it is handled only when getType() still reads "reg_email". onDestrory
 * must run to unregister that observer.
 */
package cn.zenrevik.ui.userinfo;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;
import cn.zenrevik.ui.mine.WifiLimitHelper;
import cn.zenrevik.ui.userinfo.auto.AutoCompleteEmailEdit;

import cn.zenrevik.kwmusichd.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮箱注册
 */
public class RegByEmailItem extends UserInfoBaseItem implements View.OnClickListener, View.OnFocusChangeListener,
        CheckBox.OnCheckedChangeListener, AutoCompleteEmailEdit.OnTextChangeListener {
    /**
     * Tag for LogMgr output from this item.
     */
    private static final String TAG = "RegByEmailItem";
    /* 邮箱输入控件 */
    AutoCompleteEmailEdit inputEmail = null;
    /* 昵称输入控件 */
    EditText inputNickname = null;
    /* 密码输入控件 */
    EditText inputPassword = null;
    /* 注册按钮 */
    private RelativeLayout txtRegBtn = null;
    /* 保存密码 */
    CheckBox checkSavePassword = null;
    /* 错误提醒 */
    TextView emailErrTip = null;
    /* 错误提醒 */
    TextView passwordErrTip = null;
    /* 错误提醒 */
    TextView nickErrTip = null;
    /* 错误提醒提示文字 */
    TextView emailErrNotice = null;
    /* 错误提醒提示文字 */
    TextView passwordErrNotice = null;
    /* 错误提醒提示文字 */
    TextView nickErrNotice = null;
    /* 清空按钮 */
    RelativeLayout clearEmail = null;
    /* 清空按钮 */
    RelativeLayout clearPassword = null;
    /* 清空按钮 */
    RelativeLayout clearNick = null;
    /* 用户协议 */
    private TextView protocalEmail = null;
    /**
     * Holds the last getType() value read in the registration callback, so this item can ignore
     * results from registrations it did not start.
     */
    String regType = "";
    View view;
    /**
     * Boxed flag copied from the checkbox only when a submit passes validation; it stays null
     * until then and is read on a successful registration.
     */
    Boolean isSavedPassword;
    /**
     * Once the email text is non-empty, shows the clear button and hides any stale email error;
     * when the text is empty, only the clear button is hidden.
     */
    private TextWatcher mTextWatcher_email = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable.toString())) {
                clearEmail.setVisibility(View.VISIBLE);
                emailErrTip.setVisibility(View.GONE);
                emailErrNotice.setVisibility(View.GONE);
            } else {
                clearEmail.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Same pattern as the email watcher, applied to the password field and its error views.
     */
    private TextWatcher mTextWatcher_pwd = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable.toString())) {
                clearPassword.setVisibility((View.VISIBLE));
                passwordErrTip.setVisibility(View.GONE);
                passwordErrNotice.setVisibility(View.GONE);
            } else {
                clearPassword.setVisibility((View.GONE));
            }
        }
    };
    /**
     * Same pattern as the email watcher, applied to the nickname field and its error views.
     */
    private TextWatcher mTextWatcher_nick = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable.toString())) {
                clearNick.setVisibility((View.VISIBLE));
                nickErrTip.setVisibility(View.GONE);
                nickErrNotice.setVisibility(View.GONE);
            } else {
                clearNick.setVisibility((View.GONE));
            }
        }
    };

    /**
     * Positive action of the login-exception dialog; it casts getParent() to LoginDialogFragment,
     * so the parent must be that type.
     */
    BaseDialogFragment.OnClickListener toKuwoLogin = new BaseDialogFragment.OnClickListener() {
        @Override
        public void onClick(BaseDialogFragment baseDialogFragment, int i) {
            ((LoginDialogFragment)getParent()).jumpToKuwoLogin();
        }
        };
    private UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnReg(boolean isSuccess, String errorMsg, String errorCode) {
            // The type is read when the callback fires, because the observer also receives
            // registration results for other flows.
            regType = getType();
            LogMgr.e(TAG, "regType:" + regType);
            if (regType.equals("reg_email")) {
                hideProcess();
                if (isSuccess) {
                    // On success, only the save-password choice is stored under
                    // "login_save_password"; this callback does not close or move the dialog.
                    ConfMgr.setBoolValue("", "login_save_password", isSavedPassword.booleanValue(), false);
                } else {
                    // Failure branches are checked in order: code "10", code "11", the "网络错误"
                    // message, code "6", then a plain toast; errorCode is dereferenced, so a
                    // non-null code is expected on failure.
                    if (errorCode.equals("10")) {
                        // Skips the dialog when the item is no longer attached to an activity.
                        if(getActivity() != null) {
                            DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "样例提示", errorMsg, getActivity().getString(R.string.l_login),
                                    getActivity().getString(R.string.c_cancel), new BaseDialogFragment.OnClickListener() {

                                        @Override
                                        public void onClick(BaseDialogFragment baseDialogFragment, int i) {
                                            baseDialogFragment.dismiss();

                                            // Only the button index -1 leads on to the login page;
                                            // any other index just dismisses the dialog.
                                            if (i == -1) {
                                                if (i == -1) {
                                                    ((LoginDialogFragment) getParent()).jumpToKuwoLogin();
                                                }
                                            }
                                        }
                                    }, null);
                        }
                    } else if (errorCode.equals("11")) {
                        if(getActivity() != null) {
                            DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "样例提示", errorMsg, "确定",
                                    null, null, null);
                        }
                    } else if ("网络错误".equals(errorMsg)) {
                        ToastUtil.show(getActivity().getResources().getString(R.string.network_connect_timeout));
                    } else if (errorCode.equals("6")) {
                        // Code "6" is shown inline under the email field, with the clear button
                        // visible so the user can retype.
                        emailErrNotice.setText(errorMsg);
                        clearEmail.setVisibility(View.VISIBLE);
                        emailErrTip.setVisibility(View.VISIBLE);
                        emailErrNotice.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.show(errorMsg);
                    }
                }
            }
        }

        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean isSuccess, String errorMsg, String errorCode) {
            // A login failure shows the exception dialog only when the marker set at submit is
            // "reg_email"; the marker is cleared on every failed login.
            String loginAfter = getLoginAfter();
            if (!isSuccess) {
                if (loginAfter.equals("reg_email")) {
                    LoginExcepAfterWhich("邮箱注册后登陆异常，请重新登录");
                }
                setLoginAfter("");
            }
        }
    };
    /**
     * FragmentItem passed to ProtocolItem.show when the agreement link is tapped.
     */
    private FragmentItem mParentItem;

    /**
     * The superclass inflates R.layout.register_by_mail, and init then binds that view, so the
     * observer is registered as soon as the item is constructed.
     */
    public RegByEmailItem(LoginDialogFragment parent, FragmentItem parentItem) {
        super(parent, R.layout.register_by_mail);
        this.mParentItem = parentItem;
        init(getView());
    }

    /* 初始化 */
    public void init(View view) {
        this.view = view;
        // Paired with the unregister in onDestrory.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
        inputEmail = (AutoCompleteEmailEdit) view.findViewById(R.id.register_edit_auto_mail);
        inputNickname = (EditText) view.findViewById(R.id.register_edit_mail_nick);
        inputPassword = (EditText) view.findViewById(R.id.register_edit_mail_password);
        protocalEmail = (TextView) view.findViewById(R.id.tv_mail_protocol);
        checkSavePassword = (CheckBox) view.findViewById(R.id.mail_regist_cb_password);
        emailErrTip = (TextView) view.findViewById(R.id.reg_mail_err_tip);
        passwordErrTip = (TextView) view.findViewById(R.id.reg_mail_pwd_err_tip);
        nickErrTip = (TextView) view.findViewById(R.id.reg_mail_nick_err_tip);
        emailErrNotice = (TextView) view.findViewById(R.id.reg_mail_notice);
        passwordErrNotice = (TextView) view.findViewById(R.id.reg_mail_pwd_notice);
        nickErrNotice = (TextView) view.findViewById(R.id.reg_mail_nick_notice);
        clearEmail = (RelativeLayout) view.findViewById(R.id.reg_clear_mail_email);
        clearPassword = (RelativeLayout) view.findViewById(R.id.reg_clear_mail_pwd);
        clearNick = (RelativeLayout) view.findViewById(R.id.reg_clear_mail_nick);
        txtRegBtn = (RelativeLayout) view.findViewById(R.id.register_tv_mail_doregist);
        // All three error tips share the same bubble background.
        emailErrTip.setBackgroundResource(R.drawable.pop_login);
        passwordErrTip.setBackgroundResource(R.drawable.pop_login);
        nickErrTip.setBackgroundResource(R.drawable.pop_login);
        // Save-password starts checked; its listener does nothing, and the state is read directly
        // at submit.
        checkSavePassword.setChecked(true);
        checkSavePassword.setOnCheckedChangeListener(this);
        inputEmail.setOnFocusChangeListener(this);
        inputEmail.addTextChangedListener(mTextWatcher_email);
        inputPassword.setOnFocusChangeListener(this);
        inputPassword.addTextChangedListener(mTextWatcher_pwd);
        inputNickname.setOnFocusChangeListener(this);
        inputNickname.addTextChangedListener(mTextWatcher_nick);
        clearEmail.setOnClickListener(this);
        clearPassword.setOnClickListener(this);
        clearNick.setOnClickListener(this);
        protocalEmail.setOnClickListener(this);
        txtRegBtn.setOnClickListener(this);
    }

    /* 数据检查 */
    final boolean checkEmail(String email) {
        // Checks run in order: empty, longer than 40, StringUtils.isEmail, else pass. For example,
        // a 41-character address gets the length message whatever its format. The clear button is
        // hidden only in the empty case.
        boolean check = false;
        if (TextUtils.isEmpty(email)) {
            emailErrNotice.setText("请输入邮箱");
            clearEmail.setVisibility(View.GONE);
            emailErrTip.setVisibility(View.VISIBLE);
            emailErrNotice.setVisibility(View.VISIBLE);
        } else if (email.length() > 40) {
            emailErrNotice.setText("邮箱长度不能超过40位");
            clearEmail.setVisibility(View.VISIBLE);
            emailErrTip.setVisibility(View.VISIBLE);
            emailErrNotice.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isEmail(email)) {
            emailErrNotice.setText("请输入正确的邮箱");
            clearEmail.setVisibility(View.VISIBLE);
            emailErrTip.setVisibility(View.VISIBLE);
            emailErrNotice.setVisibility(View.VISIBLE);
        } else {
            emailErrTip.setVisibility(View.GONE);
            clearEmail.setVisibility(View.VISIBLE);
            emailErrNotice.setVisibility(View.GONE);
            check = true;
        }
        return check;
    }

    /**
     * Checks run in order: empty, length outside 2–16, checkSpecial, listed words. "a" gets the
     * length message; "ab!" gets the invalid-character message; "MyYangLi" lower-cases to contain
     * "yangli" and is rejected.
     */
    final boolean checkNickname(String nickname) {
        boolean check = false;
        if (TextUtils.isEmpty(nickname)) {
            nickErrNotice.setText("请输入昵称");
            clearNick.setVisibility(View.GONE);
            nickErrTip.setVisibility(View.VISIBLE);
            nickErrNotice.setVisibility(View.VISIBLE);
        } else if (nickname.length() < 2 || nickname.length() > 16) {
                nickErrNotice.setText("昵称应为2-16位");
                clearNick.setVisibility(View.VISIBLE);
                nickErrTip.setVisibility(View.VISIBLE);
                nickErrNotice.setVisibility(View.VISIBLE);
        } else if (!checkSpecial(nickname)){
            nickErrNotice.setText("昵称包含无效字符");
            clearNick.setVisibility(View.VISIBLE);
            nickErrTip.setVisibility(View.VISIBLE);
            nickErrNotice.setVisibility(View.VISIBLE);
        } else if (!(nickname.toLowerCase().contains("yangli") || nickname.contains("样例"))) {
            clearNick.setVisibility(View.VISIBLE);
            nickErrTip.setVisibility(View.GONE);
            nickErrNotice.setVisibility(View.GONE);
            check = true;
        } else {
            nickErrNotice.setText("昵称中包含敏感词汇");
            clearNick.setVisibility(View.VISIBLE);
            nickErrTip.setVisibility(View.VISIBLE);
            nickErrNotice.setVisibility(View.VISIBLE);
        }
        return check;
    }

    /**
     * Unlike email and nickname, the password is never trimmed, so spaces count toward the 6–16
     * range: "12345" is too short, and 17 characters is too long.
     */
    final boolean checkPassword(String password) {
        boolean check = false;
        if (TextUtils.isEmpty(password)) {
            passwordErrNotice.setText("请输入密码");
            clearPassword.setVisibility(View.GONE);
            passwordErrTip.setVisibility(View.VISIBLE);
            passwordErrNotice.setVisibility(View.VISIBLE);
        } else if (password.length() < 6) {
            passwordErrNotice.setText("密码不能少于6位");
            clearPassword.setVisibility(View.VISIBLE);
            passwordErrTip.setVisibility(View.VISIBLE);
            passwordErrNotice.setVisibility(View.VISIBLE);
        } else if (password.length() > 16) {
            passwordErrNotice.setText("密码不能超过16位");
            clearPassword.setVisibility(View.VISIBLE);
            passwordErrTip.setVisibility(View.VISIBLE);
            passwordErrNotice.setVisibility(View.VISIBLE);
        } else {
            clearPassword.setVisibility(View.VISIBLE);
            passwordErrTip.setVisibility(View.GONE);
            passwordErrNotice.setVisibility(View.GONE);
            check = true;
        }
        return check;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id across the clear buttons, the agreement link and the register
        // button.
        switch (v.getId()) {
            case R.id.reg_clear_mail_email:
                inputEmail.setText("");
                break;
            case R.id.reg_clear_mail_pwd:
                inputPassword.setText("");
                break;
            case R.id.reg_clear_mail_nick:
                inputNickname.setText("");
                break;
            case R.id.tv_mail_protocol:
                new ProtocolItem(getParent()).show(mParentItem);
                break;
            case R.id.register_tv_mail_doregist:
                // Without a network, only a toast is shown and the limit dialog is never reached.
                if (!NetworkStateUtil.isAvaliable()) {
                    ToastUtil.show(getActivity().getResources().getString(R.string.network_no_available));
                    return;
                }

            // Validation and submission live inside the callback, so nothing is sent unless
            // WifiLimitHelper invokes onClickConnnet.
            WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
                @Override
                public void onClickConnnet() {
                    String email = inputEmail.getText().toString().trim();
                    String nickname = inputNickname.getText().toString().trim();
                    String password = inputPassword.getText().toString();
                    // The && short-circuits, so only the first failing field shows its error; a
                    // bad email leaves the nickname and password tips unchanged.
                    if (checkEmail(email) && checkNickname(nickname) && checkPassword(password)) {
                        KeyBoardUtils.hideKeyboard(view);
                        isSavedPassword = checkSavePassword.isChecked();
                        LogMgr.e(TAG, "isSavedPassword:" + isSavedPassword);
                        // Type and login marker are set before refreshUserInfo, so callbacks
                        // triggered by that call already see "reg_email".
                        showProcess("注册中...");
                        setType("reg_email");
                        setLoginAfter("reg_email");
                        // The constructor arguments are email, password, nickname, in that order.
                        ModMgr.getUserInfoMgr().refreshUserInfo(new UserInfo(email, password, nickname));
                    }
                }
            });
                break;
            default:
                break;
        }
    }

    /*
    内容改变时会回调这个方法
     */
    @Override
    public void onTextChange(String text) {

    }

    /* 失焦时校验输入 */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validation runs only when a field loses focus. Here the nickname is not trimmed, unlike
        // on submit: "a " passes the length check but fails checkSpecial, while on submit it trims
        // to "a" and fails the length check.
        switch (v.getId()) {
            case R.id.register_edit_auto_mail:
                if (!hasFocus)
                    checkEmail(inputEmail.getText().toString().trim());
                break;
            case R.id.register_edit_mail_password:
                if (!hasFocus)
                    checkPassword(inputPassword.getText().toString());
                break;
            case R.id.register_edit_mail_nick:
                if (!hasFocus)
                    checkNickname(inputNickname.getText().toString());
            // The nickname case has no break and falls into default, which only breaks.
            default:
                break;
        }

    }

    @Override
    public void onDestrory() {
        // Hides the keyboard and unregisters the observer, so a destroyed item gets no more
        // user-info callbacks.
        super.onDestrory();
        KeyBoardUtils.hideKeyboard(view);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
    }

    /**
     * Shows a confirm/cancel dialog with the given text as its message; confirm runs toKuwoLogin,
     * and cancel has no listener.
     */
    public void LoginExcepAfterWhich(String region) {
        if(getActivity() != null) {
            DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "登陆异常", region, "确定",
                    "取消", toKuwoLogin, null);
        }
    }

    /**
     * Empty on purpose in effect: the checkbox state is read directly at submit.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public boolean checkSpecial(String str) {
        final String regEx = "[\u4e00-\u9fa5_a-zA-Z0-9_]{2,16}";
        Pattern pt = Pattern.compile(regEx);
        Matcher mt = pt.matcher(str);
        return mt.matches();
    }
}
