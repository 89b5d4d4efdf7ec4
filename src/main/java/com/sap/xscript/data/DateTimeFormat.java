/*
 * Appends zero-padded date, time, fraction and zone text to a CharBuffer. dateAppend and
 * timeAppend combine the fixed-width digit helpers, which expect values that fit their width. The
 * length helpers match what the fraction and zone appenders write.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;

abstract class DateTimeFormat {
  public static void append2(CharBuffer b, int x) {
    b.add(digit(x / 10));
    b.add(digit(x % 10));
  }

  public static void append3(CharBuffer b, int x) {
    append2(b, x / 10);
    b.add(digit(x % 10));
  }

  /**
   * Years above 9999 are written in full; smaller ones are padded to four digits, so 7 gives
   * "0007".
   */
  public static void append4(CharBuffer b, int y) {
    if (y > 9999) {
      b.append(IntFunction.toString(y));
    } else {
      int d1 = y / 1000;
      int r1 = y % 1000;
      int d2 = r1 / 100;
      int r2 = r1 % 100;
      int d3 = r2 / 10;
      int d4 = r2 % 10;
      b.add(digit(d1));
      b.add(digit(d2));
      b.add(digit(d3));
      b.add(digit(d4));
    }
  }

  public static void dateAppend(CharBuffer b, int y, int m, int d) {
    // A negative year is written as '-' plus its padded magnitude, so -44 gives "-0044".
    if (y < 0) {
      b.add('-');
      append4(b, -y);
    } else {
      append4(b, y);
    }
    b.add('-');
    append2(b, m);
    b.add('-');
    append2(b, d);
  }

  public static char digit(int n) {
    return (char) (n + '0');
  }

  /**
   * n is in nanoseconds. Zero writes nothing; otherwise the fraction uses 3, 6 or 9 digits, the
   * fewest that keep every non-zero group, so 120000000 gives ".120" and 1500 gives ".000001500".
   */
  public static void nanoAppend(CharBuffer b, int n) {
    if (n != 0) {
      b.add('.');
      int milli = n / 1000000;
      int more = n % 1000000;
      int micro = more / 1000;
      int nano = more % 1000;
      if (nano != 0) {
        append3(b, milli);
        append3(b, micro);
        append3(b, nano);
      } else {
        if (micro != 0) {
          append3(b, milli);
          append3(b, micro);
        } else {
          append3(b, milli);
        }
      }
    }
  }

  /**
   * Counts the dot plus 3, 6 or 9 digits, matching nanoAppend.
   */
  public static int nanoLength(int n) {
    if (n == 0)
      return 0;
    if (n % 1000000 == 0)
      return 4;
    if (n % 1000 == 0)
      return 7;
    return 10;
  }

  public static void timeAppend(CharBuffer b, int h, int m, int s,
                                int n) {
    append2(b, h);
    b.add(':');
    append2(b, m);
    b.add(':');
    append2(b, s);
    nanoAppend(b, n);
  }

  /**
   * z is an offset in minutes. 0 writes "Z"; any other value writes a sign and HH:MM, so -330
   * gives "-05:30".
   */
  public static void zoneAppend(CharBuffer b, int z) {
    if (z != 0) {
      int abs_z = IntMath.abs(z);
      if (z < 0) {
        b.add('-');
      } else {
        b.add('+');
      }
      append2(b, abs_z / 60);
      b.add(':');
      append2(b, abs_z % 60);
    } else {
      b.add('Z');
    }
  }

  public static int zoneLength(int z) {
    return z == 0 ? 1 : 6;
  }
}
