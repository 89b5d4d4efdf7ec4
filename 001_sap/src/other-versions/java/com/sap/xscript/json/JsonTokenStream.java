/*
 * Turns a character stream into JSON tokens one at a time. read skips characters at or below a
 * space and maps each punctuation character to a shared token. It checks the literals true, false
 * and null character by character, and hands numbers and strings to readNumber and readString,
 * which collect text in one reused buffer. Malformed input raises a JsonException whose message
 * shows the characters that were read. A one-token slot, next, lets peek, endArray, endObject and
 * undoRead put a token back, so the following read returns it before touching the stream again.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.data.CharStream;

public class JsonTokenStream {

  // static members used from outside the class
  public static JsonTokenStream fromStream(CharStream stream) {
    return new JsonTokenStream(stream);
  }

  public static JsonTokenStream fromString(String text) {
    return new JsonTokenStream(CharStream.fromString(text));
  }

  // construction
  private JsonTokenStream(CharStream stream) {
    this.stream = stream;
  }

  /**
   * Builds the message from the characters collected so far plus the one that stopped the scan;
   * for "-x" the buffer holds "-" and c is 'x', giving "Expected number, found '-x'.". It always
   * throws, so callers never continue past it.
   */
  private void badNumber(CharBuffer n, char c) {
    String message = "Expected number, found '" + ObjectFunction.toString(n) + CharFunction.toString(c) + "'.";
    throw JsonException.withMessage(message);
  }

  /**
   * Rebuilds the text read for a failed four-character literal, leaving out END_STREAM characters,
   * so input ending in "tr" reports 'tr' instead of unprintable characters.
   */
  private String badToken4(char t, char n1, char n2, char n3) {
    String s = CharFunction.toString(t);
    if (n1 != END_STREAM) {
      s += CharFunction.toString(n1);
    }
    if (n2 != END_STREAM) {
      s += CharFunction.toString(n2);
    }
    if (n3 != END_STREAM) {
      s += CharFunction.toString(n3);
    }
    return s;
  }

  /**
   * Same as badToken4, for the five characters of false.
   */
  private String badToken5(char t, char n1, char n2, char n3, char n4) {
    String s = CharFunction.toString(t);
    if (n1 != END_STREAM) {
      s += CharFunction.toString(n1);
    }
    if (n2 != END_STREAM) {
      s += CharFunction.toString(n2);
    }
    if (n3 != END_STREAM) {
      s += CharFunction.toString(n3);
    }
    if (n4 != END_STREAM) {
      s += CharFunction.toString(n4);
    }
    return s;
  }

  /**
   * Consumes the next token only if it closes an array; any other token stays in next, so the
   * following read or peek sees it again. A caller can loop over array elements until this returns
   * true.
   */
  public boolean endArray() {
    JsonToken t = read();
    // 7: end of array token type
    if (t.getType() == 7) {
      return true;
    } else {
      this.next = t;
      return false;
    }
  }

  /**
   * Object counterpart of endArray: it checks for type 9 and otherwise puts the token back.
   */
  public boolean endObject() {
    JsonToken t = read();
    // 9: end of object token type
    if (t.getType() == 9) {
      return true;
    } else {
      this.next = t;
      return false;
    }
  }

  public boolean nextIs(int type) {
    // peek leaves the token in the slot, so this test consumes nothing.
    JsonToken t = peek();
    return (t.getType() == type);
  }

  /**
   * Maps one hex digit in either case to 0 through 15, e.g. 'c' gives 12 and 'F' gives 15; any
   * other character throws.
   */
  private int parseHex1(char c) {
    if (c >= '0' && c <= '9') {
      return c - '0';
    } else if (c >= 'a' && c <= 'f') {
      return (c + 10) - 'a';
    } else if (c >= 'A' && c <= 'F') {
      return (c + 10) - 'A';
    } else {
      String message = 
        "Invalid hexadecimal digit: " + CharFunction.unicodePlus(c) + ".";
      throw JsonException.withMessage(message);
    }
  }

  private int parseHex4(char c1, char c2, char c3, char c4) {
    int t1 = parseHex1(c1);
    int t2 = parseHex1(c2);
    int t3 = parseHex1(c3);
    int t4 = parseHex1(c4);
    // Weights the digits by position, so '0','0','4','1' gives 0x0041, which is 65.
    int t = 0x1000 * t1 + 0x0100 * t2 + 0x0010 * t3 + 0x0001 * t4;
    return t;
  }

  public JsonToken peek() {
    // Storing the token back means two peeks in a row return the same token and read the stream
    // only once.
    JsonToken t = read();
    this.next = t;
    return t;
  }

  public JsonToken read() {
    // A token left by peek, undoRead, endArray or endObject is returned first and the slot is
    // cleared, so each put-back token is delivered once.
    JsonToken n = this.next;
    if (n != null) {
      this.next = null;
      return n;
    }

    CharStream stream = this.stream;
    // The loop repeats only for skipped whitespace and control characters; every other branch
    // returns or throws.
    for (;;) {
      char t = (char) stream.readChar();
      switch (t) {
        case '{':
          return JsonBeginObject.TOKEN;
        case '}':
          return JsonEndObject.TOKEN;
        case '[':
          return JsonBeginArray.TOKEN;
        case ']':
          return JsonEndArray.TOKEN;
        case ',':
          return JsonCommaChar.TOKEN;
        case ':':
          return JsonColonChar.TOKEN;
        case 't': {
          // true: 4 characters  
          char n1 = (char) stream.readChar();
          char n2 = (char) stream.readChar();
          char n3 = (char) stream.readChar();

          if (n1 == 'r' && n2 == 'u' && n3 == 'e') {
            return JsonBooleanToken.TRUE;
          } else {
            String message 
              = "Expected 'true', found '" + badToken4(t, n1, n2, n3) + "'.";
            throw JsonException.withMessage(message);
          }
        }
        case 'f': {
          // false: 5 characters 
          char n1 = (char) stream.readChar();
          char n2 = (char) stream.readChar();
          char n3 = (char) stream.readChar();
          char n4 = (char) stream.readChar();

          if (n1 == 'a' && n2 == 'l' && n3 == 's' && n4 == 'e') {
            return JsonBooleanToken.FALSE;
          } else {
            String message 
              = "Expected 'false', found '" + badToken5(t, n1, n2, n3, n4) + "'.";
            throw JsonException.withMessage(message);
          }
        }
        case 'n': {
          // null: 4 characters 
          char n1 = (char) stream.readChar();
          char n2 = (char) stream.readChar();
          char n3 = (char) stream.readChar();

          if (n1 == 'u' && n2 == 'l' && n3 == 'l') {
            return JsonNullValue.TOKEN;
          } else {
            String message 
              = "Expected 'null', found '" + badToken4(t, n1, n2, n3) + "'.";
            throw JsonException.withMessage(message);
          }
        }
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
        case '-':
          return readNumber(t);
        case '"':
          return readString();
        // End of input yields a token rather than an error, so callers detect it by token type.
        case END_STREAM:
          return JsonEndStream.TOKEN;
        default: 
          // The break below leaves only the switch, so the for loop goes on to the next character;
          // anything else that cannot start a token throws.
          if (t <= ' ') {
            // skip whitespace and control characters
            break;  
          } else {  
            String message 
              = "Expected token start character, found '" + CharFunction.toString(t) + "'.";
            throw JsonException.withMessage(message);
          }
      }
    }
  }

  // precondition: (stream [-1] == next) is '-' or a digit.
  private JsonNumberToken readNumber(char next) {
    char t = next;
    CharStream stream = this.stream;
    CharBuffer buffer = this.buffer;
    // The buffer is shared with readString, so it is cleared before each number.
    buffer.clear();

    // Number syntax:
    // o optional sign '-'
    // o integer part: leading zeros are skipped, otherwise starts with '1' to '9'
    // o optional fraction: '.' followed by at least one decimal digit
    // o optional exponent: 'e' or 'E', optional '+' or '-', at least one decimal digit
    
    if (t == '-') {
      buffer.add(t);
      t = (char) stream.readChar();
    }

    // Leading zeros are dropped: "007" leaves "7" in the buffer and returns SEVEN.
    if (t == '0') {
      t = (char) stream.readChar();
      while (t == '0') {
        t = (char) stream.readChar();
      }
      {
        int digits = 0;
        while (t >= '0' && t <= '9') {
          buffer.add(t);
          t = (char) stream.readChar();
          digits = digits + 1;
        }
        // A run made only of zeros, such as "000" or the zero in "0.5", keeps one '0', so the
        // integer part is never empty.
        if (digits == 0) {
          buffer.add('0');
        }
      }
    } else if (t >= '1' && t <= '9') {
      buffer.add(t);
      t = (char) stream.readChar();
      while (t >= '0' && t <= '9') {
        buffer.add(t);
        t = (char) stream.readChar();
      }
    } else {
      // Reached for a '-' not followed by a digit; badNumber throws here.
      badNumber(buffer, t);
    }

    if (t == '.') {
      {  
        buffer.add(t);
      }
      
      t = (char) stream.readChar();
      
      // A fraction needs at least one digit, so "1." followed by ',' throws with "1.,".
      if (t >= '0' && t <= '9') {
        while (t >= '0' && t <= '9') {
          buffer.add(t);
          t = (char) stream.readChar();
        }
      } else {
        badNumber(buffer, t);
      }
    }

    if (t == 'e' || t == 'E') {
      buffer.add(t);
    
      t = (char) stream.readChar();
      // The exponent sign is optional, but a digit must follow it, so "1e+" at the end of input
      // throws.
      if (t == '-' || t == '+') {
        buffer.add(t);
        t = (char) stream.readChar();
      }
      if (t >= '0' && t <= '9') {  
        while (t >= '0' && t <= '9') {
          buffer.add(t);
          t = (char) stream.readChar();
        }
      } else {
        badNumber(buffer, t);
      }
    }

    // The character that ended the number, such as ',' or ']', starts the next token, so it goes
    // back to the stream; END_STREAM is not pushed back.
    if (t != END_STREAM) {
      stream.undoRead(t);
    }
   
    String s = buffer.toString();
    int n = s.length();

    // One-character results map to shared constants; a lone "-" never gets here because badNumber
    // throws first.
    if (n == 1) {
      switch (s.charAt(0)) {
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

    return JsonNumberToken.of(s);
  }

  // precondition: stream[-1] == '"'  (double quote)
  private JsonStringToken readString() {
    CharStream stream = this.stream;
    CharBuffer buffer = this.buffer;
    buffer.clear();

    for (;;) {
      char t = (char) stream.readChar();
      switch (t) {
        // A closing quote ends the string, and an empty result uses the shared EMPTY token.
        case '"': {
          String s = buffer.toString();
          int n = s.length();
          if (n == 0) {
            return JsonStringToken.EMPTY;
          } else {
            return JsonStringToken.of(s);
          }
        }
        // A backslash leaves this switch with break and reaches the escape handling below; plain
        // characters use continue to skip it.
        case '\\':
          break;
        case END_STREAM: {
          String message = "Unterminated string.";
          throw JsonException.withMessage(message);
        }
        default:
          if (t >= 0x20) {
            buffer.add(t);
            continue;
          } else {   
            // characters below U+0020 are only permitted as escape sequences
            String message 
              = "Invalid string character: " + CharFunction.unicodePlus(t) + ".";
            throw JsonException.withMessage(message);
          }
      }

      // Reads the character after the backslash; each accepted escape appends exactly one char.
      t = (char) stream.readChar();
      // Escapes:
      //    " (double quote)
      //    \ (back slash)
      //    / (forward slash)
      //    b (backspace, U+0008)
      //    f (form feed, U+000C)
      //    n (newline, U+000A)
      //    r (carriage return, U+000D)
      //    t (horizontal tab, U+0009)
      //    u (unicode, U+<Dddd>, where <Dddd> is four hexadecimal digits)
      
      switch (t) {
        case END_STREAM: {
          String message = "Unterminated string escape sequence.";
          throw JsonException.withMessage(message);
        }
        case '/':
          buffer.add('/');
          break;
        case '"':
          buffer.add('"');
          break;
        case '\\':
          buffer.add('\\');
          break;
        case 'b':
          buffer.add('\b');
          break;
        case 'f':
          buffer.add('\f');
          break;
        case 'n':
          buffer.add('\n');
          break;
        case 'r':
          buffer.add('\r');
          break;
        case 't':
          buffer.add('\t');
          break;
        case 'u': {
          char c1 = (char) stream.readChar();
          char c2 = (char) stream.readChar();
          char c3 = (char) stream.readChar();
          char c4 = (char) stream.readChar();

          if (c1 == END_STREAM || c2 == END_STREAM || c3 == END_STREAM || c4 == END_STREAM) {
            String message = "Unterminated unicode escape sequence.";
            throw JsonException.withMessage(message);
          } else {
            int cc = parseHex4(c1, c2, c3, c4);
            t = (char) cc;
            buffer.add(t);
          }
          break;
        }
        default: {
          // escape character not one of the listed ones
          String message 
            = "Invalid string escape character: " + CharFunction.unicodePlus(t) + ".";
          throw JsonException.withMessage(message);
        }
      }
    }
  }

  /**
   * Puts one token back for the next read or peek; with only one slot, a second call before a read
   * replaces the first token.
   */
  public void undoRead(JsonToken token) {
    this.next = token;
  }

  // character returned by the stream at its end
  private static final char END_STREAM = (char) 0xFFFF;
  /**
   * Default for the stream field until the constructor assigns the given stream.
   */
  private static final CharStream EMPTY_CHAR_STREAM = CharStream.fromString("");

  // instance data
  private CharStream stream = EMPTY_CHAR_STREAM;
  /**
   * Scratch buffer shared by readNumber and readString; each clears it before use.
   */
  private CharBuffer buffer = new CharBuffer();
  /**
   * Pushed-back token, or null when the next read must go to the stream.
   */
  private JsonToken next;
}
