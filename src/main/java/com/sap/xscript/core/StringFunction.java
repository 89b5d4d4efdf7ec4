/*
 * Static string helpers for separators, padding, slicing with negative indexes, case changes under
 * Locale.ROOT, percent-encoding for URIs, JSON literals, and XML or HTML escaping. Results are
 * built with CharBuffer. percentEncode, percentDecode, percentNormal and escape return the input
 * itself when nothing changes. Escapes read by percentDecode and percentNormal are first checked
 * by isHexPair.
 */
package com.sap.xscript.core;

public abstract class StringFunction
{
	/**
	 * The digits are upper-case, so percentEncode writes escapes such as %2F in the same form
	 * percentNormal produces.
	 */
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	/**
	 * Text after the first occurrence of separator; the whole value when separator is absent.
	 */
	public static String afterFirst(String value, String separator)
	{
		int i = value.indexOf(separator);
		// An empty separator is found at index 0, so the whole value comes back; ("a.b.c", ".")
		// gives "b.c".
		return i == -1 ? value : value.substring(i + separator.length());
	}

	/**
	 * Text after the last occurrence of separator; the whole value when separator is absent.
	 */
	public static String afterLast(String value, String separator)
	{
		int i = value.lastIndexOf(separator);
		// An empty separator is found at the end, so the result is ""; ("a.b.c", ".") gives "c".
		return i == -1 ? value : value.substring(i + separator.length());
	}

	/**
	 * Text before the first occurrence of separator; the whole value when separator is absent.
	 */
	public static String beforeFirst(String value, String separator)
	{
		int i = value.indexOf(separator);
		return i == -1 ? value : value.substring(0, i);
	}

	/**
	 * Text before the last occurrence of separator; the whole value when separator is absent.
	 */
	public static String beforeLast(String value, String separator)
	{
		int i = value.lastIndexOf(separator);
		return i == -1 ? value : value.substring(0, i);
	}

	public static int compareTo(String left, String right)
	{
		// Orders by UTF-16 code units and is case-sensitive, so "Z" sorts before "a".
		return left.compareTo(right);
	}

	public static boolean endsWith(String value, String suffix)
	{
		return value.endsWith(suffix);
	}

	public static boolean equalsIgnoreCase(String left, String right)
	{
		return left.equalsIgnoreCase(right);
	}

	/**
	 * Replaces &amp;, &lt;, &gt;, double and single quotes by HTML character references.
	 */
	public static String htmlEscape(String value)
	{
		return escape(value, true);
	}

	public static boolean includes(String value, String part)
	{
		return value.indexOf(part) != -1;
	}

	/**
	 * True when value holds any one of the characters of chars.
	 */
	public static boolean includesAny(String value, String chars)
	{
		// An empty chars string gives false.
		int n = chars.length();
		for (int i = 0; i < n; i++)
		{
			if (value.indexOf(chars.charAt(i)) != -1)
				return true;
		}
		return false;
	}

	public static boolean includesChar(String value, char c)
	{
		return value.indexOf(c) != -1;
	}

	public static int indexOf(String value, String part)
	{
		return value.indexOf(part);
	}

	public static int indexOf(String value, String part, int start)
	{
		return value.indexOf(part, start);
	}

	public static int indexOfChar(String value, char c)
	{
		return value.indexOf(c);
	}

	public static int indexOfChar(String value, char c, int start)
	{
		return value.indexOf(c, start);
	}

	/**
	 * Inserts part before the char at index, e.g. insert("ab", "X", 1) gives "aXb".
	 */
	public static String insert(String value, String part, int index)
	{
		// index must lie in 0 .. length, or substring throws StringIndexOutOfBoundsException.
		return CharBuffer.join3(value.substring(0, index), part, value.substring(index));
	}

	/**
	 * Concatenates all values (used by generated examples instead of CharBuffer.joinN).
	 */
	public static String join(String... values)
	{
		CharBuffer buffer = new CharBuffer();
		for (String value : values)
		{
			buffer.append(value);
		}
		return buffer.toString();
	}

	public static int lastIndexOf(String value, String part)
	{
		return value.lastIndexOf(part);
	}

	/**
	 * Searches backwards, starting at index start.
	 */
	public static int lastIndexOf(String value, String part, int start)
	{
		return value.lastIndexOf(part, start);
	}

	public static int lastIndexOfChar(String value, char c)
	{
		return value.lastIndexOf(c);
	}

	public static String lowerFirst(String value)
	{
		if (value.length() == 0)
			return value;
		return CharBuffer.join2(String.valueOf(Character.toLowerCase(value.charAt(0))), value.substring(1));
	}

	/**
	 * Repeats pad in front of value until it is at least length chars long, e.g. ("7", 3, "0")
	 * gives "007". An empty pad or a long enough value returns value.
	 */
	public static String padLeft(String value, int length, String pad)
	{
		if (pad.length() == 0 || value.length() >= length)
			return value;
		CharBuffer buffer = new CharBuffer(length);
		int n = length - value.length();
		// Whole copies of pad are added, so a pad longer than one char can overshoot: ("7", 4,
		// "ab") adds "ab" twice and gives "abab7".
		while (buffer.getLength() < n)
		{
			buffer.append(pad);
		}
		buffer.append(value);
		return buffer.toString();
	}

	/**
	 * Appends spaces until value is at least length chars long.
	 */
	public static String padRight(String value, int length)
	{
		if (value.length() >= length)
			return value;
		return CharBuffer.join2(value, repeat(" ", length - value.length()));
	}

	/**
	 * Decodes each %XX sequence; runs of them are taken together as UTF-8 bytes. A '%' not
	 * followed by two hex digits, and any other char, is kept as it is.
	 */
	public static String percentDecode(String value)
	{
		// With no '%' there is nothing to decode, so the input is returned without copying.
		if (value.indexOf('%') == -1)
			return value;
		int n = value.length();
		CharBuffer result = new CharBuffer(n);
		ByteBuffer bytes = new ByteBuffer();
		int i = 0;
		while (i < n)
		{
			char c = value.charAt(i);
			if (c == '%' && isHexPair(value, i + 1))
			{
				// Bytes from consecutive escapes are gathered and decoded together, so "%C3%A4"
				// yields the two bytes of one UTF-8 char rather than two separate chars.
				bytes.add((byte) Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 3;
				continue;
			}
			// A plain char ends the run of escapes, so the gathered bytes are decoded before that
			// char is added.
			if (bytes.getLength() != 0)
			{
				result.append(UTF8.toString(bytes.toBinary()));
				bytes = new ByteBuffer();
			}
			result.add(c);
			i++;
		}
		// This flushes a run of escapes that reaches the end of the value.
		if (bytes.getLength() != 0)
		{
			result.append(UTF8.toString(bytes.toBinary()));
		}
		return result.toString();
	}

	/**
	 * Encodes each char other than the unreserved A-Z, a-z, 0-9, '-', '.', '_', '~' as %XX of its
	 * UTF-8 bytes, e.g. "a b/ä" gives "a%20b%2F%C3%A4".
	 */
	public static String percentEncode(String value)
	{
		int n = value.length();
		int i = 0;
		// Skips the leading unreserved chars. If every char is unreserved, the value comes back as
		// it is; otherwise that prefix is copied and only the rest is encoded.
		while (i < n && CharFunction.isUnreservedInURI(value.charAt(i)))
		{
			i++;
		}
		if (i == n)
			return value;
		CharBuffer result = new CharBuffer(n + 16);
		result.append(value.substring(0, i));
		byte[] bytes = UTF8.toBinary(value.substring(i));
		for (byte b : bytes)
		{
			int u = b & 255;
			// Every byte of a multi-byte UTF-8 sequence is 128 or more, so it is always escaped;
			// 0xC3 becomes "%C3" via HEX_DIGITS[12] and HEX_DIGITS[3].
			if (u < 128 && CharFunction.isUnreservedInURI((char) u))
			{
				result.add((char) u);
			}
			else
			{
				result.add('%');
				result.add(HEX_DIGITS.charAt(u >> 4));
				result.add(HEX_DIGITS.charAt(u & 15));
			}
		}
		return result.toString();
	}

	/**
	 * Brings percent-encoding to one form: escapes of unreserved chars are decoded, the hex
	 * digits of all other escapes are upper-cased, e.g. "%7e%2f" gives "~%2F".
	 */
	public static String percentNormal(String value)
	{
		if (value.indexOf('%') == -1)
			return value;
		int n = value.length();
		CharBuffer result = new CharBuffer(n);
		int i = 0;
		while (i < n)
		{
			char c = value.charAt(i);
			if (c == '%' && isHexPair(value, i + 1))
			{
				// The escaped byte is read as a char. Only ASCII chars are unreserved, so "%C3"
				// stays an escape.
				char d = (char) Integer.parseInt(value.substring(i + 1, i + 3), 16);
				if (CharFunction.isUnreservedInURI(d))
				{
					result.add(d);
				}
				else
				{
					// The original two digits are upper-cased instead of re-encoding d, so "%2f"
					// becomes "%2F".
					result.append(CharBuffer.join2("%", value.substring(i + 1, i + 3).toUpperCase(java.util.Locale.ROOT)));
				}
				i += 3;
				continue;
			}
			result.add(c);
			i++;
		}
		return result.toString();
	}

	/**
	 * Camel-case form of a name: words split at '_' and all-upper-case words lower-cased after
	 * their first letter, then the first letter upper-cased (upper) or lower-cased, e.g.
	 * ("SALES_ORDER", true) gives "SalesOrder" and ("sales_order", false) gives "salesOrder".
	 */
	public static String prettyName(String name, boolean upper)
	{
		CharBuffer result = new CharBuffer(name.length());
		// The limit -1 keeps trailing empty words, which the loop then skips like any other empty
		// word.
		String[] words = name.split("_", -1);
		for (String word : words)
		{
			if (word.length() == 0)
				continue;
			// Only all-upper-case words are lowered. A mixed word keeps its case, so
			// "salesOrder_ID" gives "salesOrderId" before the final case change.
			if (word.equals(toUpperCase(word)))
				word = toLowerCase(word);
			// The first word is kept as it is; later words get an upper-case first letter.
			result.append(result.getLength() == 0 ? word : upperFirst(word));
		}
		// A name made only of underscores, such as "__", leaves nothing, so the name itself is
		// kept.
		String pretty = result.getLength() == 0 ? name : result.toString();
		return upper ? upperFirst(pretty) : lowerFirst(pretty);
	}

	public static String removePrefix(String value, String prefix)
	{
		// Only one copy is removed: "aab" without prefix "a" gives "ab".
		return value.startsWith(prefix) ? value.substring(prefix.length()) : value;
	}

	public static String removeSuffix(String value, String suffix)
	{
		return value.endsWith(suffix) ? value.substring(0, value.length() - suffix.length()) : value;
	}

	/**
	 * A count of zero or less gives "".
	 */
	public static String repeat(String value, int count)
	{
		// String.repeat throws for a negative count, so such counts are turned into "" here first.
		return count <= 0 ? "" : value.repeat(count);
	}

	/**
	 * Replaces every occurrence of the plain text part (no patterns).
	 */
	public static String replaceAll(String value, String part, String with)
	{
		// String.replace matches literally. An empty part inserts with before each char and at the
		// end: ("ab", "", "-") gives "-a-b-".
		return value.replace(part, with);
	}

	public static String replaceFirst(String value, String part, String with)
	{
		// An empty part is found at index 0, so with is put in front.
		int i = value.indexOf(part);
		return i == -1 ? value : CharBuffer.join3(value.substring(0, i), with, value.substring(i + part.length()));
	}

	public static String replaceLast(String value, String part, String with)
	{
		// An empty part is found at the end, so with is appended.
		int i = value.lastIndexOf(part);
		return i == -1 ? value : CharBuffer.join3(value.substring(0, i), with, value.substring(i + part.length()));
	}

	public static String slice(String value, int start)
	{
		return slice(value, start, value.length());
	}

	/**
	 * A negative start or end counts from the end and both are clamped, so slice("abcde", -2)
	 * gives "de" and slice("abc", 1, -1) gives "b". An empty range gives "".
	 */
	public static String slice(String value, int start, int end)
	{
		int n = value.length();
		// A negative index has the length added and is then clamped to 0 .. n, so slice("abc",
		// -10, 5) gets a = 0 and b = 3 and returns "abc".
		int a = IntMath.min(n, IntMath.max(0, start < 0 ? n + start : start));
		int b = IntMath.min(n, IntMath.max(0, end < 0 ? n + end : end));
		return b <= a ? "" : value.substring(a, b);
	}

	public static boolean startsWith(String value, String prefix)
	{
		return value.startsWith(prefix);
	}

	public static boolean startsWith(String value, String prefix, int start)
	{
		return value.startsWith(prefix, start);
	}

	public static String substr(String value, int start)
	{
		return slice(value, start);
	}

	/**
	 * length chars from start (negative start counts from the end), clamped to the value.
	 */
	public static String substr(String value, int start, int length)
	{
		int n = value.length();
		int a = IntMath.min(n, IntMath.max(0, start < 0 ? n + start : start));
		// The end is summed as a long so that a huge length cannot overflow: substr("abc", 1,
		// Integer.MAX_VALUE) takes min(3, 2^31) = 3 and gives "bc".
		return length <= 0 ? "" : slice(value, a, (int) Math.min((long) n, (long) a + length));
	}

	/**
	 * Unlike slice, the indexes must lie within the value (else StringIndexOutOfBoundsException).
	 */
	public static String substring(String value, int start)
	{
		return value.substring(start);
	}

	public static String substring(String value, int start, int end)
	{
		return value.substring(start, end);
	}

	public static Object toAny(String value)
	{
		// Strings are held in untyped lists as StringValue (see StringList.add).
		return com.sap.xscript.data.StringValue.of(value);
	}

	/**
	 * Each char becomes one byte holding its low 8 bits (the inverse of BinaryFunction.toString).
	 */
	public static byte[] toBinary(String value)
	{
		int n = value.length();
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++)
		{
			// Only the low 8 bits are kept, so U+0100 becomes byte 0 and chars above 255 cannot be
			// restored.
			bytes[i] = (byte) value.charAt(i);
		}
		return bytes;
	}

	/**
	 * The first char; '\0' for "".
	 */
	public static char toChar(String value)
	{
		return value.length() == 0 ? '\0' : value.charAt(0);
	}

	/**
	 * A JSON string literal: quoted, with '"', '\\' and control chars escaped, e.g. a"b gives
	 * "a\"b".
	 */
	public static String toJSON(String value)
	{
		int n = value.length();
		CharBuffer result = new CharBuffer(n + 2);
		result.add('"');
		for (int i = 0; i < n; i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '"': result.append("\\\""); break;
				case '\\': result.append("\\\\"); break;
				case '\b': result.append("\\b"); break;
				case '\f': result.append("\\f"); break;
				case '\n': result.append("\\n"); break;
				case '\r': result.append("\\r"); break;
				case '\t': result.append("\\t"); break;
				default:
					// Other control chars become a backslash, a 'u' and four lower-case hex
					// digits, so 0x1F gives u001f after the backslash. Every char from ' ' up,
					// including '/' and non-ASCII chars, is copied as it is.
					if (c < ' ')
					{
						result.append(CharBuffer.join2("\\u", padLeft(Integer.toHexString(c), 4, "0")));
					}
					else
					{
						result.add(c);
					}
			}
		}
		result.add('"');
		return result.toString();
	}

	public static String toLowerCase(String value)
	{
		// Locale.ROOT keeps the mapping the same on every platform, so "I" never becomes a dotless
		// i under a Turkish default locale.
		return value.toLowerCase(java.util.Locale.ROOT);
	}

	public static String toString(String value)
	{
		return value;
	}

	public static String toUpperCase(String value)
	{
		return value.toUpperCase(java.util.Locale.ROOT);
	}

	/**
	 * Removes leading and trailing chars up to and including ' '.
	 */
	public static String trim(String value)
	{
		// Control chars go as well, but Unicode spaces such as U+00A0 stay.
		return value.trim();
	}

	public static String upperFirst(String value)
	{
		if (value.length() == 0)
			return value;
		return CharBuffer.join2(String.valueOf(Character.toUpperCase(value.charAt(0))), value.substring(1));
	}

	/**
	 * Appends suffix unless value already ends with it.
	 */
	public static String withSuffix(String value, String suffix)
	{
		// An empty suffix always counts as present, so value is returned unchanged.
		return value.endsWith(suffix) ? value : CharBuffer.join2(value, suffix);
	}

	/**
	 * Replaces &amp;, &lt;, &gt; and double quotes by XML entity references, so the result fits
	 * element content and double-quoted attributes.
	 */
	public static String xmlEscape(String value)
	{
		return escape(value, false);
	}

	private static String escape(String value, boolean html)
	{
		int n = value.length();
		// result stays null until the first char that needs an entity. Only then is the buffer
		// made and the text before that char copied, so input without such chars is returned
		// without copying.
		CharBuffer result = null;
		for (int i = 0; i < n; i++)
		{
			char c = value.charAt(i);
			String entity;
			switch (c)
			{
				case '&': entity = "&amp;"; break;
				case '<': entity = "&lt;"; break;
				case '>': entity = "&gt;"; break;
				case '"': entity = "&quot;"; break;
				// A single quote becomes &#39; only in HTML mode; in XML mode it is copied as it
				// is.
				case '\'': entity = html ? "&#39;" : null; break;
				default: entity = null;
			}
			if (entity != null && result == null)
			{
				result = new CharBuffer(n + 16);
				result.append(value.substring(0, i));
			}
			if (result != null)
			{
				if (entity != null)
					result.append(entity);
				else
					result.add(c);
			}
		}
		return result == null ? value : result.toString();
	}

	private static boolean isHexPair(String value, int i)
	{
		// i is the index just after '%'. The bound check makes a "%4" at the end of the value fail
		// instead of reading past it.
		return i + 1 < value.length() && CharFunction.isHexDigit(value.charAt(i)) && CharFunction.isHexDigit(value.charAt(i + 1));
	}
}
