/*
 * Configures the small widget directly on AbstractAppWidgetProvider, so it supplies its own play
 * and pause drawables. Progress, artist, title, previous and next are on, while play mode and
 * lyrics are off. init passes the key with true to ConfMgr and calls initAttach once per process,
 * guarded by a static flag that exit clears. onDisabled passes the same key with false before
 * deferring to the base, and it does not call release.
 */
package cn.zenrevik.ui.desktopwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusichd.App;

import cn.zenrevik.kwmusichd.R;

public class SmallAppWidgetProvider extends AbstractAppWidgetProvider {
    public static SmallAppWidgetProvider _instance = null;
    /**
     * Static, so it is shared by all instances of this class within the process.
     */
    private static boolean isAttachMessage = false;

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public static synchronized AbstractAppWidgetProvider getInstance() {
        if (_instance == null) {
            _instance = new SmallAppWidgetProvider();
        }

        return _instance;
    }

    @Override
    protected ComponentName getAppComponentName() {
        // The app package paired with this class's qualified name forms the component identity.
        return new ComponentName(App.getInstance().getPackageName(), SmallAppWidgetProvider.class.getName());
    }

    @Override
    protected String getClassName() {
        // Literal name, matching this class's simple name.
        return "SmallAppWidgetProvider";
    }

    @Override
    protected int getDefaultPic() {
        return R.drawable.widget_small_default;
    }

    @Override
    protected int getPlayButton() {
        return R.drawable.btn_widget_small_play;
    }

    @Override
    protected int getPauseButton() {
        return R.drawable.btn_widget_small_pause;
    }

    @Override
    protected int getRemoteViewsLayout() {
        return R.layout.widget_small;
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
        return false;
    }

    @Override
    protected boolean hasLyrics() {
        return false;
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
        // The key is spelled as it stands and must match exactly in onDisabled.
        ConfMgr.getBoolean("", "key_kw_widget_small_is_exsit", true, false);
        if (!isAttachMessage) {
            initAttach();
            isAttachMessage = true;
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Same key as init, with false, before the base onDisabled.
        ConfMgr.getBoolean("", "key_kw_widget_small_is_exsit", false, false);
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
        // Clears only the flag, with no super.exit call, so the next init reattaches.
        isAttachMessage = false;
    }
}
