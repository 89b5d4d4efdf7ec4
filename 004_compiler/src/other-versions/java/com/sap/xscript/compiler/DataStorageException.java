/*
 * Abstract base for storage failures, extending DataException with a message-and-cause constructor
 * and a no-argument constructor.
 */
package com.sap.xscript.compiler;

/** Data storage failed. */
abstract class DataStorageException extends DataException
{
  protected DataStorageException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataStorageException()
  {
  }
}
