/*
 * Reports file failures as a single exception type. Code here throws it through the factories
 * withCause, withMessage and withCauseAndMessage rather than through the constructors. Each
 * factory passes the message and cause to the protected constructor and also stores them through
 * setMessage and setCause, which come from the parent class.
 */
package com.sap.xscript.file;

import com.sap.xscript.data.DataStorageException;

/**Thrown when a file operation fails.*/
@SuppressWarnings("all")
public class FileException extends DataStorageException {
  
  protected FileException(final String message, final Throwable cause) {
    super(message, cause);
  }
  
  /**Constructs a new FileException.*/
  public FileException() {
    
  }
  
  /**
   * Leaves the message null; callers in this package wrap an IOException in a RuntimeIOException
   * before passing it in.
   */
  public static FileException withCause(final RuntimeException cause) {
    return _new1(cause);
  }
  
  public static FileException withCauseAndMessage(final RuntimeException cause, final String message) {
    return _new2(message, cause);
  }
  
  /**
   * Has no cause; used for argument and state checks such as bad sizes and failed deletes.
   */
  public static FileException withMessage(final String message) {
    return _new3(message);
  }
  
  private static FileException _new1(final RuntimeException cause) {
    final FileException x = new FileException(null, cause);
    x.setCause(cause);
    return x;
  }
  
  private static FileException _new2(final String message, final RuntimeException cause) {
    final FileException x = new FileException(message, cause);
    x.setMessage(message);
    x.setCause(cause);
    return x;
  }
  
  private static FileException _new3(final String message) {
    final FileException x = new FileException(message, null);
    x.setMessage(message);
    return x;
  }
}
