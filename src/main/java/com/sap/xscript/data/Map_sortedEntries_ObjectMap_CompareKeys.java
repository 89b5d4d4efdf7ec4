/*
 * Orders two ObjectMap entries by key for Map_sortedEntries_ObjectMap: both arguments are cast to
 * ObjectMap.Entry, and each key is wrapped with StringValue.of. The keys are compared by the
 * comparer that setComparer must have stored first.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;

class Map_sortedEntries_ObjectMap_CompareKeys extends Comparer {
  public int compare(Object a, Object b) {
    ObjectMap.Entry x = Any_as_data_ObjectMap_Entry.cast(a), y = Any_as_data_ObjectMap_Entry.cast(b);

    return getComparer().compare(StringValue.of(x.getKey()), StringValue.of(y.getKey()));
  }

  public final Comparer getComparer() {
    return CheckProperty.isDefined(this, "comparer", comparer_);
  }

  public final void setComparer(Comparer value) {
    comparer_ = value;
  }

  private Comparer comparer_;
}
