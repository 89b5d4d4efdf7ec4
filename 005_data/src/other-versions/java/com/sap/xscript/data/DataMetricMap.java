/*
 * String-keyed map of DataMetric objects over a MapFromString, the structure DataMetric uses as
 * its registry. Every operation goes through getUntyped, which checks that the backing map is
 * defined. Values stored as untyped objects are cast back on read. keys, values and entries each
 * return a new list filled from the map at the time of the call.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class DataMetricMap extends MapBase {

  private MapFromString untyped;

  /**
   * Capacity Integer.MIN_VALUE selects EmptyMapFromString in the constructor instead of a real
   * map.
   */
  public static final DataMetricMap empty = new DataMetricMap(Integer.MIN_VALUE);

  public DataMetricMap() {
    this(16);
  }

  public DataMetricMap(int capacity) {
    setUntyped((capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity)));
  }

  public boolean delete(String key) {
    return getUntyped().deleteWithString(key);
  }

  /**
   * Walks the map with an iterator whose next() must return true before getKey and getValue are
   * read, and wraps each pair in a new entry object.
   */
  public DataMetricMap_EntryList entries() {
    DataMetricMap_EntryList list = new DataMetricMap_EntryList(getUntyped().size());
    for(MapIteratorFromString iterator = getUntyped().iteratorFromString(); iterator.next();) {
      String key = iterator.getKey();
      DataMetric value = Any_as_data_DataMetric.cast(iterator.getValue());
      DataMetricMap_Entry entry = createEntry(value, key);
      list.add(entry);
    }
    return list;
  }

  /**
   * Returns null for a missing key. getRequired delegates to getRequiredWithString instead, for
   * callers that expect the key to be present.
   */
  public DataMetric get(String key) {
    Object value = getUntyped().getWithString(key);
    if(value != null) {
      return Any_as_data_DataMetric.cast(value);
    }
    return null;
  }

  public DataMetric getRequired(String key) {
    return Any_as_data_DataMetric.cast(getUntyped().getRequiredWithString(key));
  }

  @Override
  public UntypedMap getUntypedMap() {
    return getUntyped();
  }

  private MapFromString getUntyped() {
    // Every public method reaches the backing map through this check, which names the property
    // "DataMetricMap._untyped".
    return (MapFromString)CheckProperty.isDefined(this, "DataMetricMap._untyped", this.untyped);
  }

  public boolean has(String key) {
    return getUntyped().hasWithString(key);
  }

  public StringList keys() {
    StringList result = new StringList(size());
    getUntyped().copyKeysTo(result.getUntypedList());
    return result;
  }

  public void set(String key, DataMetric value) {
    getUntyped().setWithString(key, value);
  }

  public DataMetricMap setThis(String key, DataMetric value) {
    getUntyped().setWithString(key, value);
    return this;
  }

  private void setUntyped(MapFromString value) {
    this.untyped = value;
  }

  /**
   * Copies the values into a new list sized by size(), so callers such as resetAll iterate a
   * snapshot rather than the live map.
   */
  public DataMetricList values() {
    DataMetricList result = new DataMetricList(size());
    getUntyped().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static DataMetricMap_Entry createEntry(DataMetric value, String key) {
    DataMetricMap_Entry x = new DataMetricMap_Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }
}
