/*
 * The first getInstance call creates the one shared instance, and its context is kept while
 * contexts passed later are ignored. displayImage only forwards to the inherited display method.
 */
package cn.zenrevik.base.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * 推荐页轮播图的加载器：与SimpleImageLoader同样加载，单独一个实例。
 */
public class GalleryImageLoader extends SimpleImageLoader {
    private static GalleryImageLoader instance;

    private GalleryImageLoader(Context context) {
        super(context);
    }

    public static synchronized GalleryImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryImageLoader(context);
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView) {
        display(url, imageView);
    }
}
