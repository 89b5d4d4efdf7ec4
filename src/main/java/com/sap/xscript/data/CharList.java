/*
 * Stores chars as CharValue boxes in the untyped list that ListBase holds, so each typed method
 * wraps its argument with CharValue.of before delegating and unwraps a result with
 * CharValue.unwrap. Copying methods (copy, slice, filter, sorted, of) build a fresh CharList and
 * fill it, leaving the receiver unchanged. share and from go the other way and turn an existing
 * list into a CharList. toGeneric and iterator expose the items as java.util Characters through
 * GenericList.OfChar, and toDynamic marks a shared view with the char item type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;

public class CharList extends ListBase implements Iterable<Character> {
  public static final CharList empty = new CharList(Integer.MIN_VALUE);
  
  public CharList() {
    this(4);
  }
  
  public CharList(int capacity) {
    super(capacity);
  }
  
  public final void add(char item) {
    getUntypedList().add(CharValue.of(item));
  }
  
  public final void addAll(CharList list) {
    getUntypedList().addAll(list.getUntypedList());
  }
  
  public final CharList addThis(char item) {
    add(item);
    return this;
  }
  
  public final CharList copy() {
    return slice(0);
  }
  
  public final CharList filter(Function1<Character, Boolean> predicate) {
    // The initial capacity is min(length, 4): a 100-item list gives 4, and a 2-item list gives 2.
    int n = length();
    if (n > 4) n = 4;
    CharList result = new CharList(n);
    CharList item_list = this;
    int item_count = item_list.length();
    // Items are visited in order and kept when predicate returns true, so the result preserves
    // both order and duplicates.
    for (int item_index = 0; item_index < item_count; item_index++) {
      char item = item_list.get(item_index);
      if (predicate.call(item)) {
        result.add(item);
      }
    }
    return result;
  }
  
  public final char first() {
    return CharValue.unwrap(getUntypedList().first());
  }
  
  public static CharList from(java.util.List<Character> list) {
    return share(new GenericList.OfChar(list).toAnyList());
  }
  
  public final char get(int index) {
    return CharValue.unwrap(getUntypedList().get(index));
  }
  
  public final boolean includes(char item) {
    // Relies on indexOf returning -1 when the char is absent.
    return indexOf(item) != -1;
  }
  
  public final int indexOf(char item) {
    return indexOf(item, 0);
  }
  
  public final int indexOf(char item, int start) {
    return getUntypedList().indexOf(CharValue.of(item), start);
  }
  
  public final void insertAll(int index, CharList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  public final void insertAt(int index, char item) {
    getUntypedList().insertAt(index, CharValue.of(item));
  }
  
  public Iterator<Character> iterator() {
    return toGeneric().iterator();
  }
  
  public final char last() {
    return CharValue.unwrap(getUntypedList().last());
  }
  
  public final int lastIndexOf(char item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }
  
  public final int lastIndexOf(char item, int start) {
    return getUntypedList().lastIndexOf(CharValue.of(item), start);
  }
  
  /**
   * Sizes the list to items.length and adds each argument in order; with no arguments the result
   * is an empty list.
   */
  public static CharList of(char... items) {
    CharList rest_items = new CharList(items.length);
    for (char items_item : items) {
      rest_items.add(items_item);
    }
    return rest_items;
  }
  
  public final void set(int index, char item) {
    getUntypedList().set(index, CharValue.of(item));
  }
  
  /**
   * Copies each item that is a CharValue into a new CharList and skips any other item. The replace
   * flag passed to shareWith becomes true as soon as one item is skipped. For example, a list
   * holding 'a', 7, 'b' yields ['a','b'] with replace true.
   */
  public static CharList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    CharList result = new CharList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof CharValue) {
        char var_item = CharValue.unwrap(item);
        result.add(var_item);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }
  
  public final char single() {
    return CharValue.unwrap(getUntypedList().single());
  }
  
  public final CharList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }
  
  /**
   * Both bounds are normalized by the untyped list's startRange and endRange before copying, which
   * lets slice(start) pass Integer.MAX_VALUE as an open end. The result's capacity is the
   * normalized range length.
   */
  public final CharList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    CharList result = new CharList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;
  }
  
  /**
   * Sorts a copy, so the receiver keeps its order.
   */
  public CharList sorted() {
    CharList result = copy();
    result.sort();
    return result;
  }
  
  public ListBase toDynamic() {
    return DataValueList.share(this).withItemType(BasicType.CHAR);
  }
  
  public java.util.List<Character> toGeneric() {
    return new GenericList.OfChar(this);
  }
}
