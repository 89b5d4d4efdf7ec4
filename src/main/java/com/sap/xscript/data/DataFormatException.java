package com.sap.xscript.data;

/** Data has an invalid format. */
public abstract class DataFormatException extends DataException
{
  /**
   * For subclasses. Passes both message and cause up to DataException.
   */
  protected DataFormatException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataFormatException()
  {
  }
}
