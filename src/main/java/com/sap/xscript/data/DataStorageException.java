/*
 * DataException subtype whose constructors pass straight through, adding no state or factories.
 */
package com.sap.xscript.data;

/**
 * Data storage exception.
 */
public class DataStorageException extends DataException
{
  protected DataStorageException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataStorageException()
  {
  }

}
