package cn.zenrevik.ui.desktopwidget;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.observers.ext.AppObserver;

/**
 * Resets the widget to its idle look when the app is about to exit.
 */
class AbstractAppWidgetProvider$3 extends AppObserver {
    final AbstractAppWidgetProvider this$0;

    AbstractAppWidgetProvider$3(AbstractAppWidgetProvider abstractAppWidgetProvider) {
        this.this$0 = abstractAppWidgetProvider;
    }

    @Override
    public void IAppObserver_PrepareExitApp() {
        // exit runs first so isStop is set and refreshPicture(null) shows the default picture.
        this.this$0.exit();
        this.this$0.mAppWidgetHelper.refreshButton(this.this$0.mContext, false);
        if (this.this$0.hasProgress()) {
            this.this$0.mAppWidgetHelper.refreshProgress(this.this$0.mContext, 0);
        }
        if (this.this$0.hasLyrics()) {
            this.this$0.mAppWidgetHelper.refreshDefaultLyric(this.this$0.mContext, "听音乐 用悦听");
        }
        this.this$0.mAppWidgetHelper.refreshTitle(this.this$0.mContext, null);
        this.this$0.mAppWidgetHelper.refreshPicture(this.this$0.mContext, null);
        // Unregisters the observers so nothing refreshes the widget after exit.
        this.this$0.release();
        ConfMgr.getBoolean("", "key_kw_widget_big_is_exist", false, false);
        ConfMgr.getBoolean("", "key_kw_widget_small_is_exsit", false, false);
    }
}
