/*
 * Offers rounding, sign and min/max helpers for BigDecimal built on DecimalOperator, whose
 * comparisons ignore scale.
 */
package com.sap.xscript.compiler;

import java.math.BigDecimal;

abstract class DecimalMath {
private static final BigDecimal DECIMAL_ZERO = new BigDecimal("0");
public static BigDecimal abs(BigDecimal x) {
return (DecimalOperator.lessThan(x, DecimalMath.DECIMAL_ZERO) ? DecimalOperator.negate(x) : x);
}
public static BigDecimal ceil(BigDecimal x) {
return x.setScale(0, 2);
}
public static BigDecimal floor(BigDecimal x) {
return x.setScale(0, 3);
}
/**
 * When x and y compare equal, max and min both return x.
 */
public static BigDecimal max(BigDecimal x, BigDecimal y) {
return (DecimalOperator.greaterThan(y, x) ? y : x);
}
public static BigDecimal min(BigDecimal x, BigDecimal y) {
return (DecimalOperator.lessThan(y, x) ? y : x);
}
public static BigDecimal round(BigDecimal x) {
return DecimalMath.round(x, 0);
}
/**
 * Uses the half-even mode of BigDecimal.setScale, so round(2.5) gives 2, round(3.5) gives 4 and
 * round(1.235, 2) gives 1.24.
 */
public static BigDecimal round(BigDecimal x, int scale) {
return x.setScale(scale, 6);
}
public static int sign(BigDecimal x) {
return IntMath.sign(DecimalOperator.compare(x, DecimalMath.DECIMAL_ZERO));
}
}
