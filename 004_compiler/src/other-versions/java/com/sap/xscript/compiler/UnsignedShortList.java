/*
 * Typed list of unsignedShort items held as ints on top of ListBase's untyped storage. Each write
 * wraps the int with IntValue.of and each read unwraps it with IntValue.unwrap, so the underlying
 * UntypedList holds IntValue objects. Searching, inserting and slicing delegate to that
 * UntypedList, which also resolves negative and out-of-range slice bounds. share builds a list
 * from another ListBase by keeping only its IntValue items.
 */
package com.sap.xscript.compiler;

/** Class for unsignedShortList.
 */
class UnsignedShortList extends ListBase {

  final static public UnsignedShortList empty = new UnsignedShortList(Integer.MIN_VALUE);

  /** Create a list with a small capacity. */
  public UnsignedShortList() { this(4); }

  /** Create a list with the specified capacity.
      @param capacity Determines initial space reserved for the list.
  */
  public UnsignedShortList(final int capacity) {
  super(capacity);
  }

  public final void add(final int item) {
  getUntypedList().add(
      IntValue.of(
      item
      )
      );
  }

  public final void addAll(final UnsignedShortList list) {
  getUntypedList().addAll(
      list.getUntypedList()
      );
  }

  public final UnsignedShortList addThis(final int item) {
  add(
      item
      );
  return this;
  }

  public final UnsignedShortList copy() {
  // slice(0) copies the whole list, since the end defaults to Integer.MAX_VALUE and is clamped to
  // the length.
  return slice(
      0
      );
  }

  public final int first() {
  return IntValue.unwrap(
      getUntypedList().first()
      );
  }

  public final int get(final int index) {
  return IntValue.unwrap(
      getUntypedList().get(
      index
      )
      );
  }

  public final boolean includes(final int item) {
  return indexOf(
      item
      ) != -1;
  }

  public final int indexOf(final int item) {
  return indexOf(
      item,
      0
      );
  }

  public final int indexOf(final int item, final int start) {
  // The search value is wrapped as an IntValue so that the untyped list's equality can match it
  // against stored items.
  return getUntypedList().indexOf(
      IntValue.of(
      item
      ),
      start
      );
  }

  public final void insertAll(final int index, final UnsignedShortList list) {
  getUntypedList().insertAll(
      index,
      list.getUntypedList()
      );
  }

  public final void insertAt(final int index, final int item) {
  getUntypedList().insertAt(
      index,
      IntValue.of(
      item
      )
      );
  }

  public final int last() {
  return IntValue.unwrap(
      getUntypedList().last()
      );
  }

  public final int lastIndexOf(final int item) {
  // Integer.MAX_VALUE is clamped to the length, so the backward search starts at the last item.
  return lastIndexOf(
      item,
      Integer.MAX_VALUE
      );
  }

  public final int lastIndexOf(final int item, final int start) {
  return getUntypedList().lastIndexOf(
      IntValue.of(
      item
      ),
      start
      );
  }

  public static UnsignedShortList of(final int... items) {
  final UnsignedShortList rest_items = new UnsignedShortList(
      items.length
      );
    for (final int items_item : items) {
      rest_items.add(
          items_item
          );
    }
  return rest_items;
  }

  public final void set(final int index, final int item) {
  getUntypedList().set(
      index,
      IntValue.of(
      item
      )
      );
  }

  public static UnsignedShortList share(final ListBase list) {
    final UntypedList items = list.getUntypedList();
    final int n = items.length();
    final UnsignedShortList result = new UnsignedShortList(n);
    // Set when any source item is not an IntValue; such items are left out of the result, e.g.
    // [IntValue 3, "x"] gives [3] with replace true.
    boolean replace = false;
    for (int i = 0; i < n; ++i) {
      final Object item = items.get(i);
      if (item instanceof IntValue) {
        final int intItem = IntValue.unwrap(item);
        result.add(intItem);
      } else {
        replace = true;
      }
    }
    // The skipped-item flag is passed to shareWith together with the source list.
    result.shareWith(list, replace);
    return result;
  }

  public final int single() {
  return IntValue.unwrap(
      getUntypedList().single()
      );
  }

  public final UnsignedShortList slice(final int start) {
  return slice(
      start,
      Integer.MAX_VALUE
      );
  }

  public final UnsignedShortList slice(final int start, final int end) {
    final UntypedList list = getUntypedList();
    // The untyped list resolves both bounds: for 5 items, slice(-2) gives start 3 and end 5, which
    // is two items.
    final int startIndex = list.startRange(start);
    final int endIndex   = list.endRange(end);
    final UnsignedShortList result = new UnsignedShortList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  public UnsignedShortList sorted() {
    final UnsignedShortList result = copy();
    result.sort();
    return result;
  }
}
