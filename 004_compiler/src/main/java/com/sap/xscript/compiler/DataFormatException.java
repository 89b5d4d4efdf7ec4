package com.sap.xscript.compiler;

/** Data has an invalid format. */
abstract class DataFormatException extends DataException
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
