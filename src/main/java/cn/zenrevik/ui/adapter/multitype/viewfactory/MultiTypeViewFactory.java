/*
 * Contract for a list adapter's view factory: it sorts beans into view types, gives each type's
 * layout, and builds or rebinds a row view for a bean.
 */
package cn.zenrevik.ui.adapter.multitype.viewfactory;

import android.content.Context;
import android.view.View;

import cn.zenrevik.base.image.ImageLoader;
import cn.zenrevik.ui.adapter.multitype.bean.BaseMultiTypeBean;

public interface MultiTypeViewFactory {
    int getType(BaseMultiTypeBean bean);

    int getViewTypeCount();

    /**
     * 0:item_title
     * 1:item_tag_column
     * 2：item_mv_column
     * 3：item_column
     */
    int getLayoutId(int type);

    View getMultiTypeView(Context context, View v, BaseMultiTypeBean bean, ViewEventHandler viewEventHandler, ImageLoader imageLoader);

    /**
     * Marker with no methods; each factory casts it to the handler interface it needs.
     */
    interface ViewEventHandler {
    }
}
