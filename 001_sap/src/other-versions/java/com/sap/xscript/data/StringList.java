package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.StringComparer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

//  A mutable list of non-null strings.
public class StringList extends ListBase implements Iterable<String>
{
    /**
     * One instance shared by every caller, built with Integer.MIN_VALUE as its capacity. No normal
     * list is given that capacity.
     */
    public static final StringList empty = new StringList(Integer.MIN_VALUE);

    //  Initializes an empty list.
    public StringList()
    {
        // Starts with room for 4 elements. The list grows past that as strings are added.
        this(4);
    }

    //  Initializes a list with the specified initial size.
    public StringList(int capacity)
    {
        super(capacity);
    }

    //  Adds a string to the end of the list. Returns the 'this' reference.
    public StringList add(String value)
    {
        // StringValue.of throws on null. This keeps the rule that the list never holds a null
        // string.
        getUntypedList().add(StringValue.of(value));
        return this;
    }

    //  Adds another list of strings to the end of the list.
    //  Returns the 'this' reference.
    public StringList addAll(StringList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    //  Returns the concatenation of all strings in the list.
    public String concat()
    {
        // The first pass adds up the lengths so the buffer is sized once. For example, ["ab",
        // "cde"] gives a capacity of 5. An empty list gives "".
        int count = length();
        int capacity = 0;
        for (int index = 0; index < count; index++)
        {
            String element = get(index);
            capacity += element.length();
        }

        CharBuffer result = new CharBuffer(capacity);
        for (int index = 0; index < count; index++)
        {
            String element = get(index);
            result.append(element);
        }

        return result.toString();
    }

    //  Returns a copy of this list.
    public StringList copy()
    {
        // Slicing from 0 with the default end copies every element into a new list. Later changes
        // to either list do not affect the other.
        return slice(0);
    }

    //  Returns a new list without the empty strings of this list.
    public StringList dropEmpty()
    {
        // Builds a new list and leaves this list unchanged. Strings of length zero are the only
        // ones dropped.
        StringList result = new StringList();

        StringList source = this;
        int sourceCount = source.length();
        for (int sourceIndex = 0; sourceIndex < sourceCount; sourceIndex++)
        {
            String sourceItem = source.get(sourceIndex);
            if (sourceItem.length() != 0)
                result.add(sourceItem);
        }

        return result;
    }

    //  Returns the first string in the list.
    public String first()
    {
        return StringValue.getString(getUntypedList().first());
    }

    //  Returns the string with the specified index, which must be within range.
    public String get(int index)
    {
        // StringValue.getString throws a CastException if the stored element is not a StringValue.
        return StringValue.getString(getUntypedList().get(index));
    }

    //  Returns whether the list includes the specified string.
    public boolean includes(String value)
    {
        return indexOf(value) != -1;
    }

    //  Returns the index of the first occurrence of the specified string.
    public int indexOf(String value)
    {
        return indexOf(value, 0);
    }

    //  Returns the index of the first occurrence of the specified string, starting at the specified start index.
    public int indexOf(String value, int start)
    {
        // The value is wrapped the same way stored elements are. The search therefore compares
        // wrapped values.
        return getUntypedList().indexOf(StringValue.of(value), start);
    }

    //  Inserts a string at the specified index, which must be within 0..length.
    public void insert(int index, String value)
    {
        getUntypedList().insert(index, StringValue.of(value));
    }

    //  Inserts another list of strings at the specified index, within 0..length.
    public void insertAll(int index, StringList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    //  Returns an iterator over strings in the list.
    public Iterator<String> iterator()
    {
        return toGeneric().iterator();
    }

    //  Returns the concatenation of all strings in the list, separated by the specified separator.
    public String join(String separator)
    {
        // The capacity is the total length of the elements plus one separator between each pair.
        // For example, ["a", "bc", "d"] with ", " gives 4 + 2 * 2 = 8, which is the length of "a,
        // bc, d".
        int count = length();

        int capacity = 0;
        for (int index = 0; index < count; index++)
        {
            String element = get(index);
            capacity += element.length();
        }

        // This guard stops an empty list from computing a separator count of -1. It also stops a
        // one-element list from reserving separator space it never uses.
        if (count > 1)
            capacity += (count - 1) * separator.length();

        CharBuffer result = new CharBuffer(capacity);
        for (int index = 0; index < count; index++)
        {
            String element = get(index);
            // The separator goes only before elements after the first, so there is none at either
            // end.
            if (index > 0)
                result.append(separator);
            result.append(element);
        }

        return result.toString();
    }

    //  Calls join with a linefeed separator then adds a trailing linefeed if the list is not empty.
    public String joinLines()
    {
        // ["x", "y"] gives "x\ny\n". An empty list gives "" with no linefeed.
        String result = join("\n");
        if (length() != 0)
            return CharBuffer.append2(result, "\n");

        return result;
    }

    //  Returns the last string in the list.
    public String last()
    {
        return StringValue.getString(getUntypedList().last());
    }

    //  Returns the index of the last occurrence of the specified string.
    public int lastIndexOf(String value)
    {
        // Integer.MAX_VALUE is passed so the backward search starts past any real index.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    //  Returns the index of the last occurrence of the specified string, starting from the specified start index, going backwards.
    public int lastIndexOf(String value, int start)
    {
        return getUntypedList().lastIndexOf(StringValue.of(value), start);
    }

    //  Splits a string at linefeeds.
    public static StringList lines(String s)
    {
        // CRLF is turned into LF first, so lines do not keep a trailing "\r". A lone "\r" is not
        // treated as a line break.
        String s2 = StringFunction.replaceAll(s, "\r\n", "\n");
        // After this step the text always ends with a linefeed. Split then always yields an empty
        // last element, which the assert checks and pop removes. For example, "a\r\nb" becomes
        // "a\nb\n", then ["a", "b", ""], then ["a", "b"]. An empty input returns one empty line:
        // [""].
        if (!StringFunction.endsWith(s2, "\n"))
            s2 = CharBuffer.append2(s2, "\n");
        StringList result = split(s2, "\n");
        Assert.isTrue(result.last().length() == 0, "BasicLists.xs:250:9");
        Ignore.valueOf_string(result.pop());
        return result;
    }

    //  Removes the last string from the list and returns it.
    public String pop()
    {
        return StringValue.getString(getUntypedList().pop());
    }

    //  Adds a string to the end of the list. Returns the new length of the list.
    public int push(String value)
    {
        // Unlike add, this returns the new length rather than the list.
        return getUntypedList().push(StringValue.of(value));
    }

    //  Reverses the order of all strings in the list. Returns the 'this' reference.
    public StringList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    //  Sets the value of the string with the specified index, which must be within range.
    public void set(int index, String value)
    {
        getUntypedList().set(index, StringValue.of(value));
    }

    //  Converts a generic list to a string list. All elements of the source list must be non-null.
    //  The returned list must not be modified while the original list is being used.
    public static StringList share(List<String> list)
    {
        return share(new GenericList.OfString(list).toAnyList());
    }

    //  Converts an any list to a string list. All elements of the source list must be non-null and of type string.
    //  The returned list must not be modified while the original list is being used.
    public static StringList share(ListBase list)
    {
        // Only StringValue elements are copied. Any other element is skipped, and hasWrongType
        // records that, so the result can be shorter than the source.
        UntypedList source = list.getUntypedList();
        int count = source.length();
        StringList result = new StringList(count);
        boolean hasWrongType = false;
        for (int index = 0; index < count; index++)
        {
            Object element = source.get(index);
            if (element instanceof StringValue)
            {
                String s = StringValue.getString(element);
                result.add(s);
            }
            else
            {
                hasWrongType = true;
            }
        }
        // Called after the copy so that shareWith is given the finished result and the flag.
        result.shareWith(list, hasWrongType);
        return result;
    }

    //  Removes the first string from the list and returns it.
    public String shift()
    {
        return StringValue.getString(getUntypedList().shift());
    }

    //  Slices the list, starting from the specified start index to the end of the list.
    public StringList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    //  Slices the list, starting from the specified start index (included), continuing
    //  to the specified end index (not included).
    //  All indices are supposed to be within 0..length and are adjusted automatically.
    public StringList slice(int startIndex, int endIndex)
    {
        UntypedList sourceList = getUntypedList();
        // Both bounds are clamped to the list, so end - start is the exact size of the slice.
        int start = sourceList.startRange(startIndex);
        int end = sourceList.endRange(endIndex);
        StringList result = new StringList(end - start);
        result.getUntypedList().addRange(sourceList, start, end);
        return result;
    }

    //  Sorts the strings in the list in their default order. Returns the 'this' reference.
    public StringList sort()
    {
        getUntypedList().sort();
        return this;
    }

    //  Sorts the strings in the list, ignoring case. Returns the 'this' reference.
    public StringList sortIgnoreCase()
    {
        sortWith(StringComparer.ignoreCase);
        return this;
    }

    //  Splits a string into substrings, which are separated by the specified separator.
    public static StringList split(String str, String separator)
    {
        return split(str, separator, Integer.MAX_VALUE);
    }

    //  Splits a string into substrings, which are separated by the specified separator.
    //  Limits the number of substrings to the specified number.
    public static StringList split(String str, String separator, int maxCount)
    {
        // The loop runs at most maxCount - 1 times, and the remainder becomes the last substring.
        // For example, split("a,b,c", ",", 2) gives ["a", "b,c"]. A maxCount of 1 or less returns
        // the whole string. An empty string returns an empty list.
        StringList substrings = new StringList();
        int startPos = 0;
        for (int idx = 0; idx + 1 < maxCount; idx++)
        {
            int foundPos = StringFunction.indexOf(str, separator, startPos);
            if (foundPos == -1)
                break;
            String substr = StringFunction.slice(str, startPos, foundPos);
            substrings.add(substr);
            startPos = foundPos + separator.length();
            // The remainder step below adds text only when some is left. This branch keeps the
            // empty piece after a trailing separator: "a," gives ["a", ""].
            if (startPos == str.length() && idx + 1 < maxCount)
            {
                substrings.add("");
                return substrings;
            }
        }
        if (startPos < str.length())
        {
            String substr = StringFunction.slice(str, startPos, str.length());
            substrings.add(substr);
        }
        return substrings;
    }

    //  Converts a string list to a generic list.
    //  The returned list must not be modified while the original list is being used.
    public List<String> toGeneric()
    {
        // The returned list is a view over this list, not a copy.
        return new GenericList.OfString(this);
    }

    //  Returns a new list where all strings are trimmed with respect to leading and trailing whitespace.
    public StringList trimAll()
    {
        // Returns a new list of the same length. This list is unchanged.
        StringList result = new StringList();

        StringList source = this;
        int sourceCount = source.length();
        for (int sourceIndex = 0; sourceIndex < sourceCount; sourceIndex++)
        {
            String sourceItem = source.get(sourceIndex);
            result.add(StringFunction.trim(sourceItem));
        }

        return result;
    }

    //  Adds a string to the start of the list. Returns the new length of the list.
    public int unshift(String value)
    {
        return getUntypedList().unshift(StringValue.of(value));
    }
}
