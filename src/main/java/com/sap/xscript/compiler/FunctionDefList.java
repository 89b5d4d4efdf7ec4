/*
 * Typed list of FunctionDef items on top of ListBase, where each typed accessor delegates to
 * getUntypedList() and casts results through Any_as_compiler_FunctionDef. share builds a typed
 * list from any ListBase by keeping only FunctionDef elements and then linking it to the source
 * through shareWith, while slice and copy build new lists by range. Iteration and toGeneric go
 * through a GenericList view of this list.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class FunctionDefList extends ListBase implements Iterable<FunctionDef>
{
    /**
     * One static instance used by all callers, created with capacity Integer.MIN_VALUE, which is
     * passed straight to ListBase.
     */
    public static final FunctionDefList empty = new FunctionDefList(Integer.MIN_VALUE);

    public FunctionDefList()
    {
        // Default capacity is 4 items.
        this(4);
    }

    public FunctionDefList(int capacity)
    {
        super(capacity);
    }

    public final void add(FunctionDef item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(FunctionDefList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final FunctionDefList addThis(FunctionDef item)
    {
        add(item);
        return this;
    }

    /**
     * Slicing from 0 with the default end of Integer.MAX_VALUE covers the whole list; the items
     * themselves are not copied.
     */
    public final FunctionDefList copy()
    {
        // Shallow copy
        return slice(0);
    }

    public final FunctionDefList filter(Function1<FunctionDef, Boolean> f)
    {
        FunctionDefList self = this;
        // Initial capacity is the smaller of the current length and 4; the result grows as
        // matching items are added in original order.
        FunctionDefList result = new FunctionDefList(Math.min(length(), 4));
        int count = self.length();
        for(int i=0; i<count; i++)
        {
            FunctionDef item = self.get(i);
            if(f.call(item))
                result.add(item);
        }
        return result;
    }

    public final FunctionDef first()
    {
        return Any_as_compiler_FunctionDef.cast(getUntypedList().first());
    }

    public static FunctionDefList from(List<FunctionDef> list)
    {
        // Wraps the Java list in a GenericList, converts it to a ListBase and passes it through
        // share, so elements that are not FunctionDef are left out.
        return share(new GenericList<FunctionDef>(list).toAnyList());
    }

    public final FunctionDef get(int index)
    {
        return Any_as_compiler_FunctionDef.cast(getUntypedList().get(index));
    }

    public final boolean includes(FunctionDef item)
    {
        return indexOf(item) != -1;
    }

    public final int indexOf(FunctionDef item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(FunctionDef item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, FunctionDefList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, FunctionDef item)
    {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<FunctionDef> iterator()
    {
        return toGeneric().iterator();
    }

    public final FunctionDef last()
    {
        return Any_as_compiler_FunctionDef.cast(getUntypedList().last());
    }

    public final int lastIndexOf(FunctionDef item)
    {
        // Starts from Integer.MAX_VALUE so the backward search covers the whole list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(FunctionDef item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static FunctionDefList of(FunctionDef...items)
    {
        FunctionDefList result = new FunctionDefList(items.length);
        for(FunctionDef item : items)
        {
            result.add(item);
        }
        return result;
    }

    public final void set(int index, FunctionDef item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Copies only the FunctionDef elements of the source in order; found records whether any other
     * element was skipped, and both the source and that flag go to shareWith.
     */
    public static FunctionDefList share(ListBase source)
    {
        boolean found = false;
        UntypedList originalSlice = source.getUntypedList();
        int count = originalSlice.length();
        FunctionDefList result = new FunctionDefList(count);
        for(int i=0; i<count; i++)
        {
            Object any = originalSlice.get(i);
            if(any instanceof FunctionDef)
            {
                FunctionDef item = (FunctionDef)any;
                result.add(item);
            }
            else
            {
                found = true;
            }
        }
        result.shareWith(source, found);
        return result;
    }

    public final FunctionDef single()
    {
        return Any_as_compiler_FunctionDef.cast(getUntypedList().single());
    }

    public final FunctionDefList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Both ends are first clamped by the untyped list's startRange and endRange, and the result is
     * sized to exactly the clamped range before copying it.
     */
    public final FunctionDefList slice(int start, int end)
    {
        UntypedList oldList = getUntypedList();
        int startRange = oldList.startRange(start);
        int endRange = oldList.endRange(end);
        FunctionDefList result = new FunctionDefList(endRange - startRange);
        result.getUntypedList().addRange(oldList, startRange, endRange);
        return result;
    }

    public List<FunctionDef> toGeneric()
    {
        // Wraps this list in a GenericList, which iterator() uses for iteration.
        return new GenericList<FunctionDef>(this);
    }
}
