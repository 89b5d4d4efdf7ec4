/*
 * Typed list of GeometryMultiLineString values held in the untyped storage that ListBase provides.
 * add, get and set forward to the untyped list; get casts the element at a position back to
 * GeometryMultiLineString, and add returns this list so additions chain. share turns any ListBase
 * into this type by copying only the GeometryMultiLineString elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class GeometryMultiLineStringList extends ListBase {

	public GeometryMultiLineStringList() {
		// Default initial capacity of 4 elements.
		this(4);
	}

	public GeometryMultiLineStringList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeometryMultiLineStringList add(GeometryMultiLineString arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeometryMultiLineString get(int pos) {
		return Any_as_data_GeometryMultiLineString.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeometryMultiLineString arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeometryMultiLineString into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeometryMultiLineStringList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// Capacity matches the source length, enough even when every element is kept.
		GeometryMultiLineStringList to = new GeometryMultiLineStringList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GeometryMultiLineString) {
				GeometryMultiLineString typed = (GeometryMultiLineString)value;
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
