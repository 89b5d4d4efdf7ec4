/*
 * Map from string keys to StructureType, stored in an UntypedMapFromString and read through typed
 * accessors that cast values back. add keys a type by its local name, while set and setThis take
 * an explicit key. entries, keys and values build new lists from the current contents.
 * sortedEntries orders entries by key through CompareKeys, but sortedValues orders values by
 * qualified name, so the two orders can differ. EntryList is the typed list of Entry pairs
 * returned by entries, and a capacity of Integer.MIN_VALUE makes a map keep the shared empty
 * untyped map instead of allocating one.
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

public class StructureTypeMap extends MapBase {
	/**
	 * Backing storage. The shared empty instance holds UntypedMapFromString.empty here rather than
	 * a map of its own.
	 */
	private UntypedMapFromString _untyped;

	/**
	 * The key is the local name, so two types with the same local name but different qualified
	 * names replace each other.
	 */
	public void add(com.sap.xscript.data.StructureType value) {
		this.set(value.getLocalName(), value);
	}

	/**
	 * Builds a map sized to this one and copies every key/value pair into it; the StructureType
	 * values are the same objects, not copies.
	 */
	public com.sap.xscript.data.StructureTypeMap copy() {
		com.sap.xscript.data.StructureTypeMap result = new com.sap.xscript.data.StructureTypeMap(this.size());
		final UntypedMapFromString untyped = result._untyped;
		final MapIteratorFromString iterator = this._untyped.iteratorFromString();
		while (iterator.next()) {
			untyped.setWithString(iterator.getKey(), iterator.getValue());
		}
		return result;
	}

	public boolean delete(String key) {
		return this.remove(key);
	}

	/**
	 * Walks the untyped map once and wraps each pair in a new Entry, so the list follows the map's
	 * iteration order.
	 */
	public com.sap.xscript.data.StructureTypeMap.EntryList entries() {
		com.sap.xscript.data.StructureTypeMap.EntryList list = new com.sap.xscript.data.StructureTypeMap.EntryList(
				this._untyped.size());
		final MapIteratorFromString iterator = this._untyped.iteratorFromString();
		while (iterator.next()) {
			String key = iterator.getKey();
			com.sap.xscript.data.StructureType value = com.sap.xscript.data.Any_as_data_StructureType.cast(iterator
					.getValue());
			com.sap.xscript.data.StructureTypeMap.Entry entry = com.sap.xscript.data.StructureTypeMap
					.newEntry(value, key);
			list.add(entry);
		}
		return list;
	}

	/**
	 * Returns null when the key has no value, unlike getRequired, which leaves the missing case to
	 * getRequiredWithString.
	 */
	public com.sap.xscript.data.StructureType get(String key) {
		Object value = this._untyped.getWithString(key);
		if (value != null) {
			return com.sap.xscript.data.Any_as_data_StructureType.cast(value);
		}
		return null;
	}

	public com.sap.xscript.data.StructureType getRequired(String key) {
		return com.sap.xscript.data.Any_as_data_StructureType.cast(this._untyped.getRequiredWithString(key));
	}

	public UntypedMap getUntypedMap() { return _untyped; }

	public boolean has(String key) {
		return this._untyped.hasWithString(key);
	}

	/**
	 * Copies the keys into a new StringList sized to the current map size.
	 */
	public StringList keys() {
		StringList result = new StringList(this.size());
		this._untyped.copyKeysTo(result.getUntypedList());
		return result;
	}

	public boolean remove(String key) {
		return this._untyped.removeWithString(key);
	}

	public void set(String key, com.sap.xscript.data.StructureType value) {
		this._untyped.setWithString(key, value);
	}

	public com.sap.xscript.data.StructureTypeMap setThis(String key, com.sap.xscript.data.StructureType value) {
		this.set(key, value);
		return this;
	}

	/**
	 * Sorts by key only, applying StringList's comparer to the keys wrapped as StringValue; values
	 * play no part. Example: keys "b" and "a" give the entry for "a" first.
	 */
	public com.sap.xscript.data.StructureTypeMap.EntryList sortedEntries() {
		com.sap.xscript.data.StructureTypeMap.EntryList entries = this.entries();
		entries.sortWith(com.sap.xscript.data.StructureTypeMap.newKeyComparer(StringList.empty
				.getComparer()));
		return entries;
	}

	public StringList sortedKeys() {
		return this.keys().sorted();
	}

	/**
	 * Orders by each value's getName, the qualified name, not by the local name that add uses as
	 * the key.
	 */
	public com.sap.xscript.data.StructureTypeList sortedValues() {
		return this.values().sorted();
	}

	public com.sap.xscript.data.StructureTypeList values() {
		com.sap.xscript.data.StructureTypeList result = new com.sap.xscript.data.StructureTypeList(this.size());
		this._untyped.copyValuesTo(result.getUntypedList());
		return result;
	}

	/**
	 * Adapts a string comparer to Entry objects by comparing their keys.
	 */
	static class CompareKeys extends Comparer {
		private Comparer comparer_;

		@Override
		public int compare(Object a, Object b) {
			com.sap.xscript.data.StructureTypeMap.Entry a2 = com.sap.xscript.data.Any_as_data_StructureTypeMap_Entry
					.cast(a);
			com.sap.xscript.data.StructureTypeMap.Entry b2 = com.sap.xscript.data.Any_as_data_StructureTypeMap_Entry
					.cast(b);
			return this.getComparer().compare(StringValue.of(a2.getKey()), StringValue.of(b2.getKey()));
		}

		/**
		 * Read through CheckProperty.isDefined under the name "comparer", so a comparer must be
		 * set before compare runs; newKeyComparer sets it.
		 */
		public final Comparer getComparer() {
			return CheckProperty.isDefined(this, "comparer", this.comparer_);
		}

		public final void setComparer(Comparer value) {
			this.comparer_ = value;
		}
	}

	/**
	 * Key/value pair built by entries. The key defaults to the empty string and the value starts
	 * unset.
	 */
	public static class Entry {
		private String key_ = "";
		private com.sap.xscript.data.StructureType value_;

		public final String getKey() {
			return this.key_;
		}

		/**
		 * Goes through CheckProperty.isDefined, so read the value only after setValue.
		 */
		public final com.sap.xscript.data.StructureType getValue() {
			return CheckProperty.isDefined(this, "value", this.value_);
		}

		public final void setKey(String value) {
			this.key_ = value;
		}

		public final void setValue(com.sap.xscript.data.StructureType value) {
			this.value_ = value;
		}
	}

	/**
	 * Typed list of Entry with the same delegation, share and slice rules as StructureTypeList,
	 * but with no comparer and no sorted method; sortedEntries orders it with sortWith.
	 */
	public static class EntryList extends ListBase implements Iterable<com.sap.xscript.data.StructureTypeMap.Entry> {
		public final void add(com.sap.xscript.data.StructureTypeMap.Entry item) {
			this.getUntypedList().add(item);
		}

		public final void addAll(com.sap.xscript.data.StructureTypeMap.EntryList list) {
			this.getUntypedList().addAll(list.getUntypedList());
		}

		public final com.sap.xscript.data.StructureTypeMap.EntryList addThis(com.sap.xscript.data.StructureTypeMap.Entry item) {
			this.add(item);
			return this;
		}

		public final com.sap.xscript.data.StructureTypeMap.EntryList copy() {
			return this.slice(0);
		}

		/**
		 * Shared instance created with capacity Integer.MIN_VALUE.
		 */
		public static final com.sap.xscript.data.StructureTypeMap.EntryList empty = new com.sap.xscript.data.StructureTypeMap.EntryList(
				Integer.MIN_VALUE);

		/**
		 * The result capacity is capped at 4, and matching entries keep their order.
		 */
		public final com.sap.xscript.data.StructureTypeMap.EntryList filter(
				Function1<com.sap.xscript.data.StructureTypeMap.Entry, java.lang.Boolean> predicate) {
			int n = this.length();
			if (n > 4) {
				n = 4;
			}
			com.sap.xscript.data.StructureTypeMap.EntryList result = new com.sap.xscript.data.StructureTypeMap.EntryList(n);
			EntryList itemList = this;
			int itemCount = itemList.length();
			for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
				com.sap.xscript.data.StructureTypeMap.Entry item = itemList.get(itemIndex);
				if (predicate.call(item)) {
					result.add(item);
				}
			}
			return result;
		}

		public final com.sap.xscript.data.StructureTypeMap.Entry first() {
			return com.sap.xscript.data.Any_as_data_StructureTypeMap_Entry.cast(this.getUntypedList().first());
		}

		public static com.sap.xscript.data.StructureTypeMap.EntryList from(
				List<com.sap.xscript.data.StructureTypeMap.Entry> list) {
			return com.sap.xscript.data.StructureTypeMap.EntryList
					.share(new GenericList<>(list).toAnyList());
		}

		public final com.sap.xscript.data.StructureTypeMap.Entry get(int index) {
			return com.sap.xscript.data.Any_as_data_StructureTypeMap_Entry.cast(this.getUntypedList().get(index));
		}

		public final boolean includes(com.sap.xscript.data.StructureTypeMap.Entry item) {
			return this.indexOf(item) != -1;
		}

		public final int indexOf(com.sap.xscript.data.StructureTypeMap.Entry item) {
			return this.indexOf(item, 0);
		}

		public final int indexOf(com.sap.xscript.data.StructureTypeMap.Entry item, int start) {
			return this.getUntypedList().indexOf(item, start);
		}

		public final void insertAll(int index, com.sap.xscript.data.StructureTypeMap.EntryList list) {
			this.getUntypedList().insertAll(index, list.getUntypedList());
		}

		public final void insertAt(int index, com.sap.xscript.data.StructureTypeMap.Entry item) {
			this.getUntypedList().insertAt(index, item);
		}

		public Iterator<com.sap.xscript.data.StructureTypeMap.Entry> iterator() {
			return this.toGeneric().iterator();
		}

		public final com.sap.xscript.data.StructureTypeMap.Entry last() {
			return com.sap.xscript.data.Any_as_data_StructureTypeMap_Entry.cast(this.getUntypedList().last());
		}

		public final int lastIndexOf(com.sap.xscript.data.StructureTypeMap.Entry item) {
			return this.lastIndexOf(item, Integer.MAX_VALUE);
		}

		public final int lastIndexOf(com.sap.xscript.data.StructureTypeMap.Entry item, int start) {
			return this.getUntypedList().lastIndexOf(item, start);
		}

		public static com.sap.xscript.data.StructureTypeMap.EntryList of(
				com.sap.xscript.data.StructureTypeMap.Entry... items) {
			com.sap.xscript.data.StructureTypeMap.EntryList restItems = new com.sap.xscript.data.StructureTypeMap.EntryList(
					items.length);
			for (com.sap.xscript.data.StructureTypeMap.Entry itemsItem : items) {
				restItems.add(itemsItem);
			}
			return restItems;
		}

		public final void set(int index, com.sap.xscript.data.StructureTypeMap.Entry item) {
			this.getUntypedList().set(index, item);
		}

		/**
		 * Keeps only Entry items and sets replace when any item has another type; the flag and the
		 * source list are passed to shareWith.
		 */
		public static com.sap.xscript.data.StructureTypeMap.EntryList share(ListBase list) {
			UntypedList items = list.getUntypedList();
			int n = items.length();
			com.sap.xscript.data.StructureTypeMap.EntryList result = new com.sap.xscript.data.StructureTypeMap.EntryList(
					n);
			boolean replace = false;
			for (int i = 0; i < n; i++) {
				Object item = items.get(i);
				if (item instanceof com.sap.xscript.data.StructureTypeMap.Entry) {
					com.sap.xscript.data.StructureTypeMap.Entry typedItem = (com.sap.xscript.data.StructureTypeMap.Entry) item;
					result.add(typedItem);
				} else {
					replace = true;
				}
			}
			result.shareWith(list, replace);
			return result;
		}

		public final com.sap.xscript.data.StructureTypeMap.Entry single() {
			return com.sap.xscript.data.Any_as_data_StructureTypeMap_Entry.cast(this.getUntypedList().single());
		}

		public final com.sap.xscript.data.StructureTypeMap.EntryList slice(int start) {
			return this.slice(start, Integer.MAX_VALUE);
		}

		/**
		 * The result is sized to exactly the resolved range, endIndex - startIndex.
		 */
		public final com.sap.xscript.data.StructureTypeMap.EntryList slice(int start, int end) {
			UntypedList list = this.getUntypedList();
			int startIndex = list.startRange(start);
			int endIndex = list.endRange(end);
			com.sap.xscript.data.StructureTypeMap.EntryList result = new com.sap.xscript.data.StructureTypeMap.EntryList(
					endIndex - startIndex);
			result.getUntypedList().addRange(list, startIndex, endIndex);
			return result;
		}

		public List<com.sap.xscript.data.StructureTypeMap.Entry> toGeneric() {
			return new GenericList<com.sap.xscript.data.StructureTypeMap.Entry>(this);
		}

		public EntryList() {
			this(4);
		}

		public EntryList(int capacity) {
			super(capacity);
		}
	}

	/**
	 * The value comes first and the key second, the reverse of setThis.
	 */
	private static com.sap.xscript.data.StructureTypeMap.Entry newEntry(com.sap.xscript.data.StructureType value,
			String key) {
		com.sap.xscript.data.StructureTypeMap.Entry entry = new com.sap.xscript.data.StructureTypeMap.Entry();
		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}

	/**
	 * Wraps the given comparer in a CompareKeys, so entry lists can be sorted by key.
	 */
	private static com.sap.xscript.data.StructureTypeMap.CompareKeys newKeyComparer(Comparer comparer) {
		com.sap.xscript.data.StructureTypeMap.CompareKeys compareKeys = new com.sap.xscript.data.StructureTypeMap.CompareKeys();
		compareKeys.setComparer(comparer);
		return compareKeys;
	}

	/**
	 * Built with Integer.MIN_VALUE, so it keeps the shared empty untyped map.
	 */
	public static final com.sap.xscript.data.StructureTypeMap empty = new com.sap.xscript.data.StructureTypeMap(
			Integer.MIN_VALUE);

	public StructureTypeMap() {
		this(16);
	}

	/**
	 * Integer.MIN_VALUE marks the shared empty storage. Any other value, 0 included, creates a new
	 * untyped map with that capacity, and the no-argument constructor passes 16.
	 */
	public StructureTypeMap(int capacity) {
		this._untyped = UntypedMapFromString.empty;
		if (capacity != Integer.MIN_VALUE) {
			this._untyped = new UntypedMapFromString(capacity);
		}
	}
}
