/*
 * Builds and posts the player's status-bar notification and short ticker notifications through the
 * system NotificationManager. buildNotification assembles a compact and an expanded custom layout
 * whose buttons carry PendingIntents from the intent builder, and it reads the play status and the
 * desk-lyric setting on every call. showNotification, showNotificationWithStatus and
 * startForeground all post under id 67331, so each call replaces the previous player notification,
 * including the foreground one. Download failures use id 67330, and that notification is posted
 * and removed at once.
 */
package cn.zenrevik.mod.notification.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.service.PlayProxy;

import cn.zenrevik.kwmusichd.R;

public class KwNotificationManager {
    private Context context = null;
    private INotificationIntentBuilder intentBuilder = null;
    private long lastNotifyTime = 0;
    private NotificationManager notificationManager = null;
    private RemoteViews remoteViews = null;

    @SuppressLint({"NewApi", "NewApi"})
    private Notification buildNotification(Bitmap bitmap, String title, String artist, String tickerText) {
        // The intent builder maps each code to a PendingIntent. 67333 opens the welcome screen;
        // the others broadcast the previous, next, play/pause, desk-lyric and exit actions that
        // NotificationReceiver handles.
        PendingIntent notificationIntent = this.intentBuilder.buildPendingIntent(67333, this.context);
        PendingIntent previousIntent = this.intentBuilder.buildPendingIntent(67334, this.context);
        PendingIntent nextIntent = this.intentBuilder.buildPendingIntent(67335, this.context);
        PendingIntent playIntent = this.intentBuilder.buildPendingIntent(67336, this.context);
        PendingIntent deskLyricIntent = this.intentBuilder.buildPendingIntent(67337, this.context);
        PendingIntent exitAppIntent = this.intentBuilder.buildPendingIntent(67343, this.context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        builder.setSmallIcon(R.drawable.notify_icon_small);
        builder.setContentTitle(title);
        builder.setContentText(artist);
        builder.setTicker(tickerText);
        builder.setContentIntent(notificationIntent);
        // Ongoing, so the user cannot swipe the player notification away.
        builder.setOngoing(true);
        PlayProxy.Status st = ModMgr.getPlayControl().getStatus();
        boolean deskLyricOpen = ConfMgr.getBoolean("", "desk_lrc_enable", false);
        // From API 11 the compact view is a custom layout. Below that, only the title, artist text
        // and ticker set above are shown.
        if (Build.VERSION.SDK_INT >= 11) {
            RemoteViews notification_normal = new RemoteViews(this.context.getPackageName(), R.layout.statusbar);
            Bitmap normalBitmap = bitmap;
            // Without album art the bundled big icon is used. loadBitmap can still return null
            // when memory runs out, and that null is then set as the image.
            if (normalBitmap == null) {
                normalBitmap = loadBitmap(this.context.getResources(), R.drawable.notify_icon_big);
            }
            notification_normal.setImageViewBitmap(R.id.albumart, normalBitmap);
            notification_normal.setTextViewText(R.id.trackname, title);
            notification_normal.setTextViewText(R.id.artistalbum, artist);
            notification_normal.setImageViewResource(R.id.playpause, PlayProxy.Status.PLAYING == st ? R.drawable.btn_playback_pause : R.drawable.btn_playback_play);
            // The desk-lyric button is visible (0) only while playing, and then shows on or off
            // from the stored setting; otherwise it is gone (8).
            if (PlayProxy.Status.PLAYING == st) {
                notification_normal.setViewVisibility(R.id.desk_lrc_control, 0);
                notification_normal.setImageViewResource(R.id.desk_lrc_control, deskLyricOpen ? R.drawable.desk_lrc_on : R.drawable.desk_lrc_off);
            } else {
                notification_normal.setViewVisibility(R.id.desk_lrc_control, 8);
            }
            notification_normal.setOnClickPendingIntent(R.id.playpause, playIntent);
            notification_normal.setOnClickPendingIntent(R.id.next, nextIntent);
            notification_normal.setOnClickPendingIntent(R.id.desk_lrc_control, deskLyricIntent);
            notification_normal.setOnClickPendingIntent(R.id.exitapp, exitAppIntent);
            builder.setContent(notification_normal);
        }
        Notification notifyBuilder = builder.build();
        // From API 16 an expanded layout is attached as bigContentView. It repeats the compact
        // content and adds the previous-track button, which the compact layout lacks.
        if (Build.VERSION.SDK_INT >= 16) {
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.big_statusbar);
            Bitmap bigBitmap = bitmap;
            if (bigBitmap == null) {
                bigBitmap = loadBitmap(this.context.getResources(), R.drawable.notify_icon_big);
            }
            views.setImageViewBitmap(R.id.albumart, bigBitmap);
            views.setTextViewText(R.id.trackname, title);
            views.setTextViewText(R.id.artistalbum, artist);
            views.setImageViewResource(R.id.playpause, PlayProxy.Status.PLAYING == st ? R.drawable.btn_playback_pause : R.drawable.btn_playback_play);
            if (PlayProxy.Status.PLAYING == st) {
                views.setViewVisibility(R.id.desk_lrc_control, 0);
                views.setImageViewResource(R.id.desk_lrc_control, deskLyricOpen ? R.drawable.desk_lrc_on : R.drawable.desk_lrc_off);
            } else {
                views.setViewVisibility(R.id.desk_lrc_control, 8);
            }
            views.setOnClickPendingIntent(R.id.prev, previousIntent);
            views.setOnClickPendingIntent(R.id.playpause, playIntent);
            views.setOnClickPendingIntent(R.id.next, nextIntent);
            views.setOnClickPendingIntent(R.id.desk_lrc_control, deskLyricIntent);
            views.setOnClickPendingIntent(R.id.exitapp, exitAppIntent);
            notifyBuilder.bigContentView = views;
        }
        return notifyBuilder;
    }

    public KwNotificationManager() {
        this.context = null;
        this.remoteViews = null;
        this.notificationManager = null;
        this.intentBuilder = null;
        this.context = App.getInstance().getApplicationContext();
        this.intentBuilder = new NotificationIntentBuilderImpl();
        // "notification" is the system service name that Context.NOTIFICATION_SERVICE holds.
        this.notificationManager = (NotificationManager) this.context.getSystemService("notification");
        this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.download_notification);
    }

    /**
     * Returns the decoded resource or null. If an OutOfMemoryError reaches this method, it runs a
     * garbage collection and tries once more before giving up.
     */
    private Bitmap loadBitmap(Resources resource, int id) {
        try {
            return decodeBitmap(resource, id);
        } catch (OutOfMemoryError e) {
            // free memory once and retry
            System.gc();
            try {
                return decodeBitmap(resource, id);
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
    }

    private void postNotification(int id, Notification notification, boolean isServiceRunning) {
        // When the flag is set, any notification already posted under this id is cancelled first,
        // so the new one is posted fresh rather than updating it.
        if (isServiceRunning) {
            cancelNotification(id);
        }
        try {
            // Any exception from posting is swallowed, so a failed post goes unnoticed by callers.
            this.notificationManager.notify(id, notification);
        } catch (Exception e) {
        }
    }

    // Shows the text as a ticker only; the notification is removed right after posting.
    private void showTickerNotification(String tickerText) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        builder.setSmallIcon(R.drawable.notify_icon_small);
        builder.setTicker(tickerText);
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, new Intent(), 0);
        builder.setContentIntent(contentIntent);
        postNotification(67330, builder.build(), true);
        cancelNotification(67330);
    }

    private Bitmap decodeBitmap(Resources resource, int id) {
        try {
            return BitmapFactory.decodeResource(resource, id);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public void cancelAll() {
        this.notificationManager.cancelAll();
    }

    public void cancelNotification(int id) {
        this.notificationManager.cancel(id);
    }

    public void startForeground(Service service) {
        if (service != null) {
            int id = 67331;
            // Posts under 67331, the id that showNotification later reuses, so track updates
            // replace this first notification. The title comes from resources, the artist text is
            // empty and the ticker is a fixed string.
            Notification notifyBuilder = buildNotification(null, this.context.getString(R.string.notification_default), "", "听音乐  用示例音乐");
            if (notifyBuilder != null) {
                try {
                    service.startForeground(id, notifyBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onDownloadProgress(DownloadTask task) {
        if (System.currentTimeMillis() - this.lastNotifyTime >= 5000) {
        }
    }

    public void showNotification(Music music, String tickerText) {
        Notification notifyBuilder;
        Bitmap bitmap = null;
        int id = 67331;
        // With no track, the default title from resources and an empty artist line are shown.
        if (music == null) {
            notifyBuilder = buildNotification(null, this.context.getString(R.string.notification_default), "", tickerText);
        } else {
            try {
                // Album art is decoded from the lyrics manager's lyric path. If decoding runs out
                // of memory, the bitmap stays null and buildNotification falls back to the default
                // icon.
                bitmap = BitmapFactory.decodeFile(ModMgr.getLyricsMgr().getLyricPath());
            } catch (OutOfMemoryError e) {
            }
            notifyBuilder = buildNotification(bitmap, music.name, music.artist, tickerText);
        }
        if (notifyBuilder != null) {
            try {
                // Same id as startForeground, so this replaces the foreground notification instead
                // of adding a second one.
                this.notificationManager.notify(id, notifyBuilder);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void showNotificationWithStatus(Music music, String tickerText, LyricsDefine.DownloadStatus downloadStatus) {
        Notification notifyBuilder = null;
        int id = 67331;
        if (music == null) {
            notifyBuilder = buildNotification(null, this.context.getString(R.string.notification_default), "", tickerText);
        } else if (downloadStatus != LyricsDefine.DownloadStatus.BEGIN) {
            notifyBuilder = buildNotification(BitmapFactory.decodeFile(ModMgr.getLyricsMgr().getLyricPath()), music.name, music.artist, tickerText);
        } else {
            notifyBuilder = buildNotification(null, music.name, music.artist, tickerText);
        }
        if (notifyBuilder != null) {
            try {
                this.notificationManager.notify(id, notifyBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelDownloadNotification(DownloadTask task) {
        // 67330 is the id the ticker notifications use; the task argument does not change which
        // notification is cancelled.
        cancelNotification(67330);
    }

    public void showDownloadFailed(DownloadTask task) {
        if (task != null) {
            // The ticker is name-artist plus a fixed failure suffix: title B by artist A gives
            // "B-A" followed by the suffix. A null task shows nothing.
            showTickerNotification(task.music.name + "-" + task.music.artist + " 下载失败");
        }
    }
}
