/*
 * Runs upload work on a background thread. start hands the worker to ThreadStart.inBackground, and
 * run then installs the saved session cookies and headers into the online provider. It takes items
 * from the shared work queue and sends each one through the OfflineRequestQueue. Every dequeued
 * request has its done semaphore released even when the upload throws a RuntimeException. Each
 * getter checks its field through CheckProperty.isDefined, so all six setters belong before start.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ThreadStart;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHeaders;

/**
 * Worker that takes items from the upload work queue until it dequeues null: a PendingRequest is
 * sent alone, a PendingRequestList as one batch. Each request's done semaphore is released when
 * its outcome is known. The worker sends with the session cookies and headers it was given and
 * keeps those it ends with; its own done semaphore is released when it exits.
 */
class UploadWorkerThread implements Runnable {
   private BinarySemaphore doneSemaphore_;
   private CloudSyncProvider offlineProvider_;
   private OfflineRequestQueue requestQueue_;
   private BlockingQueue workQueue_;
   private HttpCookies savedCookies_;
   private HttpHeaders savedHeaders_;

   private final BinarySemaphore getDoneSemaphore() { return CheckProperty.isDefined(this, "doneSemaphore", doneSemaphore_); }

   private final CloudSyncProvider getOfflineProvider() { return CheckProperty.isDefined(this, "offlineProvider", offlineProvider_); }

   private final OfflineRequestQueue getRequestQueue() { return CheckProperty.isDefined(this, "requestQueue", requestQueue_); }

   public final HttpCookies getSavedCookies() { return CheckProperty.isDefined(this, "savedCookies", savedCookies_); }

   public final HttpHeaders getSavedHeaders() { return CheckProperty.isDefined(this, "savedHeaders", savedHeaders_); }

   private final BlockingQueue getWorkQueue() { return CheckProperty.isDefined(this, "workQueue", workQueue_); }

   public void run() {
      CloudSyncProvider offlineProvider = getOfflineProvider();
      OnlineODataProvider onlineProvider = offlineProvider.getOnlineProvider();
      OfflineRequestQueue requestQueue = getRequestQueue();
      BlockingQueue workQueue = getWorkQueue();
      try {
         // The session state is per thread, so this thread starts from the saved state.
         onlineProvider.getSessionCookies().clear();
         onlineProvider.getSessionCookies().addAll(getSavedCookies());
         onlineProvider.getSessionHeaders().clear();
         onlineProvider.getSessionHeaders().addAll(getSavedHeaders());
         while (true) {
            // Items come from a queue shared with the producing code, and that code stops this
            // worker by enqueuing null.
            Object work = workQueue.dequeue();
            // A null item is the stop signal and ends the loop.
            if (work == null) {
               break;
            }
            if (work instanceof PendingRequestList) {
               PendingRequestList requests = (PendingRequestList) work;
               try {
                  requestQueue.uploadBatch(requests);
               } catch (RuntimeException error) {
                  offlineProvider.getLogger().error("UploadWorkerThread: Unexpected Error!", error, true);
               }
               // Each request in the batch carries its own done semaphore, so every one is
               // released, not only the first.
               int request_count = requests.length();
               for (int request_index = 0; request_index < request_count; request_index++) {
                  requests.get(request_index).getDoneSemaphore().release();
               }
            } else {
               PendingRequest request = Any_as_data_PendingRequest.cast(work);
               try {
                  requestQueue.uploadOne(request);
               } catch (RuntimeException error) {
                  offlineProvider.getLogger().error("UploadWorkerThread: Unexpected Error!", error, true);
               }
               // Released after uploadOne returns or after its error has been logged.
               request.getDoneSemaphore().release();
            }
         }
      } finally {
         // The session state this thread ended with is kept, then the waiter is released.
         setSavedCookies(onlineProvider.getSessionCookies().copy());
         setSavedHeaders(onlineProvider.getSessionHeaders().copy());
         getDoneSemaphore().release();
      }
   }

   public final void setDoneSemaphore(BinarySemaphore value) { doneSemaphore_ = value; }

   public final void setOfflineProvider(CloudSyncProvider value) { offlineProvider_ = value; }

   public final void setRequestQueue(OfflineRequestQueue value) { requestQueue_ = value; }

   public final void setSavedCookies(HttpCookies value) { savedCookies_ = value; }

   public final void setSavedHeaders(HttpHeaders value) { savedHeaders_ = value; }

   public final void setWorkQueue(BlockingQueue value) { workQueue_ = value; }

   /**
    * run executes through ThreadStart.inBackground, so every setter must be called before this.
    */
   public void start() {
      ThreadStart.inBackground(this);
   }

}
