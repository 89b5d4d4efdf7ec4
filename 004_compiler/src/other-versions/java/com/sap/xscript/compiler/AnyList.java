/*
 * Typed list facade over the UntypedList held by ListBase. Every operation delegates to that
 * untyped storage, and reads pass through ObjectAsAny.cast. Besides the usual list operations it
 * offers factories: of copies varargs, and share builds a typed view of another ListBase. Slicing
 * and copying always produce a new list sized to the selected range.
 */
package com.sap.xscript.compiler;

class AnyList extends ListBase {

  public AnyList() {
    this(4);
  }

  public AnyList(int capacity) {
    super(capacity);
  }

  public final void add(Object item) {
    this.getUntypedList().add(item);
  }

  public final void addAll(AnyList list) {
    this.getUntypedList().addAll(list.getUntypedList());
  }

  public final AnyList addThis(Object item) {
    this.add(item);
    return this;
  }

  /**
   * A full copy is slice(0), which runs to the open end bound Integer.MAX_VALUE.
   */
  public final AnyList copy() {
    return this.slice(0);
  }

  public final Object first() {
    return ObjectAsAny.cast(this.getUntypedList().first());
  }

  public final Object get(int index) {
    return ObjectAsAny.cast(this.getUntypedList().get(index));
  }

  public final boolean includes(Object item) {
    return this.indexOf(item) != -1;
  }

  public final int indexOf(Object item) {
    return this.indexOf(item, 0);
  }

  public final int indexOf(Object item, int start) {
    return this.getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, AnyList list) {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, Object item) {
    this.getUntypedList().insertAt(index, item);
  }

  public final Object last() {
    return ObjectAsAny.cast(this.getUntypedList().last());
  }

  public final int lastIndexOf(Object item) {
    // Passes Integer.MAX_VALUE as the start, the same open-ended bound that slice uses for its
    // end.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(Object item, int start) {
    return this.getUntypedList().lastIndexOf(item, start);
  }

  public static AnyList of(Object... items) {
    AnyList rest_items = new AnyList(items.length);
    for (Object items_item : items) {
      rest_items.add(items_item);
    }
    return rest_items;
  }

  public final void set(int index, Object item) {
    this.getUntypedList().set(index, item);
  }

  /**
   * Copies each element that passes ObjectIsAny.check into the result. If any element fails,
   * replace is set, and shareWith receives that flag together with the source list.
   */
  public static AnyList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    boolean replace = false;
    AnyList result = new AnyList(n);
    for (int i = 0; i < n; i ++) {
      Object item = items.get(i);
      if (ObjectIsAny.check(item))
        result.add(item);
      else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final Object single() {
    return ObjectAsAny.cast(this.getUntypedList().single());
  }

  public final AnyList slice(int start) {
    return this.slice(start, Integer.MAX_VALUE);
  }

  /**
   * startRange and endRange turn the raw bounds into indexes within the list. The result's
   * capacity is their difference, so slice(2, 5) on a ten-element list allocates 3 slots and
   * copies indexes 2 to 4.
   */
  public final AnyList slice(int start, int end) {
    UntypedList list = this.getUntypedList();
    int firstIndex = list.startRange(start);
    int lastIndex = list.endRange(end);
    AnyList result = new AnyList(lastIndex - firstIndex);
    result.getUntypedList().addRange(list, firstIndex, lastIndex);
    return result;
  }

  /**
   * A shared instance built with the capacity Integer.MIN_VALUE.
   */
  public static final AnyList empty = new AnyList(Integer.MIN_VALUE);

}
