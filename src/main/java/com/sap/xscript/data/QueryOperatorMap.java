/*
 * A string-keyed map of QueryOperator values built on an UntypedMapFromString held in _untyped,
 * with nested Entry and EntryList types used to hand out key/value pairs. Writes go straight to
 * _untyped with setWithString, and reads cast the stored Object back through
 * Any_as_data_QueryOperator. copy, entries, keys and values each build new containers sized from
 * the current map. EntryList repeats the typed-list layer of QueryOperatorList for Entry items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

public class QueryOperatorMap extends MapBase
{
    public QueryOperatorMap()
    {
        this(16);
    }

    public QueryOperatorMap(int capacity)
    {
        // Integer.MIN_VALUE is the marker used by the static empty instance: it skips allocating a
        // backing map, so _untyped keeps its initializer value UntypedMapFromString.empty. Field
        // initializers run before this body, so any other capacity replaces that value with a map
        // of its own.
        if (capacity != Integer.MIN_VALUE)
        {
            _untyped = new UntypedMapFromString(capacity);
        }
    }

    public QueryOperatorMap copy()
    {
        // Each pair is re-inserted into a fresh backing map sized to this map, so later writes to
        // either map do not reach the other; the QueryOperator values themselves are the same
        // objects.
        QueryOperatorMap result = new QueryOperatorMap(this.size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iter = _untyped.iteratorFromString();

        while (iter.next())
        {
            untyped.setWithString(iter.getKey(), iter.getValue());
        }

        return result;
    }

    public boolean delete(String key)
    {
        // Alias for remove, returning whether removeWithString reported a removal.
        return remove(key);
    }

    public EntryList entries()
    {
        EntryList entries = new EntryList(_untyped.size());
        MapIteratorFromString iter = _untyped.iteratorFromString();

        // Entries follow the order of iteratorFromString, and each is a new Entry built by _new1,
        // so changing an Entry does not change the map.
        while (iter.next())
        {
            String key = iter.getKey();
            QueryOperator value = Any_as_data_QueryOperator.cast(iter.getValue());
            Entry entry = _new1(value, key);
            entries.add(entry);
        }

        return entries;
    }

    public QueryOperator get(String key)
    {
        Object maybe = _untyped.getWithString(key);

        // A null from getWithString, as for an absent key, is returned directly, skipping the
        // cast.
        if (maybe != null)
        {
            return Any_as_data_QueryOperator.cast(maybe);
        }

        return null;
    }

    public QueryOperator getRequired(String key)
    {
        // Unlike get, leaves the missing-key case to getRequiredWithString instead of returning
        // null.
        return Any_as_data_QueryOperator.cast(_untyped.getRequiredWithString(key));
    }

    @Override
    public UntypedMap getUntypedMap()
    {
        // Returns the backing map itself, not a copy, so changes made through it show up in this
        // map.
        return _untyped;
    }

    public boolean has(String key)
    {
        return _untyped.hasWithString(key);
    }

    public StringList keys()
    {
        // The result is sized to the current entry count before copyKeysTo fills its untyped list.
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(String key)
    {
        return _untyped.removeWithString(key);
    }

    public void set(String key, QueryOperator value)
    {
        _untyped.setWithString(key, value);
    }

    public QueryOperatorMap setThis(String key, QueryOperator value)
    {
        set(key, value);
        return this;
    }

    public QueryOperatorList values()
    {
        QueryOperatorList result = new QueryOperatorList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    /**
     * Shared instance built with the Integer.MIN_VALUE marker, so it holds
     * UntypedMapFromString.empty instead of a map of its own.
     */
    public static final QueryOperatorMap empty = new QueryOperatorMap(Integer.MIN_VALUE);

    /**
     * Pairs a value with its key in a new Entry for entries().
     */
    private static Entry _new1(QueryOperator value, String key)
    {
        Entry entry = new com.sap.xscript.data.QueryOperatorMap.Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }

    /**
     * A detached key/value pair: the key starts as the empty string and the value stays unset
     * until setValue. getValue passes the value through CheckProperty.isDefined under the name
     * value.
     */
    public static class Entry
    {
        private String key_ = "";

        public final String getKey()
        {
            return this.key_;
        }

        private QueryOperator value_;

        public final QueryOperator getValue()
        {
            return com.sap.xscript.core.CheckProperty.isDefined(this, "value", this.value_);
        }

        public final void setKey(String value)
        {
            this.key_ = value;
        }

        public final void setValue(QueryOperator value)
        {
            this.value_ = value;
        }
    }

    /**
     * Typed list of Entry values over ListBase's untyped list; it mirrors QueryOperatorList member
     * for member, casting reads through Any_as_data_QueryOperatorMap_Entry.
     */
    public static class EntryList extends ListBase implements java.lang.Iterable<Entry>
    {
        public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

        public EntryList()
        {
            this(4);
        }

        public EntryList(int capacity)
        {
            super(capacity);
        }

        public final void add(Entry item)
        {
            getUntypedList().add(item);
        }

        public final void addAll(EntryList list)
        {
            getUntypedList().addAll(list.getUntypedList());
        }

        public final EntryList addThis(Entry item)
        {
            add(item);
            return this;
        }

        public final EntryList copy()
        {
            return slice(0);
        }

        public final EntryList filter(Function1<Entry, Boolean> predicate)
        {
            int n = this.length();

            // The starting capacity is the length capped at 4; a 2-entry list starts the result at
            // 2.
            if (n > 4)
            {
                n = 4;
            }

            EntryList r = new EntryList(n);
            int count = this.length();

            for (int index = 0; index < count; index++)
            {
                Entry s = this.get(index);

                if (predicate.call(s))
                {
                    r.add(s);
                }
            }

            return r;
        }

        public final Entry first()
        {
            return Any_as_data_QueryOperatorMap_Entry.cast(this.getUntypedList().first());
        }

        public static EntryList from(java.util.List<Entry> list)
        {
            return EntryList.share(new GenericList<Entry>(list).toAnyList());
        }

        public final Entry get(int index)
        {
            return Any_as_data_QueryOperatorMap_Entry.cast(this.getUntypedList().get(index));
        }

        public final boolean includes(Entry item)
        {
            return indexOf(item) != -1;
        }

        public final int indexOf(Entry item)
        {
            return indexOf(item, 0);
        }

        public final int indexOf(Entry item, int start)
        {
            return getUntypedList().indexOf(item, start);
        }

        public final void insertAll(int index, EntryList list)
        {
            getUntypedList().insertAll(index, list.getUntypedList());
        }

        public final void insertAt(int index, Entry item)
        {
            getUntypedList().insertAt(index, item);
        }

        @Override
        public java.util.Iterator<Entry> iterator()
        {
            return toGeneric().iterator();
        }

        public final Entry last()
        {
            return Any_as_data_QueryOperatorMap_Entry.cast(this.getUntypedList().last());
        }

        public final int lastIndexOf(Entry item)
        {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }

        public final int lastIndexOf(Entry item, int start)
        {
            return getUntypedList().lastIndexOf(item, start);
        }

        public static EntryList of(Entry... list)
        {
            EntryList s = new EntryList(list.length);

            for (Entry o : list)
            {
                s.add(o);
            }

            return s;
        }

        public final void set(int index, Entry item)
        {
            getUntypedList().set(index, item);
        }

        public static EntryList share(ListBase list)
        {
            UntypedList items = list.getUntypedList();
            int length = items.length();
            EntryList r = new EntryList(length);
            boolean hasNewItems = false;

            // Only Entry instances, never null, are copied; other values just set hasNewItems for
            // shareWith.
            for (int i = 0; i < length; i++)
            {
                Object value = items.get(i);

                if (value instanceof Entry)
                {
                    Entry value2 = (Entry)value;
                    r.add(value2);
                }
                else
                {
                    hasNewItems = true;
                }
            }

            r.shareWith(list, hasNewItems);
            return r;
        }

        public final Entry single()
        {
            return Any_as_data_QueryOperatorMap_Entry.cast(this.getUntypedList().single());
        }

        public final EntryList slice(int start)
        {
            return slice(start, Integer.MAX_VALUE);
        }

        public final EntryList slice(int start, int end)
        {
            UntypedList a = getUntypedList();
            // Copies the range between startRange(start) and endRange(end) into a list sized
            // exactly to it; copy() reaches this with 0 and Integer.MAX_VALUE.
            int begin = a.startRange(start);
            int last = a.endRange(end);

            EntryList result = new EntryList(last - begin);

            result.getUntypedList().addRange(a, begin, last);

            return result;
        }

        public java.util.List<Entry> toGeneric()
        {
            return new GenericList<Entry>(this);
        }
    }
}
