/*
 * Returns a BigDecimal or, when it is null, a fallback, with zero as the ready-made default.
 */
package com.sap.xscript.compiler;

import java.math.BigDecimal;

abstract class DecimalDefault {
    private static final BigDecimal DECIMAL_ZERO = new BigDecimal("0");

    public static BigDecimal ifNull(final BigDecimal value, final BigDecimal defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }

        return value;
    }

    public static BigDecimal zeroIfNull(final BigDecimal value)
    {
        return ifNull(value, DECIMAL_ZERO);
    }
}
