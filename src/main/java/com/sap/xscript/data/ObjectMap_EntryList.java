/*
 * A typed list of ObjectMap_Entry built on ListBase's untyped list, offering only add, get and
 * set. get casts the stored element back through Any_as_xscript_data_ObjectMap_Entry, and add
 * returns this for chaining.
 */
package com.sap.xscript.data;

public class ObjectMap_EntryList extends ListBase
{
  public ObjectMap_EntryList(int initialLength)
  {
    super(initialLength);
  }
  
  public ObjectMap_EntryList add(ObjectMap_Entry value)
  {
    getUntypedList().add(value);
    return this;
  }
  
  public ObjectMap_Entry get(int index)
  {
    return Any_as_xscript_data_ObjectMap_Entry.cast(getUntypedList().get(index));
  }
  
  public void set(int index, ObjectMap_Entry value)
  {
    getUntypedList().set(index, value);
  }


}
