/*
 * Converts Jalali date strings to epoch milliseconds, and formats epoch milliseconds for display
 * in whichever calendar Config.APP_CALENDER selects. The two parsers return -1 for input of the
 * wrong length, and every formatter that takes a long turns -1 back into an empty string, so a
 * failed parse reaches the screen as a blank. Jalali work goes through PersianCalendar, while
 * Gregorian output uses SimpleDateFormat with the default zone and locale.
 */
package uk.garralix.common.util;

import com.pazandish.persiancalendar.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import uk.garralix.common.common.Config;

public class TimeUtil {
    /**
     * Holds seven entries, one per weekday, in the same order as englishWeekDays, which starts at
     * Saturday. getFormattedWeekName(int) indexes both arrays with the same dayId.
     */
    private static final String[] persianWeekDays = new String[]{"\u00d8\u00b4\u00d9\u2020\u00d8\u00a8\u00d9\u2021",
            "\u00db\u0152\u00da\u00a9 \u00d8\u00b4\u00d9\u2020\u00d8\u00a8\u00d9\u2021",
            "\u00d8\u00af\u00d9\u02c6\u00d8\u00b4\u00d9\u2020\u00d8\u00a8\u00d9\u2021",
            "\u00d8\u00b3\u00d9\u2021 \u00d8\u00b4\u00d9\u2020\u00d8\u00a8\u00d9\u2021",
            "\u00da\u2020\u00d9\u2021\u00d8\u00a7\u00d8\u00b1\u00d8\u00b4\u00d9\u2020\u00d8\u00a8\u00d9\u2021",
            "\u00d9\u00be\u00d9\u2020\u00d8\u00ac \u00d8\u00b4\u00d9\u2020\u00d8\u00a8\u00d9\u2021",
            "\u00d8\u00ac\u00d9\u2026\u00d8\u00b9\u00d9\u2021"};
    private static final String[] englishWeekDays = new String[]{"Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri"};

    // Parses a Jalali date "yyyy/mm/dd" into millis at 08:00 Tehran time, or -1 if malformed
    public static long getLongDate(String persianDate) {
        // Only the total length is checked. 4+1+2+1+2 gives 10, so a month or day without a
        // leading zero returns -1, while a non-numeric part makes parseInt throw
        // NumberFormatException instead. A null argument throws at trim.
        persianDate = persianDate.trim();
        if (persianDate.length() != 10) {
            return -1L;
        }
        int year = Integer.parseInt(persianDate.split("/")[0].trim());
        int month = Integer.parseInt(persianDate.split("/")[1].trim());
        int day = Integer.parseInt(persianDate.split("/")[2].trim());

        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(year, month, day);
        persianCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        persianCalendar.set(Calendar.HOUR_OF_DAY, 8);
        persianCalendar.set(Calendar.MINUTE, 0);
        persianCalendar.set(Calendar.SECOND, 0);
        persianCalendar.set(Calendar.MILLISECOND, 0);
        return persianCalendar.getTimeInMillis();

    }

    // Parses a Jalali date and time "yyyy/mm/dd-HH:mm" into millis in Tehran time, or -1 if malformed
    public static long getLongTime(String persianDateAndTime) {
        persianDateAndTime = persianDateAndTime.trim();
        // 16 is the 10-character date, plus the dash, plus 5 for HH:mm. Only the length is
        // checked, so an hour or minute without a leading zero gives -1, and non-digits throw.
        if (persianDateAndTime.length() != 16) {
            return -1L;
        }

        // The part before the dash is split on slashes to get the date. The part after the dash is
        // split on the colon below to get hour and minute.
        int year = Integer.parseInt(persianDateAndTime.split("-")[0].split("/")[0].trim());
        int month = Integer.parseInt(persianDateAndTime.split("-")[0].split("/")[1].trim());
        int day = Integer.parseInt(persianDateAndTime.split("-")[0].split("/")[2].trim());

        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(year, month, day);
        persianCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        persianCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(persianDateAndTime.split("-")[1].split(":")[0].trim()));
        persianCalendar.set(Calendar.MINUTE, Integer.parseInt(persianDateAndTime.split("-")[1].split(":")[1].trim()));
        // Seconds and milliseconds are zeroed, so two calls for the same minute give equal values.
        persianCalendar.set(Calendar.SECOND, 0);
        persianCalendar.set(Calendar.MILLISECOND, 0);

        return persianCalendar.getTimeInMillis();

    }

    public static String getFormattedTime(long time) {
        if (time == -1L) {
            return "";
        }
        Date date = new Date(time);
        switch (Config.APP_CALENDER) {
            case GREGORIAN:
                // SimpleDateFormat uses the device's default time zone here, not Tehran.
                return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
            case JALALI:
                PersianCalendar persianCalendar = new PersianCalendar();
                persianCalendar.setTime(date);
                String persianShortDate = persianCalendar.getPersianShortDate();
                // Splitting on slashes and rejoining the first three parts rebuilds
                // year/month/day. Anything after a third slash would be dropped.
                String persianDate = persianShortDate.split("/")[0] + "/" + persianShortDate.split("/")[1];
                persianDate = persianDate + "/" + persianShortDate.split("/")[2];
                // Hour and minute come from SimpleDateFormat in the default zone, while the date
                // part comes from PersianCalendar.
                String persianTime = new SimpleDateFormat("HH").format(date) + ":" + new SimpleDateFormat("mm").format(date);
                return persianDate + " " + persianTime;
            // Any calendar value other than the two handled above lands here and yields an empty
            // string.
            default:
                return "";
        }

    }

    public static String getFormattedDate(long time) {
        if (time == -1L) {
            return "";
        }
        Date date = new Date(time);
        switch (Config.APP_CALENDER) {
            case GREGORIAN:
                return new SimpleDateFormat("yyyy/MM/dd").format(date);
            case JALALI:
                PersianCalendar persianCalendar = new PersianCalendar();
                persianCalendar.setTime(date);
                String persianShortDate = persianCalendar.getPersianShortDate();
                String persianDate = persianShortDate.split("/")[0] + "/" + persianShortDate.split("/")[1];
                persianDate = persianDate + "/" + persianShortDate.split("/")[2];
                return persianDate;
            default:
                return "";
        }
    }

    public static String getFormattedWeekName(long time) {
        if (time == -1L) {
            return "";
        }
        Date date = new Date(time);
        switch (Config.APP_CALENDER) {
            case GREGORIAN:
                // EEE gives the abbreviated day name in the device's default locale, so it need
                // not match englishWeekDays.
                return new SimpleDateFormat("EEE").format(date);
            case JALALI:
                PersianCalendar persianCalendar = new PersianCalendar();
                persianCalendar.setTime(date);
                return persianCalendar.getPersianWeekDayName();
            default:
                return "";
        }

    }

    /**
     * dayId must be 0 to 6, with 0 as Saturday. Anything else throws
     * ArrayIndexOutOfBoundsException under either calendar setting.
     */
    public static String getFormattedWeekName(int dayId) {
        switch (Config.APP_CALENDER) {
            case GREGORIAN:
                return englishWeekDays[dayId];
            case JALALI:
                return persianWeekDays[dayId];
            default:
                return "";
        }
    }
}
