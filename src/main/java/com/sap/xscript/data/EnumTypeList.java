/*
 * Provides a typed list of EnumType items on top of an untyped list held by ListBase. Every typed
 * method delegates to getUntypedList() and casts items back with Any_as_data_EnumType. The static
 * share and from methods build a typed list from another list, keeping only EnumType items.
 * Sorting goes through the SortBy comparer, which getComparer hands to ListBase. Iteration and
 * toGeneric both go through a GenericList wrapper around this list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EnumTypeList extends ListBase implements Iterable<EnumType> {
// =================================================================================================
// Constants
// =================================================================================================

public final static EnumTypeList empty = new EnumTypeList(Integer.MIN_VALUE);

// =================================================================================================
// Constructors
// =================================================================================================

public EnumTypeList() {
  // Starts with room for four items; the untyped list grows as items are added.
  this(4);
}

public EnumTypeList(int capacity) {
  super(capacity);
}

// =================================================================================================
// Primitive list functions
// =================================================================================================

public final void add(
    EnumType item) {
  getUntypedList().add(item);
}

public final void addAll(
    EnumTypeList list) {
  // Appends the other list's items in their order; the other list is left in place.
  getUntypedList().addAll(list.getUntypedList());
}

public final EnumTypeList addThis(
    EnumType item) {
  // Returns the receiver so calls can be chained, for example list.addThis(a).addThis(b).
  add(item);
  return this;
}

public final EnumType first() {
  return Any_as_data_EnumType.cast(getUntypedList().first());
}

public static EnumTypeList from(List<EnumType> list) {
  // Wraps the Java list in a GenericList, turns it into an untyped list, then filters it through
  // share, so null entries do not survive the instanceof check there.
  return share(new GenericList<>(list).toAnyList());
}

public final EnumType get(int index) {
  return Any_as_data_EnumType.cast(getUntypedList().get(index));
}

public final boolean includes(
    EnumType item) {
  // Relies on indexOf returning -1 for a missing item.
  return indexOf(item) != -1;
}

public final int indexOf(
    EnumType item) {
  return indexOf(item, 0);
}

public final int indexOf(
    EnumType item, int start) {
  return getUntypedList().indexOf(item, start);
}

public final void insertAll(
    int index, EnumTypeList list) {
  getUntypedList().insertAll(index, list.getUntypedList());
}

public final void insertAt(
    int index, EnumType item) {
  getUntypedList().insertAt(index, item);
}

public final EnumType last() {
  return Any_as_data_EnumType.cast(getUntypedList().last());
}

public final int lastIndexOf(
    EnumType item) {
  // Passes Integer.MAX_VALUE, larger than any index, as the start position, so the whole list is
  // open to the search.
  return lastIndexOf(item, Integer.MAX_VALUE);
}

public final int lastIndexOf(
    EnumType item, int start) {
  return getUntypedList().lastIndexOf(item, start);
}

public static EnumTypeList of(
    EnumType... items) {
  // Sizes the new list to the argument count so the loop fills it without regrowth; with no
  // arguments the result is an empty list.
  EnumTypeList rest_items = new EnumTypeList(items.length);
  for (EnumType items_item : items) {
    rest_items.add(items_item);
  }
  return rest_items;
}

public final void set(
    int index, EnumType item) {
  getUntypedList().set(index, item);
}

// Items that are not EnumType are dropped, and the shared list is then replaced.
public static EnumTypeList share(ListBase list) {
  UntypedList items = list.getUntypedList();
  int n = items.length();
  EnumTypeList result = new EnumTypeList(n);
  boolean replace = false;
  // Walks the source by index and copies each EnumType item into result. A null item fails
  // instanceof as well, so it is dropped and also sets replace.
  for (int i = 0; i < n; i++) {
    Object item = items.get(i);
    if (item instanceof EnumType) {
      EnumType typedItem = (EnumType)item;
      result.add(typedItem);
    } else {
      replace = true;
    }
  }
  // The replace flag tells shareWith whether at least one item was dropped; with an all-EnumType
  // source it stays false.
  result.shareWith(list, replace);
  return result;
}

public final EnumType single() {
  return Any_as_data_EnumType.cast(getUntypedList().single());
}

public final EnumTypeList slice(int start) {
  return slice(start, Integer.MAX_VALUE);
}

public final EnumTypeList slice(int start, int end) {
  UntypedList list = getUntypedList();
  // startRange and endRange turn the caller's bounds into real indexes before the range is copied,
  // and the result is sized to exactly endIndex - startIndex items.
  int startIndex = list.startRange(start);
  int endIndex = list.endRange(end);
  EnumTypeList result = new EnumTypeList(endIndex - startIndex);
  result.getUntypedList().addRange(list, startIndex, endIndex);
  return result;
}

public final EnumTypeList copy() {
  // slice(0) keeps the default end of Integer.MAX_VALUE, so the range runs to the end of the list.
  return slice(0);
}

public final EnumTypeList filter(
    Function1<EnumType, Boolean> predicate) {
  int n = length();
  // Caps the starting capacity at four, since the number of matches is not known in advance; a
  // 10-item list starts a result of capacity 4, and later matches are appended by add.
  if (n > 4) {
    n = 4;
  }
  EnumTypeList result = new EnumTypeList(n);
  EnumTypeList item_list = this;
  int item_count = item_list.length();
  for (int item_index = 0; item_index < item_count; item_index++) {
    EnumType item = item_list.get(item_index);
    // The predicate runs once per item in list order, and matches keep their original order.
    if ((predicate.call(item)).booleanValue()) {
      result.add(item);
    }
  }
  return result;
}

// =================================================================================================
// Comparison handling
// =================================================================================================

static class SortBy extends Comparer {

public static final SortBy singleton = new SortBy();

@Override
public int compare(Object left, Object right) {
  EnumType x = Any_as_data_EnumType.cast(left);
  EnumType y = Any_as_data_EnumType.cast(right);
  // Orders EnumType items by getName using StringFunction.compareTo; both arguments must cast to
  // EnumType.
  return StringFunction.compareTo(x.getName(), y.getName());
}

}

@Override
public Comparer getComparer() {
  // ListBase sorting uses this comparer, so sort and sorted order items by name.
  return SortBy.singleton;
}

// =================================================================================================
// Other functions
// =================================================================================================

public EnumTypeList sorted() {
  // Sorts a copy so the receiver keeps its order.
  EnumTypeList result = copy();
  result.sort();
  return result;
}

// =================================================================================================
// Conversions
// =================================================================================================

public List<EnumType> toGeneric() {
  return new GenericList<>(this);
}

// =================================================================================================
// Iterable<T> implementation
// =================================================================================================

@Override
public Iterator<EnumType> iterator()
{
  // Builds a fresh GenericList wrapper on each call and iterates that.
  return toGeneric().iterator();
}
}
