/*
 * Typed list of MimePart built on the untyped storage of ListBase. Each accessor delegates to
 * getUntypedList() and casts single results back with Any_as_http_MimePart. Slicing, filtering and
 * of build new lists, while share builds one from another ListBase and hands it to shareWith.
 * Iteration goes through a GenericList view created by toGeneric.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class MimePartList extends ListBase
    implements
      Iterable<MimePart>
{

  public static final MimePartList empty = new MimePartList(Integer.MIN_VALUE);

  public MimePartList()
  {
    super(4);

  }

  public MimePartList(final int capacity)
  {
    super(capacity);

  }

  public final void add(final MimePart item)
  {
    this.getUntypedList().add(item);
  }

  public final void addAll(final MimePartList items)
  {
    this.getUntypedList().addAll(items.getUntypedList());
  }

  public final MimePartList addThis(final MimePart item)
  {
    this.add(item);
    return this;
  }

  public final MimePartList copy()
  {
    // Slices the whole range into a new list that holds the same elements.
    return slice(0);
  }

  /**
   * The capacity is only a starting size, capped at 4, so a list of 10 starts the result at
   * capacity 4. Matching items keep their order.
   */
  public final MimePartList filter(
      final Function1<MimePart, Boolean> predicate)
  {
    int length = this.length();
    if (length > 4)
    {
      length = 4;
    }
    MimePartList result = new MimePartList(length);
    MimePartList list = this;
    int n = list.length();
    {
      int i = 0;
      while (i < n)
      {
        MimePart item = list.get(i);
        if (predicate.call(item).booleanValue())
        {
          result.add(item);
        }
        i = i + 1;
      }
    }
    return result;
  }

  public final MimePart first()
  {
    return Any_as_http_MimePart.cast(this.getUntypedList().first());
  }

  /**
   * Wraps the Java list in a GenericList and converts it with toAnyList, then passes the result
   * through share.
   */
  public static MimePartList from(final List<MimePart> items)
  {
    return share(new GenericList<MimePart>(items).toAnyList());
  }

  public final MimePart get(final int index)
  {
    return Any_as_http_MimePart.cast(this.getUntypedList().get(index));
  }

  public final boolean includes(final MimePart item)
  {
    return indexOf(item) != -1;
  }

  public final int indexOf(final MimePart search)
  {
    return indexOf(search, 0);
  }

  public final int indexOf(final MimePart search, final int start)
  {
    return this.getUntypedList().indexOf(search, start);
  }

  public final void insertAll(final int index, final MimePartList items)
  {
    this.getUntypedList().insertAll(index, items.getUntypedList());
  }

  public final void insertAt(final int index, final MimePart item)
  {
    this.getUntypedList().insertAt(index, item);
  }

  @Override
  public Iterator<MimePart> iterator()
  {
    // Builds a new GenericList view on each call.
    return this.toGeneric().iterator();
  }

  public final MimePart last()
  {
    return Any_as_http_MimePart.cast(this.getUntypedList().last());
  }

  public final int lastIndexOf(final MimePart search)
  {
    return lastIndexOf(search, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(final MimePart search, final int start)
  {
    return this.getUntypedList().lastIndexOf(search, start);
  }

  /**
   * Capacity matches the number of arguments exactly.
   */
  public static MimePartList of(final MimePart... items)
  {
    MimePartList rest_items = new MimePartList(items.length);
    for (MimePart item : items)
    {
      rest_items.add(item);
    }
    return rest_items;
  }

  public final void set(int index, final MimePart item)
  {
    this.getUntypedList().set(index, item);
  }

  /**
   * Copies each MimePart element into the result. Any element that is not a MimePart is left out
   * of the copy and only sets replace, which is then passed with the source to shareWith.
   */
  public static MimePartList share(final ListBase exotic)
  {
    UntypedList items = exotic.getUntypedList();
    int n = items.length();
    MimePartList result = new MimePartList(n);
    boolean replace = false;
    {
      int i = 0;
      while (i < n)
      {
        Object item = items.get(i);
        if (item instanceof MimePart)
        {
          MimePart mimePart = (MimePart) item;
          result.add(mimePart);
        }
        else
        {
          replace = true;
        }
        i = i + 1;
      }
    }
    result.shareWith(exotic, replace);
    return result;
  }

  public final MimePart single()
  {
    return Any_as_http_MimePart.cast(this.getUntypedList().single());
  }

  public final MimePartList slice(final int start)
  {
    // Integer.MAX_VALUE is used as the end, so slicing runs from start through the remaining
    // elements.
    return slice(start, Integer.MAX_VALUE);
  }

  public final MimePartList slice(final int start, final int end)
  {
    UntypedList list = this.getUntypedList();
    // startRange and endRange turn start and end into the bounds low and high. The result is sized
    // to high - low and filled by a single addRange.
    int low = list.startRange(start);
    int high = list.endRange(end);
    MimePartList result = new MimePartList(high - low);
    result.getUntypedList().addRange(list, low, high);
    return result;
  }

  public List<MimePart> toGeneric()
  {
    // GenericList view over this list; iterator depends on it.
    return new GenericList<MimePart>(this);
  }

}
