/*
 * Turns text into boxed Byte, Short, Integer and Long values, returning null instead of throwing
 * when the text is malformed or out of range. isByte, isShort, isInt and isLong are true exactly
 * when the matching parse returns non-null, and parseByte and parseShort narrow the result of
 * parseInt. isInteger and isDecimal check only the character shape through isNumber, so they
 * accept digit strings of any length. parseHex runs isHex first, so its loop only ever sees a
 * prefix and one to eight hex digits.
 */
package com.sap.xscript.core;

public abstract class NumberParser
{
  /**
   * Maps '0'-'9' to 0-9 and both letter cases to 10-35 (for example 'z' gives 35), so callers
   * reject a character by comparing the result against the radix; -1 marks anything else.
   */
  private static int getDigit(char c)
  {
    if (c >= '0' && c <= '9')
      return c - '0';
    
    if (c >= 'A' && c <= 'Z')
      return c - 'A' + 10;
    
    if (c >= 'a' && c <= 'z')
      return c - 'a' + 10;
    
    return -1;
  }
  
  public static boolean isByte(String value)
  {
    return parseByte(value) != null;
  }
  
  public static boolean isDecimal(String value)
  {
    return isNumber(value, true);
  }
  
  public static boolean isHex(String value)
  {
    // The prefix is mandatory here; "0x" alone passes this check but then fails the digit count.
    if (StringFunction.startsWith(value, "0x") == false && StringFunction.startsWith(value, "0X") == false)
      return false;
    int length = value.length(), digits = 0;
    char c;
    for (int i = 2; i < length; i++)
    {
      c = value.charAt(i);
      if (CharFunction.isHexDigit(c) == false)
        return false;
      digits++;
    }
    // Eight hex digits are 32 bits, the width of an int.
    return digits >= 1 && digits <= 8;
  }
  
  public static boolean isInt(String value)
  {
    return parseInt(value) != null;
  }
  
  public static boolean isInteger(String value)
  {
    return isNumber(value, false);
  }
  
  public static boolean isLong(String value)
  {
    return parseLong(value) != null;
  }
  
  /**
   * Accepts an optional leading '+' or '-' and, when allowDot is set, one dot; a second dot falls
   * through to the digit check and fails.
   */
  private static boolean isNumber(String value, boolean allowDot)
  {
    int length = value.length(), dotIndex = -1;
    boolean negative = false;
    char c;
    for (int i = 0; i < length; i++)
    {
      c = value.charAt(i);
      
      if (c == '+' && i == 0)
        continue;
          
      if (c == '-' && i == 0)
      {
        negative = true;
        continue;
      }
      
      if (c == '.' && allowDot && dotIndex == -1)
      {
        dotIndex = i;
        continue;
      }
      
      if (CharFunction.isDigit(c) == false)
        return false;
    }
    // Subtracts one for a leading sign and one for a dot. A result of zero means there are no
    // digits, so "", "-", "+" and "." are rejected.
    int digits = length - (negative || (length > 0 && value.charAt(0) == '+') ? 1 : 0) - (dotIndex != -1 ? 1 : 0);
    return digits != 0;
  }
  
  public static boolean isShort(String value)
  {
    return parseShort(value) != null;
  }
  
  public static Byte parseByte(String value)
  {
    Integer i = parseInt(value);
    if (i != null)
    {
      int v = NullableInt.getValue(i);
      // Narrows to the byte range; anything wider yields null rather than a wrapped value.
      if (v >= -128 && v <= 127)
        return (byte)v;
    }
    return null;
  }
  
  public static Integer parseHex(String value)
  {
    if (isHex(value) == false)
      return null;
    int length = value.length();
    double r = 0;
    char c;
    for (int i = 2; i < length; i++)
    {
      c = value.charAt(i);
      int d = Base16Binary.getCharAsInt(c);
      r = 16 * r + d;
    }
    // Accumulating in a double keeps eight digits from overflowing; values at 2^31 or above are
    // shifted down by 2^32 to the two's-complement int, so 0xFFFFFFFF becomes 4294967295 and then
    // -1.
    return r >= 2147483648.0 ? (int)(r - 4294967296.0) : (int)r;
  }
  
  public static Integer parseInt(String value)
  {
    return parseInt(value, 10);
  }
  
  public static Integer parseInt(String value, int radix)
  {
    IntFunction.checkRadix(radix);
    int length = value.length();
    int result = 0;
    // i starts at 1 because the first character, sign or digit, is consumed before the loop.
    int i = 1, digit;
    boolean negative = false;
    // An empty string skips the whole block and yields null.
    if (length > 0)
    {
      // A positive result may reach only -MAX_VALUE before negation; a leading '-' widens the
      // limit to MIN_VALUE, whose magnitude has no positive int.
      int limit = -2147483647;
      char firstChar = value.charAt(0);
      if (firstChar < '0') // Possible leading "+" or "-"
      {
        if (firstChar == '-')
        {
          negative = true;
          limit = -2147483648;
        }
        else if (firstChar != '+')
          return null;
        
        if (length == 1) // Cannot have lone "+" or "-"
          return null;
      }
      else  // First character must be a digit
      {
        digit = getDigit(firstChar);
        if (digit < 0 || digit >= radix)
          return null;
        result = -digit;
      }
      // If result is already below limit/radix, the next multiplication would pass limit. With
      // radix 10, "2147483648" reaches -214748364 (not below -214748364), multiplies to
      // -2147483640, which is below limit+8 = -2147483639, so it returns null.
      int multmin = limit / radix;
      while (i < length)
      {
        // Accumulating negatively avoids surprises near MAX_VALUE
        firstChar = value.charAt(i++);
        digit = getDigit(firstChar);

        if (digit < 0 || digit >= radix)
            return null;
        if (result < multmin)
          return null;
        result *= radix;
        if (result < limit + digit)
          return null;
        result -= digit;
      }
    }
    else
      return null;
    // result is kept zero or negative throughout, so only positive inputs are negated here.
    return negative ? result : -result;
  }
  
  public static Long parseLong(String value)
  {
    return parseLong(value, 10);
  }
  
  public static Long parseLong(String value, int radix)
  {
    IntFunction.checkRadix(radix);
    int length = value.length();
    long result = 0;
    int i = 1, digit;
    boolean negative = false;
    if (length > 0)
    {
      // The same negative accumulation as parseInt, with long bounds.
      long mindigit = -9223372036854775807L;
      char firstChar = value.charAt(0);
      if (firstChar < '0') // Possible leading "+" or "-"
      {
        if (firstChar == '-')
        {
          negative = true;
          mindigit = -9223372036854775808L;
        }
        else if (firstChar != '+')
          return null;
        
        if (length == 1) // Cannot have lone "+" or "-"
          return null;
      }
      else  // First character must be a digit
      {
        digit = getDigit(firstChar);
        if (digit < 0 || digit >= radix)
          return null;
        result = -digit;
      }
      long multmin = mindigit / (long)radix;
      while (i < length)
      {
        // Accumulating negatively avoids surprises near MAX_VALUE
        firstChar = value.charAt(i++);
        digit = getDigit(firstChar);

        if (digit < 0 || digit >= radix)
            return null;
        if (result < multmin)
          return null;
        result *= (long)radix;
        if (result < mindigit + (long)digit)
          return null;
        result -= (long)digit;
      }
    }
    else
      return null;
    return negative ? result : -result;
  }
  
  public static Short parseShort(String value)
  {
    Integer i = parseInt(value);
    if (i != null)
    {
      int v = NullableInt.getValue(i);
      // Narrows to the short range; anything wider yields null.
      if (v >= -32768 && v <= 32767)
        return (short)v;
    }
    return null;
  }
  
}
