/*
 * Exception for failed file operations, created through three static factories. Each factory
 * passes the message and cause to the protected constructor and then also stores them through
 * setCause and setMessage. That way the Throwable fields and the DataStorageException properties
 * hold the same values. withCause leaves the message null, and withMessage leaves the cause null.
 */
package com.sap.xscript.compiler;

class FileException extends DataStorageException
{
  public FileException() {}

  protected FileException(java.lang.String message, java.lang.Throwable cause)
  {
    super(message,cause);
  }

  public static FileException withCause(RuntimeException cause)
  {
    return _new1(cause);
  }

  public static FileException withCauseAndMessage(RuntimeException cause, java.lang.String message)
  {
    return _new2(cause,message);
  }

  public static FileException withMessage(java.lang.String message)
  {
    return _new3(message);
  }

  private static FileException _new1(RuntimeException cause)
  {
    FileException x = new FileException(null,cause);
    x.setCause(cause);
    return x;
  }

  private static FileException _new2(RuntimeException cause, java.lang.String message)
  {
    FileException x = new FileException(message,cause);
    x.setCause(cause);
    x.setMessage(message);
    return x;
  }

  private static FileException _new3(java.lang.String message)
  {
    FileException x = new FileException(message,null);
    x.setMessage(message);
    return x;
  }
}
