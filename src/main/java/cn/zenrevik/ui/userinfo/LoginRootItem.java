/*
 * Builds the login entry page, which offers third-party logins through the Tencent SDK and Weibo
 * SSO, account login, registration and logout. Each login or registration tap first checks the
 * network and then opens WifiLimitHelper's dialog; the actual action runs in the dialog callback.
 * The SDK objects are created through SsoFactory only on first use and cached in fields. If the
 * factory returns null, the tap does nothing. Account login and registration push a new item onto
 * the parent dialog. RootLoginObserver is registered in init and unregistered in onDestrory; it
 * reports the outcome and closes the dialog when a login succeeds.
 */
package cn.zenrevik.ui.userinfo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.ui.mine.WifiLimitHelper;
import cn.zenrevik.ui.mine.WifiLimitHelper.onClickConnnetNetworkListener;

import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import cn.zenrevik.kwmusichd.R;

public class LoginRootItem extends UserInfoBaseItem implements OnClickListener {

	private static final String TAG = "LoginRootItem";
	/**
	 * Cached Weibo SSO handler, created on the first Weibo tap and reused afterwards.
	 */
	SsoHandler mSsoHandler = null;
	private View view = null;

	private TextView logoutBtn = null;

	private ImageView imgQq;
	private ImageView imgSina;
	private ImageView imgKw;
	private ImageView imgReg;

	private RelativeLayout loginQqLayout = null;
	private RelativeLayout loginSinaLayout = null;
	private RelativeLayout loginKuwoLayout = null;
	private RelativeLayout regEntranceLayout = null;

	/**
	 * Cached Tencent client, created on the first QQ tap and reused afterwards.
	 */
	Tencent mTencent;

	/**
	 * Listens for login results; it is active between init and onDestrory.
	 */
	private UserInfoMgrObserver userInfoObserver = new RootLoginObserver(this);

	public LoginRootItem(LoginDialogFragment parent) {
		super(parent, R.layout.login_entrance);
		init(getView());
	}

	public void init(View view) {
		this.view = view;
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
		logoutBtn = (TextView) view.findViewById(R.id.logout_btn);
		loginKuwoLayout = (RelativeLayout) view.findViewById(R.id.login_kw_layout);
		loginQqLayout = (RelativeLayout) view.findViewById(R.id.login_qq_layout);
		loginSinaLayout = (RelativeLayout) view.findViewById(R.id.login_sina_layout);
		regEntranceLayout = (RelativeLayout) view.findViewById(R.id.reg_entrance_layout);
		imgQq = (ImageView) view.findViewById(R.id.img_qq);
		imgSina = (ImageView) view.findViewById(R.id.img_sina);
		imgKw = (ImageView) view.findViewById(R.id.img_kw);
		imgReg = (ImageView) view.findViewById(R.id.img_reg);
		imgQq.setImageResource(R.drawable.qq_login);
		imgSina.setImageResource(R.drawable.sina_login);
		imgKw.setImageResource(R.drawable.kuwo_login);
		imgReg.setImageResource(R.drawable.kuwo_login);
		loginQqLayout.setOnClickListener(this);
		loginSinaLayout.setOnClickListener(this);
		loginKuwoLayout.setOnClickListener(this);
		regEntranceLayout.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_btn:
			// Logout is sent immediately, with no network check and no limit dialog.
			ModMgr.getUserInfoMgr().logout(1);
			break;

		case R.id.login_qq_layout:
			if (NetworkStateUtil.isAvaliable()) {
				WifiLimitHelper.showLimitDialog(new onClickConnnetNetworkListener() {

					@Override
					public void onClickConnnet() {
						if (mTencent == null) {
							mTencent = SsoFactory.getTencentInstance();
						}
						if (mTencent != null) {
							// Any exception from the SDK login call is logged and dropped, so a
							// failing SDK does not crash the tap handler.
							try {
								mTencent.login(getActivity(), "all",
										new TencentOAuthUiListener());
							} catch (Exception e) {
								LogMgr.logException(TAG, e);
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				ToastUtil.show(getActivity().getResources().getString(
						R.string.network_no_available));
			}
			break;

		case R.id.login_sina_layout:
			if (NetworkStateUtil.isAvaliable()) {
				WifiLimitHelper.showLimitDialog(new onClickConnnetNetworkListener() {

					@Override
					public void onClickConnnet() {
						if (mSsoHandler == null) {
							mSsoHandler = SsoFactory.getSsoInstance();
						}

						if (mSsoHandler != null) {
							try {
								mSsoHandler.authorize(new SinaOAuthUiListener());
							} catch (Exception e) {
								LogMgr.logException(TAG, e);
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				ToastUtil.show(getActivity().getResources().getString(
						R.string.network_no_available));
			}
			break;
		case R.id.login_kw_layout:
			if (NetworkStateUtil.isAvaliable()) {
				WifiLimitHelper.showLimitDialog(new onClickConnnetNetworkListener() {

					@Override
					public void onClickConnnet() {
						// A new LoginKwItem is built on every confirmed tap, and each one
						// registers its own observer in its constructor.
						LoginKwItem item = new LoginKwItem((LoginDialogFragment) getParent());
						item.setTitle("酷我账号登录");
						item.show(LoginRootItem.this);
					}
				});
			} else {
				ToastUtil.show(getActivity().getResources().getString(
						R.string.network_no_available));
			}
			break;
		case R.id.reg_entrance_layout:
			if (NetworkStateUtil.isAvaliable()) {
				WifiLimitHelper.showLimitDialog(new onClickConnnetNetworkListener() {

					@Override
					public void onClickConnnet() {
						// Registration follows the same pattern as account login, pushing a fresh
						// RegKwTabItem on top of this page.
						RegKwTabItem item = new RegKwTabItem((LoginDialogFragment) getParent());
						item.setTitle("注册酷我账号");
						item.show(LoginRootItem.this);
					}
				});
			} else {
				ToastUtil.show(getActivity().getResources().getString(
						R.string.network_no_available));
			}
			break;
		}
	}

	@Override
	public void onDestrory() {
		super.onDestrory();
		KeyBoardUtils.hideKeyboard(view);
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
	}

}
