/*
 * A typed list of DataSchema built on ListBase's untyped list, where every read casts back through
 * Any_as_data_DataSchema. It supplies a comparer that orders schemas by namespace, and sorted
 * applies sort to a copy. share and from convert other lists and keep only their DataSchema items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataSchemaList extends ListBase implements Iterable<DataSchema>  {

	/**
	 * Passes the Integer.MIN_VALUE sentinel to ListBase, in the same way as the other typed lists'
	 * `empty`.
	 */
	public static final DataSchemaList empty = new DataSchemaList(Integer.MIN_VALUE);

	public DataSchemaList() {
		this(4);
	}

	public DataSchemaList(int capacity) {
		super(capacity);
	}

	public final void add(DataSchema item) {
		getUntypedList().add(item);
	}

	public final void addAll(DataSchemaList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final DataSchemaList addThis(DataSchema item) {
		add(item);
		return this;
	}

	public final DataSchemaList copy() {
		return this.slice(0);
	}

	/**
	 * The starting capacity is capped at 4, yet every schema whose predicate returns true is still
	 * added, in the original order.
	 */
	public final DataSchemaList filter(Function1<DataSchema, Boolean> predicate) {
		DataSchemaList result;
		int n = length();
		if(n > 4)
			n = 4;
		result = new DataSchemaList(n);
		DataSchemaList item_list = this;
		int item_count = item_list.length();
		for(int item_index = 0; item_index < item_count; ++item_index) {
			DataSchema item = item_list.get(item_index);
			if(predicate.call(item))
				result.add(item);
		}
		return result;
	}

	public final DataSchema first() {
		return Any_as_data_DataSchema.cast(getUntypedList().first());
	}

	/**
	 * Wraps the Java list in a GenericList, converts it with toAnyList, and passes the result
	 * through share.
	 */
	public static DataSchemaList from(List<DataSchema> list) {
		return share((new GenericList<DataSchema>(list)).toAnyList());
	}

	public final DataSchema get(int index) {
		UntypedList untyped;
		untyped = getUntypedList();
		Object value_1_at = untyped.get(index);
		DataSchema value_1;
		value_1 = Any_as_data_DataSchema.cast(value_1_at);
		return value_1;
	}

	/**
	 * Overridden to return the shared namespace comparer defined below.
	 */
	@Override
	public Comparer getComparer() {
		return SortBy.singleton;
	}

	public final boolean includes(DataSchema item) {
		boolean result;
		result = indexOf(item) != -1;
		return result;
	}

	public final int indexOf(DataSchema item) {
		return indexOf(item, 0);
	}

	public final int indexOf(DataSchema item, int start) {
		int result;
		result = getUntypedList().indexOf(item, start);
		return result;
	}

	public final void insertAll(int index, DataSchemaList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, DataSchema item) {
		getUntypedList().insertAt(index, item);
	}

	@Override
	public Iterator<DataSchema> iterator() {
		List<DataSchema> list;
		list = toGeneric();
		Iterator<DataSchema> iterator;
		iterator = list.iterator();
		return iterator;
	}

	public final DataSchema last() {
		return Any_as_data_DataSchema.cast(getUntypedList().last());
	}

	public final int lastIndexOf(DataSchema item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(DataSchema item, int start) {
		int result;
		result = getUntypedList().lastIndexOf(item, start);
		return result;
	}

	public static DataSchemaList of(DataSchema... items) {
		DataSchemaList rest_items;
		int rest_count = items.length;
		rest_items = new DataSchemaList(rest_count);
		{
			DataSchema items_item;
			for(DataSchema item : items) {
				items_item = item;
				rest_items.add(items_item);
			}
		}
		return rest_items;
	}

	public final void set(int index, DataSchema item) {
		UntypedList untyped;
		untyped = getUntypedList();
		untyped.set(index, item);
	}

	/**
	 * Copies each DataSchema from the source into a new list and sets `replace` when any item has
	 * another type. Example: two schemas and one null give two schemas and replace = true.
	 */
	public static DataSchemaList share(ListBase list) {
		UntypedList items;
		items = list.getUntypedList();
		int n = items.length();
		DataSchemaList result;
		result = new DataSchemaList(n);
		boolean replace = false;
		for(int i = 0; i < n; ++i) {
			Object item_at = items.get(i);
			if(item_at instanceof DataSchema)  {
				DataSchema item;
				item = (DataSchema)item_at;
				result.add(item);
			}
			else
				replace = true;
		}
		result.shareWith(list, replace);
		return result;
	}

	public final DataSchema single() {
		return Any_as_data_DataSchema.cast(getUntypedList().single());
	}

	/**
	 * Passes Integer.MAX_VALUE as the end and leaves the bounding to endRange.
	 */
	public final DataSchemaList slice(int start) {
		DataSchemaList result;
		result = slice(start, Integer.MAX_VALUE);
		return result;
	}

	/**
	 * startRange and endRange turn the requested bounds into the indexes actually used, and the
	 * result is sized to exactly endIndex - startIndex.
	 */
	public final DataSchemaList slice(int start, int end) {
		DataSchemaList result;
		UntypedList list;
		list = getUntypedList();
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		result = new DataSchemaList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	/**
	 * Sorts a copy made by copy(), so this list keeps its order.
	 */
	public DataSchemaList sorted() {
		DataSchemaList result;
		result = copy();
		result.sort();
		return result;
	}

	public List<DataSchema> toGeneric() {
		List<DataSchema> result;
		result = new GenericList<DataSchema>(this);
		return result;
	}

	/**
	 * Compares namespaces with StringFunction.compareTo, so two schemas with the same namespace
	 * but different aliases compare as 0.
	 */
	static class SortBy extends Comparer {

		public static final SortBy singleton = new SortBy();

		@Override
		public int compare(Object left, Object right) {
			DataSchema x;
			x = Any_as_data_DataSchema.cast(left);
			DataSchema y;
			y = Any_as_data_DataSchema.cast(right);
			int result;
			result = StringFunction.compareTo(x.getNamespace(), y.getNamespace());
			return result;
		}
	}
}
