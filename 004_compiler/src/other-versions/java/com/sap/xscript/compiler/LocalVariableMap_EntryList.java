/*
 * Wraps ListBase's untyped storage as a list of LocalVariableMap_Entry items. Writes go straight
 * to getUntypedList(), and reads cast each element back through
 * Any_as_compiler_LocalVariableMap_Entry. copy and slice build fresh lists over a bounded index
 * range, while share builds a typed list from any ListBase by keeping only the elements of the
 * right type.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

/**
 * Provides a type-safe list holding elements of type @{(LocalVariableMap_Entry)}.
 */
class LocalVariableMap_EntryList extends ListBase {
	public LocalVariableMap_EntryList() {
		this(4);
	}
	
	public LocalVariableMap_EntryList(int initialCapacity) {
		super(initialCapacity);
	}
	
	public final void add(LocalVariableMap_Entry item) {
		getUntypedList().add(item);
	}
	
	public final void addAll(LocalVariableMap_EntryList list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	/**
	 * Returns the list itself so calls can be chained, e.g. list.addThis(a).addThis(b).
	 */
	public final LocalVariableMap_EntryList addThis(LocalVariableMap_Entry item) {
		add(item);
		return this;
	}
	
	/**
	 * Copies the whole list: slice(0) runs from index 0 with Integer.MAX_VALUE as the end, and
	 * that end passes through endRange in slice.
	 */
	public final LocalVariableMap_EntryList copy() {
		return slice(0);
	}
	
	public final LocalVariableMap_Entry first() {
		return Any_as_compiler_LocalVariableMap_Entry.cast(getUntypedList().first());
	}
	
	public final LocalVariableMap_Entry get(int index) {
		return Any_as_compiler_LocalVariableMap_Entry.cast(getUntypedList().get(index));
	}
	
	public final boolean includes(LocalVariableMap_Entry item) {
		// indexOf reports -1 for an absent item, so any other result means the item is present.
		return indexOf(item) != -1;
	}
	
	public final int indexOf(LocalVariableMap_Entry item) {
		return indexOf(item, 0);
	}
	
	public final int indexOf(LocalVariableMap_Entry item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, LocalVariableMap_EntryList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, LocalVariableMap_Entry item) {
		getUntypedList().insertAt(index, item);
	}
	
	public final LocalVariableMap_Entry last() {
		return Any_as_compiler_LocalVariableMap_Entry.cast(getUntypedList().last());
	}
	
	public final int lastIndexOf(LocalVariableMap_Entry item) {
		// Integer.MAX_VALUE as start gives the backward search the largest possible position
		// rather than a real index.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}
	
	public final int lastIndexOf(LocalVariableMap_Entry item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public static LocalVariableMap_EntryList of(LocalVariableMap_Entry... rest) {
		// Sizes the list to exactly the number of arguments, then adds them in argument order.
		LocalVariableMap_EntryList result = new LocalVariableMap_EntryList(rest.length);
		for (LocalVariableMap_Entry item : rest) result.add(item);
		return result;
	}
	
	public final void set(int index, LocalVariableMap_Entry item) {
		getUntypedList().set(index, item);
	}
	
	public static LocalVariableMap_EntryList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		LocalVariableMap_EntryList result = new LocalVariableMap_EntryList(n);
		// Records whether any source element was left out because it was not a
		// LocalVariableMap_Entry.
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item_ = items.get(i);
			if (item_ instanceof LocalVariableMap_Entry) {
				LocalVariableMap_Entry item = (LocalVariableMap_Entry)item_;
				result.add(item);
				continue;
			}
			// Reached only for an element of another type, or null, since instanceof is false for
			// null; such an element is skipped. E.g. source [a, "x", b] gives [a, b] with replace
			// set to true.
			replace = true;
		}
		// Links the result to the source through shareWith, passing whether their contents differ.
		result.shareWith(list, replace);
		return result;
	}
	
	public final LocalVariableMap_Entry single() {
		return Any_as_compiler_LocalVariableMap_Entry.cast(getUntypedList().single());
	}
	
	public final LocalVariableMap_EntryList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}
	
	public final LocalVariableMap_EntryList slice(int start, int end) {
		UntypedList list = getUntypedList();
		// Both bounds pass through startRange and endRange before use, and their difference sizes
		// the new list; addRange then fills it from start up to end.
		start = list.startRange(start);
		end = list.endRange(end);
		LocalVariableMap_EntryList result = new LocalVariableMap_EntryList(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	/**
	 * Shared instance built with Integer.MIN_VALUE as its capacity, a marker value rather than a
	 * real size.
	 */
	public static final LocalVariableMap_EntryList empty = new LocalVariableMap_EntryList(Integer.MIN_VALUE);
}
