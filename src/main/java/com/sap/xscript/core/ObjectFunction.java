package com.sap.xscript.core;

import com.sap.xscript.data.ConvertDataValue;

public abstract class ObjectFunction {

/// Converts the given value into JSON through ConvertDataValue (data values, paths, primitives).
public static String toJSON(Object value) {
  return ConvertDataValue.toJSON(value);
}

/// Converts the given <code>object</code> value into its string representation.<br/>
///
/// Throwables are rendered as class name, message and the chain of causes.
public static String toString(Object value) {
  if (value instanceof java.lang.Throwable) {
    java.lang.Throwable ex = (java.lang.Throwable) value;
    final String message = ex.getMessage();
    final java.lang.Throwable cause = ex.getCause();
    CharBuffer result = new CharBuffer();
    result.append(ex.getClass().getName());
    if (message != null) {
      result.append(": ");
      result.append(message);
    }
    if (cause != null) {
      result.append("; Caused by: ");
      result.append(toString(cause));
    }
    return result.toString();
  } else {
    return value.toString();
  }
}

}
