/*
 * A list of ComplexValue items that may hold null slots, built on ListBase's untyped storage. get,
 * first, last and single read through the nullable cast, so a null slot comes back as null. share
 * accepts items that pass the nullable ComplexValue check. The list has none of ComplexValueList's
 * query helpers or paging metadata; ComplexValueList.withNulls produces one over that list's
 * untyped storage.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ComplexValueListWithNulls extends ListBase implements Iterable<ComplexValue> {
  public ComplexValueListWithNulls() {
    this(4);
  }
  
  public ComplexValueListWithNulls(int capacity) {
    super(capacity);
  }
  
  public final void add(ComplexValue item) {
    getUntypedList().add(item);
  }
  
  public final void addAll(ComplexValueListWithNulls list) {
    getUntypedList().addAll(list.getUntypedList());
  }
  
  public final ComplexValueListWithNulls addThis(ComplexValue item) {
    add(item);
    return this;
  }
  
  public final ComplexValueListWithNulls copy() {
    return this.slice(0);
  }
  
  /**
   * Uses the same capacity cap of 4 as ComplexValueList. Null items are passed to the predicate,
   * which must handle them.
   */
  public final ComplexValueListWithNulls filter(Function1<ComplexValue, Boolean> predicate) {
    int n = this.length();
    if (n > 4) {
      n = 4;
    }
    
    ComplexValueListWithNulls result = new ComplexValueListWithNulls(n);
    
    ComplexValueListWithNulls item_list = this;
    
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; item_index++) {
      ComplexValue item = item_list.get(item_index);
      
      if (predicate.call(item).booleanValue()) {
        result.add(item);
      }
    }
    
    return result;
  }
  
  public final ComplexValue first() {
    return Any_asNullable_data_ComplexValue.cast(getUntypedList().first());
  }
  
  /**
   * Converts the java.util.List to an untyped list and filters it through share.
   */
  public static ComplexValueListWithNulls from(List<ComplexValue> list) {
    return ComplexValueListWithNulls.share((new GenericList<>(list)).toAnyList());
  }
  
  public final ComplexValue get(int index) {
    return Any_asNullable_data_ComplexValue.cast(getUntypedList().get(index));
  }
  
  public final boolean includes(ComplexValue item) {
    return this.indexOf(item) != -1;
  }
  
  public final int indexOf(ComplexValue item) {
    return this.indexOf(item, 0);
  }
  
  public final int indexOf(ComplexValue item, int start) {
    return getUntypedList().indexOf(item, start);
  }
  
  public final void insertAll(int index, ComplexValueListWithNulls list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  public final void insertAt(int index, ComplexValue item) {
    getUntypedList().insertAt(index, item);
  }
  
  @Override
  public Iterator<ComplexValue> iterator() {
    return toGeneric().iterator();
  }
  
  public final ComplexValue last() {
    return Any_asNullable_data_ComplexValue.cast(getUntypedList().last());
  }
  
  public final int lastIndexOf(ComplexValue item) {
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }
  
  public final int lastIndexOf(ComplexValue item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }
  
  public static ComplexValueListWithNulls of(ComplexValue... items) {
    ComplexValueListWithNulls rest_items = new ComplexValueListWithNulls(items.length);
    for (ComplexValue items_item : items) {
      rest_items.add(items_item);
    }
    return rest_items;
  }
  
  public final void set(int index, ComplexValue item) {
    getUntypedList().set(index, item);
  }
  
  /**
   * Keeps each item that passes Any_isNullable_data_ComplexValue.check, so nulls survive as null
   * slots. Any other item is dropped and sets replace, which goes to shareWith along with the
   * source.
   */
  public static ComplexValueListWithNulls share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    ComplexValueListWithNulls result = new ComplexValueListWithNulls(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (Any_isNullable_data_ComplexValue.check(item)) {
      
        ComplexValue complexItem = (ComplexValue)item;
      
        result.add(complexItem);
      } else {
        replace = true;
      }
    }
  
    result.shareWith(list, replace);
    return result;
  }
  
  public final ComplexValue single() {
    return Any_asNullable_data_ComplexValue.cast(getUntypedList().single());
  }
  
  public final ComplexValueListWithNulls slice(int start) {
    return this.slice(start, Integer.MAX_VALUE);
  }
  
  /**
   * Range bounds go through startRange and endRange, and the result is sized to exactly the number
   * of selected items.
   */
  public final ComplexValueListWithNulls slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    ComplexValueListWithNulls result = new ComplexValueListWithNulls(endIndex - startIndex);
    
    result.getUntypedList().addRange(list, startIndex, endIndex);
    
    return result;
  }
  
  public List<ComplexValue> toGeneric() {
    return new GenericList<>(this);
  }
  
  /**
   * Shared instance built with an Integer.MIN_VALUE capacity, the same value
   * ComplexValueList.withNulls passes.
   */
  public static final ComplexValueListWithNulls empty = new ComplexValueListWithNulls(Integer.MIN_VALUE);
};
