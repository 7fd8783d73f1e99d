/*
 * These are start, loading, success and failure notices for a single image load, each tied to its
 * url and target view.
 */
package cn.zenrevik.base.image;

import android.widget.ImageView;

/**
 * 图片加载过程的回调，都在主线程调用。
 */
public interface OnImageLoaderListener {
    void onImageStart(String url, ImageView imageView);

    void onImageLoading(String url, ImageView imageView);

    void onImageSuccess(String url, ImageView imageView);

    void onImageFailure(String url, ImageView imageView);
}
