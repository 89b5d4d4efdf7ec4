/*
 * A typed list whose items are ColumnPaths lists, so it can hold groups of column paths, built on
 * ListBase storage in the same way as ColumnPaths. Every operation goes through the underlying
 * UntypedList, and reads cast items back with Any_as_data_ColumnPaths. ColumnPathsMap.values fills
 * one of these from its map values, and share and from adopt existing storage after checking the
 * type of each item.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class ColumnPathsList extends ListBase implements Iterable<ColumnPaths> {

  /**
   * Shares the Integer.MIN_VALUE capacity sentinel with the other empty instances and passes it
   * unchanged to ListBase.
   */
  public static final ColumnPathsList empty = new ColumnPathsList(Integer.MIN_VALUE);

  public ColumnPathsList() {

    // With no size given, the list starts at a capacity of 4.
    this(4);
  }

  public ColumnPathsList(int initial_capacity) {

    super(initial_capacity);
  }

  public final void add(ColumnPaths item) {
    UntypedList list = getUntypedList();
    list.add(item);
  }

  public final void addAll(ColumnPathsList other) {
    UntypedList list = getUntypedList();
    list.addAll(other.getUntypedList());
  }

  public final ColumnPathsList addThis(ColumnPaths item) {
    add(item);
    return this;
  }

  /**
   * copy returns a new list over the whole range, but its ColumnPaths items are the same objects,
   * not copies.
   */
  public final ColumnPathsList copy() {
    return slice(0);
  }

  public final ColumnPathsList filter(Function1<ColumnPaths, Boolean> predicate) {
    int item_index;
    ColumnPathsList item_list;
    int item_count;
    int n = length();
    // Capacity starts at no more than 4 however long this list is, because the number of matches
    // cannot be known before the loop runs.
    if (n > 4) {
      n = 4;
    }
    ColumnPathsList result = new ColumnPathsList(n);
    item_list = this;
    item_count = item_list.length();
    for (item_index = 0; item_index < item_count; item_index = item_index + 1) {
      {
        ColumnPaths item = item_list.get(item_index);
        // Matching items are added in source order, so the result keeps the relative order of this
        // list.
        if (predicate.call(item)) {
          result.add(item);
        }
      }
    }
    return result;
  }

  public final ColumnPaths first() {
    return Any_as_data_ColumnPaths.cast(getUntypedList().first());
  }

  public static ColumnPathsList from(List<ColumnPaths> items) {
    // The incoming java.util.List is converted to an untyped list first so that share can check
    // each element's type.
    return ColumnPathsList.share(new GenericList<ColumnPaths>(items).toAnyList());
  }

  public final ColumnPaths get(int position) {
    return Any_as_data_ColumnPaths.cast(getUntypedList().get(position));
  }

  public final boolean includes(ColumnPaths item) {
    return indexOf(item) != -1;
  }

  public final int indexOf(ColumnPaths item) {
    return indexOf(item, 0);
  }

  public final int indexOf(ColumnPaths item, int start) {
    UntypedList list = getUntypedList();
    return list.indexOf(item, start);
  }

  public final void insertAll(int index, ColumnPathsList other) {
    UntypedList list = getUntypedList();
    list.insertAll(index, other.getUntypedList());
  }

  public final void insertAt(int index, ColumnPaths item) {
    UntypedList list = getUntypedList();
    list.insertAt(index, item);
  }

  public Iterator<ColumnPaths> iterator() {
    return toGeneric().iterator();
  }

  public final ColumnPaths last() {
    return Any_as_data_ColumnPaths.cast(getUntypedList().last());
  }

  public final int lastIndexOf(ColumnPaths item) {
    // Integer.MAX_VALUE as the start point makes the search run backward from the last item.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(ColumnPaths item, int start) {
    UntypedList list = getUntypedList();
    return list.lastIndexOf(item, start);
  }

  public static ColumnPathsList of(ColumnPaths... rest_items) {
    ColumnPathsList result;
    result = new ColumnPathsList(rest_items.length);
    for (ColumnPaths rest_item: rest_items) {
      result.add(rest_item);
    }
    return result;
  }

  public final void set(int position, ColumnPaths item) {
    UntypedList list = getUntypedList();
    list.set(position, item);
  }

  /**
   * An element of any other type is left out of the result and only raises the error flag;
   * shareWith then receives the source list together with that flag.
   */
  public static ColumnPathsList share(ListBase base) {
    UntypedList list = base.getUntypedList();
    int item_index;
    int n;
    n = list.length();
    ColumnPathsList result;
    result = new ColumnPathsList(n);
    boolean error;
    error = false;
    for (item_index = 0; item_index < n; item_index = (item_index + 1)) {
      {
        Object obj = list.get(item_index);
        if (obj instanceof ColumnPaths) {
          result.add((ColumnPaths)obj);
        } else {
          error = true;
        }
      }
    }
    result.shareWith(base, error);
    return result;
  }

  public final ColumnPaths single() {
    return Any_as_data_ColumnPaths.cast(getUntypedList().single());
  }

  public final ColumnPathsList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  public final ColumnPathsList slice(int start, int end) {
    UntypedList list;
    list = getUntypedList();
    int s = list.startRange(start);
    int e = list.endRange(end);
    // Sized to the normalised range, so a slice past the end, for example start 2 and end
    // Integer.MAX_VALUE on a list of 5 items, copies the 3 items at positions 2 to 4.
    ColumnPathsList result = new ColumnPathsList(e - s);
    result.getUntypedList().addRange(list, s, e);
    return result;
  }

  public List<ColumnPaths> toGeneric() {
    return new GenericList<ColumnPaths>(this);
  }
}
