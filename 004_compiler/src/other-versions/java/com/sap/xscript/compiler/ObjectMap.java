package com.sap.xscript.compiler;

import com.sap.xscript.core.*;
import com.sap.xscript.data.*;

/**
 * A map of objects, indexed by String keys.
 */
class ObjectMap
    extends MapBase {
  /**
   * Until a real capacity is given, the map is backed by the shared UntypedMapFromString.empty
   * instance.
   */
  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  /**
   * Constructs a new ObjectMap
   */
  public ObjectMap() {
    this(16);
  }

  /**
   * Constructs a new ObjectMap sized to contain capacity entries without reallocation.
   */
  public ObjectMap(int capacity) {
    // Integer.MIN_VALUE is the sentinel for the shared empty map. No storage is allocated and
    // _untyped stays on UntypedMapFromString.empty.
    if (capacity != Integer.MIN_VALUE) {
      _untyped = new UntypedMapFromString(capacity);
    }
  }

  /**
   * Get a copy of the ObjectMap as a new ObjectMap.
   */
  public ObjectMap copy() {
    // The copy is sized to the current entry count. Keys and values are copied by reference, so
    // the values themselves are shared.
    ObjectMap result = new ObjectMap(this.size());
    UntypedMapFromString untyped = result._untyped;
    for (MapIteratorFromString iterator = _untyped.iteratorFromString(); iterator.next(); ) {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }
    return result;
  }

  /**
   * Removes a value from the map
   */
  public boolean delete(String key) {
    return remove(key);
  }

  /**
   * Get a list of entries from the map.
   */
  public ObjectMap_EntryList entries() {
    ObjectMap_EntryList list = new ObjectMap_EntryList(_untyped.size());
    for (MapIteratorFromString iterator = _untyped.iteratorFromString(); iterator.next(); ) {
      String key = iterator.getKey();
      Object value = AnyAsObject.cast(iterator.getValue());
      ObjectMap_Entry entry = newEntry(value, key);
      list.add(entry);
    }
    return list;
  }

  /**
   * Gets the value for a given key from the map
   */
  public Object get(String key) {
    // A null here means either the key is absent or it maps to null. Use has to tell the two
    // apart.
    Object value = _untyped.getWithString(key);
    if (value != null) {
      return AnyAsObject.cast(value);
    }
    return null;
  }

  /**
   * Gets the value for a given key, throws a runtime exception if not found.
   */
  public Object getRequired(String key) {
    return AnyAsObject.cast(_untyped.getRequiredWithString(key));
  }

  @Override
  public UntypedMap getUntypedMap() {
    return _untyped;
  }

  /**
   * Tests if the map contains a given key
   */
  public boolean has(String key) {
    return _untyped.hasWithString(key);
  }

  /**
   * Get all of the keys in the map as a list.
   */
  public StringList keys() {
    // Keys come out in the untyped map's iteration order. values() uses copyValuesTo, whose order
    // callers expect to match.
    StringList result = new StringList(this.size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  /**
   * Removes a value from the map and returns true if a value was removed
   */
  public boolean remove(String key) {
    return _untyped.removeWithString(key);
  }

  /**
   * Sets or replaces a value in the map for a given key.
   */
  public void set(String key, Object value) {
    _untyped.setWithString(key, value);
  }

  /**
   * Sets or replaces a value in the map for a given key.
   */
  public ObjectMap setThis(String key, Object value) {
    set(key, value);
    return this;
  }

  /**
   * Get a copy of the values of the map as an ObjectList.
   */
  public ObjectList values() {
    ObjectList result = new ObjectList(this.size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  /**
   * Given value of type Object and keyName, return a new ObjectMap_Entry from the fields provided.
   */
  private static ObjectMap_Entry newEntry(Object value, String key) {
    ObjectMap_Entry x = new ObjectMap_Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }

  /**
   * Shared instance backed by UntypedMapFromString.empty. Writing to it would change storage used
   * by every empty map.
   */
  public static final ObjectMap empty = new ObjectMap(Integer.MIN_VALUE);
}
