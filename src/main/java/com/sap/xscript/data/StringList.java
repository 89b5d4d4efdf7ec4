/*
 * Keeps strings in the untyped list inherited from ListBase. Each item is boxed as a StringValue
 * on the way in and unwrapped on the way out. concat and join make a first pass over item lengths
 * so their CharBuffer is sized once. split and lines go the other way and cut a string into items.
 * filter, dropEmpty, trimAll, slice and sorted return new lists, while sortIgnoreCase sorts this
 * list itself. share adopts another ListBase's string items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringComparer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/// A list of strings.
public class StringList extends ListBase implements Iterable<String>
{
    // PREDEFINED

    public static final StringList empty
        = new StringList(Integer.MIN_VALUE);


    // MAIN

    public StringList()
    {
        this(4);
    }

    public StringList(int capacity)
    {
        super(capacity);
    }


    // METHODS

    public final void add(String item)
    {
        // StringValue.of throws UsageException for null, so a null item never enters the list.
        getUntypedList().add(StringValue.of(item));
    }

    public final void addAll(StringList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final StringList addThis(String item)
    {
        add(item);
        return this;
    }

    public String concat()
    {
        int n = length();

        // First pass sums item lengths so the buffer gets its final size up front; for ["ab", "c"]
        // the total is 3 and the result is "abc".
        int total = 0;

        for( int i = 0; i < n; ++i )
        {
            String item = get(i);
            total += item.length();
        }

        CharBuffer buffer = new CharBuffer(total);

        for( int i = 0; i < n; ++i )
        {
            String item = get(i);
            buffer.append(item);
        }

        return buffer.toString();
    }

    public final StringList copy()
    {
        return slice(0);
    }

    public StringList dropEmpty()
    {
        StringList result = new StringList();

        StringList item_list = this;
        int item_count = item_list.length();

        for( int item_index = 0; item_index < item_count; ++item_index )
        {
            String item = item_list.get(item_index);

            // Only zero-length items are dropped; a whitespace-only item such as " " is kept.
            if( item.length() == 0 ) continue;

            result.add(item);
        }

        return result;
    }

    public final StringList filter(Function1<String,Boolean> predicate)
    {
        int n = length();
        // The number of matches is unknown until the predicate runs, so the initial capacity is
        // capped at four rather than reserving room for every item.
        if( n > 4 ) n = 4;

        StringList result = new StringList(n);

        StringList item_list = this;
        int item_count = item_list.length();

        for( int item_index = 0; item_index < item_count; ++item_index )
        {
            String item = item_list.get(item_index);

            // The predicate returns a boxed Boolean, so a null result throws NullPointerException
            // when it is unboxed for the comparison with false.
            if( predicate.call(item) == false ) continue;

            result.add(item);
        }

        return result;
    }

    public final String first()
    {
        return StringValue.unwrap(getUntypedList().first());
    }

    public static StringList from(List<String> list)
    {
        return share(new GenericList.OfString(list).toAnyList());
    }

    public final String get(int index)
    {
        return StringValue.unwrap(getUntypedList().get(index));
    }

    public final boolean includes(String item)
    {
        return indexOf(item) != -1;
    }

    public final int indexOf(String item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(String item, int start)
    {
        // The search item is boxed first, so a null item throws UsageException instead of giving
        // -1.
        return getUntypedList().indexOf(StringValue.of(item), start);
    }

    public final void insertAll(int index, StringList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, String item)
    {
        getUntypedList().insertAt(index, StringValue.of(item));
    }

    public Iterator<String> iterator()
    {
        return toGeneric().iterator();
    }

    public String join(String separator)
    {
        int n = length();

        int total = 0;

        for( int i = 0; i < n; ++i )
        {
            String item = get(i);
            total += item.length();
        }

        // Adds one separator length between each pair of items; for ["a", "bb", "c"] with ", " the
        // total is 4 + 2 * 2 = 8, matching "a, bb, c". A single item or an empty list adds no
        // separator.
        if( n > 1 ) total += (n - 1) * separator.length();

        CharBuffer buffer = new CharBuffer(total);

        for( int i = 0; i < n; ++i )
        {
            String item = get(i);

            if( i > 0 ) buffer.append(separator);

            buffer.append(item);
        }

        return buffer.toString();
    }

    public String joinLines()
    {
        String result = join("\n");
        // An empty list returns join's result with no newline. Otherwise every line, the last
        // included, ends in "\n", so ["x", "y"] becomes "x\ny\n" and lines turns that back into
        // the same two items.
        if( length() == 0 ) return result;
        return CharBuffer.join2(result, "\n");
    }

    public final String last()
    {
        return StringValue.unwrap(getUntypedList().last());
    }

    public final int lastIndexOf(String item)
    {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(String item, int start)
    {
        return getUntypedList().lastIndexOf(StringValue.of(item), start);
    }

    public static StringList lines(String value)
    {
        if( value.length() == 0 ) return new StringList();

        // Turns CRLF endings into "\n"; a lone "\r" stays in the text.
        String normalized = StringFunction.replaceAll(value, "\r\n", "\n");

        // Terminates the last line so every line ends in a separator; "a\r\nb" becomes "a\nb\n".
        if( StringFunction.endsWith(normalized, "\n") == false )
        {
            normalized = CharBuffer.join2(normalized, "\n");
        }

        // Because the text ends in a separator, split appends a final empty item: "a\nb\n" gives
        // ["a", "b", ""] and "\n" gives ["", ""].
        StringList result = split(normalized, "\n");

        String last = result.last();

        Assert.isTrue(
            last.length() == 0,
            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/BasicLists.xs:274:9"
        );

        // Dropping that final empty item leaves ["a", "b"] for the first example and [""] for a
        // lone newline.
        result.removeLast();

        return result;
    }

    public static StringList of(String... items)
    {
        StringList rest_items = new StringList(items.length);

        for( String items_item : items )
        {
            rest_items.add(items_item);
        }

        return rest_items;
    }

    public final void set(int index, String item)
    {
        getUntypedList().set(index, StringValue.of(item));
    }

    public static StringList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();

        int n = items.length();

        StringList result = new StringList(n);

        // Set when a source item is not a StringValue. Such items are skipped, and the flag is
        // handed to shareWith along with the source list.
        boolean replace = false;

        for( int i = 0; i < n; ++i )
        {
            Object item = items.get(i);

            if( item instanceof StringValue )
            {
                String string_item = StringValue.unwrap(item);
                result.add(string_item);
                continue;
            }

            replace = true;
        }

        result.shareWith(list, replace);

        return result;
    }

    public final String single()
    {
        return StringValue.unwrap(getUntypedList().single());
    }

    public final StringList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public final StringList slice(int start, int end)
    {
        UntypedList list = getUntypedList();

        // The result is sized to exactly end2 - start2 as computed by the untyped list's range
        // helpers, then addRange copies the boxed items over.
        int start2 = list.startRange(start);
        int end2 = list.endRange(end);

        StringList result = new StringList(end2 - start2);

        result.getUntypedList().addRange(list, start2, end2);

        return result;
    }

    public StringList sortIgnoreCase()
    {
        // Sorts this list itself and returns it, unlike sorted, which sorts a copy and leaves this
        // list unchanged.
        sortWith(StringComparer.caseInsensitive);
        return this;
    }

    public StringList sorted()
    {
        StringList result = copy();
        result.sort();
        return result;
    }

    public static StringList split(String value, String separator)
    {
        return split(value, separator, Integer.MAX_VALUE);
    }

    public static StringList split(String value, String separator, int limit)
    {
        StringList result = new StringList();

        // start marks where the next item begins and n counts separators consumed. The loop stops
        // once n + 1 reaches limit, so at most limit items come out; with limit 2, "a,b,c" gives
        // ["a", "b,c"].
        int start = 0;
        int n = 0;

        while( n + 1 < limit )
        {
            int found = StringFunction.indexOf(value, separator, start);

            if( found == -1 ) break;

            String item = StringFunction.slice(value, start, found);
            result.add(item);

            start = found + separator.length();
            ++n;

            // A separator at the very end yields a trailing empty item, so "a," gives ["a", ""].
            // The remainder check below would find nothing after the separator and add no item.
            if( start == value.length() && n < limit )
            {
                result.add("");
                return result;
            }
        }

        // Adds whatever follows the last separator consumed. An empty value therefore gives an
        // empty list, and limit 1 returns the whole value as one item.
        if( start < value.length() )
        {
            String last = StringFunction.slice(value, start, value.length());
            result.add(last);
        }

        return result;
    }

    public ListBase toDynamic()
    {
        return DataValueList.share(this).withItemType(BasicType.STRING);
    }

    public List<String> toGeneric()
    {
        return new GenericList.OfString(this);
    }

    public StringSet toSet()
    {
        // Duplicate items collapse, so the set can hold fewer values than the list has items.
        StringSet result = new StringSet(length());

        StringList item_list = this;
        int item_count = item_list.length();

        for( int item_index = 0; item_index < item_count; ++item_index )
        {
            String item = item_list.get(item_index);
            result.add(item);
        }

        return result;
    }

    public StringList trimAll()
    {
        StringList result = new StringList();

        StringList item_list = this;
        int item_count = item_list.length();

        for( int item_index = 0; item_index < item_count; ++item_index )
        {
            String item = item_list.get(item_index);
            result.add(StringFunction.trim(item));
        }

        return result;
    }
}
