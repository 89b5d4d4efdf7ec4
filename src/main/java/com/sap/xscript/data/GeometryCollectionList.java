/*
 * Typed list of GeometryCollection values kept in ListBase's untyped storage. add, get and set
 * pass straight to the untyped list; get casts the stored element back, and add returns the list
 * so calls can be chained. share is how any other ListBase becomes this type, keeping only the
 * matching elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class GeometryCollectionList extends ListBase {

	public GeometryCollectionList() {
		// Default room for 4 elements.
		this(4);
	}

	public GeometryCollectionList(int arg_initialCapacity) {
		super(arg_initialCapacity);
	}

	public GeometryCollectionList add(GeometryCollection arg_value) {
		this.getUntypedList().add(arg_value);
		return this;
	}

	public GeometryCollection get(int pos) {
		return Any_as_data_GeometryCollection.cast(getUntypedList().get(pos));
	}

	public void set(int pos, GeometryCollection arg_value) {
		getUntypedList().set(pos, arg_value);
	}

	/**
	 * Copies every element that is a GeometryCollection into a new typed list. Elements of any
	 * other type are left out, and the flag tells shareWith that at least one was dropped.
	 */
	public static GeometryCollectionList share(ListBase arg) {
		UntypedList from = arg.getUntypedList();
		int len = from.length();
		// Capacity equals the source length, the most elements that can be copied.
		GeometryCollectionList to = new GeometryCollectionList(len);
		boolean failed = false;
		for (int i = 0; i < len; ++i) {
			Object value = from.get(i);
			if (value instanceof GeometryCollection) {
				GeometryCollection typed = (GeometryCollection)value;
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
