/*
 * Typed list of AnyMap_Entry objects over ListBase's UntypedList. Writes store entries directly.
 * Reads such as first, get, last and single go through Any_as_compiler_AnyMap_Entry, which throws
 * CastException when the stored element is not an entry. The factories of and share build new
 * lists, and slice and copy always return a fresh list sized to the chosen range.
 */
package com.sap.xscript.compiler;

class AnyMap_EntryList extends ListBase {

  public AnyMap_EntryList() {
    this(4);
  }

  public AnyMap_EntryList(int capacity) {
    super(capacity);
  }

  public final void add(AnyMap_Entry item) {
    this.getUntypedList().add(item);
  }

  public final void addAll(AnyMap_EntryList list) {
    this.getUntypedList().addAll(list.getUntypedList());
  }

  public final AnyMap_EntryList addThis(AnyMap_Entry item) {
    this.add(item);
    return this;
  }

  /**
   * Copying is slice(0) with the open end bound Integer.MAX_VALUE, so every entry is copied by
   * reference into a new list.
   */
  public final AnyMap_EntryList copy() {
    return this.slice(0);
  }

  public final AnyMap_Entry first() {
    return Any_as_compiler_AnyMap_Entry.cast(this.getUntypedList().first());
  }

  public final AnyMap_Entry get(int index) {
    return Any_as_compiler_AnyMap_Entry.cast(this.getUntypedList().get(index));
  }

  public final boolean includes(AnyMap_Entry item) {
    return this.indexOf(item) != -1;
  }

  public final int indexOf(AnyMap_Entry item) {
    return this.indexOf(item, 0);
  }

  public final int indexOf(AnyMap_Entry item, int start) {
    return this.getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, AnyMap_EntryList list) {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, AnyMap_Entry item) {
    this.getUntypedList().insertAt(index, item);
  }

  public final AnyMap_Entry last() {
    return Any_as_compiler_AnyMap_Entry.cast(this.getUntypedList().last());
  }

  public final int lastIndexOf(AnyMap_Entry item) {
    // Integer.MAX_VALUE is passed as the start, the same open bound that slice uses as its default
    // end.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(AnyMap_Entry item, int start) {
    return this.getUntypedList().lastIndexOf(item, start);
  }

  public static AnyMap_EntryList of(AnyMap_Entry... items) {
    AnyMap_EntryList rest_items = new AnyMap_EntryList(items.length);
    for (AnyMap_Entry items_item : items) {
      rest_items.add(items_item);
    }
    return rest_items;
  }

  public final void set(int index, AnyMap_Entry item) {
    this.getUntypedList().set(index, item);
  }

  /**
   * Keeps only the elements that are AnyMap_Entry instances. A null element fails instanceof as
   * well, so it too is dropped and sets replace. For example, a source of [entry, "x", entry]
   * yields two entries with replace true, and that flag is handed to shareWith along with the
   * source list.
   */
  public static AnyMap_EntryList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    boolean replace = false;
    AnyMap_EntryList result = new AnyMap_EntryList(n);
    for (int i = 0; i < n; i ++) {
      Object item = items.get(i);
      if (item instanceof AnyMap_Entry) {
        AnyMap_Entry typedItem = (AnyMap_Entry)item;
        result.add(typedItem);
      }
      else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final AnyMap_Entry single() {
    return Any_as_compiler_AnyMap_Entry.cast(this.getUntypedList().single());
  }

  public final AnyMap_EntryList slice(int start) {
    return this.slice(start, Integer.MAX_VALUE);
  }

  /**
   * startRange and endRange normalize the bounds before copying. Capacity equals lastIndex minus
   * firstIndex, so slice(1, 4) on six entries allocates 3 slots and copies indexes 1 to 3.
   */
  public final AnyMap_EntryList slice(int start, int end) {
    UntypedList list = this.getUntypedList();
    int firstIndex = list.startRange(start);
    int lastIndex = list.endRange(end);
    AnyMap_EntryList result = new AnyMap_EntryList(lastIndex - firstIndex);
    result.getUntypedList().addRange(list, firstIndex, lastIndex);
    return result;
  }

  /**
   * A shared instance created with the capacity Integer.MIN_VALUE.
   */
  public static final AnyMap_EntryList empty = new AnyMap_EntryList(Integer.MIN_VALUE);

}
