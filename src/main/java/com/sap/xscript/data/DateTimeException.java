/*
 * Carries no state of its own and has only a no-arg constructor.
 */
package com.sap.xscript.data;

/**
 * Thrown by DateTimeParser for text that is not a valid date or time. Parse methods catch it and
 * return null.
 */
public class DateTimeException extends DataFormatException
{
  public DateTimeException()
  {
  }
}
