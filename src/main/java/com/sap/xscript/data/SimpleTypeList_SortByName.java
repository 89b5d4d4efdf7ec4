package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class SimpleTypeList_SortByName extends Comparer
{
public static final SimpleTypeList_SortByName singleton = new SimpleTypeList_SortByName();

public SimpleTypeList_SortByName() {}

/**
 * Compares two values and returns -1, 0 or 1 depending on their relative sort order.
 *
 * @param a                     a value formally of type Any that is actually of type a
 * <code>DataType</code>
 * @param b                     a value formally of type Any that is actually of type a
 * <code>DataType</code>
 * @return the integer
 */
@Override
public int compare(Object a, Object b)
{
  // Both arguments are cast to DataType, not SimpleType, so any DataType can be ordered. For a
  // SimpleType, getName gives its qualified name.
  DataType x = Any_as_data_DataType.cast(a);
  DataType y = Any_as_data_DataType.cast(b);
  return StringFunction.compareTo(x.getName(), y.getName());
}
}
