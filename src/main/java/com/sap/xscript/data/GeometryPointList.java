/*
 * Typed list of GeometryPoint values over ListBase's untyped list. add, get and set forward to it;
 * get casts each stored element back to GeometryPoint, and add returns the list for chaining.
 * share converts any ListBase into this type, copying across only the GeometryPoint elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class GeometryPointList extends ListBase {

	public GeometryPointList() {
		// Room for 4 points by default.
		this(4);
	}

	public GeometryPointList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeometryPointList add(GeometryPoint arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeometryPoint get(int pos) {
		return Any_as_data_GeometryPoint.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeometryPoint arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeometryPoint into a new typed list. Elements of any other
	 * type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeometryPointList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// Capacity is the source length, the most points that can be copied.
		GeometryPointList to = new GeometryPointList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GeometryPoint) {
				GeometryPoint typed = (GeometryPoint)value;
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
