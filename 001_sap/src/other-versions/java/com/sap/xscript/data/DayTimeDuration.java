/*
 * Represents a signed day-time duration of days, hours, minutes, seconds and nanoseconds, parsed
 * from and printed as ISO 8601-style text such as "-P1DT2H30.5S". Instances are built only through
 * of, which checks the sign and the non-negative components before _new1 fills the fields, so
 * parse and normalize both go through it. Comparison, equality and hashing work on normalized
 * copies, where overflowing units are carried upward, so PT90S and PT1M30S compare equal and hash
 * alike. toString prints the stored, unnormalized fields.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ConversionException;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class DayTimeDuration extends DataValue
{
  /**
   * Either -1 or 1 once built through of; the 0 default is always overwritten by _new1.
   */
  private byte         my_sign     = 0;
  private int          my_days     = 0;
  private int          my_hours    = 0;
  private int          my_minutes  = 0;
  private int          my_seconds  = 0;
  private int          my_nanos    = 0;
  
  public static int compare(DayTimeDuration left, DayTimeDuration right)
  {
    return left.compareTo(right);
  }

  /**
   * Orders first by sign, then by the normalized components from days down to nanos, so how a
   * value spreads across units never affects the result: PT90S against PT1M30S gives 0.
   */
  public int compareTo(DayTimeDuration other)
  {
    {
      // Both signs are -1 or 1, so any negative duration sorts below any positive one, and a
      // nonzero difference here is -2 or 2.
      int c = my_sign - other.my_sign;
      if (c != 0) return c;
    }
    
    // Normalizing both sides lets the fields be compared one at a time; without it PT90S would
    // compare below PT1M because its minutes field is 0.
    DayTimeDuration a = normalize();
    DayTimeDuration b = other . normalize();
    
    // Magnitudes compare in reverse for negative durations.
    {
      int c = a.my_days - b.my_days;
      if (c != 0) return my_sign * c;
    }
    
    {
      int c = a.my_hours - b.my_hours;
      if (c != 0) return my_sign * c;
    }
    
    {
      int c = a.my_minutes - b.my_minutes;
      if (c != 0) return my_sign * c;
    }
    
    {
      int c = a.my_seconds - b.my_seconds;
      if (c != 0) return my_sign * c;
    }
    
    {
      int c = a.my_nanos - b.my_nanos;
      if (c != 0) return my_sign * c;
    }
    
    return 0;
  }
  
  /**
   * Two nulls are equal and a single null is unequal; otherwise equality is compareTo returning 0,
   * so differently spelled but equivalent durations are equal.
   */
  public static boolean equal(DayTimeDuration left, DayTimeDuration right)
  {
    if (left == null || right == null)
    {
      return ((left == null) ? 1 : 0) == ((right == null) ? 1 : 0);
    }
 
    return left.compareTo(right) == 0;
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (other instanceof DayTimeDuration)
    {
      DayTimeDuration that = (DayTimeDuration)other;
      int c = compareTo(that);
      return c == 0;
    }
    else
    {
      return false;
    }
  }
  
  
  /**
   * Same as parse, but any RuntimeException from malformed text is rethrown wrapped in a
   * ConversionException.
   */
  public static DayTimeDuration from(String text)
  {
    try
    {
      return parse(text);
      
    }
    catch(RuntimeException error)
    {
      throw ConversionException.withCause(error);
    }
  }
  
  @Override
  public DataType getDataType()
  {
    return DataType.forCode(26);
  }
  
  public int getDays()
  {
    return my_days;
  }
  
  public int getHours()
  {
    return my_hours;
  }
  
  public int getMinutes()
  {
    return my_minutes;
  }
  
  public int getNanos()
  {
    return my_nanos;
  }
  
  public int getSeconds()
  {
    return my_seconds;
  }
  
  public int getSign()
  {
    return my_sign;
  }
  
  public boolean greaterEqual(DayTimeDuration other)
  {
    return compareTo(other) >= 0;
  }
  
  public boolean greaterThan(DayTimeDuration other)
  {
    return compareTo(other) > 0;
  }
  
  /**
   * Hashes the normalized text, so values that equals treats as the same, such as PT60S and PT1M,
   * give the same hash.
   */
  @Override
  public int hashCode()
  {
    return PearsonHashing.hashString(normalize().toString());
  }
  
  public boolean lessEqual(DayTimeDuration other)
  {
    return compareTo(other) <= 0;
  }
  
  public boolean lessThan(DayTimeDuration other)
  {
    return compareTo(other) < 0;
  }
  
  /**
   * Carries overflow upward: nanos beyond one second into seconds, seconds past 59 into minutes,
   * minutes past 59 into hours and hours past 23 into days, which stay unbounded. Example: 25
   * hours, 61 minutes, 59 seconds, 1500000000 nanos gives 500000000 nanos with carry 1, then 60
   * seconds becomes 0 with carry 1, 62 minutes becomes 2 with carry 1, and 26 hours becomes 2
   * hours plus 1 day.
   */
  public DayTimeDuration normalize()
  {
    {
      int     new_nanos = (int)( my_nanos % 1000000000L);
      int     carry = (int)( my_nanos / 1000000000L);
      int        s = my_seconds + carry;
      int     new_seconds = s % 60;
      
      carry = (int)( s / 60);
      
      {
        int        m = my_minutes + carry;
        int     new_minutes = m % 60;
        
        carry = (int)( m / 60);
        
        {
          int          h = my_hours + carry;
          int       new_hours = h % 24;
          
          int       new_days = my_days + (int)( h / 24);
          
          return DayTimeDuration.of( my_sign, new_days, new_hours, new_minutes, new_seconds, new_nanos);
        }
      }  
    }
  }
  
  public boolean notEqual(DayTimeDuration other)
  {
    return compareTo(other) != 0;
  }
  
  
  /**
   * A negative sign with all-zero components is turned into 1 so zero has a single form and
   * compares equal to PT0S under the sign-first rule in compareTo.
   */
  public static DayTimeDuration of(int sign, int days, int hours, int minutes, int seconds, int nanos)
  {
    int result_sign = sign;
    
    if (result_sign == (-1) && days == 0 && hours == 0 && minutes == 0 && seconds == 0 && nanos == 0)
    {
      result_sign = 1;
    }
    
    // A sign of 0 or any negative component fails these checks.
    Assert.isTrue(result_sign == (-1) || result_sign == 1, "CalendarTypes.xs:2536:9");
    Assert.isTrue(days >= 0, "CalendarTypes.xs:2537:9");
    Assert.isTrue(hours >= 0, "CalendarTypes.xs:2538:9");
    Assert.isTrue(minutes >= 0, "CalendarTypes.xs:2539:9");
    Assert.isTrue(seconds >= 0, "CalendarTypes.xs:2540:9");
    Assert.isTrue(nanos >= 0, "CalendarTypes.xs:2541:9");
    
    // _new1 takes its arguments in a different order from this method (minutes, days, hours,
    // nanos, sign, seconds), so a call must match it position by position.
    return _new1( minutes, days, hours, nanos, (byte)( result_sign), seconds);
  }
  
  
  /**
   * Accepts an optional leading '-', then 'P', then either a day count with 'D' and an optional
   * time part, or a time part directly; omitted components stay 0. Example: "-P1DT2H" yields sign
   * -1, 1 day, 2 hours.
   */
  public static DayTimeDuration parse(String text)
  {
    DateTimeParser dtp = DateTimeParser.getInstance("DayTimeDuration", text);
    
    // Text without a leading '-' is positive.
    int    parse_sign = dtp.lookingAt( '-') ? (-1) : 1;
    
    // Materialize to zeros
    int     parse_days = 0;
    int     parse_hours = 0;
    int     parse_minutes = 0;
    int     parse_seconds = 0;
    int     parse_nanos = 0;
    
    dtp.assertNext( 'P');
    
    
    boolean sawT = false;

    // When no 'T' follows 'P', a day count and 'D' are required here; otherwise days stay 0 and
    // the time part begins.
    if (!dtp.lookingAt( 'T'))
    {
      parse_days = dtp.nextNumberP();
  
      dtp.assertNext( 'D');
      
    }
    else
    {
      // Remember we saw a 'T'.
      sawT =true;
    }
    
    // The time part is entered either straight after 'P' or after the day part when a 'T' follows;
    // the unit letters H, M and S are tried in that order against the number just read.
    if (sawT || dtp.lookingAt( 'T'))
    {
      int n = dtp.nextNumberP();
            
      if (dtp.lookingAt( 'H'))
      {
        parse_hours = n;
        // Input ending right after a unit returns early with the smaller units at 0, so "PT5H"
        // gives 5 hours.
        if (!dtp.hasMore()) return DayTimeDuration.of( parse_sign, parse_days, parse_hours, 0, 0, 0);
        n = dtp.nextNumberP();
        
      }
          
      if (dtp.lookingAt( 'M'))
      {
        parse_minutes = n;
        if (!dtp.hasMore()) return DayTimeDuration.of( parse_sign, parse_days, parse_hours, parse_minutes, 0, 0);
            
        n = dtp.nextNumberP();
        
      }
          
      // A whole-second value must end the text; assertDone rejects anything after 'S'.
      if (dtp.lookingAt( 'S'))
      {
        parse_seconds = n;
        dtp.assertDone();
        return DayTimeDuration.of( parse_sign, parse_days, parse_hours, parse_minutes, parse_seconds, 0);
            
      }
      
      // A number followed by none of H, M or S must be the integer seconds of a fractional value
      // such as "PT1.5S", so a '.', the fraction that nextNumberN reads into nanos, and a closing
      // 'S' must follow.
      parse_seconds = n;
    
      dtp.assertNext( '.');
    
      parse_nanos = dtp.nextNumberN();
     
      dtp.assertNext( 'S');
    }
    
    dtp.assertDone();
    
    return DayTimeDuration.of( parse_sign, parse_days, parse_hours, parse_minutes, parse_seconds, parse_nanos);
  }    
  
  public static boolean static_greaterEqual(DayTimeDuration left, DayTimeDuration right)
  {
    return left.compareTo(right) >= 0;
  }
  
  public static boolean static_greaterThan(DayTimeDuration left, DayTimeDuration right)
  {
    return left.compareTo(right) > 0;
  }
  
  public static boolean static_lessEqual(DayTimeDuration left, DayTimeDuration right)
  {
    return left.compareTo(right) <= 0;
  }
  
  public static boolean static_lessThan(DayTimeDuration left, DayTimeDuration right)
  {
    return left.compareTo(right) < 0;
  }
  
  public static boolean static_notEqual(DayTimeDuration left, DayTimeDuration right)
  {
    if (left == null || right == null)
    {
      return ((left == null) ? 1 : 0) != ((right == null) ? 1 : 0);
    }
     
    return left.compareTo(right) != 0;
  }
  
  @Override
  public String toJSON()
  {
    return StringFunction.toJSON(toString());
  }
  
  /**
   * Writes only nonzero components and emits 'T' only when some time field is nonzero; fields are
   * printed as stored, so a 90-second value built through of prints as "PT90S".
   */
  @Override
  public String toString()
  {
    CharBuffer    b   = new CharBuffer();
  
    if (my_sign == (-1))
    {
      b.add('-');
    }
    
    b.add('P');
    
    if (my_days != 0)
    {
      b.append(IntFunction.toString(my_days));
      b.add('D');
    }
    
    if ((my_hours != 0) || ((my_minutes != 0) || ((my_seconds != 0) || (my_nanos != 0))))
    {
      b.add('T');
    
      if (my_hours != 0)
      {
        b.append(IntFunction.toString(my_hours));
        b.add('H');
      }
      
      if (my_minutes != 0)
      {
        b.append(IntFunction.toString(my_minutes));
        b.add('M');
      }
      
      // Seconds are printed whenever a fraction exists, so 0 seconds with some nanos gives "0"
      // followed by the fraction that nanoAppend adds.
      if (my_seconds != 0 || my_nanos != 0)
      {
        b.append(IntFunction.toString(my_seconds));
        
        if (my_nanos != 0)
        {
          DateTimeFormat.nanoAppend( b, my_nanos);
        }
        
        b.add('S');
      }
    }
    
    String s = b.toString();
    
    // An all-zero duration would leave just "P" or "-P", which is replaced by "PT0S".
    if (StringOperator.equal( s, "P") || StringOperator.equal( s, "-P"))
    {
      s = "PT0S";
    }
    
    return s ;
  }
  
  
  
  
  private DayTimeDuration()
  {
  }
  
  /**
   * The only place the fields are assigned; only of calls it, after its checks.
   */
  private static DayTimeDuration _new1(int minutes, int days, int hours, int nanos, byte sign, int seconds)
  {
    DayTimeDuration result = new DayTimeDuration();
    
    result.my_minutes = minutes;
    result.my_days = days;
    result.my_hours = hours;
    result.my_nanos = nanos;
    result.my_sign = sign;
    result.my_seconds = seconds;
    
    return result;
  }
}
