/*
 * An ImageView drawn as a circle with a white ring. onDraw first paints a white disc slightly
 * larger than the image circle. It then clips to the circle path, fills it white, lets ImageView
 * draw the image inside the clip and restores the canvas. The path is built once, on the first
 * draw, from the size measured then, and reused after that.
 */
package cn.zenrevik.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
* The Class CircleImageView.
*/
public class CircleImageView extends ImageView {

    /**
     * The path.
     */
    Path path;

    /**
     * The paint
     */
    Paint paint;

    /**
     * 构造一个圆形图片view.
     *
     * @param context the context
     */
    public CircleImageView(Context context) {
        super(context);
        init();
    }

    /**
     * 构造一个圆形图片view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 构造一个圆形图片view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Anti-aliasing and bitmap filtering smooth the disc's edge; the white color gives both
        // the ring and the fill behind transparent image pixels.
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 3-pixel reserve leaves room for the ring. For a 100x100 view with no padding,
        // maxWidth is 97, the clip radius 48.5 and the ring radius 50, centred at (50, 50).
        float maxWidth = (getMeasuredWidth() - 3) - getPaddingLeft() - getPaddingRight();
        float maxHeight = (getMeasuredHeight() - 3) - getPaddingBottom() - getPaddingTop();
        float circleY = getMeasuredHeight() / 2.0f;
        float circleX = getMeasuredWidth() / 2.0f;
        // The path is created lazily because measured sizes are not known until the view is laid
        // out.
        if (path == null) {
            path = new Path();
            path.addCircle(circleX, circleY, Math.min(maxWidth / 2.0f, maxHeight / 2.0f), Path.Direction.CCW);
            path.close();
        }
        canvas.drawCircle(circleX, circleY, Math.min(maxWidth / 2.0f, maxHeight / 2.0f) + 1.5f, this.paint);
        // Restoring to the count taken before save removes the clip, so drawing after this view's
        // content is not cut to the circle.
        int sc = canvas.getSaveCount();
        canvas.save();
        canvas.clipPath(path);
        canvas.drawColor(Color.WHITE);
        super.onDraw(canvas);
        canvas.restoreToCount(sc);
    }

}
