package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

/**
 * A typed list of GeographyMultiLineString over ListBase's untyped storage, with a default
 * capacity of 4. add returns the list for chaining, get casts elements back, and share makes a
 * typed copy of any ListBase, keeping only matching elements.
 */
public class GeographyMultiLineStringList extends ListBase {

	public GeographyMultiLineStringList() {
		this(4);
	}

	public GeographyMultiLineStringList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeographyMultiLineStringList add(GeographyMultiLineString arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeographyMultiLineString get(int pos) {
		return Any_as_data_GeographyMultiLineString.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeographyMultiLineString arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeographyMultiLineString into a new typed list. Elements of
	 * any other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeographyMultiLineStringList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// The capacity is the source length, since at most every element is copied.
		GeographyMultiLineStringList to = new GeographyMultiLineStringList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			// For example, [multiLineString, lineString] keeps only the first, because a
			// GeographyLineString is a different class, and failed becomes true.
			if (value instanceof GeographyMultiLineString) {
				GeographyMultiLineString typed = (GeographyMultiLineString)value;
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
