package com.sap.xscript.data;

import com.sap.xscript.core.ObjectAsAny;
import com.sap.xscript.core.UntypedList;

public class AnyMap extends MapBase {
  /**
   * Shared static instance; a set on it is seen by every user of empty.
   */
  public final static AnyMap empty = new AnyMap(Integer.MIN_VALUE);

  public AnyMap() {
    this(16);
  }

  public AnyMap(int capacity) {
    super(capacity);
  }

  public boolean delete(String key) {
    return getUntypedMap().delete(StringValue.of(key));
  }

  /**
   * Pairs arrive flat as key then value; 4 items become 2 entries.
   */
  public AnyMap_EntryList entries() {
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    AnyMap_EntryList list = new AnyMap_EntryList(n/2);
    for (int i = 0; i < n; i += 2) {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      // Keys are stored as StringValue and unwrapped back to String here.
      AnyMap_Entry entry = newEntry(ObjectAsAny.cast(value), StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  public Object get(String key) {
    Object value = getUntypedMap().get(StringValue.of(key));
    // An absent key gives null without going through the cast.
    if (value != null) {
      return ObjectAsAny.cast(value);
    }
    return null;
  }

  public Object getRequired(String key) {
    return ObjectAsAny.cast(getUntypedMap().getRequired(StringValue.of(key)));
  }

  public boolean has(String key) {
    return getUntypedMap().has(StringValue.of(key));
  }

  public StringList keys() {
    StringList result = new StringList(size());
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
  }

  /**
   * Returns this so calls can be chained.
   */
  public AnyMap set(String key, Object value) {
    getUntypedMap().set(StringValue.of(key), value);
    return this;
  }

  public AnyList values() {
    AnyList result = new AnyList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static AnyMap_Entry newEntry(Object value, String key) {
    AnyMap_Entry x = new AnyMap_Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }
} // AnyMap
