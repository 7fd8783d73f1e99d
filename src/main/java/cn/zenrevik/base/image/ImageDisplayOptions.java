/*
 * Callers set the public fields directly; only memoryCacheEnabled starts out true, and
 * withDefaultImage sets nothing but loadingResId.
 */
package cn.zenrevik.base.image;

import android.widget.ImageView;

/**
 * ImageLoader的显示参数：加载中的默认图、缩放方式、缓存方式和目标尺寸（0为按view计算）。
 */
public class ImageDisplayOptions {
    public int loadingResId;
    public ImageView.ScaleType loadingScaleType;
    public ImageView.ScaleType successScaleType;
    public boolean memoryCacheEnabled = true;
    /**
     * This is off by default, so disk caching must be requested explicitly.
     */
    public boolean diskCacheEnabled;
    public int width;
    public int height;

    /**
     * 以resId为默认图，图片放在内存缓存，缩放方式不变。
     */
    public static ImageDisplayOptions withDefaultImage(int resId) {
        ImageDisplayOptions options = new ImageDisplayOptions();
        options.loadingResId = resId;
        return options;
    }
}
