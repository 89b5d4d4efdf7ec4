package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**A typed list of {@link YearMonthDuration YearMonthDuration}s.*/
@SuppressWarnings("all")
public class YearMonthDurationList extends ListBase implements Iterable<YearMonthDuration> {
  
  /**An empty list.*/
  public static final YearMonthDurationList empty = new YearMonthDurationList(Integer.MIN_VALUE);
  
  /**Constructs a new list with an initial capacity of {@code 4} items.*/
  public YearMonthDurationList() {
    this(4);
  }
  
  /**Constructs a new list with an initial capacity of {@code capacity} items.*/
  public YearMonthDurationList(final int capacity) {
    super(capacity);
  }
  
  /**Appends an {@link YearMonthDuration YearMonthDuration} to the end of the list.*/
  public YearMonthDurationList add(final YearMonthDuration item) {
    getUntypedList().add(item);
    return this;
  }
  
  /**Appends the items of another list onto the end of this list.*/
  public YearMonthDurationList addAll(final YearMonthDurationList list) {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }
  
  /**Returns a read-write copy of this list.*/
  public YearMonthDurationList copy() {
    // Copies every item into a new list, because slice(0) runs to Integer.MAX_VALUE.
    return slice(0);
  }
  
  /**Returns the first item in this list.*/
  public YearMonthDuration first() {
    return Any_as_xscript_data_YearMonthDuration.cast(getUntypedList().first());
  }
  
  /**
   * Returns the item at index, cast from the untyped list; the index is passed straight to
   * UntypedList.get.
   */
  public YearMonthDuration get(final int index) {
    return Any_as_xscript_data_YearMonthDuration.cast(getUntypedList().get(index));
  }
  
  /**Returns true if this list contains the item.*/
  public boolean includes(final YearMonthDuration item) {
    // indexOf returns -1 when the item is absent, so this is false for a list without it.
    return (indexOf(item) != -1);
  }
  
  /**Searches for an item in the list.*/
  public int indexOf(final YearMonthDuration item) {
    return indexOf(item, 0);
  }
  
  /**Searches for an item in the list.*/
  public int indexOf(final YearMonthDuration item, final int start) {
    return getUntypedList().indexOf(item, start);
  }
  
  /**Inserts an item into the list.*/
  public void insert(final int index, final YearMonthDuration item) {
    getUntypedList().insert(index, item);
  }
  
  /**Inserts items into the list.*/
  public void insertAll(final int index, final YearMonthDurationList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  /**Returns an iterator over the items in this list.*/
  @Override
  public Iterator<YearMonthDuration> iterator() {
    return toGeneric().iterator();
  }
  
  /**Returns the last item in this list.*/
  public YearMonthDuration last() {
    return Any_as_xscript_data_YearMonthDuration.cast(getUntypedList().last());
  }
  
  /**Returns the index of the last found occurrence of an item during a reverse search.*/
  public int lastIndexOf(final YearMonthDuration item) {
    // The reverse search starts from Integer.MAX_VALUE, so the range to check is left to
    // UntypedList.lastIndexOf.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }
  
  /**Returns the index of the last found occurrence of an item during a reverse search.*/
  public int lastIndexOf(final YearMonthDuration item, final int start) {
    return getUntypedList().lastIndexOf(item, start);
  }
  
  /**Removes the last item from this list and returns it.*/
  public YearMonthDuration pop() {
    return Any_as_xscript_data_YearMonthDuration.cast(getUntypedList().pop());
  }
  
  /**Appends an item to the end of this list.*/
  public int push(final YearMonthDuration item) {
    return getUntypedList().push(item);
  }
  
  /**Reverses the order of the items in this list.*/
  public YearMonthDurationList reverse() {
    getUntypedList().reverse();
    return this;
  }
  
  public void set(final int index, final YearMonthDuration item) {
    getUntypedList().set(index, item);
  }
  
  /**Creates a list of {@link YearMonthDuration YearMonthDuration}s from an existing generic list.  The list contents are shared with the entries of {@code list} (not copied !).*/
  public static YearMonthDurationList share(final List<YearMonthDuration> list) {
    // Wraps the Java list in a GenericList, turns it into an Any list, then filters it through
    // share(ListBase).
    return share((new GenericList(list)).toAnyList());
  }
  
  /**Creates a list of {@link YearMonthDuration YearMonthDuration}s from an {@link Any Any} list.  The list contents are shared with the entries of {@code list} (not copied !).*/
  public static YearMonthDurationList share(final ListBase list) {
    // Keeps only the items that are YearMonthDurations, in their original order.
    final UntypedList items = list.getUntypedList();
    final int n = items.length();
    // The capacity is the source length; a filtered result may hold fewer items.
    final YearMonthDurationList result = new YearMonthDurationList(n);
    // Becomes true as soon as one item is not a YearMonthDuration. It is then passed to shareWith,
    // so sharing can tell a filtered result from an exact one.
    boolean replace = false;
    for (int i = 0; i < n; i += 1) {
      final Object item = items.get(i);
      if (item instanceof YearMonthDuration) {
        final YearMonthDuration duration = (YearMonthDuration) item;
        result.add(duration);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }
  
  /**Removes the first item from this list and returns it.*/
  public YearMonthDuration shift() {
    return Any_as_xscript_data_YearMonthDuration.cast(getUntypedList().shift());
  }
  
  /**Returns a copy of a sub-list.*/
  public YearMonthDurationList slice(final int start) {
    return slice(start, Integer.MAX_VALUE);
  }
  
  /**Returns a copy of a sub-list.*/
  public YearMonthDurationList slice(final int from, final int to) {
    final UntypedList list = getUntypedList();
    // startRange and endRange turn from and to into list bounds; the new list is sized to end -
    // start. For example, from 2 and to 5 gives capacity 3.
    final int start = list.startRange(from);
    final int end = list.endRange(to);
    final YearMonthDurationList result = new YearMonthDurationList(end - start);
    result.getUntypedList().addRange(list, start, end);
    return result;
  }
  
  /**Sorts the items in this list in place and returns this list.*/
  public YearMonthDurationList sort() {
    getUntypedList().sort();
    return this;
  }
  
  /**
   * Each call builds a new GenericList over this list. iterator() depends on this for every
   * iteration.
   */
  public List<YearMonthDuration> toGeneric() {
    return new GenericList<YearMonthDuration>(this);
  }
  
  /**Inserts an item at the beginning of this list.*/
  public int unshift(final YearMonthDuration item) {
    return getUntypedList().unshift(item);
  }
}
