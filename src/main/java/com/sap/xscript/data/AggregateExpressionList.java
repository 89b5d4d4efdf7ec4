/*
 * Typed list of AggregateExpression objects on top of ListBase, whose untyped list holds the items
 * as plain objects. Reads cast each item back through Any_as_data_AggregateExpression, while
 * writes, inserts and searches go straight to the untyped list. share and from turn a foreign list
 * into a typed one by keeping only the items of the right type, and slice, copy and filter each
 * return a new list instead of changing this one.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AggregateExpressionList extends ListBase implements Iterable<AggregateExpression> {
  public static final AggregateExpressionList empty = new AggregateExpressionList(Integer.MIN_VALUE);
  
  public AggregateExpressionList() {
    // A default starting capacity of 4 is handed to ListBase.
    this(4);
  }
  
  public AggregateExpressionList(int capacity) {
    super(capacity);
  }
  
  public final void add(AggregateExpression item) {
    getUntypedList().add(item);
  }
  
  public final void addAll(AggregateExpressionList list) {
    getUntypedList().addAll(list.getUntypedList());
  }
  
  public final AggregateExpressionList addThis(AggregateExpression item) {
    add(item);
    return this;
  }
  
  public final AggregateExpressionList copy() {
    return slice(0);
  }
  
  public final AggregateExpressionList filter(Function1<AggregateExpression,Boolean> predicate) {
    int n = length();
    // Only the starting capacity is capped at 4: a 50-item list starts its result at capacity 4
    // however many items match.
    if (n > 4)
      n = 4;
    
    AggregateExpressionList result = new AggregateExpressionList(n);

    AggregateExpressionList item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; ++item_index) {
      AggregateExpression item = item_list.get(item_index);
      
      if (predicate.call(item))
        result.add(item);
    }
    return result;
  }
  
  public final AggregateExpression first() {
    return Any_as_data_AggregateExpression.cast(getUntypedList().first());
  }
  
  public static AggregateExpressionList from(List<AggregateExpression> list) {
    // The java.util.List passes through GenericList into an untyped list, and share then keeps
    // only the AggregateExpression items.
    return share(new GenericList<AggregateExpression>(list).toAnyList());
  }
  
  public final AggregateExpression get(int index) {
    return Any_as_data_AggregateExpression.cast(getUntypedList().get(index));
  }

  public final boolean includes(AggregateExpression item) {
    // indexOf returns -1 for a missing item, so this is true only when a match exists.
    return indexOf(item) != -1;
  }
  
  public final int indexOf(AggregateExpression item) {
    return indexOf(item, 0);
  }
  
  public final int indexOf(AggregateExpression item, int start) {
    return getUntypedList().indexOf(item, start);
  }
  
  public final void insertAll(int index, AggregateExpressionList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  public final void insertAt(int index, AggregateExpression item) {
    getUntypedList().insertAt(index, item);
  }
  
  public Iterator<AggregateExpression> iterator() {
    return toGeneric().iterator();
  }
  
  public final AggregateExpression last() {
    return Any_as_data_AggregateExpression.cast(getUntypedList().last());
  }
  
  public final int lastIndexOf(AggregateExpression item) {
    // Integer.MAX_VALUE as the start leaves the untyped lastIndexOf to begin at the end of the
    // list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }
  
  public final int lastIndexOf(AggregateExpression item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }
  
  public static AggregateExpressionList of(AggregateExpression... items) {
    // Capacity equals the number of arguments, and the items are added in the order given.
    AggregateExpressionList rest_items = new AggregateExpressionList(items.length);
    for( AggregateExpression items_item : items){
      rest_items.add(items_item);
    }
    return rest_items;
  }
  
  public final void set(int index, AggregateExpression item) {
    getUntypedList().set(index, item);
  }
  
  public static AggregateExpressionList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    AggregateExpressionList result = new AggregateExpressionList(n);
    // replace turns true if any source item is not an AggregateExpression; such items are skipped,
    // and the flag goes to shareWith together with the source.
    boolean replace = false;
    for (int i = 0; i < n; ++i) {
      Object item = items.get(i);
      if (item instanceof AggregateExpression) {
        AggregateExpression var_item = (AggregateExpression)item;
        result.add(var_item);
      }
      else
        replace = true;
    }
    result.shareWith(list, replace);
    return result;
  }
  
  public final AggregateExpression single() {
    return Any_as_data_AggregateExpression.cast(getUntypedList().single());
  }

  public final AggregateExpressionList slice(int start) {
    // Integer.MAX_VALUE as the end lets endRange clamp the range to the list's length.
    return slice(start, Integer.MAX_VALUE);
  }
  
  public final AggregateExpressionList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    
    // Capacity is the clamped span: with start 1 and end 3 the result holds at most two items.
    AggregateExpressionList result = new AggregateExpressionList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;
  }
  
  public List<AggregateExpression> toGeneric() {
    // Wraps this list in a GenericList, which also provides the iterator.
    return new GenericList<AggregateExpression>(this);
  }
}
