/*
 * A typed list of DataTypeMap_Entry on ListBase storage, filled by DataTypeMap.entries; get casts
 * each stored item back to an entry.
 */
package com.sap.xscript.data;

public class DataTypeMap_EntryList
  extends ListBase {
  public DataTypeMap_EntryList(int capacity) {
    super(capacity);
  }

  public DataTypeMap_EntryList add(DataTypeMap_Entry item) {
    getUntypedList().add(item);
    return this;
  }

  public DataTypeMap_Entry get(int index) {
    return Any_as_xscript_data_DataTypeMap_Entry.cast(getUntypedList().get(index));
  }

  public void set(int index, DataTypeMap_Entry item) {
    getUntypedList().set(index, item);
  }
}
