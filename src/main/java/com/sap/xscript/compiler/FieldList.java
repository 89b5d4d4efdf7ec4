/*
 * A typed list of Field objects over ListBase's untyped store that can also be used in a Java
 * for-each loop. Iteration and toGeneric go through a GenericList wrapper, from goes the other way
 * by wrapping a java.util.List and passing it to share, and share keeps only items that are Field
 * instances. Reads cast stored Objects back with Any_as_compiler_Field.cast.
 */
package com.sap.xscript.compiler;

public class FieldList extends com.sap.xscript.data.ListBase implements java.lang.Iterable<Field> {

  @Override
  public java.util.Iterator<Field> iterator() {

    // Each call builds a new GenericList over this list and takes its iterator.
    return toGeneric().iterator();

  }

  public java.util.List<Field> toGeneric() {

    return new com.sap.xscript.core.GenericList(this);

  }

  public FieldList() {

    this(4);

  }

  public FieldList(int capacity) {

    super(capacity);

  }

  public final void add(Field item) {

    getUntypedList().add(item);

  }

  public final void addAll(FieldList list) {

    getUntypedList().addAll(list.getUntypedList());

  }

  public final FieldList addThis(Field item) {

    {
      this.add(item);

      return this;

    }

  }

  public final FieldList copy() {

    return this.slice(0);

  }

  public final FieldList filter(com.sap.xscript.core.Function1<Field, Boolean> predicate) {

    int n = this.length();
    // Caps the starting capacity at 4 so a long list with few matches does not reserve room for
    // all of them; e.g. 10 fields start the result at capacity 4.
    if (n > 4) {
      n = 4;
    }
    FieldList result = new FieldList(n);
    FieldList item_list = this;
    int item_count = item_list.length();
    // Walks by index from 0, so matches keep their source order.
    for (int item_index = 0; item_index < item_count; item_index++) {
      Field item = item_list.get(item_index);
      // call returns a Boolean, and a null result is unboxed here and throws NullPointerException.
      if (predicate.call(item)) {
        result.add(item);
      }

    }
    return result;

  }

  public final Field first() {

    return Any_as_compiler_Field.cast(getUntypedList().first());

  }

  public static FieldList from(java.util.List<Field> list) {

    // Wraps the Java list, converts it to an untyped list and runs share, so null or non-Field
    // elements are dropped from the result.
    return FieldList.share((new com.sap.xscript.core.GenericList(list)).toAnyList());

  }

  public final Field get(int index) {

    return Any_as_compiler_Field.cast(getUntypedList().get(index));

  }

  public final boolean includes(Field item) {

    return this.indexOf(item) != -1;

  }

  public final int indexOf(Field item) {

    return this.indexOf(item, 0);

  }

  public final int indexOf(Field item, int start) {

    return getUntypedList().indexOf(item, start);

  }

  public final void insertAll(int index, FieldList list) {

    getUntypedList().insertAll(index, list.getUntypedList());

  }

  public final void insertAt(int index, Field item) {

    getUntypedList().insertAt(index, item);

  }

  public final Field last() {

    return Any_as_compiler_Field.cast(getUntypedList().last());

  }

  public final int lastIndexOf(Field item) {

    return this.lastIndexOf(item, Integer.MAX_VALUE);

  }

  public final int lastIndexOf(Field item, int start) {

    return getUntypedList().lastIndexOf(item, start);

  }

  public static FieldList of(Field... items) {

    FieldList rest_items = new FieldList(items.length);
    {
      for (Field items_item : items) {

        rest_items.add(items_item);

      }
    }

    return rest_items;

  }

  public final void set(int index, Field item) {

    getUntypedList().set(index, item);

  }

  public static FieldList share(com.sap.xscript.data.ListBase list) {

    com.sap.xscript.core.UntypedList items = list.getUntypedList();
    int n = items.length();
    FieldList result = new FieldList(n);
    boolean replace = false;
    {
      for (int i = 0; i < n; i++) {
        Object item = items.get(i);
        // Null and non-Field items fail the instanceof test, are skipped, and set replace, which
        // shareWith then receives.
        if (item instanceof Field) {
          Field var_item = (Field) item;

          result.add(var_item);

        } else {
          replace = true;
        }

      }
    }
    result.shareWith(list, replace);
    return result;

  }

  public final Field single() {

    return Any_as_compiler_Field.cast(getUntypedList().single());

  }

  /**
   * A single static list with Integer.MIN_VALUE in place of a capacity, shared by all readers of
   * FieldList.empty.
   */
  public static final FieldList empty = new FieldList(Integer.MIN_VALUE);

  public final FieldList slice(int start) {

    return this.slice(start, Integer.MAX_VALUE);

  }

  public final FieldList slice(int start, int end) {

    com.sap.xscript.core.UntypedList list = getUntypedList();
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    FieldList result = new FieldList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;

  }
}
