/*
 * Configures the smallest widget variant on TclAppWidgetProvider. Only artist and title are on;
 * progress, play mode, lyrics, previous and next are all off, and the one-line hook answers false.
 * Play and pause drawables come from the parent. init passes the key with true to ConfMgr and runs
 * initAttach once per process behind a static flag. exit runs the base exit and then clears that
 * flag, and onDisabled passes the key with false.
 */
package cn.zenrevik.ui.desktopwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusichd.App;

import cn.zenrevik.kwmusichd.R;

public class SmallTclAppWidgetProvider extends TclAppWidgetProvider {
    public static SmallTclAppWidgetProvider _instance = null;

    /**
     * Per-class static flag, so it is independent of the other providers' flags.
     */
    private static boolean isAttachMessage = false;

    /**
     * Lazily created shared instance, synchronized on the class.
     */
    public static synchronized AbstractAppWidgetProvider getInstance() {
        if (_instance == null) {
            _instance = new SmallTclAppWidgetProvider();
        }

        return _instance;
    }

    @Override
    protected ComponentName getAppComponentName() {
        // Built from the class literal, so a subclass would still report this class's name.
        return new ComponentName(App.getInstance().getPackageName(), SmallTclAppWidgetProvider.class.getName());
    }

    @Override
    protected String getClassName() {
        // Gives SmallTclAppWidgetProvider for this class.
        return getClass().getSimpleName();
    }

    @Override
    protected int getDefaultPic() {
        return R.drawable.widget_small_default;
    }

    @Override
    protected int getRemoteViewsLayout() {
        return R.layout.widget_tcl_small;
    }

    @Override
    protected boolean hasProgress() {
        return false;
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
        return false;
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
        return false;
    }

    @Override
    protected boolean isArtistAndTitleOneLine() {
        return false;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // true here, and false for the same key in onDisabled.
        ConfMgr.getBoolean("", "key_tcl_widget_small_is_exsit", true,
                false);
        if (!isAttachMessage) {
            initAttach();
            isAttachMessage = true;
        }
    }

    @Override
    public void onDisabled(Context context) {
        ConfMgr.getBoolean("", "key_tcl_widget_small_is_exsit", false, false);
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
        // Base exit first, then the flag reset.
        super.exit();
        isAttachMessage = false;
    }
}
