/*
 * Equality that treats two objects as equal when their string forms match, ignoring case.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Equality;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringOperator;

class StringEqualityIgnoreCase extends Equality
{

public boolean equal(Object left, Object right)
{
	// Both operands go through NullableObject.toString before the comparison.
	String x = NullableObject.toString(left);
	String y = NullableObject.toString(right);
	return StringOperator.equalIgnoreCase(x, y);
}

}
