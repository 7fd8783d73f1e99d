package cn.zenrevik.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer on the main looper: after start(interval) the listener's onTimer runs every
 * interval ms until stop(). Starting again restarts it with the new interval.
 */
public class KwTimer {

    public interface Listener {
        void onTimer(KwTimer timer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private int interval;
    private boolean running;

    public KwTimer(Listener listener) {
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(int interval) {
        handler.removeCallbacks(tick);
        this.interval = interval;
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunnig() {
        return running;
    }

    private final Runnable tick = new Runnable() {
        public void run() {
            if (!running) {
                return;
            }
            handler.postDelayed(this, interval);
            if (listener != null) {
                listener.onTimer(KwTimer.this);
            }
        }
    };
}
