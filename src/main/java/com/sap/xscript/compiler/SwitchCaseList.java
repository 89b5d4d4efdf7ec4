/*
 * Typed list of SwitchCase items over the untyped list held by ListBase. Typed accessors forward
 * to getUntypedList and cast results back through Any_as_compiler_SwitchCase. copy, filter, of and
 * slice each build a new list. share builds one from another list and links the two through
 * shareWith.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;

public class SwitchCaseList extends com.sap.xscript.data.ListBase implements Iterable<SwitchCase> {
	/**
	 * Single shared instance, created once in the static initializer.
	 */
	public static final SwitchCaseList empty;

	static {
		empty = new SwitchCaseList(Integer.MIN_VALUE);
	}

	public SwitchCaseList() {
		this(4);
	}

	public SwitchCaseList(int capacity) {
		super(capacity);
	}

	public final void add(SwitchCase item) {
		getUntypedList().add(item);
	}

	public final void addAll(SwitchCaseList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final SwitchCaseList addThis(SwitchCase item) {
		add(item);
		return this;
	}

	public final SwitchCaseList copy() {
		// Slicing from 0 to the end yields a new list holding every item.
		return slice(0);
	}

	public final SwitchCaseList filter(Function1<SwitchCase, Boolean> predicate) {
		int n = length();
		// The cap only sets the starting capacity: a 10-item list gives a result that starts at
		// capacity 4, however many items pass.
		if (n > 4)
			n = 4;
		SwitchCaseList result = new SwitchCaseList(n);
		SwitchCaseList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; item_index++) {
			SwitchCase item = item_list.get(item_index);
			if (predicate.call(item))
				result.add(item);
		}
		return result;
	}

	public final SwitchCase first() {
		return Any_as_compiler_SwitchCase.cast(getUntypedList().first());
	}

	public static SwitchCaseList from(java.util.List<SwitchCase> list) {
		// Goes through share, so any element that is not a SwitchCase is left out of the typed
		// list.
		return SwitchCaseList.share(new com.sap.xscript.core.GenericList<SwitchCase>(list).toAnyList());
	}

	public final SwitchCase get(int index) {
		return Any_as_compiler_SwitchCase.cast(getUntypedList().get(index));
	}

	public final boolean includes(SwitchCase item) {
		// Searches from index 0; indexOf gives -1 when the item is absent.
		return indexOf(item) != -1;
	}

	public final int indexOf(SwitchCase item) {
		return indexOf(item, 0);
	}

	public final int indexOf(SwitchCase item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, SwitchCaseList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, SwitchCase item) {
		getUntypedList().insertAt(index, item);
	}

	@Override
	public java.util.Iterator<SwitchCase> iterator() {
		// Iterates over a generic view built on each call.
		return toGeneric().iterator();
	}

	public final SwitchCase last() {
		return Any_as_compiler_SwitchCase.cast(getUntypedList().last());
	}

	public final int lastIndexOf(SwitchCase item) {
		// Passes the largest int as start, leaving the untyped list to bound the search.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(SwitchCase item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public static SwitchCaseList of(SwitchCase ... items) {
		SwitchCaseList rest_items = new SwitchCaseList(items.length);
		for (SwitchCase items_item : items)
			rest_items.add(items_item);
		return rest_items;
	}

	public final void set(int index, SwitchCase item) {
		getUntypedList().set(index, item);
	}

	public static SwitchCaseList share(com.sap.xscript.data.ListBase list) {
		com.sap.xscript.core.UntypedList items = list.getUntypedList();
		int n = items.length();
		SwitchCaseList result = new SwitchCaseList(n);
		// Set when any source item is not a SwitchCase; for example, the source [case, "x", case]
		// gives a 2-item result with replace true.
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof SwitchCase) {
				SwitchCase switchCase = (SwitchCase) item;
				result.add(switchCase);
			}
			else {
				replace = true;
			}
		}
		// shareWith receives the source list and whether any item was skipped.
		result.shareWith(list, replace);
		return result;
	}

	public final SwitchCase single() {
		return Any_as_compiler_SwitchCase.cast(getUntypedList().single());
	}

	public final SwitchCaseList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public final SwitchCaseList slice(int start, int end) {
		com.sap.xscript.core.UntypedList list = getUntypedList();
		// Both bounds are clamped by the untyped list, so slice(2) on a 5-item list covers indices
		// 2 to 4 and allocates capacity 3.
		int clampedStart = list.startRange(start);
		int clampedEnd = list.endRange(end);
		SwitchCaseList result = new SwitchCaseList(clampedEnd - clampedStart);
		result.getUntypedList().addRange(list, clampedStart, clampedEnd);
		return result;
	}

	public java.util.List<SwitchCase> toGeneric() {
		return new com.sap.xscript.core.GenericList<SwitchCase>(this);
	}
}
