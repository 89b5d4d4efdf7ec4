/*
 * Rounding and comparison helpers for BigDecimal; rounding uses setScale, so each result carries
 * the requested scale.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;

public abstract class DecimalMath {
    private static final BigDecimal DECIMAL_ZERO = new BigDecimal("0");

    public static java.math.BigDecimal abs(java.math.BigDecimal x) {
        return DecimalOperator.lessThan(x, DECIMAL_ZERO) ? DecimalOperator.negate(x) : x;
    }
    
    /**
     * Rounds toward positive infinity at scale 0: 2.1 gives 3, -2.1 gives -2.
     */
    public static java.math.BigDecimal ceil(java.math.BigDecimal x) {
        return x.setScale(0, BigDecimal.ROUND_CEILING);
    }
    
    /**
     * Rounds toward negative infinity at scale 0: 2.9 gives 2, -2.1 gives -3.
     */
    public static java.math.BigDecimal floor(java.math.BigDecimal x) {
        return x.setScale(0, BigDecimal.ROUND_FLOOR);
    }
    
    public static java.math.BigDecimal max(java.math.BigDecimal x, java.math.BigDecimal y) {
        // When the two compare equal, x is returned.
        return DecimalOperator.greaterThan(y, x) ? y : x;
    }
    
    public static java.math.BigDecimal min(java.math.BigDecimal x, java.math.BigDecimal y) {
        return DecimalOperator.lessThan(y, x) ? y : x;
    }
    
    public static java.math.BigDecimal round(java.math.BigDecimal x) {
        return round(x, 0);
    }
    
    public static java.math.BigDecimal round(java.math.BigDecimal x, int scale) {
        // Half-even rounding sends exact ties to the even neighbour: at scale 0, 2.5 becomes 2 and
        // 3.5 becomes 4.
        return x.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
    }
    
    public static int sign(java.math.BigDecimal x) {
        int value = DecimalOperator.compare(x, DECIMAL_ZERO);
        return IntMath.sign(value);
    }
}
