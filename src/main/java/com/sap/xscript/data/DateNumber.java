/*
 * Pure static date arithmetic; fromFields and toLocalDate invert each other by working in 400-year
 * eras of 146097 days, after which the calendar repeats.
 */
package com.sap.xscript.data;

/**
 * Converts between calendar dates (proleptic Gregorian) and day numbers counted from
 * 0000-03-01, which is day 0. Julian dates are the day number plus 1721119.5, and (day number +
 * 2) % 7 + 1 gives the ISO weekday (1 = Monday).
 */
abstract class DateNumber {

  /**
   * There is no range check: any month other than 2, 4, 6, 9 or 11, even 0 or 13, gives 31.
   */
  public static int daysInMonth(int year, int month) {
    switch (month) {
      case 2:
        return isLeapYear(year) ? 29 : 28;
      case 4:
      case 6:
      case 9:
      case 11:
        return 30;
      default:
        return 31;
    }
  }

  /**
   * Years start on March 1 in this count, so February (and its leap day) is the last month of the
   * previous count-year. Example: 1970-01-01 gives 719468.
   */
  public static long fromFields(int year, int month, int day) {
    long y = month <= 2 ? (long)year - 1 : year;
    // floorDiv keeps yoe within 0..399 for negative years too; for example, year -1 gives era -1
    // and yoe 399.
    long era = Math.floorDiv(y, 400L);
    long yoe = y - era * 400L;
    // Counts the days before the month in a year that starts in March, so March gives 0 and
    // January (index 10) gives 306.
    long doy = (153L * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
    long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
    return era * 146097L + doe;
  }

  static boolean isLeapYear(int year) {
    return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
  }

  /**
   * Inverse of fromFields.
   */
  public static LocalDate toLocalDate(long dayNumber) {
    long era = Math.floorDiv(dayNumber, 146097L);
    long doe = dayNumber - era * 146097L;
    // Subtracting the leap days before dividing by 365 keeps the last day of an era (doe 146096)
    // in yoe 399 rather than 400.
    long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
    long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
    long mp = (5 * doy + 2) / 153;
    int day = (int)(doy - (153 * mp + 2) / 5 + 1);
    int month = (int)(mp < 10 ? mp + 3 : mp - 9);
    int year = (int)(yoe + era * 400L + (month <= 2 ? 1 : 0));
    return LocalDate.of(year, month, day);
  }
}
