/*
 * Scans a date/time text from left to right with a single cursor, for callers such as the duration
 * parser. The text, a kind label and the cursor index are held as mutable fields. getInstance
 * starts the cursor at 0. Callers then call lookingAt, assertNext and the nextNumber methods in
 * the order their grammar needs, and usually finish with assertDone. Each method reads at the
 * cursor and moves it forward only on success; a mismatch throws DateTimeException through
 * badValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.Ignore;

class DateTimeParser
{
  /**
   * Fails unless the cursor has reached the end, so trailing characters make the whole text
   * invalid.
   */
  public void assertDone()
  {
    final String text = getText();
    final int index = getIndex();
    final int length = text.length();
    if (index != length)
    {
      badValue();
    }
  }

  public void assertNext(final char kar)
  {
    final String text = getText();
    final int index = getIndex();
    final int length = text.length();
    // Reaching the end counts as a mismatch. badValue always throws, so the cursor only advances
    // past a matching character.
    if (index == length || text.charAt(index) != kar)
    {
      badValue();
    }
    setIndex(index + 1);
  }

  public void assertWord(final String word)
  {
    for (int i = 0, n = word.length(); i < n; i++)
    {
      assertNext(word.charAt(i));
    }
  }

  public void badValue()
  {
    throw new DateTimeException();
  }

  public final int getIndex()
  {
    return index_;
  }

  public static DateTimeParser getInstance(final String kind, final String text)
  {
    return DateTimeParser.create(kind, 0, text);
  }

  public final String getKind()
  {
    return kind_;
  }

  public final String getText()
  {
    return text_;
  }

  public boolean hasMore()
  {
    final String text = getText();
    final int index = getIndex();
    final int length = text.length();
    return index < length;
  }

  /**
   * The optional form of assertNext. On a mismatch or at the end it returns false and leaves the
   * cursor where it was.
   */
  public boolean lookingAt(final char kar)
  {
    final String text = getText();
    final int index = getIndex();
    final int length = text.length();
    if (index < length && text.charAt(index) == kar)
    {
      setIndex(index + 1);
      return true;
    }
    return false;
  }

  public int nextNumber(final int minCount, final int maxCount, final int minValue, final int maxValue)
  {
    return nextNumberX(minCount, maxCount, minValue, maxValue, false);
  }

  public int nextNumberN()
  {
    // Reads a fraction of a second as nanoseconds: 1 to 9 digits, right-padded to 9 digits.
    return nextNumberX(1, 9, 0, 999999999, true);
  }

  public int nextNumberP()
  {
    return nextNumberX(1, 9, 0, 999999999, false);
  }

  /**
   * Digits are read as far as possible, then checked against the count and value ranges. The
   * cursor moves only after the check passes, so a failure throws with the index unchanged. Zero
   * digits give count 0, which fails when minCount is 1 or more.
   */
  public int nextNumberX(final int minCount, final int maxCount, final int minValue, final int maxValue,
      final boolean getNanos)
  {
    final String text = getText();
    int index = getIndex();
    final int length = text.length();
    int count = 0;
    int value = 0;
    for (; index < length; index++)
    {
      final char kar = text.charAt(index);
      if (!CharFunction.isDigit(kar))
      {
        break;
      }
      final int digit = kar - '0'; // convert digit to integer
      value = 10 * value + digit;
      count++;
    }
    if (getNanos)
    {
      // Padding the fraction: "5" becomes 500000000 and "123" becomes 123000000. Ten or more
      // digits push count past 9 and are rejected.
      while (count < 9)
      {
        value = 10 * value;
        count++;
      }
    }
    if (count < minCount || count > maxCount || value < minValue || value > maxValue)
    {
      badValue();
    }
    setIndex(index);
    return value;
  }

  /**
   * Collects a run of upper- and lower-case letters. If no letter is found it returns an empty
   * string and throws nothing.
   */
  public String nextWord()
  {
    final CharBuffer result = new CharBuffer();
    final String text = getText();
    int index = getIndex();
    final int length = text.length();
    for (; index < length; index++)
    {
      final char kar = text.charAt(index);
      if (CharFunction.isUpperCase(kar) || CharFunction.isLowerCase(kar))
      {
        result.add(kar);
      }
      else
      {
        break;
      }
    }
    setIndex(index);
    return result.toString();
  }

  public void optionalSpace()
  {
    Ignore.valueOf_boolean(lookingAt(' '));
  }

  public final void setIndex(final int value)
  {
    index_ = value;
  }

  public final void setKind(final String value)
  {
    kind_ = value;
  }

  public final void setText(final String value)
  {
    text_ = value;
  }

  private DateTimeParser()
  {
  }


  private String kind_ = "";

  private String text_ = "";

  private int index_ = 0;

  private static DateTimeParser create(final String kind, final int index, final String text)
  {
    final DateTimeParser x = new DateTimeParser();
    x.setKind(kind);
    x.setIndex(index);
    x.setText(text);
    return x;
  }
}
