/*
 * Typed list of GeometryPolygon values kept in ListBase's untyped storage. add, get and set
 * forward to the untyped list; get casts the element back to GeometryPolygon, and add returns this
 * list for chaining. share makes a list of this type from any ListBase, keeping only
 * GeometryPolygon elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class GeometryPolygonList extends ListBase {

	public GeometryPolygonList() {
		// Default capacity of 4 polygons.
		this(4);
	}

	public GeometryPolygonList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeometryPolygonList add(GeometryPolygon arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeometryPolygon get(int pos) {
		return Any_as_data_GeometryPolygon.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeometryPolygon arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeometryPolygon into a new typed list. Elements of any other
	 * type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeometryPolygonList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// Sized to the source length, enough if every element is kept.
		GeometryPolygonList to = new GeometryPolygonList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GeometryPolygon) {
				GeometryPolygon typed = (GeometryPolygon)value;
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
