/*
 * Static-only checked downcast from Object to the nested CloudSyncProvider.TaskInProgress type, a
 * package-private helper that is never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_CloudSyncProvider_TaskInProgress {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CloudSyncProvider.TaskInProgress cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof CloudSyncProvider.TaskInProgress) {
      return (CloudSyncProvider.TaskInProgress)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.CloudSyncProvider.TaskInProgress");
  }

}
