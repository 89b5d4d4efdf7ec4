/*
 * A text node that reports itself as pretty, with static helpers that re-indent multi-line text.
 * shiftLeft drops leading and trailing blank lines and removes the smallest common indentation.
 * shiftRight does the same after turning each tab into one space, then indents every non-empty
 * line by the given count.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;

public class XmlPrettyText extends XmlText
{
	private static int firstIndexOfNonSpace(String value)
	{
		int i = 0;
		int n = value.length();
		while (i < n)
		{
			char c = value.charAt(i);
			if (CharFunction.isWhitespace(c) == false)
			{
				return i;
			}
			++i;
		}
		return -1;
	}

	/**
	 * Finds the smallest first non-whitespace index among lines start to length, and blanks
	 * whitespace-only lines as a side effect; Integer.MAX_VALUE means every line was blank.
	 */
	private static int getMinimumIndent(StringList lines, int start, int length)
	{
		int imin = Integer.MAX_VALUE;
		int i = start;
		while (i < length)
		{
			String line = lines.get(i);
			int nf = firstIndexOfNonSpace(line);
			if (nf == -1)
			{
				lines.set(i, "");
			}
			else if (nf < imin)
			{
				imin = nf;
			}
			++i;
		}
		return imin;
	}

	@Override
	public boolean isPretty()
	{
		return true;
	}

	public static String shiftLeft(String value)
	{
		StringList lines = StringList.lines(value);
		int start = 0;
		int length = lines.length();
		while (start < length && firstIndexOfNonSpace(lines.get(start)) == -1)
		{
			++start;
		}
		while (length > start && firstIndexOfNonSpace(lines.get(length - 1)) == -1)
		{
			--length;
		}
		XmlPrettyText.shiftLinesLeft(lines, start, length);
		String text = lines.slice(start, length).joinLines();
		return text;
	}

	/**
	 * For example, lines "    a" and "      b" have a minimum indent of 4 and become "a" and "
	 * b"; lines blanked to empty are left alone.
	 */
	private static void shiftLinesLeft(StringList lines, int start, int length)
	{
		int imin = XmlPrettyText.getMinimumIndent(lines, start, length);
		if (imin > 0 && imin < Integer.MAX_VALUE)
		{
			int i = start;
			while (i < length)
			{
				String line = lines.get(i);
				if (line.length() >= imin)
				{
					lines.set(i, StringFunction.slice(line, imin));
				}
				++i;
			}
		}
	}

	private static void shiftLinesRight(StringList lines, int start, int length, int indent)
	{
		// Empty lines get no spaces, so blank lines do not gain trailing whitespace.
		if (indent <= 0)
		{
			return;
		}
		String spaces = StringFunction.repeat(" ", indent);
		int i = start;
		while (i < length)
		{
			String line = lines.get(i);
			if (line.length() > 0)
			{
				lines.set(i, spaces + line);
			}
			++i;
		}
	}

	public static String shiftRight(String value, int indent)
	{
		String detabbed = StringFunction.replaceAll(value, "\t", " ");
		StringList lines = StringList.lines(detabbed);
		int start = 0;
		int length = lines.length();
		while (start < length && firstIndexOfNonSpace(lines.get(start)) == -1)
		{
			++start;
		}
		while (length > start && firstIndexOfNonSpace(lines.get(length - 1)) == -1)
		{
			--length;
		}
		XmlPrettyText.shiftLinesLeft(lines, start, length);
		XmlPrettyText.shiftLinesRight(lines, start, length, indent);
		String text = lines.slice(start, length).joinLines();
		return text;
	}
}
