/*
 * Holds one shared BigInteger zero for callers that need it.
 */
package com.sap.xscript.compiler;

import java.math.BigInteger;

abstract class IntegerConstant
{
	public static final BigInteger zero = new BigInteger("0");
}
