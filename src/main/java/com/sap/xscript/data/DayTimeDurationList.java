/*
 * Stores DayTimeDuration values in a typed list on top of ListBase's untyped storage. Every typed
 * method delegates to getUntypedList(). Reads pass each item through
 * Any_as_data_DayTimeDuration.cast. Conversions to other list forms go through share, toGeneric
 * and toDynamic.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DayTimeDurationList extends ListBase implements Iterable<DayTimeDuration>
{

  public static final DayTimeDurationList empty = new DayTimeDurationList(Integer.MIN_VALUE);

  public DayTimeDurationList()
  {
    this(4);
  }

  public DayTimeDurationList(final int capacity)
  {
    super(capacity);
  }

  public final void add(final DayTimeDuration item)
  {
    getUntypedList().add(item);
  }

  public final void addAll(final DayTimeDurationList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final DayTimeDurationList addThis(final DayTimeDuration item)
  {
    add(item);
    return this;
  }

  public final DayTimeDurationList copy()
  {
    return slice(0);
  }

  /**
   * Returns a new list holding the items for which the predicate returns true, in their original
   * order. The predicate is called once for each item. The starting capacity is capped at 4, so a
   * 100-item list starts its result with room for 4.
   */
  public final DayTimeDurationList filter(final Function1<DayTimeDuration, Boolean> predicate)
  {
    int n = length();
    if (n > 4)
    {
      n = 4;
    }
    final DayTimeDurationList result = new DayTimeDurationList(n);
    final DayTimeDurationList item_list = this;
    for (int item_index = 0, item_count = item_list.length(); item_index < item_count; item_index++)
    {
      final DayTimeDuration item = item_list.get(item_index);
      if (predicate.call(item))
      {
        result.add(item);
      }
    }
    return result;
  }

  public final DayTimeDuration first()
  {
    return Any_as_data_DayTimeDuration.cast(getUntypedList().first());
  }

  /**
   * Wraps the Java list with GenericList, then goes through share. Any item that is not a
   * DayTimeDuration is therefore left out of the typed view.
   */
  public static DayTimeDurationList from(final List<DayTimeDuration> list)
  {
    return DayTimeDurationList.share(new GenericList<>(list).toAnyList());
  }

  public final DayTimeDuration get(final int index)
  {
    return Any_as_data_DayTimeDuration.cast(getUntypedList().get(index));
  }

  public final boolean includes(final DayTimeDuration item)
  {
    return indexOf(item) != -1;
  }

  public final int indexOf(final DayTimeDuration item)
  {
    return indexOf(item, 0);
  }

  public final int indexOf(final DayTimeDuration item, final int start)
  {
    // Searching begins at position start. The single-argument overload starts at 0 and returns -1
    // when nothing is found, which includes relies on.
    return getUntypedList().indexOf(item, start);
  }

  public final void insertAll(final int index, final DayTimeDurationList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(final int index, final DayTimeDuration item)
  {
    getUntypedList().insertAt(index, item);
  }

  @Override
  public Iterator<DayTimeDuration> iterator()
  {
    return toGeneric().iterator();
  }

  public final DayTimeDuration last()
  {
    return Any_as_data_DayTimeDuration.cast(getUntypedList().last());
  }

  public final int lastIndexOf(final DayTimeDuration item)
  {
    // Passes Integer.MAX_VALUE as the start so that the backward search is not limited by a start
    // position.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(final DayTimeDuration item, final int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }

  public static DayTimeDurationList of(final DayTimeDuration... items)
  {
    final DayTimeDurationList rest_items = new DayTimeDurationList(items.length);
    for (int items_index = 0, items_count = items.length; items_index < items_count; items_index++)
    {
      final DayTimeDuration items_item = items[items_index];
      rest_items.add(items_item);
    }
    return rest_items;
  }

  public final void set(final int index, final DayTimeDuration item)
  {
    getUntypedList().set(index, item);
  }

  /**
   * Copies only the items that are DayTimeDuration instances into the new list. If any item has a
   * different type, replace is set to true before the result is tied to the source through
   * shareWith. For example, a source of [duration, string] gives a one-item result with replace
   * set to true.
   */
  public static DayTimeDurationList share(final ListBase list)
  {
    final UntypedList items = list.getUntypedList();
    final int n = items.length();
    final DayTimeDurationList result = new DayTimeDurationList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++)
    {
      final Object item = items.get(i);
      if (item instanceof DayTimeDuration)
      {
        final DayTimeDuration dayItem = (DayTimeDuration) item;
        result.add(dayItem);
      }
      else
      {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final DayTimeDuration single()
  {
    return Any_as_data_DayTimeDuration.cast(getUntypedList().single());
  }

  public final DayTimeDurationList slice(final int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * startRange and endRange turn the requested bounds into indexes into this list. The result is
   * sized exactly to the range, and copy uses this overload with start 0.
   */
  public final DayTimeDurationList slice(final int start, final int end)
  {
    final UntypedList list = getUntypedList();
    final int startIndex = list.startRange(start);
    final int endIndex = list.endRange(end);
    final DayTimeDurationList result = new DayTimeDurationList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  @Override
  public ListBase toDynamic()
  {
    // Shares this list's items with a DataValueList whose item type is tagged as
    // DAY_TIME_DURATION.
    return DataValueList.share(this).withItemType(BasicType.DAY_TIME_DURATION);
  }

  public List<DayTimeDuration> toGeneric()
  {
    // Builds a new generic view on every call, and iterator() relies on it for its iterator.
    return new GenericList<>(this);
  }

}
