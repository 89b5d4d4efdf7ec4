/*
 * Keeps LegacyAssociationSet values under String keys in an UntypedMapFromString and casts each
 * stored Object through Any_as_csdl_LegacyAssociationSet on the way out. Every read and write goes
 * to the one _untyped field. That field starts as the shared UntypedMapFromString.empty and only
 * the constructor replaces it with a fresh map. The nested Entry type carries key/value snapshots
 * built by entries(), and EntryList adds list operations for them.
 */
package com.sap.xscript.csdl;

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
import java.util.List;

public class MapOfLegacyAssociationSet extends MapBase {
	public MapOfLegacyAssociationSet() {
		// With no capacity given, the backing map starts with room for 16 entries.
		this(16);
	}
	
	public MapOfLegacyAssociationSet(int capacity) {
		// Integer.MIN_VALUE marks the shared empty instance, which keeps the empty backing map.
		if (capacity != Integer.MIN_VALUE) {
			_untyped = new UntypedMapFromString(capacity);
		}
	}
	
	public MapOfLegacyAssociationSet copy() {
		// Presized to the current count and filled by walking this map's iterator, writing each
		// key and raw value without casting or cloning them here.
		MapOfLegacyAssociationSet result = new MapOfLegacyAssociationSet(this.size());
		UntypedMapFromString untyped = result._untyped;
		MapIteratorFromString iterator = _untyped.iteratorFromString();
		while (iterator.next()) {
			untyped.setWithString(iterator.getKey(), iterator.getValue());
		}
		return result;
	}
	
	public boolean delete(String key) {
		// delete is an alias for remove and returns the same boolean that removeWithString gives.
		return remove(key);
	}
	
	public EntryList entries() {
		// Each call builds new Entry objects, so changing an Entry's key or value afterwards does
		// not touch the map.
		EntryList list = new EntryList(_untyped.size());
		MapIteratorFromString iterator = _untyped.iteratorFromString();
		while (iterator.next()) {
			String key = iterator.getKey();
			LegacyAssociationSet value = Any_as_csdl_LegacyAssociationSet.cast(iterator.getValue());
			Entry entry = _new1(value, key);
			list.add(entry);
		}
		return list;
	}
	
	public LegacyAssociationSet get(String key) {
		Object value = _untyped.getWithString(key);
		// Only a non-null raw value is cast, and null is returned as is. Use has to tell a key
		// stored with null apart from other null results.
		if (value != null) {
			return Any_as_csdl_LegacyAssociationSet.cast(value);
		} else {
			return null;
		}
	}
	
	public LegacyAssociationSet getRequired(String key) {
		// Unlike get, this leaves the absent-key case entirely to getRequiredWithString instead of
		// checking for null.
		return Any_as_csdl_LegacyAssociationSet.cast(_untyped.getRequiredWithString(key));
	}
	
	@Override
	public UntypedMap getUntypedMap() {
		return _untyped;
	}
	
	public boolean has(String key) {
		return _untyped.hasWithString(key);
	}
	
	public StringList keys() {
		// Presized to size(), then the backing map copies its keys directly into the list's
		// untyped storage.
		StringList result = new StringList(this.size());
		_untyped.copyKeysTo(result.getUntypedList());
		return result;
	}
	
	public boolean remove(String key) {
		return _untyped.removeWithString(key);
	}
	
	public void set(String key, LegacyAssociationSet value) {
		_untyped.setWithString(key, value);
	}
	
	public MapOfLegacyAssociationSet setThis(String key, LegacyAssociationSet value) {
		set(key, value);
		return this;
	}
	
	public ListOfLegacyAssociationSet values() {
		ListOfLegacyAssociationSet result = new ListOfLegacyAssociationSet(this.size());
		// Values are copied into the typed list without being cast here; the cast happens later
		// when ListOfLegacyAssociationSet.get reads them.
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}
	
	public final static MapOfLegacyAssociationSet empty = new MapOfLegacyAssociationSet(Integer.MIN_VALUE);
	
	private static Entry _new1(LegacyAssociationSet value, String key) {
		Entry x = new Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}
	
	/**
	 * This initial value survives only in the empty instance, because every other constructor call
	 * replaces it.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;
	
	/**
	 * Starts with an empty key and a null value. getValue routes the value through
	 * CheckProperty.isDefined, while getKey returns the field directly.
	 */
	public static class Entry {
		public final String getKey() {
			return key_;
		}
		
		public final LegacyAssociationSet getValue() {
			return CheckProperty.isDefined(this, "value", value_);
		}
		
		public final void setKey(String value) {
			key_ = value;
		}
		
		public final void setValue(LegacyAssociationSet value) {
			value_ = value;
		}
		
		private String key_ = "";
		private LegacyAssociationSet value_;
	}
	
	/**
	 * Stores Entry objects in ListBase's untyped list and casts them back through
	 * Any_as_csdl_MapOfLegacyAssociationSet_Entry on each read.
	 */
	public static class EntryList extends ListBase implements Iterable<Entry> {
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
			// The initial capacity is the length capped at 4. A 10-entry list starts its result at
			// capacity 4 rather than presizing for every possible match.
			int n = length();
			if (n > 4) {
				n = 4;
			}
			EntryList result = new EntryList(n);
			EntryList item_list = this;
			int item_count = item_list.length();
			for (int item_index = 0; item_index < item_count; ++item_index) {
				Entry item = item_list.get(item_index);
				if (predicate.call(item).booleanValue()) {
					result.add(item);
				}
			}
			return result;
		}
		
		public final Entry first() {
			return Any_as_csdl_MapOfLegacyAssociationSet_Entry.cast(getUntypedList().first());
		}
		
		public static EntryList from(List<Entry> list) {
			return EntryList.share((new GenericList<Entry>(list)).toAnyList());
		}
		
		public final Entry get(int index) {
			return Any_as_csdl_MapOfLegacyAssociationSet_Entry.cast(getUntypedList().get(index));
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
			return Any_as_csdl_MapOfLegacyAssociationSet_Entry.cast(getUntypedList().last());
		}
		
		public final int lastIndexOf(Entry item) {
			return lastIndexOf(item, Integer.MAX_VALUE);
		}
		
		public final int lastIndexOf(Entry item, int start) {
			return getUntypedList().lastIndexOf(item, start);
		}
		
		public static EntryList of(Entry... items) {
			EntryList rest_items = new EntryList(items.length);
			for (Entry items_item : items) {
				rest_items.add(items_item);
			}
			return rest_items;
		}
		
		public final void set(int index, Entry item) {
			getUntypedList().set(index, item);
		}
		
		/**
		 * Copies only the items that are Entry instances and sets replace if any item had another
		 * type. For example, [e1, "x", e2] yields e1 and e2 with replace true, and shareWith
		 * receives the source list and that flag.
		 */
		public static EntryList share(ListBase list) {
			UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);
			boolean replace = false;
			for (int i = 0; i < n; ++i) {
				Object item = items.get(i);
				if (item instanceof Entry) {
					Entry typedItem = (Entry) item;
					result.add(typedItem);
				} else {
					replace = true;
				}
			}
			result.shareWith(list, replace);
			return result;
		}
		
		public final Entry single() {
			return Any_as_csdl_MapOfLegacyAssociationSet_Entry.cast(getUntypedList().single());
		}
		
		public final EntryList slice(int start) {
			return slice(start, Integer.MAX_VALUE);
		}
		
		public final EntryList slice(int start, int end) {
			UntypedList list = getUntypedList();
			// startRange and endRange turn the requested bounds into indexes and the result is
			// presized to their difference. slice(start) passes Integer.MAX_VALUE as the end, and
			// copy is slice(0).
			int startIndex = list.startRange(start);
			int endIndex = list.endRange(end);
			EntryList result = new EntryList(endIndex - startIndex);
			result.getUntypedList().addRange(list, startIndex, endIndex);
			return result;
		}
		
		public List<Entry> toGeneric() {
			return new GenericList<Entry>(this);
		}
		
		public final static EntryList empty = new EntryList(Integer.MIN_VALUE);
	}
}
