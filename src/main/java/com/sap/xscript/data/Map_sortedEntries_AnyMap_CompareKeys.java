/*
 * Orders two AnyMap entries by key: each argument is cast to AnyMap.Entry, and each key is wrapped
 * with StringValue.of. The two wrapped keys are then compared by the comparer stored through
 * setComparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;

class Map_sortedEntries_AnyMap_CompareKeys extends Comparer {
  public int compare(Object a, Object b) {
    AnyMap.Entry x = Any_as_data_AnyMap_Entry.cast(a), y = Any_as_data_AnyMap_Entry.cast(b);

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
