package com.sap.xscript.data;

/**
 * This exception class wraps another {@link Exception} into a
 * {@link RuntimeException}.
 */
public class RuntimeSQLException extends RuntimeException
{
  /**
   * The original exception becomes the cause, so it can travel up through code that declares no
   * checked exceptions.
   */
  public RuntimeSQLException(Exception e){super(e);}
}
