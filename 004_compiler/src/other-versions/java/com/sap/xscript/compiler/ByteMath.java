package com.sap.xscript.compiler;

abstract class ByteMath {
  //! Absolute value of x, as a (signed) byte value.
  public static byte abs(byte x) {
    // abs(-128) has no positive byte, so it saturates to 127.
    return x < 0 ? x == ByteConstant.MIN_VALUE ? ByteConstant.MAX_VALUE : (byte)-x : x;
	}
  
  //! maximum of x and y as a (signed) byte value.
  public static byte max(byte x, byte y) {
	  return y > x ? y : x;
	}

  //! minimum of x and y as a (signed) byte value.
	public static byte min(byte x, byte y) {
	  return y < x ? y : x;
	}

  //! signum of x as a (signed) byte value.
	public static int sign(byte x) {
	  return x < 0 ? -1 : x == 0 ? 0 : 1;
	}
}
