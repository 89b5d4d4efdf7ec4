/*
 * Resolves a dotted name token, such as a.b.c, into a compiler Value by walking it one segment at
 * a time. parse wraps doParse with code-completion and trace output. doParse handles the X.null
 * form, qualified class names and built-in type constants, or else parses the first segment as a
 * true/false constant or as a variable. Each of these routes hands the remaining segments to
 * applyDot, which splits off one segment, resolves it against the current value's type and
 * recurses on the rest. The head argument carries the text resolved so far and is used only to
 * build error messages.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.StringList;

//------------------------------------------------------------------------------
public class DotExpression {
//------------------------------------------------------------------------------

public static Value applyDot(Compiler compiler,
                             Token dotToken,
                             Value value,
                             String tail,
                             String head) {

  // Every error reported in this method uses the location of dotToken, so errors for any part of a
  // chain point at the same token.
  Location location = dotToken.getLocation();

  // A method reference has no members, so a dot after one is reported as an unexpected suffix.
  if (value instanceof MethodValue)
    compiler.typeError(compiler.getErrorMessages().unexpectedDotSuffix(tail),
      location);

  Type valueType = value.getType();

  // A ClassObject stands for the class itself, as doParse builds it, so only static members may
  // follow it; any other value allows only instance members.
  boolean mustBeStatic = value instanceof ClassObject;
  boolean mustBeInstance = !mustBeStatic;

  // Member lookup below needs a class definition; for non-class types these are null and only the
  // string, binary and function-helper branches can match.
  ClassType xClassType = (valueType instanceof ClassType) ? Any_as_compiler_ClassType.cast(valueType) : null;
  ClassDef xType = (xClassType != null) ? xClassType.getDefinition() : null;

  // -1 means tail is a single segment such as "length"; a tail like "b.c" goes to the recursive
  // branch.
  int pos = StringFunction.indexOf(tail, ".");
  if (pos == -1) {
    // An empty tail from a trailing dot lists the members of the value's type while code
    // completion is on.
    if (tail.length() == 0 && compiler.getCodeCompletion())
      CodeCompletion.show(compiler, dotToken, value.getType());

    // valueOf unwraps a nullable value. On a non-nullable value it reports an error and carries
    // on, naming the local variable when that variable has an isValueOf link and naming the type
    // otherwise.
    if (StringOperator.equal(tail, "valueOf")) {
      if (!valueType.isNullable())
        if ((value instanceof LocalVariable) && (Any_as_compiler_LocalVariable.cast(value).isValueOf() != null))
          compiler.typeErrorCanContinue(compiler.getErrorMessages().notNullableValueOf(((LocalVariable) value).xsName()), location);
        else
          compiler.typeErrorCanContinue(compiler.getErrorMessages().notNullableValueOf(valueType.getName()), location);

      // The result calls the static getValue of the nullable helper class, with hideStatic true.
      // Its type is the non-nullable form, e.g. a nullable int gives int.
      ClassDef xNullableType = compiler.nullableClass(valueType);
      FunctionDef xFunctionDef = xNullableType.getStaticFunction("getValue", location);
      return newMethodValue(true, value, xFunctionDef.targetName(), location, xFunctionDef, compiler, valueType.notNullable(), xNullableType.getType());
    }

    // On an enum, value converts to the enum's base type through EnumToValue; this is checked
    // before member lookup.
    if ((xType != null) && StringOperator.equal(tail, "value") && xType.isEnum())
      return newEnumToValue(location, compiler, xType.getEnumBase(), value);

    if ((xType != null) && (xClassType != null)) {
      if (xType.isEnum()) {
        {
          // Enum members are matched by exact name; a tail matching none of them is reported as
          // noEnumMember.
          MemberDefList memberList = xType.getMemberList();
          for (int memberIndex = 0, memberCount = memberList.length(); memberIndex < memberCount; ++memberIndex) {
            MemberDef member = memberList.get(memberIndex);
            if (StringOperator.equal(tail, member.getName()))
              return xType.getType().getMember(member).withCompiler(compiler).withLocation(location);
          }
        }
        compiler.typeError(compiler.getErrorMessages().noEnumMember(xType.getName(), tail), location);
      }

      // Constants belong to the class, so reaching one through an instance is an error.
      ConstantDef xConstantDef = xType.findConstant(tail);
      if (xConstantDef != null) {
        if (mustBeInstance)
          compiler.typeError(compiler.getErrorMessages().expectedClassQualified(xType.getName(), tail), location);

        // With TS minifying on and a constant type that allows it, the constant is inlined as its
        // source text instead of being referenced by name.
        if (compiler.MINIFY_TS() &&
            (xConstantDef.getValueTokens().length() > 0) &&
            xConstantDef.getType().minifyConstantWithLiteral()) {
          String xText = "";

          TokenList valueTokens = xConstantDef.getValueTokens();
          for (int tokenIndex = 0, tokenCount = valueTokens.length(); tokenIndex < tokenCount; ++tokenIndex) {
            Token valueToken = valueTokens.get(tokenIndex);
            // Token texts are joined with no spaces between them, e.g. tokens 1, + and 2 give
            // "1+2".
            xText = CharBuffer.join2(xText, valueToken.getText());
          }

          // -- we can use the string directly because there is exactly one token
          if (xConstantDef.getValueTokens().length() > 1)
            xText = CharBuffer.join3("(", xText, ")");

          // Text from more than one token was wrapped in parentheses so the inlined expression
          // keeps its grouping, e.g. "(1+2)"; a single token such as 42 stays bare.
          return newVerbatimValue(location, xText, compiler, xConstantDef.getType());
        } else
          return xType.getType().getConstant(xConstantDef.getType(), xConstantDef.getName()).withCompiler(compiler).withLocation(location);

      }

      // The lookup uses the static or instance requirement set by the kind of value. The property
      // definition is attached only when it is not a plain field, so withProperty gets null for
      // fields.
      PropertyDef xPropertyDef = xType.findPropertyMustBe(tail, mustBeInstance, mustBeStatic);
      if (xPropertyDef != null) {
        // Static access goes through the class type; instance access reads the field from value
        // itself.
        if (mustBeStatic)
          return xClassType.getStatic(xPropertyDef.getType(), xPropertyDef.getField()).
            withProperty(xPropertyDef.isField() ? null: xPropertyDef).
            withCompiler(compiler).
            withLocation(location);
        else
          return value.getField(xPropertyDef.getType(), xPropertyDef.getField()).
            withProperty(xPropertyDef.isField() ? null : xPropertyDef).
            withCompiler(compiler).
            withLocation(location);
      }

      // Functions become method values bound to value as call object, without the hideStatic flag
      // or call helper used in the nullable and function-helper cases.
      FunctionDef xFn = xType.findFunctionMustBe(tail, mustBeInstance, mustBeStatic);
      if (xFn != null)
        return newMethodValueForObject(value, xFn.targetName(), location, xFn, compiler, xFn.getType());
    }

    Type valueNotNullableType = valueType.notNullable();
    // Strings and binaries, nullable or not, get three built-in members; isNotEmpty is IsEmpty
    // negated with not().
    if ((valueNotNullableType == Type.STRING) || (valueNotNullableType == Type.BINARY)) {
      if (StringOperator.equal(tail, "isEmpty"))
        return newIsEmpty(Type.BOOLEAN, value).withCompiler(compiler).withLocation(location);

      if (StringOperator.equal(tail, "isNotEmpty"))
        return newIsEmpty(Type.BOOLEAN, value).withCompiler(compiler).withLocation(location).not();

      if (StringOperator.equal(tail, "length")) {
        // length is accepted only on parameters and local variables, which are marked for index or
        // count use. Any other expression gets an error that lets compilation continue, and still
        // yields a GetLength of type int.
        if (value instanceof CodeParameter)
          ((CodeParameter) value).markForIndexOrCount();
        else if (value instanceof LocalVariable)
          ((LocalVariable) value).markForIndexOrCount();
        else
          compiler.typeErrorCanContinue(compiler.getErrorMessages().cannotCountNonVariable(valueNotNullableType.getName()), location);

        return newGetLength(Type.INT, value).withCompiler(compiler).withLocation(location);
      }
    }

    // The double negation reduces to: the type is basic or object, or it is string or binary. Such
    // types try a static function named tail on their function-helper class, with value as call
    // object and hideStatic true.
    if (!(!valueType.isBasicOrObject() && (valueNotNullableType != Type.STRING) && (valueNotNullableType != Type.BINARY)))
      try {
        ClassDef xFnType = compiler.functionClass(valueType);
        FunctionDef xFn2 = xFnType.getStaticFunction(tail, location);
        return newMethodValue(true, value, xFn2.targetName(), location, xFn2, compiler, xFn2.getType(), xFnType.getType());
      } catch(RuntimeException ignored) {
        // Any RuntimeException from the lookup is swallowed, and control falls through to the
        // no-member error below.
        Ignore.valueOf_error(ignored);
      }

    // Reached when no branch above matched; the message names the class for static access and the
    // value's type otherwise.
    if (mustBeStatic) 
      compiler.typeError(compiler.getErrorMessages().noStaticMember(xClassType.getName(), tail), location);
    else
      compiler.typeError(compiler.getErrorMessages().noInstanceMember(value.getType().getName(), tail), location);
    // Thrown so the method never returns normally after reporting these errors.
    throw new UndefinedException();
  } else {
    // Splits at the first dot: "b.c.d" gives head "b" and tail "c.d".
    String willBeHead = StringFunction.substring(tail, 0, pos);
    String willBeTail = StringFunction.substring(tail, pos + 1);
    // An empty segment, as in ".c" or "b.", is a syntax error. The one exception is an empty tail
    // while code completion runs, so completion can list members.
    if ((willBeHead.length() == 0) || (willBeTail.length() == 0)) {
      boolean ok = false;
      if ((willBeTail.length() == 0) && compiler.getCodeCompletion()) {
        ok = true;
      }
      if (!ok) {
        compiler.syntaxError(compiler.getErrorMessages().illegalDotExpression(tail), location);
      }
    }
    // The first segment is resolved against value and the rest against that result, with head
    // growing at each step. For a.b.c, the call with tail "b.c" and head "a." reports a nullable b
    // as mightBeNull("a.b.c", "a.b") and recurses with head "a.b.".
    Value head2 = applyDot(compiler, dotToken, value, willBeHead, head);
    // Going past a nullable intermediate is flagged unless the rest is exactly valueOf, which
    // unwraps it.
    if (head2.getType().isNullable() && StringOperator.notEqual(willBeTail, "valueOf")) {
      compiler.typeErrorCanContinue(compiler.getErrorMessages().mightBeNull(CharBuffer.join2(head, tail), CharBuffer.join2(head, willBeHead)), location);
    }
    return applyDot(compiler, dotToken, head2, willBeTail, CharBuffer.join3(head, willBeHead, "."));
  }
}

//------------------------------------------------------------------------------

public static Value doParse(Compiler compiler,
                            Token first,
                            boolean isFunction) {

  Ignore.valueOf_boolean(isFunction);

  // Tries, in order: the X.null form, the longest prefix naming a class, a built-in type constant,
  // and finally a true/false constant or a variable as the first segment.
  Location location = first.getLocation();

  // Callers must pass a name token; its text holds the whole dotted expression.
  Assert.isTrue(first.isName(), "/build/src/main/xsc/DotExpression.xs:27:9");

  String text = first.getText();

  // X.null yields a null of the nullable form of type X. 5 is the length of ".null", so
  // "string.null" resolves the type "string".
  if (StringFunction.endsWith(text, ".null")) {
    String type = StringFunction.substring(text, 0, text.length() - 5);
    Type xType = compiler.resolveType(type, location);
    return newNullValue(location, compiler, xType.makeNullable());
  }

  int pos = StringFunction.indexOf(text, ".");
  // Past the .null case, the text must contain a dot.
  Assert.isTrue(pos != -1, "/build/src/main/xsc/DotExpression.xs:42:9");

  String tail, head;

  // head is the first segment and tail is everything after it: "a.b.c" gives "a" and "b.c".
  head = StringFunction.substring(text, 0, pos);
  tail = StringFunction.substring(text, pos + 1);

  // Leading or trailing dots are syntax errors; only a trailing dot during code completion is let
  // through.
  if ((head.length() == 0) || (tail.length() == 0) || StringFunction.startsWith(head, ".") || StringFunction.endsWith(tail, ".")) {
    boolean ok = false;
    if ((tail.length() == 0) && compiler.getCodeCompletion()) {
      ok = true;
    }
    if (!ok) {
      compiler.syntaxError(compiler.getErrorMessages().illegalDotExpression(text), location);
    }
  }

  // The null and undefined literals have no members.
  if (StringOperator.equal(head, "null") || StringOperator.equal(head, "undefined"))
    compiler.typeError(compiler.getErrorMessages().invalidLiteralUsage(head), location);

  StringList components = StringList.split(text, ".");
  {
    int lastIndex = components.length() - 1;
    // Prefixes are tried longest first, so the most qualified class name wins. For p.q.C.x the
    // order is "p.q.C" with residual "x", then "p.q" with "C.x", then "p" with "q.C.x"; an empty
    // prefix is never tried.
    for (int i = lastIndex; i > 0; --i) {
      String sourceType = components.slice(0, i).join(".");
      String residual = components.slice(i).join(".");
      // In a function call, a built-in type name followed by a member starting with "from" is
      // redirected to its Function class, e.g. "int" becomes "IntFunction".
      if (isFunction && (BuiltinTypes.getMap().has(sourceType)) && StringFunction.startsWith(residual, "from"))
        sourceType = CharBuffer.join2(StringFunction.upperFirst(sourceType), "Function");

      ClassDef xType = compiler.findClass(sourceType);
      if (xType != null) {
        // The class itself becomes a ClassObject, which applyDot treats as allowing only static
        // members.
        Value xClassObject = ClassObject.forClass(xType.getType()).withCompiler(compiler).withLocation(location);
        return applyDot(compiler, first, xClassObject, residual, CharBuffer.join2(sourceType, "."));
      }
    }
  }

  // Built-in type constants are matched on prefixes of the text and turned into literals or core
  // constant calls. A built-in type head with no matching constant falls through to variable
  // parsing.
  Type xPrimitiveType = BuiltinTypes.get(head);
  if (xPrimitiveType != null) {
    {
      Value xResult = null;

      if (StringFunction.startsWith(text, "string.empty"))
        xResult = StringLiteral.withText("").withCompiler(compiler).withLocation(location);
      else if (StringFunction.startsWith(text, "binary.empty"))
        xResult = BinaryLiteral.withText("").withCompiler(compiler).withLocation(location);
      else if (StringFunction.startsWith(text, "byte.MIN_VALUE"))
        xResult = ConstantValue.parseNumber(compiler, first,"-128G");
      else if (StringFunction.startsWith(text, "byte.MAX_VALUE"))
        xResult = ConstantValue.parseNumber(compiler, first, "127G");
      else if (StringFunction.startsWith(text, "short.MIN_VALUE"))
        xResult = ConstantValue.parseNumber(compiler, first, "-32768H");
      else if (StringFunction.startsWith(text, "short.MAX_VALUE"))
        xResult = ConstantValue.parseNumber(compiler, first, "32767H");
      else if (StringFunction.startsWith(text, "int.MIN_VALUE"))
        xResult = ConstantValue.parseNumber(compiler, first, "-2147483648");
      else if (StringFunction.startsWith(text, "int.MAX_VALUE"))
        xResult = ConstantValue.parseNumber(compiler, first, "2147483647");
      else if (StringFunction.startsWith(text, "long.MIN_VALUE"))
        xResult = ConstantValue.parseNumber(compiler, first, "-9223372036854775808L");
      else if (StringFunction.startsWith(text, "long.MAX_VALUE"))
        xResult = ConstantValue.parseNumber(compiler, first, "9223372036854775807L");
      else if (StringFunction.startsWith(text, "float.NaN"))
        xResult = compiler.coreClassType("FloatConstant", location).invoke0(compiler, location, Type.FLOAT, "nan");
      else if (StringFunction.startsWith(text, "float.NEGATIVE_INFINITY"))
        xResult = compiler.coreClassType("FloatConstant", location).invoke0(compiler, location, Type.FLOAT, "negativeInfinity");
      else if (StringFunction.startsWith(text, "float.POSITIVE_INFINITY"))
        xResult = compiler.coreClassType("FloatConstant", location).invoke0(compiler, location, Type.FLOAT, "positiveInfinity");
      else if (StringFunction.startsWith(text, "double.NaN"))
        xResult = compiler.coreClassType("DoubleConstant", location).invoke0(compiler, location, Type.DOUBLE, "nan");
      else if (StringFunction.startsWith(text, "double.NEGATIVE_INFINITY"))
        xResult = compiler.coreClassType("DoubleConstant", location).invoke0(compiler, location, Type.DOUBLE, "negativeInfinity");
      else if (StringFunction.startsWith(text, "double.POSITIVE_INFINITY"))
        xResult = compiler.coreClassType("DoubleConstant", location).invoke0(compiler, location, Type.DOUBLE, "positiveInfinity");

      // Any text after the constant's name is resolved on the constant: for "int.MAX_VALUE.x",
      // tail is "MAX_VALUE.x", so "x" is applied with head "MAX_VALUE.".
      if (xResult != null)
        if (!StringFunction.includes(tail, "."))
          return xResult;
        else
          return applyDot(compiler, first, xResult, StringFunction.afterFirst(tail, "."),
               CharBuffer.join2(StringFunction.beforeFirst(tail, "."), "."));
    }
  }

  // The token type and text are saved so they can be restored after the prefix parse; applyDot
  // later reuses this token for its location and for code completion.
  int saveType = first.getType();
  String saveText = first.getText();

  // -- temporarily re-tag the token so that only the prefix gets parsed
  boolean isConstPrefix = StringOperator.equal(head, "true") || StringOperator.equal(head, "false");
  // The literal prefixes true and false are tagged for the constant parser and anything else for
  // the variable parser. The text is cut to head so neither parser sees the dotted rest.
  first.setType(isConstPrefix ? 1 : 4);
  first.setText(head);

  Value prefix = isConstPrefix
    ? ConstantValue.parse(compiler, first)
    : VariableValue.parse(compiler, first, false);

  // Restored before applyDot, which receives this same token.
  first.setType(saveType);
  first.setText(saveText);

  // A nullable prefix is flagged unless the text goes on with ".valueOf" right after head. For
  // "x.valueOf", head has length 1 and ".valueOf" starts at index 1, so no error is reported.
  if (prefix.getType().isNullable() && !StringFunction.startsWith(saveText, ".valueOf", head.length()))
    compiler.typeErrorCanContinue(compiler.getErrorMessages().mightBeNull(saveText, head), location);

  return applyDot(compiler, first, prefix, tail, CharBuffer.join2(head, "."));
}

//------------------------------------------------------------------------------

public static Value parse(Compiler compiler,
                          Token first,
                          boolean isFunction) {

  // During code completion, the full dotted text is recorded as the expression being completed.
  if (compiler.getCodeCompletion())
    compiler.setCodeCompletionExpression(first.getText());

  String traceType = isFunction ? "function" : "property";
  String traceExprText = first.getText();
  // Tracing writes one line before resolving, with the location, and one after it, with the
  // resolved type.
  if (compiler.TRACE()) {
    compiler.trace(
      CharBuffer.join2(
      CharBuffer.join6("Resolve ", traceType, ": ", traceExprText, " (", ObjectFunction.toString(first.getLocation())), ")"));
  }

  Value result = doParse(compiler, first, isFunction);
  if (compiler.TRACE()) {
    compiler.trace(
      CharBuffer.join6("Resolved ", traceType, ": ", traceExprText, " :: ",  ObjectFunction.toString(result.getType())));
  }

  return result;
}

//------------------------------------------------------------------------------
  private static MethodValue newMethodValue(boolean field_hideStatic, Value field_callObject, String field_methodName, Location field_location, FunctionDef field_definition, Compiler field_compiler, Type field_type, ClassType field_callHelper) {
    // Used for calls routed through a helper class; it sets hideStatic and callHelper, which
    // newMethodValueForObject does not.
    MethodValue x = new MethodValue();
    x.setHideStatic(field_hideStatic);
    x.setCallObject(field_callObject);
    x.setMethodName(field_methodName);
    x.setLocation(field_location);
    x.setDefinition(field_definition);
    x.setCompiler(field_compiler);
    x.setType(field_type);
    x.setCallHelper(field_callHelper);
    return x;
  }
  private static EnumToValue newEnumToValue(Location field_location, Compiler field_compiler, Type field_type, Value field_value) {
    EnumToValue x = new EnumToValue();
    x.setLocation(field_location);
    x.setCompiler(field_compiler);
    x.setType(field_type);
    x.setValue(field_value);
    return x;
  }
  private static VerbatimValue newVerbatimValue(Location field_location, String field_text, Compiler field_compiler, Type field_type) {
    VerbatimValue x = new VerbatimValue();
    x.setLocation(field_location);
    x.setText(field_text);
    x.setCompiler(field_compiler);
    x.setType(field_type);
    return x;
  }
  private static MethodValue newMethodValueForObject(Value field_callObject, String field_methodName, Location field_location, FunctionDef field_definition, Compiler field_compiler, Type field_type) {
    // hideStatic and callHelper are not set, so they keep whatever MethodValue's constructor gives
    // them; used for a class's own functions.
    MethodValue x = new MethodValue();
    x.setCallObject(field_callObject);
    x.setMethodName(field_methodName);
    x.setLocation(field_location);
    x.setDefinition(field_definition);
    x.setCompiler(field_compiler);
    x.setType(field_type);
    return x;
  }
  private static IsEmpty newIsEmpty(Type field_type, Value field_value) {
    // IsEmpty and GetLength get only type and value here; callers add compiler and location with
    // the with... calls.
    IsEmpty x = new IsEmpty();
    x.setType(field_type);
    x.setValue(field_value);
    return x;
  }
  private static GetLength newGetLength(Type field_type, Value field_value) {
    GetLength x = new GetLength();
    x.setType(field_type);
    x.setValue(field_value);
    return x;
  }
  private static NullValue newNullValue(Location field_location, Compiler field_compiler, Type field_type) {
    // doParse passes a type already made nullable with makeNullable.
    NullValue x = new NullValue();
    x.setLocation(field_location);
    x.setCompiler(field_compiler);
    x.setType(field_type);
    return x;
  }
//------------------------------------------------------------------------------
}
