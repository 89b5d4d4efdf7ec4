/*
 * Gives a typed view over ListBase's untyped storage for GlobalDateTime items. Writes go straight
 * to getUntypedList(), and reads cast each stored object back through Any_as_data_GlobalDateTime.
 * slice produces copies, share adopts another list's storage through shareWith, and toDynamic and
 * toGeneric wrap the same items as a DataValueList or a java.util.List.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

// A List with items of data type GlobalDateTime, referenced by numerical index.
public class GlobalDateTimeList
extends ListBase
implements Iterable<GlobalDateTime>
{
public GlobalDateTimeList()
{
    this(4);
}

public GlobalDateTimeList(int capacity)
{
    super(capacity);
}

public final void add(GlobalDateTime item)
{
    getUntypedList().add(item);
}

public final void addAll(GlobalDateTimeList list)
{
    getUntypedList().addAll(list.getUntypedList());
}

public final GlobalDateTimeList addThis(GlobalDateTime item)
{
    add(item);
    return this;
}

/**
 * slice(0) copies every item into a new list.
 */
public final GlobalDateTimeList copy()
{
    return slice(0);
}

/**
 * Caps the initial capacity at 4 rather than sizing for every item, since the number kept is
 * unknown. Items keep their order.
 */
public final GlobalDateTimeList filter(Function1<GlobalDateTime, Boolean> predicate)
{
    int n = length();
    if (n > 4)
    {
        n = 4;
    }
    GlobalDateTimeList result = new GlobalDateTimeList(n);
    GlobalDateTimeList item_list = this;
    {
        int item_count = item_list.length();

        for (int item_index = 0; item_index < item_count; item_index++)
        {
            GlobalDateTime item = item_list.get(item_index);
            if (predicate.call(item))
            {
                result.add(item);
            }
        }
    }

    return result;
}

public final GlobalDateTime first()
{
    return Any_as_data_GlobalDateTime.cast(getUntypedList().first());
}

/**
 * Wraps the Java list, then lets share adopt it and check each item's type.
 */
public static GlobalDateTimeList from(List<GlobalDateTime> list)
{
    return share(new GenericList<GlobalDateTime>(list).toAnyList());
}

public final GlobalDateTime get(int index)
{
    return Any_as_data_GlobalDateTime.cast(getUntypedList().get(index));
}

public final boolean includes(GlobalDateTime item)
{
    return indexOf(item) != -1;
}

public final int indexOf(GlobalDateTime item)
{
    return indexOf(item, 0);
}

public final int indexOf(GlobalDateTime item, int start)
{
    return getUntypedList().indexOf(item, start);
}

public final void insertAll(int index, GlobalDateTimeList list)
{
    getUntypedList().insertAll(index, list.getUntypedList());
}

public final void insertAt(int index, GlobalDateTime item)
{
    getUntypedList().insertAt(index, item);
}

@Override public Iterator<GlobalDateTime> iterator()
{
    return toGeneric().iterator();
}

public final GlobalDateTime last()
{
    return Any_as_data_GlobalDateTime.cast(getUntypedList().last());
}

public final int lastIndexOf(GlobalDateTime item)
{
    // Passes Integer.MAX_VALUE as the start so the search covers the whole list, leaving the
    // clamping to the untyped list.
    return lastIndexOf(item, Integer.MAX_VALUE);
}

public final int lastIndexOf(GlobalDateTime item, int start)
{
    return getUntypedList().lastIndexOf(item, start);
}

public static GlobalDateTimeList of(GlobalDateTime... items)
{
    GlobalDateTimeList rest_items = new GlobalDateTimeList(items.length);
    for (GlobalDateTime items_item : items)
    {
        rest_items.add(items_item);
    }
    return rest_items;
}

public final void set(int index, GlobalDateTime item)
{
    getUntypedList().set(index, item);
}

/**
 * Copies the items that are GlobalDateTime and skips the rest, including nulls, which fail
 * instanceof. replace records whether anything was skipped, and shareWith receives that flag.
 */
public static GlobalDateTimeList share(ListBase list)
{
    UntypedList items = list.getUntypedList();
    int n = items.length();

    GlobalDateTimeList result = new GlobalDateTimeList(n);
    boolean replace = false;

    for (int i = 0; i < n; i++)
    {
        Object item = items.get(i);

        if (item instanceof GlobalDateTime)
        {
            GlobalDateTime typedItem = (GlobalDateTime)item;
            result.add(typedItem);
        }
        else
        {
            replace = true;
        }
    }
    result.shareWith(list, replace);
    return result;
}

public final GlobalDateTime single()
{
    return Any_as_data_GlobalDateTime.cast(getUntypedList().single());
}

public final GlobalDateTimeList slice(int start)
{
    return slice(start, Integer.MAX_VALUE);
}

/**
 * startRange and endRange turn the requested bounds into indexes within the list, and the new
 * list's capacity matches the copied range exactly.
 */
public final GlobalDateTimeList slice(int start, int end)
{
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);

    GlobalDateTimeList result = new GlobalDateTimeList(endIndex - startIndex);

    result.getUntypedList().addRange(list, startIndex, endIndex);

    return result;
}

/**
 * Shares this list's items with a DataValueList tagged with the GLOBAL_DATE_TIME item type.
 */
@Override public ListBase toDynamic()
{
    return DataValueList
        .share(this)
        .withItemType(BasicType.GLOBAL_DATE_TIME);
}

public List<GlobalDateTime> toGeneric()
{
    return new GenericList<GlobalDateTime>(this);
}

/**
 * A single shared instance; ListBase interprets its capacity argument.
 */
public static final GlobalDateTimeList empty = new GlobalDateTimeList(Integer.MIN_VALUE);
}
