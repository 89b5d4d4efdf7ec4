/*
 * A typed list of MethodWriter over the untyped list kept by ListBase: writes go straight to the
 * untyped list, and reads cast each element back through Any_as_compiler_MethodWriter. Copying,
 * slicing and filtering each build a new list, while share and from build a typed list from
 * another list.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

public class MethodWriterList extends com.sap.xscript.data.ListBase implements Iterable<MethodWriter>
{
    public MethodWriterList()
    {
        this(4);
    }

    public MethodWriterList(int capacity)
    {
        super(capacity);
    }

    public final void add(MethodWriter item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(MethodWriterList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final MethodWriterList addThis(MethodWriter item)
    {
        this.add(item);
        return this;
    }

    public final MethodWriterList copy()
    {
        // Slicing from index 0 to the end gives a new list with the same elements.
        return this.slice(0);
    }

    public final MethodWriterList filter(Function1<MethodWriter, Boolean> predicate)
    {
        int n = this.length();

        // The capacity is only a starting size, capped at 4; the result grows as matching items
        // are added.
        if (n > 4)
        {
            n = 4;
        }

        MethodWriterList result = new MethodWriterList(n);

        for (MethodWriter item : this)
        {
            if (predicate.call(item)) result.add(item);
        }

        return result;
    }

    public final MethodWriter first()
    {
        return Any_as_compiler_MethodWriter.cast(getUntypedList().first());
    }

    public static MethodWriterList from(List<MethodWriter> list)
    {
        // Wraps the Java list in a GenericList, takes its untyped form, and passes it through
        // share.
        return MethodWriterList.share(new GenericList(list).toAnyList());
    }

    public final MethodWriter get(int index)
    {
        return Any_as_compiler_MethodWriter.cast(getUntypedList().get(index));
    }

    public final boolean includes(MethodWriter item)
    {
        // indexOf returns -1 when the item is absent, so includes is false then.
        return this.indexOf(item) != -1;
    }

    public final int indexOf(MethodWriter item)
    {
        return this.indexOf(item, 0);
    }

    public final int indexOf(MethodWriter item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, MethodWriterList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, MethodWriter item)
    {
        getUntypedList().insertAt(index, item);
    }

    // Generics support
    @Override
    public Iterator<MethodWriter> iterator()
    {
        // A new GenericList is wrapped around this list on each call, and its iterator is
        // returned.
        return this.toGeneric().iterator();
    }

    public final MethodWriter last()
    {
        return Any_as_compiler_MethodWriter.cast(getUntypedList().last());
    }

    public final int lastIndexOf(MethodWriter item)
    {
        // Integer.MAX_VALUE as start places no upper index limit on the backward search.
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(MethodWriter item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static MethodWriterList of(MethodWriter... items)
    {
        MethodWriterList result = new MethodWriterList(items.length);

        for (MethodWriter item : items)
        {
            result.add(item);
        }

        return result;
    }

    public final void set(int index, MethodWriter item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Copies every element that is a MethodWriter into a new list, in order; replace records
     * whether any element was skipped, and is passed with the source to shareWith.
     */
    public static MethodWriterList share(com.sap.xscript.data.ListBase list)
    {
        com.sap.xscript.core.UntypedList items = list.getUntypedList();
        int n = items.length();
        MethodWriterList result = new MethodWriterList(n);
        boolean replace = false;

        for (int i = 0; i < n; i++)
        {
            Object item = items.get(i);

            if (item instanceof MethodWriter)
            {
                result.add((MethodWriter)item);
            }
            else
            {
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    public final MethodWriter single()
    {
        return Any_as_compiler_MethodWriter.cast(getUntypedList().single());
    }

    public final MethodWriterList slice(int start)
    {
        return this.slice(start, Integer.MAX_VALUE);
    }

    public final MethodWriterList slice(int start, int end)
    {
        com.sap.xscript.core.UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        // startRange and endRange turn the requested bounds into indices; the new list is sized to
        // the span and filled with that range.
        MethodWriterList result = new MethodWriterList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    /**
     * A shared instance created with Integer.MIN_VALUE as capacity, as MethodWriterMap.empty is.
     */
    public static final MethodWriterList empty = new MethodWriterList(Integer.MIN_VALUE);

    public List<MethodWriter> toGeneric()
    {
        return new GenericList(this);
    }
}
