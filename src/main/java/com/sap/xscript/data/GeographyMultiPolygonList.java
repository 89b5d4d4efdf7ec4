package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

/**
 * A typed list of GeographyMultiPolygon over ListBase's untyped storage, with a default capacity
 * of 4. add returns the list for chaining, get casts elements back, and share makes a typed copy
 * of any ListBase.
 */
public class GeographyMultiPolygonList extends ListBase {

	public GeographyMultiPolygonList() {
		this(4);
	}

	public GeographyMultiPolygonList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeographyMultiPolygonList add(GeographyMultiPolygon arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeographyMultiPolygon get(int pos) {
		return Any_as_data_GeographyMultiPolygon.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeographyMultiPolygon arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeographyMultiPolygon into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeographyMultiPolygonList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// The capacity is the source length, the most the new list can receive.
		GeographyMultiPolygonList to = new GeographyMultiPolygonList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			// For example, [polygon, multiPolygon] keeps only the multi polygon, and failed
			// becomes true.
			if (value instanceof GeographyMultiPolygon) {
				GeographyMultiPolygon typed = (GeographyMultiPolygon)value;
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
