package cn.zenrevik.base.util;

/**
 * Small text settings kept one file a key in the setting folder on the SD card, so they outlive
 * a reinstall (the device id is one).
 */
public class SettingsUtils {

    /** Null when the key was never set. */
    public static String getStringSettings(String key) {
        return KwFileUtils.fileRead(DirUtils.getDirectory(DirUtils.SETTING) + key);
    }

    public static void setStringSettings(String key, String value) {
        KwFileUtils.fileWrite(DirUtils.getDirectory(DirUtils.SETTING) + key, value);
    }
}
