/*
 * toString describes a Throwable by its class name, its message and its recursive cause chain; any
 * other value uses its own toString(), and toJSON defers to ConvertDataValue.
 */
package com.sap.xscript.compiler;

abstract class ObjectFunction
{
  public static String toJSON(Object value)
  {
    return ConvertDataValue.toJSON(value);
  }
  
  public static String toString(Object value)
  {
    if (value instanceof Throwable)
    {
      Throwable ex = (Throwable) value;
      String message = ex.getMessage(), causeText;
      Throwable cause = ex.getCause();
      CharBuffer text = new CharBuffer();
      text.append(ex.getClass().getName());
      if (cause == null)
        causeText = "";
      else
        causeText = "; Caused by: " + toString(cause);

      // The message is dropped when the cause text already contains it: a RuntimeException "x"
      // caused by an IOException "x" prints as "java.lang.RuntimeException; Caused by:
      // java.io.IOException: x".
      if (message != null && causeText.contains(message) == false)
      {
        text.append(": ");
        text.append(message);
      }
      text.append(causeText);
      return text.toString();
    }
    else
      return value.toString();
  }
  
}
