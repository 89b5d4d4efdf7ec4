/*
 * Turns literal tokens into typed constant values and retypes constants on request. parse wraps
 * doParse with optional tracing. doParse picks a literal class by token kind, and for numbers by
 * upper-cased suffix, exponent, decimal point or which parser accepts the text, then attaches
 * compiler and location through withCheck so the literal's checkMe can validate it. fixType
 * rebuilds the stored text as the requested numeric literal, and superNegate resolves a NEGATIVE
 * operator call on the constant.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;

public class ConstantValue extends Value {

  /**
   * Bounds of the signed 8-, 16-, 32- and 64-bit integer types, kept as decimal text.
   */
  public static final String MIN_BYTE = "-128";
  public static final String MAX_BYTE = "127";
  public static final String MIN_SHORT = "-32768";
  public static final String MAX_SHORT = "32767";
  public static final String MIN_INT = "-2147483648";
  public static final String MAX_INT = "2147483647";
  public static final String MIN_LONG = "-9223372036854775808";
  public static final String MAX_LONG = "9223372036854775807";

  /**
   * @see Token#isChar
   * @see Token#isString
   * @see Token#isNumber
   */
  public static Value doParse(Compiler compiler, Token token) {
    Location location = token.getLocation();
    if (token.isString()) {
      return StringLiteral.withText(token.stringValue()).withCompiler(compiler).withLocation(location);
    } else if (token.isChar()) {
      return CharLiteral.withText(token.stringValue()).withCompiler(compiler).withLocation(location);
    } else if (token.isBoolean()) {
      return BooleanLiteral.withText(token.getText()).withCompiler(compiler).withLocation(location);
    } else if (token.isNull()) {
      return newNullValue(Type.NULL).withCompiler(compiler).withLocation(location);
    } else if (token.isNumber()) {
      // Upper-casing lets every suffix test ignore case, so 1.5f and 1.5F both reach the float
      // branch.
      String number = StringFunction.toUpperCase(token.getText());

      // Float suffix "f" (not for hex numbers)
      if (StringFunction.endsWith(number, "F") && !StringFunction.startsWith(number, "0X")) {
        // Drops the one-character suffix; for example 2.5F becomes 2.5 before the float literal is
        // built.
        String prefix = StringFunction.substring(number, 0, (number).length() - 1);
        return FloatLiteral.withText(prefix).withCheck(compiler, location);
      } else if (StringFunction.endsWith(number, "D") && !StringFunction.startsWith(number, "0X")) {
        // Double suffix "d"
        String doubleText = StringFunction.substring(number, 0, (number).length() - 1);
        return DoubleLiteral.withText(doubleText).withCheck(compiler, location);
      } else if (StringFunction.indexOf(number, "E") != -1 && !StringFunction.startsWith(number, "0X")) {
        // Exponent notation
        return DoubleLiteral.withText(number).withCheck(compiler, location);
      } else if (StringFunction.endsWith(number, "G")) {
        // Byte suffix "g"
        String byteText = StringFunction.substring(number, 0, (number).length() - 1);
        // The G, H, L, M and N suffixes are not hex digits, so these tests need no hex exclusion;
        // 12G becomes byte text 12.
        return ByteLiteral.withText(byteText).withCheck(compiler, location);
      } else if (StringFunction.endsWith(number, "H")) {
        // Short suffix "h"
        String shortText = StringFunction.substring(number, 0, (number).length() - 1);
        return ShortLiteral.withText(shortText).withCheck(compiler, location);
      } else if (StringFunction.endsWith(number, "L")) {
        // Long suffix "l"
        String longText = StringFunction.substring(number, 0, (number).length() - 1);
        return LongLiteral.withText(longText).withCheck(compiler, location);
      } else if (StringFunction.endsWith(number, "M")) {
        // Decimal suffix "m"
        String decimalText = StringFunction.substring(number, 0, (number).length() - 1);
        return DecimalLiteral.withText(decimalText).withCheck(compiler, location);
      } else if (StringFunction.endsWith(number, "N")) {
        // Integer suffix "n"
        String integerText = StringFunction.substring(number, 0, (number).length() - 1);
        return IntegerLiteral.withText(integerText).withCheck(compiler, location);
      } else if (StringFunction.indexOf(number, ".") != -1) {
        // Numbers with a decimal point
        return DoubleLiteral.withText(number).withCheck(compiler, location);
      } else if (NumberParser.isHex(number)) {
        // Integer/hexadecimal numbers
        int hexValue = NullableInt.getValue(NumberParser.parseHex(number));
        // isHex has already accepted the text, so parseHex is expected to yield a value for
        // getValue.
        return IntLiteral.withHex(hexValue).withCompiler(compiler).withLocation(location);
      } else if (NumberParser.isInt(number)) {
        // Plain digits are tried as int, then long, then integer, and the first test that accepts
        // the text picks the literal type.
        int intValue = NullableInt.getValue(NumberParser.parseInt(number));
        return IntLiteral.withInt(intValue).withCompiler(compiler).withLocation(location);
      } else if (NumberParser.isLong(number)) {
        return LongLiteral.withText(number).withCheck(compiler, location);
      } else if (NumberParser.isInteger(number)) {
        return IntegerLiteral.withText(number).withCheck(compiler, location);
      } else {
        // Error
        compiler.syntaxError(compiler.getErrorMessages().badNumberLiteral(token.getText()), location);
      }
    }
    // Reached for token kinds not handled above, and also after the bad-number report if
    // syntaxError returns. The UndefinedException guarantees the method never ends without a value
    // or an exception.
    compiler.syntaxError("ConstantValue.parse: TODO (type = " + IntFunction.toString(token.getType()) + "): " + token.getText(), location);
    throw new UndefinedException();
  }

  /**
   * Fixes the value's type to match the 'requestedType' by converting the value if possible. Throws a syntax error
   * if the conversion cannot be performed.
   */
  public ConstantValue fixType(Type requestedType) {
    // Numeric and non-numeric types never convert into each other; asking for a numeric type when
    // this constant is not numeric reports wrongConstantValueType.
    if (Type.isNumber(requestedType) != Type.isNumber(getType())) {
      getCompiler().syntaxError(getCompiler().getErrorMessages().wrongConstantValueType(requestedType, getType()), getLocation());
    }
    // Codes 1 to 4 accept only the identical type, while codes 5 to 12 build a fresh literal of
    // the requested kind.
    switch(requestedType.getCode()) {
      case 1:
        if (requestedType != getType()) {
          getCompiler().syntaxError(getCompiler().getErrorMessages().wrongConstantValueType(requestedType, getType()), getLocation());
        }
        break;
      case 2:
        if (requestedType != getType()) {
          getCompiler().syntaxError(getCompiler().getErrorMessages().wrongConstantValueType(requestedType, getType()), getLocation());
        }
        break;
      case 3:
        if (requestedType != getType()) {
          getCompiler().syntaxError(getCompiler().getErrorMessages().wrongConstantValueType(requestedType, getType()), getLocation());
        }
        break;
      case 4:
        if (requestedType != getType()) {
          getCompiler().syntaxError(getCompiler().getErrorMessages().wrongConstantValueType(requestedType, getType()), getLocation());
        }
        break;
      case 5:
        {
          // Conversion is textual: the new literal reparses this constant's text, so text 100
          // requested as code 8 yields a LongLiteral with text 100. Its checkMe then applies that
          // kind's validation.
          ByteLiteral result = ByteLiteral.withText(getText());
          Ignore.valueOf_any(result.withContext(this));
          Ignore.valueOf_any(result.checkMe());
          return result;
        }
      case 6:
        {
          ShortLiteral result = ShortLiteral.withText(getText());
          Ignore.valueOf_any(result.withContext(this));
          Ignore.valueOf_any(result.checkMe());
          return result;
        }
      case 7:
        {
          IntLiteral result = IntLiteral.withText(getText());
          Ignore.valueOf_any(result.withContext(this));
          Ignore.valueOf_any(result.checkMe());
          return result;
        }
      case 8:
        {
          LongLiteral result = LongLiteral.withText(getText());
          Ignore.valueOf_any(result.withContext(this));
          Ignore.valueOf_any(result.checkMe());
          return result;
        }
      case 9:
        {
          IntegerLiteral result = IntegerLiteral.withText(getText());
          Ignore.valueOf_any(result.withContext(this));
          Ignore.valueOf_any(result.checkMe());
          return result;
        }
      case 10:
        {
          DecimalLiteral result = DecimalLiteral.withText(getText());
          Ignore.valueOf_any(result.withContext(this));
          Ignore.valueOf_any(result.checkMe());
          return result;
        }
      case 11:
        {
          FloatLiteral result = FloatLiteral.withText(getText());
          Ignore.valueOf_any(result.withContext(this));
          Ignore.valueOf_any(result.checkMe());
          return result;
        }
      case 12:
        {
          DoubleLiteral result = DoubleLiteral.withText(getText());
          Ignore.valueOf_any(result.withContext(this));
          Ignore.valueOf_any(result.checkMe());
          return result;
        }
    }
    // Codes 1 to 4 and any code without a case return this constant unchanged.
    return this;
  }

  /**
   * The base check accepts anything and returns this; withCheck and fixType call it after context
   * is set, so subclasses can validate there.
   */
  public ConstantValue checkMe() {
    return this;
  }

  /**
   * Source text of the literal, empty until setText; fixType reparses from it.
   */
  private String text_ = "";

  public final String getText() {
    return text_;
  }

  /**
   * Defaults to non-numeric; a subclass must override this to report itself as a number.
   */
  public boolean isNumber() {
    return false;
  }
  
  public static Value parse(Compiler compiler, Token token) {
    // Tracing is guarded so the message strings are built only when tracing is on.
    if (compiler.TRACE()) {
      compiler.trace("Resolve constant: " + token.getText() + " (" + ObjectFunction.toString(token.getLocation()) + ")");
    }
    Value value = doParse(compiler, token);
    if (compiler.TRACE()) {
      compiler.trace("Resolved constant: " + token.getText() + " :: " + ObjectFunction.toString(value.getType()));
    }
    return value;
  }

  /**
   * Temporarily sets the token to type 6 with the given text so parse runs on that number text,
   * then restores the token's original type and text before returning.
   */
  public static Value parseNumber(Compiler compiler, Token tok, String _number) {
    int saveType = tok.getType();
    String saveText = tok.getText();
    tok.setType(6);
    tok.setText(_number);
    Value _result = parse(compiler, tok);
    tok.setType(saveType);
    tok.setText(saveText);
    return _result;
  }

  public final void setText(String value) {
    text_ = value;
  }

  @Override
  public String simpleXS() {
    return getText();
  }

  /**
   * Negation goes through a one-operand NEGATIVE operator call that is resolved like any other
   * operator use, instead of editing the literal text.
   */
  public Value superNegate() {
    OperatorCall call = newOperatorCall(new ValueList().addThis(this), getLocation(), getCompiler(), OperatorInfo.NEGATIVE());
    return call.resolve();
  }

  /**
   * Wraps exp as (exp as typeText) unless example generation is on, in which case the bare
   * expression is returned.
   */
  public String swiftAs(String typeText, String exp) {
    if (!getCompiler().getGenerateExamples()) {
      return CharBuffer.join5("(", exp, " as ", typeText, ")");
    }
    return exp;
  }

  /**
   * Compiler and location are set before checkMe so any error it reports has both. Returning this
   * allows doParse to chain the call.
   */
  public ConstantValue withCheck(Compiler compiler, Location location) {
    setCompiler(compiler);
    setLocation(location);
    Ignore.valueOf_any(checkMe());
    return this;
  }

  /**
   * Builds a NullValue with the given type; doParse passes Type.NULL.
   */
  private static NullValue newNullValue(Type type) {
    NullValue nullValue = new NullValue();
    nullValue.setType(type);
    return nullValue;
  }

  /**
   * Assembles an operator call from its parts without resolving it; superNegate resolves it.
   */
  private static OperatorCall newOperatorCall(ValueList operands, Location location, Compiler compiler, OperatorInfo operator) {
    OperatorCall call = new OperatorCall();
    call.setOperands(operands);
    call.setLocation(location);
    call.setCompiler(compiler);
    call.setOperator(operator);
    return call;
  }

}
