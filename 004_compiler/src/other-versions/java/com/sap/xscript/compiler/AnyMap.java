/*
 * String-keyed map facade over an UntypedMapFromString. Reads pass values through
 * ObjectAsAny.cast. The methods copy, entries, keys and values each build a new collection from
 * the current contents, so later edits to the map do not reach them. A map built with capacity
 * Integer.MIN_VALUE allocates nothing and keeps the shared UntypedMapFromString.empty.
 */
package com.sap.xscript.compiler;

class AnyMap extends MapBase {

  public AnyMap() {
    this(16);
  }

  public AnyMap(int capacity) {
    // Integer.MIN_VALUE skips allocation, so _untyped keeps its UntypedMapFromString.empty initial
    // value; the static empty instance relies on this.
    if (capacity != Integer.MIN_VALUE) {
      this._untyped = new UntypedMapFromString(capacity);
    }
  }

  /**
   * Presizes the copy to this.size(), then re-inserts every key and value pair through the
   * iterator.
   */
  public AnyMap copy() {
    AnyMap result = new AnyMap(this.size());
    UntypedMapFromString untyped = result._untyped;
    MapIteratorFromString iterator = this._untyped.iteratorFromString();
    while (iterator.next()) {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }
    return result;
  }

  public boolean delete(String key) {
    return this.remove(key);
  }

  public AnyMap_EntryList entries() {
    AnyMap_EntryList list = new AnyMap_EntryList(this._untyped.size());
    MapIteratorFromString iterator = this._untyped.iteratorFromString();
    while (iterator.next()) {
      String key = iterator.getKey();
      Object value = ObjectAsAny.cast(iterator.getValue());
      AnyMap_Entry entry = newEntry(value, key);
      list.add(entry);
    }
    return list;
  }

  public Object get(String key) {
    Object value = this._untyped.getWithString(key);
    // A missing key yields null from getWithString, and that null is returned directly instead of
    // being passed to ObjectAsAny.cast.
    if (value != null)
      return ObjectAsAny.cast(value);
    else
      return null;
  }

  public Object getRequired(String key) {
    return ObjectAsAny.cast(this._untyped.getRequiredWithString(key));
  }

  public UntypedMap getUntypedMap() {
    return this._untyped;
  }

  public boolean has(String key) {
    return this._untyped.hasWithString(key);
  }

  public StringList keys() {
    StringList result = new StringList(this.size());
    this._untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public boolean remove(String key) {
    return this._untyped.removeWithString(key);
  }

  public void set(String key, Object value) {
    this._untyped.setWithString(key, value);
  }

  public AnyMap setThis(String key, Object value) {
    this.set(key, value);
    return this;
  }

  public AnyList values() {
    AnyList result = new AnyList(this.size());
    this._untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  /**
   * Creates a fresh entry on every call, so the entry list holds snapshots rather than live views
   * of the map.
   */
  private static AnyMap_Entry newEntry(Object value, String key) {
    AnyMap_Entry entry = new AnyMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }

  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  public static final AnyMap empty = new AnyMap(Integer.MIN_VALUE);
  
}
