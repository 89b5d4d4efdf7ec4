/*
 * Gives ListBase a typed front for association sets: add and set write straight into the untyped
 * list, with no check beyond the parameter type.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.ListBase;

/**
 * Element type here is LegacyAssociationSet; get casts each stored item back to that type.
 */
public class ListOfLegacyAssociationSet extends ListBase {
	public ListOfLegacyAssociationSet() {
		// With no capacity given, the list starts with room for 4 items.
		this(4);
	}
	
	public ListOfLegacyAssociationSet(int capacity) {
		super(capacity);
	}
	
	public final void add(LegacyAssociationSet item) {
		getUntypedList().add(item);
	}
	
	public final LegacyAssociationSet get(int index) {
		return Any_as_csdl_LegacyAssociationSet.cast(getUntypedList().get(index));
	}
	
	public final void set(int index, LegacyAssociationSet item) {
		getUntypedList().set(index, item);
	}
	
	/**
	 * Shared instance built with the Integer.MIN_VALUE capacity marker, like the empty instances
	 * of the map and list types in this package.
	 */
	public static final ListOfLegacyAssociationSet empty = new ListOfLegacyAssociationSet(Integer.MIN_VALUE);
}
