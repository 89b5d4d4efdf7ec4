package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;

/**
 * String-keyed map from enum local name to EnumConversion over an untyped MapFromString. Values
 * are cast back on read, so a value of another type stored here throws CastException from get,
 * getRequired and entries.
 */
class EnumConversionMap extends MapBase
{
    public EnumConversionMap()
    {
        this(16);
    }
    
    public EnumConversionMap(final int capacity)
    {
        // Integer.MIN_VALUE is a marker capacity that selects an EmptyMapFromString for the shared
        // empty instance. Any other value sizes a new MapFromString.
        set_untyped(((capacity == Integer.MIN_VALUE) ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity)));
    }
    
    public boolean delete(final String key)
    {
        return get_untyped().deleteWithString(key);
    }
    
    /**
     * Snapshot of the pairs in the map's iteration order. Each Entry is a new object, so changing
     * an entry does not change the map.
     */
    public EnumConversionMap.EntryList entries()
    {
        EnumConversionMap.EntryList list = new EnumConversionMap.EntryList(get_untyped().size());
        final MapIteratorFromString iterator = get_untyped().iteratorFromString();
        while (iterator.next())
        {
            final String key = iterator.getKey();
            final EnumConversion value = Any_as_proxy_compiler_EnumConversion.cast(iterator.getValue());
            EnumConversionMap.Entry entry = create(value, key);
            list.add(entry);
        }
        return list;
    }
    
    public EnumConversion get(final String key)
    {
        // A missing key gives null here instead of an error. Callers that require the key use
        // getRequired.
        final Object value = get_untyped().getWithString(key);
        if (value != null)
        {
            return Any_as_proxy_compiler_EnumConversion.cast(value);
        }
        return null;
    }
    
    public EnumConversion getRequired(final String key)
    {
        return Any_as_proxy_compiler_EnumConversion.cast(get_untyped().getRequiredWithString(key));
    }
    
    public UntypedMap getUntypedMap()
    {
        return get_untyped();
    }
    
    /** Reference property: '_untyped' of type 'MapFromString' */
    private MapFromString get_untyped()
    {
        return (MapFromString)CheckProperty.isDefined(this, "_untyped", this._untyped_);
    }
    
    private MapFromString _untyped_;
    
    public boolean has(final String key)
    {
        return get_untyped().hasWithString(key);
    }
    
    /**
     * Returns the keys in a new list, so callers may sort or change it without affecting the map.
     */
    public StringList keys()
    {
        StringList result = new StringList(size());
        get_untyped().copyKeysTo(result.getUntypedList());
        return result;
    }
    
    public void set(final String key, final EnumConversion value)
    {
        get_untyped().setWithString(key, value);
    }
    
    /**
     * Same as set, but returns this so calls can be chained.
     */
    public EnumConversionMap setThis(final String key, final EnumConversion value)
    {
        get_untyped().setWithString(key, value);
        return this;
    }
    
    /** Reference property: '_untyped' of type 'MapFromString' */
    private void set_untyped(final MapFromString value)
    {
        this._untyped_ = value;
    }
    
    /**
     * Returns the values in a new list, so changes to that list do not affect the map.
     */
    public EnumConversionList values()
    {
        EnumConversionList result = new EnumConversionList(size());
        get_untyped().copyValuesTo(result.getUntypedList());
        return result;
    }
    
    /**
     * Key and value pair produced by entries(). create sets both fields; the value must be set
     * before getValue is called.
     */
    static class Entry
    {
        /** Property: 'key' of type 'String' */
        public String getKey()
        {
            return this.key_;
        }
        
        private String key_ = "";
        
        /** Property: 'value' of type 'EnumConversion' */
        public EnumConversion getValue()
        {
            return (EnumConversion)CheckProperty.isDefined(this, "value", this.value_);
        }
        
        private EnumConversion value_;
        
        /** Property: 'key' of type 'String' */
        public void setKey(final String value)
        {
            this.key_ = value;
        }
        
        /** Property: 'value' of type 'EnumConversion' */
        public void setValue(final EnumConversion value)
        {
            this.value_ = value;
        }
    }
    
    /**
     * Typed list of Entry over ListBase's untyped storage. Reads cast each item back and throw
     * CastException on an item of any other type.
     */
    static class EntryList extends ListBase implements Iterable<EnumConversionMap.Entry>
    {
        public EntryList()
        {
            this(4);
        }
        
        public EntryList(final int capacity)
        {
            super(capacity);
        }
        
        /**
         * Insert the item 'item' at the end of this list, increasing the length of the list by one.
         */
        public void add(final EnumConversionMap.Entry item)
        {
            getUntypedList().add(validate(item));
        }
        
        /**
         * Inserts all items of the list 'list' at the end of this list, increasing the length of this list by the length of parameter list.
         */
        public void addAll(final EnumConversionMap.EntryList list)
        {
            getUntypedList().addAll(list.getUntypedList());
        }
        
        /**
         * Insert the item 'item' at the end of this list, increasing the length of the list by one.
         */
        public EnumConversionMap.EntryList addThis(final EnumConversionMap.Entry item)
        {
            add(item);
            return this;
        }
        
        /**
         * Returns a copy of the list.
         */
        public EnumConversionMap.EntryList copy()
        {
            return slice(0);
        }
        
        /**
         * Returns the first item of the list.
         */
        public EnumConversionMap.Entry first()
        {
            return Any_as_proxy_compiler_EnumConversionMap_Entry.cast(getUntypedList().first());
        }
        
        public static EnumConversionMap.EntryList from(final java.util.List<EnumConversionMap.Entry> list)
        {
            return share(new GenericList(list).toAnyList());
        }
        
        /**
         * The item at the given index.
         */
        public EnumConversionMap.Entry get(final int index)
        {
            return Any_as_proxy_compiler_EnumConversionMap_Entry.cast(getUntypedList().get(index));
        }
        
        /**
         * `true` if list contains 'item', `false` otherwise.
         */
        public boolean includes(final EnumConversionMap.Entry item)
        {
            return (indexOf(item) != -1);
        }
        
        public int indexOf(final EnumConversionMap.Entry item)
        {
            return indexOf(item, 0);
        }
        
        public int indexOf(final EnumConversionMap.Entry item, final int start)
        {
            return getUntypedList().indexOf(item, start);
        }
        
        public void insertAll(final int index, final EnumConversionMap.EntryList list)
        {
            getUntypedList().insertAll(index, list.getUntypedList());
        }
        
        public void insertAt(final int index, final EnumConversionMap.Entry item)
        {
            getUntypedList().insertAt(index, item);
        }
        
        /**
         * Returns an iterator for the list, iterating from index 0 and until the end of the list is reached.
         */
        @Override
        public java.util.Iterator<EnumConversionMap.Entry> iterator()
        {
            return toGeneric().iterator();
        }
        
        /**
         * Returns the last item of the list.
         */
        public EnumConversionMap.Entry last()
        {
            return Any_as_proxy_compiler_EnumConversionMap_Entry.cast(getUntypedList().last());
        }
        
        public int lastIndexOf(final EnumConversionMap.Entry item)
        {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }
        
        public int lastIndexOf(final EnumConversionMap.Entry item, final int start)
        {
            return getUntypedList().lastIndexOf(item, start);
        }
        
        /**
         * Sets the item at index 'index' to the given item.
         */
        public void set(final int index, final EnumConversionMap.Entry item)
        {
            getUntypedList().set(index, item);
        }
        
        /**
         * Keeps only the Entry items of list, in their order. replace tells shareWith whether any
         * item was skipped.
         */
        public static EnumConversionMap.EntryList share(final ListBase list)
        {
            final UntypedList items = list.getUntypedList();
            final int n = items.length();
            EnumConversionMap.EntryList result = new EnumConversionMap.EntryList(n);
            boolean replace = false;
            for (int i = 0; (i < n); ++i)
            {
                final Object item = items.get(i);
                if (item instanceof EnumConversionMap.Entry)
                {
                    EnumConversionMap.Entry typedItem = (EnumConversionMap.Entry)item;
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
        
        /**
         * Returns the single item of the list.
         */
        public EnumConversionMap.Entry single()
        {
            return Any_as_proxy_compiler_EnumConversionMap_Entry.cast(getUntypedList().single());
        }
        
        /**
         * Returns the range of the list starting at 'start' to the end of the list.
         */
        public EnumConversionMap.EntryList slice(final int start)
        {
            return slice(start, Integer.MAX_VALUE);
        }
        
        /**
         * Returns the range of the list starting at 'start' up to, but excluding, 'end'.
         */
        public EnumConversionMap.EntryList slice(int start, int end)
        {
            final UntypedList list = getUntypedList();
            int startIndex = list.startRange(start);
            int endIndex = list.endRange(end);
            // Capacity is the clamped range length, endIndex minus startIndex.
            EnumConversionMap.EntryList result = new EnumConversionMap.EntryList((endIndex - startIndex));
            result.getUntypedList().addRange(list, startIndex, endIndex);
            return result;
        }
        
        public java.util.List<EnumConversionMap.Entry> toGeneric()
        {
            return new GenericList(this);
        }
        
        /**
         * Shared empty list, created with the Integer.MIN_VALUE capacity marker.
         */
        public static final EnumConversionMap.EntryList empty = new EnumConversionMap.EntryList(Integer.MIN_VALUE);
    }
    
    /**
     * Parameter order is value before key, unlike set(key, value).
     */
    private static EnumConversionMap.Entry create(final EnumConversion value, final String key)
    {
        EnumConversionMap.Entry entry = new EnumConversionMap.Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }
    
    /**
     * Shared empty map. Integer.MIN_VALUE makes the constructor back it with an
     * EmptyMapFromString.
     */
    public static final EnumConversionMap empty = new EnumConversionMap(Integer.MIN_VALUE);
}
