/*
 * Orders objects by their string forms with StringOperator.compare, and publishes a case-sensitive
 * and a case-insensitive comparer.
 */
package com.sap.xscript.core;

public class StringComparer extends Comparer
{
	public static final Comparer caseSensitive = new StringComparer();
	public static final Comparer caseInsensitive = new StringComparerIgnoreCase();

public int compare(Object left, Object right)
{
	// Each operand is turned into a string first, so values of other types are compared as text.
	String x = NullableObject.toString(left);
	String y = NullableObject.toString(right);
	return StringOperator.compare(x, y);
}

}
