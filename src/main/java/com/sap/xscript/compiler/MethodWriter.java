/*
 * Turns one method's description (flags, parameters, return type and body block) into source text
 * for the targets handled by writeJS, writeCPP, writeCS, writeSwift, writeOC and writeJava.
 * write() registers this writer on the compiler as the method being written, dispatches on the
 * writer's language, and clears the registration afterwards. Each target writer prints a signature
 * built by its access helper, then calls checkBody, which completes the body once: it adds a
 * default super call, a location comment and a rest-parameter copy. The body is then written
 * inside nested begin/end blocks for mutexes, locks, trace calls and async wrappers. A getter
 * writer can carry a linked setter writer, whose code C# and Swift append inside the getter's
 * property block.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.StringList;

public class MethodWriter extends CodeWriter {
	/**
	 * Lines written verbatim before the signature by writeCS, writeJava, writeJS and writeSwift;
	 * starts as the shared StringList.empty instance.
	 */
	private StringList annotations_ = StringList.empty;
	private String atomicLock_;
	private boolean autoRelease_ = false;
	private Block body_;
	private boolean catchAll_ = false;
	/**
	 * Set at the end of checkBody. Every writer pass calls checkBody, and the flag keeps the super
	 * call, location comment and rest copy from being inserted more than once.
	 */
	private boolean checkBodyDone_ = false;
	private boolean csAsync_ = false;
	/**
	 * When non-null, csAccess returns this text instead of computing modifiers. An empty string
	 * yields no modifiers at all, not a lone space.
	 */
	private String csModifiers_;
	private FunctionDef definition_;
	private String docText_ = "";
	private boolean finalVarInExamplesOK_ = false;
	private boolean getterMethod_ = false;
	private boolean inInterface_ = false;
	/**
	 * Ignored for static methods; each writer tests it together with !isStatic().
	 */
	private boolean instanceLock_ = false;
	private boolean isAbstract_ = false;
	private boolean isConstructor_ = false;
	private boolean isConvenience_ = false;
	private boolean isFinal_ = false;
	private boolean isInline_ = false;
	private boolean isInternal_ = false;
	private FunctionDef isOverloadFor_;
	private boolean isOverride_ = false;
	private boolean isPrivate_ = false;
	private boolean isProperty_ = false;
	private boolean isReadonly_ = false;
	private boolean isReplacement_ = false;
	private boolean isStatic_ = false;
	/**
	 * Executor call text placed in front of Java async wrappers. setAsyncAttributes stores null
	 * when Java async is off, which writeJava treats as "no async passes".
	 */
	private String javaAsync_;
	private boolean javaWrappers_ = false;
	private boolean jsAsync_ = false;
	/**
	 * Setter writer whose output C# and Swift append inside this getter's property block. In a
	 * Swift protocol it also turns "{ get }" into "{ get set }".
	 */
	private MethodWriter linkToSetter_;
	public String optionalMutex;
	private boolean mayThrow_ = false;
	private String name_ = "";
	/**
	 * write() hands this to the compiler through setNoThrowsCaller; in Swift it drops " throws"
	 * from the signature.
	 */
	private boolean noThrows_ = false;
	private CodeParameterList parameters_;
	private ClassWriter parent_;
	private boolean restOverload_ = false;
	private Type returnType_;
	private boolean setterMethod_ = false;
	/**
	 * Locks on the class object: typeof(C) in C#, C.class in Java, [C class] in Objective-C,
	 * C.self in Swift.
	 */
	private boolean staticLock_ = false;
	/**
	 * C# only: the emitted name becomes "static_" + name, and the async wrapper calls that same
	 * prefixed name.
	 */
	private boolean staticPrefix_ = false;
	private boolean syncInternal_ = false;
	/**
	 * Statement text written at the head of the Swift async pass body; null when Swift async is
	 * off, which leaves Swift output with one pass.
	 */
	private String swiftAsync_;
	/**
	 * When non-null, the body is wrapped in traceIn/traceOut calls on the compiler's debug
	 * console, with traceEx or assert error reporting on failure. C#, Java, Objective-C and Swift
	 * skip this when generating examples; JS does not check that flag.
	 */
	private String traceName_;
	private boolean weakReference_ = false;

	/**
	 * Adds the Swift helper declaration "var <p>_utf16v = XSUTF16V(<p>);" for each String
	 * parameter marked index-or-count. Each declaration goes to position 0, ahead of whatever
	 * checkBody put there. With several such parameters the later ones end up first, e.g.
	 * parameters a then b give b's line above a's.
	 */
	public void addHelpers() {
		Compiler compiler = getCompiler();
		Block body = getBody();
		// writeSwift calls this after checkBody, which always sets a body, so the null case only
		// matters for other callers; for them nothing is added.
		if (body != null) {
			CodeParameterList parameterList = getParameters();
			int parameterCount = parameterList.length();
			for (int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++) {
				CodeParameter parameter = parameterList.get(parameterIndex);
				if ((parameter.getType() == Type.STRING && parameter.getIndexOrCount())) {
					// Uses the compiler's target name so the helper name matches the parameter as
					// it is spelled in Swift output.
					String helperVar = compiler.targetVar(parameter.getName());
					VerbatimCode declareVar = new VerbatimCode();
					declareVar.setLocation(body.getLocation());
					declareVar.setLanguage("swift");
					declareVar.setText(CharBuffer.join5("var ", helperVar, "_utf16v = XSUTF16V(", helperVar, ");"));
					declareVar.setCompiler(compiler);
					body.getStatements().insertAt(0, declareVar);
				}
			}
		}
	}

	/**
	 * Each insertion below goes to index 0, so later steps land in front of earlier ones. For a JS
	 * constructor with a rest parameter and a location, the final order is: rest copy, location
	 * comment, super call, original statements, then the exception name line that is appended at
	 * the end.
	 */
	public void checkBody() {
		// Makes the method idempotent: writers call it on every pass, including the second C# pass
		// and the async Java and Swift passes.
		if (getCheckBodyDone()) return;
		Compiler compiler = getCompiler();
		Location location = getLocation();
		// Synthesized nodes need some location even when the method itself has none.
		Location blockLocation = location != null ? location : Compiler.INTERNAL_LOCATION;
		Block body = getBody();
		// A method declared without a body gets an empty block, so later steps and the writers can
		// always call getBody() and insert statements.
		if (body == null) {
			body = new Block();
			body.setLocation(blockLocation);
			StatementList statements = new StatementList();
			body.setStatements(statements);
			body.setCompiler(compiler);
			setBody(body);
		}
		String superName = getParent().getSuperName();
		ClassType superType = getParent().getClassType().getSuperType();
		// The JS part applies only to constructors of a class that names a superclass or has a
		// super type. Classes without one get no super() call.
		if (isConstructor() && (superName != null || superType != null)
			) {

			if (compiler.getGenerateJS()) {
				boolean hasSuperCall = false;
				StatementList statements = body.getStatements();
				int statementCount = statements.length();
				// Only top-level expression statements are checked: a call whose target is a
				// SuperValue counts as an explicit super call, wherever it sits in the list, and
				// nested calls are not found.
				for (int statementIndex = 0; statementIndex < statementCount; statementIndex++) {
					Statement statement = statements.get(statementIndex);
					if (statement instanceof ValueStatement) {
						ValueStatement valueStatement = (ValueStatement)statement;
						Value value = valueStatement.getValue();
						if (value instanceof MethodCall) {
							MethodCall methodCall = (MethodCall)value;
							MethodValue method = methodCall.getMethod();
							if (method.getCallObject() instanceof SuperValue) {
								hasSuperCall = true;
								break;
							}
						}
					}
				}
				if (!hasSuperCall) {
					// Builds super() as a MethodCall on a MethodValue with an empty method name
					// and no arguments. csBase recognises the same empty-name shape as a
					// constructor chaining call.
					SuperValue superValue = new SuperValue();
					superValue.setLocation(blockLocation);
					superValue.setCompiler(compiler);
					superValue.setType(Type.OBJECT);
					MethodValue superMethod = new MethodValue();
					superMethod.setCallObject(superValue);
					superMethod.setMethodName("");
					superMethod.setLocation(blockLocation);
					superMethod.setCompiler(compiler);
					MethodCall superCall = new MethodCall();
					superCall.setMethod(superMethod);
					superCall.setLocation(blockLocation);
					superCall.setCompiler(compiler);
					superCall.setType(Type.VOID);
					superCall.setParameters(new CodeParameterList().withContext(compiler, blockLocation));
					ValueStatement superStatement = new ValueStatement();
					superStatement.setLocation(blockLocation);
					superStatement.setCompiler(compiler);
					superStatement.setValue(superCall);
					body.getStatements().insertAt(0, superStatement);
				}

				// Exception subclasses also set this.name to the class name. It is appended at the
				// end so it runs after the super call, which comes first.
				if (getParent().isException()) {
					VerbatimCode setName = new VerbatimCode();
					setName.setLocation(blockLocation);
					setName.setLanguage("js");
					setName.setText(CharBuffer.join3("this.name = ", StringLiteral.jsQuoteDouble(getParent().getName()), ";"));
					setName.setCompiler(compiler);
					body.getStatements().add(setName);
				}
			}
		}

		// The Swift rule is independent of superName: every constructor gets a super call unless
		// its class is named ObjectBase or ErrorBase.
		if (isConstructor()
			&& compiler.getGenerateSwift()
			&& StringOperator.notEqual(getParent().getName(), "ObjectBase")
			&& StringOperator.notEqual(getParent().getName(), "ErrorBase")
			)
		{
			boolean hasSuperCall = false;
			StatementList statements = body.getStatements();
			int statementCount = statements.length();
			for (int statementIndex = 0; statementIndex < statementCount; statementIndex++) {
				Statement statement = statements.get(statementIndex);
				if (statement instanceof ValueStatement) {
					ValueStatement valueStatement = (ValueStatement)statement;
					Value value = valueStatement.getValue();
					if (value instanceof MethodCall) {
						MethodCall methodCall = (MethodCall)value;
						MethodValue method = methodCall.getMethod();
						if (method.getCallObject() instanceof SuperValue) {
							hasSuperCall = true;
							break;
						}
					}
				}
				else
				if (statement instanceof VerbatimCode) {
					VerbatimCode verbatim = (VerbatimCode)statement;
					if (StringOperator.equal(verbatim.getLanguage(), "swift")) {
						if (StringFunction.includes(verbatim.getText(), "super.init(")) {
							hasSuperCall = true;
							break;
						}
					}
				}
			}
			if (!hasSuperCall) {
				SuperValue superValue = new SuperValue();
				superValue.setLocation(blockLocation);
				superValue.setCompiler(compiler);
				superValue.setType(Type.OBJECT);
				MethodValue superMethod = new MethodValue();
				superMethod.setCallObject(superValue);
				superMethod.setMethodName("");
				superMethod.setLocation(blockLocation);
				superMethod.setCompiler(compiler);
				MethodCall superCall = new MethodCall();
				superCall.setMethod(superMethod);
				superCall.setLocation(blockLocation);
				superCall.setCompiler(compiler);
				superCall.setType(Type.VOID);
				superCall.setParameters(new CodeParameterList().withContext(compiler, blockLocation));
				ValueStatement superStatement = new ValueStatement();
				// Unlike the JS version, the Swift super call is marked as not throwing.
				superStatement.setNoThrows(true);
				superStatement.setLocation(blockLocation);
				superStatement.setCompiler(compiler);
				superStatement.setValue(superCall);
				body.getStatements().insertAt(0, superStatement);
			}
		}

		// Debug comments are omitted for example output and when the compiler disables them.
		// Backslashes become forward slashes, so a location text "src\a.xs" is written as "#
		// src/a.xs".
		if (location != null && !compiler.getGenerateExamples() && !compiler.getNoDebugComments()) {
			String locText = StringFunction.replaceAll(location.toString(), "\\", "/");
			CommentStatement comment = new CommentStatement();
			comment.setLocation(location);
			comment.setText(CharBuffer.join2("# ", locText));
			comment.setCompiler(compiler);
			body.getStatements().insertAt(0, comment);
		}
		// Only the first rest parameter is copied; the search stops at the first match.
		CodeParameter restParam = null;
		CodeParameterList paramList = getParameters();
		int paramCount = paramList.length();
		for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
			CodeParameter param = paramList.get(paramIndex);
			if (param.getRest()) {
				restParam = param;
				break;
			}
		}
		if (restParam != null) {
			VerbatimCode setRest = restInit(restParam);
			body.getStatements().insertAt(0, setRest);
		}
		setCheckBodyDone(true);
	}

	/**
	 * C++ has only public and private here; an internal member is public, as the C++
	 * documentation shows it. Methods that C# makes virtual, and abstract and override methods,
	 * are virtual.
	 */
	public String cppAccess() {
		CharBuffer access = new CharBuffer();
		ClassWriter parent = getParent();
		// There is no separate internal section here: anything not private goes under "public: ".
		if (isPrivate()) {
			access.append("private: ");
		} else {
			access.append("public: ");
		}
		// Static excludes virtual, and constructors are never virtual. A public, non-final,
		// non-replacement method in a non-final class gives "public: virtual ".
		if (isStatic()) {
			access.append("static ");
		} else if (!isConstructor() && (isAbstract() || isOverride() || (!isPrivate() && !isReplacement() && !isFinal() && !parent.isFinal()))) {
			access.append("virtual ");
		}
		return access.toString();
	}

	/**
	 * The declaration in the class's header, e.g. "public: virtual xs_string_ptr shout(const
	 * xs_string_ptr& text);". An abstract method is pure virtual.
	 */
	public String cppDeclaration() {
		String cppClass = targetClass(getParent().getName());
		// Only the last dotted segment is the C++ class name inside its header, e.g. "a.b.Widget"
		// becomes "Widget".
		if (StringFunction.includes(cppClass, ".")) cppClass = StringFunction.afterLast(cppClass, ".");
		String semi = isAbstract() ? " = 0;" : ";";
		if (isConstructor()) {
			return CharBuffer.join4(cppAccess(), cppClass, cppFormals(), semi);
		}
		return CharBuffer.join6(cppAccess(), getReturnType().cppName(), " ", getName(), cppFormals(), semi);
	}

	public String cppFormals() {
		return getParameters().cppFormals();
	}

	/**
	 * Modifiers are built in three groups: an override/new keyword, then visibility, then
	 * abstract, static or virtual. A public override in a non-final class yields "override public
	 * ".
	 */
	public String csAccess() {
		String modifiers = getCsModifiers();
		if (modifiers != null) {
			return modifiers.length() == 0 ? "" : CharBuffer.join2(modifiers, " ");
		}

		CharBuffer access = new CharBuffer();
		ClassWriter parent = getParent();

		if (isOverride() && !isPrivate()) {
			// A static override, or any override in a parent that is an exception base, is emitted
			// with "new" rather than "override".
			if (isStatic() || parent.isExceptionBase()) {
				access.append("new ");
			} else {
				access.append("override ");
			}
		}

		// Interface members get no visibility and none of the modifiers in the next group.
		if (!getInInterface()) {
			if (isPrivate()) {
				access.append("private ");
			} else if (!isInternal()) {
				access.append("public ");
			} else {
				access.append("internal ");
			}
		}

		if (!getInInterface()) {
			if (isAbstract()) {
				access.append("abstract ");
			} else if (isStatic()) {
				access.append("static ");
			} else if (!isConstructor() && !isOverride() && !isPrivate() && !isReplacement() && !isFinal() && !parent.isFinal()) {
				access.append("virtual ");
			}
		}

		return access.toString();
	}

	/**
	 * Moves a leading constructor chaining call out of the body and onto a ": ..." initializer
	 * line after the signature. It must run after checkBody, so that an inserted super call is
	 * seen, and before the body is written, so the call is not emitted twice.
	 */
	public void csBase() {
		StatementList statements = getBody().getStatements();
		int index = -1;
		int firstCount = statements.length();
		int firstIndex = 0;
		// Comment statements are skipped; scanning stops at the first other statement, whether or
		// not it is a chaining call.
		for (;; firstIndex++) {
			if (firstIndex >= firstCount) break;
			Statement statement = statements.get(firstIndex);
			index++;
			if (statement instanceof CommentStatement) continue;
			if (statement instanceof ValueStatement) {
				ValueStatement valueStatement = (ValueStatement)statement;
				Value value = valueStatement.getValue();
				if (value instanceof MethodCall) {
					MethodCall methodCall = (MethodCall)value;
					MethodValue method = methodCall.getMethod();
					String methodName = method.getMethodName();
					// A call with an empty method name on this or super is the constructor-call
					// shape that checkBody also builds.
					if (methodName.length() == 0) {
						Value callObject = method.getCallObject();
						if (callObject instanceof ThisValue || callObject instanceof SuperValue) {
							// The statement is rendered into a child writer and cut at its last
							// ";". If the child writes "X(a);", the line becomes "    : X(a)", and
							// the statement is then removed from the body.
							CodeWriter child = getChild();
							valueStatement.write(child);
							writeln(CharBuffer.join2("    : ", StringFunction.beforeLast(child.getCode(), ";")));
							statements.removeAt(index);
						}
					}
				}
			}
			break;
		}
	}

	public String fixJavaTypeNullabilityAnnotation(String type) {
		if (!StringFunction.startsWith(type, "@")) return type;
		// The androidx NonNull and Nullable annotations are stripped first, in that order, so only
		// the annotation that follows is moved.
		String unannotated = StringFunction.removePrefix(StringFunction.removePrefix(type, "@androidx.annotation.NonNull "), "@androidx.annotation.Nullable ");
		int space = StringFunction.indexOf(unannotated, " ");
		String prefix = StringFunction.slice(unannotated, 0, space);
		String suffix = StringFunction.slice(unannotated, space + 1);
		// Only the part before the first "<" is searched for the package dot, so dots inside type
		// arguments are left alone.
		int angle = StringFunction.indexOf(suffix, "<");
		String anglePrefix = angle == -1 ? suffix : StringFunction.slice(suffix, 0, angle);
		String angleSuffix = angle == -1 ? "" : StringFunction.slice(suffix, angle);
		int dot = StringFunction.lastIndexOf(anglePrefix, ".");
		String typePrefix = dot == -1 ? "" : StringFunction.slice(anglePrefix, 0, dot + 1);
		String typeSuffix = dot == -1 ? anglePrefix : StringFunction.slice(anglePrefix, dot + 1);
		return CharBuffer.join5(typePrefix, prefix, " ", typeSuffix, angleSuffix);
	}

	public final StringList getAnnotations() {
		return annotations_;
	}

	public final String getAtomicLock() {
		return atomicLock_;
	}

	public final boolean getAutoRelease() {
		return autoRelease_;
	}

	public final Block getBody() {
		return body_;
	}

	public final boolean getCatchAll() {
		return catchAll_;
	}

	public final boolean getCheckBodyDone() {
		return checkBodyDone_;
	}

	public final boolean getCsAsync() {
		return csAsync_;
	}

	public final String getCsModifiers() {
		return csModifiers_;
	}

	public final FunctionDef getDefinition() {
		return definition_;
	}

	public final String getDocText() {
		return docText_;
	}

	public final boolean getFinalVarInExamplesOK() {
		return finalVarInExamplesOK_;
	}

	public final boolean getGetterMethod() {
		return getterMethod_;
	}

	public final boolean getInInterface() {
		return inInterface_;
	}

	public final boolean getInstanceLock() {
		return instanceLock_;
	}

	public final String getJavaAsync() {
		return javaAsync_;
	}

	public final boolean getJavaWrappers() {
		return javaWrappers_;
	}

	public final boolean getJsAsync() {
		return jsAsync_;
	}

	public final MethodWriter getLinkToSetter() {
		return linkToSetter_;
	}

	public final boolean getMayThrow() {
		return mayThrow_;
	}

	public final String getName() {
		return name_;
	}

	public final boolean getNoThrows() {
		return noThrows_;
	}

	/**
	 * Unlike the plain getters, parameters, parent and returnType are passed through
	 * CheckProperty.isDefined with their property name.
	 */
	public final CodeParameterList getParameters() {
		return CheckProperty.isDefined(this, "parameters", parameters_);
	}

	public final ClassWriter getParent() {
		return CheckProperty.isDefined(this, "parent", parent_);
	}

	public final boolean getRestOverload() {
		return restOverload_;
	}

	public final Type getReturnType() {
		return CheckProperty.isDefined(this, "returnType", returnType_);
	}

	public final boolean getSetterMethod() {
		return setterMethod_;
	}

	public final boolean getStaticLock() {
		return staticLock_;
	}

	public final boolean getStaticPrefix() {
		return staticPrefix_;
	}

	public final String getSwiftAsync() {
		return swiftAsync_;
	}

	public final boolean getSyncInternal() {
		return syncInternal_;
	}

	public final String getTraceName() {
		return traceName_;
	}

	public final boolean getWeakReference() {
		return weakReference_;
	}

	/**
	 * Types are compared after notNullable(), so nullable string parameters also count. Rest
	 * parameters are judged by their item type's code instead. An empty parameter list gives
	 * false.
	 */
	public boolean hasStringParameter() {
		CodeParameterList paramList = getParameters();
		int paramCount = paramList.length();
		for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
			CodeParameter param = paramList.get(paramIndex);
			if (param.getType().notNullable() == Type.STRING || (param.getRest() && param.getType().getRequiredItemType(param.getCompiler(), param.getLocation()).getCode() == 1)) return true;
		}
		return false;
	}

	/**
	 * A nullable string return also counts, because the comparison uses notNullable().
	 */
	public boolean hasStringResult() {
		if (getReturnType().notNullable() == Type.STRING) return true;
		return false;
	}

	public final boolean isAbstract() {
		return isAbstract_;
	}

	public final boolean isConstructor() {
		return isConstructor_;
	}

	public final boolean isConvenience() {
		return isConvenience_;
	}

	public final boolean isFinal() {
		return isFinal_;
	}

	public final boolean isInline() {
		return isInline_;
	}

	public final boolean isInternal() {
		return isInternal_;
	}

	public final FunctionDef isOverloadFor() {
		return isOverloadFor_;
	}

	public final boolean isOverride() {
		return isOverride_;
	}

	public final boolean isPrivate() {
		return isPrivate_;
	}

	public final boolean isProperty() {
		return isProperty_;
	}

	public final boolean isReadonly() {
		return isReadonly_;
	}

	public final boolean isReplacement() {
		return isReplacement_;
	}

	public final boolean isStatic() {
		return isStatic_;
	}

	/**
	 * Matched by full type name; writeJava and writeSwift use the result to append
	 * ".readAndClose()" to the call inside async wrappers.
	 */
	public boolean isStreamReturnType(Type type) {
		String typeName = type.getName();
		return StringOperator.equal(typeName, "xscript.data.ByteStream") || StringOperator.equal(typeName, "xscript.data.CharStream");
	}

	public String javaAccess() {
		CharBuffer access = new CharBuffer();
		if (isOverride() && !isStatic() && !isPrivate()) {
			access.append("@Override ");
		}
		if (isPrivate()) {
			access.append("private ");
		} else if (!isInternal()) {
			access.append("public ");
		}
		if (isAbstract() && !getInInterface()) {
			access.append("abstract ");
		}
		// Final is never combined with abstract or with an interface member.
		if (isFinal() && !isAbstract() && !getInInterface()) {
			access.append("final ");
		}
		if (isStatic()) {
			access.append("static ");
		}
		return access.toString();
	}

	/**
	 * No keyword is written for public members. Internal ones get a marker comment unless the
	 * TypeScript output is minified.
	 */
	public String jsAccess() {
		CharBuffer access = new CharBuffer();
		if (isPrivate()) {
			access.append("private ");
		} else if (isInternal() && !getCompiler().MINIFY_TS()) {
			access.append("/* internal */ ");
		}
		if (isAbstract() && !getInInterface()) {
			access.append("abstract ");
		}
		if (isStatic()) {
			access.append("static ");
		}
		return access.toString();
	}

	/**
	 * Builds the statement that copies a rest parameter into a list named rest_<name>, using the
	 * compiler's target names. For a JS parameter xs this reads roughly "const rest_xs: L = new
	 * L(xs.length);" followed by "for (let xs_item of xs) rest_xs.add(xs_item);". In C++ the
	 * rest arguments come as a std::initializer_list. Any language without a case here throws
	 * UndefinedException.
	 */
	public VerbatimCode restInit(CodeParameter param) {
		Compiler compiler = getCompiler();
		Location location = param.getLocation();
		VerbatimCode vc = new VerbatimCode();
		vc.setLocation(location);
		vc.setCompiler(compiler);
		// The declared and copied names go through targetParam, but the loop variable name
		// "<name>_item" is used as is.
		String vpName = compiler.targetParam(param.getName());
		String rpName = compiler.targetParam(CharBuffer.join2("rest_", param.getName()));
		String itemName = CharBuffer.join2(param.getName(), "_item");
		// The copy loops declare their item variable with this item type.
		Type itemType = param.getType().getRequiredItemType(compiler, location);
		switch (compiler.getLanguage()) {
			case 5: {
				String jsListType = param.getType().jsName();
				vc.setLanguage("js");
				vc.setText(CharBuffer.join2(
					CharBuffer.join9("const ", rpName, ": ", jsListType, " = new ", jsListType, "(", vpName, ".length);\n"),
					CharBuffer.join9("for (let ", itemName, " of ", vpName, ") ", rpName, ".add(", itemName, ");\n")
				));
				return vc;
			}
			case 2: {
				String csListType = param.getType().csName();
				String csItemType = itemType.csName();
				vc.setLanguage("cs");
				vc.setText(CharBuffer.join2(
					CharBuffer.join9(csListType, " ", rpName, " = new ", csListType, "(", vpName, ".Length);\n", "foreach ("),
					CharBuffer.join2(CharBuffer.join5(csItemType, " ", itemName, " in ", vpName), CharBuffer.join5(") ", rpName, ".Add(", itemName, ");\n"))
				));
				return vc;
			}
			case 7: {
				vc.setLanguage("swift");
				String swiftListType = param.getType().swiftName();
				// Swift copies nullable items one by one with append into a list sized to the
				// array count. Otherwise the whole array goes through the list type's fromArray.
				if (itemType.isNullable()) {
					vc.setText(CharBuffer.join2(
						CharBuffer.join8("let ", rpName, " = ", swiftListType, "(capacity: ", vpName, ".count);\n", "for "),
						CharBuffer.join8(itemName, " in ", vpName, " { ", rpName, ".append(", itemName, ") }\n")
					));
				} else {
					vc.setText(CharBuffer.join7(
						"let ", rpName, " = ", swiftListType, ".fromArray(", vpName, ")\n"
					));
				}
				return vc;
			}
			case 6: {
				String ocListType = param.getType().ocName();
				String ocListTypeNoPtr = param.getType().ocNameNoPtr();
				String ocItemType = itemType.ocName();
				vc.setLanguage("oc");
				vc.setText(CharBuffer.join2(
					CharBuffer.join9(ocListType, " ", rpName, " = [", ocListTypeNoPtr, " new:(xs_int)", vpName, ".count];\n", "for ("),
					CharBuffer.join2(CharBuffer.join5(ocItemType, " ", itemName, " in ", vpName), CharBuffer.join5(") [", rpName, " add:", itemName, "];\n"))
				));
				return vc;
			}
			case 1: {
				// C++ uses the pointer type for the variable and the no-pointer name after "new".
				String cppListType = param.getType().cppNameNoPtr();
				String cppItemType = itemType.cppName();
				vc.setLanguage("cpp");
				vc.setText(CharBuffer.join2(
					CharBuffer.join9(param.getType().cppName(), " ", rpName, " = new ", cppListType, "(", vpName, ".size());\n", "for ("),
					CharBuffer.join2(CharBuffer.join5(cppItemType, " ", itemName, " : ", vpName), CharBuffer.join5(") ", rpName, "->add(", itemName, ");\n"))
				));
				return vc;
			}
			case 4: {
				String javaListType = param.getType().javaName();
				String javaItemType = itemType.javaName();
				vc.setLanguage("java");
				vc.setText(CharBuffer.join2(
					CharBuffer.join9(javaListType, " ", rpName, " = new ", javaListType, "(", vpName, ".length);\n", "for ("),
					CharBuffer.join2(CharBuffer.join5(javaItemType, " ", itemName, " : ", vpName), CharBuffer.join5(") ", rpName, ".add(", itemName, ");\n"))
				));
				return vc;
			}
		}
		// Reached for any language code without a case above.
		throw new UndefinedException();
	}

	public final void setAbstract(boolean x) {
		isAbstract_ = x;
	}

	public final void setAnnotations(StringList annotations) {
		annotations_ = annotations;
	}

	/**
	 * The Java and Swift async settings are stored as the enqueue text only when their flag is on,
	 * and as null otherwise. The writers read null as "no async variant".
	 */
	public void setAsyncAttributes(Attributes from) {
		setCsAsync(from.getCsAsync());
		setJsAsync(from.getJsAsync());
		setJavaAsync(from.getJavaAsync() ? from.getJavaAsyncEnqueue() : null);
		setSwiftAsync(from.getSwiftAsync() ? from.getSwiftAsyncEnqueue() : null);
		setSyncInternal(from.getSyncInternal());
	}

	public final void setAtomicLock(String x) {
		atomicLock_ = x;
	}

	public final void setAutoRelease(boolean x) {
		autoRelease_ = x;
	}

	public final void setBody(Block x) {
		body_ = x;
	}

	public final void setCatchAll(boolean x) {
		catchAll_ = x;
	}

	public final void setCheckBodyDone(boolean x) {
		checkBodyDone_ = x;
	}

	public final void setConstructor(boolean x) {
		isConstructor_ = x;
	}

	public final void setConvenience(boolean x) {
		isConvenience_ = x;
	}

	public final void setCsAsync(boolean x) {
		csAsync_ = x;
	}

	public final void setCsModifiers(String x) {
		csModifiers_ = x;
	}

	public final void setDefinition(FunctionDef x) {
		definition_ = x;
	}

	public final void setDocText(String x) {
		docText_ = x;
	}

	public final void setFinal(boolean x) {
		isFinal_ = x;
	}

	public final void setFinalVarInExamplesOK(boolean x) {
		finalVarInExamplesOK_ = x;
	}

	public final void setGetterMethod(boolean x) {
		getterMethod_ = x;
	}

	public final void setInInterface(boolean x) {
		inInterface_ = x;
	}

	public final void setInline(boolean x) {
		isInline_ = x;
	}

	public final void setInstanceLock(boolean x) {
		instanceLock_ = x;
	}

	public final void setInternal(boolean x) {
		isInternal_ = x;
	}

	public final void setJavaAsync(String x) {
		javaAsync_ = x;
	}

	public final void setJavaWrappers(boolean x) {
		javaWrappers_ = x;
	}

	public final void setJsAsync(boolean x) {
		jsAsync_ = x;
	}

	public final void setLinkToSetter(MethodWriter x) {
		linkToSetter_ = x;
	}

	public final void setMayThrow(boolean x) {
		mayThrow_ = x;
	}

	public final void setName(String x) {
		name_ = x;
	}

	public final void setNoThrows(boolean x) {
		noThrows_ = x;
	}

	public final void setOverloadFor(FunctionDef x) {
		isOverloadFor_ = x;
	}

	public final void setOverride(boolean x) {
		isOverride_ = x;
	}

	public final void setParameters(CodeParameterList x) {
		parameters_ = x;
	}

	public final void setParent(ClassWriter x) {
		parent_ = x;
	}

	public final void setPrivate(boolean x) {
		isPrivate_ = x;
	}

	public final void setProperty(boolean x) {
		isProperty_ = x;
	}

	public final void setReadonly(boolean x) {
		isReadonly_ = x;
	}

	public final void setReplacement(boolean x) {
		isReplacement_ = x;
	}

	public final void setRestOverload(boolean x) {
		restOverload_ = x;
	}

	public final void setReturnType(Type x) {
		returnType_ = x;
	}

	public final void setSetterMethod(boolean x) {
		setterMethod_ = x;
	}

	public final void setStatic(boolean x) {
		isStatic_ = x;
	}

	public final void setStaticLock(boolean x) {
		staticLock_ = x;
	}

	public final void setStaticPrefix(boolean x) {
		staticPrefix_ = x;
	}

	public final void setSwiftAsync(String x) {
		swiftAsync_ = x;
	}

	public final void setSyncInternal(boolean x) {
		syncInternal_ = x;
	}

	public final void setTraceName(String x) {
		traceName_ = x;
	}

	public final void setWeakReference(boolean x) {
		weakReference_ = x;
	}

	/**
	 * For example, a public override in a non-final, non-static class gives "override open ".
	 * Constructors get "override" even when private.
	 */
	public String swiftAccess() {
		CharBuffer access = new CharBuffer();
		ClassWriter parent = getParent();
		if (isOverride() && (isConstructor() || !isPrivate())) {
			access.append("override ");
		}
		if (isPrivate()) {
			access.append("private ");
		}
		else if (!isInternal() && !getParent().isInternal() && !getInInterface())
		{
			if (isConstructor() || parent.isStatic() || parent.isFinal() || isFinal()) {
				access.append("public ");
			} else {
				access.append("open ");
			}
		}
		if (isFinal() && !isPrivate()) {
			access.append("final ");
		}
		if (isStatic()) {
			// Static members of an ordinary class use "class"; members of a static class or an
			// enum use "static".
			access.append(!parent.isStatic() && !parent.isEnum() ? "class " : "static ");
		}
		return access.toString();
	}

	/**
	 * Async variants deliver a stream result whole: ByteStream becomes BINARY and CharStream
	 * becomes STRING. This matches the ".readAndClose()" added to the wrapped call when
	 * isStreamReturnType holds.
	 */
	public Type varyAsyncStreamReturn(Type type) {
		String typeName = type.getName();
		if (StringOperator.equal(typeName, "xscript.data.ByteStream")) {
			return Type.BINARY;
		}
		if (StringOperator.equal(typeName, "xscript.data.CharStream")) {
			return Type.STRING;
		}
		return type;
	}

	/**
	 * Chainable setters used when building a writer in one expression.
	 */
	public MethodWriter withParameters(CodeParameterList parameters) {
		setParameters(parameters);
		return this;
	}

	public MethodWriter withReturnType(Type returnType) {
		setReturnType(returnType);
		return this;
	}

	public void write() {
		Compiler compiler = getCompiler();
		// The compiler keeps the writer and its no-throws flag while the target writer runs, and
		// the writing method is reset to null only after a normal return.
		compiler.setWritingMethod(this);
		compiler.setNoThrowsCaller(getNoThrows());
		switch (getLanguage()) {
			case 5:
				writeJS();
				break;
			case 1:
				writeCPP();
				break;
			case 2:
				writeCS();
				break;
			case 7:
				writeSwift();
				break;
			case 6:
				writeOC();
				break;
			case 4:
				writeJava();
				break;
			default:
				// Language codes other than the six handled here are rejected.
				throw new UndefinedException();
		}
		getCompiler().setWritingMethod(null);
	}

	/**
	 * Writes the definition for the class's .cpp file: "T Class::name(formals)", or
	 * "Class::Class(formals)" for a constructor, and the body. An abstract method has no
	 * definition, only the "= 0" declaration of cppDeclaration.
	 */
	public void writeCPP() {
		if (isAbstract()) return;
		// A nested class's members are named through its outer class: Outer::Inner::name.
		String cppClass = StringFunction.replaceAll(targetClass(getParent().getName()), ".", "::");
		String params = cppFormals();
		if (isConstructor()) {
			// A constructor is named after the last "::" segment, e.g. "Outer::Inner::Inner(...)".
			writeln(CharBuffer.join4(cppClass, "::", StringFunction.afterLast(cppClass, "::"), params));
		} else {
			writeln(CharBuffer.join6(getReturnType().cppName(), " ", cppClass, "::", getName(), params));
		}
		// Completes the body before writing it; the abstract case has already returned.
		checkBody();
		getBody().write(this);
	}

	/**
	 * Writes one pass, or two when csAsync is set. Pass 2 adds an "async <name>Async" method that
	 * runs the synchronous method on a Task and awaits it.
	 */
	public void writeCS() {
		Compiler compiler = getCompiler();

		String access = csAccess();
		String csClass = getParent().getName();
		if (StringFunction.includes(csClass, ".")) csClass = StringFunction.afterLast(csClass, ".");
		String taskClass = "System.Threading.Tasks.Task";

		int maxPass = getCsAsync() ? 2 : 1;
		for (int pass = 1; pass <= maxPass; pass++) {
			boolean asyncPass = pass == 2;

			String csReturn = getReturnType().csName();
			boolean returnVoid = StringOperator.equal(csReturn, "void");
			if (asyncPass) {
				gap();
				// The async signature returns a Task: "void" becomes
				// "System.Threading.Tasks.Task", and "int" becomes
				// "System.Threading.Tasks.Task<int>".
				csReturn = returnVoid ? "System.Threading.Tasks.Task" : CharBuffer.join4(taskClass, "<", csReturn, ">");
			}

			String method = getName();
			if (getStaticPrefix()) method = CharBuffer.join2("static_", method);
			String params = getParameters().csFormals();
			String semi = isAbstract() ? ";" : "";

			StringList annotations = getAnnotations();
			int annotationCount = annotations.length();
			for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
				String annotation = annotations.get(annotationIndex);
				writeln(annotation);
			}

			if (isConstructor()) {
				CSDocGenerator.generateMethodDoc(this, csClass, false);
				writeln(CharBuffer.join4(access, csClass, params, semi));
			} else
			if (getGetterMethod()) {
				writeln(CharBuffer.join4(access, csReturn, " ", method));
				begin();
				writeln(CharBuffer.join2("get", semi));
			} else
			if (getSetterMethod()) {
				// A setter writes only "set". It is expected to run through a getter's
				// linkToSetter, so it lands inside that getter's property block.
				writeln(CharBuffer.join2("set", semi));
			} else
			{
				CSDocGenerator.generateMethodDoc(this, csClass, asyncPass);
				writeln(CharBuffer.join8(access, asyncPass ? "async " : "", csReturn, " ", method, asyncPass ? "Async" : "", params, semi));
			}

			// The async pass does not write the method body; its body is a Task that calls the
			// synchronous method with the same argument names.
			if (asyncPass) {
				begin();
				writeln(CharBuffer.join2("var task = new ", csReturn));
				writeln("(");
				// For a non-void method named load this writes "    () => { return load" followed
				// by the csNames text and "; }".
				writeln(CharBuffer.join5("    () => { ", returnVoid ? "" : "return ", method, getParameters().csNames(), "; }"));
				writeln(");");
				writeln("task.Start();");
				writeln(CharBuffer.join2(returnVoid ? "" : "return ", "await task;"));
				end();
			} else
			if (!isAbstract()) {
				// Order matters: checkBody may insert the super call that csBase then lifts into
				// the ": ..." line, before the body is written.
				checkBody();
				csBase();
				// Wrappers nest from the outside in: the optional mutex try, the static lock, the
				// instance lock, the atomic lock, then the trace try. They are closed in reverse
				// order after the body, one end() for each begin().
				String optionalMutex = getParent().findOptionalMutex(this.optionalMutex);
				boolean addStaticLock = getStaticLock();
				boolean addInstanceLock = getInstanceLock() && !isStatic();
				String addAtomicLock = getAtomicLock();
				// The mutex block locks only when the parent's enable member is true, and the
				// "try" that follows takes the next block as its body. The matching finally
				// unlocks under the same condition.
				if (optionalMutex != null) {
					String mutexEnabled = getParent().optionalMutexEnabled;
					begin();
					writeln(CharBuffer.join5("if (this.", mutexEnabled, ") this.", optionalMutex, ".Lock();"));
					writeln("try");
				}
				if (addStaticLock) {
					begin();
					writeln(CharBuffer.join3("lock (typeof(", getParent().getName(), "))"));
				}
				if (addInstanceLock) {
					begin();
					writeln("lock (this)");
				}
				if (addAtomicLock != null) {
					begin();
					writeln(CharBuffer.join3("lock (", addAtomicLock, ")"));
				}
				// Trace calls wrap the body in try/catch/finally: TraceEx rethrows with "throw;"
				// and TraceOut runs in finally, so each TraceIn is paired.
				if (getTraceName() != null && !compiler.getGenerateExamples()) {
					String debugConsole = compiler.debugConsole().qualifiedTarget();
					begin();
					writeln("try");
					begin();
					writeln(CharBuffer.join4(debugConsole, ".TraceIn(", StringLiteral.csQuoteDouble(getTraceName()), ");"));
				}

				getBody().write(this);

				if (getTraceName() != null && !compiler.getGenerateExamples()) {
					String debugConsole = compiler.debugConsole().qualifiedTarget();
					end();
					writeln("catch (System.Exception _tex_)");
					begin();
					writeln(CharBuffer.join2(debugConsole, ".TraceEx(_tex_);"));
					writeln("throw;");
					end();
					writeln("finally");
					begin();
					writeln(CharBuffer.join4(debugConsole, ".TraceOut(", StringLiteral.csQuoteDouble(getTraceName()), ");"));
					end();
					end();
				}
				if (addAtomicLock != null) end();
				if (addInstanceLock) end();
				if (addStaticLock) end();
				if (optionalMutex != null) {
					String mutexEnabled = getParent().optionalMutexEnabled;
					writeln("finally");
					begin();
					writeln(CharBuffer.join5("if (this.", mutexEnabled, ") this.", optionalMutex, ".Unlock();"));
					end();
					end();
				}
			}
			if (getGetterMethod()) {
				MethodWriter setter = getLinkToSetter();
				if (setter != null) {
					// The setter is indented to the property block's depth, 4 * (nestingLevel +
					// 3), e.g. 12 columns for a top-level class. It is rendered by its own write()
					// and its code is appended.
					setter.setIndent(4 * (getParent().getNestingLevel() + 3));
					setter.write();
					append(setter.getCode());
				}
				// Closes the property block opened by the getter.
				end();
			}
		}
	}

	public void writeJS() {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		// The compiler records the function definition while its JS is written and clears it at
		// the end.
		compiler.setCompilingFunctionToJS(getDefinition());
		String access = jsAccess();
		String jsClass = targetClass(getParent().getName());
		if (StringFunction.includes(jsClass, ".")) jsClass = StringFunction.afterLast(jsClass, ".");
		String jsReturnType = getReturnType().jsName();
		boolean jsAsync = getJsAsync();
		if (jsAsync) {
			// Interface members are not marked async, but their return type still becomes
			// Promise<T>.
			if (!getParent().isInterface()) {
				access = CharBuffer.join2(access, "async ");
			}
			jsReturnType = CharBuffer.join3("Promise<", jsReturnType, ">");
		}
		String optSpace = compiler.MINIFY_TS() ? "" : " ";
		// Setters get no return annotation. Minified output drops the space after the colon.
		String jsReturn = getSetterMethod() ? "" : CharBuffer.join3(":", optSpace, jsReturnType);
		String method = getName();
		String getSet = (getGetterMethod() ? "get " : (getSetterMethod() ? "set " : ""));
		String params = getParameters().jsFormalsMaybeAbstract(isAbstract());
		if (getParent().isInterface() && getSet.length() != 0) {
			// Interface accessors are declared without get/set and without parameters.
			getSet = "";
			params = "";
		}
		String semi = isAbstract() ? ";" : "";
		StringList annotations = getAnnotations();
		int annotationCount = annotations.length();
		for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
			String annotation = annotations.get(annotationIndex);
			writeln(annotation);
		}
		if (isConstructor()) {
			writeln(CharBuffer.join4(access, "constructor", params, semi));
		} else {
			writeln(CharBuffer.join6(access, getSet, method, params, jsReturn, semi));
		}
		if (!isAbstract()) {
			checkBody();
			if (getTraceName() != null) {
				String debugConsole = compiler.debugConsole().qualifiedTarget();
				begin();
				writeln("try");
				begin();
				writeln(CharBuffer.join4(debugConsole, ".traceIn(", StringLiteral.jsQuoteDouble(getTraceName()), ");"));
			}

			getBody().write(this);

			if (getTraceName() != null) {
				String assertClass = compiler.assertClass().qualifiedTarget();
				String debugConsole = compiler.debugConsole().qualifiedTarget();
				end();
				writeln("catch (_error_)");
				begin();
				// With a known location, a failure is reported through the assert class's error
				// with the location text; otherwise it goes to traceEx. Either way the error is
				// rethrown.
				if (location != null) {
					writeln(CharBuffer.join4(assertClass, ".error(", StringLiteral.jsQuoteDouble(location.toString()), ", _error_);"));
				} else {
					writeln(CharBuffer.join2(debugConsole, ".traceEx(_error_);"));
				}
				writeln("throw _error_;");
				end();
				writeln("finally");
				begin();
				writeln(CharBuffer.join4(debugConsole, ".traceOut(", StringLiteral.jsQuoteDouble(getTraceName()), ");"));
				end();
				end();
			}
		}
		compiler.setCompilingFunctionToJS(null);
	}

	/**
	 * Writes up to three variants: pass 1 is the plain method, pass 2 a legacy "<name>Async" with
	 * success and failure handlers, and pass 3 a "<name>Async" with an AsyncResult handler. Passes
	 * 2 and 3 run only when the method has a Java async executor and the class attributes enable
	 * that style.
	 */
	public void writeJava() {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		String access = javaAccess();
		String javaClass = targetClass(getParent().getName());
		if (StringFunction.includes(javaClass, ".")) javaClass = StringFunction.afterLast(javaClass, ".");
		boolean wrapTypes = getJavaWrappers();
		Type returnType = getReturnType();
		String javaReturn = returnType.javaNameWithNullabilityAnnotationsWrappedIf(wrapTypes);
		String method = getName();
		String params = getParameters().javaFormalsWrappedIf(wrapTypes);
		String semi = isAbstract() ? ";" : "";
		ClassDef cls = getParent().getDefinition();
		boolean javaLegacyAsync = cls != null && cls.getAttributes().getJavaLegacyAsync();
		boolean javaResultAsync = cls != null && cls.getAttributes().getJavaResultAsync();
		String javaAsync = javaLegacyAsync || javaResultAsync ? getJavaAsync() : null;
		StringList asyncParamFormals = StringList.empty;
		StringList asyncParamActuals = StringList.empty;
		Type asyncReturnType = varyAsyncStreamReturn(returnType);
		String asyncJavaReturn = asyncReturnType.javaNameWithNullabilityAnnotationsWrappedIf(true);
		// Three passes are scheduled whenever an executor is set; the check below skips a pass
		// whose style the class does not enable.
		int maxPass = javaAsync != null ? 3 : 1;
		for (int pass = 1; pass <= maxPass; pass++) {
			boolean asyncLegacyPass = pass == 2;
			boolean asyncResultPass = pass == 3;
			if ((asyncLegacyPass && !javaLegacyAsync) || (asyncResultPass && !javaResultAsync)) continue;
			boolean asyncPass = asyncLegacyPass || asyncResultPass;

			StringList annotations = getAnnotations();
			int annotationCount = annotations.length();
			for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
				String annotation = annotations.get(annotationIndex);
				writeln(annotation);
			}

			if (asyncPass) gap();

			JavaDocGenerator.generateMethodDoc(this, method);

			if (isConstructor()) {
				writeln(CharBuffer.join4(access, javaClass, params, semi));
			} else
			if (asyncPass) {
				if (asyncLegacyPass) {
					asyncParamFormals = new StringList();
					asyncParamActuals = new StringList();
					boolean seenFirstOptional = false;
					CodeParameterList paramList = getParameters();
					int paramCount = paramList.length();
					for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
						CodeParameter param = paramList.get(paramIndex);
						// The handler pair goes in front of the first parameter named headers or
						// options, or after all parameters. Parameters (url, options) become
						// "(final U url, [HANDLERS], final O options)" before the placeholder is
						// replaced.
						if (!seenFirstOptional && (StringOperator.equal(param.getName(), "headers") || StringOperator.equal(param.getName(), "options"))) {
							asyncParamFormals.add("[HANDLERS]");
							seenFirstOptional = true;
						}
						asyncParamFormals.add(CharBuffer.join4("final ", param.getType().javaNameWithNullabilityAnnotations(), " ", param.getName()));
						asyncParamActuals.add(param.getName());
					}
					if (!seenFirstOptional) {
						asyncParamFormals.add("[HANDLERS]");
					}
					String asyncFormals = CharBuffer.join3("(", asyncParamFormals.join(", "), ")");
					// Void methods take an Action0 success handler; others take an Action1 of the
					// boxed, annotation-fixed async return type.
					if (returnType == Type.VOID) {
						asyncFormals = StringFunction.replaceFirst(asyncFormals, "[HANDLERS]", "/*@NotNull*/ final com.sap.xscript.core.Action0 successHandler, /*@NotNull*/ final com.sap.xscript.core.Action1</*@NotNullType*/ RuntimeException> failureHandler");
					} else {
						String asyncJavaReturnTypeParam = fixJavaTypeNullabilityAnnotation(asyncReturnType.javaNameWithNullabilityAnnotationsWrappedIf(true));
						asyncFormals = StringFunction.replaceFirst(asyncFormals, "[HANDLERS]", CharBuffer.join3("/*@NotNull*/ final com.sap.xscript.core.Action1<", asyncJavaReturnTypeParam, "> successHandler, /*@NotNull*/ final com.sap.xscript.core.Action1</*@NotNullType*/ RuntimeException> failureHandler"));
					}
					writeln(CharBuffer.join5(access, "void ", method, "Async", asyncFormals));
				} else if (asyncResultPass) {
					// The result-style variant always appends its single resultHandler last.
					asyncParamFormals = new StringList();
					asyncParamActuals = new StringList();
					CodeParameterList paramList = getParameters();
					int paramCount = paramList.length();
					for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
						CodeParameter param = paramList.get(paramIndex);
						asyncParamFormals.add(CharBuffer.join4("final ", param.getType().javaNameWithNullabilityAnnotations(), " ", param.getName()));
						asyncParamActuals.add(param.getName());
					}
					if (returnType == Type.VOID) {
						asyncParamFormals.add("/*@NotNull*/ final com.sap.xscript.core.AsyncResult.Handler<Void> resultHandler");
					} else {
						String asyncJavaReturnTypeParam = fixJavaTypeNullabilityAnnotation(asyncReturnType.javaNameWithNullabilityAnnotationsWrappedIf(true));
						asyncParamFormals.add(CharBuffer.join3("/*@NotNull*/ final com.sap.xscript.core.AsyncResult.Handler<", asyncJavaReturnTypeParam, "> resultHandler"));
					}
					String asyncFormals = CharBuffer.join3("(", asyncParamFormals.join(", "), ")");
					writeln(CharBuffer.join5(access, "void ", method, "Async", asyncFormals));
				} else {
					throw new UndefinedException();
				}
			} else {
				writeln(CharBuffer.join6(access, javaReturn, " ", method, params, semi));
			}
			if (!isAbstract()) {
				// checkBody runs on every pass, but its flag limits the body changes to the first
				// call.
				checkBody();
				if (asyncPass) {
					// The async body calls the synchronous method through "<Class>.this" inside an
					// anonymous Action0 or Function0. Stream results are read fully with
					// ".readAndClose()".
					String asyncActuals = CharBuffer.join3("(", asyncParamActuals.join(", "), ")");
					String maybeReadAndClose = isStreamReturnType(returnType) ? ".readAndClose()" : "";
					String asyncAction = "asyncAction";
					String asyncFunction = "asyncFunction";
					String asyncTransfer = "asyncTransfer";
					boolean isAction = NullableString.hasValue(getJavaAsync(), "asyncAction");
					boolean isFunction = NullableString.hasValue(getJavaAsync(), "asyncFunction");
					boolean isTransfer = NullableString.hasValue(getJavaAsync(), "asyncTransfer");
					boolean otherExecutor = false;
					// An action executor on a method with a result, or a function executor on a
					// void method, is switched to the matching executor, and an extra "true"
					// argument is passed. Each pass reads the method's own executor, so both passes
					// call the same one.
					if (isAction && returnType != Type.VOID) {
						javaAsync = asyncFunction;
						otherExecutor = true;
					} else if (isFunction && returnType == Type.VOID) {
						javaAsync = asyncAction;
						otherExecutor = true;
					}
					// An existing options parameter is forwarded. Otherwise the default is
					// com.sap.xscript.data.RequestOptions.none, or SyncOptions.none when the
					// executor is asyncTransfer.
					String maybeOptions = getParameters().hasParameter("options") ? ", options" : CharBuffer.join3(", com.sap.xscript.data.", isTransfer ? "Sync" : "Request", "Options.none");
					if (otherExecutor) {
						maybeOptions = CharBuffer.join2(maybeOptions, ", true");
					}
					if (asyncLegacyPass) {
						begin();
						if (returnType == Type.VOID) {
							// For a void method save(a) and executor E this writes "E(new
							// com.sap.xscript.core.Action0() { public void call() {
							// C.this.save(a); } }, successHandler, failureHandler, <options>);".
							writeln(CharBuffer.join9(javaAsync, "(new com.sap.xscript.core.Action0() { public void call() { ", javaClass, ".this.", method, asyncActuals, "; } }, successHandler, failureHandler", maybeOptions, ");"));
						} else {
							String asyncJavaReturnTypeParam = fixJavaTypeNullabilityAnnotation(asyncReturnType.javaNameWithNullabilityAnnotationsWrappedIf(true));
							writeln(CharBuffer.join2(
								CharBuffer.join7(javaAsync, "(new com.sap.xscript.core.Function0<", asyncJavaReturnTypeParam, ">() { public ", asyncJavaReturn, " call() { return ", javaClass),
								CharBuffer.join7(".this.", method, asyncActuals, maybeReadAndClose, "; } }, successHandler, failureHandler", maybeOptions, ");")
							));
						}
						end();
					} else if (asyncResultPass) {
						begin();
						if (returnType == Type.VOID) {
							writeln(CharBuffer.join9(javaAsync, "(new com.sap.xscript.core.Action0() { public void call() { ", javaClass, ".this.", method, asyncActuals, "; } }", maybeOptions, ", resultHandler);"));
						} else {
							String asyncJavaReturnTypeParam = fixJavaTypeNullabilityAnnotation(asyncReturnType.javaNameWithNullabilityAnnotationsWrappedIf(true));
							writeln(CharBuffer.join2(
								CharBuffer.join7(javaAsync, "(new com.sap.xscript.core.Function0<", asyncJavaReturnTypeParam, ">() { public ", asyncJavaReturn, " call() { return ", javaClass),
								CharBuffer.join7(".this.", method, asyncActuals, maybeReadAndClose, "; } }", maybeOptions, ", resultHandler);")
							));
						}
						end();
					} else {
						throw new UndefinedException();
					}
				} else {
					// The synchronous pass wraps the body the same way as C#, with Java
					// synchronized blocks and lowercase lock()/unlock() calls on the mutex.
					String optionalMutex = getParent().findOptionalMutex(this.optionalMutex);
					boolean addStaticLock = getStaticLock();
					boolean addInstanceLock = getInstanceLock() && !isStatic();
					String addAtomicLock = getAtomicLock();
					if (optionalMutex != null) {
						String mutexEnabled = getParent().optionalMutexEnabled;
						begin();
						writeln(CharBuffer.join5("if (this.", mutexEnabled, ") this.", optionalMutex, ".lock();"));
						writeln("try");
					}
					if (addStaticLock) {
						begin();
						writeln(CharBuffer.join3("synchronized (", getParent().getName(), ".class)"));
					}
					if (addInstanceLock) {
						begin();
						writeln("synchronized (this)");
					}
					if (addAtomicLock != null) {
						begin();
						writeln(CharBuffer.join3("synchronized (", addAtomicLock, ")"));
					}

					if (getTraceName() != null && !compiler.getGenerateExamples()) {
						String debugConsole = compiler.debugConsole().qualifiedTarget();
						begin();
						writeln("try");
						begin();
						writeln(CharBuffer.join4(debugConsole, ".traceIn(", StringLiteral.javaQuoteDouble(getTraceName()), ");"));
					}

					getBody().write(this);

					if (getTraceName() != null && !compiler.getGenerateExamples()) {
						String assertClass = compiler.assertClass().qualifiedTarget();
						String debugConsole = compiler.debugConsole().qualifiedTarget();
						end();
						// Only RuntimeException is caught for tracing; it is rethrown after being
						// reported.
						writeln("catch (java.lang.RuntimeException _tex_)");
						begin();
						if (location != null) {
							writeln(CharBuffer.join4(assertClass, ".error(", StringLiteral.javaQuoteDouble(location.toString()), ", _tex_);"));
						} else {
							writeln(CharBuffer.join2(debugConsole, ".traceEx(_tex_);"));
						}
						writeln("throw _tex_;");
						end();
						writeln("finally");
						begin();
						writeln(CharBuffer.join4(debugConsole, ".traceOut(", StringLiteral.javaQuoteDouble(getTraceName()), ");"));
						end();
						end();
					}
					if (addAtomicLock != null) end();
					if (addInstanceLock) end();
					if (addStaticLock) end();
					if (optionalMutex != null) {
						String mutexEnabled = getParent().optionalMutexEnabled;
						writeln("finally");
						begin();
						writeln(CharBuffer.join5("if (this.", mutexEnabled, ") this.", optionalMutex, ".unlock();"));
						end();
						end();
					}
				}
			}
		}
	}

	/**
	 * A constructor becomes a class method "+ (nonnull C*) new..." that allocates _new, runs the
	 * body while the compiler's oc_new_self flag is set, and returns _new. Other methods become
	 * "+" or "-" methods depending on isStatic.
	 */
	public void writeOC() {
		Compiler compiler = getCompiler();
		Type returnType = getReturnType();
		CodeParameterList parameters = getParameters();
		String ocReturn = returnType.ocArgumentType();
		String method = isConstructor() ? "new" : getName();
		String formals = parameters.ocFormalsWithColon();
		ClassWriter parent = getParent();
		String parentName = parent.getQualifiedName();
		String plusMinus = isStatic() ? "+" : "-";
		if (isConstructor()) {
			writeln(CharBuffer.join4("+ (nonnull ", parentName, "*) new", formals));
			begin();
			String newObject = "";
			if (parent.isException()) {
				// Exception constructors must take no parameters. A violation is reported as a
				// type error at the class definition's location, and writing continues.
				if (parameters.length() != 0) {
					ClassDef parentClass = parent.getClassType().getDefinition();
					Location location = parentClass != null ? parentClass.getLocation() : Compiler.INTERNAL_LOCATION;
					compiler.typeError(compiler.getErrorMessages().expectedNoParameters("exception", parent.getClassType().getName(), "new"), location);
				}
				newObject = CharBuffer.join5("[[", parentName, " alloc] initWithName:", StringLiteral.ocQuoteDouble(parentName), " reason:nil userInfo:nil]");
			} else {
				newObject = CharBuffer.join3("[[", parentName, " alloc] init]");
			}
			writeln(CharBuffer.join4(parent.getQualifiedName(), "* _new = ", newObject, ";"));
			compiler.setOc_new_self(true);
		} else {
			writeln(CharBuffer.join6(plusMinus, " (", ocReturn, ") ", method, formals));
		}
		if (!isAbstract()) {
			checkBody();
			boolean addStaticLock = getStaticLock();
			boolean addInstanceLock = getInstanceLock() && !isStatic();
			String addAtomicLock = getAtomicLock();
			boolean addAutoRelease = getAutoRelease();
			if (addStaticLock) {
				begin();
				writeln(CharBuffer.join3("@synchronized ([", getParent().getQualifiedName(), " class])"));
			}
			if (addInstanceLock) {
				begin();
				writeln("@synchronized (self)");
			}
			if (addAtomicLock != null) {
				begin();
				// Objective-C writes a comment line instead of a lock for the atomic lock, but
				// still opens and closes a block for it.
				writeln(CharBuffer.join3("// TODO: @synchronized (", addAtomicLock, ")"));
			}
			if (addAutoRelease && !compiler.getGenerateExamples()) {
				begin();
				writeln("@autoreleasepool");
			}
			if (getTraceName() != null && !compiler.getGenerateExamples()) {
				String debugConsole = compiler.debugConsole().qualifiedTarget();
				begin();
				writeln("@try");
				begin();
				writeln(CharBuffer.join5("[", debugConsole, " traceIn:", StringLiteral.ocQuoteDouble(getTraceName()), "];"));
			}

			Block body = getBody();
			// An empty constructor body writes nothing, since the allocation and return already
			// form the method.
			if (body.getStatements().length() != 0 || !isConstructor()) {
				body.write(this);
			}

			if (getTraceName() != null && !compiler.getGenerateExamples()) {
				String debugConsole = compiler.debugConsole().qualifiedTarget();
				end();
				writeln("@catch (NSException* _tex_)");
				begin();
				writeln(CharBuffer.join3("[", debugConsole, " traceEx:_tex_];"));
				writeln("@throw _tex_;");
				end();
				writeln("@finally");
				begin();
				writeln(CharBuffer.join5("[", debugConsole, " traceOut:", StringLiteral.ocQuoteDouble(getTraceName()), "];"));
				end();
				end();
			}
			if (addAutoRelease && !compiler.getGenerateExamples()) end();
			if (addAtomicLock != null) end();
			if (addInstanceLock) end();
			if (addStaticLock) end();
		} else {
			// An abstract method gets a body that throws: the property exception for getters and
			// setters, the function exception otherwise.
			begin();
			if (getGetterMethod() || getSetterMethod()) {
				writeln("@throw [XS_AbstractPropertyException new];");
			} else {
				writeln("@throw [XS_AbstractFunctionException new];");
			}
			end();
		}
		if (isConstructor()) {
			compiler.setOc_new_self(false);
			writeln("return _new;");
			end();
		}
		// catchAll adds a second method that takes an NSError out parameter. It calls the main
		// method inside @try; on an NSException it passes it to setOrThrow with the error
		// parameter and returns 0 for non-void results.
		if (getCatchAll()) {
			String actuals = parameters.ocActualsWithColon();
			// With no parameters the method name gets a "WithError" suffix and the error label is
			// unnamed. With parameters the name is unchanged and the extra parameter is labelled
			// "error".
			String methodWithError = CharBuffer.join2(method, parameters.length() == 0 ? "WithError" : "");
			String namedErrorParam = parameters.length() == 0 ? "" : "error";
			gap();
			writeln(CharBuffer.join9(plusMinus, " (", ocReturn, ") ", methodWithError, formals, " ", namedErrorParam, ":(xs_out_NSError)error"));
			begin();
			writeln("@try");
			begin();
			String classOrSelf = isStatic() ? parentName : "self";
			writeln(CharBuffer.join7(returnType != Type.VOID ? "return " : "", "[", classOrSelf, " ", method, actuals, "];"));
			end();
			writeln("@catch (NSException* exception)");
			begin();
			writeln("[XS_ExceptionBase setOrThrow:error:exception];");
			if (returnType != Type.VOID) writeln("return 0;");
			end();
			end();
		}
	}

	public void writeSwift() {
		Compiler compiler = getCompiler();
		String access = swiftAccess();
		Type returnType = getReturnType();
		String swiftReturn = returnType.swiftName();
		String methodName = getName();
		String paramsCode = getParameters().swiftFormals();
		String maybeThrows = getNoThrows() ? "" : " throws";
		boolean inInterface = getInInterface();
		boolean isConstructor = isConstructor();
		boolean isAbstract = isAbstract();
		boolean isOverride = isOverride();
		boolean isStatic = isStatic();
		// Inlining is suppressed when an optional mutex name is set.
		boolean isInline = isInline() && optionalMutex == null;

		// An abstract override writes at most a comment line and nothing else, on any pass.
		if ((isOverride && isAbstract)) {
			if (!inInterface) {
				writeln(CharBuffer.join2("// abstract ", methodName));
			}
			return;
		}

		ClassDef cls = getParent().getDefinition();
		boolean swiftAsyncAwait = cls != null && cls.getAttributes().getSwiftAsyncAwait();
		boolean swiftLegacyAsync = cls != null && cls.getAttributes().getSwiftLegacyAsync();
		boolean swiftResultAsync = cls != null && cls.getAttributes().getSwiftResultAsync();
		Type asyncReturnType = varyAsyncStreamReturn(returnType);
		String asyncSwiftReturn = asyncReturnType.swiftName();
		// An async pass happens only when the method has enqueue text and the class enables
		// async/await, legacy completion-handler or Result-handler async.
		String swiftAsync = swiftAsyncAwait || swiftLegacyAsync || swiftResultAsync ? getSwiftAsync() : null;
		int maxPass = swiftAsync != null ? 2 : 1;

		for (int pass = 1; pass <= maxPass; pass++) {
			boolean asyncPass = pass == 2;

			if (isConstructor) {
				String convenience = isConvenience() ? "convenience " : "";
				SwiftDocGenerator.generateMethodDoc(this, "init", false);
				StringList annotations = getAnnotations();
				int annotationCount = annotations.length();
				for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
					String annotation = annotations.get(annotationIndex);
					writeln(annotation);
				}
				writeln(CharBuffer.join4(access, convenience, "init", paramsCode));
			} else if (getGetterMethod()) {
				// A getter becomes a computed var. In a protocol it is only the requirement "{ get
				// }", or "{ get set }" when a setter is linked, and the method returns right
				// after.
				String abstractGetAndSet = CharBuffer.join3(" { get", getLinkToSetter() != null ? " set" : "", " }");
				if (inInterface) {
					// write a protocol
					SwiftDocGenerator.generateMethodDoc(this, methodName, false);
					StringList annotations = getAnnotations();
					int annotationCount = annotations.length();
					for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
						String annotation = annotations.get(annotationIndex);
						writeln(annotation);
					}
					writeln(CharBuffer.join6(access, "var ", methodName, ": ", swiftReturn, abstractGetAndSet));
					gap();
					return;
				}
				SwiftDocGenerator.generateMethodDoc(this, methodName, false);
				StringList annotations = getAnnotations();
				int annotationCount = annotations.length();
				for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
					String annotation = annotations.get(annotationIndex);
					writeln(annotation);
				}
				if (isInline) writeln("@inline(__always)");
				writeln(CharBuffer.join5(access, "var ", methodName, ": ", swiftReturn));
				begin();
				writeln("get");
				if (isAbstract) {
					begin();
					String asReturn = "";
					// Non-object results are force-cast from the thrown value, e.g. a swift type
					// "Int?" gives " as! Int".
					if (!returnType.isObject()) {
						asReturn = CharBuffer.join2(" as! ", StringFunction.beforeLast(swiftReturn, "?"));
					}
					writeln(CharBuffer.join3("return (AbstractPropertyException().throwAny()", asReturn, ");"));
					end();
				}
			} else if (getSetterMethod()) {
				// A setter writes only "set(value)". It reaches the output through the getter's
				// linkToSetter, inside the getter's var block.
				writeln("set(value)");
				if (isAbstract) {
					begin();
					writeln("AbstractPropertyException().throwVoid();");
					end();
				}
			} else {
				if (asyncPass) gap();

				SwiftDocGenerator.generateMethodDoc(this, methodName, asyncPass);

				if (asyncPass) {
					if (swiftAsyncAwait) {
						writeln(CharBuffer.join6(access, "func ", methodName, paramsCode, " async throws -> ", asyncSwiftReturn));
					} else if (swiftLegacyAsync) {
						// Legacy handlers receive (R?, Error?), or (Error?) for void; "?" is added
						// only if the synchronous Swift return type does not already end in "?".
						String handlerParams = returnType == Type.VOID ? "(Error?)" : CharBuffer.join4("(", asyncSwiftReturn, StringFunction.endsWith(swiftReturn, "?") ? "" : "?", ", Error?)");
						// The handler is spliced in before the closing parenthesis: "(x: Int)"
						// becomes "(x: Int, completionHandler: @escaping (Error?) -> Void)", and
						// "()" becomes "(completionHandler: ...)".
						paramsCode = CharBuffer.join5(StringFunction.removeSuffix(paramsCode, ")"), getParameters().isEmpty() ? "" : ", ", "completionHandler: @escaping ", handlerParams, " -> Void)");
						writeln(CharBuffer.join5(access, "func ", methodName, paramsCode, " -> Void"));
					} else if (swiftResultAsync) {
						String handlerParams = CharBuffer.join3("(Result<", asyncSwiftReturn, ", Error>)");
						paramsCode = CharBuffer.join5(StringFunction.removeSuffix(paramsCode, ")"), getParameters().isEmpty() ? "" : ", ", "completionHandler: @escaping ", handlerParams, " -> Void)");
						writeln(CharBuffer.join5(access, "func ", methodName, paramsCode, " -> Void"));
					} else {
						throw new UndefinedException();
					}
				} else {
					StringList annotations = getAnnotations();
					int annotationCount = annotations.length();
					for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
						String annotation = annotations.get(annotationIndex);
						writeln(annotation);
					}

					String syncAccess = access;
					// With async/await, the synchronous variant is narrowed to internal or private
					// according to syncInternal, leaving the computed access on the async variant.
					if (swiftAsyncAwait && swiftAsync != null) {
						syncAccess = getSyncInternal() ? "internal " : "private ";
					}

					if (isInline) writeln("@inline(__always)");
					writeln(CharBuffer.join7(syncAccess, "func ", methodName, paramsCode, maybeThrows, " -> ", swiftReturn));
				}

				if (isAbstract) {
					if (!inInterface) {
						begin();
						if (returnType == Type.VOID) {
							writeln("AbstractFunctionException().throwVoid();");
						} else {
							String asReturn = "";
							if (!returnType.isObject()) {
								asReturn = CharBuffer.join2(" as! ", StringFunction.beforeLast(swiftReturn, "?"));
							}
							writeln(CharBuffer.join3("return (AbstractFunctionException().throwAny()", asReturn, ");"));
						}
						end();
					}
					// Returning here ends the whole method, so an abstract method never gets an
					// async variant.
					return;
				}
			}
			if (!isAbstract) {
				// The body is completed and the Swift UTF-16 helpers are added before the first
				// write. The flag keeps checkBody from repeating its insertions on the async pass.
				checkBody();
				addHelpers();

				if (asyncPass) {
					String maybeReadAndClose = isStreamReturnType(returnType) ? ".readAndClose()" : "";
					begin();
					// For async/await the work is wrapped in withUnsafeThrowingContinuation; that
					// closure's block is closed by the extra end() after the do/catch.
					if (swiftAsyncAwait) {
						String maybeReturn = returnType != Type.VOID ? "return " : "";
						writeln(CharBuffer.join2(maybeReturn, "try await withUnsafeThrowingContinuation"));
						begin();
						writeln(CharBuffer.join3("(continuation: UnsafeContinuation<", asyncSwiftReturn, ", Error>) in"));
					}
					writeln(swiftAsync);
					begin();
					writeln("do");
					begin();
					// When an options parameter exists, cancellation is checked first, using
					// "options?.cancelToken" if that parameter is nullable.
					CodeParameter optionsParameter = getParameters().findParameter("options");
					if (optionsParameter != null) {
						String maybeQuery = optionsParameter.getType().isNullable() ? "?" : "";
						writeln(CharBuffer.join3("try self.checkIfCancelled(options", maybeQuery, ".cancelToken)"));
					}
					String maybeResult = returnType != Type.VOID ? "let result = " : "";
					// The async variant calls the synchronous method with try. Its result, or the
					// caught error, goes to the continuation, or to completionHandler through an
					// operation added to self.completionQueue.
					writeln(CharBuffer.join5(maybeResult, "try self.", methodName, getParameters().swiftLabelsAndNames(), maybeReadAndClose));
					if (swiftAsyncAwait) {
						String resultValue = returnType != Type.VOID ? "result" : "Void()";
						writeln(CharBuffer.join3("continuation.resume(returning: ", resultValue, ")"));
					} else if (swiftLegacyAsync) {
						String resultParam = returnType != Type.VOID ? "result, " : "";
						writeln(CharBuffer.join3("self.completionQueue.addOperation { completionHandler(", resultParam, "nil) }"));
					} else if (swiftResultAsync) {
						String resultValue = returnType != Type.VOID ? "result" : "Void()";
						writeln(CharBuffer.join3("self.completionQueue.addOperation { completionHandler(Result.success(", resultValue, ")) }"));
					} else {
						throw new UndefinedException();
					}
					end();
					writeln("catch");
					begin();
					if (swiftAsyncAwait) {
						writeln("continuation.resume(throwing: error)");
					} else if (swiftLegacyAsync) {
						String resultParam = returnType != Type.VOID ? "nil, " : "";
						writeln(CharBuffer.join3("self.completionQueue.addOperation { completionHandler(", resultParam, "error) }"));
					} else if (swiftResultAsync) {
						writeln("self.completionQueue.addOperation { completionHandler(Result.failure(error)) }");
					} else {
						throw new UndefinedException();
					}
					end();
					end();
					if (swiftAsyncAwait) end(); // unsafethrowingcontinuation
					end();
				} else {
					String optionalMutex = getParent().findOptionalMutex(this.optionalMutex);
					boolean addStaticLock = getStaticLock();
					boolean addInstanceLock = getInstanceLock() && !isStatic;
					String addAtomicLock = getAtomicLock();
					if (optionalMutex != null) {
						String mutexEnabled = getParent().optionalMutexEnabled;
						begin();
						// The defer that unlocks is written before the lock call, so the unlock
						// runs when the block exits, under the same enable test.
						writeln(CharBuffer.join5("defer { if self.", mutexEnabled, " { self.", optionalMutex, ".unlock() } }"));
						writeln(CharBuffer.join5("if self.", mutexEnabled, " { self.", optionalMutex, ".lock() }"));
						writeln("do");
					}
					if (addStaticLock) {
						begin();
						writeln(CharBuffer.join3("objc_sync_enter(", getParent().getName(), ".self);"));
						writeln(CharBuffer.join3("defer { objc_sync_exit(", getParent().getName(), ".self); }"));
					}
					if (addInstanceLock) {
						begin();
						writeln("objc_sync_enter(self);");
						writeln("defer { objc_sync_exit(self); }");
					}
					if (addAtomicLock != null) {
						begin();
						writeln(CharBuffer.join3("objc_sync_enter(", addAtomicLock, ");"));
						writeln(CharBuffer.join3("defer { objc_sync_exit(", addAtomicLock, "); }"));
					}
					// A single "do" follows all lock lines, so the body becomes a nested block
					// inside the scope whose defers release the locks.
					if (addStaticLock || addInstanceLock || addAtomicLock != null) {
						writeln("do");
					}

					// The defer holding traceOut comes before traceIn, so traceOut runs on every
					// exit. The catch that reports traceEx and rethrows is written only when
					// mayThrow is set.
					if (getTraceName() != null && !compiler.getGenerateExamples()) {
						String debugConsole = compiler.debugConsole().qualifiedTarget();
						begin();
						writeln("defer");
						begin();
						writeln(CharBuffer.join4(debugConsole, ".traceOut(", StringLiteral.swiftQuoteDouble(getTraceName()), ");"));
						end();
						writeln("do");
						begin();
						writeln(CharBuffer.join4(debugConsole, ".traceIn(", StringLiteral.swiftQuoteDouble(getTraceName()), ");"));
						writeln("do");
					}

					getBody().write(this);

					if (getTraceName() != null && !compiler.getGenerateExamples()) {
						String debugConsole = compiler.debugConsole().qualifiedTarget();
						end();
						if (getMayThrow()) {
							writeln("catch let _error_");
							begin();
							writeln(CharBuffer.join2(debugConsole, ".traceEx(_error_);"));
							writeln("throw _error_;");
							end();
						}
						end();
					}
					if (addAtomicLock != null) end();
					if (addInstanceLock) end();
					if (addStaticLock) end();
					if (optionalMutex != null) end();
				}
			}

			if (getGetterMethod()) {
				if (!isAbstract || !inInterface) {
					MethodWriter setter = getLinkToSetter();
					if (setter != null) {
						// Unlike C#, the Swift setter is always indented by a fixed 8 columns.
						setter.setIndent(8);
						setter.write();
						append(setter.getCode());
					}
					// Closes the var block opened when the getter declaration was written.
					end();
				}
			}
		}
	}
}
