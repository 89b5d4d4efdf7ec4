/*
 * Holds a typed list of tokens on top of the untyped ListBase storage, and adds the scanning
 * helpers a parser uses on it. The expect and optional methods look at the token at a TokenRange's
 * from index, report a syntax error through the compiler when it does not match, and move from
 * past the consumed tokens. The end and find methods scan forward for a terminator or a matching
 * bracket and return its index. Any method that reports an error needs the compiler set first with
 * setCompiler or withCompiler. The outermost brace or bracket pair found by findMatching also gets
 * a layout check.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;

import java.util.Iterator;
import java.util.List;

public class TokenList extends com.sap.xscript.data.ListBase implements Iterable<com.sap.xscript.compiler.Token> {

  /**
   * Starts with room for four tokens.
   */
  public TokenList() {
    this(4);
  }

  public TokenList(int capacity) {
    super(capacity);
  }

  public final void add(com.sap.xscript.compiler.Token item) {
    this.getUntypedList().add(item);
  }

  public final void addAll(com.sap.xscript.compiler.TokenList list) {
    this.getUntypedList().addAll(list.getUntypedList());
  }

  public final com.sap.xscript.compiler.TokenList addThis(com.sap.xscript.compiler.Token item) {
    this.add(item);
    return this;
  }

  /**
   * Compiler used for error reporting. getRange passes it on to the list it builds, but copy,
   * slice, filter and of create lists without one.
   */
  private com.sap.xscript.compiler.Compiler compiler_;

  /**
   * Reports a file mismatch for a pair of matching braces only when neither file name contains "
   * => ". When the pair spans lines, the columns must be equal. The one exception is a pair
   * wrapped directly in parentheses, where "{" sits one column right of "}". For example, "({"
   * puts "{" at column 6 and a later "})" puts "}" at column 5: 6 == 5 + 1, the token before is
   * "(" and the token after is ")", so no error is reported.
   */
  public void checkBraceLayout(com.sap.xscript.compiler.Token left, com.sap.xscript.compiler.Token right, int leftPos, int rightPos) {
    com.sap.xscript.compiler.Compiler compiler = this.getCompiler();
    com.sap.xscript.compiler.Location leftLocation = left.getLocation();
    com.sap.xscript.compiler.Location rightLocation = right.getLocation();
    if (com.sap.xscript.core.StringOperator.notEqual(leftLocation.getFile(), rightLocation.getFile())) {
      if ((!com.sap.xscript.core.StringFunction.includes(leftLocation.getFile(), " => ") && !com.sap.xscript.core.StringFunction.includes(rightLocation.getFile(), " => "))) {
        compiler.layoutErrorCanContinue(compiler.getErrorMessages().layoutErrorBracesFileMismatch(rightLocation), leftLocation);
      }

    }

    if (leftLocation.getLine() != rightLocation.getLine()) {
      int leftColumn = leftLocation.getColumn();
      int rightColumn = rightLocation.getColumn();
      if (leftColumn != rightColumn) {
        boolean ok = false;
        if (((((leftColumn == (rightColumn + 1)) && (leftPos > 0)) && this.get(leftPos - 1).isSymbol("(")) && ((rightPos + 1) < this.length())) && this.get(rightPos + 1).isSymbol(")")) {
          ok = true;
        }

        if (!ok) {
          compiler.layoutErrorCanContinue(compiler.getErrorMessages().layoutErrorBracesColumnMismatch(rightLocation), leftLocation);
        }

      }

    }

  }

  /**
   * Applies the same column rule as checkBraceLayout to "[" and "]", but reports a file mismatch
   * whatever the file names contain.
   */
  public void checkBracketLayout(com.sap.xscript.compiler.Token left, com.sap.xscript.compiler.Token right, int leftPos, int rightPos) {
    com.sap.xscript.compiler.Compiler compiler = this.getCompiler();
    com.sap.xscript.compiler.Location leftLocation = left.getLocation();
    com.sap.xscript.compiler.Location rightLocation = right.getLocation();
    if (com.sap.xscript.core.StringOperator.notEqual(leftLocation.getFile(), rightLocation.getFile())) {
      compiler.layoutErrorCanContinue(compiler.getErrorMessages().layoutErrorBracketsFileMismatch(rightLocation), leftLocation);
    }

    if (leftLocation.getLine() != rightLocation.getLine()) {
      int leftColumn = leftLocation.getColumn();
      int rightColumn = rightLocation.getColumn();
      if (leftColumn != rightColumn) {
        boolean ok = false;
        if (((((leftColumn == (rightColumn + 1)) && (leftPos > 0)) && this.get(leftPos - 1).isSymbol("(")) && ((rightPos + 1) < this.length())) && this.get(rightPos + 1).isSymbol(")")) {
          ok = true;
        }

        if (!ok) {
          compiler.layoutErrorCanContinue(compiler.getErrorMessages().layoutErrorBracketsColumnMismatch(rightLocation), leftLocation);
        }

      }

    }

  }

  /**
   * Slicing from 0 copies every token into a new list that has no compiler set.
   */
  public final com.sap.xscript.compiler.TokenList copy() {
    return this.slice(0);
  }

  /**
   * expectSymbol consumes the "{", so from is stepped back one to point at it again before
   * findRight. The returned index is that of the matching "}".
   */
  public int endBlock(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, "{");
    range.setFrom(range.getFrom() - 1);
    return this.findRight(range);
  }

  /**
   * Finds the first ";" at nesting depth 0, counting "(", "[" and "{" together as one depth. A
   * member keyword at depth 0 in the same file, on a later line and at exactly the start token's
   * column, means the next member began without a ";", so the missing-semicolon error is reported
   * there. Running out of range reports the error and throws UndefinedException.
   */
  public int endMember(com.sap.xscript.compiler.TokenRange range, String keyword, com.sap.xscript.compiler.Token start) {
    int i = range.getFrom();
    int j = range.getTo();
    int level = 0;
    for (; i < j; i++) {
      com.sap.xscript.compiler.Token token = this.get(i);
      if ((level == 0) && token.isSymbol(";")) {
        return i;
      }

      if (token.isSymbol("{") || (token.isSymbol("(") || token.isSymbol("["))) {
        level++;
      } else if (token.isSymbol("}") || (token.isSymbol(")") || token.isSymbol("]"))) {
        level--;
      } else if (((level == 0) && (token.isKeyword("alias") || (token.isKeyword("constant") || (token.isKeyword("property") || (token.isKeyword("function") || (token.isKeyword("new") || (token.isKeyword("get") || token.isKeyword("set")))))))) && com.sap.xscript.core.StringOperator.equal(token.getLocation().getFile(), start.getLocation().getFile())) {
        if (((token.getLocation().getLine() > start.getLocation().getLine()) && (token.getLocation().getColumn() == start.getLocation().getColumn()))) {
          this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().missingMemberSemi(keyword), start.getLocation());
        }

      }

    }

    this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().missingMemberSemi(keyword), start.getLocation());
    throw new com.sap.xscript.core.UndefinedException();
  }

  /**
   * Uses the same depth counting as endMember, so a ";" inside brackets, as in a nested block, is
   * skipped. There is no keyword check.
   */
  public int endStatement(com.sap.xscript.compiler.TokenRange range, String keyword, com.sap.xscript.compiler.Token start) {
    int i = range.getFrom();
    int j = range.getTo();
    int level = 0;
    for (; i < j; i++) {
      com.sap.xscript.compiler.Token token = this.get(i);
      if (token.isSymbol(";")) {
        if (level == 0) {
          return i;
        }

      } else if (token.isSymbol("(") || (token.isSymbol("[") || token.isSymbol("{"))) {
        level++;
        continue;
      } else if (token.isSymbol(")") || (token.isSymbol("]") || token.isSymbol("}"))) {
        level--;
        continue;
      }

    }

    this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().missingStatementSemi(keyword), start.getLocation());
    throw new com.sap.xscript.core.UndefinedException();
  }

  /**
   * Returns the first ";" in the range, whatever brackets come before it.
   */
  public int endStatementNoNesting(com.sap.xscript.compiler.TokenRange range, String keyword, com.sap.xscript.compiler.Token start) {
    int i = range.getFrom();
    int j = range.getTo();
    for (; i < j; i++) {
      com.sap.xscript.compiler.Token token = this.get(i);
      if (token.isSymbol(";")) {
        return i;
      }

    }

    this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().missingStatementSemi(keyword), start.getLocation());
    throw new com.sap.xscript.core.UndefinedException();
  }

  public com.sap.xscript.compiler.Location errorLocation(int index, com.sap.xscript.compiler.TokenRange range) {
    int n = this.length();
    if (index >= n) {
      if (n > 0) {
        com.sap.xscript.compiler.Location x = this.get(n - 1).getLocation();
        return com.sap.xscript.compiler.TokenList.newLocation(x.getFile(), x.getLine() + 1, 1);
      }

      return com.sap.xscript.compiler.TokenList.newLocation("<EMPTY>", 1, 1);
    }

    if (index >= range.getTo()) {
      com.sap.xscript.compiler.Location tokenBefore = this.get(range.getTo() - 1).getLocation();
      return com.sap.xscript.compiler.TokenList.newLocation(tokenBefore.getFile(), tokenBefore.getLine() + 1, 1);
    }

    return this.get(index).getLocation();
  }

  public void expectColon(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, ":");
  }

  public void expectComma(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, ",");
  }

  public void expectEqual(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, "=");
  }

  /**
   * Checks the same way as expectKeyword but reports the expectedInner message. from moves past
   * the keyword position once the check is done.
   */
  public void expectInnerKeyword(com.sap.xscript.compiler.TokenRange range, String keyword) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i >= j) || !this.get(i).isKeyword(keyword)) {
      this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().expectedInner(), this.errorLocation(i, range));
    }

    range.setFrom(i + 1);
  }

  public void expectKeyword(com.sap.xscript.compiler.TokenRange range, String keyword) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i >= j) || !this.get(i).isKeyword(keyword)) {
      this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().expectedKeyword(keyword), this.errorLocation(i, range));
    }

    range.setFrom(i + 1);
  }

  /**
   * Besides the keyword check, a following token in the same file and on the same line must start
   * at the keyword's column plus its length plus 1, that is, after one space. For "if" at column
   * 3, the next token must be at column 6. A next token at the same column as the keyword is not
   * flagged. A mismatch goes to layoutError.
   */
  public void expectKeywordWithSpace(com.sap.xscript.compiler.TokenRange range, String keyword) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i >= j) || !this.get(i).isKeyword(keyword)) {
      this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().expectedKeyword(keyword), this.errorLocation(i, range));
    }

    if ((i + 1) < j) {
      com.sap.xscript.compiler.Token token = this.get(i);
      com.sap.xscript.compiler.Token next = this.get(i + 1);
      if ((((com.sap.xscript.core.StringOperator.equal(next.getLocation().getFile(), token.getLocation().getFile()) && (next.getLocation().getLine() == token.getLocation().getLine())) && (next.getLocation().getColumn() != token.getLocation().getColumn())) && (next.getLocation().getColumn() != ((token.getLocation().getColumn() + keyword.length()) + 1)))) {
        this.getCompiler().layoutError(this.getCompiler().getErrorMessages().layoutErrorExpectedSpaceAfterKeyword(keyword), next.getLocation());
      }

    }

    range.setFrom(i + 1);
  }

  public void expectLeftBrace(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, "{");
  }

  public void expectLeftBracket(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, "[");
  }

  public void expectLeftParen(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, "(");
  }

  /**
   * Returns the token's raw text and advances from by one.
   */
  public String expectName(com.sap.xscript.compiler.TokenRange range, String kind) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i >= j) || !this.get(i).isName()) {
      this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().expectedName(kind), this.errorLocation(i, range));
    }

    String name = this.get(i).getText();
    range.setFrom(i + 1);
    return name;
  }

  /**
   * Returns the number's source text unconverted.
   */
  public String expectNumber(com.sap.xscript.compiler.TokenRange range, String kind) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i >= j) || !this.get(i).isNumber()) {
      this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().expectedNumber(kind), this.errorLocation(i, range));
    }

    String number = this.get(i).getText();
    range.setFrom(i + 1);
    return number;
  }

  /**
   * Differs from expectKeyword only in reporting the expectedOuter message.
   */
  public void expectOuterKeyword(com.sap.xscript.compiler.TokenRange range, String keyword) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i >= j) || !this.get(i).isKeyword(keyword)) {
      this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().expectedOuter(), this.errorLocation(i, range));
    }

    range.setFrom(i + 1);
  }

  public void expectRightBrace(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, "}");
  }

  public void expectRightBracket(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, "]");
  }

  public void expectRightParen(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, ")");
  }

  public void expectSemicolon(com.sap.xscript.compiler.TokenRange range) {
    this.expectSymbol(range, ";");
  }

  /**
   * Returns stringValue() rather than the raw token text.
   */
  public String expectString(com.sap.xscript.compiler.TokenRange range) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i >= j) || !this.get(i).isString()) {
      this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().expectedString(), this.errorLocation(i, range));
    }

    String text = this.get(i).stringValue();
    range.setFrom(i + 1);
    return text;
  }

  /**
   * Core of the single-symbol expect helpers. It checks the token at from and then advances from
   * by one.
   */
  public void expectSymbol(com.sap.xscript.compiler.TokenRange range, String symbol) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i >= j) || !this.get(i).isSymbol(symbol)) {
      this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().expectedSymbol(symbol), this.errorLocation(i, range));
    }

    range.setFrom(i + 1);
  }

  /**
   * Parses a type and returns it in canonical text form, leaving from just past it. A name may
   * take a "?". A parenthesized list of types must be followed by "=>", optionally preceded by
   * "throws". "=>" followed by a return type makes a function type, and the whole type may take a
   * trailing "?". For example, "( int , string ) => bool" gives "(int,string)=>bool", "( int ) =>
   * bool" gives "int=>bool", and "( ) => bool" gives "()=>bool".
   */
  public String expectType(com.sap.xscript.compiler.TokenRange range) {
    com.sap.xscript.compiler.Compiler compiler = this.getCompiler();
    int i = range.getFrom();
    int j = range.getTo();
    boolean fun = false;
    if (i >= j) {
      compiler.syntaxError(compiler.getErrorMessages().expectedType(), this.errorLocation(i, range));
    }

    String type = "";
    if (this.get(i).isSymbol("(")) {
      fun = true;
      i++;
      com.sap.xscript.data.StringList names = new com.sap.xscript.data.StringList();
      // Each recursive expectType call advances nested.from, so i is re-read from it after every
      // call.
      com.sap.xscript.compiler.TokenRange nested = com.sap.xscript.compiler.TokenList.newRange(i, range.getTo());
      if ((i < j) && !this.get(i).isSymbol(")")) {
        do {
          String name = this.expectType(nested);
          // A parameter type may not itself be a function type.
          com.sap.xscript.core.Assert.isTrue(!com.sap.xscript.core.StringFunction.includes(name, "=>"), "/home/builder/src/main/xsc/Token.xs:630:21");
          i = nested.getFrom();
          names.add(name);
          // A comma is consumed by expectSymbol on a fresh range, and the loop continues with the
          // next parameter type. Anything else ends the list.
          if (((i < j) && this.get(i).isSymbol(","))) {
            nested = com.sap.xscript.compiler.TokenList.newRange(i, range.getTo());
            this.expectSymbol(nested, ",");
            i = nested.getFrom();
            nested = com.sap.xscript.compiler.TokenList.newRange(i, range.getTo());
          } else {
            break;
          }

        } while ((i < j));
      }

      com.sap.xscript.compiler.TokenRange closeNested = com.sap.xscript.compiler.TokenList.newRange(i, range.getTo());
      this.expectSymbol(closeNested, ")");
      i = closeNested.getFrom();
      // A single parameter type loses its parentheses.
      type = (names.length() == 1) ? names.get(0) : com.sap.xscript.core.CharBuffer.join3("(", names.join(","), ")");
    } else if (this.get(i).isName()) {
      type = this.get(i).getText();
      i++;
      if ((i < j) && this.get(i).isSymbol("?")) {
        type = com.sap.xscript.core.CharBuffer.join2(type, "?");
        i++;
      }

    } else {
      compiler.syntaxError(compiler.getErrorMessages().expectedType(), this.errorLocation(i, range));
    }

    boolean funThrows = false;
    // "throws" counts only when "=>" follows it. The result records it as " throws" before "=>",
    // as in "int throws=>bool".
    if ((((i + 1) < j) && this.get(i).hasName("throws")) && this.get(i + 1).isSymbol("=>")) {
      funThrows = true;
      i++;
    }

    if ((i < j) && this.get(i).isSymbol("=>")) {
      fun = true;
      com.sap.xscript.compiler.TokenRange returnNested = com.sap.xscript.compiler.TokenList.newRange(i + 1, range.getTo());
      String returnName = this.expectType(returnNested);
      com.sap.xscript.core.Assert.isTrue(!com.sap.xscript.core.StringFunction.includes(returnName, "=>"), "/home/builder/src/main/xsc/Token.xs:681:13");
      i = returnNested.getFrom();
      type = com.sap.xscript.core.CharBuffer.join4(type, funThrows ? " throws" : "", "=>", returnName);
    } else if (fun) {
      compiler.syntaxError(compiler.getErrorMessages().expectedSymbol("=>"), this.errorLocation(i, range));
    }

    // This "?" applies to the whole type, including a function type.
    if ((i < j) && this.get(i).isSymbol("?")) {
      type = com.sap.xscript.core.CharBuffer.join2(type, "?");
      i++;
    }

    range.setFrom(i);
    return type;
  }

  /**
   * Keeps matching tokens in order. Initial capacity is the list length capped at 4.
   */
  public final com.sap.xscript.compiler.TokenList filter(final Function1<com.sap.xscript.compiler.Token, Boolean> predicate) {
    int n = this.length();
    if (n > 4) {
      n = 4;
    }

    com.sap.xscript.compiler.TokenList result = new com.sap.xscript.compiler.TokenList(n);
    {
      com.sap.xscript.compiler.TokenList items = this;
      int count = items.length();
      for (int i = 0; i < count; i++) {
        com.sap.xscript.compiler.Token item = items.get(i);
        if (predicate.call(item)) {
          result.add(item);
        }

      }

    }

    return result;
  }

  /**
   * The token just before range.from, usually the already-consumed opener, names the error and
   * gives its location. range.from must therefore be at least 1. Returns the first ":" found.
   */
  public int findColon(com.sap.xscript.compiler.TokenRange range) {
    com.sap.xscript.compiler.Token start = this.get(range.getFrom() - 1);
    int n = range.getTo();
    for (int i = range.getFrom(); i < n; i++) {
      if (this.get(i).isSymbol(":")) {
        return i;
      }

    }

    this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().noMatchingColon(start.getText()), start.getLocation());
    throw new com.sap.xscript.core.UndefinedException();
  }

  /**
   * Scanning starts at from + 1, so the token at from is never examined. Only tokens whose
   * getType() is 9 are counted. The first "," at depth 0 or less is returned, or to when there is
   * none.
   */
  public int findComma(int from, int to) {
    int level = 0;
    for (int i = from + 1; i < to; i++) {
      com.sap.xscript.compiler.Token token = this.get(i);
      if (token.getType() == 9) {
        if (token.isSymbol("(") || (token.isSymbol("{") || token.isSymbol("["))) {
          level++;
        } else if (token.isSymbol(")") || (token.isSymbol("}") || token.isSymbol("]"))) {
          level--;
        } else if (((level <= 0) && token.isSymbol(","))) {
          return i;
        }

      }

    }

    return to;
  }

  /**
   * from must index an opening bracket. Openers go on a stack, and each closer pops one. The index
   * of the closer that empties the stack is returned. A closer that pairs wrongly, such as "("
   * with "]", is reported at the opener's location and still popped. Only the outermost "{}" or
   * "[]" pair gets the layout check; parentheses do not.
   */
  public int findMatching(int from, int to) {
    com.sap.xscript.compiler.Token left = this.get(from);
    com.sap.xscript.compiler.TokenList stack = new com.sap.xscript.compiler.TokenList();
    for (int i = from; i < to; i++) {
      com.sap.xscript.compiler.Token right = this.get(i);
      if (right.getType() == 9) {
        String rightText = right.getText();
        if (((com.sap.xscript.core.StringOperator.equal(rightText, "(") || com.sap.xscript.core.StringOperator.equal(rightText, "{")) || com.sap.xscript.core.StringOperator.equal(rightText, "["))) {
          stack.add(right);
        } else if (((com.sap.xscript.core.StringOperator.equal(rightText, ")") || com.sap.xscript.core.StringOperator.equal(rightText, "}")) || com.sap.xscript.core.StringOperator.equal(rightText, "]"))) {
          int j = stack.length();
          // A closer with nothing open is reported here.
          if (j == 0) {
            this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().noMatchingLeft(right.getText()), right.getLocation());
          }

          com.sap.xscript.compiler.Token top = stack.last();
          stack.removeLast();
          String leftText = top.getText();
          String pair = com.sap.xscript.core.CharBuffer.join2(leftText, rightText);
          if (((com.sap.xscript.core.StringOperator.equal(pair, "()") || com.sap.xscript.core.StringOperator.equal(pair, "{}")) || com.sap.xscript.core.StringOperator.equal(pair, "[]"))) {
            if ((stack.length() == 0)) {
              if (com.sap.xscript.core.StringOperator.equal(pair, "{}")) {
                this.checkBraceLayout(left, right, from, i);
              }

              if (com.sap.xscript.core.StringOperator.equal(pair, "[]")) {
                this.checkBracketLayout(left, right, from, i);
              }

              return i;
            }

          } else {
            String rightLocation = right.getLocation().toString();
            this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().badMatchingToken(leftText, rightText, rightLocation), top.getLocation());
          }

        }

      }

    }

    this.getCompiler().syntaxError(this.getCompiler().getErrorMessages().noMatchingRight(left.getText()), left.getLocation());
    throw new com.sap.xscript.core.UndefinedException();
  }

  public int findRight(com.sap.xscript.compiler.TokenRange range) {
    return this.findMatching(range.getFrom(), range.getTo());
  }

  /**
   * from is stepped back one because range.from sits just past an opener that was already
   * consumed, for example by expectLeftBrace.
   */
  public int findRightBrace(com.sap.xscript.compiler.TokenRange range) {
    return this.findMatching(range.getFrom() - 1, range.getTo());
  }

  public int findRightParen(com.sap.xscript.compiler.TokenRange range) {
    return this.findMatching(range.getFrom() - 1, range.getTo());
  }

  public final com.sap.xscript.compiler.Token first() {
    return Any_as_compiler_Token.cast(this.getUntypedList().first());
  }

  /**
   * Goes through share, so any element that is not a Token is left out.
   */
  public static com.sap.xscript.compiler.TokenList from(List<com.sap.xscript.compiler.Token> list) {
    return com.sap.xscript.compiler.TokenList.share(new com.sap.xscript.core.GenericList(list).toAnyList());
  }

  public final com.sap.xscript.compiler.Token get(int index) {
    return Any_as_compiler_Token.cast(this.getUntypedList().get(index));
  }

  public final com.sap.xscript.compiler.Compiler getCompiler() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", this.compiler_);
  }

  /**
   * Copies the half-open span [from, to) into a new list that keeps this list's compiler.
   */
  public com.sap.xscript.compiler.TokenList getRange(int from, int to) {
    com.sap.xscript.compiler.TokenList list = new com.sap.xscript.compiler.TokenList().withCompiler(this.getCompiler());
    for (int i = from; i < to; i++) {
      list.add(this.get(i));
    }

    return list;
  }

  public final boolean includes(com.sap.xscript.compiler.Token item) {
    return this.indexOf(item) != -1;
  }

  public final int indexOf(com.sap.xscript.compiler.Token item) {
    return this.indexOf(item, 0);
  }

  public final int indexOf(com.sap.xscript.compiler.Token item, int start) {
    return this.getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, com.sap.xscript.compiler.TokenList list) {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, com.sap.xscript.compiler.Token item) {
    this.getUntypedList().insertAt(index, item);
  }

  public Iterator<com.sap.xscript.compiler.Token> iterator() {
    return this.toGeneric().iterator();
  }

  public final com.sap.xscript.compiler.Token last() {
    return Any_as_compiler_Token.cast(this.getUntypedList().last());
  }

  public final int lastIndexOf(com.sap.xscript.compiler.Token item) {
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(com.sap.xscript.compiler.Token item, int start) {
    return this.getUntypedList().lastIndexOf(item, start);
  }

  /**
   * Consumes "@" and a name and returns the name. Otherwise it returns null and leaves range
   * untouched.
   */
  public String nextAttribute(com.sap.xscript.compiler.TokenRange range) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((((i + 1) < j) && this.get(i).isSymbol("@")) && this.get(i + 1).isName()) {
      range.setFrom(i + 2);
      return this.get(i + 1).getText();
    }

    return null;
  }

  public static com.sap.xscript.compiler.TokenList of(com.sap.xscript.compiler.Token... items) {
    com.sap.xscript.compiler.TokenList list = new com.sap.xscript.compiler.TokenList(items.length);
    for (com.sap.xscript.compiler.Token item: items) {
      list.add(item);
    }

    return list;
  }

  /**
   * Advances from only on a match, so a caller can test without consuming.
   */
  public boolean optionalKeyword(com.sap.xscript.compiler.TokenRange range, String keyword) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i < j) && this.get(i).isKeyword(keyword)) {
      range.setFrom(i + 1);
      return true;
    }

    return false;
  }

  public boolean optionalSymbol(com.sap.xscript.compiler.TokenRange range, String symbol) {
    int i = range.getFrom();
    int j = range.getTo();
    if ((i < j) && this.get(i).isSymbol(symbol)) {
      range.setFrom(i + 1);
      return true;
    }

    return false;
  }

  /**
   * Returns a new range covering the whole list, which the caller owns and advances.
   */
  public com.sap.xscript.compiler.TokenRange range() {
    return com.sap.xscript.compiler.TokenList.newRange(0, this.length());
  }

  public final void set(int index, com.sap.xscript.compiler.Token item) {
    this.getUntypedList().set(index, item);
  }

  public final void setCompiler(com.sap.xscript.compiler.Compiler value) {
    this.compiler_ = value;
  }

  /**
   * Copies only Token elements into the result. Meeting any other element sets the replace flag
   * passed to shareWith.
   */
  public static com.sap.xscript.compiler.TokenList share(com.sap.xscript.data.ListBase list) {
    com.sap.xscript.core.UntypedList items = list.getUntypedList();
    int n = items.length();
    com.sap.xscript.compiler.TokenList result = new com.sap.xscript.compiler.TokenList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof com.sap.xscript.compiler.Token) {
        com.sap.xscript.compiler.Token token = (com.sap.xscript.compiler.Token)item;
        result.add(token);
      } else {
        replace = true;
      }

    }

    result.shareWith(list, replace);
    return result;
  }

  public final com.sap.xscript.compiler.Token single() {
    return Any_as_compiler_Token.cast(this.getUntypedList().single());
  }

  public final com.sap.xscript.compiler.TokenList slice(int start) {
    return this.slice(start, Integer.MAX_VALUE);
  }

  /**
   * start and end go through the list's startRange and endRange before copying. Capacity is the
   * difference of the two results.
   */
  public final com.sap.xscript.compiler.TokenList slice(int start, int end) {
    com.sap.xscript.core.UntypedList list = this.getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    com.sap.xscript.compiler.TokenList result = new com.sap.xscript.compiler.TokenList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  /**
   * Joins each token's text with single spaces, for example "a", "=", "1" becomes "a = 1".
   */
  public String spacedOut() {
    com.sap.xscript.core.CharBuffer text = new com.sap.xscript.core.CharBuffer();
    int n = this.length();
    for (int i = 0; i < n; i++) {
      if (i > 0) {
        text.append(" ");
      }

      text.append(this.get(i).getText());
    }

    return text.toString();
  }

  public List<com.sap.xscript.compiler.Token> toGeneric() {
    return new com.sap.xscript.core.GenericList(this);
  }

  public com.sap.xscript.compiler.TokenList withCompiler(com.sap.xscript.compiler.Compiler compiler) {
    this.setCompiler(compiler);
    return this;
  }

  public final static com.sap.xscript.compiler.TokenList empty = new com.sap.xscript.compiler.TokenList(Integer.MIN_VALUE);
  /**
   * Builds a synthetic location for errors that have no real token to point at.
   */
  private static com.sap.xscript.compiler.Location newLocation(String file, int line, int column) {
    com.sap.xscript.compiler.Location x = new com.sap.xscript.compiler.Location();
    x.setFile(file);
    x.setLine(line);
    x.setColumn(column);
    return x;
  }

  private static com.sap.xscript.compiler.TokenRange newRange(int from, int to) {
    com.sap.xscript.compiler.TokenRange x = new com.sap.xscript.compiler.TokenRange();
    x.setFrom(from);
    x.setTo(to);
    return x;
  }

}
