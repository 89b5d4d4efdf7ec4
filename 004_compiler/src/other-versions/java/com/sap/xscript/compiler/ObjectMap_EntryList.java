package com.sap.xscript.compiler;

import com.sap.xscript.core.*;
import com.sap.xscript.data.*;

/**
 * Typed view over ListBase holding ObjectMap_Entry items. Reads cast back through
 * Any_as_compiler_ObjectMap_Entry.
 */
class ObjectMap_EntryList extends ListBase {
  /** Constructs a list containing no values. */
  public ObjectMap_EntryList() {
    // The default capacity is 4. It only sizes the first allocation.
    this(4);
  }

  /** Construct a list containing no values but allocated for capacity. */
  public ObjectMap_EntryList(int capacity) {
    super(capacity);
  }

  /** Add a value to ths list. */
  public final void add(ObjectMap_Entry value) {
    getUntypedList().add(value);
  }

  /** Add each value in values to this list. */
  public final void addAll(ObjectMap_EntryList values) {
    getUntypedList().addAll(values.getUntypedList());
  }

  /** Add a value to ths list. */
  public final ObjectMap_EntryList addThis(ObjectMap_Entry value) {
    add(value);
    return this;
  }

  /** Return a shallow copy of this list. */
  public final ObjectMap_EntryList copy() {
    // A full-range slice gives a new list holding the same entry objects, not clones of them.
    return slice(0);
  }

  /** Return the first value of ths list. */
  public final ObjectMap_Entry first() {
    return Any_as_compiler_ObjectMap_Entry.cast(getUntypedList().first());
  }

  /** Return the value at the specified index. */
  public final ObjectMap_Entry get(int index) {
    return Any_as_compiler_ObjectMap_Entry.cast(getUntypedList().get(index));
  }

  /** Return true if value is in the list using ===. */
  public final boolean includes(ObjectMap_Entry value) {
    return indexOf(value) != -1;
  }

  /** Return the index of value in this list using ===, or -1 if no match */
  public final int indexOf(ObjectMap_Entry value) {
    return indexOf(value, 0);
  }

  /** Return the index of value in this list using === with searching starting at start, or -1 if no match */
  public final int indexOf(ObjectMap_Entry value, int start) {
    return getUntypedList().indexOf(value, start);
  }

  /** Insert each value of values into the list starting at index */
  public final void insertAll(int index, ObjectMap_EntryList values) {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  /** Insert value into the list at index */
  public final void insertAt(int index, ObjectMap_Entry value) {
    getUntypedList().insertAt(index, value);
  }

  /** Return the last value of this list. */
  public final ObjectMap_Entry last() {
    return Any_as_compiler_ObjectMap_Entry.cast(getUntypedList().last());
  }

  /** Return the last index of value in this list using ===, or -1 if no match. */
  public final int lastIndexOf(ObjectMap_Entry value) {
    // Integer.MAX_VALUE as the start puts no upper bound on where the backward search begins.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  /** Return the last index of value in this list using === where matches before start, or -1 if none. */
  public final int lastIndexOf(ObjectMap_Entry value, int start) {
    return getUntypedList().lastIndexOf(value, start);
  }

  /** Create a new list with the specified values. */
  public static ObjectMap_EntryList of(ObjectMap_Entry... rest) {
    // The capacity is sized to the argument count, so the adds never reallocate.
    ObjectMap_EntryList rest_items = new ObjectMap_EntryList(rest.length);
    for (ObjectMap_Entry rest_item : rest) {
      rest_items.add(rest_item);
    }
    return rest_items;
  }

  /** Set the list entry at the given index (which must already exist) to the specified value. */
  public final void set(int index, ObjectMap_Entry value) {
    getUntypedList().set(index, value);
  }

  /** Share the items of list with a new ObjectMap_EntryList */
  public static ObjectMap_EntryList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    ObjectMap_EntryList result = new ObjectMap_EntryList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      // Items that are null or not an ObjectMap_Entry are left out of result. Any such item sets
      // replace.
      if (item instanceof ObjectMap_Entry) {
        ObjectMap_Entry element = (ObjectMap_Entry) item;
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
  public final ObjectMap_Entry single() {
    return Any_as_compiler_ObjectMap_Entry.cast(getUntypedList().single());
  }

  /** Return a slice of this list (one-shot copy) starting at start. */
  public final ObjectMap_EntryList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /** Return a slice of this list (one-shot copy) from start to end (end is not included). */
  public final ObjectMap_EntryList slice(int start, int end) {
    UntypedList list = getUntypedList();
    // Both bounds are normalized by the untyped list first. The result capacity is their
    // difference, e.g. 1..4 gives 3.
    int rangeStart = list.startRange(start);
    int rangeEnd = list.endRange(end);
    ObjectMap_EntryList result = new ObjectMap_EntryList(rangeEnd - rangeStart);
    result.getUntypedList().addRange(list, rangeStart, rangeEnd);
    return result;
  }

  /**
   * Shared single instance built with the Integer.MIN_VALUE capacity sentinel. Changes to it are
   * seen by every user.
   */
  public static final ObjectMap_EntryList empty = new ObjectMap_EntryList(Integer.MIN_VALUE);
}
