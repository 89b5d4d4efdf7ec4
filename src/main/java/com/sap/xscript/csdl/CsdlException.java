package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.DataSchemaException;
import com.sap.xscript.xml.XmlElement;

/// Represents an exception in CSDL parsing.
public class CsdlException extends DataSchemaException
{
  /**
   * The factories below pass message and cause here and also call setCause and setMessage. Keep
   * both in step when changing either.
   */
  protected CsdlException(String aMessage, Throwable aCause)
  {
    super(aMessage, aCause);
  }

  /**
   * Leaves message, cause and element unset.
   */
  public CsdlException()
  {
  }

  public static CsdlException cannotFetch(String aFileName)
  {
    return withMessage(CharBuffer.join2(
      "Cannot fetch: ",
      aFileName));
  }

  /// The XML element from which the exception was thrown.
  public final XmlElement getElement()
  {
    return element_;
  }

  /// The XML element from which the exception was thrown.
  public final void setElement(XmlElement aValue)
  {
    element_ = aValue;
  }

  /// The element of the current exception.
  private XmlElement element_;

  public static CsdlException unknownSchema(String aNamespace)
  {
    return withMessage(CharBuffer.join2(
      "Unknown schema: ",
      aNamespace));
  }

  /// Creates an exception with specified cause.
  public static CsdlException withCause(RuntimeException aCause)
  {
    return createWithCause(aCause);
  }

  /// Creates an exception with specified cause and message.
  public static CsdlException withCauseAndMessage(
    RuntimeException aCause,
    String aMessage)
  {
    return createWithCauseAndMessage(
      aCause,
      aMessage);
  }

  /// Creates an exception with specified element and message.
  public static CsdlException withElement(XmlElement aElement, String aMessage)
  {
    return createWithElement(
      aMessage,
      aElement);
  }

  /// Creates an exception with specified message.
  public static CsdlException withMessage(String aMessage)
  {
    return createWithMessage(aMessage);
  }

  private static CsdlException createWithCause(RuntimeException aCause)
  {
    // The message is null, so only the cause describes the failure.
    CsdlException x = new CsdlException(
      null,
      aCause);
    x.setCause(aCause);
    return x;
  }

  private static CsdlException createWithCauseAndMessage(
    RuntimeException aCause,
    String aMessage)
  {
    CsdlException x = new CsdlException(
      aMessage,
      aCause);
    x.setCause(aCause);
    x.setMessage(aMessage);
    return x;
  }

  private static CsdlException createWithElement(
    String aMessage,
    XmlElement aElement)
  {
    CsdlException x = new CsdlException(
      aMessage,
      null);
    x.setMessage(aMessage);
    x.setElement(aElement);
    return x;
  }

  private static CsdlException createWithMessage(String aMessage)
  {
    CsdlException x = new CsdlException(
      aMessage,
      null);
    x.setMessage(aMessage);
    return x;
  }
}
