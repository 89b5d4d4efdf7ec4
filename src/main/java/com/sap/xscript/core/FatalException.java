/*
 * An exception type that can be built around a java.lang.Error through withCause, from a message
 * and a cause by subclasses, or with no arguments.
 */
package com.sap.xscript.core;

public class FatalException extends ExceptionBase {

  protected FatalException(String message, Throwable cause) {

    super(message, cause);

  }

  private FatalException(Error error) {

    super(error);

  }

  public static FatalException withCause(Error error) {

    FatalException instance;
    {
      instance = new FatalException(error);

    }
    return instance;

  }

  public FatalException() {

  }
}
