/*
 * Returns a new DataMethodList holding, in their original order, the items of the given list for
 * which the predicate returns true. The input list is only read, and its length is taken once
 * before the loop.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodList;

abstract class List_filter_DataMethodList {
    public static DataMethodList call(DataMethodList value, final Function1<DataMethod,Boolean> predicate) {
        DataMethodList result = new DataMethodList();
        DataMethodList item_list = value;
        int item_count = item_list.length();

        for (int item_index = 0; item_index < item_count; item_index++) {
            DataMethod item = item_list.get(item_index);

            if (predicate.call(item))
              result.add(item);
        }

        return result;
    }
}
