/*
 * Thrown by WellKnownText when a kind name or its parentheses are missing. withMessage sets the
 * message both through the constructor and through setMessage.
 */
package com.sap.xscript.data;

/**
 * Text in Well-Known Text (WKT) form could not be parsed as the expected geospatial value.
 */
public class WellKnownTextException extends DataFormatException
{
  public WellKnownTextException()
  {
  }

  protected WellKnownTextException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public static WellKnownTextException withMessage(String message)
  {
    final WellKnownTextException x = new WellKnownTextException(message, null);
    x.setMessage(message);
    return x;
  }
}
