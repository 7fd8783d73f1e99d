/*
 * Drives the mobile-number step of password recovery: it checks the typed number, asks the server
 * to send a verification SMS and, on a success reply that carries a token, opens a ResetPassItem
 * with the number and token. A click on the send button passes a network check and the callback of
 * WifiLimitHelper's dialog, then checkMobile, then findPassByMobile, which starts an async GET
 * with this object as its IHttpNotify listener. While a request is pending, the button is
 * unclickable, the field is disabled and isSend blocks a second send. IHttpNotifyFinish and
 * IHttpNotifyFailed both undo all three.
 */
package cn.zenrevik.ui.userinfo;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JsonUtils;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;
import cn.zenrevik.ui.mine.WifiLimitHelper;
import cn.zenrevik.ui.userinfo.auto.AutoCompleteEmailEdit.OnTextChangeListener;

import cn.zenrevik.kwmusichd.R;

import java.util.Map;

public class FindPassByMobileItem extends UserInfoBaseItem implements View.OnClickListener, View.OnFocusChangeListener,
		IHttpNotify,OnTextChangeListener {
	private static final String TAG = "FindPassByMobileItem";
	EditText inputMobile = null;
	private TextView sendingSms = null;
	/**
	 * Token from the "msg" field of a successful reply, passed to the reset step under the key
	 * savedTm_find.
	 */
	private String savedTm = null;
	/**
	 * Package-private along with the two error views, because MobileTextWatcher reads and toggles
	 * them directly.
	 */
	RelativeLayout clearMobile = null;
	TextView mobileErrTip = null;
	TextView mobileErrNotice = null;
	private RelativeLayout find_get_vercode = null;
	View view;
	/**
	 * Set when a request starts and cleared only in the finish and failure callbacks; while it is
	 * true, findPassByMobile returns without sending.
	 */
	private boolean isSend = false;
	/**
	 * Built before init assigns the views, which works because the watcher reads the owner's views
	 * only when text changes, after init has attached it.
	 */
	private TextWatcher mTextWatcher_mobile = new MobileTextWatcher(this);
	/**
	 * Item the reset step is shown on top of; FindPassTabItem passes itself here.
	 */
	private FragmentItem mParentItem;
	
	public FindPassByMobileItem(LoginDialogFragment fragment, FragmentItem parentItem) {
		super(fragment,R.layout.findpass_by_mobile);
		mParentItem = parentItem;
		init(getView());
	}
	
	public void init(View view){
		this.view = view;
		inputMobile = (EditText) view.findViewById(R.id.find_pass_edit_phone);
		sendingSms = (TextView) view
				.findViewById(R.id.text_of_find_pass_get_vercode);
		find_get_vercode = (RelativeLayout) view.findViewById(R.id.find_pass_get_vercode);
		mobileErrTip = (TextView) view.findViewById(R.id.find_pass_phone_err_tip);
		mobileErrNotice = (TextView) view.findViewById(R.id.find_pass_phone_err_notice);
		clearMobile = (RelativeLayout) view.findViewById(R.id.find_pass_clear_phone);
		find_get_vercode.setOnClickListener(this);
		inputMobile.setOnFocusChangeListener(this);
		inputMobile.addTextChangedListener(mTextWatcher_mobile);
		clearMobile.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pass_get_vercode:
			// Without a network no request is made and only a toast appears; with one, the send
			// runs solely from the callback handed to WifiLimitHelper.showLimitDialog.
			if(NetworkStateUtil.isAvaliable()){
				WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
					
					@Override
					public void onClickConnnet() {
		                String currentPhone = inputMobile.getText().toString().trim();
		                // The number is checked again at click time because focus-loss checking
		                // may not have run; a rejected number leaves the button and field
		                // untouched and only shows the error tip.
		                if (checkMobile(currentPhone)) {
		                	KeyBoardUtils.hideKeyboard(view);
		                    findPassByMobile(currentPhone);
		    				// Locking the button and the field keeps the number fixed and stops
		    				// repeat sends until a callback restores them.
		    				changeBtn();
		    				inputMobile.setEnabled(false);
		                }
					}
				});
			}else{
				ToastUtil.show(getActivity().getResources().getString(R.string.network_no_available));
			}		                
			break;
		case R.id.find_pass_clear_phone:
			inputMobile.setText("");
			break;
		default:
			break;
		}

	}

	public void changeBtn() {
		sendingSms.setText("正在发送验证码");
		// Integer math: 71 * 255 / 100 = 181, an alpha of about 71%, which dims the white label
		// while waiting.
		sendingSms.setTextColor(Color.argb(71 * 255 / 100, 255, 255, 255));
		find_get_vercode.setBackgroundResource(R.drawable.tv_wait_loading);
		find_get_vercode.setClickable(false);
	}

	public void resumeBtn() {
		sendingSms.setText("获取验证码");
		sendingSms.setTextColor(Color.WHITE);
		find_get_vercode.setBackgroundResource(R.drawable.btn_reg_login_selector);
		find_get_vercode.setClickable(true);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.find_pass_edit_phone:
			// Checking runs when the field loses focus, so errors appear after leaving the field,
			// not on each keystroke.
			if (!hasFocus) {
				String mMobile = inputMobile.getText().toString().trim();
				checkMobile(mMobile);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only for non-empty text that StringUtils.isMobile accepts, and sets the views
	 * to match. Empty text hides the clear button and shows the tip and notice. A rejected number
	 * keeps the clear button visible so it can be wiped. An accepted number hides both error
	 * views.
	 */
	final boolean checkMobile(String mobile) {
        boolean ret = false;

        if(TextUtils.isEmpty(mobile)){
            mobileErrNotice.setText("请输入正确的手机号");
            clearMobile.setVisibility(View.GONE);
            mobileErrTip.setVisibility(View.VISIBLE);
            mobileErrNotice.setVisibility(View.VISIBLE);

            return false;
        }
        else if (StringUtils.isMobile(mobile)) {
        	mobileErrTip.setVisibility(View.GONE);
        	clearMobile.setVisibility(View.VISIBLE);
        	mobileErrNotice.setVisibility(View.GONE);
            ret = true;
        } else {
        	mobileErrNotice.setText("请输入正确的手机号");
        	clearMobile.setVisibility(View.VISIBLE);
            mobileErrTip.setVisibility(View.VISIBLE);
            mobileErrNotice.setVisibility(View.VISIBLE);
        }

        return ret;
    }


	@Override
	public void onTextChange(String text) {
	}

	@Override
	public void IHttpNotifyStart(HttpSession session, int contentLength, HttpResult result) {
		// The progress indicator shown here is removed by hideProcess in both end callbacks.
		showProcess("正在获取验证码...");
	}

	@Override
	public void IHttpNotifyProgress(HttpSession session, int current, int total,
			byte[] data, int length) {
	}
	
	public void findPassByMobile(String mobile){
        String url = "https://i.musicapp.example/US/2014/api/find_pwd_sms.jsp?mobile="+mobile;
		// Guards against a second request while one is in flight.
		if (isSend || url == null) {
			return;
		}
        LogMgr.e(TAG, "begin handle url:" + url);
		isSend = true;
		HttpSession session = new HttpSession();
		session.setTimeout(20000);
		// The result arrives asynchronously through this object's IHttpNotify callbacks.
		session.asyncGet(url, this);
	}

	@Override
	
	public void IHttpNotifyFinish(HttpSession session, HttpResult result) {

		// The UI is reset before parsing, so every outcome below, including a null or failed
		// result, leaves the button clickable and the field editable again.
		hideProcess();
		resumeBtn();
		inputMobile.setEnabled(true);
		isSend = false;
		if(result != null && result.isOk() && result.dataToString() != null){
			String restr = result.dataToString();
			LogMgr.e(TAG, "restr:"+restr);
			// CRLF pairs are stripped from the body before it is parsed into a flat string map.
			Map<String, String> map = JsonUtils.jsonToMap(restr.replaceAll("\r\n", ""));
					
			// A "succ" result with a non-empty msg is treated as the token for the reset step;
			// otherwise msg is shown as a toast.
			if(map.get("result") != null && map.get("result").equals("succ")){
				String tm = map.get("msg");
				
				if(!TextUtils.isEmpty(tm)){
					savedTm = tm;
					String mobile=inputMobile.getText().toString().trim();
					Bundle bundle=new Bundle();
					bundle.putString("mobile_find_num", mobile);
					bundle.putString("savedTm_find", savedTm);
					// The number is read back from the field, which still holds what was sent
					// because it stayed disabled until this callback.
					ResetPassItem item = new ResetPassItem((LoginDialogFragment)getParent(), bundle);
					item.setTitle("密码重置");
					item.show(mParentItem);
				}else{
					ToastUtil.show(tm);
				}
			}else if("fail".equals(map.get("result"))){
				String msg = map.get("msg");
				String enumCode = map.get("enum");
				if("4".equals(enumCode)){
					if (getActivity() != null) {
                        DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "酷我提示", msg, getActivity().getString(R.string.r_reg), getActivity().getString(R.string.c_cancel), new BaseDialogFragment.OnClickListener() {

                            @Override
                            public void onClick(BaseDialogFragment dialog, int which) {
                                // The negative button only dismisses the dialog; the positive one
                                // unwinds the parent dialog's stack to the registration item.
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    dialog.dismiss();
                                } else if (which == DialogInterface.BUTTON_POSITIVE ) {
                                    ((LoginDialogFragment)getParent()).jumpToReg();
                                }
                            }
                        }, null);
                    }
				}else if("6".equals(enumCode)){
                    if (getActivity() != null) {
                        DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "酷我提示", msg, getActivity().getString(R.string.c_confirm), null,null, null);
                    }
				}else{
					ToastUtil.show(msg);
				}
			}else{
				// Reached for any result value other than "succ" or "fail", including a missing
				// one.
				ToastUtil.show("发送失败，请稍后再试");
			}
		}else{
			// A null result, a non-OK result or a null body all end here as a connect-timeout
			// toast.
			if (getActivity() != null) {
				ToastUtil.show(getActivity().getResources().getString(R.string.network_connect_timeout));
			}
		}
	}
		
	@Override
	public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
		// Restores the same state as the finish path, so a failed request can be retried.
		hideProcess();
		inputMobile.setEnabled(true);
		resumeBtn();
		if (getActivity() != null) {
			ToastUtil.show(getActivity().getResources().getString(R.string.network_connect_timeout));
		}
		LogMgr.d(TAG, "http async get failed");
		isSend = false;
	}
	
	@Override
	public void onDestrory() {
		super.onDestrory();
		// Hides any keyboard still tied to this item's view when the item is torn down.
		KeyBoardUtils.hideKeyboard(view);
	}
	
}
