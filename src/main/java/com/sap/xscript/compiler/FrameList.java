/*
 * FrameList is a Frame-typed view over the untyped list that ListBase holds. Every accessor calls
 * getUntypedList() and, where it returns an item, casts it back to Frame through
 * Any_as_compiler_Frame. New lists come from copy and slice, which copy a normalised index range,
 * from filter, which keeps items the predicate accepts, and from of. The from method turns a
 * java.util.List into an any-list and passes it to share, which keeps only the Frame items and
 * then calls shareWith on the source list. Iteration wraps this list in a GenericList each time an
 * iterator is asked for.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class FrameList extends ListBase implements Iterable<Frame>
{
    /**
     * One shared instance, built by passing Integer.MIN_VALUE as the capacity to ListBase.
     */
    public static final FrameList empty = new FrameList(Integer.MIN_VALUE);

    public FrameList()
    {
        // With no argument the capacity defaults to 4.
        this(4);
    }

    public FrameList(int capacity)
    {
        super(capacity);
    }

    public final void add(Frame item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(FrameList list)
    {
        // The other list's untyped items are appended in their current order, after the items
        // already here.
        getUntypedList().addAll(list.getUntypedList());
    }

    public final FrameList addThis(Frame item)
    {
        this.add(item);
        return this;
    }

    /**
     * The copy starts at index 0, and slice(0) passes Integer.MAX_VALUE as the end, so it runs to
     * the end of the list.
     */
    public final FrameList copy()
    {
        return slice(0);
    }

    public final FrameList filter(Function1<Frame, Boolean> predicate)
    {
        int n = this.length();

        // The result starts with a capacity of at most 4, since the predicate decides how many
        // items are kept.
        if (n > 4)
            n = 4;

        FrameList result = new FrameList(n);
        int count = this.length();

        for (int index = 0; index < count; index++)
        {
            Frame item = this.get(index);

            // The Boolean is unboxed, so a predicate that returns null throws
            // NullPointerException.
            if (predicate.call(item))
                result.add(item);
        }

        return result;
    }

    public final Frame first()
    {
        return Any_as_compiler_Frame.cast(getUntypedList().first());
    }

    public static FrameList from(List<Frame> list)
    {
        // The list is wrapped as a GenericList and converted to an any-list, and share then builds
        // the FrameList from it.
        return share(new GenericList(list).toAnyList());
    }

    public final Frame get(int index)
    {
        return Any_as_compiler_Frame.cast(getUntypedList().get(index));
    }

    public final boolean includes(Frame item)
    {
        // Returns true when indexOf, searching from index 0, finds the item. A result of -1 means
        // it was not found.
        return indexOf(item) != -1;
    }

    public final int indexOf(Frame item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(Frame item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, FrameList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, Frame item)
    {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<Frame> iterator()
    {
        // Each call builds a new GenericList over this list and returns that list's iterator.
        return this.toGeneric().iterator();
    }

    public final Frame last()
    {
        return Any_as_compiler_Frame.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Frame item)
    {
        // Integer.MAX_VALUE as the start makes the search cover the whole list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Frame item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static FrameList of(Frame ...items)
    {
        // The capacity is exactly the number of items, so of(a, b) starts with a capacity of 2.
        FrameList result = new FrameList(items.length);

        for (Frame item : items)
            result.add(item);

        return result;
    }

    public final void set(int index, Frame item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Only Frame items are copied; any other item is skipped and sets replace, which is passed to
     * shareWith.
     */
    public static FrameList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        FrameList result = new FrameList(n);
        boolean replace = false;

        for (int i = 0; i < n; i++)
        {
            Object item = items.get(i);

            if (item instanceof Frame)
            {
                Frame frame = (Frame)item;

                result.add(frame);
            }
            else
                replace = true;
        }

        result.shareWith(list, replace);

        return result;
    }

    public final Frame single()
    {
        return Any_as_compiler_Frame.cast(getUntypedList().single());
    }

    public final FrameList slice(int start)
    {
        // The end of Integer.MAX_VALUE is passed to endRange, which normalises it before any items
        // are copied.
        return slice(start, Integer.MAX_VALUE);
    }

    public final FrameList slice(int start, int end)
    {
        UntypedList list = this.getUntypedList();

        // The bounds are normalised first, so the capacity end - start matches the copied range.
        start = list.startRange(start);
        end = list.endRange(end);

        FrameList result = new FrameList(end - start);

        result.getUntypedList().addRange(list, start, end);

        return result;
    }

    public List<Frame> toGeneric()
    {
        // The Java List view is a GenericList built over this FrameList, and iterator() uses it.
        return new GenericList(this);
    }
}
