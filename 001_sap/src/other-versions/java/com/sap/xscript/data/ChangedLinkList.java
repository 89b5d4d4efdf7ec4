/*
 * Gives a typed ChangedLink view over the untyped list kept by ListBase: items go in unchanged and
 * come back out through Any_as_xscript_data_ChangedLink.cast. Mutators such as add, reverse and
 * sort change this list and return it for chaining, while copy and slice build a new list holding
 * the chosen range. The static share methods build a list from another list, keeping only
 * ChangedLink items and passing on whether any were dropped.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ChangedLinkList extends ListBase implements Iterable<ChangedLink>
{
    public ChangedLinkList()
    {
        this(4);
    }

    public ChangedLinkList(int capacity)
    {
        super(capacity);
    }

    public static final ChangedLinkList empty = new ChangedLinkList(Integer.MIN_VALUE);

    public ChangedLinkList add(ChangedLink item)
    {
        getUntypedList().add(item);
        return this;
    }

    public ChangedLinkList addAll(ChangedLinkList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public ChangedLinkList copy()
    {
        // copy is slice from index 0 to Integer.MAX_VALUE, so it yields a new list rather than
        // this one.
        return slice(0);
    }

    public ChangedLink first()
    {
        return Any_as_xscript_data_ChangedLink.cast(getUntypedList().first());
    }

    public ChangedLink get(int index)
    {
        return Any_as_xscript_data_ChangedLink.cast(getUntypedList().get(index));
    }

    public boolean includes(ChangedLink item)
    {
        // An item counts as included when indexOf from position 0 returns anything but -1.
        return indexOf(item) != -1;
    }

    public int indexOf(ChangedLink item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(ChangedLink item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public void insert(int index, ChangedLink item)
    {
        getUntypedList().insert(index, item);
    }

    public void insertAll(int index, ChangedLinkList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<ChangedLink> iterator()
    {
        return toGeneric().iterator();
    }

    public ChangedLink last()
    {
        return Any_as_xscript_data_ChangedLink.cast(getUntypedList().last());
    }

    public int lastIndexOf(ChangedLink item)
    {
        // Integer.MAX_VALUE as the start is above any index, so the start position does not cut
        // the backward search short.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(ChangedLink item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public ChangedLink pop()
    {
        return Any_as_xscript_data_ChangedLink.cast(getUntypedList().pop());
    }

    public int push(ChangedLink item)
    {
        return getUntypedList().push(item);
    }

    public ChangedLinkList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, ChangedLink item)
    {
        getUntypedList().set(index, item);
    }

    public static ChangedLinkList share(List<ChangedLink> list)
    {
        // A plain java.util.List is first wrapped in a GenericList and turned into an untyped
        // list, so both share overloads end in the same filtering loop.
        return ChangedLinkList.share(new GenericList(list).toAnyList());
    }

    public static ChangedLinkList share(ListBase list)
    {
        Object item;
        boolean replace;
        UntypedList items;
        int i, n;
        ChangedLinkList result;
        items = list.getUntypedList();
        n = items.length();
        result = new ChangedLinkList(n);
        replace = false;
        // Each element is tested with instanceof: ChangedLink items are added in order, and any
        // other element is skipped and sets replace, which shareWith then receives along with the
        // source list. Example: [link, "x", link] gives a two-item result and replace true.
        for (i = 0; i < n; ++i) {
            item = items.get(i);
            if (item instanceof ChangedLink) {
                ChangedLink it = (ChangedLink)item;
                result.add(it);
            }
            else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public ChangedLink shift()
    {
        return Any_as_xscript_data_ChangedLink.cast(getUntypedList().shift());
    }

    public ChangedLinkList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public ChangedLinkList slice(int fromIndex, int toIndex)
    {
        UntypedList list;
        int start, end;
        ChangedLinkList result;
        list = getUntypedList();
        start = list.startRange(fromIndex);
        end = list.endRange(toIndex);
        // The range ends come from startRange and endRange, end minus start sizes the new list,
        // and addRange then copies that range into it.
        result = new ChangedLinkList(end - start);
        result.getUntypedList().addRange(list, start, end);
        return result;
    }

    public ChangedLinkList sort()
    {
        getUntypedList().sort();
        return this;
    }

    public List<ChangedLink> toGeneric()
    {
        return new GenericList<ChangedLink>(this);
    }

    public int unshift(ChangedLink item)
    {
        return getUntypedList().unshift(item);
    }
}
