/*
 * Orders StringMap_Entry objects by key: compare casts both arguments to entries, wraps their keys
 * with StringValue.of and delegates to the comparer given through setComparer, which must be set
 * first because getComparer checks it through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.data.StringMap_Entry;
import com.sap.xscript.data.StringValue;

class StringMap_CompareKeys
    extends Comparer
{
    @Override()
    public int compare(Object x, Object y)
    {
        StringMap_Entry a = Any_as_compiler_StringMap_Entry.cast(x);
        StringMap_Entry b = Any_as_compiler_StringMap_Entry.cast(y);
        return getComparer().compare(StringValue.of(a.getKey()), StringValue.of(b.getKey()));
    }

    public final Comparer getComparer()
    {
        return CheckProperty.isDefined(this, "comparer", comparer_);
    }

    public final void setComparer(Comparer value)
    {
        comparer_ = value;
    }

    private Comparer comparer_;
}
