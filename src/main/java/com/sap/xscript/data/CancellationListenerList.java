/*
 * Provides a typed view over the untyped list held by ListBase. Writes, searches and ranges
 * delegate to UntypedList, and reads cast each element through Any_as_data_CancellationListener.
 * The factories of, from and share build instances. slice, copy and filter always return new
 * lists, leaving this one unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

public class CancellationListenerList extends ListBase implements Iterable<com.sap.xscript.data.CancellationListener> {
	
	public static final CancellationListenerList empty = new CancellationListenerList(-2147483648);
	
	/**
	 * Starts with room for four listeners.
	 */
	public CancellationListenerList() {
		this(4);
	}
	
	public CancellationListenerList(int capacity) {
		super(capacity);
	}
	
	public final void add(com.sap.xscript.data.CancellationListener item) {
		this.getUntypedList().add(item);
	}
	
	public final void addAll(com.sap.xscript.data.CancellationListenerList list) {
		this.getUntypedList().addAll(list.getUntypedList());
	}
	
	public final com.sap.xscript.data.CancellationListenerList addThis(com.sap.xscript.data.CancellationListener item) {
		this.add(item);
		return this;
	}
	
	public final com.sap.xscript.data.CancellationListenerList copy() {
		return this.slice(0);
	}
	
	/**
	 * Keeps matching items in their original order, calling the predicate once per element. The
	 * initial capacity is capped at 4, so a list of 10 items starts its result with capacity 4
	 * instead of 10.
	 */
	public final com.sap.xscript.data.CancellationListenerList filter(Function1<com.sap.xscript.data.CancellationListener, Boolean> predicate) {
		int n = this.length();
		if (n > 4) {
			n = 4;
		}
		final com.sap.xscript.data.CancellationListenerList result = new com.sap.xscript.data.CancellationListenerList(n);
		final com.sap.xscript.data.CancellationListenerList item_list_1 = this;
		final int item_index_bound_1 = item_list_1.length();
		int item_index_1 = 0;
		com.sap.xscript.data.CancellationListener item_1;
		// The bound is read once, so items appended by the predicate during the loop are not
		// visited.
		while (item_index_1 < item_index_bound_1) {
			item_1 = item_list_1.get(item_index_1);
			if (predicate.call(item_1).booleanValue()) {
				result.add(item_1);
			}
			++item_index_1;
		}
		return result;
	}
	
	public final com.sap.xscript.data.CancellationListener first() {
		return Any_as_data_CancellationListener.cast(this.getUntypedList().first());
	}
	
	/**
	 * Wraps the Java list as an untyped list and then builds the typed copy through share.
	 */
	public static com.sap.xscript.data.CancellationListenerList from(java.util.List<com.sap.xscript.data.CancellationListener> list) {
		return share(new com.sap.xscript.core.GenericList<com.sap.xscript.data.CancellationListener>(list).toAnyList());
	}
	
	public final com.sap.xscript.data.CancellationListener get(int index) {
		return Any_as_data_CancellationListener.cast(this.getUntypedList().get(index));
	}
	
	public final boolean includes(com.sap.xscript.data.CancellationListener item) {
		return this.indexOf(item) != -1;
	}
	
	public final int indexOf(com.sap.xscript.data.CancellationListener item) {
		return this.indexOf(item, 0);
	}
	
	public final int indexOf(com.sap.xscript.data.CancellationListener item, int start) {
		return this.getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, com.sap.xscript.data.CancellationListenerList list) {
		this.getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, com.sap.xscript.data.CancellationListener item) {
		this.getUntypedList().insertAt(index, item);
	}
	
	/**
	 * Iterates over the generic view that toGeneric returns.
	 */
	public java.util.Iterator<com.sap.xscript.data.CancellationListener> iterator() {
		return this.toGeneric().iterator();
	}
	
	public final com.sap.xscript.data.CancellationListener last() {
		return Any_as_data_CancellationListener.cast(this.getUntypedList().last());
	}
	
	public final int lastIndexOf(com.sap.xscript.data.CancellationListener item) {
		// Passes the largest int as the start, leaving the UntypedList search to begin from the
		// end.
		return this.lastIndexOf(item, 2147483647);
	}
	
	public final int lastIndexOf(com.sap.xscript.data.CancellationListener item, int start) {
		return this.getUntypedList().lastIndexOf(item, start);
	}
	
	/**
	 * Capacity equals the argument count, and items keep their argument order.
	 */
	public static com.sap.xscript.data.CancellationListenerList of(com.sap.xscript.data.CancellationListener ... items) {
		final com.sap.xscript.data.CancellationListenerList rest_items = new com.sap.xscript.data.CancellationListenerList(items.length);
		{
			com.sap.xscript.data.CancellationListener[] ranged_array = items;
			for (com.sap.xscript.data.CancellationListener item : ranged_array) {
				rest_items.add(item);
			}
		}
		return rest_items;
	}
	
	public final void set(int index, com.sap.xscript.data.CancellationListener item) {
		this.getUntypedList().set(index, item);
	}
	
	/**
	 * Copies only the elements that are CancellationListener instances and reports to shareWith
	 * whether any were dropped. For example, the untyped list [listenerA, "x", listenerB] gives a
	 * result of [listenerA, listenerB] with replace true.
	 */
	public static com.sap.xscript.data.CancellationListenerList share(ListBase list) {
		final com.sap.xscript.core.UntypedList items = list.getUntypedList();
		final int n = items.length();
		final com.sap.xscript.data.CancellationListenerList result = new com.sap.xscript.data.CancellationListenerList(n);
		boolean replace = false;
		int i = 0;
		Object item;
		while (i < n) {
			item = items.get(i);
			if (item instanceof CancellationListener) {
				CancellationListener CancellationListener_value = (CancellationListener)(item);
				result.add(CancellationListener_value);
			}
			else {
				replace = true;
			}
			++i;
		}
		// Must run after the copy loop, because replace is known only once every element has been
		// checked.
		result.shareWith(list, replace);
		return result;
	}
	
	public final com.sap.xscript.data.CancellationListener single() {
		return Any_as_data_CancellationListener.cast(this.getUntypedList().single());
	}
	
	/**
	 * Uses the largest int as the end, so the slice runs to the end of the list after endRange
	 * clamps it.
	 */
	public final com.sap.xscript.data.CancellationListenerList slice(int start) {
		return this.slice(start, 2147483647);
	}
	
	/**
	 * start and end are first normalised by startRange and endRange, and the new list is sized to
	 * exactly the resulting span.
	 */
	public final com.sap.xscript.data.CancellationListenerList slice(int start, int end) {
		final com.sap.xscript.core.UntypedList list = this.getUntypedList();
		final int rangeStart = list.startRange(start);
		final int rangeEnd = list.endRange(end);
		final com.sap.xscript.data.CancellationListenerList result = new com.sap.xscript.data.CancellationListenerList(rangeEnd - rangeStart);
		result.getUntypedList().addRange(list, rangeStart, rangeEnd);
		return result;
	}
	
	public java.util.List<com.sap.xscript.data.CancellationListener> toGeneric() {
		return new com.sap.xscript.core.GenericList<com.sap.xscript.data.CancellationListener>(this);
	}
}
