/*
 * XML-specific data format exception; withMessage delegates to create, which builds an instance
 * with the given message and then also applies it through setMessage.
 */
package com.sap.xscript.xml;

import com.sap.xscript.data.DataFormatException;

public class XmlException extends DataFormatException {

  /**
   * Initializes new instance.
   */
  protected XmlException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates a new instance.
   */
  public XmlException() {
  }

  public static XmlException withMessage(String message) {
    return create(message);
  }

  private static XmlException create(String message) {
    // The cause is always null here, because withMessage takes only a message.
    XmlException x = new XmlException(message, null);
    x.setMessage(message);
    return x;
  }

}
