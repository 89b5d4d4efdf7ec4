/*
 * Two sort directions, ascending and descending, with no numeric codes attached.
 */
package com.sap.xscript.data;

public enum SortOrder {
  ASCENDING,
  DESCENDING
}
