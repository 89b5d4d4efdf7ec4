/*
 * Typed list of GeometryLineString values over ListBase's untyped list. add, set and get forward
 * to that list; get casts each element back on read, and add returns this list for chaining. share
 * copies the GeometryLineString elements of any ListBase into a fresh list of this type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class GeometryLineStringList extends ListBase {

	public GeometryLineStringList() {
		// A new list starts with room for 4 line strings.
		this(4);
	}

	public GeometryLineStringList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeometryLineStringList add(GeometryLineString arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeometryLineString get(int pos) {
		return Any_as_data_GeometryLineString.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeometryLineString arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeometryLineString into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeometryLineStringList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// Sized to the whole source, since at most every element is kept.
		GeometryLineStringList to = new GeometryLineStringList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GeometryLineString) {
				GeometryLineString typed = (GeometryLineString)value;
				to.add(typed);
			} else {
				failed = true;
			}
		}
		// Runs after the loop, so `failed` covers every element.
		to.shareWith(arg, failed);
		return to;
	}
}
