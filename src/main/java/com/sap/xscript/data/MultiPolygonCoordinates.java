/*
 * A typed list of PolygonCoordinates built on ListBase, where every read and write goes through
 * getUntypedList() and reads are cast back with Any_as_data_PolygonCoordinates. It also converts
 * to and from well-known text. formatWKT wraps the comma-joined, unprefixed text of each polygon
 * in parentheses. parseWKT checks the kind and parentheses, splits the body with
 * WellKnownText.splitWithComma, and parses each part as an unprefixed polygon, so the two methods
 * mirror each other. share builds a typed list over another ListBase's storage.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class MultiPolygonCoordinates extends ListBase implements Iterable<PolygonCoordinates>
{
    /**
     * Shared empty instance, built by passing Integer.MIN_VALUE as the capacity rather than a real
     * size.
     */
    public static final MultiPolygonCoordinates empty = new MultiPolygonCoordinates(Integer.MIN_VALUE);

    public MultiPolygonCoordinates()
    {
        // The default capacity is 4 elements.
        this(4);
    }

    public MultiPolygonCoordinates(int capacity_)
    {
        super(capacity_);
    }

    public final void add(PolygonCoordinates item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(MultiPolygonCoordinates list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final MultiPolygonCoordinates addThis(PolygonCoordinates item)
    {
        add(item);
        return this;
    }

    public final MultiPolygonCoordinates copy()
    {
        // A copy is a slice starting at 0 with the end left at Integer.MAX_VALUE, so it covers the
        // whole list.
        return slice(0);
    }

    public final MultiPolygonCoordinates filter(Function1<PolygonCoordinates,Boolean> predicate)
    {
        // The number of matches is unknown in advance, so the result is sized to the smaller of
        // length and 4. For example, 10 polygons give a capacity of 4 and 2 polygons give 2.
        int n = length();
        if (n > 4) n = 4;

        MultiPolygonCoordinates result = new MultiPolygonCoordinates(n);
        MultiPolygonCoordinates item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0;item_index < item_count; item_index++)
        {
            PolygonCoordinates item = item_list.get(item_index);
            // The predicate returns a boxed Boolean, and unboxing a null result here throws
            // NullPointerException.
            if (predicate.call(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    public final PolygonCoordinates first()
    {
        return Any_as_data_PolygonCoordinates.cast(getUntypedList().first());
    }

    String formatWKT()
    {
        return formatWKT(true);
    }

    String formatWKT(boolean kindRequired)
    {
        CharBuffer text = new CharBuffer();
        // With kindRequired false the "MultiPolygon" prefix is left out, giving only "(...)". For
        // two polygons the text is "MultiPolygon(" + p1 + "," + p2 + ")".
        text.append((kindRequired ? "MultiPolygon" : ""));
        text.append("(");
        // Each polygon is formatted with formatWKT(false), so no inner kind names appear. This
        // matches parseWKT, which parses parts with kindRequired false.
        text.append(List_map_MultiPolygonCoordinates_StringList.call(this,item -> item.formatWKT(false)).join(","));
        text.append(")");
        return text.toString();
    }

    public static MultiPolygonCoordinates from(List<PolygonCoordinates> list)
    {
        // Wraps the Java list and then goes through share, so only PolygonCoordinates elements are
        // kept in the typed view.
        return share(new GenericList<PolygonCoordinates>(list).toAnyList());
    }

    public final PolygonCoordinates get(int index)
    {
        return Any_as_data_PolygonCoordinates.cast(getUntypedList().get(index));
    }

    public final boolean includes(PolygonCoordinates item)
    {
        // indexOf returns -1 when the item is absent, which is the only case that makes this
        // false.
        return indexOf(item) != -1;
    }

    public final int indexOf(PolygonCoordinates item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(PolygonCoordinates item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, MultiPolygonCoordinates list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, PolygonCoordinates item)
    {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<PolygonCoordinates> iterator()
    {
        return toGeneric().iterator();
    }

    public final PolygonCoordinates last()
    {
        return Any_as_data_PolygonCoordinates.cast(getUntypedList().last());
    }

    public final int lastIndexOf(PolygonCoordinates item)
    {
        // Passing Integer.MAX_VALUE as the start means the backward search is not cut short by a
        // start position.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(PolygonCoordinates item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static MultiPolygonCoordinates of(PolygonCoordinates... items)
    {
        // The capacity is exactly the number of arguments, since all of them are added.
        MultiPolygonCoordinates rest_items = new MultiPolygonCoordinates(items.length);
        for (PolygonCoordinates items_item : items)
        {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    static MultiPolygonCoordinates parseWKT(String text)
    {
        return parseWKT(text, true);
    }

    static MultiPolygonCoordinates parseWKT(String text, boolean kindRequired)
    {
        // Returns the text inside the outer parentheses. The "MultiPolygon" kind name is required
        // only when kindRequired is true.
        String body = WellKnownText.expectKindParens(text,"MultiPolygon", kindRequired);
        StringList parts = WellKnownText.splitWithComma(body);
        MultiPolygonCoordinates result = new MultiPolygonCoordinates(parts.length());
        int part_count = parts.length();
        for (int part_index = 0;part_index < part_count; part_index++)
        {
            String part = parts.get(part_index);
            // Each part is parsed without a kind name, matching the output of formatWKT(false).
            PolygonCoordinates value = PolygonCoordinates.parseWKT(part, false);
            result.add(value);
        }
        return result;
    }

    public final void set(int index, PolygonCoordinates item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Elements that are PolygonCoordinates are copied into the result. Any other element,
     * including null because instanceof is false for null, is left out and only sets the replace
     * flag that is handed to shareWith with the source list.
     */
    public static MultiPolygonCoordinates share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        MultiPolygonCoordinates result = new MultiPolygonCoordinates(n);
        boolean replace = false;
        for (int i = 0; i < n; i++)
        {
            Object item = items.get(i);
            if (item instanceof PolygonCoordinates)
            {
                PolygonCoordinates typedItem = (PolygonCoordinates)item;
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

    public final PolygonCoordinates single()
    {
        return Any_as_data_PolygonCoordinates.cast(getUntypedList().single());
    }

    public final MultiPolygonCoordinates slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public final MultiPolygonCoordinates slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        // startRange and endRange turn the requested bounds into the indices actually used. The
        // result is then sized to exactly endIndex - startIndex elements.
        int startIndex = list.startRange(start);

        int endIndex = list.endRange(end);

        MultiPolygonCoordinates result = new MultiPolygonCoordinates(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    public List<PolygonCoordinates> toGeneric()
    {
        // iterator() goes through this GenericList wrapper over the list.
        return new GenericList<PolygonCoordinates>(this);
    }
}
