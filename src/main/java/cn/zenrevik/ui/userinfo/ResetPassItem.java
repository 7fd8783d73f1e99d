/*
 * Drives the password-reset step reached by phone number: the user enters the SMS code and a new
 * password, and the item sends both, with the saved mobile and tm token, to the reset endpoint. A
 * Handler runs a 60-second countdown that keeps the resend button disabled, and resending calls
 * the SMS endpoint, whose successful reply replaces the tm token. Both requests share one set of
 * asynchronous callbacks, which branch on the static httpType to tell a resend reply from a reset
 * reply. After a successful reset, confirming the dialog logs in with the saved mobile and new
 * password, and a registered user-info observer reports a failed login back on this page.
 */
package cn.zenrevik.ui.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.crypt.verifyMobileCode;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JsonUtils;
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
import cn.zenrevik.ui.mine.WifiLimitHelper;

import cn.zenrevik.kwmusichd.R;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ResetPassItem extends UserInfoBaseItem implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, IHttpNotify {
    private static final String TAG = "ResetPassItem";
    View view;
    private CheckBox isDisPass = null;
    TextView reGetVercodeBtn = null;
    TextView inputCode = null;
    EditText inputNewPass = null;
    private TextView vercodeSendedNotice = null;
    /**
     * Token read from the bundle and sent as the tm parameter of the reset request; each
     * successful resend reply replaces it.
     */
    String savedTm = null;
    String savedMobile = null;
    /**
     * Set just before the reset request is sent, so the success dialog's login uses the password
     * that was actually submitted.
     */
    String savedNewpass = null;
    private String rightCode = "";
    private TextView completeBtn = null;
    TextView codeErrTip = null;
    TextView newpassErrTip = null;
    RelativeLayout clearCode = null;
    RelativeLayout clearNewPass = null;
    TextView codeErrNotice = null;
    TextView newpassErrNotice = null;
    private boolean isSend = false;
    /**
     * True while a reset request is in flight and again after a successful reset; while true,
     * onClick sends nothing. Both HTTP callbacks clear it first.
     */
    boolean isComplete = false;
    /**
     * Static, so every instance shares it; each request writes it just before sending, and the
     * callbacks read the type of the latest request.
     */
    private static String httpType = "";
    /**
     * Seconds left before the resend button is enabled again.
     */
    int mSecond = 0;
    private Bundle mBundle = null;
    // Counts down the seconds until the verification code may be requested again
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESETPASS_BTN:
                try {
                    // Trace from initThisPage: with 60 the button shows 60, the count drops to 59
                    // and the next message is posted one second later. The call that finds 1 shows
                    // 1, drops the count to 0 and posts again, and then the check below sees 0 in
                    // that same call.
                    if (mSecond > 0) {
                        String notice = getActivity().getResources().getString(R.string.btn_update_notice, mSecond);
                        reGetVercodeBtn.setText("(" + notice + ")重新获取");
                        timeCalulating();
                        mSecond--;
                        mHandler.sendEmptyMessageDelayed(MSG_RESETPASS_BTN, 1000);
                    }
                    if (mSecond == 0) {
                        resumeBtn();
                        // Drops the message that was just posted; without this, the next message
                        // would find mSecond reset to 60 and start a new countdown.
                        mHandler.removeMessages(MSG_RESETPASS_BTN);
                        mSecond = 60;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    };
    private static final int MSG_RESETPASS_BTN = 0x1;

    /**
     * The base class inflates reset_pass; the bundle must be stored before init, because init
     * reads it.
     */
    public ResetPassItem(LoginDialogFragment parent, Bundle bundle) {
        super(parent, R.layout.reset_pass);
        mBundle = bundle;
        init(getView());
    }

    /**
     * Tags the login as coming after a reset so userInfoObserver can pick out its failure, then
     * logs in with the saved mobile and new password.
     */
    BaseDialogFragment.OnClickListener toLogin = new BaseDialogFragment.OnClickListener() {
        @Override
        public void onClick(BaseDialogFragment dialog, int which) {
            dialog.dismiss();
            setType("login_after_find");
            setLoginAfter("login_after_find");
            UserInfo userInfo = new UserInfo(savedMobile, savedNewpass);
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
        }
    };
    /**
     * Used by the confirm button of LoginExcepAfterWhich's dialog to move the parent dialog to
     * another login page.
     */
    BaseDialogFragment.OnClickListener toKuwoLogin = new BaseDialogFragment.OnClickListener() {
        @Override
        public void onClick(BaseDialogFragment dialog, int which) {
            dialog.dismiss();
            ((LoginDialogFragment) getParent()).jumpToKuwoLogin();
        }
    };

    private void init(View view) {
        this.view = view;
        // Paired with the unregister call in onDestrory.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);

        if (mBundle != null) {
            savedMobile = mBundle.getString("mobile_find_num");
            savedTm = mBundle.getString("savedTm_find");
        }
        verifyMobileCode vMcode = new verifyMobileCode();
        String code = vMcode.decode(savedTm);
        // Keeps only the last five characters of the decoded token, the same length checkCode
        // requires; the decoded value must have at least five characters or substring throws.
        rightCode = code.substring(code.length() - 5);

        inputCode = (TextView) view.findViewById(R.id.reset_et_vercode);
        inputNewPass = (EditText) view.findViewById(R.id.reset_et_newpass);

        isDisPass = (CheckBox) view.findViewById(R.id.reset_display_pass);
        completeBtn = (TextView) view.findViewById(R.id.reset_tv_do_submit);
        reGetVercodeBtn = (TextView) view.findViewById(R.id.reset_tv_get_vercode_again);
        vercodeSendedNotice = (TextView) view.findViewById(R.id.vercode_tv_sended);

        codeErrTip = (TextView) view.findViewById(R.id.reset_vercode_err_tip);
        newpassErrTip = (TextView) view.findViewById(R.id.reset_newpass_err_tip);
        codeErrNotice = (TextView) view.findViewById(R.id.reset_vercode_err_notice);
        newpassErrNotice = (TextView) view.findViewById(R.id.reset_newpass_err_notice);
        clearCode = (RelativeLayout) view.findViewById(R.id.reset_clear_vercode);
        clearNewPass = (RelativeLayout) view.findViewById(R.id.reset_clear_newpass);

        isDisPass.setOnCheckedChangeListener(this);
        // Starting unchecked keeps the new password masked.
        isDisPass.setChecked(false);

        inputCode.setOnFocusChangeListener(this);
        inputCode.addTextChangedListener(new Watcher(1));

        inputNewPass.setOnFocusChangeListener(this);
        inputNewPass.addTextChangedListener(new Watcher(2));

        clearCode.setOnClickListener(this);
        clearNewPass.setOnClickListener(this);

        completeBtn.setOnClickListener(this);
        reGetVercodeBtn.setOnClickListener(this);
        // The countdown starts at once, so resend stays disabled for the first 60 seconds on this
        // page.
        initThisPage();
        String notice = getActivity().getResources().getString(R.string.reset_pwd_notice, savedMobile);
        vercodeSendedNotice.setText(notice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reset_tv_do_submit: {
            // When offline, the user only sees a toast. Otherwise validation and the request run
            // in onClickConnnet, which showLimitDialog calls back.
            if(NetworkStateUtil.isAvaliable()){
                WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
                    @Override
                    public void onClickConnnet() {
                        String vercode = "";
                        String newpass = "";
                        // The code is trimmed but the password is not, so spaces count toward the
                        // 6–16 length and are sent.
                        vercode = inputCode.getText().toString().trim();
                        newpass = inputNewPass.getText().toString();
                        if (!checkCode(vercode))
                            return;
                        if (!checkNewPass(newpass))
                            return;
                        KeyBoardUtils.hideKeyboard(view);
                        // Stops a second request while one is in flight or after a successful
                        // reset.
                        if (!isComplete) {
                            showProcess("重置中  ...");
                            savedNewpass = newpass;
                            resetPassword(savedMobile, newpass, vercode, savedTm);
                        }
                    }
                });
            }else{
                ToastUtil.show(getActivity().getResources().getString(R.string.network_no_available));
            }
        }
            break;
        case R.id.reset_tv_get_vercode_again:
            if(NetworkStateUtil.isAvaliable()){
            	 WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
                     @Override
                     public void onClickConnnet() {
                    	 KeyBoardUtils.hideKeyboard(view);
                    	 getVercodeAgain();
                     }
                 });
            }else{
                ToastUtil.show(getActivity().getResources().getString(R.string.network_no_available));
            }
            break;
        case R.id.reset_clear_vercode:
            // Clearing the text fires Watcher, which hides the clear button again.
            inputCode.setText("");
            break;
        case R.id.reset_clear_newpass:
            inputNewPass.setText("");
            break;
        }
    }

    @Override
    public void onDestrory() {
        super.onDestrory();
        KeyBoardUtils.hideKeyboard(view);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validates when a field loses focus, so errors show as soon as the user leaves it;
        // gaining focus does nothing.
        switch (v.getId()) {
        case R.id.reset_et_vercode:
            if (!hasFocus)
                checkCode(inputCode.getText().toString().trim());
            break;
        case R.id.reset_et_newpass:
            if (!hasFocus)
                checkNewPass(inputNewPass.getText().toString());
            break;
        }
    }

    /**
     * Type 1 watches the code field and type 2 the password field. Any non-empty text shows that
     * field's clear button and hides its error, which is checked again on blur or submit.
     */
    public class Watcher implements TextWatcher {
        private int mType = 0;

        public Watcher(int type) {
            mType = type;
        }

        public void afterTextChanged(Editable s) {
            String inputStr = s.toString();

            switch (mType) {
            case 1:
                if (!TextUtils.isEmpty(inputStr)) {
                    clearCode.setVisibility(View.VISIBLE);
                    codeErrTip.setVisibility(View.GONE);
                    codeErrNotice.setVisibility(View.GONE);
                } else {
                    clearCode.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(inputStr)) {
                    clearNewPass.setVisibility(View.VISIBLE);
                    newpassErrTip.setVisibility(View.GONE);
                    newpassErrNotice.setVisibility(View.GONE);
                } else {
                    clearNewPass.setVisibility(View.GONE);
                }
                break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.reset_display_pass:
            if (isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                inputNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                inputNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            inputNewPass.postInvalidate();
            // Puts the cursor back at the end of the text after the transformation changes.
            inputNewPass.setSelection(inputNewPass.getText().length());
            break;
        }
    }

    public void getVercodeAgain() {
        String URL_FOR_FIND_VERCODE = "http://i.music.example/US/2014/api/find_pwd_sms.jsp?" + "mobile=" + savedMobile;
        isSend = false;
        if (!isSend && URL_FOR_FIND_VERCODE != null) {
            LogMgr.info(TAG, "begin handle url:" + URL_FOR_FIND_VERCODE);
            // Restarts the 60-second countdown before the request goes out, so the button is
            // disabled even if the request fails.
            initThisPage();
            isSend = true;
            // Set before asyncGet so that IHttpNotifyStart already sees the type.
            httpType = "code";
            HttpSession session = new HttpSession();
            session.setTimeout(20 * 1000L);
            session.asyncGet(URL_FOR_FIND_VERCODE, this);
        }
    }

    /**
     * Posts the first countdown message right away; the handler then re-posts once per second.
     */
    public void initThisPage() {
        mSecond = 60;
        mHandler.sendEmptyMessage(MSG_RESETPASS_BTN);
    }

    public void timeCalulating() {
        reGetVercodeBtn.setBackgroundResource(R.drawable.btn_faile_selector);
        reGetVercodeBtn.setEnabled(false);
    }

    public void resumeBtn() {
        reGetVercodeBtn.setText("重新获取");
        reGetVercodeBtn.setBackgroundResource(R.drawable.btn_reg_login_selector);
        reGetVercodeBtn.setEnabled(true);
    }

    /**
     * Accepts exactly five characters after trimming: "1234" fails and "12345" passes. Empty input
     * fails with the clear button hidden; a wrong length fails with it shown.
     */
    final boolean checkCode(String code) {
        if (TextUtils.isEmpty(code)) {
            codeErrNotice.setText("请输入5位的验证码");
            clearCode.setVisibility(View.GONE);
            codeErrTip.setVisibility(View.VISIBLE);
            codeErrNotice.setVisibility(View.VISIBLE);
            return false;
        } else if (!TextUtils.isEmpty(code) && code.length() != 5) {
            codeErrNotice.setText("请输入5位的验证码");
            clearCode.setVisibility(View.VISIBLE);
            codeErrTip.setVisibility(View.VISIBLE);
            codeErrNotice.setVisibility(View.VISIBLE);
            return false;
        }
        clearCode.setVisibility(View.VISIBLE);
        codeErrTip.setVisibility(View.GONE);
        codeErrNotice.setVisibility(View.GONE);
        return true;
    }

    /**
     * Accepts lengths 6 through 16 inclusive: 5 fails, 6 and 16 pass, 17 fails. Each failure shows
     * its own message in newpassErrNotice.
     */
    final boolean checkNewPass(String pass) {
        if (TextUtils.isEmpty(pass)) {
            newpassErrNotice.setText("请输入密码");
            clearNewPass.setVisibility(View.GONE);
            newpassErrTip.setVisibility(View.VISIBLE);
            newpassErrNotice.setVisibility(View.VISIBLE);
            return false;
        } else if (pass.length() < 6) {
            newpassErrNotice.setText("密码不能少于6位");
            clearNewPass.setVisibility(View.VISIBLE);
            newpassErrTip.setVisibility(View.VISIBLE);
            newpassErrNotice.setVisibility(View.VISIBLE);
            return false;
        } else if (pass.length() > 16) {
            newpassErrNotice.setText("密码不能超过16位");
            clearNewPass.setVisibility(View.VISIBLE);
            newpassErrTip.setVisibility(View.VISIBLE);
            newpassErrNotice.setVisibility(View.VISIBLE);
            return false;
        }
        clearNewPass.setVisibility(View.VISIBLE);
        newpassErrTip.setVisibility(View.GONE);
        newpassErrNotice.setVisibility(View.GONE);
        return true;
    }

    /**
     * The password is encoded twice with UTF-8, and urlencode=1 is sent with it. If encoding
     * throws, password stays empty and the request still goes out; mobile, code and tm are
     * appended as given.
     */
    public void resetPassword(String mobile, String e_psd, String code, String tm) {
        String password = "";
        try {
            if (!TextUtils.isEmpty(e_psd))
                password = StringUtils.encodeUrl(StringUtils.encodeUrl(e_psd, "utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogMgr.e(TAG, "password coding wrong");
        }
        StringBuilder URL_FOR_RESET = new StringBuilder();
        URL_FOR_RESET.append("https://i.music.example/US/2014/api/find_pwd_mobile.jsp").append("?mobile=").append(mobile).append("&password=").append(password)
                .append("&code=").append(code).append("&tm=").append(tm).append("&urlencode=1");
        String URL_FOR_RESET_S = URL_FOR_RESET.toString();
        isSend = false;
        // Sets isComplete before sending, so a further tap cannot send a second reset until a
        // callback clears it.
        if (!isSend && !isComplete) {
            isComplete = true;
            if (URL_FOR_RESET_S != null) {
                LogMgr.info(TAG, "begin handle reset password request");
                isSend = true;
                httpType = "mobile";
                HttpSession session = new HttpSession();
                session.setTimeout(20 * 1000L);
                session.asyncGet(URL_FOR_RESET_S, this);
            }
        }
    }

    @Override
    public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
        hideProcess();
        if (httpType.equals("code")) {
            ToastUtil.show(getActivity().getResources().getString(R.string.network_connect_timeout));
        } else if ("mobile".equals(httpType)) {
            ToastUtil.show(getActivity().getResources().getString(R.string.network_connect_timeout));
        }
        LogMgr.d(TAG, "http async get failed");
        isSend = false;
        isComplete = false;
    }

    @Override
    public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
        // The flags are cleared first; a successful reset sets isComplete again below.
        hideProcess();
        isSend = false;
        isComplete = false;
        if (httpType.equals("code")) {
            if (result != null && result.isOk() && result.dataToString() != null) {
                String restr = result.dataToString();
                LogMgr.e(TAG, "restr:" + restr);
                // Line breaks are removed before the reply is parsed into a map.
                Map<String, String> re = JsonUtils.jsonToMap(restr.replaceAll("\r\n", ""));
                if (re.get("result") != null && re.get("result").equals("succ")) {
                    String v = re.get("msg");
                    if (!TextUtils.isEmpty(v)) {
                        // The new token replaces the one sent with the reset, so a reset after a
                        // resend uses the token for the latest SMS.
                        savedTm = v;
                        verifyMobileCode vMcode = new verifyMobileCode();
                        String code = vMcode.decode(savedTm);
                        rightCode = code.substring(code.length() - 5);
                    } else {
                        ToastUtil.show("发送失败，请稍后再试");
                    }
                } else if ("fail".equals(re.get("result"))) {
                    String msg = re.get("msg");
                    String e_num = re.get("enum");
                    // enum 4 offers registration; only a click with which equal to -1 moves the
                    // parent dialog to registration.
                    if (e_num.equals("4")) {
                        if (getActivity() != null) {
                            DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "温馨提示", msg,
                                    getActivity().getString(R.string.r_reg), getActivity().getString(R.string.c_cancel),
                                    new BaseDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(BaseDialogFragment dialog, int which) {
                                            dialog.dismiss();
                                            if (which == -1 && which == -1) {
                                                ((LoginDialogFragment) getParent()).jumpToReg();
                                            }
                                        }
                                    }, null);
                        }
                    } else if (e_num.equals("6")) {
                        if (getActivity() != null) {
                            DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "温馨提示", msg, "确定",
                                    "取消", null, null);
                        }
                    } else {
                        ToastUtil.show(msg);
                    }
                }
            } else {
                // A failed, non-ok or empty reply is reported as a timeout.
                ToastUtil.show(getActivity().getResources().getString(R.string.network_connect_timeout));
            }
        } else if (httpType.equals("mobile")) {
            if (result != null && result.isOk() && result.dataToString() != null) {
                String restr = result.dataToString();
                LogMgr.e(TAG, "restr:" + restr);
                Map<String, String> re = JsonUtils.jsonToMap(restr.replaceAll("\r\n", ""));
                if (re.get("result") != null && re.get("result").equals("succ")) {
                    // Keeping isComplete true after success makes further submits do nothing; the
                    // dialog's confirm button runs toLogin.
                    isComplete = true;
                    if (getActivity() != null) {
                        DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "温馨提示", "密码重置成功", "确定",
                                null, toLogin, null);
                    }
                } else if ("fail".equals(re.get("result"))) {
                    String msg = re.get("msg");
                    String e_num = re.get("enum");
                    // enum 4 or 5 shows the server message and moves focus back to the code field
                    // so the code can be entered again.
                    if (e_num.equals("4") || e_num.equals("5")) {
                        if (getActivity() != null) {
                            DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "温馨提示", msg, "确定",
                                    null, null, null);
                        }
                        inputCode.requestFocus();
                    } else if (e_num.equals("9")) {
                        if (getActivity() != null) {
                            DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "温馨提示",
                                    "发送失败  请60s后重试", "确定", null, null, null);
                        }
                    } else {
                        ToastUtil.show(msg);
                    }
                } else {
                    // Reached when the result field is neither succ nor fail.
                    ToastUtil.show("发送失败  请60s后重试");
                }
            } else {
                ToastUtil.show(getActivity().getResources().getString(R.string.network_connect_timeout));
            }
        }
    }

    @Override
    public void IHttpNotifyStart(HttpSession session, int respCode, HttpResult result) {
        if (httpType.equals("code")) {
            showProcess("正在重新获取验证码...");
        } else if (httpType.equals("mobile")) {
            showProcess("请稍后...");
        }
    }

    @Override
    public void IHttpNotifyProgress(HttpSession session, int totalSize, int currentSize, byte[] data, int index) {
    }

    /**
     * Only failed logins are handled. The dialog appears only when the tag is login_after_find,
     * and the tag is cleared after any failure; a successful login leaves it as it is.
     */
    private UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean isSucess, String url, String e_msg) {
            String whichLogin = getLoginAfter();
            if (!isSucess) {
                if (whichLogin.equals("login_after_find")) {
                    LoginExcepAfterWhich("手机号重置密码后登陆异常，请重新登录");
                }
                setLoginAfter("");
            }
        }
    };

    /**
     * Shows msg with confirm and cancel buttons, and confirm runs toKuwoLogin; nothing is shown
     * once the item has no activity.
     */
    public void LoginExcepAfterWhich(String msg) {
        if (getActivity() != null) {
            DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "登陆异常", msg, "确定", "取消",
                    toKuwoLogin, null);
        }
    }
}
