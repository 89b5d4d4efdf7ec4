/*
 * Holds the shared BigDecimal zero constant.
 */
package com.sap.xscript.compiler;

import java.math.BigDecimal;

abstract class DecimalConstant {
	public static final BigDecimal zero = new BigDecimal("0");
}
