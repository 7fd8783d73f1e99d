package cn.zenrevik.ui.desktopwidget;

import cn.zenrevik.core.observers.ext.ListObserver;

/**
 * Once the list has loaded, the widget refreshes the same way as on onUpdate.
 */
class AbstractAppWidgetProvider$4 extends ListObserver {
    final AbstractAppWidgetProvider this$0;

    AbstractAppWidgetProvider$4(AbstractAppWidgetProvider abstractAppWidgetProvider) {
        this.this$0 = abstractAppWidgetProvider;
    }

    @Override
    public void IListObserver_loadComplete() {
        this.this$0.notifyChangeOnUpdate();
        this.this$0.setPicture();
        this.this$0.doOnAddWidget();
    }
}
