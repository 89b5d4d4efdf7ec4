/*
 * Declares one no-argument callback, onMetadataChange, for implementers to receive metadata change
 * notices.
 */
package com.sap.xscript.data;

public interface MetadataListener {
  void onMetadataChange();
}
