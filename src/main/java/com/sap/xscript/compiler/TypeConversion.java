/*
 * Calls are checked through apply or applyHide, which first check the argument count against the
 * formal parameters and then hand each argument to convertParameter. Calls of function-typed
 * values use applyArrow, where the counts must match exactly. Every single value, argument or
 * return, ends in convert, which returns the value itself when the types already match, and
 * otherwise either a converted value or the original value after a type error from incompatible.
 * Converted values and their types are written back into the CodeParameter, so later steps see the
 * converted form.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.StringOperator;

/**
 * Checks the values given for a function's parameters (and returned by a function) against the
 * declared types, and converts them where the conversion is implicit: widening of numbers, a value
 * to its nullable type, a class to a super class, object or exception, a basic value to object
 * (boxed), and an arrow function to the function type it is passed as. Anything else is a type
 * error.
 */
public class TypeConversion {

	/**
	 * Checks the argument count of a call of f and converts each argument to its parameter's type.
	 */
	public static void apply(FunctionDef f, CodeParameterList parameters) {
		applyHide(f, parameters, false);
	}

	/**
	 * Like apply. With hideStatic the receiver was put before the arguments (a call of a static
	 * helper written as a call on a value), so the counts reported leave it out.
	 */
	public static void applyHide(FunctionDef f, CodeParameterList parameters, boolean hideStatic) {
		Compiler compiler = parameters.getCompiler();
		// While the overloads for optional parameters are compiled, getParameters holds only the
		// overload's own parameters; their bodies call the function with all of them.
		CodeParameterList formals = f.getAllParameters() != null ? f.getAllParameters() : f.getParameters();
		int formalCount = formals.length();
		int actualCount = parameters.length();
		// Parameters with a default value may be left out; a last rest parameter takes any number of
		// arguments, none included.
		boolean hasRest = formalCount != 0 && formals.get(formalCount - 1).getRest();
		int fixedCount = hasRest ? formalCount - 1 : formalCount;
		// minCount is one past the last parameter without a default. Example: for (a, b = 1, c) it
		// is 3, since c is required; for (a, b = 1, c = 2) it is 1, so 1 to 3 arguments pass.
		int minCount = 0;
		for (int i = 0; i < fixedCount; i++) {
			if (formals.get(i).getValueTokens() == null) {
				minCount = i + 1;
			}
		}
		if (actualCount < minCount || (!hasRest && actualCount > fixedCount)) {
			// With hideStatic the receiver counts as one argument, so every reported count is
			// lowered by 1.
			int hidden = hideStatic ? 1 : 0;
			ClassDef cls = f.getParentClass();
			// A function with no parent class is reported with kind "class" and an empty class
			// name.
			String kind = cls != null ? cls.getType().kindOf() : "class";
			String className = cls != null ? cls.getName() : "";
			String name = f.isConstructor() ? "new" : f.getName();
			// A range is reported when the count may vary, e.g. expected 1 to 3 for (a, b = 1, c =
			// 2); otherwise the single exact count.
			if (hasRest || minCount != fixedCount) {
				TokenRange expected = new TokenRange();
				expected.setFrom(minCount - hidden);
				expected.setTo(fixedCount - hidden);
				compiler.typeError(compiler.getErrorMessages().wrongFunctionArgumentRange(kind, className, name, expected, actualCount - hidden), parameters.getLocation());
			}
			else {
				compiler.typeError(compiler.getErrorMessages().wrongFunctionArgumentCount(kind, className, name, fixedCount - hidden, actualCount - hidden), parameters.getLocation());
			}
			// After a count error, no argument is converted.
			return;
		}
		for (int i = 0; i < actualCount; i++) {
			CodeParameter actual = parameters.get(i);
			if (i < fixedCount) {
				// A fixed argument is converted to its own formal's declared type.
				convertParameter(formals.get(i), formals.get(i).getType(), actual);
			}
			else {
				// Each rest argument is converted to the item type of the rest list. The first one
				// is marked, where the target code starts the rest arguments.
				CodeParameter rest = formals.get(fixedCount);
				Type itemType = rest.getType().getRequiredItemType(compiler, rest.getLocation());
				convertParameter(rest, itemType, actual);
				if (i == fixedCount) {
					actual.setRest(true);
				}
			}
		}
	}

	/**
	 * Checks the arguments of a call of a value of function type.
	 */
	public static void applyArrow(FunctionType functionType, CodeParameterList parameters) {
		TypeList formals = functionType.getParameters();
		Compiler compiler = parameters.getCompiler();
		// Function types have no defaults or rest parameters, so any count mismatch is an error
		// and no argument is converted.
		if (formals.length() != parameters.length()) {
			compiler.typeError(compiler.getErrorMessages().wrongArrowArgumentCount(formals.length(), parameters.length()), parameters.getLocation());
			return;
		}
		int n = parameters.length();
		for (int i = 0; i < n; i++) {
			CodeParameter actual = parameters.get(i);
			Value value = actual.getValue();
			// Arguments with no value are skipped, as in convertParameter.
			if (value != null) {
				Value converted = convertArgument(formals.get(i), value);
				actual.setValue(converted);
				actual.setType(converted.getType());
			}
		}
	}

	/**
	 * Checks the arguments of a call of a local variable of function type (a lambda call).
	 */
	public static void arrowCall(FunctionType functionType, CodeParameterList parameters) {
		// Checked the same way as any other call of a function-typed value.
		applyArrow(functionType, parameters);
	}

	public static Value convertArgument(Type formal, Value actual) {
		// convertArgument and convertReturn differ only in isReturn, which chooses the error
		// messages and is passed on to ArrowCall.resolve.
		return convert(formal, actual, false);
	}

	public static Value convertReturn(Type formal, Value actual) {
		return convert(formal, actual, true);
	}

	/**
	 * Reports that a value of type actual cannot be given (or returned, with isReturn) where formal
	 * is expected.
	 */
	public static void incompatible(Compiler compiler, Location location, Type formal, Type actual, boolean isReturn) {
		ErrorMessages messages = compiler.getErrorMessages();
		String message;
		// Example: formal string and actual string? (nullable) that could be assigned once
		// non-null gets the nullable message; a null literal gets the null message; anything else
		// gets the plain mismatch message.
		if (actual == Type.NULL) {
			message = isReturn ? messages.incompatibleReturnTypeNull(formal.getName()) : messages.incompatibleArgumentTypeNull(formal.getName());
		}
		else if (actual.isNullable() && !formal.isNullable() && Type.canAssign(formal, actual.notNullable())) {
			message = isReturn ? messages.incompatibleReturnTypeNullable(formal.getName(), actual.getName()) : messages.incompatibleArgumentTypeNullable(formal.getName(), actual.getName());
		}
		else {
			message = isReturn ? messages.incompatibleReturnType(formal.getName(), actual.getName()) : messages.incompatibleArgumentType(formal.getName(), actual.getName());
		}
		compiler.typeError(message, location);
	}

	private static void convertParameter(CodeParameter formal, Type type, CodeParameter actual) {
		Value value = actual.getValue();
		// A parameter declared with type "any" takes any value as it is.
		if (value == null || StringOperator.equal(formal.getTypeName(), "any")) {
			return;
		}
		Value converted = convertArgument(type, value);
		actual.setValue(converted);
		actual.setType(converted.getType());
	}

	private static Value convert(Type formal, Value actual, boolean isReturn) {
		Type type = actual.getType();
		// The types are compared by reference, so only the same Type object counts as a match.
		if (type == formal) {
			return actual;
		}
		Compiler compiler = actual.getCompiler();
		Location location = actual.getLocation();
		// An arrow function gets its parameter and result types from the function type.
		if (actual instanceof ArrowCall) {
			ArrowCall arrow = (ArrowCall) actual;
			// An arrow function takes the formal type as its own type, without the canAssign check
			// below.
			arrow.resolve(formal, isReturn);
			arrow.setType(formal);
			return arrow;
		}
		if (actual.isNull()) {
			if (!formal.allowsNullValue()) {
				incompatible(compiler, location, formal, Type.NULL, isReturn);
			}
			// Even after an error the null value is given the formal type, so checking can go on.
			return actual.changeType(formal);
		}
		if (formal.isNullable() && !type.isNullable()) {
			// Example: formal int? and actual int: the value is converted to int first, then made
			// nullable.
			return convert(formal.notNullable(), actual, isReturn).makeNullable();
		}
		// A basic value given for an object is boxed (see Value.typeCastAllowImplicit).
		if (formal.notNullable() == Type.OBJECT && type.isBasic() && (formal.isNullable() || !type.isNullable())) {
			return actual.typeCastAllowImplicit(formal, true);
		}
		if (!Type.canAssign(formal, type)) {
			incompatible(compiler, location, formal, type, isReturn);
			// On a mismatch the original value is returned unchanged after the error is reported.
			return actual;
		}
		return actual.typeCastAllowImplicit(formal, true);
	}
}
