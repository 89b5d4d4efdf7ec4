/*
 * A typed list of GeographyCollection over ListBase's untyped storage, with a default capacity of
 * 4. add returns the list for chaining, and get casts elements back. share builds a typed copy
 * from any ListBase and passes the source and a flag to shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class GeographyCollectionList extends ListBase {

	public GeographyCollectionList() {
		this(4);
	}

	public GeographyCollectionList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeographyCollectionList add(GeographyCollection arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeographyCollection get(int pos) {
		return Any_as_data_GeographyCollection.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeographyCollection arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeographyCollection into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeographyCollectionList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// The capacity is the source length, the most the new list can receive.
		GeographyCollectionList to = new GeographyCollectionList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			// For example, a source of [collection, point, collection] yields the two collections,
			// and failed becomes true.
			if (value instanceof GeographyCollection) {
				GeographyCollection typed = (GeographyCollection)value;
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
