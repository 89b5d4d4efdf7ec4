/*
 * Abstract base for schema-related data errors, offering subclasses a message-and-cause
 * constructor and a no-arg one.
 */
package com.sap.xscript.data;

/** A data schema (metadata) is invalid or cannot be read. */
public abstract class DataSchemaException extends DataException
{
  /**
   * For subclasses. Passes both message and cause up to DataException.
   */
  protected DataSchemaException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataSchemaException()
  {
  }
}
