/*
 * Converts between Java values and their text form. The format methods turn values into text. The
 * parse methods turn text into a boxed value, or null when the text is rejected. Each to method
 * calls its parse counterpart and throws FormatException.badFormat with the type name when that
 * gives null. Exponent text goes through parseExponentialDecimal, which moves the decimal point by
 * hand and hands plain text to parseDecimal. parseDecimal and parseInteger can throw instead of
 * returning null when their syntax check passes but construction fails.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class SchemaFormat
{
//------------------------------------------------------------------------------

   public static String formatBoolean(boolean val)
   {
      return val ? "true" : "false";
   }

//------------------------------------------------------------------------------

   public static String formatByte(byte val)
   {
      // byte widens to int, so the text matches formatInt; (byte)-5 gives "-5".
      return formatInt(val);
   }

//------------------------------------------------------------------------------

   public static String formatDecimal(BigDecimal val)
   {
      // toPlainString never writes an exponent, so 1E+3 comes out as "1000".
      return val.toPlainString();
   }

//------------------------------------------------------------------------------

   public static String formatDouble(double val)
   {
      // small whole numbers are written as integers
      if (val >= -999d && val <= 999d)
      {
         // The cast truncates, and the comparison holds only when val had no fraction: 12.0 gives
         // "12", while 12.5 truncates to 12, fails the comparison and goes on. NaN fails the range
         // test. -0.0 casts to 0, which compares equal, so it is written "0".
         int i = (int)val;
         if (i == val) return formatInt(i);
      }

      if (DoubleFunction.isNaN(val))
         return "NaN";
      if (DoubleFunction.isInfinite(val))
         return val < 0d ? "-Infinity" : "Infinity";

      // Values outside ±999, or with a fraction, go to exponent form. A text ending in "e+0" loses
      // that suffix, so a zero exponent is not written.
      return StringFunction.removeSuffix(DoubleFunction.toExponential(val), "e+0");
   }

   //------------------------------------------------------------------------------

   public static String formatFloat(float val)
   {
      // small whole numbers are written as integers
      if (val >= -999f && val <= 999f)
      {
         // Same steps as formatDouble on a float, so 3.0f gives "3".
         int i = (int)val;
         if (i == val) return formatInt(i);
      }

      if (FloatFunction.isNaN(val))
         return "NaN";
      if (FloatFunction.isInfinite(val))
         return val < 0f ? "-Infinity" : "Infinity";

      return StringFunction.removeSuffix(FloatFunction.toExponential(val), "e+0");
   }

//------------------------------------------------------------------------------

   public static String formatInt(int val)
   {
      return String.valueOf(val);
   }

//------------------------------------------------------------------------------

   public static String formatInteger(BigInteger val)
   {
      return val.toString();
   }

//------------------------------------------------------------------------------

   public static String formatLong(long val)
   {
      return String.valueOf(val);
   }

//------------------------------------------------------------------------------

   public static String formatShort(short val)
   {
      return formatInt(val);
   }

//------------------------------------------------------------------------------

   public static String formatUnsignedByte(int val)
   {
      // Values outside 0..255 throw with the value's text, and a value inside the range is written
      // as its plain number.
      if (val < 0 || val > 255)
         throw FormatException.badFormat("unsignedByte", IntFunction.toString(val));
      val = (val + (1 << 8)) & ((1 << 8) - 1);
      return formatInt(val);
   }

//------------------------------------------------------------------------------

   public static String formatUnsignedShort(int val)
   {
      if (val < 0 || val > 65535)
         throw FormatException.badFormat("unsignedShort", IntFunction.toString(val));
      val = (val + (1 << 16)) & ((1 << 16) - 1);
      return formatInt(val);
   }

//------------------------------------------------------------------------------

   public static Boolean parseBoolean(String str)
   {
      // Only the strings "true" and "false" are accepted; other text gives null, which toBoolean
      // turns into a FormatException.
      if (StringOperator.equal(str, "true")) return true;
      if (StringOperator.equal(str, "false")) return false;
      return null;
   }

//------------------------------------------------------------------------------

   public static Byte parseByte(String str)
   {
      return NumberParser.parseByte(str);
   }

//------------------------------------------------------------------------------

   public static BigDecimal parseDecimal(String str)
   {
      // Text that fails isDecimal gives null. Text that passes it but that BigDecimal still
      // rejects throws FormatException with the text, so callers meet two failure modes.
      if (!NumberParser.isDecimal(str)) return null;

      try
      {
         return new BigDecimal(str);
      }
      catch (Exception bad)
      {
         Ignore.valueOf_any(bad);
         throw FormatException.badFormat("decimal", str);
      }
   }

//------------------------------------------------------------------------------

   public static Double parseDouble(String str)
   {
      try
      {
         // Double.parseDouble also accepts "NaN", "Infinity", surrounding whitespace and a
         // trailing d or f. Any exception, including the one for null, becomes a null result.
         return Double.parseDouble(str);
      }
      catch (Exception bad)
      {
         Ignore.valueOf_any(bad);
         return null;
      }
   }

//------------------------------------------------------------------------------

   public static BigDecimal parseExponentialDecimal(String str)
   {
      int n = str.length();
      int ePos = -1;
      int dotPos = -1;
      // Stops at the first e or E; dotPos keeps the index of a '.' before it, measured within the
      // significand.
      for (int p = 0; p < n; ++p)
      {
         char ch = str.charAt(p);
         if (ch == 'e' || ch == 'E')
         {
            ePos = p;
            break;
         }
         if (ch == '.' && ePos == -1) dotPos = p;
      }

      // Text without an exponent is plain decimal and goes straight to parseDecimal.
      if (ePos == -1) return parseDecimal(str);

      String significand = StringFunction.slice(str, 0, ePos);

      // Text that ends at the e, or at the sign after it, has no exponent digits and gives null.
      if (++ePos == n) return null;
      char ch = str.charAt(ePos);
      char sign = '+';
      if (ch == '+' || ch == '-')
      {
         sign = ch;
         if (++ePos == n) return null;
         ch = str.charAt(ePos);
      }

      // A second sign, as in "1e+-2", gives null.
      if (ch == '+' || ch == '-') return null;
      Integer exponent = parseInt(StringFunction.slice(str, ePos));
      if (exponent == null) return null;

      // limit the exponent to 5000
      if (exponent > 5000) return null;

      // The 5000 limit is checked before the sign is applied, so "1e-5001" and "1e5001" both give
      // null.
      int exp = exponent;
      if (sign == '-') exp = -exp;

      // A zero exponent leaves the significand as it is, so "2.5e-0" parses as 2.5.
      if (exp == 0) return parseDecimal(significand);

      n = significand.length();
      // p is the output index where the point goes: the old point index, or the significand length
      // when it has no point, moved right by exp. For "1.25e2", dotPos 1 and exp 2 give p 3, and
      // the loop writes 1, 2 and 5 with no point, giving "125".
      int p = (dotPos == -1 ? n : dotPos) + exp;
      CharBuffer buffer = new CharBuffer(n + exp);

      // A point at or before the start means a leading "0." followed by -p zeros. p then becomes
      // Integer.MIN_VALUE, so buf_pos never reaches it and no second point is written. For
      // "12e-3", p = 2 - 3 = -1: one zero is added and the digits follow, giving "0.012".
      if (p <= 0)
      {
         buffer.append("0.");
         while (p < 0) { ++p; buffer.add('0'); }
         p = Integer.MIN_VALUE;
      }
      int buf_pos = 0;

      for (int i = 0; i < n; ++i)
      {
         ch = significand.charAt(i);
         if (ch == '.') continue;
         // The old '.' is skipped, and a new point is written when buf_pos, the number of
         // characters written so far, reaches p. A leading sign counts in both dotPos and buf_pos,
         // so "-1.5e1" gives "-15".
         if (buf_pos == p) { buffer.add('.'); ++buf_pos; }
         buffer.add(ch);
         ++buf_pos;
      }

      // When p lies past the last digit, zeros fill the gap and no point is written, so "3e2"
      // gives "300".
      while (buf_pos < p)
      {
         buffer.add('0');
         ++buf_pos;
      }

      // The built text goes through parseDecimal, so that method's null and exception rules apply
      // here too.
      return parseDecimal(buffer.toString());
   }

//------------------------------------------------------------------------------

   public static BigInteger parseExponentialInteger(String str)
   {
      // A null from the decimal step passes through. Otherwise the value counts only when it
      // equals its floor, so "1.5e0" gives null and "1.5e1" becomes 15.
      BigDecimal value = parseExponentialDecimal(str);
      if (value == null) return null;
      BigDecimal integralPart = DecimalMath.floor(value);
      return DecimalOperator.equal(value, integralPart) ? parseInteger(DecimalFunction.toString(integralPart)) : null;
   }

//------------------------------------------------------------------------------

   public static Float parseFloat(String str)
   {
      try
      {
         return Float.parseFloat(str);
      }
      catch (Exception bad)
      {
         Ignore.valueOf_any(bad);
         return null;
      }
   }

//------------------------------------------------------------------------------

   public static Integer parseInt(String str)
   {
      return NumberParser.parseInt(str);
   }

//------------------------------------------------------------------------------

   public static BigInteger parseInteger(String str)
   {
      if (!NumberParser.isInteger(str)) return null;

      try
      {
         return new BigInteger(str);
      }
      catch (Exception bad)
      {
         Ignore.valueOf_any(bad);
         throw FormatException.badFormat("integer", str);
      }
   }

//------------------------------------------------------------------------------

   public static Long parseLong(String str)
   {
      return NumberParser.parseLong(str);
   }

//------------------------------------------------------------------------------

   public static Short parseShort(String str)
   {
      return NumberParser.parseShort(str);
   }

//------------------------------------------------------------------------------

   public static Integer parseUnsignedByte(String str)
   {
      // The range is checked after the int parse: "255" passes, while "256" and "-1" give null.
      Integer val = parseInt(str);
      return val != null && val >= 0 && val <= 255 ? val : null;
   }

//------------------------------------------------------------------------------

   public static Integer parseUnsignedShort(String str)
   {
      Integer val = parseInt(str);
      return val != null && val >= 0 && val <= 65535 ? val : null;
   }

//------------------------------------------------------------------------------

   static String prettyExponential(String str)
   {
      // Tidies exponent text. The exponent loses its '+' and leading zeros, an exponent with no
      // digits left becomes "0", and the sign is always written. For example, "1.500e+007" gives
      // "1.5e+7" and "2.0E-00" gives "2e-0".
      int n = str.length();
      int txtSig = n;
      int expBegin = -1;
      String expSign = "+";
      for (int i = 0; i < n; ++i)
      {
         char ch = str.charAt(i);
         if (ch == 'e' || ch == 'E')
         {
            txtSig = i;
            expBegin = i + 1;
            ch = str.charAt(expBegin);
            if (ch == '+')
               expBegin += 1;
            else if (ch == '-')
            {
               expBegin += 1;
               expSign = "-";
            }
            while (expBegin < n && str.charAt(expBegin) == '0') ++expBegin;
            break;
         }
      }
      // Each step drops one '0' before the exponent. Reaching a '.' drops it too and stops, so
      // "2.0" becomes "2" while "2.50" stops at "2.5".
      while (txtSig > 1 && str.charAt(txtSig - 1) == '0')
      {
         --txtSig;
         if (str.charAt(txtSig - 1) == '.')
         {
            --txtSig;
            break;
         }
      }
      return CharBuffer.join4(StringFunction.slice(str, 0, txtSig),
                              "e", expSign,
                              expBegin < n ? StringFunction.slice(str, expBegin) : "0");
   }

//------------------------------------------------------------------------------

   public static boolean toBoolean(String str)
   {
      // The exception names only the type, not the rejected text.
      Boolean val = parseBoolean(str);
      if (val != null) return val;
      throw FormatException.badFormat("boolean");
   }

//------------------------------------------------------------------------------

   public static byte toByte(String str)
   {
      Byte val = parseByte(str);
      if (val != null) return val;
      throw FormatException.badFormat("byte");
   }

//------------------------------------------------------------------------------

   public static BigDecimal toDecimal(String str)
   {
      BigDecimal val = parseDecimal(str);
      if (val != null) return val;
      throw FormatException.badFormat("decimal");
   }

//------------------------------------------------------------------------------

   public static double toDouble(String str)
   {
      Double val = parseDouble(str);
      if (val != null) return val;
      throw FormatException.badFormat("double");
   }

//------------------------------------------------------------------------------

   public static float toFloat(String str)
   {
      Float val = parseFloat(str);
      if (val != null) return val;
      throw FormatException.badFormat("float");
   }

//------------------------------------------------------------------------------

   public static int toInt(String str)
   {
      Integer val = parseInt(str);
      if (val != null) return val;
      throw FormatException.badFormat("int");
   }

//------------------------------------------------------------------------------

   public static BigInteger toInteger(String str)
   {
      BigInteger val = parseInteger(str);
      if (val != null) return val;
      throw FormatException.badFormat("integer");
   }

//------------------------------------------------------------------------------

   public static long toLong(String str)
   {
      Long val = parseLong(str);
      if (val != null) return val;
      throw FormatException.badFormat("long");
   }

//------------------------------------------------------------------------------

   public static short toShort(String str)
   {
      Short val = parseShort(str);
      if (val != null) return val;
      throw FormatException.badFormat("short");
   }

//------------------------------------------------------------------------------

   public static int toUnsignedByte(String str)
   {
      // The range comes from parseUnsignedByte, so "300" throws here just as non-numeric text
      // does.
      Integer val = parseUnsignedByte(str);
      if (val != null) return val;
      throw FormatException.badFormat("unsignedByte");
   }

//------------------------------------------------------------------------------

   public static int toUnsignedShort(String str)
   {
      Integer val = parseUnsignedShort(str);
      if (val != null) return val;
      throw FormatException.badFormat("unsignedShort");
   }

//------------------------------------------------------------------------------
}
