/*
 * Maps CSDL option names to int flag values, keeping each value boxed as an IntValue inside an
 * UntypedMapFromString and wrapping or unwrapping on every write and read. create() fills a map
 * with 23 named options, each a single bit except the two IGNORE_ALL_ names, which are unions of
 * other entries' bits. entries() copies the map into an EntryList of Entry pairs, a typed list
 * that casts every item it reads back to Entry. Instances built with capacity Integer.MIN_VALUE
 * keep the shared empty untyped map and serve as the static empty values.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.data.IntList;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;

import java.util.Iterator;
import java.util.List;

class CsdlOptionMap extends MapBase {

	/**
	 * A plain key/value pair with key "" and value 0 by default; it holds no link to any map, so
	 * setKey or setValue on an entry from entries() leaves the map unchanged.
	 */
	static class Entry {
		public final String getKey() {
			return key_;
		}

		public final int getValue() {
			return value_;
		}

		public final void setKey(String value) {
			key_ = value;
		}

		public final void setValue(int value) {
			value_ = value;
		}

		private String key_ = "";

		private int value_ = 0;
	}

	/**
	 * Typed view over the untyped list kept by ListBase: writes store Entry objects directly, and
	 * get, first, last and single cast each item back through
	 * Any_as_proxy_compiler_CsdlOptionMap_Entry, so a non-Entry item in the underlying list throws
	 * CastException on read.
	 */
	static class EntryList extends ListBase implements Iterable<Entry> {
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

		public final EntryList filter(final Function1<Entry, Boolean> predicate) {
			// The result's initial capacity is the source length capped at 4, e.g. a 100-item list
			// starts the result at 4 and a 2-item list at 2.
			int n = length();

			if (n > 4) n = 4;

			EntryList result = new EntryList(n);
			EntryList item_list = this;
			int item_count = item_list.length();
			for (int item_index = 0; item_index < item_count; item_index++) {
				Entry item = item_list.get(item_index);

				// Items are kept in source order; the Boolean returned by the predicate is unboxed
				// here.
				if (predicate.call(item))
					result.add(item);
			}

			return result;
		}

		public final Entry first() {
			return Any_as_proxy_compiler_CsdlOptionMap_Entry.cast(getUntypedList().first());
		}

		/**
		 * Wraps the Java list in a GenericList, converts it with toAnyList, and passes that to
		 * share to build the typed list.
		 */
		public static EntryList from(List<Entry> list) {
			return share(new GenericList(list).toAnyList());
		}

		public final Entry get(int index) {
			return Any_as_proxy_compiler_CsdlOptionMap_Entry.cast(getUntypedList().get(index));
		}

		public final boolean includes(Entry item) {
			// indexOf reports a missing item as -1, which includes maps to false.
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
			return Any_as_proxy_compiler_CsdlOptionMap_Entry.cast(getUntypedList().last());
		}

		public final int lastIndexOf(Entry item) {
			// Starting at Integer.MAX_VALUE lets the search take in the whole list, working back
			// from its end.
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
		 * Copies the Entry items of the given list in order and leaves out any other item, which
		 * also sets replace; shareWith then receives the source list and that flag, e.g. [e1, "x",
		 * e2] gives [e1, e2] with replace true.
		 */
		public static EntryList share(ListBase list) {
			UntypedList items = list.getUntypedList();
			int n = items.length();
			EntryList result = new EntryList(n);
			boolean replace = false;

			for (int i = 0; i < n; i++) {
				Object item = items.get(i);
				if (item instanceof Entry) {
					Entry entryItem = (Entry)item;
					result.add(entryItem);
				}
				else {
					replace = true;
				}
			}

			result.shareWith(list, replace);
			return result;
		}

		public final Entry single() {
			return Any_as_proxy_compiler_CsdlOptionMap_Entry.cast(getUntypedList().single());
		}

		public final EntryList slice(int start) {
			return slice(start, Integer.MAX_VALUE);
		}

		public final EntryList slice(int start, int end) {
			UntypedList list = getUntypedList();
			// startRange and endRange turn the requested bounds into list indexes; their
			// difference sizes the result before addRange copies that span.
			int startIndex = list.startRange(start);
			int endIndex = list.endRange(end);
			EntryList result = new EntryList(endIndex - startIndex);

			result.getUntypedList().addRange(list, startIndex, endIndex);

			return result;
		}

		public List<Entry> toGeneric() {
			return new GenericList(this);
		}

		/**
		 * Integer.MIN_VALUE is passed to ListBase as the capacity of the shared empty list.
		 */
		public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
	}

	public CsdlOptionMap() {
		this(16);
	}

	public CsdlOptionMap(int capacity) {
		// Integer.MIN_VALUE marks the shared empty instance, which keeps
		// the shared empty untyped map
		if (capacity != Integer.MIN_VALUE) _untyped = new UntypedMapFromString(capacity);
	}

	public CsdlOptionMap copy() {
		// Sized to this map's size; stored IntValue objects are written straight across through
		// the string-key iterator with no unwrap and rewrap.
		CsdlOptionMap result = new CsdlOptionMap(size());
		UntypedMapFromString untyped = result._untyped;
		final MapIteratorFromString iterator = _untyped.iteratorFromString();

		while (iterator.next()) untyped.setWithString(iterator.getKey(), iterator.getValue());

		return result;
	}

	public static CsdlOptionMap create() {
		// Capacity 23 matches the 23 setThis calls below; IGNORE_ALL_REFERENCES is 56 = 8 + 16 +
		// 32 (the external, internal and standard reference bits) and IGNORE_ALL_ANNOTATIONS is
		// 192 = 64 + 128 (EDM plus XML annotations), while every other value is one power of two.
		return new CsdlOptionMap(23)
			.setThis("ALLOW_CASE_CONFLICTS", 8192 /* AllowCaseConflicts */)
			.setThis("ALLOW_INCONSISTENT_NULLABILITY", 67108864 /* AllowInconsistentNullability */)
			.setThis("DEFAULT_VARIABLE_SCALE", 32768 /* DefaultVariableScale */)
			.setThis("DEFAULT_VARIABLE_SRID", 65536 /* DefaultVariableSrid */)
			.setThis("DISABLE_FACET_WARNINGS", 131072 /* DisableFacetWarnings */)
			.setThis("DISABLE_NAME_VALIDATION", 4096 /* DisableNameValidation */)
			.setThis("FAIL_IF_PROVIDER_INCOMPATIBLE", 2097152 /* FailIfProviderIncompatible */)
			.setThis("IGNORE_ALL_ANNOTATIONS", 192 /* IgnoreAllAnnotations */)
			.setThis("IGNORE_ALL_REFERENCES", 56 /* IgnoreAllReferences */)
			.setThis("IGNORE_EDM_ANNOTATIONS", 64 /* IgnoreEdmAnnotations */)
			.setThis("IGNORE_EXTERNAL_REFERENCES", 8 /* IgnoreExternalReferences */)
			.setThis("IGNORE_INTERNAL_REFERENCES", 16 /* IgnoreInternalReferences */)
			.setThis("IGNORE_STANDARD_REFERENCES", 32 /* IgnoreStandardReferences */)
			.setThis("IGNORE_UNDEFINED_TERMS", 256 /* IgnoreUndefinedTerms */)
			.setThis("IGNORE_XML_ANNOTATIONS", 128 /* IgnoreXmlAnnotations */)
			.setThis("LOG_WITH_UNQUALIFIED_FILE_NAMES", 8388608 /* LogWithUnqualifiedFileNames */)
			.setThis("PROCESS_MIXED_VERSIONS", 1 /* ProcessMixedVersions */)
			.setThis("RESOLVE_UNDEFINED_TERMS", 512 /* ResolveUndefinedTerms */)
			.setThis("RETAIN_ORIGINAL_TEXT", 2 /* RetainOriginalText */)
			.setThis("STRICT_FACET_WARNINGS", 262144 /* StrictFacetWarnings */)
			.setThis("TRACE_PARSING_OF_ELEMENTS", 2048 /* TraceParsingOfElements */)
			.setThis("WARN_ABOUT_UNDEFINED_TERMS", 1024 /* WarnAboutUndefinedTerms */)
			.setThis("WARN_IF_PROVIDER_INCOMPATIBLE", 4194304 /* WarnIfProviderIncompatible */)
		;
	}

	/**
	 * Alias for remove; true or false comes straight from removeWithString.
	 */
	public boolean delete(String key) {
		return remove(key);
	}

	public EntryList entries() {
		// Builds a fresh Entry for every key, so the returned list is a snapshot that later map
		// changes do not reach.
		EntryList list = new EntryList(_untyped.size());
		final MapIteratorFromString iterator = _untyped.iteratorFromString();

		while (iterator.next()) {
			String key = iterator.getKey();
			int value = IntValue.unwrap(iterator.getValue());
			Entry entry = createEntry(value, key);

			list.add(entry);
		}

		return list;
	}

	public Integer get(String key) {
		// A null from getWithString means the key is absent, and the method then returns a null
		// Integer; assigning that to an int variable would throw NullPointerException.
		Object value = _untyped.getWithString(key);
		if (value != null) {
			return IntValue.unwrap(value);
		}

		return (Integer) null;
	}

	/**
	 * Unlike get, this leaves the handling of a missing key to getRequiredWithString and always
	 * unwraps to a primitive int.
	 */
	public int getRequired(String key) {
		return IntValue.unwrap(_untyped.getRequiredWithString(key));
	}

	/**
	 * Returns the live backing map, so writes through it change this CsdlOptionMap.
	 */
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

	public void set(String key, int value) {
		_untyped.setWithString(key, IntValue.of(value));
	}

	/**
	 * Same as set but returns this, which is what lets create chain its calls.
	 */
	public CsdlOptionMap setThis(String key, int value) {
		set(key, value);
		return this;
	}

	public IntList values() {
		IntList result = new IntList(size());

		_untyped.copyValuesTo(result.getUntypedList());

		return result;
	}

	private static Entry createEntry(int value, String key) {
		Entry entry = new Entry();

		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}

	/**
	 * Starts as the shared empty untyped map; the constructor replaces it for every capacity
	 * except Integer.MIN_VALUE.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;

	/**
	 * Shared empty instance built with the Integer.MIN_VALUE sentinel, so it keeps
	 * UntypedMapFromString.empty as its storage.
	 */
	public static final CsdlOptionMap empty = new CsdlOptionMap(Integer.MIN_VALUE);
}
