package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class YearMonthDurationList extends ListBase implements Iterable<YearMonthDuration>
{

  /**
   * A single shared instance used for every empty result. It is built with the capacity
   * Integer.MIN_VALUE rather than the default of 4.
   */
  public static final YearMonthDurationList empty =
    new YearMonthDurationList(Integer.MIN_VALUE);

  /**
   * Constructs a new, empty list with an initial capacity of 4.
   */
  public YearMonthDurationList()
  {
    this(4);
  }

  /**
   * Constructs a new, empty list with the specified initial capacity.
   */
  public YearMonthDurationList(int capacity)
  {
    super(capacity);
  }

  /**
   * Adds an item to the end of the list.
   */
  public final void add(YearMonthDuration item)
  {
    getUntypedList().add(item);
  }

  /**
   * Adds all items in a list to the end of the list, maintaining their order.
   */
  public final void addAll(YearMonthDurationList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  }

  /**
   * Adds an item to the end of the list and returns a self-reference.
   */
  public final YearMonthDurationList addThis(YearMonthDuration item)
  {
    add(item);
    return this;
  }

  /**
   * Creates a copy with the same items in the same order.
   */
  public final YearMonthDurationList copy()
  {
    // slice(0) runs to the end of the list, so the copy holds every item.
    return slice(0);
  }

  /**
   * Creates a list with the items that match the predicate.
   */
  public final YearMonthDurationList filter(Function1<YearMonthDuration,Boolean> predicate)
  {
    // Copy matching items to result list.
    int n = length();
    // The initial capacity is capped at 4 because a filter may keep few items. For example, a
    // source of 1000 items starts a result with capacity 4, and the result grows only as matches
    // are added.
    if (n > 4)
      n = 4;
    YearMonthDurationList result = new YearMonthDurationList(n);
    YearMonthDurationList item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; item_index++)
    {
      YearMonthDuration item = item_list.get(item_index);
      if (predicate.call(item))
        result.add(item);
    }
    return result;
  }

  /**
   * Returns the first item.
   * The list must not be empty.
   */
  public final YearMonthDuration first()
  {
    return Any_as_data_YearMonthDuration.cast(getUntypedList().first());
  }

  /**
   * Creates a duplicate list with the specified items.
   */
  public static YearMonthDurationList from(List<YearMonthDuration> list)
  {
    // Goes through share, so null entries and entries that are not YearMonthDuration are left out
    // of the result.
    return share(new GenericList<>(list).toAnyList());
  }

  /**
   * Returns the n-th item.
   * The index must be within bounds.
   */
  public final YearMonthDuration get(int index)
  {
    return Any_as_data_YearMonthDuration.cast(getUntypedList().get(index));
  }

  /**
   * Returns true if the list contains the specified item.
   */
  public final boolean includes(YearMonthDuration item)
  {
    // Depends on indexOf returning -1 when the item is absent.
    return indexOf(item) != -1;
  }

  /**
   * Returns the position of the first occurrence of the specified item,
   * or -1 if the item is not found.
   */
  public final int indexOf(YearMonthDuration item)
  {
    return indexOf(item, 0);
  }

  /**
   * Returns the position of the first occurrence of the specified item,
   * starting at the specified position, or -1 if the item is not found.
   */
  public final int indexOf(YearMonthDuration item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }

  /**
   * Inserts all items from a list at the specified position.
   * The first inserted item will have that index.
   */
  public final void insertAll(int index, YearMonthDurationList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /**
   * Inserts an item at the specified position.
   * The inserted item will have that index.
   */
  public final void insertAt(int index, YearMonthDuration item)
  {
    getUntypedList().insertAt(index, item);
  }

  /* Returns an iterator over the list items. */
  @Override
  public Iterator<YearMonthDuration> iterator()
  {
    // Iterates through a fresh generic view of this list on each call.
    return toGeneric().iterator();
  }

  /**
   * Returns the last item.
   * The list must not be empty.
   */
  public final YearMonthDuration last()
  {
    return Any_as_data_YearMonthDuration.cast(getUntypedList().last());
  }

  /**
   * Returns the position of the last occurrence of the specified item,
   * or -1 if the item is not found.
   */
  public final int lastIndexOf(YearMonthDuration item)
  {
    // A start of Integer.MAX_VALUE makes the backward search begin at the end of the list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /**
   * Returns the position of the last occurrence of the specified item,
   * searching backwards from the specified position, or -1 if the item is not found.
   */
  public final int lastIndexOf(YearMonthDuration item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }

  /**
   * Creates a list with the specified items.
   */
  public static YearMonthDurationList of(YearMonthDuration... items)
  {
    // The capacity equals the argument count, so adding the items needs no growth.
    YearMonthDurationList rest_items = new YearMonthDurationList(items.length);
    for (YearMonthDuration items_item : items)
    {
      rest_items.add(items_item);
    }
    return rest_items;
  }

  /**
   * Stores a new item at the specified position.
   */
  public final void set(int index, YearMonthDuration item)
  {
    getUntypedList().set(index, item);
  }

  /**
   * Creates a new list with the items of a data list that are of this type,
   * and shares it with the data list.
   */
  public static YearMonthDurationList share(ListBase list)
  {
    // Only YearMonthDuration items are kept, in their original order. A null item fails instanceof
    // and is dropped like any other type. For example, [d1, "x", d2] gives [d1, d2] with replace
    // set to true.
    UntypedList items = list.getUntypedList();
    int n = items.length();
    YearMonthDurationList result = new YearMonthDurationList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++)
    {
      Object item = items.get(i);
      if (item instanceof YearMonthDuration)
      {
        YearMonthDuration var_item = (YearMonthDuration)item;
        result.add(var_item);
      }
      else
      {
        replace = true;
      }
    }
    // replace is true when at least one item was dropped, and it is passed to shareWith along with
    // the source list.
    result.shareWith(list, replace);
    return result;
  }

  /**
   * Returns the single item.
   * The list must contain only one item.
   */
  public final YearMonthDuration single()
  {
    return Any_as_data_YearMonthDuration.cast(getUntypedList().single());
  }

  /**
   * Creates a new list starting at the specified position that contains all items to
   * the end of the list.
   */
  public final YearMonthDurationList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Creates a new list containing items from the specified range.
   * The end is not included.
   */
  public final YearMonthDurationList slice(int start, int end)
  {
    UntypedList list = getUntypedList();
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    // The capacity is the length of the normalized range, so addRange does not need to grow the
    // list.
    YearMonthDurationList result = new YearMonthDurationList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;
  }

  @Override
  public ListBase toDynamic()
  {
    // Shares the items with a DataValueList and tags it with the year-month-duration item type.
    return DataValueList.share(this).withItemType(BasicType.YEAR_MONTH_DURATION);
  }

  public List<YearMonthDuration> toGeneric()
  {
    return new GenericList<>(this);
  }

}
