/*
 * Keeps one process-wide instance that holds only the application context, so an Activity passed
 * in is not retained, and posts through NotificationUtils.
 */
package cn.zenrevik.base.util.newnotification;

import android.content.Context;

import cn.zenrevik.base.util.NotificationUtils;

public class HeadsUpManager {
    private static HeadsUpManager instance;
    private final Context context;

    private HeadsUpManager(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create just one instance; the Context given in
     * later calls is ignored.
     */
    public static synchronized HeadsUpManager getInstant(Context ctx) {
        if (instance == null) {
            instance = new HeadsUpManager(ctx);
        }
        return instance;
    }

    /** Posts it under id, replacing an earlier one with the same id. */
    public void notify(int id, HeadsUp headsUp) {
        NotificationUtils.notify(context, id, headsUp.notification, false);
    }
}
