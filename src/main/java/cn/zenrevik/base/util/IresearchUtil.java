package cn.zenrevik.base.util;

import android.content.Context;

/** Usage statistics hooks; nothing is recorded. */
public class IresearchUtil {

    public static void onAppResume(Context ctx) {
    }

    public static void onAppPause(Context ctx) {
    }
}
