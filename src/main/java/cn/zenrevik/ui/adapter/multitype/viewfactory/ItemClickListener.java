/*
 * Handles clicks from every view built by DefualtMultiTypeViewFactory: it reads the ObjectHolder
 * tag of the clicked view and calls the title or column callback stored there.
 */
package cn.zenrevik.ui.adapter.multitype.viewfactory;

import android.view.View;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.ui.adapter.multitype.bean.BaseMultiTypeBean;
import cn.zenrevik.ui.adapter.multitype.bean.ColumnBean;
import cn.zenrevik.ui.adapter.multitype.bean.TitleBean;

final class ItemClickListener implements View.OnClickListener {

    ItemClickListener() {
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        LogMgr.d("ViewFactory", "tag: " + tag);
        // The cast assumes the factory tagged this view; a view with no tag leaves holderinfo
        // null.
        DefualtMultiTypeViewFactory.ObjectHolder holderinfo = (DefualtMultiTypeViewFactory.ObjectHolder) tag;
        BaseMultiTypeBean bean = holderinfo.baseMultiTypeBean;
        DefualtMultiTypeViewFactory.OnViewClickListener callback = holderinfo.clickListener;
        int pos = holderinfo.pos;
        if (bean instanceof TitleBean) {
            TitleBean titleBean = (TitleBean) bean;
            if (callback != null) {
                callback.onTitleSectionClick(titleBean);
            }
        } else if (bean instanceof ColumnBean) {
            ColumnBean cbean = (ColumnBean) bean;
            if (callback != null) {
                callback.onColumnClick(pos, cbean.getColumData());
            }
        }

    }
}
