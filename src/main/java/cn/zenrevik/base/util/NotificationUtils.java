/*
 * Posts Android status-bar notifications through the system NotificationManager. Download progress
 * is built with NotificationCompat, and push messages go through a HeadsUp builder and
 * HeadsUpManager. Each notification is keyed by one of the fixed IDs below, and notify can cancel
 * the entry for that ID before posting.
 */
package cn.zenrevik.base.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.zenrevik.base.util.newnotification.HeadsUp;
import cn.zenrevik.base.util.newnotification.HeadsUpManager;
import cn.zenrevik.mod.push.PushMsgBody;

import cn.zenrevik.kwmusichd.R;

public class NotificationUtils {
    /**
     * Each feature has its own ID, so one kind never overwrites another, while posting again under
     * the same ID updates the notification already shown.
     */
    public static final int NOTIFICATION_ID_PLAY = 67329;
    public static final int NOTIFICATION_ID_DOWNLOAD = 67330;//下载
    public static final int NOTIFICATION_ID_LOGIN = 67331;
    public static final int NOTIFICATION_ID_WIFISHARE = 67332;
    public static final int NOTIFICATION_ID_PUSHMSG_PLIST = 67333;
    public static final int NOTIFICATION_ID_PUSHMSG_SONG = 67334;
    public static final int NOTIFICATION_ID_PUSHMSG_SKIN = 67335;
    public static final int NOTIFICATION_ID_PUSHMSG_ALBUM = 67336;
    public static final int NOTIFICATION_ID_REALPUSH = 67337;// 接收到的push消息
    public static final int NOTIFICATION_ID_DOWNLOAD_GAME = 67338;

    public static NotificationManager getNotificationManager(Context ctx) {
        // "notification" is the value of Context.NOTIFICATION_SERVICE, so the cast holds.
        return (NotificationManager) ctx.getSystemService("notification");
    }

    public static void notify(Context ctx, int notifyId, Notification notification, boolean replace) {
        // With replace set, the old notification under this ID is removed first, so the new one is
        // posted fresh rather than updated in place.
        if (replace) {
            cancel(ctx, notifyId);
        }
        // Any exception while posting is swallowed: nothing is shown and the caller is not told.
        try {
            getNotificationManager(ctx).notify(notifyId, notification);
        } catch (Exception e) {
        }
    }

    public static void cancel(Context ctx, int notifyId) {
        getNotificationManager(ctx).cancel(notifyId);
    }

    public static NotificationCompat.Builder notifyDownLoad(Context ctx, int downloadNo, String title, String text, boolean ongoing, String ticker, int progress,
            PendingIntent tmpPendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setSmallIcon(R.drawable.notify_download);
        // getBitmap yields null when decoding fails, and then only the small icon is set.
        if (getBitmap(ctx.getResources(), R.drawable.notify_download_big) != null) {
            builder.setLargeIcon(getBitmap(ctx.getResources(), R.drawable.notify_download_big));
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setTicker(ticker);
        builder.setContentIntent(tmpPendingIntent);
        // Progress is a percentage of 100. A value of 0 makes the bar indeterminate, while 35
        // fills it to 35 of 100.
        builder.setProgress(100, progress, progress == 0);
        builder.setOngoing(false);
        // The ongoing argument is passed as the replace flag, so true cancels the previous
        // notification with this downloadNo before posting.
        notify(ctx, downloadNo, builder.build(), ongoing);
        return builder;
    }

    /**
     * Tries the decode a second time if the first raises OutOfMemoryError, and returns null if
     * neither attempt gives a bitmap.
     */
    private static Bitmap getBitmap(Resources res, int resid) {
        Bitmap bitmap = null;
        try {
            bitmap = loadBitmap(res, resid);
        } catch (OutOfMemoryError e) {
            try {
                bitmap = loadBitmap(res, resid);
            } catch (OutOfMemoryError e1) {
            }
        }
        return bitmap;
    }

    private static Bitmap loadBitmap(Resources res, int resid) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(res, resid);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * 主要Push消息
     */
    public static void notifyPushMsg(Context ctx, PendingIntent tmpPendingIntent, PushMsgBody msg, boolean isNoSound) {
        HeadsUp.Builder builder = new HeadsUp.Builder(ctx);
        builder.setContentTitle("SampleTunes");
        builder.setContentText(msg.getContent());
        builder.setSmallIcon(R.drawable.notify_icon_small_push);
        builder.setWhen(System.currentTimeMillis());

        builder.setContentIntent(tmpPendingIntent);

        HeadsUpManager headsUpManager = HeadsUpManager.getInstant(ctx);

        // isNoSound keeps only the default vibration. Otherwise both the default vibration and the
        // default sound are used.
        if (isNoSound) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        }
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        builder.setFlag(Notification.FLAG_AUTO_CANCEL);

        // Every push message is posted under the single ID NOTIFICATION_ID_REALPUSH.
        headsUpManager.notify(NOTIFICATION_ID_REALPUSH, builder.buildHeadUp());
    }

}
