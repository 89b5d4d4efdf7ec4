package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableDecimal;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.OverflowException;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

import java.math.BigDecimal;

/**
 * DayTimeDuration Value
 *
 * Represents a day-time duration value.
 */
public class DayTimeDuration extends DataValue
{

  /**
   * Casts the value to DayTimeDuration without any conversion.
   *
   * Returns the value if it is an instance of the requested type.
   * Returns {@code null} if the specified value is different from null and the value is not an instance of the
   * requested type.
   *
   * @param value
   *          The value to be casted.
   * @return The given value as DayTimeDuration value. Returns {@code null} if the given value is an instance of a
   *         data type that is not compatible with the requested type. Returns {@code null} if {@code value} is
   *         {@code null}.
   *
   * @see #castRequired(DataValue)
   */
  public static DayTimeDuration castOptional(final DataValue value)
  {
    return Any_asNullable_data_DayTimeDuration.cast(value);
  }

  /**
   * Casts the value to DayTimeDuration without any conversion.
   *
   * Returns the {@code value} if it is an instance of the requested type.
   * Throws an error if {@code value} is {@code null} or an instance of a data type that is not compatible with the
   * requested type.
   *
   * @param value
   *          The value to be casted.
   * @return The given value as DayTimeDuration value.
   *
   * @see #castOptional(DataValue)
   */
  public static DayTimeDuration castRequired(final DataValue value)
  {
    return Any_as_data_DayTimeDuration.cast(value);
  }

  /**
   * Compares the specified DayTimeDuration values.
   *
   * @param left
   *          The left DayTimeDuration.
   * @param right
   *          The right DayTimeDuration.
   * @return A negative value if {@code left} is less than {@code right}.<br>
   *         A positive value if {@code left} is greater than {@code right}.<br>
   *         {@code 0} if {@code left} is equal to {@code right}.
   */
  public static int compare(final DayTimeDuration left, final DayTimeDuration right)
  {
    return left.compareTo(right);
  }

  /**
   * Compares this DayTimeDuration with the passed DayTimeDuration.
   *
   * @param value
   *          The right DayTimeDuration.
   * @return A negative value, zero or a positive value if this DayTimeDuration is less than, equal to or greater
   *         than {@code value}.
   */
  public int compareTo(final DayTimeDuration value)
  {
    // Signs are compared first, so a negative value sorts below zero and zero sorts below a
    // positive value.
    int c = _sign - value._sign;
    if (c != 0)
    {
      return c;
    }
    // for negative durations the larger magnitude is the smaller value
    final DayTimeDuration a = _sign < 0 ? value.normalize() : normalize();
    final DayTimeDuration b = _sign < 0 ? normalize() : value.normalize();
    c = a._days - b._days;
    if (c != 0)
    {
      return c;
    }
    c = a._hours - b._hours;
    if (c != 0)
    {
      return c;
    }
    c = a._minutes - b._minutes;
    if (c != 0)
    {
      return c;
    }
    c = a._seconds - b._seconds;
    if (c != 0)
    {
      return c;
    }
    c = a._nanos - b._nanos;
    return c;
  }


  /**
   * Compares two DayTimeDurations for equality.
   *
   * @param left
   *          The left DayTimeDuration.
   * @param right
   *          The right DayTimeDuration.
   * @return {@code true} if {@code left} is equal to {@code right}. Otherwise {@code false}.
   *
   * @see #equals(Object)
   * @see #notEqual(DayTimeDuration)
   * @see #static_notEqual(DayTimeDuration, DayTimeDuration)
   */
  public static boolean equal(final DayTimeDuration left, final DayTimeDuration right)
  {
    // Two nulls are equal and one null is unequal; compareTo itself would throw on null.
    if (left == null || right == null)
    {
      return left == null == (right == null);
    }
    return (left.compareTo(right) == 0);
  }

  /**
   * Check for equality.
   *
   * @param value
   *          The other value.
   * @return {@code true} if {@code value} represents the same DayTimeDuration value.
   *
   * @see #hashCode()
   * @see #equal(DayTimeDuration, DayTimeDuration)
   */
  @Override
  public boolean equals(final Object value)
  {
    // Equality is by value through compareTo, so PT24H equals P1D. Any other type gives false.
    if (value instanceof DayTimeDuration)
    {
      final DayTimeDuration otherValue = (DayTimeDuration) value;
      return compareTo(otherValue) == 0;
    }
    else
    {
      return false;
    }
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.DAY_TIME_DURATION;
  }

  /**
   * Calculates the hash code of the DayTimeDuration.
   *
   * @return Returns the hash code of the DayTimeDuration.
   *
   * @see #equals(Object)
   */
  @Override
  public int hashCode()
  {
    // The hash is computed from the text form of the normalized value.
    final String stringValue = normalize().toString();

    return PearsonHashing.hashString(stringValue);
  }

  public int getDays()
  {
    return _days;
  }

  public int getHours()
  {
    return _hours;
  }

  public int getMinutes()
  {
    return _minutes;
  }

  public int getNanos()
  {
    return _nanos;
  }

  public int getSeconds()
  {
    return _seconds;
  }

  public int getSign()
  {
    return _sign;
  }

  /**
   * Checks whether this DayTimeDuration is greater than or equal to the passed DayTimeDuration.
   *
   * @param value
   *          The right DayTimeDuration.
   * @return Returns {@code true} if this DayTimeDuration is greater than or equal to {@code value}, otherwise returns
   *         {@code false}.
   *
   * @see #lessThan(DayTimeDuration)
   * @see #static_lessThan(DayTimeDuration, DayTimeDuration)
   */
  public boolean greaterEqual(final DayTimeDuration value)
  {
    return compareTo(value) >= 0;
  }

  public boolean greaterThan(final DayTimeDuration value)
  {
    return compareTo(value) > 0;
  }

  /**
   * Checks whether this DayTimeDuration is less than or equal to the passed DayTimeDuration.
   *
   * @param value
   *          The right DayTimeDuration.
   * @return Returns {@code true} if this DayTimeDuration is less than or equal to {@code value}, otherwise returns
   *         {@code false}.
   *
   * @see #greaterThan(DayTimeDuration)
   * @see #static_greaterThan(DayTimeDuration, DayTimeDuration)
   */
  public boolean lessEqual(final DayTimeDuration value)
  {
    return compareTo(value) <= 0;
  }

  /**
   * Checks whether this DayTimeDuration is less than the passed DayTimeDuration.
   *
   * @param value
   *          The right DayTimeDuration.
   * @return Returns {@code true} if this DayTimeDuration is less than the {@code value}, otherwise returns
   *         {@code false}.
   *
   * @see #greaterEqual(DayTimeDuration)
   * @see #static_greaterEqual(DayTimeDuration, DayTimeDuration)
   */
  public boolean lessThan(final DayTimeDuration value)
  {
    return compareTo(value) < 0;
  }

  /**
   * Normalizes this value by converting for example 24 hours to 1 day.
   *
   * @return Returns the normalized DayTimeDuration.
   */
  public DayTimeDuration normalize()
  {
    int quot;
    long lquot;
    final int nanos, seconds, minutes, hours, days;
    // Nanos are carried first, and each quotient rolls into the next larger unit. For values built
    // by of(), nanos never exceed 999999999, so lquot is 0. Example: 25H61M gives 61 min = 1H1M,
    // then 26H = 1D2H, so the result is P1DT2H1M.
    lquot = _nanos / 1000000000L;
    nanos = (int) (_nanos % 1000000000L);
    quot = (int) lquot;

    quot += _seconds;
    seconds = quot % 60;
    quot /= 60;

    quot += _minutes;
    minutes = quot % 60;
    quot /= 60;

    quot += _hours;
    hours = quot % 24;
    quot /= 24;

    // Days take any excess and are not reduced further.
    days = quot + _days;

    return of(_sign, days, hours, minutes, seconds, nanos);
  }

  /**
   * Checks whether this DayTimeDuration is not equal to the passed DayTimeDuration.
   *
   * @param value
   *          The right DayTimeDuration.
   * @return Returns {@code true} if this DayTimeDuration is not equal to the {@code value}, otherwise returns
   *         {@code false}.
   *
   * @see #equal(DayTimeDuration, DayTimeDuration)
   * @see #static_notEqual(DayTimeDuration, DayTimeDuration)
   */
  public boolean notEqual(final DayTimeDuration value)
  {
    return compareTo(value) != 0;
  }

  /**
   * Creates a new DayTimeDuration.
   *
   * The expression <code>DayTimeDuration.of(sign, days, hours, minutes, seconds)</code> is equivalent to the expression
   * <code>DayTimeDuration.of(sign, days, hours, minutes, seconds, 0)</code>.
   *
   * @param sign
   *          The sign. Allowed values are {@code 1} for a positive and {@code -1} for a negative day-time duration.
   * @param days
   *          The number of days. The number must be zero or positive.
   * @param hours
   *          The number of hours. The number must be zero or positive.
   * @param minutes
   *          The number of minutes. The number must be zero or positive.
   * @param seconds
   *          The number of seconds. The number must be zero or positive.
   * @return Returns the new DayTimeDuration.
   */
  public static DayTimeDuration of(final int sign, final int days, final int hours, final int minutes, final int seconds)
  {
    return DayTimeDuration.of(sign, days, hours, minutes, seconds, 0);
  }

  /**
   * Creates a new DayTimeDuration.
   *
   * @param sign
   *          The sign. Allowed values are {@code 1} for a positive and {@code -1} for a negative DayTimeDuration.
   * @param days
   *          The number of days. The number must be zero or positive.
   * @param hours
   *          The number of hours. The number must be zero or positive.
   * @param minutes
   *          The number of minutes. The number must be zero or positive.
   * @param seconds
   *          The number of seconds. The number must be zero or positive.
   * @param nanos
   *          The number of nanoseconds. The number must be zero or positive.
   * @return Returns the new DayTimeDuration.
   */
  public static DayTimeDuration of(final int sign, final int days, final int hours, final int minutes, final int seconds,
      final int nanos)
  {
    int sign_ = sign;
    // The sign must be -1, 0 or +1. A zero duration always gets sign 0, so "-PT0S" and "PT0S"
    // compare and print alike.
    Assert.isTrue(sign_ >= -1 && sign_ <= +1,
        "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/DayTimeDuration.xs:94:9");
    if (days == 0 && hours == 0 && minutes == 0 && seconds == 0 && nanos == 0)
    {
      sign_ = 0;
    }

    // Parts must be non-negative, because the sign alone carries the direction. Nanos must stay
    // below one second.
    Assert.isTrue(days >= 0,
        "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/DayTimeDuration.xs:103:9");
    Assert.isTrue(hours >= 0,
        "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/DayTimeDuration.xs:104:9");
    Assert.isTrue(minutes >= 0,
        "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/DayTimeDuration.xs:105:9");
    Assert.isTrue(seconds >= 0,
        "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/DayTimeDuration.xs:106:9");

    Assert.isTrue(nanos >= 0 && nanos <= 999999999,
        "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/DayTimeDuration.xs:107:9");

    // create takes its arguments in a different order than of().
    return DayTimeDuration.create(minutes, nanos, hours, (byte) sign_, seconds, days);
  }

  /**
   * Creates a new DayTimeDuration from the specified decimal value. The decimal value is interpreted as seconds,
   * fractional seconds are interpreted as nanoseconds and days are derived from the seconds value (i.e. seconds &gt;
   * 23:59:59). The conversion may be inexact.
   *
   * @param seconds
   *          The decimal value representing seconds. The value may represent seconds, fractional seconds and days. The
   *          sign of the decimal value will be used as sign of the DayTimeDuration.
   * @return Returns the new DayTimeDuration.
   *
   * @throws OverflowException
   *           If the whole seconds cannot be parsed as a long value.
   * @see #toDecimal()
   */
  public static DayTimeDuration ofDecimal(final BigDecimal seconds)
  {
    // Works on the decimal's text so that whole and fractional seconds are split without floating
    // point. Example: 90061.5 gives 1 day, 3661 seconds and nanos 500000000, then of(1, 1, 0, 0,
    // 3661, 500000000).
    final String stringSeconds = DecimalFunction.toString(seconds);
    final boolean isNegative = StringFunction.startsWith(stringSeconds, "-");
    final int startDigits = isNegative ? 1 : 0;
    final int dot = StringFunction.indexOfChar(stringSeconds, '.');
    final String beforeDot = dot == -1 ? StringFunction.slice(stringSeconds, startDigits)
        : StringFunction.slice(stringSeconds, startDigits, dot);
    final String afterDot = dot == -1 ? "" : StringFunction.slice(stringSeconds, dot + 1);
    // The whole seconds must fit a long; otherwise OverflowException is thrown.
    final Long longSeconds = NumberParser.parseLong(beforeDot);
    if (longSeconds != null)
    {
      final long longValue = NullableLong.getValue(longSeconds);

      // 24 * 3600 = 86400 seconds per day. The remainder goes into seconds, not into hours and
      // minutes.
      final int intDays = (int) (longValue / (24 * 3600));
      final int intSeconds = (int) (longValue % (24 * 3600));

      int intNanos = 0;
      if (afterDot.length() != 0)
      {
        final CharBuffer buffer = new CharBuffer();
        buffer.append(afterDot);
        // The fraction is padded and then cut to 9 digits, so "25" gives 250000000. Digits past
        // the ninth are dropped, not rounded.
        while (buffer.getLength() < 9)
        {
          buffer.add('0');
        }
        buffer.setLength(9);
        intNanos = NullableInt.getValue(SchemaFormat.parseInt(buffer.toString()));
      }

      return DayTimeDuration.of(isNegative ? -1 : 1, intDays, 0, 0, intSeconds, intNanos);
    }
    else
    {
      throw new OverflowException();
    }
  }

  /**
   * Creates a new DayTimeDuration from the specified double value. The double value is interpreted as seconds,
   * fractional seconds are interpreted as nanoseconds and days are derived from the seconds value (i.e. seconds &gt;
   * 23:59:59). The conversion may be inexact.
   *
   * @param seconds
   *          The double value representing seconds. The value may represent seconds, fractional seconds and days. The
   *          sign of the double value will be used as sign of the DayTimeDuration.
   * @return Returns the new DayTimeDuration.
   *
   * @see #toDouble()
   */
  public static DayTimeDuration ofDouble(final double seconds)
  {
    // Formats the magnitude with 9 fraction digits and parses it back: 1.5 gives "PT1.500000000S".
    // parse accepts at most 9 seconds digits, so it yields null for a magnitude of 1e9 seconds or
    // more.
    final String prefix = seconds < 0 ? "-PT" : "PT";
    final String fixedSeconds = DoubleFunction.toFixed(DoubleMath.abs(seconds), 9);
    final String value = CharBuffer.join3(prefix, fixedSeconds, "S");

    return NullableObject.getValue(DayTimeDuration.parse(value));
  }

  /**
   * Parse the string into a DayTimeDuration.
   *
   * @param text
   *          The string to be parsed.
   * @return Returns the parsed DayTimeDuration, or {@code null} if the text is not a valid DayTimeDuration.
   *
   */
  public static DayTimeDuration parse(final String text)
  {
    try
    {

      final DateTimeParser parser = DateTimeParser.getInstance("DayTimeDuration", text);
      // Accepted form: optional '-', then 'P', then days with 'D' and/or 'T' followed by H, M and
      // S in that order. Every number needs at least one digit, so "P" and "PT" fail.
      final int parse_sign = parser.lookingAt('-') ? -1 : 1;
      parser.assertNext('P');

      int parse_days = 0;
      int parse_hours = 0;
      int parse_minutes = 0;
      int parse_seconds = 0;
      int parse_nanos = 0;

      boolean seenT = false;

      // Without a 'T' right after 'P', a day count is required.
      if (!parser.lookingAt('T'))
      {
        parse_days = parser.nextNumberP();
        parser.assertNext('D');
      }
      else
      {
        seenT = true;
      }

      if (seenT || parser.lookingAt('T'))
      {
        // After 'T' a number must follow; the letter after it decides which unit it fills.
        int n = parser.nextNumberP();

        if (parser.lookingAt('H'))
        {
          parse_hours = n;
          // Returns as soon as the text ends after a unit. Any further content must continue with
          // the next smaller unit.
          if (!parser.hasMore())
          {
            return DayTimeDuration.of(parse_sign, parse_days, parse_hours, 0, 0, 0);
          }
          n = parser.nextNumberP();
        }

        if (parser.lookingAt('M'))
        {
          parse_minutes = n;
          if (!parser.hasMore())
          {
            return DayTimeDuration.of(parse_sign, parse_days, parse_hours, parse_minutes, 0, 0);
          }
          n = parser.nextNumberP();
        }

        if (parser.lookingAt('S'))
        {
          parse_seconds = n;
          parser.assertDone();
          return DayTimeDuration.of(parse_sign, parse_days, parse_hours, parse_minutes, parse_seconds, 0);
        }

        // A number not followed by H, M or S must be whole seconds followed by '.', fraction and
        // 'S'. For example, "PT1H2" fails here.
        parse_seconds = n;
        parser.assertNext('.');
        // One to nine fraction digits, scaled to nanoseconds.
        parse_nanos = parser.nextNumberN();
        parser.assertNext('S');
        parser.assertDone();
        return DayTimeDuration.of(parse_sign, parse_days, parse_hours, parse_minutes, parse_seconds, parse_nanos);
      }

      // Days only, as in "P3D".
      parser.assertDone();
      return DayTimeDuration.of(parse_sign, parse_days, 0, 0, 0, 0);
    }
    catch (final java.lang.RuntimeException error)
    {
      // Every RuntimeException from parsing or from of() is turned into null.
      Ignore.valueOf_error(error);
      return null;
    }
  }

  /**
   * Checks whether DayTimeDuration {@code left} is greater than or equal to DayTimeDuration {@code right}.
   *
   * @param left
   *          The left DayTimeDuration.
   * @param right
   *          The right DayTimeDuration.
   * @return Returns {@code true} if {@code left} is greater than or equal to {@code right}. Otherwise returns
   *         {@code false}.
   *
   * @see #static_lessThan(DayTimeDuration, DayTimeDuration)
   * @see #greaterEqual(DayTimeDuration)
   */
  public static boolean static_greaterEqual(final DayTimeDuration left, final DayTimeDuration right)
  {
    return (left.compareTo(right) >= 0);
  }

  /**
   * Checks whether DayTimeDuration {@code left} is greater than DayTimeDuration {@code right}.
   *
   * @param left
   *          The left DayTimeDuration.
   * @param right
   *          The right DayTimeDuration.
   * @return Returns {@code true} if {@code left} is greater than {@code right}. Otherwise returns {@code false}.
   *
   * @see #static_lessEqual(DayTimeDuration, DayTimeDuration)
   * @see #greaterThan(DayTimeDuration)
   */
  public static boolean static_greaterThan(final DayTimeDuration left, final DayTimeDuration right)
  {
    return (left.compareTo(right) > 0);
  }


  /**
   * Checks whether DayTimeDuration {@code left} is less than or equal to DayTimeDuration {@code right}.
   *
   * @param left
   *          The left DayTimeDuration.
   * @param right
   *          The right DayTimeDuration.
   * @return Returns {@code true} if {@code left} is less than or equal to {@code right}. Otherwise returns
   *         {@code false}.
   *
   * @see #static_greaterThan(DayTimeDuration, DayTimeDuration)
   * @see #lessEqual(DayTimeDuration)
   */
  public static boolean static_lessEqual(final DayTimeDuration left, final DayTimeDuration right)
  {
    return (left.compareTo(right) <= 0);
  }

  /**
   * Checks whether DayTimeDuration {@code left} is less than DayTimeDuration {@code right}.
   *
   * @param left
   *          The left DayTimeDuration.
   * @param right
   *          The right DayTimeDuration.
   * @return Returns {@code true} if {@code left} is less than {@code right}. Otherwise returns {@code false}.
   *
   * @see #static_greaterEqual(DayTimeDuration, DayTimeDuration)
   * @see #lessThan(DayTimeDuration)
   */
  public static boolean static_lessThan(final DayTimeDuration left, final DayTimeDuration right)
  {
    return (left.compareTo(right) < 0);
  }


  /**
   * Checks whether two DayTimeDurations are not equal.
   *
   * @param left
   *          The left DayTimeDuration.
   * @param right
   *          The right DayTimeDuration.
   * @return Returns {@code true} if {@code left} and {@code right} are not equal. Otherwise returns {@code false}.
   *
   * @see #equal(DayTimeDuration, DayTimeDuration)
   * @see #notEqual(DayTimeDuration)
   */
  public static boolean static_notEqual(final DayTimeDuration left, final DayTimeDuration right)
  {
    // Mirror of equal: exactly one null means not equal.
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return (left.compareTo(right) != 0);
  }

  /**
   * Converts the DayTimeDuration into an xs:decimal value. The DayTimeDuration is interpreted as a value in seconds.
   * The number of seconds is returned. The returned decimal value may be inexact.
   *
   * @return Returns the decimal value of the DayTimeDuration.
   *
   * @see #ofDecimal(BigDecimal)
   */
  public BigDecimal toDecimal()
  {
    final CharBuffer buffer = new CharBuffer();

    if (getSign() < 0)
    {
      buffer.add('-');
    }

    // Uses long arithmetic so that many days cannot overflow an int. Example: P1DT1H gives 86400 +
    // 3600 = 90000.
    final long longSeconds = getDays() * 86400L + getHours() * 3600L + getMinutes() * 60L + getSeconds();

    buffer.append(LongFunction.toString(longSeconds));

    final int intNanos = getNanos();
    if (intNanos != 0)
    {
      // Nanos are padded to 9 digits, then whole trailing groups of zeros are dropped. 500000000
      // gives ".500" and 5000 gives ".000005".
      String fractionDigits = StringFunction.padLeft(IntFunction.toString(intNanos), 9, "0");
      if (StringFunction.endsWith(fractionDigits, "000000"))
      {
        fractionDigits = StringFunction.slice(fractionDigits, 0, 3);
      }
      else if (StringFunction.endsWith(fractionDigits, "000"))
      {
        fractionDigits = StringFunction.slice(fractionDigits, 0, 6);
      }
      buffer.add('.');
      buffer.append(fractionDigits);
    }

    final BigDecimal result = NullableDecimal.getValue(SchemaFormat.parseDecimal(buffer.toString()));

    return result;
  }

  /**
   * Converts the DayTimeDuration into a double value. The DayTimeDuration is interpreted as a value in seconds. The
   * number of seconds is returned. The returned double may be inexact.
   *
   * @return Returns the double value of the DayTimeDuration.
   *
   * @see #ofDouble(double)
   */
  public double toDouble()
  {
    // Goes through the decimal, so the double conversion starts from the exact seconds.
    final BigDecimal value = toDecimal();
    return DecimalFunction.toDouble(value);
  }

  /**
   * Converts the DayTimeDuration into a string value.
   *
   * @return Returns the string value of the DayTimeDuration.
   *
   * @see #parse(String)
   */
  @Override
  public String toString()
  {
    final CharBuffer buffer = new CharBuffer();
    // Only sign -1 writes '-'. Zero parts are omitted, and 'T' appears only when some time part is
    // non-zero.
    if (_sign == -1)
    {
      buffer.add('-');
    }
    buffer.add('P');

    if (_days != 0)
    {
      buffer.append(IntFunction.toString(_days));
      buffer.add('D');
    }
    if (_hours != 0 || _minutes != 0 || _seconds != 0 || _nanos != 0)
    {
      buffer.add('T');
      if (_hours != 0)
      {
        buffer.append(IntFunction.toString(_hours));
        buffer.add('H');
      }
      if (_minutes != 0)
      {
        buffer.append(IntFunction.toString(_minutes));
        buffer.add('M');
      }
      if (_seconds != 0 || _nanos != 0)
      {
        buffer.append(IntFunction.toString(_seconds));
        if (_nanos != 0)
        {
          DateTimeFormat.nanoAppend(buffer, _nanos);
        }
        buffer.add('S');
      }
    }
    String s = buffer.toString();
    // A duration with every part zero would print as "P", so it is written as "PT0S", which parse
    // accepts.
    if (StringOperator.equal(s, "P") || StringOperator.equal(s, "-P"))
    {
      s = "PT0S";
    }
    return s;
  }

  /**
   * The sign is -1, 0 or +1, and of() makes it 0 whenever every part is zero. Parts are
   * non-negative and not normalized, so hours, minutes and seconds may exceed 23 or 59. For
   * example, ofDecimal stores everything below a day in seconds.
   */
  private byte _sign = 0;

  private int _days = 0;

  private int _hours = 0;

  private int _minutes = 0;

  private int _seconds = 0;

  private int _nanos = 0;

  /**
   * The default day-time duration (that is "PT0S")
   */
  final static DayTimeDuration DEFAULT_DAY_TIME_DURATION = DayTimeDuration.of(0, 0, 0, 0, 0, 0);

  /**
   * Private; every instance comes from of() through create, so the checks in of() hold for all
   * values.
   */
  private DayTimeDuration()
  {
  }

  private static DayTimeDuration create(final int minutes, final int nanos, final int hours, final byte sign,
      final int seconds, final int days)
  {
    final DayTimeDuration x = new DayTimeDuration();

    x._minutes = minutes;
    x._nanos = nanos;
    x._hours = hours;
    x._sign = sign;
    x._seconds = seconds;
    x._days = days;

    return x;
  }

}
