/*
 * A string-keyed map of Type values over an UntypedMapFromString, with typed accessors, copies of
 * its keys, values and entries, and a nested Entry pair type with its own typed list. The backing
 * map starts as the shared UntypedMapFromString.empty and is replaced only when a real capacity is
 * given, so the static empty instance gets no storage of its own. Reads cast stored objects back
 * with Any_as_compiler_Type, and entries turns each pair into a fresh Entry collected in an
 * EntryList.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.StringList;

import java.util.Iterator;
import java.util.List;

public class TypeMap extends MapBase {
	/**
	 * Defaults to the shared empty map; the constructor swaps in a private one for every capacity
	 * except Integer.MIN_VALUE.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;

	public static final TypeMap empty = new TypeMap(Integer.MIN_VALUE);

	public TypeMap() {
		this(16);
	}

	public TypeMap(int capacity) {
		// Integer.MIN_VALUE marks the shared empty instance, e.g. new TypeMap(16) allocates its
		// own map while new TypeMap(Integer.MIN_VALUE) keeps the shared one.
		if (capacity != Integer.MIN_VALUE) {
			_untyped = new UntypedMapFromString(capacity);
		}
	}

	public TypeMap copy() {
		// Sized to this map's size. Each key and its Type are then set into the new backing map,
		// so later set or remove calls on one map leave the other unchanged.
		TypeMap result = new TypeMap(size());
		{
			UntypedMapFromString untyped = result._untyped;
			MapIteratorFromString iterator = _untyped.iteratorFromString();
			while (iterator.next()) {
				untyped.setWithString(iterator.getKey(), iterator.getValue());
			}
		}
		return result;
	}

	/**
	 * Same result as remove.
	 */
	public boolean delete(String key) {
		return remove(key);
	}

	public EntryList entries() {
		// Each entry is a new Entry, so changing its key or value does not alter the map.
		EntryList list = new EntryList(_untyped.size());
		{
			MapIteratorFromString iterator = _untyped.iteratorFromString();
			while (iterator.next()) {
				String key = iterator.getKey();
				Type value = Any_as_compiler_Type.cast(iterator.getValue());
				Entry entry = create(value, key);
				list.add(entry);
			}
		}
		return list;
	}

	public Type get(String key) {
		Object value = _untyped.getWithString(key);
		// A null from getWithString is returned as null without a cast; getRequired is the call
		// for keys that must be present.
		if (value != null) {
			return Any_as_compiler_Type.cast(value);
		}
		return null;
	}

	public Type getRequired(String key) {
		return Any_as_compiler_Type.cast(_untyped.getRequiredWithString(key));
	}

	public UntypedMap getUntypedMap() {
		return _untyped;
	}

	public boolean has(String key) {
		return _untyped.hasWithString(key);
	}

	public StringList keys() {
		// Presized to the entry count before the backing map copies its keys in; values does the
		// same for the Types.
		StringList result = new StringList(size());
		_untyped.copyKeysTo(result.getUntypedList());
		return result;
	}

	public boolean remove(String key) {
		return _untyped.removeWithString(key);
	}

	public void set(String key, Type value) {
		_untyped.setWithString(key, value);
	}

	public TypeMap setThis(String key, Type value) {
		set(key, value);
		return this;
	}

	public TypeList values() {
		TypeList result = new TypeList(size());
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}

	/**
	 * Fills a fresh Entry with the value first and then the key.
	 */
	private static Entry create(Type value, String key) {
		Entry entry = new Entry();
		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}

	/**
	 * A key and Type pair whose key starts as the empty string and whose value stays unset until
	 * setValue is called.
	 */
	public static class Entry {
		private String key_ = "";
		private Type value_;

		public final String getKey() {
			return key_;
		}

		public final Type getValue() {
			return CheckProperty.isDefined(this, "value", value_);
		}

		public final void setKey(String value) {
			key_ = value;
		}

		public final void setValue(Type value) {
			value_ = value;
		}
	}

	public static class EntryList extends ListBase implements java.lang.Iterable<Entry> {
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
			// The starting capacity is the smaller of length and 4, e.g. 10 entries start with
			// capacity 4. Matching items keep their order.
			int predicated_capacity = length();
			if (predicated_capacity > 4) {
				predicated_capacity = 4;
			}
			EntryList result = new EntryList(predicated_capacity);
			{
				EntryList item_list = this;
				int item_count = item_list.length();
				for (int item_index = 0; item_index < item_count; item_index++) {
					Entry item = item_list.get(item_index);
					if (predicate.call(item)) {
						result.add(item);
					}
				}
			}
			return result;
		}

		public final Entry first() {
			return Any_as_compiler_TypeMap_Entry.cast(getUntypedList().first());
		}

		/**
		 * Wraps the Java list in a GenericList, converts it with toAnyList and hands it to share,
		 * so only Entry items end up in the result.
		 */
		public static EntryList from(List<Entry> list) {
			return share(new GenericList(list).toAnyList());
		}

		public final Entry get(int index) {
			return Any_as_compiler_TypeMap_Entry.cast(getUntypedList().get(index));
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

		@Override
		public Iterator<Entry> iterator() {
			// Iteration goes through toGeneric, a GenericList wrapped around this list.
			return toGeneric().iterator();
		}

		public final Entry last() {
			return Any_as_compiler_TypeMap_Entry.cast(getUntypedList().last());
		}

		public final int lastIndexOf(Entry item) {
			return lastIndexOf(item, Integer.MAX_VALUE);
		}

		public final int lastIndexOf(Entry item, int start) {
			return getUntypedList().lastIndexOf(item, start);
		}

		public static EntryList of(Entry... items) {
			EntryList result = new EntryList(items.length);
			{
				Entry[] items_array = items;
				for (Entry items_item : items_array) {
					result.add(items_item);
				}
			}
			return result;
		}

		public final void set(int index, Entry item) {
			getUntypedList().set(index, item);
		}

		public static EntryList share(ListBase list) {
			com.sap.xscript.core.UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);
			boolean replace = false;
			{
				// Copies each Entry item. Any other item is skipped and sets replace, which is
				// passed to shareWith with the source list.
				for (int i = 0; i < n; i++) {
					Object item = items.get(i);
					if (item instanceof Entry) {
						Entry entryItem = (Entry) item;
						result.add(entryItem);
					} else {
						replace = true;
					}
				}
			}
			result.shareWith(list, replace);
			return result;
		}

		public final Entry single() {
			return Any_as_compiler_TypeMap_Entry.cast(getUntypedList().single());
		}

		public final EntryList slice(int start) {
			return slice(start, Integer.MAX_VALUE);
		}

		public final EntryList slice(int start, int end) {
			com.sap.xscript.core.UntypedList list = getUntypedList();
			int startIndex = list.startRange(start);
			int endIndex = list.endRange(end);
			// Created with exactly the span's size before addRange copies items startIndex up to
			// endIndex.
			EntryList result = new EntryList(endIndex - startIndex);
			result.getUntypedList().addRange(list, startIndex, endIndex);
			return result;
		}

		public List<Entry> toGeneric() {
			return new GenericList(this);
		}
	}
}
