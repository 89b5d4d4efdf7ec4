/*
 * Provides a typed list of EnumValue items on top of the untyped list held by ListBase. Each typed
 * method delegates to getUntypedList() and casts items back with Any_as_data_EnumValue. share and
 * from build a typed list from another list, keeping only EnumValue items. Sorting uses
 * SortByValue, which orders by each value's number rather than its text or name. Iteration and
 * toGeneric both go through a GenericList wrapper around this list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.LongOperator;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EnumValueList extends ListBase implements Iterable<EnumValue> {
// =================================================================================================
// Constants
// =================================================================================================

public final static EnumValueList empty = new EnumValueList(Integer.MIN_VALUE);

// =================================================================================================
// Constructors
// =================================================================================================

public EnumValueList() {
  // Starts with room for four items; the untyped list grows as items are added.
  this(4);
}

public EnumValueList(int capacity) {
  super(capacity);
}

// =================================================================================================
// Primitive list functions
// =================================================================================================

public final void add(
    EnumValue item) {
  getUntypedList().add(item);
}

public final void addAll(
    EnumValueList list) {
  getUntypedList().addAll(list.getUntypedList());
}

public final EnumValueList addThis(
    EnumValue item) {
  // Returns the receiver so additions can be chained.
  add(item);
  return this;
}

public final EnumValue first() {
  return Any_as_data_EnumValue.cast(getUntypedList().first());
}

public static EnumValueList from(List<EnumValue> list) {
  // Filters the Java list through share, so any null entry is dropped there.
  return share(new GenericList<>(list).toAnyList());
}

public final EnumValue get(int index) {
  return Any_as_data_EnumValue.cast(getUntypedList().get(index));
}

public final boolean includes(
    EnumValue item) {
  // Relies on indexOf returning -1 for an absent item.
  return indexOf(item) != -1;
}

public final int indexOf(
    EnumValue item) {
  return indexOf(item, 0);
}

public final int indexOf(
    EnumValue item, int start) {
  return getUntypedList().indexOf(item, start);
}

public final void insertAll(
    int index, EnumValueList list) {
  getUntypedList().insertAll(index, list.getUntypedList());
}

public final void insertAt(
    int index, EnumValue item) {
  getUntypedList().insertAt(index, item);
}

public final EnumValue last() {
  return Any_as_data_EnumValue.cast(getUntypedList().last());
}

public final int lastIndexOf(
    EnumValue item) {
  // Integer.MAX_VALUE is larger than any index, so the search covers the whole list.
  return lastIndexOf(item, Integer.MAX_VALUE);
}

public final int lastIndexOf(
    EnumValue item, int start) {
  return getUntypedList().lastIndexOf(item, start);
}

public static EnumValueList of(
    EnumValue... items) {
  // Sized to the argument count so the loop fills it without regrowth.
  EnumValueList rest_items = new EnumValueList(items.length);
  for (EnumValue items_item : items) {
    rest_items.add(items_item);
  }
  return rest_items;
}

public final void set(
    int index, EnumValue item) {
  getUntypedList().set(index, item);
}

// Items that are not EnumValue are dropped, and the shared list is then replaced.
public static EnumValueList share(ListBase list) {
  UntypedList items = list.getUntypedList();
  int n = items.length();
  EnumValueList result = new EnumValueList(n);
  boolean replace = false;
  for (int i = 0; i < n; i++) {
    Object item = items.get(i);
    // Only EnumValue items are copied; a null item fails instanceof, is dropped and sets replace.
    if (item instanceof EnumValue) {
      EnumValue typedItem = (EnumValue)item;
      result.add(typedItem);
    } else {
      replace = true;
    }
  }
  // replace stays false only when every source item was an EnumValue.
  result.shareWith(list, replace);
  return result;
}

public final EnumValue single() {
  return Any_as_data_EnumValue.cast(getUntypedList().single());
}

public final EnumValueList slice(int start) {
  return slice(start, Integer.MAX_VALUE);
}

public final EnumValueList slice(int start, int end) {
  UntypedList list = getUntypedList();
  int startIndex = list.startRange(start);
  int endIndex = list.endRange(end);
  // The result holds exactly endIndex - startIndex items once startRange and endRange have turned
  // the bounds into indexes.
  EnumValueList result = new EnumValueList(endIndex - startIndex);
  result.getUntypedList().addRange(list, startIndex, endIndex);
  return result;
}

public final EnumValueList copy() {
  // slice(0) keeps the default end of Integer.MAX_VALUE, so the range runs to the end of the list.
  return slice(0);
}

public final EnumValueList filter(
    Function1<EnumValue, Boolean> predicate) {
  int n = length();
  // Caps the starting capacity at four, since the match count is unknown; further matches are
  // appended by add.
  if (n > 4) {
    n = 4;
  }
  EnumValueList result = new EnumValueList(n);
  EnumValueList item_list = this;
  int item_count = item_list.length();
  for (int item_index = 0; item_index < item_count; item_index++) {
    EnumValue item = item_list.get(item_index);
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

static class SortByValue extends Comparer {

public static final SortByValue singleton = new SortByValue();

@Override
public int compare(Object left, Object right) {
  EnumValue x = Any_as_data_EnumValue.cast(left);
  EnumValue y = Any_as_data_EnumValue.cast(right);
  // Orders by number through LongOperator.compare: values numbered 3, 1 and 2 sort as 1, 2, 3
  // whatever their text.
  return LongOperator.compare(x.longValue(), y.longValue());
}

}

@Override
public Comparer getComparer() {
  // ListBase sorting uses this comparer, so sort and sorted order items by number.
  return SortByValue.singleton;
}

// =================================================================================================
// Other functions
// =================================================================================================

public EnumValueList sorted() {
  // Sorts a copy so the receiver keeps its order.
  EnumValueList result = copy();
  result.sort();
  return result;
}

// =================================================================================================
// Conversions
// =================================================================================================

public List<EnumValue> toGeneric() {
  return new GenericList<>(this);
}

// =================================================================================================
// Iterable<T> implementation
// =================================================================================================

@Override
public Iterator<EnumValue> iterator()
{
  // Builds a fresh GenericList wrapper on each call and iterates that.
  return toGeneric().iterator();
}
}
