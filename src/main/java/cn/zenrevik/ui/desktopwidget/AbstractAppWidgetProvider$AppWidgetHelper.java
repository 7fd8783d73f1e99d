/*
 * Builds partial RemoteViews updates for the home-screen widgets of the enclosing provider and
 * sends them out. Each refresh method starts from getRemoteViews, sets only the views it is
 * responsible for, then passes the result to pushUpdate, which sends it to the widget ids
 * registered for the provider's component. The provider supplies the layout, drawables and feature
 * flags through its hooks, so one helper serves every widget kind. The helper also keeps the last
 * cover bitmap so it can be recycled once a newer one has been pushed.
 */
package cn.zenrevik.ui.desktopwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.GraphicsUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.WelcomeActivity;

import cn.zenrevik.kwmusichd.R;

class AbstractAppWidgetProvider$AppWidgetHelper {
    /**
     * Cover bitmap from the last successful refreshPicture. It stays null until a path decodes to
     * an image and is kept only so it can be recycled after a newer bitmap has been pushed.
     */
    private Bitmap lastBitmap;
    /**
     * Owning provider; every layout id, drawable and feature flag used here comes from it.
     */
    final AbstractAppWidgetProvider this$0;

    AbstractAppWidgetProvider$AppWidgetHelper(AbstractAppWidgetProvider abstractAppWidgetProvider) {
        this.this$0 = abstractAppWidgetProvider;
        this.lastBitmap = null;
    }

    /**
     * Each refresh builds a fresh RemoteViews from the layout and links the click handlers; it is
     * pushed as a partial update, so the fields it leaves unset keep what the widget shows.
     */
    private RemoteViews getRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.this$0.getRemoteViewsLayout());
        linkButtons(context, remoteViews);
        return remoteViews;
    }

    /**
     * The cover and title both open WelcomeActivity with the widget type as an extra. Play/pause,
     * next and previous send broadcasts carrying the provider's WIDGET_* actions. Next, previous
     * and mode are wired only when the provider reports those controls.
     */
    private void linkButtons(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setAction("android.intent.action.MAIN");
        intent.putExtra("widget_type", this.this$0.getClassName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 134217728);
        remoteViews.setOnClickPendingIntent(R.id.widget_pic, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_title, pendingIntent);
        Intent intent2 = new Intent(AbstractAppWidgetProvider.WIDGET_TOGGLE_PAUSE);
        intent2.putExtra("play_from_widget", true);
        intent2.putExtra("widget_type", this.this$0.getClassName());
        // The broadcast intents use a request code taken from the widget type. They differ by
        // action, so their PendingIntents stay separate, and each widget kind keeps its own extras.
        remoteViews.setOnClickPendingIntent(R.id.widget_play_button, PendingIntent.getBroadcast(context, this.this$0.getClassName().hashCode(), intent2, 0));
        if (this.this$0.hasNextButton()) {
            Intent intent3 = new Intent(AbstractAppWidgetProvider.WIDGET_NEXT);
            intent3.putExtra("widget_type", this.this$0.getClassName());
            remoteViews.setOnClickPendingIntent(R.id.widget_next_button, PendingIntent.getBroadcast(context, this.this$0.getClassName().hashCode(), intent3, 0));
        }
        if (this.this$0.hasPreButton()) {
            Intent intent4 = new Intent(AbstractAppWidgetProvider.WIDGET_PREV);
            intent4.putExtra("widget_type", this.this$0.getClassName());
            remoteViews.setOnClickPendingIntent(R.id.widget_pre_button, PendingIntent.getBroadcast(context, this.this$0.getClassName().hashCode(), intent4, 0));
        }
        if (this.this$0.hasPlayMode()) {
            // The mode intent has no extras and uses request code 0, so it is identical for every
            // widget kind.
            remoteViews.setOnClickPendingIntent(R.id.widget_mode_button, PendingIntent.getBroadcast(context, 0, new Intent(AbstractAppWidgetProvider.WIDGET_CHANGE_MODE), 0));
        }
    }

    /**
     * Synchronized, so refreshes from the timer and from observers go out one at a time. When
     * mContext has not been set yet, a null context falls back to the application instance. A
     * failure inside AppWidgetManager is logged and not rethrown, so callers never see it.
     */
    private synchronized void pushUpdate(Context context, RemoteViews remoteViews) {
        if (context == null) {
            context = App.getInstance();
        }
        if (context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            try {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(this.this$0.getAppComponentName()), remoteViews);
            } catch (Exception e) {
                LogMgr.error("widget:AppWidgetManager", e.toString());
            }
        }
    }

    /**
     * Starts from the placeholder title, an empty artist, not playing and mode 0, and replaces
     * each default with widgetInfo's value when that value is present and non-empty. A null
     * widgetInfo keeps every default, and isAddInstance is never read. Lyrics, play mode, progress
     * and picture are handed back to the provider, and each of those builds and pushes its own
     * update. One call can therefore push up to five partial updates: lyrics, mode, progress,
     * picture and this method's own update.
     */
    void refreshAll(Context contex, WidgetInfo widgetInfo, boolean isAddInstance) {
        String title = "悦听";
        String artist = "";
        boolean isPlaying = false;
        int mode = 0;
        RemoteViews remoteViews = getRemoteViews(contex);
        if (widgetInfo != null) {
            if (!TextUtils.isEmpty(widgetInfo.getTitle())) {
                title = widgetInfo.getTitle();
            }
            if (!TextUtils.isEmpty(widgetInfo.getArtist())) {
                artist = widgetInfo.getArtist();
            }
            if (widgetInfo.getPos() != -1) {
                widgetInfo.getPos();
            }
            boolean isPlaying2 = widgetInfo.isPlaying();
            mode = widgetInfo.getMode();
            isPlaying = isPlaying2;
        }
        remoteViews.setTextViewText(R.id.widget_title, title);
        if (this.this$0.hasLyrics()) {
            this.this$0.setLyrics();
        }
        // On one-line layouts the artist gets a dash prefix, so "Adele" becomes "—Adele". An empty
        // artist is still written as empty, which clears the text left by the previous song.
        if (!TextUtils.isEmpty(artist)) {
            if (this.this$0.isArtistAndTitleOneLine()) {
                remoteViews.setTextViewText(R.id.widget_artist, "—" + artist);
            } else {
                remoteViews.setTextViewText(R.id.widget_artist, artist);
            }
        } else {
            remoteViews.setTextViewText(R.id.widget_artist, artist);
        }
        if (this.this$0.hasPlayMode()) {
            this.this$0.setPlayModeStatus(mode);
        }
        if (this.this$0.hasProgress()) {
            this.this$0.setProgress();
        }
        // The button shows the action it will trigger next: the pause icon while playing, the play
        // icon otherwise.
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.widget_play_button, this.this$0.getPauseButton());
        } else {
            remoteViews.setImageViewResource(R.id.widget_play_button, this.this$0.getPlayButton());
        }
        // setPicture pushes its own update first; this method's title, artist and button changes
        // follow in the final push.
        this.this$0.setPicture();
        pushUpdate(contex, remoteViews);
    }

    /**
     * play true shows the pause icon and false shows the play icon, matching refreshAll.
     */
    void refreshButton(Context context, boolean play) {
        RemoteViews remoteViews = getRemoteViews(context);
        if (play) {
            remoteViews.setImageViewResource(R.id.widget_play_button, this.this$0.getPauseButton());
        } else {
            remoteViews.setImageViewResource(R.id.widget_play_button, this.this$0.getPlayButton());
        }
        pushUpdate(context, remoteViews);
    }

    /**
     * The default lyric line and the two-line pair are shown one at a time: this method fills the
     * default line and blanks both lines, and refreshLyric does the reverse.
     */
    void refreshDefaultLyric(Context context, String text) {
        RemoteViews remoteViews = getRemoteViews(context);
        remoteViews.setTextViewText(R.id.widget_lyrics_default, text);
        remoteViews.setTextViewText(R.id.widget_lyrics_line1, "");
        remoteViews.setTextViewText(R.id.widget_lyrics_line2, "");
        pushUpdate(context, remoteViews);
    }

    void refreshLyric(Context context, String from, String to) {
        RemoteViews remoteViews = getRemoteViews(context);
        remoteViews.setTextViewText(R.id.widget_lyrics_line1, from);
        remoteViews.setTextViewText(R.id.widget_lyrics_line2, to);
        remoteViews.setTextViewText(R.id.widget_lyrics_default, "");
        pushUpdate(context, remoteViews);
    }

    /**
     * Shows the default picture when there is no path or the provider is stopped. Otherwise it
     * decodes the path and falls back to the default picture when decoding yields null.
     */
    void refreshPicture(Context context, String path) {
        Bitmap bmp = null;
        RemoteViews remoteViews = getRemoteViews(context);
        if (path == null || this.this$0.isStop) {
            remoteViews.setImageViewResource(R.id.widget_pic, this.this$0.getDefaultPic());
        } else {
            if (path != null) {
                bmp = GraphicsUtils.getBitmap(path);
            }
            if (bmp != null) {
                remoteViews.setImageViewBitmap(R.id.widget_pic, bmp);
            } else {
                remoteViews.setImageViewResource(R.id.widget_pic, this.this$0.getDefaultPic());
            }
        }
        pushUpdate(context, remoteViews);
        // The old bitmap is recycled only after the new update has been pushed, and only when a
        // new bitmap replaces it. When the default resource is shown, lastBitmap is left as it is.
        if (bmp != null) {
            if (this.lastBitmap != null && !this.lastBitmap.isRecycled()) {
                this.lastBitmap.recycle();
            }
            this.lastBitmap = bmp;
        }
    }

    /**
     * Pushes nothing when the widget has no mode button. Modes 0 to 3 map to the single, all,
     * circle and random drawables. Any other value pushes an update without touching the button,
     * so its previous icon stays.
     */
    void refreshPlayMode(Context context, int currentmode) {
        if (this.this$0.hasPlayMode()) {
            RemoteViews remoteViews = getRemoteViews(context);
            int mode = currentmode;
            MusicList list = ModMgr.getPlayControl().getPlayList();
            // A radio list always shows the random icon. For example, currentmode 0 with a radio
            // list becomes 3 and gets getRandomModDrawbable.
            if (list != null && list.getType() == ListType.LIST_RADIO) {
                mode = 3;
            }
            switch (mode) {
                case 0:
                    remoteViews.setImageViewResource(R.id.widget_mode_button, this.this$0.getSingleModDrawable());
                    break;
                case 1:
                    remoteViews.setImageViewResource(R.id.widget_mode_button, this.this$0.getAllModDrawable());
                    break;
                case 2:
                    remoteViews.setImageViewResource(R.id.widget_mode_button, this.this$0.getCircleModDrawable());
                    break;
                case 3:
                    remoteViews.setImageViewResource(R.id.widget_mode_button, this.this$0.getRandomModDrawbable());
                    break;
            }
            pushUpdate(context, remoteViews);
        }
    }

    /**
     * progress is on the 0 to 1000 scale that the provider's getProgress produces. The time texts
     * are read straight from the play control, not from progress, and show zero whenever progress
     * is 0 or less. For example, 250 fills a quarter of the bar, and -1 is drawn as an empty bar.
     */
    void refreshProgress(Context context, int progress) {
        RemoteViews remoteViews = getRemoteViews(context);
        if (this.this$0.hasTotalTime()) {
            int time = ModMgr.getPlayControl().getDuration();
            if (progress > 0) {
                remoteViews.setTextViewText(R.id.widget_total_time, StringUtils.getTimeFormatString(time, StringUtils.TimeFormat.Minute));
            } else {
                remoteViews.setTextViewText(R.id.widget_total_time, StringUtils.getTimeFormatString(0, StringUtils.TimeFormat.Minute));
            }
        }
        if (this.this$0.hasUsedTime()) {
            int usedTime = ModMgr.getPlayControl().getCurrentPos();
            if (progress > 0) {
                remoteViews.setTextViewText(R.id.widget_use_time, StringUtils.getTimeFormatString(usedTime, StringUtils.TimeFormat.Minute));
            } else {
                remoteViews.setTextViewText(R.id.widget_use_time, StringUtils.getTimeFormatString(0, StringUtils.TimeFormat.Minute));
            }
        }
        if (progress == -1) {
            remoteViews.setProgressBar(R.id.widget_progress, 1000, 0, false);
        } else {
            remoteViews.setProgressBar(R.id.widget_progress, 1000, progress, false);
        }
        pushUpdate(context, remoteViews);
    }

    /**
     * A null or empty title resets both the title and the artist to the placeholder, with the dash
     * prefix on one-line layouts. A non-empty title leaves the artist untouched.
     */
    void refreshTitle(Context context, String title) {
        RemoteViews remoteViews = getRemoteViews(context);
        if (TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.widget_title, "悦听");
            if (this.this$0.isArtistAndTitleOneLine()) {
                remoteViews.setTextViewText(R.id.widget_artist, "—悦听");
            } else {
                remoteViews.setTextViewText(R.id.widget_artist, "悦听");
            }
        } else {
            remoteViews.setTextViewText(R.id.widget_title, title);
        }
        pushUpdate(context, remoteViews);
    }
}
