package cn.zenrevik.base.config.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Local settings in the app's default SharedPreferences. Every value is stored as text, so a value
 * written as an int can be read back as a long and the other way round; a value that does not read
 * as the asked type gives the default.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String loadPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /** "true" and "1" read as true. */
    public static boolean loadPref(Context context, String key, boolean defValue) {
        String value = loadPref(context, key, (String) null);
        return value == null ? defValue : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static int loadPref(Context context, String key, int defValue) {
        return (int) loadPref(context, key, (long) defValue);
    }

    public static long loadPref(Context context, String key, long defValue) {
        try {
            return Long.parseLong(loadPref(context, key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static void savePref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void savePref(Context context, String key, boolean value) {
        savePref(context, key, String.valueOf(value));
    }

    public static void savePref(Context context, String key, int value) {
        savePref(context, key, String.valueOf(value));
    }

    public static void savePref(Context context, String key, long value) {
        savePref(context, key, String.valueOf(value));
    }

    public static String getString(Context context, String key, String defValue) {
        return loadPref(context, key, defValue);
    }

    public static String loadString(Context context, String key, String defValue) {
        return loadPref(context, key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        savePref(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return loadPref(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        savePref(context, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        savePref(context, key, value);
    }
}
