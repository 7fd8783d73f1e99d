package cn.zenrevik.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Date that reads and writes the text form "yyyy-MM-dd HH:mm:ss" used in the database.
 */
public class KwDate extends Date {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public KwDate() {
    }

    /**
     * Takes "yyyy-MM-dd HH:mm:ss" or just "yyyy-MM-dd" (midnight); any other text leaves the
     * current time.
     */
    public KwDate(String text) {
        for (String pattern : new String[] { DATE_TIME, "yyyy-MM-dd" }) {
            try {
                setTime(new SimpleDateFormat(pattern, Locale.US).parse(text).getTime());
                return;
            } catch (ParseException e) {
            }
        }
    }

    public String toDateTimeString() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(this);
    }
}
