/*
 * Typed list of SQLKeyGenerator objects layered over the untyped list that ListBase exposes
 * through getUntypedList. Writes pass SQLKeyGenerator values straight to that backing list, and
 * reads cast each element back with Any_as_data_SQLKeyGenerator. The static factories of, share
 * and from build lists from varargs, other ListBase lists and java.util lists. iterator and
 * toGeneric show the same elements through GenericList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class SQLKeyGeneratorList extends ListBase implements Iterable<SQLKeyGenerator> {
  public final SQLKeyGenerator first() {
    return Any_as_data_SQLKeyGenerator.cast(getUntypedList().first());
  }

  public final SQLKeyGenerator get(int index) {
    return Any_as_data_SQLKeyGenerator.cast(getUntypedList().get(index));
  }

  public final SQLKeyGenerator last() {
    return Any_as_data_SQLKeyGenerator.cast(getUntypedList().last());
  }

  public final SQLKeyGenerator single() {
    return Any_as_data_SQLKeyGenerator.cast(getUntypedList().single());
  }

  /**
   * Presizes to the argument count, so of(a, b) starts with capacity 2 and holds a then b in that
   * order.
   */
  public static SQLKeyGeneratorList of(SQLKeyGenerator ...items) {
    SQLKeyGeneratorList result = new SQLKeyGeneratorList(items.length);
    for (SQLKeyGenerator item : items) {
      result.add(item);
    }
    return result;
  }

  public static SQLKeyGeneratorList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    SQLKeyGeneratorList result = new SQLKeyGeneratorList(n);
    boolean replace = false;
    // Keeps only elements that are SQLKeyGenerator instances, so nulls and other types are
    // dropped: from [g1, "x", g2] the result holds g1 and g2 and replace becomes true, which
    // shareWith then receives.
    for (int i = 0; i != n; ++i) {
      Object item = items.get(i);
      if (item instanceof SQLKeyGenerator) {
        SQLKeyGenerator typedItem = (SQLKeyGenerator) item;
        result.add(typedItem);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  /**
   * Shared instance built with capacity Integer.MIN_VALUE, the value SQLKeyGeneratorMap's
   * constructor checks to keep its shared empty map.
   */
  public static final SQLKeyGeneratorList empty = new SQLKeyGeneratorList(Integer.MIN_VALUE);

  public SQLKeyGeneratorList() {
    this(4);
  }

  public SQLKeyGeneratorList(int capacity) {
    super(capacity);
  }

  public final SQLKeyGeneratorList addThis(SQLKeyGenerator item) {
    add(item);
    return this;
  }

  public final void add(SQLKeyGenerator item) {
    getUntypedList().add(item);
  }

  public final void insertAt(int index, SQLKeyGenerator item) {
    getUntypedList().insertAt(index, item);
  }

  public final void set(int index, SQLKeyGenerator item) {
    getUntypedList().set(index, item);
  }

  public final void addAll(SQLKeyGeneratorList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final void insertAll(int index, SQLKeyGeneratorList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final SQLKeyGeneratorList slice(int start) {
    // Passes Integer.MAX_VALUE as the end bound so the slice covers everything from start onward.
    return slice(start, Integer.MAX_VALUE);
  }

  public final SQLKeyGeneratorList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    // Both bounds go through startRange and endRange first; the result is presized to their
    // difference and filled by addRange from this list.
    SQLKeyGeneratorList result = new SQLKeyGeneratorList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  public final SQLKeyGeneratorList copy() {
    // Slicing from 0 gives a separate list holding every current element.
    return slice(0);
  }

  public final int indexOf(SQLKeyGenerator item) {
    return indexOf(item, 0);
  }

  public final int indexOf(SQLKeyGenerator item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public final int lastIndexOf(SQLKeyGenerator item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(SQLKeyGenerator item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public final boolean includes(SQLKeyGenerator item) {
    // Treats -1 from indexOf as not found.
    return indexOf(item) != -1;
  }

  public @Override Iterator<SQLKeyGenerator> iterator() {
    // Each call wraps this list in a fresh GenericList and iterates that view.
    return toGeneric().iterator();
  }

  public List<SQLKeyGenerator> toGeneric() {
    return new GenericList<SQLKeyGenerator>(this);
  }

  public final SQLKeyGeneratorList filter(Function1<SQLKeyGenerator, Boolean> predicate) {
    // initial capacity is capped at 4
    int n = length();
    if (n > 4) {
      n = 4;
    }
    SQLKeyGeneratorList result = new SQLKeyGeneratorList(n);
    SQLKeyGeneratorList item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index != item_count; ++item_index) {
      SQLKeyGenerator item = item_list.get(item_index);
      // A predicate that returns null makes booleanValue throw NullPointerException; matches keep
      // source order, so 3 hits out of 10 items give a 3-element list that started at capacity 4.
      if (predicate.call(item).booleanValue()) {
        result.add(item);
      }
    }
    return result;
  }

  public static SQLKeyGeneratorList from(List<SQLKeyGenerator> list) {
    // A null element in the given list fails the instanceof test in share and is dropped.
    return share(new GenericList<SQLKeyGenerator>(list).toAnyList());
  }
}
