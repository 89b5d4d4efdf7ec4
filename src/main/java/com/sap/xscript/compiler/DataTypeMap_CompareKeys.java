/*
 * Comparer for DataTypeMap_Entry objects that wraps each entry's key in a StringValue and
 * delegates to a configured inner comparer. DataTypeMap.sortedEntries uses it this way to sort
 * entries by key.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.data.DataTypeMap_Entry;
import com.sap.xscript.data.StringValue;

class DataTypeMap_CompareKeys extends Comparer {
    public int compare(Object left, Object right) {
        DataTypeMap_Entry a = Any_as_compiler_DataTypeMap_Entry.cast(left);
        DataTypeMap_Entry b = Any_as_compiler_DataTypeMap_Entry.cast(right);
        return getComparer().compare(StringValue.of(a.getKey()), StringValue.of(b.getKey()));
    }

    public final Comparer getComparer() {
        // Checked through CheckProperty.isDefined, so setComparer must run before compare is
        // called.
        return CheckProperty.isDefined(this, "comparer", comparer_);
    }

    private Comparer comparer_;

    public final void setComparer(Comparer value) {
        comparer_ = value;
    }
}
