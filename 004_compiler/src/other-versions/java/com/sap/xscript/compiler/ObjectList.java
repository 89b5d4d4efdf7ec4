package com.sap.xscript.compiler;

import com.sap.xscript.core.*;
import com.sap.xscript.data.*;

/**
 * Typed view over the untyped list held by ListBase. Items are plain Objects; get, first, last and
 * single cast each item back through AnyAsObject.
 */
class ObjectList extends ListBase {
  /** Constructs a list containing no values. */
  public ObjectList() {
    // The default capacity is 4. It only sizes the first allocation, and the list still grows past
    // it.
    this(4);
  }

  /** Construct a list containing no values but allocated for capacity. */
  public ObjectList(int capacity) {
    super(capacity);
  }

  /** Add a value to ths list. */
  public final void add(Object value) {
    getUntypedList().add(value);
  }

  /** Add each value in values to this list. */
  public final void addAll(ObjectList values) {
    getUntypedList().addAll(values.getUntypedList());
  }

  /** Add a value to ths list. */
  public final ObjectList addThis(Object value) {
    add(value);
    return this;
  }

  /** Return a shallow copy of this list. */
  public final ObjectList copy() {
    // Slicing from 0 to Integer.MAX_VALUE copies every item. The items themselves are shared with
    // the new list, not cloned.
    return slice(0);
  }

  /** Return the first value of ths list. */
  public final Object first() {
    return AnyAsObject.cast(getUntypedList().first());
  }

  /** Return the value at the specified index. */
  public final Object get(int index) {
    return AnyAsObject.cast(getUntypedList().get(index));
  }

  /** Return true if value is in the list using ===. */
  public final boolean includes(Object value) {
    return indexOf(value) != -1;
  }

  /** Return the index of value in this list using ===, or -1 if no match */
  public final int indexOf(Object value) {
    return indexOf(value, 0);
  }

  /** Return the index of value in this list using === with searching starting at start, or -1 if no match */
  public final int indexOf(Object value, int start) {
    return getUntypedList().indexOf(value, start);
  }

  /** Insert each value of values into the list starting at index */
  public final void insertAll(int index, ObjectList values) {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  /** Insert value into the list at index */
  public final void insertAt(int index, Object value) {
    getUntypedList().insertAt(index, value);
  }

  /** Return the last value of this list. */
  public final Object last() {
    return AnyAsObject.cast(getUntypedList().last());
  }

  /** Return the last index of value in this list using ===, or -1 if no match. */
  public final int lastIndexOf(Object value) {
    // Integer.MAX_VALUE as the start puts no upper bound on where the backward search begins.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  /** Return the last index of value in this list using === where matches before start, or -1 if none. */
  public final int lastIndexOf(Object value, int start) {
    return getUntypedList().lastIndexOf(value, start);
  }

  /** Create a new list with the specified values. */
  public static ObjectList of(Object... rest) {
    // The capacity is sized to the argument count, so adding the items never reallocates.
    ObjectList rest_items = new ObjectList(rest.length);
    for (Object rest_item : rest) {
      rest_items.add(rest_item);
    }
    return rest_items;
  }

  /** Set the list entry at the given index (which must already exist) to the specified value. */
  public final void set(int index, Object value) {
    getUntypedList().set(index, value);
  }

  /** Share the items of list with a new ObjectList */
  public static ObjectList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    ObjectList result = new ObjectList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      // In Java every non-null reference is an Object, so this test fails only for null. Null
      // items are left out of result and set replace.
      if (item instanceof Object) {
        Object element = (Object) item;
        result.add(element);
      } else {
        replace = true;
      }
    }
    // Both the filtered items and the replace flag go to shareWith, which binds result to the
    // source list.
    result.shareWith(list, replace);
    return result;
  }

  /** Return the single value of this list, or throw an exception */
  public final Object single() {
    return AnyAsObject.cast(getUntypedList().single());
  }

  /** Return a slice of this list (one-shot copy) starting at start. */
  public final ObjectList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /** Return a slice of this list (one-shot copy) from start to end (end is not included). */
  public final ObjectList slice(int start, int end) {
    UntypedList list = getUntypedList();
    // Both bounds are normalized by the untyped list before the result is sized. For example, a
    // range of 2..5 gives a result with capacity 3.
    int rangeStart = list.startRange(start);
    int rangeEnd = list.endRange(end);
    ObjectList result = new ObjectList(rangeEnd - rangeStart);
    result.getUntypedList().addRange(list, rangeStart, rangeEnd);
    return result;
  }

  /**
   * Shared single instance built with the Integer.MIN_VALUE capacity sentinel. Any add to it is
   * seen by every user of empty.
   */
  public static final ObjectList empty = new ObjectList(Integer.MIN_VALUE);
}
