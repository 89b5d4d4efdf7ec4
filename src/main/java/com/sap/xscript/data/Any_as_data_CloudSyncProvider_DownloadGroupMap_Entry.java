/*
 * Static-only checked downcast from Object to the doubly nested
 * CloudSyncProvider.DownloadGroupMap.Entry type, a package-private helper that is never
 * instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CloudSyncProvider.DownloadGroupMap.Entry cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof CloudSyncProvider.DownloadGroupMap.Entry) {
      return (CloudSyncProvider.DownloadGroupMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.CloudSyncProvider.DownloadGroupMap.Entry");
  }

}
