/*
 * Renders one call of a method or function value, with its argument list, as C++, C#, Java,
 * JavaScript, Swift or Objective-C source. Each target emitter first runs coreCheckInExamples,
 * then picks a form. A FunctionValue callee is emitted as callee plus actuals. In the C#, Java,
 * JavaScript and Swift emitters, a static "share" call that converts to or from a generic list is
 * rewritten by that target's share helper. Also in those four, an instance call on a generic list
 * is turned into a static helper call that takes the list as its first argument. setMethod and
 * setParameters must run before any emitter, since their getters check that the values are
 * defined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.StringList;

/**
 * A call expression whose callee is held in method_ and whose arguments are held in parameters_;
 * its own type comes from Value.
 */
public class MethodCall extends Value {
	
	public static final String SHARE_NULLABLE = "shareNullable";
	
	/**
	 * Delegates to the callee, so a call can be auto-ignored exactly when its method value can.
	 */
	@Override
	public boolean canAutoIgnore() {
		return getMethod().canAutoIgnore();
	}
		
	/**
	 * True only when the target item type is nullable, the source item type is not, and the source
	 * class defines a function named "withNulls"; the share helpers then call withNulls first so
	 * the items become nullable before conversion. A source type with no class definition yields
	 * false.
	 */
	public boolean convertWithNulls(ClassType fromType, Type fromItemType, Type toItemType) {
		if(toItemType.isNullable() && !fromItemType.isNullable()) {
			ClassDef cls = fromType.getDefinition();
			if(cls != null) {
				return (cls.findFunction("withNulls") != null);
			}
		}
		return false;
	}
	
	/**
	 * Reports a call to a static function of a class in the "xscript.core" package made from a
	 * non-private method of an example class. It acts only while examples are generated and the
	 * warning or error flag is on. The call object must be a ClassObject, so instance calls are
	 * never checked. The run method, Assert and Ignore, classes named Nullable* or *Operator, and
	 * methods named from* are exempt.
	 */
	public static void coreCheckInExamples(MethodCall call, Compiler compiler, Location location) {
		if(
			compiler.getGenerateExamples() && 
			(compiler.getCoreInExamplesError() || compiler.getCoreInExamplesWarning())
		) {			
			MethodValue method = call.getMethod();	
			Value co = method.getCallObject();
			if(co instanceof ClassObject) {
				ClassObject classObject = (ClassObject )co;					
				ClassType calledClassType = classObject.getClassType();
				ClassDef calledClass = calledClassType.getDefinition();
				// Only the called class's package is tested; a null class definition skips the
				// check.
				if(calledClass != null && NullableString.hasValue(calledClass.getPackageName(), "xscript.core")) {
					ClassWriter cw = compiler.getWritingClass();
					MethodWriter mw = compiler.getWritingMethod();
					// There is nothing to attribute the call to unless both a class and a method
					// are being written.
					if(cw != null && mw != null) {
						ClassDef cls = cw.getDefinition();
						FunctionDef fun = mw.getDefinition();
						if(
							cls != null && fun != null &&
							cls.getAttributes().getExample() && 
							!fun.getAttributes().isPrivate() && 
							StringOperator.notEqual(fun.getName(), "run") && 
							StringOperator.notEqual(calledClass.getName(), "Assert") && 
							StringOperator.notEqual(calledClass.getName(), "Ignore") && 
							!StringFunction.startsWith(calledClass.getName(), "Nullable") && 
							!StringFunction.endsWith(calledClass.getName(), "Operator") && 
							!StringFunction.startsWith(method.getMethodName(), "from")
						) {
							// If both flags are set, the warning wins and no error is raised.
							if(compiler.getCoreInExamplesWarning()) {																					
								compiler.warning(
									compiler.getWarningMessages().usageOfCoreFunctionInExample(
										calledClass.getName(), method.getMethodName(), 
										cls.getName(), fun.getName()
									),
									location	
								);								
							}
							else {
								compiler.syntaxErrorCanContinue(
									compiler.getErrorMessages().usageOfCoreFunctionInExample(
										calledClass.getName(), method.getMethodName(), 
										cls.getName(), fun.getName()
									),
									location	
								);								
							}
						}
					}
				}				
			}
		}
	}

	@Override
	public String cppCode() {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		coreCheckInExamples(this, compiler, location);
		MethodValue method = getMethod();
		// Builds the parenthesized, comma-separated C++ argument list.
		CharBuffer paramsCode = new CharBuffer();
		String comma = "";
		paramsCode.add('(');
		// The first rest argument opens a braced list for the std::initializer_list formal; a
		// call with no rest arguments passes an empty one.
		boolean inRest = false;
		for (CodeParameter param : getParameters()) {
			param.setNoParens(true);
			// The comma is empty before the first argument, so no leading separator is written.
			paramsCode.append(comma);
			// A rest argument opens a brace, so the remaining actuals are passed as one braced
			// list.
			if (param.getRest()) {
				paramsCode.add('{');
				inRest = true;
			}
			paramsCode.append(param.cppCode());
			comma = ", ";
		}
		FunctionDef definition = method.getDefinition();
		// Closes the braced rest list after the last actual. If no rest actual was given but the
		// callee's last formal is a rest parameter, an empty "{}" is appended instead. For
		// example, a call with actual 1 to f(a, rest) gives "(1, {})", and a call with no actuals
		// to f(rest) gives "({})".
		if (inRest) paramsCode.add('}');
		else if (definition != null && definition.getParameters().length() != 0 && definition.getParameters().last().getRest()) paramsCode.append(CharBuffer.join2(comma, "{}"));
		paramsCode.add(')');
		// Both branches append the argument list directly to the callee code; the cast only
		// selects the FunctionValue rendering.
		if(method instanceof FunctionValue) {
			FunctionValue functionValue = (FunctionValue)method;
			return CharBuffer.join2(functionValue.cppCode(), paramsCode.toString());
		}
		return CharBuffer.join2(method.cppCode(), paramsCode.toString());
	}

	@Override
	public String csCode() {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		coreCheckInExamples(this, compiler, location);
		MethodValue method = getMethod();
		if(method instanceof FunctionValue) {
			FunctionValue functionValue = (FunctionValue)method;
			return CharBuffer.join2(functionValue.csCode(), getParameters().csActuals());
		}
		else {
			Value callObject = method.getCallObject();
			String methodName = method.getMethodName();
			// C# shareAs
			if(
				StringFunction.startsWith(methodName, "Share") && getParameters().length() == 1 && 
				getParameters().get(0).getType().isList() &&
				(callObject instanceof ClassObject)
			) {
				ClassObject classObject = (ClassObject)callObject;
				// Only conversions where the class or the argument is a generic list need the
				// converter; list-to-list shares between xscript classes fall through.
				if(classObject.getClassType().isGenericList() || getParameters().get(0).getType().isGenericList()) {
					return csShare(methodName, getParameters().get(0), classObject.getClassType());
				}
				// otherwise treated as an ordinary call
			}
			// An instance call on a generic list cannot be emitted as a member call. It is turned
			// into a static helper call whose first argument is the list, followed by the original
			// actuals. Constructors are excluded.
			if(
				callObject.getType().isGenericList() && 
				!method.isNew()
			) {
				CodeParameterList callParameters = new CodeParameterList().withContext(compiler, location);
				callParameters.addValue(method.getCallObject());
				callParameters.addAll(getParameters());					
				
				// A dotted method name names its own helper. "A.B.m" becomes method m on class
				// "SAP.XScript.Data.A.B", splitting at the last dot.
				if(StringFunction.includes(methodName, ".")) {						
					String beforeDot = StringFunction.beforeLast(methodName, ".");
					String afterDot = StringFunction.afterLast(methodName, ".");
					VerbatimClassType listFunction = createClassType(CharBuffer.join2("SAP.XScript.Data.", beforeDot));
					return listFunction.invoke(compiler, location, getType(), afterDot, callParameters).csCode();
				}
				else {
					// In example output, a one-argument "First" call (just the list) becomes plain
					// indexing, list[0].
					if(
						compiler.getGenerateExamples() && 
						callParameters.length() == 1 && 
						StringOperator.equal(methodName, "First")
					) {
						return CharBuffer.join2(callParameters.get(0).csCode(), "[0]");
					}
					else {
						VerbatimClassType listFunction = createClassType("SAP.XScript.Core.ListFunction");
						return listFunction.invoke(compiler, location, getType(), methodName, callParameters).csCode();
					}
				}
			}
			else {
				String methodCode = method.csCode();
				String paramsCode = getParameters().csActuals();
				return CharBuffer.join2(methodCode, paramsCode);
			}
		}
	}
	
	/**
	 * Emits C# that converts between an xscript list class and a generic list. toType is the class
	 * the share method was called on, and list is the argument. The item type names decide whether
	 * an element cast is needed.
	 */
	public String csShare(String shareMethod, Value list, ClassType toType) {
		Ignore.valueOf_string(shareMethod);
		Compiler compiler = getCompiler();
		Location location = getLocation();
		// Both item types and their C# names are captured up front; the branches below may replace
		// them as the list is rewrapped.
		ClassType fromType = list.getType().classType();		
		VerbatimClassType listConverter = createClassType("SAP.XScript.Core.ListConverter");
		Type fromItemType = fromType.getItemType();
		Type toItemType = toType.getItemType();
		String csFromItemType = fromType.getItemType().csName();
		String csToItemType = toType.getItemType().csName();
		if(toType.isGenericList()) {
			// A non-generic source is first adapted into a generic form. If withNulls is applied,
			// the source item type and its C# name become nullable to match.
			if(!fromType.isGenericList()) {
				if(convertWithNulls(fromType, fromItemType, toItemType)) {
					list = list.invoke0(Type.OBJECT, "WithNulls");
					fromItemType = fromItemType.makeNullable();
					csFromItemType = fromItemType.csName();
				}
				// Basic items are wrapped in a GenericList adapter named after the target item
				// type. An item type named x gives the suffix OfX, or OfNullableX when nullable.
				// Since the adapter already yields target items, the source name is set to the
				// target name so no cast follows.
				if(toItemType.isBasic()) {						
					VerbatimClassType csList = createClassType(
						CharBuffer.join5(
							"SAP.XScript.Core.GenericList<",
							toItemType.csName(),
							">.Of",
							toItemType.isNullable() ? "Nullable" : "",
							StringFunction.upperFirst(toItemType.notNullable().getName())
						)
					);
					list = createValue(
						location, 
						CharBuffer.join5(
							"new ", 
							csList.getName(),
							"(",
							list.csCode(),
							")"
						), 
						compiler,
						csList				
					);
					csFromItemType = csToItemType;
				}
				else {
					// Non-basic items need no wrapper; the same code is only retyped as IList of
					// the source item type.
					list = createValue(
						location, 
						list.csCode(),
						compiler,
						createType(CharBuffer.join3("System.Collections.Generic.IList<", csFromItemType, ">"))
					);
				}
			}
			// When the item names still differ, ConvertCast<from,to> casts each element; otherwise
			// Convert<to> just produces the generic list.
			if(StringOperator.notEqual(csFromItemType, csToItemType)) {
				return listConverter.invoke1(
					compiler, location, getType(), 
					CharBuffer.join6(
						"ConvertCast", "<", csFromItemType, 
						",", csToItemType, ">"
					), 
					list
				).csCode();
			}
			else {
				return listConverter.invoke1(
					compiler, location, getType(), 
					CharBuffer.join4("Convert", "<", csToItemType, ">"), 
					list
				).csCode();
			}
		}
		else {
			// From a generic list into a class, the class's From factory builds the result. A
			// nullable source feeding a non-nullable target widens the target item type and
			// switches to FromNullable.
			if(fromType.isGenericList()) {				
				String fromList = "From";
				if(fromItemType.isNullable() && !toItemType.isNullable()) {
					toItemType = toItemType.makeNullable();
					csToItemType = toItemType.csName();
					fromList = "FromNullable";
				}				
				// Basic generic items are wrapped and turned into an any-typed list by ToAnyList,
				// so their element type becomes object and a cast from object is needed.
				if(fromItemType.isBasic()) {												
					VerbatimClassType csList = createClassType(
						CharBuffer.join5(
							"SAP.XScript.Core.GenericList<",
							fromItemType.csName(),
							">.Of",
							fromItemType.isNullable() ? "Nullable" : "",
							StringFunction.upperFirst(fromItemType.notNullable().getName())
						)
					);
					list = createValue(
						location, 
						CharBuffer.join5(
							"new ", 
							csList.getName(),
							"(",
							list.csCode(),
							").ToAnyList()"
						), 
						compiler,
						csList				
					);
					csFromItemType = "object";
				}									
				if(StringOperator.notEqual(csFromItemType, csToItemType)) {
					list = listConverter.invoke1(
						compiler, location, getType(), 
						CharBuffer.join6(
							"ConvertCast", "<", csFromItemType, 
							",", csToItemType, ">"
						), 
						list
					);
				}
				// The factory is invoked on the target class with the possibly converted list.
				return toType.invoke1(
					compiler, location, toType, fromList, list
				).csCode();
			}
			else {
				// Reached only when neither side is a generic list; csCode calls this only when
				// one of them is.
				throw new UndefinedException();
			}
		}
	}

	public final boolean getHideStatic() {
		return hideStatic_;
	}

	public final boolean getLambdaCall() {
		return lambdaCall_;
	}

	/**
	 * Read through CheckProperty.isDefined under the name "method" rather than returned directly;
	 * parameters are handled the same way below.
	 */
	public final MethodValue getMethod() {
		return CheckProperty.isDefined(this, "method", method_);
	}

	public final CodeParameterList getParameters() {
		return CheckProperty.isDefined(this, "parameters", parameters_);
	}

	@Override
	public String javaCode() {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		coreCheckInExamples(this, compiler, location);
		MethodValue method = getMethod();
		if(method instanceof FunctionValue) {
			FunctionValue functionValue = (FunctionValue)method;
			// In Java, a function value is an object, so it is invoked through its call method.
			return CharBuffer.join3(functionValue.javaCode(), ".call", getParameters().javaActuals());
		}
		else {
			Value callObject = method.getCallObject();
			String methodName = method.getMethodName();
			// Java shareAs
			if(
				StringFunction.startsWith(methodName, "share") && getParameters().length() == 1 && 
				sharedList().getType().isList() &&
				(callObject instanceof ClassObject)
			) {
				ClassObject classObject = (ClassObject)callObject;
				if(classObject.getClassType().isGenericList() || sharedList().getType().isGenericList()) {
					return javaShare(methodName, sharedList(), classObject.getClassType());
				}
				// otherwise treated as an ordinary call
			}
			if(
				callObject.getType().isGenericList() && 
				!method.isNew()
			) {
				CodeParameterList callParameters = new CodeParameterList().withContext(compiler, location);
				callParameters.addValue(method.getCallObject());
				callParameters.addAll(getParameters());					
				
				if(StringFunction.includes(methodName, ".")) {						
					String beforeDot = StringFunction.beforeLast(methodName, ".");
					String afterDot = StringFunction.afterLast(methodName, ".");
					// Dotted helper names resolve under the com.sap.xscript.data package.
					VerbatimClassType listFunction = createClassType(CharBuffer.join2("com.sap.xscript.data.", beforeDot));
					return listFunction.invoke(compiler, location, getType(), afterDot, callParameters).javaCode();
				}
				else {
					// In example output, a one-argument "first" call becomes list.get(0).
					if(
						compiler.getGenerateExamples() && 
						callParameters.length() == 1 && 
						StringOperator.equal(methodName, "first")
					) {
						return CharBuffer.join2(callParameters.get(0).javaCode(), ".get(0)");
					}
					else {
						VerbatimClassType listFunction = createClassType("com.sap.xscript.core.ListFunction");
						return listFunction.invoke(compiler, location, getType(), methodName, callParameters).javaCode();
					}
				}
			}
			else {
				String methodCode = method.javaCode();
				String paramsCode = getParameters().javaActuals();
				return CharBuffer.join2(methodCode, paramsCode);
			}
		}
	}
	
	/**
	 * The list given to a share call, as it was before its conversion to the parameter's type.
	 */
	private Value sharedList() {
		// If the argument's value is a ChangeType wrapper, its inner value is returned; otherwise
		// the parameter itself is used.
		Value list = getParameters().get(0).getValue();
		return list instanceof ChangeType ? ((ChangeType)list).getValue() : getParameters().get(0);
	}

	/**
	 * The Java version of csShare. Item type names are taken from the nullable form of each item
	 * type, so two item types differing only in nullability produce the same name and need no
	 * element conversion.
	 */
	public String javaShare(String shareMethod, Value list, ClassType toType) {
		Ignore.valueOf_string(shareMethod);
		Compiler compiler = getCompiler();
		Location location = getLocation();
		ClassType fromType = list.getType().classType();	
		Type fromItemType = fromType.getItemType();
		Type toItemType = toType.getItemType();
		String javaFromItemType = fromType.getItemType().makeNullable().javaName();
		String javaToItemType = toType.getItemType().makeNullable().javaName();
		VerbatimClassType listConverter = createClassType("com.sap.xscript.core.ListConverter");
		if(toType.isGenericList()) {				
			if(!fromType.isGenericList()) {
				// withNulls changes only the items' nullability, which the nullable-based names
				// already ignore, so the names stay unchanged.
				if(convertWithNulls(fromType, fromItemType, toItemType)) {
					list = list.invoke0(Type.OBJECT, "withNulls");
				}				
				// Basic items use the GenericList.OfX adapter; unlike in C#, the adapter name has
				// no type argument. It yields target items, so the source name is aligned to the
				// target.
				if(toItemType.isBasic()) {					
					VerbatimClassType javaList = createClassType(
						CharBuffer.join2(
							"com.sap.xscript.core.GenericList.Of", 
							StringFunction.upperFirst(toItemType.notNullable().getName())
						)
					);						
					list = createValue(
						location, 
						CharBuffer.join5(
							"new ", 
							javaList.getName(),
							"(",
							list.javaCode(),
							")"
						), 
						compiler, 
						javaList
					);
					javaFromItemType = javaToItemType;
				}
				else {
					// Other xscript lists expose their generic view through toGeneric(), typed as
					// java.util.List of the source item.
					list = createValue(
						location, 
						CharBuffer.join2(
							list.javaCode(),
							".toGeneric()"
						), 
						compiler, 
						createType(CharBuffer.join3("java.util.List<", javaFromItemType, ">"))
					);
				}
			}
			// The method name "<from,to>convert" emits an explicit type-argument call such as
			// ListConverter.<A,B>convert(list).
			if(StringOperator.notEqual(javaFromItemType, javaToItemType)) {
				list = listConverter.invoke1(
					compiler, location, getType(), 
					CharBuffer.join5(
						"<", javaFromItemType, 
						",", javaToItemType, ">convert"
					), 
					list
				);				
			}
			// For a generic target, the (possibly converted) list expression is itself the result.
			return list.javaCode();
		}
		else {
			if(fromType.isGenericList()) {
				// Basic generic items are wrapped, made any-typed and converted back to a generic
				// list, so their element type becomes java.lang.Object.
				if(fromItemType.isBasic()) {						
					VerbatimClassType javaList = createClassType(
						CharBuffer.join2("com.sap.xscript.core.GenericList.Of", StringFunction.upperFirst(fromItemType.notNullable().getName()))
					);
					list = createValue(
						location, 
						CharBuffer.join5(
							"new ", 
							javaList.getName(),
							"(",
							list.javaCode(),
							").toAnyList().toGeneric()"
						), 
						compiler, 
						javaList
					);
					javaFromItemType = "java.lang.Object";
				}									
				if(StringOperator.notEqual(javaFromItemType, javaToItemType)) {
					list = listConverter.invoke1(
						compiler, location, getType(), 
						CharBuffer.join5(
							"<", javaFromItemType, 
							",", javaToItemType, ">convert"
						), 
						list
					);				
				}
				// The factory is chosen by the source's nullability alone: fromNullable for
				// nullable source items, otherwise from.
				return toType.invoke1(
					compiler, location, toType, (fromItemType.isNullable() ? "fromNullable" : "from"), list
				).javaCode();
			}
			else {
				throw new UndefinedException();
			}
		}
	}

	@Override
	public String jsCode() {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		coreCheckInExamples(this, compiler, location);
		MethodValue method = getMethod();
		if(method instanceof FunctionValue) {
			FunctionValue functionValue = (FunctionValue)method;
			return CharBuffer.join2(functionValue.jsCode(), getParameters().jsActuals());
		}
		else {
			Value callObject = method.getCallObject();
			String methodName = method.getMethodName();
			// JavaScript shareAs
			if(
				StringFunction.startsWith(methodName, "share") && getParameters().length() == 1 && 
				getParameters().get(0).getType().isList() &&
				(callObject instanceof ClassObject)
			) {
				ClassObject classObject = (ClassObject)callObject;
				if(classObject.getClassType().isGenericList() || getParameters().get(0).getType().isGenericList()) {
					return jsShare(methodName, getParameters().get(0), classObject.getClassType());
				}
				// otherwise treated as an ordinary call
			}
			// The same list rewriting as in C# and Java applies to JavaScript.
			if(callObject.getType().isGenericList()) {
				if(!method.isNew()) {
					CodeParameterList callParameters = new CodeParameterList().withContext(compiler, location);
					callParameters.addValue(method.getCallObject());
					callParameters.addAll(getParameters());					
				
					if(StringFunction.includes(methodName, ".")) {						
						String beforeDot = StringFunction.beforeLast(methodName, ".");
						String afterDot = StringFunction.afterLast(methodName, ".");
						// Dotted names use the text before the last dot as the helper class name,
						// with no package prefix.
						VerbatimClassType listFunction = createClassType(beforeDot);
						return listFunction.invoke(compiler, location, getType(), afterDot, callParameters).jsCode();
					}
					else {
						// In example output, a one-argument "first" call becomes list[0].
						if(
							compiler.getGenerateExamples() && 
							callParameters.length() == 1 && 
							StringOperator.equal(methodName, "first")
						) {
							return CharBuffer.join2(callParameters.get(0).jsCode(), "[0]");
						}
						else {
							VerbatimClassType arrayFunction = createClassType("ArrayFunction");
							return arrayFunction.invoke(compiler, location, getType(), methodName, callParameters).jsCode();
						}
					}
				}
				else {
					// A constructor of a generic list is emitted with its arguments dropped.
					getParameters().clear();
				}
			}
			String methodCode = method.jsCode();
			String paramsCode = getParameters().jsActuals();
			String code = CharBuffer.join2(methodCode, paramsCode);
			// An awaited call is wrapped in parentheses so the whole expression is kept together.
			if(method.getAwaited()) {
				code = CharBuffer.join3("(", code, ")");
			}
			return code;
		}
	}
	
	/**
	 * The JavaScript version of csShare. The result is TypeScript-typed array code, and element
	 * conversion is done only by a type assertion, not at run time.
	 */
	public String jsShare(String shareMethod, Value list, ClassType toType) {
		Ignore.valueOf_string(shareMethod);
		Compiler compiler = getCompiler();
		Location location = getLocation();
		ClassType fromType = list.getType().classType();			
		Type fromItemType = fromType.getItemType();		
		Type toItemType = toType.getItemType();
		String jsFromItemType = fromItemType.jsName();
		String jsToItemType = toItemType.jsName();
		if(toType.isGenericList()) {				
			if(!fromType.isGenericList()) {
				if(convertWithNulls(fromType, fromItemType, toItemType)) {
					list = list.invoke0(Type.OBJECT, "withNulls");
				}
				// Non-generic sources become arrays through toArray(), typed Array of the source
				// item.
				list = createValue(
					location, 
					CharBuffer.join2(
						list.jsCode(),
						".toArray()"
					), 
					compiler, createType(CharBuffer.join3("Array<", jsFromItemType, ">"))
				);
			}
			// Differing item names are bridged with "as unknown as Array<to>", since a direct
			// assertion between unrelated array types is rejected.
			if(StringOperator.notEqual(jsFromItemType, jsToItemType)) {
				return CharBuffer.join5(
					"(", list.jsCode(),
					" as unknown as Array<", jsToItemType, ">)"
				);				
			}
			else {
				return list.jsCode();
			}
		}
		else {
			if(fromType.isGenericList()) {	
				String fromArray = "fromArray";
				// A nullable source feeding a non-nullable target widens the target item type and
				// calls fromNullable instead of fromArray.
				if(fromItemType.isNullable() && !toItemType.isNullable()) {
					toItemType = toItemType.makeNullable();
					jsToItemType = toItemType.jsName();
					fromArray = "fromNullable";
				}							
				if(StringOperator.notEqual(jsFromItemType, jsToItemType)) {
					VerbatimType target = createType(CharBuffer.join3("Array<", jsToItemType, ">"));					
					VerbatimType unknown = createType("unknown");
					// Casting through unknown first gives the same double assertion as above.
					list = list.simpleCast(unknown).simpleCast(target);
				}				
				return toType.invoke1(
					compiler, location, toType, fromArray, list
				).jsCode();
			}
			else {
				throw new UndefinedException();
			}
		}
	}

	@Override
	public String ocCode() {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		coreCheckInExamples(this, compiler, location);
		MethodValue method = getMethod();
		// A function value is called as callee plus comma-separated actuals, as is a lambda call
		// below.
		if(method instanceof FunctionValue) {
			FunctionValue functionValue = (FunctionValue)method;
			return CharBuffer.join2(functionValue.ocCode(), getParameters().ocActualsWithComma());
		}
		else {
			String methodCode = method.ocCode();
			if(getLambdaCall()) {
				String paramsCode = getParameters().ocActualsWithComma();
				return CharBuffer.join2(StringFunction.trim(methodCode), paramsCode);
			}
			else {
				// An ordinary Objective-C call becomes a message send, "[receiver selector:args]",
				// with colon-separated actuals.
				String paramsCode = getParameters().ocActualsWithColon();
				return CharBuffer.join4("[", methodCode, paramsCode, "]");
			}
		}		
	}

	public final void setHideStatic(boolean value) {
		hideStatic_ = value;
	}

	public final void setLambdaCall(boolean value) {
		lambdaCall_ = value;
	}

	public final void setMethod(MethodValue value) {
		method_ = value;
	}

	public final void setParameters(CodeParameterList value) {
		parameters_ = value;
	}

	@Override
	public String swiftCode() {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		coreCheckInExamples(this, compiler, location);
		MethodValue method = getMethod();
		if(method instanceof FunctionValue) {
			FunctionValue functionValue = (FunctionValue)method;
			return CharBuffer.join2(functionValue.swiftCode(), getParameters().swiftActuals());
		}
		else {
			Value callObject = method.getCallObject();
			String methodName = method.getMethodName();
			// Swift shareAs
			if(
				StringFunction.startsWith(methodName, "share") && getParameters().length() == 1 && 
				getParameters().get(0).getType().isList() &&
				(callObject instanceof ClassObject)
			) {
				ClassObject classObject = (ClassObject)callObject;
				if(classObject.getClassType().isGenericList() || getParameters().get(0).getType().isGenericList()) {
					return swiftShare(methodName, getParameters().get(0), classObject.getClassType());
				}
				// otherwise treated as an ordinary call
			}
			// The same list rewriting applies to Swift, with an extra step for mutating methods.
			if(callObject.getType().isGenericList()) {
				if(!method.isNew()) {
					CodeParameterList callParameters = new CodeParameterList().withContext(compiler, location);
					Value array = method.getCallObject();
					// These methods change the array in place, so the array is passed with "&" as
					// an inout argument. Its type and context are copied from the original call
					// object.
					if(
						StringFunction.startsWith(methodName, "append") ||
						StringOperator.equal(methodName, "clear") ||
						StringFunction.startsWith(methodName, "insert") ||
						StringFunction.startsWith(methodName, "remove") ||
						StringOperator.equal(methodName, "reverse") ||
						StringOperator.equal(methodName, "sort")
					) {
						array = createValueWithType(
							CharBuffer.join2("&", array.swiftCode()),
							array.getType()
						).withContext(array);
					}
					callParameters.addValue(array);
					callParameters.addAll(getParameters());					
				
					if(StringFunction.includes(methodName, ".")) {						
						String beforeDot = StringFunction.beforeLast(methodName, ".");
						String afterDot = StringFunction.afterLast(methodName, ".");
						VerbatimClassType arrayFunction = createClassType(beforeDot);
						return arrayFunction.invoke(compiler, location, getType(), afterDot, callParameters).swiftCode();
					}
					else {
						// In example output, a one-argument "first" or "last" call becomes the
						// array's optional property, force-unwrapped with "!".
						if(
							compiler.getGenerateExamples() && 
							callParameters.length() == 1 && 
							(StringOperator.equal(methodName, "first") || StringOperator.equal(methodName, "last"))
						) {
							return CharBuffer.join4(callParameters.get(0).swiftCode(), ".", methodName, "!");
						}
						else {
							// Unlike the other targets, the Swift helper class is resolved through
							// the compiler's data classes rather than by a plain name.
							ClassType arrayFunction = compiler.dataClassType("ArrayFunction", location);
							return arrayFunction.invoke(compiler, location, getType(), methodName, callParameters).swiftCode();
						}
					}
				}
				else {
					getParameters().clear();
				}
			}
			String methodCode = method.swiftCode();
			CodeParameterList parameters = getParameters();
			String paramsCode = parameters.swiftActuals();
			// Constructors and super.init drop the "value:" label from the first argument.
			// slice(paramsCode, 8) removes the 8 characters "(value: ", and "(" is restored. For
			// example, "(value: x)" becomes "(x)".
			if(StringFunction.startsWith(paramsCode, "(value: ")) {
				if(
					method.isNew() ||
					StringOperator.equal(methodCode, "super.init")
				) {
					paramsCode = CharBuffer.join2("(", StringFunction.slice(paramsCode, 8));
				}											
			}		
			return CharBuffer.join2(methodCode, paramsCode);
		}
	}
	
	/**
	 * The Swift version of csShare. Conversions go through ArrayConverter.convert, which takes the
	 * source array and an empty array of the target type.
	 */
	public String swiftShare(String shareMethod, Value list, ClassType toType) {
		Ignore.valueOf_string(shareMethod);
		Compiler compiler = getCompiler();
		Location location = getLocation();
		ClassType fromType = list.getType().classType();	
		Type fromItemType = fromType.getItemType();
		Type toItemType = toType.getItemType();
		String swiftFromItemType = fromItemType.swiftName();
		String swiftToItemType = toItemType.swiftName();
		VerbatimClassType arrayConverter = createClassType("ArrayConverter");
		if(toType.isGenericList()) {				
			if(!fromType.isGenericList()) {
				if(convertWithNulls(fromType, fromItemType, toItemType)) {
					list = list.invoke0(Type.OBJECT, "withNulls");
				}
				// Non-generic sources become Swift arrays through toArray(), typed Array of the
				// source item.
				list = createValue(
					location, 
					CharBuffer.join2(
						list.swiftCode(),
						".toArray()"
					), 
					compiler, createType(CharBuffer.join3("Array<", swiftFromItemType, ">"))
				);
			}
			if(StringOperator.notEqual(swiftFromItemType, swiftToItemType)) {
				// An empty "Array<to>()" value is passed only so convert can see the target
				// element type.
				Value target = createValueWithType(
					CharBuffer.join3("Array<", swiftToItemType, ">()"),
					toType
				).withContext(this);					
				return arrayConverter.invoke2(
					compiler, location, getType(), 
					"convert", list, target
				).swiftCode();				
			}
			else {
				return list.swiftCode();
			}
		}
		else {
			if(fromType.isGenericList()) {	
				String fromArray = "fromArray";
				// A nullable source feeding a non-nullable target widens the target item type and
				// calls fromOptional instead of fromArray.
				if(fromItemType.isNullable() && !toItemType.isNullable()) {
					toItemType = toItemType.makeNullable();
					swiftToItemType = toItemType.swiftName();
					fromArray = "fromOptional";
				}							
				if(StringOperator.notEqual(swiftFromItemType, swiftToItemType)) {
					Value target = createValueWithType(
						CharBuffer.join3("Array<", swiftToItemType, ">()"),
						Type.OBJECT
					).withContext(this);					
					list = arrayConverter.invoke2(
						compiler, location, getType(), 
						"convert", list, target
					);		
				}				
				return toType.invoke1(
					compiler, location, toType, fromArray, list
				).swiftCode();
			}
			else {
				throw new UndefinedException();
			}
		}
	}

	/**
	 * Sets Swift argument labels on the parameter list and returns this, so it can be chained
	 * while building a call.
	 */
	public MethodCall withSwiftLabels(StringList labels) {
		Ignore.valueOf_any(getParameters().withSwiftLabels(labels));
		return this;
	}

	private boolean hideStatic_ = false;
	/**
	 * When true, ocCode emits a plain call with comma-separated arguments instead of a message
	 * send.
	 */
	private boolean lambdaCall_ = false;
	private MethodValue method_;
	private CodeParameterList parameters_;
	
	
	/**
	 * The helpers below build verbatim types and values whose text is emitted as given, without
	 * resolving names.
	 */
	private static VerbatimClassType createClassType(String name) {
		VerbatimClassType result = new VerbatimClassType();
		result.setName(name);
		return result;
	}

	private static VerbatimValue createValue(Location location, String text, Compiler compiler, Type type) {
		VerbatimValue result = new VerbatimValue();
		result.setLocation(location);
		result.setText(text);
		result.setCompiler(compiler);
		result.setType(type);
		return result;
	}

	private static VerbatimType createType(String name) {
		VerbatimType result = new VerbatimType();
		result.setName(name);
		return result;
	}

	/**
	 * Leaves location and compiler unset; callers attach them with withContext.
	 */
	private static VerbatimValue createValueWithType(String text, Type type) {
		VerbatimValue result = new VerbatimValue();
		result.setText(text);
		result.setType(type);
		return result;
	}

}
