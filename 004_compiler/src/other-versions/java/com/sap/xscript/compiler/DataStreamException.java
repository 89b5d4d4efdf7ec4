/*
 * Stream-failure exception made through the static withCause and withMessage factories. Each
 * factory passes its value to the constructor and then again to the matching setter.
 */
package com.sap.xscript.compiler;

/** Stream to read from data source failed. */
class DataStreamException extends DataException
{
  protected DataStreamException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataStreamException()
  {
  }

  public static DataStreamException withCause(RuntimeException cause)
  {
    return createWithCause(cause);
  }

  public static DataStreamException withMessage(String message)
  {
    return createWithMessage(message);
  }

  /**
   * Only the cause is supplied, so the message stays null.
   */
  private static DataStreamException createWithCause(RuntimeException cause)
  {
    DataStreamException x = new DataStreamException(null, cause);
    x.setCause(cause);
    return x;
  }

  private static DataStreamException createWithMessage(String message)
  {
    DataStreamException x = new DataStreamException(message, null);
    x.setMessage(message);
    return x;
  }
}
