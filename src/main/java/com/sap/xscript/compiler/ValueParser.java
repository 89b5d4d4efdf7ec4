/*
 * Turns ranges of tokens into typed Value trees for the compiler: operators, literals, template
 * strings, calls, casts, index and member accesses. parse is the centre of it. It handles single
 * tokens, whole-range parentheses and brackets, then splits on the loosest top-level operator and
 * recurses through unaryCall and binaryCall. Failing that, it parses a primary (new, template
 * call, index or function call) and folds trailing dotted accesses onto it. Special call names go
 * through methodCall and doMethodCall before ordinary method lookup. Every method reads the
 * compiler set by setCompiler. The *CheckThrows entry points clear the compiler's
 * someExpressionThrows flag, which methodCall and lambda calls may then set.
 */
package com.sap.xscript.compiler;

public class ValueParser {
  /**
   * Values for parseList's context argument: parseList tests its context for 1 (name: value pairs,
   * via expectField) and 2 (single-name template parameters, via parseTC), and parses anything
   * else as plain expressions.
   */
  public static final int NORMAL_CONTEXT = 0;
  public static final int OBJECT_LITERAL = 1;
  public static final int TEMPLATE_CALL = 2;
  /**
   * Holds the owning compiler, which supplies error reporting, type resolution, the class map and
   * target flags. It is assigned through setCompiler and read through getCompiler.
   */
  private Compiler compiler_;

  public ValueParser() {
    super();
  }

  /**
   * Builds an Assert.error, Assert.isTrue, Assert.isFalse or Assert.mustThrow call. The first 7
   * characters ("Assert.") are dropped to get the static function name. The expected argument
   * count is 1 for error, 2 for names starting with "is" and 3 otherwise. When the caller passes
   * one argument fewer, a message naming the call's location is appended. So Assert.isTrue(x)
   * arrives with 1 argument, expects 2, and gets the location string as its second argument.
   */
  public Value assertCall(Token start, String methodName, CodeParameterList parameters) {
    Compiler compiler = getCompiler();
    Location location = start.getLocation();
    ClassDef assertClass = compiler.coreClass("Assert", location);
    String nameSuffix = com.sap.xscript.core.StringFunction.substring(methodName, 7);
    FunctionDef assertFun = assertClass.getStaticFunction(nameSuffix, location);
    int expectedParameterCount = com.sap.xscript.core.StringOperator.equal(nameSuffix, "error") ? 1 : com.sap.xscript.core.StringFunction.startsWith(nameSuffix, "is") ? 2 : 3;
    if (parameters.length() == expectedParameterCount - 1) {
      String locationString = location.toString();
      Value messageValue = StringLiteral.withText(locationString).withCompiler(compiler).withLocation(location);
      // For generated Swift examples the message becomes a SwiftFileAndLine node in place of the
      // fixed location text.
      if (compiler.getGenerateSwift() && compiler.getGenerateExamples()) {
        messageValue = newSwiftFileAndLine(location, compiler, Type.STRING);
      }
      CodeParameter messageParam = newCodeParameter(location, compiler, Type.STRING, messageValue);
      parameters.add(messageParam);
    }
    // Arguments are converted to the Assert function's parameter types before either branch below
    // uses them, so parameters.get(0) is already the converted test value.
    TypeConversion.apply(assertFun, parameters);
    // In generated Java or Swift examples, isTrue and isFalse become a TargetAssert on the
    // condition itself. isFalse negates the condition first, and the test is marked to print
    // without surrounding parentheses.
    if (compiler.getGenerateExamples() && (com.sap.xscript.core.StringOperator.equal(nameSuffix, "isTrue") || com.sap.xscript.core.StringOperator.equal(nameSuffix, "isFalse")) && (compiler.getGenerateJava() || compiler.getGenerateSwift())) {
      Value test = Any_as_compiler_Value.cast(parameters.get(0));
      if (com.sap.xscript.core.StringOperator.equal(nameSuffix, "isFalse")) {
        test = test.logicalNot();
      }
      test.setNoParens(true);
      return newTargetAssert(test, location, compiler);
    }
    else {
      return assertClass.getType().invoke(compiler, start.getLocation(), assertFun.getType(), assertFun.getName(), parameters);
    }
  }

  /**
   * Expands a back-quoted template token such as `a${x}b` into a left-nested chain of string
   * additions. Literal chunks go into strings and the parsed ${...} expressions go into objects.
   * For "a${x}b": '$' is at 1 and the matching '}' is found at 4. Chunk "a" (0..1) is stored, "x"
   * (3..4) is parsed as a line of its own, and from becomes 5. The trailing chunk "b" (5..6) is
   * added after the loop, giving ("a" + x) + "b".
   */
  public Value backQuote(Token start) {
    Compiler compiler = getCompiler();
    Location location = start.getLocation();
    ValueList strings = new ValueList();
    ValueList objects = new ValueList();
    int from = 0;
    String text = start.getText();
    final int n = text.length();
    int i = 0;
    // Split the text into literal chunks and ${...} expressions.
    for (; i < n; i++) {
      if (text.charAt(i) == '$' && (i + 1) < n && text.charAt(i + 1) == '{') {
        int end = com.sap.xscript.core.StringFunction.indexOf(text, "}", i + 2);
        // A '$' followed by '{' with no later '}' is reported at a column just past the '$',
        // measured from the token's start column.
        if (end == -1) {
          Location errorLocation = newLocation(location.getFile(), location.getLine(), location.getColumn() + i + 1);
          compiler.syntaxError(compiler.getErrorMessages().missingMatchingToken("}"), errorLocation);
        }
        // Each chunk and expression gets a location offset from the token's column by its index in
        // the text. Errors inside the embedded expression then point into the template, with i + 2
        // skipping the "${".
        Location chunkLocation = newLocation(location.getFile(), location.getLine(), location.getColumn() + from);
        Value chunk = StringLiteral.withText(com.sap.xscript.core.StringFunction.substring(text, from, i)).withCompiler(compiler).withLocation(chunkLocation);
        Location valueLocation = newLocation(location.getFile(), location.getLine(), location.getColumn() + i + 2);
        // The embedded source is tokenized by the compiler as a separate line and then parsed with
        // parseAll, so any expression grammar allowed elsewhere is allowed inside ${...}.
        Line valueCode = compiler.parseLine(valueLocation, com.sap.xscript.core.StringFunction.substring(text, i + 2, end), 0);
        Value value = parseAll(valueCode.getTokens());
        strings.add(chunk);
        objects.add(value);
        from = end + 1;
      }
    }
    // from == 0 means no ${...} was found, so the whole text (possibly empty) becomes the single
    // chunk. When the text ends with '}', from equals n and no empty trailing chunk is added. In
    // every case strings has at least one entry, so strings.get(0) below is defined.
    if (from == 0 || from < n) {
      Location chunkLocation = newLocation(location.getFile(), location.getLine(), location.getColumn() + from);
      Value chunk = StringLiteral.withText(com.sap.xscript.core.StringFunction.substring(text, from, n)).withCompiler(compiler).withLocation(chunkLocation);
      strings.add(chunk);
    }
    int j = 0;
    int k = 1;
    Value result = strings.get(0);
    final int numObjects = objects.length();
    final int numStrings = strings.length();
    // Concatenate chunks and expressions alternately with '+'.
    for (; j < numObjects || k < numStrings;) {
      if (j < numObjects) {
        Value object = objects.get(j);
        OperatorCall call = newOperatorCall(new ValueList().addThis(result).addThis(object), object.getLocation(), getCompiler(), OperatorInfo.ADD());
        // resolve is run for its checking and typing; its return value is discarded and the
        // OperatorCall itself is kept as the running result.
        com.sap.xscript.core.Ignore.valueOf_any(call.resolve());
        result = call;
        j++;
      }
      if (k < numStrings) {
        Value chunk = strings.get(k);
        OperatorCall call = newOperatorCall(new ValueList().addThis(result).addThis(chunk), chunk.getLocation(), getCompiler(), OperatorInfo.ADD());
        com.sap.xscript.core.Ignore.valueOf_any(call.resolve());
        result = call;
        k++;
      }
    }
    return result;
  }

  /**
   * Checks assignment rules before building a two-operand OperatorCall and returning its resolved
   * form. A plain '=' marks a local variable target as modified and rejects a void right side. Any
   * other assigning operator requires its left side to be a LocalVariable, which is then marked
   * modified. Non-local targets of a plain '=' pass through unchecked here.
   */
  public Value binaryCall(OperatorInfo operator, Value left, Value right, Token start) {
    Compiler compiler = getCompiler();
    if (operator.isPlainAssign()) {
      if (left instanceof LocalVariable) {
        LocalVariable variable = (LocalVariable) left;
        variable.isModified().setValue(true);
      }
      if (right.getType() == Type.VOID) {
        compiler.syntaxError(compiler.getErrorMessages().cannotAssignVoid(), left.getLocation());
      }
    }
    else if (operator.isOtherAssign()) {
      if (left instanceof LocalVariable) {
        LocalVariable variable = (LocalVariable) left;
        variable.isModified().setValue(true);
      }
      else {
        compiler.syntaxError(compiler.getErrorMessages().operatorRequiresVariable(operator.getName()), left.getLocation());
      }
    }
    OperatorCall call = newOperatorCall(new ValueList().addThis(left).addThis(right), start.getLocation(), getCompiler(), operator);
    return call.resolve();
  }

  /**
   * Returns a ClassObject for a template instantiation such as Any.as(Foo), creating the backing
   * class the first time. The class name is the template name with '.' turned to '_', plus "_" and
   * each name parameter with '.' and '$' turned to '_'. So Any.as with Foo gives "Any_as_Foo". The
   * ClassObject records templateName as fromTemplate, which parse's trailing-call loop later
   * inspects.
   */
  public Value callTemplate(Token start, String templateName, TokenList paramTokens) {
    Compiler compiler = getCompiler();
    Location location = start.getLocation();
    if (compiler.TRACE()) {
      compiler.trace(com.sap.xscript.core.CharBuffer.join2("Template call: ", templateName));
    }
    // The inTemplateCall counter is raised while the class is looked up or synthesized, and
    // lowered before the result is built. Code reached from parseClass and prepareNow can
    // therefore see that a template call is under way.
    compiler.setInTemplateCall(compiler.getInTemplateCall() + 1);
    com.sap.xscript.core.CharBuffer buffer = new com.sap.xscript.core.CharBuffer();
    buffer.append(com.sap.xscript.core.StringFunction.replaceAll(templateName, ".", "_"));
    final int tokenCount = paramTokens.length();
    int tokenIndex = 0;
    for (; tokenIndex < tokenCount; tokenIndex++) {
      Token token = paramTokens.get(tokenIndex);
      if (token.isName()) {
        buffer.add('_');
        buffer.append(com.sap.xscript.core.StringFunction.replaceAll(com.sap.xscript.core.StringFunction.replaceAll(token.getText(), ".", "_"), "$", "_"));
      }
    }
    // With TypeScript minification the long name is swapped for an entry from the compiler's
    // minified-name map. When there is no entry, "TC" is followed by the absolute Pearson hash of
    // the full name.
    if (compiler.MINIFY_TS()) {
      String fullName = buffer.toString();
      String minifiedName = compiler.getMinifiedNamesForTemplateCalls().get(fullName);
      if (minifiedName == null) {
        minifiedName = com.sap.xscript.core.CharBuffer.join2("TC", com.sap.xscript.core.IntFunction.toString(com.sap.xscript.core.IntMath.abs(com.sap.xscript.core.PearsonHashing.hashString(fullName))));
      }
      String resolvedName = com.sap.xscript.core.NullableString.getValue(minifiedName);
      buffer.clear();
      buffer.append(resolvedName);
    }
    // For JavaScript, Objective-C and Swift output, the compiling package's name is appended after
    // "_in_", so each package gets its own instantiation class.
    if (compiler.getGenerateJS() || compiler.getGenerateOC() || compiler.getGenerateSwift()) {
      PackageDef pkg = compiler.getCompilingPackage();
      if (pkg != null) {
        buffer.append("_in_");
        buffer.append(com.sap.xscript.core.StringFunction.replaceAll(pkg.getName(), ".", "_"));
      }
    }
    // Any "_xscript_" run in the built name collapses to a single underscore before the name is
    // qualified with the package name.
    String className = com.sap.xscript.core.StringFunction.replaceAll(buffer.toString(), "_xscript_", "_");
    // Unlike the check above, this path needs a compiling package; the qualified name used for
    // lookup and registration is built from it.
    PackageDef pkg = com.sap.xscript.core.NullableObject.getValue(compiler.getCompilingPackage());
    String qualifiedClassName = com.sap.xscript.core.CharBuffer.join3(pkg.getName(), ".", className);
    ClassDef theClass = compiler.getClassMap().get(qualifiedClassName);
    // Synthesizes the token sequence for an internal class that extends the template with the
    // caller's parameter tokens and has an empty body. It is then parsed with
    // ScriptParser.parseClass, attached to the compiling package and prepared immediately. The
    // class is registered under its plain and qualified names, each also with '$' replaced by '.',
    // so later calls with the same name reuse it.
    if (theClass == null) {
      // Synthesize "@internal class <name> extends <template>(<params>) {}" and compile it.
      TokenList classTokens = new TokenList().withCompiler(compiler);
      classTokens.add(newToken(location, "@", 9));
      classTokens.add(newToken(location, "internal", 4));
      classTokens.add(newToken(location, "class", 4));
      classTokens.add(newToken(location, className, 4));
      classTokens.add(newToken(location, "extends", 4));
      classTokens.add(newToken(location, templateName, 4));
      classTokens.add(newToken(location, "(", 9));
      final int paramCount = paramTokens.length();
      int paramIndex = 0;
      for (; paramIndex < paramCount; paramIndex++) {
        Token paramToken = paramTokens.get(paramIndex);
        classTokens.add(paramToken);
      }
      classTokens.add(newToken(location, ")", 9));
      classTokens.add(newToken(location, "{", 9));
      classTokens.add(newToken(location, "}", 9));
      ScriptParser scriptParser = newScriptParser(compiler);
      TokenRange range = newTokenRange(0, classTokens.length());
      ClassDef cls = scriptParser.parseClass(classTokens, range, "class", false, false);
      cls.setMyPackage(pkg);
      pkg.prepareNow(cls);
      pkg.getClassList().add(cls);
      compiler.getClassMap().set(className, cls);
      compiler.getClassMap().set(com.sap.xscript.core.StringFunction.replaceAll(className, "$", "."), cls);
      compiler.getClassMap().set(qualifiedClassName, cls);
      compiler.getClassMap().set(com.sap.xscript.core.StringFunction.replaceAll(qualifiedClassName, "$", "."), cls);
      theClass = cls;
    }
    ClassDef cls = com.sap.xscript.core.NullableObject.getValue(theClass);
    compiler.setInTemplateCall(compiler.getInTemplateCall() - 1);
    // Every call, including ones that reuse an existing class, is counted on the class.
    cls.setTemplateCallCount(cls.getTemplateCallCount() + 1);
    return newClassObject(location, templateName, compiler, cls.getType(), cls.getType());
  }

  /**
   * Parses name[index] into an IndexCall whose type is the container's item type. The container
   * comes from a dotted-name or plain-variable parse of the start token. A nullable container is
   * reported but parsing continues. Exactly one index argument is required, and it is converted to
   * int.
   */
  public Value doIndexCall(Token start, Value callObject, String objectName, CodeParameterList parameters, TokenList paramTokens) {
    Compiler compiler = getCompiler();
    Location location = start.getLocation();
    if (callObject != null) {
      compiler.internalError("TODO: indexCall (callObject != null)", location);
    }
    Value startValue = com.sap.xscript.core.StringFunction.indexOf(objectName, ".") != -1 ? DotExpression.parse(compiler, start, false) : VariableValue.parse(compiler, start, false);
    if (startValue.getType().isNullable()) {
      compiler.typeErrorCanContinue(compiler.getErrorMessages().mightBeNull(com.sap.xscript.core.CharBuffer.join2(objectName, "[...]"), objectName), location);
    }
    if (parameters.length() != 1) {
      compiler.syntaxError(compiler.getErrorMessages().illegalIndexExpression(paramTokens.spacedOut()), location);
    }
    Value indexValue = TypeConversion.convertArgument(Type.INT, com.sap.xscript.core.NullableObject.getValue(parameters.get(0).getValue()));
    Type t = startValue.getType();
    if (!t.isIndexable()) {
      compiler.typeError(compiler.getErrorMessages().valueIsNotIndexable(t.getName()), location);
    }
    Type itemType = t.getItemType();
    // Parameters and local variables are marked as used for indexing or counting. A string or
    // binary value that is neither is reported as an error here, since only variables may be
    // indexed.
    if (startValue instanceof CodeParameter) {
      CodeParameter codeParameter = (CodeParameter) startValue;
      codeParameter.markForIndexOrCount();
    }
    else if (startValue instanceof LocalVariable) {
      LocalVariable localVariable = (LocalVariable) startValue;
      localVariable.markForIndexOrCount();
    }
    else if (t == Type.STRING || t == Type.BINARY) {
      compiler.typeErrorCanContinue(compiler.getErrorMessages().cannotIndexNonVariable(t.getName()), location);
    }
    return newIndexCall(indexValue, location, compiler, itemType, startValue);
  }

  /**
   * Resolves a call by name, trying special forms in this order: super(...), this(...), the four
   * Assert functions, Enum.of(...), Type.cast(...). Then come the global nullable,
   * variable/mutable and basic-type conversions. Only after all of these does it fall back to
   * method or function-value lookup. An earlier match returns at once. Some error branches report
   * and continue into the later cases.
   */
  public Value doMethodCall(Token start, Value callObject, String methodName, CodeParameterList parameters) {
    Compiler compiler = getCompiler();
    Location location = start.getLocation();
    // super(...) is accepted only inside a class with a superclass and at stack depth 2. The
    // resulting call targets the superclass constructor when one exists; with none, any arguments
    // are rejected.
    if (callObject == null && com.sap.xscript.core.StringOperator.equal(methodName, "super")) {
      Stack stack = compiler.getStack();
      ClassDef currentClass = stack.currentClass();
      ClassDef superClass = currentClass == null ? null : com.sap.xscript.core.NullableObject.getValue(currentClass).superClass();
      if (superClass != null) {
        int depth = stack.currentDepth();
        if (depth != 2) {
          compiler.syntaxError(compiler.getErrorMessages().superCallInnerBlock(), location);
        }
        SuperValue superValue = newSuperValue(location, compiler, superClass.getType());
        // Objective-C and C++ name the super call after the init method; other targets use an
        // empty method name.
        MethodValue superMV = newMethodValue(superValue, compiler.getGenerateOC() || compiler.getGenerateCPP() ? compiler.newInitMethod() : "", location, compiler);
        MethodCall superMC = newMethodCall(superMV, location, compiler, Type.VOID, parameters);
        FunctionDef constructor = superClass.getConstructor();
        if (constructor != null) {
          com.sap.xscript.core.Ignore.valueOf_any(parameters.forFunction(constructor));
          superMV.setDefinition(constructor);
          TypeConversion.apply(constructor, parameters);
        }
        else if (parameters.length() != 0) {
          compiler.typeError(compiler.getErrorMessages().expectedNoParameters("super", superClass.getName(), "new"), location);
        }
        return superMC;
      }
      else {
        compiler.typeError(compiler.getErrorMessages().superNotAllowedHere(), location);
      }
    }
    // this(...) calls the current class's own constructor and is accepted only where the
    // compiler's allowThisCall flag is set. As with super, arguments are rejected when the class
    // has no constructor.
    if (callObject == null && com.sap.xscript.core.StringOperator.equal(methodName, "this")) {
      Stack stack = compiler.getStack();
      ClassDef currentClass = stack.currentClass();
      if (currentClass != null && compiler.getAllowThisCall()) {
        ThisValue thisValue = newThisValue(location, compiler, currentClass.getType());
        MethodValue thisMV = newMethodValue(thisValue, "", location, compiler);
        MethodCall thisMC = newMethodCall(thisMV, location, compiler, Type.VOID, parameters);
        FunctionDef constructor = currentClass.getConstructor();
        if (constructor != null) {
          thisMV.setDefinition(constructor);
          TypeConversion.apply(constructor, parameters);
        }
        else if (parameters.length() != 0) {
          compiler.typeError(compiler.getErrorMessages().expectedNoParameters("this", currentClass.getName(), "new"), location);
        }
        return thisMC;
      }
      else {
        compiler.typeError(compiler.getErrorMessages().thisNotAllowedHere(), location);
      }
    }
    if (callObject == null && com.sap.xscript.core.StringFunction.startsWith(methodName, "Assert.") && (com.sap.xscript.core.StringOperator.equal(methodName, "Assert.error") || com.sap.xscript.core.StringOperator.equal(methodName, "Assert.isFalse") || com.sap.xscript.core.StringOperator.equal(methodName, "Assert.isTrue") || com.sap.xscript.core.StringOperator.equal(methodName, "Assert.mustThrow"))) {
      return assertCall(start, methodName, parameters);
    }
    // Name.of(x) on an enum class converts x to the enum's base type and wraps it in ValueToEnum.
    // For example Color.of(2) slices off the three characters ".of" and looks up "Color". Non-enum
    // classes fall through to ordinary resolution.
    if (callObject == null && com.sap.xscript.core.StringFunction.endsWith(methodName, ".of")) {
      String prefix = com.sap.xscript.core.StringFunction.slice(methodName, 0, -3);
      ClassDef cls = compiler.getClassMap().get(prefix);
      if (cls != null && cls.isEnum()) {
        if (parameters.length() != 1) {
          compiler.typeErrorCanContinue(compiler.getErrorMessages().wrongFunctionArgumentCount(cls.getName(), "enum", "of", 1, parameters.length()), location);
        }
        Value value = com.sap.xscript.core.NullableObject.getValue(parameters.get(0).getValue());
        value = TypeConversion.convertArgument(cls.getEnumBase(), value);
        return newValueToEnum(location, compiler, cls.getType(), value);
      }
    }
    // Name.cast(x) drops the 5-character ".cast" suffix to get the target type name. parse
    // rewrites nullable(Foo).cast into "Foo?.cast", so the target name here may carry "?". A
    // target class declaring its own static cast function skips this block and is resolved as an
    // ordinary method call.
    if (com.sap.xscript.core.StringFunction.endsWith(methodName, ".cast")) {
      String targetName = com.sap.xscript.core.StringFunction.substring(methodName, 0, methodName.length() - 5);
      if (callObject != null) {
        compiler.syntaxError(compiler.getErrorMessages().illegalCastExpression(targetName, callObject.exampleXS()), location);
      }
      Type targetType = compiler.resolveType(targetName, location);
      boolean hasCastFunction = false;
      if (targetType.isClass()) {
        ClassType targetClassType = targetType.classType();
        ClassDef targetClass = com.sap.xscript.core.NullableObject.getValue(targetClassType.getDefinition());
        FunctionDef castFunction = targetClass.findFunctionMustBe("cast", false, true);
        if (castFunction != null) {
          hasCastFunction = true;
        }
      }
      if (!hasCastFunction) {
        if (parameters.length() != 1) {
          compiler.typeErrorCanContinue(compiler.getErrorMessages().wrongFunctionArgumentCount(targetType.getName(), targetType.kindOf(), "cast", 1, parameters.length()), location);
        }
        Value value = com.sap.xscript.core.NullableObject.getValue(parameters.get(0).getValue());
        Type sourceType = value.getType();
        // Basic targets use a direct typeCast. Object targets go through the core ObjectAsAny or
        // AnyAsObject helpers, chosen by whether the target is nullable.
        if (targetType.isBasic()) {
          return value.typeCast(targetType);
        }
        else if (targetType.isObject()) {
          if (targetType.isNullable()) {
            ClassType objectAsAny = compiler.coreClassType("ObjectAsAny", location);
            return objectAsAny.invoke1(compiler, location, targetType, "cast", value);
          }
          else {
            ClassType anyAsObject = compiler.coreClassType("AnyAsObject", location);
            return anyAsObject.invoke1(compiler, location, targetType, "cast", value);
          }
        }
        else if (sourceType != targetType) {
          // Casting between two non-nullable class types that are neither subtype nor supertype of
          // each other is reported, but a cast node is still produced.
          if (sourceType.isClass() && !sourceType.isNullable() && targetType.isClass() && !targetType.isNullable() && !targetType.isSubTypeOf(sourceType) && !targetType.isSuperTypeOf(sourceType)) {
            compiler.typeErrorCanContinue(compiler.getErrorMessages().castNotSubtype(sourceType.getName(), targetType.getName()), location);
          }
          if (compiler.getGenerateJS() && targetType.isInterface()) {
            return value.simpleCast(targetType);
          }
          if (compiler.getGenerateExamples()) {
            return value.simpleCast(targetType);
          }
          // Swift gets verbatim text with a "???" marker and the source value attached as from.
          // Enums, exceptions and interfaces use an "as" cast with '?' or '!' by nullability;
          // other types use CastOptional or CastRequired.
          if (compiler.getGenerateSwift()) {
            if (targetType.isEnum() || targetType.isException() || targetType.isInterface()) {
              String queryBang = targetType.isNullable() ? "?" : "!";
              return newVerbatimValue(location, value, com.sap.xscript.core.CharBuffer.join5("((???) as", queryBang, " ", targetType.notNullable().swiftName(), ")"), compiler, targetType);
            }
            else {
              String castClass = targetType.isNullable() ? "CastOptional" : "CastRequired";
              return newVerbatimValue(location, value, com.sap.xscript.core.CharBuffer.join4(castClass, "<", targetType.notNullable().swiftName(), ">.from(???)"), compiler, targetType);
            }
          }
          else {
            // On the remaining targets the cast goes through the Any.as or Any.asNullable
            // template, instantiated for the non-nullable target type, and calls the template
            // class's static cast.
            Token typeToken = newToken(location, targetType.notNullable().xsQualified(), 4);
            TokenList typeTokens = newTokenList(compiler).addThis(typeToken);
            final String castTemplate = targetType.isNullable() ? "Any.asNullable" : "Any.as";
            Value classValue = callTemplate(start, castTemplate, typeTokens);
            ClassObject classObject = Any_as_compiler_ClassObject.cast(classValue);
            return classObject.getClassType().invoke1(compiler, location, targetType, "cast", value);
          }
        }
        else {
          compiler.typeErrorCanContinue(compiler.getErrorMessages().alreadyHasType(targetType.getName()), location);
        }
      }
    }
    // Ordinary resolution: a method on an explicit call object, a dotted name such as a.b.f, or a
    // plain name looked up as a variable.
    Value startValue = null;
    if (callObject != null) {
      startValue = newMethodValueOfType(callObject, methodName, Type.OBJECT).withCompiler(compiler).withLocation(location);
    }
    else {
      if (com.sap.xscript.core.StringFunction.indexOf(methodName, ".") != -1) {
        startValue = DotExpression.parse(compiler, start, true);
      }
      else {
        // nullable(x) returns x's value made nullable and rejects a null literal or an already
        // nullable argument.
        if (com.sap.xscript.core.StringOperator.equal(methodName, "nullable")) {
          if (parameters.length() != 1) {
            compiler.typeError(compiler.getErrorMessages().wrongGlobalArgumentCount(methodName, 1, parameters.length()), location);
          }
          Value value = com.sap.xscript.core.NullableObject.getValue(parameters.get(0).getValue());
          if (value.isNull()) {
            compiler.typeError(compiler.getErrorMessages().unexpectedNullArgumentValue(), value.getLocation());
          }
          Type type = value.getType();
          if (type.isNullable()) {
            compiler.typeError(compiler.getErrorMessages().unexpectedNullableParameterType(type.getName()), value.getLocation());
          }
          return value.makeNullable();
        }
        if (com.sap.xscript.core.StringOperator.equal(methodName, "variable") || com.sap.xscript.core.StringOperator.equal(methodName, "mutable")) {
          if (parameters.length() != 1) {
            compiler.typeError(compiler.getErrorMessages().wrongGlobalArgumentCount(methodName, 1, parameters.length()), location);
          }
          Value value = com.sap.xscript.core.NullableObject.getValue(parameters.get(0).getValue());
          return value.makeVariable();
        }
        // A basic type name used as a function converts its single argument. From string, binary
        // uses toBinary (JavaScript only retypes the value), char uses toChar, and other types use
        // schemaFormat's "to" plus the type name with an upper-case first letter, so a type named
        // "int" maps to toInt. Non-string sources use typeCast.
        if (startValue == null && BuiltinTypes.isBasic(methodName)) {
          Type t = compiler.resolveType(methodName, location);
          if (parameters.length() != 1) {
            compiler.typeError(compiler.getErrorMessages().wrongGlobalArgumentCount(methodName, 1, parameters.length()), location);
          }
          Value value = com.sap.xscript.core.NullableObject.getValue(parameters.get(0).getValue());
          Type pt = value.getType().notNullable();
          if (pt == Type.STRING) {
            if (t == Type.BINARY) {
              if (compiler.getGenerateJS()) {
                return value.changeType(Type.BINARY);
              }
              else {
                return compiler.stringFunction().getType().invoke1(compiler, location, t, "toBinary", value);
              }
            }
            else if (t == Type.CHAR) {
              return compiler.stringFunction().getType().invoke1(compiler, location, t, "toChar", value);
            }
            else {
              String nameSuffix = CamelCase.upperFirst(t.getName());
              return compiler.schemaFormat().getType().invoke1(compiler, location, t, com.sap.xscript.core.CharBuffer.join2("to", nameSuffix), value);
            }
          }
          else {
            return value.typeCast(t);
          }
        }
        if (startValue == null) {
          startValue = VariableValue.parse(compiler, start, true);
        }
      }
    }
    Value resolved = com.sap.xscript.core.NullableObject.getValue(startValue);
    // A function-typed value, such as a lambda held in a variable, is called through a
    // FunctionValue with arrow-style argument conversion. Its result type comes from the function
    // type.
    if (resolved.getType().isFunction()) {
      FunctionType functionType = Any_as_compiler_FunctionType.cast(resolved.getType());
      TypeConversion.applyArrow(functionType, parameters);
      return newMethodCall(newFunctionValue(resolved), location, compiler, functionType.getResult(), parameters);
    }
    if (!(resolved instanceof MethodValue) && !resolved.getType().isFunction()) {
      compiler.typeError(compiler.getErrorMessages().valueIsNotFunction(resolved.getType().getName()), location);
    }
    MethodValue method = Any_as_compiler_MethodValue.cast(resolved);
    Value co = method.getCallObject();
    Type coType = co.getType();
    // valueOf() takes no arguments and removes nullability. A nullable call object returns its
    // non-nullable form. A local variable whose isValueOf is set is returned as is, with a report
    // only for a bare "valueOf" name. Any other receiver is reported and returned unchanged.
    if (com.sap.xscript.core.StringOperator.equal(methodName, "valueOf") || com.sap.xscript.core.StringFunction.endsWith(methodName, ".valueOf")) {
      if (parameters.length() != 0) {
        String kind = co.getType().isClass() ? "class" : "type";
        compiler.typeError(compiler.getErrorMessages().wrongFunctionArgumentCount(kind, co.getType().getName(), method.getMethodName(), 0, parameters.length()), location);
      }
      if (coType.isNullable()) {
        return co.notNullable();
      }
      else if (co instanceof LocalVariable && Any_as_compiler_LocalVariable.cast(co).isValueOf() != null) {
        LocalVariable localVariable = (LocalVariable) co;
        if (com.sap.xscript.core.StringOperator.equal(methodName, "valueOf")) {
          compiler.typeErrorCanContinue(compiler.getErrorMessages().notNullValueOf(localVariable.xsName()), location);
        }
        return localVariable;
      }
      else {
        compiler.typeErrorCanContinue(compiler.getErrorMessages().notNullableValueOf(coType.getName()), location);
        return co;
      }
    }
    // toString() with no arguments on an object or exception value is routed to the static
    // toString of the compiler's function class for that type.
    if (com.sap.xscript.core.StringOperator.equal(methodName, "toString") && parameters.length() == 0 && (coType.isObject() || coType.isException())) {
      ClassType helper = compiler.functionClassType(coType);
      return helper.invoke1(compiler, location, Type.STRING, "toString", co);
    }
    else {
      FunctionDef fun = method.getDefinition();
      // When the MethodValue has no definition yet, the method is looked up by name on the
      // receiver's class.
      if (fun == null && coType.isClass()) {
        ClassDef cls = coType.classType().getDefinition();
        if (cls != null) {
          fun = cls.findFunction(method.getMethodName());
        }
      }
      // Functions on basic types are static helpers taking the value as first argument. The call
      // object becomes the helper class, the call is flagged hideStatic, and the name is mapped
      // per target: C# renames getHashCode to hashCode; Swift strips backticks and renames range
      // to getRange.
      if (!coType.isClass()) {
        // Functions on basic types are static helpers taking the value as first argument.
        ClassDef funClass = compiler.functionClass(coType);
        String basicFun = com.sap.xscript.core.StringFunction.lowerFirst(method.getMethodName());
        if (compiler.getGenerateCS()) {
          if (com.sap.xscript.core.StringOperator.equal(basicFun, "getHashCode")) {
            basicFun = "hashCode";
          }
        }
        else if (compiler.getGenerateSwift()) {
          basicFun = com.sap.xscript.core.StringFunction.replaceAll(com.sap.xscript.core.StringFunction.lowerFirst(basicFun), "`", "");
          if (com.sap.xscript.core.StringOperator.equal(basicFun, "range")) {
            basicFun = "getRange";
          }
        }
        fun = funClass.getStaticFunction(basicFun, location);
        method.setCallObject(newClassObjectOfType(com.sap.xscript.core.NullableObject.getValue(fun).getType(), funClass.getType()));
        method.setHideStatic(true);
        method.setMethodName(compiler.targetMethod(com.sap.xscript.core.NullableObject.getValue(fun)));
      }
      // For hide-static calls the receiver, made non-nullable, is prepended to the argument list.
      // So s.f(a) on a basic value becomes Helper.f(s, a).
      if (method.getHideStatic()) {
        CodeParameterList newParameters = new CodeParameterList().withCompiler(compiler).withLocation(location);
        newParameters.addValue(co.notNullable());
        newParameters.addAll(parameters);
        parameters = newParameters;
      }
      // An unresolved function is reported as a missing static or instance function, depending on
      // whether the receiver is a class object. UndefinedException then aborts this resolution.
      if (fun == null) {
        if (co instanceof ClassObject) {
          ClassObject classObject = (ClassObject) co;
          compiler.typeError(compiler.getErrorMessages().noStaticFunction(classObject.getType().getName(), method.getMethodName()), location);
        }
        else {
          compiler.typeError(compiler.getErrorMessages().noInstanceFunction(co.getType().getName(), method.getMethodName()), location);
        }
        throw new com.sap.xscript.core.UndefinedException();
      }
      TypeConversion.applyHide(fun, parameters, method.getHideStatic());
      return newMethodCallHidingStatic(method, method.getHideStatic(), location, compiler, fun.getType(), parameters.forFunction(fun));
    }
  }

  /**
   * Reads the "name :" prefix of one object-literal entry and returns the name; parseList then
   * skips these two tokens. At least three tokens are required. For "a : 1" with from = 0 and to =
   * 3, from + 2 = 2 is less than 3 and the check passes. When from is past the end, the previous
   * token supplies the error location.
   */
  public String expectField(TokenList tokens, int from, int to) {
    Token start = from >= tokens.length() ? tokens.get(from - 1) : tokens.get(from);
    if (from + 2 >= to || !tokens.get(from).isName() || !tokens.get(from + 1).isSymbol(":")) {
      getCompiler().syntaxError(getCompiler().getErrorMessages().expectedPropertyColon(), start.getLocation());
    }
    return tokens.get(from).getText();
  }

  public final Compiler getCompiler() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", this.compiler_);
  }

  /**
   * Wraps doIndexCall and, when tracing, logs the resolved name and the resulting type.
   */
  public Value indexCall(Token start, Value callObject, String methodName, CodeParameterList parameters, TokenList paramTokens) {
    Compiler compiler = getCompiler();
    Value value = doIndexCall(start, callObject, methodName, parameters, paramTokens);
    if (compiler.TRACE()) {
      if (callObject != null) {
        compiler.trace(com.sap.xscript.core.CharBuffer.join5(com.sap.xscript.core.CharBuffer.join2("Resolved call: (", com.sap.xscript.core.ObjectFunction.toString(callObject.getType())), ").", methodName, " :: ", com.sap.xscript.core.ObjectFunction.toString(value.getType())));
      }
      else {
        compiler.trace(com.sap.xscript.core.CharBuffer.join4("Resolved call: ", methodName, " :: ", com.sap.xscript.core.ObjectFunction.toString(value.getType())));
      }
    }
    return value;
  }

  /**
   * Decides whether a '+' or '-' at index is a sign rather than an addition or subtraction. It is
   * a sign when it is the first token of the range, or when the preceding non-string token is
   * itself an operator. In "a * -b" the '-' follows '*' and is unary; in "a - b" it follows "a"
   * and stays binary.
   */
  public static boolean isUnary(TokenList tokens, int from, int index, OperatorInfo operator) {
    if (operator != OperatorInfo.ADD() && operator != OperatorInfo.SUBTRACT()) {
      return false;
    }
    else if (index == from) {
      return true;
    }
    else {
      Token token = tokens.get(index - 1);
      if (!token.isString()) {
        OperatorInfo before = OperatorInfo.get(token.getText());
        return before != null ? true : false;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Wraps doMethodCall, traces the result, and marks the compiler's someExpressionThrows flag for
   * a resulting MethodCall to a defined function lacking the noThrows attribute. Constructor (new)
   * calls and calls with an empty method name, such as super and this calls on most targets, do
   * not set the flag.
   */
  public Value methodCall(Token start, Value callObject, String methodName, CodeParameterList parameters) {
    Compiler compiler = getCompiler();
    Value value = doMethodCall(start, callObject, methodName, parameters);
    if (compiler.TRACE()) {
      if (callObject != null) {
        compiler.trace(com.sap.xscript.core.CharBuffer.join5(com.sap.xscript.core.CharBuffer.join2("Resolved call: (", com.sap.xscript.core.ObjectFunction.toString(callObject.getType())), ").", methodName, " :: ", com.sap.xscript.core.ObjectFunction.toString(value.getType())));
      }
      else {
        compiler.trace(com.sap.xscript.core.CharBuffer.join4("Resolved call: ", methodName, " :: ", com.sap.xscript.core.ObjectFunction.toString(value.getType())));
      }
    }
    if (value instanceof MethodCall) {
      MethodCall call = (MethodCall) value;
      MethodValue method = call.getMethod();
      String calledName = method.getMethodName();
      if (!method.isNew() && calledName.length() != 0) {
        FunctionDef funDef = method.getDefinition();
        if (funDef != null && !funDef.getAttributes().getNoThrows()) {
          compiler.setSomeExpressionThrows(true);
        }
      }
    }
    return value;
  }

  /**
   * Returns the text of a single string-literal argument. For a non-literal argument it returns
   * null when nullIfNotConstant is set, which lets the binary-literal callers in parse fall back
   * to ordinary call resolution. Otherwise it reports a type error.
   */
  public String oneString(Token start, String methodName, CodeParameterList parameters, boolean nullIfNotConstant) {
    Compiler compiler = getCompiler();
    if (parameters.length() != 1) {
      compiler.typeError(compiler.getErrorMessages().wrongGlobalArgumentCount(methodName, 1, parameters.length()), start.getLocation());
    }
    Value value = com.sap.xscript.core.NullableObject.getValue(parameters.get(0).getValue());
    if (!(value instanceof StringLiteral)) {
      if (nullIfNotConstant) {
        return null;
      }
      else {
        compiler.typeError(compiler.getErrorMessages().incompatibleArgumentType("string", value.getType().getName()), start.getLocation());
      }
    }
    StringLiteral literal = Any_as_compiler_StringLiteral.cast(value);
    return literal.getText();
  }

  /**
   * Parses tokens[from, to) into one Value. The steps run in order: single token; fully
   * parenthesized range; array literal or comprehension; split at the root operator; primary
   * expression followed by trailing .member and .method(...) accesses. Recursion always works on
   * sub-ranges of the same TokenList. Some steps rewrite token text or replace tokens in place,
   * and those changes stay in the list.
   */
  public Value parse(TokenList tokens, int from, int to) {
    Compiler compiler = getCompiler();
    if (compiler.TRACE()) {
      compiler.trace(com.sap.xscript.core.CharBuffer.join2("Parsing value: ", tokens.getRange(from, to).spacedOut()));
    }
    int count = to - from;
    // An empty range is reported at the token just before from, so from must be at least 1 in that
    // case.
    if (count == 0) {
      compiler.syntaxError(compiler.getErrorMessages().missingExpression(), tokens.get(from - 1).getLocation());
    }
    Token start = tokens.get(from);
    if (count == 1) {
      if (start.isQuoted()) {
        return backQuote(start);
      }
      if (start.isLiteral()) {
        return ConstantValue.parse(compiler, start);
      }
      if (start.isName()) {
        if (com.sap.xscript.core.StringFunction.indexOf(start.getText(), ".") != -1) {
          return DotExpression.parse(compiler, start, false);
        }
        else {
          return VariableValue.parse(compiler, start, false);
        }
      }
      compiler.syntaxError(compiler.getErrorMessages().illegalExpressionToken(start.getText()), start.getLocation());
    }
    // A range wrapped entirely in one pair of parentheses is unwrapped. For "( a + b )" at 0..5
    // the match is at 4 and 4 + 1 == 5, so 1..4 is parsed. For "(a)+(b)" the first match is not
    // last, and the operator split handles it.
    if (start.isSymbol("(")) {
      int endPos = tokens.findMatching(from, to);
      if (endPos + 1 == to) {
        return parse(tokens, from + 1, to - 1);
      }
    }
    // A range that is exactly one bracketed list becomes an array comprehension when "for" follows
    // '[', otherwise an array literal. parseList is given the bracket positions and parses only
    // what lies between them.
    if (start.isSymbol("[")) {
      int endList = tokens.findMatching(from, to);
      if (endList == to - 1) {
        if (from + 1 < to && tokens.get(from + 1).hasName("for")) {
          TokenList acTokens = tokens.getRange(from, to);
          return newArrayComprehension(compiler).parse(acTokens);
        }
        else {
          CodeParameterList list = parseList(tokens, from, endList, 0);
          return newArrayLiteral(compiler).parse(start, list);
        }
      }
    }
    int level = 0;
    int i = from;
    int maxPosition = -1;
    OperatorInfo maxOperator = null;
    // Find the top-level operator with the highest priority value; on ties the rightmost wins.
    for (; i < to; i++) {
      Token token = tokens.get(i);
      if (token.getType() == 9) {
        if (token.isSymbol("(") || token.isSymbol("{") || token.isSymbol("[")) {
          level++;
          continue;
        }
        else if (token.isSymbol(")") || token.isSymbol("}") || token.isSymbol("]")) {
          level--;
          continue;
        }
      }
      if (!(level > 0 || token.isString() || token.isNumber())) {
        OperatorInfo operator = OperatorInfo.get(token.getText());
        if (operator != null) {
          OperatorInfo useOperator = operator;
          if (isUnary(tokens, from, i, operator)) {
            useOperator = operator == OperatorInfo.ADD() ? OperatorInfo.POSITIVE() : OperatorInfo.NEGATIVE();
          }
          if (maxOperator == null || useOperator.getPriority() >= com.sap.xscript.core.NullableObject.getValue(maxOperator).getPriority()) {
            maxOperator = useOperator;
            maxPosition = i;
          }
        }
      }
    }
    if (maxOperator != null) {
      Token opToken = tokens.get(maxPosition);
      // A prefix increment or decrement found after the first token is treated as postfix and must
      // end the range. For "i ++" (from 0, to 2) the operator is at 1, the left side "i" is
      // parsed, and POSTFIX_INCREMENT is applied. Any other unary operator must be first in the
      // range.
      if (maxOperator.getArity() == 1) {
        if (maxOperator == OperatorInfo.PREFIX_INCREMENT() && maxPosition != from) {
          if (maxPosition + 1 < to) {
            compiler.syntaxError(compiler.getErrorMessages().operatorIsUnary(maxOperator.getName()), opToken.getLocation());
          }
          Value left = parse(tokens, from, maxPosition);
          return unaryCall(OperatorInfo.POSTFIX_INCREMENT(), left, opToken);
        }
        else if (maxOperator == OperatorInfo.PREFIX_DECREMENT() && maxPosition != from) {
          if (maxPosition + 1 < to) {
            compiler.syntaxError(compiler.getErrorMessages().operatorIsUnary(maxOperator.getName()), opToken.getLocation());
          }
          Value left = parse(tokens, from, maxPosition);
          return unaryCall(OperatorInfo.POSTFIX_DECREMENT(), left, opToken);
        }
        else if (maxPosition != from) {
          compiler.syntaxError(compiler.getErrorMessages().operatorIsUnary(maxOperator.getName()), opToken.getLocation());
        }
        Value right = parse(tokens, maxPosition + 1, to);
        return unaryCall(maxOperator, right, opToken);
      }
      else {
        // A binary root cannot be the first or last token, since each side needs at least one
        // token.
        if (maxPosition == from || maxPosition + 1 == to) {
          compiler.syntaxError(compiler.getErrorMessages().operatorIsBinary(maxOperator.getName()), opToken.getLocation());
        }
        // Arrow functions are handed to ArrowCall with the whole range, not split at the arrow.
        if (maxOperator == OperatorInfo.ARROW()) {
          TokenList arrowTokens = tokens.getRange(from, to);
          return newArrowCall(compiler).parse(arrowTokens);
        }
        else if (maxOperator == OperatorInfo.INSTANCEOF()) {
          int namePos = maxPosition + 1;
          Value value = parse(tokens, from, maxPosition);
          boolean makeNullable = false;
          TokenRange nameRange = newTokenRange(namePos, to);
          String name = tokens.expectName(nameRange, "class");
          Token nameToken = tokens.get(namePos);
          int nextPos = namePos + 1;
          if (com.sap.xscript.core.StringOperator.equal(name, "nullable")) {
            makeNullable = true;
            tokens.expectLeftParen(nameRange);
            namePos = nameRange.getFrom();
            nextPos = namePos + 2;
            name = tokens.expectName(nameRange, "class");
            nameToken = tokens.get(namePos);
            tokens.expectRightParen(nameRange);
          }
          if (nextPos < to) {
            Token errorToken = tokens.get(nextPos);
            compiler.syntaxError(compiler.getErrorMessages().unexpectedToken(errorToken.getText()), errorToken.getLocation());
          }
          Type vt = value.getType();
          if (vt.isBasic()) {
            compiler.typeError(compiler.getErrorMessages().instanceofBasicLeft(vt.getName()), value.getLocation());
          }
          Type t = compiler.resolveType(name, nameToken.getLocation());
          if (makeNullable) {
            t = t.makeNullable();
          }
          // Nullable targets: object types use the core ObjectIsAny.check. Others pair a
          // hasClassType test with the Any.isNullable template's check, stored as the
          // OperatorCall's useValue along with its flags.
          if (t.isNullable()) {
            if (t.isObject()) {
              ClassType objectIsAny = compiler.coreClassType("ObjectIsAny", nameToken.getLocation());
              return objectIsAny.invoke1(compiler, nameToken.getLocation(), Type.BOOLEAN, "check", value);
            }
            else {
              Token typeToken = newToken(nameToken.getLocation(), t.notNullable().xsQualified(), 4);
              TokenList typeTokens = newTokenList(compiler).addThis(typeToken);
              final String castTemplate = "Any.isNullable";
              Value classValue = callTemplate(start, castTemplate, typeTokens);
              ClassObject classObject = Any_as_compiler_ClassObject.cast(classValue);
              ClassType testFor = t.isBasic() ? compiler.dataValueClass(t, value.getLocation()).getType() : t.isClass() ? t.classType() : ObjectClassType.getSingleton();
              Value isNullableTest = value.hasClassType(testFor);
              OperatorCall isNullableTestOC = Any_as_compiler_OperatorCall.cast(isNullableTest);
              if (t.isBasic()) {
                isNullableTestOC.setFlags(1);
              }
              isNullableTestOC.setFlags(isNullableTestOC.getFlags() | 2);
              isNullableTestOC.setUseValue(classObject.getClassType().invoke1(compiler, nameToken.getLocation(), Type.BOOLEAN, "check", value));
              return isNullableTestOC;
            }
          }
          else {
            // Non-nullable targets: basic types are tested via their data-value class and need an
            // object-typed left side. Class targets must be related to the left side's type. A
            // non-nullable left side that already is the target type or a subtype of it is
            // reported, since the test would be known in advance.
            ClassType ct = null;
            if (t.isBasic()) {
              ct = compiler.dataValueClass(t, nameToken.getLocation()).getType();
              if (!vt.isObject()) {
                Type x = vt.notNullable();
                ClassType y = com.sap.xscript.core.NullableObject.getValue(ct);
                compiler.typeError(compiler.getErrorMessages().instanceofNotRelated(x.getName(), y.getName()), value.getLocation());
              }
            }
            else if (t.isClass()) {
              ct = compiler.findRequiredClass(name, nameToken.getLocation()).getType();
              if (!vt.isObject() && !vt.isException()) {
                Type x = vt.notNullable();
                ClassType y = com.sap.xscript.core.NullableObject.getValue(ct);
                if (x != y && !x.isSuperTypeOf(y) && !y.isSuperTypeOf(x)) {
                  compiler.typeError(compiler.getErrorMessages().instanceofNotRelated(x.getName(), y.getName()), value.getLocation());
                }
                if (!vt.isNullable() && y.isSuperTypeOf(x)) {
                  compiler.typeError(compiler.getErrorMessages().instanceofNotSubtype(x.getName(), y.getName()), value.getLocation());
                }
              }
            }
            else if (t.isNullable()) {
              ct = AnyClassType.getSingleton();
            }
            else {
              ct = ObjectClassType.getSingleton();
            }
            ClassType classType = com.sap.xscript.core.NullableObject.getValue(ct);
            Value isa = value.hasClassType(classType);
            if (t.isBasic()) {
              OperatorCall oc = Any_as_compiler_OperatorCall.cast(isa);
              oc.setFlags(1);
            }
            return isa;
          }
        }
        else {
          // Ordinary binary operator: both sides are parsed recursively and combined through
          // binaryCall, which applies assignment checks.
          Value left = parse(tokens, from, maxPosition);
          Value right = parse(tokens, maxPosition + 1, to);
          return binaryCall(maxOperator, left, right, opToken);
        }
      }
    }
    Stack stack = compiler.getStack();
    Value value = null;
    boolean isNew = false;
    // A leading "new" followed by more tokens is consumed and remembered. An index form "new
    // X[...]" is excluded below, so only "new X(...)" reaches the constructor path.
    if (start.isNew() && from + 1 < to) {
      isNew = true;
      from++;
      start = tokens.get(from);
    }
    // Rewrites "nullable ( Name ) .cast" by moving from to the ".cast" token and changing its text
    // to "Name?.cast". doMethodCall then sees a nullable cast target. The token list itself is
    // modified.
    if (start.hasName("nullable") && from + 4 < to && tokens.get(from + 1).isSymbol("(") && tokens.get(from + 2).isName() && tokens.get(from + 3).isSymbol(")") && tokens.get(from + 4).hasName(".cast")) {
      Token nameToken = tokens.get(from + 2);
      String typeName = nameToken.getText();
      Type type = compiler.resolveType(typeName, nameToken.getLocation());
      from += 4;
      start = tokens.get(from);
      start.setText(com.sap.xscript.core.CharBuffer.join2(type.notNullable().getName(), "?.cast"));
    }
    // Rewrites "ClassName.of ( Name )" into a string token holding the class's qualified target
    // name, or a builtin type's name, keeping any trailing "?". The token replaces the ')' at from
    // + 3, and from moves there. The literal branch further down then parses it as a constant.
    if (start.hasName("ClassName.of") && from + 3 < to && tokens.get(from + 1).isSymbol("(") && tokens.get(from + 2).isName() && tokens.get(from + 3).isSymbol(")")) {
      Token nameToken = tokens.get(from + 2);
      String name = nameToken.getText();
      ClassDef cls = compiler.findClass(com.sap.xscript.core.StringFunction.beforeLast(name, "?"));
      if (cls != null) {
        from += 3;
        final boolean nameIsNullable = com.sap.xscript.core.StringFunction.endsWith(name, "?");
        name = cls.qualifiedTarget();
        if (nameIsNullable) {
          name = com.sap.xscript.core.CharBuffer.join2(name, "?");
        }
        start = newStringToken(nameToken.getLocation(), com.sap.xscript.core.CharBuffer.join3("\"", name, "\""), 8, name);
        tokens.set(from, start);
      }
      else {
        Type bit = BuiltinTypes.get(name);
        if (bit != null) {
          from += 3;
          name = bit.getName();
          start = newStringToken(nameToken.getLocation(), com.sap.xscript.core.CharBuffer.join3("\"", name, "\""), 8, name);
          tokens.set(from, start);
        }
      }
    }
    if (from + 1 < to) {
      Token next = tokens.get(from + 1);
      // A name followed by '(' (or by '[' without new) starts a call. Depending on context it is a
      // template call, an object literal "new X({...})" or a plain argument list, each with its
      // own parseList context.
      if (start.isName() && (next.isSymbol("(") || next.isSymbol("[") && !isNew)) {
        String callName = start.getText();
        boolean isIndexed = next.isSymbol("[");
        boolean callTemplate = false;
        boolean objectLiteral = false;
        CodeParameterList parameters = CodeParameterList.empty;
        TokenList paramTokens = TokenList.empty;
        if (compiler.getTemplateNames().has(callName) && !isNew) {
          callTemplate = true;
        }
        else if (from + 2 < to) {
          Token afterNext = tokens.get(from + 2);
          objectLiteral = isNew && next.isSymbol("(") && afterNext.isSymbol("{");
        }
        if (callTemplate) {
          int endParen = tokens.findMatching(from + 1, to);
          parameters = parseList(tokens, from + 1, endParen, 2);
          paramTokens = tokens.getRange(from + 2, endParen);
          from = endParen + 1;
        }
        else if (objectLiteral) {
          // For an object literal the brace list must be the only thing in the parentheses: the
          // ')' has to come directly after the matching '}'.
          int endParen = tokens.findMatching(from + 1, to);
          int endBrace = tokens.findMatching(from + 2, to);
          parameters = parseList(tokens, from + 2, endBrace, 1);
          if (endParen != endBrace + 1) {
            Token endToken = tokens.get(endBrace + 1);
            compiler.syntaxError(compiler.getErrorMessages().unexpectedToken(endToken.getText()), endToken.getLocation());
          }
          paramTokens = tokens.getRange(from + 3, endBrace);
          from = endParen + 1;
        }
        else {
          int endParen = tokens.findMatching(from + 1, to);
          parameters = parseList(tokens, from + 1, endParen, 0);
          paramTokens = tokens.getRange(from + 2, endParen);
          from = endParen + 1;
        }
        // Object literals check every "name: value" entry against a property of the class. Values
        // are converted to the property's type and stored through the property setter, or into the
        // backing field for fields and read-only properties. Exception classes record whether
        // cause and message properties exist.
        if (isNew) {
          ClassDef cls = compiler.findRequiredClass(callName, start.getLocation());
          if (objectLiteral) {
            ObjectLiteral obj = newObjectLiteral(start.getLocation(), compiler, cls.getType(), cls.getType());
            if (cls.isException()) {
              obj.setException(cls.findProperty("cause") != null, cls.findProperty("message") != null);
            }
            final int paramCount = parameters.length();
            int paramIndex = 0;
            for (; paramIndex < paramCount; paramIndex++) {
              CodeParameter param = parameters.get(paramIndex);
              PropertyDef p = cls.findProperty(param.getName());
              if (p == null) {
                compiler.typeError(compiler.getErrorMessages().noInstanceProperty(cls.getName(), param.getName()), start.getLocation());
              }
              else {
                Value v = TypeConversion.convertArgument(p.getType(), com.sap.xscript.core.NullableObject.getValue(param.getValue()));
                if (!p.isField() && !p.getAttributes().isReadonly()) {
                  obj.setProperty(p, v);
                }
                else {
                  obj.setField(p.getField(), v);
                }
              }
            }
            value = obj;
          }
          else {
            // For a list class given one argument of its own type, the argument is used directly
            // and no constructor call is built.
            if (cls.getAttributes().isList() && parameters.length() == 1 && parameters.get(0).getType() == cls.getType()) {
              value = parameters.get(0);
            }
            else {
              FunctionDef constructor = cls.getConstructor();
              FunctionDef addFunction = null;
              FunctionDef setFunction = null;
              CodeParameterList addItems = CodeParameterList.empty;
              CodeParameterList setItems = CodeParameterList.empty;
              if (constructor != null) {
                // A list literal passed to a capacity constructor becomes a sized construction plus add/set calls.
                if (constructor.getParameters().length() == 1 && constructor.getParameters().get(0).getType() == Type.INT && parameters.length() == 1 && parameters.get(0).isListLiteral()) {
                  addFunction = cls.findFunctionMustBe("addThis", true, false);
                  if (addFunction != null) {
                    if (addFunction.getParameters().length() == 1 && addFunction.getType() == cls.getType()) {
                      CodeParameter initParam = parameters.get(0);
                      Value itemCount = IntLiteral.withInt(initParam.getListLiteralCount()).withContext(initParam);
                      addItems = initParam.getListLiteralItems();
                      parameters = new CodeParameterList().withContext(compiler, initParam.getLocation()).addValue(itemCount);
                    }
                  }
                  else {
                    setFunction = cls.findFunctionMustBe("setThis", true, false);
                    if (setFunction != null && setFunction.getParameters().length() == 2 && setFunction.getType() == cls.getType()) {
                      CodeParameter initParam = parameters.get(0);
                      Value itemCount = IntLiteral.withInt(initParam.getListLiteralCount()).withContext(initParam);
                      setItems = initParam.getListLiteralItems();
                      parameters = new CodeParameterList().withContext(compiler, initParam.getLocation()).addValue(itemCount);
                    }
                  }
                }
                TypeConversion.apply(constructor, parameters);
              }
              else if (!cls.getAttributes().isStatic()) {
                FunctionDef defaultConstructor = newFunctionDef(cls.getAttributes(), cls, new Attributes());
                defaultConstructor.setName("new");
                defaultConstructor.setParameters(new CodeParameterList().withContext(compiler, start.getLocation()));
                TypeConversion.apply(defaultConstructor, parameters);
              }
              else {
                compiler.typeError(compiler.getErrorMessages().noConstructorFunction(cls.getName()), start.getLocation());
              }
              Value instance = cls.getType().newInstance(compiler, start.getLocation(), parameters);
              value = instance;
              if (addFunction != null) {
                Type itemType = addFunction.getParameters().get(0).getType();
                final int addCount = addItems.length();
                int addIndex = 0;
                for (; addIndex < addCount; addIndex++) {
                  CodeParameter addItem = addItems.get(addIndex);
                  Value toAdd = TypeConversion.convertArgument(itemType, addItem);
                  // Add calls are chained on the previous result, which works because addThis
                  // returns the class type. Swift uses insertThis for sets and appendThis
                  // otherwise.
                  String addMethod = compiler.getGenerateSwift() ? cls.getAttributes().isSet() ? "insertThis" : "appendThis" : "addThis";
                  value = com.sap.xscript.core.NullableObject.getValue(value).invoke1(cls.getType(), addMethod, toAdd);
                }
              }
              if (setFunction != null) {
                Type keyType = setFunction.getParameters().get(0).getType();
                Type valueType = setFunction.getParameters().get(1).getType();
                final int setCount = setItems.length();
                int setIndex = 0;
                for (; setIndex < setCount; setIndex++) {
                  CodeParameter setItem = setItems.get(setIndex);
                  CodeParameterList nvPair = setItem.getListLiteralItems();
                  // Each map entry must be a two-item list literal. The setter is updateThis with
                  // key/value labels on Swift, addThis on C#, and setThis elsewhere.
                  if (nvPair.length() != 2) {
                    compiler.typeError(compiler.getErrorMessages().badKeyValuePair(nvPair.length()), setItem.getLocation());
                  }
                  Value entryKey = TypeConversion.convertArgument(keyType, nvPair.get(0));
                  Value entryValue = TypeConversion.convertArgument(valueType, nvPair.get(1));
                  String setMethod = compiler.getGenerateSwift() ? "updateThis" : compiler.getGenerateCS() ? "addThis" : "setThis";
                  CodeParameterList setParams = new CodeParameterList().withCompiler(compiler).withLocation(setItem.getLocation());
                  setParams.addValue(entryKey);
                  setParams.addValue(entryValue);
                  if (compiler.getGenerateSwift()) {
                    com.sap.xscript.core.Ignore.valueOf_any(setParams.withSwiftLabels(new com.sap.xscript.data.StringList().addThis("key").addThis("value")));
                  }
                  value = com.sap.xscript.core.NullableObject.getValue(value).invoke(cls.getType(), setMethod, setParams);
                }
              }
            }
          }
        }
        else if (callTemplate) {
          value = callTemplate(start, callName, paramTokens);
        }
        else if (isIndexed) {
          value = indexCall(start, null, callName, parameters, paramTokens);
        }
        else {
          // binary, base16Binary and base64Binary with a literal string argument become
          // BinaryLiteral constants. A text that fails to decode is a syntax error. With a
          // non-literal argument value stays null, and the name is resolved like any other call.
          if (com.sap.xscript.core.StringFunction.startsWith(callName, "b") && com.sap.xscript.core.StringFunction.endsWith(callName, "inary")) {
            if (com.sap.xscript.core.StringOperator.equal(callName, "binary")) {
              String text = oneString(start, callName, parameters, true);
              if (text != null) {
                value = newBinaryLiteral(start.getLocation(), text, Type.BINARY, compiler);
              }
            }
            else if (com.sap.xscript.core.StringOperator.equal(callName, "base16Binary")) {
              String text = oneString(start, callName, parameters, true);
              if (text != null) {
                byte[] bytes = com.sap.xscript.core.Base16Binary.parse(text);
                if (bytes == null) {
                  compiler.syntaxError(compiler.getErrorMessages().badBinaryLiteral(text, callName), start.getLocation());
                }
                else {
                  value = newBinaryLiteral(start.getLocation(), com.sap.xscript.core.BinaryFunction.toString(bytes), Type.BINARY, compiler);
                }
              }
            }
            else if (com.sap.xscript.core.StringOperator.equal(callName, "base64Binary")) {
              String text = oneString(start, callName, parameters, true);
              if (text != null) {
                byte[] bytes = com.sap.xscript.core.Base64Binary.parse(text);
                if (bytes == null) {
                  compiler.syntaxError(compiler.getErrorMessages().badBinaryLiteral(text, callName), start.getLocation());
                }
                else {
                  value = newBinaryLiteral(start.getLocation(), com.sap.xscript.core.BinaryFunction.toString(bytes), Type.BINARY, compiler);
                }
              }
            }
          }
          if (value == null) {
            // A builtin type name used as a function: string(x) calls the static toString of the
            // nullable or function helper class for x's type; every other type name is a typeCast.
            Type bit = BuiltinTypes.get(callName);
            if (bit != null) {
              if (parameters.length() != 1) {
                compiler.typeError(compiler.getErrorMessages().wrongGlobalArgumentCount(callName, 1, parameters.length()), start.getLocation());
              }
              Value pv = com.sap.xscript.core.NullableObject.getValue(parameters.get(0).getValue());
              Type pt = parameters.get(0).getType();
              if (com.sap.xscript.core.StringOperator.equal(callName, "string")) {
                ClassDef helperClass = pt.isNullable() ? compiler.nullableClass(pt) : compiler.functionClass(pt);
                FunctionDef toStringFun = helperClass.getStaticFunction("toString", start.getLocation());
                TypeConversion.apply(toStringFun, parameters);
                value = helperClass.getType().invoke1(compiler, start.getLocation(), toStringFun.getType(), toStringFun.getName(), pv);
              }
              else {
                value = pv.typeCast(bit);
              }
            }
            else {
              // A local variable of function type is called directly as a lambda, using method
              // name "call" for Java and an empty name elsewhere. The call sets the throws flag
              // unless the function type is marked noThrows.
              LocalVariable local = stack.lookupVariable(callName);
              if (local != null && local.getType().isFunction()) {
                FunctionType functionType = local.getType().functionType();
                if (!functionType.getNoThrows()) {
                  compiler.setSomeExpressionThrows(true);
                }
                TypeConversion.arrowCall(functionType, parameters);
                MethodCall mc = local.invoke(functionType.getResult(), compiler.getGenerateJava() ? "call" : "", parameters);
                mc.setLambdaCall(true);
                value = mc;
              }
              if (value == null) {
                value = methodCall(start, null, callName, parameters);
              }
            }
          }
        }
      }
    }
    // A parenthesized primary or literal followed by further tokens, such as "(a).b" or
    // "\"x\".length", is parsed here. The trailing loop then continues after it.
    if (start.isSymbol("(")) {
      int endParen = tokens.findMatching(from, to);
      value = parse(tokens, from + 1, endParen);
      from = endParen + 1;
    }
    else if (start.isLiteral()) {
      value = parse(tokens, from, from + 1);
      from++;
    }
    if (value == null) {
      // When new was consumed, the reported tokens start one earlier so the error text includes
      // it.
      compiler.syntaxError(compiler.getErrorMessages().illegalExpressionTokens(tokens.getRange(isNew ? from - 1 : from, to).spacedOut()), start.getLocation());
    }
    int repeatIndex = -1;
    String restoreText = "";
    // Apply trailing ".member" and ".method(...)" accesses; a token like ".a.b" is split and revisited.
    for (; from < to || repeatIndex != -1;) {
      if (repeatIndex != -1) {
        from = repeatIndex;
        tokens.get(from).setText(restoreText);
        repeatIndex = -1;
      }
      start = tokens.get(from);
      if (start.isName() && com.sap.xscript.core.StringFunction.startsWith(start.getText(), ".") && com.sap.xscript.core.StringFunction.indexOf(start.getText(), ".", 1) != -1) {
        String dotName = start.getText();
        int otherDot = com.sap.xscript.core.StringFunction.indexOf(dotName, ".", 1);
        String prefix = com.sap.xscript.core.StringFunction.substring(dotName, 0, otherDot);
        String suffix = com.sap.xscript.core.StringFunction.substring(dotName, otherDot);
        repeatIndex = from;
        restoreText = suffix;
        start.setText(prefix);
      }
      // Trailing method call: on a class receiver the function must exist, except for valueOf, and
      // a static function may only be called on a class object. Arguments are converted before the
      // call node is built. Unknown functions on non-class receivers are passed to methodCall.
      if (start.isName() && from + 1 < to && repeatIndex == -1 && tokens.get(from + 1).isSymbol("(")) {
        Value receiver = com.sap.xscript.core.NullableObject.getValue(value);
        String funName = start.getText();
        if (!com.sap.xscript.core.StringFunction.startsWith(funName, ".")) {
          compiler.syntaxError(compiler.getErrorMessages().missingDotBefore(start.getText()), start.getLocation());
        }
        funName = com.sap.xscript.core.StringFunction.substring(funName, 1);
        int endParen = tokens.findMatching(from + 1, to);
        CodeParameterList parameters = parseList(tokens, from + 1, endParen, 0);
        FunctionDef f = null;
        if (receiver.getType().isClass()) {
          ClassDef cls = receiver.getType().classType().getDefinition();
          if (cls != null) {
            f = cls.findFunction(funName);
            if (f == null && com.sap.xscript.core.StringOperator.notEqual(funName, "valueOf")) {
              compiler.typeError(compiler.getErrorMessages().valueIsMissingFunction(receiver.getType().getName(), funName), start.getLocation());
            }
            if (f != null) {
              if (f.getAttributes().isStatic() && !(receiver instanceof ClassObject)) {
                compiler.typeError(compiler.getErrorMessages().staticFunctionReference(receiver.getType().getName(), funName), start.getLocation());
              }
              TypeConversion.apply(f, parameters);
            }
          }
        }
        if (receiver.getType().isNullable() && com.sap.xscript.core.StringOperator.notEqual(funName, "valueOf")) {
          if (receiver instanceof IndexCall) {
            compiler.typeErrorCanContinue(compiler.getErrorMessages().mightBeNull(com.sap.xscript.core.CharBuffer.join2("<indexed-value>.", funName), "<indexed-value>"), start.getLocation());
          }
          else {
            compiler.typeErrorCanContinue(compiler.getErrorMessages().mightBeNull(com.sap.xscript.core.CharBuffer.join2("<function-result>.", funName), "<function-result>"), start.getLocation());
          }
        }
        if (f != null) {
          receiver = DotExpression.applyDot(compiler, start, receiver, funName, "<function-result>.");
          value = receiver;
          boolean notGeneric = true;
          MethodValue method = Any_as_compiler_MethodValue.cast(receiver);
          Value co = method.getCallObject();
          // A single generic-list argument to a static function of a template-instantiated class
          // becomes a call on that list, named after the template with no arguments. This applies
          // on every target except Objective-C. The class counts these rewrites.
          if (co instanceof ClassObject) {
            ClassObject classObject = (ClassObject) co;
            String fromTemplate = classObject.getFromTemplate();
            if (fromTemplate != null && parameters.length() == 1 && parameters.get(0).getType().isGenericList() && !compiler.getGenerateOC()) {
              ClassDef cls = classObject.getClassType().getDefinition();
              if (cls != null) {
                cls.setTemplateCallCountWithGenericList(cls.getTemplateCallCountWithGenericList() + 1);
                MethodValue genericMethod = newMethodValue(parameters.get(0), fromTemplate, start.getLocation(), compiler);
                value = newMethodCall(genericMethod, start.getLocation(), compiler, f.getType(), new CodeParameterList().withContext(compiler, start.getLocation()));
                notGeneric = false;
              }
            }
          }
          if (notGeneric) {
            value = newMethodCall(method, start.getLocation(), compiler, f.getType(), parameters.forFunction(f));
          }
        }
        else {
          value = methodCall(start, receiver, funName, parameters);
        }
        from = endParen + 1;
      }
      else if (start.isName()) {
        Value receiver = com.sap.xscript.core.NullableObject.getValue(value);
        String propName = start.getText();
        if (!com.sap.xscript.core.StringFunction.startsWith(propName, ".")) {
          compiler.syntaxError(compiler.getErrorMessages().missingDotBefore(start.getText()), start.getLocation());
        }
        propName = com.sap.xscript.core.StringFunction.substring(propName, 1);
        PropertyDef prop = null;
        if (receiver.getType().isNullable()) {
          if (receiver instanceof IndexCall) {
            compiler.typeErrorCanContinue(compiler.getErrorMessages().mightBeNull(com.sap.xscript.core.CharBuffer.join2("<indexed-value>.", propName), "<indexed-value>"), start.getLocation());
          }
          else {
            compiler.typeErrorCanContinue(compiler.getErrorMessages().mightBeNull(com.sap.xscript.core.CharBuffer.join2("<function-result>.", propName), "<function-result>"), start.getLocation());
          }
        }
        if (receiver.getType().isClass()) {
          ClassDef cls = receiver.getType().classType().getDefinition();
          if (cls != null) {
            prop = cls.findProperty(propName);
          }
        }
        if (prop != null) {
          if (prop.getAttributes().isStatic()) {
            compiler.typeError(compiler.getErrorMessages().staticPropertyReference(receiver.getType().getName(), propName), start.getLocation());
          }
          value = receiver.getField(prop.getType(), prop.getField()).withProperty(prop.isField() ? null : prop).withCompiler(compiler).withLocation(start.getLocation());
          from++;
        }
        else {
          Type valueType = receiver.getType();
          if (valueType == Type.STRING || valueType == Type.BINARY) {
            if (com.sap.xscript.core.StringOperator.equal(propName, "isEmpty")) {
              value = newIsEmpty(Type.BOOLEAN, receiver).withCompiler(compiler).withLocation(start.getLocation());
              from++;
              continue;
            }
            else if (com.sap.xscript.core.StringOperator.equal(propName, "isNotEmpty")) {
              value = newIsEmpty(Type.BOOLEAN, receiver).withCompiler(compiler).withLocation(start.getLocation()).not();
              from++;
              continue;
            }
          }
          if (com.sap.xscript.core.StringOperator.equal(propName, "length")) {
            Type receiverType = receiver.getType();
            if (receiver instanceof CodeParameter) {
              CodeParameter codeParam = (CodeParameter) receiver;
              codeParam.markForIndexOrCount();
            }
            else if (receiver instanceof LocalVariable) {
              LocalVariable localVar = (LocalVariable) receiver;
              localVar.markForIndexOrCount();
            }
            else if (receiverType == Type.STRING || receiverType == Type.BINARY) {
              compiler.typeErrorCanContinue(compiler.getErrorMessages().cannotCountNonVariable(receiverType.getName()), start.getLocation());
            }
            value = newGetLength(Type.INT, receiver).withCompiler(compiler).withLocation(start.getLocation());
            from++;
          }
          else {
            compiler.typeError(compiler.getErrorMessages().valueIsMissingProperty(receiver.getType().getName(), propName), start.getLocation());
            compiler.syntaxError(compiler.getErrorMessages().illegalExpressionTokens(tokens.getRange(from, to).spacedOut()), start.getLocation());
          }
        }
      }
      else {
        compiler.syntaxError(compiler.getErrorMessages().illegalExpressionTokens(tokens.getRange(from, to).spacedOut()), start.getLocation());
      }
    }
    return com.sap.xscript.core.NullableObject.getValue(value);
  }

  /**
   * Parses a whole token list as one expression.
   */
  public Value parseAll(TokenList tokens) {
    return parse(tokens, 0, tokens.length());
  }

  /**
   * The *CheckThrows variants clear someExpressionThrows before parsing. Afterwards the flag tells
   * whether this expression contains a call that may throw, as set by methodCall and lambda calls.
   */
  public Value parseAllCheckThrows(TokenList tokens) {
    getCompiler().setSomeExpressionThrows(false);
    return parseAll(tokens);
  }

  /**
   * Requires the parsed value's type to be exactly boolean and reports against the range's first
   * token otherwise.
   */
  public Value parseBoolean(TokenList tokens, int from, int to) {
    Compiler compiler = getCompiler();
    Value value = parse(tokens, from, to);
    Token start = tokens.get(from);
    if (value.getType() != Type.BOOLEAN) {
      compiler.typeError(compiler.getErrorMessages().expectedBooleanValue(value.getType().getName()), start.getLocation());
    }
    return value;
  }

  public Value parseBooleanCheckThrows(TokenList tokens, int from, int to) {
    getCompiler().setSomeExpressionThrows(false);
    return parseBoolean(tokens, from, to);
  }

  public Value parseCheckThrows(TokenList tokens, int from, int to) {
    getCompiler().setSomeExpressionThrows(false);
    return parse(tokens, from, to);
  }

  /**
   * Splits the tokens between an opening bracket at from and its closing bracket at to into
   * comma-separated arguments at nesting depth 0, each wrapped as a CodeParameter. For "( a , b )"
   * with from 0 and to 4, "a" (1..2) and "b" (3..4) are parsed. "()" yields an empty list, and a
   * trailing comma adds no empty item.
   */
  public CodeParameterList parseList(TokenList tokens, int from, int to, int context) {
    Token start = tokens.get(from);
    CodeParameterList list = new CodeParameterList().withCompiler(getCompiler()).withLocation(start.getLocation());
    int begin = from + 1;
    int level = 0;
    int index = begin;
    Token token;
    for (; index < to; index++) {
      token = tokens.get(index);
      if (token.getType() == 9) {
        if (token.isSymbol("(") || token.isSymbol("{") || token.isSymbol("[")) {
          level++;
        }
        else if (token.isSymbol(")") || token.isSymbol("}") || token.isSymbol("]")) {
          level--;
        }
        else if (level <= 0 && token.isSymbol(",")) {
          String name = "noname";
          // In object-literal context each item starts with "name :", which expectField checks;
          // the value then begins two tokens later. Other contexts name each parameter "noname".
          if (context == 1) {
            name = expectField(tokens, begin, index);
            begin += 2;
          }
          Value value = context == 2 ? parseTC(tokens, begin, index) : parse(tokens, begin, index);
          CodeParameter param = newCodeParameterNamed(name, tokens.get(begin).getLocation(), getCompiler(), value.getType(), value);
          list.add(param);
          begin = index + 1;
        }
      }
    }
    if (begin < to) {
      String name = "noname";
      if (context == 1) {
        name = expectField(tokens, begin, index);
        begin += 2;
      }
      Value value = context == 2 ? parseTC(tokens, begin, index) : parse(tokens, begin, index);
      CodeParameter param = newCodeParameterNamed(name, tokens.get(begin).getLocation(), getCompiler(), value.getType(), value);
      list.add(param);
    }
    return list;
  }

  /**
   * Each template-call parameter must be exactly one name token. A violation prints the location
   * and then fails the assertion. The name is kept verbatim as a void-typed value, not resolved.
   */
  public Value parseTC(TokenList tokens, int from, int to) {
    Token start = tokens.get(from);
    Compiler compiler = getCompiler();
    Location location = start.getLocation();
    if (from + 1 != to) {
      com.sap.xscript.core.DebugConsole.error(com.sap.xscript.core.CharBuffer.join2("@ ", com.sap.xscript.core.ObjectFunction.toString(start.getLocation())));
    }
    com.sap.xscript.core.Assert.isTrue(from + 1 == to, "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xsc/ValueParser.xs:1042:9");
    Token token = tokens.get(from);
    if (!token.isName()) {
      com.sap.xscript.core.DebugConsole.error(com.sap.xscript.core.CharBuffer.join2("@ ", com.sap.xscript.core.ObjectFunction.toString(token.getLocation())));
    }
    com.sap.xscript.core.Assert.isTrue(token.isName(), "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xsc/ValueParser.xs:1049:9");
    String name = token.getText();
    return newVerbatimValueText(location, name, compiler, Type.VOID);
  }

  public final void setCompiler(Compiler value) {
    this.compiler_ = value;
  }

  /**
   * Builds a unary operator call after special cases. void x becomes a static
   * Ignore.valueOf_<suffix>(x), where the suffix is the type name for basic types, "nullable" plus
   * the capitalized name for nullable basics, "error" for exceptions, and "any" otherwise. Unary
   * plus returns its operand, and minus on a numeric constant is folded into a negated constant.
   */
  public Value unaryCall(OperatorInfo operator, Value value, Token start) {
    Compiler compiler = getCompiler();
    if (operator == OperatorInfo.VOID()) {
      Type type = value.getType();
      ClassType ignore = compiler.coreClassType("Ignore", value.getLocation());
      String suffix = type.isBasic() ? (type.isNullable() ? com.sap.xscript.core.CharBuffer.join2("nullable", CamelCase.upperFirst(type.notNullable().getName())) : type.getName()) : type.isException() ? "error" : "any";
      Value valueToIgnore = value;
      // Enums on C# and Swift are discarded through their base type: C# casts the value, and Swift
      // wraps it in EnumToBase with matching nullability.
      if (type.isEnum() && (compiler.getGenerateCS() || compiler.getGenerateSwift())) {
        Type enumBase = type.getEnumBaseType();
        suffix = type.isNullable() ? com.sap.xscript.core.CharBuffer.join2("nullable", CamelCase.upperFirst(enumBase.notNullable().getName())) : enumBase.getName();
        if (compiler.getGenerateCS()) {
          valueToIgnore = valueToIgnore.simpleCast(enumBase);
        }
        if (compiler.getGenerateSwift()) {
          valueToIgnore = newEnumToBase(value.getLocation(), compiler, enumBase.makeNullableIf(type.isNullable()), value);
        }
      }
      String valueOf = com.sap.xscript.core.CharBuffer.join2("valueOf_", suffix);
      return ignore.invoke1(compiler, value.getLocation(), Type.VOID, valueOf, valueToIgnore);
    }
    if (operator == OperatorInfo.POSITIVE()) {
      return value;
    }
    if (operator == OperatorInfo.NEGATIVE() && value instanceof ConstantValue) {
      ConstantValue constantValue = (ConstantValue) value;
      if (constantValue.isNumber()) {
        return constantValue.negate().withLocation(start.getLocation());
      }
    }
    // Operators with codes 30 to 33 need a local variable operand, which is marked modified before
    // the call is built.
    switch (operator.getCode()) {
      case 30:
      case 31:
      case 32:
      case 33:
        if (value instanceof LocalVariable) {
          LocalVariable variable = (LocalVariable) value;
          variable.isModified().setValue(true);
        }
        else {
          compiler.syntaxError(compiler.getErrorMessages().operatorRequiresVariable(operator.getName()), value.getLocation());
        }
        break;
    }
    OperatorCall call = newOperatorCall(new ValueList().addThis(value), start.getLocation(), getCompiler(), operator);
    return call.resolve();
  }

  /**
   * The new* helpers below each construct a node and set the given properties, without further
   * checks. Helpers that take no location or compiler leave them for the caller to chain, as done
   * with withCompiler and withLocation.
   */
  private static SwiftFileAndLine newSwiftFileAndLine(Location location, Compiler compiler, Type type) {
    SwiftFileAndLine x = new SwiftFileAndLine();
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    return x;
  }

  private static CodeParameter newCodeParameter(Location location, Compiler compiler, Type type, Value value) {
    CodeParameter x = new CodeParameter();
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setValue(value);
    return x;
  }

  private static TargetAssert newTargetAssert(Value test, Location location, Compiler compiler) {
    TargetAssert x = new TargetAssert();
    x.setTest(test);
    x.setLocation(location);
    x.setCompiler(compiler);
    return x;
  }

  private static Location newLocation(String file, int line, int column) {
    Location x = new Location();
    x.setFile(file);
    x.setLine(line);
    x.setColumn(column);
    return x;
  }

  private static OperatorCall newOperatorCall(ValueList operands, Location location, Compiler compiler, OperatorInfo operator) {
    OperatorCall x = new OperatorCall();
    x.setOperands(operands);
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setOperator(operator);
    return x;
  }

  private static Token newToken(Location location, String text, int type) {
    Token x = new Token();
    x.setLocation(location);
    x.setText(text);
    x.setType(type);
    return x;
  }

  private static ScriptParser newScriptParser(Compiler compiler) {
    ScriptParser x = new ScriptParser();
    x.setCompiler(compiler);
    return x;
  }

  private static TokenRange newTokenRange(int from, int to) {
    TokenRange x = new TokenRange();
    x.setFrom(from);
    x.setTo(to);
    return x;
  }

  private static ClassObject newClassObject(Location location, String fromTemplate, Compiler compiler, Type type, ClassType classType) {
    ClassObject x = new ClassObject();
    x.setLocation(location);
    x.setFromTemplate(fromTemplate);
    x.setCompiler(compiler);
    x.setType(type);
    x.setClassType(classType);
    return x;
  }

  private static IndexCall newIndexCall(Value index, Location location, Compiler compiler, Type type, Value value) {
    IndexCall x = new IndexCall();
    x.setIndex(index);
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setValue(value);
    return x;
  }

  private static SuperValue newSuperValue(Location location, Compiler compiler, Type type) {
    SuperValue x = new SuperValue();
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    return x;
  }

  private static MethodValue newMethodValue(Value callObject, String methodName, Location location, Compiler compiler) {
    MethodValue x = new MethodValue();
    x.setCallObject(callObject);
    x.setMethodName(methodName);
    x.setLocation(location);
    x.setCompiler(compiler);
    return x;
  }

  private static MethodCall newMethodCall(MethodValue method, Location location, Compiler compiler, Type type, CodeParameterList parameters) {
    MethodCall x = new MethodCall();
    x.setMethod(method);
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setParameters(parameters);
    return x;
  }

  private static ThisValue newThisValue(Location location, Compiler compiler, Type type) {
    ThisValue x = new ThisValue();
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    return x;
  }

  private static ValueToEnum newValueToEnum(Location location, Compiler compiler, Type type, Value value) {
    ValueToEnum x = new ValueToEnum();
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setValue(value);
    return x;
  }

  private static VerbatimValue newVerbatimValue(Location location, Value from, String text, Compiler compiler, Type type) {
    VerbatimValue x = new VerbatimValue();
    x.setLocation(location);
    x.setFrom(from);
    x.setText(text);
    x.setCompiler(compiler);
    x.setType(type);
    return x;
  }

  private static TokenList newTokenList(Compiler compiler) {
    TokenList x = new TokenList();
    x.setCompiler(compiler);
    return x;
  }

  private static MethodValue newMethodValueOfType(Value callObject, String methodName, Type type) {
    MethodValue x = new MethodValue();
    x.setCallObject(callObject);
    x.setMethodName(methodName);
    x.setType(type);
    return x;
  }

  private static FunctionValue newFunctionValue(Value value) {
    FunctionValue x = new FunctionValue();
    x.setValue(value);
    return x;
  }

  private static ClassObject newClassObjectOfType(Type type, ClassType classType) {
    ClassObject x = new ClassObject();
    x.setType(type);
    x.setClassType(classType);
    return x;
  }

  private static MethodCall newMethodCallHidingStatic(MethodValue method, boolean hideStatic, Location location, Compiler compiler, Type type, CodeParameterList parameters) {
    MethodCall x = new MethodCall();
    x.setMethod(method);
    x.setHideStatic(hideStatic);
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setParameters(parameters);
    return x;
  }

  private static ArrayComprehension newArrayComprehension(Compiler compiler) {
    ArrayComprehension x = new ArrayComprehension();
    x.setCompiler(compiler);
    return x;
  }

  private static ArrayLiteral newArrayLiteral(Compiler compiler) {
    ArrayLiteral x = new ArrayLiteral();
    x.setCompiler(compiler);
    return x;
  }

  private static ArrowCall newArrowCall(Compiler compiler) {
    ArrowCall x = new ArrowCall();
    x.setCompiler(compiler);
    return x;
  }

  private static StringToken newStringToken(Location location, String text, int type, String value) {
    StringToken x = new StringToken();
    x.setLocation(location);
    x.setText(text);
    x.setType(type);
    x.setValue(value);
    return x;
  }

  private static ObjectLiteral newObjectLiteral(Location location, Compiler compiler, Type type, ClassType classType) {
    ObjectLiteral x = new ObjectLiteral();
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setClassType(classType);
    return x;
  }

  private static FunctionDef newFunctionDef(Attributes classAttributes, ClassDef myClass, Attributes attributes) {
    FunctionDef x = new FunctionDef();
    x.setClassAttributes(classAttributes);
    x.setMyClass(myClass);
    x.setAttributes(attributes);
    return x;
  }

  private static BinaryLiteral newBinaryLiteral(Location location, String text, Type type, Compiler compiler) {
    BinaryLiteral x = new BinaryLiteral();
    x.setLocation(location);
    x.setText(text);
    x.setType(type);
    x.setCompiler(compiler);
    return x;
  }

  private static IsEmpty newIsEmpty(Type type, Value value) {
    IsEmpty x = new IsEmpty();
    x.setType(type);
    x.setValue(value);
    return x;
  }

  private static GetLength newGetLength(Type type, Value value) {
    GetLength x = new GetLength();
    x.setType(type);
    x.setValue(value);
    return x;
  }

  private static CodeParameter newCodeParameterNamed(String name, Location location, Compiler compiler, Type type, Value value) {
    CodeParameter x = new CodeParameter();
    x.setName(name);
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setValue(value);
    return x;
  }

  private static VerbatimValue newVerbatimValueText(Location location, String text, Compiler compiler, Type type) {
    VerbatimValue x = new VerbatimValue();
    x.setLocation(location);
    x.setText(text);
    x.setCompiler(compiler);
    x.setType(type);
    return x;
  }

  private static EnumToBase newEnumToBase(Location location, Compiler compiler, Type type, Value value) {
    EnumToBase x = new EnumToBase();
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setValue(value);
    return x;
  }
}
