/*
 * Configures the large home-screen widget on top of AbstractAppWidgetProvider by answering its
 * hooks with a layout, drawables and display switches; every has* switch shown here returns true,
 * lyrics included. init defers to the base, logs, passes the key and true to ConfMgr, then calls
 * initAttach at most once per process. A static flag guards that call, and exit clears it.
 * onDisabled calls release first, passes the same key with false, then defers to the base.
 */
package cn.zenrevik.ui.desktopwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusichd.App;

import cn.zenrevik.kwmusichd.R;

public class LargeAppWidgetProvider extends AbstractAppWidgetProvider {
    public static LargeAppWidgetProvider _instance = null;
    /**
     * Static, so it is shared by every instance in the process. Once any instance's init has run
     * initAttach, later inits skip it until exit resets the flag.
     */
    private static boolean isAttachMessage = false;

    /**
     * Creates the shared instance lazily under the class lock. The system still builds its own
     * receiver object for each widget broadcast, so the object handling onUpdate need not be
     * _instance.
     */
    public static synchronized AbstractAppWidgetProvider getInstance() {
        if (_instance == null) {
            _instance = new LargeAppWidgetProvider();
        }

        return _instance;
    }

    @Override
    protected ComponentName getAppComponentName() {
        // Pairs the app's package with this class's fully qualified name, which is the identity
        // AppWidgetManager uses for a provider.
        return new ComponentName(App.getInstance().getPackageName(), LargeAppWidgetProvider.class.getName());
    }

    @Override
    protected String getClassName() {
        // Hard-coded string, equal to what getSimpleName would give for this class.
        return "LargeAppWidgetProvider";
    }

    @Override
    protected int getDefaultPic() {
        return R.drawable.widget_large_pic_default;
    }

    @Override
    protected int getPauseButton() {
        return R.drawable.btn_widget_large_pause;
    }

    @Override
    protected int getPlayButton() {
        return R.drawable.btn_widget_large_play;
    }

    @Override
    protected int getRemoteViewsLayout() {
        return R.layout.widget_large;
    }

    @Override
    protected boolean hasProgress() {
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
        return true;
    }

    @Override
    protected boolean hasPreButton() {
        return true;
    }

    @Override
    protected boolean hasNextButton() {
        return true;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        LogMgr.e("widget", "init invoke");
        // The same key is passed false in onDisabled, so the two calls pair up across enable and
        // disable.
        ConfMgr.getBoolean("", "KEY_TCL_WIDGET_LARGE_IS_EXIST", true, false);
        if (!isAttachMessage) {
            initAttach();
            isAttachMessage = true;
        }
    }

    @Override
    public void onDisabled(Context context) {
        // release comes before both the ConfMgr call and the base class's own onDisabled.
        release();
        ConfMgr.getBoolean("", "KEY_TCL_WIDGET_LARGE_IS_EXIST", false, false);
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
        // Only resets the flag, without calling super.exit, so the next init calls initAttach
        // again.
        isAttachMessage = false;
    }
}
