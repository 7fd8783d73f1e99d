/*
 * Both decoders decode twice. A bounds-only pass fills outWidth and outHeight,
 * calculateInSampleSize picks a power-of-two step from those values, and a second pass decodes the
 * pixels at that step.
 */
package cn.zenrevik.base.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸缩小采样解码图片。
 */
public class BitmapUtils {

    public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // The flag must be cleared here, because in bounds-only mode the decode returns no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * 取2的幂，使缩小后的宽高都不小于目标宽高。
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // The step doubles while the next halving still keeps both sides at or above the target.
        // For example, 4000x3000 toward 1000x700 allows 2000x1500 and 1000x750 but not 500x375, so
        // the result is 4. If the bounds pass fails, the sizes are -1 and the result is 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
