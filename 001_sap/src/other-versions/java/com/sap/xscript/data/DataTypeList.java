/*
 * A typed list of DataType built on the untyped storage inherited from ListBase: every method
 * delegates to getUntypedList() and casts results back to DataType. Mutators such as add, reverse
 * and sort return this for chaining. slice, copy and share build new lists, and iteration goes
 * through a GenericList wrapper.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataTypeList
  extends ListBase
  implements Iterable<DataType> {
  /**
   * A single public instance, so every caller gets the same object and any change to it is seen by
   * every user.
   */
  public static final DataTypeList empty = new DataTypeList(Integer.MIN_VALUE);

  public DataTypeList() {
    this(4);
  }

  public DataTypeList(int capacity) {
    super(capacity);
  }

  public DataTypeList add(DataType item) {
    getUntypedList().add(item);
    return this;
  }

  public DataTypeList addAll(DataTypeList list) {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  /**
   * Delegates to slice(0), which passes Integer.MAX_VALUE as the end, so the new list covers the
   * whole range.
   */
  public DataTypeList copy() {
    return slice(0);
  }

  public DataType first() {
    return Any_as_xscript_data_DataType.cast(getUntypedList().first());
  }

  public DataType get(int index) {
    return Any_as_xscript_data_DataType.cast(getUntypedList().get(index));
  }

  public Comparer getComparer() {
    return DataTypeList_SortByName.singleton;
  }

  /**
   * Returns null for an empty slot instead of passing null to the cast.
   */
  DataType getNullable(int index) {
    Object item = getUntypedList().get(index);
    if (item == null) {
      return null;
    }
    return Any_as_xscript_data_DataType.cast(item);
  }

  /**
   * Relies on indexOf returning -1 for an item that is not present.
   */
  public boolean includes(DataType item) {
    return indexOf(item) != -1;
  }

  public int indexOf(DataType item) {
    return indexOf(item, 0);
  }

  public int indexOf(DataType item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insert(int index, DataType item) {
    getUntypedList().insert(index, item);
  }

  public void insertAll(int index, DataTypeList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /**
   * Each call wraps this list in a new GenericList and iterates over that wrapper.
   */
  public Iterator<DataType> iterator() {
    return toGeneric().iterator();
  }

  public DataType last() {
    return Any_as_xscript_data_DataType.cast(getUntypedList().last());
  }

  /**
   * Starts from Integer.MAX_VALUE so the backward search covers the whole list from its end.
   */
  public int lastIndexOf(DataType item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(DataType item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public DataType pop() {
    return Any_as_xscript_data_DataType.cast(getUntypedList().pop());
  }

  public int push(DataType item) {
    return getUntypedList().push(item);
  }

  public DataTypeList reverse() {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, DataType item) {
    getUntypedList().set(index, item);
  }

  /**
   * Adapts a Java list by wrapping it in GenericList and converting it with toAnyList, then hands
   * it to the ListBase overload.
   */
  public static DataTypeList share(List<DataType> list) {
    return share(new GenericList(list).toAnyList());
  }

  /**
   * Copies each DataType item into a new list sized to the source length; any other item,
   * including null, is skipped and sets replace. For example, a source of [A, null, B] gives [A,
   * B] with replace true, and shareWith then links the result to the source using that flag.
   */
  public static DataTypeList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    DataTypeList result = new DataTypeList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof DataType) {
        DataType item2 = (DataType) item;
        result.add(item2);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public DataType shift() {
    return Any_as_xscript_data_DataType.cast(getUntypedList().shift());
  }

  public DataTypeList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Both bounds are normalized by the untyped list's startRange and endRange before copying, and
   * the new list's capacity is to - from.
   */
  public DataTypeList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int from = list.startRange(start);
    int to = list.endRange(end);
    DataTypeList result = new DataTypeList(to - from);
    result.getUntypedList().addRange(list, from, to);
    return result;
  }

  /**
   * Sorts in place and returns this list.
   */
  public DataTypeList sort() {
    getUntypedList().sort();
    return this;
  }

  public List<DataType> toGeneric() {
    return new GenericList<>(this);
  }

  public int unshift(DataType item) {
    return getUntypedList().unshift(item);
  }
}
