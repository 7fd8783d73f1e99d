/*
 * Static helpers for API-level checks and image sizing. makeCacheKey builds the size-aware key
 * used both by ImageLoader.display and by ImageTask. getTargetWidth and getTargetHeight turn
 * ImageViewAware's 333 fallback into a size taken from the options or from a fraction of the
 * screen width.
 */
package cn.zenrevik.base.image;

import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.base.util.DeviceUtils;

public class Utils {

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns "" for an empty url or a null aware; otherwise url 'u' at 200x150 gives "u:200:150".
     */
    public static String makeCacheKey(String url, ImageViewAware imageViewAware, ImageDisplayOptions options) {
        String memoryCacheKey = "";
        if (!TextUtils.isEmpty(url)&&imageViewAware!=null) {
            StringBuilder builder = new StringBuilder(url);
            final int width = Utils.getTargetWidth(imageViewAware, options);
            final int height = Utils.getTargetHeight(imageViewAware, options);
            builder.append(":").append(width);
            builder.append(":").append(height);
            memoryCacheKey = builder.toString();
        }
        return memoryCacheKey;
    }

    public static int getTargetWidth(ImageViewAware imageViewAware, ImageDisplayOptions options) {
        int width = imageViewAware.getWidth();
        // For example, a view with no size reports 333; with options.width 0 and DeviceUtils.WIDTH
        // 1080 the result is 324. When WIDTH is 0 the value stays 333. A view that really measures
        // 333 also takes this branch.
        if (width == 333) {
            if (options.width > 0) {
                width = options.width;
            } else {
                if (DeviceUtils.WIDTH != 0) {
                    width = (int) (DeviceUtils.WIDTH * 0.3);
                }
            }
        }
        return width;
    }

    public static int getTargetHeight(ImageViewAware imageViewAware, ImageDisplayOptions options) {
        int height = imageViewAware.getHeight();
        if (height == 333) {
            if (options.height > 0) {
                height = options.height;
            } else {
                // Height is also derived from the screen width, so a view with no size gets a
                // square target.
                if (DeviceUtils.WIDTH != 0) {
                    height = (int) (DeviceUtils.WIDTH * 0.3);
                }
            }
        }
        return height;
    }
}
