/*
 * Keeps SimpleTypeMap_Entry objects in ListBase's untyped list and casts each one back when get
 * reads it by index.
 */
package com.sap.xscript.data;

public class SimpleTypeMap_EntryList extends ListBase
{
public SimpleTypeMap_EntryList(int capacity)
{
  super(capacity);
}

public SimpleTypeMap_EntryList add(SimpleTypeMap_Entry item)
{
  getUntypedList().add(item);
  return this;
}

public SimpleTypeMap_Entry get(int index)
{
  return Any_as_xscript_data_SimpleTypeMap_Entry.cast(getUntypedList().get(index));
}

public void set(int index, SimpleTypeMap_Entry item)
{
  getUntypedList().set(index, item);
}
}
