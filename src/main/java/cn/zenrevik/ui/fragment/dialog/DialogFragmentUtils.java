package cn.zenrevik.ui.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.ShareMsgInfo;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.CopyrightInfo;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.download.DownlaodQualityDialog;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnClickListener;
import cn.zenrevik.ui.mine.MVQualityDialogFragment;
import cn.zenrevik.ui.mine.RingtonSettingDialog;
import cn.zenrevik.ui.mine.scan.ScanDialogFragment;
import cn.zenrevik.ui.setting.SettingDialogFragment;
import cn.zenrevik.ui.share.ShareDialogFragment;
import cn.zenrevik.ui.userinfo.LoginDialogFragment;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

public class DialogFragmentUtils {
	/**
	 * Handles both buttons of the desktop-lyrics tip; showV5TipDialog creates one instance per
	 * button, and mContext must be able to start an activity because the positive branch calls
	 * startActivity on it directly.
	 */
	static class MiuiV5Listener implements OnClickListener {
		private Context mContext;
		private boolean mCheck;
		private boolean mIsFirstShow;

		public MiuiV5Listener(Context context, boolean isFirstShow) {
			mContext = context;
			mIsFirstShow = isFirstShow;
		}

		@Override
		public void onClick(BaseDialogFragment dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				ConfMgr.getBoolean("", "desk_lrc_enable",
						true, true);
				//去设置
				Intent intent = new Intent();  
				// The application-details settings action plus a package-scheme URI holding this
				// app's own package name opens the system settings page for this app.
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");  
				String pkg = App.getInstance().getPackageName();  
				
				LogMgr.d("v5tip.package", "packageName: " + pkg);
				intent.setData(Uri.fromParts("package", pkg, null));  
				mContext.startActivity(intent);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// mIsFirstShow only has an effect on the negative button.
				if (mIsFirstShow){
					ConfMgr.getBoolean("", "desk_lrc_enable",
							false, true);
				}
			}
			// The checkbox is read after either button, so ticking it is honored whether the user
			// chose 去设置 or 知道了.
			mCheck = dialog.isChecked();
			if (mCheck) {
				ConfMgr.getBoolean("", "desk_lrc_v5_tip", true, false);
			}
		}

	}

	/**
	 * Listener shared by the VIP prompt dialogs; type holds one of the PAY_TYPE constants, and
	 * only the positive-button branch inspects it.
	 */
	public static class PayForVipListener implements
			BaseDialogFragment.OnClickListener {
		/** 支付类型，开通Vip */
		private static final int PAY_TYPE_UPDATE = 1;

		/** 支付类型，续费Vip */
		private static final int PAY_TYPE_RENEWALS = 2;

		/** 支付类型Ape送的Vip会员 */
		private static final int PAY_TYPE_APE4VIP = 3;

		/** 支付类型 领取VIP */
		private static final int PAY_TYPE_RECEIVE = 4;

		/** 支付类型 订阅VIP */
		private static final int PAY_TYPE_SUBSCRIBE = 5;

		private int type;

		public PayForVipListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(BaseDialogFragment dialogFragment, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (type == PAY_TYPE_RECEIVE) {
					
				}else if (type == PAY_TYPE_SUBSCRIBE){
					
				} else if (type == PAY_TYPE_RENEWALS) {
					
				} else {
					
				}
			} else {
				// Any button other than positive, including the negative cancel button, dismisses
				// the dialog here.
				dialogFragment.dismiss();
			}
		}
	}
	
	/**
	 * Callback for showSimpleDialog; the same onOKClick method serves as both the confirm and the
	 * cancel callback.
	 */
	public interface SimpleDialogListener{
		public void onOKClick();
	}
	
	/**
	 * Receives which of the three Wi-Fi-limit buttons was pressed, as one of the BUTTON_
	 * constants.
	 */
	public interface WifiLimitDialogListener {
		public static final int BUTTON_CONNECT_TO_INTERNET = 0; // 连接网络
		public static final int BUTTON_LISTEN_LOCAL_MUSIC = 1; // 听本地歌曲
		public static final int BUTTON_CANCEL = 2; // 取消
		public void WifiLimitDialogListener_OnClick(int button);
	}

    /**
     * Time in ms of the most recent isTooFast call, shared by every throttled dialog.
     */
    private static long s_nLastShowDialogTime = 0L;
	/**
	 * Minimum gap in ms between two throttled dialog shows.
	 */
	private static long twoDialogShowTimeInterval = 500;
	/**
	 * Set while a Wi-Fi-limit dialog is taken to be on screen; only that dialog's three button
	 * handlers clear it.
	 */
	static boolean s_bPromptingWifiLimit = false;

	public static void ShowRingtonDialog(Music music) {
		RingtonSettingDialog dialog = new RingtonSettingDialog();
		dialog.setMusic(music);
		dialog.show(MainActivity.getInstance().getSupportFragmentManager(),
				"rington");
	}
	
	/**
	 * Returns true when called less than twoDialogShowTimeInterval ms after the previous call, and
	 * always records now, even when it returns true. Example: calls at t, t+300 and t+700 ms give
	 * false, true, true, because the third is measured against t+300, not t; a steady stream of
	 * calls under 500 ms apart keeps being suppressed. The first call compares against 0 and so
	 * returns false.
	 */
	private static boolean isTooFast(){
		long now = System.currentTimeMillis();
		long frequency = now - s_nLastShowDialogTime;
		boolean bFast = (frequency < twoDialogShowTimeInterval);
		s_nLastShowDialogTime = now;
		return bFast;
	}

	/**
	 * The nickname takes precedence; the account name is used only when the nickname is null or
	 * empty, and the chosen name is formatted into the ape_vip_upgrade string.
	 */
	public static void showApeDownLoadForVip(FragmentActivity context,
			UserInfo info) {
		OnClickListener listener = new PayForVipListener(
				PayForVipListener.PAY_TYPE_APE4VIP);
		String userName;
		if (TextUtils.isEmpty(info.getNickName())) {
			userName = info.getAccount();
		} else {
			userName = info.getNickName();
		}
		String message = String.format(context.getResources().getString(
				R.string.ape_vip_upgrade), userName);
		showTipDialog(context, "Vip提示", message,
				context.getString(R.string.up_vip_now),
				context.getString(R.string.alert_cancel), listener, null);
	}

	/**
	 * Passing null as the negative label makes showTipDialog add only the positive 确定 button.
	 */
	public static void showCopyrightDialog() {
		showTipDialog(MainActivity.getInstance(), "版权提示",
				"基于版权保护，示例播放器目前仅对中国大陆地区用户提供服务，敬请谅解！", "确定", null, null,
				null);
	}

	/**
	 * Shown without isTooFast, so it is never throttled; reached directly or from the mobile-data
	 * confirmation in showMVQualityDialog.
	 */
	static void showDownloadMVDialog(Music music) {
		MVQualityDialogFragment dialog = new MVQualityDialogFragment();
		dialog.setMvMusic(music);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "下载", null);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", null);
		dialog.show(MainActivity.getInstance().getSupportFragmentManager(),
				"showtip");
	}

	public static void showDownloadQualityDialog(final Music music) {

		if (!CopyrightInfo.isOpenCopyRight()) {
			showCopyrightDialog();
			return;
		}

		if (music != null) {
			DownlaodQualityDialog dialog = new DownlaodQualityDialog();
			dialog.init(music);
			dialog.show(MainActivity.getInstance().getSupportFragmentManager(),
					"TAG_QULITY_SELECT");
		}
	}

	/**
	 * Defaults ispop to true.
	 */
	public static void showDownloadQualityDialog(final List list) {
		showDownloadQualityDialog(list, true);
	}

	public static void showDownloadQualityDialog(final List list,
			boolean ispop) {

		if (!CopyrightInfo.isOpenCopyRight()) {
			showCopyrightDialog();
			return;
		}

		if (list != null) {
			DownlaodQualityDialog dialog = new DownlaodQualityDialog();
			dialog.init(list, ispop);
			dialog.show(MainActivity.getInstance().getSupportFragmentManager(),
					"TAG_QULITY_SELECT");
		}
	}

	/**
	 * The fragment is built every time but shown only when isTooFast allows; the back-click
	 * listener is attached after show and hides the soft keyboard for the given container view.
	 */
	public static void showLoginDialog(final FragmentActivity activity) {
		LoginDialogFragment login = new LoginDialogFragment();
		if (!isTooFast()){
			login.show(activity.getSupportFragmentManager(),
				"TagLogin");
		}
		login.setOnBackClickListener(new BaseDialogFragment.onBackClickListener() {

			@Override
			public void onBackClick(View container) {
				KeyBoardUtils.hideKeyboard(container);
			}
		});
	}

	public static void showMVQualityDialog(Music music) {
		final Music music2 = music;
		if (!CopyrightInfo.isOpenCopyRight()) {
			showCopyrightDialog();
			return;
		} else if (!NetworkStateUtil.isAvaliable()) {
			ToastUtil.show("没有网络连接，无法下载MV");
			return;
		}

		boolean isShow = PrefsUtils.getBoolean(MainActivity
				.getInstance(), "show_not_wifi_when_download_mv_top",
				true);

		if (NetworkStateUtil.isMobile()
				&& isShow) {
			// One listener serves both buttons, so the checkbox state is saved whichever button
			// closes the dialog; only the positive button goes on to the download dialog.
			cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnClickListener listener = new cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnClickListener() {

				@Override
				public void onClick(
						BaseDialogFragment dialogFragment, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						showDownloadMVDialog(music2);
					}
					// Once this preference is stored as false, later mobile-data calls skip
					// straight to showDownloadMVDialog.
					if (dialogFragment.isChecked()) {
						PrefsUtils.putBoolean(MainActivity.getInstance(),
								"show_not_wifi_when_download_mv_top",
								false);
					}
				}

			};
			String string = "目前是非WIFI环境，是要继续下载？";
			showTipDialog(MainActivity.getInstance(), "提示",string,
					"继续下载", "取消", listener, listener,true);
		} else {
			showDownloadMVDialog(music2);
		}

	}

	public static void showPayForVipDialog(FragmentActivity context,
			UserInfo info, int overDay) {
		// A null info shows nothing.
		if (info == null) {
			return;
		}
		OnClickListener listener = new PayForVipListener(
				PayForVipListener.PAY_TYPE_RENEWALS);
		String userName;
		if (TextUtils.isEmpty(info.getNickName())) {
			userName = info.getAccount();
		} else {
			userName = info.getNickName();
		}
		Resources res = context.getResources();
		String message = "";
		// A positive overDay selects the already-expired text, formatted with the user name only;
		// zero or negative selects the almost-expired text, with the day count made positive, e.g.
		// overDay -3 is formatted as 3 and 0 stays 0.
		if (overDay > 0) {
			message = String.format(res
					.getString(R.string.renewals_vip_over), userName);
			ConfMgr.getBoolean("",
					"show_vip_expire", true, false);
		} else {
			overDay = Math.abs(overDay);
			message = String.format(res
					.getString(R.string.renewals_vip_almost_over), userName,
					overDay);
			ConfMgr.getBoolean("",
					"show_vip_expire_later", true, false);
		}
		showTipDialog(context, "Vip提示", message,
				context.getString(R.string.renewal_vip_now),
				context.getString(R.string.alert_cancel), listener, null);
	}

	/**
	 * Not throttled; the returned dialog has already been shown, so the caller can keep it and
	 * dismiss it later.
	 */
	public static BaseProgressDialog showProgressDialog(
			FragmentActivity context, String message) {
		BaseProgressDialog pd = new BaseProgressDialog();
		pd.setMessage(message);
		pd.show(context.getSupportFragmentManager(),
				"TAG_PROGRESS_DIALOG");
		return pd;
	}

	public static void showReceiveVipDialog(FragmentActivity context) {
		OnClickListener listener = new PayForVipListener(
				PayForVipListener.PAY_TYPE_RECEIVE);
		String message = context.getResources().getString(
				R.string.receive_vip_tip);
		showTipDialog(context, "Vip提示", message,
				context.getString(R.string.receive_vip_now),
				context.getString(R.string.alert_cancel), listener, null);
	}

	/**
	 * The fragment is returned even when isTooFast suppressed showing it, so the caller may get
	 * one that was never attached.
	 */
	public static ScanDialogFragment showScanMusicDialog(
			FragmentActivity context) {
		ScanDialogFragment scanf = new ScanDialogFragment();
		if (!isTooFast()){
			scanf.show(context.getSupportFragmentManager(),
				"BASE DIALOG");
		}
		return scanf;
	}

	/**
	 * The dialog is returned whether or not it was shown.
	 */
	public static BaseDialogFragment showSearchLrcDialog(
			FragmentActivity context) {
		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.setTitle("搜索歌词");
		dialog.setContentView(R.layout.dialog_search_lyric);
		if (!isTooFast()){
			dialog.show(context.getSupportFragmentManager(), "BASE DIALOG");
		}
		return dialog;
	}

	public static BaseDialogFragment showSearchPicDialog(
			FragmentActivity context) {
		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.setTitle("搜索图片");
		dialog.setContentView(R.layout.dialog_search_pic);
		if (!isTooFast()){
			dialog.show(context.getSupportFragmentManager(),
				"BASE DIALOG");
		}
		return dialog;
	}

	public static void showSettingDialog(FragmentActivity context) {
		SettingDialogFragment settingDf = new SettingDialogFragment();
		if (!isTooFast()){
			settingDf.show(context.getSupportFragmentManager(),
				"Tag_Setting_Dialog");
		}
	}

	public static void showShareDialog(Music music,
			FragmentActivity listFragment) {
		// The network check runs before isTooFast, so an offline attempt shows a toast and leaves
		// the shared timestamp untouched.
		if (!NetworkStateUtil.isAvaliable()) {
			ToastUtil.show("没有网络连接，无法分享");
			return;
		}

		ShareDialogFragment dialog = new ShareDialogFragment();
		dialog.setMusic(music);
		if (!isTooFast()){
			dialog.show(listFragment.getSupportFragmentManager(),
				"TagShare");
		}
	}

	/**
	 * Works like the Music overload, but fills the dialog from a ShareMsgInfo.
	 */
	public static void showShareDialog(ShareMsgInfo msgInfo,
			FragmentActivity listFragment) {
		if (!NetworkStateUtil.isAvaliable()) {
			ToastUtil.show("没有网络连接，无法分享");
			return;
		}

		ShareDialogFragment dialog = new ShareDialogFragment();
		dialog.setMsgInfo(msgInfo);
		if (!isTooFast()){
			dialog.show(listFragment.getSupportFragmentManager(),
				"TagShare");
		}
	}

	/**
	 * The shorter overloads default the title to 提示 and the cancel label to 取消, with no cancel
	 * callback.
	 */
	public static void showSimpleDialog(String msg, SimpleDialogListener listener){
		showSimpleDialog("提示", msg, "确定", "取消", listener, null);
	}
	
	public static void showSimpleDialog(String msg, String okStrings, SimpleDialogListener listener){
		showSimpleDialog("提示", msg, okStrings, "取消", listener, null);
	}
	
	public static void showSimpleDialog(String title, String msg, String okStrings, String cancelStrings,
			final SimpleDialogListener okListener, final SimpleDialogListener cancelListener) {
		// The same listener is set on both buttons; any button other than positive reaches
		// cancelListener, whose onOKClick is what runs for cancel, and null listeners are skipped.
		OnClickListener listener = new OnClickListener() {
			public void onClick(BaseDialogFragment dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (okListener != null)
						okListener.onOKClick();
				}else {
					//cancel
					if (cancelListener != null){
						cancelListener.onOKClick();
					}
				}
			}
		};
		
		// Always hosted on MainActivity.getInstance(), so the destroyed-activity check in
		// showTipDialog applies.
		showTipDialog(MainActivity.getInstance(),title, msg, okStrings, cancelStrings, listener,
				listener);
	}

	public static void showSubscribeVipDialog(FragmentActivity context) {
		OnClickListener listener = new PayForVipListener(
				PayForVipListener.PAY_TYPE_SUBSCRIBE);
		String message = context.getResources().getString(
				R.string.subscribe_vip_tip);
		showTipDialog(context, "Vip提示", message,
				context.getString(R.string.subscribe_vip_now),
				context.getString(R.string.alert_cancel), listener, null);
	}

	/**
	 * Same as the full overload, with the don't-show-again checkbox disabled.
	 */
	public static BaseDialogFragment showTipDialog(FragmentActivity context,
			String title, String msg, String positive, String negative,
			BaseDialogFragment.OnClickListener positiveListener,
			BaseDialogFragment.OnClickListener negativeListener) {
		return showTipDialog(context, title, msg, positive, negative,
				positiveListener, negativeListener, false);
	}

	public static BaseDialogFragment showTipDialog(FragmentActivity context,
			String title, String msg, String positive, String negative,
			BaseDialogFragment.OnClickListener positiveListener,
			BaseDialogFragment.OnClickListener negativeListener,
			boolean enableCheckbox) {
		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.setShowNotShowAgainTip(enableCheckbox);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		// A null or empty label leaves that button out entirely, so its listener is never
		// attached.
		if (!TextUtils.isEmpty(positive)) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive,
					positiveListener);
		}
		if (!TextUtils.isEmpty(negative)) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative,
					negativeListener);
		}
		boolean bDestoryed = false;
		// Only a MainActivity host can be checked for destruction; any other FragmentActivity is
		// treated as alive.
		if (context instanceof MainActivity){
			bDestoryed = ((MainActivity)context).isMainActivityDestoryed();
		}		
		// isTooFast is evaluated first and updates the shared timestamp even when bDestoryed then
		// blocks the show; in either case the unshown dialog is still returned.
		if (!isTooFast() && !bDestoryed){
			dialog.show(context.getSupportFragmentManager(), "BASE DIALOG");
		}
		return dialog;
	}

	public static void showUpdateVipDialog(FragmentActivity context,
			UserInfo info) {
		// A null info shows nothing; this prompt pairs the update_vip message with the renewal
		// button label.
		if (info != null) {
			OnClickListener listener = new PayForVipListener(
					PayForVipListener.PAY_TYPE_UPDATE);
			String userName;
			if (TextUtils.isEmpty(info.getNickName())) {
				userName = info.getAccount();
			} else {
				userName = info.getNickName();
			}
			String message = String.format(context.getResources().getString(
					R.string.update_vip), userName);
			showTipDialog(context, "Vip提示", message,
					context.getString(R.string.renewal_vip_now),
					context.getString(R.string.alert_cancel), listener, null);
		}
	}

	/**
	 * Not throttled and always hosted on MainActivity; each button gets its own MiuiV5Listener
	 * carrying isFirstShow.
	 */
	public static void showV5TipDialog(boolean isFirstShow) {
		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.setTitle("桌面歌词");
		dialog.setContentView(R.layout.xiaomi_v5_dialog);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "去设置",
				new MiuiV5Listener(MainActivity.getInstance(), isFirstShow));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "知道了",
				new MiuiV5Listener(MainActivity.getInstance(), isFirstShow));
		dialog.show(MainActivity.getInstance().getSupportFragmentManager(),
				"showtip");
	}

	public static BaseDialogFragment showWebviewDialog(String url,
			FragmentActivity context) {
		// The url string becomes the dialog title; the fixed-size fragment uses the webview layout
		// and is returned whether or not isTooFast let it show.
		BaseFixedSizeDialogFragment dialog = new BaseFixedSizeDialogFragment();
		dialog.setTitle(url);
		dialog.setContentView(R.layout.dialog_webview);
		if (!isTooFast()){
			dialog.show(context.getSupportFragmentManager(), "BASE DIALOG");
		}
		return dialog;
	}
	
	/**
	 * synchronized makes checking and setting s_bPromptingWifiLimit one step for concurrent
	 * callers. While the flag is set and the dialog is still attached, further requests return
	 * without building a dialog.
	 */
	public synchronized static void showWifiLimitDialog(final FragmentActivity context, final WifiLimitDialogListener listener) {

		// The tag lookup guards against a flag left set: if the dialog went away without a button
		// press, for example by back since it is cancelable, or was never shown because isTooFast
		// blocked it, no TAG_ONLY_WIFI fragment is found and a new dialog is built.
		if (s_bPromptingWifiLimit
				&& context.getSupportFragmentManager().findFragmentByTag("TAG_ONLY_WIFI") != null){
			return;
		}

		s_bPromptingWifiLimit = true;
		
		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.setTitle("当前2/3G网络");
		dialog.setMessage("连接网络将关闭仅wifi联网，可能会消耗流量，是否连接网络？");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "连接网络",
				new BaseDialogFragment.OnClickListener() {
					@Override
					public void onClick(BaseDialogFragment dialog, int which) {
						if (listener != null){
							listener.WifiLimitDialogListener_OnClick(WifiLimitDialogListener.BUTTON_CONNECT_TO_INTERNET);
						}
						dialog.dismiss();
						// Each handler reports its button, dismisses, then clears the flag; these
						// handlers run later, outside the synchronized method.
						s_bPromptingWifiLimit = false;
					}

				});
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "听本地歌曲",
				new BaseDialogFragment.OnClickListener() {
					@Override
					public void onClick(BaseDialogFragment dialog, int which) {
						if (listener != null){
							listener.WifiLimitDialogListener_OnClick(WifiLimitDialogListener.BUTTON_LISTEN_LOCAL_MUSIC);
						}
						dialog.dismiss();
						s_bPromptingWifiLimit = false;
					}

				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new BaseDialogFragment.OnClickListener() {
					@Override
					public void onClick(BaseDialogFragment dialog, int which) {
						if (listener != null){
							listener.WifiLimitDialogListener_OnClick(WifiLimitDialogListener.BUTTON_CANCEL);
						}
						dialog.dismiss();
						s_bPromptingWifiLimit = false;
					}

				});

		dialog.setCancelable(true);
		if (!isTooFast()){
			dialog.show(context.getSupportFragmentManager(),
				"TAG_ONLY_WIFI");
		}
	}
}
