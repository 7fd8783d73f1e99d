/*
 * Configures the large variant built on TclAppWidgetProvider, which already supplies the play,
 * pause and play-mode drawables. This class adds only the layout, the default picture and the
 * display switches. Progress, total time, used time, artist, title, play mode and next are on;
 * lyrics and previous are off, and the one-line hook answers false. As in the other providers,
 * init runs initAttach once per process through a static flag. exit calls the base exit before
 * clearing that flag, so a later init attaches again.
 */
package cn.zenrevik.ui.desktopwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusichd.App;

import cn.zenrevik.kwmusichd.R;

public class LargeTclAppWidgetProvider extends TclAppWidgetProvider {
    public static LargeTclAppWidgetProvider _instance = null;
    /**
     * Static per class, so this flag is separate from the ones in the other provider classes.
     */
    private static boolean isAttachMessage = false;

    /**
     * Lazily creates the shared instance under the class lock; system-created receiver objects are
     * distinct from it.
     */
    public static synchronized AbstractAppWidgetProvider getInstance() {
        if (_instance == null) {
            _instance = new LargeTclAppWidgetProvider();
        }

        return _instance;
    }

    @Override
    protected ComponentName getAppComponentName() {
        // Uses getClass rather than a class literal, so a subclass would report its own name here.
        return new ComponentName(App.getInstance().getPackageName(), getClass().getName());
    }

    @Override
    protected String getClassName() {
        // Gives LargeTclAppWidgetProvider for this class itself.
        return getClass().getSimpleName();
    }

    @Override
    protected int getDefaultPic() {
        return R.drawable.widget_large_pic_default;
    }

    @Override
    protected int getRemoteViewsLayout() {
        return R.layout.widget_tcl_large;
    }

    @Override
    protected boolean hasProgress() {
        return true;
    }
    /**
     * Among these files, only this variant overrides the total-time and used-time hooks, and it
     * turns both on alongside hasProgress.
     */
    @Override
    protected boolean hasTotalTime() {
        return true;
    }
    @Override
    protected boolean hasUsedTime() {
        return true;
    }

    @Override
    protected boolean hasArtist() {
        return true;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected boolean hasPlayMode() {
        return true;
    }

    @Override
    protected boolean hasLyrics() {
        return false;
    }

    @Override
    protected boolean hasPreButton() {
        return false;
    }

    @Override
    protected boolean hasNextButton() {
        return true;
    }

    @Override
    protected boolean isArtistAndTitleOneLine() {
        return false;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        LogMgr.e("widget", "init invoke");
        // Passes true for this key here, and false for the same key in onDisabled.
        ConfMgr.getBoolean("", "key_kw_widget_big_is_exist", true,
                false);
        if (!isAttachMessage) {
            initAttach();
            isAttachMessage = true;
        }
    }

    @Override
    public void onDisabled(Context context) {
        // release runs before the ConfMgr call and the base onDisabled.
        release();
        ConfMgr.getBoolean("", "key_kw_widget_big_is_exist", false, false);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void ILyricObserver_BackgroundPic_Changed(String filePath, boolean fromFestival, boolean isThemePic,
                                                     boolean hasBackgroudPic) {
    }

    @Override
    public void exit() {
        // The base exit runs first; the flag is cleared only after it.
        super.exit();
        isAttachMessage = false;
    }
}
