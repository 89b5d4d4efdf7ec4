/*
 * Static-only checked downcast from Object to the doubly nested
 * CloudSyncProvider.DownloadPhaseMap.Entry type, a package-private helper that is never
 * instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CloudSyncProvider.DownloadPhaseMap.Entry cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof CloudSyncProvider.DownloadPhaseMap.Entry) {
      return (CloudSyncProvider.DownloadPhaseMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.CloudSyncProvider.DownloadPhaseMap.Entry");
  }

}
