/*
 * ImageView that tells each RecyclingBitmapDrawable whether it is displayed, so the drawable can
 * recycle its bitmap once it is neither shown nor cached. Each setImageDrawable counts the new
 * drawable as displayed and the previous one as no longer displayed, recursing into LayerDrawable
 * layers. Detaching from the window sets the drawable to null, which releases the last one.
 */
package cn.zenrevik.base.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 在绘制时检测imageview的drawable有无变化，
 * 给drawable设置是否在使用，是否能被回收；
 * 当view detach时把drawable置为null;
 * 在ImageLoader的回调中调用setDrawable,会使view调用setImageDrawable,主要是对已在移出屏幕的view
 * 在onDetachedFromWindow之后调用了setImageDrawable方法进行回收.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Other drawable types, and null, are ignored.
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).updateDisplayCount(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 当视图从window上卸下时，绘图没必要，释放掉当前的drawable
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previousDrawable = getDrawable();
        super.setImageDrawable(drawable);
        // The new drawable is counted first. Setting the same drawable again goes +1 and then -1,
        // so its count never reaches zero in between and the bitmap is not recycled.
        notifyDrawable(drawable, true);
        notifyDrawable(previousDrawable, false);
    }

}
