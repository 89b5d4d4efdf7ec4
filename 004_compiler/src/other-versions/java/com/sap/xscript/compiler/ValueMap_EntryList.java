package com.sap.xscript.compiler;

import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

/**
 * Same API as `ValueMap.EntryList`, without `filter`, `from`, `iterator` or `toGeneric`.
 */
class ValueMap_EntryList extends ListBase {
	/**
	 * Uses the `Integer.MIN_VALUE` capacity, like the other `empty` instances.
	 */
	public static final ValueMap_EntryList empty = new ValueMap_EntryList(Integer.MIN_VALUE);
	public ValueMap_EntryList() {
		this(4);
	}

	public ValueMap_EntryList(int capacity) {
		super(capacity);
	}

	public final void add(final ValueMap_Entry item) {
		getUntypedList().add(item);
	}

	public final void addAll(final ValueMap_EntryList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final ValueMap_EntryList addThis(final ValueMap_Entry item) {
		add(item);
		return this;
	}

	public final ValueMap_EntryList copy() {
		// A new list from 0 to `Integer.MAX_VALUE`, holding the same `Entry` objects.
		return slice(0);
	}

	/**
	 * Returns the first element in the list.
	 */
	public final ValueMap_Entry first() {
		return Any_as_compiler_ValueMap_Entry.cast(getUntypedList().first());
	}

	public final ValueMap_Entry get(final int index) {
		return Any_as_compiler_ValueMap_Entry.cast(getUntypedList().get(index));
	}

	/**
	 * Returns `true` if the list includes the given element.
	 *
	 * @param item Searched element.
	 */
	public final boolean includes(final ValueMap_Entry item) {
		return indexOf(item) != -1;
	}

	/**
	 * Finds the index of an element.
	 *
	 * @param item Searched element.
	 * @return The index of the element, or `-1`.
	 */
	public final int indexOf(final ValueMap_Entry item) {
		return indexOf(item, 0);
	}

	/**
	 * Finds the index of an element.
	 *
	 * @param item Searched element.
	 * @param start Starting index for search.
	 * @return The index of the element, or `-1`.
	 */
	public final int indexOf(final ValueMap_Entry item, final int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(final int index, final ValueMap_EntryList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(final int index, final ValueMap_Entry item) {
		getUntypedList().insertAt(index, item);
	}

	/**
	 * Returns the last element in the list.
	 */
	public final ValueMap_Entry last() {
		return Any_as_compiler_ValueMap_Entry.cast(getUntypedList().last());
	}

	/**
	 * Finds the index of an element.
	 *
	 * @param item Searched element.
	 * @return The index of the element, or `-1`.
	 */
	public final int lastIndexOf(final ValueMap_Entry item) {
		// `Integer.MAX_VALUE` as start asks for a backward search from the end.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/**
	 * Finds the index of an element.
	 *
	 * @param item Searched element.
	 * @param start Starting index for search, moving backwards to the beginning of the
	 *              list.
	 * @return The index of the element, or `-1`.
	 */
	public final int lastIndexOf(final ValueMap_Entry item, final int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Creates a new list from the arguments.
	 */
	public static ValueMap_EntryList of(final ValueMap_Entry... items) {
		// The capacity is exactly the argument count.
		final ValueMap_EntryList rest_items = new ValueMap_EntryList(items.length);
		for (final ValueMap_Entry items_item : items) {
			rest_items.add(items_item);
		}

		return rest_items;
	}

	public final void set(final int index, final ValueMap_Entry item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Creates a new list containing the elements in another list.
	 * 
	 * Returned list points to the original list.
	 *
	 * @param list A list.
	 */
	public static ValueMap_EntryList share(final ListBase list) {
		final UntypedList items = list.getUntypedList();
		final int n = items.length();
		final ValueMap_EntryList result = new ValueMap_EntryList(n);
		boolean replace = false;

		// Elements that are not `ValueMap_Entry`, `null` included, are dropped and set `replace`.
		// For example, [e1, 7] gives [e1].
		for (int idx = 0; idx < n; ++idx) {
			final Object item = items.get(idx);
			if (item instanceof ValueMap_Entry) {
				final ValueMap_Entry typedItem = (ValueMap_Entry)item;
				result.add(typedItem);
			}
			else {
				// Type FAILED: Replace original list with constructed one.
				replace = true;
			}
		}

		result.shareWith(list, replace);
		return result;
	}

	/**
	 * Returns the only element in the list.
	 */
	public final ValueMap_Entry single() {
		return Any_as_compiler_ValueMap_Entry.cast(getUntypedList().single());
	}

	public final ValueMap_EntryList slice(final int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public final ValueMap_EntryList slice(final int start, final int end) {
		final UntypedList list = getUntypedList();
		final int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);

		// startIndex 1 and endIndex 4 give a capacity of 3.
		final ValueMap_EntryList result = new ValueMap_EntryList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}
}
