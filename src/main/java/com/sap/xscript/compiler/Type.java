package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.core.UndefinedException;

public class Type
{
	public static final int CODE_NULL = -2;
	public static final int CODE_VOID = -1;
	public static final int CODE_OBJECT = 0;
	public static final int CODE_STRING = 1;
	public static final int CODE_BINARY = 2;
	public static final int CODE_BOOLEAN = 3;
	public static final int CODE_CHAR = 4;
	public static final int CODE_BYTE = 5;
	public static final int CODE_SHORT = 6;
	public static final int CODE_INT = 7;
	public static final int CODE_LONG = 8;
	public static final int CODE_INTEGER = 9;
	public static final int CODE_DECIMAL = 10;
	public static final int CODE_FLOAT = 11;
	public static final int CODE_DOUBLE = 12;
	public static final int CODE_CLASS = 13;
	public static final int CODE_EXCEPTION = 14;
	public static final String XSCRIPT_TS_MODULE_ALIAS = SystemEnvironment.getString("XSCRIPT_TS_MODULE_ALIAS");
	public static final String XSCRIPT_TS_MODULE_PREFIX = StringOperator.equal(XSCRIPT_TS_MODULE_ALIAS, "") ? "" : CharBuffer.join2(XSCRIPT_TS_MODULE_ALIAS, ".");
	public static final Type NULL = createType(CODE_NULL, true, "null");
	public static final Type VOID = createType(CODE_VOID, "void");
	public static final Type STRING = createType(CODE_STRING, "string");
	public static final Type BINARY = createType(CODE_BINARY, "binary");
	public static final Type BOOLEAN = createType(CODE_BOOLEAN, "boolean");
	public static final Type CHAR = createType(CODE_CHAR, "char");
	public static final Type BYTE = createType(CODE_BYTE, "byte");
	public static final Type SHORT = createType(CODE_SHORT, "short");
	public static final Type INT = createType(CODE_INT, "int");
	public static final Type LONG = createType(CODE_LONG, "long");
	public static final Type INTEGER = createType(CODE_INTEGER, "integer");
	public static final Type DECIMAL = createType(CODE_DECIMAL, "decimal");
	public static final Type FLOAT = createType(CODE_FLOAT, "float");
	public static final Type DOUBLE = createType(CODE_DOUBLE, "double");
	public static final Type EXCEPTION = createType(CODE_EXCEPTION, "exception");
	public static final Type OBJECT = createType(CODE_OBJECT, "object");
	public static final Type NULLABLE_STRING = createType(CODE_STRING, true, "string?");
	public static final Type NULLABLE_BINARY = createType(CODE_BINARY, true, "binary?");
	public static final Type NULLABLE_BOOLEAN = createType(CODE_BOOLEAN, true, "boolean?");
	public static final Type NULLABLE_CHAR = createType(CODE_CHAR, true, "char?");
	public static final Type NULLABLE_BYTE = createType(CODE_BYTE, true, "byte?");
	public static final Type NULLABLE_SHORT = createType(CODE_SHORT, true, "short?");
	public static final Type NULLABLE_INT = createType(CODE_INT, true, "int?");
	public static final Type NULLABLE_LONG = createType(CODE_LONG, true, "long?");
	public static final Type NULLABLE_INTEGER = createType(CODE_INTEGER, true, "integer?");
	public static final Type NULLABLE_DECIMAL = createType(CODE_DECIMAL, true, "decimal?");
	public static final Type NULLABLE_FLOAT = createType(CODE_FLOAT, true, "float?");
	public static final Type NULLABLE_DOUBLE = createType(CODE_DOUBLE, true, "double?");
	public static final Type NULLABLE_EXCEPTION = createType(CODE_EXCEPTION, true, "exception?");
	public static final Type NULLABLE_OBJECT = createType(CODE_OBJECT, true, "object?");
	private int code_ = CODE_CLASS;
	private String name_ = "";
	private boolean nullable_ = false;
	private static boolean ANDROID_NULLABILITY_ANNOTATIONS_ = false;
	private static boolean ANDROID_NULLABILITY_TYPE_ANNOTATIONS_ = false;

	private static Type createType(int code, boolean nullable, String name)
	{
		Type result = new Type();
		result.setCode(code);
		result.setNullable(nullable);
		result.setName(name);
		return result;
	}

	private static Type createType(int code, String name)
	{
		Type result = new Type();
		result.setCode(code);
		result.setName(name);
		return result;
	}

	public static boolean ANDROID_NULLABILITY_ANNOTATIONS()
	{
		return ANDROID_NULLABILITY_ANNOTATIONS_;
	}

	public static boolean ANDROID_NULLABILITY_TYPE_ANNOTATIONS()
	{
		return ANDROID_NULLABILITY_TYPE_ANNOTATIONS_;
	}

	public String addJavaNullabilityAnnotations(String type)
	{
		if (ANDROID_NULLABILITY_ANNOTATIONS()) {
			if (getNullable()) {
				return CharBuffer.join2("@androidx.annotation.Nullable @org.jetbrains.annotations.Nullable ", type);
			} else {
				return CharBuffer.join2("@androidx.annotation.NonNull @org.jetbrains.annotations.NotNull ", type);
			}
		} else {
			return type;
		}
	}

	public String addJavaNullabilityTypeAnnotations(String type)
	{
		if (ANDROID_NULLABILITY_ANNOTATIONS() && ANDROID_NULLABILITY_TYPE_ANNOTATIONS()) {
			String annotated = type;
			String typeAnnotation = getNullable() ? "Nullable" : "NotNull";
			// Type annotations go directly before the simple name of a qualified type.
			if (StringFunction.includes(annotated, "<") && StringFunction.endsWith(annotated, ">")) {
				String beforeLB = StringFunction.beforeFirst(annotated, "<");
				String afterLB = StringFunction.beforeLast(StringFunction.afterFirst(annotated, "<"), ">");
				if (StringFunction.includes(beforeLB, ".")) {
					String prefix = StringFunction.beforeLast(beforeLB, ".");
					String suffix = StringFunction.afterLast(beforeLB, ".");
					annotated = CharBuffer.join8(prefix, ".@org.jetbrains.annotations.", typeAnnotation, " ", suffix, "<", afterLB, ">");
				}
			} else if (StringFunction.includes(annotated, ".")) {
				String prefix = StringFunction.beforeLast(annotated, ".");
				String suffix = StringFunction.afterLast(annotated, ".");
				annotated = CharBuffer.join5(prefix, ".@org.jetbrains.annotations.", typeAnnotation, " ", suffix);
			} else {
				annotated = CharBuffer.join4("@org.jetbrains.annotations.", typeAnnotation, " ", annotated);
			}
			return annotated;
		} else {
			return type;
		}
	}

	public boolean allowsNullValue()
	{
		return getNullable();
	}

	public static boolean bothAreNumber(Type first, Type second)
	{
		return isNumber(first) && !first.isNullable() && isNumber(second) && !second.isNullable();
	}

	public static boolean canAssign(Type first, Type second)
	{
		if (first.isNullable()) {
			if (!second.isNullable()) {
				return canAssign(first.notNullable(), second);
			}
			Type an = first.notNullable();
			Type bn = second.notNullable();
			if (!an.isNullable() && !bn.isNullable()) {
				return canAssign(first.notNullable(), second.notNullable());
			}
		}
		return NullableObject.hasValue(maxType(first, second), first);
	}

	public ClassType classType()
	{
		Type type = this;
		if (type instanceof ClassType) {
			return (ClassType) type;
		}
		DebugConsole.error(CharBuffer.join3("Type '", getName(), "' is not a class type."));
		throw new UndefinedException();
	}

	public String cppName()
	{
		switch (getCode()) {
			case Type.CODE_OBJECT: {
				return "xs_object_ptr";
			}
			case Type.CODE_STRING: {
				return "xs_string_ptr";
			}
			case Type.CODE_BINARY: {
				return "xs_binary_ptr";
			}
			case Type.CODE_BOOLEAN: {
				return getNullable() ? "xs_nullable_boolean" : "xs_boolean";
			}
			case Type.CODE_CHAR: {
				return getNullable() ? "xs_nullable_char" : "xs_char";
			}
			case Type.CODE_BYTE: {
				return getNullable() ? "xs_nullable_byte" : "xs_byte";
			}
			case Type.CODE_SHORT: {
				return getNullable() ? "xs_nullable_short" : "xs_short";
			}
			case Type.CODE_INT: {
				return getNullable() ? "xs_nullable_int" : "xs_int";
			}
			case Type.CODE_LONG: {
				return getNullable() ? "xs_nullable_long" : "xs_long";
			}
			case Type.CODE_INTEGER: {
				return getNullable() ? "xs_nullable_integer" : "xs_integer";
			}
			case Type.CODE_DECIMAL: {
				return getNullable() ? "xs_nullable_decimal" : "xs_decimal";
			}
			case Type.CODE_FLOAT: {
				return getNullable() ? "xs_nullable_float" : "xs_float";
			}
			case Type.CODE_DOUBLE: {
				return getNullable() ? "xs_nullable_double" : "xs_double";
			}
			case Type.CODE_EXCEPTION: {
				return "xs_exception_ptr";
			}
			default: {
				return getNullable() ? notNullable().cppName() : getName();
			}
		}
	}

	public String cppNameNoPtr()
	{
		return cppName();
	}

	public String csName()
	{
		if (getNullable()) {
			return CharBuffer.join2(notNullable().csName(), "?");
		}
		switch (getCode()) {
			case Type.CODE_OBJECT: {
				return "object";
			}
			case Type.CODE_STRING: {
				return "string";
			}
			case Type.CODE_BINARY: {
				return "byte[]";
			}
			case Type.CODE_BOOLEAN: {
				return "bool";
			}
			case Type.CODE_CHAR: {
				return "char";
			}
			case Type.CODE_BYTE: {
				return "byte";
			}
			case Type.CODE_SHORT: {
				return "short";
			}
			case Type.CODE_INT: {
				return "int";
			}
			case Type.CODE_LONG: {
				return "long";
			}
			case Type.CODE_INTEGER: {
				return "SAP.XScript.Core.BigInteger";
			}
			case Type.CODE_DECIMAL: {
				return "SAP.XScript.Core.BigDecimal";
			}
			case Type.CODE_FLOAT: {
				return "float";
			}
			case Type.CODE_DOUBLE: {
				return "double";
			}
			case Type.CODE_EXCEPTION: {
				return "System.Exception";
			}
			default: {
				return getName();
			}
		}
	}

	public Value defaultValue(Compiler compiler, Location location)
	{
		int code = getCode();
		if (getNullable()) {
			return createNullValue(location, compiler, this);
		}
		Value v = null;
		switch (code) {
			case Type.CODE_STRING: {
				v = StringLiteral.withText("");
				break;
			}
			case Type.CODE_BINARY: {
				v = BinaryLiteral.withText("");
				break;
			}
			case Type.CODE_BOOLEAN: {
				v = BooleanLiteral.withText("false");
				break;
			}
			case Type.CODE_CHAR: {
				v = CharLiteral.withText("\u0000");
				break;
			}
			case Type.CODE_BYTE: {
				v = ByteLiteral.withText("0");
				break;
			}
			case Type.CODE_SHORT: {
				v = ShortLiteral.withText("0");
				break;
			}
			case Type.CODE_INT: {
				v = IntLiteral.withInt(0);
				break;
			}
			case Type.CODE_LONG: {
				v = LongLiteral.withText("0");
				break;
			}
			case Type.CODE_INTEGER: {
				v = IntegerLiteral.withText("0");
				break;
			}
			case Type.CODE_DECIMAL: {
				v = DecimalLiteral.withText("0");
				break;
			}
			case Type.CODE_FLOAT: {
				v = FloatLiteral.withText("0");
				break;
			}
			case Type.CODE_DOUBLE: {
				v = DoubleLiteral.withText("0");
				break;
			}
			default: {
				v = createNullValue(this);
				break;
			}
		}
		return NullableObject.getValue(v).withCompiler(compiler).withLocation(location);
	}

	public static boolean eitherIsClass(Type first, Type second)
	{
		return first.isClass() || second.isClass();
	}

	public static boolean eitherIsException(Type first, Type second)
	{
		return first.isException() || second.isException();
	}

	public static boolean eitherIsExceptionBase(Type first, Type second)
	{
		return first == EXCEPTION || second == EXCEPTION;
	}

	public static boolean eitherIsNullable(Type first, Type second)
	{
		return first.isNullable() || second.isNullable();
	}

	public static boolean eitherIsObject(Type first, Type second)
	{
		return first.isObject() || second.isObject();
	}

	public FunctionType functionType()
	{
		Type type = this;
		if (type instanceof FunctionType) {
			return (FunctionType) type;
		}
		DebugConsole.error(CharBuffer.join3("Type '", getName(), "' is not a function type."));
		throw new UndefinedException();
	}

	public final int getCode()
	{
		return code_;
	}

	public Type getEnumBaseType()
	{
		if (isEnum()) {
			ClassType ct = classType();
			ClassDef cls = NullableObject.getValue(ct.getDefinition());
			return cls.getEnumBase();
		}
		throw new UndefinedException();
	}

	public Type getItemType()
	{
		Type itemType = getOptionalItemType();
		if (itemType != null) {
			return itemType;
		} else {
			return NullableObject.getValue(getIterableItemType());
		}
	}

	public Type getIterableItemType()
	{
		return null;
	}

	public final String getName()
	{
		return name_;
	}

	public final boolean getNullable()
	{
		return nullable_;
	}

	public Type getOptionalItemType()
	{
		int code = getCode();
		if (code == Type.CODE_STRING) {
			return Type.CHAR;
		} else if (code == Type.CODE_BINARY) {
			return Type.BYTE;
		}
		return null;
	}

	public Type getRequiredItemType(Compiler compiler, Location location)
	{
		Type type = getOptionalItemType();
		if (type != null) {
			return type;
		} else {
			compiler.typeError(compiler.getErrorMessages().expectedListType(getName()), location);
			throw new UndefinedException();
		}
	}

	public boolean isBasic()
	{
		int code = getCode();
		return code >= Type.CODE_STRING && code <= Type.CODE_DOUBLE;
	}

	public boolean isBasicOrObject()
	{
		return isBasic() || isObject();
	}

	public boolean isClass()
	{
		return false;
	}

	public boolean isClassOrObject()
	{
		return isClass() || isObject();
	}

	public boolean isEnum()
	{
		return false;
	}

	public boolean isException()
	{
		return getCode() == Type.CODE_EXCEPTION;
	}

	public boolean isFatal()
	{
		return false;
	}

	public boolean isFunction()
	{
		return false;
	}

	public boolean isGeneric()
	{
		return false;
	}

	public boolean isGenericList()
	{
		return isGeneric() && getOptionalItemType() != null;
	}

	public boolean isIndexable()
	{
		return getOptionalItemType() != null;
	}

	public boolean isInterface()
	{
		return false;
	}

	public boolean isIterable()
	{
		return getIterableItemType() != null;
	}

	public boolean isList()
	{
		return getOptionalItemType() != null;
	}

	public boolean isNullable()
	{
		return getNullable();
	}

	public static boolean isNumber(Type type)
	{
		int code = type.getCode();
		return code >= Type.CODE_BYTE && code <= Type.CODE_DOUBLE;
	}

	public boolean isObject()
	{
		return getCode() == Type.CODE_OBJECT;
	}

	public boolean isStringEnum()
	{
		return isEnum() && getEnumBaseType() == STRING;
	}

	public boolean isSubTypeOf(Type type)
	{
		Ignore.valueOf_any(type);
		return false;
	}

	public boolean isSuperTypeOf(Type type)
	{
		Ignore.valueOf_any(type);
		return false;
	}

	public boolean isValueType()
	{
		return false;
	}

	public String javaName()
	{
		switch (getCode()) {
			case Type.CODE_OBJECT: {
				return "Object";
			}
			case Type.CODE_STRING: {
				return "String";
			}
			case Type.CODE_BINARY: {
				return "byte[]";
			}
			case Type.CODE_BOOLEAN: {
				return getNullable() ? "Boolean" : "boolean";
			}
			case Type.CODE_CHAR: {
				return getNullable() ? "Character" : "char";
			}
			case Type.CODE_BYTE: {
				return getNullable() ? "Byte" : "byte";
			}
			case Type.CODE_SHORT: {
				return getNullable() ? "Short" : "short";
			}
			case Type.CODE_INT: {
				return getNullable() ? "Integer" : "int";
			}
			case Type.CODE_LONG: {
				return getNullable() ? "Long" : "long";
			}
			case Type.CODE_INTEGER: {
				return "java.math.BigInteger";
			}
			case Type.CODE_DECIMAL: {
				return "java.math.BigDecimal";
			}
			case Type.CODE_FLOAT: {
				return getNullable() ? "Float" : "float";
			}
			case Type.CODE_DOUBLE: {
				return getNullable() ? "Double" : "double";
			}
			case Type.CODE_EXCEPTION: {
				return "RuntimeException";
			}
			default: {
				return getNullable() ? notNullable().javaName() : getName();
			}
		}
	}

	public String javaNameWithNullabilityAnnotations()
	{
		String type = javaName();
		if (!getNullable()) {
			// Java primitives and void take no nullability annotations.
			switch (getCode()) {
				case Type.CODE_VOID:
				case Type.CODE_BOOLEAN:
				case Type.CODE_CHAR:
				case Type.CODE_BYTE:
				case Type.CODE_SHORT:
				case Type.CODE_INT:
				case Type.CODE_LONG:
				case Type.CODE_FLOAT:
				case Type.CODE_DOUBLE: {
					return type;
				}
			}
		}
		return addJavaNullabilityAnnotations(type);
	}

	public String javaNameWithNullabilityAnnotationsWrappedIf(boolean condition)
	{
		if (!condition) {
			return javaNameWithNullabilityAnnotations();
		} else {
			String type = javaNameWrappedIf(true);
			return addJavaNullabilityAnnotations(type);
		}
	}

	public String javaNameWrappedIf(boolean condition)
	{
		return condition ? javaWrapper() : javaName();
	}

	public String javaWrapper()
	{
		if (isBasic()) {
			return makeNullable().javaName();
		} else {
			return javaName();
		}
	}

	public String javaWrapperWithNullabilityTypeAnnotations()
	{
		return addJavaNullabilityTypeAnnotations(javaWrapper());
	}

	public String jsName()
	{
		if (getNullable()) {
			return CharBuffer.join2(notNullable().jsName(), "|null");
		}
		switch (getCode()) {
			case Type.CODE_OBJECT: {
				return "object";
			}
			case Type.CODE_STRING: {
				return "string";
			}
			case Type.CODE_BINARY: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "binary");
			}
			case Type.CODE_BOOLEAN: {
				return "boolean";
			}
			case Type.CODE_CHAR: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "char");
			}
			case Type.CODE_BYTE: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "byte");
			}
			case Type.CODE_SHORT: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "short");
			}
			case Type.CODE_INT: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "int");
			}
			case Type.CODE_LONG: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "long");
			}
			case Type.CODE_INTEGER: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "integer");
			}
			case Type.CODE_DECIMAL: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "decimal");
			}
			case Type.CODE_FLOAT: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "float");
			}
			case Type.CODE_DOUBLE: {
				return CharBuffer.join2(XSCRIPT_TS_MODULE_PREFIX, "double");
			}
			case Type.CODE_EXCEPTION: {
				return "Error";
			}
			default: {
				return getName();
			}
		}
	}

	public String kindOf()
	{
		return "type";
	}

	public Type makeNullable()
	{
		if (getNullable()) {
			return this;
		} else {
			switch (getCode()) {
				case Type.CODE_OBJECT: {
					return NULLABLE_OBJECT;
				}
				case Type.CODE_STRING: {
					return NULLABLE_STRING;
				}
				case Type.CODE_BINARY: {
					return NULLABLE_BINARY;
				}
				case Type.CODE_BOOLEAN: {
					return NULLABLE_BOOLEAN;
				}
				case Type.CODE_CHAR: {
					return NULLABLE_CHAR;
				}
				case Type.CODE_BYTE: {
					return NULLABLE_BYTE;
				}
				case Type.CODE_SHORT: {
					return NULLABLE_SHORT;
				}
				case Type.CODE_INT: {
					return NULLABLE_INT;
				}
				case Type.CODE_LONG: {
					return NULLABLE_LONG;
				}
				case Type.CODE_INTEGER: {
					return NULLABLE_INTEGER;
				}
				case Type.CODE_DECIMAL: {
					return NULLABLE_DECIMAL;
				}
				case Type.CODE_FLOAT: {
					return NULLABLE_FLOAT;
				}
				case Type.CODE_DOUBLE: {
					return NULLABLE_DOUBLE;
				}
				case Type.CODE_EXCEPTION: {
					return NULLABLE_EXCEPTION;
				}
				default: {
					return this;
				}
			}
		}
	}

	public Type makeNullableIf(boolean condition)
	{
		return condition ? makeNullable() : this;
	}

	public static Type maxType(Type first, Type second)
	{
		if (first == second) {
			return first;
		}
		if (first.isNullable() != second.isNullable()) {
			return null;
		}
		if (isNumber(first) && isNumber(second)) {
			int firstOrder = typeOrder(first);
			int secondOrder = typeOrder(second);
			return firstOrder > secondOrder ? first : second;
		}
		if (first.isClass() && second.isClass()) {
			if (first.isSuperTypeOf(second)) {
				return first.makeNullableIf(eitherIsNullable(first, second));
			} else if (second.isSuperTypeOf(first)) {
				return second.makeNullableIf(eitherIsNullable(first, second));
			}
		}
		if (eitherIsObject(first, second) && (eitherIsClass(first, second) || eitherIsException(first, second))) {
			return OBJECT.makeNullableIf(eitherIsNullable(first, second));
		}
		if (eitherIsExceptionBase(first, second) && eitherIsException(first, second)) {
			return EXCEPTION.makeNullableIf(eitherIsNullable(first, second));
		}
		return null;
	}

	public boolean minifyConstantWithLiteral()
	{
		switch (getCode()) {
			case Type.CODE_BYTE:
			case Type.CODE_SHORT:
			case Type.CODE_INT: {
				return true;
			}
			default: {
				return false;
			}
		}
	}

	public Type notNullable()
	{
		if (!getNullable()) {
			return this;
		} else {
			switch (getCode()) {
				case Type.CODE_OBJECT: {
					return OBJECT;
				}
				case Type.CODE_STRING: {
					return STRING;
				}
				case Type.CODE_BINARY: {
					return BINARY;
				}
				case Type.CODE_BOOLEAN: {
					return BOOLEAN;
				}
				case Type.CODE_CHAR: {
					return CHAR;
				}
				case Type.CODE_BYTE: {
					return BYTE;
				}
				case Type.CODE_SHORT: {
					return SHORT;
				}
				case Type.CODE_INT: {
					return INT;
				}
				case Type.CODE_LONG: {
					return LONG;
				}
				case Type.CODE_INTEGER: {
					return INTEGER;
				}
				case Type.CODE_DECIMAL: {
					return DECIMAL;
				}
				case Type.CODE_FLOAT: {
					return FLOAT;
				}
				case Type.CODE_DOUBLE: {
					return DOUBLE;
				}
				case Type.CODE_EXCEPTION: {
					return EXCEPTION;
				}
				default: {
					return this;
				}
			}
		}
	}

	public Type notNullableIf(boolean condition)
	{
		return condition ? notNullable() : this;
	}

	public Value nullValue(Compiler compiler, Location location)
	{
		return makeNullable().defaultValue(compiler, location);
	}

	public int numberSize()
	{
		switch (getCode()) {
			case Type.CODE_BYTE:
				return 1;
			case Type.CODE_SHORT:
				return 2;
			case Type.CODE_INT:
				return 4;
			case Type.CODE_LONG:
				return 8;
			default:
				return 0;
		}
	}

	public String ocArgumentType()
	{
		String name = ocName();
		if (StringFunction.endsWith(name, "*") || StringFunction.startsWith(name, "id<")) {
			return CharBuffer.join2(getNullable() ? "nullable " : "nonnull ", name);
		} else {
			return name;
		}
	}

	public String ocName()
	{
		switch (getCode()) {
			case Type.CODE_OBJECT: {
				return "NSObject*";
			}
			case Type.CODE_STRING: {
				return "NSString*";
			}
			case Type.CODE_BINARY: {
				return "NSData*";
			}
			case Type.CODE_BOOLEAN: {
				return getNullable() ? "xs_nullable_boolean" : "xs_boolean";
			}
			case Type.CODE_CHAR: {
				return getNullable() ? "xs_nullable_char" : "xs_char";
			}
			case Type.CODE_BYTE: {
				return getNullable() ? "xs_nullable_byte" : "xs_byte";
			}
			case Type.CODE_SHORT: {
				return getNullable() ? "xs_nullable_short" : "xs_short";
			}
			case Type.CODE_INT: {
				return getNullable() ? "xs_nullable_int" : "xs_int";
			}
			case Type.CODE_LONG: {
				return getNullable() ? "xs_nullable_long" : "xs_long";
			}
			case Type.CODE_INTEGER: {
				return "XS_BigInteger*";
			}
			case Type.CODE_DECIMAL: {
				return "XS_BigDecimal*";
			}
			case Type.CODE_FLOAT: {
				return getNullable() ? "xs_nullable_float" : "xs_float";
			}
			case Type.CODE_DOUBLE: {
				return getNullable() ? "xs_nullable_double" : "xs_double";
			}
			case Type.CODE_EXCEPTION: {
				return "NSException*";
			}
			default: {
				return getNullable() ? notNullable().ocName() : getName();
			}
		}
	}

	public String ocNameNoPtr()
	{
		return ocName();
	}

	public String ocPropertyNull()
	{
		String name = ocName();
		if (StringFunction.endsWith(name, "*") || StringFunction.startsWith(name, "id<")) {
			return getNullable() ? "nullable" : "nonnull";
		} else {
			return null;
		}
	}

	public String ocVariableType()
	{
		String name = ocName();
		if (StringFunction.endsWith(name, "*") || StringFunction.startsWith(name, "id<")) {
			return CharBuffer.join2(name, getNullable() ? " _Nullable" : " _Nonnull");
		} else {
			return name;
		}
	}

	public static void setANDROID_NULLABILITY_ANNOTATIONS(boolean value)
	{
		ANDROID_NULLABILITY_ANNOTATIONS_ = value;
	}

	public static void setANDROID_NULLABILITY_TYPE_ANNOTATIONS(boolean value)
	{
		ANDROID_NULLABILITY_TYPE_ANNOTATIONS_ = value;
	}

	public final void setCode(int value)
	{
		code_ = value;
	}

	public final void setName(String value)
	{
		name_ = value;
	}

	public final void setNullable(boolean value)
	{
		nullable_ = value;
	}

	public String swiftName()
	{
		switch (getCode()) {
			case Type.CODE_VOID: {
				return "Void";
			}
			case Type.CODE_OBJECT: {
				return getNullable() ? "AnyObject?" : "AnyObject";
			}
			case Type.CODE_STRING: {
				return getNullable() ? "String?" : "String";
			}
			case Type.CODE_BINARY: {
				return getNullable() ? "Data?" : "Data";
			}
			case Type.CODE_BOOLEAN: {
				return getNullable() ? "Bool?" : "Bool";
			}
			case Type.CODE_CHAR: {
				return getNullable() ? "unichar?" : "unichar";
			}
			case Type.CODE_BYTE: {
				return getNullable() ? "Int?" : "Int";
			}
			case Type.CODE_SHORT: {
				return getNullable() ? "Int?" : "Int";
			}
			case Type.CODE_INT: {
				return getNullable() ? "Int?" : "Int";
			}
			case Type.CODE_LONG: {
				return getNullable() ? "Int64?" : "Int64";
			}
			case Type.CODE_INTEGER: {
				return getNullable() ? "BigInteger?" : "BigInteger";
			}
			case Type.CODE_DECIMAL: {
				return getNullable() ? "BigDecimal?" : "BigDecimal";
			}
			case Type.CODE_FLOAT: {
				return getNullable() ? "Float?" : "Float";
			}
			case Type.CODE_DOUBLE: {
				return getNullable() ? "Double?" : "Double";
			}
			case Type.CODE_EXCEPTION: {
				return getNullable() ? "Error?" : "Error";
			}
			default: {
				return getNullable() ? CharBuffer.join2(notNullable().swiftName(), "?") : getName();
			}
		}
	}

	public String toName(int language)
	{
		switch (language) {
			case 1: {
				return cppName();
			}
			case 2: {
				return csName();
			}
			case 4: {
				return javaName();
			}
			case 5: {
				return jsName();
			}
			case 6: {
				return ocName();
			}
			case 7: {
				return swiftName();
			}
			default: {
				(new Compiler()).internalError(CharBuffer.join4("Type.toName: name = ", getName(), ", language = ", IntFunction.toString(language)), Compiler.INTERNAL_LOCATION);
				throw new UndefinedException();
			}
		}
	}

	@Override
	public String toString()
	{
		return getName();
	}

	public String toTarget(Compiler compiler)
	{
		return toName(compiler.getLanguage());
	}

	public static int typeOrder(Type type)
	{
		switch (type.getCode()) {
			case Type.CODE_BYTE: {
				return 1;
			}
			case Type.CODE_SHORT: {
				return 2;
			}
			case Type.CODE_INT: {
				return 3;
			}
			case Type.CODE_LONG: {
				return 4;
			}
			case Type.CODE_INTEGER: {
				return 5;
			}
			case Type.CODE_DECIMAL: {
				return 6;
			}
			case Type.CODE_FLOAT: {
				return 7;
			}
			case Type.CODE_DOUBLE: {
				return 8;
			}
			default: {
				return 0;
			}
		}
	}

	public String xsQualified()
	{
		return getName();
	}

	private static NullValue createNullValue(Location location, Compiler compiler, Type type)
	{
		NullValue value = new NullValue();
		value.setLocation(location);
		value.setCompiler(compiler);
		value.setType(type);
		return value;
	}

	private static NullValue createNullValue(Type type)
	{
		NullValue value = new NullValue();
		value.setType(type);
		return value;
	}

}
