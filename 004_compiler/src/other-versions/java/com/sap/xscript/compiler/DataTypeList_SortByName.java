/*
 * Orders DataType values by name: both arguments go through Any_as_compiler_DataType.cast, and the
 * result of StringFunction.compareTo on their names is returned, using one shared instance.
 */
package com.sap.xscript.compiler;

class DataTypeList_SortByName extends Comparer
/* Fields */
{
	public static final DataTypeList_SortByName singleton = new DataTypeList_SortByName();

/* Methods */
	@Override
	public int compare(Object _l, Object _r)
	{
		final DataType l = Any_as_compiler_DataType.cast(_l);
		final DataType r = Any_as_compiler_DataType.cast(_r);
		final int result = StringFunction.compareTo(l.getName(), r.getName());
		return result;
	}

}
