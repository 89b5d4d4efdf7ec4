package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

/** A list of Values.
 */
public class ValueList extends com.sap.xscript.data.ListBase implements Iterable<Value> {
	/**
	 * Built with an `Integer.MIN_VALUE` capacity, the value `ValueMap`'s constructor reserves for
	 * its shared empty instance.
	 */
	public static final ValueList empty = new ValueList(Integer.MIN_VALUE);
	public ValueList() {
		this(4);
	}

	public ValueList(int capacity) {
		super(capacity);
	}

	public final void add(final Value item) {
		getUntypedList().add(item);
	}

	public final void addAll(final ValueList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final ValueList addThis(final Value item) {
		add(item);
		return this;
	}

	public final ValueList copy() {
		// Slices from 0 to `Integer.MAX_VALUE`, which yields a new list holding the same `Value`
		// objects.
		return slice(0);
	}

	public final ValueList filter(final Function1<Value, Boolean> predicate) {
		final ValueList item_list = this;

		final int item_count = item_list.length();
		int count = item_count;
		// The result size is unknown, so the presize is capped at 4. A 100-item list starts its
		// result at capacity 4.
		if (count > 4) {
			count = 4;
		}

		final ValueList result = new ValueList(count);
		for (int item_index = 0; item_index < item_count; ++item_index) {
			final Value item = item_list.get(item_index);
			// `call` returns a `Boolean`, so a `null` result throws on unboxing.
			if (predicate.call(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Returns the first element in the list.
	 */
	public final Value first() {
		return Any_as_compiler_Value.cast(getUntypedList().first());
	}

	/**
	 * Creates a new list from the elements in another list.
	 * 
	 * @param list The source list from which elements are copied.
	 */
	public static ValueList from(final List<Value> list) {
		// Goes through `share`, so elements that are not `Value` are dropped.
		return share(new GenericList(list).toAnyList());
	}

	public final Value get(final int index) {
		return Any_as_compiler_Value.cast(getUntypedList().get(index));
	}

	/**
	 * Returns `true` if the list includes the given element.
	 *
	 * @param item Searched element.
	 */
	public final boolean includes(final Value item) {
		return indexOf(item) != -1;
	}

	/**
	 * Finds the index of an element.
	 *
	 * @param item Searched element.
	 * @return The index of the element, or `-1`.
	 */
	public final int indexOf(final Value item) {
		return indexOf(item, 0);
	}

	/**
	 * Finds the index of an element.
	 *
	 * @param item Searched element.
	 * @param start Starting index for search.
	 * @return The index of the element, or `-1`.
	 */
	public final int indexOf(final Value item, final int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(final int index, final ValueList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(final int index, final Value item) {
		getUntypedList().insertAt(index, item);
	}

	@Override
	public Iterator<Value> iterator() {
		return toGeneric().iterator();
	}

	/**
	 * Returns the last element in the list.
	 */
	public final Value last() {
		return Any_as_compiler_Value.cast(getUntypedList().last());
	}

	/**
	 * Finds the index of an element.
	 *
	 * @param item Searched element.
	 * @return The index of the element, or `-1`.
	 */
	public final int lastIndexOf(final Value item) {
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
	public final int lastIndexOf(final Value item, final int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Creates a new list from the arguments.
	 */
	public static ValueList of(final Value... items) {
		// The capacity is exactly the argument count.
		final ValueList rest_items = new ValueList(items.length);
		for (final Value items_item : items) {
			rest_items.add(items_item);
		}

		return rest_items;
	}

	public final void set(final int index, final Value item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Creates a new list containing the elements in another list.
	 * 
	 * Returned list points to the original list.
	 *
	 * @param list A list.
	 */
	public static ValueList share(final com.sap.xscript.data.ListBase list) {
		final com.sap.xscript.core.UntypedList items = list.getUntypedList();
		final int n = items.length();
		final ValueList result = new ValueList(n);
		boolean replace = false;

		// Elements that are not `Value` are left out, and `instanceof` is false for `null` too.
		// For example, [v1, "x", v2] gives [v1, v2] with `replace` true.
		for (int idx = 0; idx < n; ++idx) {
			final Object item = items.get(idx);
			if (item instanceof Value) {
				final Value typedItem = (Value)item;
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
	public final Value single() {
		return Any_as_compiler_Value.cast(getUntypedList().single());
	}

	public final ValueList slice(final int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public final ValueList slice(final int start, final int end) {
		final com.sap.xscript.core.UntypedList list = getUntypedList();
		final int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);

		// startIndex 2 and endIndex 5 give a capacity of 3.
		final ValueList result = new ValueList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	public List<Value> toGeneric() {
		return new GenericList(this);
	}
}
