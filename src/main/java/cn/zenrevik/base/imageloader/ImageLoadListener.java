/*
 * One callback covers both outcomes; cookie is always null from AsyncImageLoader.
 */
package cn.zenrevik.base.imageloader;

import android.graphics.Bitmap;

/**
 * AsyncImageLoader的结果回调，在主线程调用；category为缓存类别名，失败时pic为null。
 */
public interface ImageLoadListener {
    void onGetPicFinish(boolean success, String url, String category, Object cookie, Bitmap pic);
}
