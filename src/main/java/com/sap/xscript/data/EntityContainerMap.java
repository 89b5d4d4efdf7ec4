/*
 * Maps string keys to EntityContainer values stored in an UntypedMapFromString, and add keys each
 * container by its local name. Every read casts the value back with Any_as_data_EntityContainer.
 * keys, values and entries copy the map's content into new lists. Entry and EntryList carry
 * key/value pairs out of the map, and CompareKeys orders those pairs by key with a supplied string
 * comparer. A capacity of Integer.MIN_VALUE leaves the map on the shared
 * UntypedMapFromString.empty instead of allocating its own storage.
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

public class EntityContainerMap extends MapBase {
	/**
	 * The key is the container's local name, so two containers with the same local name are stored
	 * under the same key.
	 */
	public void add(EntityContainer value) {
		set(value.getLocalName(), value);
	}

	public EntityContainerMap copy() {
		// Walks this map and writes each key with its value into a new map created with the same
		// size.
		EntityContainerMap result = new EntityContainerMap(size());
		UntypedMapFromString untyped = result._untyped;
		for (MapIteratorFromString i = _untyped.iteratorFromString(); i.next(); )
			untyped.setWithString(i.getKey(), i.getValue());
		return result;
	}

	@SuppressWarnings("unused")
	public boolean delete(String key) {
		return remove(key);
	}

	/**
	 * Builds one Entry per map entry, in the order iteratorFromString yields them, casting each
	 * value back to EntityContainer.
	 */
	public EntryList entries() {
		EntryList list = new EntryList(_untyped.size());
		for (MapIteratorFromString i = _untyped.iteratorFromString(); i.next(); ) {
			String key = i.getKey();
			EntityContainer value = Any_as_data_EntityContainer.cast(i.getValue());
			Entry entry = _new(value, key);
			list.add(entry);
		}
		return list;
	}

	public EntityContainer get(String key) {
		Object value = _untyped.getWithString(key);
		// A missing key gives null here. getRequired instead leaves the missing case to
		// getRequiredWithString.
		return value != null ? Any_as_data_EntityContainer.cast(value) : null;
	}

	public EntityContainer getRequired(String key) {
		return Any_as_data_EntityContainer.cast(_untyped.getRequiredWithString(key));
	}

	@Override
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

	public void set(String key, EntityContainer value) {
		_untyped.setWithString(key, value);
	}

	@SuppressWarnings("unused")
	public EntityContainerMap setThis(String key, EntityContainer value) {
		set(key, value);
		return this;
	}

	@SuppressWarnings("unused")
	public EntryList sortedEntries() {
		EntryList entries = entries();
		// Orders entries by key: CompareKeys wraps each key in a StringValue and compares them
		// with the comparer that StringList.empty supplies.
		entries.sortWith(_new(StringList.empty.getComparer()));
		return entries;
	}

	@SuppressWarnings("unused")
	public StringList sortedKeys() {
		// sortedKeys and sortedValues sort the fresh lists built by keys and values, so the map
		// itself is not reordered.
		return keys().sorted();
	}

	@SuppressWarnings("unused")
	public EntityContainerList sortedValues() {
		return values().sorted();
	}

	public EntityContainerList values() {
		// Sized from the map and filled by copyValuesTo, so the order follows the map's value
		// order.
		EntityContainerList result = new EntityContainerList(size());
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}

	@SuppressWarnings("unused")
	public static class Entry {
		public final String getKey() {
			return key_;
		}

		public final EntityContainer getValue() {
			return CheckProperty.isDefined(this, "value", value_);
		}

		public final void setKey(String value) {
			key_ = value;
		}

		public final void setValue(EntityContainer value) {
			value_ = value;
		}

		private String key_ = "";
		private EntityContainer value_;
	}

	/**
	 * Typed list of Entry that mirrors EntityContainerList and casts reads through
	 * Any_as_data_EntityContainerMap_Entry. It has no getComparer override of its own, and
	 * sortedEntries sorts it by passing a CompareKeys to sortWith.
	 */
	public static class EntryList extends ListBase implements Iterable<Entry> {
		public final void add(Entry item) {
			getUntypedList().add(item);
		}

		public final void addAll(EntryList list) {
			getUntypedList().addAll(list.getUntypedList());
		}

		@SuppressWarnings("unused")
		public final EntryList addThis(Entry item) {
			add(item);
			return this;
		}

		public final EntryList copy() {
			return slice(0);
		}

		public final EntryList filter(Function1<Entry, Boolean> predicate) {
			// Starts with room for at most 4 matches, whatever the list's length.
			EntryList result = new EntryList(Math.min(length(), 4));
			for (Entry item : this) {
				if (predicate.call(item))
					result.add(item);
			}
			return result;
		}

		public final Entry first() {
			return Any_as_data_EntityContainerMap_Entry.cast(getUntypedList().first());
		}

		public static EntryList from(List<Entry> list) {
			return share(new GenericList<>(list).toAnyList());
		}

		public final Entry get(int index) {
			return Any_as_data_EntityContainerMap_Entry.cast(getUntypedList().get(index));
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
			return toGeneric().iterator();
		}

		public final Entry last() {
			return Any_as_data_EntityContainerMap_Entry.cast(getUntypedList().last());
		}

		public final int lastIndexOf(Entry item) {
			return lastIndexOf(item, Integer.MAX_VALUE);
		}

		public final int lastIndexOf(Entry item, int start) {
			return getUntypedList().lastIndexOf(item, start);
		}

		public static EntryList of(@SuppressWarnings("unused") Entry... items) {
			EntryList rest_items = new EntryList(items.length);
			for (Entry items_item : items)
				rest_items.add(items_item);
			return rest_items;
		}

		public final void set(int index, Entry item) {
			getUntypedList().set(index, item);
		}

		/**
		 * Keeps only the Entry elements, in order. replace tells shareWith whether any element was
		 * skipped.
		 */
		public static EntryList share(ListBase list) {
			UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);

			boolean replace = false;
			for (int i = 0; i < n; i++) {
				Object item = items.get(i);
				if (item instanceof Entry) {
					Entry var_item = (Entry) item;
					result.add(var_item);
				} else {
					replace = true;
				}
			}
			result.shareWith(list, replace);
			return result;
		}

		public final Entry single() {
			return Any_as_data_EntityContainerMap_Entry.cast(getUntypedList().single());
		}

		public final EntryList slice(int start) {
			return slice(start, Integer.MAX_VALUE);
		}

		/**
		 * Bounds go through startRange and endRange first. The result is sized to their difference
		 * and filled with one addRange call.
		 */
		public final EntryList slice(int start, int end) {
			UntypedList list = getUntypedList();
			int var_start = list.startRange(start);
			int var_end = list.endRange(end);
			EntryList result = new EntryList(var_end - var_start);
			result.getUntypedList().addRange(list, var_start, var_end);
			return result;
		}

		public List<Entry> toGeneric() {
			return new GenericList<>(this);
		}

		@SuppressWarnings("unused")
		public EntryList() {
			this(4);
		}

		public EntryList(int capacity) {
			super(capacity);
		}

		public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
	}

	@SuppressWarnings("unused")
	public EntityContainerMap() {
		this(16);
	}

	public EntityContainerMap(int capacity) {
		// Integer.MIN_VALUE acts as a sentinel that keeps the field's initial
		// UntypedMapFromString.empty. Any other value allocates a map of that capacity.
		if (capacity != Integer.MIN_VALUE)
			_untyped = new UntypedMapFromString(capacity);
	}

	/**
	 * Built with the sentinel, so its storage is the shared UntypedMapFromString.empty.
	 */
	public static final EntityContainerMap empty = new EntityContainerMap(Integer.MIN_VALUE);

	/**
	 * The initializer runs before the constructor body, so this is replaced only when a capacity
	 * other than Integer.MIN_VALUE is given.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;

	/**
	 * Builds the Entry objects for entries. The overload below builds a CompareKeys instead.
	 */
	private static Entry _new(EntityContainer value, String key) {
		Entry x = new Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}

	/**
	 * Compares two Entry objects by key only, using the comparer set through setComparer.
	 * getComparer checks that comparer with CheckProperty.isDefined, so it must be set before
	 * compare runs, as _new(Comparer) does.
	 */
	static class CompareKeys extends Comparer {
		@Override
		public int compare(Object left, Object right) {
			Entry a = Any_as_data_EntityContainerMap_Entry.cast(left);
			Entry b = Any_as_data_EntityContainerMap_Entry.cast(right);
			return getComparer().compare(StringValue.of(a.getKey()), StringValue.of(b.getKey()));
		}

		public final Comparer getComparer() {
			return CheckProperty.isDefined(this, "comparer", comparer_);
		}

		public final void setComparer(Comparer value) {
			comparer_ = value;
		}

		private Comparer comparer_;
	}

	private static CompareKeys _new(Comparer comparer) {
		CompareKeys x = new CompareKeys();
		x.setComparer(comparer);
		return x;
	}
}
