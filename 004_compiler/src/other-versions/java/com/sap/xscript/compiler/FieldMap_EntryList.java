/*
 * A typed list of FieldMap_Entry objects over the untyped list kept by ListBase. Adding stores the
 * entry directly in getUntypedList(), and reading casts the stored Object back through
 * Any_as_compiler_FieldMap_Entry.cast. copy, slice and share return new lists sized before they
 * are filled, and share drops items of any other type.
 */
package com.sap.xscript.compiler;

class FieldMap_EntryList extends com.sap.xscript.data.ListBase {

  public FieldMap_EntryList() {

    this(4);

  }

  public FieldMap_EntryList(int capacity) {

    super(capacity);

  }

  public final void add(FieldMap_Entry item) {

    getUntypedList().add(item);

  }

  public final void addAll(FieldMap_EntryList list) {

    getUntypedList().addAll(list.getUntypedList());

  }

  /**
   * Adds the entry and returns this list so calls can be chained.
   */
  public final FieldMap_EntryList addThis(FieldMap_Entry item) {

    {
      this.add(item);

      return this;

    }

  }

  public final FieldMap_EntryList copy() {

    return this.slice(0);

  }

  public final FieldMap_Entry first() {

    return Any_as_compiler_FieldMap_Entry.cast(getUntypedList().first());

  }

  public final FieldMap_Entry get(int index) {

    return Any_as_compiler_FieldMap_Entry.cast(getUntypedList().get(index));

  }

  public final boolean includes(FieldMap_Entry item) {

    // indexOf returns -1 for an absent entry, so any other result, including 0, means present.
    return this.indexOf(item) != -1;

  }

  public final int indexOf(FieldMap_Entry item) {

    return this.indexOf(item, 0);

  }

  public final int indexOf(FieldMap_Entry item, int start) {

    return getUntypedList().indexOf(item, start);

  }

  public final void insertAll(int index, FieldMap_EntryList list) {

    getUntypedList().insertAll(index, list.getUntypedList());

  }

  public final void insertAt(int index, FieldMap_Entry item) {

    getUntypedList().insertAt(index, item);

  }

  public final FieldMap_Entry last() {

    return Any_as_compiler_FieldMap_Entry.cast(getUntypedList().last());

  }

  public final int lastIndexOf(FieldMap_Entry item) {

    // Integer.MAX_VALUE as the start leaves no index excluded from the search.
    return this.lastIndexOf(item, Integer.MAX_VALUE);

  }

  public final int lastIndexOf(FieldMap_Entry item, int start) {

    return getUntypedList().lastIndexOf(item, start);

  }

  public static FieldMap_EntryList of(FieldMap_Entry... items) {

    // Capacity is the argument count; a null array, rather than a null element, throws
    // NullPointerException at items.length.
    FieldMap_EntryList rest_items = new FieldMap_EntryList(items.length);
    {
      for (FieldMap_Entry items_item : items) {

        rest_items.add(items_item);

      }
    }

    return rest_items;

  }

  public final void set(int index, FieldMap_Entry item) {

    getUntypedList().set(index, item);

  }

  public static FieldMap_EntryList share(com.sap.xscript.data.ListBase list) {

    com.sap.xscript.core.UntypedList items = list.getUntypedList();
    int n = items.length();
    FieldMap_EntryList result = new FieldMap_EntryList(n);
    boolean replace = false;
    {
      for (int i = 0; i < n; i++) {
        Object item = items.get(i);
        // Null and items of other types fail instanceof and are skipped with replace set; e.g.
        // [e1, null, e2] gives [e1, e2] and replace true.
        if (item instanceof FieldMap_Entry) {
          FieldMap_Entry var_item = (FieldMap_Entry) item;

          result.add(var_item);

        } else {
          replace = true;
        }

      }
    }
    // Passes shareWith the flag saying whether anything was dropped.
    result.shareWith(list, replace);
    return result;

  }

  public final FieldMap_Entry single() {

    return Any_as_compiler_FieldMap_Entry.cast(getUntypedList().single());

  }

  /**
   * One static instance, built with Integer.MIN_VALUE as capacity instead of a real size, is
   * shared by every caller that reads empty.
   */
  public static final FieldMap_EntryList empty = new FieldMap_EntryList(Integer.MIN_VALUE);

  public final FieldMap_EntryList slice(int start) {

    return this.slice(start, Integer.MAX_VALUE);

  }

  public final FieldMap_EntryList slice(int start, int end) {

    com.sap.xscript.core.UntypedList list = getUntypedList();
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    FieldMap_EntryList result = new FieldMap_EntryList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;

  }
}
