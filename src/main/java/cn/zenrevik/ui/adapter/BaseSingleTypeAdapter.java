/*
 * Backs an Android list adapter with one list of items of a single type, and leaves each subclass
 * to build its own row views. The list starts unset, and getCount and getItem treat a null list as
 * empty. addItems takes the first list it gets by reference and appends to it after that, while
 * addItem does nothing until a list exists. None of the mutators call notifyDataSetChanged, so the
 * list view refreshes only when the caller does.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseSingleTypeAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mItems;

    public BaseSingleTypeAdapter(Context context) {
        this.mContext = context;
    }

    public void addItem(T item, int index) {
        if (this.mItems != null) {
            this.mItems.add(index, item);
        }
    }

    /**
     * The first list passed becomes the backing list itself, so later additions also change the
     * caller's list.
     */
    public void addItems(List<T> newItems) {
        if (this.mItems == null) {
            this.mItems = newItems;
        } else {
            this.mItems.addAll(newItems);
        }
    }

    public int getCount() {
        return this.mItems == null ? 0 : this.mItems.size();
    }

    public T getItem(int position) {
        return this.mItems == null ? null : this.mItems.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public List<T> getItems() {
        return this.mItems;
    }

    public abstract View getView(int i, View view, ViewGroup viewGroup);

    public void setItems(List<T> items) {
        this.mItems = items;
    }
}
