/*
 * Converts between time-of-day fields and counts of nanoseconds, milliseconds or seconds, with
 * timeAdjust added to the minutes field before scaling.
 */
package com.sap.xscript.data;

abstract class TimeNumber
{
    public final static long NANOS_PER_DAY = 24L * 60L * 60L * 1000000000;
    public final static long NANOS_PER_HOUR = 60L * 60L * 1000000000;
    public final static long NANOS_PER_MINUTE = 60L * 1000000000;
    public final static long NANOS_PER_SECOND = 1000000000;
    public static final long MICROS_PER_DAY = 24L * 60L * 60L * 1000000L;
    public static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;
    public static final long SECONDS_PER_DAY = 60L * 60L * 24L;
    public static final long MINUTES_PER_DAY = 60L * 24L;
    public static final int HOURS_PER_DAY = 24;
    public final static double DOUBLE_NANOS_PER_DAY = (double)NANOS_PER_DAY;
    public static final double DOUBLE_SECONDS_PER_DAY = (double)SECONDS_PER_DAY;

    public static long fromFields(int hours, int minutes, int seconds, long nanos, int timeAdjust)
    {
        // The int seconds are widened to long by the multiplication, so a full day of nanoseconds
        // does not overflow.
        return getSeconds(hours, minutes, seconds, timeAdjust) * NANOS_PER_SECOND + nanos;
    }

    public static int getMillis(int hours, int minutes, int seconds, int nanos, int timeAdjust)
    {
        // Uses int arithmetic and truncates nanos to whole milliseconds: getMillis(1, 2, 3,
        // 4500000, 0) gives 3600000 + 120000 + 3000 + 4 = 3723004.
        return hours * (60 * 60 * 1000) + (minutes + timeAdjust) * (60 * 1000) + seconds * 1000 + nanos / 1000000;
    }

    public static int getSeconds(int hours, int minutes, int seconds, int timeAdjust)
    {
        return hours * (60 * 60) + (minutes + timeAdjust) * 60 + seconds;
    }

    public static LocalTime toLocalTime(long nanos)
    {
        // Peels fields from the lowest unit up: 3723000000005 gives nano 5, then 3723 seconds
        // split into second 3, minute 2 and hour 1.
        long rest = nanos;
        int nano = (int)(rest % TimeNumber.NANOS_PER_SECOND);
        rest /= TimeNumber.NANOS_PER_SECOND;
        int second = (int)(rest % 60);
        rest /= 60;
        int minute = (int)(rest % 60);
        rest /= 60;
        int hour = (int)rest;

        return LocalTime.of(hour, minute, second, nano);
    }
}
