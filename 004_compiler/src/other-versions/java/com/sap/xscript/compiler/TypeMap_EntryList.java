/*
 * A typed list of TypeMap_Entry items built on ListBase. Each method forwards to the inherited
 * UntypedList and casts reads back through Any_as_compiler_TypeMap_Entry. Copies and slices build
 * a new list sized to the copied span, while share builds a typed list from any other ListBase.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.data.ListBase;
import com.sap.xscript.core.UntypedList;

class TypeMap_EntryList extends ListBase {
	/**
	 * Built with the Integer.MIN_VALUE capacity, unlike the default constructor's capacity of 4.
	 */
	public static final TypeMap_EntryList empty = new TypeMap_EntryList(Integer.MIN_VALUE);

	public TypeMap_EntryList() {
		this(4);
	}

	public TypeMap_EntryList(int capacity) {
		super(capacity);
	}

	public final void add(TypeMap_Entry item) {
		getUntypedList().add(item);
	}

	public final void addAll(TypeMap_EntryList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final TypeMap_EntryList addThis(TypeMap_Entry item) {
		add(item);
		return this;
	}

	/**
	 * slice(0) runs to Integer.MAX_VALUE, so the copy holds every item from index 0 to the end in
	 * a new list.
	 */
	public final TypeMap_EntryList copy() {
		return slice(0);
	}

	public final TypeMap_Entry first() {
		return Any_as_compiler_TypeMap_Entry.cast(getUntypedList().first());
	}

	public final TypeMap_Entry get(int index) {
		return Any_as_compiler_TypeMap_Entry.cast(getUntypedList().get(index));
	}

	public final boolean includes(TypeMap_Entry item) {
		return indexOf(item) != -1;
	}

	public final int indexOf(TypeMap_Entry item) {
		return indexOf(item, 0);
	}

	public final int indexOf(TypeMap_Entry item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, TypeMap_EntryList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, TypeMap_Entry item) {
		getUntypedList().insertAt(index, item);
	}

	public final TypeMap_Entry last() {
		return Any_as_compiler_TypeMap_Entry.cast(getUntypedList().last());
	}

	public final int lastIndexOf(TypeMap_Entry item) {
		// Passes Integer.MAX_VALUE as start, leaving UntypedList.lastIndexOf to bound the search
		// to this list.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(TypeMap_Entry item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public static TypeMap_EntryList of(TypeMap_Entry... items) {
		// Sized to the argument count, so of(a, b) allocates capacity 2 and adds a, then b, in
		// that order.
		TypeMap_EntryList result = new TypeMap_EntryList(items.length);
		{
			TypeMap_Entry[] items_array = items;
			for (TypeMap_Entry items_item : items_array) {
				result.add(items_item);
			}
		}
		return result;
	}

	public final void set(int index, TypeMap_Entry item) {
		getUntypedList().set(index, item);
	}

	public static TypeMap_EntryList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		TypeMap_EntryList result = new TypeMap_EntryList(n);
		boolean replace = false;
		{
			// Copies each item that is a TypeMap_Entry. Any other item is skipped and sets
			// replace, which shareWith then receives together with the source list.
			for (int i = 0; i < n; i++) {
				Object item = items.get(i);
				if (item instanceof TypeMap_Entry) {
					TypeMap_Entry entryItem = (TypeMap_Entry) item;
					result.add(entryItem);
				} else {
					replace = true;
				}
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public final TypeMap_Entry single() {
		return Any_as_compiler_TypeMap_Entry.cast(getUntypedList().single());
	}

	public final TypeMap_EntryList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public final TypeMap_EntryList slice(int start, int end) {
		UntypedList list = getUntypedList();
		// startRange and endRange turn start and end into indices of this list, and the result is
		// created with exactly endIndex - startIndex capacity before addRange copies that span.
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		TypeMap_EntryList result = new TypeMap_EntryList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}
}
