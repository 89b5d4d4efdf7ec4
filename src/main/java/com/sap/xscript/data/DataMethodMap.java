/*
 * Map from string keys to DataMethod values, stored in an UntypedMapFromString whose results each
 * typed method casts back with Any_as_data_DataMethod.cast. Entry and EntryList give snapshots of
 * key/value pairs built by entries, and CompareKeys orders those entries by key with a wrapped
 * comparer so sortedEntries follows string key order. add keys a method by its local name, while
 * sortedValues orders by method name through DataMethodList.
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

public class DataMethodMap extends MapBase {
	/**
	 * One key/value pair copied out of the map; the key defaults to the empty string and the value
	 * is read through CheckProperty.isDefined.
	 */
	public static class Entry {
		private String key_ = "";
		private DataMethod value_;

		public final String getKey() {
			return key_;
		}

		public final DataMethod getValue() {
			return CheckProperty.isDefined(this, "value", value_);
		}

		public final void setKey(String value) {
			key_ = value;
		}

		public final void setValue(DataMethod value) {
			value_ = value;
		}

	}
	/**
	 * Typed list of Entry objects over ListBase storage, with the same forwarding and casting
	 * pattern as DataMethodList.
	 */
	public static class EntryList extends ListBase implements Iterable<Entry> {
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
			return slice(0);
		}

		public final EntryList filter(Function1<Entry, Boolean> predicate) {
			int n = length();
			// Only the initial capacity of the result is capped at 4.
			if (n > 4) {
				n = 4;
			}
			EntryList result = new EntryList(n);
			EntryList items = this;
			int count = items.length();
			for (int index = 0; index < count; index++) {
				Entry item = items.get(index);
				if ((predicate.call(item)).booleanValue()) {
					result.add(item);
				}
			}
			return result;
		}

		public final Entry first() {
			return Any_as_data_DataMethodMap_Entry.cast(getUntypedList()
					.first());
		}

		public static EntryList from(List<Entry> list) {
			return share(new GenericList<Entry>(list).toAnyList());
		}

		public final Entry get(int index) {
			return Any_as_data_DataMethodMap_Entry.cast(getUntypedList()
					.get(index));
		}

		public final boolean includes(Entry item) {
			return indexOf(item) != -1;
		}

		public final int indexOf(Entry item) {
			return indexOf(item, 0);
		}

		public final int indexOf(Entry item, int start) {
			return getUntypedList().indexOf(item, start);
		}

		public final void insertAll(int index, EntryList list) {
			getUntypedList().insertAll(index, list.getUntypedList());
		}

		public final void insertAt(int index, Entry item) {
			getUntypedList().insertAt(index, item);
		}

		public Iterator<Entry> iterator() {
			return toGeneric().iterator();
		}

		public final Entry last() {
			return Any_as_data_DataMethodMap_Entry.cast(getUntypedList().last());
		}

		public final int lastIndexOf(Entry item) {
			return lastIndexOf(item, Integer.MAX_VALUE);
		}

		public final int lastIndexOf(Entry item, int start) {
			return getUntypedList().lastIndexOf(item, start);
		}

		public static EntryList of(Entry... items) {
			EntryList result = new EntryList(items.length);
			for (Entry item : items) {
				result.add(item);
			}
			return result;
		}

		public final void set(int index, Entry item) {
			getUntypedList().set(index, item);
		}

		/**
		 * Elements that are not Entry objects are skipped and set replace to true, which is passed
		 * to shareWith along with the source list.
		 */
		public static EntryList share(ListBase list) {
			UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);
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
			result.shareWith(list, replace);
			return result;
		}

		public final Entry single() {
			return Any_as_data_DataMethodMap_Entry.cast(getUntypedList()
					.single());
		}

		public final EntryList slice(int start) {
			return slice(start, Integer.MAX_VALUE);
		}

		public final EntryList slice(int start, int end) {
			UntypedList list = getUntypedList();
			int rangeStart = list.startRange(start);
			int rangeEnd = list.endRange(end);
			EntryList result = new EntryList(rangeEnd - rangeStart);
			result.getUntypedList().addRange(list, rangeStart, rangeEnd);
			return result;
		}

		public List<Entry> toGeneric() {
			return new GenericList<Entry>(this);
		}
	}


	/**
	 * Compares two entries by wrapping their keys in StringValue and delegating to comparer_,
	 * which must be set first; createCompareKeys does that.
	 */
	static class CompareKeys extends Comparer {
		private Comparer comparer_;

		public int compare(Object left, Object right) {
			Entry a = Any_as_data_DataMethodMap_Entry.cast(left);
			Entry b = Any_as_data_DataMethodMap_Entry.cast(right);
			return getComparer().compare(StringValue.of(a.getKey()),
					StringValue.of(b.getKey()));
		}

		public final Comparer getComparer() {
			return CheckProperty.isDefined(this, "comparer",
					comparer_);
		}

		public final void setComparer(Comparer value) {
			comparer_ = value;
		}

	}
	/**
	 * Starts as the shared UntypedMapFromString.empty and is replaced with a fresh map only when
	 * the constructor gets a real capacity.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;
	public static final DataMethodMap empty = new DataMethodMap(Integer.MIN_VALUE);

	public DataMethodMap() {
		this(16);
	}

	public DataMethodMap(int capacity) {
		// Integer.MIN_VALUE marks the empty instance, which keeps the shared empty untyped map
		// instead of allocating one.
		if (capacity != Integer.MIN_VALUE) {
			_untyped = new UntypedMapFromString(capacity);
		}
	}

	/**
	 * Keyed by getLocalName, so two methods with the same local name go to the same key.
	 */
	public void add(DataMethod value) {
		set(value.getLocalName(), value);
	}

	public DataMethodMap copy() {
		DataMethodMap result = new DataMethodMap(size());
		// Keys and DataMethod references are copied into the new map's storage; the DataMethod
		// objects themselves are shared by both maps.
		UntypedMapFromString untyped = result._untyped;
		MapIteratorFromString iterator = _untyped.iteratorFromString();
		while (iterator.next()) {
			untyped.setWithString(iterator.getKey(), iterator.getValue());
		}
		return result;
	}

	public boolean delete(String key) {
		return remove(key);
	}

	/**
	 * Builds a fresh Entry per key, so changing the returned list or its entries does not change
	 * the map.
	 */
	public EntryList entries() {
		EntryList list = new EntryList(_untyped.size());
		MapIteratorFromString iterator = _untyped.iteratorFromString();
		while (iterator.next()) {
			String key = iterator.getKey();
			DataMethod value = Any_as_data_DataMethod.cast(iterator.getValue());
			Entry entry = createEntry(value, key);
			list.add(entry);
		}
		return list;
	}

	public DataMethod get(String key) {
		Object value = _untyped.getWithString(key);
		// A missing key yields null here, while getRequired leaves the missing case to
		// getRequiredWithString.
		if (value != null) {
			return Any_as_data_DataMethod.cast(value);
		}
		return null;
	}

	public DataMethod getRequired(String key) {
		return Any_as_data_DataMethod.cast(_untyped
				.getRequiredWithString(key));
	}

	public UntypedMap getUntypedMap() {
		return _untyped;
	}

	public boolean has(String key) {
		return _untyped.hasWithString(key);
	}

	public StringList keys() {
		StringList result = new StringList(size());
		_untyped.copyKeysTo(result.getUntypedList());
		return result;
	}

	public boolean remove(String key) {
		return _untyped.removeWithString(key);
	}

	public void set(String key, DataMethod value) {
		_untyped.setWithString(key, value);
	}

	public DataMethodMap setThis(String key, DataMethod value) {
		set(key, value);
		return this;
	}

	public EntryList sortedEntries() {
		EntryList entries = entries();
		// StringList.empty supplies the string comparer and CompareKeys applies it to each entry's
		// key, so entries come out in that comparer's key order.
		entries.sortWith(createCompareKeys(StringList.empty.getComparer()));
		return entries;
	}

	public StringList sortedKeys() {
		return keys().sorted();
	}

	public DataMethodList sortedValues() {
		// Values are ordered by getName through DataMethodList's SortBy, not by map key, and keys
		// set through add are local names, so this order can differ from sortedEntries.
		return values().sorted();
	}

	public DataMethodList values() {
		DataMethodList result = new DataMethodList(size());
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}

	private static Entry createEntry(DataMethod value, String key) {
		Entry x = new Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}

	private static CompareKeys createCompareKeys(Comparer comparer) {
		CompareKeys x = new CompareKeys();
		x.setComparer(comparer);
		return x;
	}

}
