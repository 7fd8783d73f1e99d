package cn.zenrevik.base.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Brightness of an activity's window on a 0..100 scale; until set, the system brightness.
 */
public class BrightnessUtils {

    public static int getBrightness(Activity act) {
        float window = act.getWindow().getAttributes().screenBrightness;
        if (window >= 0) {
            return Math.round(window * 100);
        }
        return Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
    }

    public static boolean isAutoBrightness(Activity act) {
        return Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void stopAutoBrightness(Activity act) {
        Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /** 0..100; 0 is kept just above black so the screen stays readable. */
    public static void setBrightness(Activity act, int percent) {
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.screenBrightness = Math.max(percent, 1) / 100f;
        act.getWindow().setAttributes(lp);
    }
}
