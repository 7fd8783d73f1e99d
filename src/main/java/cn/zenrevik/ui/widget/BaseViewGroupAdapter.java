/*
 * Populates a caller's ViewGroup directly, creating one view per data item through the abstract
 * getView with no recycling, and tracks which item is selected. Each created view is kept in
 * mCacheViews, the list ItemClickHandler searches to turn a clicked view into a position. Clicks
 * go to select, which updates the selection and notifies listeners. setData rebuilds every view,
 * while add appends views only for the new items.
 */
package cn.zenrevik.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewGroupAdapter {

    /**
     * Mirrors the latest data; setData replaces it and add appends to it.
     */
    private List mData = new ArrayList();
    private Context mContext;
    private ViewGroup mViewGroup;
    /**
     * Package-private so ItemClickHandler can map a clicked view to its index. Its order matches
     * both mData and the order of addView calls.
     */
    List mCacheViews = new ArrayList();
    /**
     * -1 means no selection. The default applies when views are built, while the current value
     * follows taps made through select.
     */
    private int mDefualtSelectedPos = -1;
    private int mCurrentSelectedPos = -1;
    /**
     * A single handler serves every item view and finds the position at click time, so no per-view
     * listener is needed.
     */
    private ItemClickHandler _onClickListener = new ItemClickHandler(this);

    public BaseViewGroupAdapter(ViewGroup viewGroup, Context context, List data) {
        // getView runs inside this constructor through setData, before a subclass constructor's
        // own body, so getView must not depend on fields that body sets.
        this(viewGroup, context);
        setData(data);
    }

    public BaseViewGroupAdapter(ViewGroup viewGroup, Context context) {
        this.mViewGroup = viewGroup;
        this.mContext = context;
    }

    /**
     * The list must be non-null. All old views are removed before the new ones are built, so the
     * ViewGroup holds only this list's items.
     */
    public void setData(List list) {
        mData.clear();
        mData.addAll(list);
        if (mCacheViews != null && mCacheViews.size() > 0) {
            for (int i = 0; i < mCacheViews.size(); i++) {
                mViewGroup.removeView((View) mCacheViews.get(i));
            }
            mCacheViews.clear();

        }
        for (int i = 0; i < list.size(); i++) {
            View view = getView(mContext, i);
            // Keeps a user's choice across reloads. If item 2 was tapped and setData is called
            // again, the default becomes 2 and that view is built selected. If the new list is
            // shorter than that index, no view is selected but the index is kept.
            if (mCurrentSelectedPos != -1) {
                mDefualtSelectedPos = mCurrentSelectedPos;
            }
            if (i == mDefualtSelectedPos) {
                mCurrentSelectedPos = i;
                onItemSelected(view, i);
            } else {
                onItemUnSelected(view, i);
            }

            mViewGroup.addView(view);
            mCacheViews.add(view);
            view.setOnClickListener(_onClickListener);
            view.setOnLongClickListener(_onClickListener);
        }
    }

    protected void onItemSelected(View view, int position) {

    }

    public void setDefualtSelectedPos(int defualtSelectedPos) {
        this.mDefualtSelectedPos = defualtSelectedPos;
    }

    protected void onItemUnSelected(View view, int position) {

    }

    public abstract View getView(Context context, int position);

    public Object get(int position) {
        if (position >= 0 && position < getCount()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Only views for the appended items are created, and the existing views and current selection
     * are left untouched. New items are compared with the default position only.
     */
    public void add(List list) {
        int last = mData.size();
        mData.addAll(list);
        for (int i = last; i < mData.size(); i++) {
            View view = getView(mContext, i);

            if (i == mDefualtSelectedPos) {
                onItemSelected(view, i);
            } else {
                onItemUnSelected(view, i);
            }

            mViewGroup.addView(view);
            mCacheViews.add(view);
            view.setOnClickListener(_onClickListener);
            view.setOnLongClickListener(_onClickListener);
        }
    }

    OnItemLongClickListener onItemLongClickListener;

    public void setOnItemLongClickListener(
            OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Returns the position itself, or 0 when it is out of range, just as get returns null there.
     */
    public long getId(int position) {
        if (position >= 0 && position < getCount()) {
            return position;
        }
        return 0;
    }

    public Context getContext() { return mContext; }

    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * The chosen view fires onItemSelected and the listeners only when it was not already current,
     * so selecting it twice notifies once. Every other view gets onItemUnSelected and the
     * unselected callback on each call. A position outside the views unselects them all without
     * changing the current index.
     */
    public void select(int position) {
        for (int i = 0; i < mCacheViews.size(); i++) {
            View view = (View) mCacheViews.get(i);
            if (position == i) {
                if (mCurrentSelectedPos != i) {
                    mCurrentSelectedPos = i;
                    onItemSelected(view, i);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(this, i);
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(this, i);
                    }
                }
            } else {
                onItemUnSelected(view, i);
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemUnSelected(this, i);
                }
            }
        }

    }

    private OnItemSelectedListener onItemSelectedListener;

    private OnItemClickListener onItemClickListener;

    public void setOnItemSelectedListener(
            OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getDefualtSelectedPos() {
        return mDefualtSelectedPos;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseViewGroupAdapter adapter, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(BaseViewGroupAdapter adapter, int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(BaseViewGroupAdapter adapter, int position);

        void onItemUnSelected(BaseViewGroupAdapter adapter, int position);
    }

}
