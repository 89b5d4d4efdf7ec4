package com.sap.xscript.core;

//! XS Byte Function support.
public abstract class ByteFunction {
  //! Convert a signed 8-bit wide <see langword="byte"/> value into a
  /// String representation of the value (assuming base 10: decimal).
  /// <param name="value">a signed 8-bit wide <see langword="byte"/> value</param>
  /// <returns>the String representation of the value</returns>
  public static String toString(byte value) {
    return ByteFunction.toString(value, 10);
  }
 
  /// <summary>
  /// Convert a signed 8-bit wide <see langword="byte"/> value into a
  /// String representation of the value for base specified by <code>radix</code>
  /// </summary>
  /// <param name="x">a signed 8-bit wide <see langword="byte"/> value</param>
  /// <param name="radix">the radix (base) the value is formatted to</param>
  /// <returns>the String representation of the value</returns>
  public static String toString(byte x, int radix) {
    // The byte widens to int keeping its sign, so a negative value is formatted as negative, not
    // as 128..255.
    return IntFunction.toString(x, radix);
  }
  
  /// <summary>
  /// Converts the given byte value to an unsigned int value (integer with leading 0).
  /// Java has no unsigned byte type.
  /// </summary>
  /// <param name="value">a byte value to be converted to an unsigned int value</param>
  /// <returns>the int value representing a byte value of the input given</returns>
  public static int toUnsigned(final byte value) {
    // Masking drops the sign extension: -1 gives 255 and -128 gives 128.
    return value & 0xff;
  }

  /// <summary>
  /// Truncates the byte value to the lowest 8 bit.
  /// </summary>
  /// <param name="value">a byte value to be truncated</param>
  /// <returns>the byte value of the least significant 8 bit from the given byte value</returns>
  public static byte truncateIfNeeded(byte value) {
    // A byte already holds only 8 bits, so the value comes back unchanged.
    return value;
  }
  
}
