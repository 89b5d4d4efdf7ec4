/*
 * Runs on a background thread during a sync, polling a semaphore and passing progress from a
 * CloudSyncProvider to a ProgressListener until the semaphore is acquired. Each pass first drains
 * all mandatory progress queued by the provider. It then reports the provider's last progress,
 * unless that progress is complete and already reported. Every report reaches the listener as a
 * copy adjusted by adjustProgress. awaitExit_ is acquired in the constructor and released at the
 * end of run, so other threads can block on it to wait for exit.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.ThreadStart;

class OfflineProgressThread implements Runnable {

	private BinarySemaphore awaitExit_ = new BinarySemaphore("exitedProgress");

	// Wait (ms) on the semaphore once mandatory progress has been reported
	private final static int MAX_REPORT_INTERVAL = 1000;
	
	// Initial wait (ms) on the semaphore
	private final static int IMPORTANT_CHECK_INTERVAL = 10;
	
	private ProgressListener listener_;

	private CloudSyncProvider provider_;
	private BinarySemaphore semaphore_;

	public OfflineProgressThread() {
		getAwaitExit().acquire();
	}
	
	public void adjustProgress(OperationProgress progress, long started) {
		DayTimeDuration timeRemaining = progress.getEstimatedTimeRemaining();
		if (timeRemaining != null) {
			// The fraction complete is recomputed from elapsed wall time and the estimate: 30 s
			// elapsed with 10 s remaining gives 30/(30+10) = 0.75.
			double elapsed = (SystemClock.milliTime() - started) / 1000.0;
			double secondsRemaining = timeRemaining.toDouble(); 
			// The remaining time is rounded up to whole seconds and rebuilt as an ISO 8601
			// duration, so 9.2 seconds becomes PT10S.
			int roundedUpSeconds = (int)DoubleMath.ceil(secondsRemaining);
			progress.setFractionComplete(elapsed / (elapsed + secondsRemaining));
			progress.setEstimatedTimeRemaining(DayTimeDuration.parse(CharBuffer.join2(CharBuffer.join2("PT", IntFunction.toString(roundedUpSeconds)),"S")));
		}
	}
	
	public final BinarySemaphore getAwaitExit() {
	  return awaitExit_;
	}

	public final ProgressListener getListener() {
	  return CheckProperty.isDefined(this, "listener", listener_);
	}

	public final CloudSyncProvider getProvider() {
	  return CheckProperty.isDefined(this, "provider", provider_);
	}

	public final BinarySemaphore getSemaphore() {
	  return CheckProperty.isDefined(this, "semaphore", semaphore_);
	}

	public void run() {

		CloudSyncProvider provider = getProvider();
		
		// The wait starts at 10 ms so early mandatory progress is picked up quickly. It rises to
		// 1000 ms after a pass that reported mandatory progress without acquiring the semaphore.
		int maxIntervalUntilMandatoryCheck = IMPORTANT_CHECK_INTERVAL;
		
		long initialStarted = SystemClock.milliTime();
		
		// Keep track of delays in the background thread
		double totallyExcessiveDelay = 0;
		StringList majorDelays = new StringList();
		
		// While the same time remaining keeps being received, it is counted down
		// by one second for each repeated report.
		DayTimeDuration lastReceivedTimeRemaining = null;
		int lastReceivedTimeRepeats = 0;
		
		while (true) {
			
			long t1 = SystemClock.milliTime();
			// The semaphore doubles as the stop signal: acquiring it ends the loop once the
			// current pass has reported.
			boolean acquired = getSemaphore().tryAcquire(maxIntervalUntilMandatoryCheck);
			long t2 = SystemClock.milliTime();
			long waitedMS = t2 - t1;

			// Sum up any time spent waiting beyond the requested interval.
			if (waitedMS > maxIntervalUntilMandatoryCheck) {
				// For example, a 1000 ms interval that actually took 1300 ms adds 0.3 seconds to
				// the total.
				totallyExcessiveDelay += ((waitedMS-maxIntervalUntilMandatoryCheck) / 1000.0); 
			}
			
			// Record waits of over 2 seconds.
			if (waitedMS > 2000L) {
				// The recorded figure subtracts MAX_REPORT_INTERVAL rather than the interval
				// actually requested, so a 2500 ms wait is listed as 1500 ms.
				majorDelays.add(CharBuffer.join2(LongFunction.toString(waitedMS - MAX_REPORT_INTERVAL),  " ms"));
			}
			
			// Report all mandatory progress queued by the provider.
			String errorMessage = "Progress listener failed!";
			boolean anyMandatory = false;
			while (true) {
				OperationProgress mandatory = provider.nextMandatoryProgress();
				if (mandatory == null) {
					break;
				}
				anyMandatory = true;
				try {
					OperationProgress progressForListener = mandatory.copy();
					adjustProgress(progressForListener, initialStarted);
					getListener().onProgress(progressForListener);
				}
				catch (RuntimeException error) {
					provider.getLogger().error(errorMessage, error, true);
				}
				// The progress is marked reported and stored as last progress even if the listener
				// threw, so a completed step is not reported again by the last-progress path.
				mandatory.setWasReportedAlready(true);
				provider.setLastProgress(mandatory);
				
				// The repeat countdown is rebased on each mandatory report's estimate.
				lastReceivedTimeRemaining = mandatory.getEstimatedTimeRemaining();
				lastReceivedTimeRepeats = 0;
			}
			// After mandatory reports the pass skips the ordinary report. It exits if the
			// semaphore was acquired; otherwise it widens the wait to MAX_REPORT_INTERVAL and
			// polls again.
			if (anyMandatory) {
				if (acquired) {
					break;
				}
				else {
					maxIntervalUntilMandatoryCheck = MAX_REPORT_INTERVAL;
					continue;
				}
			}
			
			// Report current progress, unless it is complete and has already been reported.
			OperationProgress progress = provider.getLastProgress();
			if (progress != null && (!progress.getAllStepsCompleted() || !progress.getWasReportedAlready())) {
				
				DayTimeDuration justReceivedTimeRemaining = progress.getEstimatedTimeRemaining();
				
				boolean justReceivedTimeRepeats = false;
				// A repeated estimate is lowered by one second per repeat, floored at zero. For
				// example, 20 s received on three consecutive passes is reported as 20, 19 and
				// then 18 s.
				if (justReceivedTimeRemaining != null &&
					lastReceivedTimeRemaining != null &&
					DayTimeDuration.equal(justReceivedTimeRemaining, lastReceivedTimeRemaining)) {
					lastReceivedTimeRepeats++;
					justReceivedTimeRepeats = true;
					double secondsRemaining = DoubleMath.max(0.0, lastReceivedTimeRemaining.toDouble() - lastReceivedTimeRepeats);
					progress.setEstimatedTimeRemaining(DayTimeDuration.parse(CharBuffer.join3("PT", DoubleFunction.toFixed(secondsRemaining, 6), "S")));
				}
				
				try {
					OperationProgress progressForListener = progress.copy();
					adjustProgress(progressForListener, initialStarted);
					getListener().onProgress(progressForListener);
				}
				catch (RuntimeException error) {
					provider.getLogger().error(errorMessage, error, true);
				}
				progress.setWasReportedAlready(true);
				// The provider's progress gets its received estimate back after the listener sees
				// the lowered copy, so the next comparison uses the received value.
				progress.setEstimatedTimeRemaining(justReceivedTimeRemaining);
				lastReceivedTimeRemaining = justReceivedTimeRemaining;
				if (!justReceivedTimeRepeats) {
					lastReceivedTimeRepeats = 0;
				}
			}
			if (acquired) {
				break;
			}
		}				

		// This warns only when more than one wait exceeded 2 seconds; a single long wait is not
		// logged.
		if (majorDelays.length() > 1) {
			provider.getLogger().warn(
					CharBuffer.join4(CharBuffer.join2("Multiple delays of over ", IntFunction.toString(2000)), 
							  " milliseconds were encountered during data synchronization: ", 
							  majorDelays.join(", "), 
							  "."));
		}
		// This warns once the accumulated excess waiting tops 5 seconds.
		if (totallyExcessiveDelay > 5.0) {
			provider.getLogger().warn(
					CharBuffer.join4("An unexpected delay of ", 
						  DoubleFunction.toFixed(totallyExcessiveDelay, 3), 
						  " seconds was encountered during data synchronization.",
						  " The operating system might be unexpectedly suspending this application during response processing."));
		}
		getAwaitExit().release();
	}
	
	public final void setAwaitExit(BinarySemaphore value) {
		awaitExit_ = value;
	}

	public final void setListener(ProgressListener value) {
	  listener_ = value;
	}
	
	public final void setProvider(CloudSyncProvider value) {
	  provider_ = value;
	}
	
	public final void setSemaphore(BinarySemaphore value) {
	  semaphore_ = value;
	}

	/**
	 * run executes via ThreadStart.inBackground. A caller stops it by releasing the semaphore and
	 * can then acquire getAwaitExit() to wait until it has finished.
	 */
	public void start() {
		ThreadStart.inBackground(this);
	}
	
}
