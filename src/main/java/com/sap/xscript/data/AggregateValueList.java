/*
 * Typed list of AggregateValue items layered over the untyped list kept by ListBase: each accessor
 * forwards to getUntypedList() and casts the result back through Any_as_data_AggregateValue, while
 * mutators pass items straight through. Copies and slices build a new list and fill it from a
 * computed index range. share wraps an existing ListBase, keeping only items that are
 * AggregateValue instances and telling shareWith whether any item was left out. The shared empty
 * instance is built with Integer.MIN_VALUE as its capacity.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AggregateValueList extends ListBase implements Iterable<AggregateValue> {
	public final void add(AggregateValue item) {
		getUntypedList().add(item);
	}

	public final void addAll(AggregateValueList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final AggregateValueList addThis(AggregateValue item) {
		this.add(item);
		return this;
	}

	public final AggregateValueList copy() {
		return this.slice(0);
	}

	/**
	 * Builds a new list of the items for which predicate returns true, in their original order,
	 * without changing the receiver. The initial capacity is capped at 4: a 10-item source starts
	 * the result at capacity 4 and relies on add to grow it, while a 2-item source starts it at 2.
	 */
	public final AggregateValueList filter(Function1<AggregateValue,Boolean> predicate) {
		int n = this.length();
		if (n > 4) n = 4;

		AggregateValueList result = new AggregateValueList(n);
		AggregateValueList list = this;
		int count = list.length();

		for (int index = 0; index < count; index += 1) {
			AggregateValue item = list.get(index);
			if (predicate.call(item)) {
				result.add(item);
			}
		}

		return result;
	}

	public final AggregateValue first() {
		return Any_as_data_AggregateValue.cast(getUntypedList().first());
	}

	/**
	 * Wraps the java.util list as a GenericList, converts it to untyped form and passes it through
	 * share, so any element that is not an AggregateValue instance, null included, is left out of
	 * the result.
	 */
	public static AggregateValueList from(List<AggregateValue> list) {
		return share(new GenericList<AggregateValue>(list).toAnyList());
	}

	public final AggregateValue get(int index) {
		return Any_as_data_AggregateValue.cast(getUntypedList().get(index));
	}

	/**
	 * Searches from index 0; indexOf reports an absent item as -1.
	 */
	public final boolean includes(AggregateValue item) {
		return this.indexOf(item) != -1;
	}

	public final int indexOf(AggregateValue item) {
		return this.indexOf(item, 0);
	}

	public final int indexOf(AggregateValue item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, AggregateValueList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, AggregateValue item) {
		getUntypedList().insertAt(index, item);
	}

	/**
	 * Iteration runs over a GenericList view that is built anew on each call.
	 */
	public Iterator<AggregateValue> iterator() {
		return this.toGeneric().iterator();
	}

	public final AggregateValue last() {
		return Any_as_data_AggregateValue.cast(getUntypedList().last());
	}

	public final int lastIndexOf(AggregateValue item) {
		return this.lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(AggregateValue item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public static AggregateValueList of(AggregateValue... items) {
		AggregateValueList result = new AggregateValueList(items.length);

		for (AggregateValue element : items) {
			result.add(element);
		}

		return result;
	}

	public final void set(int index, AggregateValue item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Walks the source's untyped items by index. Only AggregateValue instances go into the result;
	 * a null or foreign item sets replace instead. For example, a source of [a, "x", b] yields the
	 * two-item result [a, b] with replace true, and that flag goes to shareWith together with the
	 * source.
	 */
	public static AggregateValueList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		AggregateValueList result = new AggregateValueList(n);

		boolean replace = false;
		// Set to true if any item doesn't match exactly the expected type.

		for (int i = 0; i < n; i += 1) {
			Object item = items.get(i);
			if (item instanceof AggregateValue) {
				AggregateValue typed = (AggregateValue) item;
				result.add(typed);
			}
			else {
				replace = true;
			}
		}

		result.shareWith(list, replace);

		return result;
	}

	public final AggregateValue single() {
		return Any_as_data_AggregateValue.cast(getUntypedList().single());
	}

	/**
	 * Passing Integer.MAX_VALUE as end takes every item from start onward; copy calls this with
	 * start 0 to duplicate the whole list.
	 */
	public final AggregateValueList slice(int start) {
		return this.slice(start, Integer.MAX_VALUE);
	}

	/**
	 * startRange and endRange turn the requested bounds into actual indexes first, so the result
	 * is sized to endIndex - startIndex before addRange copies that range.
	 */
	public final AggregateValueList slice(int start, int end) {
		UntypedList list = getUntypedList();
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		AggregateValueList result = new AggregateValueList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	public List<AggregateValue> toGeneric() {
		return new GenericList<AggregateValue>(this);
	}

	public AggregateValueList() {
		this(4);
	}

	public AggregateValueList(int capacity) {
		super(capacity);
	}

	public static final AggregateValueList empty;

	static {
		empty = new AggregateValueList(Integer.MIN_VALUE);
	}
}
