/*
 * Maps string keys to annotations on top of an UntypedMapFromString held in _untyped. add derives
 * each key from the annotation itself: the term's qualified name, plus #qualifier when a qualifier
 * is set. get, has, remove and the required lookups read back by that key. Keys, values and
 * entries are exported as new typed lists; entries become Entry objects, and sortedEntries orders
 * them with CompareKeys, which wraps each key in a StringValue before delegating to a string list
 * comparer. The shared empty map keeps the empty untyped map rather than allocating its own.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class AnnotationMap extends MapBase {
	/**
	 * For term qualified name Ns.Term and qualifier q the key is Ns.Term#q; without a qualifier it
	 * is plain Ns.Term. Annotations with the same term and qualifier therefore map to the same
	 * key. The term must be set, because getTerm is read to build the key.
	 */
	public void add(Annotation value) {
		String qualifier = value.getQualifier();
		if (qualifier != null) {
			set(CharBuffer.join3(value.getTerm().getQualifiedName(), "#", qualifier), value);
		} else {
			set(value.getTerm().getQualifiedName(), value);
		}
	}

	/**
	 * Sizes the new map to this map's size and re-inserts every key and value through
	 * setWithString into a separate untyped map, so adding or removing keys in one map leaves the
	 * other's keys unchanged.
	 */
	public AnnotationMap copy() {
		AnnotationMap result = new AnnotationMap(this.size());
		UntypedMapFromString untyped = result._untyped;
		MapIteratorFromString iterator = this._untyped.iteratorFromString();
		while (iterator.next()) {
			untyped.setWithString(iterator.getKey(), iterator.getValue());
		}
		return result;
	}

	/**
	 * Alias of remove; the boolean comes straight from removeWithString.
	 */
	public boolean delete(String key) {
		return this.remove(key);
	}

	/**
	 * Walks the untyped map with its string iterator, casts each value back to Annotation and
	 * pairs it with its key in a new Entry. The list is presized to the map's size.
	 */
	public EntryList entries() {
		EntryList list = new EntryList(this._untyped.size());
		MapIteratorFromString iterator = this._untyped.iteratorFromString();
		while (iterator.next()) {
			String key = iterator.getKey();
			Annotation value = Any_as_data_Annotation.cast(iterator.getValue());
			Entry entry = newEntry(value, key);
			list.add(entry);
		}
		return list;
	}

	/**
	 * Returns null for an absent key; a stored value is cast back to Annotation.
	 */
	public Annotation get(String key) {
		Object value = this._untyped.getWithString(key);
		if (value != null) {
			return Any_as_data_Annotation.cast(value);
		}
		return null;
	}

	/**
	 * Leaves the missing-key case to getRequiredWithString, unlike getRequiredForCaller, which
	 * builds its own message.
	 */
	public Annotation getRequired(String key) {
		return Any_as_data_Annotation.cast(this._untyped.getRequiredWithString(key));
	}

	/**
	 * Used by Annotation.getAnnotation. When the key is absent it throws UndefinedException with
	 * the text Missing required annotation 'name' for, followed by the caller's string form, so
	 * the caller's toString runs only on failure.
	 */
	Annotation getRequiredForCaller(String name, Object caller) {
		Annotation ann = this.get(name);
		if(ann == null) {
			throw UndefinedException.withMessage(CharBuffer.join4("Missing required annotation '",
				name, "' for ",
				ObjectFunction.toString(caller)));
		}
		return ann;
	}

	@Override
	public UntypedMap getUntypedMap() {
		return this._untyped;
	}

	public boolean has(String key) {
		return this._untyped.hasWithString(key);
	}

	public StringList keys() {
		StringList result = new StringList(this.size());
		this._untyped.copyKeysTo(result.getUntypedList());
		return result;
	}

	public boolean remove(String key) {
		return this._untyped.removeWithString(key);
	}

	public void set(String key, Annotation value) {
		this._untyped.setWithString(key, value);
	}

	public AnnotationMap setThis(String key, Annotation value) {
		this.set(key, value);
		return this;
	}

	/**
	 * Entries are compared by key through CompareKeys, using the comparer that StringList.empty
	 * supplies. Because entries() builds a fresh list on each call, sorting leaves the map
	 * untouched.
	 */
	public EntryList sortedEntries() {
		EntryList entries = this.entries();
		entries.sortWith(newCompareKeys(StringList.empty.getComparer()));
		return entries;
	}

	public StringList sortedKeys() {
		return this.keys().sorted();
	}

	/**
	 * Values are ordered by AnnotationList's SortByName (term name, then qualifier), which need
	 * not match the key order returned by sortedKeys.
	 */
	public AnnotationList sortedValues() {
		return this.values().sorted();
	}

	public AnnotationList values() {
		AnnotationList result = new AnnotationList(this.size());
		this._untyped.copyValuesTo(result.getUntypedList());
		return result;
	}

	private static Entry newEntry(Annotation value, String key) {
		Entry entry = new Entry();
		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}

	private static CompareKeys newCompareKeys(Comparer comparer) {
		CompareKeys compareKeys = new CompareKeys();
		compareKeys.setComparer(comparer);
		return compareKeys;
	}

	/**
	 * Starts as the shared empty untyped map; the constructor replaces it unless the capacity is
	 * Integer.MIN_VALUE.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;

	public AnnotationMap() {
		this(16);
	}

	/**
	 * Integer.MIN_VALUE returns before allocation, leaving _untyped as UntypedMapFromString.empty;
	 * the static empty instance is built this way. Any other capacity gets a new untyped map, with
	 * 16 as the default.
	 */
	public AnnotationMap(int capacity) {
		if (capacity == Integer.MIN_VALUE) {
			return;
		}
		this._untyped = new UntypedMapFromString(capacity);
	}

	public static final AnnotationMap empty;

	static {
		empty = new AnnotationMap(Integer.MIN_VALUE);
	}

	/**
	 * Key and annotation pair produced by entries(). The key defaults to the empty string, and the
	 * value is read through CheckProperty.isDefined.
	 */
	public static class Entry {
		public final String getKey() {
			return this.key_;
		}

		public final Annotation getValue() {
			return CheckProperty.isDefined(this, "value", this.value_);
		}

		public final void setKey(String value) {
			this.key_ = value;
		}

		public final void setValue(Annotation value) {
			this.value_ = value;
		}

		private String key_ = "";

		private Annotation value_;
	}

	/**
	 * Typed list of entries following the same forwarding and casting pattern as AnnotationList
	 * but without a comparer override; sortedEntries supplies CompareKeys through sortWith
	 * instead.
	 */
	public static class EntryList extends ListBase implements Iterable<Entry> {
		public final void add(Entry item) {
			getUntypedList().add(item);
		}

		public final void addAll(EntryList list) {
			getUntypedList().addAll(list.getUntypedList());
		}

		public final EntryList addThis(Entry item) {
			this.add(item);
			return this;
		}

		public final EntryList copy() {
			return this.slice(0);
		}

		/**
		 * Matching entries keep their order; the initial capacity is capped at 4.
		 */
		public final EntryList filter(Function1<Entry,Boolean> predicate) {
			int n = this.length();
			if (n > 4) n = 4;

			EntryList result = new EntryList(n);
			EntryList list = this;
			int count = list.length();

			for (int index = 0; index < count; index += 1) {
				Entry item = list.get(index);
				if (predicate.call(item)) {
					result.add(item);
				}
			}

			return result;
		}

		public final Entry first() {
			return Any_as_data_AnnotationMap_Entry.cast(getUntypedList().first());
		}

		public static EntryList from(List<Entry> list) {
			return share(new GenericList<Entry>(list).toAnyList());
		}

		public final Entry get(int index) {
			return Any_as_data_AnnotationMap_Entry.cast(getUntypedList().get(index));
		}

		public final boolean includes(Entry item) {
			return this.indexOf(item) != -1;
		}

		public final int indexOf(Entry item) {
			return this.indexOf(item, 0);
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
			return this.toGeneric().iterator();
		}

		public final Entry last() {
			return Any_as_data_AnnotationMap_Entry.cast(getUntypedList().last());
		}

		public final int lastIndexOf(Entry item) {
			return this.lastIndexOf(item, Integer.MAX_VALUE);
		}

		public final int lastIndexOf(Entry item, int start) {
			return getUntypedList().lastIndexOf(item, start);
		}

		public static EntryList of(Entry... items) {
			EntryList result = new EntryList(items.length);

			for (Entry element : items) {
				result.add(element);
			}

			return result;
		}

		public final void set(int index, Entry item) {
			getUntypedList().set(index, item);
		}

		/**
		 * Only Entry instances are added to the result; anything else, null included, is skipped
		 * and sets replace for shareWith.
		 */
		public static EntryList share(ListBase list) {
			UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);

			boolean replace = false;
			// Set to true if any item doesn't match exactly the expected type.

			for (int i = 0; i < n; i += 1) {
				Object item = items.get(i);
				if (item instanceof Entry) {
					Entry typed = (Entry) item;
					result.add(typed);
				}
				else {
					replace = true;
				}
			}

			result.shareWith(list, replace);

			return result;
		}

		public final Entry single() {
			return Any_as_data_AnnotationMap_Entry.cast(getUntypedList().single());
		}

		public final EntryList slice(int start) {
			return this.slice(start, Integer.MAX_VALUE);
		}

		public final EntryList slice(int start, int end) {
			UntypedList list = getUntypedList();
			int startIndex = list.startRange(start);
			int endIndex = list.endRange(end);
			EntryList result = new EntryList(endIndex - startIndex);
			result.getUntypedList().addRange(list, startIndex, endIndex);
			return result;
		}

		public List<Entry> toGeneric() {
			return new GenericList<Entry>(this);
		}

		public EntryList() {
			this(4);
		}

		public EntryList(int capacity) {
			super(capacity);
		}

		public static final EntryList empty;

		static {
			empty = new EntryList(Integer.MIN_VALUE);
		}
	}

	/**
	 * Compares two entries by key, wrapping each key as a StringValue before passing it to the
	 * held comparer. That comparer must be set through setComparer first, as newCompareKeys does.
	 */
	static class CompareKeys extends Comparer {
		public int compare(Object left, Object right) {
			Entry leftEntry = Any_as_data_AnnotationMap_Entry.cast(left);
			Entry rightEntry = Any_as_data_AnnotationMap_Entry.cast(right);

			return this.getComparer().compare(StringValue.of(leftEntry.getKey()), StringValue.of(rightEntry.getKey()));
		}

		public final Comparer getComparer() {
			return CheckProperty.isDefined(this, "comparer", this.comparer_);
		}

		public final void setComparer(Comparer value) {
			this.comparer_ = value;
		}

		private Comparer comparer_;
	}
}
