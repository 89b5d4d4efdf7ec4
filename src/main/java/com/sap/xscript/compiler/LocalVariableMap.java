/*
 * Maps string keys to LocalVariable values on top of an UntypedMapFromString, and each typed read
 * casts the stored object back through Any_as_compiler_LocalVariable. keys, values and entries
 * each build a new list from the current contents, and entries wraps every pair in an Entry object
 * inside an EntryList. The nested EntryList is a typed list over ListBase's untyped storage with
 * the same slice, share and filter operations as the other typed lists.
 */
package com.sap.xscript.compiler;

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

/**
 * A @{(LocalVariable)} map maintains mappings for local
 * variables.
 */
public class LocalVariableMap extends MapBase {
	/**
	 * Starts as the shared UntypedMapFromString.empty; the constructor replaces it with a map of
	 * its own unless it is given Integer.MIN_VALUE.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;
	
	/**
	 * Built with Integer.MIN_VALUE, so its storage stays the shared UntypedMapFromString.empty.
	 */
	public static final LocalVariableMap empty = new LocalVariableMap(Integer.MIN_VALUE);
	
	public LocalVariableMap() {
		this(16);
	}
	
	public LocalVariableMap(int initialCapacity) {
		// Integer.MIN_VALUE is a marker, not a size: with it no storage is allocated. Any other
		// value, 16 by default, sizes a new map.
		if (initialCapacity != Integer.MIN_VALUE) this._untyped = new UntypedMapFromString(initialCapacity);
	}
	
	public LocalVariableMap copy() {
		LocalVariableMap result = new LocalVariableMap(size());
		UntypedMapFromString untyped = result._untyped;
		// Stores every key and value pair in the new map's own storage, so both maps refer to the
		// same LocalVariable objects, while a later set or remove on one map leaves the other
		// unchanged.
		for (MapIteratorFromString iterator = _untyped.iteratorFromString(); iterator.next();) untyped.setWithString(iterator.getKey(), iterator.getValue());
		return result;
	}
	
	public boolean delete(String key) {
		// Alias of remove that passes its boolean result through unchanged.
		return remove(key);
	}
	
	public EntryList entries() {
		EntryList result = new EntryList(_untyped.size());
		for (MapIteratorFromString iterator = _untyped.iteratorFromString(); iterator.next();) {
			String key = iterator.getKey();
			// Casts each stored object back to LocalVariable as it is wrapped in an Entry; the
			// list follows the iterator's order.
			LocalVariable value = Any_as_compiler_LocalVariable.cast(iterator.getValue());
			Entry entry = new Entry();
			entry.setValue(value);
			entry.setKey(key);
			result.add(entry);
		}
		return result;
	}
	
	public LocalVariable get(String key) {
		Object value = _untyped.getWithString(key);
		// A missing key yields null without reaching the cast, so only non-null values are cast.
		return value != null ? Any_as_compiler_LocalVariable.cast(value) : null;
	}
	
	public LocalVariable getRequired(String key) {
		// Unlike get, it leaves a missing key to getRequiredWithString instead of returning null.
		return Any_as_compiler_LocalVariable.cast(_untyped.getRequiredWithString(key));
	}
	
	public UntypedMap getUntypedMap() {
		return _untyped;
	}
	
	public boolean has(String key) {
		return _untyped.hasWithString(key);
	}
	
	public StringList keys() {
		StringList result = new StringList(size());
		// Sized to the key count, then filled by copyKeysTo, which writes straight into the list's
		// untyped storage.
		_untyped.copyKeysTo(result.getUntypedList());
		return result;
	}
	
	public boolean remove(String key) {
		return _untyped.removeWithString(key);
	}
	
	public void set(String key, LocalVariable value) {
		_untyped.setWithString(key, value);
	}
	
	/**
	 * Returns the map itself for chaining, e.g. map.setThis("a", x).setThis("b", y).
	 */
	public LocalVariableMap setThis(String key, LocalVariable value) {
		set(key, value);
		return this;
	}
	
	public LocalVariableList values() {
		LocalVariableList result = new LocalVariableList(size());
		// Sized to the entry count, then filled by copyValuesTo directly in the list's untyped
		// storage.
		_untyped.copyValuesTo(result.getUntypedList());
		return result;
	}
	
	/**
	 * Pairs a key with its LocalVariable for entries(). The key defaults to the empty string, and
	 * the value stays null until setValue is called.
	 */
	public static class Entry {
		private String key_ = "";
		
		public final String getKey() {
			return key_;
		}
		
		private LocalVariable value_;
		
		public final LocalVariable getValue() {
			// Passes the value, this entry and the property name "value" to
			// CheckProperty.isDefined and returns its result as is.
			return CheckProperty.isDefined(this, "value", value_);
		}
		
		public final void setKey(String value) {
			this.key_ = value;
		}
		
		public final void setValue(LocalVariable value) {
			this.value_ = value;
		}
	}
	
	/**
	 * Typed list of Entry objects over ListBase's untyped storage. entries() returns one, and it
	 * can be iterated through a GenericList view.
	 */
	public static class EntryList extends ListBase implements Iterable<Entry> {
		public EntryList() {
			this(4);
		}
		
		public EntryList(int initialCapacity) {
			super(initialCapacity);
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

		/**
		 * Filters this list and returns only items given by the passed in lambda
		 * predicate.
		 */
		public final EntryList filter(Function1<Entry, Boolean> predicate) {
			int n = length();
			// Starting capacity is at most 4; e.g. 7 entries give a result that starts with room
			// for 4.
			if (n > 4) n = 4;
			EntryList result = new EntryList(n);
			int count = length();
			for (int i = 0; i < count; i++) {
				Entry item = get(i);
				// A null Boolean from the predicate throws NullPointerException when unboxed. Kept
				// entries stay in order.
				if (predicate.call(item))
					result.add(item);
			}
			return result;
		}
		
		public final Entry first() {
			return Any_as_compiler_LocalVariableMap_Entry.cast(getUntypedList().first());
		}
		
		public static EntryList from(List<Entry> list) {
			// share drops any element of the java.util.List that is not an Entry.
			return EntryList.share(new GenericList(list).toAnyList());
		}
		
		public final Entry get(int index) {
			return Any_as_compiler_LocalVariableMap_Entry.cast(getUntypedList().get(index));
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
			// Iterates a fresh GenericList view made by toGeneric on each call.
			return toGeneric().iterator();
		}
		
		public final Entry last() {
			return Any_as_compiler_LocalVariableMap_Entry.cast(getUntypedList().last());
		}
		
		public final int lastIndexOf(Entry item) {
			return lastIndexOf(item, Integer.MAX_VALUE);
		}
		
		public final int lastIndexOf(Entry item, int start) {
			return getUntypedList().lastIndexOf(item, start);
		}
		
		public static EntryList of(Entry... rest) {
			EntryList result = new EntryList(rest.length);
			for (Entry item : rest) result.add(item);
			return result;
		}
		
		public final void set(int index, Entry item) {
			getUntypedList().set(index, item);
		}
		
		public static EntryList share(ListBase list) {
			UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);
			// Records whether any source element was left out because it was not an Entry.
			boolean replace = false;
			for (int i = 0; i < n; i++) {
				Object item_ = items.get(i);
				if (item_ instanceof Entry) {
					Entry item = (Entry)item_;
					result.add(item);
					continue;
				}
				// Reached for any element that is not an Entry, including null, which is skipped.
				replace = true;
			}
			// Links the result to the source through shareWith, passing whether their contents
			// differ.
			result.shareWith(list, replace);
			return result;
		}
		
		public final Entry single() {
			return Any_as_compiler_LocalVariableMap_Entry.cast(getUntypedList().single());
		}
		
		public final EntryList slice(int start) {
			return slice(start, Integer.MAX_VALUE);
		}
		
		public final EntryList slice(int start, int end) {
			UntypedList list = getUntypedList();
			// Both bounds pass through startRange and endRange, and their difference sizes the new
			// list.
			start = list.startRange(start);
			end = list.endRange(end);
			EntryList result = new EntryList(end - start);
			result.getUntypedList().addRange(list, start, end);
			return result;
		}
		
		public List<Entry> toGeneric() {
			return new GenericList(this);
		}
		
		/**
		 * Shared instance built with Integer.MIN_VALUE as its capacity, a marker value rather than
		 * a real size.
		 */
		public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
	}
}
