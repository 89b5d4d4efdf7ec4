/*
 * Stores ints in the inherited untyped list as IntValue boxes. Each write wraps an int with
 * IntValue.of, and each read unwraps it with IntValue.unwrap, which throws CastException for any
 * element that is not an IntValue. add, insertAt, insertAll and set change this list in place.
 * copy, slice, sorted, filter and toSet build a new list or set and leave this one as it is. share
 * and from build an IntList from another list's contents and pass the source to shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class IntList
    extends ListBase
    implements Iterable<Integer>
{
    public static final IntList empty = new IntList(Integer.MIN_VALUE);

    public IntList()
    {
        this(4);
    }

    public IntList(int capacity)
    {
        super(capacity);
    }

    public final void add(int item)
    {
        getUntypedList().add(IntValue.of(item));
    }

    public final void addAll(IntList list)
    {
        // Appends the other list's boxed elements directly, without unwrapping and rewrapping each
        // int.
        getUntypedList().addAll(list.getUntypedList());
    }

    public final IntList addThis(int item)
    {
        add(item);
        return this;
    }

    public final IntList copy()
    {
        // A slice from index 0 to the end gives the copy its own untyped list.
        return slice(0);
    }

    public final IntList filter(Function1<Integer, Boolean> predicate)
    {
        IntList result;

        {
            int n = length();

            // The number of matches is not known in advance, so at most 4 slots are reserved. A
            // 10-item list starts the result at capacity 4, and a 2-item list starts it at 2.
            if (n > 4)
            {
                n = 4;
            }

            result = new IntList(n);
        }

        IntList itemList = this;
        int itemCount = itemList.length();

        for (int itemIndex = 0; itemIndex < itemCount; itemIndex += 1)
        {
            int item = itemList.get(itemIndex);

            if (predicate.call(item))
            {
                result.add(item);
            }
        }

        return result;
    }

    public final int first()
    {
        return IntValue.unwrap(getUntypedList().first());
    }

    public static IntList from(List<Integer> list)
    {
        // Wraps the java List with GenericList.OfInt, converts it to an untyped list, and hands
        // that to share.
        return share(new GenericList.OfInt(list).toAnyList());
    }

    public final int get(int index)
    {
        return IntValue.unwrap(getUntypedList().get(index));
    }

    public final boolean includes(int item)
    {
        // -1 is what the untyped indexOf returns when there is no match.
        return indexOf(item) != -1;
    }

    public final int indexOf(int item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(int item, int start)
    {
        return getUntypedList().indexOf(IntValue.of(item), start);
    }

    public final void insertAll(int index, IntList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, int item)
    {
        getUntypedList().insertAt(index, IntValue.of(item));
    }

    @Override
    public Iterator<Integer> iterator()
    {
        // Each call builds a new GenericList.OfInt view and iterates that view.
        return toGeneric().iterator();
    }

    public final int last()
    {
        return IntValue.unwrap(getUntypedList().last());
    }

    public final int lastIndexOf(int item)
    {
        // Passing Integer.MAX_VALUE as start leaves it to the untyped list to decide where the
        // backward search begins.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(int item, int start)
    {
        return getUntypedList().lastIndexOf(IntValue.of(item), start);
    }

    public static IntList of(int... items)
    {
        IntList restItems;

        {
            restItems = new IntList(items.length);

            for (var itemsItem : items)
            {
                restItems.add(itemsItem);
            }
        }

        return restItems;
    }

    public final void set(int index, int item)
    {
        getUntypedList().set(index, IntValue.of(item));
    }

    /**
     * Copies each IntValue element of list into a new IntList sized to the source length. Any
     * other element is left out and sets replace, which shareWith then receives together with the
     * source. For a source holding 1, a non-int value and 3, the result holds 1 and 3, and replace
     * is true.
     */
    public static IntList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        IntList result = new IntList(n);
        boolean replace = false;

        for (int i = 0; i < n; i += 1)
        {
            var item = items.get(i);

            if (item instanceof IntValue)
            {
                int varItem = IntValue.unwrap(item);
                result.add(varItem);
            }
            else
            {
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    public final int single()
    {
        return IntValue.unwrap(getUntypedList().single());
    }

    public final IntList slice(int start)
    {
        // Passing Integer.MAX_VALUE as end lets endRange choose the upper bound.
        return slice(start, Integer.MAX_VALUE);
    }

    public final IntList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        // startRange and endRange turn the requested bounds into the indexes used for the copy,
        // and their difference sets the new list's capacity.
        int varStart = list.startRange(start);
        int varEnd = list.endRange(end);
        IntList result = new IntList(varEnd - varStart);
        result.getUntypedList().addRange(list, varStart, varEnd);

        return result;
    }

    public IntList sorted()
    {
        // Sorts a copy, so the order of this list is unchanged.
        IntList result = copy();
        result.sort();

        return result;
    }

    @Override
    public ListBase toDynamic()
    {
        // Shares this list as a DataValueList whose item type is BasicType.INT.
        return DataValueList.share(this).withItemType(BasicType.INT);
    }

    public List<Integer> toGeneric()
    {
        return new GenericList.OfInt(this);
    }

    public IntSet toSet()
    {
        // Each item goes through IntSet.add, so the resulting set holds this list's values.
        IntSet result = new IntSet(length());
        IntList itemList = this;
        int itemCount = itemList.length();

        for (int itemIndex = 0; itemIndex < itemCount; itemIndex += 1)
        {
            int item = itemList.get(itemIndex);
            result.add(item);
        }

        return result;
    }
}
