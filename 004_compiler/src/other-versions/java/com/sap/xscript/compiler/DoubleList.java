/*
 * Stores double values by wrapping each one with DoubleValue into the untyped list held by
 * ListBase, and unwrapping it again on every read. Searches wrap the value they look for, so the
 * comparison is between wrappers. copy, slice and sorted fill a new DoubleList from this list's
 * storage and return it. share builds a list from another ListBase and then links the two with
 * shareWith.
 */
package com.sap.xscript.compiler;

//------------------------------------------------------------------------------
class DoubleList extends ListBase {
//------------------------------------------------------------------------------

public static final DoubleList empty = new DoubleList(Integer.MIN_VALUE);

//------------------------------------------------------------------------------

public DoubleList() {
  this(4);
}

//------------------------------------------------------------------------------

public DoubleList(int capacity) {
  super(capacity);
}

//------------------------------------------------------------------------------

public final void add(double data) {
  // Each double is wrapped before it is stored; get, first, last and single depend on that wrapper
  // when they unwrap.
  getUntypedList().add(DoubleValue.of(data));
}

//------------------------------------------------------------------------------

public final void addAll(DoubleList another) {
  // Appends the other list's wrapped items as they are, without unwrapping them.
  getUntypedList().addAll(another.getUntypedList());
}

//------------------------------------------------------------------------------

public final DoubleList addThis(double data) {
  // Returns this list so calls can be chained, e.g. DoubleList.of().addThis(1.0).addThis(2.0)
  // gives [1.0, 2.0].
  add(data);
  return this;
}

//------------------------------------------------------------------------------

public final DoubleList copy() {
  // A slice from 0 with the open end of slice(int) covers the whole list, giving a new list with
  // the same items.
  return slice(0);
}

//------------------------------------------------------------------------------

public final double first() {
  return DoubleValue.unwrap(getUntypedList().first());
}

//------------------------------------------------------------------------------

public final double get(int index) {
  return DoubleValue.unwrap(getUntypedList().get(index));
}

//------------------------------------------------------------------------------

public final boolean includes(double data) {
  // indexOf gives -1 when nothing matches, which maps to false.
  return indexOf(data) != -1;
}

//------------------------------------------------------------------------------

public final int indexOf(double data) {
  return indexOf(data, 0);
}

//------------------------------------------------------------------------------

public final int indexOf(double data, int start) {
  // The search value is wrapped with DoubleValue.of so it can be compared with the stored
  // wrappers; start is passed on unchanged.
  return getUntypedList().indexOf(DoubleValue.of(data), start);
}

//------------------------------------------------------------------------------

public final void insertAll(int index, DoubleList another) {
  getUntypedList().insertAll(index, another.getUntypedList());
}

//------------------------------------------------------------------------------

public final void insertAt(int index, double data) {
  getUntypedList().insertAt(index, DoubleValue.of(data));
}

//------------------------------------------------------------------------------

public final double last() {
  return DoubleValue.unwrap(getUntypedList().last());
}

//------------------------------------------------------------------------------

public final int lastIndexOf(double data) {
  // Uses Integer.MAX_VALUE as the start position, a value above every possible index.
  return lastIndexOf(data, Integer.MAX_VALUE);
}

//------------------------------------------------------------------------------

public final int lastIndexOf(double data, int start) {
  return getUntypedList().lastIndexOf(DoubleValue.of(data), start);
}

//------------------------------------------------------------------------------

public static DoubleList of(double... data) {
  // Sized to the argument count up front; with no arguments the result is an empty list of
  // capacity 0.
  DoubleList result = new DoubleList(data.length);
  for (double item : data)
    result.add(item);
  return result;
}

//------------------------------------------------------------------------------

public final void set(int index, double data) {
  getUntypedList().set(index, DoubleValue.of(data));
}

//------------------------------------------------------------------------------

public static DoubleList share(ListBase data) {
  // Only items that are DoubleValue wrappers are copied. Any other item, null included, is skipped
  // and sets withNulls, which is handed to shareWith. Example: a source of [1.0, null, 2.0] gives
  // [1.0, 2.0] with withNulls true.
  UntypedList xList = data.getUntypedList();
  int xCount = xList.length();
  DoubleList result = new DoubleList(xCount);
  boolean withNulls = false;
  for (int i = 0; i < xCount; ++i) {
    Object xItem = xList.get(i);
    if (xItem instanceof DoubleValue) {
      double xItemValue = DoubleValue.unwrap(xItem);
      result.add(xItemValue);
    } else {
      withNulls = true;
    }
  }
  result.shareWith(data, withNulls);
  return result;
}

//------------------------------------------------------------------------------

public final double single() {
  return DoubleValue.unwrap(getUntypedList().single());
}

//------------------------------------------------------------------------------

public final DoubleList slice(int start) {
  // Passes Integer.MAX_VALUE as the end, which endRange then turns into a position in this list.
  return slice(start, Integer.MAX_VALUE);
}

//------------------------------------------------------------------------------

public final DoubleList slice(int start, int end) {
  UntypedList xList = getUntypedList();
  // startRange and endRange turn the requested bounds into positions in this list; the result is
  // sized to their difference and filled by addRange.
  int xStart = xList.startRange(start);
  int xEnd = xList.endRange(end);
  DoubleList result = new DoubleList(xEnd - xStart);
  result.getUntypedList().addRange(xList, xStart, xEnd);
  return result;
}

//------------------------------------------------------------------------------

public DoubleList sorted() {
  // Sorts a copy, so the list it is called on keeps its order.
  DoubleList result = copy();
  result.sort();
  return result;
}

//------------------------------------------------------------------------------
}
