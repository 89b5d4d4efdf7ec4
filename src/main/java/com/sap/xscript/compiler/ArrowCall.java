/*
 * Compiles an arrow expression such as "x => x + 1" into a synthetic internal class whose single
 * "call" function holds the body, and registers that class with the current package and the
 * compiler's class map. parse must run first: it splits the tokens at "=>", builds the class
 * tokens with "any" placeholders for types, and turns enclosing locals used in the body into
 * properties and capture values. resolve rewrites the placeholders from the expected function type
 * and, for natively capturing targets, parses the body into a LambdaValue. toCode emits that
 * lambda if present, otherwise a construction of the arrow class with the captured values.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class ArrowCall extends Value {
	public final ClassDef getArrowClass(){
		return arrowClass_;
	}
	/**
	 * The synthetic class built by parse, null until then; toCode instantiates it when no lambda
	 * was built.
	 */
	private ClassDef arrowClass_;
	public final FunctionDef getCallFunction(){
		return CheckProperty.isDefined(this, "callFunction", callFunction_);
	}
	private FunctionDef callFunction_;
	public final CodeParameterList getCaptureValues(){
		return CheckProperty.isDefined(this, "captureValues", captureValues_);
	}
	private CodeParameterList captureValues_;
	public final LambdaValue getLambdaValue(){
		return lambdaValue_;
	}
	/**
	 * Set only by resolve in the native-capture case; a non-null value makes toCode emit the
	 * lambda instead of a class instance.
	 */
	private LambdaValue lambdaValue_;
	public final boolean getNativeCapture(){
		return nativeCapture_;
	}
	/**
	 * Set in parse to true when any of the six target-generation flags is on; it decides both how
	 * "this" is handled in parse and whether resolve builds a lambda.
	 */
	private boolean nativeCapture_ = false;
	public final TokenList getParamTypeTokens(){
		return CheckProperty.isDefined(this, "paramTypeTokens", paramTypeTokens_);
	}
	/**
	 * One "any" token per parameter name, in order; resolve overwrites their text with the formal
	 * parameter types, which changes the class tokens that share these token objects.
	 */
	private TokenList paramTypeTokens_;
	public final Token getReturnTypeToken(){
		return CheckProperty.isDefined(this, "returnTypeToken", returnTypeToken_);
	}
	private Token returnTypeToken_;
	public final TokenList getRightBodyTokens(){
		return CheckProperty.isDefined(this, "rightBodyTokens", rightBodyTokens_);
	}
	/**
	 * Body of the call function as tokens, wrapped in "{ return ... ; }" when the source body is a
	 * bare expression.
	 */
	private TokenList rightBodyTokens_;
	/**
	 * Reports whether any token in the list is the "=>" symbol, with no regard to nesting depth.
	 */
	public boolean hasArrow(TokenList tokens){
		int token_count = tokens.length();
		for(int token_index = 0; token_index < token_count; token_index++){
			Token token = tokens.get(token_index);
			if(token.isSymbol("=>"))
				return true;
		}
		return false;
	}
	public Value parse(TokenList tokens){
		Compiler compiler = getCompiler();
		// The throw flag is cleared for the whole of parse, and the caller's value is put back
		// just before returning.
		boolean saveSomeExpressionThrows = compiler.getSomeExpressionThrows();
		compiler.setSomeExpressionThrows(false);
		Stack stack = compiler.getStack();
		TokenList leftTokens = TokenList.empty;
		TokenList rightTokens = TokenList.empty;
		int tokenCount = tokens.length();
		// Splits at the first "=>": "(a, b) => a + b" gives left "(a, b)" and right "a + b". With
		// no arrow both stay empty and the assertions below fail.
		for(int i = 0; i < tokenCount; i++){
			Token token = tokens.get(i);
			if(token.isSymbol("=>")){
				leftTokens = tokens.getRange(0, i);
				rightTokens = tokens.getRange(i + 1, tokenCount);
				break;
			}
		}
		com.sap.xscript.core.Assert.isTrue(leftTokens.length() != 0, "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xsc/ArrowCall.xs:34:9");
		com.sap.xscript.core.Assert.isTrue(rightTokens.length() != 0, "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xsc/ArrowCall.xs:35:9");
		setParamTypeTokens(new TokenList().withCompiler(compiler));
		setRightBodyTokens(new TokenList().withCompiler(compiler));
		Token left = leftTokens.get(0);
		Token right = rightTokens.get(0);
		// The first left token takes the location of the first right token, and that location
		// becomes this arrow value's own.
		left.setLocation(right.getLocation());
		setLocation(left.getLocation());
		ClassDef currentClass = NullableObject.getValue(compiler.getCompilingClass());
		// A per-class counter keeps names unique: the third arrow compiled in class Foo becomes
		// "Foo_arrow3".
		currentClass.setArrowCount(currentClass.getArrowCount() + 1);
		String afClassName = CharBuffer.join3(currentClass.getName(), "_arrow", IntFunction.toString(currentClass.getArrowCount()));
		TokenList classTokens = new TokenList().withCompiler(compiler);
		classTokens.add(newToken(left.getLocation(), "@", 9));
		classTokens.add(newToken(left.getLocation(), "internal", 4));
		classTokens.add(newToken(left.getLocation(), "class", 4));
		classTokens.add(newToken(left.getLocation(), afClassName, 4));
		classTokens.add(newToken(left.getLocation(), "{", 9));
		classTokens.add(newToken(left.getLocation(), "function", 4));
		classTokens.add(newToken(left.getLocation(), "call", 4));
		// A parenthesised left side keeps its own parentheses; a bare "x" gets them added, so both
		// forms yield "call(...)".
		boolean addParensOnLeft = leftTokens.get(0).isSymbol("(");
		if(!addParensOnLeft)
			classTokens.add(newToken(left.getLocation(), "(", 9));
		com.sap.xscript.data.StringSet paramNames = new com.sap.xscript.data.StringSet();
		int leftCount = leftTokens.length();
		for(int leftIndex = 0; leftIndex < leftCount; leftIndex++){
			Token leftToken = leftTokens.get(leftIndex);
			classTokens.add(leftToken);
			// Each name gets ": any" appended, so "(a, b)" becomes "(a: any, b: any)"; the names
			// go into paramNames so the capture scan below does not treat them as enclosing
			// locals.
			if(leftToken.isName()){
				classTokens.add(newToken(leftToken.getLocation(), ":", 9));
				Token paramTypeToken = newToken(leftToken.getLocation(), "any", 4);
				classTokens.add(paramTypeToken);
				getParamTypeTokens().add(paramTypeToken);
				paramNames.add(leftToken.getText());
			}
		}
		if(!addParensOnLeft)
			classTokens.add(newToken(left.getLocation(), ")", 9));
		classTokens.add(newToken(right.getLocation(), ":", 9));
		setReturnTypeToken(newToken(right.getLocation(), "any", 4));
		classTokens.add(getReturnTypeToken());
		// A bare-expression body "a + b" becomes "{ return a + b ; }"; a body that already starts
		// with "{" is copied as is.
		boolean addBracesOnRight = rightTokens.get(0).isSymbol("{");
		TokenList bodyTokens = getRightBodyTokens();
		if(!addBracesOnRight){
			bodyTokens.add(newToken(right.getLocation(), "{", 9));
			bodyTokens.add(newToken(right.getLocation(), "return", 4));
		}
		TokenList propTokens = new TokenList().withCompiler(compiler);
		TokenList newTokens = new TokenList().withCompiler(compiler);
		TokenList varTokens = new TokenList().withCompiler(compiler);
		setNativeCapture((((((compiler.getGenerateJava() || compiler.getGenerateCS()) || compiler.getGenerateJS()) || compiler.getGenerateOC()) || compiler.getGenerateSwift()) || compiler.getGenerateCPP()));
		setCaptureValues(new CodeParameterList().withContext(compiler, right.getLocation()));
		if(getNativeCapture() == false){
			// Without native capture, references to this go through the captured caller.
			stack.setAllowCapturedThis(true);
			int rightCount = rightTokens.length();
			for(int rightIndex = 0; rightIndex < rightCount; rightIndex++){
				Token rightToken = rightTokens.get(rightIndex);
				if(rightToken.isName()){
					String name = rightToken.getText();
					// The rename is done in place on the source tokens, so the copy and capture
					// scan below both see "_caller": "this.count" becomes "_caller.count".
					if(StringOperator.equal(name, "this"))
						rightToken.setText("_caller");
					else
						if(StringFunction.startsWith(name, "this."))
							rightToken.setText(CharBuffer.join2("_caller.", StringFunction.slice(name, 5)));
				}
			}
		}
		int bodyCount = rightTokens.length();
		// Copies each body token and captures the locals it uses: a name's base is its text before
		// the first ".", and a base that is neither a parameter nor already captured but is found
		// on the stack becomes a private property and a capture value. With parameter x and local
		// total, "total + x.size" adds "property total : T ;" and captures total once.
		for(int bodyIndex = 0; bodyIndex < bodyCount; bodyIndex++){
			Token bodyToken = rightTokens.get(bodyIndex);
			bodyTokens.add(bodyToken);
			if(bodyToken.isName()){
				String tokenText = bodyToken.getText();
				String baseName = StringFunction.beforeFirst(tokenText, ".");
				if(!paramNames.has(baseName)){
					LocalVariable local = stack.lookupVariable(baseName);
					if(local != null){
						// The "@ private" prefix is emitted once, before the first property only.
						if(propTokens.length() == 0){
							propTokens.add(newToken(right.getLocation(), "@", 9));
							propTokens.add(newToken(right.getLocation(), "private", 4));
						}
						propTokens.add(newToken(right.getLocation(), "property", 4));
						propTokens.add(newToken(right.getLocation(), baseName, 4));
						propTokens.add(newToken(right.getLocation(), ":", 9));
						propTokens.add(newToken(right.getLocation(), local.getType().getName(), 4));
						propTokens.add(newToken(right.getLocation(), ";", 9));
						// The caller is captured as a ThisValue of its type, so constructing the
						// class passes the enclosing object itself.
						if(StringOperator.equal(baseName, "_caller")){
							ThisValue thisValue = newThisValue(bodyToken.getLocation(), compiler, local.getType());
							getCaptureValues().addValue(thisValue);
						}
						else
							getCaptureValues().addValue(local);
						local.setReferenced(true);
						// Adding the base to paramNames stops a later use of the same local from
						// capturing it a second time.
						paramNames.add(baseName);
					}
				}
			}
		}
		// Builds the constructor "new (total: T, ...) { this.total = total; ... }", listing each
		// stack local in order of first use in the body; paramNames is cleared and reused as the
		// set of names already listed.
		if(propTokens.length() != 0){
			newTokens.add(newToken(right.getLocation(), "new", 4));
			newTokens.add(newToken(right.getLocation(), "(", 9));
			boolean first = true;
			paramNames.clear();
			int newCount = rightTokens.length();
			for(int newIndex = 0; newIndex < newCount; newIndex++){
				Token newToken = rightTokens.get(newIndex);
				if(newToken.isName()){
					String tokenText = newToken.getText();
					String varName = StringFunction.beforeFirst(tokenText, ".");
					if(!paramNames.has(varName)){
						LocalVariable paramLocal = stack.lookupVariable(varName);
						if(paramLocal != null){
							if(first)
								first = false;
							else
								newTokens.add(newToken(right.getLocation(), ",", 9));
							newTokens.add(newToken(right.getLocation(), varName, 4));
							newTokens.add(newToken(right.getLocation(), ":", 9));
							newTokens.add(newToken(right.getLocation(), paramLocal.getType().getName(), 4));
							paramNames.add(varName);
						}
					}
				}
			}
			newTokens.add(newToken(right.getLocation(), ")", 9));
			newTokens.add(newToken(right.getLocation(), "{", 9));
			paramNames.clear();
			int fieldCount = rightTokens.length();
			for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++){
				Token fieldToken = rightTokens.get(fieldIndex);
				if(fieldToken.isName()){
					String fieldText = fieldToken.getText();
					String fieldName = StringFunction.beforeFirst(fieldText, ".");
					if(!paramNames.has(fieldName)){
						LocalVariable fieldLocal = stack.lookupVariable(fieldName);
						if(fieldLocal != null){
							newTokens.add(newToken(right.getLocation(), CharBuffer.join2("this.", fieldName), 4));
							newTokens.add(newToken(right.getLocation(), "=", 9));
							newTokens.add(newToken(right.getLocation(), fieldName, 4));
							newTokens.add(newToken(right.getLocation(), ";", 9));
							// Each captured field also gets "let total = this.total ;", so the
							// body can keep using the original local name.
							varTokens.add(newToken(right.getLocation(), "let", 4));
							varTokens.add(newToken(right.getLocation(), fieldName, 4));
							varTokens.add(newToken(right.getLocation(), "=", 9));
							varTokens.add(newToken(right.getLocation(), CharBuffer.join2("this.", fieldName), 4));
							varTokens.add(newToken(right.getLocation(), ";", 9));
							paramNames.add(fieldName);
						}
					}
				}
			}
			newTokens.add(newToken(right.getLocation(), "}", 9));
			// Index 1 is just after the body's opening brace, whether synthetic or from the
			// source; only non-native targets get these copies.
			if(getNativeCapture() == false)
				bodyTokens.insertAll(1, varTokens);
		}
		// Reset unconditionally, since it may have been set above for non-native targets.
		stack.setAllowCapturedThis(false);
		if(!addBracesOnRight){
			bodyTokens.add(newToken(right.getLocation(), ";", 9));
			bodyTokens.add(newToken(right.getLocation(), "}", 9));
		}
		// Class layout: header and call signature, body, then the constructor and properties when
		// any local was captured, then the closing brace.
		classTokens.addAll(bodyTokens);
		if(propTokens.length() != 0){
			classTokens.addAll(newTokens);
			classTokens.addAll(propTokens);
		}
		classTokens.add(newToken(right.getLocation(), "}", 9));
		if(compiler.TRACE())
			compiler.trace(CharBuffer.join2("Arrow class: ", classTokens.spacedOut()));
		PackageDef pkg = NullableObject.getValue(compiler.getCompilingPackage());
		ScriptParser scriptParser = newScriptParser(compiler);
		TokenRange range = newTokenRange(0, classTokens.length());
		// TypeScript minification is off while the class is parsed and restored straight after.
		boolean saveMinifyTS = compiler.MINIFY_TS();
		compiler.setMINIFY_TS(false);
		ClassDef cls = scriptParser.parseClass(classTokens, range, "class", false, false);
		compiler.setMINIFY_TS(saveMinifyTS);
		// The new class is wired up here: marked internal and as an arrow, given its own
		// ClassType, and its property, function and parameter types resolved now, which at this
		// point read the "any" placeholders.
		cls.setMyPackage(pkg);
		cls.getAttributes().setInternal(true);
		cls.setArrow(true);
		cls.setType(newClassType(cls.getName(), cls));
		PropertyDefList properties = cls.getPropertyList();
		int propertyCount = properties.length();
		for(int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++){
			PropertyDef property = properties.get(propertyIndex);
			property.setType(compiler.resolveType(property.getTypeName(), property.getLocation()));
		}
		FunctionDefList functions = cls.getFunctionList();
		int functionCount = functions.length();
		for(int functionIndex = 0; functionIndex < functionCount; functionIndex++){
			FunctionDef f = functions.get(functionIndex);
			f.setMyClass(cls);
			f.setType(compiler.resolveType(f.getTypeName(), f.getLocation()));
			CodeParameterList parameters = f.getParameters();
			int parameterCount = parameters.length();
			for(int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++){
				CodeParameter parameter = parameters.get(parameterIndex);
				parameter.setType(compiler.resolveType(parameter.getTypeName(), parameter.getLocation()));
			}
		}
		// The call function is looked up by name among the functions of the parsed class.
		setCallFunction((NullableObject.getValue(cls.findFunction("call"))));
		getCallFunction().setUseJavaWrappers(true);
		cls.getType().setName(cls.getType().xsQualified());
		pkg.getClassList().add(cls);
		// Registered under four keys, the plain and qualified names each as is and with "$"
		// replaced by ".", so a lookup in either spelling finds the class.
		compiler.getClassMap().set(cls.getName(), cls);
		compiler.getClassMap().set((StringFunction.replaceAll(cls.getName(), "$", ".")), cls);
		compiler.getClassMap().set(cls.qualifiedName(), cls);
		compiler.getClassMap().set((StringFunction.replaceAll(cls.qualifiedName(), "$", ".")), cls);
		// The arrow's own type is VOID; resolve checks the expected type instead of this one.
		setType(Type.VOID);
		setArrowClass(cls);
		cls.setArrowParentClass(currentClass);
		compiler.setSomeExpressionThrows(saveSomeExpressionThrows);
		return this;
	}
	public void resolve(Type formal, boolean isReturn){
		Compiler compiler = getCompiler();
		Location location = getLocation();
		Stack stack = compiler.getStack();
		// The used-variable names are snapshotted after the frame is pushed and put back before it
		// is popped, so names used while resolving the body do not stay recorded.
		com.sap.xscript.data.StringSet restoreUsedVariables = new com.sap.xscript.data.StringSet();
		stack.pushFrame();
		com.sap.xscript.data.StringList varNames = stack.getUsedVariables().values();
		int varNameCount = varNames.length();
		for(int varNameIndex = 0; varNameIndex < varNameCount; varNameIndex++){
			String varName = varNames.get(varNameIndex);
			restoreUsedVariables.add(varName);
		}
		Type actual = getType();
		// A formal type that is not a function type is reported through
		// TypeConversion.incompatible.
		if(!formal.isFunction())
			TypeConversion.incompatible(compiler, location, formal, actual, isReturn);
		FunctionType functionType = formal.functionType();
		TypeList parameterTypes = functionType.getParameters();
		Type returnType = functionType.getResult();
		TokenList paramTypeTokens = getParamTypeTokens();
		Token returnTypeToken = getReturnTypeToken();
		// Parameter counts must agree: expecting (int, int) => bool for "x => ..." reports
		// wrongArrowArgumentCount with 2 and 1.
		if(paramTypeTokens.length() != parameterTypes.length())
			compiler.typeError((compiler.getErrorMessages().wrongArrowArgumentCount(parameterTypes.length(), paramTypeTokens.length())), location);
		ClassDef cls = NullableObject.getValue(getArrowClass());
		FunctionDef f = getCallFunction();
		f.setType(compiler.resolveType(f.getTypeName(), f.getLocation()));
		int n = f.getParameters().length();
		// Each call parameter must not clash with a visible local, takes the formal type at its
		// position, and writes that type's qualified name into its placeholder token, so "a: any"
		// now reads "a: int".
		for(int i = 0; i < n; i++){
			CodeParameter param = f.getParameters().get(i);
			LocalVariable alreadyDefined = stack.lookupVariable(param.getName());
			if(alreadyDefined != null)
				compiler.syntaxError((compiler.getErrorMessages().identifierAlreadyDefined(param.getName(), "a variable", alreadyDefined.getLocation().toString())), param.getLocation());
			param.setType(parameterTypes.get(i));
			paramTypeTokens.get(i).setText(param.getType().xsQualified());
		}
		f.setType(returnType);
		// Names a core ActionN or FunctionN interface from the parameter count and wrapper types:
		// two parameters with a result give Function2 with the two parameter wrappers and the
		// result wrapper as type arguments, while a void call with no parameters gives plain
		// "com.sap.xscript.core.Action0".
		if((compiler.getGenerateJava() && getNativeCapture() == false)){
			CharBuffer builder = new CharBuffer();
			builder.append("com.sap.xscript.core.");
			boolean isAction = (f.getType() == Type.VOID);
			builder.append((isAction ? "Action" : "Function"));
			builder.append(IntFunction.toString(n));
			if(((n != 0) || isAction == false)){
				builder.add('<');
				for(int j = 0; j < n; j++){
					CodeParameter parameter = f.getParameters().get(j);
					builder.append((j > 0 ? ", " : ""));
					builder.append(parameter.getType().javaWrapper());
				}
				if((f.getType() != Type.VOID)){
					builder.append((n > 0 ? ", " : ""));
					builder.append(f.getType().javaWrapper());
				}
				builder.add('>');
			}
			String intf = builder.toString();
			cls.getJavaInterfaces().add(intf);
		}
		returnTypeToken.setText(f.getType().xsQualified());
		// For natively capturing targets the class is not compiled; the body is parsed as a block
		// inside a lambda frame where each parameter is declared as a referenced parameter local,
		// and the result becomes the LambdaValue.
		if(getNativeCapture() == true){
			cls.setSkipCompile(true);
			stack.pushLambda(f);
			CodeParameterList paramList = f.getParameters();
			int paramCount = paramList.length();
			for(int paramIndex = 0; paramIndex < paramCount; paramIndex++){
				CodeParameter param = paramList.get(paramIndex);
				LocalVariable parameterVariable = newLocalVariable(true, true, param.getName(), param.getLocation(), param.getCompiler(), param.getType());
				stack.declare(parameterVariable);
			}
			TokenList bodyTokens = getRightBodyTokens();
			TokenRange bodyRange = newTokenRange(0, bodyTokens.length());
			StatementParser parser = newStatementParser(compiler);
			Block block = parser.parseBlock(bodyTokens, bodyRange);
			block.setPlainBlock(false);
			setLambdaValue(newLambdaValue(bodyTokens.get(0).getLocation(), block, functionType, compiler, f.getParameters()));
			stack.popLambda();
		}
		stack.setUsedVariables(restoreUsedVariables);
		stack.popFrame();
	}
	public final void setArrowClass(ClassDef value){
		arrowClass_ = value;
	}
	public final void setCallFunction(FunctionDef value){
		callFunction_ = value;
	}
	public final void setCaptureValues(CodeParameterList value){
		captureValues_ = value;
	}
	public final void setLambdaValue(LambdaValue value){
		lambdaValue_ = value;
	}
	public final void setNativeCapture(boolean value){
		nativeCapture_ = value;
	}
	public final void setParamTypeTokens(TokenList value){
		paramTypeTokens_ = value;
	}
	public final void setReturnTypeToken(Token value){
		returnTypeToken_ = value;
	}
	public final void setRightBodyTokens(TokenList value){
		rightBodyTokens_ = value;
	}
	@Override
	public String toCode(){
		LambdaValue lambda = getLambdaValue();
		if(lambda != null)
			return lambda.toCode();
		Compiler compiler = getCompiler();
		Location location = getLocation();
		ClassDef cls = NullableObject.getValue(getArrowClass());
		// Without a lambda, the code is a new instance of the arrow class with the capture values
		// as constructor arguments, in the order parse collected them.
		return cls.getType().newInstance(compiler, location, getCaptureValues()).toCode();
	}
	/**
	 * Builds a standalone token; the type code is passed through unchanged.
	 */
	private static Token newToken(Location location, String text, int type){
		Token token = new Token();
		token.setLocation(location);
		token.setText(text);
		token.setType(type);
		return token;
	}
	private static ThisValue newThisValue(Location location, Compiler compiler, Type type){
		ThisValue thisValue = new ThisValue();
		thisValue.setLocation(location);
		thisValue.setCompiler(compiler);
		thisValue.setType(type);
		return thisValue;
	}
	private static ScriptParser newScriptParser(Compiler compiler){
		ScriptParser scriptParser = new ScriptParser();
		scriptParser.setCompiler(compiler);
		return scriptParser;
	}
	private static TokenRange newTokenRange(int from, int to){
		TokenRange range = new TokenRange();
		range.setFrom(from);
		range.setTo(to);
		return range;
	}
	private static ClassType newClassType(String name, ClassDef definition){
		ClassType classType = new ClassType();
		classType.setName(name);
		classType.setDefinition(definition);
		return classType;
	}
	private static LocalVariable newLocalVariable(boolean parameter, boolean referenced, String name, Location location, Compiler compiler, Type type){
		LocalVariable local = new LocalVariable();
		local.setParameter(parameter);
		local.setReferenced(referenced);
		local.setName(name);
		local.setLocation(location);
		local.setCompiler(compiler);
		local.setType(type);
		return local;
	}
	private static StatementParser newStatementParser(Compiler compiler){
		StatementParser statementParser = new StatementParser();
		statementParser.setCompiler(compiler);
		return statementParser;
	}
	private static LambdaValue newLambdaValue(Location location, Block block, FunctionType functionType, Compiler compiler, CodeParameterList parameters){
		LambdaValue lambdaValue = new LambdaValue();
		lambdaValue.setLocation(location);
		lambdaValue.setBlock(block);
		lambdaValue.setFunctionType(functionType);
		lambdaValue.setCompiler(compiler);
		lambdaValue.setParameters(parameters);
		return lambdaValue;
	}
}
