/*
 * Exception for data query failures, such as the path checks that DataPath raises. withCause and
 * withMessage pass their value both to the protected constructor and to the DataException setter.
 * The no-argument constructor sets neither.
 */
package com.sap.xscript.data;

/**
 * Exception thrown when querying data.
 */
public class DataQueryException extends DataException
{
  protected DataQueryException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataQueryException()
  {
  }

  /**
   * Create an exception with a cause.
   */
  public static DataQueryException withCause(RuntimeException cause)
  {
    return createWithCause(cause);
  }

  /**
   * Create an exception with a message.
   */
  public static DataQueryException withMessage(String message)
  {
    return createWithMessage(message);
  }

  private static DataQueryException createWithCause(RuntimeException cause)
  {
    // Built from a cause alone, this exception has a null message.
    DataQueryException error = new DataQueryException(null, cause);
    error.setCause(cause);
    return error;
  }

  private static DataQueryException createWithMessage(String message)
  {
    DataQueryException error = new DataQueryException(message, null);
    error.setMessage(message);
    return error;
  }
}
