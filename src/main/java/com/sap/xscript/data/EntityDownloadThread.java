/*
 * Runs one download pass on a background thread. The caller sets every input through the setters
 * and then calls start, because each getter goes through CheckProperty.isDefined. run copies the
 * saved cookies and headers into the online provider's session, sends the batch's queries, and
 * pushes the results into the shared BlockingQueue. The consumer reads items until the null
 * marker. After that it reads getDownloadError, getSavedCookies and getSavedHeaders, which run's
 * finally block has replaced with the session state this pass ended with.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableDouble;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.ThreadStart;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHeaders;

/**
 * Sends the download requests of one pass to the online provider, with the session cookies and
 * headers saved from the previous pass, and queues what comes back for the downloading thread:
 * a BatchFromDownload with the entities of each request, then a DeltaLinkResult with its delta
 * and next links. In BATCH mode the requests go as one $batch, otherwise one after another. The
 * queue ends with null; an error stops the sending and is kept as downloadError.
 */
class EntityDownloadThread implements Runnable {
   private CloudSyncProvider offlineProvider_;
   private DownloadQueryList downloadQueries_;
   private RequestBatch requestBatch_;
   private HttpCookies savedCookies_;
   private HttpHeaders savedHeaders_;
   /**
    * This holder is shared with the caller, and only BATCH mode writes it, as seconds.
    */
   private MutableDouble responseTime_;
   private BlockingQueue downloadQueue_;
   private DownloadMode downloadMode_;
   /**
    * This stays null unless run catches a RuntimeException, and it is always assigned before the
    * null marker is queued.
    */
   private RuntimeException downloadError_;

   public final RuntimeException getDownloadError() { return downloadError_; }

   private final DownloadMode getDownloadMode() { return CheckProperty.isDefined(this, "downloadMode", downloadMode_); }

   private final DownloadQueryList getDownloadQueries() { return CheckProperty.isDefined(this, "downloadQueries", downloadQueries_); }

   private final BlockingQueue getDownloadQueue() { return CheckProperty.isDefined(this, "downloadQueue", downloadQueue_); }

   private final CloudSyncProvider getOfflineProvider() { return CheckProperty.isDefined(this, "offlineProvider", offlineProvider_); }

   private final RequestBatch getRequestBatch() { return CheckProperty.isDefined(this, "requestBatch", requestBatch_); }

   public final MutableDouble getResponseTime() { return CheckProperty.isDefined(this, "responseTime", responseTime_); }

   public final HttpCookies getSavedCookies() { return CheckProperty.isDefined(this, "savedCookies", savedCookies_); }

   public final HttpHeaders getSavedHeaders() { return CheckProperty.isDefined(this, "savedHeaders", savedHeaders_); }

   public void run() {
      // These two lookups happen before the try, so a failure in them skips the finally block and
      // queues no end marker.
      OnlineODataProvider onlineProvider = getOfflineProvider().getOnlineProvider();
      BlockingQueue queue = getDownloadQueue();
      try {
         // The session state is per thread, so this thread starts from the saved state.
         onlineProvider.getSessionCookies().clear();
         onlineProvider.getSessionCookies().addAll(getSavedCookies());
         onlineProvider.getSessionHeaders().clear();
         onlineProvider.getSessionHeaders().addAll(getSavedHeaders());
         RequestBatch batch = getRequestBatch();
         DownloadQueryList queries = getDownloadQueries();
         // Any mode other than BATCH sends each query on its own inside the loop.
         boolean batchMode = getDownloadMode() == DownloadMode.BATCH;
         if (batchMode) {
            // The elapsed time covers only processBatch. For example, a start at 10000 ms and an
            // end at 12500 ms store 2.5.
            long start = SystemClock.milliTime();
            onlineProvider.processBatch(batch, HttpHeaders.empty, RequestOptions.none);
            getResponseTime().setValue((double) (SystemClock.milliTime() - start) / 1000);
         }
         // The batch and the query list are read by the same index, so the DownloadQueryList must
         // hold at least one entry per request, in the same order.
         int count = batch.size();
         for (int index = 0; index < count; index++) {
            DataQuery query = batch.getDataQuery(index);
            DownloadQuery downloadQuery = queries.get(index);
            // In BATCH mode the result is looked up in the batch already processed above;
            // otherwise the query is sent now with that request's own headers and options.
            QueryResult result = batchMode ? batch.getQueryResult(query)
               : onlineProvider.executeQuery(query, batch.getHeaders(index), batch.getOptions(index));
            EntityValueList entities = result.getEntityList();
            EntitySet entitySet = query.getRequiredEntitySet();
            // An empty result queues no entity batch, but a DeltaLinkResult is still queued for
            // every query, so the consumer always gets the links.
            if (!entities.isEmpty()) {
               BatchFromDownload entityBatch = new BatchFromDownload();
               entityBatch.setEntitySet(entitySet);
               entityBatch.setDownloadQuery(downloadQuery);
               entityBatch.setEntities(entities);
               queue.enqueue(entityBatch);
            }
            DeltaLinkResult links = new DeltaLinkResult();
            links.setEntitySet(entitySet);
            links.setDownloadQuery(downloadQuery);
            links.setDeltaLink(entities.getDeltaLink());
            links.setNextLink(entities.getNextLink());
            queue.enqueue(links);
         }
      } catch (RuntimeException error) {
         // Sending stops at the first failure, and items queued before it stay in the queue.
         downloadError_ = error;
      } finally {
         // The session state this thread ended with is kept for the next pass, then the end
         // marker is queued.
         setSavedCookies(onlineProvider.getSessionCookies().copy());
         setSavedHeaders(onlineProvider.getSessionHeaders().copy());
         // The marker is queued in finally, so the consumer is released whether the pass succeeded
         // or failed.
         queue.enqueue(null);
      }
   }

   public final void setDownloadMode(DownloadMode value) { downloadMode_ = value; }

   public final void setDownloadQueries(DownloadQueryList value) { downloadQueries_ = value; }

   public final void setDownloadQueue(BlockingQueue value) { downloadQueue_ = value; }

   public final void setOfflineProvider(CloudSyncProvider value) { offlineProvider_ = value; }

   public final void setRequestBatch(RequestBatch value) { requestBatch_ = value; }

   public final void setResponseTime(MutableDouble value) { responseTime_ = value; }

   public final void setSavedCookies(HttpCookies value) { savedCookies_ = value; }

   public final void setSavedHeaders(HttpHeaders value) { savedHeaders_ = value; }

   public void start() {
      // This returns once the work is handed off; results arrive only through the queue and the
      // getters.
      ThreadStart.inBackground(this);
   }

}
