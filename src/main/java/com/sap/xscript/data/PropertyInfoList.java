/*
 * A typed list of PropertyInfo that keeps its items in the UntypedList inherited from ListBase and
 * casts each one on read. add, addAll and similar methods return this for chaining. share wraps
 * another list as a typed view, and slice and copy build new lists holding the same PropertyInfo
 * objects.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PropertyInfoList extends ListBase implements Iterable<PropertyInfo>
{
    public PropertyInfoList()
    {
        this(4);
    }

    public PropertyInfoList(int n)
    {
        super(n);
    }

    public PropertyInfoList add(PropertyInfo item)
    {
        getUntypedList().add(item);
        return this;
    }

    public PropertyInfoList addAll(PropertyInfoList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public PropertyInfoList copy()
    {
        return slice(0);
    }

    public PropertyInfo first()
    {
        return Any_as_data_PropertyInfo.cast(getUntypedList().first());
    }

    public PropertyInfo get(int index)
    {
        return Any_as_data_PropertyInfo.cast(getUntypedList().get(index));
    }

    /**
     * Searches from index 0, so a match at any position gives true.
     */
    public boolean includes(PropertyInfo item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(PropertyInfo item)
    {
        return this.indexOf(item, 0);
    }

    public int indexOf(PropertyInfo item, int fromIndex)
    {
        return getUntypedList().indexOf(item, fromIndex);
    }

    public void insertAt(int index, PropertyInfo item)
    {
        getUntypedList().insertAt(index, item);
    }

    public void insertAll(int index, PropertyInfoList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Each call wraps the list in a new GenericList and returns that wrapper's iterator.
     */
    @Override
    public Iterator<PropertyInfo> iterator()
    {
        return this.toGeneric().iterator();
    }

    public PropertyInfo last()
    {
        return Any_as_data_PropertyInfo.cast(getUntypedList().last());
    }

    public int lastIndexOf(PropertyInfo item)
    {
        // Starts from Integer.MAX_VALUE, so the backward search covers the whole list as the
        // untyped list bounds it.
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(PropertyInfo item, int fromIndex)
    {
        return getUntypedList().lastIndexOf(item, fromIndex);
    }

    public PropertyInfo pop()
    {
        return Any_as_data_PropertyInfo.cast(getUntypedList().pop());
    }

    public int push(PropertyInfo item)
    {
        return getUntypedList().push(item);
    }


    public void set(int index, PropertyInfo item)
    {
        getUntypedList().set(index, item);
    }

    public static PropertyInfoList share(List<PropertyInfo> that)
    {
        return share(new GenericList<>(that).toAnyList());
    }

    /**
     * Copies only the PropertyInfo elements of the source into a list sized to the source length;
     * any other element, null included, is dropped and sets needsCheck. A source of [p1, null, p2]
     * gives [p1, p2] with needsCheck true, and both the source and the flag are passed to
     * shareWith.
     */
    public static PropertyInfoList share(ListBase that)
    {
        UntypedList underlying = that.getUntypedList();
        int count = underlying.length();

        PropertyInfoList list = new PropertyInfoList(count);
        boolean needsCheck = false;

        for (int i = 0; i < count; i++)
        {
            Object obj = underlying.get(i);
            if (obj instanceof PropertyInfo)
            {
                PropertyInfo sub = (PropertyInfo) obj;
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

    public PropertyInfo shift()
    {
        return Any_as_data_PropertyInfo.cast(getUntypedList().shift());
    }

    public PropertyInfoList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Normalises both bounds with startRange and endRange first, then sizes the new list to end
     * minus start before copying that span.
     */
    public PropertyInfoList slice(int start, int end)
    {
        UntypedList underlying = getUntypedList();
        start = underlying.startRange(start);
        end = underlying.endRange(end);

        PropertyInfoList slice = new PropertyInfoList(end - start);
        slice.getUntypedList().addRange(underlying, start, end);
        return slice;
    }


    public List<PropertyInfo> toGeneric()
    {
        return new GenericList<>(this);
    }

    /**
     * Inserts at index 0 through insertAt and reports the list's length after the insert.
     */
    public int unshift(PropertyInfo item)
    {
        getUntypedList().insertAt(0, item);
    return length();
    }

    /**
     * Uses the Integer.MIN_VALUE capacity, the value that SetBase treats as a request for an
     * EmptySet.
     */
    public static final PropertyInfoList empty = new PropertyInfoList(Integer.MIN_VALUE);
}
