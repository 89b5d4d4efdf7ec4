/*
 * An exception for data-stream failures, built through withCause or withMessage. The private
 * helpers pass message and cause to the superclass and then set them again through setters.
 */
package com.sap.xscript.data;

public class DataStreamException extends DataException
{
  public DataStreamException()
  {
  }

  public static DataStreamException withCause(RuntimeException cause)
  {
    return newWithCause(cause);
  }

  public static DataStreamException withMessage(String message)
  {
    return newWithMessage(message);
  }

  protected DataStreamException(String message, Throwable cause)
  {
    super(message, cause);
  }

  private static DataStreamException newWithCause(RuntimeException cause)
  {
    // Built with a null message and only the cause.
    final DataStreamException x = new DataStreamException(null, cause);
    x.setCause(cause);
    return x;
  }

  private static DataStreamException newWithMessage(String message)
  {
    final DataStreamException x = new DataStreamException(message, null);
    x.setMessage(message);
    return x;
  }
}
