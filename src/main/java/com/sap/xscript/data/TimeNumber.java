/*
 * Converts between a time of day held as a count of nanoseconds and its hour, minute, second and
 * nanosecond fields. fromFields, getMillis and getSeconds add the fields together, with
 * offsetMinutes added to the minutes and no wrap into one day. toLocalTime splits a non-negative
 * count back into fields, can round them to a step of jiffies nanoseconds, and clamps a day or
 * more to 24:00.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.DoubleMath;

abstract class TimeNumber {

  /**
   * 8.64E13 in DOUBLE_NANOS_PER_DAY is the same value as NANOS_PER_DAY, held as a double.
   */
  public static final long NANOS_PER_DAY = 86400000000000l;
  public static final long NANOS_PER_HOUR = 3600000000000l;
  public static final long NANOS_PER_MINUTE = 60000000000l;
  public static final long NANOS_PER_SECOND = 1000000000l;
  public static final long MICROS_PER_DAY = 86400000000l;
  public static final long MILLIS_PER_DAY = 86400000l;
  public static final long SECONDS_PER_DAY = 86400l;
  public static final long SECONDS_PER_HOUR = 3600l;
  public static final long SECONDS_PER_MINUTE = 60l;
  public static final long MINUTES_PER_DAY = 1440l;
  public static final int HOURS_PER_DAY = 24;
  public static final double DOUBLE_NANOS_PER_DAY = 8.64E13d;
  public static final double DOUBLE_SECONDS_PER_DAY = 86400d;

  public static long fromFields(int h, int m, int s, long n, int offsetMinutes) {
    // getSeconds returns an int, which is widened to long before the multiply by NANOS_PER_SECOND.
    // For example, 01:30:05 with offset 0 gives 5405 s, so the result is 5405000000000 + n.
    return TimeNumber.getSeconds(h, m, s, offsetMinutes) * (NANOS_PER_SECOND) + n;
  }

  public static int getMillis(int h, int m, int s, int n, int offsetMinutes) {
    // n is in nanoseconds and is truncated to whole milliseconds, so 1,999,999 ns adds 1 ms.
    return (3600000 * h + 60000 * (m + offsetMinutes) + 1000 * s + n / 1000000);
  }

  public static int getSeconds(int h, int m, int s, int offsetMinutes) {
    return (3600 * h + 60 * (m + offsetMinutes) + s);
  }

  public static LocalTime toLocalTime(long time) {
    return toLocalTime(time, 0);
  }

  public static LocalTime toLocalTime(long time, int jiffies) {
    Assert.isTrue(time >= 0l, "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/TimeNumber.xs:38:9");
    long v = time;
    int n = (int)(v % NANOS_PER_SECOND);
    v /= NANOS_PER_SECOND;
    int s = (int)(v % SECONDS_PER_MINUTE);
    v /= SECONDS_PER_MINUTE;
    int m = (int)(v % 60l);
    int h = (int)(v / 60l);
    if (jiffies > 0) {
      // Round nanoseconds to a multiple of jiffies, carrying into the larger fields.
      n = jiffies * (int)(DoubleMath.round((double)n / jiffies));
      // With jiffies of 1000000, 999,600,000 ns rounds to 1000 steps, which is a full second. n
      // becomes 0 and the carry moves on through s, m and h.
      if (n == NANOS_PER_SECOND) {
        n = 0;
        s++;
      }

      if (s == SECONDS_PER_MINUTE) {
        s = 0;
        m++;
      }

      if (m == 60) {
        m = 0;
        h++;
      }

    }

    // This is reached by any input of a day or more, since h is total hours and not hours modulo
    // 24. It is also reached by rounding that carries into hour 24. Either way the result is
    // pinned to 24:00:00.0.
    if (h >= HOURS_PER_DAY) {
      h = HOURS_PER_DAY;
      m = 0;
      s = 0;
      n = 0;
    }

    return LocalTime.of(h, m, s, n);
  }

}
