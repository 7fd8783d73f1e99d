/*
 * Configures the middle widget variant on TclAppWidgetProvider. It supplies the middle layout and
 * the small default picture. Artist, title, play mode and next are on, while progress, lyrics and
 * previous are off, and the one-line hook answers false. init and exit follow the same
 * once-per-process initAttach pattern as the other providers, with a static flag. onDisabled
 * passes the key with false and does not call release.
 */
package cn.zenrevik.ui.desktopwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusichd.App;

import cn.zenrevik.kwmusichd.R;

public class MiddleTclAppWidgetProvider extends TclAppWidgetProvider {
    public static MiddleTclAppWidgetProvider _instance = null;
    /**
     * Static per class; it lets initAttach run only once until exit clears it.
     */
    private static boolean isAttachMessage = false;

    /**
     * Lazily created shared instance, synchronized on the class.
     */
    public static synchronized AbstractAppWidgetProvider getInstance() {
        if (_instance == null) {
            _instance = new MiddleTclAppWidgetProvider();
        }

        return _instance;
    }

    @Override
    protected ComponentName getAppComponentName() {
        // Combines the app package with the class literal's name, so the result does not change in
        // a subclass.
        return new ComponentName(App.getInstance().getPackageName(), MiddleTclAppWidgetProvider.class.getName());
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Returns the same drawables its TclAppWidgetProvider parent already returns for play and
     * pause.
     */
    @Override
    protected int getPlayButton() {
        return R.drawable.btn_tcl_widget_play;
    }

    @Override
    protected int getPauseButton() {
        return R.drawable.btn_tcl_widget_pause;
    }

    @Override
    protected int getRemoteViewsLayout() {
        return R.layout.widget_tcl_middle;
    }

    @Override
    protected int getDefaultPic() {
        // Shares the small default picture with the small variants rather than using a large one.
        return R.drawable.widget_small_default;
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
        // Passes true for this key on init and false in onDisabled.
        ConfMgr.getBoolean("", "KEY_TCL_WIDGET_MIDDLE_IS_EXIST",
                true, false);
        if (!isAttachMessage) {
            initAttach();
            isAttachMessage = true;
        }
    }

    @Override
    public void onDisabled(Context context) {
        // No release call here, unlike the large providers; only the key and the base onDisabled.
        ConfMgr.getBoolean("", "KEY_TCL_WIDGET_MIDDLE_IS_EXIST", false, false);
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
        // Base exit first, then the flag reset, so the next init reattaches.
        super.exit();
        isAttachMessage = false;
    }
}
