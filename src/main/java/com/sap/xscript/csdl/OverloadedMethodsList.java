/*
 * Gives ListBase a typed list of DataMethodList elements. Writes put items straight into the
 * untyped list, reads cast them back through Any_as_data_DataMethodList, and iteration goes
 * through a GenericList view from toGeneric. Ranged copies use startRange and endRange to turn the
 * requested bounds into indexes. share builds a typed list from any ListBase by keeping only its
 * DataMethodList items.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.DataMethodList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

class OverloadedMethodsList extends ListBase implements Iterable<DataMethodList> {
	public OverloadedMethodsList() {
		// With no capacity given, the list starts with room for 4 items.
		this(4);
	}
	
	public OverloadedMethodsList(int capacity) {
		super(capacity);
	}
	
	public final void add(DataMethodList item) {
		getUntypedList().add(item);
	}
	
	public final void addAll(OverloadedMethodsList list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	public final OverloadedMethodsList addThis(DataMethodList item) {
		add(item);
		return this;
	}
	
	/**
	 * copy is slice(0), so it takes everything from index 0 to the end.
	 */
	public final OverloadedMethodsList copy() {
		return slice(0);
	}
	
	public final OverloadedMethodsList filter(Function1<DataMethodList, Boolean> predicate) {
		// The result capacity is the length capped at 4, so 2 items presize 2 and 50 items presize
		// 4. Only accepted items are added, in their original order.
		int n = length();
		if (n > 4) {
			n = 4;
		}
		OverloadedMethodsList result = new OverloadedMethodsList(n);
		OverloadedMethodsList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			DataMethodList item = item_list.get(item_index);
			if (predicate.call(item).booleanValue()) {
				result.add(item);
			}
		}
		return result;
	}
	
	public final DataMethodList first() {
		return Any_as_data_DataMethodList.cast(getUntypedList().first());
	}
	
	public static OverloadedMethodsList from(List<DataMethodList> list) {
		return OverloadedMethodsList.share((new GenericList<DataMethodList>(list)).toAnyList());
	}
	
	public final DataMethodList get(int index) {
		return Any_as_data_DataMethodList.cast(getUntypedList().get(index));
	}
	
	public final boolean includes(DataMethodList item) {
		// Reports whether indexOf, searching from position 0, returns anything other than -1.
		return indexOf(item) != -1;
	}
	
	public final int indexOf(DataMethodList item) {
		return indexOf(item, 0);
	}
	
	public final int indexOf(DataMethodList item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, OverloadedMethodsList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, DataMethodList item) {
		getUntypedList().insertAt(index, item);
	}
	
	@Override
	public Iterator<DataMethodList> iterator() {
		// Each call builds a new GenericList view and returns that view's iterator.
		return toGeneric().iterator();
	}
	
	public final DataMethodList last() {
		return Any_as_data_DataMethodList.cast(getUntypedList().last());
	}
	
	public final int lastIndexOf(DataMethodList item) {
		// Integer.MAX_VALUE as the start places no lower limit on where UntypedList.lastIndexOf
		// may begin.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}
	
	public final int lastIndexOf(DataMethodList item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public static OverloadedMethodsList of(DataMethodList... items) {
		// Presized to the argument count, with the items added in argument order; calling with no
		// arguments gives an empty list.
		OverloadedMethodsList rest_items = new OverloadedMethodsList(items.length);
		for (DataMethodList items_item : items) {
			rest_items.add(items_item);
		}
		return rest_items;
	}
	
	public final void set(int index, DataMethodList item) {
		getUntypedList().set(index, item);
	}
	
	public static OverloadedMethodsList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		OverloadedMethodsList result = new OverloadedMethodsList(n);
		// replace turns true when any source item is not a DataMethodList, and such items are left
		// out. So [m1, 5, m2] gives [m1, m2] with replace true, and both the source and the flag
		// go to shareWith.
		boolean replace = false;
		for (int i = 0; i < n; ++i) {
			Object item = items.get(i);
			if (item instanceof DataMethodList) {
				DataMethodList typedItem = (DataMethodList) item;
				result.add(typedItem);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}
	
	public final DataMethodList single() {
		return Any_as_data_DataMethodList.cast(getUntypedList().single());
	}
	
	public final OverloadedMethodsList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}
	
	public final OverloadedMethodsList slice(int start, int end) {
		UntypedList list = getUntypedList();
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		// Presized to endIndex - startIndex, after which addRange copies exactly that span from
		// this list.
		OverloadedMethodsList result = new OverloadedMethodsList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}
	
	public List<DataMethodList> toGeneric() {
		return new GenericList<DataMethodList>(this);
	}
	
	/**
	 * Shared instance created with the Integer.MIN_VALUE capacity marker used by the other empty
	 * instances in this package.
	 */
	public final static OverloadedMethodsList empty = new OverloadedMethodsList(Integer.MIN_VALUE);
}
