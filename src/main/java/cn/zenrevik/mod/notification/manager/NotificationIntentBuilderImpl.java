/*
 * Maps a numeric code to the PendingIntent a notification control needs. One code opens the
 * welcome activity as the launcher entry, five others broadcast fixed action strings that
 * NotificationReceiver dispatches, and any other code yields null, which the caller then attaches
 * as is.
 */
package cn.zenrevik.mod.notification.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.kwmusichd.WelcomeActivity;

public class NotificationIntentBuilderImpl implements INotificationIntentBuilder {
    @Override // cn.zenrevik.mod.notification.manager.INotificationIntentBuilder
    public PendingIntent buildPendingIntent(int iconStyle, Context context) {
        switch (iconStyle) {
            case 67333:
                // The MAIN action with the LAUNCHER category matches a home-screen launch, so
                // tapping the notification opens the app the same way, under request code 1.
                Intent notificationIntent = new Intent(context, WelcomeActivity.class);
                notificationIntent.addCategory("android.intent.category.LAUNCHER");
                notificationIntent.setAction("android.intent.action.MAIN");
                // FLAG_UPDATE_CURRENT refreshes an existing matching intent rather than duplicating
                // it.
                return PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            case 67334:
                // All five broadcasts use request code 0 but different actions, so intent matching
                // keeps each one a separate PendingIntent instead of one overwriting another.
                return PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd.pre"), PendingIntent.FLAG_UPDATE_CURRENT);
            case 67335:
                return PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd.next"), PendingIntent.FLAG_UPDATE_CURRENT);
            case 67336:
                return PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd.playing"), PendingIntent.FLAG_UPDATE_CURRENT);
            case 67337:
                return PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd.desklrc.enable"), PendingIntent.FLAG_UPDATE_CURRENT);
            case 67343:
                return PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd.exitapp"), PendingIntent.FLAG_UPDATE_CURRENT);
            default:
                return null;
        }
    }
}
