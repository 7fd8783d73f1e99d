/*
 * The second step of registering by phone. The constructor takes the mobile number and savedTm
 * from the Bundle, registers an observer and wires the submit button. On submit it checks the
 * network, validates the code and password, shows progress, sets the shared type to "reg_sms" and
 * passes a UserInfo to setCurrentUser. The observer acts only while that type is set, clearing it,
 * hiding progress and showing any error. onDestrory unregisters the observer.
 */
package cn.zenrevik.ui.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;

import cn.zenrevik.kwmusichd.R;

/**
 * 手机号注册第二步：填短信验证码和密码，提交手机号注册（成功后用新账号登录）。
 */
public class RegByMobileSubItem extends UserInfoBaseItem implements View.OnClickListener {
    private String savedMobile = null;
    /**
     * The tm obtained when the SMS was sent; it goes back with the code on submit.
     */
    private String savedTm = null;
    EditText inputCode = null;
    EditText inputPassword = null;
    TextView errNotice = null;

    private UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnReg(boolean isSuccess, String errorMsg, String errorCode) {
            // type is static and shared by every page, so this check limits handling to a result
            // requested from here; clearing it stops the same result being handled twice.
            if (getType().equals("reg_sms")) {
                setType("");
                hideProcess();
                if (!isSuccess) {
                    ToastUtil.show(errorMsg);
                }
            }
        }
    };

    public RegByMobileSubItem(LoginDialogFragment parent, Bundle bundle) {
        super(parent, R.layout.register_by_mobile_sub1);
        savedMobile = bundle.getString("mobile_num");
        savedTm = bundle.getString("savedTm");
        init(getView());
    }

    private void init(View view) {
        // Must be paired with the unregister in onDestrory, or the observer keeps this item
        // registered.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
        inputCode = (EditText) view.findViewById(R.id.reg_sub_et_vercode);
        inputPassword = (EditText) view.findViewById(R.id.reg_sub_et_password);
        errNotice = (TextView) view.findViewById(R.id.reg_sub_err_notice);
        ((TextView) view.findViewById(R.id.reg_sub_tv_sended)).setText(
                getActivity().getResources().getString(R.string.reset_pwd_notice, savedMobile));
        view.findViewById(R.id.reg_sub_do_submit).setOnClickListener(this);
    }

    /** 检查验证码和密码，不合格时显示提示并返回false */
    final boolean checkInput(String code, String password) {
        String notice = null;
        // The code is trimmed before it arrives here, so " 12345 " passes, while "1234" (length 4)
        // shows the code notice.
        if (TextUtils.isEmpty(code) || code.length() != 5) {
            notice = "请输入5位的验证码";
        } else if (TextUtils.isEmpty(password)) {
            notice = "请输入密码";
        } else if (password.length() < 6) {
            notice = "密码不能少于6位";
        } else if (password.length() > 16) {
            notice = "密码不能超过16位";
        }
        // A valid input sets null text and hides the notice, so an earlier message disappears.
        errNotice.setText(notice);
        errNotice.setVisibility(notice == null ? View.GONE : View.VISIBLE);
        return notice == null;
    }

    @Override
    public void onClick(View v) {
        // Checked before validation, so an offline tap shows no input notice.
        if (!NetworkStateUtil.isAvaliable()) {
            ToastUtil.show(getActivity().getResources().getString(R.string.network_no_available));
            return;
        }
        String code = inputCode.getText().toString().trim();
        // The password is not trimmed, so spaces count toward its 6–16 characters.
        String password = inputPassword.getText().toString();
        if (checkInput(code, password)) {
            KeyBoardUtils.hideKeyboard(getView());
            showProcess("注册中...");
            // Set before setCurrentUser so the observer already sees it when the result arrives.
            setType("reg_sms");
            // ext1为发送短信时得到的tm，ext2为验证码
            ModMgr.getUserInfoMgr().setCurrentUser(new UserInfo(savedMobile, password, null, savedTm, code));
        }
    }

    @Override
    public void onDestrory() {
        super.onDestrory();
        KeyBoardUtils.hideKeyboard(getView());
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
    }
}
