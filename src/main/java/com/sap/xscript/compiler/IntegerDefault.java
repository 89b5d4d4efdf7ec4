/*
 * Returns a default in place of a null BigInteger; zeroIfNull uses a private zero as that default.
 */
package com.sap.xscript.compiler;

import java.math.BigInteger;

abstract class IntegerDefault
{
	private static final BigInteger INTEGER_ZERO = new BigInteger("0");

	/**
	 * A non-null value is returned as it is.
	 */
	public static BigInteger ifNull(BigInteger value, BigInteger defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}

	public static BigInteger zeroIfNull(BigInteger value)
	{
		return IntegerDefault.ifNull(value, INTEGER_ZERO);
	}
}
