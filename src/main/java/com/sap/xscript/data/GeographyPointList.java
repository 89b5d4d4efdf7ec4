package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

/**
 * A typed list of GeographyPoint over ListBase's untyped storage, with a default capacity of 4.
 * add returns the list for chaining, get casts elements back, and share makes a typed copy of any
 * ListBase.
 */
public class GeographyPointList extends ListBase {

	public GeographyPointList() {
		this(4);
	}

	public GeographyPointList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeographyPointList add(GeographyPoint arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeographyPoint get(int pos) {
		return Any_as_data_GeographyPoint.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeographyPoint arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeographyPoint into a new typed list. Elements of any other
	 * type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeographyPointList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// The capacity is the source length, the most the new list can receive.
		GeographyPointList to = new GeographyPointList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			// For example, [point, null] yields one point, because null fails instanceof, and
			// failed becomes true.
			if (value instanceof GeographyPoint) {
				GeographyPoint typed = (GeographyPoint)value;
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
