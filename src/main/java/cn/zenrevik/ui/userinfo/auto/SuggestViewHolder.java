/*
 * Holds a row's text view so recycled rows skip the lookup.
 */
package cn.zenrevik.ui.userinfo.auto;

import android.widget.TextView;

/**
 * 邮箱后缀的项布局文件的控件封装
 */
class SuggestViewHolder {
    public TextView downItem;
    final SuggestAdapter adapter;

    SuggestViewHolder(SuggestAdapter adapter) {
        super();
        this.adapter = adapter;
    }

}
