/*
 * A typed list of GuidValue items, layered on the untyped list held by ListBase. Each method
 * forwards to that untyped list, and reads cast each element back through Any_as_data_GuidValue.
 * Copies are made with slice. Conversions from other lists go through share, which keeps only
 * GuidValue elements and tells shareWith whether any were dropped. toGeneric and iterator expose
 * the contents through a GenericList wrapper over this list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class GuidValueList extends ListBase implements Iterable<com.sap.xscript.data.GuidValue>
{
    /**
     * A shared instance built with a capacity of Integer.MIN_VALUE rather than a real size; that
     * value is handed unchanged to the ListBase constructor.
     */
    public static final GuidValueList empty = new GuidValueList(Integer.MIN_VALUE);
    public GuidValueList()
    {
        this(4);
    }

    public GuidValueList(int capacity)
    {
        super(capacity);
    }

    public final void add(com.sap.xscript.data.GuidValue item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(com.sap.xscript.data.GuidValueList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final com.sap.xscript.data.GuidValueList addThis(com.sap.xscript.data.GuidValue item)
    {
        add(item);
        return this;
    }

    /**
     * A full copy, taken as slice(0), which means from index 0 up to Integer.MAX_VALUE.
     */
    public final com.sap.xscript.data.GuidValueList copy()
    {
        return slice(0);
    }

    public final com.sap.xscript.data.GuidValueList filter(Function1<com.sap.xscript.data.GuidValue, Boolean> predicate)
    {
        // The capacity hint is capped at 4, so a long list with few matches does not reserve room
        // for all of its length.
        int n = length();
        if (n > 4)
        {
            n = 4;
        }
        com.sap.xscript.data.GuidValueList result = new GuidValueList(n);
        com.sap.xscript.data.GuidValueList item_list = this;
        int item_count = item_list.length();
        // Walks the items in order, so matches keep their relative order. For example, filtering
        // [a, b, c] for b or c gives [b, c].
        for (int item_index = 0; item_index < item_count; item_index++)
        {
            com.sap.xscript.data.GuidValue item = item_list.get(item_index);
            if (predicate.call(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    public final com.sap.xscript.data.GuidValue first()
    {
        return com.sap.xscript.data.Any_as_data_GuidValue.cast(getUntypedList().first());
    }

    /**
     * Wraps the Java list in GenericList, converts it with toAnyList and then goes through share,
     * so elements that are not GuidValue are dropped the same way.
     */
    public static com.sap.xscript.data.GuidValueList from(List<com.sap.xscript.data.GuidValue> list)
    {
        return share(new GenericList<com.sap.xscript.data.GuidValue>(list).toAnyList());
    }

    public final com.sap.xscript.data.GuidValue get(int index)
    {
        return com.sap.xscript.data.Any_as_data_GuidValue.cast(getUntypedList().get(index));
    }

    public final boolean includes(com.sap.xscript.data.GuidValue item)
    {
        // A membership test through indexOf from index 0, which returns -1 when the item is
        // absent.
        return indexOf(item) != -1;
    }

    public final int indexOf(com.sap.xscript.data.GuidValue item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(com.sap.xscript.data.GuidValue item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, com.sap.xscript.data.GuidValueList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, com.sap.xscript.data.GuidValue item)
    {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<com.sap.xscript.data.GuidValue> iterator()
    {
        return toGeneric().iterator();
    }

    public final com.sap.xscript.data.GuidValue last()
    {
        return com.sap.xscript.data.Any_as_data_GuidValue.cast(getUntypedList().last());
    }

    public final int lastIndexOf(com.sap.xscript.data.GuidValue item)
    {
        // Passes Integer.MAX_VALUE as the start so the backward search covers the whole list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(com.sap.xscript.data.GuidValue item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static com.sap.xscript.data.GuidValueList of(com.sap.xscript.data.GuidValue ... items)
    {
        // The capacity equals the argument count, and items are added in argument order.
        com.sap.xscript.data.GuidValueList rest_items = new GuidValueList(items.length);
        for (com.sap.xscript.data.GuidValue items_item : items)
        {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, com.sap.xscript.data.GuidValue item)
    {
        getUntypedList().set(index, item);
    }

    public static com.sap.xscript.data.GuidValueList share(ListBase list)
    {
        // Builds a typed copy of another list's contents: each element that is a GuidValue is kept
        // in order, and every other element is skipped. For example, a source of three elements
        // whose middle one is not a GuidValue gives a two-element result and replace = true.
        // shareWith then receives that flag along with the source list.
        UntypedList items = list.getUntypedList();
        int n = items.length();
        com.sap.xscript.data.GuidValueList result = new GuidValueList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++)
        {
            Object item = items.get(i);
            if (item instanceof com.sap.xscript.data.GuidValue)
            {
                com.sap.xscript.data.GuidValue typedItem = (com.sap.xscript.data.GuidValue) item;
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

    public final com.sap.xscript.data.GuidValue single()
    {
        return com.sap.xscript.data.Any_as_data_GuidValue.cast(getUntypedList().single());
    }

    public final com.sap.xscript.data.GuidValueList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public final com.sap.xscript.data.GuidValueList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        // startRange and endRange turn the requested start and end into bounds for this list, so
        // an end of Integer.MAX_VALUE reaches the last element. The result is sized to exactly to
        // - from.
        int from = list.startRange(start);
        int to = list.endRange(end);
        com.sap.xscript.data.GuidValueList result = new GuidValueList(to - from);
        result.getUntypedList().addRange(list, from, to);
        return result;
    }

    @Override
    public ListBase toDynamic()
    {
        // Re-shares the items as a DataValueList tagged with GUID_VALUE as its item type, so
        // dynamic callers still know the element type.
        return DataValueList.share(this).withItemType(BasicType.GUID_VALUE);
    }

    public List<com.sap.xscript.data.GuidValue> toGeneric()
    {
        return new GenericList<com.sap.xscript.data.GuidValue>(this);
    }

}
