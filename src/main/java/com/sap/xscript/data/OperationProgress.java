/*
 * Holds a snapshot of an operation's progress: phase name and number, step counts, totals of
 * creates, updates and deletes, fraction complete and estimated time left. It also holds
 * package-only flags and time figures. Callers fill it through setters. copy gives a separate
 * object carrying the eleven public values, and toString renders a compact map for logs.
 * getOperationPhase and toString read only through the getters, so a change to a getter changes
 * what they report.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;

public class OperationProgress
{
  public OperationProgress()
  {
  }

  /**
   * Copies only the public progress values through _new1. The package-only flags (initial, all
   * steps completed, already reported) and the three internal times stay at their defaults in the
   * copy, so code that needs them must set them again.
   */
  public OperationProgress copy()
  {
    return OperationProgress._new1(getCurrentStep(), getCompletedSteps(), getTotalCreates(), getPhaseNumber(), getLastCompleted(), getTotalSteps(), getTotalUpdates(), getTotalDeletes(), getEstimatedTimeRemaining(), getPhaseName(), getFractionComplete());
  }

  final boolean getAllStepsCompleted()
  {
    return allStepsCompleted_;
  }

  public final int getCompletedSteps()
  {
    return completedSteps_;
  }

  public final String getCurrentStep()
  {
    return currentStep_;
  }

  public final DayTimeDuration getEstimatedTimeRemaining()
  {
    return estimatedTimeRemaining_;
  }

  public final double getFractionComplete()
  {
    return fractionComplete_;
  }

  final double getInternalCompletedTime()
  {
    return internalCompletedTime_;
  }

  final double getInternalEstimatedTime()
  {
    return internalEstimatedTime_;
  }

  final double getInternalRemainingTime()
  {
    return internalRemainingTime_;
  }

  public final String getLastCompleted()
  {
    return lastCompleted_;
  }

  /**
   * Joins name and number with a dot unless the number is 0. Phase name load with number 3 gives
   * load.3, while number 0 gives just load.
   */
  public String getOperationPhase()
  {
    String name = getPhaseName();
    int number = getPhaseNumber();
    return (number == 0) ? name : CharBuffer.join3(name, ".", IntFunction.toString(number));
  }

  public final String getPhaseName()
  {
    return phaseName_;
  }

  public final int getPhaseNumber()
  {
    return phaseNumber_;
  }

  public final long getTotalCreates()
  {
    return totalCreates_;
  }

  public final long getTotalDeletes()
  {
    return totalDeletes_;
  }

  public final int getTotalSteps()
  {
    return totalSteps_;
  }

  public final long getTotalUpdates()
  {
    return totalUpdates_;
  }

  final boolean getWasReportedAlready()
  {
    return wasReportedAlready_;
  }

  final boolean isInitialProgress()
  {
    return isInitialProgress_;
  }

  final void setAllStepsCompleted(boolean value)
  {
    allStepsCompleted_ = value;
  }

  public final void setCompletedSteps(int value)
  {
    completedSteps_ = value;
  }

  public final void setCurrentStep(String value)
  {
    currentStep_ = value;
  }

  public final void setEstimatedTimeRemaining(DayTimeDuration value)
  {
    estimatedTimeRemaining_ = value;
  }

  public final void setFractionComplete(double value)
  {
    fractionComplete_ = value;
  }

  final void setInitialProgress(boolean value)
  {
    isInitialProgress_ = value;
  }

  final void setInternalCompletedTime(double value)
  {
    internalCompletedTime_ = value;
  }

  final void setInternalEstimatedTime(double value)
  {
    internalEstimatedTime_ = value;
  }

  final void setInternalRemainingTime(double value)
  {
    internalRemainingTime_ = value;
  }

  public final void setLastCompleted(String value)
  {
    lastCompleted_ = value;
  }

  public final void setPhaseName(String value)
  {
    phaseName_ = value;
  }

  public final void setPhaseNumber(int value)
  {
    phaseNumber_ = value;
  }

  public final void setTotalCreates(long value)
  {
    totalCreates_ = value;
  }

  public final void setTotalDeletes(long value)
  {
    totalDeletes_ = value;
  }

  public final void setTotalSteps(int value)
  {
    totalSteps_ = value;
  }

  public final void setTotalUpdates(long value)
  {
    totalUpdates_ = value;
  }

  final void setWasReportedAlready(boolean value)
  {
    wasReportedAlready_ = value;
  }

  /**
   * Always writes phaseName, completedSteps, totalSteps and estimatedTimeRemaining. phaseNumber
   * and the three totals are skipped when zero, and the two step names are skipped when null, so a
   * fresh object shows only the four always-present keys. fractionComplete and the package-only
   * fields never appear.
   */
  public String toString()
  {
    AnyMap map = new AnyMap();
    map.set("phaseName", StringValue.of(this.getPhaseName()));
    if (this.getPhaseNumber() != 0) map.set("phaseNumber", IntValue.of(this.getPhaseNumber()));
    if (this.getLastCompleted() != null) map.set("lastCompleted", StringValue.ofNullable(this.getLastCompleted()));
    if (this.getCurrentStep() != null) map.set("currentStep", StringValue.ofNullable(this.getCurrentStep()));
    map.set("completedSteps", IntValue.of(this.getCompletedSteps()));
    map.set("totalSteps", IntValue.of(this.getTotalSteps()));
    if (this.getTotalCreates() != 0) map.set("totalCreates", LongValue.of(this.getTotalCreates()));
    if (this.getTotalUpdates() != 0) map.set("totalUpdates", LongValue.of(this.getTotalUpdates()));
    if (this.getTotalDeletes() != 0) map.set("totalDeletes", LongValue.of(this.getTotalDeletes()));
    map.set("estimatedTimeRemaining", this.getEstimatedTimeRemaining());
    return map.toString();
  }

  /**
   * Starts as an empty string rather than null, so a fresh object already has a name for
   * getOperationPhase and toString.
   */
  private String phaseName_ = "";

  private int phaseNumber_ = 0;

  private String currentStep_;

  private String lastCompleted_;

  private int completedSteps_ = 0;

  private int totalSteps_ = 0;

  private long totalCreates_ = 0;

  private long totalUpdates_ = 0;

  private long totalDeletes_ = 0;

  private double fractionComplete_ = 0;

  private DayTimeDuration estimatedTimeRemaining_;

  /**
   * This flag and the two after it are reached only through package-private accessors, and copy
   * does not carry them over.
   */
  private boolean isInitialProgress_ = false;

  private boolean allStepsCompleted_ = false;

  private boolean wasReportedAlready_ = false;

  /**
   * These internal times are kept apart from estimatedTimeRemaining and are read and written only
   * through package-private accessors; copy resets them to 0.
   */
  private double internalCompletedTime_ = 0;

  private double internalEstimatedTime_ = 0;

  private double internalRemainingTime_ = 0;

  /**
   * Builds a new object through the public setters. copy passes every argument positionally from
   * the matching getter, so this parameter order must keep matching that call.
   */
  private static OperationProgress _new1(String currentStep, int completedSteps, long totalCreates, int phaseNumber, String lastCompleted, int totalSteps, long totalUpdates, long totalDeletes, DayTimeDuration estimatedTimeRemaining, String phaseName, double fractionComplete)
  {
    OperationProgress x = new OperationProgress();
    x.setCurrentStep(currentStep);
    x.setCompletedSteps(completedSteps);
    x.setTotalCreates(totalCreates);
    x.setPhaseNumber(phaseNumber);
    x.setLastCompleted(lastCompleted);
    x.setTotalSteps(totalSteps);
    x.setTotalUpdates(totalUpdates);
    x.setTotalDeletes(totalDeletes);
    x.setEstimatedTimeRemaining(estimatedTimeRemaining);
    x.setPhaseName(phaseName);
    x.setFractionComplete(fractionComplete);
    return x;
  }
}
