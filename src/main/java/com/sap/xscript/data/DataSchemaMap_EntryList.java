/*
 * Typed list of DataSchemaMap_Entry items kept in the untyped storage of ListBase; add returns
 * this so calls can be chained, and get casts each stored item back to the entry type.
 */
package com.sap.xscript.data;

/**
 * List of DataSchemaMap_Entry.
 */
public class DataSchemaMap_EntryList extends ListBase
{
  public DataSchemaMap_EntryList(int capacity)
  {
    super(capacity);
  }

  public DataSchemaMap_EntryList add(DataSchemaMap_Entry item)
  {
    getUntypedList().add(item);
    return this;
  }
  public DataSchemaMap_Entry get(int index)
  {
    return Any_as_xscript_data_DataSchemaMap_Entry.cast(getUntypedList().get(index));
  }
  public void set(int index, DataSchemaMap_Entry item)
  {
    getUntypedList().set(index, item);
  }
}
