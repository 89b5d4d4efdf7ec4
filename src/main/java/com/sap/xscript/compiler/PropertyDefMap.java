/*
 * Maps string keys to PropertyDef values by wrapping an UntypedMapFromString held in _untyped.
 * Lookups and writes delegate to the WithString methods of that map and cast results through
 * Any_as_compiler_PropertyDef. entries, keys, values and copy each read the backing map into a new
 * object, while getUntypedMap returns the backing map itself. The nested Entry and EntryList types
 * carry the pairs that entries produces.
 */
package com.sap.xscript.compiler;

public class PropertyDefMap extends com.sap.xscript.data.MapBase {
	
	/**
	 * Starts as the shared UntypedMapFromString.empty; only the constructor ever replaces it.
	 */
	private com.sap.xscript.core.UntypedMapFromString _untyped = com.sap.xscript.core.UntypedMapFromString.empty;
	
	public PropertyDefMap() {
		this(16);
	}
	
	public PropertyDefMap(int capacity) {
		
		// Integer.MIN_VALUE is a sentinel: a map built with it keeps the shared empty backing map
		// instead of allocating its own, which is how the static empty instance is made.
		if (capacity != java.lang.Integer.MIN_VALUE) {
			_untyped = new com.sap.xscript.core.UntypedMapFromString(capacity);
		}
	}
	
	public PropertyDefMap copy() {
		// The new map is presized to this map's size, then each key/value pair from the iterator
		// is written into its backing map with setWithString.
		PropertyDefMap result = new PropertyDefMap(size());
		
		com.sap.xscript.core.UntypedMapFromString untyped = result._untyped;
		
		com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
		while (iterator.next()) {
			untyped.setWithString(iterator.getKey(), iterator.getValue());
		}
		
		return result;
	}
	
	public boolean delete(String key) {
		// Same operation as remove; the result is whatever removeWithString reports for the key.
		return remove(key);
	}
	
	public EntryList entries() {
		EntryList list = new EntryList(_untyped.size());
		com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
		while (iterator.next()) {
			String key = iterator.getKey();
			// Each stored value is cast back to PropertyDef and packed with its key into a new
			// Entry, so calling setKey or setValue on an Entry leaves the map unchanged.
			PropertyDef value = Any_as_compiler_PropertyDef.cast(iterator.getValue());
			
			Entry entry = new Entry();
			entry.setValue(value);
			entry.setKey(key);
			
			list.add(entry);
		}
		
		return list;
	}
	
	public PropertyDef get(String key) {
		Object value = _untyped.getWithString(key);
		// A null from getWithString is returned as is, and the cast helper runs only on non-null
		// values.
		if (value != null) {
			return Any_as_compiler_PropertyDef.cast(value);
		}
		else {
			return null;
		}
	}
	
	public PropertyDef getRequired(String key) {
		// Unlike get, there is no null branch: the result of getRequiredWithString goes straight
		// into the cast.
		return Any_as_compiler_PropertyDef.cast(_untyped.getRequiredWithString(key));
	}
	
	public com.sap.xscript.core.UntypedMap getUntypedMap() {
		// Returns the live backing map, so changes made through it show up in this map and the
		// reverse.
		return _untyped;
	}
	
	public boolean has(String key) {
		return _untyped.hasWithString(key);
	}
	
	public com.sap.xscript.data.StringList keys() {
		com.sap.xscript.data.StringList result = new com.sap.xscript.data.StringList(size());
		// The key list is presized to size() and filled by copyKeysTo directly into its untyped
		// storage; values follows the same pattern with copyValuesTo.
		_untyped.copyKeysTo(result.getUntypedList());
		return result;
	}
	
	public boolean remove(String key) {
		return _untyped.removeWithString(key);
	}
	
	public void set(String key, PropertyDef value) {
		_untyped.setWithString(key, value);
	}
	
	/**
	 * Returns this so calls can be chained, for example map.setThis(a, x).setThis(b, y).
	 */
	public PropertyDefMap setThis(String key, PropertyDef value) {
		set(key, value);
		return this;
	}
	
	public PropertyDefList values() {
		PropertyDefList result = new PropertyDefList(size());
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}
	
	
	/**
	 * Detached key/value pair produced by entries(); the key defaults to an empty string and the
	 * value stays null until setValue is called.
	 */
	public static class Entry {

		private String key_ = "";

		public final String getKey() {
			return key_;
		}


		public final void setKey(String value) {
			key_ = value;
		}


		private PropertyDef value_;

		public final PropertyDef getValue() {
			// The stored value is passed through CheckProperty.isDefined, together with this entry
			// and the property name value, before it is returned.
			return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
		}


		public final void setValue(PropertyDef value) {
			value_ = value;
		}

	}
	
	
	/**
	 * Typed list of Entry objects with the same structure and methods as PropertyDefList, reading
	 * elements back through Any_as_compiler_PropertyDefMap_Entry.
	 */
	public static class EntryList extends com.sap.xscript.data.ListBase implements java.lang.Iterable<Entry> {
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
		
		public final EntryList filter(com.sap.xscript.core.Function1<Entry, Boolean> predicate) {
			int n = length();
			// Same capacity cap as PropertyDefList.filter: at most 4 starting slots, yet every
			// accepted entry is still added.
			if (n > 4) {
				n = 4;
			}
			
			EntryList result = new EntryList(n);
			
			EntryList item_list = this;
			int item_count = item_list.length();
			for (int item_index = 0; item_index < item_count; item_index++) {
				Entry item = item_list.get(item_index);
				
				if (predicate.call(item)) {
					result.add(item);
				}
			}
			
			return result;
		}
		
		public final Entry first() {
			return Any_as_compiler_PropertyDefMap_Entry.cast(getUntypedList().first());
		}
		
		public static EntryList from(java.util.List<Entry> list) {
			return share(new com.sap.xscript.core.GenericList(list).toAnyList());
		}
		
		public final Entry get(int index) {
			return Any_as_compiler_PropertyDefMap_Entry.cast(getUntypedList().get(index));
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
		
		public java.util.Iterator<Entry> iterator() {
			return toGeneric().iterator();
		}
		
		public final Entry last() {
			return Any_as_compiler_PropertyDefMap_Entry.cast(getUntypedList().last());
		}
		
		public final int lastIndexOf(Entry item) {
			return lastIndexOf(item, java.lang.Integer.MAX_VALUE);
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
		
		public static EntryList share(com.sap.xscript.data.ListBase list) {
			com.sap.xscript.core.UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);
			boolean replace = false;
			// Elements failing the instanceof Entry test, null included, are dropped and set
			// replace before shareWith runs.
			for (int i = 0; i < n; i++) {
				Object item = items.get(i);
				if (item instanceof Entry) {
					Entry typedItem = (Entry) item;
					result.add(typedItem);
				}
				else {
					replace = true;
				}
			}
			
			result.shareWith(list, replace);
			return result;
		}
		
		public final Entry single() {
			return Any_as_compiler_PropertyDefMap_Entry.cast(getUntypedList().single());
		}
		
		public final EntryList slice(int start) {
			return slice(start, java.lang.Integer.MAX_VALUE);
		}
		
		public final EntryList slice(int start, int end) {
			com.sap.xscript.core.UntypedList list = getUntypedList();
			start = list.startRange(start);
			end = list.endRange(end);
			
			EntryList result = new EntryList(end - start);
			result.getUntypedList().addRange(list, start, end);
			return result;
		}
		
		public java.util.List<Entry> toGeneric() {
			return new com.sap.xscript.core.GenericList(this);
		}
		
		public static final EntryList empty = new EntryList(java.lang.Integer.MIN_VALUE);
	}
	

	/**
	 * Shared empty map whose _untyped stays UntypedMapFromString.empty because of the
	 * Integer.MIN_VALUE sentinel.
	 */
	public static final PropertyDefMap empty = new PropertyDefMap(java.lang.Integer.MIN_VALUE);
}
