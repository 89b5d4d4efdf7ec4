/*
 * Carries per-request counts alongside the message of a failed upload. The counts start at zero
 * and are filled in through the public setters by the code that builds the exception.
 */
package com.sap.xscript.data;

/**
 * Thrown when an upload could not send every pending request, or when the server failed some of
 * them. The counts say how many requests succeeded, failed and were not sent.
 */
public class UploadException extends DataServiceException
{
  private int failureCount_ = 0;
  private int notSentCount_ = 0;
  private int successCount_ = 0;

  /**
   * Code outside this package and its subclasses builds instances through withMessage.
   */
  protected UploadException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public final int getFailureCount() { return failureCount_; }
  public final int getNotSentCount() { return notSentCount_; }
  public final int getSuccessCount() { return successCount_; }

  public final void setFailureCount(int value) { failureCount_ = value; }
  public final void setNotSentCount(int value) { notSentCount_ = value; }
  public final void setSuccessCount(int value) { successCount_ = value; }

  /**
   * The message is passed to the constructor and also set through setMessage.
   */
  public static UploadException withMessage(String message)
  {
    final UploadException x = new UploadException(message, null);
    x.setMessage(message);
    return x;
  }
}
