package com.sap.xscript.file;

import com.sap.xscript.data.DataStorageException;

/**
 * Represents a native file or directory operation that failed.
 */
public class FileException extends DataStorageException
{

  /**
   * Instances are normally built through the static with... factories, which also store the
   * message and cause via their setters.
   */
  protected FileException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /** The default zero-arguments constructor */
  public FileException()
  {
  }

  /**
   * Constructs an exception with a cause set to the throwable causing the file
   * error.
   */
  public static FileException withCause(RuntimeException cause)
  {
    return _new1(cause);
  }

  /**
   * Constructs an exception with a cause set to the throwable causing the file
   * error, and a message that describes the error.
   */
  public static FileException withCauseAndMessage(RuntimeException cause, String message)
  {
    return _new2(cause, message);
  }

  /**
   * Constructs an exception with the specified message.
   */
  public static FileException withMessage(String message)
  {
    return _new3(message);
  }

  private static FileException _new1(RuntimeException cause)
  {
    // The message is null in this case. The cause is passed to the superclass and also stored with
    // setCause.
    FileException x = new FileException(null, cause);
    x.setCause(cause);
    return x;
  }

  private static FileException _new2(RuntimeException cause, String message)
  {
    FileException x = new FileException(message, cause);
    x.setCause(cause);
    x.setMessage(message);
    return x;
  }

  private static FileException _new3(String message)
  {
    // An exception built from a message alone has a null cause.
    FileException x = new FileException(message, null);
    x.setMessage(message);
    return x;
  }

}
