package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.data.StringSet;

public class ArrayComprehension extends Value
{
	// CONSTRUCTION

	/**
	 * Called with the full expression, including the enclosing brackets.
	 * 
	 */
	public Value parse(TokenList tokens)
	{
		// Parsing / compiling array comprehensions:
		//
		// An array comprehension such as [expr for (item of list)] is
		// compiled into a call to a generated private helper function of the
		// current class. The helper body is built as tokens in three steps:
		// 1) generate the code for initializing the list
		// 2) generate the code for the loops, declaring each loop variable
		// and wrapping the value expression into a call to the list's add
		// 3) determine the list class from the type of the value expression
		
		var compiler = getCompiler();
		var opener = tokens.get(0);
		var location = opener.getLocation();
		var stack = compiler.getStack();
		Attributes functionAttributes;
		ClassType returnType;
		
		ClassDef myClass = NullableObject.getValue(compiler.getCompilingClass());
		var f = compiler.getCompilingFunction();
		var isStatic = false;
		if (f != null) {
			isStatic = f.getAttributes().isStatic();
		}

		// The counter is raised before naming, so the first helper in a class is "_for1" and every
		// later one gets a new name.
		myClass.setForFunCount(myClass.getForFunCount() + 1);
		var functionName = CharBuffer.join2("_for", IntFunction.toString(myClass.getForFunCount()));
		var converted = new TokenList().withCompiler(compiler); // tokens for
																// the new
																// function
		var parameters = new CodeParameterList().withContext(compiler, location);
		var collectedVariableUsages = new StringSet(); // to prevent duplicate
														// names
		var uses = new LocalVariableList();
		var length = tokens.length();

		// Collect the local variables referenced in the expression; they
		// become parameters of the generated function
		
		for (var i = 0; i < length; i++) {
			var token = tokens.get(i);
			if (token.isName()) {
				var name = token.getText();
				if (!collectedVariableUsages.has(name)) {
					var usedVariable = stack.lookupVariable(name);
					if (usedVariable != null) {
						var parameter = createCodeParameter(token.getText(), usedVariable.getType().xsQualified(), token.getLocation(), compiler, usedVariable.getType());
						collectedVariableUsages.add(name);
						uses.add(usedVariable);
						parameters.add(parameter);
					}
				}
			}
		}

		// The helper body gets a fresh stack holding only the captured variables and loop
		// variables; the caller's stack is restored before the call is built.
		var saveStack = compiler.getStack();
		stack = createStack(compiler);
		compiler.setStack(stack);
		stack.pushFrame();

		// Push all variables used in the array comprehension back on the stack
		
		var usesLength = uses.length();
		for (var i = 0; i < usesLength; i++) {
			var use = uses.get(i);
			stack.declare(use);
		}

		// Step 1) generate the code for initializing the list

		var result1 = CharBuffer.join2("list_", IntFunction.toString(location.getLine()));
		var listVarName = CharBuffer.join3(result1, "_", IntFunction.toString(location.getColumn()));
		// This token object is kept and its text is replaced in step 3, which also changes it
		// inside converted.
		var returnTypeToken = createToken(location, "void", 4); // placeholder,
																// replaced
																// when the
																// list type
																// is known
		converted.add(createToken(location, "let", 4));
		converted.add(createToken(location, listVarName, 4));
		converted.add(createToken(location, "=", 9));
		converted.add(createToken(location, "new", 4));
		converted.add(returnTypeToken);
		converted.add(createToken(location, "(", 9));
		converted.add(createToken(location, ")", 9));
		converted.add(createToken(location, ";", 9));

		// Step 1) done

		var loopBracketLevel = 0; // Level of ([{ } and }])
		var isInFrontOfLoop = false;
		var loopBodyStart = -1; // index of the first token of the value
								// expression

		var end = tokens.length() - 1; // index of the closing ']' bracket

		// Step 2) generate the code for the loop
		
		for (var i = 1; i < end; i++) { // skip over [ and ]
			var token = tokens.get(i);
			var opensBracket = token.isSymbol("(") || token.isSymbol("{") || token.isSymbol("[");
			if (opensBracket) {
				loopBracketLevel++;
			} else if (token.isSymbol(")") || token.isSymbol("}") || token.isSymbol("]")) {
				loopBracketLevel--;
				converted.add(token);
				continue;
			}

			if (token.isSymbol("(") && i > 0 && tokens.get(i - 1).isKeyword("for")) {
				var varStart = i;
				var varEnd = tokens.findMatching(i, end);
				var varRange = createTokenRange(varStart + 1, varEnd);
				// After the name and "of" are consumed, the range starts at the collection
				// expression.
				var idName = tokens.expectName(varRange, "item");
				var id = tokens.get(varRange.getFrom() - 1);
				tokens.expectKeyword(varRange, "of");
				var itemValueParser = createValueParser(compiler);
				// parse the loop's collection expression, e.g. for (item of myList)
				var itemValue = itemValueParser.parse(tokens, varRange.getFrom(), varRange.getTo());
				var loc2 = tokens.get(varRange.getFrom());
				// A collection that is neither indexable nor iterable is reported, but parsing
				// goes on.
				if (!itemValue.getType().isIndexable() && !itemValue.getType().isIterable()) {
					compiler.typeError(compiler.getErrorMessages().valueIsNotIterable(itemValue.getType().xsQualified()), loc2.getLocation());
				}

				// Push iteration variable onto stack
				var localVariable = createLocalVariable(idName, id.getLocation(), compiler, itemValue.getType().getItemType());
				stack.declare(localVariable);

				converted.add(token);

				// Emitting "let" after "(" turns "for (item of x)" into "for (let item of x)".
				converted.add(createToken(id.getLocation(), "let", 4));
			} else {
				// The first token at bracket level 0 that is not "for" or "if" starts the value
				// expression; it is wrapped as listVar.add( ... ).
				if (loopBracketLevel == (opensBracket ? 1 : 0) && !isInFrontOfLoop && !token.isKeyword("for") && !token.isKeyword("if") && !(opensBracket && tokens.get(i - 1).isKeyword("if"))) {
					isInFrontOfLoop = true;
					loopBodyStart = i;
					converted.add(createToken(token.getLocation(), CharBuffer.join2(listVarName, ".add"), 4));
					converted.add(createToken(location, "(", 9));
				}
				converted.add(token);
			}
		}

		// Closes the add call opened for the value expression, then returns the list.
		converted.add(createToken(location, ")", 9));
		converted.add(createToken(location, ";", 9));

		converted.add(createToken(location, "return", 4));
		converted.add(createToken(location, listVarName, 4));
		converted.add(createToken(location, ";", 9));

		// Step 2) done, now parse the value expression to learn the item type

		var itemValueParser2 = createValueParser(compiler);
		var list = itemValueParser2.parse(tokens, loopBodyStart, end);

		// Step 3) determine the list class
		var itemType = list.getType();
		// A class item type Foo gives "FooList"; an item type "string" gives
		// "xscript.data.StringList".
		var listClassQualified = itemType.isClass()
				? CharBuffer.join2(itemType.classType().notNullable().getName(), "List")
				: CharBuffer.join3("xscript.data.", CamelCase.upperFirst(itemType.getName()), "List");

		var listDef = compiler.findRequiredClass(listClassQualified, location);

		
		// A list class that is not indexable is reported, but its type is still used as the return
		// type.
		if (!listDef.getType().isIndexable()) {
			getCompiler().typeError(getCompiler().getErrorMessages().classIsNotIndexable(listDef.getType().xsQualified()), location);
		}

		returnType = listDef.getType();
		returnTypeToken.setText(returnType.xsQualified());

		// Step 3) done
		
		if (compiler.TRACE()) {
			compiler.trace(CharBuffer.join2("Array comprehension: ", converted.spacedOut()));
		}

		// The helper is private, and static only when the enclosing function is static.
		functionAttributes = createAttributes(isStatic, true);

		// Restored before the call is built so the call resolves in the caller's scope.
		stack.popFrame();
		compiler.setStack(saveStack);

		var f1Data = createFunctionDef(myClass.getAttributes(), functionName, returnType.xsQualified(), myClass, location, functionAttributes, converted, compiler, returnType, parameters);
		myClass.getFunctionList().add(f1Data);

		Value result;
		// Static helpers are invoked on the class and instance helpers on this, with the captured
		// variables as arguments.
		if (isStatic) {
			result = myClass.getType().invoke(compiler, location, returnType, functionName, parameters);
		} else {
			result = myClass.getType().getThis().withCompiler(compiler).withLocation(location).invoke(returnType, functionName, parameters);
		}
		return result;
	}

	private static CodeParameter createCodeParameter(String xsName, String xsType, Location location, Compiler compiler, Type type)
	{
		CodeParameter codeParameter = new CodeParameter();
		codeParameter.setName(xsName);
		codeParameter.setTypeName(xsType);
		codeParameter.setLocation(location);
		codeParameter.setCompiler(compiler);
		codeParameter.setType(type);
		return codeParameter;
	}
	private static Stack createStack(Compiler compiler)
	{
		Stack stack = new Stack();
		stack.setCompiler(compiler);
		return stack;
	}
	private static Token createToken(Location location, String text, int flags)
	{
		Token token = new Token();
		token.setLocation(location);
		token.setText(text);
		token.setType(flags);
		return token;
	}
	private static TokenRange createTokenRange(int from, int to)
	{
		TokenRange tokenRange = new TokenRange();
		tokenRange.setFrom(from);
		tokenRange.setTo(to);
		return tokenRange;
	}
	private static ValueParser createValueParser(Compiler compiler)
	{
		ValueParser valueParser = new ValueParser();
		valueParser.setCompiler(compiler);
		return valueParser;
	}
	private static LocalVariable createLocalVariable(String name, Location location, Compiler compiler, Type type)
	{
		LocalVariable localVariable = new LocalVariable();
		localVariable.setName(name);
		localVariable.setLocation(location);
		localVariable.setCompiler(compiler);
		localVariable.setType(type);
		return localVariable;
	}
	private static Attributes createAttributes(boolean isStatic, boolean isPrivate)
	{
		Attributes attrs = new Attributes();
		attrs.setStatic(isStatic);
		attrs.setPrivate(isPrivate);
		return attrs;
	}
	private static FunctionDef createFunctionDef(Attributes classAttributes, String xsName, String xsReturnType, ClassDef myClass, Location hint, Attributes attributes, TokenList bodyTokens, Compiler compiler, Type returnType, CodeParameterList parameters)
	{
		FunctionDef functionDef = new FunctionDef();
		functionDef.setClassAttributes(classAttributes);
		functionDef.setName(xsName);
		functionDef.setTypeName(xsReturnType);
		functionDef.setMyClass(myClass);
		functionDef.setLocation(hint);
		functionDef.setAttributes(attributes);
		functionDef.setBodyTokens(bodyTokens);
		functionDef.setCompiler(compiler);
		functionDef.setType(returnType);
		functionDef.setParameters(parameters);
		return functionDef;
	}

}
