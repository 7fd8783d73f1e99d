/*
 * Lays out a header, a list and a footer in a vertical LinearLayout. The subclass supplies the
 * list through createRefreshableView, which the constructor calls. dispatchTouchEvent sees every
 * gesture before the list does. It measures vertical travel from ACTION_DOWN, and once the travel
 * passes the touch slop at the matching edge it sets mRefreshing, shows the header or footer and
 * calls the listener. A non-zero mRefreshing blocks any further trigger until onRefreshComplete
 * resets it. Every event is still passed on, so the list keeps scrolling.
 */
package cn.zenrevik.ui.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.zenrevik.kwmusichd.R;

/**
 * An AbsListView between a header and a footer. A pull down at the top (type 1) or up at the end
 * (type 2), as the pullmode attribute allows, shows the header or footer and calls onRefresh(type)
 * once; onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(int type);
    }

    static final int PULL_DOWN = 1;
    static final int PULL_UP = 2;

    private T mRefreshableView;
    private View mHeader;
    private View mFooter;
    /**
     * A bit mask read from pullmode: 1 allows pulling down, 2 allows pulling up, and 3 (1|2)
     * allows both, since 3&1 and 3&2 are both non-zero.
     */
    private int mMode;
    /**
     * 0 while idle; otherwise PULL_DOWN or PULL_UP, naming the refresh in progress.
     */
    private int mRefreshing = 0;
    private boolean mEnabled = true;
    private float mDownY;
    private int mTouchSlop;
    private OnRefreshListener mListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = a.getInt(R.styleable.PullToRefresh_pullmode, PULL_DOWN);
        // The list takes the layout's own attributes (divider, columns, spacing).
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground))
            mRefreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
        mHeader = inflate(context, R.layout.frame_pull_refresh_loading, null);
        mFooter = inflate(context, R.layout.frame_pull_refresh_loading, null);
        if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
            mHeader.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
            // The footer takes the header's background too, because only headerBackground is read.
            mFooter.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
        }
        // Recycled only after the last attribute read, since the TypedArray must not be used once
        // recycled.
        a.recycle();
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 gives the list whatever space is left, so a header or footer
        // turning visible shrinks the list rather than pushing it out.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called from the base constructor, before the subclass constructor body runs, so an override
     * must not depend on subclass fields.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing != 0;
    }

    public final void setPullToRefreshEnabled(boolean enable) {
        mEnabled = enable;
    }

    /**
     * Resets unconditionally, which also re-arms triggering even if no refresh was running.
     */
    public final void onRefreshComplete() {
        mRefreshing = 0;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded on every down, even while disabled or refreshing, so travel is always
            // measured from the start of the current gesture.
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mEnabled && mRefreshing == 0 && mListener != null) {
            // With a slop of 24 and a down at y=100, a move to 130 gives dy=30 and pulls down if
            // the first item is at the top; a move to 60 gives -dy=40 and pulls up if the last
            // item is shown.
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && (mMode & PULL_DOWN) != 0 && isFirstItemVisible()) {
                setRefreshing(PULL_DOWN, mHeader);
            } else if (-dy > mTouchSlop && (mMode & PULL_UP) != 0 && isLastItemVisible()) {
                setRefreshing(PULL_UP, mFooter);
            }
        }
        // The event always reaches the list, so a pull that triggers a refresh also scrolls or
        // presses as usual.
        return super.dispatchTouchEvent(ev);
    }

    private void setRefreshing(int type, View view) {
        // The state is set before the listener runs, so a listener that calls onRefreshComplete at
        // once leaves it cleared, and the rest of the gesture cannot fire again.
        mRefreshing = type;
        view.setVisibility(VISIBLE);
        mListener.onRefresh(type);
    }

    private boolean isFirstItemVisible() {
        T v = mRefreshableView;
        View first = v.getChildAt(0);
        // No child means an empty list, which counts as being at the top; otherwise the first
        // child must start at or below the top padding.
        return v.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= v.getPaddingTop());
    }

    private boolean isLastItemVisible() {
        T v = mRefreshableView;
        View last = v.getChildAt(v.getChildCount() - 1);
        // With an empty list the position bound is -1 and there is no last child, so the bottom
        // check passes as well.
        return v.getLastVisiblePosition() >= v.getCount() - 1
                && (last == null || last.getBottom() <= v.getHeight() - v.getPaddingBottom());
    }
}
