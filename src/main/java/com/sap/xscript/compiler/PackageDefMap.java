/*
 * Maps string keys to PackageDef values on top of an UntypedMapFromString held in _untyped. Writes
 * store values unchanged, and reads cast them back through Any_as_compiler_PackageDef.cast. keys,
 * values and entries each copy the current contents into a new list, so later changes to the map
 * do not show in those lists. The nested Entry and EntryList types carry the pairs that entries
 * returns, and __dispatchInit builds each Entry. The static empty instance shares
 * UntypedMapFromString.empty as its backing map instead of allocating one.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;

import java.util.Iterator;

public class PackageDefMap extends MapBase {

    /**
     * Starts as the shared UntypedMapFromString.empty, and only the constructor replaces it.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    public PackageDefMap() {
        this(16);
    }

    public PackageDefMap(int capacity) {
        // Integer.MIN_VALUE means "allocate nothing", which is how the static empty instance keeps
        // the shared empty backing map. Any other capacity, such as the default 16, gets its own
        // UntypedMapFromString.
        if (capacity != Integer.MIN_VALUE) {
            _untyped = new UntypedMapFromString(capacity);
        }
    }

    public PackageDefMap copy() {
        // The result is sized from this.size() and gets its own backing map. Pairs are copied one
        // by one with values left uncast, so both maps then share the same PackageDef objects.
        PackageDefMap result = new PackageDefMap(this.size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        return result;
    }

    public boolean delete(String key) {
        // Behaves as remove and returns whatever removeWithString reports for the key.
        return this.remove(key);
    }

    public PackageDefMap.EntryList entries() {
        // The list is sized to the map and filled in the order iteratorFromString yields the
        // pairs.
        EntryList list = new PackageDefMap.EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            String key = iterator.getKey();
            // Each stored value is cast to PackageDef before it is put into an Entry.
            PackageDef value = Any_as_compiler_PackageDef.cast(iterator.getValue());
            // __dispatchInit sets the value and then the key on a new Entry, so each entry is a
            // separate snapshot of one pair.
            PackageDefMap.Entry entry = __dispatchInit(value, key);
            list.add(entry);
        }
        return list;
    }

    public PackageDef get(String key) {
        Object value = _untyped.getWithString(key);
        // A null from getWithString is returned as null without a cast, so callers cannot tell a
        // missing key from a null lookup result through this method.
        if (value != null) {
            return Any_as_compiler_PackageDef.cast(value);
        }
        return null;
    }

    public PackageDef getRequired(String key) {
        // Unlike get, there is no null branch here; the result of getRequiredWithString is cast
        // directly.
        return Any_as_compiler_PackageDef.cast(_untyped.getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap() {
        return _untyped;
    }

    public boolean has(String key) {
        return _untyped.hasWithString(key);
    }

    public StringList keys() {
        StringList result = new StringList(this.size());
        // The StringList is sized to the map, and copyKeysTo fills its untyped list in place.
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(String key) {
        return _untyped.removeWithString(key);
    }

    public void set(String key, PackageDef value) {
        _untyped.setWithString(key, value);
    }

    public PackageDefMap setThis(String key, PackageDef value) {
        this.set(key, value);
        return this;
    }

    public PackageDefList values() {
        // Like keys, this returns a fresh list sized to the map and filled by copyValuesTo, so
        // changes to it do not reach the map.
        PackageDefList result = new PackageDefList(this.size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * One key and value pair as produced by entries. key_ starts as an empty string and value_
     * starts null until setValue is called.
     */
    public static class Entry {

        public final String getKey() {
            return key_;
        }

        /**
         * The stored value goes through CheckProperty.isDefined under the property name "value"
         * before it is returned.
         */
        public final PackageDef getValue() {
            return CheckProperty.isDefined(this, "value", value_);
        }

        public final void setKey(String value) {
            key_ = value;
        }

        public final void setValue(PackageDef value) {
            value_ = value;
        }

        private String key_ = "";
        private PackageDef value_;
    }

    /**
     * Holds Entry objects in the untyped list that ListBase provides, and reads cast back through
     * Any_as_compiler_PackageDefMap_Entry.cast.
     */
    public static class EntryList extends ListBase implements Iterable<PackageDefMap.Entry> {

        public EntryList() {
            this(4);
        }

        public EntryList(int capacity) {
            super(capacity);
        }

        public final void add(PackageDefMap.Entry item) {
            getUntypedList().add(item);
        }

        public final void addAll(PackageDefMap.EntryList list) {
            getUntypedList().addAll(list.getUntypedList());
        }

        public final PackageDefMap.EntryList addThis(PackageDefMap.Entry item) {
            this.add(item);
            return this;
        }

        public final PackageDefMap.EntryList copy() {
            return this.slice(0);
        }

        public final PackageDefMap.EntryList filter(Function1<PackageDefMap.Entry, Boolean> predicate) {
            int n = length();
            // The result's size hint is capped at 4 whatever the source length, so a length of 9
            // gives 4 and a length of 3 gives 3.
            if (n > 4) {
                n = 4;
            }
            PackageDefMap.EntryList result = new PackageDefMap.EntryList(n);
            PackageDefMap.EntryList item_list = this;
            int item_count = item_list.length();
            for (int item_index = 0; item_index < item_count; item_index += 1) {
                PackageDefMap.Entry item = item_list.get(item_index);
                if (predicate.call(item)) {
                    result.add(item);
                }
            }
            return result;
        }

        public final PackageDefMap.Entry first() {
            return Any_as_compiler_PackageDefMap_Entry.cast(getUntypedList().first());
        }

        public static PackageDefMap.EntryList from(java.util.List<PackageDefMap.Entry> list) {
            // GenericList turns the Java list into an untyped one, and share keeps only the Entry
            // elements, dropping nulls.
            return share(new GenericList<PackageDefMap.Entry>(list).toAnyList());
        }

        public final PackageDefMap.Entry get(int index) {
            return Any_as_compiler_PackageDefMap_Entry.cast(getUntypedList().get(index));
        }

        public final boolean includes(PackageDefMap.Entry item) {
            return indexOf(item) != -1;
        }

        public final int indexOf(PackageDefMap.Entry item) {
            return indexOf(item, 0);
        }

        public final int indexOf(PackageDefMap.Entry item, int start) {
            return getUntypedList().indexOf(item, start);
        }

        public final void insertAll(int index, PackageDefMap.EntryList list) {
            getUntypedList().insertAll(index, list.getUntypedList());
        }

        public final void insertAt(int index, PackageDefMap.Entry item) {
            getUntypedList().insertAt(index, item);
        }

        @Override
        public Iterator<PackageDefMap.Entry> iterator() {
            // Each call iterates a new GenericList view created by toGeneric.
            return toGeneric().iterator();
        }

        public final PackageDefMap.Entry last() {
            return Any_as_compiler_PackageDefMap_Entry.cast(getUntypedList().last());
        }

        public final int lastIndexOf(PackageDefMap.Entry item) {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }

        public final int lastIndexOf(PackageDefMap.Entry item, int start) {
            return getUntypedList().lastIndexOf(item, start);
        }

        public static PackageDefMap.EntryList of(PackageDefMap.Entry... items) {
            PackageDefMap.EntryList rest_items = new PackageDefMap.EntryList(items.length);
            for (PackageDefMap.Entry items_item : items) {
                rest_items.add(items_item);
            }
            return rest_items;
        }

        public final void set(int index, PackageDefMap.Entry item) {
            getUntypedList().set(index, item);
        }

        public static PackageDefMap.EntryList share(ListBase list) {
            UntypedList items = list.getUntypedList();
            int n = items.length();
            PackageDefMap.EntryList result = new PackageDefMap.EntryList(n);
            boolean replace = false;
            for (int i = 0; i < n; i += 1) {
                Object item = items.get(i);
                // Non-Entry items, null included, are skipped and set replace. For example, [e, 5]
                // gives [e] with replace true, and both the list and the flag go to shareWith.
                if (item instanceof PackageDefMap.Entry) {
                    PackageDefMap.Entry var_item = (PackageDefMap.Entry) item;
                    result.add(var_item);
                } else {
                    replace = true;
                }
            }
            result.shareWith(list, replace);
            return result;
        }

        public final PackageDefMap.Entry single() {
            return Any_as_compiler_PackageDefMap_Entry.cast(getUntypedList().single());
        }

        public final PackageDefMap.EntryList slice(int start) {
            return slice(start, Integer.MAX_VALUE);
        }

        public final PackageDefMap.EntryList slice(int start, int end) {
            UntypedList list = getUntypedList();
            // startRange and endRange normalize the bounds, and their difference sets the size of
            // the copied range.
            int var_start = list.startRange(start);
            int var_end = list.endRange(end);
            PackageDefMap.EntryList result = new PackageDefMap.EntryList(var_end - var_start);
            result.getUntypedList().addRange(list, var_start, var_end);
            return result;
        }

        public java.util.List<PackageDefMap.Entry> toGeneric() {
            return new GenericList<PackageDefMap.Entry>(this);
        }

        public static final PackageDefMap.EntryList empty = new PackageDefMap.EntryList(Integer.MIN_VALUE);
    }

    /**
     * Used only by entries. It builds a new Entry, sets the value and then the key, and returns
     * it.
     */
    private static PackageDefMap.Entry __dispatchInit(PackageDef value, String key) {
        PackageDefMap.Entry x = new PackageDefMap.Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    /**
     * A shared instance whose _untyped stays UntypedMapFromString.empty, because the constructor
     * skips allocation for Integer.MIN_VALUE.
     */
    public static final PackageDefMap empty = new PackageDefMap(Integer.MIN_VALUE);
}
