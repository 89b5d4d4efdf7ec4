/*
 * Lightweight SQL text helper with a small tokenizer and helpers that search the resulting token
 * lists. The private tokens method splits text into quoted strings, words and single punctuation
 * characters, drops comments and whitespace, and can lowercase reserved words. It then inserts " "
 * tokens only where they are needed, so joining with "" gives compact SQL. findTopLevel and
 * findAnyLevel locate keywords without regard to case, and selectColumns, intoBindings and
 * addNewlineBefore build on them.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UnicodeIdentifier;

public class SimpleSQLParser
{

	public static void addNewlineBefore(String token, StringList tokens)
	{
		SimpleSQLParser.addNewlineBefore(token, tokens, false);
	}
	public static void addNewlineBefore(String token, StringList tokens, boolean atAnyLevel)
	{
		int pos;
		while (true)
		{
			// Both searches start at index 1, so a matching first token never gets a newline.
			pos = atAnyLevel
				? SimpleSQLParser.findAnyLevel(token, tokens, 1)
				: SimpleSQLParser.findTopLevel(token, tokens, 1);
			if (pos == -1) break;
			String existing = tokens.get(pos);
			// After the prefix, "\n" plus the token no longer equals the keyword, so the next pass
			// finds the following occurrence, and the loop ends once no unprefixed match is left.
			tokens.set(pos, CharBuffer.join2("\n", existing));
		}
	}
	public static int findAnyLevel(String token, StringList tokens)
	{
		return SimpleSQLParser.findAnyLevel(token, tokens, 0);
	}
	public static int findAnyLevel(String token, StringList tokens, int start)
	{
		String lowerToken = StringFunction.toLowerCase(token);
		int index = 0;
		for (String check : tokens)
		{
			if (index >= start)
			{
				String lowerCheck = StringFunction.toLowerCase(check);
				if (StringOperator.equal(lowerCheck, lowerToken)) return index;
			}
			index ++;
		}
		return -1;
	}
	public static int findTopLevel(String token, StringList tokens)
	{
		return SimpleSQLParser.findTopLevel(token, tokens, 0);
	}
	public static int findTopLevel(String token, StringList tokens, int start)
	{
		String lowerToken = StringFunction.toLowerCase(token);
		int parenLevel = 0;
		int index = 0;
		for (String check : tokens)
		{
			// Parentheses before start are not counted, so the depth is measured from start.
			if (index >= start)
			{
				if (StringOperator.equal(check, "("))
				{
					parenLevel ++;
				}
				else if (StringOperator.equal(check, ")"))
				{
					parenLevel --;
				}
				else
				{
					String lowerCheck = StringFunction.toLowerCase(check);
					// A keyword written as a parenthesis token is never matched, because the paren
					// branches run first.
					if (StringOperator.equal(lowerCheck, lowerToken) && parenLevel == 0) return index;
				}
			}
			index ++;
		}
		return -1;
	}
	public static boolean hasTopLevel(String token, StringList tokens)
	{
		return SimpleSQLParser.findTopLevel(token, tokens) != -1;
	}
	public static StringList intoBindings(StringList tokens)
	{
		int intoPos = SimpleSQLParser.findTopLevel("into", tokens);
		int fromPos = SimpleSQLParser.findTopLevel("from", tokens);
		// Also covers a missing "from", which returns -1 and so is never greater than intoPos.
		if (intoPos == -1 || fromPos <= intoPos) return StringList.empty;
		StringList bindings = new StringList();
		// Example: "select a into x, y from t" gives the tokens x , y between into and from; the
		// space tokens are trimmed to empty and dropped, leaving x and y as bindings because each
		// is followed by a comma or the end.
		StringList itemTokens = tokens.slice(intoPos + 1, fromPos).trimAll().dropEmpty();
		int count = itemTokens.length();
		for (int index = 0; index < count; index ++)
		{
			String check = itemTokens.get(index);
			if (SimpleSQLParser.isWord(check) && (index + 1 == count || StringOperator.equal(itemTokens.get(index + 1), ",")))
			{
				bindings.add(check);
			}
		}
		return bindings;
	}
	/**
	 * Requires a non-empty token; an empty string would throw on charAt.
	 */
	private static boolean isQuoted(String token)
	{
		char first = token.charAt(0);
		char last = token.charAt(token.length() - 1);
		return (first == '\'' && last == '\'') || (first == '"' && last == '"') || (first == '[' && last == ']');
	}
	private static boolean isWord(String text)
	{
		char first = text.charAt(0);
		return SimpleSQLParser.wordStart(first);
	}
	public static String joinTokensWithMinimalSpaces(String text)
	{
		return SimpleSQLParser.joinTokensWithMinimalSpaces(text, true);
	}
	public static String joinTokensWithMinimalSpaces(String text, boolean lowerKeywords)
	{
		return SimpleSQLParser.tokens(text, false, false, lowerKeywords).join("");
	}
	public static String joinTokensWithRegularSpaces(String text)
	{
		return SimpleSQLParser.joinTokensWithRegularSpaces(text, true);
	}
	public static String joinTokensWithRegularSpaces(String text, boolean lowerKeywords)
	{
		return SimpleSQLParser.tokens(text, true, false, lowerKeywords).join("");
	}
	public static StringList selectColumns(StringList tokens)
	{
		int selectPos = SimpleSQLParser.findTopLevel("select", tokens);
		int fromPos = SimpleSQLParser.findTopLevel("from", tokens);
		if (selectPos == -1 || fromPos <= selectPos) return StringList.empty;
		StringList columns = new StringList();
		StringList itemTokens = tokens.slice(selectPos + 1, fromPos).trimAll().dropEmpty();
		int parenLevel = 0;
		int count = itemTokens.length();
		for (int index = 0; index < count; index ++)
		{
			String check = itemTokens.get(index);
			if (StringOperator.equal(check, "("))
			{
				parenLevel ++;
			}
			else if (StringOperator.equal(check, ")"))
			{
				parenLevel --;
			}
			else if (parenLevel == 0 && (StringOperator.equal(check, "*") || SimpleSQLParser.isWord(check)) && (index + 1 == count || StringOperator.equal(itemTokens.get(index + 1), ",")))
			{
				columns.add(check);
			}
		}
		return columns;
	}
	/**
	 * regularSpaces also adds a space after each comma, and withoutSpaces turns off all space
	 * insertion.
	 */
	private static StringList tokens(String text, boolean regularSpaces, boolean withoutSpaces, boolean lowerKeywords)
	{
		String trimmedText = StringFunction.trim(text);
		boolean inQuote = false;
		char endQuote = '\0';
		CharBuffer buffer = new CharBuffer();
		StringList tokens = new StringList();
		int n = trimmedText.length();
		for (int i = 0; i < n; i ++)
		{
			char c = trimmedText.charAt(i);
			if (inQuote)
			{
				buffer.add(c);
				// A quote ends at the first matching closing character, so a doubled quote such as
				// '' closes one token and opens another.
				if (c == endQuote)
				{
					inQuote = false;
					tokens.add(buffer.toString());
					buffer.clear();
				}
			}
			else if (c == '-' && i + 1 < n && trimmedText.charAt(i + 1) == '-')
			{
				if (buffer.getLength() != 0)
				{
					tokens.add(buffer.toString());
					buffer.clear();
				}
				while (i < n && trimmedText.charAt(i) != '\n') i ++;
			}
			else if (c == '/' && i + 1 < n && trimmedText.charAt(i + 1) == '/')
			{
				if (buffer.getLength() != 0)
				{
					tokens.add(buffer.toString());
					buffer.clear();
				}
				while (i < n && trimmedText.charAt(i) != '\n') i ++;
			}
			else if (c == '\'')
			{
				if (buffer.getLength() != 0)
				{
					tokens.add(buffer.toString());
					buffer.clear();
				}
				inQuote = true;
				endQuote = c;
				buffer.add(c);
			}
			else if (c == '"')
			{
				if (buffer.getLength() != 0)
				{
					tokens.add(buffer.toString());
					buffer.clear();
				}
				inQuote = true;
				endQuote = c;
				buffer.add(c);
			}
			else
			{
				if (c == '[')
				{
					if (buffer.getLength() != 0)
					{
						tokens.add(buffer.toString());
						buffer.clear();
					}
					char d = i + 1 < n ? trimmedText.charAt(i + 1) : '\0';
					// A bracket followed by a space, CR, LF, '{' or the end of the text is not
					// read as a quoted name; it falls through to the word rules below, where '['
					// counts as a word character.
					if (d != ' ' && d != '\r' && d != '\n' && d != '{')
					{
						inQuote = true;
						endQuote = ']';
						buffer.add(c);
						continue;
					}
				}
				if (c <= ' ')
				{
					// A run of whitespace collects in one token of spaces, which the trim-and-drop
					// pass below removes.
					if (buffer.getLength() > 0 && buffer.get(buffer.getLength() - 1) != ' ')
					{
						tokens.add(buffer.toString());
						buffer.clear();
					}
					buffer.add(' ');
				}
				else if (SimpleSQLParser.wordPart(c))
				{
					if (buffer.getLength() != 0 && !SimpleSQLParser.wordPart(buffer.get(buffer.getLength() - 1)))
					{
						tokens.add(buffer.toString());
						buffer.clear();
					}
					buffer.add(c);
				}
				else
				{
					// Any other character flushes the buffer and starts a new token, and the next
					// character flushes it in turn, so ">=" becomes the two tokens ">" and "=".
					if (buffer.getLength() != 0)
					{
						tokens.add(buffer.toString());
						buffer.clear();
					}
					buffer.add(c);
				}
			}
		}
		if (buffer.getLength() != 0)
		{
			tokens.add(buffer.toString());
		}
		StringList trimmed = new StringList(tokens.length());
		StringList filteredTokens = tokens.trimAll().dropEmpty();
		int filteredCount = filteredTokens.length();
		for (int filteredIndex = 0; filteredIndex < filteredCount; filteredIndex ++)
		{
			String token = filteredTokens.get(filteredIndex);
			// wordStart also accepts digits, '@', '"' and '[', so numbers and quoted names are
			// treated as identifiers for spacing.
			boolean thisIsIdentifier = SimpleSQLParser.wordStart(token.charAt(0));
			if (thisIsIdentifier)
			{
				String lowerToken = StringFunction.toLowerCase(token);
				if (SimpleSQLParser.lowerCaseReservedWords.has(lowerToken) && lowerKeywords)
				{
					boolean groupOrOrder = StringOperator.equal(lowerToken, "group") || StringOperator.equal(lowerToken, "order");
					// group and order are lowercased only when "by" follows, in any case; used
					// alone they keep their spelling.
					boolean groupOrOrderBy = groupOrOrder && filteredIndex + 1 < filteredCount && StringFunction.equalsIgnoreCase(filteredTokens.get(filteredIndex + 1), "by");
					if (!groupOrOrder || groupOrOrderBy)
					{
						token = lowerToken;
					}
				}
			}
			if (!trimmed.isEmpty() && !withoutSpaces)
			{
				String prev = trimmed.last();
				boolean prevIsIdentifier = SimpleSQLParser.wordStart(prev.charAt(0));
				boolean prevIsIdOrQuoted = prevIsIdentifier || SimpleSQLParser.isQuoted(prev);
				boolean thisIsIdOrQuoted = thisIsIdentifier || SimpleSQLParser.isQuoted(token);
				// Example: "SELECT a,b FROM t WHERE x>=?" gives "select a,b from t where x>=?"
				// with minimal spaces and "select a, b from t where x>=?" with regular spaces; a
				// space is added only between two identifiers or quoted tokens, and in the cases
				// named here.
				boolean spaceAfterPrev = (StringOperator.equal(prev, ")") || StringOperator.equal(prev, "*")) && thisIsIdOrQuoted || StringOperator.equal(prev, "?") && StringOperator.notEqual(token, ",") && StringOperator.notEqual(token, ")") || regularSpaces && StringOperator.equal(prev, ",");
				boolean spaceBeforeToken = (StringOperator.equal(token, "(") || StringOperator.equal(token, ":")) && prevIsIdOrQuoted;
				if (spaceAfterPrev || spaceBeforeToken || (thisIsIdOrQuoted && prevIsIdOrQuoted))
				{
					trimmed.add(" ");
				}
				trimmed.add(token);
			}
			else
			{
				trimmed.add(token);
			}
		}
		return trimmed;
	}
	public static StringList tokensWithMinimalSpaces(String text)
	{
		return SimpleSQLParser.tokensWithMinimalSpaces(text, true);
	}
	public static StringList tokensWithMinimalSpaces(String text, boolean lowerKeywords)
	{
		return SimpleSQLParser.tokens(text, false, false, lowerKeywords);
	}
	public static StringList tokensWithRegularSpaces(String text)
	{
		return SimpleSQLParser.tokensWithRegularSpaces(text, true);
	}
	public static StringList tokensWithRegularSpaces(String text, boolean lowerKeywords)
	{
		return SimpleSQLParser.tokens(text, true, false, lowerKeywords);
	}
	public static StringList tokensWithoutSpaces(String text)
	{
		return SimpleSQLParser.tokensWithoutSpaces(text, true);
	}
	public static StringList tokensWithoutSpaces(String text, boolean lowerKeywords)
	{
		return SimpleSQLParser.tokens(text, false, true, lowerKeywords);
	}
	private static boolean wordPart(char text)
	{
		// Stricter than wordStart in that it excludes digits unless UnicodeIdentifier accepts
		// them, and it adds ']' so a closing bracket stays in a word.
		return UnicodeIdentifier.isValidCharacter(text) || text == '@' || text == '"' || text == '[' || text == ']';
	}
	private static boolean wordStart(char text)
	{
		return UnicodeIdentifier.isValidLeadingCharacter(text) || text == '@' || text == '"' || text == '[' || CharFunction.isDigit(text);
	}

	// keyword lowerCaseReservedWords
	private static StringSet lowerCaseReservedWords = (new StringSet(21)).addThis("and").addThis("as").addThis("by").addThis("delete").addThis("distinct").addThis("exists").addThis("from").addThis("group").addThis("having").addThis("in").addThis("insert").addThis("into").addThis("not").addThis("or").addThis("order").addThis("select").addThis("set").addThis("union").addThis("update").addThis("values").addThis("where");
}
