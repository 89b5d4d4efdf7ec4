/*
 * Typed list of GeometryMultiPolygon values held in ListBase's untyped storage. add, get and set
 * forward to the untyped list; get casts the element back to GeometryMultiPolygon, and add returns
 * the list so calls chain. share builds a list of this type from any ListBase, copying only the
 * GeometryMultiPolygon elements across.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class GeometryMultiPolygonList extends ListBase {

	public GeometryMultiPolygonList() {
		// Default capacity of 4 elements.
		this(4);
	}

	public GeometryMultiPolygonList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeometryMultiPolygonList add(GeometryMultiPolygon arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeometryMultiPolygon get(int pos) {
		return Any_as_data_GeometryMultiPolygon.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeometryMultiPolygon arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeometryMultiPolygon into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeometryMultiPolygonList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// Capacity is the source length, enough when no element is dropped.
		GeometryMultiPolygonList to = new GeometryMultiPolygonList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GeometryMultiPolygon) {
				GeometryMultiPolygon typed = (GeometryMultiPolygon)value;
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
