/*
 * Keeps strings in an untyped list inherited from ListBase, wrapping each with StringValue.of on
 * the way in and unwrapping with StringValue.unwrap on the way out, so every typed accessor and
 * search goes through that pair. The methods that build one string, join and concat, first sum the
 * item lengths so the CharBuffer is created at its final size, then append in a second pass. The
 * static split and lines parse text into new lists, and dropEmpty, trimAll, slice and sorted also
 * return new lists and leave this one unchanged; sortIgnoreCase instead sorts in place.
 */
package com.sap.xscript.compiler;

//
// A list of string values.
//
class StringList
    extends ListBase
{
    public StringList()
    {
        this(4);
    }

    public StringList(int capacity)
    {
        super(capacity);
    }

    public final void add(String item)
    {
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

    /**
     * Sums all item lengths first so the buffer is allocated once at its final size, then appends
     * each item with no separator.
     */
    public String concat()
    {
        int n = length();
        int total = 0;
        for (int i = 0; i < n; i++) {
            String item = get(i);
            total = total + item.length();
        }
        CharBuffer buffer = new CharBuffer(total);
        for (int i = 0; i < n; i++) {
            String item = get(i);
            buffer.append(item);
        }
        return buffer.toString();
    }

    public final StringList copy()
    {
        return slice(0);
    }

    /**
     * Builds a new list with only the non-empty items in their original order; this list is not
     * changed.
     */
    public StringList dropEmpty()
    {
        StringList result = new StringList();
        StringList list = this;
        int count = list.length();
        for (int index = 0; index < count; index++) {
            String item = list.get(index);
            if (item.length() != 0) {
                result.add(item);
            }
        }
        return result;
    }

    public final String first()
    {
        return StringValue.unwrap(getUntypedList().first());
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

    /**
     * The search item is wrapped with StringValue.of so it is compared in the same form as the
     * stored elements.
     */
    public final int indexOf(String item, int start)
    {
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

    /**
     * Preallocates the exact length: the item lengths plus one separator between each pair, e.g.
     * ["a", "bc"] with "-" gives 3 + 1 = 4 characters, "a-bc".
     */
    public String join(String separator)
    {
        int n = length();
        int total = 0;
        for (int i = 0; i < n; i++) {
            String item = get(i);
            total = total + item.length();
        }
        if (n > 1) {
            total = total + (n - 1) * separator.length();
        }
        CharBuffer buffer = new CharBuffer(total);
        for (int i = 0; i < n; i++) {
            String item = get(i);
            if (i > 0) {
                buffer.append(separator);
            }
            buffer.append(item);
        }
        return buffer.toString();
    }

    /**
     * A trailing newline is added only when the list has items, so ["a", "b"] gives "a\nb\n" while
     * an empty list returns join's result unchanged.
     */
    public String joinLines()
    {
        String result = join("\n");
        if (length() != 0) {
            return result + "\n";
        }
        else {
            return result;
        }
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

    /**
     * Normalises CRLF to LF and makes sure the text ends in a newline, so every line, including
     * the last, is followed by a separator.
     */
    public static StringList lines(String value)
    {
        if (value.length() == 0) {
            return new StringList();
        }
        String text = StringFunction.replaceAll(value, "\r\n", "\n");
        if (!StringFunction.endsWith(text, "\n")) {
            text = text + "\n";
        }
        // Because text now ends with "\n", split adds a trailing empty item, which the assertion
        // checks and removeLast drops; e.g. "a\r\nb" becomes "a\nb\n", splits to ["a", "b", ""]
        // and returns ["a", "b"].
        StringList result = split(text, "\n");
        String last = result.last();
        Assert.isTrue(last.length() == 0, "/Users/home/jdoe/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/BasicLists.xs:274:9");
        result.removeLast();
        return result;
    }

    public static StringList of(String... items)
    {
        StringList restItems = new StringList(items.length);
        for (String item : items) {
            restItems.add(item);
        }
        return restItems;
    }

    public final void set(int index, String item)
    {
        getUntypedList().set(index, StringValue.of(item));
    }

    /**
     * Copies only the StringValue elements of the source, unwrapped and in order, into a new list;
     * any element of another type sets the replace flag, which is passed with the source to
     * shareWith.
     */
    public static StringList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        StringList result = new StringList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof StringValue) {
                String value = StringValue.unwrap(item);
                result.add(value);
            }
            else {
                replace = true;
            }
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

    /**
     * Both bounds are converted by startRange and endRange of the untyped list, and the result is
     * sized to exactly toIndex - fromIndex before that range is copied in.
     */
    public final StringList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        int fromIndex = list.startRange(start);
        int toIndex = list.endRange(end);
        StringList result = new StringList(toIndex - fromIndex);
        result.getUntypedList().addRange(list, fromIndex, toIndex);
        return result;
    }

    /**
     * Sorts this list in place with the case-insensitive comparer and returns it, unlike sorted,
     * which sorts a copy.
     */
    public StringList sortIgnoreCase()
    {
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

    /**
     * The loop stops after limit - 1 separators, so at most limit items result and the remainder
     * goes unsplit into the last one; e.g. split("a,b,c", ",", 2) gives ["a", "b,c"].
     */
    public static StringList split(String value, String separator, int limit)
    {
        StringList result = new StringList();
        int startPos = 0;
        int n = 0;
        while (n + 1 < limit) {
            int foundPos = StringFunction.indexOf(value, separator, startPos);
            if (foundPos == -1) {
                break;
            }
            String item = StringFunction.slice(value, startPos, foundPos);
            result.add(item);
            startPos = foundPos + separator.length();
            n = n + 1;
            // A separator at the very end yields a trailing empty item here, so "a,b," splits to
            // ["a", "b", ""]; the check after the loop would add nothing in that case.
            if (startPos == value.length() && n < limit) {
                result.add("");
                return result;
            }
        }
        if (startPos < value.length()) {
            String item = StringFunction.slice(value, startPos, value.length());
            result.add(item);
        }
        return result;
    }

    public StringList trimAll()
    {
        StringList result = new StringList();
        StringList list = this;
        int count = list.length();
        for (int index = 0; index < count; index++) {
            String item = list.get(index);
            result.add(StringFunction.trim(item));
        }
        return result;
    }

    /**
     * Shared instance created with Integer.MIN_VALUE as capacity; StringMap.sortedEntries uses it
     * to obtain the list comparer.
     */
    public static final StringList empty;

    static {
        empty = new StringList(Integer.MIN_VALUE);
    }
}
