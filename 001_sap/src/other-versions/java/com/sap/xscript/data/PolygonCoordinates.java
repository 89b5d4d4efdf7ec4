/*
 * A typed list of MultiPointCoordinates rings that stores its items in the UntypedList inherited
 * from ListBase and casts them back on every read. Mutators such as add, addAll, reverse and sort
 * return this so calls can be chained. share builds a typed view over another list, and slice and
 * copy produce independent lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PolygonCoordinates extends ListBase implements Iterable<MultiPointCoordinates>
{
    public PolygonCoordinates()
    {
        this(4);
    }

    public PolygonCoordinates(int n)
    {
        super(n);
    }

    /**
     * Adds to the end of the untyped storage and returns this list, not the new length; push is
     * the variant that returns an int.
     */
    public PolygonCoordinates add(MultiPointCoordinates item)
    {
        getUntypedList().add(item);
        return this;
    }

    public PolygonCoordinates addAll(PolygonCoordinates list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /**
     * Copies by slicing from index 0 with the default end of Integer.MAX_VALUE, so the result is a
     * new list over the same item objects.
     */
    public PolygonCoordinates copy()
    {
        return slice(0);
    }

    public MultiPointCoordinates first()
    {
        return Any_as_xscript_data_MultiPointCoordinates.cast(getUntypedList().first());
    }

    public MultiPointCoordinates get(int index)
    {
        return Any_as_xscript_data_MultiPointCoordinates.cast(getUntypedList().get(index));
    }

    /**
     * Searches from index 0, so any match anywhere in the list gives true.
     */
    public boolean includes(MultiPointCoordinates item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(MultiPointCoordinates item)
    {
        return this.indexOf(item, 0);
    }

    public int indexOf(MultiPointCoordinates item, int fromIndex)
    {
        return getUntypedList().indexOf(item, fromIndex);
    }

    public void insert(int index, MultiPointCoordinates item)
    {
        getUntypedList().insert(index, item);
    }

    public void insertAll(int index, PolygonCoordinates list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Builds a fresh GenericList wrapper on each call and iterates that.
     */
    @Override
    public Iterator<MultiPointCoordinates> iterator()
    {
        return this.toGeneric().iterator();
    }

    public MultiPointCoordinates last()
    {
        return Any_as_xscript_data_MultiPointCoordinates.cast(getUntypedList().last());
    }

    public int lastIndexOf(MultiPointCoordinates item)
    {
        // Integer.MAX_VALUE is the starting point, so the backward search begins from the far end
        // as the untyped list bounds it.
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(MultiPointCoordinates item, int fromIndex)
    {
        return getUntypedList().lastIndexOf(item, fromIndex);
    }

    public MultiPointCoordinates pop()
    {
        return Any_as_xscript_data_MultiPointCoordinates.cast(getUntypedList().pop());
    }

    public int push(MultiPointCoordinates item)
    {
        return getUntypedList().push(item);
    }

    public PolygonCoordinates reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, MultiPointCoordinates item)
    {
        getUntypedList().set(index, item);
    }

    public static PolygonCoordinates share(List<MultiPointCoordinates> that)
    {
        return share(new GenericList<>(that).toAnyList());
    }

    /**
     * Walks the source list once and copies only the elements that are MultiPointCoordinates
     * instances; any other element, null included since instanceof is false for null, is skipped
     * and sets needsCheck. For example, a three-element source with one string gives a two-item
     * list and needsCheck true. The flag and source then go to shareWith.
     */
    public static PolygonCoordinates share(ListBase that)
    {
        UntypedList underlying = that.getUntypedList();
        int count = underlying.length();

        PolygonCoordinates list = new PolygonCoordinates(count);
        boolean needsCheck = false;

        for (int i = 0; i < count; i++)
        {
            Object obj = underlying.get(i);
            if (obj instanceof MultiPointCoordinates)
            {
                MultiPointCoordinates sub = (MultiPointCoordinates) obj;
                list.add(sub);
            }
            else
            {
                needsCheck = true;
            }
        }

        list.shareWith(that, needsCheck);
        return list;
    }

    public MultiPointCoordinates shift()
    {
        return Any_as_xscript_data_MultiPointCoordinates.cast(getUntypedList().shift());
    }

    public PolygonCoordinates slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Both ends are first normalised through startRange and endRange, and the new list is sized to
     * exactly end minus start before addRange copies that span.
     */
    public PolygonCoordinates slice(int start, int end)
    {
        UntypedList underlying = getUntypedList();
        start = underlying.startRange(start);
        end = underlying.endRange(end);

        PolygonCoordinates slice = new PolygonCoordinates(end - start);
        slice.getUntypedList().addRange(underlying, start, end);
        return slice;
    }

    public PolygonCoordinates sort()
    {
        getUntypedList().sort();
        return this;
    }

    public List<MultiPointCoordinates> toGeneric()
    {
        return new GenericList<>(this);
    }

    public int unshift(MultiPointCoordinates item)
    {
        return getUntypedList().unshift(item);
    }

    /**
     * Built with the Integer.MIN_VALUE capacity, the same value that SetBase maps to an EmptySet
     * instead of a sized set.
     */
    public static final PolygonCoordinates empty = new PolygonCoordinates(Integer.MIN_VALUE);
}
