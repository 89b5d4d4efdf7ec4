/*
 * A typed list of ErrorResponse objects laid over the untyped list held by ListBase. Writes hand
 * the item straight to getUntypedList(), while reads pass the stored Object through
 * Any_as_compiler_ErrorResponse.cast to give it back its type. copy, slice and share each build a
 * new ErrorResponseList sized before it is filled, and share keeps only the items that are
 * ErrorResponse instances.
 */
package com.sap.xscript.compiler;

class ErrorResponseList extends com.sap.xscript.data.ListBase {

  public ErrorResponseList() {

    this(4);

  }

  public ErrorResponseList(int capacity) {

    super(capacity);

  }

  public final void add(ErrorResponse item) {

    getUntypedList().add(item);

  }

  public final void addAll(ErrorResponseList list) {

    getUntypedList().addAll(list.getUntypedList());

  }

  /**
   * Adds the item and returns this same list, so calls can be chained.
   */
  public final ErrorResponseList addThis(ErrorResponse item) {

    {
      this.add(item);

      return this;

    }

  }

  public final ErrorResponseList copy() {

    return this.slice(0);

  }

  public final ErrorResponse first() {

    return Any_as_compiler_ErrorResponse.cast(getUntypedList().first());

  }

  public final ErrorResponse get(int index) {

    return Any_as_compiler_ErrorResponse.cast(getUntypedList().get(index));

  }

  public final boolean includes(ErrorResponse item) {

    // indexOf returns -1 when the item is absent, so any other index, including 0, means the item
    // is present.
    return this.indexOf(item) != -1;

  }

  public final int indexOf(ErrorResponse item) {

    return this.indexOf(item, 0);

  }

  public final int indexOf(ErrorResponse item, int start) {

    return getUntypedList().indexOf(item, start);

  }

  public final void insertAll(int index, ErrorResponseList list) {

    getUntypedList().insertAll(index, list.getUntypedList());

  }

  public final void insertAt(int index, ErrorResponse item) {

    getUntypedList().insertAt(index, item);

  }

  public final ErrorResponse last() {

    return Any_as_compiler_ErrorResponse.cast(getUntypedList().last());

  }

  public final int lastIndexOf(ErrorResponse item) {

    // Passing Integer.MAX_VALUE as the start means no position is excluded before the search runs.
    return this.lastIndexOf(item, Integer.MAX_VALUE);

  }

  public final int lastIndexOf(ErrorResponse item, int start) {

    return getUntypedList().lastIndexOf(item, start);

  }

  public static ErrorResponseList of(ErrorResponse... items) {

    // Sizes the list to the argument count; a null array, as opposed to null elements, throws
    // NullPointerException here at items.length.
    ErrorResponseList rest_items = new ErrorResponseList(items.length);
    {
      for (ErrorResponse items_item : items) {

        rest_items.add(items_item);

      }
    }

    return rest_items;

  }

  public final void set(int index, ErrorResponse item) {

    getUntypedList().set(index, item);

  }

  public static ErrorResponseList share(com.sap.xscript.data.ListBase list) {

    com.sap.xscript.core.UntypedList items = list.getUntypedList();
    int n = items.length();
    ErrorResponseList result = new ErrorResponseList(n);
    boolean replace = false;
    {
      for (int i = 0; i < n; i++) {
        Object item = items.get(i);
        // instanceof is false for null and for any other type, so such items are left out and
        // replace is set; e.g. source items [a, "x", b] give a result of [a, b] with replace true.
        if (item instanceof ErrorResponse) {
          ErrorResponse var_item = (ErrorResponse) item;

          result.add(var_item);

        } else {
          replace = true;
        }

      }
    }
    // Tells shareWith whether any source item was dropped.
    result.shareWith(list, replace);
    return result;

  }

  public final ErrorResponse single() {

    return Any_as_compiler_ErrorResponse.cast(getUntypedList().single());

  }

  public static final ErrorResponseList empty = new ErrorResponseList(Integer.MIN_VALUE);

  public final ErrorResponseList slice(int start) {

    return this.slice(start, Integer.MAX_VALUE);

  }

  public final ErrorResponseList slice(int start, int end) {

    com.sap.xscript.core.UntypedList list = getUntypedList();
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    // Sizes the result to the width of the range that startRange and endRange return before
    // addRange fills it.
    ErrorResponseList result = new ErrorResponseList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;

  }
}
