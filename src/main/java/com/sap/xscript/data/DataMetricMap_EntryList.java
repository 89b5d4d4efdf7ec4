/*
 * Typed list of DataMetricMap_Entry objects, shaped like DataMetricList: elements are stored in
 * ListBase's untyped list and cast back with Any_as_data_DataMetricMap_Entry on every read.
 * DataMetricMap.entries() creates one sized to the map and adds an entry per key. share and from
 * build a list from another source, keeping only elements of the entry type. slice and copy return
 * new lists filled by addRange.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataMetricMap_EntryList extends ListBase implements Iterable<DataMetricMap_Entry> {
  /**
   * Shared instance created with the Integer.MIN_VALUE capacity sentinel, which is handed
   * unchanged to ListBase.
   */
  public static final DataMetricMap_EntryList empty = new DataMetricMap_EntryList(Integer.MIN_VALUE);

  public DataMetricMap_EntryList() {
    // The no-argument constructor starts with capacity 4. DataMetricMap.entries() passes the map
    // size instead.
    this(4);
  }

  public DataMetricMap_EntryList(int capacity) {
    super(capacity);
  }

  public void add(DataMetricMap_Entry item) {
    getUntypedList().add(item);
  }

  public void addAll(DataMetricMap_EntryList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public DataMetricMap_EntryList addThis(DataMetricMap_Entry item) {
    add(item);
    return this;
  }

  public DataMetricMap_EntryList copy() {
    return slice(0);
  }

  public DataMetricMap_Entry first() {
    return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().first());
  }

  public static DataMetricMap_EntryList from(List<DataMetricMap_Entry> list) {
    // Converts a Java list to an untyped list through GenericList, then filters it through share,
    // so non-entry elements are dropped.
    return share(new GenericList<DataMetricMap_Entry>(list).toAnyList());
  }

  public DataMetricMap_Entry get(int index) {
    return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().get(index));
  }

  public boolean includes(DataMetricMap_Entry item) {
    // Membership is indexOf from index 0 compared with -1, so it finds the same element that
    // indexOf would.
    return indexOf(item) != -1;
  }

  public int indexOf(DataMetricMap_Entry item) {
    return indexOf(item, 0);
  }

  public int indexOf(DataMetricMap_Entry item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insertAll(int index, DataMetricMap_EntryList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public void insertAt(int index, DataMetricMap_Entry item) {
    getUntypedList().insertAt(index, item);
  }

  @Override
  public Iterator<DataMetricMap_Entry> iterator() {
    // Iteration goes through a GenericList built over this list rather than a separate copy.
    return toGeneric().iterator();
  }

  public DataMetricMap_Entry last() {
    return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().last());
  }

  public int lastIndexOf(DataMetricMap_Entry item) {
    // Uses Integer.MAX_VALUE as the start index, the same upper sentinel that slice(int) passes as
    // its end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(DataMetricMap_Entry item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public void set(int index, DataMetricMap_Entry item) {
    getUntypedList().set(index, item);
  }

  /**
   * Keeps each element that is a DataMetricMap_Entry, in order, and sets replace when any element
   * of another type is skipped. For example, a source of [entry, "x", entry] yields two entries
   * with replace set to true, and both the source and the flag then go to shareWith.
   */
  public static DataMetricMap_EntryList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    DataMetricMap_EntryList result = new DataMetricMap_EntryList(n);
    boolean replace = false;
    for(int i = 0; i < n; i++) {
      Object item = items.get(i);
      if(item instanceof DataMetricMap_Entry) {
        DataMetricMap_Entry entry = (DataMetricMap_Entry)item;
        result.add(entry);
      }
      else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public DataMetricMap_Entry single() {
    return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().single());
  }

  public DataMetricMap_EntryList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * startRange and endRange turn the requested bounds into indices. The new list is sized to their
   * difference and filled by addRange, so later changes to it leave this list untouched.
   */
  public DataMetricMap_EntryList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int fromIndex = list.startRange(start);
    int toIndex = list.endRange(end);
    DataMetricMap_EntryList result = new DataMetricMap_EntryList(toIndex - fromIndex);
    result.getUntypedList().addRange(list, fromIndex, toIndex);
    return result;
  }

  public List<DataMetricMap_Entry> toGeneric() {
    return new GenericList<DataMetricMap_Entry>(this);
  }
}
