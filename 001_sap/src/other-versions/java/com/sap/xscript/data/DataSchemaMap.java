package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

/**
 * Map with DataSchema items indexed by String elements.
 */
public class DataSchemaMap extends MapBase
{
  public DataSchemaMap()
  {
    this(16);
  }

  public DataSchemaMap(int capacity)
  {
    super(capacity);
  }

  /**
   * Shared by every caller through a static final field, so anything set into it is visible
   * everywhere.
   */
  public static final DataSchemaMap empty = new DataSchemaMap(Integer.MIN_VALUE);

  /**
   * Delete an indexed element.
   */
  public boolean delete(String key)
  {
    // Keys are wrapped with StringValue.of on every access so lookups match how set stored them.
    return getUntypedMap().delete(StringValue.of(key));
  }

  /**
   * Get all entries in the map.
   */
  public DataSchemaMap_EntryList entries()
  {
    // The untyped map returns keys and values flattened in alternating order, so 3 entries arrive
    // as 6 items and give a list pre-sized to 3.
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    DataSchemaMap_EntryList list = new DataSchemaMap_EntryList(n / 2);
    for (int i = 0; i < n; i += 2) {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      // createEntry takes the value first and the key second.
      DataSchemaMap_Entry entry = createEntry(Any_as_xscript_data_DataSchema.cast(value), StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  /**
   * Fetch an indexed element.
   */
  public DataSchema get(String key)
  {
    // Null comes back both for a missing key and for a key stored with null; has() tells them
    // apart.
    Object value = getUntypedMap().get(StringValue.of(key));
    if (value != null) {
      return Any_as_xscript_data_DataSchema.cast(value);
    } else {
      return null;
    }
  }

  /**
   * Fetch a required indexed element.
   */
  public DataSchema getRequired(String key)
  {
    return Any_as_xscript_data_DataSchema.cast(getUntypedMap().getRequired(StringValue.of(key)));
  }

  /**
   * Returns true if an indexed element is present.
   */
  public boolean has(String key)
  {
    return getUntypedMap().has(StringValue.of(key));
  }

  /**
   * Get indeces of all elements in the map.
   */
  public StringList keys()
  {
    StringList result = new StringList(size());
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
  }

  /**
   * Set an indexed element.
   */
  public DataSchemaMap set(String key, DataSchema value)
  {
    getUntypedMap().set(StringValue.of(key), value);
    return this;
  }

  /**
   * Get all values in the map.
   */
  public DataSchemaList values()
  {
    DataSchemaList result = new DataSchemaList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static DataSchemaMap_Entry createEntry(DataSchema value, String key)
  {
    DataSchemaMap_Entry entry = new DataSchemaMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }
}
