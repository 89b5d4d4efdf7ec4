/*
 * Gives back value_in typed as PropertyInfoMap_Entry if the instanceof test passes; otherwise,
 * null included, throws the exception CastException.cannotCast builds from the value and class
 * name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

/** Generated function cast **/
abstract class Any_as_xscript_data_PropertyInfoMap_Entry
{
	public static com.sap.xscript.data.PropertyInfoMap_Entry cast(Object value_in)
	{
		if (value_in instanceof com.sap.xscript.data.PropertyInfoMap_Entry)
		{
			return ((com.sap.xscript.data.PropertyInfoMap_Entry)value_in);
		}
		throw CastException.cannotCast(value_in, "com.sap.xscript.data.PropertyInfoMap_Entry");
	}
}
