/*
 * Provides one empty static method for each primitive, nullable wrapper, big number, byte array,
 * string, exception and Object type, and each takes a value and does nothing with it. Calling one
 * still evaluates the argument expression and then discards its result.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class Ignore {

  public static void valueOf_error(RuntimeException ex) {}
  public static void valueOf_string(String s) {}
  public static void valueOf_char(char ch) {}
  public static void valueOf_boolean(boolean b) {}
  public static void valueOf_integer(BigInteger bi) {}
  public static void valueOf_decimal(BigDecimal bd) {}
  public static void valueOf_float(float f) {}
  public static void valueOf_double(double d) {}
  public static void valueOf_binary(byte[] ba) {}
  public static void valueOf_byte(byte b) {}
  public static void valueOf_short(short s) {}
  public static void valueOf_int(int i) {}
  public static void valueOf_long(long l) {}

  /**
   * The nullable variants accept null. Passing a null wrapper to the primitive forms above would
   * instead throw on unboxing at the call site.
   */
  public static void valueOf_nullableString(String s) {}
  public static void valueOf_nullableChar(Character ch) {}
  public static void valueOf_nullableBoolean(Boolean b) {}
  public static void valueOf_nullableInteger(BigInteger bi) {}
  public static void valueOf_nullableDecimal(BigDecimal bd) {}
  public static void valueOf_nullableFloat(Float f) {}
  public static void valueOf_nullableDouble(Double d) {}
  public static void valueOf_nullableBinary(byte[] ba) {}
  public static void valueOf_nullableByte(Byte b) {}
  public static void valueOf_nullableShort(Short s) {}
  public static void valueOf_nullableInt(Integer i) {}
  public static void valueOf_nullableLong(Long l) {}

  public static void valueOf_any(Object o) {}
}
