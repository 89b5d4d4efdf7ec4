/*
 * Turns one Value used as a statement into target code on a CodeWriter. write sends assignment
 * operator calls to assign, which picks a path by the kind of left operand. A local variable is
 * written directly as "left = right;". Field, static and indexed targets are rewritten: setField,
 * setStatic or setItem replaces this statement's value with a store node or a set/update call and
 * passes it back through write. Other values are written as expression statements, and a non-void
 * method result must be explicitly ignored, auto-ignorable, or reported as unused.
 */
package com.sap.xscript.compiler;

public class ValueStatement extends Statement {
	private Value value_;
	private boolean valueIgnored_ = false;

	public void assign(final CodeWriter code) {
		final OperatorCall oc = getAssignment();
		final Compiler compiler = getCompiler();
		final Location location = getLocation();
		// Empty when minifying and a single space otherwise, so the output is either "x=y;" or "x
		// = y;".
		final String optSpace = compiler.MINIFY_TS() ? "" : " ";

		Value left = oc.getOperands().get(0);
		Value right = oc.getOperands().get(1);
		// The right side is made nullable and stored back at operand 1 because setItem, setField
		// and setStatic read the operands again and must see the converted value.
		if (left.getType().isNullable() && !right.getType().isNullable()) {
			// TODO: Warn of simplification?
			right = right.makeNullable();
			oc.getOperands().set(1, right);
		}

		// Each left operand kind that is not listed here falls through to the
		// invalidValueAssignment error.
		if (left instanceof IndexCall) {
			setItem(code);
		}
		else if (left instanceof GetField) {
			setField(code);
		}
		else if (left instanceof GetStatic) {
			setStatic(code);
		}
		else if (left instanceof LocalVariable) {
			final LocalVariable localVar = (LocalVariable)left;

			// Assigning to a caught exception variable or to a parameter is reported as a syntax
			// error.
			if (localVar.isException()) {
				compiler.syntaxError(
				compiler.getErrorMessages().invalidExceptionAssignment(localVar.getName()),
				location);
			}

			if (localVar.isParameter()) {
				compiler.syntaxError(
				compiler.getErrorMessages().invalidParameterAssignment(localVar.getName()),
				location);
			}

			final String leftCode = localVar.toCode();
			final String rightCode = right.toCode();
			// For example, left "a" and right "b" give "a = " plus the swiftTry() prefix, then
			// "b;".
			code.writeln(com.sap.xscript.core.CharBuffer.join7(leftCode, optSpace, "=", optSpace, swiftTry(), rightCode, ";"));
			// Keep the Swift UTF-16 view of an indexed string in sync with its new value.
			if (compiler.getGenerateSwift()
				&& localVar.getType() == Type.STRING
				&& localVar.hasIndexOrCountRecursive()
			) {
				code.writeln(com.sap.xscript.core.CharBuffer.join4(leftCode, "_utf16v = XSUTF16V(", leftCode, ");"));
			}
		}

		else {
			compiler.syntaxError(
			compiler.getErrorMessages().invalidValueAssignment(),
			location);
		}
	}

	/**
	 * Throws UndefinedException when the value is not an OperatorCall, so callers are expected to
	 * have checked this first, as write does.
	 */
	public OperatorCall getAssignment() {
		final Value value = getValue();
		if (value instanceof OperatorCall) {
			return (OperatorCall)value;
		}
		else {
			throw new com.sap.xscript.core.UndefinedException();
		}
	}

	public final Value getValue() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
	}

	public final boolean getValueIgnored() {
		return valueIgnored_;
	}

	public void setField(final CodeWriter code) {
		final OperatorCall oc = getAssignment();

		final Value left = oc.getOperands().get(0);
		final Value right = oc.getOperands().get(1);
		final GetField getField = Any_as_compiler_GetField.cast(left);

		// Replaces the assignment with a void SetField that carries the right side, the object,
		// the field name and the property. It keeps the original left side as context, so write
		// now emits the store.
		setValue(
		newSetField(
		right, getField.getFromValue(), getField.getFieldName(), getField.getUseProperty(), Type.VOID).withContext(left));
		write(code);
	}

	public void setItem(final CodeWriter code) {
		final OperatorCall oc = getAssignment();
		final Value left = oc.getOperands().get(0);
		final Value right = oc.getOperands().get(1);
		final IndexCall indexCall = Any_as_compiler_IndexCall.cast(left);
		final Value value = indexCall.getValue();
		final Value index = indexCall.getIndex();

		final boolean swift = getCompiler().getGenerateSwift();
		// Swift targets call update(at:item:) and other targets call set(index, item), both with
		// void type.
		final MethodCall mc = value.invoke2(Type.VOID, swift ? "update" : "set", index, right);
		if (swift) {
			// Swift call form: update(at:item:)
			mc.getParameters().get(0).setSwiftLabel("at");
			mc.getParameters().get(1).setSwiftLabel("item");
		}
		setValue(mc);
		write(code);
	}

	public void setStatic(final CodeWriter code) {
		final OperatorCall oc = getAssignment();

		final Value left = oc.getOperands().get(0);
		final Value right = oc.getOperands().get(1);
		final GetStatic getStatic = Any_as_compiler_GetStatic.cast(left);

		// Like setField, but the store targets a static field of the class taken from GetStatic.
		setValue(
		newSetStatic(
		right, getStatic.getFieldName(), getStatic.getFromClass(), getStatic.getUseProperty(), Type.VOID).withContext(left));
		write(code);
	}

	public final void setValue(final Value value) {
		value_ = value;
	}

	public final void setValueIgnored(final boolean value) {
		valueIgnored_ = value;
	}

	@Override
	public void write(final CodeWriter code) {
		final Compiler compiler = getCompiler();

		// Assignments are handled specially so that a field, static or item
		// store can be generated instead of reading the left-hand side.
		final Value value = getValue();
		if (value instanceof OperatorCall) {
			final OperatorCall operatorValue = (OperatorCall)value;
			if (operatorValue.getOperator() == OperatorInfo.ASSIGN()) {
				assign(code);
				return;
			}
		}

		// A whole statement needs no outer parentheses.
		value.setNoParens(true);
		final String vc = value.toCode();

		// Only a non-void method call whose result is not marked as ignored is checked for an
		// unused result.
		if (value instanceof MethodCall &&
			value.getType() != Type.VOID &&
			!getValueIgnored()
		) {
			// Report an unused result unless it can be ignored automatically.
			final MethodCall methodValue = (MethodCall)value;
			if (methodValue.canAutoIgnore()) {
				// Swift gets an explicit "_ = " discard. Other targets fall through to the plain
				// statement at the end.
				if (compiler.getGenerateSwift()) {
					code.writeln(com.sap.xscript.core.CharBuffer.join4("_ = ", swiftTry(), vc, ";"));
					return;
				}
			}
			else {
				compiler.typeErrorCanContinue(
				compiler.getErrorMessages().resultIsUnused(methodValue.getMethod().getMethodName()),
				getLocation());
			}

		}
		else if (value instanceof SwiftIgnore && getValueIgnored()) {
			// The SwiftIgnore node receives this statement before it builds its own code.
			final SwiftIgnore swiftIgnore = (SwiftIgnore)value;
			swiftIgnore.setStatement(this);
			code.writeln(com.sap.xscript.core.CharBuffer.join2(swiftIgnore.toCode(), ";"));
			return;
		}

		// Default form: the swiftTry() prefix, then the expression, then ";".
		code.writeln(com.sap.xscript.core.CharBuffer.join3(swiftTry(), vc, ";"));
	}

	/**
	 * Builds a SetField from the given parts. It is used by setField with the type set to void.
	 */
	private static SetField newSetField(final Value toValue, final Value inValue, final String fieldName, final PropertyDef useProperty, final Type type) {
		final SetField setField = new SetField();
		setField.setToValue(toValue);
		setField.setInValue(inValue);
		setField.setFieldName(fieldName);
		setField.setUseProperty(useProperty);
		setField.setType(type);
		return setField;
	}

	private static SetStatic newSetStatic(final Value toValue, final String fieldName, final ClassType inClass, final PropertyDef useProperty, final Type type) {
		final SetStatic setStatic = new SetStatic();
		setStatic.setToValue(toValue);
		setStatic.setFieldName(fieldName);
		setStatic.setInClass(inClass);
		setStatic.setUseProperty(useProperty);
		setStatic.setType(type);
		return setStatic;
	}

}
