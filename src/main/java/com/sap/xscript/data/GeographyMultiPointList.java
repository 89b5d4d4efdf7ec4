package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

/**
 * A typed list of GeographyMultiPoint over ListBase's untyped storage, with a default capacity of
 * 4. add returns the list for chaining, get casts elements back, and share makes a typed copy of
 * any ListBase.
 */
public class GeographyMultiPointList extends ListBase {

	public GeographyMultiPointList() {
		this(4);
	}

	public GeographyMultiPointList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeographyMultiPointList add(GeographyMultiPoint arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeographyMultiPoint get(int pos) {
		return Any_as_data_GeographyMultiPoint.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeographyMultiPoint arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeographyMultiPoint into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeographyMultiPointList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// The capacity is the source length, the most the new list can receive.
		GeographyMultiPointList to = new GeographyMultiPointList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			// For example, [multiPoint, point, multiPoint] yields two elements, and failed becomes
			// true.
			if (value instanceof GeographyMultiPoint) {
				GeographyMultiPoint typed = (GeographyMultiPoint)value;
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
