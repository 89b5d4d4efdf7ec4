/*
 * Comparer that orders DataType objects by name with StringFunction.compareTo;
 * DataTypeList.getComparer returns its singleton.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.data.DataType;

class DataTypeList_SortBy extends Comparer {
    public static final DataTypeList_SortBy singleton = new DataTypeList_SortBy();

    public int compare(Object left, Object right) {
        DataType x = Any_as_compiler_DataType.cast(left);
        DataType y = Any_as_compiler_DataType.cast(right);
        // Two types with the same name compare as equal whatever their codes.
        return StringFunction.compareTo(x.getName(), y.getName());
    }
}
