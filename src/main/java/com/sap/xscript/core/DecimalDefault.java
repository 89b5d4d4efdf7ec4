/*
 * Substitutes a default for a null BigDecimal and otherwise returns the same value object;
 * zeroIfNull supplies a shared zero constant as that default.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;

public abstract class DecimalDefault {
    private static final BigDecimal DECIMAL_ZERO = new BigDecimal("0");

    public static java.math.BigDecimal ifNull(java.math.BigDecimal value, java.math.BigDecimal defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        else {
            return value;
        }
    }
    
    public static java.math.BigDecimal zeroIfNull(java.math.BigDecimal value) {
        return ifNull(value, DECIMAL_ZERO);
    }

}
