/*
 * An exception for data-service failures that can carry an HTTP status code and an ErrorResponse.
 * The static factories build all instances. withStatus composes "HTTP status <code> (<text>)" and
 * appends the trimmed caller message after "; " unless it is blank. withResponse adds the response
 * on top of withStatus, and notImplemented uses status 501. Each private new* helper passes
 * message and cause to the superclass constructor and then sets them again through setters.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.http.HttpStatusText;

public class DataServiceException extends DataException
{
  /**
   * 0 means no status; httpStatusText turns 0 into an empty string instead of asking
   * HttpStatusText.
   */
  private int status_ = 0;
  private ErrorResponse response_;

  public DataServiceException()
  {
  }

  public final ErrorResponse getResponse() { return response_; }
  public final int getStatus() { return status_; }

  public String getStatusText()
  {
    return httpStatusText(getStatus());
  }

  private static String httpStatusText(int status)
  {
    if (status == 0)
      return "";

    return HttpStatusText.forCode(status);
  }

  public static DataServiceException notImplemented(String method)
  {
    // Builds a 501 exception whose message names the method, then casts the result of safe() back
    // to this type.
    return Any_as_data_DataServiceException.cast(withStatus(501 /* 501 Not Implemented */, CharBuffer.join2("Method Not Implemented: ", method)).safe());
  }

  public final void setResponse(ErrorResponse value) { response_ = value; }
  public final void setStatus(int value) { status_ = value; }

  public static DataServiceException withCause(RuntimeException cause)
  {
    return newWithCause(cause);
  }

  public static DataServiceException withCauseAndMessage(RuntimeException cause, String message)
  {
    return newWithCauseAndMessage(cause, message);
  }

  public static DataServiceException withMessage(String message)
  {
    return newWithMessage(message);
  }

  public static DataServiceException withResponse(int status, String message, ErrorResponse response)
  {
    final DataServiceException error = withStatus(status, message);
    error.setResponse(response);
    return error;
  }

  public static DataServiceException withStatus(int status)
  {
    // A null message means the text holds only the status part.
    return withStatus(status, null);
  }

  public static DataServiceException withStatus(int status, String message)
  {
    // Null becomes empty, gets trimmed, and empty becomes null again, so a message of "  bad id "
    // turns into "bad id", while an all-space message is dropped.
    final String message_trimmed = StringDefault.nullIfEmpty(StringFunction.trim(StringDefault.emptyIfNull(message)));
    final String full_status = CharBuffer.join4(CharBuffer.join2("HTTP status ", IntFunction.toString(status)), " (", httpStatusText(status), ")");
    // For example, status 404 with "bad id" gives "HTTP status 404 (<status text>); bad id", and
    // with no message just "HTTP status 404 (<status text>)".
    final String full_message = message_trimmed == null ? full_status : CharBuffer.join3(full_status, "; ", message_trimmed);

    return newWithStatus(full_message, status);
  }

  protected DataServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }

  private static DataServiceException newWithCause(RuntimeException cause)
  {
    // The message stays null; the cause goes both to the superclass constructor and to setCause.
    final DataServiceException x = new DataServiceException(null, cause);
    x.setCause(cause);
    return x;
  }

  private static DataServiceException newWithCauseAndMessage(RuntimeException cause, String message)
  {
    final DataServiceException x = new DataServiceException(message, cause);
    x.setCause(cause);
    x.setMessage(message);
    return x;
  }

  private static DataServiceException newWithMessage(String message)
  {
    final DataServiceException x = new DataServiceException(message, null);
    x.setMessage(message);
    return x;
  }

  private static DataServiceException newWithStatus(String message, int status)
  {
    final DataServiceException x = new DataServiceException(message, null);
    x.setMessage(message);
    x.setStatus(status);
    return x;
  }
}
