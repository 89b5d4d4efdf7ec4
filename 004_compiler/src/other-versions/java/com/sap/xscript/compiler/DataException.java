/*
 * Abstract base for data errors that carries a safe-message flag, false by default; safe() sets
 * the flag and returns the same exception, so it can be used directly in a throw expression.
 */
package com.sap.xscript.compiler;

abstract class DataException extends ExceptionBase {
  
  private boolean safeMessage_ = false;

  public DataException() {
  }

  public final boolean getSafeMessage() {
    return safeMessage_;
  }

  public DataException safe() {
    this.setSafeMessage(true);
    return this;
  }

  public final void setSafeMessage(boolean value) {
    safeMessage_ = value;
  }

  protected DataException(String message, Throwable cause) {
    super(message, cause);
  }
  
}
