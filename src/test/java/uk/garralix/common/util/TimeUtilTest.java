/*
 * Checks TimeUtil's parsing of Jalali "yyyy/MM/dd" and "yyyy/MM/dd-HH:mm" strings into epoch
 * milliseconds and its formatting back. The default time zone is pinned to Asia/Tehran, and
 * Config.APP_CALENDER acts as a process-wide calendar switch. setUp and tearDown put both back, so
 * no test leaks its setting into the next.
 */
package uk.garralix.common.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.garralix.common.common.Config;
import uk.garralix.common.enums.AppCalender;

public class TimeUtilTest {
    /**
     * One hour in milliseconds; 24 * HOUR steps a whole day.
     */
    private static final long HOUR = 3600000L;
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        // The default zone is process-wide, and every fixed instant asserted here assumes Tehran.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        Config.APP_CALENDER = AppCalender.JALALI;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
        // Reset because gregorianSettingAndNoTime switches the calendar to Gregorian.
        Config.APP_CALENDER = AppCalender.JALALI;
    }

    @Test
    public void parsesJalaliDatesAt8InTehran() {
        // 1399/01/01 is 2020-03-20; 08:00 in Tehran (+03:30) is 04:30 UTC.
        assertEquals(1584678600000L, TimeUtil.getLongDate("1399/01/01"));
        // 14:30 lies 6 hours 30 minutes after the 08:00 that a bare date parses to.
        assertEquals(1584678600000L + 6 * HOUR + 30 * 60000L, TimeUtil.getLongTime("1399/01/01-14:30"));
        // Unpadded month and day give -1, the failure value.
        assertEquals(-1L, TimeUtil.getLongDate("1399/1/1"));
        assertEquals(-1L, TimeUtil.getLongTime("1399/01/01 14:30:00"));
    }

    @Test
    public void formatsAcrossMonthAndYearEdges() {
        // The sixth month has 31 days and the seventh starts after it.
        assertEquals("1399/06/31", TimeUtil.getFormattedDate(TimeUtil.getLongDate("1399/06/31")));
        assertEquals("1399/07/01", TimeUtil.getFormattedDate(TimeUtil.getLongDate("1399/06/31") + 24 * HOUR));
        // 1399 is a leap year: its last month has 30 days, then 1400 begins.
        long lastDay = TimeUtil.getLongDate("1399/12/30");
        assertEquals("1399/12/30", TimeUtil.getFormattedDate(lastDay));
        assertEquals("1400/01/01", TimeUtil.getFormattedDate(lastDay + 24 * HOUR));
        // Parsing the next year's first day gives the same instant as adding a day, so both fall
        // at the same hour.
        assertEquals(TimeUtil.getLongDate("1400/01/01"), lastDay + 24 * HOUR);
        // The formatted time separates date and time with a space, not the hyphen the parser
        // expects.
        assertEquals("1399/01/01 14:30", TimeUtil.getFormattedTime(TimeUtil.getLongTime("1399/01/01-14:30")));
    }

    @Test
    public void gregorianSettingAndNoTime() {
        Config.APP_CALENDER = AppCalender.GREGORIAN;
        assertEquals("2020/03/20", TimeUtil.getFormattedDate(1584678600000L));
        assertEquals("Fri", TimeUtil.getFormattedWeekName(1584678600000L));
        // The -1 failure value formats as an empty string.
        assertEquals("", TimeUtil.getFormattedDate(-1L));
        assertEquals("", TimeUtil.getFormattedTime(-1L));
    }
}
