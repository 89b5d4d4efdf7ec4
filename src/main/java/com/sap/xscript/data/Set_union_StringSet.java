/*
 * Builds the union in a copy of value, adding all of other.
 */
package com.sap.xscript.data;

abstract class Set_union_StringSet {

	public static StringSet call(StringSet value, StringSet other) {
		StringSet result = value.copy();
		result.addAll(other);
		return result;
	}

}
// class Set_union_StringSet
