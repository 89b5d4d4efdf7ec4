package com.sap.xscript.core;

/**
 * An error which is thrown on overflow.
 */
@java.lang.SuppressWarnings({"unchecked", "rawtypes"})
public class OverflowException extends FatalException
{
  // Passes message and cause to FatalException.
  protected OverflowException(String message, Throwable cause) {
    super(message, cause);
  }

  public OverflowException()
  {
  }
}
