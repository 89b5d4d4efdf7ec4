/*
 * Holds a shared case-insensitive string Equality, backed by StringEqualityIgnoreCase.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Equality;

abstract class StringEquality
{
	public static final Equality ignoreCase = new StringEqualityIgnoreCase();

}
