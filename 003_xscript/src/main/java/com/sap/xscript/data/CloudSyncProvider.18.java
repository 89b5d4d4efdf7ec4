package com.sap.xscript.data;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromObject;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromObject;
import com.sap.xscript.core.UntypedMapFromString;

/**
 * Alongside its provider interfaces, this class nests typed wrappers over untyped lists and maps:
 * filters, download groups and download phases.
 */
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider
{
    /**
     * A typed view over an untyped list of QueryFilter. Every read is cast back through
     * Any_as_data_QueryFilter.
     */
    static class FilterList extends ListBase implements java.lang.Iterable<QueryFilter>
    {
        public FilterList(int capacity)
        {
            super(capacity);
        }
        public FilterList()
        {
            this(4);
        }
        public static FilterList from(final java.util.List<QueryFilter> values)
        {
            // The Java list goes through share, so any null elements are dropped rather than
            // stored. This differs from of, which adds every argument as given.
            return FilterList.share(new GenericList<>(values).toAnyList());
        }
        public static FilterList of(final QueryFilter... values)
        {
            // Capacity matches the argument count exactly. Each argument is added as given, with
            // no type or null filtering.
            FilterList result = new FilterList(values.length);
            for (QueryFilter value : values)
                result.add(value);

            return result;
        }
        public final FilterList copy()
        {
            // Builds a new list through slice(0), the whole range from the first item.
            return this.slice(0);
        }
        public final FilterList filter(final Function1<QueryFilter, java.lang.Boolean> predicate)
        {
            int size_n = this.length();
            // Capacity is capped at 4 because the filtered result may be far smaller than the
            // source. A 100-item list starts its result with room for 4, and an empty list starts
            // with room for 0.
            if (size_n > 4)
                size_n = 4;

            FilterList result = new FilterList(size_n);
            FilterList items = this;
            int items_n = items.length();
            for (int i_0 = 0; i_0 < items_n; i_0++)
            {
                QueryFilter value_0 = items.get(i_0);
                // Items are tested in source order, so the result keeps the original relative
                // order. The predicate runs exactly once per item.
                if (predicate.call(value_0))
                    result.add(value_0);
            }

            return result;
        }
        /**
            Returns an empty list instance. This instance is a singleton, do not add items to it.
        */
        public static final FilterList empty = new FilterList(Integer.MIN_VALUE);
        public final QueryFilter first()
        {
            return Any_as_data_QueryFilter.cast(this.getUntypedList().first());
        }
        public final QueryFilter get(final int index)
        {
            return Any_as_data_QueryFilter.cast(this.getUntypedList().get(index));
        }
        public final boolean includes(final QueryFilter value)
        {
            // This relies on indexOf returning -1 when the value is absent.
            return this.indexOf(value) != -1;
        }
        public final int indexOf(final QueryFilter value)
        {
            return this.indexOf(value, 0);
        }
        public final int indexOf(final QueryFilter value, final int offset)
        {
            return this.getUntypedList().indexOf(value, offset);
        }
        public final void add(final QueryFilter value)
        {
            this.getUntypedList().add(value);
        }
        public final FilterList addThis(final QueryFilter value)
        {
            this.add(value);
            // Returns this list so calls can be chained.
            return this;
        }
        public final void addAll(final FilterList values)
        {
            this.getUntypedList().addAll(values.getUntypedList());
        }
        public final void set(final int index, final QueryFilter value)
        {
            this.getUntypedList().set(index, value);
        }
        public final void insertAt(final int index, final QueryFilter value)
        {
            this.getUntypedList().insertAt(index, value);
        }
        public final void insertAll(final int index, final FilterList values)
        {
            this.getUntypedList().insertAll(index, values.getUntypedList());
        }
        public static FilterList share(final ListBase items)
        {
            final UntypedList list = items.getUntypedList();
            int size_n = list.length();
            FilterList result = new FilterList(size_n);
            boolean copy_on_write = false;
            for (int i = 0; i < size_n; i++)
            {
                java.lang.Object item = list.get(i);
                // A null entry fails this instanceof test just like an item of another type. So
                // the result holds only the QueryFilter items, in source order. For example, a
                // source of [f1, "x", null, f2] gives [f1, f2] and sets copy_on_write.
                if (item instanceof QueryFilter)
                {
                    QueryFilter value = (QueryFilter) item;
                    result.add(value);
                }
                else
                {
                    copy_on_write = true;
                }
            }

            // The flag tells shareWith whether the source held items that the typed result left
            // out. It has to be passed after the loop, once every item has been checked.
            result.shareWith(items, copy_on_write);
            return result;
        }
        public final FilterList slice(final int offset)
        {
            // Integer.MAX_VALUE as the end means "through the last item". The actual bounds come
            // from endRange.
            return this.slice(offset, Integer.MAX_VALUE);
        }
        public final FilterList slice(final int offset, final int end)
        {
            UntypedList items = this.getUntypedList();
            // Offsets are passed through startRange and endRange before use. The result's capacity
            // is then end_n minus start_n. For example, 2 and 5 give room for 3.
            int start_n = items.startRange(offset);
            int end_n = items.endRange(end);
            FilterList result = new FilterList(end_n - start_n);
            result.getUntypedList().addRange(items, start_n, end_n);
            return result;
        }
        public final QueryFilter single()
        {
            return Any_as_data_QueryFilter.cast(this.getUntypedList().single());
        }
        public final QueryFilter last()
        {
            return Any_as_data_QueryFilter.cast(this.getUntypedList().last());
        }
        public final int lastIndexOf(final QueryFilter value)
        {
            // Integer.MAX_VALUE as the offset starts the backward search from the end of the list.
            return this.lastIndexOf(value, Integer.MAX_VALUE);
        }
        public final int lastIndexOf(final QueryFilter value, final int offset)
        {
            return this.getUntypedList().lastIndexOf(value, offset);
        }
        public java.util.List<QueryFilter> toGeneric()
        {
            return new GenericList<>(this);
        }
        @Override
        public java.util.Iterator<QueryFilter> iterator()
        {
            // Each call wraps this list in a new GenericList and iterates over that wrapper.
            return this.toGeneric().iterator();
        }
    }
    static class DownloadGroupList extends ListBase
    {
        public DownloadGroupList(int capacity)
        {
            super(capacity);
        }
        public DownloadGroupList()
        {
            this(4);
        }
        public final DownloadGroup get(final int index)
        {
            return Any_as_data_DownloadGroup.cast(this.getUntypedList().get(index));
        }
        public final void add(final DownloadGroup value)
        {
            this.getUntypedList().add(value);
        }
        public final void set(final int index, final DownloadGroup value)
        {
            this.getUntypedList().set(index, value);
        }
        /**
            Returns an empty list instance. This instance is a singleton, do not add items to it.
        */
        public static final DownloadGroupList empty = new DownloadGroupList(Integer.MIN_VALUE);
    }
    /**
     * Maps string keys to DownloadGroup values, stored in an UntypedMapFromString.
     */
    static class DownloadGroupMap extends MapBase
    {
        private UntypedMapFromString _untyped = UntypedMapFromString.empty;
        public DownloadGroupMap(int capacity)
        {
            // Integer.MIN_VALUE marks the shared empty singleton. Only in that case does _untyped
            // stay on UntypedMapFromString.empty. Any other capacity, 0 included, gets a fresh map
            // of its own, so ordinary maps never write into the shared instance.
            if (capacity != Integer.MIN_VALUE)
                this._untyped = new UntypedMapFromString(capacity);
        }
        public DownloadGroupMap()
        {
            this(16);
        }
        public DownloadGroupMap copy()
        {
            // The new map is sized to the current count. Copying the empty singleton gives
            // capacity 0, not the sentinel, so the copy is a writable map of its own.
            DownloadGroupMap result = new DownloadGroupMap(this.size());
            UntypedMapFromString result_items = result._untyped;
            UntypedMapFromString items = this._untyped;
            MapIteratorFromString it = items.iteratorFromString();
            // Keys and values are copied one pair at a time through the string-keyed setter. The
            // DownloadGroup objects themselves are not cloned here.
            while (it.next())
                result_items.setWithString(it.getKey(), it.getValue());

            return result;
        }
        /**
            Returns an empty map instance. This instance is a singleton, do not add items to it.
        */
        public static final DownloadGroupMap empty = new DownloadGroupMap(Integer.MIN_VALUE);
        public boolean delete(final java.lang.String key)
        {
            // Same as remove. Returns the result of removeWithString for the key.
            return this.remove(key);
        }
        public EntryList entries()
        {
            EntryList list = new EntryList(this._untyped.size());
            MapIteratorFromString it = this._untyped.iteratorFromString();
            // One new Entry is built per pair, so changing an Entry does not change the map.
            while (it.next())
            {
                java.lang.String key_0 = it.getKey();
                DownloadGroup value_0 = Any_as_data_DownloadGroup.cast(it.getValue());
                // Argument order is value first, then key.
                Entry e = _new1(value_0,  key_0);
                list.add(e);
            }

            return list;
        }
        public DownloadGroup get(final java.lang.String key)
        {
            java.lang.Object value = this._untyped.getWithString(key);
            // A missing key gives null here. No cast is attempted for it.
            if (value != null)
                return Any_as_data_DownloadGroup.cast(value);


            return null;
        }
        public DownloadGroup getRequired(final java.lang.String key)
        {
            // Unlike get, this does not turn a missing key into null. It returns whatever
            // getRequiredWithString yields.
            return Any_as_data_DownloadGroup.cast(this._untyped.getRequiredWithString(key));
        }
        public boolean has(final java.lang.String key)
        {
            return this._untyped.hasWithString(key);
        }
        public StringList keys()
        {
            // The list is sized to the map's count before the keys are copied in.
            StringList list = new StringList(this.size());
            this._untyped.copyKeysTo(list.getUntypedList());
            return list;
        }
        public boolean remove(final java.lang.String key)
        {
            return this._untyped.removeWithString(key);
        }
        public void set(final java.lang.String key, final DownloadGroup value)
        {
            this._untyped.setWithString(key, value);
        }
        public DownloadGroupMap setThis(final java.lang.String key, final DownloadGroup value)
        {
            this.set(key, value);
            // Returns this map so that set calls can be chained.
            return this;
        }
        public DownloadGroupList values()
        {
            // The list is sized to the map's count before the values are copied in. Each value is
            // cast back to DownloadGroup when read through get.
            DownloadGroupList list = new DownloadGroupList(this.size());
            this._untyped.copyValuesTo(list.getUntypedList());
            return list;
        }
        @Override
        public UntypedMap getUntypedMap()
        {
            return this._untyped;
        }
        private static Entry _new1(final DownloadGroup value, final java.lang.String key)
        {
            Entry entry = new Entry();
            entry.setValue(value);
            entry.setKey(key);
            return entry;
        }
        /**
            Used in entries.
        */
        static class Entry
        {
            /**
             * The key starts as an empty string until setKey runs. entries always sets it.
             */
            private java.lang.String key_ = "";
            private DownloadGroup value_;
            public final java.lang.String getKey()
            {
                return this.key_;
            }
            public final DownloadGroup getValue()
            {
                // Reads go through CheckProperty.isDefined under the property name "value", so an
                // Entry whose value was never set is reported by that check.
                return (DownloadGroup) CheckProperty.isDefined(this, "value", this.value_);
            }
            public final void setKey(final java.lang.String value)
            {
                this.key_ = value;
            }
            public final void setValue(final DownloadGroup value)
            {
                this.value_ = value;
            }
        }
        /**
            Used in entries.
        */
        static class EntryList extends ListBase implements java.lang.Iterable<Entry>
        {
            public EntryList(int capacity)
            {
                super(capacity);
            }
            public EntryList()
            {
                this(4);
            }
            public static EntryList from(final java.util.List<Entry> values)
            {
                // Routed through share, so null elements are dropped.
                return EntryList.share(new GenericList<>(values).toAnyList());
            }
            public static EntryList of(final Entry... values)
            {
                // Capacity matches the argument count, and each argument is added unfiltered.
                EntryList result = new EntryList(values.length);
                for (Entry value : values)
                    result.add(value);

                return result;
            }
            public final EntryList copy()
            {
                return this.slice(0);
            }
            public final EntryList filter(final Function1<Entry, java.lang.Boolean> predicate)
            {
                int size_n = this.length();
                // Same cap of 4 as FilterList.filter, since the result may be far smaller than the
                // source.
                if (size_n > 4)
                    size_n = 4;

                EntryList result = new EntryList(size_n);
                EntryList items = this;
                int items_n = items.length();
                for (int i_0 = 0; i_0 < items_n; i_0++)
                {
                    Entry value_0 = items.get(i_0);
                    if (predicate.call(value_0))
                        result.add(value_0);
                }

                return result;
            }
            /**
                Returns an empty list instance. This instance is a singleton, do not add items to it.
            */
            public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
            public final Entry first()
            {
                return Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry.cast(this.getUntypedList().first());
            }
            public final Entry get(final int index)
            {
                return Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry.cast(this.getUntypedList().get(index));
            }
            public final boolean includes(final Entry value)
            {
                return this.indexOf(value) != -1;
            }
            public final int indexOf(final Entry value)
            {
                return this.indexOf(value, 0);
            }
            public final int indexOf(final Entry value, final int offset)
            {
                return this.getUntypedList().indexOf(value, offset);
            }
            public final void add(final Entry value)
            {
                this.getUntypedList().add(value);
            }
            public final EntryList addThis(final Entry value)
            {
                this.add(value);
                return this;
            }
            public final void addAll(final EntryList values)
            {
                this.getUntypedList().addAll(values.getUntypedList());
            }
            public final void set(final int index, final Entry value)
            {
                this.getUntypedList().set(index, value);
            }
            public final void insertAt(final int index, final Entry value)
            {
                this.getUntypedList().insertAt(index, value);
            }
            public final void insertAll(final int index, final EntryList values)
            {
                this.getUntypedList().insertAll(index, values.getUntypedList());
            }
            public static EntryList share(final ListBase items)
            {
                final UntypedList list = items.getUntypedList();
                int size_n = list.length();
                EntryList result = new EntryList(size_n);
                boolean copy_on_write = false;
                for (int i = 0; i < size_n; i++)
                {
                    java.lang.Object item = list.get(i);
                    // A null item fails instanceof, so it is left out of the result and
                    // copy_on_write is set.
                    if (item instanceof Entry)
                    {
                        Entry value = (Entry) item;
                        result.add(value);
                    }
                    else
                    {
                        copy_on_write = true;
                    }
                }

                // The flag reports whether any source item was left out. It is passed only after
                // the whole list has been checked.
                result.shareWith(items, copy_on_write);
                return result;
            }
            public final EntryList slice(final int offset)
            {
                // Integer.MAX_VALUE as the end means through the last item.
                return this.slice(offset, Integer.MAX_VALUE);
            }
            public final EntryList slice(final int offset, final int end)
            {
                UntypedList items = this.getUntypedList();
                int start_n = items.startRange(offset);
                int end_n = items.endRange(end);
                EntryList result = new EntryList(end_n - start_n);
                result.getUntypedList().addRange(items, start_n, end_n);
                return result;
            }
            public final Entry single()
            {
                return Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry.cast(this.getUntypedList().single());
            }
            public final Entry last()
            {
                return Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry.cast(this.getUntypedList().last());
            }
            public final int lastIndexOf(final Entry value)
            {
                // Integer.MAX_VALUE starts the backward search from the end.
                return this.lastIndexOf(value, Integer.MAX_VALUE);
            }
            public final int lastIndexOf(final Entry value, final int offset)
            {
                return this.getUntypedList().lastIndexOf(value, offset);
            }
            public java.util.List<Entry> toGeneric()
            {
                return new GenericList<>(this);
            }
            @Override
            public java.util.Iterator<Entry> iterator()
            {
                // Each call creates a new GenericList wrapper to iterate over.
                return this.toGeneric().iterator();
            }
        }
    }
    static class DownloadPhaseList extends ListBase
    {
        public DownloadPhaseList(int capacity)
        {
            super(capacity);
        }
        public DownloadPhaseList()
        {
            this(4);
        }
        public final DownloadPhase get(final int index)
        {
            return Any_as_data_DownloadPhase.cast(this.getUntypedList().get(index));
        }
        public final void add(final DownloadPhase value)
        {
            this.getUntypedList().add(value);
        }
        public final void set(final int index, final DownloadPhase value)
        {
            this.getUntypedList().set(index, value);
        }
        /**
            Returns an empty list instance. This instance is a singleton, do not add items to it.
        */
        public static final DownloadPhaseList empty = new DownloadPhaseList(Integer.MIN_VALUE);
    }
    /**
     * Maps int keys to DownloadPhase values. The keys are boxed because the storage is an
     * UntypedMapFromObject.
     */
    static class DownloadPhaseMap extends MapBase
    {
        private UntypedMapFromObject _untyped = UntypedMapFromObject.empty;
        public DownloadPhaseMap(int capacity)
        {
            // Same sentinel rule as DownloadGroupMap. Integer.MIN_VALUE keeps the shared
            // UntypedMapFromObject.empty, and every other capacity allocates a private map.
            if (capacity != Integer.MIN_VALUE)
                this._untyped = new UntypedMapFromObject(capacity);
        }
        public DownloadPhaseMap()
        {
            this(16);
        }
        public DownloadPhaseMap copy()
        {
            // Same sizing as DownloadGroupMap.copy. An empty source gives capacity 0 and therefore
            // a fresh map.
            DownloadPhaseMap result = new DownloadPhaseMap(this.size());
            UntypedMapFromObject result_items = result._untyped;
            UntypedMapFromObject items = this._untyped;
            MapIteratorFromObject it = items.iteratorFromObject();
            while (it.next())
                result_items.set(it.getKey(), it.getValue());

            return result;
        }
        /**
            Returns an empty map instance. This instance is a singleton, do not add items to it.
        */
        public static final DownloadPhaseMap empty = new DownloadPhaseMap(Integer.MIN_VALUE);
        public boolean delete(final int key)
        {
            return this.remove(key);
        }
        public EntryList entries()
        {
            EntryList list = new EntryList(this._untyped.size());
            MapIteratorFromObject it = this._untyped.iteratorFromObject();
            // One new Entry is built per pair, with the key unwrapped to int.
            while (it.next())
            {
                // Stored keys are boxed IntValue objects, so they are unwrapped back to int for
                // the Entry.
                int key_0 = IntValue.unwrap(it.getKey());
                DownloadPhase value_0 = Any_as_data_DownloadPhase.cast(it.getValue());
                Entry e = _new1(value_0,  key_0);
                list.add(e);
            }

            return list;
        }
        public DownloadPhase get(final int key)
        {
            // Int keys are stored boxed through IntValue.of. Every lookup, set and remove must box
            // the same way, or the key will not match what was stored.
            java.lang.Object value = this._untyped.get(IntValue.of(key));
            if (value != null)
                return Any_as_data_DownloadPhase.cast(value);


            // A missing key gives null, not an exception.
            return null;
        }
        public DownloadPhase getRequired(final int key)
        {
            // Unlike get, a missing key is not turned into null here. The result is whatever
            // getRequired yields for the boxed key.
            return Any_as_data_DownloadPhase.cast(this._untyped.getRequired(IntValue.of(key)));
        }
        public boolean has(final int key)
        {
            return this._untyped.has(IntValue.of(key));
        }
        public IntList keys()
        {
            IntList list = new IntList(this.size());
            // The boxed keys are copied straight into the IntList's untyped storage.
            this._untyped.copyKeysTo(list.getUntypedList());
            return list;
        }
        public boolean remove(final int key)
        {
            return this._untyped.remove(IntValue.of(key));
        }
        public void set(final int key, final DownloadPhase value)
        {
            this._untyped.set(IntValue.of(key), value);
        }
        public DownloadPhaseMap setThis(final int key, final DownloadPhase value)
        {
            this.set(key, value);
            // Returns this map so that set calls can be chained.
            return this;
        }
        public DownloadPhaseList values()
        {
            // The list is sized to the map's count before the values are copied in.
            DownloadPhaseList list = new DownloadPhaseList(this.size());
            this._untyped.copyValuesTo(list.getUntypedList());
            return list;
        }
        @Override
        public UntypedMap getUntypedMap()
        {
            return this._untyped;
        }
        private static Entry _new1(final DownloadPhase value, final int key)
        {
            Entry entry = new Entry();
            entry.setValue(value);
            entry.setKey(key);
            return entry;
        }
        /**
            Used in entries.
        */
        static class Entry
        {
            /**
             * The key starts at 0 until setKey runs. entries always sets it.
             */
            private int key_ = 0;
            private DownloadPhase value_;
            public final int getKey()
            {
                return this.key_;
            }
            public final DownloadPhase getValue()
            {
                // Same isDefined check as the string-keyed Entry, under the name "value".
                return (DownloadPhase) CheckProperty.isDefined(this, "value", this.value_);
            }
            public final void setKey(final int value)
            {
                this.key_ = value;
            }
            public final void setValue(final DownloadPhase value)
            {
                this.value_ = value;
            }
        }
        /**
            Used in entries.
        */
        static class EntryList extends ListBase implements java.lang.Iterable<Entry>
        {
            public EntryList(int capacity)
            {
                super(capacity);
            }
            public EntryList()
            {
                this(4);
            }
            public static EntryList from(final java.util.List<Entry> values)
            {
                // Routed through share, so null elements are dropped.
                return EntryList.share(new GenericList<>(values).toAnyList());
            }
            public static EntryList of(final Entry... values)
            {
                // Capacity matches the argument count, and each argument is added unfiltered.
                EntryList result = new EntryList(values.length);
                for (Entry value : values)
                    result.add(value);

                return result;
            }
            public final EntryList copy()
            {
                return this.slice(0);
            }
            public final EntryList filter(final Function1<Entry, java.lang.Boolean> predicate)
            {
                int size_n = this.length();
                // Same cap of 4 as the other filter methods.
                if (size_n > 4)
                    size_n = 4;

                EntryList result = new EntryList(size_n);
                EntryList items = this;
                int items_n = items.length();
                for (int i_0 = 0; i_0 < items_n; i_0++)
                {
                    Entry value_0 = items.get(i_0);
                    if (predicate.call(value_0))
                        result.add(value_0);
                }

                return result;
            }
            /**
                Returns an empty list instance. This instance is a singleton, do not add items to it.
            */
            public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
            public final Entry first()
            {
                return Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry.cast(this.getUntypedList().first());
            }
            public final Entry get(final int index)
            {
                return Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry.cast(this.getUntypedList().get(index));
            }
            public final boolean includes(final Entry value)
            {
                return this.indexOf(value) != -1;
            }
            public final int indexOf(final Entry value)
            {
                return this.indexOf(value, 0);
            }
            public final int indexOf(final Entry value, final int offset)
            {
                return this.getUntypedList().indexOf(value, offset);
            }
            public final void add(final Entry value)
            {
                this.getUntypedList().add(value);
            }
            public final EntryList addThis(final Entry value)
            {
                this.add(value);
                return this;
            }
            public final void addAll(final EntryList values)
            {
                this.getUntypedList().addAll(values.getUntypedList());
            }
            public final void set(final int index, final Entry value)
            {
                this.getUntypedList().set(index, value);
            }
            public final void insertAt(final int index, final Entry value)
            {
                this.getUntypedList().insertAt(index, value);
            }
            public final void insertAll(final int index, final EntryList values)
            {
                this.getUntypedList().insertAll(index, values.getUntypedList());
            }
            public static EntryList share(final ListBase items)
            {
                final UntypedList list = items.getUntypedList();
                int size_n = list.length();
                EntryList result = new EntryList(size_n);
                boolean copy_on_write = false;
                for (int i = 0; i < size_n; i++)
                {
                    java.lang.Object item = list.get(i);
                    // A null item or one of another type is left out and sets copy_on_write.
                    if (item instanceof Entry)
                    {
                        Entry value = (Entry) item;
                        result.add(value);
                    }
                    else
                    {
                        copy_on_write = true;
                    }
                }

                // The flag is passed once the whole source has been checked.
                result.shareWith(items, copy_on_write);
                return result;
            }
            public final EntryList slice(final int offset)
            {
                // Integer.MAX_VALUE as the end means through the last item.
                return this.slice(offset, Integer.MAX_VALUE);
            }
            public final EntryList slice(final int offset, final int end)
            {
                UntypedList items = this.getUntypedList();
                int start_n = items.startRange(offset);
                int end_n = items.endRange(end);
                EntryList result = new EntryList(end_n - start_n);
                result.getUntypedList().addRange(items, start_n, end_n);
                return result;
            }
            public final Entry single()
            {
                return Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry.cast(this.getUntypedList().single());
            }
            public final Entry last()
            {
                return Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry.cast(this.getUntypedList().last());
            }
            public final int lastIndexOf(final Entry value)
            {
                // Integer.MAX_VALUE starts the backward search from the end.
                return this.lastIndexOf(value, Integer.MAX_VALUE);
            }
            public final int lastIndexOf(final Entry value, final int offset)
            {
                return this.getUntypedList().lastIndexOf(value, offset);
            }
            public java.util.List<Entry> toGeneric()
            {
                return new GenericList<>(this);
            }
            @Override
            public java.util.Iterator<Entry> iterator()
            {
                // Each call creates a new GenericList wrapper to iterate over.
                return this.toGeneric().iterator();
            }
        }
    }
}
