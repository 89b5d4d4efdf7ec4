/*
 * A typed list of GeometryValue over the untyped storage that ListBase provides. Each method
 * delegates to getUntypedList(), and reads cast results back with Any_as_data_GeometryValue.cast.
 * Insertion goes through insertAt, and share builds a typed copy of another list whose link to its
 * source is recorded by shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class GeometryValueList extends ListBase implements Iterable<GeometryValue> {

	/**
	 * A single shared instance, built with Integer.MIN_VALUE as its capacity argument.
	 */
	public static final GeometryValueList empty = new GeometryValueList(Integer.MIN_VALUE);

	public GeometryValueList() {
		// Starts with capacity 4.
		this(4);
	}

	public GeometryValueList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeometryValueList add(GeometryValue arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeometryValueList addAll(GeometryValueList list) {
		this.getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public GeometryValueList copy() {
		// A new list over the whole range, through slice.
		return slice(0);
	}

	public GeometryValue first() {
		return Any_as_data_GeometryValue.cast(getUntypedList().first());
	}

	public GeometryValue get(int pos) {
		return Any_as_data_GeometryValue.cast(getUntypedList().get(pos));
	}

	public boolean includes(GeometryValue value) {
		return indexOf(value) != -1;
	}

	public int indexOf(GeometryValue value) {
		return indexOf(value, 0);
	}

	public int indexOf(GeometryValue value, int start) {
		return getUntypedList().indexOf(value, start);
	}

	public void insertAt(int index, GeometryValue value) {
		getUntypedList().insertAt(index, value);
	}

	public void insertAll(int index, GeometryValueList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	@Override
	public Iterator<GeometryValue> iterator() {
		return toGeneric().iterator();
	}

	public GeometryValue last() {
		return Any_as_data_GeometryValue.cast(getUntypedList().last());
	}

	public int lastIndexOf(GeometryValue value) {
		// Starts at Integer.MAX_VALUE and leaves bounding it to UntypedList.
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(GeometryValue value, int start) {
		return getUntypedList().lastIndexOf(value, start);
	}

	public GeometryValue pop() {
		return Any_as_data_GeometryValue.cast(getUntypedList().pop());
	}

	public int push(GeometryValue value) {
		return getUntypedList().push(value);
	}

	public void set(int pos, GeometryValue arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	public static GeometryValueList share(List<GeometryValue> arg) {
		// Converts the java.util.List to its untyped form and reuses the ListBase overload.
		return share(new GenericList<GeometryValue>(arg).toAnyList());
	}

	public static GeometryValueList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		GeometryValueList to = new GeometryValueList(len);
		boolean failed = false;
		// Elements that are not GeometryValue are left out and failed is set; shareWith gets that
		// flag.
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GeometryValue) {
				GeometryValue typed = (GeometryValue)value;
				to.add(typed);
			} else {
				failed = true;
			}
		}
		to.shareWith(arg, failed);
		return to;
	}

	public GeometryValue shift() {
		return Any_as_data_GeometryValue.cast(getUntypedList().shift());
	}

	public GeometryValueList slice(int indexBegin) {
		return slice(indexBegin, Integer.MAX_VALUE);
	}

	public GeometryValueList slice(int indexBegin, int indexEnd) {
		UntypedList untypedList = getUntypedList();
		// Indexes are mapped into range before the result is sized to indexEnd - indexBegin.
		indexBegin = untypedList.startRange(indexBegin);
		indexEnd = untypedList.endRange(indexEnd);
		GeometryValueList result = new GeometryValueList(indexEnd - indexBegin);
		result.getUntypedList().addRange(untypedList, indexBegin, indexEnd);
		return result;
	}

	public List<GeometryValue> toGeneric() {
		return new GenericList<GeometryValue>(this);
	}

	public int unshift(GeometryValue arg_value) {
		// Inserts at index 0 and returns the new length, so a list of 3 gives back 4.
		getUntypedList().insertAt(0, arg_value);
		return length();
	}
}
