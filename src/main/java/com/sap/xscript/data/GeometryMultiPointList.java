/*
 * Typed list of GeometryMultiPoint values over ListBase's untyped list. add, get and set forward
 * to it; get casts the stored element back to GeometryMultiPoint, and add returns the list for
 * chained calls. share makes a list of this type from any ListBase, keeping only its
 * GeometryMultiPoint elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class GeometryMultiPointList extends ListBase {

	public GeometryMultiPointList() {
		// Starts with room for 4 elements.
		this(4);
	}

	public GeometryMultiPointList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeometryMultiPointList add(GeometryMultiPoint arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeometryMultiPoint get(int pos) {
		return Any_as_data_GeometryMultiPoint.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeometryMultiPoint arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeometryMultiPoint into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeometryMultiPointList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// Sized to the source length, the upper bound on copied elements.
		GeometryMultiPointList to = new GeometryMultiPointList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GeometryMultiPoint) {
				GeometryMultiPoint typed = (GeometryMultiPoint)value;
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
