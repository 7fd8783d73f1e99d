package cn.zenrevik.base.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SDCardUtils {

    public static boolean isAvaliable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Where folder pickers start: the primary external storage. */
    public static File getScanRootFile() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The readable volumes under the keys "internal" (the primary one), "external" (the next
     * card) and "usb" (a volume whose path names usb); empty when none is found.
     */
    public static Map<String, SDCardInfo> getSDCardInfo(Activity act) {
        Map<String, SDCardInfo> infos = new HashMap<String, SDCardInfo>();
        for (String path : new StorageList(act).getVolumePaths()) {
            if (!new File(path).canRead()) {
                continue;
            }
            String key = path.toLowerCase(Locale.US).contains("usb") ? "usb"
                    : infos.containsKey("internal") ? "external" : "internal";
            if (!infos.containsKey(key)) {
                infos.put(key, new SDCardInfo(path));
            }
        }
        return infos;
    }
}
