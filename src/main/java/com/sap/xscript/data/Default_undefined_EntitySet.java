/*
 * Lets later code hold an EntitySet without a null test: a caller gets back its own set, never a
 * copy, or the shared undefined one.
 */
package com.sap.xscript.data;

/** Generated function DefaultUndefined **/
abstract class Default_undefined_EntitySet
{
	/**
	 * Null becomes the shared EntitySet.undefined; any other set is returned unchanged.
	 */
	public static com.sap.xscript.data.EntitySet ifNull(com.sap.xscript.data.EntitySet value_in)
	{
		if (value_in == null)
		{
			return com.sap.xscript.data.EntitySet.undefined;
		}
		return value_in;
	}
}
