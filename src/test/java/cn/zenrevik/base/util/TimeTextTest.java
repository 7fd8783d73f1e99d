/*
 * Checks StringUtils time formatting and KwDate parsing against fixed values.
 */
package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The time texts shown while seeking and for the sleep timer, and the stored list dates. */
public class TimeTextTest {

    @Test
    public void minutesAreNotCappedAndHoursAreSplit() {
        assertEquals("02:05", StringUtils.getTimeFormatString(125000, StringUtils.TimeFormat.Minute).toString());
        // 3725000 ms is 62 min 5 s: the Minute format keeps 62 rather than wrapping, while Hour
        // splits the same value into 01:02:05.
        assertEquals("62:05", StringUtils.getTimeFormatString(3725000, StringUtils.TimeFormat.Minute).toString());
        assertEquals("01:02:05", StringUtils.getTimeFormatString(3725000, StringUtils.TimeFormat.Hour).toString());
    }

    @Test
    public void storedDateReadsBackAndDateOnlyIsMidnight() {
        assertEquals("2014-12-31 08:09:10", new KwDate("2014-12-31 08:09:10").toDateTimeString());
        // A date with no time part reads as midnight, and the check below compares the last second
        // of one day with the next day's midnight.
        assertEquals("2014-12-31 00:00:00", new KwDate("2014-12-31").toDateTimeString());
        assertTrue(new KwDate("2014-12-31 23:59:59").before(new KwDate("2015-01-01")));
    }
}
