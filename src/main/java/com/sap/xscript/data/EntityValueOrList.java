/*
 * Marker interface with no members; EntityValueList implements it.
 */
package com.sap.xscript.data;

public interface EntityValueOrList {
}
