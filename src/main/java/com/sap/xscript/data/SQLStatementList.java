/*
 * A typed list of SQL statement wrappers over the untyped list kept by ListBase; the cache's
 * values() returns one. Reads cast each stored object back to a wrapper, and writes pass the
 * wrapper through to the untyped list. Copying, slicing and filtering always build a new list and
 * leave the source unchanged. share and from convert an arbitrary ListBase or Java list, keeping
 * only wrapper items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class SQLStatementList extends ListBase implements Iterable<SQLStatementWrapper> {
	/**
	 * Shared empty list, built with the Integer.MIN_VALUE capacity passed unchanged to ListBase.
	 */
	public static final SQLStatementList empty = new SQLStatementList(Integer.MIN_VALUE);

	public SQLStatementList() {
		this(4);
	}

	public SQLStatementList(final int capacity) {
		super(capacity);
	}

	public final void add(final SQLStatementWrapper item) {
		this.getUntypedList().add(item);
	}

	public final void addAll(final SQLStatementList list) {
		this.getUntypedList().addAll(list.getUntypedList());
	}

	public final SQLStatementList addThis(final SQLStatementWrapper item) {
		this.add(item);
		return this;
	}

	/**
	 * slice(0) runs to the end, so the copy holds every item in a new list.
	 */
	public final SQLStatementList copy() {
		return this.slice(0);
	}

	/**
	 * The starting capacity is capped at 4; for example, 20 wrappers start with capacity 4.
	 * Matches keep their original order.
	 */
	public final SQLStatementList filter(final Function1<SQLStatementWrapper, Boolean> predicate) {
		int n = this.length();
		if (n > 4) n = 4;
		SQLStatementList result = new SQLStatementList(n);

		SQLStatementList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; item_index++) {
			SQLStatementWrapper item = item_list.get(item_index);
			if (predicate.call(item)) {
				result.add(item);
			}
		}

		return result;
	}

	public final SQLStatementWrapper first() {
		return Any_as_data_SQLStatementWrapper.cast(this.getUntypedList().first());
	}

	/**
	 * The Java list is routed through share, so items that are not SQLStatementWrapper instances
	 * are dropped.
	 */
	public static SQLStatementList from(final List<SQLStatementWrapper> list) {
		return SQLStatementList.share(new GenericList<SQLStatementWrapper>(list).toAnyList());
	}

	public final SQLStatementWrapper get(final int index) {
		return Any_as_data_SQLStatementWrapper.cast(this.getUntypedList().get(index));
	}

	public final boolean includes(final SQLStatementWrapper item) {
		return this.indexOf(item) != -1;
	}

	public final int indexOf(final SQLStatementWrapper item) {
		return this.indexOf(item, 0);
	}

	public final int indexOf(final SQLStatementWrapper item, final int start) {
		return this.getUntypedList().indexOf(item, start);
	}

	public final void insertAll(final int index, final SQLStatementList list) {
		this.getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(final int index, final SQLStatementWrapper item) {
		this.getUntypedList().insertAt(index, item);
	}

	public Iterator<SQLStatementWrapper> iterator() {
		return this.toGeneric().iterator();
	}

	public final SQLStatementWrapper last() {
		return Any_as_data_SQLStatementWrapper.cast(this.getUntypedList().last());
	}

	public final int lastIndexOf(final SQLStatementWrapper item) {
		// Integer.MAX_VALUE as the start makes the backward search cover the whole list.
		return this.lastIndexOf(item, 2147483647);
	}

	public final int lastIndexOf(final SQLStatementWrapper item, int start) {
		return this.getUntypedList().lastIndexOf(item, start);
	}

	public static SQLStatementList of(final SQLStatementWrapper... items) {
		SQLStatementList rest_items = new SQLStatementList(items.length);
		for (SQLStatementWrapper items_item : items) {
			rest_items.add(items_item);
		}
		return rest_items;
	}

	public final void set(final int index, final SQLStatementWrapper item) {
		this.getUntypedList().set(index, item);
	}

	/**
	 * Keeps only the SQLStatementWrapper items, in order, and sets replace when any item was
	 * skipped. For example, four items with one foreign object give three wrappers and replace set
	 * to true. Both the source and the flag are passed to shareWith.
	 */
	public static SQLStatementList share(final ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		SQLStatementList result = new SQLStatementList(n);

		boolean replace = false;
		for (int i = 0; i < n; ++i) {
			Object item = items.get(i);
			if (item instanceof SQLStatementWrapper) {
				final SQLStatementWrapper statement = (SQLStatementWrapper) item;
				result.add(statement);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public final SQLStatementWrapper single() {
		return Any_as_data_SQLStatementWrapper.cast(this.getUntypedList().single());
	}

	public final SQLStatementList slice(final int start) {
		return this.slice(start, 2147483647);
	}

	/**
	 * Bounds are normalised by startRange and endRange before copying, and the result is sized to
	 * exactly the copied count.
	 */
	public final SQLStatementList slice(final int start, final int end) {
		UntypedList list = this.getUntypedList();
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		SQLStatementList result = new SQLStatementList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	public List<SQLStatementWrapper> toGeneric() {
		return new GenericList<SQLStatementWrapper>(this);
	}
}
