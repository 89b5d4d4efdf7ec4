/*
 * Builds the text of the diagnostics reported for source that fails lexing, parsing, layout,
 * documentation, typing or test-coverage checks; each public method takes the names, types, counts
 * or locations a message needs and returns one finished English sentence. The class holds no
 * fields, so every method is a pure string builder and one instance can be shared or rebuilt
 * freely without affecting results. Nothing is thrown or recorded here: the returned text is all a
 * caller gets. Only the private nullable-guidance helper is called from inside the class; it
 * supplies a shared closing sentence for three nullable-type messages, and expectedType reuses
 * expectedName.
 */
package com.sap.xscript.compiler;

/**
 * Little helper for all compile related error messages centrally combined.
 */
public class ErrorMessages
{

    /**
     * Puts the property name given as prefix first and the accessor name second in the sentence.
     * Java string concatenation renders a null argument as the text "null" rather than throwing,
     * and that holds for every String parameter in this class.
     */
    public String accessorBeforeProperty(String prefix, String accessor)
    {
        return "A property definition for '" + prefix + "' is required to appear in this class before the '" + accessor + "' accessor is defined.";
    }
    /**
     * The type is quoted as given; its spelling is not checked.
     */
    public String alreadyHasType(String type)
    {
        return "Value already has type '" + type + "' so an explicit cast is not required.";
    }

    /**
     * Takes no arguments, so the text is identical at every call site; a caller must supply its
     * own position or context if the report needs one.
     */
    public String assignMustBeStatement()
    {
        return "Assignment operator '=' must be used as a statement, not as a subexpression.";
    }

    public String avoidTabUseSpace()
    {
        return "Please avoid the use of tab characters; use spaces instead.";
    }

    public String badAccessQualifier(String qualifier, String appliedTo)
    {
        return "Access qualifier @" + qualifier + " cannot be applied to " + appliedTo + ".";
    }

    /**
     * The literal kind in the sentence comes only from prefix, so callers choose the wording; for
     * example prefix "hex" and value "0xZZ" give "Bad hex literal: 0xZZ".
     */
    public String badBinaryLiteral(String value, String prefix)
    {
        return "Bad " + prefix + " literal: " + value;
    }

    public String badEscapeCharacter(String escape)
    {
        return "Bad escape character: " + escape;
    }

    public String badEscapeSequence()
    {
        return "Bad escape sequence";
    }

    /**
     * size is the number of items found in the faulty pair; size 3 gives "...: expected 2 items,
     * found 3.".
     */
    public String badKeyValuePair(int size)
    {
        // The brackets only group string pieces; because the left operand is already a String,
        // size is appended as decimal text and never added arithmetically.
        return ("Bad key/value pair in map literal" + ": expected 2 items, found " + (size)) + ".";
    }

    public String badLastInCase()
    {
        return "Bad last statement in case: expected break, continue, return or throw statement.";
    }

    public String badLiteralValue(String type, String value)
    {
        return "Bad " + type + " literal: " + value;
    }

    /**
     * rightLocation is inserted verbatim inside brackets after the closing quote, so callers
     * pre-format it into readable position text.
     */
    public String badMatchingToken(String leftToken, String rightToken, String rightLocation)
    {
        return "Token '" + leftToken + "' is improperly matched by token '" + rightToken + "' (" + rightLocation + ").";
    }

    public String badNumberLiteral(String literal)
    {
        return "Bad number literal: " + literal;
    }

    public String badStringCharacter(String character)
    {
        return "Bad string character: " + character;
    }

    /**
     * Location is joined through its toString form by string concatenation, and a null location
     * prints as "null". The getter and setter variants below share the same bracketed-location
     * suffix.
     */
    public String callingFunctionMustBeJsAsync(Location locationOfCall)
    {
        return ("Function must be marked with @jsAsync to allow it to call an async function" + " (" + locationOfCall) + ").";
    }

    public String callingFunctionMustBeJsAsyncNotGetter(Location locationOfCall)
    {
        return ("A property getter cannot call an @jsAsync function" + " (" + locationOfCall) + ").";
    }

    public String callingFunctionMustBeJsAsyncNotSetter(Location locationOfCall)
    {
        return ("A property setter cannot call an @jsAsync function" + " (" + locationOfCall) + ").";
    }

    public String cannotAssignUntypedNull()
    {
        return "Cannot assign untyped 'null' value.";
    }

    public String cannotAssignVoid()
    {
        return "Cannot assign 'void' type.";
    }

    /**
     * Suggests applying 'length' to a parameter or variable, so the fix offered is to bind the
     * expression to a name first; cannotIndexNonVariable gives the matching advice for indexing.
     */
    public String cannotCountNonVariable(String type)
    {
        return "Cannot directly count non-parameter/variable expression of type " + type + ": please apply the 'length' property to a parameter or variable.";
    }

    public String cannotIndexNonVariable(String type)
    {
        return "Cannot directly index non-parameter/variable expression of type " + type + ": please apply the indexing operator to a parameter or variable.";
    }

    /**
     * Note the order: left is the source class and right the target, yet right is printed first in
     * the sentence.
     */
    public String castNotSubtype(String left, String right)
    {
        return "The target class type (" + right + ") for 'cast' is not a subtype of the source class type (" + left + "), so this expression will always throw an exception.";
    }

    public String classIsNotIndexable(String type)
    {
        return "Found class '" + type + "' while expecting indexable class (class with suitable get/set functions).";
    }

    public String commentNotAllowedHere()
    {
        return "Comment statement is not permitted here (inside a block { ... } it would be permitted).";
    }

    public String docAtParamMissing(String name)
    {
        return "Missing @param " + name + " in documentation comment.";
    }

    public String docAtParamUnmatched(String name)
    {
        return "Unmatched @param " + name + " in documentation comment.";
    }

    public String docAtReturnMissing()
    {
        return "Missing @return in documentation comment for non-void function.";
    }

    public String docAtReturnUnexpected()
    {
        return "Unexpected @return in documentation comment for void function.";
    }

    public String docMissing(String kind, String name)
    {
        return "Missing documentation for " + kind + " " + name + ".";
    }

    public String duplicateAttribute(String attribute)
    {
        return "Duplicate attribute: " + attribute;
    }

    public String duplicateMember(String memberKind, String name, String location)
    {
        return "Duplicate " + memberKind + " " + name + ": already defined at: " + location;
    }

    /**
     * The three literals are joined with no separator, so each later piece starts with its own
     * leading space to keep the sentences apart.
     */
    public String emptyList()
    {
        return "An untyped empty list cannot be used in this context." + " It might be assignable to an existing list-typed property or variable, or passable as a function argument." + " Otherwise instead of [], use: new SomeKindOfList()";
    }

    public String enumValueAllOrNone()
    {
        return "Either all enum members must have a specified value, or none of them.";
    }

    public String expectedBooleanValue(String type)
    {
        return "Expected boolean value, found type: " + type;
    }

    public String expectedCatchName(String name)
    {
        return "Expected name '" + name + "'.";
    }

    public String expectedClassQualified(String qualify, String name)
    {
        return "Expected class-qualified name '" + qualify + "." + name + "'.";
    }

    public String expectedClassType(String type)
    {
        return "Expected class type, found '" + type + "'.";
    }

    /**
     * Chooses singular or plural separately for each count, so both numbers read correctly on
     * their own.
     */
    public String expectedClassTypeWithPropertyCount(String type, int expected, int found)
    {
        // With type "Point", expected 1 and found 3 the result is "Expected class type with 1
        // property, found 'Point' with 3 properties." Each conditional is bracketed because +
        // binds tighter than == and ?:; without the brackets the whole prefix string would be
        // compared with an int and the line would not compile.
        return ("Expected class type with " + (expected) + " propert") + (expected == 1 ? "y" : "ies") + (", found '" + type + "' with " + (found) + " propert") + (found == 1 ? "y" : "ies") + (".");
    }

    public String expectedEnumType()
    {
        return "Expected one of: byte, short, int, long.";
    }

    public String expectedFileName()
    {
        return "Expected file name string.";
    }

    /**
     * baseClass names where the property was first defined, and accessorLocation points at the
     * original accessor, so the report links back to the base declaration.
     */
    public String expectedGetAccessor(String baseClass, Location accessorLocation)
    {
        return ("Expected 'get' accessor for overridden property, originally defined in class" + " " + baseClass + " (" + accessorLocation) + ").";
    }

    public String expectedInner()
    {
        return "Expected one of: alias, class, constant, property, function, new, get, set.";
    }

    public String expectedKeyword(String name)
    {
        return "Expected keyword: " + name;
    }

    public String expectedLabel()
    {
        return "Expected label.";
    }

    /**
     * operator comes last in the text; expectedRightOperand builds the same sentence for the
     * right-hand side.
     */
    public String expectedLeftOperand(String operator, String expected, String found)
    {
        return "Expected left operand of type '" + expected + "', found type '" + found + "' for operator: " + operator;
    }

    public String expectedListType(String found)
    {
        return "Expected list type, found: " + found;
    }

    public String expectedMixinTemplateFoundClass(String name)
    {
        return "Expected name of a mixin template but '" + name + "' is a template class.";
    }

    /**
     * nameOf is a noun placed before "name", for example "variable" gives "Expected variable
     * name.".
     */
    public String expectedName(String nameOf)
    {
        return "Expected " + nameOf + " name.";
    }

    public String expectedNoParameters(String propKind, String clazz, String name)
    {
        return "Expected parameterless '" + name + "' function in " + propKind + " class " + clazz + ".";
    }

    public String expectedNumber(String type)
    {
        return "Expected " + type + " value.";
    }

    public String expectedOneOfThree(String tok1, String tok2, String tok3)
    {
        return "Expected '" + tok1 + "' or '" + tok2 + "' or '" + tok3 + "'.";
    }

    public String expectedOneOfTwo(String tok1, String tok2)
    {
        return "Expected '" + tok1 + "' or '" + tok2 + "'.";
    }

    public String expectedOuter()
    {
        return "Expected one of: import, class, enum, exception, interface.";
    }

    public String expectedPackageQualified()
    {
        return "Expected qualified class name (with '.').";
    }

    public String expectedPackageUnqualified()
    {
        return "Expected unqualified class name (without '.').";
    }

    public String expectedPropertyColon()
    {
        return "Expected property name followed by ':'.";
    }

    public String expectedRightOperand(String operator, String expected, String found)
    {
        return "Expected right operand of type '" + expected + "', found type '" + found + "' for operator: " + operator;
    }

    public String expectedString()
    {
        return "Expected string.";
    }

    public String expectedSymbol(String name)
    {
        return "Expected symbol: " + name;
    }

    public String expectedTemplateClassFoundMixin(String name)
    {
        return "Expected name of a template class but '" + name + "' is a mixin template.";
    }

    public String expectedToken(String token)
    {
        return "Expected '" + token + "'.";
    }

    public String expectedType()
    {
        // Delegates so the wording stays in one place; the result is always "Expected type name.".
        return expectedName("type");
    }

    public String expectedValue(String expected)
    {
        return "Expected " + expected + " value.";
    }

    /**
     * Builds the suggested cast as a call, for example toFunc "convert" and typeName "x" end the
     * message with ": convert(x).".
     */
    public String explicitCastRequired(String formal, String actual, String toFunc, String typeName)
    {
        return "Conversion from actual type '" + actual + "' to formal type '" + formal + "' requires an explicit cast: " + toFunc + "(" + typeName + ").";
    }

    public String expressionTooComplex()
    {
        return "Expression is too complex to evaluate: limit to compiler options and logical operators (&&, ||, !).";
    }

    public String featureNotImplemented(String feature)
    {
        return "Feature not implemented: " + feature + ".";
    }

    /**
     * Private and shared by the two nullable-type incompatibility messages and mightBeNull. It
     * starts with a space because every caller appends it directly after a full stop.
     */
    private String getNullableGuidance()
    {
        return " Refer to the the Nullable Types section of the XScript Language Reference for guidance.";
    }

    public String identifierAlreadyDefined(String id, String ofKind, String definedLocation)
    {
        return "Identifier '" + id + "' is already defined as " + ofKind + " in this scope (" + definedLocation + ").";
    }

    public String ifElseRequiresBlock()
    {
        return "Expected '{' to start complex 'else' clause.";
    }

    public String ifThenRequiresBlock()
    {
        return "Expected '{' to start complex 'then' clause.";
    }

    public String illegalCastExpression(String type, String expression)
    {
        return "Illegal cast expression: use '" + type + ".cast(" + expression + ").";
    }

    public String illegalDotExpression(String suffix)
    {
        return "Illegal dot expression: " + suffix;
    }

    public String illegalExpressionToken(String token)
    {
        return "Illegal expression token: " + token;
    }

    public String illegalExpressionTokens(String expr)
    {
        return "Illegal expression tokens: " + expr;
    }

    public String illegalIndexExpression(String suffix)
    {
        return "Illegal index expression: " + suffix;
    }

    public String illegalVariableName(String name)
    {
        return "Illegal variable name: " + name;
    }

    public String incompatibleArgumentType(String formal, String actual)
    {
        return "Incompatible argument type: expected '" + formal + "', found '" + actual + "'.";
    }

    public String incompatibleArgumentTypeNull(String formal)
    {
        return "Incompatible argument type: expected '" + formal + "', found null value.";
    }

    /**
     * Differs from incompatibleArgumentType only by naming the actual type as nullable and adding
     * the shared guidance sentence.
     */
    public String incompatibleArgumentTypeNullable(String formal, String actual)
    {
        return "Incompatible argument type: expected '" + formal + "', found nullable type '" + actual + "'." + getNullableGuidance();
    }

    public String incompatibleOperandTypes(String op, String left, String right)
    {
        return "Incompatible operand types (" + left + ", " + right + ") for operator: " + op;
    }

    public String incompatibleReturnType(String formal, String actual)
    {
        return "Incompatible return type: expected '" + formal + "', found '" + actual + "'.";
    }

    public String incompatibleReturnTypeNull(String formal)
    {
        return "Incompatible return type: expected '" + formal + "', found null value.";
    }

    /**
     * Return-value counterpart of incompatibleArgumentTypeNullable; it also ends with the shared
     * guidance sentence.
     */
    public String incompatibleReturnTypeNullable(String formal, String actual)
    {
        return "Incompatible return type: expected '" + formal + "', found nullable type '" + actual + "." + getNullableGuidance();
    }

    /**
     * The target arguments describe the instance member that was used and the source arguments the
     * static member it was used from; each kind word, such as "property" or "function", is
     * supplied by the caller.
     */
    public String instanceNotAvailable(String targetType, String targetMember, String sourceType, String sourceMember)
    {
        return "Instance " + targetType + " '" + targetMember + "' is unavailable in static " + sourceType + " '" + sourceMember + "'.";
    }

    public String instanceofBasicLeft(String type)
    {
        return "The left operand's type for 'instanceof' must be a class type, not basic type '" + type + "'.";
    }

    public String instanceofNotRelated(String left, String right)
    {
        return "The operand types for 'instanceof' (" + left + ", " + right + ") are not related in a class hierarchy, so this expression could never be true.";
    }

    public String instanceofNotSubtype(String left, String right)
    {
        return "The right operand type (" + right + ") for 'instanceof' is not a subtype of the left operand type (" + left + "), so this expression will always be true.";
    }

    public String invalidExceptionAssignment(String name)
    {
        return "Assignment to exception '" + name + "' is not permitted; assign to a variable defined using the 'let' statement.";
    }

    public String invalidExpression()
    {
        return "Invalid expression.";
    }

    public String invalidLiteralUsage(String literal)
    {
        return "Invalid usage of literal: " + literal;
    }

    public String invalidParameterAssignment(String name)
    {
        return "Assignment to parameter '" + name + "' is not permitted; assign to a variable defined using the 'let' statement.";
    }

    public String invalidValueAssignment()
    {
        return "Assignment to this kind of value is not permitted; assign to a variable defined using the 'let' statement.";
    }

    /**
     * Used where an operator's value would otherwise be thrown away, so only assignment operators
     * are acceptable in that position.
     */
    public String isNotAssignment(String operator)
    {
        return "Operator '" + operator + "' is not an assignment operator, so cannot be used in this context as the resulting value would be ignored.";
    }

    /**
     * The message carries a multi-line code sample built from the caller's names; with var "x" and
     * name "items" the sample reads "if (items != null)", then a braced "for (let x of items)"
     * loop. Lines are separated by "\n" and indented with four spaces, matching the four-space
     * indentation rule reported by layoutErrorLineIndentationLevel.
     */
    public String iterationOverNullable(String var, String name, String type)
    {
        return "Iteration over list '" + name + "' with nullable type '" + type + "' is not permitted; embed the 'for-of' statement inside an 'if' statement which checks for null, e.g.\n" + ("if (" + name + " != null)\n" + "{\n" + "    for (let " + var + " of " + name + ")\n" + "    {\n" + "        ...\n" + "    }\n" + "}\n");
    }

    /**
     * Same advice as iterationOverNullable, but the sample first copies the value into a local
     * named list and tests and loops over that local instead of repeating name. Callers pick this
     * variant when checking name itself is not suitable.
     */
    public String iterationOverNullableLet(String var, String name, String type)
    {
        return "Iteration over list '" + name + "' with nullable type '" + type + "' is not permitted; embed the 'for-of' statement inside an 'if' statement which checks for null, e.g.\n" + "let list = " + name + ";\n" + "if (list != null)\n" + "{\n" + "    for (let " + var + " of list)\n" + "    {\n" + "        ...\n" + "    }\n" + "}\n";
    }

    public String layoutErrorBracesColumnMismatch(Location loc)
    {
        // The location goes inside brackets before the semicolon, and a fixed style hint follows
        // it, so the full text is a single sentence.
        return ("Left brace location is at a different source column from right brace location" + " (" + loc) + ");" + " please use \"Allman\" style for braces (https://en.wikipedia.org/wiki/Indent_style#Allman_style).";
    }

    /**
     * Reported when the two braces lie in different source files; it carries no style hint because
     * no column comparison applies.
     */
    public String layoutErrorBracesFileMismatch(Location loc)
    {
        return ("Left brace '{' location is in a different source file from right brace '}' location" + " (" + loc) + ").";
    }

    /**
     * Bracket counterpart of the brace column message, with the same location placement and style
     * hint.
     */
    public String layoutErrorBracketsColumnMismatch(Location loc)
    {
        return ("Left bracket '[' location is at a different source column from right bracket ']' location" + " (" + loc) + ");" + " please use \"Allman\" style for brackets (https://en.wikipedia.org/wiki/Indent_style#Allman_style).";
    }

    public String layoutErrorBracketsFileMismatch(Location loc)
    {
        return ("Left bracket location is in a different source file from right bracket location" + " (" + loc) + ").";
    }

    public String layoutErrorExpectedNoSpaceAfterLeft()
    {
        return "Expected no space after left parenthesis.";
    }

    public String layoutErrorExpectedNoSpaceAfterUnary(String operator)
    {
        return "Expected no space after '" + operator + "' operator.";
    }

    public String layoutErrorExpectedNoSpaceBeforeComma()
    {
        return "Expected no space before comma.";
    }

    public String layoutErrorExpectedNoSpaceBeforeRight()
    {
        return "Expected no space before right parenthesis.";
    }

    public String layoutErrorExpectedNoSpaceBeforeUnary(String operator)
    {
        return "Expected no space before '" + operator + "' operator.";
    }

    public String layoutErrorExpectedOneSpaceAfterComma()
    {
        return "Expected single space after comma.";
    }

    public String layoutErrorExpectedSpaceAfterKeyword(String keyword)
    {
        return "Expected single space after '" + keyword + "' keyword.";
    }

    public String layoutErrorExpectedSpaceAfterOperator(String operator)
    {
        return "Expected single space after '" + operator + "' operator.";
    }

    public String layoutErrorExpectedSpaceBeforeOperator(String operator)
    {
        return "Expected single space before '" + operator + "' operator.";
    }

    /**
     * level is the offending indentation in spaces; level 6 gives "Line indentation level (6) is
     * not a multiple of 4 spaces.".
     */
    public String layoutErrorLineIndentationLevel(int level)
    {
        return ("Line indentation level" + " (" + (level) + ") is not a multiple of 4 spaces.");
    }

    /**
     * keyword is quoted, and the sentence ends with a style hint after the semicolon.
     */
    public String layoutErrorShouldStartNewLine(String keyword)
    {
        return ("Keyword '" + keyword + "'" + " should be the first keyword on a source line;") + " please use \"Allman\" style.";
    }

    public String mandatoryThrows()
    {
        return "One or more functions in this class has an explicit @throws attribute, so this function must also have an explicit @throws attribute.";
    }

    /**
     * expression is the whole expression being evaluated and part the sub-expression that may be
     * null, yet part is printed first.
     */
    public String mightBeNull(String expression, String part)
    {
        return "Expression '" + part + "' might be null, which would result in an exception during evaluation of '" + expression + "'." + getNullableGuidance();
    }

    /**
     * The new signature is printed first and the original one after "originally defined (location)
     * as", and "static " appears only on the side whose flag is true. Both parameter lists go
     * through an explicit toString call, so a null list throws NullPointerException, while the
     * return types are joined implicitly and print "null" if absent.
     */
    public String mismatchedFunctionOverride(String name, boolean oldStatic, CodeParameterList oldParams, Type oldReturnType, boolean newStatic, CodeParameterList newParams, Type newReturnType, Location location)
    {
        return ("Mismatched override of " + (newStatic ? "static " : "") + "function " + name + (newParams.toString()) + (" : " + newReturnType) + ("; originally defined" + " (" + location) + ") as " + (oldStatic ? "static " : "") + "function " + name + (oldParams.toString()) + (" : " + oldReturnType));
    }

    /**
     * Unlike the function variant, both types go through getName(), so a null Type throws
     * NullPointerException. With newReadonly true, oldReadonly false and the static flags false,
     * the text reads "Mismatched override of readonly property p : T; originally defined (loc) as
     * property p : T".
     */
    public String mismatchedPropertyOverride(String name, boolean oldStatic, boolean oldReadonly, Type oldType, boolean newStatic, boolean newReadonly, Type newType, Location location)
    {
        return ("Mismatched override of " + (newStatic ? "static " : "") + (newReadonly ? "readonly " : "") + "property " + name + (" : " + newType.getName()) + ("; originally defined" + " (" + location) + ") as " + (oldStatic ? "static " : "") + (oldReadonly ? "readonly " : "") + "property " + name + (" : " + oldType.getName()));
    }

    /**
     * baseClass is bracketed at the end and the sentence has no closing full stop.
     */
    public String missingAbstractOverride(String kind, String name, String baseClass)
    {
        return "Missing override for abstract " + kind + ": " + name + " (" + baseClass + ")";
    }

    public String missingCatchFinally()
    {
        return "Missing 'catch' or 'finally' after 'try' block.";
    }

    public String missingCommentTerminator()
    {
        return "Missing comment terminator.";
    }

    public String missingDefaultCase()
    {
        return "Missing default case.";
    }

    public String missingDotBefore(String suffix)
    {
        return "Missing '.' before '" + suffix + "'.";
    }

    public String missingExampleEnd(String functionName)
    {
        return "Cannot find end of example function '" + functionName + "'.";
    }

    public String missingExampleStart(String functionName)
    {
        return "Cannot find start of example function '" + functionName + "'.";
    }

    public String missingExpression()
    {
        return "Missing expression.";
    }

    public String missingInitialEqual(String name)
    {
        return "Missing '=' before initial value for '" + name + "'.";
    }

    public String missingInitialValue(String name)
    {
        return "Missing initial value after '=' for '" + name + "'.";
    }

    public String missingMatchingToken(String leftToken)
    {
        return "Missing matching '" + leftToken + "'.";
    }

    public String missingMemberSemi(String tokens)
    {
        return "Missing semicolon to terminate this '" + tokens + "' definition.";
    }

    public String missingReturnStatement()
    {
        return "Missing return statement.";
    }

    public String missingReturnValue()
    {
        return "Missing return value.";
    }

    public String missingSemicolonBefore(String suffix)
    {
        return "Missing semicolon before '" + suffix + "'.";
    }

    public String missingStatementAfter(String tokens)
    {
        return "Missing statement after '" + tokens + "'.";
    }

    public String missingStatementSemi(String tokens)
    {
        return "Missing semicolon to terminate '" + tokens + "' statement.";
    }

    public String missingTerminatingQuote()
    {
        return "Missing terminating quote.";
    }

    /**
     * of is the test class whose run function was never called.
     */
    public String missingTestCoverageForClass(String of)
    {
        return "Missing call to 'run' function for test class '" + of + "'.";
    }

    /**
     * Prints clazz and func joined by a dot to name the function without coverage, followed by the
     * test class of.
     */
    public String missingTestCoverageForFunction(String func, String clazz, String of)
    {
        return "Missing test coverage for function " + clazz + "." + func + " in test class '" + of + "'.";
    }

    public String missingVariableName()
    {
        return "Missing variable name.";
    }

    public String missingVariableType()
    {
        return "Missing variable type.";
    }

    /**
     * types is inserted as one preformatted string, so the caller chooses the separator between
     * type names.
     */
    public String mixedItemTypes(String types)
    {
        return "A list with mixed item types (" + types + ") cannot be used in this context." + " It might be assignable to an existing list-typed property or variable, or passable as a function argument." + " Otherwise instead of [item1, item2, ...], use: new SomeKindOfList([item1, item2, ...])";
    }

    public String mustNotHaveThrows()
    {
        return "One or more functions in this class has an explicit @throws attribute, so this class must not have an explicit @throws attribute.";
    }

    public String noConstructorFunction(String name)
    {
        return "Type '" + name + "' has no constructor function.";
    }

    public String noEnumMember(String name, String enumMember)
    {
        return "Type '" + name + "' has no enum member named '" + enumMember + "'.";
    }

    public String noInstanceFunction(String name, String fname)
    {
        return "Type '" + name + "' has no instance function named '" + fname + "'.";
    }

    public String noInstanceMember(String name, String mname)
    {
        return "Type '" + name + "' has no instance member named '" + mname + "'.";
    }

    public String noInstanceProperty(String name, String pname)
    {
        return "Type '" + name + "' has no instance property named '" + pname + "'.";
    }

    public String noMatchingColon(String token)
    {
        return "Token '" + token + "' has no matching colon.";
    }

    public String noMatchingLeft(String rightToken)
    {
        return "Token '" + rightToken + "' has no matching left token.";
    }

    public String noMatchingRight(String leftToken)
    {
        return "Token '" + leftToken + "' has no matching right token.";
    }

    public String noStaticFunction(String name, String fname)
    {
        return "Type '" + name + "' has no static function named '" + fname + "'.";
    }

    public String noStaticMember(String name, String mname)
    {
        return "Type '" + name + "' has no static member named '" + mname + "'.";
    }

    /**
     * Shares its closing advice with emptyList and mixedItemTypes, and here suggests wrapping the
     * literal in a constructor call.
     */
    public String noSuchList(String name)
    {
        return "No list type is known with item type '" + name + "' for use in this context." + " The value might be assignable to an existing list-typed property or variable, or passable as a function argument." + " Otherwise instead of [item1, item2, ...], use: new SomeKindOfList([item1, item2, ...])";
    }

    public String noSuperType(String name)
    {
        return "Type '" + name + "' has no super-type.";
    }

    public String notExceptionType(String errorName)
    {
        return "Type '" + errorName + "' is not an exception type.";
    }

    public String notInterfaceType(String name)
    {
        return "Type '" + name + "' is not an interface type.";
    }

    public String notNullValueOf(String name)
    {
        return "Variable '" + name + "' is not null so the valueOf() function cannot be applied to it.";
    }

    public String notNullableValueOf(String name)
    {
        return "Type '" + name + "' is not nullable so the valueOf() function cannot be applied to it.";
    }

    public String notUsableHereClassName(String name)
    {
        return "Class name '" + name + "' is not usable in this context.";
    }

    public String notUsableHereTypeName(String name)
    {
        return "Type name '" + name + "' is not usable in this context.";
    }

    public String operatorIsBinary(String operator)
    {
        return "Operator '" + operator + "' expects two operands.";
    }

    public String operatorIsUnary(String operator)
    {
        return "Operator '" + operator + "' expects one operand.";
    }

    public String operatorRequiresVariable(String operator)
    {
        return "Operator '" + operator + "' can only be applied to a variable.";
    }

    public String readonlySetAccessor(String name)
    {
        return "A 'set' accessor is not permitted for readonly property '" + name + "'.";
    }

    /**
     * The suggested fix is a void expression with a fixed placeholder receiver named example,
     * followed by functionName.
     */
    public String resultIsUnused(String functionName)
    {
        return "Result of call to '" + functionName + "' is unused; if intended, then suppress this error using the 'void' operator, e.g. void example." + functionName + "(...);";
    }

    public String staticFunctionReference(String className, String method)
    {
        return "Static function '" + method + "' must be referenced as '" + className + "." + method + "'.";
    }

    public String staticPropertyReference(String className, String property)
    {
        return "Static property '" + property + "' must be referenced as '" + className + "." + property + "'.";
    }

    public String staticSuper(String member, String kind)
    {
        return "Static " + kind + " '" + member + "' cannot reference 'super'.";
    }

    public String staticThis(String member, String kind)
    {
        return "Static " + kind + " '" + member + "' cannot reference 'this'.";
    }

    public String superCallInnerBlock()
    {
        return "Super call must appear in the outermost block of the constructor function.";
    }

    public String superNotAllowedHere()
    {
        return "Identifier 'super' cannot be used here.";
    }

    public String templateInheritance()
    {
        return "Template class cannot extend another template; it may only extend a regular class.";
    }

    public String thisNotAllowedHere()
    {
        return "Identifier 'this' cannot be used here.";
    }

    public String threadLocalNull(String typeName)
    {
        return "@threadLocal property type" + " '" + typeName + "'" + " is non-nullable but no initial value was specified.";
    }

    /**
     * Spells out the whole basic-type list inside the message, so any change to that set has to be
     * made here too.
     */
    public String typeIsNotBasic(String name)
    {
        return "Type '" + name + "' is not a basic type (one of boolean, char, byte, short, int, long, integer, decimal, float, double, string or binary).";
    }

    public String undefinedClass(String name)
    {
        return "Undefined class: " + name;
    }

    public String undefinedFunction(String name)
    {
        return "Undefined function: " + name;
    }

    public String undefinedReference(String name)
    {
        return "Undefined documentation reference link '" + name + "'.";
    }

    public String undefinedTemplate(String name)
    {
        return "Undefined template: " + name;
    }

    public String undefinedType(String name)
    {
        return "Undefined type: " + name;
    }

    /**
     * The result starts with the name itself with no leading word, for example "count is not
     * defined.".
     */
    public String undefinedVariable(String name)
    {
        return name + " is not defined.";
    }

    public String unexpectedDotSuffix(String suffix)
    {
        return "Unexpected '." + suffix + "' suffix.";
    }

    public String unexpectedFileValue(String type)
    {
        return "Unexpected @file value for type '" + type + "; only permitted for types 'string' and 'binary'.";
    }

    public String unexpectedKeyword(String keyword)
    {
        return "Unexpected keyword: " + keyword;
    }

    public String unexpectedListLiteralType(String type)
    {
        return "Unexpected list literal type: " + type;
    }

    public String unexpectedNullArgumentValue()
    {
        return "Unexpected null argument value (expected a non-null argument value).";
    }

    public String unexpectedNullableParameterType(String type)
    {
        return "Unexpected nullable parameter type: " + type + " (expected a non-nullable parameter type).";
    }

    public String unexpectedParameterGet()
    {
        return "Unexpected number of parameters (get accessor should have no parameters).";
    }

    public String unexpectedParameterSet()
    {
        return "Unexpected number of parameters (set accessor should have one parameter).";
    }

    public String unexpectedParameterTypeSet()
    {
        return "Unexpected parameter type (set accessor should not indicate parameter types).";
    }

    public String unexpectedReturnValue()
    {
        return "Unexpected return value; current function returns 'void'.";
    }

    public String unexpectedToken(String token)
    {
        return "Unexpected token: " + token;
    }

    public String unknownAttribute(String attribute)
    {
        return "Unknown attribute: @" + attribute;
    }

    public String unknownLanguageCode(String value)
    {
        return "Unknown language code: " + value;
    }

    /**
     * where is the fully qualified form to suggest, printed inside quotes as given.
     */
    public String unqualifiedMember(String memberKind, String name, String where)
    {
        return "Unqualified " + memberKind + " " + "'" + name + "' must be qualified as '" + where + "'.";
    }

    public String unsupportedBootstrapFeature(String feature)
    {
        return "Feature '" + feature + "' is not supported in compiler bootstrap mode.";
    }

    public String unsupportedBootstrapKeyword(String keyword)
    {
        return "Keyword '" + keyword + "' is not supported in compiler bootstrap mode.";
    }

    public String unsupportedCast(String left, String right)
    {
        return "Unsupported cast of type '" + left + "' to type '" + right + "'.";
    }

    /**
     * Same pattern as unusedVariable; the suggested fix is the statement "void " followed by the
     * name and a semicolon.
     */
    public String unusedParameter(String name)
    {
        return "Unused parameter '" + name + "';" + " if intended, then suppress this error using the 'void' operator, e.g. void " + name + ";";
    }

    public String unusedVariable(String name)
    {
        return "Unused variable '" + name + "';" + " if intended, then suppress this error using the 'void' operator, e.g. void " + name + ";";
    }

    /**
     * Names the compile option that turns this use into an error, so the message stays tied to
     * that option's spelling.
     */
    public String usageOfCoreFunctionInExample(String core, String func, String clazz, String method)
    {
        return "Using core function '" + core + "." + func + "'" + " in non-private example function '" + clazz + "." + method + "'" + " is not permitted due to -error:core.in.examples compile option.";
    }

    /**
     * Takes no input; the matching advice for iterators is in useOfInsteadOfIn.
     */
    public String useLetInsteadOfVar()
    {
        return "Please use the 'let' keyword for variables (see ECMAScript 2015).";
    }

    public String useOfInsteadOfIn()
    {
        return "Please use the 'of' keyword for iterators (see ECMAScript 2015).";
    }

    /**
     * funcName is the function the value was required to have; valueIsMissingProperty is the
     * property counterpart.
     */
    public String valueIsMissingFunction(String type, String funcName)
    {
        return "Found value of type '" + type + "' while expecting object with function '" + funcName + "'.";
    }

    public String valueIsMissingProperty(String type, String propertyName)
    {
        return "Found value of type '" + type + "' while expecting object with property '" + propertyName + "'.";
    }

    public String valueIsNotConstant()
    {
        return "Value is not constant";
    }

    public String valueIsNotFunction(String type)
    {
        return "Found value of type '" + type + "' while expecting function value.";
    }

    /**
     * Gives a wider expected set than classIsNotIndexable by also naming string and binary values.
     */
    public String valueIsNotIndexable(String type)
    {
        return "Found value of type '" + type + "' while expecting indexable value (string, binary, or class with suitable get/set functions).";
    }

    public String valueIsNotIterable(String type)
    {
        return "Found value of type '" + type + "' while expecting iterable value.";
    }

    /**
     * expected 2 and found 1 give "Wrong argument count for arrow function expression (expected 2,
     * found 1).".
     */
    public String wrongArrowArgumentCount(int expected, int found)
    {
        return ("Wrong argument count for arrow function expression" + " (expected " + (expected)) + (", found " + (found)) + ").";
    }

    /**
     * Both types go through getName(), so passing a null Type throws NullPointerException before
     * any text is built.
     */
    public String wrongConstantValueType(Type formal, Type value)
    {
        return "Wrong constant value type: expected " + formal.getName() + ", found " + value.getName() + ".";
    }

    /**
     * kind and classOrStruct describe the owner of the function; for example kind "class", owner
     * "C", name "f", expected 1 and found 2 give "... for function 'f' in class 'C' (expected 1,
     * found 2).".
     */
    public String wrongFunctionArgumentCount(String kind, String classOrStruct, String name, int expected, int found)
    {
        return ("Wrong argument count for function '" + name + "' in " + kind + " '" + classOrStruct + "'" + " (expected " + (expected)) + (", found " + (found)) + ").";
    }

    /**
     * Prints expected.getFrom() and expected.getTo() as the lower and upper counts, for example
     * "(expected 1 to 3, found 5)". A null range throws NullPointerException.
     */
    public String wrongFunctionArgumentRange(String kind, String classOrStruct, String name, TokenRange expected, int found)
    {
        return ("Wrong argument count for function '" + name + "' in " + kind + " '" + classOrStruct + "'" + " (expected " + (expected.getFrom())) + (" to " + (expected.getTo())) + (", found " + (found)) + ").";
    }

    public String wrongGlobalArgumentCount(String name, int expected, int found)
    {
        return ("Wrong argument count for global function '" + name + "'" + " (expected " + (expected)) + (", found " + (found)) + ").";
    }

    public String wrongItemType(String expected, String found)
    {
        return "Wrong item type" + " (expected '" + expected + "', found '" + found + "')" + " in list.";
    }

    public String wrongSwiftArgumentCount(String name, int expected, int found)
    {
        return ("Wrong @swiftName argument count for function '" + name + "'" + " (expected " + (expected)) + (", found " + (found)) + ").";
    }

    public String wrongTemplateArgumentCount(String of, int expected, int found)
    {
        return ("Wrong argument count for template '" + of + "' (expected " + (expected)) + (", found " + (found)) + ").";
    }

    /**
     * Template-argument counterpart of wrongFunctionArgumentRange, with the same from/to
     * rendering; a null range throws NullPointerException.
     */
    public String wrongTemplateArgumentRange(String of, TokenRange expected, int found)
    {
        return ("Wrong argument count for template '" + of + "' (expected " + (expected.getFrom())) + (" to " + (expected.getTo())) + (", found " + (found)) + ").";
    }

}
