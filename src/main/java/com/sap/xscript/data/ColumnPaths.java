/*
 * A typed list of ColumnPath items built on the untyped storage of ListBase. Each method forwards
 * to the UntypedList and casts results back through Any_as_data_ColumnPath, so the type is checked
 * when an item is read, not when it is stored. share and from build a new list from existing
 * storage and pass an error flag to shareWith when items of another type were found. Iteration
 * goes through a GenericList wrapper around this list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class ColumnPaths extends ListBase implements Iterable<ColumnPath> {

  /**
   * Built with the Integer.MIN_VALUE capacity sentinel; ColumnPathsMap treats that value as a
   * request for shared empty storage, and here it is passed on to ListBase.
   */
  public static final ColumnPaths empty = new ColumnPaths(Integer.MIN_VALUE);

  public ColumnPaths() {

    this(4);
  }

  public ColumnPaths(int initial_capacity) {

    super(initial_capacity);
  }

  public final void add(ColumnPath item) {
    UntypedList list = getUntypedList();
    list.add(item);
  }

  public final void addAll(ColumnPaths other) {
    UntypedList list = getUntypedList();
    list.addAll(other.getUntypedList());
  }

  public final ColumnPaths addThis(ColumnPath item) {
    add(item);
    return this;
  }

  public final ColumnPaths copy() {
    // A slice from 0 to the end gives a new list that holds the same ColumnPath references.
    return slice(0);
  }

  public final ColumnPaths filter(Function1<ColumnPath, Boolean> predicate) {
    int item_index;
    ColumnPaths item_list;
    int item_count;
    int n = length();
    // The capacity hint is capped at 4 because the number of matches is unknown before the
    // predicate runs; a source of 10 items still starts the result at 4.
    if (n > 4) {
      n = 4;
    }
    ColumnPaths result = new ColumnPaths(n);
    item_list = this;
    item_count = item_list.length();
    for (item_index = 0; item_index < item_count; item_index = item_index + 1) {
      {
        ColumnPath item = item_list.get(item_index);
        if (predicate.call(item)) {
          result.add(item);
        }
      }
    }
    return result;
  }

  public final ColumnPath first() {
    return Any_as_data_ColumnPath.cast(getUntypedList().first());
  }

  public static ColumnPaths from(List<ColumnPath> items) {
    // The Java list is wrapped and converted to untyped form, then passed through share, so any
    // non-ColumnPath entries are handled the same way as in share.
    return ColumnPaths.share(new GenericList<ColumnPath>(items).toAnyList());
  }

  public final ColumnPath get(int position) {
    return Any_as_data_ColumnPath.cast(getUntypedList().get(position));
  }

  public final boolean includes(ColumnPath item) {
    return indexOf(item) != -1;
  }

  public final int indexOf(ColumnPath item) {
    return indexOf(item, 0);
  }

  public final int indexOf(ColumnPath item, int start) {
    UntypedList list = getUntypedList();
    return list.indexOf(item, start);
  }

  public final void insertAll(int index, ColumnPaths other) {
    UntypedList list = getUntypedList();
    list.insertAll(index, other.getUntypedList());
  }

  public final void insertAt(int index, ColumnPath item) {
    UntypedList list = getUntypedList();
    list.insertAt(index, item);
  }

  public Iterator<ColumnPath> iterator() {
    return toGeneric().iterator();
  }

  public final ColumnPath last() {
    return Any_as_data_ColumnPath.cast(getUntypedList().last());
  }

  public final int lastIndexOf(ColumnPath item) {
    // Passing Integer.MAX_VALUE as the start makes the backward search cover the whole list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(ColumnPath item, int start) {
    UntypedList list = getUntypedList();
    return list.lastIndexOf(item, start);
  }

  public static ColumnPaths of(ColumnPath... rest_items) {
    ColumnPaths result;
    result = new ColumnPaths(rest_items.length);
    for (ColumnPath rest_item: rest_items) {
      result.add(rest_item);
    }
    return result;
  }

  public final void set(int position, ColumnPath item) {
    UntypedList list = getUntypedList();
    list.set(position, item);
  }

  /**
   * Items that are not ColumnPath are skipped and only set the error flag, so the result can be
   * shorter than base. For example, a base of three items where one is a String gives a result of
   * two items, and error is true when shareWith is called.
   */
  public static ColumnPaths share(ListBase base) {
    UntypedList list = base.getUntypedList();
    int item_index;
    int n;
    n = list.length();
    ColumnPaths result;
    result = new ColumnPaths(n);
    boolean error;
    error = false;
    for (item_index = 0; item_index < n; item_index = (item_index + 1)) {
      {
        Object obj = list.get(item_index);
        if (obj instanceof ColumnPath) {
          result.add((ColumnPath)obj);
        } else {
          error = true;
        }
      }
    }
    result.shareWith(base, error);
    return result;
  }

  public final ColumnPath single() {
    return Any_as_data_ColumnPath.cast(getUntypedList().single());
  }

  public final ColumnPaths slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  public final ColumnPaths slice(int start, int end) {
    UntypedList list;
    list = getUntypedList();
    // The start and end are normalised by the UntypedList range helpers, and the new list is sized
    // to exactly the e - s items it copies.
    int s = list.startRange(start);
    int e = list.endRange(end);
    ColumnPaths result = new ColumnPaths(e - s);
    result.getUntypedList().addRange(list, s, e);
    return result;
  }

  public List<ColumnPath> toGeneric() {
    return new GenericList<ColumnPath>(this);
  }
}
