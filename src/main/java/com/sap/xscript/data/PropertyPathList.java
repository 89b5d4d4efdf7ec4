/*
 * Holds an ordered, typed list of PropertyPath objects over the untyped list in ListBase and casts
 * each item back to PropertyPath on every read. Unlike PropertyList, it supplies no comparer or
 * equality and has no sorting helpers. The static builders of, from and share, together with slice
 * and copy, produce new lists, while add, insert and set change the receiver in place.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PropertyPathList extends ListBase
  implements Iterable<PropertyPath> {

  /**
   * Shared sentinel created with Integer.MIN_VALUE as its capacity, which goes to the ListBase
   * constructor unchanged.
   */
  public static final PropertyPathList empty = new PropertyPathList(Integer.MIN_VALUE);

  public PropertyPathList() {
    this(4);
  }

  public PropertyPathList(int capacity) {
    super(capacity);
  }

  public final void add(PropertyPath item) {
    getUntypedList().add(item);
  }

  public final void addAll(PropertyPathList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final PropertyPathList addThis(PropertyPath item) {
    add(item); return this;
  }

  public final PropertyPathList copy() {
    return slice(0);
  }

  /**
   * Starts the result with a capacity of at most 4 because the number of matches is unknown;
   * matching items keep their original order.
   */
  public final PropertyPathList filter(Function1<PropertyPath, Boolean> predicate) {
    int n = length();
    if (n > 4)
      n = 4;
    PropertyPathList result = new PropertyPathList(n);
    PropertyPathList item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; ++item_index) {
      PropertyPath item = item_list.get(item_index);
      if (predicate.call(item))
        result.add(item);
    }
    return result;
  }

  public final PropertyPath first() {
    return Any_as_data_PropertyPath.cast(getUntypedList().first());
  }

  /**
   * Wraps the Java list as a GenericList, converts it to an untyped list, and lets share build the
   * typed copy.
   */
  public static PropertyPathList from(List<PropertyPath> list) {
    return share(new GenericList<PropertyPath>(list).toAnyList());
  }

  public final PropertyPath get(int index) {
    return Any_as_data_PropertyPath.cast(getUntypedList().get(index));
  }

  public final boolean includes(PropertyPath item) {
    return indexOf(item) != -1;
  }

  public final int indexOf(PropertyPath item) {
    return indexOf(item, 0);
  }

  public final int indexOf(PropertyPath item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, PropertyPathList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, PropertyPath item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<PropertyPath> iterator() {
    return toGeneric().iterator();
  }

  public final PropertyPath last() {
    return Any_as_data_PropertyPath.cast(getUntypedList().last());
  }

  public final int lastIndexOf(PropertyPath item) {
    // Integer.MAX_VALUE as the start makes the untyped list search backwards from the last
    // element.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(PropertyPath item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public static PropertyPathList of(PropertyPath... items) {
    PropertyPathList rest_items = new PropertyPathList(items.length);
    for (PropertyPath items_item: items) {
      rest_items.add(items_item);
    }
    return rest_items;
  }

  public final void set(int index, PropertyPath item) {
    getUntypedList().set(index, item);
  }

  /**
   * Copies only the PropertyPath instances and sets replace when any other item was found. The
   * source list and that flag then go to shareWith.
   */
  public static PropertyPathList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    PropertyPathList result = new PropertyPathList(n);
    boolean replace = false;
    for (int i = 0; i < n; ++i) {
      Object item = items.get(i);
      if (item instanceof PropertyPath) {
        PropertyPath item2 = (PropertyPath) item;
        result.add(item2);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final PropertyPath single() {
    return Any_as_data_PropertyPath.cast(getUntypedList().single());
  }

  public final PropertyPathList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * startRange and endRange turn the bounds into indices, and addRange copies exactly endIndex -
   * startIndex items. copy() uses start 0 with end Integer.MAX_VALUE to take the whole list.
   */
  public final PropertyPathList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    PropertyPathList result = new PropertyPathList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  public List<PropertyPath> toGeneric() {
    return new GenericList<PropertyPath>(this);
  }

}
