/*
 * Stand-in for the PersianCalendar library, which no registry serves: a Gregorian calendar that
 * also reads and sets its date in the Jalali (Solar Hijri) calendar. Only the members TimeUtil
 * calls.
 */
package com.pazandish.persiancalendar;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    private static final String[] WEEK_DAY_NAMES = {"یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};

    /**
     * Sets the date from a Jalali year, month (1 to 12) and day; the time of day stays.
     */
    public void setPersianDate(int year, int month, int day) {
        long days = toEpochDay(year, month, day);
        GregorianCalendar utc = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(days * 86400000L);
        set(utc.get(YEAR), utc.get(MONTH), utc.get(DAY_OF_MONTH));
    }

    /**
     * The Jalali date as "yyyy/MM/dd".
     */
    public String getPersianShortDate() {
        int[] jalali = fromEpochDay(epochDay());
        return String.format(java.util.Locale.US, "%04d/%02d/%02d", jalali[0], jalali[1], jalali[2]);
    }

    public String getPersianWeekDayName() {
        return WEEK_DAY_NAMES[get(DAY_OF_WEEK) - 1];
    }

    private long epochDay() {
        GregorianCalendar utc = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(get(YEAR), get(MONTH), get(DAY_OF_MONTH));
        return Math.floorDiv(utc.getTimeInMillis(), 86400000L);
    }

    // 1 Farvardin 1 is epoch day -492268. Leap years follow the 33-year arithmetic cycle (eight
    // leap years in each 33), which counts the leap years before a year as below.
    private static final long EPOCH = -492268;

    private static long daysBeforeYear(long year) {
        long y = year - 1;
        return 365 * y + Math.floorDiv(8 * y + 29, 33);
    }

    private static long toEpochDay(int year, int month, int day) {
        long dayOfYear = month <= 7 ? (month - 1) * 31 : 6 * 31 + (month - 7) * 30;
        return EPOCH + daysBeforeYear(year) + dayOfYear + day - 1;
    }

    private static int[] fromEpochDay(long epochDay) {
        long n = epochDay - EPOCH;
        long year = Math.floorDiv(33 * n + 3, 12053) + 1;
        while (daysBeforeYear(year) > n) year--;
        while (daysBeforeYear(year + 1) <= n) year++;
        int dayOfYear = (int) (n - daysBeforeYear(year));
        int month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        int day = dayOfYear < 186 ? dayOfYear % 31 + 1 : (dayOfYear - 186) % 30 + 1;
        return new int[]{(int) year, month, day};
    }
}
