/*
 * Runs a password-recovery form inside the login dialog, where the user types an email and asks
 * the server to send a reset mail. A tap on the send button checks the network and passes through
 * WifiLimitHelper. It then validates the address, puts the button in a busy state and issues one
 * asynchronous GET, with isSend blocking a second request until a callback clears it. The HTTP
 * callbacks restore the button, then parse the JSON reply into a toast or a dialog that can move
 * the parent dialog to registration or login. After a failure, the tip dialog restarts a 60-second
 * countdown that mHandler ticks once per second.
 */
package cn.zenrevik.ui.userinfo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import cn.zenrevik.ui.mine.WifiLimitHelper;
import cn.zenrevik.ui.userinfo.auto.AutoCompleteEmailEdit;

import cn.zenrevik.kwmusichd.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FindPassByEmailItem extends UserInfoBaseItem implements View.OnClickListener, View.OnFocusChangeListener, IHttpNotify, AutoCompleteEmailEdit.OnTextChangeListener {
	private static final String TAG = "FindPassByEmailItem";

    /** 告诉handler开始计时 */
	private static final int MSG_FINDPASS_BTN = 1;

    View view;

	TextView emailErrTip = null;
	RelativeLayout closeEmailErr = null;
	TextView emailErrNotice = null;
	TextView textSendEmail = null;
	private RelativeLayout findSendEmail = null;
	AutoCompleteEmailEdit inputEmail= null;
	
	/**
	 * Set just before the GET is issued and cleared in both the failure and the finish callbacks,
	 * so at most one request from this form is in flight.
	 */
	private boolean isSend = false;
	/**
	 * Seconds left in the countdown; reset to 60 by init, by initThisPage and when the countdown
	 * reaches zero.
	 */
	int mSecond = 0;
    /**
     * Replaced on each tick by the formatted btn_update_notice string; if formatting throws, the
     * previous value stays on the button.
     */
    String countdownText = "60";

	public FindPassByEmailItem(LoginDialogFragment parent) {
		super(parent, R.layout.findpass_by_email);
        // Every other method relies on the view fields that init fills from the inflated layout.
        init(getView());
	}
    
	public void init(View view){
		this.view = view;
		textSendEmail = (TextView) view.findViewById(R.id.text_of_find_send_email);
		findSendEmail = (RelativeLayout) view.findViewById(R.id.find_send_email);
		inputEmail = (AutoCompleteEmailEdit)view.findViewById(R.id.find_edit_auto_mail);
		emailErrTip = (TextView)view.findViewById(R.id.tv_email_err_tip);
		closeEmailErr = (RelativeLayout)view.findViewById(R.id.tv_clear_email);
		emailErrNotice = (TextView)view.findViewById(R.id.tv_email_err_notice);
		
		inputEmail.setOnFocusChangeListener(this);
		inputEmail.addTextChangedListener(mTextWatcher_email);
		closeEmailErr.setOnClickListener(this);
		findSendEmail.setOnClickListener(this);
		mSecond = 60;
	}

    /** 验证邮箱是否合法 */
	final boolean checkEmail(String stremail) {
		// Only the third branch returns true. On empty input the clear button is hidden because
		// there is nothing to clear.
		boolean flag = false;
		if (TextUtils.isEmpty(stremail)) {
			emailErrNotice.setText("请输入邮箱");
			closeEmailErr.setVisibility(View.GONE);
			emailErrTip.setVisibility(View.VISIBLE);
			emailErrNotice.setVisibility(View.VISIBLE);
		} else if (!StringUtils.isEmail(stremail)) {
			emailErrNotice.setText("请输入正确的邮箱");
			closeEmailErr.setVisibility(View.VISIBLE);
			emailErrTip.setVisibility(View.VISIBLE);
			emailErrNotice.setVisibility(View.VISIBLE);
		} else {
			emailErrTip.setVisibility(View.GONE);
			closeEmailErr.setVisibility(View.VISIBLE);
			emailErrNotice.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}

	// 下面是发送邮箱的声明周期
	/** 发送邮件按钮改变UI显示 */
	public void changeBtn() {
		// Disabling the click stops further taps while the request runs; resumeBtn undoes this and
		// is called from both HTTP callbacks.
		textSendEmail.setText("正在发送邮件");
		findSendEmail.setBackgroundResource(R.drawable.tv_wait_loading);
		textSendEmail.setTextColor(Color.rgb(255, 255, 255));
		findSendEmail.setClickable(false);
	}

	/** 发送邮件按钮恢复UI显示 */
	public void resumeBtn() {
		textSendEmail.setText("发送邮件");
		findSendEmail.setBackgroundResource(R.drawable.btn_reg_login_selector);
		textSendEmail.setTextColor(Color.rgb(0, 0, 0));
		findSendEmail.setClickable(true);
	}

	/**
	 * 初始化，开始倒计时
	 */
	public void initThisPage() {
		// The first message is posted without delay, so the button shows 60 at once rather than
		// after a second.
		mSecond = 60;
		mHandler.sendEmptyMessage(MSG_FINDPASS_BTN);
	}
	
    /** 计时 */
	public void timeCalulating() {
        // Applies only the busy look; the handler sets the countdown text itself before calling
        // this.
        findSendEmail.setBackgroundResource(R.drawable.tv_wait_loading);
        textSendEmail.setTextColor(Color.rgb(255, 255, 255));
        findSendEmail.setClickable(false);
    }

    /** 发送邮件 */
    public void findPassByEmail(String part) {
        String email;
        try {
            // Encoding keeps characters such as '+' and '@' intact in the query string. On failure
            // the button is restored, because changeBtn has already disabled it.
            email = URLEncoder.encode(part, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resumeBtn();
            return;
        }
        String url = "https://i.musicapp.example/US/2014/api/find_pwd_email.jsp?email=" + email;
        // A call while isSend is true is dropped without any callback, so the button keeps the
        // busy state set by changeBtn.
        if (!isSend && url != null) {
            LogMgr.e(TAG, "begin handle url:" + url);
            isSend = true;
            HttpSession session = new HttpSession();
            // 20000 ms is a 20-second timeout; results arrive through this object's IHttpNotify
            // methods.
            session.setTimeout(20000L);
            session.asyncGet(url, this);
        }
    }

    /** HTTP通信失败 */
	@Override
	public void IHttpNotifyFailed(HttpSession session, HttpResult httpResult) {
		// The tip dialog's listener, returnToGetFindSms, starts the 60-second countdown whichever
		// button is pressed.
		hideProcess();
        resumeBtn();
        if(getActivity() != null){
            DialogFragmentUtils.showTipDialog((FragmentActivity)getActivity(), "酷我提示", "发送失败  请60s后重试", "好的", "取消", returnToGetFindSms, null);
        }
        LogMgr.d(TAG, "http async get failed");
        isSend = false;
	}

    /** HTTP通信成功 */
	@Override
	public void IHttpNotifyFinish(HttpSession session, HttpResult httpResult) {
		// Progress and button state are reset before parsing, so every outcome below leaves the
		// form usable again.
		hideProcess();
		resumeBtn();
        //标记不在发送邮件了
		isSend = false;

		if (httpResult != null && httpResult.isOk() && httpResult.dataToString() != null) {
			String restr = httpResult.dataToString();
			LogMgr.e(TAG, "restr:" + restr);
			// CR/LF pairs are stripped from the body before JSON parsing.
			Map message = JsonUtils.jsonToMap(restr.replaceAll("\r\n", ""));
			//发送邮件成功
			if (message != null && (String) message.get("result") != null && ((String) message.get("result")).equals("succ")) {
				String msg = (String) message.get("msg");
				if (msg.equals("")) {
					 if(getActivity() != null){
                         DialogFragmentUtils.showTipDialog((FragmentActivity)getActivity(), "酷我提示", "已发送邮件至您的邮箱，请查收", "好", null, toLogin, null);
                    }
				}else{
					ToastUtil.show(msg);
				}
			//发送邮件失败
			}else if (message != null && "fail".equals(message.get("result"))) {
				String msg = (String) message.get("msg");
				// The "enum" code picks the reaction: "3" offers registration, "5" shows msg in a
				// one-button dialog, and any other code toasts msg.
				String enumcode = (String) message.get("enum");
				//未注册
                if (enumcode.equals("3")) {
					if (getActivity() != null) {
                        DialogFragmentUtils.showTipDialog(
                                (FragmentActivity) getActivity(),
                                "酷我提示",
                                msg,
                                getActivity().getString(R.string.r_reg),
                                getActivity().getString(R.string.c_cancel),
                                new BaseDialogFragment.OnClickListener() {

                                    @Override
                                    public void onClick(BaseDialogFragment dialog, int which) {
                                        // Only a which of -1 calls jumpToReg; any other button
                                        // value does nothing.
                                        if (which == -1) {
                                            if (which == -1) {
                                                ((LoginDialogFragment) getParent()).jumpToReg();
                                            }
                                        }
                                    }
                                }, null);
                    }
                }else if (enumcode.equals("5")) {
					 if (getActivity() != null) {
                        DialogFragmentUtils.showTipDialog((FragmentActivity) getActivity(), "酷我提示", msg, "确定", null, null, null);
                    } 
				}else {
					ToastUtil.show(msg);
				}
			}
		}else {
			// Reached when the result is null, not OK or has no body text.
			ToastUtil.show(getActivity().getResources().getString(R.string.network_connect_timeout));
		}
	}

	/**
	 * Switches the parent dialog to its login page, but only for a which of -1.
	 */
	BaseDialogFragment.OnClickListener toLogin = new BaseDialogFragment.OnClickListener() {
        @Override
        public void onClick(BaseDialogFragment dialog, int which) {
            if(which==-1){
                ((LoginDialogFragment)getParent()).jumpToKuwoLogin();
            }
        }
    };
	
	/**
	 * Ignores which, so any button on the failure dialog starts the countdown.
	 */
	BaseDialogFragment.OnClickListener returnToGetFindSms = new BaseDialogFragment.OnClickListener() {
		@Override
		public void onClick(BaseDialogFragment dialog, int which) {
			initThisPage();
		}
	};
	
    /** HTTP通信开始 */
	@Override
	public void IHttpNotifyStart(HttpSession session, int nAllSize, HttpResult httpResult) {
        // The progress view shown here is hidden again by both the failure and the finish
        // callbacks.
        showProcess("正在发送验证邮件...");
	}
	
	@Override
	public void IHttpNotifyProgress(HttpSession httpSession, int nCurSize, int nAllSize, byte[] chunk, int size) {
		
	}


	/**
	 * Example with mSecond at 2: the tick shows 2, sets mSecond to 1 and posts the next tick. That
	 * tick shows 1, sets mSecond to 0 and posts again, then in the same call sees 0, restores the
	 * button and resets to 60.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINDPASS_BTN:
				try {
					if (mSecond > 0) {
						try {
							// Throws if the fragment has no activity; the inner catch keeps the
							// tick running with the old text.
							countdownText = getActivity().getResources().getString(R.string.btn_update_notice, mSecond);
						} catch (Exception e) {
							e.printStackTrace();
						}
						textSendEmail.setText("(" + countdownText + ")重新获取");
						timeCalulating();
						mSecond--;
						mHandler.sendEmptyMessageDelayed(MSG_FINDPASS_BTN, 1000);
					}
					if (mSecond == 0) {
						resumeBtn();
						mHandler.removeMessages(MSG_FINDPASS_BTN);
						mSecond = 60;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.find_send_email:
			// Without a network, a toast is shown and neither the Wi-Fi dialog nor validation
			// runs.
			if (!NetworkStateUtil.isAvaliable()) {
				ToastUtil.show(getActivity().getResources().getString(R.string.network_no_available));
                break;
            }

            // Validation and sending happen only when the helper calls onClickConnnet.
            WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
                @Override
                public void onClickConnnet() {
                    String stremail = inputEmail.getText().toString().trim();
                    if (checkEmail(stremail)) {
                        // 按钮上的改变
                        changeBtn();

                        // 隐藏键盘
                        KeyBoardUtils.hideKeyboard(view);
                        // 发送消息
                        findPassByEmail(stremail);
                    }

                }
            });
            
			break;
		case R.id.tv_clear_email:
			// Clearing the text fires mTextWatcher_email, which then hides the clear button.
			inputEmail.setText("");
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.find_edit_auto_mail:
			// Errors are shown only when the field loses focus, not while the user is still
			// typing.
			if (!hasFocus) {
				String stemail = inputEmail.getText().toString().trim();
				checkEmail(stemail);

			}
			break;
		}
	}
	
    /** 输入框验证规则 */
	TextWatcher mTextWatcher_email = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// Typing hides any earlier error until the next focus loss or send; an empty field
			// just hides the clear button.
			if (!TextUtils.isEmpty(s.toString())) {
				closeEmailErr.setVisibility(View.VISIBLE);
				emailErrTip.setVisibility(View.GONE);
				emailErrNotice.setVisibility(View.GONE);
			}else {
				closeEmailErr.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
         
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
	};

	@Override
	public void onTextChange(String text) {
	
		
	}

	@Override
	public void onDestrory() {
		super.onDestrory();
		// The keyboard is hidden after the base cleanup, using the root view stored by init.
		KeyBoardUtils.hideKeyboard(view);
	}
}
