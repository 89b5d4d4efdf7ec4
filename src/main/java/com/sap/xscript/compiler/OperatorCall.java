/*
 * Models one operator applied to one or two operand Values, and turns it into target-language
 * source text. resolve() runs first: it puts the operands in place, converts or checks them per
 * operator, folds constant boolean logic and fixes the result type, with hasType_ making later
 * calls a no-op. toCode() then chooses a rendering from several. These are a substituted useValue,
 * helper-class calls for nullable, instance-method or operator-class types, string concatenation
 * flattened by getStrings and emitted by appendAll, or target-specific instanceof tests. Anything
 * left over goes to toCode2, which writes plain prefix, postfix or infix text with per-language
 * tweaks. Because resolve rewrites the operands list in place, the render methods see the
 * converted operands.
 */
package com.sap.xscript.compiler;

public class OperatorCall extends Value {
    public static final int FLAG_INSTANCEOF_BASIC = 1;
    public static final int FLAG_INSTANCEOF_NULLABLE = 2;
    public static final int FLAG_VALUE_STATEMENT = 1; // value statement, instead of full statement
	/**
	 * Bit mask read only through FLAG_VALUE_STATEMENT in toCode2, where Swift increment and
	 * decrement become a plain assignment instead of a helper call.
	 */
	private int flags_ = 0;
	/**
	 * Set true at the end of resolve, or early by operator code 11, so resolving the same node
	 * twice returns it unchanged and does not redo conversions.
	 */
	private boolean hasType_ = false;
	private OperatorInfo operator_;
	private ValueList operands_;
	/**
	 * When non-null, toCode emits this value's code and ignores the operator and operands
	 * entirely.
	 */
	private Value useValue_;

	/**
	 * Joins already-flattened string parts into one call. With example generation on for Java, C#
	 * or Swift, every part goes into a single StringFunction.join call. Otherwise the parts become
	 * CharBuffer.joinN, where N is the part count.
	 */
	public Value appendAll(ValueList strings) {
    	Compiler compiler = getCompiler();
        if (compiler.getGenerateExamples() && (compiler.getGenerateJava() || compiler.getGenerateCS() || compiler.getGenerateSwift())) {
            ClassType stringFunction = getCompiler().coreClassType("StringFunction", getLocation());
            CodeParameterList parameters = new CodeParameterList().withCompiler(getCompiler())
                                                                  .withLocation(getLocation());
            int valueCount = strings.length();
            for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                Value value = strings.get(valueIndex);
                parameters.addValue(value);
            }
            return stringFunction.invoke(getCompiler(), getLocation(), Type.STRING, "join", parameters);
        } else {
        	int n = strings.length();
        	// Above 9 parts the list is halved so that no joinN beyond join9 is requested. For
        	// example, 12 parts become two join6 calls, whose results are then combined through
        	// stringAdd.
        	if (n > 9) {
        		int h = n / 2;
        		Value left = appendAll(strings.slice(0, h));
        		Value right = appendAll(strings.slice(h, n));
        		return stringAdd(left, right);
        	} else {
	            ClassType charBuffer = getCompiler().coreClassType("CharBuffer", getLocation());
	            CodeParameterList parameters = new CodeParameterList().withCompiler(getCompiler())
	                                                                  .withLocation(getLocation());
	            int valueCount = strings.length();
	            for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
	                Value value = strings.get(valueIndex);
	                parameters.addValue(value);
	            }
	            // The method name is built from the count, so 4 parts call join4 with the 4 values
	            // as arguments.
	            return charBuffer.invoke(getCompiler(), getLocation(), Type.STRING, com.sap.xscript.core.CharBuffer.join2("join", com.sap.xscript.core.IntFunction.toString(n)), parameters);
        	}
        }
    }

	/**
	 * Under C# generation a byte operand is emitted verbatim as (int)unchecked((sbyte)code), so
	 * the byte is read as signed before it is widened. Every other case uses the generic typeCast
	 * to INT.
	 */
	public Value castInt(Value value) {
        Compiler compiler = getCompiler();
        if (compiler.getGenerateCS() && value.getType() == Type.BYTE) {
            String code = value.csCode();
            return newVerbatimValue(value.getLocation(), com.sap.xscript.core.CharBuffer.join3("(int)unchecked((sbyte)", code, ")"), value.getCompiler(), Type.INT);
        } else {
            return value.typeCast(Type.INT);
        }
    }

	public final int getFlags() {
		return flags_;
	}

	public final ValueList getOperands() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "operands", operands_);
	}

	public final OperatorInfo getOperator() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "operator", operator_);
	}

	/**
	 * Flattens a tree of string additions into its leaf parts, in left-to-right order. It recurses
	 * only into ADD calls where both operands, ignoring nullability, are STRING. For example, (a +
	 * b) + c with string operands yields [a, b, c], while an ADD of a string and an int is kept as
	 * one part.
	 */
	public void getStrings(Value value, ValueList strings) {
		if (value instanceof OperatorCall) {
			OperatorCall operatorCall = (OperatorCall) value;
			OperatorInfo operator = operatorCall.getOperator();
			if (operator == OperatorInfo.ADD()) {
				ValueList operands = operatorCall.getOperands();
				Value left = operands.get(0);
				Value right = operands.get(1);
				if (left.getType().notNullable() == Type.STRING && right.getType().notNullable() == Type.STRING) {
					getStrings(left, strings);
					getStrings(right, strings);
					return;
				}
			}
		} 
		// Leaves that are already STRING go in as they are. A NULLABLE_STRING is retyped to
		// STRING. Any other type is wrapped in a toString call on its nullable helper class if
		// nullable, or else on its function helper class.
		Type type = value.getType();
		if (type == Type.STRING) {
			strings.add(value);
		} else
		if (type == Type.NULLABLE_STRING) {
			strings.add(value.changeType(Type.STRING));
		} else {
			Compiler compiler = getCompiler();
            Location location = getLocation();
			ClassType helper = type.isNullable() ? compiler.nullableClassType(type) : compiler.functionClassType(type);
			strings.add(helper.invoke1(compiler, location, Type.STRING, "toString", value));
		}
	}

	public final Value getUseValue() {
		return useValue_;
	}

	public final boolean hasType() {
		return hasType_;
	}

	/**
	 * Drops the parentheses of a child operand only when it is an OperatorCall with the identical
	 * operator and that operator's code is in the listed set. The flag is set on the child, so
	 * this must run before the child's toCode, as toCode2 does.
	 */
	public void noParensIfSame(Value v, OperatorInfo o) {
		if (v instanceof OperatorCall) {
			OperatorCall operatorCall = (OperatorCall) v;
			OperatorInfo operator = operatorCall.getOperator();
			if (operator == o) {
				switch (operator.getCode()) {
				case 1:
				case 6:
				case 8:
				case 21:
				case 23:
				case 24:
					operatorCall.setNoParens(true);
					break;
				}
			}
		}
	}

	/**
	 * Fixes the result type and may rewrite the operands. It returns this, or a new BooleanLiteral
	 * when logic is folded, so callers must use the returned value.
	 */
	public Value resolve() {
		if (!hasType()) {
			Compiler compiler = getCompiler();
			Location location = getLocation();
			OperatorInfo operator = getOperator();
			ValueList operands = getOperands();
			Value leftOperand = operands.length() >= 1 ? operands.get(0) : null;
			Value rightOperand = operands.length() >= 2 ? operands.get(1) : null;
			// A single operand of a non-postfix operator is moved to the right side. For example,
			// -x ends with left empty and right as x, while x++ keeps x on the left.
			if (rightOperand == null && !operator.isPostfix()) {
				rightOperand = leftOperand;
				leftOperand = null;
			}
			// Missing sides are filled with an UnusedValue, so the checks below can test isUsed
			// and isUnused instead of testing for null.
			if (leftOperand == null) {
				leftOperand = newUnusedValue(location, compiler);
			}
			if (rightOperand == null) {
				rightOperand = newUnusedValue(location, compiler);
			}
			Value left = com.sap.xscript.core.NullableObject.getValue(leftOperand);
			Value right = com.sap.xscript.core.NullableObject.getValue(rightOperand);
			if (compiler.TRACE()) {
				compiler.trace(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join4("Resolve operator: ", operator.getName(), " (", com.sap.xscript.core.ObjectFunction.toString(getLocation())), ")"));
				if (operator.getType() != null) {
					compiler.trace(com.sap.xscript.core.CharBuffer.join2("Operator type: ", com.sap.xscript.core.NullableObject.getValue(operator.getType()).getName()));
				}
				if (left.isUsed()) {
					compiler.trace(com.sap.xscript.core.CharBuffer.join2("Operand type: ", left.getType().getName()));
				}
				if (right.isUsed()) {
					compiler.trace(com.sap.xscript.core.CharBuffer.join2("Operand type: ", right.getType().getName()));
				}
			}
			switch (operator.getCode()) {
			case 5:
				// For operator code 5 the right operand is converted to the left operand's type
				// before anything else looks at it.
				right = TypeConversion.convertArgument(left.getType(), right);
				break;
			case 10:
				// make both sides equally nullable
				if (left.getType() == Type.NULL) {
					if (!right.getType().isNullable()) {
						right = right.makeNullable();
					}
					left.setType(right.getType());
				}
				if (right.getType() == Type.NULL) {
					if (!left.getType().isNullable()) {
						left = left.makeNullable();
					}
					right.setType(left.getType());
				}
				if (!left.getType().isNullable() && right.getType().isNullable()) {
					left = left.makeNullable();
				}
				if (left.getType().isNullable() && !right.getType().isNullable()) {
					right = right.makeNullable();
				}
				break;
			case 11:
				// Code 11 requires a BOOLEAN left operand and takes the right operand's type as
				// its result. It sets hasType right away, so the fixed-result-type block below is
				// skipped.
				if (left.getType() != Type.BOOLEAN) {
					compiler.typeError(compiler.getErrorMessages().expectedLeftOperand(operator.getName(), Type.BOOLEAN.getName(), left.getType().getName()), location);
				}
				setType(right.getType());
				setType(true);
				break;
			default:
				break;
			}
			// The converted values replace the originals only when both sides are used. For a
			// unary operator the list keeps its single original entry, which the render methods
			// index at 0.
			if (left.isUsed() && right.isUsed()) {
				operands.clear();
				operands.add(left);
				operands.add(right);
			}
			// Boolean Operators (Simplify)
			if ((operator.getFlags() & 4) != 0) {
				// Each used side must be BOOLEAN. A type error is reported, but resolution goes
				// on, so folding can still run.
				if (left.isUsed() && left.getType() != Type.BOOLEAN) {
					compiler.typeError(compiler.getErrorMessages().expectedLeftOperand(operator.getName(), Type.BOOLEAN.getName(), left.getType().getName()), location);
				}
				if (right.isUsed() && right.getType() != Type.BOOLEAN) {
					compiler.typeError(compiler.getErrorMessages().expectedRightOperand(operator.getName(), Type.BOOLEAN.getName(), right.getType().getName()), location);
				}
				// Folding needs literals on every side it reads. !true becomes false, and true &&
				// false becomes false, but true && x is left as a call.
				if (operator == OperatorInfo.LOGICAL_NOT() && right instanceof BooleanLiteral) {
					BooleanLiteral rightLiteral = (BooleanLiteral) right;
					return BooleanLiteral.withValue(!rightLiteral.getValue()).withCompiler(rightLiteral.getCompiler()).withLocation(rightLiteral.getLocation());
				}
				if (operator == OperatorInfo.LOGICAL_AND() && left instanceof BooleanLiteral && right instanceof BooleanLiteral) {
					BooleanLiteral leftLiteral = (BooleanLiteral) left;
					BooleanLiteral rightLiteral = (BooleanLiteral) right;
					return BooleanLiteral.withValue(leftLiteral.getValue() && rightLiteral.getValue()).withCompiler(leftLiteral.getCompiler()).withLocation(leftLiteral.getLocation());
				}
				if (operator == OperatorInfo.LOGICAL_OR() && left instanceof BooleanLiteral && right instanceof BooleanLiteral) {
					BooleanLiteral leftLiteral = (BooleanLiteral) left;
					BooleanLiteral rightLiteral = (BooleanLiteral) right;
					return BooleanLiteral.withValue(leftLiteral.getValue() || rightLiteral.getValue()).withCompiler(leftLiteral.getCompiler()).withLocation(leftLiteral.getLocation());
				}
			}
			// Int operator
			if ((operator.getFlags() & 2) != 0) {
				// The reference type is the used side's type for a unary operator, and the maxType
				// of both sides otherwise.
				Type m = left.isUnused() ? right.getType() : right.isUnused() ? left.getType() : Type.maxType(left.getType(), right.getType());
				// The per-side errors are reported only when that reference type is not INT. Every
				// used side that is not INT is still cast to INT afterwards, even after an error.
				if (!com.sap.xscript.core.NullableObject.hasValue(m, Type.INT)) {
					if (left.isUsed() && left.getType() != Type.INT) {
						compiler.typeError(compiler.getErrorMessages().expectedLeftOperand(operator.getName(), Type.INT.getName(), left.getType().getName()), location);
					}
					if (right.isUsed() && right.getType() != Type.INT) {
						compiler.typeError(compiler.getErrorMessages().expectedRightOperand(operator.getName(), Type.INT.getName(), right.getType().getName()), location);
					}
				}
				if (left.isUsed() && left.getType() != Type.INT) {
					left = left.typeCast(Type.INT);
				}
				if (right.isUsed() && right.getType() != Type.INT) {
					right = right.typeCast(Type.INT);
				}
			}
			// Fixed Result Type?
			if (!hasType()) {
				Type opType = operator.getType();
				// Without a fixed operator type, the result is chosen in order. An ADD with a
				// STRING on either side (nullability ignored) gives STRING, for example "n=" + 5.
				// A unary operator takes its operand's type. ASSIGN takes the left type if the
				// right can be assigned to it. Anything else takes maxType, with a null maxType
				// reported as incompatible.
				if (opType == null) { // variable result type (based on operation)
					Type t = null;
					if (operator == OperatorInfo.ADD() && (operands.get(0).getType().notNullable() == Type.STRING || operands.get(1).getType().notNullable() == Type.STRING)) {
						t = Type.STRING;
					} else
					if (operator.getArity() == 1) {
						t = operands.get(0).getType();
					} else
					if (operator == OperatorInfo.ASSIGN()) {
						if (Type.canAssign(left.getType(), right.getType())) {
							t = left.getType();
						} else {
							compiler.typeError(compiler.getErrorMessages().incompatibleOperandTypes(operator.getName(), left.getType().getName(), right.getType().getName()), location);
						}
					} else {
						t = Type.maxType(left.getType(), right.getType());
						if (t == null) {
							compiler.typeError(compiler.getErrorMessages().incompatibleOperandTypes(operator.getName(), left.getType().getName(), right.getType().getName()), location);
						}
					}
					setType(com.sap.xscript.core.NullableObject.getValue(t));
				} else {
					setType(opType);
				}
			}
			// Runs even after a fixed or early type was set, so byte or short arithmetic that
			// qualifies under useInt ends up typed INT.
			if (useInt()) {
				setType(Type.INT); // byte, short => int
			}
			if (compiler.TRACE()) {
				compiler.trace(com.sap.xscript.core.CharBuffer.join2("Resolved operator: ", getType().getName()));
			}
			// Marks the node as resolved only after all typing is done. Each error path above
			// still reaches this point.
			setType(true);
		}
		return this;
	}

	public final void setFlags(int value) {
		flags_ = value;
	}

	public final void setOperands(ValueList value) {
		operands_ = value;
	}

	public final void setOperator(OperatorInfo value) {
		operator_ = value;
	}

	public final void setType(boolean value) {
		hasType_ = value;
	}

	public final void setUseValue(Value value) {
		useValue_ = value;
	}

	public Value stringAdd(Value left, Value right) {
		ValueList strings = new ValueList();
		getStrings(left, strings);
		getStrings(right, strings);
		return appendAll(strings);
	}

	@Override
	public String toCode() {
		Compiler compiler = getCompiler();
        Location location = getLocation();
		OperatorInfo operator = getOperator();
		ValueList operands = getOperands();
		Value useValue = getUseValue();
		// A substituted value short-circuits every branch below, including the error checks.
		if (useValue != null) {
			return useValue.toCode();
		}
		// A unary operator whose type needs a method becomes either operand.method() or a static
		// call on the nullable or operator helper class. If neither applies, control falls through
		// to toCode2.
		if (operands.length() == 1) {
			if (useInstanceMethod()) {
				Value operand = operands.get(0);
				Type operandType = operand.getType();
				return operand.invoke0(operandType, operator.getMethod()).toCode();
			} else
			if (useOperatorClass()) {
				Value operand = operands.get(0);
				Type operandType = operand.getType();
				// In JS, an operand with type code 8 is routed to the INTEGER operator class,
				// keeping its nullability.
				if (compiler.getGenerateJS() && operandType.getCode() == 8) {
					operandType = Type.INTEGER.makeNullableIf(operandType.isNullable());
				}
				if (operandType.isNullable()) {
					ClassType nullableClass = compiler.nullableClassType(operandType);
					return nullableClass.invoke1(compiler, location, getType(), operator.getMethod(), operand).toCode();
				} else {
					ClassType operatorClass = compiler.operatorClassType(operandType);
					return operatorClass.invoke1(compiler, location, getType(), operator.getMethod(), operand).toCode();
				}
			}
		} else {
			Value leftOperand = operands.get(0);
			Value rightOperand = operands.get(1);
			Type leftType = leftOperand.getType();
			Type rightType = rightOperand.getType();
			// The nullable-operand path skips QUERY, COLON and INSTANCEOF. Only string ADD and
			// equality or inequality are accepted here, and any other operator with a nullable
			// side is a type error.
			if (Type.eitherIsNullable(leftType, rightType) && operator != OperatorInfo.QUERY() && operator != OperatorInfo.COLON() && operator != OperatorInfo.INSTANCEOF()) {
				if (getType() == Type.STRING && operator == OperatorInfo.ADD()) { // String Operator
					// During bootstrap, nullable string addition is not flattened and is written
					// by toCode2 as a plain operator.
					if (compiler.getBootstrap() == false) {
						return stringAdd(leftOperand, rightOperand).toCode();
					}
				} else 
				if (operator == OperatorInfo.EQUAL() || operator == OperatorInfo.NOT_EQUAL()) { // Nullable Equal/NotEqual
					if (leftOperand.isNull() || rightOperand.isNull()) { // Compare with null
						if (leftOperand.isNull() && rightOperand.isNull()) {
							// Comparing two null literals folds to a constant, true for EQUAL and
							// false for NOT_EQUAL.
							return BooleanLiteral.withValue(operator == OperatorInfo.EQUAL()).withContext(this).toCode();
						}
						// Comparing against null needs both sides nullable, so a non-nullable
						// operand beside a null literal is reported.
						if (!leftType.isNullable() || !rightType.isNullable()) {
							compiler.typeError(compiler.getErrorMessages().incompatibleOperandTypes(operator.getName(), leftType.getName(), rightType.getName()), location);
						}
						switch (compiler.getLanguage()) { 
						case 1:
						case 2:
						case 4:
						case 5:
						case 7:
							break;
						case 6:
							// Language 6 tests nullable primitive types through an .isNull
							// property on the non-null-literal side. For example, x != null
							// becomes (!x.isNull). Other types and the listed languages fall
							// through to toCode2.
							if (leftOperand.isNull()) {
								if (rightType == Type.NULLABLE_BOOLEAN || rightType == Type.NULLABLE_CHAR || rightType == Type.NULLABLE_BYTE || rightType == Type.NULLABLE_SHORT || rightType == Type.NULLABLE_INT || rightType == Type.NULLABLE_LONG || rightType == Type.NULLABLE_FLOAT || rightType == Type.NULLABLE_DOUBLE) {
									String bc = rightOperand.toCode();
									if (operator == OperatorInfo.EQUAL()) {
										return com.sap.xscript.core.CharBuffer.join2(bc, ".isNull");
									} else {
										return com.sap.xscript.core.CharBuffer.join3("(!", bc, ".isNull)");
									}
								}
							} else {
								if (leftType == Type.NULLABLE_BOOLEAN || leftType == Type.NULLABLE_CHAR || leftType == Type.NULLABLE_BYTE || leftType == Type.NULLABLE_SHORT || leftType == Type.NULLABLE_INT || leftType == Type.NULLABLE_LONG || leftType == Type.NULLABLE_FLOAT || leftType == Type.NULLABLE_DOUBLE) {
									String ac = leftOperand.toCode();
									if (operator == OperatorInfo.EQUAL()) {
										return com.sap.xscript.core.CharBuffer.join2(ac, ".isNull");
									} else {
										return com.sap.xscript.core.CharBuffer.join3("(!", ac, ".isNull)");
									}
								} 
							}
							break;
						default:
							compiler.internalError("TODO (compare with null)", location);
							break;
						}
					} else
					if ((leftType.isClass() && rightType.isObject()) || (leftType.isObject() && rightType.isClass())) {
					} else // Ohne Toleranz
					if (leftType.notNullable() == rightType.notNullable()) {
						if (leftType.isEnum()) {
						} else // both nullable => use operator overloading
						if (leftType.isNullable() && rightType.isNullable()) {
							ClassType nullableClass = compiler.nullableClassType(leftType);
							Value v = nullableClass.invoke2(compiler, location, getType(), operator.getMethod(), leftOperand, rightOperand);
							return v.toCode();
						} else { // hasValue from Nullable class
							ClassType hasValueClass = compiler.nullableClassType(leftType);
							Value hasValueResult = hasValueClass.invoke2(compiler, location, getType(), "hasValue", leftType.isNullable() ? leftOperand : rightOperand, leftType.isNullable() ? rightOperand : leftOperand);
							if (operator == OperatorInfo.NOT_EQUAL()) {
								hasValueResult = hasValueResult.logicalNot();
							}
							return hasValueResult.toCode();
						}
					} else {
						compiler.typeError(compiler.getErrorMessages().incompatibleOperandTypes(operator.getName(), leftType.getName(), rightType.getName()), location);
					}
				} else {
					compiler.typeError(compiler.getErrorMessages().incompatibleOperandTypes(operator.getName(), leftType.getName(), rightType.getName()), location);
				}
			} else 
			if (useInstanceMethod()) {
				// Both operands are converted to their common type, and the left one then receives
				// the operator's method with the right as argument. No common type is reported and
				// control falls to toCode2.
				Type commonType = Type.maxType(leftType, rightType);
				if (commonType != null) {
					leftOperand = TypeConversion.convertArgument(commonType, leftOperand);
					rightOperand = TypeConversion.convertArgument(commonType, rightOperand);
					return leftOperand.invoke1(commonType, operator.getMethod(), rightOperand).toCode();
				} else {
					compiler.typeError(compiler.getErrorMessages().incompatibleOperandTypes(operator.getName(), leftType.getName(), rightType.getName()), location);
				}
			} else if (useOperatorClass()) {
				// Same conversion as the instance-method path, but it calls a static
				// operator-class method with both operands. JS uses the INTEGER class for common
				// type code 8.
				Type commonType = Type.maxType(leftType, rightType);
				if (commonType != null) {
					leftOperand = TypeConversion.convertArgument(commonType, leftOperand);
					rightOperand = TypeConversion.convertArgument(commonType, rightOperand);
					Type useType = commonType;
					if (compiler.getGenerateJS() && commonType.getCode() == 8) {
						useType = Type.INTEGER;
					}
					ClassType operatorClass = compiler.operatorClassType(useType);
					return operatorClass.invoke2(compiler, location, getType(), operator.getMethod(), leftOperand, rightOperand).toCode();
				} else {
					compiler.typeError(compiler.getErrorMessages().incompatibleOperandTypes(operator.getName(), leftType.getName(), rightType.getName()), location);
				}
			} else
			if (operator == OperatorInfo.ADD() && (leftType.notNullable() == Type.STRING || rightType.notNullable() == Type.STRING) && compiler.getBootstrap() == false) { // String Operator
				return stringAdd(leftOperand, rightOperand).toCode();
			} else
			if (operator == OperatorInfo.INSTANCEOF()) {
				if (compiler.getGenerateOC()) {
					ClassObject classObject = Any_as_compiler_ClassObject.cast(rightOperand);
					// Objective-C needs an (id) cast on interface-typed receivers. Interfaces are
					// tested with conformsToProtocol, and classes with isKindOfClass.
					String idCast = leftType.isInterface() ? "(id)" : "";
					if (classObject.getClassType().isInterface()) {
						return com.sap.xscript.core.CharBuffer.join6("[", idCast, leftOperand.toCode(), " conformsToProtocol:@protocol(", classObject.getClassType().ocNameNoPtr(), ")]");
					} else {
						return com.sap.xscript.core.CharBuffer.join6("[", idCast, leftOperand.toCode(), " isKindOfClass:[", classObject.getClassType().ocNameNoPtr(), " class]]");
					}
				} else
				if (compiler.getGenerateCPP()) {
					// C++ tests the type with dynamic_cast, which gives nullptr for a value of
					// another type.
					ClassObject classObject = Any_as_compiler_ClassObject.cast(rightOperand);
					return com.sap.xscript.core.CharBuffer.join5("(dynamic_cast<", classObject.getClassType().cppName(), ">(", leftOperand.toCode(), ") != nullptr)");
				} else
				if (compiler.getGenerateSwift()) {
					ClassObject classObject = Any_as_compiler_ClassObject.cast(rightOperand);
					// Swift special-cases only the ObjectClassType target, through
					// AnyIsObject.check. Every other instanceof falls through to toCode2.
					if (classObject.getClassType() instanceof ObjectClassType) {
						return com.sap.xscript.core.CharBuffer.join3("AnyIsObject.check(", leftOperand.toCode(), ")");
					}
				}
			}
		}
		// Reached by every combination not returned above, including branches that only reported a
		// type error.
		return toCode2();
	}

	/**
	 * Writes the operator as plain text. Parentheses are added unless noParens is set, and
	 * MINIFY_TS removes the spaces around infix operators.
	 */
	public String toCode2() {
		Compiler compiler = getCompiler();
		OperatorInfo operator = getOperator();
		ValueList operands = getOperands();
		boolean noParens = getNoParens();
		String addSpace = compiler.MINIFY_TS() ? "" : " ";
		String leftParen = noParens ? "" : "(";
		String rightParen = noParens ? "" : ")";
		if (operator.getArity() == 1) {
			Value value = operands.get(0);
			if (useInt()) {
				value = castInt(value);
			}
			String vc = value.toCode();
			if (compiler.getGenerateSwift()) {
				// Swift has no ++ or --. As a value statement, codes 30 to 33 become vc = vc ± 1.
				// Inside an expression they call the matching IntOperator helper, passing the
				// variable inout with &.
				boolean isValueStatement = (getFlags() & OperatorCall.FLAG_VALUE_STATEMENT) != 0;
				switch (operator.getCode()) {
				case 30:
					return isValueStatement ? com.sap.xscript.core.CharBuffer.join4(vc, " = ", vc, " - 1") : com.sap.xscript.core.CharBuffer.join3("IntOperator.postfixDecrement(&", vc, ")");
				case 31:
					return isValueStatement ? com.sap.xscript.core.CharBuffer.join4(vc, " = ", vc, " + 1") : com.sap.xscript.core.CharBuffer.join3("IntOperator.postfixIncrement(&", vc, ")");
				case 32:
					return isValueStatement ? com.sap.xscript.core.CharBuffer.join4(vc, " = ", vc, " - 1") : com.sap.xscript.core.CharBuffer.join3("IntOperator.prefixDecrement(&", vc, ")");
				case 33:
					return isValueStatement ? com.sap.xscript.core.CharBuffer.join4(vc, " = ", vc, " + 1") : com.sap.xscript.core.CharBuffer.join3("IntOperator.prefixIncrement(&", vc, ")");
				}
			}
			if (operator.isPostfix()) {
				// Unary-assign operators are written without their own parentheses. Other postfix
				// operators are wrapped.
				if (operator.isUnaryAssign()) {
					return com.sap.xscript.core.CharBuffer.join2(vc, operator.getName());
				} else {
					return com.sap.xscript.core.CharBuffer.join4(leftParen, vc, operator.getName(), rightParen);
				}
			} else {
				String optSpace = "";
				// In JS a space is inserted when the operand text starts with "-", so negating -x
				// gives "- -x" and not "--x", which would parse as a decrement.
				if (compiler.getGenerateJS() && com.sap.xscript.core.StringFunction.startsWith(vc, "-")) {
					optSpace = " ";
				}
				if (operator.isUnaryAssign()) {
					return com.sap.xscript.core.CharBuffer.join3(operator.getName(), optSpace, vc);
				} else {
					return com.sap.xscript.core.CharBuffer.join5(leftParen, operator.getName(), optSpace, vc, rightParen);
				}
			}
		} else
		if (operator == OperatorInfo.QUERY()) {
			Value left = operands.get(0);
			Value right = operands.get(1);
			// The right side of QUERY is written without parentheses, with the result in the form
			// left ? right.
			right.setNoParens(true);
			String leftCode = left.toCode();
			String rightCode = right.toCode();
			return com.sap.xscript.core.CharBuffer.join7(leftParen, leftCode, addSpace, "?", addSpace, rightCode, rightParen);
		} else
		if (operator.isPlainAssign()) {
			// A plain assignment is only valid as a statement. It is reported and generation stops
			// with an exception.
			compiler.syntaxError(compiler.getErrorMessages().assignMustBeStatement(), getLocation());
			throw new com.sap.xscript.core.UndefinedException();
		} else
		if (operator.isOtherAssign()) {
			Value assignLeft = operands.get(0);
			Value assignRight = operands.get(1);
			// The right side is forced to keep its parentheses, so that its own precedence
			// survives inside the expanded expression.
			assignRight.setNoParens(false);
			OperatorInfo saveOperator = getOperator();
			// A compound assignment is expanded by swapping in the base operator, rendering this
			// node again through toCode, and restoring the original. For example, a += b becomes a
			// = (a + b).
			setOperator(com.sap.xscript.core.NullableObject.getValue(OperatorInfo.get(com.sap.xscript.core.StringFunction.removeSuffix(operator.getName(), "="))));
			String assignCode = com.sap.xscript.core.CharBuffer.join5(assignLeft.toCode(), addSpace, "=", addSpace, toCode());
			setOperator(saveOperator);
			return assignCode;
		}
		int opCode = operator.getCode();
		String opName = operator.getName();
		Value leftOperand = operands.get(0);
		Value rightOperand = operands.get(1);
		// Operands that qualify under useInt are cast through castInt, so byte and short values
		// are computed as int.
		if (useInt()) {
			leftOperand = castInt(leftOperand);
			rightOperand = castInt(rightOperand);
		}
		// char combined with int is computed as int in swift
		if (compiler.getGenerateSwift()) {
			if (leftOperand.getType() == Type.CHAR && rightOperand.getType() == Type.INT) {
				leftOperand = castInt(leftOperand);
			}
			if (rightOperand.getType() == Type.CHAR && leftOperand.getType() == Type.INT) {
				rightOperand = castInt(rightOperand);
			}
		}
		// Numeric operands are converted to their common type. For integer types under Swift,
		// operator codes 1, 38 and 24 get an & prefix, selecting Swift's overflow-wrapping
		// operator form instead of the trapping one.
		if (Type.isNumber(leftOperand.getType()) && Type.isNumber(rightOperand.getType())) {
			Type m = Type.maxType(leftOperand.getType(), rightOperand.getType());
			if (m != null) {
				leftOperand = TypeConversion.convertArgument(m, leftOperand);
				rightOperand = TypeConversion.convertArgument(m, rightOperand);
				if (compiler.getGenerateSwift()
						&& (m == Type.BYTE || m == Type.SHORT || m == Type.INT || m == Type.LONG)
						&& (opCode == 1 || opCode == 38 || opCode == 24)) {
					opName = com.sap.xscript.core.CharBuffer.join2("&", opName);
				}
			}
		}
        // Child parentheses must be cleared before the children's toCode calls just below read
        // them.
        noParensIfSame(leftOperand, operator);
        noParensIfSame(rightOperand, operator);
		String leftCode = leftOperand.toCode();
		String rightCode = rightOperand.toCode();
		switch (compiler.getLanguage()) {
		// Language 2 treats a byte as signed through unchecked((sbyte)...) for the listed
		// comparison codes. It renames code 18 to "is", and writes code 37 as a shift on a uint
		// cast back to int.
		case 2:
			switch (opCode) {
			case 14:
			case 15:
			case 16:
			case 19:
			case 20:
			case 27:
				if (leftOperand.getType() == Type.BYTE) {
					leftCode = com.sap.xscript.core.CharBuffer.join3("unchecked((sbyte)", leftCode, ")");
				}
				if (rightOperand.getType() == Type.BYTE) {
					rightCode = com.sap.xscript.core.CharBuffer.join3("unchecked((sbyte)", rightCode, ")");
				}
				break;
			case 18:
				opName = "is";
				break;
			case 37:
				return com.sap.xscript.core.CharBuffer.join5("(int)((uint)", leftCode, " >> ", rightCode, ")");
			}
			break;
		case 6:
			switch (opCode) {
			case 37:
				// Language 6 writes code 37 through the same unsigned round trip, using xs_uint
				// and xs_int.
				return com.sap.xscript.core.CharBuffer.join5("(xs_int)((xs_uint)", leftCode, " >> ", rightCode, ")");
			}
			break;
		case 7:
			switch (opCode) {
			case 14:
				// For code 14 in language 7, a left operand that is not basic, enum, exception or
				// interface is compared by identity with "===". Code 27 does the same with "!=="
				// further down.
				if (!leftOperand.getType().isBasic() && !leftOperand.getType().isEnum() && !leftOperand.getType().isException() && !leftOperand.getType().isInterface()) {
					opName = "===";
				}
				break;
			case 18:
				opName = "is";
				break;
			case 27:
				if (!leftOperand.getType().isBasic() && !leftOperand.getType().isEnum() && !leftOperand.getType().isException() && !leftOperand.getType().isInterface()) {
					opName = "!==";
				}
				break;
			case 36:
				// Codes 36 and 37 shift a 32-bit unsigned view of the left operand and truncate
				// the result back to Int32. This keeps 32-bit int semantics on a wider native Int.
				return com.sap.xscript.core.CharBuffer.join5("Int(Int32(truncatingIfNeeded: UInt32(truncatingIfNeeded: ", leftCode, ") << ", rightCode, "))");
			case 37:
				return com.sap.xscript.core.CharBuffer.join5("Int(Int32(truncatingIfNeeded: UInt32(truncatingIfNeeded: ", leftCode, ") >> ", rightCode, "))");
			}
			break;
		}
		// Every other language writes code 37 as ">>>".
		if (opCode == 37) {
			opName = ">>>";
		}
		// Word operators such as "instanceof" start with a lowercase letter and keep their spaces
		// even when minified, since "ainstanceofB" would not parse.
		if (compiler.MINIFY_TS() && com.sap.xscript.core.CharFunction.isLowerCase(opName.charAt(0))) {
			addSpace = " ";
		}
		String result = com.sap.xscript.core.CharBuffer.join7(leftParen, leftCode, addSpace, opName, addSpace, rightCode, rightParen);
		// In JS, code 12 and code 34 with a left operand of type code 5, 6 or 7 get "| 0"
		// appended, which truncates the numeric result to a 32-bit integer.
		if (compiler.getGenerateJS()) {
			int tc = leftOperand.getType().getCode();
			if (tc == 5 || tc == 6 || tc == 7) {
				int op = operator.getCode();
				if (op == 12 || op == 34) {
					result = com.sap.xscript.core.CharBuffer.join3("((", result, ") | 0)");
				}
			}
		}
		return result;
	}

	/**
	 * True only when the result type is INTEGER or DECIMAL, the language is neither 1 nor 4, and
	 * the operator code is in the listed set. toCode then calls operand.method(...) instead of
	 * writing an operator.
	 */
	public boolean useInstanceMethod() {
		OperatorInfo operator = getOperator();
		int language = getCompiler().getLanguage();
        Type type = getType();
		if ((type == Type.INTEGER || type == Type.DECIMAL) && language != 4 && language != 1) {
			switch (operator.getCode()) {
	        case 1:
	        case 12:
	        case 14:
	        case 15:
	        case 16:
	        case 19:
	        case 20:
	        case 24:
	        case 26:
	        case 27:
	        case 34:
	        case 38:
	        	return true;
	        default:
	        	return false;
	        }
		} else {
			return false;
		}
	}

	/**
	 * For the listed binary codes, the answer is true when the maxType of each operand's type with
	 * INT is INT. For example, a byte and a short both qualify. These codes read operands 0 and 1,
	 * so they expect two operands.
	 */
	public boolean useInt() {
		OperatorInfo operator = getOperator();
		ValueList operands = getOperands();
		switch (operator.getCode()) {
		case 1:
		case 6:
		case 8:
		case 9:
		case 12:
		case 24:
		case 34:
		case 36:
		case 37:
		case 38: {
			Value leftOperand = operands.get(0);
			Value rightOperand = operands.get(1);
			Type leftType = leftOperand.getType();
			Type rightType = rightOperand.getType();
			if (com.sap.xscript.core.NullableObject.hasValue(Type.maxType(leftType, Type.INT), Type.INT) && com.sap.xscript.core.NullableObject.hasValue(Type.maxType(rightType, Type.INT), Type.INT)) {
				return true;
			}
		}  return false;
		case 7:
		// Unary codes 7 and 26 qualify only for a byte or short operand. An int operand already
		// needs no widening.
		case 26: {
			Value operand = operands.get(0);
			Type operandType = operand.getType();
			if (operandType == Type.BYTE || operandType == Type.SHORT) {
				return true;
			}
		}  return false;
		}
		return false;
	}

	/**
	 * Decides whether toCode calls a static method on a helper class instead of writing a native
	 * operator. QUERY and COLON never do.
	 */
	public boolean useOperatorClass() {
		int language = getCompiler().getLanguage();
    	OperatorInfo operator = getOperator();
    	if (operator != OperatorInfo.QUERY() && operator != OperatorInfo.COLON()) {
    		ValueList operands = getOperands();
    		Value left = operands.length() >= 1 ? operands.get(0) : null; 
        	Type type = getType();
        	// A BOOLEAN result, as from a comparison, is judged by its left operand's type, since
        	// the operands decide whether a native operator exists.
        	if (type == Type.BOOLEAN && left != null) {
        		type = left.getType();
        	}
            // remainder for float & double => Operator class
            if (operator == OperatorInfo.REMAINDER() && (language == 6 || language == 7) && (type == Type.FLOAT || type == Type.DOUBLE)) {
                return true;
            }
            type = type.notNullable();
            // For strings, only ADD and assignments are written natively, so a string comparison
            // such as < uses the helper class. BINARY always does.
            if (type == Type.STRING) { // only + and assignments are built in for strings
            	if (operator == OperatorInfo.ADD() || operator.isAssign()) {
                    return false;				
            	} else {
                    return true;				
            	}
            } else
            if (type == Type.BINARY) {
            	return true;
            } else
            if (type == Type.LONG) {
            	// LONG uses the helper only in language 5, and never for compound assignments,
            	// which toCode2 expands itself.
            	if (operator.isOtherAssign()) {
            		return false;
            	} else
            	if (language == 5) {
            		return true;
            	} else {
                    return false;
            	}
            } else if ((type == Type.INTEGER || type == Type.DECIMAL) && language != 1) {
                return true;
            } else {
                return false;
            }
    	} else {
    		return false;
    	}
    }

  	/**
  	 * Creates a value whose text is emitted exactly as given, typed by the caller. castInt relies
  	 * on it to carry a hand-written cast.
  	 */
  	private static VerbatimValue newVerbatimValue(Location location, String text, Compiler compiler, Type type) {
		VerbatimValue x = new VerbatimValue();
    	x.setLocation(location);
    	x.setText(text);
    	x.setCompiler(compiler);
    	x.setType(type);
    	return x;
  	}

	/**
	 * Placeholder for the operand side that resolve finds missing. Its isUsed and isUnused answers
	 * steer the checks there.
	 */
	private static UnusedValue newUnusedValue(Location location, Compiler compiler) {
		UnusedValue x = new UnusedValue();
    	x.setLocation(location);
    	x.setCompiler(compiler);
    	return x;
  	}
}
