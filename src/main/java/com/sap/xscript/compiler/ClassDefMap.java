/*
 * Maps string keys to ClassDef values on top of an UntypedMapFromString, casting each value back
 * with Any_as_compiler_ClassDef.cast when it is read. keys, values and entries fill new lists, so
 * changing those lists leaves the map as it is. Entry is a typed key/value pair, and EntryList is
 * a typed list of those pairs built the same way as ClassDefList.
 */
package com.sap.xscript.compiler;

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

public class ClassDefMap extends MapBase {
	
	public ClassDefMap() {
		this(16);
	}
	
	/**
	 * A size of Integer.MIN_VALUE skips allocation and leaves _untyped as the shared
	 * UntypedMapFromString.empty. Any other size creates a fresh backing map of that size.
	 */
	public ClassDefMap(int size) {
		if (size != Integer.MIN_VALUE) _untyped = new UntypedMapFromString(size);
	}
	
	/**
	 * Walks the source with its string iterator and writes each key/value pair into a new map
	 * sized to this map's size. The ClassDef objects themselves are shared with the source, not
	 * copied.
	 */
	public ClassDefMap copy() {
		final UntypedMapFromString source = _untyped;
		MapIteratorFromString iterator;
		final ClassDefMap result = new ClassDefMap(this.size());
		UntypedMapFromString resultMap = result._untyped;
		iterator = source.iteratorFromString();
		while (iterator.next()) {
			resultMap.setWithString(iterator.getKey(), iterator.getValue());
		}
		return result;
	}
	
	public boolean delete(String member) {
		return remove(member);
	}
	
	/**
	 * Creates one new Entry per pair, in the iterator's order, in a list sized up front to the
	 * map's size; editing an Entry does not touch the map.
	 */
	public ClassDefMap.EntryList entries() {
		final ClassDefMap.EntryList result = new ClassDefMap.EntryList(_untyped.size());
		final UntypedMapFromString map = _untyped;
		MapIteratorFromString iterator = map.iteratorFromString();
		ClassDef value;
		while (iterator.next()) {
			String key = iterator.getKey();
			value = Any_as_compiler_ClassDef.cast(iterator.getValue());
			Entry entry = createEntry(value, key);
			result.add(entry);
		}
		return result;
	}
	
	/**
	 * A missing key gives null here, whereas getRequired leaves the missing-key case to
	 * getRequiredWithString.
	 */
	public ClassDef get(String key) {
		final Object value = _untyped.getWithString(key);
		return value != null ? Any_as_compiler_ClassDef.cast(value) : null;
	}
	
	public ClassDef getRequired(String key) {
		final Object value = _untyped.getRequiredWithString(key);
		return Any_as_compiler_ClassDef.cast(value);
	}
	
	public UntypedMap getUntypedMap() {
		return _untyped;
	}
	
	/**
	 * Starts as the shared empty map, and the constructor replaces it unless the size is
	 * Integer.MIN_VALUE.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;
	
	public boolean has(String key) {
		return _untyped.hasWithString(key);
	}
	
	/**
	 * The result list is presized to size() and filled by copyKeysTo; values() does the same with
	 * copyValuesTo.
	 */
	public StringList keys() {
		StringList result = new StringList(this.size());
		final UntypedMapFromString map = _untyped;
		map.copyKeysTo(result.getUntypedList());
		return result;
	}
	
	public boolean remove(String key) {
		return _untyped.removeWithString(key);
	}
	
	public void set(String key, ClassDef value) {
		final UntypedMapFromString map = _untyped;
		map.setWithString(key, value);
	}
	
	/**
	 * Same as set, but returns this so that calls can be chained.
	 */
	public ClassDefMap setThis(String key, ClassDef value) {
		set(key, value);
		return this;
	}
	
	public ClassDefList values() {
		ClassDefList result = new ClassDefList(this.size());
		final UntypedMapFromString map = _untyped;
		map.copyValuesTo(result.getUntypedList());
		return result;
	}
	
	/**
	 * Sets the value before the key; the order does not matter because both setters only assign a
	 * field.
	 */
	private static Entry createEntry(ClassDef value, String key) {
		ClassDefMap.Entry x = new ClassDefMap.Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}
	
	/**
	 * The typed pair returned by entries(). The key defaults to the empty string and value_ has no
	 * default, so getValue routes it through CheckProperty.isDefined under the name "value".
	 */
	public static class Entry {
		
		public final String getKey() {
			return key_;
		}
		
		public final ClassDef getValue() {
			return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
		}
		
		public final void setKey(String value) {
			key_ = value;
		}
		
		public final void setValue(ClassDef value) {
			value_ = value;
		}
		private String key_ = "";
		private ClassDef value_;
	}
	
	/**
	 * A typed list of Entry on top of ListBase's untyped storage, with the same members and rules
	 * as ClassDefList but casting through Any_as_compiler_ClassDefMap_Entry.
	 */
	public static class EntryList extends ListBase implements Iterable<ClassDefMap.Entry> {
		
		public EntryList() {
			this(4);
		}
		
		public EntryList(int capacity) {
			super(capacity);
		}
		
		public final void add(ClassDefMap.Entry item) {
			getUntypedList().add(item);
		}
		
		public final void addAll(ClassDefMap.EntryList list) {
			getUntypedList().addAll(list.getUntypedList());
		}
		
		public final ClassDefMap.EntryList addThis(ClassDefMap.Entry item) {
			add(item);
			return this;
		}
		
		public final ClassDefMap.EntryList copy() {
			return slice(0);
		}
		
		/**
		 * The starting capacity is capped at 4, and matching entries are appended in list order.
		 */
		public final ClassDefMap.EntryList filter(Function1<ClassDefMap.Entry, Boolean> predicate) {
			int count = length();
			ClassDefMap.Entry item;
			if (count > 4) count = 4;
			ClassDefMap.EntryList result = new ClassDefMap.EntryList(count);
			final ClassDefMap.EntryList list = this;
			for (int i = 0, n = list.length(); i < n; ++i) if ((predicate.call(item = list.get(i))).booleanValue())
					result.add(item);
			return result;
		}
		
		public final ClassDefMap.Entry first() {
			return Any_as_compiler_ClassDefMap_Entry.cast(getUntypedList().first());
		}
		
		/**
		 * Wraps the Java list, converts it to an untyped list and passes it through share.
		 */
		public static ClassDefMap.EntryList from(List<ClassDefMap.Entry> sequence) {
			return share(new GenericList(sequence).toAnyList());
		}
		
		public final ClassDefMap.Entry get(int index) {
			return Any_as_compiler_ClassDefMap_Entry.cast(getUntypedList().get(index));
		}
		
		public final boolean includes(ClassDefMap.Entry item) {
			return indexOf(item) != (-1);
		}
		
		public final int indexOf(ClassDefMap.Entry item) {
			return indexOf(item, 0);
		}
		
		public final int indexOf(ClassDefMap.Entry item, int start) {
			return getUntypedList().indexOf(item, start);
		}
		
		public final void insertAll(int index, ClassDefMap.EntryList list) {
			getUntypedList().insertAll(index, list.getUntypedList());
		}
		
		public final void insertAt(int index, ClassDefMap.Entry item) {
			getUntypedList().insertAt(index, item);
		}
		
		public @Override Iterator<ClassDefMap.Entry> iterator() {
			return toGeneric().iterator();
		}
		
		public final ClassDefMap.Entry last() {
			return Any_as_compiler_ClassDefMap_Entry.cast(getUntypedList().last());
		}
		
		public final int lastIndexOf(ClassDefMap.Entry item) {
			return lastIndexOf(item, Integer.MAX_VALUE);
		}
		
		public final int lastIndexOf(ClassDefMap.Entry item, int start) {
			return getUntypedList().lastIndexOf(item, start);
		}
		
		public static ClassDefMap.EntryList of(ClassDefMap.Entry... values) {
			ClassDefMap.EntryList result = new ClassDefMap.EntryList(values.length);
			for (ClassDefMap.Entry item: values) {
				result.add(item);
			}
			return result;
		}
		
		public final void set(int index, ClassDefMap.Entry item) {
			getUntypedList().set(index, item);
		}
		
		/**
		 * Keeps only Entry items in the new list; any other item sets hasElements, which shareWith
		 * receives together with the base list.
		 */
		public static ClassDefMap.EntryList share(ListBase base) {
			UntypedList list = base.getUntypedList();
			Object item;
			int length = list.length();
			ClassDefMap.EntryList result = new ClassDefMap.EntryList(length);
			boolean hasElements = false;
			for (int i = 0; i < length; i++) {
				item = list.get(i);
				if (item instanceof ClassDefMap.Entry) {
					ClassDefMap.Entry value = (ClassDefMap.Entry)item;
					result.add(value);
				} else {
					hasElements = true;
				}
			}
			result.shareWith(base, hasElements);
			return result;
		}
		
		public final ClassDefMap.Entry single() {
			return Any_as_compiler_ClassDefMap_Entry.cast(getUntypedList().single());
		}
		
		public final ClassDefMap.EntryList slice(int start) {
			return slice(start, Integer.MAX_VALUE);
		}
		
		/**
		 * Positions come from startRange and endRange; slice(start) and copy pass
		 * Integer.MAX_VALUE as the end to take everything from start onward.
		 */
		public final ClassDefMap.EntryList slice(int start, int endExclusive) {
			final UntypedList list = getUntypedList();
			final int startPos = list.startRange(start);
			final int endPos = list.endRange(endExclusive);
			ClassDefMap.EntryList result = new ClassDefMap.EntryList(endPos - startPos);
			result.getUntypedList().addRange(list, startPos, endPos);
			return result;
		}
		
		public List<ClassDefMap.Entry> toGeneric() {
			return new GenericList(this);
		}
		
		/**
		 * A shared static instance created with the Integer.MIN_VALUE capacity.
		 */
		public static final ClassDefMap.EntryList empty = new ClassDefMap.EntryList(Integer.MIN_VALUE);
		
	}
	/**
	 * A shared static map whose backing store stays UntypedMapFromString.empty, because the
	 * Integer.MIN_VALUE size skips allocation.
	 */
	public static final ClassDefMap empty = new ClassDefMap(Integer.MIN_VALUE);
	
}
