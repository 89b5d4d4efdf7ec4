/*
 * Holds a growable list of DataValue items in an UntypedList owned through ListBase, with typed
 * wrappers that cast each item on the way out. get, first, last and single use the required cast,
 * while getNullable uses the nullable cast. share and shareNullable build a typed list from any
 * ListBase and pass shareWith a flag saying whether items were dropped. Next to the items the list
 * carries a DataType, which defaults to the generic list type, and paging fields that only the
 * setters change.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataValueList extends ListBase implements Iterable<DataValue> {
  /**
   * Built with the Integer.MIN_VALUE sentinel capacity, the same one repeat uses before attaching
   * its own backing list.
   */
  public static final DataValueList empty = new DataValueList(Integer.MIN_VALUE);

  public DataValueList() {
    this(4);
  }

  public DataValueList(int capacity) {
    super(capacity);
  }

  public final void add(DataValue item) {
    getUntypedList().add(item);
  }

  public final void addAll(DataValueList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /**
   * Same as add but returns this for chaining; shareNullable uses it to keep null slots.
   */
  public DataValueList addNullable(DataValue item) {
    getUntypedList().add(item);
    return this;
  }

  public final DataValueList addThis(DataValue item) {
    add(item);
    return this;
  }

  public static DataValueList castRequired(DataValue value) {
    return Any_as_data_DataValueList.cast(value);
  }

  public final DataValueList copy() {
    return slice(0);
  }

  /**
   * Two null lists are equal and a null list never equals a non-null one. Otherwise the lengths
   * must match and items are compared pairwise with DataEquality, read through getNullable so null
   * items are compared rather than cast as required.
   */
  public static boolean equal(DataValueList a, DataValueList b) {
    if (a == null || b == null)
      return (a == null) == (b == null);
    int n = a.length();
    if (n != b.length())
      return false;
    for (int i = 0; i < n; i += 1) {
      DataValue x = a.getNullable(i);
      DataValue y = b.getNullable(i);
      if (!DataEquality.singleton.equal(x, y))
        return false;
    }
    return true;
  }

  /**
   * The starting capacity is capped at 4, so filtering a 100-item list starts a result of capacity
   * 4 rather than 100.
   */
  public final DataValueList filter(Function1<DataValue, Boolean> predicate) {
    int n = length();
    if (n > 4)
      n = 4;
    DataValueList result = new DataValueList(n);
    DataValueList item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; item_index += 1) {
      DataValue item = item_list.get(item_index);
      if (predicate.call(item))
        result.add(item);
    }
    return result;
  }

  public final DataValue first() {
    return Any_as_data_DataValue.cast(getUntypedList().first());
  }

  /**
   * share drops every item that is not a DataValue, nulls included; fromNullable keeps nulls.
   */
  public static DataValueList from(List<DataValue> list) {
    return share(new GenericList<DataValue>(list).toAnyList());
  }

  public static DataValueList fromNullable(List<DataValue> list) {
    return shareNullable(new GenericList<DataValue>(list).toAnyList());
  }

  public final DataValue get(int index) {
    return Any_as_data_DataValue.cast(getUntypedList().get(index));
  }

  @Override
  public DataType getDataType() {
    return _type;
  }

  public final String getNextLink() {
    return nextLink_;
  }

  public DataValue getNullable(int index) {
    return Any_asNullable_data_DataValue.cast(getUntypedList().get(index));
  }

  public final String getReadLink() {
    return readLink_;
  }

  public final Long getTotalCount() {
    return totalCount_;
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

  public final void insertAll(int index, DataValueList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, DataValue item) {
    getUntypedList().insertAt(index, item);
  }

  public final boolean isReference() {
    return isReference_;
  }

  /**
   * Each call wraps the list in a new GenericList and iterates that.
   */
  public Iterator<DataValue> iterator() {
    return toGeneric().iterator();
  }

  public final DataValue last() {
    return Any_as_data_DataValue.cast(getUntypedList().last());
  }

  public final int lastIndexOf(DataValue item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(DataValue item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public static DataValueList of(DataValue... items) {
    DataValueList rest_items = new DataValueList(items.length);
    for (DataValue items_item : items)
      rest_items.add(items_item);
    return rest_items;
  }

  /**
   * Builds the backing UntypedList directly from count and value and attaches it with
   * DataInternal.useUntypedList, instead of adding items one by one.
   */
  public static DataValueList repeat(DataValue value, int count) {
    DataValueList list = new DataValueList(Integer.MIN_VALUE);
    UntypedList untyped = new UntypedList(count, value, count);
    DataInternal.useUntypedList(list, untyped);
    return list;
  }

  public final void set(int index, DataValue item) {
    getUntypedList().set(index, item);
  }

  public final void setNextLink(String value) {
    nextLink_ = value;
  }

  public void setNullable(int index, DataValue item) {
    getUntypedList().set(index, item);
  }

  public final void setReadLink(String value) {
    readLink_ = value;
  }

  public final void setReference(boolean value) {
    isReference_ = value;
  }

  public final void setTotalCount(Long value) {
    totalCount_ = value;
  }

  /**
   * Copies each DataValue item of list into a new list sized to its length. Any other item, null
   * included, is skipped and sets replace. For [v1, "x", v2] the result holds v1 and v2, and
   * shareWith receives replace = true.
   */
  public static DataValueList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    DataValueList result = new DataValueList(n);
    boolean replace = false;
    for (int i = 0; i < n; i += 1) {
      Object item = items.get(i);
      if (item instanceof DataValue) {
        DataValue value = (DataValue) item;
        result.add(value);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  /**
   * Like share, but a null item is kept as a null slot via addNullable, so only non-null items
   * that are not DataValues set replace.
   */
  public static DataValueList shareNullable(ListBase list) {
    int n = list.length();
    UntypedList items = list.getUntypedList();
    DataValueList result = new DataValueList(n);
    boolean replace = false;
    for (int i = 0; i < n; i += 1) {
      Object item = items.get(i);
      if (item == null) {
        result.addNullable(null);
      } else if (item instanceof DataValue) {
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
    return Any_as_data_DataValue.cast(getUntypedList().single());
  }

  public final DataValueList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * startRange and endRange normalise the bounds before the copy, which lets slice(start) pass
   * Integer.MAX_VALUE as the end. The result is a new list sized endIndex - startIndex.
   */
  public final DataValueList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    DataValueList result = new DataValueList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  public List<DataValue> toGeneric() {
    return new GenericList<DataValue>(this);
  }

  /**
   * Sets the type to a list of the given item type, replacing any earlier withType value, and
   * returns this.
   */
  public DataValueList withItemType(DataType type) {
    _type = DataType.listOf(type);
    return this;
  }

  /**
   * The view is built with the sentinel capacity and then handed this list's own backing
   * UntypedList, so no items are copied into it.
   */
  public DataValueListWithNulls withNulls() {
    DataValueListWithNulls withNulls = new DataValueListWithNulls(Integer.MIN_VALUE);
    withNulls.useUntypedList(getUntypedList());
    return withNulls;
  }

  public DataValueList withType(DataType type) {
    _type = type;
    return this;
  }

  // ---------------- internal ----------------

  private DataType _type = CollectionDataType.DATA_VALUE_LIST;
  private boolean isReference_ = false;
  /**
   * Paging metadata that this class only stores and returns; totalCount_ stays null until
   * setTotalCount is called.
   */
  private String nextLink_;
  private String readLink_;
  private Long totalCount_;
}
