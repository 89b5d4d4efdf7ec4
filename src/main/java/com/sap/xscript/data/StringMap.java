/*
 * Maps strings to strings by passing plain string keys and StringValue-boxed values to an
 * UntypedMapFromString, and unwrapping values on each read. entries builds a fresh EntryList of
 * Entry pairs from the map's iterator. EntryList mirrors StringList's operations but stores Entry
 * objects without boxing. sortedEntries orders that list with CompareKeys, which boxes each
 * entry's key for the comparer. keys, values and their sorted forms are new StringLists, and the
 * static empty instance is backed by UntypedMapFromString.empty.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class StringMap extends MapBase
{
    // INSTANCE

    public static class Entry
    {
        /**
         * A new Entry holds "" for both key and value until its setters run.
         */
        private String key_ = "";
        private String value_ = "";

        public final String getKey() { return key_; }
        public final String getValue() { return value_; }
        public final void setKey(String value) { key_ = value; }
        public final void setValue(String value) { value_ = value; }
    }


    // STATIC

    public static final StringMap empty
        = new StringMap(Integer.MIN_VALUE);

    /**
     * Holds Entry objects as they are, with no StringValue boxing, and reads them back through
     * Any_as_data_StringMap_Entry.cast.
     */
    public static class EntryList extends ListBase implements Iterable<Entry>
    {
        // PREDEFINED

        public static final EntryList empty
            = new EntryList(Integer.MIN_VALUE);


        // MAIN

        public EntryList()
        {
            this(4);
        }

        public EntryList(int capacity)
        {
            super(capacity);
        }


        // METHODS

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

        public final EntryList filter(Function1<Entry,Boolean> predicate)
        {
            int n = length();
            // The number of matches is unknown, so the initial capacity is capped at four.
            if( n > 4 ) n = 4;

            EntryList result = new EntryList(n);

            EntryList item_list = this;
            int item_count = item_list.length();

            for( int item_index = 0; item_index < item_count; ++item_index )
            {
                Entry item = item_list.get(item_index);

                if( predicate.call(item) == false ) continue;

                result.add(item);
            }

            return result;
        }

        public final Entry first()
        {
            return Any_as_data_StringMap_Entry.cast(getUntypedList().first());
        }

        public static EntryList from(List<Entry> list)
        {
            return share(new GenericList<>(list).toAnyList());
        }

        public final Entry get(int index)
        {
            return Any_as_data_StringMap_Entry.cast(getUntypedList().get(index));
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

        public Iterator<Entry> iterator()
        {
            return toGeneric().iterator();
        }

        public final Entry last()
        {
            return Any_as_data_StringMap_Entry.cast(getUntypedList().last());
        }

        public final int lastIndexOf(Entry item)
        {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }

        public final int lastIndexOf(Entry item, int start)
        {
            return getUntypedList().lastIndexOf(item, start);
        }

        public static EntryList of(Entry... items)
        {
            EntryList rest_items = new EntryList(items.length);

            for( Entry items_item : items )
            {
                rest_items.add(items_item);
            }

            return rest_items;
        }

        public final void set(int index, Entry item)
        {
            getUntypedList().set(index, item);
        }

        public static EntryList share(ListBase list)
        {
            UntypedList items = list.getUntypedList();

            int n = items.length();

            EntryList result = new EntryList(n);

            // Entry items from the source are copied. Any other item is skipped and sets replace,
            // which is passed to shareWith with the source list.
            boolean replace = false;

            for( int i = 0; i < n; ++i )
            {
                Object item = items.get(i);

                if( item instanceof Entry )
                {
                    Entry entry_item = (Entry)item;
                    result.add(entry_item);
                    continue;
                }

                replace = true;
            }

            result.shareWith(list, replace);

            return result;
        }

        public final Entry single()
        {
            return Any_as_data_StringMap_Entry.cast(getUntypedList().single());
        }

        public final EntryList slice(int start)
        {
            return slice(start, Integer.MAX_VALUE);
        }

        public final EntryList slice(int start, int end)
        {
            UntypedList list = getUntypedList();

            int start2 = list.startRange(start);
            int end2 = list.endRange(end);

            EntryList result = new EntryList(end2 - start2);

            result.getUntypedList().addRange(list, start2, end2);

            return result;
        }

        public List<Entry> toGeneric()
        {
            return new GenericList<>(this);
        }
    }

    /**
     * Turns a comparer over boxed strings into one over Entry objects by comparing only their
     * keys.
     */
    static class CompareKeys extends Comparer
    {
        // PROPERTIES

        private Comparer comparer_;

        public final Comparer getComparer()
        {
            // Reads through CheckProperty.isDefined, so compare relies on setComparer having run
            // first, as _new2 ensures.
            return CheckProperty.isDefined(this, "comparer", comparer_);
        }

        public final void setComparer(Comparer value)
        {
            comparer_ = value;
        }

        // METHODS

        public int compare(Object a, Object b)
        {
            Entry a2 = Any_as_data_StringMap_Entry.cast(a);
            Entry b2 = Any_as_data_StringMap_Entry.cast(b);

            // Keys are boxed as StringValue before reaching the wrapped comparer; sortedEntries
            // supplies the comparer from StringList.empty.getComparer().
            return getComparer().compare(
                StringValue.of(a2.getKey()),
                StringValue.of(b2.getKey())
            );
        }
    }


    // FIELDS

    private UntypedMapFromString _untyped;


    // MAIN

    public StringMap()
    {
        this(16);
    }

    public StringMap(int capacity)
    {
        // Integer.MIN_VALUE is the marker used by the static empty instance, which gets the shared
        // UntypedMapFromString.empty instead of a map of its own. Every other capacity allocates a
        // new map; the no-argument form asks for 16.
        _untyped = UntypedMapFromString.empty;

        if( capacity != Integer.MIN_VALUE )
            _untyped = new UntypedMapFromString(capacity);
    }


    // METHODS

    public StringMap copy()
    {
        // Presized to this map's size, and values are copied still boxed, so there is no unwrap
        // and rebox. Copying empty gives a separate new map, since its size is 0 rather than the
        // marker.
        StringMap result = new StringMap(size());

        UntypedMapFromString untyped = result._untyped;

        MapIteratorFromString iterator = _untyped.iteratorFromString();

        while( iterator.next() )
        {
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }

        return result;
    }

    public boolean delete(String key)
    {
        return remove(key);
    }

    public EntryList entries()
    {
        // Builds a new snapshot; each Entry holds copies of the key and unwrapped value
        // references, so changing an Entry does not change the map.
        EntryList list = new EntryList(_untyped.size());

        MapIteratorFromString iterator = _untyped.iteratorFromString();

        while( iterator.next() )
        {
            String key = iterator.getKey();
            String value = StringValue.unwrap(iterator.getValue());
            // _new1 takes the value first and the key second.
            Entry entry = _new1(value, key);
            list.add(entry);
        }

        return list;
    }

    public String get(String key)
    {
        Object value = _untyped.getWithString(key);
        // set boxes through StringValue.of, which rejects null, so no stored value is null. A null
        // from getWithString is passed back as null instead of going to unwrap, which would throw
        // CastException on it.
        if( value != null ) return StringValue.unwrap(value);
        return null;
    }

    public String getRequired(String key)
    {
        // Unlike get, this leaves the missing-key case to getRequiredWithString; any result that
        // is not a StringValue makes unwrap throw CastException.
        return StringValue.unwrap(_untyped.getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap()
    {
        return _untyped;
    }

    public boolean has(String key)
    {
        return _untyped.hasWithString(key);
    }

    public StringMap inverse()
    {
        StringMap result = new StringMap(size());

        // Swaps keys and values, so {"a": "1", "b": "2"} gives {"1": "a", "2": "b"}. Keys that
        // share a value all write to the same new key in entries order, so the result can have
        // fewer entries than this map.
        EntryList key_value_list = entries();
        int key_value_count = key_value_list.length();

        for( int key_value_index = 0; key_value_index < key_value_count; ++key_value_index )
        {
            Entry key_value = key_value_list.get(key_value_index);

            String key = key_value.getKey();
            String value = key_value.getValue();

            result.set(value, key);
        }

        return result;
    }

    public StringList keys()
    {
        StringList result = new StringList(size());
        // The untyped map fills the new list's storage directly; the list is separate from the
        // map, so adding to or removing from it leaves the map as it was.
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(String key)
    {
        return _untyped.removeWithString(key);
    }

    public void set(String key, String value)
    {
        _untyped.setWithString(key, StringValue.of(value));
    }

    public StringMap setThis(String key, String value)
    {
        set(key, value);
        return this;
    }

    public EntryList sortedEntries()
    {
        EntryList entries = entries();
        // Sorts by key alone, using CompareKeys around the comparer from StringList.empty; only
        // the fresh entries list is reordered, not the map.
        entries.sortWith(_new2(StringList.empty.getComparer()));
        return entries;
    }

    public StringList sortedKeys()
    {
        return keys().sorted();
    }

    public StringList sortedValues()
    {
        return values().sorted();
    }

    public StringList values()
    {
        StringList result = new StringList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }


    // TYPE HELPERS

    private static Entry _new1(String value, String key)
    {
        Entry x = new Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    private static CompareKeys _new2(Comparer comparer)
    {
        CompareKeys x = new CompareKeys();
        x.setComparer(comparer);
        return x;
    }
}
