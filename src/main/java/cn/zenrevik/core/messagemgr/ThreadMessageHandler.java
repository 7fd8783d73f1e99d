package cn.zenrevik.core.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A worker thread with its own looper; Runners posted to getHandler() run there in order.
 */
public final class ThreadMessageHandler {
	private final HandlerThread thread;
	private final Handler handler;

	public ThreadMessageHandler(String name) {
		thread = new HandlerThread(name);
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public Handler getHandler() {
		return handler;
	}
}
