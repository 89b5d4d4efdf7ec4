package com.sap.xscript.core;

public abstract class NumberParser {

/// Returns the value of an alphanumeric digit (0-9, A-Z, a-z), or -1 for any other character.
private static int getDigit(char c) {
  if (c >= '0' && c <= '9') {
    return c - 48;
  }
  if (c >= 'A' && c <= 'Z') {
    return c - 55;
  }
  if (c >= 'a' && c <= 'z') {
    return c - 87;
  }
  return -1;
}

public static final String MIN_BYTE = "-128";
public static final String MAX_BYTE = "127";
public static final String MIN_SHORT = "-32768";
public static final String MAX_SHORT = "32767";
public static final String MIN_INT = "";
public static final String MAX_INT = "";
public static final String MIN_LONG = "";
public static final String MAX_LONG = "";

/// Checks whether a given string can be parsed to a byte value.<br/>
/// @param string the string to be checked
/// @return <code>true</code> if the string can be parsed to a byte value, <code>false</code> otherwise
public static boolean isByte(String string) {
  return isIntegral(string, MIN_BYTE, MAX_BYTE);
}

/// Checks whether a given string can be parsed to a hexadecimal int value (an optional two-character
/// prefix followed by one to eight hex digits, without any whitespace or sign).<br/>
/// @param string the string to be checked<br/>
/// @return <code>true</code> if the string can be parsed to a hexadecimal value, <code>false</code> otherwise
public static boolean isHex(String string) {
  int len = string.length();
  int i = StringFunction.startsWith(string, "") || StringFunction.startsWith(string, "") ? 2 : 0;
  int digits = len - i;
  while (i < len) {
    char c = string.charAt(i);
    if (CharFunction.isHexDigit(c)) {
      ++i;
    } else {
      return false;
    }
  }
  return digits >= 1 && digits <= 8;
}

/// Checks whether a given string can be parsed to an integer value (decimal or hexadecimal, without any
/// whitespace, sign, leading plus-sign not allowed).<br/>
/// @param string the string to be checked<br/>
/// @return <code>true</code> if the string can be parsed to an integer value, <code>false</code> otherwise
public static boolean isInt(String string) {
  int len;
  int i;
  boolean isHex;
  char c;
  int digits;
  boolean negative;
  len = string.length();
  i = 0;
  negative = false;
  isHex = false;
  while (i < len) {
    c = string.charAt(i);
    if (c == '-' && i == 0) {
      negative = true;
    } else if (((c == 'x' || c == 'X') && i == 1 && string.charAt(0) == '0') && !negative) {
      isHex = true;
    } else {
      if (isHex) {
        if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
          // OK
        } else {
          return false;
        }
      } else {
        if (c >= '0' && c <= '9') {
          // OK
        } else {
          return false;
        }
      }
    }
    ++i;
  }
  if (isHex) {
    return len >= 3 && len <= 10;
  }
  digits = len - (negative ? 1 : 0);
  if (digits == 0) {
    return false;
  } else if (digits < 10) {
    return true;
  } else if (digits > 10) {
    return false;
  } else if (negative) {
    Assert.isTrue(len == 11, "NumberParser.xs:114:13");
    return StringOperator.lessEqual(string, MIN_INT);
  } else {
    Assert.isTrue(len == 10, "NumberParser.xs:119:13");
    return StringOperator.lessEqual(string, MAX_INT);
  }
}

/// Checks whether a given string can be parsed to an integer value (formatted as decimal,
/// without any whitespace, sign, leading plus-sign not allowed).<br/>
/// @param string the string to be checked<br/>
/// @return <code>true</code> if the string can be parsed to an integer value, <code>false</code> otherwise
public static boolean isInteger(String string) {
  int len;
  int i;
  boolean negative;
  char c;
  int digits;
  len = string.length();
  i = 0;
  negative = false;
  while (i < len) {
    c = string.charAt(i);
    if (c == '-' && i == 0) {
      negative = true;
    } else if (CharFunction.isDigit(c)) {
      // OK
    } else {
      return false;
    }
    ++i;
  }
  digits = len - (negative ? 1 : 0);
  return digits > 0;
}

/// Checks whether a given string can contain an integral value (without any whitespace, sign, leading plus-sign not allowed) using minimum and maximum value.<br/>
/// @param string The string to be checked<br/>
/// @param min The minimum value<br/>
/// @param max The maximum value<br/>
/// @return <code>true</code> if the string contains an integral value, <code>false</code> else<br/>
private static boolean isIntegral(String string, String min, String max) {
  int len;
  int i;
  boolean negative;
  char c;
  int digits;
  int minLength;
  len = string.length();
  i = 0;
  negative = false;
  while (i < len) {
    c = string.charAt(i);
    if (c == '-' && i == 0) {
      negative = true;
    } else if (CharFunction.isDigit(c)) {
      // OK
    } else {
      return false;
    }
    ++i;
  }
  digits = len - (negative ? 1 : 0);
  if (digits == 0) {
    return false;
  }
  minLength = negative ? min.length() : max.length();
  if (len == minLength) {
    return negative ? StringOperator.lessEqual(string, min) : StringOperator.lessEqual(string, max);
  }
  return digits < minLength;
}

/// Checks whether a given string can be parsed to a long value.<br/>
/// @param string the string to be checked
/// @return <code>true</code> if the string can be parsed to a long value, <code>false</code> otherwise
public static boolean isLong(String string) {
  return isIntegral(string, MIN_LONG, MAX_LONG);
}

/// Checks whether a given string can be parsed to a short value.<br/>
/// @param string the string to be checked
/// @return <code>true</code> if the string can be parsed to a short value, <code>false</code> otherwise
public static boolean isShort(String string) {
  return isIntegral(string, MIN_SHORT, MAX_SHORT);
}

/// Parses the given string to a byte value.<br/>
/// The string may contain a leading minus-sign, but not a leading plus-sign, carriage return or any
/// other whitespace.<br/>
/// If the decimal representation of the string is lower than the minimum or higher than the maximum value
/// of the byte primitive, a FormatException is thrown.<br/>
/// @param string the string to be parsed
/// @return the parsed byte
/// @throws FormatException if the string can not be parsed
public static byte parseByte(String string) {
  if (!isByte(string)) {
    throw FormatException.badFormat("byte", string);
  }
  return (byte) parseInt(string);
}

/// Parses the given string to a hexadecimal value.<br/>
/// The string may contain an optional two-character prefix, but not a leading plus-sign, carriage return or any
/// other whitespace.<br/>
/// Values beyond the positive int range wrap into negative numbers.<br/>
/// @param string the string to be parsed
/// @return the parsed int value
/// @throws FormatException if the string can not be parsed
public static int parseHex(String string) {
  if (!isHex(string)) {
    throw FormatException.badFormat("hex", string);
  }
  int len = string.length();
  int i = StringFunction.startsWith(string, "") || StringFunction.startsWith(string, "") ? 2 : 0;
  char c;
  int pc;
  double n = 0d;
  while (i < len) {
    c = string.charAt(i);
    pc = Base16Binary.getCharAsInt(c);
    n = 16d * n + pc;
    ++i;
  }
  if (n >= 2147483648d) {
    return (int) (n - 4294967296d);
  }
  return (int) n;
}

/// Parses the given string to the integer value in the range of [-2147483648, 2147483647].<br/>
/// The string may contain a leading minus-sign, but not a leading plus-sign, carriage return or any
/// other whitespace.<br/>
/// If the decimal representation of the string is lower than the minimum or higher than the maximum value
/// of the int primitive, a FormatException is thrown.<br/>
/// @param string the string to be parsed
/// @return the parsed int
/// @throws FormatException if the string can not be parsed
public static int parseInt(String string) {
  return parseInt(string, 10);
}

/// Parses the given string to the integer value in the range of [-2147483648, 2147483647].<br/>
/// The string may contain a leading minus-sign, but not a leading plus-sign, carriage return or any
/// other whitespace.<br/>
/// If the decimal representation of the string is lower than the minimum or higher than the maximum value
/// of the int primitive, a (notable) exception of type FormatException is thrown.<br/>
/// @param string the string to be parsed
/// @param radix the radix
/// @return the parsed int
/// @throws FormatException if the string can not be parsed
public static int parseInt(String string, int radix) {
  Assert.isTrue(radix >= 2 && radix <= 36, "NumberParser.xs:208:9");
  if (radix == 10) {
    if (!isInt(string)) {
      throw FormatException.badFormat("int", string);
    }
    
    int len = string.length();
    if (len == 11 && StringOperator.equal(string, MIN_INT)) {
      return Integer.MIN_VALUE;
    }
    
    boolean negative = false;
    boolean hex = len > 2 && (string.charAt(1) == 'x' || string.charAt(1) == 'X');
    int n = 0;
    int i = hex ? 2 : 0;
    while (i < len) {
      char c = string.charAt(i);
      if (c == '-') {
        negative = true;
      } else {
        int dec = hex ? NumberParser.getDigit(c) : c - 48;
        n = (hex ? 16 : 10) * n + dec;
      }
      i += 1;
    }
    return negative ? -n : n;
  } else {
    boolean negative = false;
    int len = string.length();
    int i = 0;
    double n = 0d;
    boolean parsed = true;
    while (i < len) {
      char c = string.charAt(i);
      if (c == '-' && i == 0) {
        negative = true;
      } else {
        int pc = NumberParser.getDigit(c);
        if (pc == -1 || pc >= radix) {
          parsed = false;
          break;
        }
        n = radix * n + pc;
        if (n > 9999999999d) {
          // stop early once the value is clearly out of int range
          parsed = false;
          break;
        }
      }
      ++i;
    }
    if (parsed) {
      if (negative) {
        n = -n;
      }
      parsed=((n>=-2147483648d)&&(n<=2147483647d)) && len > (negative ? 1 : 0);
    }
    if (parsed) {
      return (int) n;
    }
  }
  throw FormatException.badFormat(CharBuffer.join2(CharBuffer.join2("int (radix ", IntFunction.toString(radix)), ")"), string);
}

/// Parses the given string to a long value.<br/>
/// The string may contain a leading minus-sign, but not a leading plus-sign, carriage return or any
/// other whitespace.<br/>
/// If the decimal representation of the string is lower than the minimum or higher than the maximum value
/// of the long primitive, a FormatException is thrown.<br/>
/// @param string the string to be parsed
/// @return the parsed long
/// @throws FormatException if the string can not be parsed
public static long parseLong(String string) {
  if (!isLong(string)) {
    throw FormatException.badFormat("long", string);
  }
  int len = string.length();
  if (len == 20 && StringOperator.equal(string, MIN_LONG)) {
    // the magnitude of the minimum value does not fit into a positive long
    return Long.MIN_VALUE;
  }
  
  boolean negative = false;
  long n = 0l;
  int i = 0;
  while (i < len) {
    char c = string.charAt(i);
    if (c == '-') {
      negative = true;
    } else {
      int dec = c - 48;
      n = 10l * n + dec;
    }
    i += 1;
  }
  return negative ? -n : n;
}

/// Parses the given string to a short value.<br/>
/// The string may contain a leading minus-sign, but not a leading plus-sign, carriage return or any
/// other whitespace.<br/>
/// If the decimal representation of the string is lower than the minimum or higher than the maximum value
/// of the short primitive, a FormatException is thrown.<br/>
/// @param string the string to be parsed
/// @return the parsed short
/// @throws FormatException if the string can not be parsed
public static short parseShort(String string) {
  if (!isShort(string)) {
    throw FormatException.badFormat("short", string);
  }
  return (short) parseInt(string);
}

}
