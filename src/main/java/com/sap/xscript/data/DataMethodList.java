/*
 * Typed list of DataMethod objects over the untyped storage that ListBase supplies: each accessor
 * forwards to getUntypedList and casts results back with Any_as_data_DataMethod.cast. Builders
 * such as of, from, share, slice and filter return new lists, and sorted orders a copy by method
 * name through the SortBy comparer that getComparer hands out.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataMethodList extends ListBase implements Iterable<DataMethod> {
	/**
	 * Orders two DataMethod elements by getName using StringFunction.compareTo; getComparer
	 * returns its single shared instance.
	 */
	static class SortBy extends Comparer {

		public static final SortBy singleton = new SortBy();

		public int compare(Object left, Object right) {
			DataMethod x = Any_as_data_DataMethod.cast(left);
			DataMethod y = Any_as_data_DataMethod.cast(right);
			return StringFunction.compareTo(x.getName(), y.getName());
		}

	}
	/**
	 * Shared empty list, built with Integer.MIN_VALUE as its capacity instead of a real size.
	 */
	public static final DataMethodList empty = new DataMethodList(
			Integer.MIN_VALUE);

	public DataMethodList() {
		this(4);
	}

	public DataMethodList(int capacity) {
		super(capacity);
	}

	public final void add(DataMethod item) {
		getUntypedList().add(item);
	}

	public final void addAll(DataMethodList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final DataMethodList addThis(DataMethod item) {
		add(item);
		return this;
	}

	public final DataMethodList copy() {
		return slice(0);
	}

	public final DataMethodList filter(
			Function1<DataMethod, Boolean> predicate) {
		int n = length();
		// Only the initial capacity is capped at 4, so a 10-item list that keeps 7 items still
		// starts its result with capacity 4.
		if (n > 4) {
			n = 4;
		}
		DataMethodList result = new DataMethodList(n);
		DataMethodList items = this;
		int count = items.length();
		for (int index = 0; index < count; index++) {
			DataMethod item = items.get(index);
			if ((predicate.call(item)).booleanValue()) {
				result.add(item);
			}
		}
		return result;
	}

	public final DataMethod first() {
		return Any_as_data_DataMethod.cast(getUntypedList().first());
	}

	/**
	 * Wraps the java.util.List in a GenericList, converts it with toAnyList and hands that to
	 * share, so only DataMethod elements end up in the result.
	 */
	public static DataMethodList from(List<DataMethod> list) {
		return share(new GenericList<DataMethod>(list).toAnyList());
	}

	public final DataMethod get(int index) {
		return Any_as_data_DataMethod.cast(getUntypedList().get(index));
	}

	public Comparer getComparer() {
		return SortBy.singleton;
	}

	public final boolean includes(DataMethod item) {
		return indexOf(item) != -1;
	}

	public final int indexOf(DataMethod item) {
		return indexOf(item, 0);
	}

	public final int indexOf(DataMethod item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, DataMethodList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, DataMethod item) {
		getUntypedList().insertAt(index, item);
	}

	public Iterator<DataMethod> iterator() {
		return toGeneric().iterator();
	}

	public final DataMethod last() {
		return Any_as_data_DataMethod.cast(getUntypedList().last());
	}

	public final int lastIndexOf(DataMethod item) {
		// Integer.MAX_VALUE as the start lets the backwards search begin at the far end of the
		// list.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(DataMethod item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public static DataMethodList of(DataMethod... items) {
		DataMethodList result = new DataMethodList(items.length);
		for (DataMethod item : items) {
			result.add(item);
		}
		return result;
	}

	public final void set(int index, DataMethod item) {
		getUntypedList().set(index, item);
	}

	public static DataMethodList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		DataMethodList result = new DataMethodList(n);
		// replace becomes true when any element is not a DataMethod; such elements are left out,
		// so a source of m1, "x", m2 gives a list of m1 and m2 with replace true, and the flag
		// goes to shareWith together with the source list.
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof DataMethod) {
				DataMethod dataMethod = (DataMethod) item;
				result.add(dataMethod);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public final DataMethod single() {
		return Any_as_data_DataMethod.cast(getUntypedList().single());
	}

	public final DataMethodList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public final DataMethodList slice(int start, int end) {
		UntypedList list = getUntypedList();
		int rangeStart = list.startRange(start);
		// Capacity comes from the range these two calls return, not from the raw arguments, since
		// slice(start) passes Integer.MAX_VALUE as end.
		int rangeEnd = list.endRange(end);
		DataMethodList result = new DataMethodList(rangeEnd - rangeStart);
		result.getUntypedList().addRange(list, rangeStart, rangeEnd);
		return result;
	}

	public DataMethodList sorted() {
		// Sorting happens on the copy, so this list keeps its order.
		DataMethodList result = copy();
		result.sort();
		return result;
	}

	public List<DataMethod> toGeneric() {
		return new GenericList<DataMethod>(this);
	}
}
