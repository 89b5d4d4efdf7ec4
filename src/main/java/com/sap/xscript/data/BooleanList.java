/*
 * Keeps booleans in the UntypedList inherited from ListBase, each wrapped in a BooleanValue when
 * stored and unwrapped when read; searches, inserts and sets wrap their argument the same way.
 * share builds a BooleanList from any ListBase by copying its BooleanValue elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class BooleanList extends ListBase {
  public BooleanList() {
    this(4);
  }


  public BooleanList(int capacity) {
    super(capacity);
  }

  public final void add(boolean item) {
    // BooleanValue.of wraps the primitive before it enters the untyped storage.
    getUntypedList().add(BooleanValue.of(item));
  }


  public final void addAll(BooleanList list) {
    getUntypedList().addAll(list.getUntypedList());
  }


  public final BooleanList addThis(boolean item) {
    add(item);
    return this;
  }


  public final BooleanList copy() {
    return slice(0);
  }


  public final boolean first() {
    return BooleanValue.unwrap(getUntypedList().first());
  }


  public final boolean get(int index) {
    return BooleanValue.unwrap(getUntypedList().get(index));
    }


  public final boolean includes(boolean item) {
    return indexOf(item) != -1;
  }


  public final int indexOf(boolean item) {
    return indexOf(item, 0);
  }


  public final int indexOf(boolean item, int start) {
    // The probe is a new BooleanValue, so a match depends on how UntypedList.indexOf compares it
    // with the stored wrappers.
    return getUntypedList().indexOf(BooleanValue.of(item), start);
  }


  public final void insertAll(int index, BooleanList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }


  public final void insertAt(int index, boolean item) {
    getUntypedList().insertAt(index, BooleanValue.of(item));
  }


  public final boolean last() {
    return BooleanValue.unwrap(getUntypedList().last());
  }


  public final int lastIndexOf(boolean item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }


  public final int lastIndexOf(boolean item, int start) {
    // The one-argument form passes Integer.MAX_VALUE as start and leaves UntypedList.lastIndexOf
    // to bound it.
    return getUntypedList().lastIndexOf(BooleanValue.of(item), start);
  }


  public static BooleanList of(boolean... items) {
    BooleanList result = new BooleanList(items.length);
    for (boolean item : items)
      result.add(item);

    return result;
  }


  public final void set(int index, boolean item) {
    getUntypedList().set(index, BooleanValue.of(item));
  }


  public static BooleanList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    BooleanList result = new BooleanList(n);
    // replace becomes true when any element is not a BooleanValue; such elements are left out, and
    // the flag goes to shareWith along with the source list.
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof BooleanValue) {
        boolean flag = BooleanValue.unwrap(item);
        result.add(flag);
      }
      else {
        replace = true;
      }

    }

    result.shareWith(list, replace);
    return result;
  }


  public final boolean single() {
    return BooleanValue.unwrap(getUntypedList().single());
  }


  public final BooleanList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }


  public final BooleanList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    // The new list's capacity equals the range from startRange and endRange that addRange then
    // copies in.
    BooleanList result = new BooleanList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }


  public BooleanList sorted() {
    // Sorting a copy leaves this list in its original order.
    BooleanList result = copy();
    result.sort();
    return result;
  }


  public static final BooleanList empty = new BooleanList(Integer.MIN_VALUE);
}
