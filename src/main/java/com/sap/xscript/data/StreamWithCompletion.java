/*
 * Work item handed to StreamDownloadThread. It holds the stream entity, its batch pass and index,
 * an estimated time, and the queue the worker posts the item back to.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CheckProperty;

class StreamWithCompletion {
   private EntityValue stream_;
   /**
    * With pass 1, the worker neither deletes the entity nor marks the item completed.
    */
   private int batchPass_ = 0;
   private int batchIndex_ = 0;
   /**
    * Volatile so that a true set by the worker thread is visible to other threads. The worker sets
    * it only after a successful non-initial pass.
    */
   private volatile boolean completed_ = false;
   private BlockingQueue completion_;
   private double estimatedTime_ = 0;

   public final int getBatchIndex() { return batchIndex_; }

   public final int getBatchPass() { return batchPass_; }

   public final boolean getCompleted() { return completed_; }

   public final BlockingQueue getCompletion() { return CheckProperty.isDefined(this, "completion", completion_); }

   public final double getEstimatedTime() { return estimatedTime_; }

   public final EntityValue getStream() { return CheckProperty.isDefined(this, "stream", stream_); }

   public final void setBatchIndex(int value) { batchIndex_ = value; }

   public final void setBatchPass(int value) { batchPass_ = value; }

   public final void setCompleted(boolean value) { completed_ = value; }

   public final void setCompletion(BlockingQueue value) { completion_ = value; }

   public final void setEstimatedTime(double value) { estimatedTime_ = value; }

   public final void setStream(EntityValue value) { stream_ = value; }

}
