/*
 * A string-keyed map of DataType values built on MapBase's untyped map. Each key is wrapped in
 * StringValue before every lookup or update, and values are cast back to DataType.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class DataTypeMap
  extends MapBase {
  public static final DataTypeMap empty = new DataTypeMap(Integer.MIN_VALUE);

  public DataTypeMap() {
    this(16);
  }

  public DataTypeMap(int capacity) {
    super(capacity);
  }

  public boolean delete(String key) {
    return getUntypedMap().delete(StringValue.of(key));
  }

  /**
   * The untyped map returns a flat list of alternating keys and values, so n pairs entries give n
   * / 2 entries; for example, [k1, v1, k2, v2] becomes two entries.
   */
  public DataTypeMap_EntryList entries() {
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    DataTypeMap_EntryList list = new DataTypeMap_EntryList(n / 2);
    for (int i = 0; i < n; i += 2) {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      DataTypeMap_Entry entry = createEntry(Any_as_xscript_data_DataType.cast(value), StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  /**
   * Returns null both for a missing key and for a stored null, and never passes null to the cast.
   */
  public DataType get(String key) {
    Object value = getUntypedMap().get(StringValue.of(key));
    if (value != null) {
      return Any_as_xscript_data_DataType.cast(value);
    }
    return null;
  }

  public DataType getRequired(String key) {
    return Any_as_xscript_data_DataType.cast(getUntypedMap().getRequired(StringValue.of(key)));
  }

  public boolean has(String key) {
    return getUntypedMap().has(StringValue.of(key));
  }

  public StringList keys() {
    StringList result = new StringList(size());
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
  }

  public DataTypeMap set(String key, DataType value) {
    getUntypedMap().set(StringValue.of(key), value);
    return this;
  }

  public DataTypeList values() {
    DataTypeList result = new DataTypeList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  /**
   * Takes the value first and the key second.
   */
  private static DataTypeMap_Entry createEntry(DataType value, String key) {
    DataTypeMap_Entry x = new DataTypeMap_Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }
}
