package cn.zenrevik.kwmusichd;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.service.MainService;

/**
 * The application: main thread id for MessageManager, foreground state, network changes and the
 * exit of the whole program.
 */
public class App extends Application {
	public static boolean IS_DEBUG = BuildConfig.DEBUG;
	public static boolean IS_FORGROUND = false;
	public static long START_TIME = 0;

	private static App instance;
	private static long mainThreadId;
	private static volatile boolean exiting = false;
	private static boolean forceForground = false;
	private static int resumedActivities = 0;
	private static String appUid = "";

	public static App getInstance() {
		return instance;
	}

	public static long getMainThreadID() {
		return mainThreadId;
	}

	public static boolean isExiting() {
		return exiting;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		START_TIME = System.currentTimeMillis();
		instance = this;
		exiting = false;
		mainThreadId = Thread.currentThread().getId();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				resumedActivities++;
			}

			public void onActivityPaused(Activity a) {
				resumedActivities--;
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final boolean available = NetworkStateUtil.isAvaliable();
				final boolean wifi = NetworkStateUtil.isWifi();
				MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
					public void call() {
						ob.IAppObserver_NetworkStateChanged(available, wifi);
					}
				});
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Device id for requests that name the user ("kid"); DeviceUtils.init has set it before.
	 */
	public static void fetchAppUid() {
		appUid = DeviceUtils.DEVICE_ID == null ? "" : DeviceUtils.DEVICE_ID;
	}

	public static String getAppUid() {
		return appUid;
	}

	/**
	 * Creates the modules the main window needs at once and tells the observers that start-up is
	 * done. The flag is not read.
	 */
	public static void initModMgr(boolean flag) {
		ModMgr.ensureModules();
		ModMgr.getPlayControl();
		ModMgr.getListMgr();
		ModMgr.getLocalMgr();
		ModMgr.getCloudMgr();
		MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
			public void call() {
				ob.IAppObserver_InitFinished();
			}
		});
	}

	public boolean isHorizonal() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * While another app's screen is opened for a result (gallery, crop), the program still counts
	 * as in the foreground.
	 */
	public static void setForceForground(Activity activity, boolean force) {
		forceForground = force;
		updateForgroundState();
	}

	public static void updateForgroundState() {
		final boolean now = forceForground || resumedActivities > 0;
		if (now == IS_FORGROUND) {
			return;
		}
		IS_FORGROUND = now;
		MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
			public void call() {
				if (now) {
					ob.IAppObserver_OnForground();
				} else {
					ob.IAppObserver_OnBackground();
				}
			}
		});
	}

	/**
	 * Tells the observers to prepare, destroys every module, stops the service and ends the
	 * process, whose exiting flag and destroyed modules are never renewed.
	 */
	public void exitApp() {
		if (exiting) {
			return;
		}
		MessageManager.getInstance().send(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
			public void call() {
				ob.IAppObserver_PrepareExitApp();
			}
		});
		exiting = true;
		ModMgr.destroyAll();
		stopService(new Intent(this, MainService.class));
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
