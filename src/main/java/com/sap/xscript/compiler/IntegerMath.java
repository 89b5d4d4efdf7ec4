/*
 * Gives abs, max, min and sign for BigInteger values, using IntegerOperator comparisons against
 * each other or a private zero.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.IntegerOperator;

import java.math.BigInteger;

abstract class IntegerMath
{
	private static final BigInteger INTEGER_ZERO = new BigInteger("0");

	public static BigInteger abs(BigInteger x)
	{
		return IntegerOperator.lessThan(x, INTEGER_ZERO) ? IntegerOperator.negate(x) : x;
	}

	public static BigInteger max(BigInteger x, BigInteger y)
	{
		// When the two are equal, x is returned; min does the same.
		return IntegerOperator.greaterThan(y, x) ? y : x;
	}

	public static BigInteger min(BigInteger x, BigInteger y)
	{
		return IntegerOperator.lessThan(y, x) ? y : x;
	}

	public static int sign(BigInteger x)
	{
		// The comparison result is reduced to -1, 0 or 1 by IntMath.sign; for example -5 gives -1.
		return IntMath.sign(IntegerOperator.compare(x, INTEGER_ZERO));
	}
}
