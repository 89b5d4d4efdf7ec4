/*
 * A typed list of OfflineActiveKey values built on the untyped list held by ListBase. Every
 * accessor delegates to getUntypedList() and casts its result back through
 * Any_as_data_OfflineActiveKey. copy and slice allocate a list sized to the normalized range and
 * fill it with a single addRange, while filter and of build new lists with repeated add calls.
 * share wraps another ListBase, keeps only its OfflineActiveKey elements and tells shareWith
 * whether any were dropped. Iteration goes through the GenericList view made by toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class OfflineActiveKeyList extends ListBase implements Iterable<OfflineActiveKey> {

	public static final OfflineActiveKeyList empty;
	static {
		// The shared empty list passes Integer.MIN_VALUE rather than zero as its capacity, leaving
		// its handling to the ListBase constructor.
		empty = new OfflineActiveKeyList(Integer.MIN_VALUE);
	}

	public OfflineActiveKeyList() {
		this(4);
	}

	public OfflineActiveKeyList(int initCapacity) {
		super(initCapacity);
	}

	public final void add(OfflineActiveKey item) {
		this.getUntypedList().add(item);
	}

	public final void addAll(OfflineActiveKeyList list) {
		this.getUntypedList().addAll(list.getUntypedList());
	}

	public final OfflineActiveKeyList addThis(OfflineActiveKey item) {
		this.add(item);
		return this;
	}

	public final OfflineActiveKeyList copy() {
	   // copy is slice(0), which in turn uses Integer.MAX_VALUE as the end, so the untyped list's
	   // startRange and endRange decide the copied range.
	   return this.slice(0);
	}

	public final OfflineActiveKeyList filter(final Function1<OfflineActiveKey, Boolean> predicate) {
		int n = this.length();
		// The capacity is capped at 4 because the number of matches is unknown; a 100-element list
		// starts its result at capacity 4 and grows only as matches are added.
		if (n > 4) {
			n = 4;
		}
		final OfflineActiveKeyList result = new OfflineActiveKeyList(n);
		OfflineActiveKeyList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			OfflineActiveKey item = item_list.get(item_index);
			// The Boolean from the predicate is auto-unboxed, so a predicate that returns null
			// throws NullPointerException here.
			if (predicate.call(item)) {
				result.add(item);
			}
		}
		return result;
	}

	public final OfflineActiveKey first() {
		return Any_as_data_OfflineActiveKey.cast(this.getUntypedList().first());
	}

	public static OfflineActiveKeyList from(List<OfflineActiveKey> list) {
		// The java.util list is wrapped in a GenericList and converted to an untyped list, and
		// share then keeps only its OfflineActiveKey entries.
		return share(new GenericList<OfflineActiveKey>(list).toAnyList());
	}

	public final OfflineActiveKey get(int index) {
		return Any_as_data_OfflineActiveKey.cast(this.getUntypedList().get(index));
	}

	public final boolean includes(OfflineActiveKey item) {
		// includes is true exactly when indexOf, searching from position 0, returns something
		// other than -1.
		return indexOf(item) != -1;
	}

	public final int indexOf(OfflineActiveKey item) {
		return indexOf(item, 0);
	}

	public final int indexOf(OfflineActiveKey item, int start) {
		return this.getUntypedList().indexOf(item,start);
	}

	public final void insertAll(int index, OfflineActiveKeyList list) {
		this.getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, OfflineActiveKey item) {
		this.getUntypedList().insertAt(index,item);
	}

	public Iterator<OfflineActiveKey> iterator() {
		return this.toGeneric().iterator();
	}

	public final OfflineActiveKey last() {
		return Any_as_data_OfflineActiveKey.cast(this.getUntypedList().last());
	}

	public final int lastIndexOf(OfflineActiveKey item) {
		// Passing Integer.MAX_VALUE as the start asks the untyped list to search backward from its
		// far end.
		return this.lastIndexOf(item,Integer.MAX_VALUE);
	}

	public final int lastIndexOf(OfflineActiveKey item, int start) {
		return this.getUntypedList().lastIndexOf(item,start);
	}

	public static OfflineActiveKeyList of(OfflineActiveKey ...items) {
		// The capacity equals the argument count, so of() with three keys allocates three slots
		// and of() with none gives an empty list.
		OfflineActiveKeyList rest_items = new OfflineActiveKeyList(items.length);
		for (OfflineActiveKey items_item: items) {
			rest_items.add(items_item);
		}
		return rest_items;
	}

	public final void set(int index, OfflineActiveKey item) {
		this.getUntypedList().set(index,item);
	}

	public static OfflineActiveKeyList share(final ListBase list) {
		final UntypedList items = list.getUntypedList();
		final int n = items.length();
		final OfflineActiveKeyList result = new OfflineActiveKeyList(n);
		boolean replace = false;
		for (int i = 0; i < n; ++i) {
			final Object item = items.get(i);
			// Non-matching elements, including null because instanceof is false for null, are
			// skipped and set replace; a 5-element source holding one string yields 4 items with
			// replace true.
			if (item instanceof OfflineActiveKey) {
				final OfflineActiveKey typedItem = (OfflineActiveKey)item;
				result.add(typedItem);
			} else {
				replace = true;
			}
		}
		// shareWith runs only after the typed items are collected, and replace tells ListBase
		// whether the result differs from the source.
		result.shareWith(list, replace);
		return result;
	}

	public final OfflineActiveKey single() {
		return Any_as_data_OfflineActiveKey.cast(this.getUntypedList().single());
	}

	public final OfflineActiveKeyList slice(int start) {
		return slice(start,Integer.MAX_VALUE);
	}

	public final OfflineActiveKeyList slice(int start, int end) {
		final UntypedList list = this.getUntypedList();
		// Both bounds are normalized before the size is taken, so endIndex-startIndex is the exact
		// capacity and [startIndex, endIndex) is copied in one addRange.
		final int startIndex = list.startRange(start);
		final int endIndex = list.endRange(end);
		OfflineActiveKeyList result;
		result = new OfflineActiveKeyList(endIndex-startIndex);
		result.getUntypedList().addRange(list,startIndex,endIndex);
		return result;
	}

	public List<OfflineActiveKey> toGeneric() {
		// iterator() depends on this view, so iteration reflects this list through a GenericList
		// wrapper.
		return new GenericList<OfflineActiveKey>(this);
	}

}
