/*
 * Typed list of DataMetric built on ListBase's untyped storage: writes pass elements straight
 * through, and reads cast them back with Any_as_data_DataMetric. DataMetricMap.values() fills one
 * of these, and DataMetric's writeAll and resetAll iterate it by index. share and from adopt
 * another list's storage after filtering to DataMetric elements, while slice and copy build
 * independent lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataMetricList extends ListBase implements Iterable<DataMetric> {
  /**
   * Shared instance built with the Integer.MIN_VALUE capacity sentinel, the same value
   * DataMetricMap uses to select an empty backing map; here it is passed on to ListBase.
   */
  public static final DataMetricList empty = new DataMetricList(Integer.MIN_VALUE);

  public DataMetricList() {
    this(4);
  }

  public DataMetricList(int capacity) {
    super(capacity);
  }

  public void add(DataMetric item) {
    getUntypedList().add(item);
  }

  public void addAll(DataMetricList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public DataMetricList addThis(DataMetric item) {
    add(item);
    return this;
  }

  public DataMetricList copy() {
    return slice(0);
  }

  public DataMetric first() {
    return Any_as_data_DataMetric.cast(getUntypedList().first());
  }

  /**
   * Wraps the Java list in a GenericList, converts it to an untyped list and hands that to share,
   * which keeps only DataMetric elements.
   */
  public static DataMetricList from(List<DataMetric> list) {
    return share(new GenericList<DataMetric>(list).toAnyList());
  }

  public DataMetric get(int index) {
    return Any_as_data_DataMetric.cast(getUntypedList().get(index));
  }

  public boolean includes(DataMetric item) {
    // An element counts as present when indexOf, searching from index 0, does not return -1.
    return indexOf(item) != -1;
  }

  public int indexOf(DataMetric item) {
    return indexOf(item, 0);
  }

  public int indexOf(DataMetric item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insertAll(int index, DataMetricList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public void insertAt(int index, DataMetric item) {
    getUntypedList().insertAt(index, item);
  }

  @Override
  public Iterator<DataMetric> iterator() {
    // Iterates through a GenericList view of this list, so the loop reads the same backing
    // storage.
    return toGeneric().iterator();
  }

  public DataMetric last() {
    return Any_as_data_DataMetric.cast(getUntypedList().last());
  }

  public int lastIndexOf(DataMetric item) {
    // Passes Integer.MAX_VALUE as the start, the same upper sentinel that slice uses for its end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(DataMetric item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public void set(int index, DataMetric item) {
    getUntypedList().set(index, item);
  }

  /**
   * Copies every element that is a DataMetric into a new list sized to the source. The replace
   * flag records whether any element was skipped, and it is passed with the source to shareWith.
   */
  public static DataMetricList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    DataMetricList result = new DataMetricList(n);
    boolean replace = false;
    for(int i = 0; i < n; i++) {
      Object item = items.get(i);
      if(item instanceof DataMetric) {
        DataMetric metric = (DataMetric)item;
        result.add(metric);
      }
      else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public DataMetric single() {
    return Any_as_data_DataMetric.cast(getUntypedList().single());
  }

  public DataMetricList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Clamps the bounds through startRange and endRange, then sizes the result to toIndex -
   * fromIndex. copy is slice(0), which runs to the Integer.MAX_VALUE end.
   */
  public DataMetricList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int fromIndex = list.startRange(start);
    int toIndex = list.endRange(end);
    DataMetricList result = new DataMetricList(toIndex - fromIndex);
    result.getUntypedList().addRange(list, fromIndex, toIndex);
    return result;
  }

  public List<DataMetric> toGeneric() {
    return new GenericList<DataMetric>(this);
  }
}
