/*
 * Provides the parsing steps shared by WKT readers. expectKindParens peels a kind name and its
 * parentheses off a value. splitWithComma then separates the items at the top nesting level, and
 * splitWithSpace separates a point's coordinates. The helpers are static and keep no state.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;

/**
 * Splitting helpers for the Well-Known Text (WKT) forms of geospatial values, such as
 * "LineString(1 2,3 4)". Kind names are matched ignoring case.
 */
abstract class WellKnownText
{
  /**
   * Returns the trimmed text inside the outer parentheses of text. A leading kind name is skipped
   * when present and required when kindRequired is set; spaces may stand between the kind and the
   * "(". Throws WellKnownTextException when the parentheses are missing.
   */
  public static String expectKindParens(String text, String kind, boolean kindRequired)
  {
    String body = StringFunction.trim(text);
    // Only the first kind.length() characters are compared. Text that merely starts with the kind,
    // followed by more letters, keeps those letters before the "(" and then fails the parentheses
    // check.
    if (body.regionMatches(true, 0, kind, 0, kind.length()))
    {
      body = StringFunction.trim(StringFunction.substring(body, kind.length()));
    }
    else if (kindRequired)
    {
      throw WellKnownTextException.withMessage(CharBuffer.join4("Expected ", kind, ": ", text));
    }
    int n = body.length();
    // Fewer than two characters cannot hold both parentheses; "()" passes and yields an empty
    // body.
    if (n < 2 || body.charAt(0) != '(' || body.charAt(n - 1) != ')')
    {
      throw WellKnownTextException.withMessage(CharBuffer.join4("Expected parentheses after ", kind, ": ", text));
    }
    return StringFunction.trim(body.substring(1, n - 1));
  }

  /**
   * Splits at the commas outside any parentheses, so "(1 2,3 4),(5 6)" gives two parts. Each part
   * is trimmed; an empty or blank body gives an empty list.
   */
  public static StringList splitWithComma(String body)
  {
    StringList parts = new StringList();
    if (StringFunction.trim(body).length() == 0)
    {
      return parts;
    }
    int depth = 0;
    int start = 0;
    int n = body.length();
    // Example: in "(1 2,3 4),(5 6)" the comma at index 4 is at depth 1 and is kept, and the comma
    // at index 9 splits.
    for (int i = 0; i < n; i++)
    {
      char c = body.charAt(i);
      if (c == '(')
      {
        depth++;
      }
      else if (c == ')')
      {
        depth--;
      }
      else if (c == ',' && depth == 0)
      {
        parts.add(StringFunction.trim(body.substring(start, i)));
        start = i + 1;
      }
    }
    // The text after the last top-level comma is always added, so a trailing comma gives an empty
    // last part.
    parts.add(StringFunction.trim(body.substring(start)));
    return parts;
  }

  /**
   * Splits at runs of white space, dropping empty parts, so " 1  2 " gives "1" and "2".
   */
  public static StringList splitWithSpace(String body)
  {
    StringList parts = new StringList();
    int n = body.length();
    int start = -1;
    // Letting i reach n treats the end as white space, which flushes the final part.
    for (int i = 0; i <= n; i++)
    {
      boolean space = i == n || Character.isWhitespace(body.charAt(i));
      if (space)
      {
        if (start != -1)
        {
          parts.add(body.substring(start, i));
          start = -1;
        }
      }
      else if (start == -1)
      {
        start = i;
      }
    }
    return parts;
  }
}
