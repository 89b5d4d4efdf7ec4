/*
 * Stores BigInteger values in the inherited untyped list as IntegerValue boxes. Writes wrap each
 * value with IntegerValue.of, and reads unwrap it with IntegerValue.unwrap, which throws
 * CastException for any element of another kind. add, insertAt, insertAll and set modify this
 * list. copy, slice, sorted and filter return a new list. share and from build a list from another
 * list's contents and link it to that source through shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

public class IntegerList
    extends ListBase
    implements Iterable<BigInteger>
{
    public static final IntegerList empty = new IntegerList(Integer.MIN_VALUE);

    public IntegerList()
    {
        this(4);
    }

    public IntegerList(int capacity)
    {
        super(capacity);
    }

    public final void add(BigInteger item)
    {
        getUntypedList().add(IntegerValue.of(item));
    }

    public final void addAll(IntegerList list)
    {
        // Copies the other list's IntegerValue boxes as they are, with no unwrapping step.
        getUntypedList().addAll(list.getUntypedList());
    }

    public final IntegerList addThis(BigInteger item)
    {
        add(item);
        return this;
    }

    public final IntegerList copy()
    {
        // Slicing from 0 to the end yields an independent list with the same elements.
        return slice(0);
    }

    public final IntegerList filter(Function1<BigInteger, Boolean> predicate)
    {
        IntegerList result;

        {
            int n = length();

            // Since it is unknown how many items will match, the starting capacity is capped at 4.
            // A 7-item list reserves 4 slots, and a 3-item list reserves 3.
            if (n > 4)
            {
                n = 4;
            }

            result = new IntegerList(n);
        }

        IntegerList itemList = this;
        int itemCount = itemList.length();

        for (int itemIndex = 0; itemIndex < itemCount; itemIndex += 1)
        {
            BigInteger item = itemList.get(itemIndex);

            if (predicate.call(item))
            {
                result.add(item);
            }
        }

        return result;
    }

    public final BigInteger first()
    {
        return IntegerValue.unwrap(getUntypedList().first());
    }

    public static IntegerList from(List<BigInteger> list)
    {
        // The java List is wrapped with GenericList.OfInteger and turned into an untyped list
        // before share copies it.
        return share(new GenericList.OfInteger(list).toAnyList());
    }

    public final BigInteger get(int index)
    {
        return IntegerValue.unwrap(getUntypedList().get(index));
    }

    public final boolean includes(BigInteger item)
    {
        // indexOf signals no match with -1.
        return indexOf(item) != -1;
    }

    public final int indexOf(BigInteger item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(BigInteger item, int start)
    {
        // Lookup is by value: the BigInteger is boxed and matched against the stored boxes.
        return getUntypedList().indexOf(IntegerValue.of(item), start);
    }

    public final void insertAll(int index, IntegerList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, BigInteger item)
    {
        getUntypedList().insertAt(index, IntegerValue.of(item));
    }

    @Override
    public Iterator<BigInteger> iterator()
    {
        // Iterates through a GenericList.OfInteger view created on each call.
        return toGeneric().iterator();
    }

    public final BigInteger last()
    {
        return IntegerValue.unwrap(getUntypedList().last());
    }

    public final int lastIndexOf(BigInteger item)
    {
        // With Integer.MAX_VALUE as start, the untyped lastIndexOf decides where the backward
        // search starts.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(BigInteger item, int start)
    {
        return getUntypedList().lastIndexOf(IntegerValue.of(item), start);
    }

    public static IntegerList of(BigInteger... items)
    {
        IntegerList restItems;

        {
            restItems = new IntegerList(items.length);

            for (var itemsItem : items)
            {
                restItems.add(itemsItem);
            }
        }

        return restItems;
    }

    public final void set(int index, BigInteger item)
    {
        getUntypedList().set(index, IntegerValue.of(item));
    }

    /**
     * Copies each IntegerValue element of list into a new IntegerList. Any element of another kind
     * is skipped and flips replace to true, which shareWith receives along with the source. A
     * source of 2, a text value and 9 gives a result of 2 and 9 with replace set.
     */
    public static IntegerList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        IntegerList result = new IntegerList(n);
        boolean replace = false;

        for (int i = 0; i < n; i += 1)
        {
            var item = items.get(i);

            if (item instanceof IntegerValue)
            {
                BigInteger varItem = IntegerValue.unwrap(item);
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

    public final BigInteger single()
    {
        return IntegerValue.unwrap(getUntypedList().single());
    }

    public final IntegerList slice(int start)
    {
        // Uses Integer.MAX_VALUE as end, so endRange settles the actual upper bound.
        return slice(start, Integer.MAX_VALUE);
    }

    public final IntegerList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        // The bounds are normalized first, and their difference is the capacity of the new list.
        int varStart = list.startRange(start);
        int varEnd = list.endRange(end);
        IntegerList result = new IntegerList(varEnd - varStart);
        result.getUntypedList().addRange(list, varStart, varEnd);

        return result;
    }

    public IntegerList sorted()
    {
        // The copy is what gets sorted, so this list keeps its order.
        IntegerList result = copy();
        result.sort();

        return result;
    }

    @Override
    public ListBase toDynamic()
    {
        // Shares this list as a DataValueList with BasicType.INTEGER as its item type.
        return DataValueList.share(this).withItemType(BasicType.INTEGER);
    }

    public List<BigInteger> toGeneric()
    {
        return new GenericList.OfInteger(this);
    }
}
