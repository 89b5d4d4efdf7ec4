/*
 * Typed list of StructureType built on ListBase's untyped storage: each operation forwards to the
 * untyped list and casts results back with Any_as_data_StructureType. copy, sorted and the slice
 * overloads fill new lists. share and from wrap an existing list, keep only its StructureType
 * items, and tell shareWith whether any items were dropped. getComparer supplies SortBy, which
 * orders types by getName, the qualified name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class StructureTypeList extends ListBase implements Iterable<com.sap.xscript.data.StructureType> {
	public final void add(com.sap.xscript.data.StructureType item) {
		this.getUntypedList().add(item);
	}

	public final void addAll(com.sap.xscript.data.StructureTypeList list) {
		this.getUntypedList().addAll(list.getUntypedList());
	}

	public final com.sap.xscript.data.StructureTypeList addThis(com.sap.xscript.data.StructureType item) {
		this.add(item);
		return this;
	}

	// Slices from 0 to the widest end, giving a new list that holds the same items.
	public final com.sap.xscript.data.StructureTypeList copy() {
		return this.slice(0);
	}

	// Shared instance created with capacity Integer.MIN_VALUE, the same marker value that
	// StructureTypeMap's constructor checks for.
	public static final com.sap.xscript.data.StructureTypeList empty = new com.sap.xscript.data.StructureTypeList(
			Integer.MIN_VALUE);

	// The result starts with at most 4 slots because the number of matches is unknown, and
	// matching items keep their order. Example: 10 items with 3 matches give capacity 4 and a
	// 3-item result.
	public final com.sap.xscript.data.StructureTypeList filter(
			Function1<com.sap.xscript.data.StructureType, java.lang.Boolean> predicate) {
		int n = this.length();
		if (n > 4) {
			n = 4;
		}
		com.sap.xscript.data.StructureTypeList result = new com.sap.xscript.data.StructureTypeList(n);
		StructureTypeList itemList = this;
		int itemCount = itemList.length();
		for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
			com.sap.xscript.data.StructureType item = itemList.get(itemIndex);
			if (predicate.call(item)) {
				result.add(item);
			}
		}
		return result;
	}

	public final com.sap.xscript.data.StructureType first() {
		return com.sap.xscript.data.Any_as_data_StructureType.cast(this.getUntypedList().first());
	}

	// Wraps the Java list with GenericList.toAnyList and passes it through share, so items that
	// are not StructureType are left out of the typed list.
	public static com.sap.xscript.data.StructureTypeList from(
			List<com.sap.xscript.data.StructureType> list) {
		return com.sap.xscript.data.StructureTypeList.share(new GenericList<>(
				list).toAnyList());
	}

	public final com.sap.xscript.data.StructureType get(int index) {
		return com.sap.xscript.data.Any_as_data_StructureType.cast(this.getUntypedList().get(index));
	}

	// Returns the single SortBy instance, which compares types by name.
	public Comparer getComparer() { return com.sap.xscript.data.StructureTypeList.SortBy.singleton; }

	public final boolean includes(com.sap.xscript.data.StructureType item) {
		return this.indexOf(item) != -1;
	}

	public final int indexOf(com.sap.xscript.data.StructureType item) {
		return this.indexOf(item, 0);
	}

	public final int indexOf(com.sap.xscript.data.StructureType item, int start) {
		return this.getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, com.sap.xscript.data.StructureTypeList list) {
		this.getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, com.sap.xscript.data.StructureType item) {
		this.getUntypedList().insertAt(index, item);
	}

	public Iterator<com.sap.xscript.data.StructureType> iterator() {
		return this.toGeneric().iterator();
	}

	public final com.sap.xscript.data.StructureType last() {
		return com.sap.xscript.data.Any_as_data_StructureType.cast(this.getUntypedList().last());
	}

	// Starts at Integer.MAX_VALUE so the backward search covers the whole list.
	public final int lastIndexOf(com.sap.xscript.data.StructureType item) {
		return this.lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(com.sap.xscript.data.StructureType item, int start) {
		return this.getUntypedList().lastIndexOf(item, start);
	}

	public static com.sap.xscript.data.StructureTypeList of(com.sap.xscript.data.StructureType... items) {
		com.sap.xscript.data.StructureTypeList restItems = new com.sap.xscript.data.StructureTypeList(items.length);
		for (com.sap.xscript.data.StructureType itemsItem : items) {
			restItems.add(itemsItem);
		}
		return restItems;
	}

	public final void set(int index, com.sap.xscript.data.StructureType item) {
		this.getUntypedList().set(index, item);
	}

	// Copies each StructureType item into a new list of capacity n and sets replace when any item
	// has another type. Example: [T1, "x", T2] gives T1, T2 and replace true. The flag and the
	// source list are passed to shareWith, which decides how the two lists are linked.
	public static com.sap.xscript.data.StructureTypeList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		com.sap.xscript.data.StructureTypeList result = new com.sap.xscript.data.StructureTypeList(n);
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof com.sap.xscript.data.StructureType) {
				com.sap.xscript.data.StructureType typedItem = (com.sap.xscript.data.StructureType) item;
				result.add(typedItem);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public final com.sap.xscript.data.StructureType single() {
		return com.sap.xscript.data.Any_as_data_StructureType.cast(this.getUntypedList().single());
	}

	public final com.sap.xscript.data.StructureTypeList slice(int start) {
		return this.slice(start, Integer.MAX_VALUE);
	}

	// startRange and endRange turn the requested bounds into indexes for this list, and the result
	// is sized to exactly endIndex - startIndex before the range is added.
	public final com.sap.xscript.data.StructureTypeList slice(int start, int end) {
		UntypedList list = this.getUntypedList();
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		com.sap.xscript.data.StructureTypeList result = new com.sap.xscript.data.StructureTypeList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	// Sorts a copy, so this list keeps its order.
	public com.sap.xscript.data.StructureTypeList sorted() {
		com.sap.xscript.data.StructureTypeList result = this.copy();
		result.sort();
		return result;
	}

	public List<com.sap.xscript.data.StructureType> toGeneric() {
		return new GenericList<com.sap.xscript.data.StructureType>(this);
	}

	static class SortBy extends Comparer {
		public static final SortBy singleton = new SortBy();

		@Override
		public int compare(Object left, Object right) {
			com.sap.xscript.data.StructureType x = com.sap.xscript.data.Any_as_data_StructureType
					.cast(left);
			com.sap.xscript.data.StructureType y = com.sap.xscript.data.Any_as_data_StructureType
					.cast(right);
			// Compares qualified names with StringFunction.compareTo, so two types with the same
			// qualified name compare as equal.
			return StringFunction.compareTo(x.getName(), y.getName());
		}
	}

	// Default capacity of 4.
	public StructureTypeList() {
		this(4);
	}

	public StructureTypeList(int capacity) {
		super(capacity);
	}
}
