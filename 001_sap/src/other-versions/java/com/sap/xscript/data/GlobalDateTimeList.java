/*
 * A typed list of GlobalDateTime values over the untyped storage that ListBase provides. Every
 * operation passes through getUntypedList(), and reads cast elements back with
 * Any_as_xscript_data_GlobalDateTime.cast. add, addAll, reverse and sort return this, so calls can
 * be chained. share copies any list's GlobalDateTime elements into a new list and links it to the
 * source through shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class GlobalDateTimeList extends ListBase implements Iterable<GlobalDateTime> {

	/**
	 * A single shared instance, built with Integer.MIN_VALUE as its capacity argument.
	 */
	public static final GlobalDateTimeList empty = new GlobalDateTimeList(Integer.MIN_VALUE);

	public GlobalDateTimeList() {
		// Starts with capacity 4.
		this(4);
	}

	public GlobalDateTimeList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GlobalDateTimeList add(GlobalDateTime arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GlobalDateTimeList addAll(GlobalDateTimeList list) {
		this.getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public GlobalDateTimeList copy() {
		// A new list over the whole range, through slice.
		return slice(0);
	}

	public GlobalDateTime first() {
		return Any_as_xscript_data_GlobalDateTime.cast(getUntypedList().first());
	}

	public GlobalDateTime get(int pos) {
		return Any_as_xscript_data_GlobalDateTime.cast(getUntypedList().get(pos));
	}

	public boolean includes(GlobalDateTime value) {
		return indexOf(value) != -1;
	}

	public int indexOf(GlobalDateTime value) {
		return indexOf(value, 0);
	}

	public int indexOf(GlobalDateTime value, int start) {
		return getUntypedList().indexOf(value, start);
	}

	public void insert(int index, GlobalDateTime value) {
		getUntypedList().insert(index, value);
	}

	public void insertAll(int index, GlobalDateTimeList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	@Override
	public Iterator<GlobalDateTime> iterator() {
		return toGeneric().iterator();
	}

	public GlobalDateTime last() {
		return Any_as_xscript_data_GlobalDateTime.cast(getUntypedList().last());
	}

	public int lastIndexOf(GlobalDateTime value) {
		// Passes Integer.MAX_VALUE as the start, so bounding it to the list is left to
		// UntypedList.
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(GlobalDateTime value, int start) {
		return getUntypedList().lastIndexOf(value, start);
	}

	public GlobalDateTime pop() {
		return Any_as_xscript_data_GlobalDateTime.cast(getUntypedList().pop());
	}

	public int push(GlobalDateTime value) {
		return getUntypedList().push(value);
	}

	public GlobalDateTimeList reverse() {
		getUntypedList().reverse();
		return this;
	}

	public void set(int pos, GlobalDateTime arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	public static GlobalDateTimeList share(List<GlobalDateTime> arg) {
		// Wraps the java.util.List and hands its untyped form to the ListBase overload.
		return share(new GenericList<GlobalDateTime>(arg).toAnyList());
	}

	public static GlobalDateTimeList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		GlobalDateTimeList to = new GlobalDateTimeList(len);
		boolean failed = false;
		// Elements that are not GlobalDateTime are skipped and failed is set, so the new list can
		// be shorter than the source; shareWith receives that flag.
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GlobalDateTime) {
				GlobalDateTime typed = (GlobalDateTime)value;
				to.add(typed);
			} else {
				failed = true;
			}
		}
		to.shareWith(arg, failed);
		return to;
	}

	public GlobalDateTime shift() {
		return Any_as_xscript_data_GlobalDateTime.cast(getUntypedList().shift());
	}

	public GlobalDateTimeList slice(int indexBegin) {
		return slice(indexBegin, Integer.MAX_VALUE);
	}

	public GlobalDateTimeList slice(int indexBegin, int indexEnd) {
		UntypedList untypedList = getUntypedList();
		// Both indexes are first mapped into range by UntypedList, and the new list gets exactly
		// indexEnd - indexBegin of capacity.
		indexBegin = untypedList.startRange(indexBegin);
		indexEnd = untypedList.endRange(indexEnd);
		GlobalDateTimeList result = new GlobalDateTimeList(indexEnd - indexBegin);
		result.getUntypedList().addRange(untypedList, indexBegin, indexEnd);
		return result;
	}

	public GlobalDateTimeList sort() {
		getUntypedList().sort();
		return this;
	}

	public List<GlobalDateTime> toGeneric() {
		// The generic view also backs iterator().
		return new GenericList<GlobalDateTime>(this);
	}

	public int unshift(GlobalDateTime arg_value) {
		return getUntypedList().unshift(arg_value);
	}
}
