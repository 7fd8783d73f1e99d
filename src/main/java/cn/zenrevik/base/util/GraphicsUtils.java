package cn.zenrevik.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmap loading; a missing file or too little memory gives null.
 */
public class GraphicsUtils {

    public static Bitmap getBitmap(String path) {
        return getBitmap(path, 1);
    }

    /** sampleSize 2 loads half the width and height. */
    public static Bitmap getBitmap(String path, int sampleSize) {
        if (!KwFileUtils.isExist(path)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap getBitmap(Context ctx, int resId) {
        try {
            return BitmapFactory.decodeResource(ctx.getResources(), resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The drawable drawn at w x h pixels. */
    public static Bitmap zoomDrawable(Drawable drawable, int w, int h) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
