/*
 * Keeps SelectItem values in the untyped list held by ListBase: each typed accessor delegates to
 * getUntypedList and casts results back through Any_as_data_SelectItem. New lists come from the
 * constructors, of, from, share, slice, copy and filter, each filling a fresh instance.
 * forProperty and hasProperty look items up by the property each item reduces to, so only items
 * whose path has no parent path can match.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class SelectItemList extends ListBase implements Iterable<SelectItem> {

	public SelectItemList() {
		this(4);
	}

	public SelectItemList(int capacity) {
		super(capacity);
	}

	public final void add(SelectItem item) {
		this.getUntypedList().add(item);
	}

	public final void addAll(SelectItemList list) {
		this.getUntypedList().addAll(list.getUntypedList());
	}

	public final SelectItemList addThis(SelectItem item) {
		this.add(item);
		return this;
	}

	public final SelectItemList copy() {
		return this.slice(0);
	}

	public final SelectItemList filter(
			Function1<SelectItem, Boolean> predicate) {
		int n = this.length();
		// Caps the starting capacity at 4, e.g. a 10-item source starts the result at 4 and a
		// 2-item source at 2.
		if (n > 4) {
			n = 4;
		}

		SelectItemList result = new SelectItemList(n);
		SelectItemList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; item_index++) {
			SelectItem item = item_list.get(item_index);
			if (predicate.call(item)) {
				result.add(item);
			}
		}

		return result;
	}

	public final SelectItem first() {
		return Any_as_data_SelectItem.cast(this.getUntypedList().first());
	}

	/**
	 * Returns the first item in list order whose toProperty matches the argument by
	 * NullableObject.hasValue; an empty list or no match gives null, and later duplicates are
	 * never reached.
	 */
	public SelectItem forProperty(Property property) {
		SelectItemList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; item_index++) {
			SelectItem item = item_list.get(item_index);
			if (NullableObject.hasValue(item.toProperty(), property)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Wraps the Java list in a GenericList, converts it to an any-list and lets share copy out the
	 * SelectItem entries.
	 */
	public static SelectItemList from(List<SelectItem> list) {
		return SelectItemList.share(new GenericList<SelectItem>(list)
				.toAnyList());
	}

	public final SelectItem get(int index) {
		return Any_as_data_SelectItem.cast(this.getUntypedList().get(index));
	}

	public boolean hasProperty(Property property) {
		return this.forProperty(property) != null;
	}

	public final boolean includes(SelectItem item) {
		return this.indexOf(item) != -1;
	}

	public final int indexOf(SelectItem item) {
		return this.indexOf(item, 0);
	}

	public final int indexOf(SelectItem item, int start) {
		return this.getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, SelectItemList list) {
		this.getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, SelectItem item) {
		this.getUntypedList().insertAt(index, item);
	}

	public Iterator<SelectItem> iterator() {
		return this.toGeneric().iterator();
	}

	public final SelectItem last() {
		return Any_as_data_SelectItem.cast(this.getUntypedList().last());
	}

	public final int lastIndexOf(SelectItem item) {
		return this.lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(SelectItem item, int start) {
		return this.getUntypedList().lastIndexOf(item, start);
	}

	public static SelectItemList of(SelectItem... items) {
		SelectItemList rest_items = new SelectItemList(items.length);
		for (SelectItem items_item : items) {
			rest_items.add(items_item);
		}

		return rest_items;
	}

	public final void set(int index, SelectItem item) {
		this.getUntypedList().set(index, item);
	}

	/**
	 * Copies each SelectItem of the source into a new list sized to the source length, skipping
	 * any other object; replace becomes true once anything is skipped and is handed with the
	 * source to shareWith.
	 */
	public static SelectItemList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		SelectItemList result = new SelectItemList(n);
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof SelectItem) {
				SelectItem var_item = (SelectItem) item;
				result.add(var_item);
			} else {
				replace = true;
			}
		}

		result.shareWith(list, replace);
		return result;
	}

	public final SelectItem single() {
		return Any_as_data_SelectItem.cast(this.getUntypedList().single());
	}

	public final SelectItemList slice(int start) {
		return this.slice(start, Integer.MAX_VALUE);
	}

	/**
	 * Runs start and end through startRange and endRange, sizes the result to their difference and
	 * copies that range with addRange; slice(0) is how copy takes the whole list.
	 */
	public final SelectItemList slice(int start, int end) {
		UntypedList list = this.getUntypedList();
		int var_start = list.startRange(start);
		int var_end = list.endRange(end);
		SelectItemList result = new SelectItemList(var_end - var_start);
		result.getUntypedList().addRange(list, var_start, var_end);
		return result;
	}

	public List<SelectItem> toGeneric() {
		return new GenericList<com.sap.xscript.data.SelectItem>(this);
	}

	/**
	 * Shared instance created with Integer.MIN_VALUE as capacity, the same value SetBase treats as
	 * a sentinel for not building a backing collection.
	 */
	public static final SelectItemList empty = new SelectItemList(
			Integer.MIN_VALUE);

}
// class SelectItemList
