/*
 * Holds two atomic counters so concurrent upload workers can count failures without extra locking.
 * The getters return the shared counter objects themselves.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.AtomicInt;

/**
 * Failure counts of one upload, shared by all its pending requests and upload worker threads: a
 * network error stops the upload after the current pass, service errors are reported at the end.
 */
class UploadFailures {
   private AtomicInt networkErrors_ = new AtomicInt();
   private AtomicInt serviceErrors_ = new AtomicInt();

   public final AtomicInt getNetworkErrors() { return networkErrors_; }

   public final AtomicInt getServiceErrors() { return serviceErrors_; }

}
