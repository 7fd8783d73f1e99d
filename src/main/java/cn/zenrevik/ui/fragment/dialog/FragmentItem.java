/*
 * One page of a multi-level dialog. Each item inflates its own view and remembers the item it was
 * opened from. On back, it either redisplays that item or dismisses the hosting dialog.
 * show(parent) links an item into this chain, and onBack walks one step back up it.
 */
package cn.zenrevik.ui.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusichd.App;

public class FragmentItem {
    private FragmentItem mItemParent;
    private String mTitle;
    private BaseMutillevelDialogFragment mParent;
    private View mView;
    private Activity activity;

    /**
     * Inflates with the fragment's activity when one is attached; otherwise it falls back to the
     * application instance, and getActivity() on this item then stays null.
     */
    public FragmentItem(BaseMutillevelDialogFragment parent, int resId) {
        this.mParent = parent;
        activity = mParent.getActivity();
        if (activity != null) {
            mView = LayoutInflater.from(activity).inflate(resId, null);
        } else {
            mView = LayoutInflater.from(App.getInstance()).inflate(resId,
                    null);
        }
    }

    public View getView() {
        return mView;
    }

    public String getTitle() {
        return mTitle;
    }

    public FragmentItem getItemParent() {
        return mItemParent;
    }

    public BaseMutillevelDialogFragment getParent() {
        return mParent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * 打开FragmentItem。<BR/>
     * <strong>注意：new Fragment B后获取在A中需要返回B的数据，<br/>显示B时获取的就是A本身，
     * 则返回时显示的是空，注意正确处理</strong>
     *
     * @param parent
     */
    public void show(FragmentItem parent) {
        // Storing the caller is what lets onBack return to it; passing null makes this item the
        // root, whose back press dismisses the dialog.
        mItemParent = parent;
        getParent().setContentView(this);
    }

    /**
     * 返回事件的处理，
     * <p><strong>注意：需要判断是否是Dialog中的第一个界面并做调用dialog.dismiss()</strong></p>
     *
     * @return 返回true表示Item中已处理back事件，返回false表示未处理当前返回事件
     */
    public boolean onBack() {
        onDestrory();
        LogMgr.log("lm_test", this + "dismiss");
        // The parent is re-shown with its own stored parent, so the chain stays intact and
        // repeated backs walk C to B to A before dismissing. The method returns false even after
        // navigating.
        if (mItemParent != null) {
            mItemParent.show(mItemParent.getItemParent());
        } else {
            getParent().dismiss();
        }
        return false;
    }

    /**
     * 界面销毁时的处理
     */
    public void onDestrory() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Activity getActivity() {
        return activity;
    }
}
