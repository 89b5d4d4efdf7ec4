package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

/**
 * A typed list of GeographyLineString over ListBase's untyped storage, with a default capacity of
 * 4. add returns the list for chaining, get casts elements back, and share makes a typed copy of
 * any ListBase.
 */
public class GeographyLineStringList extends ListBase {

	public GeographyLineStringList() {
		this(4);
	}

	public GeographyLineStringList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeographyLineStringList add(GeographyLineString arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeographyLineString get(int pos) {
		return Any_as_data_GeographyLineString.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeographyLineString arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeographyLineString into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeographyLineStringList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// The capacity is the source length, the most the new list can hold.
		GeographyLineStringList to = new GeographyLineStringList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			// For example, [lineString, polygon] yields one element, and failed becomes true.
			if (value instanceof GeographyLineString) {
				GeographyLineString typed = (GeographyLineString)value;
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
