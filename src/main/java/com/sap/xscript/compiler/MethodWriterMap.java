/*
 * A map from String keys to MethodWriter values over an UntypedMapFromString: set stores values
 * directly, and get, getRequired, entries and values cast them back through
 * Any_as_compiler_MethodWriter. entries, keys and values each build a new list, with entries
 * wrapping each pair in an Entry. The nested EntryList is a typed list of those Entry objects that
 * works like MethodWriterList.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

public class MethodWriterMap extends com.sap.xscript.data.MapBase
{
    public MethodWriterMap()
    {
        this(16);
    }

    public MethodWriterMap(int capacity)
    {
        // Integer.MIN_VALUE leaves _untyped as the shared UntypedMapFromString.empty instead of
        // allocating storage; MethodWriterMap.empty is built this way.
        if (capacity != Integer.MIN_VALUE) _untyped = new com.sap.xscript.core.UntypedMapFromString(capacity);
    }

    public MethodWriterMap copy()
    {
        // The new map is sized to this one and gets every key/value pair; the MethodWriter objects
        // themselves are shared, not copied.
        MethodWriterMap result = new MethodWriterMap(size());
        com.sap.xscript.core.UntypedMapFromString untyped = result._untyped;

        for (com.sap.xscript.core.MapIteratorFromString i = _untyped.iteratorFromString(); i.next(); )
        {
            untyped.setWithString(i.getKey(), i.getValue());
        }

        return result;
    }

    public boolean delete(String key)
    {
        // Same as remove, under another name.
        return this.remove(key);
    }

    public EntryList entries()
    {
        // Builds one Entry per stored pair, in the order the untyped iterator yields them.
        EntryList list = new EntryList(_untyped.size());

        for (com.sap.xscript.core.MapIteratorFromString i = _untyped.iteratorFromString(); i.next(); )
        {
            String key = i.getKey();
            MethodWriter value = Any_as_compiler_MethodWriter.cast(i.getValue());
            Entry entry = Entry._new(value, key);
            list.add(entry);
        }

        return list;
    }

    public MethodWriter get(String key)
    {
        Object value = _untyped.getWithString(key);

        // A missing key gives null rather than a cast of null.
        if (value != null)
        {
            return Any_as_compiler_MethodWriter.cast(value);
        }

        return null;
    }

    public MethodWriter getRequired(String key)
    {
        return Any_as_compiler_MethodWriter.cast(_untyped.getRequiredWithString(key));
    }

    public com.sap.xscript.core.UntypedMap getUntypedMap()
    {
        return _untyped;
    }
    
    public boolean has(String key)
    {
        return _untyped.hasWithString(key);
    }

    public com.sap.xscript.data.StringList keys()
    {
        // The result list is sized to the map and filled with all keys; later changes to the map
        // do not touch it.
        com.sap.xscript.data.StringList result = new com.sap.xscript.data.StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(String key)
    {
        return _untyped.removeWithString(key);
    }

    public void set(String key, MethodWriter value)
    {
        _untyped.setWithString(key, value);
    }

    public MethodWriterMap setThis(String key, MethodWriter value)
    {
        this.set(key, value);
        return this;
    }

    public MethodWriterList values()
    {
        MethodWriterList result = new MethodWriterList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * Starts as the shared empty untyped map; any capacity other than Integer.MIN_VALUE replaces
     * it in the constructor.
     */
    private com.sap.xscript.core.UntypedMapFromString _untyped = com.sap.xscript.core.UntypedMapFromString.empty;

    public static final MethodWriterMap empty = new MethodWriterMap(Integer.MIN_VALUE);

    /**
     * A key/value pair handed out by entries; its key starts empty, and getValue passes the value
     * through CheckProperty.isDefined.
     */
    public static class Entry
    {
        public final String getKey()
        {
            return key_;
        }

        public final MethodWriter getValue()
        {
            return CheckProperty.isDefined(this, "value", value_);
        }

        public final void setKey(String value)
        {
            key_ = value;
        }

        public final void setValue(MethodWriter value)
        {
            value_ = value;
        }

        private String        key_ = "";
        private MethodWriter  value_;

        /**
         * Private factory that entries uses to fill both fields of a new Entry.
         */
        private static Entry _new(MethodWriter value, String key)
        {
            Entry x = new Entry();

            x.setValue(value);
            x.setKey(key);

            return x;
        }
    }

    public static class EntryList extends com.sap.xscript.data.ListBase implements Iterable<Entry>
    {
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
            this.add(item);
            return this;
        }

        public final EntryList copy()
        {
            return this.slice(0);
        }

        public final EntryList filter(Function1<Entry, Boolean> predicate)
        {
            int n = this.length();

            // The capacity is only a starting size, capped at 4; the result grows as matching
            // entries are added.
            if (n > 4)
            {
                n = 4;
            }

            EntryList result = new EntryList(n);

            for (Entry item : this)
            {
                if (predicate.call(item)) result.add(item);
            }

            return result;
        }

        public final Entry first()
        {
            return Any_as_compiler_MethodWriterMap_Entry.cast(getUntypedList().first());
        }

        public static EntryList from(List<Entry> list)
        {
            return EntryList.share(new GenericList(list).toAnyList());
        }

        public final Entry get(int index)
        {
            return Any_as_compiler_MethodWriterMap_Entry.cast(getUntypedList().get(index));
        }

        public final boolean includes(Entry item)
        {
            return this.indexOf(item) != -1;
        }

        public final int indexOf(Entry item)
        {
            return this.indexOf(item, 0);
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

        // Generics support
        @Override
        public Iterator<Entry> iterator()
        {
            return this.toGeneric().iterator();
        }

        public final Entry last()
        {
            return Any_as_compiler_MethodWriterMap_Entry.cast(getUntypedList().last());
        }

        public final int lastIndexOf(Entry item)
        {
            return this.lastIndexOf(item, Integer.MAX_VALUE);
        }

        public final int lastIndexOf(Entry item, int start)
        {
            return getUntypedList().lastIndexOf(item, start);
        }

        public static EntryList of(Entry... items)
        {
            EntryList result = new EntryList(items.length);

            for (Entry item : items)
            {
                result.add(item);
            }

            return result;
        }

        public final void set(int index, Entry item)
        {
            getUntypedList().set(index, item);
        }

        /**
         * Copies every element that is an Entry into a new list; replace records whether any other
         * element was skipped, and is passed with the source to shareWith.
         */
        public static EntryList share(com.sap.xscript.data.ListBase list)
        {
            com.sap.xscript.core.UntypedList items = list.getUntypedList();
            int n = items.length();
            EntryList result = new EntryList(n);
            boolean replace = false;

            for (int i = 0; i < n; i++)
            {
                Object item = items.get(i);

                if (item instanceof Entry)
                {
                    result.add((Entry)item);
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
            return Any_as_compiler_MethodWriterMap_Entry.cast(getUntypedList().single());
        }

        public final EntryList slice(int start)
        {
            return this.slice(start, Integer.MAX_VALUE);
        }

        /**
         * startRange and endRange turn the requested bounds into indices; the new list is sized to
         * the span and filled with that range.
         */
        public final EntryList slice(int start, int end)
        {
            com.sap.xscript.core.UntypedList list = getUntypedList();
            int startIndex = list.startRange(start);
            int endIndex = list.endRange(end);
            EntryList result = new EntryList(endIndex - startIndex);
            result.getUntypedList().addRange(list, startIndex, endIndex);
            return result;
        }

        /**
         * A shared instance created with Integer.MIN_VALUE as capacity, as MethodWriterMap.empty
         * is.
         */
        public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

        public List<Entry> toGeneric()
        {
            return new GenericList(this);
        }
    }
}
