package com.sap.xscript.compiler;

//! Constant definition for byte.
abstract class ByteConstant {
  //! The smallest signed 8-bit value -128 (0x80).
	public static final byte MIN_VALUE = (byte)-128;
  
  //! the biggest signed 8-bit value + 127 (0x7F).
  public static final byte MAX_VALUE = (byte)127;
}
