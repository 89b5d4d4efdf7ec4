/*
 * A string-keyed map of DataMetric values, stored in an UntypedMapFromString and exposed through
 * typed get, set and remove plus snapshot views. Values enter through set and leave through get,
 * getRequired, entries and values, and the reads cast each stored Object back with
 * Any_as_data_DataMetric. The nested Entry pairs a key with its metric, and EntryList is the typed
 * list that entries() fills. The shared `empty` instance keeps the static empty backing map
 * instead of allocating its own.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class DataMetricMap extends MapBase {

	/**
	 * Starts as the shared empty map; every constructor call except one with Integer.MIN_VALUE
	 * replaces it with a fresh map, so only `empty` keeps the shared one.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;
	/**
	 * Built with the sentinel capacity so that it keeps UntypedMapFromString.empty rather than
	 * owning a map.
	 */
	public static final DataMetricMap empty = new DataMetricMap(Integer.MIN_VALUE);

	/**
	 * The default starting capacity is 16.
	 */
	public DataMetricMap() {
		this(16);
	}

	public DataMetricMap(int capacity) {
		// Integer.MIN_VALUE keeps the shared empty backing map
		if(capacity != Integer.MIN_VALUE)
			_untyped = new UntypedMapFromString(capacity);
	}

	/**
	 * The copy gets its own backing map from the capacity constructor, sized to the current count,
	 * and then receives every key/value pair through the iterator. Afterwards, set or remove on
	 * either map changes only that map's key set.
	 */
	public DataMetricMap copy() {
		DataMetricMap result;
		int size = size();
		result = new DataMetricMap(size);
		UntypedMapFromString untyped;
		untyped = result._untyped;
		UntypedMapFromString source;
		source = _untyped;
		MapIteratorFromString iterator;
		iterator = source.iteratorFromString();
		// The iterator's next() advances and reports whether a pair is available, so
		// getKey/getValue are read only after it returns true.
		while(iterator.next())
			untyped.setWithString(iterator.getKey(), iterator.getValue());
		return result;
	}

	/**
	 * An alias for remove that returns the same flag from removeWithString.
	 */
	public boolean delete(String key) {
		return remove(key);
	}

	/**
	 * Builds a new EntryList on each call, with one Entry per stored pair in the backing map's
	 * iteration order. Changing the returned list does not change the map.
	 */
	public EntryList entries() {
		EntryList list;
		int size = _untyped.size();
		list = new EntryList(size);
		MapIteratorFromString iterator;
		iterator = _untyped.iteratorFromString();
		while(iterator.next()) {
			String key;
			key = iterator.getKey();
			DataMetric value;
			value = Any_as_data_DataMetric.cast(iterator.getValue());
			Entry entry;
			entry = newEntry(value, key);
			list.add(entry);
		}
		return list;
	}

	/**
	 * A null lookup, such as for an absent key, returns null directly and skips the cast.
	 */
	public DataMetric get(String key) {
		Object value;
		value = _untyped.getWithString(key);
		if(value != null) {
			DataMetric result;
			result = Any_as_data_DataMetric.cast(value);
			return result;
		}
		return null;
	}

	/**
	 * Unlike get, it does not return null on absence; missing-key handling is left to
	 * getRequiredWithString.
	 */
	public DataMetric getRequired(String key) {
		Object value;
		value = _untyped.getRequiredWithString(key);
		DataMetric result;
		result = Any_as_data_DataMetric.cast(value);
		return result;
	}

	/**
	 * Returns the live backing map itself, so changes made through it are visible through this
	 * map's typed methods.
	 */
	@Override
	public UntypedMap getUntypedMap() {
		return _untyped;
	}

	public boolean has(String key) {
		boolean result;
		result = _untyped.hasWithString(key);
		return result;
	}

	/**
	 * The list is sized to the current count and filled with copyKeysTo, so it is a snapshot taken
	 * at the time of the call.
	 */
	public StringList keys() {
		StringList result;
		int capacity = size();
		result = new StringList(capacity);
		_untyped.copyKeysTo(result.getUntypedList());
		return result;
	}

	public boolean remove(String key) {
		boolean result;
		result = _untyped.removeWithString(key);
		return result;
	}

	public void set(String key, DataMetric value) {
		_untyped.setWithString(key, value);
	}

	/**
	 * Fluent form of set that returns this map so calls can be chained.
	 */
	public DataMetricMap setThis(String key, DataMetric value) {
		set(key, value);
		return this;
	}

	/**
	 * A snapshot of the values, filled with copyValuesTo in the same way keys() fills its list.
	 */
	public DataMetricList values() {
		DataMetricList result;
		int capacity = size();
		result = new DataMetricList(capacity);
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}

	private static Entry newEntry(DataMetric value, String key) {
		Entry x;
		x = new Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}

	/**
	 * The key defaults to "" and the value stays unset until setValue is called. getValue passes
	 * the value through CheckProperty.isDefined under the property name "value".
	 */
	public static class Entry extends DataMetricMap_Entry {

		private String key_ = "";
		private DataMetric value_;

		public final String getKey() {
			return this.key_;
		}

		public final DataMetric getValue() {
			return CheckProperty.isDefined(this, "value", value_);
		}

		public final void setKey(String value) {
			this.key_ = value;
		}

		public final void setValue(DataMetric value) {
			this.value_ = value;
		}
	}

	public static class EntryList extends ListBase implements Iterable<Entry>  {

		/**
		 * Passes the same Integer.MIN_VALUE sentinel to ListBase that the map's `empty` passes to
		 * its own constructor.
		 */
		public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

		public EntryList() {
			this(4);
		}

		public EntryList(int capacity) {
			super(capacity);
		}

		public final void add(Entry item) {
			getUntypedList().add(item);
		}

		public final void addAll(EntryList list) {
			getUntypedList().addAll(list.getUntypedList());
		}

		public final EntryList addThis(Entry item) {
			add(item);
			return this;
		}

		public final EntryList copy() {
			return this.slice(0);
		}

		/**
		 * The starting capacity is capped at 4 (10 entries give 4), yet every entry whose
		 * predicate returns true is still added, in the original order.
		 */
		public final EntryList filter(Function1<Entry, Boolean> predicate) {
			EntryList result;
			int n = length();
			if(n > 4)
				n = 4;
			result = new EntryList(n);
			EntryList item_list = this;
			int item_count = item_list.length();
			for(int item_index = 0; item_index < item_count; ++item_index) {
				Entry item = item_list.get(item_index);
				if(predicate.call(item))
					result.add(item);
			}
			return result;
		}

		public final Entry first() {
			return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().first());
		}

		/**
		 * Wraps the Java list in a GenericList, converts it with toAnyList, and passes the result
		 * through share.
		 */
		public static EntryList from(List<Entry> list) {
			return share((new GenericList<Entry>(list)).toAnyList());
		}

		public final Entry get(int index) {
			UntypedList untyped;
			untyped = getUntypedList();
			Object value_1_at = untyped.get(index);
			Entry value_1;
			value_1 = Any_as_data_DataMetricMap_Entry.cast(value_1_at);
			return value_1;
		}

		public final boolean includes(Entry item) {
			boolean result;
			result = indexOf(item) != -1;
			return result;
		}

		public final int indexOf(Entry item) {
			return indexOf(item, 0);
		}

		public final int indexOf(Entry item, int start) {
			int result;
			result = getUntypedList().indexOf(item, start);
			return result;
		}

		public final void insertAll(int index, EntryList list) {
			getUntypedList().insertAll(index, list.getUntypedList());
		}

		public final void insertAt(int index, Entry item) {
			getUntypedList().insertAt(index, item);
		}

		/**
		 * Iterates over a GenericList view built from this list by toGeneric.
		 */
		@Override
		public Iterator<Entry> iterator() {
			List<Entry> list;
			list = toGeneric();
			Iterator<Entry> iterator;
			iterator = list.iterator();
			return iterator;
		}

		public final Entry last() {
			return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().last());
		}

		public final int lastIndexOf(Entry item) {
			return lastIndexOf(item, Integer.MAX_VALUE);
		}

		public final int lastIndexOf(Entry item, int start) {
			int result;
			result = getUntypedList().lastIndexOf(item, start);
			return result;
		}

		public static EntryList of(Entry... items) {
			EntryList rest_items;
			int rest_count = items.length;
			rest_items = new EntryList(rest_count);
			{
				Entry items_item;
				for(Entry item : items) {
					items_item = item;
					rest_items.add(items_item);
				}
			}
			return rest_items;
		}

		public final void set(int index, Entry item) {
			UntypedList untyped;
			untyped = getUntypedList();
			untyped.set(index, item);
		}

		/**
		 * Copies each Entry from the source into a new list and sets `replace` when any item is
		 * not an Entry; then shareWith links the result to the source. Example: three items, one
		 * of which is a String, give two entries and replace = true.
		 */
		public static EntryList share(ListBase list) {
			UntypedList items;
			items = list.getUntypedList();
			int n = items.length();
			EntryList result;
			result = new EntryList(n);
			boolean replace = false;
			for(int i = 0; i < n; ++i) {
				Object item_at = items.get(i);
				if(item_at instanceof Entry)  {
					Entry item;
					item = (Entry)item_at;
					result.add(item);
				}
				else
					replace = true;
			}
			result.shareWith(list, replace);
			return result;
		}

		public final Entry single() {
			return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().single());
		}

		public final EntryList slice(int start) {
			EntryList result;
			result = slice(start, Integer.MAX_VALUE);
			return result;
		}

		/**
		 * startRange and endRange turn the requested bounds into the indexes actually used, and
		 * the new list is sized to exactly endIndex - startIndex before addRange fills it.
		 */
		public final EntryList slice(int start, int end) {
			EntryList result;
			UntypedList list;
			list = getUntypedList();
			int startIndex = list.startRange(start);
			int endIndex = list.endRange(end);
			result = new EntryList(endIndex - startIndex);
			result.getUntypedList().addRange(list, startIndex, endIndex);
			return result;
		}

		public List<Entry> toGeneric() {
			List<Entry> result;
			result = new GenericList<Entry>(this);
			return result;
		}
	}
}
