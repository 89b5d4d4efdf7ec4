/*
 * Returns a new PropertyList holding, in their original order, the properties of the given list
 * for which the predicate returns true. The input list is only read, and its length is taken once
 * before the loop.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;

abstract class List_filter_PropertyList {
    public static PropertyList call(PropertyList value, final Function1<Property,Boolean> predicate) {
        PropertyList result = new PropertyList();
        PropertyList item_list = value;
        int item_count = item_list.length();

        for (int item_index = 0; item_index < item_count; item_index++) {
            Property item = item_list.get(item_index);

            if (predicate.call(item))
              result.add(item);
        }

        return result;
    }
}
