/*
 * A map from strings to arbitrary values, built on the untyped map that MapBase holds. Every key
 * is wrapped with StringValue.of before it reaches the untyped map. entries, keys and values each
 * build a new list from the map's current contents.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.AnyAsObject;
import com.sap.xscript.core.UntypedList;

public class ObjectMap extends MapBase
{
  public ObjectMap()
  {
    this(16);
  }
  
  public ObjectMap(int initialCapacity)
  {
    super(initialCapacity);
  }
  
  public boolean delete(java.lang.String key)
  {
    return getUntypedMap().delete(StringValue.of(key));
  }

  public ObjectMap_EntryList entries()
  {
    UntypedList array = getUntypedMap().entries();
    int untypedLength = array.length();
    // The flat list holds two slots per entry, so half its length is the entry count. For example,
    // 3 entries give 6 slots, a capacity of 3, and i takes the values 0, 2 and 4.
    ObjectMap_EntryList list = new ObjectMap_EntryList(untypedLength / 2);
    // entries come back as a flat list of alternating keys and values
    for (int i = 0; i < untypedLength; i += 2)
    {
      Object key = array.get(i);
      Object value = array.get(i + 1);
      
      ObjectMap_Entry e = newEntry(AnyAsObject.cast(value), StringValue.getString(key));
      
      list.add(e);
    }
    
    return list;
  }
  
  public java.lang.Object get(java.lang.String key)
  {
    // When the untyped map returns null, null is returned without going through the cast.
    Object result = getUntypedMap().get(StringValue.of(key));
  if (result != null)
    return AnyAsObject.cast(result);
    return null;
  }

  public java.lang.Object getRequired(java.lang.String key)
  {
    return AnyAsObject.cast(getUntypedMap().getRequired(StringValue.of(key)));
  }

  public boolean has(java.lang.String key)
  {
    return getUntypedMap().has(StringValue.of(key));
  }

  public StringList keys()
  {
    // The list is presized to the map's size() before copyKeysTo fills its untyped list.
    StringList result = new StringList(size());
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
  }
  
  public ObjectMap set(java.lang.String key, java.lang.Object value)
  {
    getUntypedMap().set(StringValue.of(key), value);
  return this;
  }
 
  public ObjectList values()
  {
    ObjectList result = new ObjectList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }
  
/**
 * Takes the value before the key, and entries passes its arguments in that order.
 */
private static ObjectMap_Entry newEntry(java.lang.Object value, java.lang.String key)
{
ObjectMap_Entry entry = new ObjectMap_Entry();
  entry.setValue(value);
  entry.setKey(key);
return entry;
}
/**
 * A shared static instance created with Integer.MIN_VALUE as its capacity.
 */
public static final ObjectMap empty = new ObjectMap(Integer.MIN_VALUE);

}
