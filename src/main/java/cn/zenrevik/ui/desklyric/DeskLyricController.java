/*
 * Shows a floating lyric overlay over other apps through WindowManager, with a tap-to-open control
 * panel placed above or below the lyrics. init must run first: it builds the window parameters,
 * inflates the lyric view and both panel variants, registers the app, play-control and config
 * observers, and registers the broadcast receiver. After that, app background or foreground events
 * and play-state events add or remove the overlay, and clicks on either panel drive playback,
 * color, text size, locking and hiding. Settings persist in ConfMgr under the desk_lrc_* keys, and
 * release undoes the registrations made by init.
 */
package cn.zenrevik.ui.desklyric;

import java.lang.reflect.Field;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat.Builder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusichd.WelcomeActivity;
import cn.zenrevik.mod.notification.NotificationReceiver;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.PlayProxy.Status;

import cn.zenrevik.kwmusichd.R;

public final class DeskLyricController implements View.OnClickListener, IConfigMgrObserver {

	/**
	 * Text size codes. -1 is the value read when nothing is saved; setLyricSize turns it, and any
	 * value outside 0..2, into LRC_TEXT_SIZE_MID before using or storing it.
	 */
	public static final int LRC_TEXT_SIZE_DEFAULT = -1;
	public static final int LRC_TEXT_SIZE_SMALL = 0;
	public static final int LRC_TEXT_SIZE_MID = 1;
	public static final int LRC_TEXT_SIZE_BIG = 2;

	/**
	 * Color codes 0..4 match the five radio buttons in each panel; -1 is the value read when
	 * nothing is saved and is shown as blue.
	 */
	public static final int LRC_COLOR_DEFAULT = -1;
	public static final int LRC_COLOR_PINK = 0;
	public static final int LRC_COLOR_ORANGE = 1;
	public static final int LRC_COLOR_BLUE = 2;
	public static final int LRC_COLOR_GREEN = 3;
	public static final int LRC_COLOR_PURPLE = 4;

	private static final String TAG = "DeskLyricController";

	private Context mContext;
	/**
	 * These panel layouts are static, so the latest init of any instance replaces the layouts
	 * every instance sees.
	 */
	private static RelativeLayout mLrcPlayControlUp;
	private static RelativeLayout mLrcPlayControlDown;
	private WindowManager mWindowManager;

	/**
	 * Loaded in onPrepare and swapped onto the play/pause buttons by the play-control observer;
	 * they stay null if loading hit OutOfMemoryError.
	 */
	Drawable mDrawablePause;
	Drawable mDrawablePlay;
	/**
	 * Read once in onPrepare; onClick compares the lyric top with half of it to choose which panel
	 * to open.
	 */
	private int mScreenHeight = 0;
	private LayoutInflater inflater;
	private View mLrcControlViewUp;
	private View mLrcControlViewDown;
	private LinearLayout mUpLayout;
	private LinearLayout mDownLayout;
	private RadioButton mRadioPinkUp;
	private RadioButton mRadioOrangeUp;
	private RadioButton mRadioBlueUp;
	private RadioButton mRadioGreenUp;
	private RadioButton mRadioPurpleUp;
	private RadioButton mRadioPinkDown;
	private RadioButton mRadioOrangeDown;
	private RadioButton mRadioBlueDown;
	private RadioButton mRadioGreenDown;
	private RadioButton mRadioPurpleDown;
	private TextView mTsizeBigUp;
	private TextView mTsizeDefaultUp;
	private TextView mTsizeSmallUp;
	private TextView mTsizeBigDown;
	private TextView mTsizeDefaultDown;
	private TextView mTsizeSmallDown;
	/**
	 * Window parameters of the lyric overlay. sendNotification and cancleNotification toggle its
	 * touch flags for locking, and init sets its y from the saved position.
	 */
	private WindowManager.LayoutParams mDeskLrcLayoutParams = new WindowManager.LayoutParams();
	/**
	 * Window parameters shared by both panels; onClick recomputes x and y before each addView.
	 */
	private WindowManager.LayoutParams mLyricControlParams = new WindowManager.LayoutParams();

	private ImageView mOpenUp;
	private ImageView mOpenDown;

	private RelativeLayout mLyricViweLayout;

	/**
	 * Given to mDeskLyricView in init, so onClick treats a view with id 1 as a tap on the lyrics.
	 */
	private static final int DESK_LRC_VIEW_ID = 1;

	private RelativeLayout mDeskLrcView;

	private DeskLyricView mDeskLyricView;
	private ImageView mBgUp1;
	private ImageView mBgUp2;
	private ImageView mBgDown1;
	private ImageView mBgDown2;
	private BroadcastReceiver mNotificationReceiver;
	private Drawable mDrawableOpen1;
	private Drawable mDrawableOpen2;
	private NotificationManager mNotificationManager;
	/**
	 * Shared by sendNotification and cancleNotification, so cancel removes exactly the lock
	 * notification that was posted and a repeated post replaces it.
	 */
	private static final int LOCK_NOTIFICATION_ID = 67585;

	/**
	 * Starts from a fallback of 25 dp in pixels (density 2.0 gives 50), then looks up the
	 * platform's internal status_bar_height dimen by reflection. Any exception along the way
	 * leaves the fallback in place.
	 */
	private int getStatusBarHeight(Context context) {

		int statusBarHeight = (int) (25 * context.getResources()
				.getDisplayMetrics().density);
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogMgr.debug(TAG, "statusBarHeight"+statusBarHeight);
		return statusBarHeight;
	}

	public DeskLyricController(Context context) {
		this.mContext = context;
	}

	public void init() {
		// Created here, registered in onPrepare and unregistered in release, so release expects
		// init to have run.
		mNotificationReceiver=new NotificationReceiver(this);
		// Stored by saveLocationY as the y of the lyric layout below the status bar, in pixels; 100 is used
		// until a position has been saved.
		int locationY = (int) ConfMgr.getLong("",
				"desk_lrc_location_y", 100L);

		mWindowManager = (WindowManager) this.mContext
				.getSystemService(Context.WINDOW_SERVICE);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both the overlay and the panel windows use the same window type, chosen by
		// DeviceUtils.isTclBigPad.
		if(DeviceUtils.isTclBigPad()){
			mDeskLrcLayoutParams.type = LayoutParams.TYPE_TOAST;
		}else{
			mDeskLrcLayoutParams.type = LayoutParams.TYPE_PHONE;
		}
		
		mDeskLrcLayoutParams.format = PixelFormat.TRANSPARENT;
		// FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and FLAG_NOT_TOUCH_MODAL
		// lets touches outside the overlay reach windows behind it.
		mDeskLrcLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, so the saved value
		// is applied directly as the vertical position.
		mDeskLrcLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mDeskLrcLayoutParams.width = LayoutParams.MATCH_PARENT;
		mDeskLrcLayoutParams.height = LayoutParams.WRAP_CONTENT;
		mDeskLrcLayoutParams.x = 0;
		mDeskLrcLayoutParams.y = locationY;

		if(DeviceUtils.isTclBigPad()){
			mLyricControlParams.type = LayoutParams.TYPE_TOAST;
		}else{
			mLyricControlParams.type = LayoutParams.TYPE_PHONE;
		}
		
		mLyricControlParams.format = PixelFormat.TRANSPARENT;
		mLyricControlParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mLyricControlParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLyricControlParams.width = LayoutParams.WRAP_CONTENT;
		mLyricControlParams.height = LayoutParams.WRAP_CONTENT;

		mLyricControlParams.x = 0;
		mLyricControlParams.y = 0;

		// The root of this layout is what onClick measures for panel placement; only the inner
		// desk_lyric_layout is handed to WindowManager.
		mDeskLrcView = (RelativeLayout) inflater.inflate(R.layout.desk_lyricview, null);
		mLyricViweLayout = (RelativeLayout) mDeskLrcView.findViewById(R.id.desk_lyric_layout);
		mDeskLyricView = new DeskLyricView(mContext);
		// This id lets onClick recognise the lyric view among the panel buttons.
		mDeskLyricView.setId(DESK_LRC_VIEW_ID);
		RelativeLayout.LayoutParams lrcParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ScreenUtility.dip2px(mContext, 120));
		mDeskLyricView.setLayoutParams(lrcParams);

		mLyricViweLayout.addView(mDeskLyricView);
		// The touch listener receives both the controller and the lyric view, so it can reach this
		// controller's public methods.
		mLyricViweLayout.setOnTouchListener(new LrcOnTouchListener(this,mDeskLyricView));

		// The "up" panel is the one placed above the lyrics. Both panels wire the same view ids to
		// this listener, so onClick handles a button the same way whichever panel it came from.
		mLrcControlViewUp = inflater.inflate(R.layout.desk_lyric_up, null);
		mBgUp1 = (ImageView) mLrcControlViewUp.findViewById(R.id.bg1);
		mBgUp2 = (ImageView) mLrcControlViewUp.findViewById(R.id.bg2);
		mUpLayout = (LinearLayout) mLrcControlViewUp.findViewById(R.id.upLayout);
		mLrcPlayControlUp = (RelativeLayout) mLrcControlViewUp.findViewById(R.id.controlLayout);
		
		mLrcPlayControlUp.findViewById(R.id.preBtn).setOnClickListener(this);
		mLrcPlayControlUp.findViewById(R.id.nexBtn).setOnClickListener(this);
		mPlayOrPauseUp = (ImageView) mLrcPlayControlUp.findViewById(R.id.pauBtn);
		mPlayOrPauseUp.setOnClickListener(this);
		mOpenUp = (ImageView) mLrcPlayControlUp.findViewById(R.id.open);
		mOpenUp.setOnClickListener(this);
		mLrcPlayControlUp.findViewById(R.id.gotoKW).setOnClickListener(this);

		mUpLayout.findViewById(R.id.lock).setOnClickListener(this);
		mUpLayout.findViewById(R.id.gone).setOnClickListener(this);
		mUpLayout.findViewById(R.id.text_size_big).setOnClickListener(this);
		mUpLayout.findViewById(R.id.text_size_default).setOnClickListener(this);
		mUpLayout.findViewById(R.id.text_size_small).setOnClickListener(this);

		mTsizeBigUp = (TextView) mUpLayout.findViewById(R.id.tv_big);
		mTsizeDefaultUp = (TextView) mUpLayout.findViewById(R.id.tv_default);
		mTsizeSmallUp = (TextView) mUpLayout.findViewById(R.id.tv_small);

		mRadioPinkUp = (RadioButton) mUpLayout.findViewById(R.id.radio_pink);
		mRadioOrangeUp = (RadioButton) mUpLayout.findViewById(R.id.radio_orange);
		mRadioBlueUp = (RadioButton) mUpLayout.findViewById(R.id.radio_blue);
		mRadioGreenUp = (RadioButton) mUpLayout.findViewById(R.id.radio_green);
		mRadioPurpleUp = (RadioButton) mUpLayout
				.findViewById(R.id.radio_purple);
		mRadioPinkUp.setOnClickListener(this);
		mRadioOrangeUp.setOnClickListener(this);
		mRadioBlueUp.setOnClickListener(this);
		mRadioGreenUp.setOnClickListener(this);
		mRadioPurpleUp.setOnClickListener(this);

		// Mirror of the up panel for placement below the lyrics; its options layout uses the same
		// upLayout id.
		mLrcControlViewDown = inflater.inflate(R.layout.desk_lyric_down, null);

		mBgDown1 = (ImageView) mLrcControlViewDown.findViewById(R.id.bg1);
		mBgDown2 = (ImageView) mLrcControlViewDown.findViewById(R.id.bg2);
		mDownLayout = (LinearLayout) mLrcControlViewDown
				.findViewById(R.id.upLayout);
		mLrcPlayControlDown = (RelativeLayout) mLrcControlViewDown.findViewById(R.id.controlLayout);
		mLrcPlayControlDown.findViewById(R.id.preBtn).setOnClickListener(this);
		mLrcPlayControlDown.findViewById(R.id.nexBtn).setOnClickListener(this);
		mPlayOrPauseDown = (ImageView) mLrcPlayControlDown.findViewById(R.id.pauBtn);
		mPlayOrPauseDown.setOnClickListener(this);
		mOpenDown = (ImageView) mLrcPlayControlDown.findViewById(R.id.open);
		mOpenDown.setOnClickListener(this);
		mLrcPlayControlDown.findViewById(R.id.gotoKW).setOnClickListener(this);

		mDownLayout.findViewById(R.id.lock).setOnClickListener(this);
		mDownLayout.findViewById(R.id.gone).setOnClickListener(this);
		mDownLayout.findViewById(R.id.text_size_big).setOnClickListener(this);
		mDownLayout.findViewById(R.id.text_size_default).setOnClickListener(this);
		mDownLayout.findViewById(R.id.text_size_small).setOnClickListener(this);

		mTsizeBigDown = (TextView) mDownLayout
				.findViewById(R.id.tv_big);
		mTsizeDefaultDown = (TextView) mDownLayout
				.findViewById(R.id.tv_default);
		mTsizeSmallDown = (TextView) mDownLayout
				.findViewById(R.id.tv_small);

		mRadioPinkDown = (RadioButton) mDownLayout.findViewById(R.id.radio_pink);
		mRadioOrangeDown = (RadioButton) mDownLayout
				.findViewById(R.id.radio_orange);
		mRadioBlueDown = (RadioButton) mDownLayout.findViewById(R.id.radio_blue);
		mRadioGreenDown = (RadioButton) mDownLayout
				.findViewById(R.id.radio_green);
		mRadioPurpleDown = (RadioButton) mDownLayout
				.findViewById(R.id.radio_purple);
		mRadioPinkDown.setOnClickListener(this);
		mRadioOrangeDown.setOnClickListener(this);
		mRadioBlueDown.setOnClickListener(this);
		mRadioGreenDown.setOnClickListener(this);
		mRadioPurpleDown.setOnClickListener(this);

		// attachMsg registers the observers, and onPrepare then loads the drawables they set and
		// registers the broadcast receiver.
		attachMsg();

		onPrepare();
	}

	/**
	 * Reverses attachMsg and the receiver registration from onPrepare. Windows that are still
	 * attached are left in place.
	 */
	public void release() {
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, appObserver);
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_CONF, this);
		mContext.unregisterReceiver(mNotificationReceiver);
	}

	private void onPrepare() {
		try{
			// An OutOfMemoryError here is swallowed, leaving the fields null;
			// setImageDrawable(null) then just clears the button image.
			mDrawablePause = this.mContext.getResources().getDrawable(R.drawable.desk_lyric_player_pause);
			mDrawablePlay = this.mContext.getResources().getDrawable(R.drawable.desk_lyric_player_play);
			mDrawableOpen1 = this.mContext.getResources().getDrawable(R.drawable.desk_lyric_open1);
			mDrawableOpen2 = this.mContext.getResources().getDrawable(R.drawable.desk_lyric_open2);
		}catch(OutOfMemoryError error){
			error.printStackTrace();
		}
		// Taken once, so a later rotation does not update the half-screen threshold used by
		// onClick.
		mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// NotificationReceiver handles these actions. The lock action is the same one the
		// PendingIntent in sendNotification broadcasts.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("kuwo.musichd.desklrc.lock");
		mIntentFilter.addAction("kuwo.musichd.desklrc.enable");
		mIntentFilter.addAction("kuwo.musichd.next");
		mIntentFilter.addAction("kuwo.musichd.pre");
		mIntentFilter.addAction("kuwo.musichd.playing");
		mIntentFilter.addAction("kuwo.musichd.exitapp");
		mContext.registerReceiver(this.mNotificationReceiver, mIntentFilter);

	}

	/**
	 * Keeps isHome in step with the app's background state; addLyricView shows nothing unless
	 * isHome is true.
	 */
	private AppObserver appObserver = new AppObserver() {
		@Override
		public void IAppObserver_OnBackground() {
			LogMgr.info(TAG, "IAppObserver_OnBackground");
			isHome = true;
			addLyricView();
		};

		@Override
		public void IAppObserver_OnForground() {
			LogMgr.info(TAG, "IAppObserver_OnForground");
			isHome = false;
			removeLyricView();
		};
	};

	/**
	 * Starting or continuing playback shows the pause icon and tries to show the overlay, while
	 * pausing shows the play icon and hides the overlay.
	 */
	private PlayControlObserver playControlObserver = new PlayControlObserver() {

		@Override
		public void IPlayControlObserver_Continue() {
			LogMgr.info(TAG, "IPlayControlObserver_Continue");
			mPlayOrPauseUp.setImageDrawable(mDrawablePause);
			mPlayOrPauseDown.setImageDrawable(mDrawablePause);
			addLyricView();
		};

		@Override
		public void IPlayControlObserver_Pause() {
			LogMgr.info(TAG, "IPlayControlObserver_Pause");
			mPlayOrPauseUp.setImageDrawable(mDrawablePlay);
			mPlayOrPauseDown.setImageDrawable(mDrawablePlay);
			removeLyricView();
		}

		@Override
		public void IPlayControlObserver_RealPlay(Music music) {
			LogMgr.info(TAG, "IPlayControlObserver_Play");
			mPlayOrPauseUp.setImageDrawable(mDrawablePause);
			mPlayOrPauseDown.setImageDrawable(mDrawablePause);
			addLyricView();
		}
	};

	/**
	 * Each registration here has a matching unregister in release; the config registration is what
	 * delivers IConfigMgrObserver_ItemChanged.
	 */
	public void attachMsg() {
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, appObserver);
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CONF, this);
	}

	/**
	 * Shows the overlay only when desk_lrc_enable is true, the app is in the background, the
	 * player is PLAYING or BUFFERING, and the overlay is not already attached. It then applies the
	 * saved lock state and resumes the lyric view.
	 */
	public void addLyricView() {
		LogMgr.info(TAG, "addLyricView");
		boolean isShow = ConfMgr.getBoolean("",
				"desk_lrc_enable", false);
		boolean isLock=ConfMgr.getBoolean("","desk_lrc_lock_status", false);
		if (isShow && isHome) {
			PlayProxy.Status mStatus = ModMgr.getPlayControl().getStatus();
			// isShown is false while the layout is detached, which keeps this from adding the same
			// view twice.
			if ((PlayProxy.Status.PLAYING == mStatus || PlayProxy.Status.BUFFERING == mStatus)&& !this.mLyricViweLayout.isShown()) {
				try{
					// An addView failure is only logged, and the lock handling and resume below
					// still run.
					mWindowManager.addView(mLyricViweLayout,mDeskLrcLayoutParams);
				}catch (Exception e) {
					LogMgr.info(TAG,e.getMessage());
				}
				// This runs after addView because both branches call updateViewLayout on the
				// overlay. Re-posting here restores the untouchable flags that a fresh add does
				// not carry.
				if(isLock){
					sendNotification(R.string.desk_lyric_islock_title,R.string.desk_lyric_islock_message,R.drawable.desk_lytic_notification_locked);
				}else{
					cancleNotification();
				}
				mDeskLyricView.resume();
			}
		}
	}

	/**
	 * 
	 * @param title
	 *            通知中显示的信息
	 */
	public void sendNotification(int title, int msg,int icon) {
		// Locking first removes any open panel and then adds FLAG_NOT_TOUCHABLE, so touches pass
		// through the lyrics. A failure, such as the overlay not being attached, is printed and
		// the notification is still posted.
		try {
			if(mLrcControlViewUp.isShown()){
				mWindowManager.removeView(mLrcControlViewUp);
			}
			if(mLrcControlViewDown.isShown()){
				mWindowManager.removeView(mLrcControlViewDown);
			}
			this.mDeskLrcLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_NOT_TOUCHABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mWindowManager.updateViewLayout(mLyricViweLayout,mDeskLrcLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mNotificationManager = (NotificationManager) this.mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setAction("kuwo.musichd.desklrc.lock");
		// Request code 0 with an identical intent yields the same PendingIntent each time; tapping
		// the notification broadcasts the lock action.
		PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, 0);
		Builder builder = new Builder(mContext);
		builder.setSmallIcon(R.drawable.desk_lytic_notification_locked);
		builder.setContentTitle(this.mContext.getString(title));
		builder.setContentText(this.mContext.getString(msg));
		builder.setContentIntent(pendIntent);
		// Ongoing notifications cannot be swiped away, so the notification stays until
		// cancleNotification removes it.
		builder.setOngoing(true);
		Notification n = builder.build();
		mNotificationManager.notify(LOCK_NOTIFICATION_ID, n);
	}

	/**
	 * Restores touchable flags only if the overlay is attached, then cancels the lock
	 * notification. The manager is fetched here if sendNotification never ran, and any exception
	 * is printed rather than thrown.
	 */
	public void cancleNotification() {
		try {
			if(mLyricViweLayout.isShown()){
				this.mDeskLrcLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				mWindowManager.updateViewLayout(mLyricViweLayout, mDeskLrcLayoutParams);
			}
			if (null == mNotificationManager) {
				mNotificationManager = (NotificationManager) this.mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			this.mNotificationManager.cancel(LOCK_NOTIFICATION_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return 桌面歌词父布局，未显示时为null
	 */
	public RelativeLayout getDeskLrcView() {
		// Returns null whenever the layout is detached or not visible.
		if (mLyricViweLayout.isShown()) {
			return mLyricViweLayout;
		}
		return null;
	}

	/**
	 * Stores the layout's on-screen top minus the status bar height, and only while it is shown,
	 * because a detached view has no screen position. Example: a top at 300 px with a 50 px status
	 * bar saves 250, which init later uses as the window y.
	 */
	public void saveLocationY() {
		if (mLyricViweLayout.isShown()) {
			int[] location = new int[2];
			mLyricViweLayout.getLocationOnScreen(location);
			ConfMgr.setLongValue("","desk_lrc_location_y", location[1] - getStatusBarHeight(mContext),false);
		}
	}
	
	public WindowManager.LayoutParams getLayoutParams(){
		return mDeskLrcLayoutParams;
	}
	
	/**
	 * Removes whichever panel is attached; calling it with neither shown does nothing.
	 */
	public void removeLrcControlView(){
		if(mLrcControlViewUp.isShown()){
			mWindowManager.removeView(mLrcControlViewUp);
		}
		if(mLrcControlViewDown.isShown()){
			mWindowManager.removeView(mLrcControlViewDown);
		}
	}
	
	/**
	 * Fetches the service lazily, so it works even if init has not yet set mWindowManager;
	 * onPrepare uses it for the screen height.
	 */
	public WindowManager getWindowManager(){
		if(mWindowManager==null){
			mWindowManager =  (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * The position is saved before removeView because the view must be attached to report its
	 * location. The lock notification is cancelled but desk_lrc_lock_status is left set, so the
	 * next addLyricView posts it again. Open panels are removed too, and the lyric view is paused.
	 */
	public void removeLyricView() {
		LogMgr.info(TAG, "removeLyricView");
		if (this.mLyricViweLayout.isShown()) {
			saveLocationY();
			if (ConfMgr.getBoolean("","desk_lrc_lock_status", false)) {
				cancleNotification();
			}
			mWindowManager.removeView(mLyricViweLayout);
			if (this.mLrcControlViewUp.isShown()) {
				mWindowManager.removeView(mLrcControlViewUp);
			}
			if (this.mLrcControlViewDown.isShown()) {
				mWindowManager.removeView(mLrcControlViewDown);
			}
			mDeskLyricView.pause();
		}
	}

	private void setColorTagVisibility(int position) {
		// 超出范围的颜色按蓝色显示，选中状态和保存的值仍用原值
		mDeskLyricView.setLrcColor(position >= 0 && position <= 4 ? position : LRC_COLOR_BLUE);
		// Only one radio per panel is checked, and both panels get the same choice so they agree
		// whichever one is opened next.
		switch (position) {
		case LRC_COLOR_DEFAULT:
		case LRC_COLOR_BLUE:
			mRadioPinkUp.setChecked(false);
			mRadioOrangeUp.setChecked(false);
			mRadioBlueUp.setChecked(true);
			mRadioGreenUp.setChecked(false);
			mRadioPurpleUp.setChecked(false);

			mRadioPinkDown.setChecked(false);
			mRadioOrangeDown.setChecked(false);
			mRadioBlueDown.setChecked(true);
			mRadioGreenDown.setChecked(false);
			mRadioPurpleDown.setChecked(false);

			break;

		case LRC_COLOR_PINK:

			mRadioPinkUp.setChecked(true);
			mRadioOrangeUp.setChecked(false);
			mRadioBlueUp.setChecked(false);
			mRadioGreenUp.setChecked(false);
			mRadioPurpleUp.setChecked(false);

			mRadioPinkDown.setChecked(true);
			mRadioOrangeDown.setChecked(false);
			mRadioBlueDown.setChecked(false);
			mRadioGreenDown.setChecked(false);
			mRadioPurpleDown.setChecked(false);
			break;

		case LRC_COLOR_ORANGE:

			mRadioPinkUp.setChecked(false);
			mRadioOrangeUp.setChecked(true);
			mRadioBlueUp.setChecked(false);
			mRadioGreenUp.setChecked(false);
			mRadioPurpleUp.setChecked(false);

			mRadioPinkDown.setChecked(false);
			mRadioOrangeDown.setChecked(true);
			mRadioBlueDown.setChecked(false);
			mRadioGreenDown.setChecked(false);
			mRadioPurpleDown.setChecked(false);
			break;

		case LRC_COLOR_GREEN:

			mRadioPinkUp.setChecked(false);
			mRadioOrangeUp.setChecked(false);
			mRadioBlueUp.setChecked(false);
			mRadioGreenUp.setChecked(true);
			mRadioPurpleUp.setChecked(false);

			mRadioPinkDown.setChecked(false);
			mRadioOrangeDown.setChecked(false);
			mRadioBlueDown.setChecked(false);
			mRadioGreenDown.setChecked(true);
			mRadioPurpleDown.setChecked(false);
			break;

		case LRC_COLOR_PURPLE:

			mRadioPinkUp.setChecked(false);
			mRadioOrangeUp.setChecked(false);
			mRadioBlueUp.setChecked(false);
			mRadioGreenUp.setChecked(false);
			mRadioPurpleUp.setChecked(true);

			mRadioPinkDown.setChecked(false);
			mRadioOrangeDown.setChecked(false);
			mRadioBlueDown.setChecked(false);
			mRadioGreenDown.setChecked(false);
			mRadioPurpleDown.setChecked(true);
			break;
		default:
			break;
		}
		
		// Stores the raw position, so a -1 default read in onClick is written back as -1.
		ConfMgr.setLongValue("", "desk_lrc_text_color", position,false);
	}

	/**
	 * Example: a saved -1 or an out-of-range 5 becomes 1 (MID); that clamped value is what the
	 * lyric view, the highlight and the stored setting all receive.
	 */
	private void setLyricSize(int position) {
		if(position < 0 || position > 2){
			position=LRC_TEXT_SIZE_MID;
		}
		
		mDeskLyricView.setTextSize(position);
		Resources res = mContext.getResources();
		int white=res.getColor(R.color.white);
		int grayColor=res.getColor(R.color.desk_lyric_tsize);
		// The selected label gets the selection background and gray text, while the others have
		// their background cleared with resource 0 and get white text, in both panels.
		switch(position){
		case LRC_TEXT_SIZE_BIG:
			mTsizeBigDown.setBackgroundResource(R.drawable.desk_lyric_textsize_sel);
			mTsizeBigUp.setBackgroundResource(R.drawable.desk_lyric_textsize_sel);
			mTsizeBigUp.setTextColor(grayColor);
			mTsizeBigDown.setTextColor(grayColor);
			
			mTsizeDefaultUp.setBackgroundResource(0);
			mTsizeDefaultDown.setBackgroundResource(0);
			mTsizeDefaultUp.setTextColor(white);
			mTsizeDefaultDown.setTextColor(white);
			
			mTsizeSmallDown.setBackgroundResource(0);
			mTsizeSmallUp.setBackgroundResource(0);
			mTsizeSmallUp.setTextColor(white);
			mTsizeSmallDown.setTextColor(white);
			break;
			
		case LRC_TEXT_SIZE_SMALL:
			mTsizeBigDown.setBackgroundResource(0);
			mTsizeBigUp.setBackgroundResource(0);
			mTsizeBigUp.setTextColor(white);
			mTsizeBigDown.setTextColor(white);
			
			mTsizeDefaultUp.setBackgroundResource(0);
			mTsizeDefaultDown.setBackgroundResource(0);
			mTsizeDefaultUp.setTextColor(white);
			mTsizeDefaultDown.setTextColor(white);
			
			mTsizeSmallDown.setBackgroundResource(R.drawable.desk_lyric_textsize_sel);
			mTsizeSmallUp.setBackgroundResource(R.drawable.desk_lyric_textsize_sel);
			mTsizeSmallUp.setTextColor(grayColor);
			mTsizeSmallDown.setTextColor(grayColor);
			break;
			
		case LRC_TEXT_SIZE_DEFAULT:
		case LRC_TEXT_SIZE_MID:
			
			mTsizeBigDown.setBackgroundResource(0);
			mTsizeBigUp.setBackgroundResource(0);
			mTsizeBigUp.setTextColor(white);
			mTsizeBigDown.setTextColor(white);
			
			mTsizeDefaultUp.setBackgroundResource(R.drawable.desk_lyric_textsize_sel);
			mTsizeDefaultDown.setBackgroundResource(R.drawable.desk_lyric_textsize_sel);
			mTsizeDefaultUp.setTextColor(grayColor);
			mTsizeDefaultDown.setTextColor(grayColor);
			
			mTsizeSmallDown.setBackgroundResource(0);
			mTsizeSmallUp.setBackgroundResource(0);
			mTsizeSmallUp.setTextColor(white);
			mTsizeSmallDown.setTextColor(white);
			break;
		}
		
		ConfMgr.setLongValue("", "desk_lrc_text_size", position,false);
	}

	/**
	 * Play/pause buttons of the two panels, set in init; the play-control observer swaps their
	 * icons.
	 */
	ImageView mPlayOrPauseUp;
	ImageView mPlayOrPauseDown;

	@Override
	public void onClick(View v) {
		IPlayControl mPlayControl = ModMgr.getPlayControl();
		switch (v.getId()) {
		case DESK_LRC_VIEW_ID:
			// A tap on the lyrics toggles the panel: if either panel is open it is removed and
			// nothing else happens.
			if (mLrcControlViewUp.isShown()) {
				mWindowManager.removeView(mLrcControlViewUp);
				break;
			}
			if (mLrcControlViewDown.isShown()) {
				mWindowManager.removeView(mLrcControlViewDown);
				break;
			}
			int[] location = new int[2];
			mDeskLrcView.getLocationOnScreen(location);
			
			// 歌词在屏幕下半部时控制面板显示在歌词上方，否则显示在歌词下方
			if(location[1]>mScreenHeight/2){
				mLyricControlParams.x = 0;
				// The up panel is placed ScreenUtility.dip2px(115) pixels above the lyric top.
				mLyricControlParams.y = location[1]-ScreenUtility.dip2px(115);
				mWindowManager.addView(this.mLrcControlViewUp,mLyricControlParams);
				// The open button's icon follows whether the expanded background bg2 is currently
				// shown.
				if(mBgUp2.isShown()){
					mOpenUp.setImageDrawable(mDrawableOpen2);
				}else{
					mOpenUp.setImageDrawable(mDrawableOpen1);
				}
			}else{
				mLyricControlParams.x = 0;
				// The down panel starts right at the bottom edge of the lyric layout: its top plus
				// its height.
				mLyricControlParams.y = location[1] + mDeskLrcView.getHeight();
				mWindowManager.addView(this.mLrcControlViewDown,mLyricControlParams);
				if(mBgDown2.isShown()){
					mOpenDown.setImageDrawable(mDrawableOpen1);
				}else{
					mOpenDown.setImageDrawable(mDrawableOpen2);
				}
			}
			
			break;
		case R.id.gotoKW:
			// Sends the unlock broadcast, then brings the launcher activity forward;
			// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
			mContext.sendBroadcast(new Intent("com.kuwo.player.intent.action.unlock"));
			Intent intent = new Intent();
			intent.setClass(mContext, WelcomeActivity.class);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			break;
		case R.id.preBtn:
			mPlayControl.playPrev();
			break;
		case R.id.pauBtn:
			// Only PAUSE and PLAYING act, so a tap while BUFFERING or in any other state does
			// nothing. The icon changes later through the play-control observer.
			Status status = mPlayControl.getStatus();
			if (Status.PAUSE == status) {
				mPlayControl.continuePlay();
			}
			if (Status.PLAYING == status) {
				mPlayControl.pause();
			}
			break;
		case R.id.nexBtn:
			mPlayControl.playNext();
			break;
		case R.id.radio_pink:
			setColorTagVisibility(LRC_COLOR_PINK);
			break;
		case R.id.radio_orange:
			setColorTagVisibility(LRC_COLOR_ORANGE);
			break;
		case R.id.radio_blue:
			setColorTagVisibility(LRC_COLOR_BLUE);
			break;
		case R.id.radio_green:
			setColorTagVisibility(LRC_COLOR_GREEN);
			break;
		case R.id.radio_purple:
			setColorTagVisibility(LRC_COLOR_PURPLE);
			break;
		// Sets desk_lrc_lock_status so that later calls to addLyricView post the lock again.
		case R.id.lock:
			sendNotification(R.string.desk_lyric_islock_title,R.string.desk_lyric_islock_message,R.drawable.desk_lytic_notification_locked);
			ToastUtil.showDeskLrcToast(mContext, R.string.desk_lyric_notification_msg, true);
			ConfMgr.setBoolValue("","desk_lrc_lock_status", true,true);
			break;
		// With desk_lrc_enable false, addLyricView will not show the overlay again; the config
		// observer below also reacts to this key.
		case R.id.gone:
			removeLyricView();
			ToastUtil.showDeskLrcToast(mContext, R.string.desk_lyric_lock_tip, true);
			ConfMgr.setBoolValue("", "desk_lrc_enable", false,true);
			break;
			
		case R.id.text_size_big:
			setLyricSize(LRC_TEXT_SIZE_BIG);
			break;
		case R.id.text_size_default:
			setLyricSize(LRC_TEXT_SIZE_MID);
			break;
		case R.id.text_size_small:
			setLyricSize(LRC_TEXT_SIZE_SMALL);
			break;
		// Expands or collapses the options area of both panels together. Expanding re-applies the
		// saved color and size, so the radios and size labels match the stored settings.
		case R.id.open:{
			if(mBgUp2.isShown()||mBgDown2.isShown()){
				mUpLayout.setVisibility(View.GONE);
				mBgUp2.setVisibility(View.GONE);
				mBgUp1.setVisibility(View.VISIBLE);
				
				mDownLayout.setVisibility(View.GONE);
				mBgDown2.setVisibility(View.GONE);
				mBgDown1.setVisibility(View.VISIBLE);
				if(mLrcControlViewUp.isShown()){
					mOpenUp.setImageDrawable(mDrawableOpen1);
				}else{
					mOpenDown.setImageDrawable(mDrawableOpen2);
				}
			}else{
				mOpenUp.setImageDrawable(mDrawableOpen2);
				// setColorTagVisibility also writes the value back, so a missing setting is stored
				// as -1 here.
				setColorTagVisibility((int)ConfMgr.getLong("", "desk_lrc_text_color", LRC_COLOR_DEFAULT));
				mUpLayout.setVisibility(View.VISIBLE);
				mBgUp2.setVisibility(View.VISIBLE);
				mBgUp1.setVisibility(View.GONE);
				
				mOpenDown.setImageDrawable(mDrawableOpen2);
				mDownLayout.setVisibility(View.VISIBLE);
				mBgDown2.setVisibility(View.VISIBLE);
				mBgDown1.setVisibility(View.GONE);
				
				// A missing size reads as -1, is clamped to MID and is stored as 1.
				setLyricSize((int)ConfMgr.getLong("", "desk_lrc_text_size", LRC_TEXT_SIZE_DEFAULT));
				
				if (mLrcControlViewUp.isShown()) {
					mOpenUp.setImageDrawable(mDrawableOpen2);
				}else{
					mOpenDown.setImageDrawable(mDrawableOpen1);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void IConfigMgrObserver_ItemChanged(String section,String configName) {
		if (configName.equals("desk_lrc_enable")) {
			Music music = ModMgr.getPlayControl().getCurrentMusic();
			ModMgr.getNotificationMgr().showNotification(music, null);
		}
	}

	@Override
	public void IConfigMgrObserver_UpdateFinish(boolean isChanged) {

	}

	/**
	 * False until the app first goes to the background; only appObserver changes it.
	 */
	boolean isHome=false;
}
