/*
 * Abstract base for network-related data errors; subclasses choose between the message-and-cause
 * constructor and the no-arg one.
 */
package com.sap.xscript.data;

/** Data could not be sent or received over the network. */
public abstract class DataNetworkException extends DataException
{
  /**
   * For subclasses. Passes both message and cause up to DataException.
   */
  protected DataNetworkException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataNetworkException()
  {
  }
}
