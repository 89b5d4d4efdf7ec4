/*
 * Exception for data service failures that can carry an integer status and an ErrorResponse
 * besides message and cause. The static factories are the entry points. withStatus supplies a
 * default message built from the status, withResponse builds on withStatus and then attaches the
 * response, and the private create methods pass message and cause to the constructor and also
 * store them through the DataException setters.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;

/**
 * Data service exception, with an optional status and error response.
 */
public class DataServiceException extends DataException
{
  protected DataServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataServiceException()
  {
  }

  public ErrorResponse getResponse() { return response_; }
  public int getStatus() { return status_; }
  public void setResponse(ErrorResponse value) { response_ = value; }
  public void setStatus(int value) { status_ = value; }
  /**
   * Stays 0 unless a status factory or setStatus sets it.
   */
  private int status_ = 0;
  private ErrorResponse response_;
  /**
   * Create an exception with a cause.
   */
  public static DataServiceException withCause(RuntimeException cause)
  {
    return createWithCause(cause);
  }

  /**
   * Create an exception with a cause and message.
   */
  public static DataServiceException withCauseAndMessage(RuntimeException cause, String message)
  {
    return createWithCauseAndMessage(message, cause);
  }

  /**
   * Create an exception with a message.
   */
  public static DataServiceException withMessage(String message)
  {
    return createWithMessage(message);
  }

  /**
   * Create an exception with an ErrorResponse.
   */
  public static DataServiceException withResponse(int status, String message, ErrorResponse response)
  {
    // Built through withStatus, so a null message becomes the status text before the response is
    // attached.
    DataServiceException error = withStatus(status, message);
    error.setResponse(response);
    return error;
  }

  /**
   * Create an exception with a status.
   */
  public static DataServiceException withStatus(int status)
  {
    return withStatus(status, null);
  }

  /**
   * Create an exception with a status and message.
   */
  public static DataServiceException withStatus(int status, String message)
  {
    // For example, withStatus(404) gives the message "Status 404".
    if (message == null) {
      message = CharBuffer.append2("Status ", IntFunction.toString(status));
    }
    return createWithStatus(message, status);
  }

  private static DataServiceException createWithCause(RuntimeException cause)
  {
    // A cause-only exception has a null message and status 0.
    DataServiceException error = new DataServiceException(null, cause);
    error.setCause(cause);
    return error;
  }

  private static DataServiceException createWithCauseAndMessage(String message, RuntimeException cause)
  {
    DataServiceException error = new DataServiceException(message, cause);
    error.setMessage(message);
    error.setCause(cause);
    return error;
  }

  private static DataServiceException createWithMessage(String message)
  {
    DataServiceException error = new DataServiceException(message, null);
    error.setMessage(message);
    return error;
  }

  private static DataServiceException createWithStatus(String message, int status)
  {
    DataServiceException error = new DataServiceException(message, null);
    error.setMessage(message);
    error.setStatus(status);
    return error;
  }
}
