/*
 * Case-insensitive counterpart of StringComparer that orders the string forms of both operands
 * with StringOperator.compareIgnoreCase.
 */
package com.sap.xscript.core;

public class StringComparerIgnoreCase extends Comparer
{

public int compare(Object left, Object right)
{
	String x = NullableObject.toString(left);
	String y = NullableObject.toString(right);
	return StringOperator.compareIgnoreCase(x, y);
}

}
