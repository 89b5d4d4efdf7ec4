/*
 * Splits JSON text from a CharStream into JsonToken objects, one per read call. read skips
 * whitespace and dispatches on the first character to readNumber, readString or a fixed-length
 * literal check. It returns shared tokens for punctuation, literals, single digits and
 * one-character strings. A single slot, next, gives one token of lookahead: peek, endArray,
 * endObject and undoRead put a token there, and the following read returns it before touching the
 * stream.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.data.CharStream;

public class JsonTokenStream {
	/**
	 * End of input is recognised by this char value, after each read is masked to 16 bits.
	 */
	private static final char END_STREAM = (char)(-1);
	private CharStream stream = CharStream.empty;
	/**
	 * Scratch text shared by readNumber and readString; each clears it on entry and copies it out
	 * with toString before returning, so a later read does not change an earlier token.
	 */
	private CharBuffer buffer = new CharBuffer();
	/**
	 * Pushed-back token, or null when none is pending.
	 */
	private JsonToken next;
	// Shared tokens for one-character strings with codes 0..255.
	private static JsonStringTokenList CACHE_SMALL_CHARACTERS = initSingleTokens();

	private JsonTokenStream() {
	}

	/**
	 * Always throws. The message shows the text accepted so far plus the offending char, so input
	 * 01 reports '01'.
	 */
	private void badNumber(CharBuffer n, char c) {
		throw JsonException.withMessage(CharBuffer.join2(CharBuffer.join2(CharBuffer.join2("Expected number, found '", ObjectFunction.toString(n)), CharFunction.toString(c)), "'."));
	}

	/**
	 * Rebuilds the text of a failed literal for the error message and leaves out chars equal to
	 * the end marker, so tru at end of input reports 'tru'.
	 */
	private String badToken4(char c1, char c2, char c3, char c4) {
		String s = CharFunction.toString(c1);
		if (c2 != END_STREAM) {
			s = CharBuffer.join2(s, CharFunction.toString(c2));
		}
		if (c3 != END_STREAM) {
			s = CharBuffer.join2(s, CharFunction.toString(c3));
		}
		if (c4 != END_STREAM) {
			s = CharBuffer.join2(s, CharFunction.toString(c4));
		}
		return s;
	}

	private String badToken5(char c1, char c2, char c3, char c4, char c5) {
		String s = CharFunction.toString(c1);
		if (c2 != END_STREAM) {
			s = CharBuffer.join2(s, CharFunction.toString(c2));
		}
		if (c3 != END_STREAM) {
			s = CharBuffer.join2(s, CharFunction.toString(c3));
		}
		if (c4 != END_STREAM) {
			s = CharBuffer.join2(s, CharFunction.toString(c4));
		}
		if (c5 != END_STREAM) {
			s = CharBuffer.join2(s, CharFunction.toString(c5));
		}
		return s;
	}

	/**
	 * Consumes a ']' and returns true if it comes next; otherwise stores the token back, so the
	 * next read sees it, and returns false.
	 */
	public boolean endArray() {
		JsonToken token = read();
		if (token.getType() == JsonToken.END_ARRAY) {
			return true;
		}
		next = token;
		return false;
	}

	public boolean endObject() {
		JsonToken token = read();
		if (token.getType() == JsonToken.END_OBJECT) {
			return true;
		}
		next = token;
		return false;
	}

	public static JsonTokenStream fromStream(CharStream stream) {
		return create(stream);
	}

	public static JsonTokenStream fromString(String text) {
		return create(CharStream.fromString(text));
	}

	/**
	 * Runs once when the class loads and adds the 256 tokens in code order 0..255, which makes
	 * list index equal char code.
	 */
	private static JsonStringTokenList initSingleTokens() {
		JsonStringTokenList tokens = new JsonStringTokenList(256);
		for (int i = 0; i < 256; i++) {
			tokens.add(JsonStringTokenWithElement.of(CharFunction.toString((char)i)));
		}
		return tokens;
	}

	public boolean nextIs(int type) {
		return peek().getType() == type;
	}

	/**
	 * '0'..'9' subtract 48; for letters, 10 is added after subtracting the code of 'a' or 'A', so
	 * 'b' gives 10 + 98 - 97 = 11. Any other char throws.
	 */
	private int parseHex1(char c) {
		int value = (int)c;
		if (CharFunction.isDigit(c)) {
			return value - 48;
		}
		if (c >= 'a' && c <= 'f') {
			return 10 + value - 97;
		}
		if (c >= 'A' && c <= 'F') {
			return 10 + value - 65;
		}
		throw JsonException.withMessage(CharBuffer.join3("Invalid hexadecimal digit: ", CharFunction.unicodePlus(c), "."));
	}

	/**
	 * Combines the digits most significant first, so 00e9 gives 14*16 + 9 = 233; the result always
	 * lies in 0..65535.
	 */
	private int parseHex4(char c1, char c2, char c3, char c4) {
		int h1 = parseHex1(c1);
		int h2 = parseHex1(c2);
		int h3 = parseHex1(c3);
		int h4 = parseHex1(c4);
		return h1 * 4096 + h2 * 256 + h3 * 16 + h4;
	}

	/**
	 * Reads a token and parks it in next, so the following read returns the same token.
	 */
	public JsonToken peek() {
		JsonToken token = read();
		next = token;
		return token;
	}

	/**
	 * A pending token is returned first; only when none is pending is the stream scanned.
	 */
	public JsonToken read() {
		JsonToken one = next;
		if (one != null) {
			next = null;
			return one;
		}

		CharStream s = this.stream;
		while (true) {
			char c = (char)(s.readChar() & 0xffff);
			switch (c) {
				case ' ':
				case 0x0d:
				case 0x0a:
				case 0x09:
					//ignore whitespace.
					continue;

				case '-':
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					return readNumber(c);

				case '"':
					return readString();

				// Literals read a fixed number of chars before comparing and push nothing back, so
				// trux fails only after four chars are consumed.
				case 't':
				{
					char c2 = (char)(s.readChar() & 0xffff);
					char c3 = (char)(s.readChar() & 0xffff);
					char c4 = (char)(s.readChar() & 0xffff);
					if (c2 == 'r' && c3 == 'u' && c4 == 'e') {
						return JsonBooleanToken.TRUE;
					}
					throw JsonException.withMessage(CharBuffer.join3("Expected 'true', found '", badToken4(c, c2, c3, c4), "'."));
				}

				case 'f':
				{
					char c2 = (char)(s.readChar() & 0xffff);
					char c3 = (char)(s.readChar() & 0xffff);
					char c4 = (char)(s.readChar() & 0xffff);
					char c5 = (char)(s.readChar() & 0xffff);
					if (c2 == 'a' && c3 == 'l' && c4 == 's' && c5 == 'e') {
						return JsonBooleanToken.FALSE;
					}
					throw JsonException.withMessage(CharBuffer.join3("Expected 'false', found '", badToken5(c, c2, c3, c4, c5), "'."));
				}

				case 'n':
				{
					char c2 = (char)(s.readChar() & 0xffff);
					char c3 = (char)(s.readChar() & 0xffff);
					char c4 = (char)(s.readChar() & 0xffff);
					if (c2 == 'u' && c3 == 'l' && c4 == 'l') {
						return JsonNullValue.TOKEN;
					}
					throw JsonException.withMessage(CharBuffer.join3("Expected 'null', found '", badToken4(c, c2, c3, c4), "'."));
				}

				case ':':
					return JsonColonChar.TOKEN;

				case ',':
					return JsonCommaChar.TOKEN;

				case '[':
					return JsonBeginArray.TOKEN;

				case '{':
					return JsonBeginObject.TOKEN;

				case ']':
					return JsonEndArray.TOKEN;

				case '}':
					return JsonEndObject.TOKEN;

				// End of input gives an END_STREAM token rather than an error; the caller decides
				// whether that is allowed here.
				case END_STREAM:
					return JsonEndStream.TOKEN;

			}
			throw JsonException.withMessage(CharBuffer.join2(CharBuffer.join2("Expected token start character, found '", CharFunction.toString(c)), "'."));
		}
	}

	/**
	 * Follows the JSON number grammar: an optional minus, then either a lone 0 or a digit 1-9 with
	 * more digits. An optional fraction and an optional signed exponent follow, each needing at
	 * least one digit. The token keeps the text as written, e.g. -0.5e+3.
	 */
	private JsonNumberToken readNumber(char first) {
		char c = first;
		CharStream s = this.stream;
		CharBuffer b = this.buffer;
		b.clear();

		if (c == '-') {
			b.add(c);
			c = (char)(s.readChar() & 0xffff);
		}

		// A leading zero may not be followed by another digit, so 01 is rejected while 0.5 passes.
		if (c == '0') {
			b.add('0');
			c = (char)(s.readChar() & 0xffff);

			if (CharFunction.isDigit(c)) {
				badNumber(b, c);
			}
		}
		else if (c >= '1' && c <= '9') {
			b.add(c);
			c = (char)(s.readChar() & 0xffff);

			while (CharFunction.isDigit(c)) {
				b.add(c);
				c = (char)(s.readChar() & 0xffff);
			}
		}
		else {
			// Reached when '-' is followed by something other than a digit, e.g. -x.
			badNumber(b, c);
		}

		if (c == '.') {
			b.add(c);
			c = (char)(s.readChar() & 0xffff);

			if (CharFunction.isDigit(c)) {
				while (CharFunction.isDigit(c)) {
					b.add(c);
					c = (char)(s.readChar() & 0xffff);
				}
			}
			else {
				badNumber(b, c);
			}
		}

		if (c == 'e' || c == 'E') {
			b.add(c);
			c = (char)(s.readChar() & 0xffff);

			if (c == '+' || c == '-') {
				b.add(c);
				c = (char)(s.readChar() & 0xffff);
			}

			if (CharFunction.isDigit(c)) {
				while (CharFunction.isDigit(c)) {
					b.add(c);
					c = (char)(s.readChar() & 0xffff);
				}
			}
			else {
				badNumber(b, c);
			}
		}

		// The first char after the number belongs to the next token, so it goes back to the
		// stream; in 12, the comma is read next.
		if (c != END_STREAM) {
			s.undoRead(c);
		}

		String ns = b.toString();
		int l = ns.length();
		// A one-char result can only be a single digit, because a lone '-' was rejected above, so
		// it maps to a shared constant.
		if (l == 1) {
			c = ns.charAt(0);
			switch (c) {
				case '0':
					return JsonNumberToken.ZERO;
				case '1':
					return JsonNumberToken.ONE;
				case '2':
					return JsonNumberToken.TWO;
				case '3':
					return JsonNumberToken.THREE;
				case '4':
					return JsonNumberToken.FOUR;
				case '5':
					return JsonNumberToken.FIVE;
				case '6':
					return JsonNumberToken.SIX;
				case '7':
					return JsonNumberToken.SEVEN;
				case '8':
					return JsonNumberToken.EIGHT;
				case '9':
					return JsonNumberToken.NINE;
			}
		}

		return JsonNumberToken.of(ns);
	}

	/**
	 * Reads the rest of a string after its opening quote and decodes escapes into the buffer. End
	 * of input inside the string and raw control chars below 0x20 are errors.
	 */
	private JsonStringToken readString() {
		CharStream s = this.stream;
		CharBuffer b = this.buffer;
		b.clear();
		boolean annotated = false;

		for (;;) {
			char c = (char)(s.readChar() & 0xffff);

			switch (c) {
				case END_STREAM:
					throw JsonException.withMessage("Unterminated string.");

				case '"':
					{
						// Empty strings, and one-char strings with codes up to 255, come from
						// shared tokens; all others are built fresh.
						int l = b.getLength();
						if (l == 0) {
							return JsonStringToken.EMPTY;
						}
						if (l == 1) {
							c = b.get(0);
							int d = (int)c;
							if (d <= 255) {
								return CACHE_SMALL_CHARACTERS.get(d);
							}
						}

						if (annotated) {
							return JsonStringTokenWithAnnotation.of(b.toString());
						}
						return JsonStringToken.of(b.toString());
					}

				case '\\':
					c = (char)(s.readChar() & 0xffff);
					switch (c) {
						case END_STREAM:
							throw JsonException.withMessage("Unterminated string escape sequence.");

						case 'n':
							b.add((char)10);
							continue;

						case '\\':
							b.add('\\');
							continue;

						case '/':
							b.add('/');
							continue;

						case 'b':
							b.add((char)0x0008);
							continue;

						case 'f':
							b.add((char)0x000C);
							continue;

						case 'r':
							b.add((char)13);
							continue;

						case 't':
							b.add((char)9);
							continue;

						case '"':
							b.add('"');
							continue;

						case 'u':
							{
								char c1 = (char)(s.readChar() & 0xffff);
								char c2 = (char)(s.readChar() & 0xffff);
								char c3 = (char)(s.readChar() & 0xffff);
								char c4 = (char)(s.readChar() & 0xffff);
								// All four digits must be present before any is parsed. Each
								// escape yields one UTF-16 unit, so a surrogate pair needs two
								// escapes.
								if (c1 == END_STREAM || c2 == END_STREAM || c3 == END_STREAM || c4 == END_STREAM) {
									throw JsonException.withMessage("Unterminated unicode escape sequence.");
								}
								int u = this.parseHex4(c1, c2, c3, c4);
								c = (char)(u & 0xffff);
								b.add(c);
								continue;
							}

						default:
							throw JsonException.withMessage(CharBuffer.join3("Invalid string escape character: ", CharFunction.unicodePlus(c), "."));
					}

				case '@':
					annotated = true;
					b.add(c);
					continue;

				// These printable chars are kept as they are.
				case '#':
				case '$':
				case '%':
				case '&':
				case '\'':
				case '(':
				case ')':
				case '*':
				case '+':
				case '-':
				case '.':
				case '/':
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case ':':
				case ';':
				case '<':
				case '=':
				case '>':
				case '?':
					b.add(c);
					continue;

				// Chars from 'A' upward, and printable ones below not listed above, are kept; only
				// codes below 0x20 are rejected.
				default:
					if (c >= 'A') {
						b.add(c);
					}
					else if (c < 0x0020) {
						throw JsonException.withMessage(CharBuffer.join3("Invalid string character: ", CharFunction.unicodePlus(c), "."));
					}
					else {
						b.add(c);
					}
					continue;
			}
		}
	}

	/**
	 * Overwrites any pending token, so only one token can be pushed back at a time.
	 */
	public void undoRead(JsonToken token) {
		next = token;
	}

	private static JsonTokenStream create(CharStream stream) {
		JsonTokenStream result = new JsonTokenStream();
		result.stream = stream;
		return result;
	}
}
