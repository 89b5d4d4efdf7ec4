/*
 * Typed list of AnyMap_Entry items backed by ListBase's untyped list.
 */
package com.sap.xscript.data;

public class AnyMap_EntryList extends ListBase {

  public AnyMap_EntryList(int capacity) {
    super(capacity);
  }

  public AnyMap_EntryList add(AnyMap_Entry item) {
    getUntypedList().add(item);
    return this;
  }

  public AnyMap_Entry get(int index) {
    // Narrows the stored item with a cast that throws CastException for other types.
    return Any_as_xscript_data_AnyMap_Entry.cast(getUntypedList().get(index));
  }

  public void set(int index, AnyMap_Entry item) {
    getUntypedList().set(index, item);
  }
} // AnyMap_EntryList
