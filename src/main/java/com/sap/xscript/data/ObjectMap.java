/*
 * A string-keyed map of arbitrary values, stored in an UntypedMapFromString. It offers list views
 * built fresh on each call: entries gives Entry pairs, keys gives a StringList and values gives an
 * ObjectList. sortedEntries hands the ordering to Map_sortedEntries_ObjectMap. The nested
 * EntryList is a typed list of Entry that follows the same ListBase pattern as the other list
 * classes.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.AnyAsObject;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class ObjectMap extends MapBase
{
    /**
     * Starts as the shared UntypedMapFromString.empty. Every constructor call except one with
     * Integer.MIN_VALUE replaces it with new storage, so only ObjectMap.empty keeps the shared
     * instance.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;
    public static final ObjectMap empty = new ObjectMap(Integer.MIN_VALUE);

    public ObjectMap()
    {
        // The default capacity is 16 entries.
        this(16);
    }

    public ObjectMap(int capacity_)
    {
        if (capacity_ != Integer.MIN_VALUE) _untyped = new UntypedMapFromString(capacity_);

    }

    public ObjectMap copy()
    {
        // The result gets its own storage sized to this map's size. Each key and value pair is
        // written straight into that storage without going through set, so later changes to either
        // map's key set do not affect the other.
        ObjectMap result = new ObjectMap(size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        // next() must be called before getKey and getValue. It returns false once the entries are
        // used up.
        while (iterator.next())
        {
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        return result;
    }

    public boolean delete(String key)
    {
        // delete is an alias for remove and returns the same boolean.
        return remove(key);
    }

    public EntryList entries()
    {
        EntryList list = new EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next())
        {
            String key = iterator.getKey();
            Object value = AnyAsObject.cast(iterator.getValue());
            // Note the argument order: the value comes before the key.
            Entry entry = _new1(value, key);
            list.add(entry);
        }
        return list;
    }

    public Object get(String key)
    {
        Object value = _untyped.getWithString(key);
        // A missing key yields null. Any stored non-null value is passed through AnyAsObject.cast.
        if (value != null) return AnyAsObject.cast(value);
        return null;
    }

    public Object getRequired(String key)
    {
        // Handling of a missing key is left to getRequiredWithString instead of returning null.
        return AnyAsObject.cast(_untyped.getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap()
    {
        return _untyped;
    }

    public boolean has(String key)
    {
        return _untyped.hasWithString(key);
    }

    public StringList keys()
    {
        // The StringList is sized to the key count before the keys are copied in.
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(String key)
    {
        return _untyped.removeWithString(key);
    }

    public void set(String key, Object value)
    {
        _untyped.setWithString(key, value);
    }

    public ObjectMap setThis(String key, Object value)
    {
        set(key, value);
        return this;
    }

    public EntryList sortedEntries()
    {
        // Ordering is decided by Map_sortedEntries_ObjectMap, not by this class.
        return Map_sortedEntries_ObjectMap.call(this);
    }

    public ObjectList values()
    {
        // The result is sized to the entry count before the values are copied in.
        ObjectList result = new ObjectList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    private static Entry _new1(Object value, String key)
    {
        Entry x = new Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    public static class Entry
    {
        /**
         * The key defaults to the empty string until setKey is called.
         */
        private String key_ = "";
        private Object value_;

        public final String getKey()
        {
            return key_;
        }

        public final Object getValue()
        {
            // value_ goes through CheckProperty.isDefined under the name "value" before it is
            // returned.
            return CheckProperty.isDefined(this, "value", value_);
        }

        public final void setKey(String value)
        {
            key_ = value;
        }

        public final void setValue(Object value)
        {
            value_ = value;
        }

    }

    public static class EntryList extends ListBase implements Iterable<Entry>
    {
        /**
         * Shared empty instance, built with Integer.MIN_VALUE as the capacity.
         */
        public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

        public EntryList()
        {
            this(4);
        }

        public EntryList(int capacity_)
        {
            super(capacity_);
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
            // Slicing from 0 to Integer.MAX_VALUE copies every entry into a new EntryList.
            return slice(0);
        }

        public final EntryList filter(Function1<Entry,Boolean> predicate)
        {
            int n = length();
            // The initial capacity is the smaller of length and 4, because the match count is
            // unknown.
            if (n > 4) n = 4;

            EntryList result = new EntryList(n);
            EntryList item_list = this;
            int item_count = item_list.length();
            for (int item_index = 0;item_index < item_count; item_index++)
            {
                Entry item = item_list.get(item_index);
                // A null Boolean from the predicate throws NullPointerException when it is
                // unboxed.
                if (predicate.call(item))
                {
                    result.add(item);
                }
            }
            return result;
        }

        public final Entry first()
        {
            return Any_as_data_ObjectMap_Entry.cast(getUntypedList().first());
        }

        public static EntryList from(List<Entry> list)
        {
            return share(new GenericList<Entry>(list).toAnyList());
        }

        public final Entry get(int index)
        {
            return Any_as_data_ObjectMap_Entry.cast(getUntypedList().get(index));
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
            return Any_as_data_ObjectMap_Entry.cast(getUntypedList().last());
        }

        public final int lastIndexOf(Entry item)
        {
            // Integer.MAX_VALUE as the start lets the backward search cover the whole list.
            return lastIndexOf(item, Integer.MAX_VALUE);
        }

        public final int lastIndexOf(Entry item, int start)
        {
            return getUntypedList().lastIndexOf(item, start);
        }

        public static EntryList of(Entry... items)
        {
            EntryList rest_items = new EntryList(items.length);
            for (Entry items_item : items)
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
            boolean replace = false;
            for (int i = 0; i < n; i++)
            {
                Object item = items.get(i);
                // Elements that are not Entry, including null, are left out and set the replace
                // flag passed to shareWith.
                if (item instanceof Entry)
                {
                    Entry typedItem = (Entry)item;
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

        public final Entry single()
        {
            return Any_as_data_ObjectMap_Entry.cast(getUntypedList().single());
        }

        public final EntryList slice(int start)
        {
            return slice(start, Integer.MAX_VALUE);
        }

        public final EntryList slice(int start, int end)
        {
            UntypedList list = getUntypedList();
            // The result is sized to exactly endIndex - startIndex entries.
            int startIndex = list.startRange(start);

            int endIndex = list.endRange(end);

            EntryList result = new EntryList(endIndex - startIndex);
            result.getUntypedList().addRange(list, startIndex, endIndex);
            return result;
        }

        public List<Entry> toGeneric()
        {
            return new GenericList<Entry>(this);
        }
    }
}
