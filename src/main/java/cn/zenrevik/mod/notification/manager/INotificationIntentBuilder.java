package cn.zenrevik.mod.notification.manager;

import android.app.PendingIntent;
import android.content.Context;

/**
 * The PendingIntent behind each notification button, by request code.
 */
public interface INotificationIntentBuilder {
    PendingIntent buildPendingIntent(int code, Context context);
}
