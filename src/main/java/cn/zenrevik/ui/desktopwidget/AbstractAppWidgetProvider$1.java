package cn.zenrevik.ui.desktopwidget;

import cn.zenrevik.core.messagemgr.MessageManager.Runner;

/**
 * Delayed refresh posted by init.
 */
class AbstractAppWidgetProvider$1 extends Runner {
    final AbstractAppWidgetProvider this$0;

    AbstractAppWidgetProvider$1(AbstractAppWidgetProvider abstractAppWidgetProvider) {
        this.this$0 = abstractAppWidgetProvider;
    }

    @Override
    public void call() {
        this.this$0.notifyChange();
        this.this$0.setPicture();
    }
}
