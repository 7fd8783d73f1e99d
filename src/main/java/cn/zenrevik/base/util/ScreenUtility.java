/*
 * The density conversions multiply by the display metrics and add 0.5 before truncating, which
 * rounds to the nearest pixel. The one-argument forms read App.getInstance(), so App.onCreate must
 * have run first.
 */
package cn.zenrevik.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.zenrevik.kwmusichd.App;

/**
 * Unit conversion with the screen's density, and round-cornered pictures.
 */
public class ScreenUtility {

    public static int dip2px(float dip) {
        return dip2px(App.getInstance(), dip);
    }

    public static int dip2px(Context ctx, float dip) {
        // For example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        // scaledDensity also includes the user's font-size setting.
        return (int) (sp * App.getInstance().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static Bitmap getRoundCornerImage(Bitmap src, int radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // The rounded rectangle drawn just before acts as a mask. SRC_IN keeps source pixels only
        // where that mask is opaque, so the corners stay transparent in the ARGB_8888 result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return out;
    }
}
