/*
 * Narrows an Object to SyncEvent, returning it unchanged on a match and throwing CastException
 * naming SyncEvent on any mismatch.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SyncEvent {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SyncEvent cast(Object value) {
    if (value instanceof SyncEvent) {
      return (SyncEvent)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SyncEvent");
  }

}
