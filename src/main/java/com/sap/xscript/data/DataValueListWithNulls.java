/*
 * Holds a growable list of DataValue items that may include nulls, in an UntypedList owned through
 * ListBase. Every read, whether get, first, last or single, uses the nullable cast. share keeps
 * whatever passes the nullable DataValue check and passes shareWith a flag when anything was
 * dropped. DataValueList.withNulls builds one of these over an existing list's storage.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataValueListWithNulls extends ListBase implements Iterable<DataValue> {
  /**
   * Uses the Integer.MIN_VALUE sentinel capacity, as DataValueList.withNulls does before attaching
   * storage.
   */
  public static final DataValueListWithNulls empty = new DataValueListWithNulls(Integer.MIN_VALUE);

  public DataValueListWithNulls() {
    this(4);
  }

  public DataValueListWithNulls(int capacity) {
    super(capacity);
  }

  public final void add(DataValue item) {
    getUntypedList().add(item);
  }

  public final void addAll(DataValueListWithNulls list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final DataValueListWithNulls addThis(DataValue item) {
    add(item);
    return this;
  }

  public final DataValueListWithNulls copy() {
    return slice(0);
  }

  /**
   * The initial capacity is capped at 4, so a 50-item list gives capacity 4. The predicate is
   * handed whatever get returns, which is read through the nullable cast.
   */
  public final DataValueListWithNulls filter(Function1<DataValue, Boolean> predicate) {
    int n = length();
    if (n > 4)
      n = 4;
    DataValueListWithNulls result = new DataValueListWithNulls(n);
    DataValueListWithNulls item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; item_index += 1) {
      DataValue item = item_list.get(item_index);
      if (predicate.call(item))
        result.add(item);
    }
    return result;
  }

  public final DataValue first() {
    return Any_asNullable_data_DataValue.cast(getUntypedList().first());
  }

  /**
   * Wraps list in a GenericList, converts it with toAnyList and filters it through share.
   */
  public static DataValueListWithNulls from(List<DataValue> list) {
    return share(new GenericList<DataValue>(list).toAnyList());
  }

  public final DataValue get(int index) {
    return Any_asNullable_data_DataValue.cast(getUntypedList().get(index));
  }

  public final boolean includes(DataValue item) {
    return indexOf(item) != -1;
  }

  public final int indexOf(DataValue item) {
    return indexOf(item, 0);
  }

  public final int indexOf(DataValue item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, DataValueListWithNulls list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, DataValue item) {
    getUntypedList().insertAt(index, item);
  }

  /**
   * Each call iterates a fresh GenericList wrapper.
   */
  public Iterator<DataValue> iterator() {
    return toGeneric().iterator();
  }

  public final DataValue last() {
    return Any_asNullable_data_DataValue.cast(getUntypedList().last());
  }

  public final int lastIndexOf(DataValue item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(DataValue item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public static DataValueListWithNulls of(DataValue... items) {
    DataValueListWithNulls rest_items = new DataValueListWithNulls(items.length);
    for (DataValue items_item : items)
      rest_items.add(items_item);
    return rest_items;
  }

  public final void set(int index, DataValue item) {
    getUntypedList().set(index, item);
  }

  /**
   * Keeps each item that passes Any_isNullable_data_DataValue.check. Any other item is skipped and
   * sets replace, which shareWith receives once the loop ends.
   */
  public static DataValueListWithNulls share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    DataValueListWithNulls result = new DataValueListWithNulls(n);
    boolean replace = false;
    for (int i = 0; i < n; i += 1) {
      Object item = items.get(i);
      if (Any_isNullable_data_DataValue.check(item)) {
        DataValue value = (DataValue) item;
        result.add(value);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final DataValue single() {
    return Any_asNullable_data_DataValue.cast(getUntypedList().single());
  }

  public final DataValueListWithNulls slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Copies the range between the indices from startRange and endRange into a new list of exactly
   * that size. slice(start) and copy ask for Integer.MAX_VALUE as the end.
   */
  public final DataValueListWithNulls slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    DataValueListWithNulls result = new DataValueListWithNulls(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  public List<DataValue> toGeneric() {
    return new GenericList<DataValue>(this);
  }
}
