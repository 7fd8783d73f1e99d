package cn.zenrevik.base.util;

/**
 * MV quality tags name the offered files: "MP4" high quality, "MP4L" low quality, in any list
 * form (e.g. "MP4;MP4L" or {"MP4":..,"MP4L":..}).
 */
public class MvQualityUtils {

    public static boolean hasHighQuality(String tags) {
        return hasTag(tags, "MP4");
    }

    public static boolean hasLowQuality(String tags) {
        return hasTag(tags, "MP4L");
    }

    private static boolean hasTag(String tags, String tag) {
        if (tags != null) {
            for (String t : tags.split("[^A-Za-z0-9]+")) {
                if (t.equalsIgnoreCase(tag)) {
                    return true;
                }
            }
        }
        return false;
    }
}
