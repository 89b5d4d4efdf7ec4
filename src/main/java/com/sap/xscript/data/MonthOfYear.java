/*
 * Looks up three-letter English month abbreviations in a twelve-entry array indexed by month minus
 * one.
 */
package com.sap.xscript.data;

/**
 * Names of the months, numbered 1 (January) to 12 (December).
 */
abstract class MonthOfYear {
  private static final String[] NAMES3 = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

  /**
   * Three-letter English name, as used in HTTP dates, e.g. 1 gives "Jan".
   */
  public static String getName3(int month) {
    // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
    return NAMES3[month - 1];
  }
}
