/*
 * Maps long keys to PendingRequest values on top of an UntypedMapFromObject. Each key is boxed
 * with LongValue.of on the way in, and each value is cast back with Any_as_data_PendingRequest on
 * the way out. entries() walks the untyped map once and turns each pair into a new Entry,
 * collected in the nested EntryList, which is a typed view over the untyped list held by ListBase.
 * A map built with capacity Integer.MIN_VALUE, as the shared empty instance is, keeps
 * UntypedMapFromObject.empty as its store instead of allocating its own.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromObject;

import java.util.Iterator;
import java.util.List;

class PendingRequestMap extends MapBase {
	public PendingRequestMap() {
		this(16);
	}
	public static final PendingRequestMap empty = new PendingRequestMap(Integer.MIN_VALUE);
	public PendingRequestMap(int capacity) {
		// Integer.MIN_VALUE marks the shared empty instance, which keeps the empty untyped map.
		if (capacity != Integer.MIN_VALUE) {
			_untyped = new UntypedMapFromObject(capacity);
		}
	}
	public PendingRequestMap copy() {
		// The new map is sized by this map's current size. Each key and value object is then
		// passed to set on the new store, so the two maps end up with separate untyped maps
		// holding the same elements.
		PendingRequestMap result = new PendingRequestMap(size());
		UntypedMapFromObject untyped = result._untyped;
		final MapIteratorFromObject iterator = _untyped.iteratorFromObject();
		while (iterator.next()) {
			untyped.set(iterator.getKey(), iterator.getValue());
		}
		return result;
	}
	/**
	 * delete is an alias of remove. It returns whatever the untyped map reports for the removal.
	 */
	public boolean delete(final long key) {
		return remove(key);
	}
	public EntryList entries() {
		final EntryList list = new EntryList(_untyped.size());
		final MapIteratorFromObject iterator = _untyped.iteratorFromObject();
		while (iterator.next()) {
			// Keys live in the untyped map as LongValue boxes, so they are unwrapped back to
			// primitive longs here.
			final long key = LongValue.unwrap(iterator.getKey());
			final PendingRequest value = Any_as_data_PendingRequest.cast(iterator.getValue());
			// _new1 takes the value first and the key second, the reverse of the Entry field
			// order.
			final Entry entry = _new1(value, key);
			list.add(entry);
		}
		return list;
	}
	public PendingRequest get(final long key) {
		final Object value = _untyped.get(LongValue.of(key));
		// A null from the untyped lookup is returned as null directly rather than passed through
		// the cast helper.
		if (value != null) {
			return Any_as_data_PendingRequest.cast(value);
		} else {
			return null;
		}
	}
	public PendingRequest getRequired(final long key) {
		// Handling of an absent key is left to the untyped map's getRequired.
		return Any_as_data_PendingRequest.cast(_untyped.getRequired(LongValue.of(key)));
	}
	public UntypedMap getUntypedMap() {
		return _untyped;
	}
	public boolean has(final long key) {
		return _untyped.has(LongValue.of(key));
	}
	public LongList keys() {
		// The key list starts at the map's size, and copyKeysTo fills its untyped list with the
		// boxed keys, which LongList reads back as longs.
		final LongList result = new LongList(this.size());
		_untyped.copyKeysTo(result.getUntypedList());
		return result;
	}
	public boolean remove(final long key) {
		return _untyped.remove(LongValue.of(key));
	}
	public void set(final long key, final PendingRequest value) {
		_untyped.set(LongValue.of(key), value);
	}
	/**
	 * Same as set, but returns this so that several puts can be chained.
	 */
	public PendingRequestMap setThis(final long key, final PendingRequest value) {
		this.set(key, value);
		return this;
	}
	public PendingRequestList values() {
		final PendingRequestList result = new PendingRequestList(this.size());
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}
	/**
	 * A key/value pair produced by entries(). Changing an Entry's fields does not write back to
	 * the map. The key defaults to 0.
	 */
	static class Entry {
		private long key_ = 0;
		public final long getKey() {
			return key_;
		}
		public final void setKey(final long value) {
			key_ = value;
		}
		private PendingRequest value_;
		public final PendingRequest getValue() {
			// Reads go through CheckProperty.isDefined under the name "value", so an Entry whose
			// value was never set is checked there instead of silently yielding null.
			return CheckProperty.isDefined(this, "value", value_);
		}
		public final void setValue(final PendingRequest value) {
			value_ = value;
		}
	}
	static class EntryList extends ListBase implements Iterable<Entry> {
		public EntryList() {
			this(4);
		}
		public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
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
			this.add(item);
			return this;
		}
		public final EntryList copy() {
			return slice(0);
		}
		public final EntryList filter(final Function1<Entry, Boolean> predicate) {
			// The result starts with capacity min(length, 4). For example, 10 entries give a
			// starting capacity of 4, because how many will match is not known in advance.
			int n = this.length();
			if (n > 4) {
				n = 4;
			}
			final EntryList result = new EntryList(n);
			final EntryList item_list = this;
			final int item_count = item_list.length();
			for (int item_index = 0; item_index < item_count; ++item_index) {
				final Entry item = item_list.get(item_index);
				if (predicate.call(item).booleanValue()) {
					result.add(item);
				}
			}
			return result;
		}
		public final Entry first() {
			return Any_as_data_PendingRequestMap_Entry.cast(this.getUntypedList().first());
		}
		public static EntryList from(final List<Entry> list) {
			// The java.util.List is wrapped in a GenericList and converted with toAnyList, and
			// share then builds the typed list from it.
			return share(new GenericList<Entry>(list).toAnyList());
		}
		public final Entry get(final int index) {
			return Any_as_data_PendingRequestMap_Entry.cast(this.getUntypedList().get(index));
		}
		public final boolean includes(final Entry item) {
			return this.indexOf(item) != -1;
		}
		public final int indexOf(final Entry item) {
			return this.indexOf(item, 0);
		}
		public final int indexOf(final Entry item, final int start) {
			return this.getUntypedList().indexOf(item, start);
		}
		public final void insertAll(final int index, final EntryList list) {
			getUntypedList().insertAll(index, list.getUntypedList());
		}
		public final void insertAt(final int index, final Entry item) {
			this.getUntypedList().insertAt(index, item);
		}
		public Iterator<Entry> iterator() {
			return this.toGeneric().iterator();
		}
		public final Entry last() {
			return Any_as_data_PendingRequestMap_Entry.cast(this.getUntypedList().last());
		}
		public final int lastIndexOf(final Entry item) {
			// Integer.MAX_VALUE is passed as the start, as slice does for its end, and the untyped
			// list's lastIndexOf is left to bound it.
			return this.lastIndexOf(item, Integer.MAX_VALUE);
		}
		public final int lastIndexOf(final Entry item, final int start) {
			return this.getUntypedList().lastIndexOf(item, start);
		}
		public static EntryList of(Entry ... items) {
			final EntryList rest_items = new EntryList(items.length);
			for (Entry items_item: items) {
				rest_items.add(items_item);
			}
			return rest_items;
		}
		public final void set(final int index, final Entry item) {
			getUntypedList().set(index, item);
		}
		public static EntryList share(final ListBase list) {
			// Each element that is an Entry is copied into the result, and any other element sets
			// replace. For example, 3 items with one foreign object give a 2-item result with
			// replace true. Both the source list and that flag go to shareWith.
			final UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);
			boolean replace = false;
			for (int i = 0; i < n; ++i) {
				Object item = items.get(i);
				if (item instanceof Entry) {
					final Entry castItem = (Entry) item;
					result.add(castItem);
				}
				else {
					replace = true;
				}
			}
			result.shareWith(list, replace);
			return result;
		}
		public final Entry single() {
			return Any_as_data_PendingRequestMap_Entry.cast(this.getUntypedList().single());
		}
		public final EntryList slice(final int start) {
			return this.slice(start, Integer.MAX_VALUE);
		}
		public final EntryList slice(final int start, final int end) {
			final UntypedList list = getUntypedList();
			// startRange and endRange turn the requested bounds into actual indexes, and the
			// result is sized to exactly endIndex minus startIndex before addRange fills it.
			// copy() is slice(0).
			final int startIndex = list.startRange(start);
			final int endIndex = list.endRange(end);
			final EntryList result = new EntryList(endIndex - startIndex);
			result.getUntypedList().addRange(list, startIndex, endIndex);
			return result;
		}
		public List<Entry> toGeneric() {
			return new GenericList<Entry>(this);
		}
	}
	private static Entry _new1(final PendingRequest value, final long key) {
		final Entry x = new Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}
	/**
	 * Starts as the shared empty store. Every constructor call except the one with
	 * Integer.MIN_VALUE replaces it with a new map.
	 */
	private UntypedMapFromObject _untyped = UntypedMapFromObject.empty;
}
