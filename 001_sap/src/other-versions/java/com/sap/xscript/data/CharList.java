/*
 * Gives a char view over the untyped list kept by ListBase, boxing each char into a CharValue on
 * the way in and unboxing with CharValue.getChar on the way out. Searches box their argument too,
 * so indexOf, lastIndexOf and includes look up a fresh CharValue. Mutators return this list, slice
 * and copy build new ones, and share keeps only the CharValue elements of another list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class CharList extends ListBase implements Iterable<Character>
{
    public CharList()
    {
        this(4);
    }

    public CharList(int capacity)
    {
        super(capacity);
    }

    public static final CharList empty = new CharList(Integer.MIN_VALUE);

    public CharList add(char item)
    {
        getUntypedList().add(CharValue.of(item));
        return this;
    }

    public CharList addAll(CharList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public CharList copy()
    {
        return slice(0);
    }

    public char first()
    {
        // CharValue.getChar throws a CastException when the stored element is not a CharValue, so
        // first, get, last, pop and shift all fail that way on a foreign element.
        return CharValue.getChar(getUntypedList().first());
    }

    public char get(int index)
    {
        return CharValue.getChar(getUntypedList().get(index));
    }

    public boolean includes(char item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(char item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(char item, int start)
    {
        // Each search wraps the char in a new CharValue; CharValue.equals compares the char values
        // rather than identity.
        return getUntypedList().indexOf(CharValue.of(item), start);
    }

    public void insert(int index, char item)
    {
        getUntypedList().insert(index, CharValue.of(item));
    }

    public void insertAll(int index, CharList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<Character> iterator()
    {
        return toGeneric().iterator();
    }

    public char last()
    {
        return CharValue.getChar(getUntypedList().last());
    }

    public int lastIndexOf(char item)
    {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(char item, int start)
    {
        return getUntypedList().lastIndexOf(CharValue.of(item), start);
    }

    public char pop()
    {
        return CharValue.getChar(getUntypedList().pop());
    }

    public int push(char item)
    {
        return getUntypedList().push(CharValue.of(item));
    }

    public CharList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, char item)
    {
        getUntypedList().set(index, CharValue.of(item));
    }

    public static CharList share(List<Character> list)
    {
        // GenericList.OfChar adapts a List<Character> so that the filtering share overload does
        // the work.
        return CharList.share(new GenericList.OfChar(list).toAnyList());
    }

    public static CharList share(ListBase list)
    {
        Object item;
        boolean replace;
        UntypedList items;
        int i, n;
        CharList result;
        items = list.getUntypedList();
        n = items.length();
        result = new CharList(n);
        replace = false;
        // Only CharValue elements survive: each one is unboxed and re-added through add, which
        // boxes it again, and any other element sets replace for shareWith. Example: a list
        // holding 'a', 7 and 'b' gives "ab" and replace true.
        for (i = 0; i < n; ++i) {
            item = items.get(i);
            if (item instanceof CharValue) {
                char it = CharValue.getChar(item);
                result.add(it);
            }
            else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public char shift()
    {
        return CharValue.getChar(getUntypedList().shift());
    }

    public CharList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public CharList slice(int fromIndex, int toIndex)
    {
        UntypedList list;
        int start, end;
        CharList result;
        list = getUntypedList();
        start = list.startRange(fromIndex);
        end = list.endRange(toIndex);
        // end minus start sizes the new list; addRange then copies the stored CharValue elements
        // of that range without unboxing them.
        result = new CharList(end - start);
        result.getUntypedList().addRange(list, start, end);
        return result;
    }

    public CharList sort()
    {
        getUntypedList().sort();
        return this;
    }

    public List<Character> toGeneric()
    {
        return new GenericList.OfChar(this);
    }

    public int unshift(char item)
    {
        return getUntypedList().unshift(CharValue.of(item));
    }
}
