/*
 * Marker interface with no members, implemented by ComplexValueList.
 */
package com.sap.xscript.data;

public interface ComplexValueOrList {
};
