/*
 * Answers true when value_in is null or an instance of DataValue or a subclass, and false for
 * anything else.
 */
package com.sap.xscript.data;

/** Generated function isNullable **/
abstract class Any_isNullable_xscript_data_DataValue
{
	public static boolean check(Object value_in)
	{
		if (value_in == null)
		{
			return true;
		}
		if (value_in instanceof com.sap.xscript.data.DataValue)
		{
			return true;
		}
		return false;
	}
}
