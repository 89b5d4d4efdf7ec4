/*
 * Validates CSDL identifiers and dotted namespaces while parsing and repairs invalid ones. check
 * tests a simple identifier code point by code point, first with the leading-character rule, then
 * with the general rule. On the first invalid character it either throws an error tied to the
 * element or, when the parser's DISABLE_NAME_VALIDATION option is set, logs a warning and stops.
 * checkNamespace splits on dots and runs check on each part. fix and fixNamespace rewrite strings
 * into valid forms instead of reporting errors.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UTF16;
import com.sap.xscript.core.UnicodeIdentifier;
import com.sap.xscript.core.UnicodeIterator;
import com.sap.xscript.data.StringList;
import com.sap.xscript.xml.XmlElement;

/// Checks of validity of CSDL identifiers.
public abstract class CsdlIdentifier
{
  /**
   * Same check, with the checked value itself shown in messages.
   */
  static void check(CsdlParser context___,
    XmlElement element___,
    String attrName___,
    String attrValue___)
  {
    check(context___,
      element___,
      attrName___,
      attrValue___,
      null);
  }

  static void check(CsdlParser context___,
    XmlElement element___,
    String attrName___,
    String attrValue___,
    String attrValueInError___)
  {
    int opts_;
    opts_ = context___.getCsdlOptions();

    String name___;
    // Messages show the full value given here when present, so a failing namespace part is
    // reported together with the whole namespace.
    name___ = StringDefault.ifNull(attrValueInError___,
      attrValue___);

    // An empty value is rejected even when name validation is relaxed.
    if (attrValue___.length() == 0)
      throw context___.errorWithElement(element___,
        CharBuffer.join2(
          CharBuffer.join4(
          "Invalid empty ",
          attrName___,
          " in ",
          ObjectFunction.toString(element___)),
          "."));

    boolean first_ = true;

    UnicodeIterator it_;
    it_ = UnicodeIterator.of(attrValue___);
    // Walks code points, not UTF-16 units, so a supplementary character is tested as one
    // character.
    while (it_.hasNext())
      {
      int ch_;
      ch_ = it_.next();

      String error_;
      error_ = null;

      if (first_)
        {
        if (!UnicodeIdentifier.isValidLeadingCharacter(
          ch_))
          error_ = CharBuffer.join2(
            CharBuffer.join5(
              "Invalid identifier leading character ",
              showInvalidCharacter(
                ch_),
              " in ",
              element___.getLocalName(),
              " "),
            CharBuffer.join5(
              attrName___,
              "=\"",
              name___,
              "\".",
              seeTypeDefinition()));
        }
      else
        {
        if (!UnicodeIdentifier.isValidCharacter(
          ch_))
          error_ = CharBuffer.join2(
            CharBuffer.join5(
              "Invalid identifier character ",
              showInvalidCharacter(
                ch_),
              " in ",
              element___.getLocalName(),
              " "),
            CharBuffer.join5(
              attrName___,
              "=\"",
              name___,
              "\".",
              seeTypeDefinition()));
        }

      if (error_ != null)
        {
        // With relaxed validation only one warning is issued per identifier, for its first invalid
        // character.
        if ((opts_ & CsdlOption.DISABLE_NAME_VALIDATION) != 0)
          {
          context___.warn(CharBuffer.join3(
            error_,
            " The service metadata is not compliant with the OData specification, but identifier validation has been relaxed by the caller.",
            " Invalid identifiers could result in client/server interoperability issues. Recommendation: request an updated service metadata with valid identifiers."));

          // Stop at the first invalid character.
          break;
          }
        else
          throw context___.errorWithElement(element___,
            error_);
        }

      first_ = false;
      }
  }

  static void checkNamespace(CsdlParser context___,
    XmlElement element___,
    String attrName___,
    String attrValue___)
  {
    StringList names___;
    // Each dot-separated part must be non-empty and is then checked as a simple identifier.
    names___ = StringList.split(attrValue___, ".");

    if (names___.length() == 0)
      throw context___.errorWithElement(element___,
        CharBuffer.join2(
          CharBuffer.join4(
          "Invalid empty ",
          attrName___,
          " in ",
          ObjectFunction.toString(element___)),
          "."));

    int i_;
    int n_;
    n_ = names___.length();
    for (i_ = 0; i_ < n_; ++i_)
      {
      String name_;
      name_ = names___.get(i_);

      if (name_.length() == 0)
        throw context___.errorWithElement(element___,
          CharBuffer.join9(
            "Invalid empty ",
            attrName___,
            " part in ",
            element___.getLocalName(),
            " ",
            attrName___,
            "=\"",
            attrValue___,
            "\"."));

      // Passes the whole namespace as the value to show, so a message names the complete value and
      // not just the part.
      check(context___,
        element___,
        attrName___,
        name_,
        attrValue___);
      }
  }

  /// Fix an identifier where characters are invalid.
  public static String fix(String aIdentifier)
  {
    String s;
    s = aIdentifier;

    // Remove invalid leading completely.
    while (s.length() != 0)
      {
      char ch;
      ch = s.charAt(0);

      int cp;
      cp = ch;

      // Surrogate units are kept as they are, since a single UTF-16 unit cannot be tested as a
      // code point; any other leading unit that cannot start an identifier is dropped.
      if (UTF16.isSurrogate(ch) || UnicodeIdentifier.isValidLeadingCharacter(cp))
        break;

      s = StringFunction.slice(s, 1);
      }

    // Remove invalid trailing completely.
    while (s.length() != 0)
      {
      char ch;
      ch = s.charAt(s.length() - 1);

      int cp;
      cp = ch;

      // Trailing invalid units are dropped, not replaced, so the result does not end in
      // underscores.
      if (UTF16.isSurrogate(ch) || UnicodeIdentifier.isValidCharacter(cp))
        break;

      s = StringFunction.slice(s, 0, -1);
      }

    CharBuffer b;
    int n;
    n = s.length();
    b = new CharBuffer(n);

    int i;
    for (i = 0; i < n; ++i)
      {
      char ch;
      ch = s.charAt(i);

      int cp;
      cp = ch;

      // Invalid units in the middle become '_', e.g. "  a b " is trimmed to "a b" and then gives
      // "a_b".
      if (UTF16.isSurrogate(ch) || UnicodeIdentifier.isValidCharacter(cp))
        b.add(ch);
      else
        b.add('_');
      }

    // If nothing survives the trimming, the result is "_", so the repaired identifier is never
    // empty.
    return StringDefault.ifEmpty(b.toString(), "_");
  }

  /// Fix an namespace where characters are invalid.
  public static String fixNamespace(String aNamespace)
  {
    StringList parts_;

    // Slashes count as separators and empty parts are dropped before each part is repaired, e.g.
    // "/x/y z" gives "x.y_z".
    parts_ = StringList.split(
      StringFunction.replaceAll(aNamespace, "/", "."),
      ".").dropEmpty();

    int i;
    int n;
    n = parts_.length();
    for (i = 0; i < n; ++i)
      {
      parts_.set(i,
        fix(parts_.get(i)));
      }

    return parts_.join(".");
  }

  private static String seeTypeDefinition()
  {
    return " See the definition of TSimpleIdentifier in the OData EDM XML Schema (http://docs.oasis-open.org/odata/odata/v4.0/os/schemas/edm.xsd).";
  }

  private static String showInvalidCharacter(int aCharacter)
  {
    // Printable ASCII (33 to 126) is shown quoted; spaces, control and non-ASCII characters use
    // the IntFunction.unicodePlus form so they are visible in the message.
    if (aCharacter > 32 && aCharacter < 127)
      return CharBuffer.join2(
        CharBuffer.join2("'",
          CharFunction.toString((char) (aCharacter & 0xffff))),
        "'");
    else
      return IntFunction.unicodePlus(aCharacter);
  }
}
