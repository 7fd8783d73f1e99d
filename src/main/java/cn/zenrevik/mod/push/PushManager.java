package cn.zenrevik.mod.push;

import android.content.Context;
import android.os.HandlerThread;

/**
 * Runs the push work of PushService: a worker thread whose PushHandler loads the cached messages
 * and starts the heartbeat and notify timers.
 */
public final class PushManager {
	private static final PushManager instance = new PushManager();
	private static final PushServiceUtils serviceUtils = new PushServiceUtils();

	private Context context;
	private HandlerThread thread;
	private PushHandler handler;

	public static PushManager getInstance() {
		return instance;
	}

	public static PushServiceUtils getServiceUtils() {
		return serviceUtils;
	}

	/** The PushService that runs the push work. */
	public Context getContext() {
		return context;
	}

	public synchronized void init(Context context) {
		this.context = context;
		if (thread != null) {
			return;
		}
		thread = new HandlerThread("push");
		thread.start();
		handler = new PushHandler(thread.getLooper());
		handler.sendEmptyMessage(PushHandler.MSG_LOAD_CACHED);
		handler.sendEmptyMessage(PushHandler.MSG_CANCEL_HEART_TIMER);
		handler.sendEmptyMessage(PushHandler.MSG_CANCEL_NOTIFY_TIMER);
	}

	public synchronized void stop() {
		if (thread == null) {
			return;
		}
		handler.cancelHeartTimer();
		handler.cancelNotifyTimer();
		thread.quit();
		thread = null;
		handler = null;
	}
}
