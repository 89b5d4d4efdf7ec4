/*
 * Maps string keys to values of any type by handing every operation to one UntypedMapFromString
 * held in _untyped. Reads pass the stored object through ObjectAsAny.cast. keys, values and
 * entries each build a new list, presized to the map's size, and fill it from the untyped map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.ObjectAsAny;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

public class AnyMap extends MapBase {
  /**
   * The entry type callers name as AnyMap.Entry.
   */
  public static class Entry extends AnyMap_Entry {
  }

  /**
   * The entry list type callers name as AnyMap.EntryList.
   */
  public static class EntryList extends AnyMap_EntryList {
    public EntryList(int capacity) {
      super(capacity);
    }

    @Override
    public Entry get(int index) {
      // Each read narrows the stored item to Entry through Any_as_data_AnyMap_Entry.cast.
      return Any_as_data_AnyMap_Entry.cast(getUntypedList().get(index));
    }
  }

  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  /**
   * Shared static instance; a set on it is seen by every user of empty.
   */
  public final static AnyMap empty = new AnyMap(Integer.MIN_VALUE);

  public AnyMap() {
    this(16);
  }

  /**
   * Integer.MIN_VALUE marks the shared empty instance: no map is built, so _untyped stays
   * UntypedMapFromString.empty. Any other capacity, such as the default 16, gets a fresh map.
   */
  public AnyMap(int capacity) {
    if (capacity != Integer.MIN_VALUE)
      _untyped = new UntypedMapFromString(capacity);
  }

  public boolean delete(String key) {
    return _untyped.removeWithString(key);
  }

  public EntryList entries() {
    EntryList list = new EntryList(_untyped.size());
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      // Each entry is a new object holding the key and the cast value; newEntry takes the value
      // before the key.
      Entry entry = newEntry(ObjectAsAny.cast(iterator.getValue()), iterator.getKey());
      list.add(entry);
    }
    return list;
  }

  public Object get(String key) {
    Object value = _untyped.getWithString(key);
    // An absent key gives null without going through the cast.
    if (value != null) {
      return ObjectAsAny.cast(value);
    }
    return null;
  }

  public Object getRequired(String key) {
    // The stored object goes straight to the cast, with no null branch as in get.
    return ObjectAsAny.cast(_untyped.getRequiredWithString(key));
  }

  public UntypedMap getUntypedMap() {
    return _untyped;
  }

  public boolean has(String key) {
    return _untyped.hasWithString(key);
  }

  public StringList keys() {
    StringList result = new StringList(size());
    // Keys are copied straight into the new list's untyped storage, which was presized from
    // size().
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
  }

  /**
   * Returns this so calls can be chained.
   */
  public AnyMap set(String key, Object value) {
    _untyped.setWithString(key, value);
    return this;
  }

  public AnyList values() {
    AnyList result = new AnyList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static Entry newEntry(Object value, String key) {
    Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }
} // AnyMap
