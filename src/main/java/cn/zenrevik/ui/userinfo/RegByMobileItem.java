/*
 * Runs a dialog page where the user types a mobile number and asks for a registration SMS code. A
 * text watcher checks input while typing, and checkMobile checks it again on focus loss and before
 * sending; both show or hide the error tip, the error notice and the clear button. The get-code
 * button checks the network, waits for the WifiLimitHelper callback, validates the number, marks
 * the request type "reg_sms" and calls sendRegSms. The reply comes back through the observer that
 * init registers, and onDestrory unregisters it. On success the observer opens RegByMobileSubItem;
 * on failure it shows a dialog or a toast that depends on the error code.
 */
package cn.zenrevik.ui.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 通过手机号码注册
 */
public class RegByMobileItem extends UserInfoBaseItem implements View.OnClickListener, View.OnFocusChangeListener, AutoCompleteEmailEdit.OnTextChangeListener {

    private static final String TAG = "RegByMobileItem";

    View view;

    EditText inputMobile = null;

    TextView mobileErrTip = null;
    TextView mobileErrNotice = null;

    RelativeLayout clearMobile = null;

    /**
     * Holds errmsg from a successful send callback, which is passed to the next page under the
     * "savedTm" key.
     */
    String savedTm = "";

    /**
     * The last number that passed checkMobile before a send; the retry in the code "3" dialog
     * resends to it.
     */
    String savedMobile = "";

    private RelativeLayout regGetVercode = null;

    String retType = "";

    /**
     * Blocks a second send while one is pending: onClick sets it false before sending, and every
     * observer callback sets it back to true.
     */
    boolean isSend = true;

    /**
     * Only afterTextChanged does anything; it updates the error views after each edit.
     */
    private TextWatcher mTextWatcher_mobile = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // An empty field shows the notice and hides the clear button, since there is nothing
            // to clear.
            if (TextUtils.isEmpty(str)) {
                mobileErrNotice.setText("应为11位数字");
                mobileErrTip.setVisibility(View.VISIBLE);
                clearMobile.setVisibility(View.GONE);
                mobileErrNotice.setVisibility(View.VISIBLE);
            } else if (str.length() <= 11 && checkNum(str)) {
                if (!TextUtils.isEmpty(str)) {
                    // Reached only for a non-empty run of up to 11 digits, e.g. "138", so a partly
                    // typed number shows no error until checkMobile runs.
                    mobileErrTip.setVisibility(View.GONE);
                    clearMobile.setVisibility(View.VISIBLE);
                    mobileErrNotice.setVisibility(View.GONE);
                }
            } else {
                // Covers input longer than 11 characters or with a non-digit, e.g. "13a" or a
                // 12-digit string; the clear button stays visible so the user can wipe it.
                mobileErrNotice.setText("应为11位数字");
                clearMobile.setVisibility(View.VISIBLE);
                mobileErrTip.setVisibility(View.VISIBLE);
                mobileErrNotice.setVisibility(View.VISIBLE);
            }
        }
    };

    FragmentItem mItemParent;

    /**
     * init must run after super, because getView returns the layout that super inflated from
     * register_by_mobile.
     */
    public RegByMobileItem(LoginDialogFragment container, FragmentItem item) {
        super(container, R.layout.register_by_mobile);
        mItemParent = item;
        init(getView());

    }

    /**
     * The regex needs one or more digits from start to end, so "0123" matches while "" and "12a"
     * do not; the pattern is compiled again on every call.
     */
    final boolean checkNum(String line) {
        Pattern pattern = Pattern.compile("^[0-9]\\d*$");
        Matcher matcher = pattern.matcher(line);
        return matcher.find();
    }


    private UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver() {

        Fragment frag = null;

        // On success errmsg carries the value saved as savedTm; on failure it is the message shown
        // to the user, and errCode picks the branch.
        @Override
        public void IUserInfoMgrObserver_OnSendRegSms(boolean bl, final String errmsg,
                                                      String errCode) {
            // Reset before the type check, so any reply re-enables the button, even one this page
            // ignores.
            isSend = true;
            retType = getType();
            // Acts only when the shared type is still "reg_sms", and clearing it next means a
            // repeated callback for the same request is skipped.
            if (retType.equals("reg_sms")) {
                setType("");
                hideProcess();
                LogMgr.e(TAG, errmsg + " " + errCode);
                if (bl) {
                    ToastUtil.show("验证码已发送，请注意查收");
                    // The number is read from the field again when the reply arrives, not taken
                    // from savedMobile.
                    String mobile_num = inputMobile.getText().toString().trim();
                    savedTm = errmsg;
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile_num", mobile_num);
                    bundle.putString("savedTm", savedTm);

                    // The new page gets the number and the token in a Bundle and is shown in place
                    // of mItemParent.
                    RegByMobileSubItem subItem = new RegByMobileSubItem((LoginDialogFragment) getParent(), bundle);
                    subItem.setTitle("手机号注册");
                    subItem.show(mItemParent);
                } else if (errCode.equals("4")) {

                    // For error code "4", choice -1 sends the user to the parent's login page and
                    // any other choice dismisses the dialog. Each dialog branch checks getActivity
                    // first, because the reply can arrive after the page has lost its activity.
                    if (getActivity() != null)
                        DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "示例音乐提示", errmsg, getActivity().getString(R.string.l_login), getActivity().getString(R.string.c_cancel), new BaseDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(BaseDialogFragment fragment, int choice) {
                                if (choice != -1) {
                                    fragment.dismiss();
                                } else if (choice == -1) {
                                    ((LoginDialogFragment) getParent()).jumpToKuwoLogin();
                                }
                            }
                        }, null);

                } else if (errCode.equals("7")) {
                    // For error code "7", a single-button dialog only shows the message.
                    if (getActivity() != null)
                        DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "示例音乐提示", errmsg, "确定", null, null, null);
                } else if (errCode.equals("3")) {
                    // For error code "3", choice -1 resends the code to savedMobile with the same
                    // progress and type setup as onClick, so the reply comes back through this
                    // same observer.
                    if (getActivity() != null)
                        DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "示例音乐提示", errmsg, getActivity().getString(R.string.l_login), getActivity().getString(R.string.c_cancel), new BaseDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(BaseDialogFragment fragment, int choice) {
                                if (choice != -1) {
                                    fragment.dismiss();
                                } else if (choice == -1) {
                                    ToastUtil.show("重新获取");
                                    showProcess("正在获取验证码...");
                                    setType("reg_sms");
                                    ModMgr.getUserInfoMgr().sendRegSms(savedMobile);
                                }
                            }
                        }, null);
                } else {
                    // Any other failure code is shown only as a toast.
                    ToastUtil.show(errmsg);
                }
            }

        }
    };


    /**
     * Returns false for an empty number or one StringUtils.isMobile rejects, and sets the matching
     * notice text. Only a valid number hides both error views.
     */
    final boolean checkMobile(String mobile) {
        boolean isGood = true;
        if (TextUtils.isEmpty(mobile)) {
            mobileErrNotice.setText("手机号不能为空");
            clearMobile.setVisibility(View.GONE);
            mobileErrTip.setVisibility(View.VISIBLE);
            mobileErrNotice.setVisibility(View.VISIBLE);
            isGood = false;
        } else if (!StringUtils.isMobile(mobile)) {
            mobileErrNotice.setText("输入的手机号不正确");
            clearMobile.setVisibility(View.VISIBLE);
            mobileErrTip.setVisibility(View.VISIBLE);
            mobileErrNotice.setVisibility(View.VISIBLE);
            isGood = false;
        } else {
            mobileErrTip.setVisibility(View.GONE);
            clearMobile.setVisibility(View.VISIBLE);
            mobileErrNotice.setVisibility(View.GONE);
        }
        return isGood;
    }

    /**
     * The observer is registered before the views are bound, and onDestrory removes it again.
     */
    private void init(View rootView) {
        MessageManager.getInstance().registerObserver(
                MessageID.OBSERVER_USERINFO, userInfoObserver);
        view = rootView;
        regGetVercode = (RelativeLayout) rootView
                .findViewById(R.id.register_get_vercode);
        inputMobile = (EditText) rootView.findViewById(R.id.register_et_phone);
        mobileErrTip = (TextView) rootView.findViewById(R.id.reg_phone_err_tip);
        mobileErrNotice = (TextView) rootView.findViewById(R.id.reg_phone_err_notice);
        clearMobile = (RelativeLayout) rootView.findViewById(R.id.reg_clear_phone);

        inputMobile.setOnFocusChangeListener(this);

        inputMobile.addTextChangedListener(mTextWatcher_mobile);

        clearMobile.setOnClickListener(this);

        regGetVercode.setOnClickListener(this);

        isSend = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_vercode:
                // With no network the request stops here with a toast, and no validation runs.
                if (!NetworkStateUtil.isAvaliable()) {
                    ToastUtil.show(getActivity().getResources().getString(R.string.network_no_available));
                } else {
                    // The number is read and validated inside the callback, so the text used is
                    // whatever the field holds when the user confirms.
                    WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
                        @Override
                        public void onClickConnnet() {
                            String mobileNumber = inputMobile.getText().toString().trim();
                            if (checkMobile(mobileNumber)) {
                                KeyBoardUtils.hideKeyboard(view);
                                savedMobile = mobileNumber;

                                // While isSend is false, a repeated press still validates and
                                // saves the number but sends nothing.
                                if (isSend) {
                                    isSend = false;
                                    showProcess("正在获取验证码...");
                                    setType("reg_sms");
                                    ModMgr.getUserInfoMgr().sendRegSms(mobileNumber);
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.reg_clear_phone:
                // Clearing the text fires the watcher's empty branch, which shows the notice and
                // hides this button.
                inputMobile.setText("");
                break;
        }
    }

    @Override
    public void onDestrory() {
        super.onDestrory();
        // Unregistering stops replies from reaching a page that has been torn down.
        KeyBoardUtils.hideKeyboard(view);
        MessageManager.getInstance().unregisterObserver(
                MessageID.OBSERVER_USERINFO, userInfoObserver);
    }

    @Override
    public void onFocusChange(View v, boolean hasFoucs) {
        switch (v.getId()) {
            case R.id.register_et_phone:
                // Runs only when focus leaves the field, so the user is not warned about a number
                // they are still typing.
                if (!hasFoucs) {
                    String mobileNumber = inputMobile.getText().toString()
                            .trim();
                    checkMobile(mobileNumber);
                }
                break;
        }
    }

    @Override
    public void onTextChange(String text) {


    }

}
