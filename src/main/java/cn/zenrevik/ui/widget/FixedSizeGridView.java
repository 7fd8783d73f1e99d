/*
 * A GridView that reports the full height of all its rows instead of scrolling internally, so it
 * can sit inside a scrolling parent. Width measuring is left unchanged.
 */
package cn.zenrevik.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FixedSizeGridView extends GridView {

    public FixedSizeGridView(Context context) {
        super(context);
    }

    public FixedSizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FixedSizeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take as much height as its rows need
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit the remaining bits as the largest allowed height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
