/*
 * Maps a weekday number to its abbreviation by array index, so any number outside 1..7 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.sap.xscript.data;

/**
 * Names of the days of the week, numbered 1 (Monday) to 7 (Sunday) as getDayOfWeek returns them.
 */
abstract class DayOfWeek {
  private static final String[] NAMES3 = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

  /**
   * Three-letter English name, as used in HTTP dates, e.g. 1 gives "Mon".
   */
  public static String getName3(int day) {
    return NAMES3[day - 1];
  }
}
