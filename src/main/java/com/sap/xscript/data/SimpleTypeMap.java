/*
 * Holds SimpleType values under string keys in an UntypedMapFromString and casts each value read
 * back to SimpleType. The entries, keys and values methods each build a new list sized to the
 * current map size and fill it from the map. The empty instance passes Integer.MIN_VALUE to the
 * constructor, so it keeps the shared UntypedMapFromString.empty instead of allocating its own
 * map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

public class SimpleTypeMap extends MapBase
{
/**
 * The entry type callers name as SimpleTypeMap.Entry.
 */
public static class Entry extends SimpleTypeMap_Entry
{
}

/**
 * The entry list type callers name as SimpleTypeMap.EntryList.
 */
public static class EntryList extends SimpleTypeMap_EntryList
{
  public EntryList(int capacity)
  {
    super(capacity);
  }

  @Override
  public Entry get(int index)
  {
    return Any_as_data_SimpleTypeMap_Entry.cast(getUntypedList().get(index));
  }
}

/**
 * Every instance starts on the shared empty map, and only the constructor replaces it.
 */
private UntypedMapFromString _untyped = UntypedMapFromString.empty;

public static final SimpleTypeMap empty;

static
{
  empty = new SimpleTypeMap(Integer.MIN_VALUE);
}

public SimpleTypeMap()
{
  this(16);
}

public SimpleTypeMap(int capacity)
{
  // Integer.MIN_VALUE marks the shared empty instance; any other capacity, even zero or negative,
  // gets a map of its own.
  if (capacity != Integer.MIN_VALUE)
    _untyped = new UntypedMapFromString(capacity);
}

public boolean delete(String key)
{
  return _untyped.removeWithString(key);
}

public EntryList entries()
{
  EntryList list = new EntryList(_untyped.size());
  MapIteratorFromString iterator = _untyped.iteratorFromString();
  while (iterator.next())
  {
    // A new Entry is built for each pair; note that create takes the value before the key.
    Entry entry = create(Any_as_data_SimpleType.cast(iterator.getValue()), iterator.getKey());
    list.add(entry);
  }
  return list;
}

public SimpleType get(String key)
{
  Object value = _untyped.getWithString(key);
  // A missing key gives null here; use getRequired when absence must fail instead.
  if (value != null)
  {
    return Any_as_data_SimpleType.cast(value);
  }
  return null;
}

public SimpleType getRequired(String key)
{
  return Any_as_data_SimpleType.cast(_untyped.getRequiredWithString(key));
}

public UntypedMap getUntypedMap()
{
  return _untyped;
}

public boolean has(String key)
{
  return _untyped.hasWithString(key);
}

public StringList keys()
{
  StringList result = new StringList(size());
  getUntypedMap().copyKeysTo(result.getUntypedList());
  return result;
}

public SimpleTypeMap set(String key, SimpleType value)
{
  _untyped.setWithString(key, value);
  return this;
}

public SimpleTypeList values()
{
  SimpleTypeList result = new SimpleTypeList(size());
  getUntypedMap().copyValuesTo(result.getUntypedList());
  return result;
}

private static Entry create(SimpleType value, String key)
{
  Entry x = new Entry();
  x.setValue(value);
  x.setKey(key);
  return x;
}

}
