/*
 * Runs a sleep countdown one second at a time on an Android Handler and sends the remaining
 * seconds to OBSERVER_TIMER observers through MessageManager on each tick. start first cancels any
 * running countdown through stop, then posts a delayed message. Each handled message decrements
 * the count, notifies, and reposts itself until the count reaches zero. At zero, playback is
 * paused and the app exits if requested.
 */
package cn.zenrevik.ui.setting;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.ITimerAboserver;
import cn.zenrevik.kwmusichd.App;

// 和timer不同点，是一个返回每秒剩余时间值的计时器
public class AutoSleep {
	boolean isExit = false;
	Handler handler = null;
	int remainSeconds = 0;

	static private AutoSleep _instance = new AutoSleep();
	private static final int MSG_ID = 100; // 定时器消息id
	private int setTime = 0; // 第一次设置时间的时间值 单位秒

	static public AutoSleep getInstance() {
		return _instance;
	}

	// 返回第一次设置的定时值，
	public int getSetTime() {
		return setTime;
	}

	public int remainSecond() {
		return remainSeconds;
	}

	@SuppressLint("HandlerLeak")
    public void start(int minutes, boolean isExit) {
		// Removes a pending tick so two countdowns cannot stack; stop also reports the old value
		// to observers before zeroing it.
		this.stop();
		this.isExit = isExit;
		remainSeconds = minutes * 60;
		setTime = remainSeconds;
		if (handler == null) {
			// Created once and reused; the no-argument Handler binds to the calling thread's
			// Looper.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == MSG_ID){
						remainSeconds--;
						MessageManager.getInstance().sendImmediate(
								MessageID.OBSERVER_TIMER, new Caller() {
									@Override
									public void call() {
										((ITimerAboserver) ob)
												.ITimerAboserver_onTime(remainSeconds);
									}
								});
						// For example, start(1, ...) sets 60, so the 60th tick reaches 0 and
						// pauses instead of reposting; with minutes 0 the first tick reports -1
						// and pauses.
						if (remainSeconds > 0) {
							handler.sendEmptyMessageDelayed(MSG_ID, 1000);
							LogMgr.d("AutoSleep", String.valueOf(remainSeconds));
						} else {
							ModMgr.getPlayControl().pause();
							LogMgr.d("ajh.exit", "isExit: " + AutoSleep.this.isExit);
							if(AutoSleep.this.isExit) {
								App.getInstance().exitApp();
							}
						}
					}
				}
			};
		}
		handler.sendEmptyMessageDelayed(MSG_ID, 1000);
	}

	public void stop() {
		if (handler != null)
			handler.removeMessages(MSG_ID);

		MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_TIMER,
				new Caller() {
					@Override
					public void call() {
						((ITimerAboserver) ob)
								.ITimerAboserver_onTime(remainSeconds);
					}
				});

		remainSeconds = 0;
	}
}
