/*
 * Exposes BigInteger arithmetic and comparisons as static methods. Each of the six comparison
 * tests goes through compare, so they share compareTo's numeric ordering. Divide is the only
 * method that checks its operands before delegating.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

/**
 * Thin wrappers over BigInteger; a null operand throws NullPointerException.
 */
public abstract class IntegerOperator
{
	/**
	 * Used only by divide to detect a zero divisor.
	 */
	private static final BigInteger INTEGER_ZERO = new BigInteger("0");

	public static BigInteger add(BigInteger left, BigInteger right)
	{
		return left.add(right);
	}

	public static int compare(BigInteger left, BigInteger right)
	{
		// BigInteger.compareTo returns -1, 0 or 1, and the tests below read only its sign. For
		// example, compare(2, 5) gives -1, so lessThan is true.
		return left.compareTo(right);
	}

	/**
	 * A zero divisor throws InfinityException. The quotient truncates toward zero: -7 / 2 gives
	 * -3.
	 */
	public static BigInteger divide(BigInteger left, BigInteger right)
	{
		// Checked first so that a zero divisor raises InfinityException before BigInteger.divide
		// can throw its own ArithmeticException.
		if (IntegerOperator.equal(right, INTEGER_ZERO))
			throw new InfinityException();

		return left.divide(right);
	}

	public static boolean equal(BigInteger left, BigInteger right)
	{
		return IntegerOperator.compare(left, right) == 0;
	}

	public static boolean greaterEqual(BigInteger left, BigInteger right)
	{
		return IntegerOperator.compare(left, right) >= 0;
	}

	public static boolean greaterThan(BigInteger left, BigInteger right)
	{
		return IntegerOperator.compare(left, right) > 0;
	}

	public static boolean lessEqual(BigInteger left, BigInteger right)
	{
		return IntegerOperator.compare(left, right) <= 0;
	}

	public static boolean lessThan(BigInteger left, BigInteger right)
	{
		return IntegerOperator.compare(left, right) < 0;
	}

	public static BigInteger multiply(BigInteger left, BigInteger right)
	{
		return left.multiply(right);
	}

	public static BigInteger negate(BigInteger value)
	{
		return value.negate();
	}

	public static boolean notEqual(BigInteger left, BigInteger right)
	{
		return IntegerOperator.compare(left, right) != 0;
	}

	/**
	 * No zero check here; BigInteger throws ArithmeticException for a zero divisor. The sign
	 * follows left: -7 rem 2 gives -1.
	 */
	public static BigInteger remainder(BigInteger left, BigInteger right)
	{
		return left.remainder(right);
	}

	public static BigInteger subtract(BigInteger left, BigInteger right)
	{
		return left.subtract(right);
	}
}
