/*
 * Typed list of DataMetric over the untyped storage inherited from ListBase: element access
 * delegates to getUntypedList and casts results back with Any_as_data_DataMetric. copy, slice,
 * filter and of build new lists, while share and from build a list from existing storage through
 * shareWith. getComparer supplies SortByMetric, which orders metrics by metric name and then by
 * component.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataMetricList extends ListBase implements Iterable<DataMetric> {
	static {
		empty = new DataMetricList(Integer.MIN_VALUE);
	}

	public DataMetricList(int capacity) {
		super(capacity);
	}

	public DataMetricList() {
		super(4);
	}

	public final void add(DataMetric item) {
		getUntypedList().add(item);
	}

	public final void addAll(DataMetricList itemList) {
		getUntypedList().addAll(itemList.getUntypedList());
	}

	public final DataMetricList addThis(DataMetric item) {
		this.add(item);
		return this;
	}

	public final DataMetricList copy() {
		return this.slice(0);
	}

	/**
	 * The starting capacity is the length capped at 4, so a 10-item source starts its result at 4.
	 * Kept items stay in source order.
	 */
	public final DataMetricList filter(Function1<DataMetric, Boolean> predicate) {
		int n = length();
		if (n > 4) n = 4;
		DataMetricList result = new DataMetricList(n);
		DataMetricList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; item_index++) {
			DataMetric item = item_list.get(item_index);
			if (predicate.call(item)) {
				result.add(item);
			}
		}
		return result;
	}

	public final DataMetric first() {
		return Any_as_data_DataMetric.cast(getUntypedList().first());
	}

	/**
	 * Wraps the java.util.List in a GenericList, converts it to the untyped form and hands it to
	 * share.
	 */
	public static DataMetricList from(List<DataMetric> list) {
		return DataMetricList.share((new GenericList<DataMetric>(list)).toAnyList());
	}

	public final DataMetric get(int index) {
		return Any_as_data_DataMetric.cast(getUntypedList().get(index));
	}

	@Override
	public Comparer getComparer() {
		return SortByMetric.singleton;
	}

	public final boolean includes(DataMetric item) {
		return this.indexOf(item) != -1;
	}

	public final int indexOf(DataMetric item) {
		return this.indexOf(item, 0);
	}

	public final int indexOf(DataMetric item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, DataMetricList itemList) {
		getUntypedList().insertAll(index, itemList.getUntypedList());
	}

	public final void insertAt(int index, DataMetric item) {
		getUntypedList().insertAt(index, item);
	}

	public Iterator<DataMetric> iterator() {
		return this.toGeneric().iterator();
	}

	public final DataMetric last() {
		return Any_as_data_DataMetric.cast(getUntypedList().last());
	}

	public final int lastIndexOf(DataMetric item) {
		return this.lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(DataMetric item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Sized to the number of arguments and filled in argument order.
	 */
	public static DataMetricList of(DataMetric... values) {
		DataMetricList rest_items = new DataMetricList(values.length);
		for (DataMetric values_item : values) {
			rest_items.add(values_item);
		}
		return rest_items;
	}

	public final void set(int index, DataMetric item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Adds each element that is a DataMetric to a new list sized to the source length and skips
	 * the others. replace becomes true when at least one element was skipped. For a source of m1,
	 * "x", m2 the result holds m1 and m2 with replace true, and both the source and the flag go to
	 * shareWith.
	 */
	public static DataMetricList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		DataMetricList result = new DataMetricList(n);
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof DataMetric) {
				DataMetric metric = (DataMetric) item;
				result.add(metric);
			} else replace = true;
		}
		result.shareWith(list, replace);
		return result;
	}

	public final DataMetric single() {
		return Any_as_data_DataMetric.cast(getUntypedList().single());
	}

	public final DataMetricList slice(int start) {
		return this.slice(start, Integer.MAX_VALUE);
	}

	/**
	 * startRange and endRange turn start and end into concrete bounds for this list. The result is
	 * sized to endIndex - startIndex before addRange copies that range.
	 */
	public final DataMetricList slice(int start, int end) {
		UntypedList list = getUntypedList();
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		DataMetricList result = new DataMetricList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	public static final DataMetricList empty;

	public List<DataMetric> toGeneric() {
		return new GenericList<DataMetric>(this);
	}

	static class SortByMetric extends Comparer {
		public static final SortByMetric singleton = new SortByMetric();

		/**
		 * Compares metric names with StringFunction.compareTo and uses the component only to break
		 * ties. For example, a metric named createTableTime sorts before uploadTime whatever the
		 * components, while two uploadTime metrics are ordered by component.
		 */
		public int compare(Object object_x, Object object_y) {
			DataMetric x = Any_as_data_DataMetric.cast(object_x);
			DataMetric y = Any_as_data_DataMetric.cast(object_y);
			int c = StringFunction.compareTo(x.getMetric(), y.getMetric());
			return c != 0 ? c : StringFunction.compareTo(x.getComponent(), y.getComponent());
		}
	}
}
