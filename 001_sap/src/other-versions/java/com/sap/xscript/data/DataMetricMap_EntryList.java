/*
 * Typed list of DataMetricMap_Entry items kept in the untyped storage of ListBase; add returns
 * this so calls can be chained, and get casts each stored item back to the entry type.
 */
package com.sap.xscript.data;

/**
 * List of DataMetricMap_Entry.
 */
public class DataMetricMap_EntryList extends ListBase
{
  public DataMetricMap_EntryList(int capacity)
  {
    super(capacity);
  }

  public DataMetricMap_EntryList add(DataMetricMap_Entry item)
  {
    getUntypedList().add(item);
    return this;
  }
  public DataMetricMap_Entry get(int index)
  {
    return Any_as_xscript_data_DataMetricMap_Entry.cast(getUntypedList().get(index));
  }
  public void set(int index, DataMetricMap_Entry item)
  {
    getUntypedList().set(index, item);
  }
}
