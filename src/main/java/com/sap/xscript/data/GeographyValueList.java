/*
 * A typed list of GeographyValue over ListBase's untyped storage. Each method delegates to
 * UntypedList and casts results back through Any_as_data_GeographyValue. The list connects to
 * java.util in two ways: iterator and toGeneric wrap it in a GenericList, and share(List) converts
 * a Java list with GenericList.toAnyList before making the typed copy. copy and the one-argument
 * slice both reduce to slice(begin, end), which normalizes its bounds before copying.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class GeographyValueList extends ListBase implements Iterable<GeographyValue> {

	/**
	 * Shared instance built with Integer.MIN_VALUE as its capacity argument, unlike any size a
	 * caller would pass.
	 */
	public static final GeographyValueList empty = new GeographyValueList(Integer.MIN_VALUE);

	public GeographyValueList() {
		// When no capacity is given, the list starts with room for 4 elements.
		this(4);
	}

	public GeographyValueList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeographyValueList add(GeographyValue arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeographyValueList addAll(GeographyValueList list) {
		// The other list's elements are appended at the end in their order, and this list is
		// returned for chaining.
		this.getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public GeographyValueList copy() {
		// The copy is a new list with every element, while the elements themselves are shared.
		return slice(0);
	}

	public GeographyValue first() {
		return Any_as_data_GeographyValue.cast(getUntypedList().first());
	}

	public GeographyValue get(int pos) {
		return Any_as_data_GeographyValue.cast(getUntypedList().get(pos));
	}

	public boolean includes(GeographyValue value) {
		// Relies on indexOf returning -1 when the value is absent.
		return indexOf(value) != -1;
	}

	public int indexOf(GeographyValue value) {
		// The search starts at index 0, so this finds the first match.
		return indexOf(value, 0);
	}

	public int indexOf(GeographyValue value, int start) {
		return getUntypedList().indexOf(value, start);
	}

	public void insertAt(int index, GeographyValue value) {
		getUntypedList().insertAt(index, value);
	}

	public void insertAll(int index, GeographyValueList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	@Override
	public Iterator<GeographyValue> iterator() {
		// Each call wraps this list in a new GenericList view and iterates that.
		return toGeneric().iterator();
	}

	public GeographyValue last() {
		return Any_as_data_GeographyValue.cast(getUntypedList().last());
	}

	public int lastIndexOf(GeographyValue value) {
		// Integer.MAX_VALUE as the start lets the search begin from the last element, whatever the
		// length.
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(GeographyValue value, int start) {
		return getUntypedList().lastIndexOf(value, start);
	}

	public GeographyValue pop() {
		return Any_as_data_GeographyValue.cast(getUntypedList().pop());
	}

	public int push(GeographyValue value) {
		return getUntypedList().push(value);
	}

	public void set(int pos, GeographyValue arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	public static GeographyValueList share(List<GeographyValue> arg) {
		// The Java list goes through GenericList.toAnyList, so it takes the same filtering path as
		// the ListBase overload.
		return share(new GenericList<GeographyValue>(arg).toAnyList());
	}

	/**
	 * Copies every element that is a GeographyValue into a new typed list. Elements of any other
	 * type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeographyValueList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// The capacity is the source length, the most the new list can receive.
		GeographyValueList to = new GeographyValueList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			// Every geography subclass passes this test. For example, [point, polygon, "x"] yields
			// two elements, and failed becomes true.
			if (value instanceof GeographyValue) {
				GeographyValue typed = (GeographyValue)value;
				to.add(typed);
			} else {
				failed = true;
			}
		}
		// Runs after the loop, so `failed` covers every element.
		to.shareWith(arg, failed);
		return to;
	}

	public GeographyValue shift() {
		return Any_as_data_GeographyValue.cast(getUntypedList().shift());
	}

	public GeographyValueList slice(int indexBegin) {
		// Integer.MAX_VALUE means "to the end"; endRange brings it within the list.
		return slice(indexBegin, Integer.MAX_VALUE);
	}

	public GeographyValueList slice(int indexBegin, int indexEnd) {
		UntypedList untypedList = getUntypedList();
		// Both bounds are normalized before the capacity is computed from their difference.
		indexBegin = untypedList.startRange(indexBegin);
		indexEnd = untypedList.endRange(indexEnd);
		// The capacity equals the number of elements copied. For example, on a 5-element list,
		// slice(1, 3) copies the elements at indexes 1 and 2.
		GeographyValueList result = new GeographyValueList(indexEnd - indexBegin);
		result.getUntypedList().addRange(untypedList, indexBegin, indexEnd);
		return result;
	}

	public List<GeographyValue> toGeneric() {
		// This wraps the list rather than copying it into a new ArrayList.
		return new GenericList<GeographyValue>(this);
	}

	public int unshift(GeographyValue arg_value) {
		// The value goes in at the front, and the returned count is the length after insertion,
		// e.g. 3 after unshift on a 2-element list.
		getUntypedList().insertAt(0, arg_value);
		return length();
	}
}
