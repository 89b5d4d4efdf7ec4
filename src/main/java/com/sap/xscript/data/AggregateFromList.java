/*
 * Typed list of AggregateFrom entries on top of ListBase, whose untyped list stores the items as
 * plain objects. Items are cast back through Any_as_data_AggregateFrom when read, while writes and
 * searches go straight to the untyped list. share and from keep only the AggregateFrom items of a
 * foreign list, and slice, copy and filter each build a new list, leaving this one unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AggregateFromList extends ListBase implements Iterable<AggregateFrom> {
  public static final AggregateFromList empty = new AggregateFromList(Integer.MIN_VALUE);
  
  public AggregateFromList() {
    // A default starting capacity of 4 is handed to ListBase.
    this(4);
  }
  
  public AggregateFromList(int capacity) {
    super(capacity);
  }
  
  public final void add(AggregateFrom item) {
    getUntypedList().add(item);
  }
  
  public final void addAll(AggregateFromList list) {
    getUntypedList().addAll(list.getUntypedList());
  }
  
  public final AggregateFromList addThis(AggregateFrom item) {
    add(item);
    return this;
  }
  
  public final AggregateFromList copy() {
    return slice(0);
  }
  
  public final AggregateFromList filter(Function1<AggregateFrom,Boolean> predicate) {
    int n = length();
    // Capping only the starting capacity at 4 means a 20-item list still gives a result that
    // starts at capacity 4.
    if (n > 4)
      n = 4;
    
    AggregateFromList result = new AggregateFromList(n);

    AggregateFromList item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; ++item_index) {
      AggregateFrom item = item_list.get(item_index);
      
      if (predicate.call(item))
        result.add(item);
    }
    return result;
  }
  
  public final AggregateFrom first() {
    return Any_as_data_AggregateFrom.cast(getUntypedList().first());
  }
  
  public static AggregateFromList from(List<AggregateFrom> list) {
    // The java.util.List is wrapped as an untyped list first, so share can drop any item that is
    // not an AggregateFrom.
    return share(new GenericList<AggregateFrom>(list).toAnyList());
  }
  
  public final AggregateFrom get(int index) {
    return Any_as_data_AggregateFrom.cast(getUntypedList().get(index));
  }

  public final boolean includes(AggregateFrom item) {
    // True only when indexOf finds the item, since -1 signals absence.
    return indexOf(item) != -1;
  }
  
  public final int indexOf(AggregateFrom item) {
    return indexOf(item, 0);
  }
  
  public final int indexOf(AggregateFrom item, int start) {
    return getUntypedList().indexOf(item, start);
  }
  
  public final void insertAll(int index, AggregateFromList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  public final void insertAt(int index, AggregateFrom item) {
    getUntypedList().insertAt(index, item);
  }
  
  public Iterator<AggregateFrom> iterator() {
    return toGeneric().iterator();
  }
  
  public final AggregateFrom last() {
    return Any_as_data_AggregateFrom.cast(getUntypedList().last());
  }
  
  public final int lastIndexOf(AggregateFrom item) {
    // Integer.MAX_VALUE as the start leaves the untyped lastIndexOf to begin from the end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }
  
  public final int lastIndexOf(AggregateFrom item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }
  
  public static AggregateFromList of(AggregateFrom... items) {
    // Presized to the argument count, with the items kept in call order.
    AggregateFromList rest_items = new AggregateFromList(items.length);
    for( AggregateFrom items_item : items){
      rest_items.add(items_item);
    }
    return rest_items;
  }
  
  public final void set(int index, AggregateFrom item) {
    getUntypedList().set(index, item);
  }
  
  public static AggregateFromList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    AggregateFromList result = new AggregateFromList(n);
    // replace records whether any source item failed the AggregateFrom check and was left out of
    // result; shareWith receives it with the source list.
    boolean replace = false;
    for (int i = 0; i < n; ++i) {
      Object item = items.get(i);
      if (item instanceof AggregateFrom) {
        AggregateFrom var_item = (AggregateFrom)item;
        result.add(var_item);
      }
      else
        replace = true;
    }
    result.shareWith(list, replace);
    return result;
  }
  
  public final AggregateFrom single() {
    return Any_as_data_AggregateFrom.cast(getUntypedList().single());
  }

  public final AggregateFromList slice(int start) {
    // An end of Integer.MAX_VALUE leaves endRange to clamp the range to the list's length.
    return slice(start, Integer.MAX_VALUE);
  }
  
  public final AggregateFromList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    
    // Capacity is exactly var_end - var_start after clamping.
    AggregateFromList result = new AggregateFromList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;
  }
  
  public List<AggregateFrom> toGeneric() {
    return new GenericList<AggregateFrom>(this);
  }
}
