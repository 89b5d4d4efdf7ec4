/*
 * Holds a DataNetworkException in a volatile field, so a value set on one thread is visible to
 * other threads.
 */
package com.sap.xscript.data;

class StreamDownloadError {
   private volatile DataNetworkException networkError_;

   public final DataNetworkException getNetworkError() { return networkError_; }

   public final void setNetworkError(DataNetworkException value) { networkError_ = value; }

}
