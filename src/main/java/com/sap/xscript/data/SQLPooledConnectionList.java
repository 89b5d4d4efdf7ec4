/*
 * Typed list of SQLPooledConnection objects backed by the untyped list from ListBase. Additions
 * hand each connection to that list unchanged, and accessors cast elements back with
 * Any_as_data_SQLPooledConnection. of, share and from create lists from varargs, other ListBase
 * lists and java.util lists. iterator and toGeneric expose the same elements as a java.util.List
 * through GenericList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class SQLPooledConnectionList extends ListBase implements Iterable<SQLPooledConnection> {
  public final SQLPooledConnection first() {
    return Any_as_data_SQLPooledConnection.cast(getUntypedList().first());
  }

  public final SQLPooledConnection get(int index) {
    return Any_as_data_SQLPooledConnection.cast(getUntypedList().get(index));
  }

  public final SQLPooledConnection last() {
    return Any_as_data_SQLPooledConnection.cast(getUntypedList().last());
  }

  public final SQLPooledConnection single() {
    return Any_as_data_SQLPooledConnection.cast(getUntypedList().single());
  }

  public static SQLPooledConnectionList of(SQLPooledConnection ...items) {
    // Capacity equals the number of arguments; elements keep argument order.
    SQLPooledConnectionList result = new SQLPooledConnectionList(items.length);
    for (SQLPooledConnection item : items) {
      result.add(item);
    }
    return result;
  }

  public static SQLPooledConnectionList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    SQLPooledConnectionList result = new SQLPooledConnectionList(n);
    boolean replace = false;
    // Elements that are not SQLPooledConnection instances, nulls included, are skipped and set
    // replace, which shareWith receives; [c1, null] yields a one-element list with replace true.
    for (int i = 0; i != n; ++i) {
      Object item = items.get(i);
      if (item instanceof SQLPooledConnection) {
        SQLPooledConnection typedItem = (SQLPooledConnection) item;
        result.add(typedItem);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  /**
   * Shared list created with capacity Integer.MIN_VALUE rather than a real size.
   */
  public static final SQLPooledConnectionList empty = new SQLPooledConnectionList(Integer.MIN_VALUE);

  public SQLPooledConnectionList() {
    this(4);
  }

  public SQLPooledConnectionList(int capacity) {
    super(capacity);
  }

  public final SQLPooledConnectionList addThis(SQLPooledConnection item) {
    add(item);
    return this;
  }

  public final void add(SQLPooledConnection item) {
    getUntypedList().add(item);
  }

  public final void insertAt(int index, SQLPooledConnection item) {
    getUntypedList().insertAt(index, item);
  }

  public final void set(int index, SQLPooledConnection item) {
    getUntypedList().set(index, item);
  }

  public final void addAll(SQLPooledConnectionList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final void insertAll(int index, SQLPooledConnectionList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final SQLPooledConnectionList slice(int start) {
    // Passes Integer.MAX_VALUE as the end, so the slice runs from start onward.
    return slice(start, Integer.MAX_VALUE);
  }

  public final SQLPooledConnectionList slice(int start, int end) {
    UntypedList list = getUntypedList();
    // Bounds pass through startRange and endRange; the new list is sized to their difference and
    // filled by addRange.
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    SQLPooledConnectionList result = new SQLPooledConnectionList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  public final SQLPooledConnectionList copy() {
    // Slices from 0, so the result is a separate list with all current elements.
    return slice(0);
  }

  public final int indexOf(SQLPooledConnection item) {
    return indexOf(item, 0);
  }

  public final int indexOf(SQLPooledConnection item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public final int lastIndexOf(SQLPooledConnection item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(SQLPooledConnection item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public final boolean includes(SQLPooledConnection item) {
    // A result of -1 from indexOf means not found.
    return indexOf(item) != -1;
  }

  public @Override Iterator<SQLPooledConnection> iterator() {
    // A new GenericList view is made for each iterator call.
    return toGeneric().iterator();
  }

  public List<SQLPooledConnection> toGeneric() {
    return new GenericList<SQLPooledConnection>(this);
  }

  public final SQLPooledConnectionList filter(Function1<SQLPooledConnection, Boolean> predicate) {
    // initial capacity is capped at 4
    int n = length();
    if (n > 4) {
      n = 4;
    }
    SQLPooledConnectionList result = new SQLPooledConnectionList(n);
    SQLPooledConnectionList item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index != item_count; ++item_index) {
      SQLPooledConnection item = item_list.get(item_index);
      // booleanValue throws NullPointerException if the predicate returns null. With 10
      // connections of which 6 match, the list starts at capacity 4 and ends with 6 in source
      // order.
      if (predicate.call(item).booleanValue()) {
        result.add(item);
      }
    }
    return result;
  }

  public static SQLPooledConnectionList from(List<SQLPooledConnection> list) {
    // share drops null elements of the given list because they fail its instanceof test.
    return share(new GenericList<SQLPooledConnection>(list).toAnyList());
  }
}
