/*
 * A list typed to CustomPath, built on ListBase's untyped storage. Each typed member delegates to
 * getUntypedList and casts read results back with Any_as_data_CustomPath.cast. copy, filter and
 * slice return new lists. share wraps another ListBase and reports whether it held items of other
 * types. Iteration goes through a GenericList view of this list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class CustomPathList extends ListBase
    implements Iterable<CustomPath>
{
    public CustomPathList()
    {
        this(4);
    }

    public CustomPathList(int sizeHint)
    {
        super(sizeHint);
    }

    public final void add(CustomPath item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(CustomPathList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final CustomPathList addThis(CustomPath item)
    {
        add(item);
        return this;
    }

    public final CustomPathList copy()
    {
        return slice(0);
    }

    /**
     * The capacity hint is capped at 4 however long the source is, so a ten-item list starts its
     * result at 4. The predicate's Boolean is unboxed, so a null result throws
     * NullPointerException.
     */
    public final CustomPathList filter(Function1<CustomPath, Boolean> predicate)
    {
      int size = length();
      if (size > 4)
      {
        size = 4;
      }
      CustomPathList result = new CustomPathList(size);
      CustomPathList list = this;
      // The length is read once, so the loop visits the items present when filtering starts.
      int count = list.length();
      for (int index = 0; index < count; index++)
      {
        CustomPath item = list.get(index);
        if (predicate.call(item).booleanValue())
        {
          result.add(item);
        }
      }
      return result;
    }

    public final CustomPath first()
    {
        return Any_as_data_CustomPath.cast(getUntypedList().first());
    }

    /**
     * The java.util list is first wrapped in a GenericList and converted to an untyped list, then
     * passed through share.
     */
    public static CustomPathList from(List<CustomPath> list)
    {
        return CustomPathList.share(new GenericList<CustomPath>(list).toAnyList());
    }

    public final CustomPath get(int index)
    {
        return Any_as_data_CustomPath.cast(getUntypedList().get(index));
    }

    public final boolean includes(CustomPath item)
    {
        return indexOf(item) != -1;
    }

    public final int indexOf(CustomPath item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(CustomPath item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, CustomPathList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, CustomPath item)
    {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<CustomPath> iterator()
    {
        return toGeneric().iterator();
    }

    public final CustomPath last()
    {
        return Any_as_data_CustomPath.cast(getUntypedList().last());
    }

    public final int lastIndexOf(CustomPath item)
    {
        // Integer.MAX_VALUE is passed as the start position, the largest possible index, rather
        // than a real index.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(CustomPath item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static CustomPathList of(CustomPath... rest_items)
    {
        CustomPathList untyped_rest_items = new CustomPathList(rest_items.length);
        for (CustomPath rest_items_item : rest_items)
        {
            untyped_rest_items.add(rest_items_item);
        }
        return untyped_rest_items;
    }

    public final void set(int index, CustomPath item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Only CustomPath items are copied into the result. Any other item sets replace, which is
     * passed to shareWith. For example, three items with one foreign entry give a two-item result
     * and replace true.
     */
    public static CustomPathList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int length = items.length();
        CustomPathList result = new CustomPathList(length);
        boolean replace = false;
        for (int i = 0; i < length; i++)
        {
            Object item = items.get(i);
            if (item instanceof CustomPath)
            {
                CustomPath entry = (CustomPath) item;
                result.add(entry);
            }
            else
            {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final CustomPath single()
    {
        return Any_as_data_CustomPath.cast(getUntypedList().single());
    }

    public final CustomPathList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * startRange and endRange turn the requested bounds into real positions, and the result is
     * sized to their difference. copy relies on slice(0) to take the whole list.
     */
    public final CustomPathList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        int from = list.startRange(start);
        int to = list.endRange(end);
        CustomPathList result = new CustomPathList(to - from);
        result.getUntypedList().addRange(list, from, to);
        return result;
    }

    public List<CustomPath> toGeneric()
    {
        return new GenericList<CustomPath>(this);
    }

    /**
     * The shared empty list is created with an Integer.MIN_VALUE size hint, not with the default
     * hint of 4.
     */
    public static final CustomPathList empty =
        new CustomPathList(Integer.MIN_VALUE);
}
