/*
 * Supplies the arithmetic and comparison operators for BigDecimal. Every comparison goes through
 * compareTo, so scale is ignored and 2.0 equals 2.00.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class DecimalOperator {
private static final BigDecimal DECIMAL_ZERO = new BigDecimal("0");
public static BigDecimal add(BigDecimal left, BigDecimal right) {
return left.add(right);
}
public static int compare(BigDecimal left, BigDecimal right) {
return left.compareTo(right);
}
public static BigDecimal divide(BigDecimal left, BigDecimal right) {
// A zero divisor of any scale, such as 0.00, throws InfinityException.
if (DecimalOperator.equal(right, DecimalOperator.DECIMAL_ZERO)) {
throw new InfinityException();
}
// The quotient keeps the scale of left and is truncated toward zero, so 7 / 2 gives 3 and 7.0 / 2
// gives 3.5.
return left.divide(right, left.scale(), RoundingMode.DOWN);
}
public static boolean equal(BigDecimal left, BigDecimal right) {
return (DecimalOperator.compare(left, right) == 0);
}
public static boolean greaterEqual(BigDecimal left, BigDecimal right) {
return (DecimalOperator.compare(left, right) >= 0);
}
public static boolean greaterThan(BigDecimal left, BigDecimal right) {
return (DecimalOperator.compare(left, right) > 0);
}
public static boolean lessEqual(BigDecimal left, BigDecimal right) {
return (DecimalOperator.compare(left, right) <= 0);
}
public static boolean lessThan(BigDecimal left, BigDecimal right) {
return (DecimalOperator.compare(left, right) < 0);
}
public static BigDecimal multiply(BigDecimal left, BigDecimal right) {
return left.multiply(right);
}
public static BigDecimal negate(BigDecimal value) {
return value.negate();
}
public static boolean notEqual(BigDecimal left, BigDecimal right) {
return (DecimalOperator.compare(left, right) != 0);
}
public static BigDecimal remainder(BigDecimal left, BigDecimal right) {
BigDecimal quotient = DecimalOperator.divide(left, right).setScale(0, RoundingMode.DOWN);
return DecimalOperator.subtract(left, DecimalOperator.multiply(quotient, right));
}
public static BigDecimal subtract(BigDecimal left, BigDecimal right) {
return left.subtract(right);
}
}
