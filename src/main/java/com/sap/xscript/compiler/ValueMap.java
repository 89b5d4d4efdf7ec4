package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

/** A map of Values.
 */
public class ValueMap extends com.sap.xscript.data.MapBase {
	/**
	 * The key starts as "". `getValue` goes through `CheckProperty.isDefined`, so `setValue` must
	 * be called first.
	 */
	public static class Entry {
		private String key_ = "";
		private Value value_;

		public final String getKey() {
			return key_;
		}

		public final Value getValue() {
			return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
		}

		public final void setKey(final String value) {
			key_ = value;
		}

		public final void setValue(final Value value) {
			value_ = value;
		}
	}

	/**
	 * Same API as `ValueList`, typed for `Entry`.
	 */
	public static class EntryList extends com.sap.xscript.data.ListBase implements Iterable<Entry> {
		/**
		 * Uses the `Integer.MIN_VALUE` capacity, like the other `empty` instances.
		 */
		public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
		public EntryList() {
			this(4);
		}

		public EntryList(int capacity) {
			super(capacity);
		}

		public final void add(final Entry item) {
			getUntypedList().add(item);
		}

		public final void addAll(final EntryList list) {
			getUntypedList().addAll(list.getUntypedList());
		}

		public final EntryList addThis(final Entry item) {
			add(item);
			return this;
		}

		public final EntryList copy() {
			return slice(0);
		}

		public final EntryList filter(final Function1<Entry, Boolean> predicate) {
			final EntryList item_list = this;

			final int item_count = item_list.length();
			int count = item_count;
			// The result size is unknown, so the presize is capped at 4.
			if (count > 4) {
				count = 4;
			}

			final EntryList result = new EntryList(count);
			for (int item_index = 0; item_index < item_count; ++item_index) {
				final Entry item = item_list.get(item_index);
				// A `null` predicate result throws when unboxed.
				if (predicate.call(item)) {
					result.add(item);
				}
			}
			return result;
		}

		/**
		 * Returns the first element in the list.
		 */
		public final Entry first() {
			return Any_as_compiler_ValueMap_Entry.cast(getUntypedList().first());
		}

		/**
		 * Creates a new list from the elements in another list.
		 * 
		 * @param list The source list from which elements are copied.
		 */
		public static EntryList from(final List<Entry> list) {
			return share(new GenericList(list).toAnyList());
		}

		public final Entry get(final int index) {
			return Any_as_compiler_ValueMap_Entry.cast(getUntypedList().get(index));
		}

		/**
		 * Returns `true` if the list includes the given element.
		 *
		 * @param item Searched element.
		 */
		public final boolean includes(final Entry item) {
			return indexOf(item) != -1;
		}

		/**
		 * Finds the index of an element.
		 *
		 * @param item Searched element.
		 * @return The index of the element, or `-1`.
		 */
		public final int indexOf(final Entry item) {
			return indexOf(item, 0);
		}

		/**
		 * Finds the index of an element.
		 *
		 * @param item Searched element.
		 * @param start Starting index for search.
		 * @return The index of the element, or `-1`.
		 */
		public final int indexOf(final Entry item, final int start) {
			return getUntypedList().indexOf(item, start);
		}

		public final void insertAll(final int index, final EntryList list) {
			getUntypedList().insertAll(index, list.getUntypedList());
		}

		public final void insertAt(final int index, final Entry item) {
			getUntypedList().insertAt(index, item);
		}

		@Override
		public Iterator<Entry> iterator() {
			return toGeneric().iterator();
		}

		/**
		 * Returns the last element in the list.
		 */
		public final Entry last() {
			return Any_as_compiler_ValueMap_Entry.cast(getUntypedList().last());
		}

		/**
		 * Finds the index of an element.
		 *
		 * @param item Searched element.
		 * @return The index of the element, or `-1`.
		 */
		public final int lastIndexOf(final Entry item) {
			return lastIndexOf(item, Integer.MAX_VALUE);
		}

		/**
		 * Finds the index of an element.
		 *
		 * @param item Searched element.
		 * @param start Starting index for search, moving backwards to the beginning of the
		 *              list.
		 * @return The index of the element, or `-1`.
		 */
		public final int lastIndexOf(final Entry item, final int start) {
			return getUntypedList().lastIndexOf(item, start);
		}

		/**
		 * Creates a new list from the arguments.
		 */
		public static EntryList of(final Entry... items) {
			final EntryList rest_items = new EntryList(items.length);
			for (final Entry items_item : items) {
				rest_items.add(items_item);
			}

			return rest_items;
		}

		public final void set(final int index, final Entry item) {
			getUntypedList().set(index, item);
		}

		/**
		 * Creates a new list containing the elements in another list.
		 * 
		 * Returned list points to the original list.
		 *
		 * @param list A list.
		 */
		public static EntryList share(final com.sap.xscript.data.ListBase list) {
			final com.sap.xscript.core.UntypedList items = list.getUntypedList();
			final int n = items.length();
			final EntryList result = new EntryList(n);
			boolean replace = false;

			// Elements that are not `Entry` (and `null`) are left out and set `replace`.
			for (int idx = 0; idx < n; ++idx) {
				final Object item = items.get(idx);
				if (item instanceof ValueMap.Entry) {
					final ValueMap.Entry typedItem = (ValueMap.Entry)item;
					result.add(typedItem);
				}
				else {
					// Type FAILED: Replace original list with constructed one.
					replace = true;
				}
			}

			result.shareWith(list, replace);
			return result;
		}

		/**
		 * Returns the only element in the list.
		 */
		public final Entry single() {
			return Any_as_compiler_ValueMap_Entry.cast(getUntypedList().single());
		}

		public final EntryList slice(final int start) {
			return slice(start, Integer.MAX_VALUE);
		}

		public final EntryList slice(final int start, final int end) {
			final com.sap.xscript.core.UntypedList list = getUntypedList();
			final int startIndex = list.startRange(start);
			int endIndex = list.endRange(end);

			final EntryList result = new EntryList(endIndex - startIndex);
			result.getUntypedList().addRange(list, startIndex, endIndex);
			return result;
		}

		public List<Entry> toGeneric() {
			return new GenericList(this);
		}
	}
	/** Underlying data storage. */
	private com.sap.xscript.core.UntypedMapFromString _untyped;

	/** Empty read-only map instance. */
	public static final ValueMap empty = new ValueMap(Integer.MIN_VALUE);

	/** Creates a new, empty map. */
	public ValueMap() {
		// The default capacity is 16 entries.
		this(16);
	}

	/** Creates a new, empty map.
	 *
	 * @param capacity Preallocated capacity (non-normative detail).
	 */
	public ValueMap(final int capacity) {
		// `Integer.MIN_VALUE` alone makes the map share `UntypedMapFromString.empty` instead of
		// allocating. Any other capacity, zero or negative included, gets fresh storage.
		_untyped = com.sap.xscript.core.UntypedMapFromString.empty;
		if (capacity != Integer.MIN_VALUE) {
			_untyped = new com.sap.xscript.core.UntypedMapFromString(capacity);
		}
	}

	public ValueMap copy() {
		// The result always gets fresh storage, because `size()` is never `Integer.MIN_VALUE`, so
		// a copy of `empty` can be written to. Values are the same objects, not clones.
		final ValueMap result = new ValueMap(size());
		final com.sap.xscript.core.UntypedMapFromString untyped = result._untyped;

		final com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
		while (iterator.next()) {
			untyped.setWithString(iterator.getKey(), iterator.getValue());
		}

		return result;
	}

	public boolean delete(final String key) {
		// Alias of `remove`.
		return remove(key);
	}

	/**
	 * Builds new `Entry` objects that hold no link to the map, so changing an entry does not
	 * change the map.
	 */
	public EntryList entries() { EntryList list = new EntryList(_untyped.size());
		com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
		while (iterator.next()) {
			String key = iterator.getKey();
			Value value = Any_as_compiler_Value.cast(iterator.getValue());
			Entry entry = newEntry(value, key);
			list.add(entry);
		}

		return list;
	}

	/** Returns an item in the map.
	 *
	 * @param key The key.
	 * @return The item, or `null` in the case of a missing key.
	 */
	public Value get(final String key) {
		final Object value = _untyped.getWithString(key);
		// A missing key and a key stored with `null` both return `null`. Use `has` to tell them
		// apart.
		if (value != null) {
			return Any_as_compiler_Value.cast(value);
		}
		return null;
	}

	public Value getRequired(final String key) {
		// What happens on a missing key is decided by `getRequiredWithString`.
		return Any_as_compiler_Value.cast(_untyped.getRequiredWithString(key));
	}

	/**
	 * Returns the live storage, not a copy. Writes through it change this map, and for `empty`
	 * they change the shared storage.
	 */
	public com.sap.xscript.core.UntypedMap getUntypedMap() {
		return _untyped;
	}

	/** Tests whether a key is present in a map.
	 *
	 * Note: A key may be present with a `null` value.
	 * @param key The key.
	 * @return `true` if the key is present in the map.
	 */
	public boolean has(final String key) {
		return _untyped.hasWithString(key);
	}

	/** Returns a list of all keys in the map.
	 *
	 * @return A list of all keys in the map.
	 */
	public com.sap.xscript.data.StringList keys() {
		// Presized to the entry count.
		final com.sap.xscript.data.StringList result = new com.sap.xscript.data.StringList(size());
		_untyped.copyKeysTo(result.getUntypedList());
		return result;
	}

	/** Removes an item from a map.
	 *
	 * @param key The key.
	 * @return `true` if the map had the key.
	 */
	public boolean remove(final String key) {
		return _untyped.removeWithString(key);
	}

	/** Adds or replaces an item in a map.
	 *
	 * @param key The key.
	 * @param value Stored value, replaces existing data.
	 */
	public void set(final String key, final Value value) {
		_untyped.setWithString(key, value);
	}

	/**
	 * Returns this map so calls can be chained.
	 */
	public ValueMap setThis(final String key, final Value value) {
		set(key, value);
		return this;
	}

	/** Returns a list of all values in the map.
	 *
	 * @return A list of all values in the map.
	 */
	public ValueList values() {
		// Presized to the entry count. The values keep the storage's iteration order.
		final ValueList result = new ValueList(size());
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}

	/**
	 * Note the order: value first, then key.
	 */
	private static Entry newEntry(final Value value, final String key) {
		final Entry entry = new Entry();
		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}

}
