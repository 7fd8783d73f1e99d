package cn.zenrevik.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zenrevik.kwmusichd.App;

/**
 * Toasts with the application context, shown on the main thread from any thread.
 */
public class ToastUtil {
    private static Toast last;

    public static void show(String msg) {
        show(msg, false);
    }

    /** Play mode changes replace the toast still on screen, so quick taps show only the last mode. */
    public static void showPlayModeToast(String msg) {
        show(msg, true);
    }

    /** Drag feedback (seek, volume, brightness); each new value replaces the one on screen. */
    public static void showSpecialToast(String msg, int type) {
        show(msg, true);
    }

    public static void showDeskLrcToast(Context ctx, int resId, boolean longTime) {
        show(ctx.getString(resId), false, longTime);
    }

    private static void show(String msg, boolean replace) {
        show(msg, replace, false);
    }

    private static void show(final String msg, final boolean replace, final boolean longTime) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable r = new Runnable() {
            public void run() {
                if (replace && last != null) {
                    last.cancel();
                }
                last = Toast.makeText(App.getInstance(), msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                last.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
