/*
 * Works out which local variables a condition proves to be non-null on one of its branches. The
 * direct checks are x == null for the false branch, and x != null or x instanceof C for the true
 * branch. Logical and/or operators are split recursively, and the names from both sides are merged
 * with union. As a side effect, the instanceof path also writes the tested type of the variable
 * into the caller's TypeMap.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringSet;

/**
 * Analyze the expression for null-checks, e.g. A != null. The function returns
 * all variables names that the condition implies to be not-null if the
 * condition evaluates to true.
 */
public class CheckNullable {
	
	/**
	 * When "x == null" is false, x is proved non-null. When "a || b" is false, both operands are
	 * false, so the names from both sides apply. Any other shape of condition gives an empty set.
	 */
	public static StringSet notNullWhenFalse(Value condition) {
		StringSet names = new StringSet();
		OperatorCall selfAsOp;
		OperatorInfo operator;
		Value left, right;
		LocalVariable var = varIsNullCheck(condition);

		if (var != null) {
			names.add(var.xsName());
		} else {
			if (condition instanceof OperatorCall) {
				operator = (selfAsOp = (OperatorCall) condition).getOperator();
				switch (operator.getCode()) {
					case 23: // logical or: false only if both sides are false
						left = selfAsOp.getOperands().get(0);
						right = selfAsOp.getOperands().get(1);
						StringSet leftNames = notNullWhenFalse(left);
						StringSet rightNames = notNullWhenFalse(right);
						return union(leftNames, rightNames);
					default:
						// Nothing to do
						break;
				}

			}
		}

		return names;
	}
	
	/**
	 * Mirrors notNullWhenFalse for the true branch: for "a && b" to be true both sides must hold,
	 * so names from both sides apply. instanceofMap collects the types from instanceof tests at
	 * every level of that and-chain.
	 */
	public static StringSet notNullWhenTrue(Value condition, TypeMap instanceofMap) {
		StringSet names = new StringSet();
		OperatorCall selfAsOp;
		OperatorInfo operator;
		Value left, right;

		LocalVariable var = varNotNullCheck(condition, instanceofMap);
		if (var != null) {
			names.add(var.xsName());
		} else {
			if (condition instanceof OperatorCall) {
				operator = (selfAsOp = (OperatorCall) condition).getOperator();
				switch (operator.getCode()) {
					case 21: // logical and: true only if both sides are true
						left = selfAsOp.getOperands().get(0);
						right = selfAsOp.getOperands().get(1);
						StringSet leftNames = notNullWhenTrue(left, instanceofMap);
						StringSet rightNames = notNullWhenTrue(right, instanceofMap);
						return union(leftNames, rightNames);
					default:
						// Nothing to do
						break;
				}
			}
		}

		return names;
	}
	
	/**
	 * Builds a fresh set from both inputs and adds nothing to either input.
	 */
	public static StringSet union(StringSet left, StringSet right) {
		StringSet result = new StringSet();
		StringList leftList = left.values();
		int leftLength = leftList.length();
		String name;
		for (int i = 0; i < leftLength; i++) {
			name = leftList.get(i);
			result.add(name);
		}
		StringList rightList = right.values();
		int rightLength = rightList.length();
		for (int i = 0; i < rightLength; i++) {
			name = rightList.get(i);
			result.add(name);
		}

		return result;
	}

	/**
	 * Matches only the EQUAL operator, with a nullable local variable on one side and an operand
	 * whose isNull() is true on the other, as in "x == null" or "null == x". It returns null for
	 * anything else, including a variable whose type is not nullable.
	 */
	public static LocalVariable varIsNullCheck(Value expr) {
		OperatorCall selfAsOp;
		OperatorInfo operator;
		Value left, right;
		LocalVariable var;
		if (expr instanceof OperatorCall && (operator = (selfAsOp = (OperatorCall) expr).getOperator()) != null
				&& operator == OperatorInfo.EQUAL()) {
			left = selfAsOp.getOperands().get(0);
			right = selfAsOp.getOperands().get(1);
			if (left instanceof LocalVariable && left.getType().isNullable() && right.isNull()) {
				return (var = (LocalVariable) left) != null ? var : null;
			} else if (right instanceof LocalVariable && right.getType().isNullable() && left.isNull()) {
				return (var = (LocalVariable) right) != null ? var : null;
			}
		}
		return null;
	}

	/**
	 * Returns the variable for "x != null" in either order with x nullable, or for "x instanceof
	 * C" where x is a local variable and C a class object. It returns null for anything else.
	 */
	public static LocalVariable varNotNullCheck(Value expr, TypeMap instanceofMap) {
		OperatorCall selfAsOp;
		OperatorInfo operator;
		Value left, right, leftOperand, rightOperand;
		LocalVariable localVar;
		ClassObject classObj;
		int operatorFlags;
		if (expr instanceof OperatorCall && (operator = (selfAsOp = (OperatorCall) expr).getOperator()) != null) {
			if (operator == OperatorInfo.NOT_EQUAL()) {
				left = selfAsOp.getOperands().get(0);
				right = selfAsOp.getOperands().get(1);
				if (left instanceof LocalVariable && left.getType().isNullable() && right.isNull())
					return (localVar = (LocalVariable) left) != null ? localVar : null;
				else if (right instanceof LocalVariable && right.getType().isNullable() && left.isNull())
					return (localVar = (LocalVariable) right) != null ? localVar : null;
			} else if (operator == OperatorInfo.INSTANCEOF()) {
				// Flag bit 1 maps the class to a built-in type by its name, and flag bit 2 makes
				// the recorded type nullable; both bits can apply together.
				operatorFlags = selfAsOp.getFlags();
				leftOperand = selfAsOp.getOperands().get(0);
				rightOperand = selfAsOp.getOperands().get(1);
				if (leftOperand instanceof LocalVariable && rightOperand instanceof ClassObject) {
					localVar = (LocalVariable) leftOperand;
					classObj = (ClassObject) rightOperand;
					Type type = Any_as_compiler_Type.cast(classObj.getClassType());
					// The class name is cut before its last "Value", then after its last dot, and
					// lowercased to form the BuiltinTypes key, so "a.IntValue" looks up "int".
					// When no built-in type matches, an UndefinedException is thrown.
					if ((operatorFlags & 1) != 0) {
						String typeName = type.getName();
						typeName = StringFunction.beforeLast(typeName, "Value");
						if (StringFunction.includes(typeName, ".")) {
							typeName = StringFunction.afterLast(typeName, ".");
						}
						typeName = StringFunction.toLowerCase(typeName);
						type = BuiltinTypes.get(typeName);
						if (type == null) {
							throw new com.sap.xscript.core.UndefinedException();
						}
					}
					if ((operatorFlags & 2) != 0) {
						type = type.makeNullable();
					}
					// The type is recorded under the variable's xsName, the same key that goes
					// into the returned name sets.
					instanceofMap.set(localVar.xsName(), type);
					return (localVar = (LocalVariable) leftOperand) != null ? localVar : null;
				}
			}
		}

		return null;
	}
}
