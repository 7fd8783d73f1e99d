package cn.zenrevik.base.util;

import android.content.Context;

/** Statistics events; nothing is recorded. */
public class Umeng {

    public static void onPushNotificationClickEVENT(Context ctx) {
    }
}
