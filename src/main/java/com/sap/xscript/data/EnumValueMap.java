/*
 * Maps string keys to EnumValue objects on top of an UntypedMapFromString. Typed getters cast
 * stored objects back through Any_as_data_EnumValue, and setters store them untyped. values, keys
 * and entries build a fresh list from the untyped map on every call, and the sorted variants sort
 * those fresh lists, so sorting never reorders the map itself. Entry pairs a key with a value,
 * CompareKeys orders entries by key through a supplied string comparer, and EntryList is the typed
 * list that holds entries.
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

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AbstractMethodOverridenInAllSubclasses", "PMD.AbstractClassWithoutAbstractMethod", "PMD.ExtractInterface"})
public class EnumValueMap
    extends MapBase
{
    // Constructors
    
    public EnumValueMap()
    {
        // The no-argument form asks for room for 16 entries.
        this(16);
    }
    
    public EnumValueMap(int capacity) {
        // Integer.MIN_VALUE is the sentinel the empty constant passes in: no map is allocated for
        // it, and _untyped keeps its field initializer, the shared UntypedMapFromString.empty.
        // Instance field initializers run before this constructor body, so for any other capacity
        // the fresh map assigned here replaces that default.
        if (capacity != Integer.MIN_VALUE) {
            _untyped = new UntypedMapFromString(capacity);
            
            }
    }
    
    // Empty Constant
    
    public static final EnumValueMap empty = new EnumValueMap(Integer.MIN_VALUE);
    
    
    // Overridden Methods
    
    @Override
    public UntypedMap getUntypedMap()
    {
        
        // For the empty constant this returns the shared UntypedMapFromString.empty rather than a
        // map owned by this instance.
        return _untyped;
    }
    
    // Member Methods
    
    public void add(EnumValue item) {
            
            set(item.getName(), item);
            
    }
    
    // Untyped Map
    
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    // --- values ---
    
    public EnumValueList values() {
        
        // The result is sized to the current entry count, and the stored values are copied
        // straight into its untyped list. The list is new on each call, so changing it does not
        // change the map.
        EnumValueList result = new EnumValueList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }
    
    // --- keys ---
    
    public StringList keys() {
        
        // Same pattern as values(), with the keys copied into a new StringList.
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }
    
    // --- operator [] ---
    
    public EnumValue get(String key) {
        
        // Returns null if the key is missing.
        
        Object any = _untyped.getWithString(key);
        // The cast is applied only to a found object, so a miss returns null without going through
        // Any_as_data_EnumValue.
        if (any != null) {
            return Any_as_data_EnumValue.cast(any);
        } else {
            return null;
        }
        
    }
    
    // --- operator [] ---
    
    public EnumValue getRequired(String key) {
        
        // Flags an error if the key is missing.
        
        return Any_as_data_EnumValue.cast(_untyped.getRequiredWithString(key));
    }
    
    // --- delete ---
    
    public boolean delete(String key) {
        
        // Delegates to remove(key), so delete and remove both return the boolean from
        // removeWithString.
        return remove(key);
        
    }
    
    // --- set ---
    
    public void set(String key, EnumValue value) {
        
        // add(item) and setThis both store through here, and add uses item.getName() as the key.
        _untyped.setWithString(key, value);
        
    }
    
    // --- sort ---
    
    static class CompareKeys
        extends Comparer
    {
        /**
         * Stays null until _new2 sets it; getComparer passes it through CheckProperty.isDefined,
         * so comparing with an unset comparer goes through that check instead of using null.
         */
        private Comparer comparer_;
        
        @Override
        public int compare(Object _a, Object _b) {
            // Both arguments are cast to Entry, and only their keys, wrapped as StringValue, are
            // handed to the comparer; entry values play no part in the order.
            Entry a = Any_as_data_EnumValueMap_Entry.cast(_a);
            Entry b = Any_as_data_EnumValueMap_Entry.cast(_b);
            return getComparer().compare(StringValue.of(a.getKey()), StringValue.of(b.getKey()));
            
        }
        
        public final Comparer getComparer()
        { return CheckProperty.isDefined(this, "comparer", comparer_); }
        public final void setComparer(Comparer value)
        { comparer_ = value; }
    }
    
    // --- sortedKeys ---
    
    public StringList sortedKeys() {
        
        // Sorts a freshly built key list, so the map is left as it was.
        return keys().sorted();
        
    }
    
    // --- sortedValues ---
    
    public EnumValueList sortedValues() {
        
        // Sorts a freshly built value list, so the map is left as it was.
        return values().sorted();
        
    }
    
    // --- sortedEntries ---
    
    public EntryList sortedEntries() {
        
        // entries() builds a new list, so sortWith reorders only that list. The CompareKeys
        // wrapper borrows the string comparer that StringList.empty exposes and applies it to each
        // entry's key.
        EntryList entries = entries();
        entries.sortWith(_new2(StringList.empty.getComparer()));
        return entries;
    }
    
    // --- entries ---
    
    public EntryList entries() {
        
        // Walks the map with its string iterator: next() is called before each read, and the loop
        // ends when it returns false. Each raw value is cast to EnumValue and paired with its key
        // in a new Entry; _new1 takes the value first and the key second.
        EntryList list = new EntryList(_untyped.size());
        MapIteratorFromString iter = _untyped.iteratorFromString();
        while (iter.next()) {
            String key = iter.getKey();
            EnumValue value = Any_as_data_EnumValue.cast(iter.getValue());
            Entry new_item = _new1(value, key);
            list.add(new_item);
            
        }
        return list;
    }
    
    // --- Builtin: Map.copy ---
    
    public EnumValueMap copy() {
        
        // The copy is sized to this map's entry count. Each key and raw value is written straight
        // into the copy's backing map, skipping the typed set and its cast, and no per-value copy
        // of an EnumValue is made here.
        EnumValueMap result = new EnumValueMap(size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        return result;
    }
    
    // --- Builtin: Map.remove ---
    
    public boolean remove(String key) {
        
        return _untyped.removeWithString(key);
    }
    
    // --- Builtin: Map.setThis ---
    
    public EnumValueMap setThis(String key, EnumValue value) {
        
        set(key, value);
        // Returning the map lets calls chain, e.g. map.setThis("a", x).setThis("b", y) stores two
        // entries in one expression.
        return this;
    }
    
    private static CompareKeys _new2(Comparer comparer_)
    {
        // Used by sortedEntries; setting the comparer here is what lets getComparer pass its check
        // later.
        CompareKeys self = new CompareKeys();
        self.setComparer(comparer_);
        return self;
    }
    
    // Element Types
    
    public static class Entry {
        // Properties
        
        private String key_ = "";
        public final String getKey()
        { return key_; }
        public final void setKey(String value)
        { key_ = value; }
        
        /**
         * value_ has no default, and getValue runs it through CheckProperty.isDefined, so reading
         * an Entry before setValue goes through that check.
         */
        private EnumValue value_;
        public final EnumValue getValue()
        { return CheckProperty.isDefined(this, "value", value_); }
        public final void setValue(EnumValue value)
        { value_ = value; }
    }
    
    private static Entry _new1(EnumValue value_, String key_)
    {
        // entries() always supplies both parts, so each Entry it creates has its value and key
        // set.
        Entry x = new Entry();
        x.setValue(value_);
        x.setKey(key_);
        return x;
    }
    
    // Container Types
    
    public static class EntryList
        extends ListBase
        implements Iterable<Entry>
    {
        // Constructors
        
        public EntryList()
        {
            this(4);
        }
        
        public EntryList(int capacity) {
            super(capacity);
        }
        
        // Empty Constant
        
        public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
        
        
        // Static Methods
        
        public static EntryList of(Entry ... items) {
            // Capacity equals the argument count, and the items keep argument order.
            EntryList rest_items = new EntryList(items.length);
            for (Entry items_item : items)
                rest_items.add(items_item);
            return rest_items;
        }
        
        public static EntryList share(ListBase list)
        {
            UntypedList items = list.getUntypedList();
            int n = items.length();
            EntryList result = new EntryList(n);
            // replace records whether any source element failed the Entry type test; null elements
            // fail it too, since instanceof is false for null.
            boolean replace = false;
            for (int i = 0; i < n; i++) {
                Object item = items.get(i);
                if (item instanceof Entry) {
                    Entry entry = (Entry) item;
                    result.add(entry);
                } else {
                    replace = true;
                }
            }
            // shareWith receives the source list and that flag; e.g. a source of [e1, "x", e2]
            // leaves result holding [e1, e2] with replace true.
            result.shareWith(list, replace);
            return result;
        }
        
        
        // Member Methods
        
        public final void add(Entry item)
        { getUntypedList().add(item); }
        
        public final EntryList addThis(Entry item)
        {
            add(item);
            return this;
        }
        
        public final void addAll(EntryList list)
        { getUntypedList().addAll(list.getUntypedList()); }
        
        public final EntryList copy()
        {
            return slice(0);
        }
        
        public final EntryList filter(Function1<Entry, Boolean> predicate)
        {
            int n = length();
            // The capacity asked for up front is the length capped at 4, e.g. 2 for two entries
            // and 4 for ten; the cap does not limit how many matches are added.
            if (n > (1 << 2)) n = (1 << 2);
            EntryList result = new EntryList(n);
            EntryList item_list = this;
            {
                int item_count = item_list.length();
                for(int item_index = 0; item_index < item_count; ++item_index) {
                    Entry item = item_list.get(item_index);
                    if (predicate.call(item)) {
                        result.add(item);
                        
                    }
                }
            }
            return result;
        }
        
        public final Entry first()
        { return Any_as_data_EnumValueMap_Entry.cast(getUntypedList().first()); }
        
        public static EntryList from(List<Entry> list)
        {
            return share(new GenericList<Entry>(list).toAnyList());
        }
        
        public final Entry get(int index)
        { return Any_as_data_EnumValueMap_Entry.cast(getUntypedList().get(index)); }
        
        public final boolean includes(Entry item)
        { return indexOf(item) != -1; }
        
        public final int indexOf(Entry item)
        { return indexOf(item, 0); }
        
        public final int indexOf(Entry item, int start)
        { return getUntypedList().indexOf(item, start); }
        
        public final void insertAll(int index, EntryList list)
        { getUntypedList().insertAll(index, list.getUntypedList()); }
        
        public final void insertAt(int index, Entry item)
        { getUntypedList().insertAt(index, item); }
        
        public final Entry last()
        { return Any_as_data_EnumValueMap_Entry.cast(getUntypedList().last()); }
        
        /**
         * Integer.MAX_VALUE, the largest int, is passed as start so the search begins from the far
         * end of the list.
         */
        public final int lastIndexOf(Entry item)
        { return lastIndexOf(item, Integer.MAX_VALUE); }
        
        public final int lastIndexOf(Entry item, int start)
        { return getUntypedList().lastIndexOf(item, start); }
        
        public final void set(int index, Entry item)
        { getUntypedList().set(index, item); }
        
        public final Entry single()
        { return Any_as_data_EnumValueMap_Entry.cast(getUntypedList().single()); }
        
        /**
         * Integer.MAX_VALUE is passed as end, so the slice runs from start to whatever end
         * endRange yields for it.
         */
        public final EntryList slice(int start)
        { return slice(start, Integer.MAX_VALUE); }
        
        public final EntryList slice(int start, int end) {
            UntypedList list = getUntypedList();
            start = list.startRange(start);
            end = list.endRange(end);
            // The new list asks for exactly end - start slots after normalization, e.g. 2 for a
            // normalized start of 1 and end of 3.
            EntryList result = new EntryList(end - start);
            result.getUntypedList().addRange(list, start, end);
            return result;
        }
        
        // Override Methods
        
        public List<Entry> toGeneric()
        {
            return new GenericList<Entry>(this);
        }
        
        @Override
        public Iterator<Entry> iterator()
        {
            // Each call wraps the list in a new GenericList, which is what lets for-each loops
            // walk an EntryList.
            return toGeneric().iterator();
        }
        
    }
}
