/*
 * Worker that drains a shared BlockingQueue of StreamWithCompletion items, asks the
 * CloudSyncProvider to download each stream and posts each item back to the item's own completion
 * queue. A null item ends the loop, so one null must be enqueued per worker to stop them all.
 * start runs the worker in the background. join blocks on a one-count latch that run releases in
 * its finally block.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.CountdownLatch;
import com.sap.xscript.core.ThreadStart;

class StreamDownloadThread implements Runnable {
   private CloudSyncProvider provider_;
   private BlockingQueue queue_;
   private StreamDownloadError capture_;
   private int bgIndex = 0;
   private CountdownLatch done_;

   public StreamDownloadThread(CloudSyncProvider provider, BlockingQueue queue, StreamDownloadError capture, int bgIndex) {
      setProvider(provider);
      setQueue(queue);
      setCapture(capture);
      this.bgIndex = bgIndex;
      setDone(new CountdownLatch(1));
   }

   private final StreamDownloadError getCapture() { return CheckProperty.isDefined(this, "capture", capture_); }

   private final CountdownLatch getDone() { return CheckProperty.isDefined(this, "done", done_); }

   private final CloudSyncProvider getProvider() { return CheckProperty.isDefined(this, "provider", provider_); }

   private final BlockingQueue getQueue() { return CheckProperty.isDefined(this, "queue", queue_); }

   public void join() {
      // The assertion requires await to report success. The latch drops only when run exits, so
      // this waits until the worker has stopped.
      Assert.isTrue(getDone().await(), "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/StreamDownloadThread.xs:41:9");
      return;
   }

   public void run() {
      try {
         CloudSyncProvider provider;
         BlockingQueue queue;
         StreamDownloadError capture;
         provider = getProvider();
         queue = getQueue();
         capture = getCapture();
         while (true) {
            StreamWithCompletion streamWithCompletion;
            BlockingQueue completion;
            EntityValue stream_;
            // A null entry is the stop signal. Anything dequeued is cast to a nullable
            // StreamWithCompletion.
            streamWithCompletion = Any_asNullable_data_StreamWithCompletion.cast(queue.dequeue());
            if (streamWithCompletion == null) {
               break;
            }
            completion = streamWithCompletion.getCompletion();
            stream_ = streamWithCompletion.getStream();
            try {
               int pass;
               int idx;
               boolean init;
               boolean success;
               pass = streamWithCompletion.getBatchPass();
               idx = streamWithCompletion.getBatchIndex();
               // Pass 1 is the initial pass. A successful download on it leaves the entity in
               // place and the completed flag unchanged.
               init = pass == 1;
               success = provider.downloadRequiredStream(stream_, capture, bgIndex, pass, idx);
               // On any later pass, a successful download deletes the stream entity from the
               // offline store and marks the item completed.
               if (success && (!init)) {
                  provider.getOfflineStore().deleteEntity(stream_);
                  streamWithCompletion.setCompleted(true);
               }
            } catch (RuntimeException eventRuntimeError) {
               provider.getLogger().error("StreamDownloadThread: Unexpected Error!", eventRuntimeError, true);
            }
            // Reached after success, failure or a caught RuntimeException, so each such item gets
            // one reply on its completion queue.
            completion.enqueue(streamWithCompletion);
         }
      } finally {
         // Counting down in finally releases join even if a Throwable other than RuntimeException
         // escapes the loop.
         this.getDone().countdown();
      }
   }

   private final void setCapture(StreamDownloadError value) { capture_ = value; }

   private final void setDone(CountdownLatch value) { done_ = value; }

   private final void setProvider(CloudSyncProvider value) { provider_ = value; }

   private final void setQueue(BlockingQueue value) { queue_ = value; }

   public void start() {
      ThreadStart.inBackground(this);
      return;
   }

}
