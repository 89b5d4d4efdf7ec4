/*
 * A mutable pair of a count and a total time, both starting at zero. Nothing here updates them, so
 * callers set both.
 */
package com.sap.xscript.data;

class StreamDownloadTimes {
   private int count_ = 0;
   private double totalTime_ = 0;

   public final int getCount() { return count_; }

   public final double getTotalTime() { return totalTime_; }

   public final void setCount(int value) { count_ = value; }

   public final void setTotalTime(double value) { totalTime_ = value; }

}
