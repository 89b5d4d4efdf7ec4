/*
 * Keeps the message and cause in its own fields and returns them through final getters, so
 * setMessage and setCause can change them after construction.
 */
package com.sap.xscript.compiler;

/**
 * getCause and getMessage return what the constructor or setCause and setMessage stored.
 */
abstract class ExceptionBase extends RuntimeException {

  private RuntimeException cause_;

  protected ExceptionBase(String message, Throwable cause) {

    super(message, cause);
    this.setMessage(message);
    // Any non-runtime cause is wrapped in a new RuntimeException to fit cause_, while a null cause
    // stays null.
    this.setCause(cause instanceof RuntimeException ? (RuntimeException)cause : cause == null ? null : new RuntimeException(cause));

  }

  /**
   * No message is stored here, so getMessage returns null until setMessage is called.
   */
  public ExceptionBase(Error error) {

    {
      // The Error is wrapped because cause_ holds a RuntimeException.
      this.setCause(new RuntimeException(error));

    }

  }

  public ExceptionBase() {

  }

  @Override
  public final RuntimeException getCause() {

    return cause_;

  }

  private String message_;

  @Override
  public final String getMessage() {

    return message_;

  }

  public final void setCause(RuntimeException value) {

    cause_ = value;

  }

  public final void setMessage(String value) {

    message_ = value;

  }

  @Override
  public String toString() {

    ExceptionBase self = this;
    {
      // Text formatting is left to ErrorFunction.
      return ErrorFunction.toString(self);

    }

  }
}
