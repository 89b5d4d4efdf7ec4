/*
 * A Comparer that orders DataType objects by name through StringFunction.compareTo;
 * DataTypeList.getComparer returns its stateless singleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class DataTypeList_SortByName
  extends Comparer {
  public DataTypeList_SortByName() {
    super();
  }

  public int compare(Object a, Object b) {
    DataType x = Any_as_data_DataType.cast(a);
    DataType y = Any_as_data_DataType.cast(b);
    return StringFunction.compareTo(x.getName(), y.getName());
  }

  public static final DataTypeList_SortByName singleton = new DataTypeList_SortByName();
}
