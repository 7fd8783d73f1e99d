package cn.zenrevik.base.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers, input checks and time texts.
 */
public class StringUtils {

    /** Minute gives "mm:ss" with minutes not capped at 59; Hour gives "hh:mm:ss". */
    public enum TimeFormat {
        Minute, Hour
    }

    /** e.g. 125000 ms gives "02:05" as Minute and "00:02:05" as Hour. */
    public static CharSequence getTimeFormatString(int millis, TimeFormat format) {
        int sec = Math.max(millis, 0) / 1000;
        if (format == TimeFormat.Hour) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60);
    }

    public static int String2Int(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** Returns s unchanged if the charset is unknown. */
    public static String encodeUrl(String s, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, charset);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Removes the characters a file name may not hold: \ / : * ? " < > | and line breaks. */
    public static String filterForFile(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "");
    }

    public static String getNotNullString(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmail(String s) {
        return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s.trim());
    }

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isMobile(String s) {
        return s != null && Pattern.matches("^1\\d{10}$", s.trim());
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** ASCII letters only, so a Chinese character is not a letter. */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** Digits only; null and "" are not numeric. */
    public static boolean isNumeric(String s) {
        return s != null && Pattern.matches("^\\d+$", s);
    }

    /** Null gives null; "/a/b.mp3" split on '/' gives "", "a", "b.mp3". */
    public static String[] split(String s, char c) {
        return s == null ? null : s.split(Pattern.quote(String.valueOf(c)));
    }
}
