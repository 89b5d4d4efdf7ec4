/*
 * Value is the base node for expressions in the compiler's tree, holding a compiler, a source
 * location and a type, and letting callers build larger expressions from it. Helper methods such
 * as assign, invoke, logicalAnd, makeNullable and typeCast return new nodes (OperatorCall,
 * MethodCall, SimpleCast, ChangeType and others) that take this value's location and compiler.
 * Code generation goes through toCode, which uses the compiler's language code to pick one of the
 * per-language methods. Those default to tryAgain, which uses the repeatMe flag to go round toCode
 * once before reporting a missing implementation. The with* methods change this instance in place
 * and return it, so they can be chained.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;

public class Value
{
	public Value assign(Value value)
	{
		// Builds an ASSIGN operator call with this value as the left operand; no type is set on it
		// here, unlike the BOOLEAN-typed comparisons below.
		return Value.newOperatorCall((new ValueList()).addThis(this).addThis(value), this.getLocation(), this.getCompiler(), OperatorInfo.ASSIGN());
	}

	public boolean canAutoIgnore()
	{
		return false;
	}

	public Value changeType(Type type)
	{
		// Types are compared by reference, so a ChangeType wrapper is only added when the target
		// is a different Type instance.
		if (type == this.getType())
		{
			return this;
		}
		else
		{
			return Value.newChangeType(this.getLocation(), this.getCompiler(), type, this);
		}
	}

	public Value condValue(Value whenTrue, Value whenFalse)
	{
		// The result's type is taken from whenTrue alone; whenFalse is not checked against it
		// here.
		return Value.newCondValue(this, whenFalse, this.getLocation(), whenTrue, this.getCompiler(), whenTrue.getType());
	}

	public String cppCode()
	{
		// Every per-language code method below defaults to tryAgain, so a subclass only has to
		// override the languages it supports.
		return this.tryAgain();
	}

	public String csCode()
	{
		return this.tryAgain();
	}

	public String exampleXS()
	{
		// simpleXS returns null in this base class, so any subclass that does not override it
		// yields the fixed text "example".
		String text = this.simpleXS();
		return (text == null) ? "example" : NullableString.getValue(text);
	}

	public final Compiler getCompiler()
	{
		// Returns the field after CheckProperty.isDefined has checked it under the name
		// "compiler"; setCompiler or withCompiler must run before any builder method that needs
		// the compiler.
		return CheckProperty.isDefined(this, "compiler", this.compiler_);
	}

	public GetField getField(Type type, String name)
	{
		return Value.newGetField(this, name, this.getLocation(), this.getCompiler(), type);
	}

	public int getListLiteralCount()
	{
		// Each list-like kind is told apart by its runtime class. A CodeParameter is unwrapped and
		// asked again, so nested parameters recurse until a literal is reached. Any other kind
		// throws UndefinedException without first reporting an error.
		Value self = this;
		if (self instanceof CodeParameter)
		{
			CodeParameter codeParameter = (CodeParameter) self;
			// NullableObject.getValue is applied to the parameter's wrapped value before
			// recursing.
			return NullableObject.getValue(codeParameter.getValue()).getListLiteralCount();
		}
		else if (self instanceof ArrayLiteral)
		{
			ArrayLiteral arrayLiteral = (ArrayLiteral) self;
			return arrayLiteral.getValues().length();
		}
		else if (self instanceof EmptyArray)
		{
			// An EmptyArray always counts as zero items.
			return 0;
		}
		else if (self instanceof MixedArray)
		{
			MixedArray mixedArray = (MixedArray) self;
			return mixedArray.getValues().length();
		}
		else
		{
			throw new UndefinedException();
		}
	}

	public CodeParameterList getListLiteralItems()
	{
		Value self = this;
		if (self instanceof CodeParameter)
		{
			CodeParameter codeParameter = (CodeParameter) self;
			return NullableObject.getValue(codeParameter.getValue()).getListLiteralItems();
		}
		else if (self instanceof ArrayLiteral)
		{
			ArrayLiteral arrayLiteral = (ArrayLiteral) self;
			// The items are copied into a fresh CodeParameterList that gets this value's compiler
			// and location, so diagnostics point at the literal.
			return (new CodeParameterList()).addValues(arrayLiteral.getValues()).withContext(this.getCompiler(), this.getLocation());
		}
		else if (self instanceof EmptyArray)
		{
			return (new CodeParameterList()).withContext(this.getCompiler(), this.getLocation());
		}
		else if (self instanceof MixedArray)
		{
			MixedArray mixedArray = (MixedArray) self;
			return (new CodeParameterList()).addValues(mixedArray.getValues()).withContext(this.getCompiler(), this.getLocation());
		}
		else
		{
			// Unlike getListLiteralCount, this path reports a type error naming the value's type
			// before it throws.
			Compiler compiler = this.getCompiler();
			compiler.typeError(compiler.getErrorMessages().unexpectedListLiteralType(self.getType().getName()), self.getLocation());
			throw new UndefinedException();
		}
	}

	public final Location getLocation()
	{
		return CheckProperty.isDefined(this, "location", this.location_);
	}

	public final boolean getNoParens()
	{
		return this.noParens_;
	}

	public GetField getProperty(Type type, String name)
	{
		Compiler compiler = this.getCompiler();
		// When generating C#, the first letter of the property name is upper-cased, so "name"
		// becomes "Name". Other targets keep the name as written.
		String prop = compiler.getGenerateCS() ? CamelCase.upperFirst(name) : name;
		// The field is built under the placeholder name "[PROPERTY]", and the real property name
		// is then attached with withPropertyName.
		return this.getField(type, "[PROPERTY]").withPropertyName(prop);
	}

	public final boolean getRepeatMe()
	{
		return this.repeatMe_;
	}

	public final Type getType()
	{
		return CheckProperty.isDefined(this, "type", this.type_);
	}

	public Value hasClassType(ClassType classType)
	{
		// The right operand is a ClassObject for the class, given this value's compiler and
		// location. The INSTANCEOF call is typed BOOLEAN.
		return Value.newOperatorCall((new ValueList()).addThis(this).addThis(ClassObject.forClass(classType).withCompiler(this.getCompiler()).withLocation(this.getLocation())), this.getLocation(), this.getCompiler(), Type.BOOLEAN, OperatorInfo.INSTANCEOF());
	}

	public MethodCall invoke(Type type, String name, CodeParameterList parameters)
	{
		// The method target is a MethodValue bound to this value as call object. Both it and the
		// MethodCall carry the same result type.
		MethodValue method = Value.newMethodValue(this, name, this.getLocation(), this.getCompiler(), type);
{MethodCall v = Value.newMethodCall(method, this.getLocation(), this.getCompiler(), type, parameters);
return v;}
	}

	public MethodCall invoke0(Type type, String name)
	{
		// The invokeN shortcuts build their argument lists through newParameters, so the arguments
		// share this value's compiler and location.
		return this.invoke(type, name, this.newParameters());
	}

	public MethodCall invoke1(Type type, String name, Value p1)
	{
		return this.invoke(type, name, this.newParameters().addValue(p1));
	}

	public MethodCall invoke2(Type type, String name, Value p1, Value p2)
	{
		return this.invoke(type, name, this.newParameters().addValue(p1).addValue(p2));
	}

	public MethodCall invoke3(Type type, String name, Value p1, Value p2, Value p3)
	{
		return this.invoke(type, name, this.newParameters().addValue(p1).addValue(p2).addValue(p3));
	}

	public MethodCall invoke4(Type type, String name, Value p1, Value p2, Value p3, Value p4)
	{
		return this.invoke(type, name, this.newParameters().addValue(p1).addValue(p2).addValue(p3).addValue(p4));
	}

	public MethodCall invoke5(Type type, String name, Value p1, Value p2, Value p3, Value p4, Value p5)
	{
		return this.invoke(type, name, this.newParameters().addValue(p1).addValue(p2).addValue(p3).addValue(p4).addValue(p5));
	}

	public boolean isClass()
	{
		return false;
	}

	public Value isEqual(Value other)
	{
		// Only builds the EQUAL operator node typed BOOLEAN; nothing is evaluated or folded here.
		return Value.newOperatorCall((new ValueList()).addThis(this).addThis(other), this.getLocation(), this.getCompiler(), Type.BOOLEAN, OperatorInfo.EQUAL());
	}

	public boolean isFalse()
	{
		return false;
	}

	public boolean isListLiteral()
	{
		// A CodeParameter delegates to the value it wraps. ArrayLiteral, EmptyArray and MixedArray
		// are the only kinds that count as list literals directly.
		Value self = this;
		if (self instanceof CodeParameter)
		{
			CodeParameter codeParameter = (CodeParameter) self;
			return NullableObject.getValue(codeParameter.getValue()).isListLiteral();
		}
		else if (this instanceof ArrayLiteral || this instanceof EmptyArray || this instanceof MixedArray)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isNull()
	{
		return false;
	}

	public boolean isParameterOrVariable()
	{
		return false;
	}

	public boolean isTrue()
	{
		return false;
	}

	public boolean isUnused()
	{
		return false;
	}

	public boolean isUsed()
	{
		// Defined as the negation of isUnused, so subclasses only override isUnused.
		return !this.isUnused();
	}

	public String javaCode()
	{
		return this.tryAgain();
	}

	public String jsCode()
	{
		return this.tryAgain();
	}

	public Value logicalAnd(Value other)
	{
		return Value.newOperatorCall((new ValueList()).addThis(this).addThis(other), this.getLocation(), this.getCompiler(), Type.BOOLEAN, OperatorInfo.LOGICAL_AND());
	}

	public Value logicalNot()
	{
		return Value.newOperatorCall((new ValueList()).addThis(this), this.getLocation(), this.getCompiler(), Type.BOOLEAN, OperatorInfo.LOGICAL_NOT());
	}

	public Value logicalOr(Value other)
	{
		return Value.newOperatorCall((new ValueList()).addThis(this).addThis(other), this.getLocation(), this.getCompiler(), Type.BOOLEAN, OperatorInfo.LOGICAL_OR());
	}

	public Value makeNullable()
	{
		Type type = this.getType();
		// Values that are already nullable are returned unchanged, so calling this twice adds no
		// second wrapper.
		if (type.isNullable())
		{
			return this;
		}
		else
		{
			Compiler compiler = this.getCompiler();
			Location location = this.getLocation();
			// The target language picks the wrapping. Swift gets a SwiftOptional node and JS gets
			// a plain cast. Other targets box basic types, except STRING and BINARY, through the
			// nullable helper class's withValue. Everything else only has its type changed.
			if (compiler.getGenerateSwift())
			{
				return Value.newSwiftOptional(location, compiler, type.makeNullable(), this);
			}
			else if (compiler.getGenerateJS())
			{
				return this.simpleCast(type.makeNullable());
			}
			else if (type.isBasic() && type != Type.STRING && type != Type.BINARY)
			{
				ClassType nc = compiler.nullableClassType(type);
				return nc.invoke1(compiler, location, type.makeNullable(), "withValue", this);
			}
			else
			{
				return this.changeType(type.makeNullable());
			}
		}
	}

	public Value makeNullableIf(boolean condition)
	{
		// The IfTC and If variants let a caller apply the conversion conditionally inside a fluent
		// chain without branching.
		return condition ? this.makeNullable() : this;
	}

	public Value makeNullableIfTC(boolean condition)
	{
		return condition ? this.makeNullableTC() : this;
	}

	public Value makeNullableTC()
	{
		Type type = this.getType();
		if (type.isNullable())
		{
			return this;
		}
		else
		{
			Compiler compiler = this.getCompiler();
			// For Objective-C, basic types whose code is not 1, 2, 9 or 10 go through the full
			// makeNullable path. Those four codes and every other case fall through to a type-only
			// change.
			if (compiler.getGenerateOC() && type.isBasic())
			{
				int code = type.getCode();
				if (code != 1 && code != 2 && code != 9 && code != 10)
				{
					return this.makeNullable();
				}
			}
			return this.changeType(type.makeNullable());
		}
	}

	public Value makeVariable()
	{
		// Wraps this value in a MakeVariable node of the same type, compiler and location.
		return Value.newMakeVariable(this.getLocation(), this.getCompiler(), this.getType(), this);
	}

	public Value negate()
	{
		OperatorCall call = Value.newOperatorCall((new ValueList()).addThis(this), this.getLocation(), this.getCompiler(), OperatorInfo.NEGATIVE());
		// Unlike logicalNot, the NEGATIVE call is resolved at once and no type is given to it
		// here, so the result is whatever resolve returns.
		return call.resolve();
	}

	public CodeParameterList newParameters()
	{
		return (new CodeParameterList()).withCompiler(this.getCompiler()).withLocation(this.getLocation());
	}

	public String noCode(String lang)
	{
		String myClass = ClassName.of(this);
		// Reports an internal error such as "Not Implemented: SomeValue.javaCode", with the
		// runtime class name and language tag, then throws so no code string is ever returned.
		this.getCompiler().internalError(CharBuffer.join5("Not Implemented: ", myClass, ".", lang, "Code"), this.getLocation());
		throw new UndefinedException();
	}

	public Value not()
	{
		OperatorCall call = Value.newOperatorCall((new ValueList()).addThis(this), this.getLocation(), this.getCompiler(), OperatorInfo.LOGICAL_NOT());
		return call.resolve();
	}

	public Value notNullable()
	{
		Type type = this.getType();
		// Non-nullable values are returned as is. Swift uses a SwiftUnwrap node, and the other
		// targets are handled by the branches below.
		if (!type.isNullable())
		{
			return this;
		}
		else
		{
			Compiler compiler = this.getCompiler();
			Location location = this.getLocation();
			if (compiler.getGenerateSwift())
			{
				return Value.newSwiftUnwrap(location, compiler, type.notNullable(), this);
			}
			else
			{
				Value v = this;
				Type notNullableType = type.notNullable();
				boolean isEnum = type.isEnum();
				boolean stringEnum = type.isStringEnum();
				if (compiler.getGenerateCS())
				{
					// In C# a string enum is unwrapped with a cast and any other enum reads its
					// Value field. A C# type that is not an enum falls through to the getValue
					// call below.
					if (stringEnum)
					{
						return v.simpleCast(notNullableType);
					}
					else if (isEnum)
					{
						return v.getField(notNullableType, "Value");
					}
				}
				else if (compiler.getGenerateJS())
				{
					// JS wraps the value in verbatim text built around the non-nullable type's
					// jsName, without calling any helper.
					return Value.newVerbatimValue(location, v, CharBuffer.join3("(???! as ", notNullableType.jsName(), ")"), compiler, notNullableType);
				}
				// The remaining targets call the nullable helper class's static getValue. A basic
				// result is kept, and anything else is cast to the non-nullable type.
				ClassDef nc = compiler.nullableClass(type);
				FunctionDef _getValue = nc.getStaticFunction("getValue", this.getLocation());
				v = nc.getType().invoke1(compiler, location, _getValue.getType(), _getValue.getName(), v);
				return v.getType().isBasic() ? v : v.simpleCast(notNullableType);
			}
		}
	}

	public Value notNullableIf(boolean condition)
	{
		return condition ? this.notNullable() : this;
	}

	public Value notNullableUnchecked()
	{
		Type type = this.getType();
		if (!type.isNullable())
		{
			return this;
		}
		else if (type.isClass() || type.isException() || type.isObject())
		{
			return this.changeType(type.notNullable());
		}
		else
		{
			Compiler compiler = this.getCompiler();
			Location location = this.getLocation();
			ClassDef nc = compiler.nullableClass(this.getType());
			FunctionDef _getValue = nc.getStaticFunction("getValue", this.getLocation());
			return nc.getType().invoke1(compiler, location, _getValue.getType(), _getValue.getName(), this).typeCast(type.notNullable());
		}
	}

	public Value nullCheck()
	{
		// A fresh NullValue of type NULL has no compiler or location, so withContext copies both
		// from this value before it becomes the right operand.
		return Value.newOperatorCall((new ValueList()).addThis(this).addThis(Value.newNullValue(Type.NULL).withContext(this)), this.getLocation(), this.getCompiler(), Type.BOOLEAN, OperatorInfo.EQUAL());
	}

	public String ocCode()
	{
		return this.tryAgain();
	}

	public final void setCompiler(Compiler value)
	{
		// These setters mutate the node in place. Since the with* methods call them, a node shared
		// by two parents sees both sets of changes.
		this.compiler_ = value;
	}

	public final void setLocation(Location value)
	{
		this.location_ = value;
	}

	public final void setNoParens(boolean value)
	{
		this.noParens_ = value;
	}

	public final void setRepeatMe(boolean value)
	{
		this.repeatMe_ = value;
	}

	public final void setType(Type value)
	{
		this.type_ = value;
	}

	public Value simpleCast(Type type)
	{
		return Value.newSimpleCast(this.getLocation(), this.getCompiler(), type, this);
	}

	public Value simpleCastUnless(Type type, boolean notRequired)
	{
		// When notRequired is true the value is returned unchanged; typeCastAllowImplicit uses
		// this so that implicit casts do not add a SimpleCast.
		if (notRequired)
		{
			return this;
		}
		else
		{
			return Value.newSimpleCast(this.getLocation(), this.getCompiler(), type, this);
		}
	}

	public String simpleXS()
	{
		// Null here means no simple textual form; exampleXS supplies a fallback.
		return null;
	}

	public String swiftCode()
	{
		return this.tryAgain();
	}

	/**
	 * The target* helpers just forward to the compiler, which owns the naming rules for the
	 * current output language.
	 */
	public String targetClass(String name)
	{
		return this.getCompiler().targetClass(name);
	}

	public String targetField(String name)
	{
		return this.getCompiler().targetField(name);
	}

	public String targetGetter(PropertyDef p)
	{
		return this.getCompiler().targetGetter(p);
	}

	public String targetLabel(String name)
	{
		return this.getCompiler().targetLabel(name);
	}

	public int targetLanguage()
	{
		return this.getCompiler().getLanguage();
	}

	public String targetMember(MemberDef m)
	{
		return this.getCompiler().targetMember(m);
	}

	public String targetMethod(FunctionDef f)
	{
		return this.getCompiler().targetMethod(f);
	}

	public String targetName(String name)
	{
		return this.getCompiler().targetName(name);
	}

	public String targetParam(String name)
	{
		return this.getCompiler().targetParam(name);
	}

	public String targetSetter(PropertyDef p)
	{
		return this.getCompiler().targetSetter(p);
	}

	public String targetVar(String name)
	{
		return this.getCompiler().targetVar(name);
	}

	public String toCode()
	{
		// Language codes 1, 2, 4, 5, 6 and 7 dispatch to cpp, cs, java, js, oc and swift code
		// respectively. Any other code is reported as an internal error and throws.
		switch (this.targetLanguage())
		{
			case 1:
			return this.cppCode();
			case 2:
			return this.csCode();
			case 4:
			return this.javaCode();
			case 5:
			return this.jsCode();
			case 6:
			return this.ocCode();
			case 7:
			return this.swiftCode();
			default:
			this.getCompiler().internalError(CharBuffer.join2("Value.toCode: language = ", IntFunction.toString(this.targetLanguage())), this.getLocation());
			throw new UndefinedException();
		}
	}

	@Override
	public String toString()
	{
		// Always uses the JS rendering, whatever the compiler's target language is.
		return this.jsCode();
	}

	public String tryAgain()
	{
		// repeatMe starts true. The first call clears it, goes back through toCode, and restores
		// it afterwards. If the subclass has no override for that language, toCode lands here
		// again with repeatMe false, so the noCode branch reports the missing method instead of
		// recursing forever.
		if (this.getRepeatMe())
		{
			this.setRepeatMe(false);
			String code = this.toCode();
			this.setRepeatMe(true);
			return code;
		}
		else
		{
			switch (this.targetLanguage())
			{
				case 1:
				return this.noCode("cpp");
				case 2:
				return this.noCode("cs");
				case 4:
				return this.noCode("java");
				case 5:
				return this.noCode("js");
				case 6:
				return this.noCode("oc");
				case 7:
				return this.noCode("swift");
				default:
				this.getCompiler().internalError(CharBuffer.join2("Value.tryAgain: language = ", IntFunction.toString(this.targetLanguage())), this.getLocation());
				throw new UndefinedException();
			}
		}
	}

	public Value typeCast(Type toType)
	{
		// Explicit casts never take the implicit shortcuts, so a SimpleCast is always added unless
		// a conversion helper is used.
		return this.typeCastAllowImplicit(toType, false);
	}

	public Value typeCastAllowImplicit(Type toType, boolean allowImplicit)
	{
		Type fromType = this.getType();
		// The same Type instance needs no conversion.
		if (fromType == toType)
		{
			return this;
		}
		else
		{
			if (allowImplicit)
			{
				// With implicit casts allowed, upcasts return a type change, made nullable if the
				// target is nullable. These are a class to a nullable or non-nullable superclass,
				// any class, object or exception to OBJECT, and an exception to EXCEPTION.
				if (toType.isClass() && toType.notNullable().isSuperTypeOf(fromType.notNullable()))
				{
					return this.changeType(toType).makeNullableIfTC(toType.isNullable());
				}
				else if (toType.notNullable() == Type.OBJECT && (fromType.isObject() || fromType.isClass() || fromType.isException()))
				{
					return this.changeType(toType).makeNullableIfTC(toType.isNullable());
				}
				else if (toType.notNullable() == Type.EXCEPTION && fromType.isException())
				{
					return this.changeType(toType).makeNullableIfTC(toType.isNullable());
				}
			}
			Compiler compiler = this.getCompiler();
			Location location = this.getLocation();
			// Conversions to OBJECT box basic values through the type's data-value class. This
			// uses ofNullable only when both sides are nullable, and otherwise uses of on the
			// unwrapped value. Class, exception and object values are only adjusted for
			// nullability.
			if (toType.notNullable() == Type.OBJECT)
			{
				if (fromType.isBasic())
				{
					ClassDef dvClass = compiler.dataValueClass(fromType, location);
					FunctionDef convert;
					MethodCall convertMC;
					if (toType.isNullable() && fromType.isNullable())
					{
						convert = dvClass.getStaticFunction("ofNullable", location);
						convertMC = Any_as_compiler_MethodCall.cast(dvClass.getType().invoke1(compiler, location, convert.getType(), convert.targetName(), this.makeNullable()));
						if (compiler.getGenerateSwift())
						{
							// Swift needs the argument label "optional" on the first parameter of
							// the ofNullable call.
							convertMC.getParameters().get(0).setSwiftLabel("optional");
						}
						return convertMC.simpleCastUnless(toType, allowImplicit);
					}
					else
					{
						convert = dvClass.getStaticFunction("of", location);
						return dvClass.getType().invoke1(compiler, location, convert.getType(), convert.targetName(), this.notNullable()).simpleCastUnless(toType, allowImplicit);
					}
				}
				else if (fromType.isClass() || fromType.isException() || fromType.isObject())
				{
					return this.makeNullableIf(toType.isNullable()).notNullableIf(!toType.isNullable()).simpleCastUnless(toType, allowImplicit);
				}
			}
			// Conversions from OBJECT to a basic type go through the data-value class's toNullable
			// or unwrap, depending on whether the target is nullable.
			if (fromType.notNullable() == Type.OBJECT)
			{
				if (toType.isBasic())
				{
					ClassDef dvClass = compiler.dataValueClass(toType, location);
					FunctionDef convert;
					if (toType.isNullable())
					{
						convert = dvClass.getStaticFunction("toNullable", location);
						return dvClass.getType().invoke1(compiler, location, convert.getType(), convert.targetName(), this);
					}
					else
					{
						convert = dvClass.getStaticFunction("unwrap", location);
						return dvClass.getType().invoke1(compiler, location, convert.getType(), convert.targetName(), this);
					}
				}
				else if (toType.isClass() || fromType.isException() || fromType.isObject())
				{
					return this.notNullableIf(!toType.isNullable()).simpleCast(toType);
				}
			}
			// Any value cast to STRING calls toString on a helper class. The helper is the
			// nullable class when the source is nullable and the function class otherwise.
			if (toType == Type.STRING)
			{
				ClassType helper = fromType.isNullable() ? compiler.nullableClassType(fromType) : compiler.functionClassType(fromType);
				return helper.invoke1(compiler, location, toType, "toString", this);
			}
			else if (fromType == Type.STRING && Type.isNumber(toType))
			{
				// String-to-number parsing calls a schema-format method named "to" plus the
				// upper-cased type name, for example "toLong" when the type name is "long".
				ClassDef sfClass = compiler.schemaFormat();
				String parse = CharBuffer.join2("to", CamelCase.upperFirst(toType.getName()));
				return sfClass.getType().invoke1(compiler, location, toType, parse, this);
			}
			else if (fromType.isBasic() || toType.isBasic())
			{
				// This lists the basic-type pairs the cast accepts: number to number, string to
				// boolean, char or binary, byte, short or int to char, char back to those, and
				// binary to string. Any other pair involving a basic type reports a type error,
				// and the method then goes on to the branches below.
				if (!(Type.bothAreNumber(fromType, toType) || fromType == Type.STRING && toType == Type.BOOLEAN || fromType == Type.STRING && toType == Type.CHAR || fromType == Type.BYTE && toType == Type.CHAR || fromType == Type.SHORT && toType == Type.CHAR || fromType == Type.INT && toType == Type.CHAR || fromType == Type.CHAR && toType == Type.BYTE || fromType == Type.CHAR && toType == Type.SHORT || fromType == Type.CHAR && toType == Type.INT || fromType == Type.STRING && toType == Type.BINARY || fromType == Type.BINARY && toType == Type.STRING))
				{
					compiler.typeError(compiler.getErrorMessages().unsupportedCast(fromType.getName(), toType.getName()), this.getLocation());
				}
			}
			if (fromType == Type.STRING)
			{
				// Strings convert to BINARY and CHAR through the string-function helper and to
				// other basic types through a schema-format parse method. Non-basic targets report
				// a type error and fall through.
				if (toType == Type.BINARY)
				{
					ClassType helper = compiler.stringFunction().getType();
					return helper.invoke1(compiler, location, toType, "toBinary", this);
				}
				else if (toType == Type.CHAR)
				{
					ClassType helper = compiler.stringFunction().getType();
					return helper.invoke1(compiler, location, toType, "toChar", this);
				}
				else if (toType.isBasic())
				{
					ClassType helper = compiler.schemaFormat().getType();
					String parse = CharBuffer.join2("to", CamelCase.upperFirst(toType.getName()));
					return helper.invoke1(compiler, location, toType, parse, this);
				}
				else
				{
					compiler.typeError(compiler.getErrorMessages().unsupportedCast(fromType.getName(), toType.getName()), this.getLocation());
				}
			}
			Value self = this;
			// An int literal being narrowed or widened is rebuilt as a typed literal from its
			// decimal text. For example, 100 cast to BYTE becomes a ByteLiteral with text "100",
			// so no runtime cast is emitted. checkMe runs on both literals.
			if (fromType == Type.INT && self instanceof IntLiteral)
			{
				IntLiteral intLiteral = (IntLiteral) self;
				if (toType == Type.BYTE)
				{
					Ignore.valueOf_any(intLiteral.checkMe());
					ByteLiteral byteLiteral = ByteLiteral.withText(IntFunction.toString(intLiteral.getValue()));
					Ignore.valueOf_any(byteLiteral.withContext(this));
					return byteLiteral.checkMe();
				}
				else if (toType == Type.SHORT)
				{
					Ignore.valueOf_any(intLiteral.checkMe());
					ShortLiteral shortLiteral = ShortLiteral.withText(IntFunction.toString(intLiteral.getValue()));
					Ignore.valueOf_any(shortLiteral.withContext(this));
					return shortLiteral.checkMe();
				}
				else if (toType == Type.LONG)
				{
					Ignore.valueOf_any(intLiteral.checkMe());
					LongLiteral longLiteral = LongLiteral.withText(IntFunction.toString(intLiteral.getValue()));
					Ignore.valueOf_any(longLiteral.withContext(this));
					return longLiteral.checkMe();
				}
			}
			// For JS, narrowing char or int to byte or short calls the int function helper's
			// "toByte" or "toShort", because the helper is chosen with fromType forced to INT.
			if (compiler.getGenerateJS() && (toType == Type.BYTE || toType == Type.SHORT) && (fromType == Type.CHAR || fromType == Type.INT))
			{
				fromType = Type.INT;
				ClassType helper = compiler.functionClassType(fromType);
				String convert = CharBuffer.join2("to", CamelCase.upperFirst(toType.getName()));
				return helper.invoke1(compiler, location, toType, convert, this);
			}
			else if (Type.isNumber(fromType))
			{
				// In JS, a non-decimal number going to LONG is retyped directly if it is INTEGER.
				// Otherwise it goes through BigInteger with "from" plus the source type name
				// upper-cased.
				if (fromType != Type.DECIMAL && toType == Type.LONG && compiler.getGenerateJS())
				{
					if (fromType == Type.INTEGER)
					{
						return this.changeType(toType);
					}
					else
					{
						VerbatimClassType bigInteger = Value.newVerbatimClassType("BigInteger");
						return bigInteger.invoke1(compiler, location, toType, CharBuffer.join2("from", StringFunction.upperFirst(fromType.getName())), this);
					}
				}
				else if (fromType == Type.INTEGER || fromType == Type.DECIMAL)
				{
					// INTEGER and DECIMAL sources use their own function helper's "to" plus target
					// name method for any numeric target.
					if (Type.isNumber(toType))
					{
						ClassType helper = compiler.functionClassType(fromType);
						String convert = CharBuffer.join2("to", CamelCase.upperFirst(toType.getName()));
						return helper.invoke1(compiler, location, toType, convert, this);
					}
				}
			}
			if (Type.isNumber(toType))
			{
				// Going the other way, a JS LONG converts by retyping to INTEGER, or otherwise by
				// calling a method named after the target type followed by "Value" on the value
				// itself.
				if (toType != Type.DECIMAL && fromType == Type.LONG && compiler.getGenerateJS())
				{
					if (toType == Type.INTEGER)
					{
						return this.changeType(toType);
					}
					else
					{
						return this.invoke0(toType, CharBuffer.join2(toType.getName(), "Value"));
					}
				}
				else if (toType == Type.INTEGER || toType == Type.DECIMAL)
				{
					// INTEGER and DECIMAL targets use their helper's "from" plus source name
					// method, for example "fromInt" if the source type's name is "int".
					if (Type.isNumber(fromType))
					{
						ClassType helper = compiler.functionClassType(toType);
						String convert = CharBuffer.join2("from", CamelCase.upperFirst(fromType.getName()));
						return helper.invoke1(compiler, location, toType, convert, this);
					}
				}
			}
			// Outside Swift, integer types cast to CHAR are masked first, so a negative source
			// does not give a negative char. A byte of -1 ANDed with 255 gives 255, and a short of
			// -1 ANDed with 65535 gives 65535.
			if (toType == Type.CHAR && !compiler.getGenerateSwift())
			{
				if (fromType == Type.BYTE)
				{
					Value FF = IntLiteral.withHex(255).withContext(this);
{Value v = Value.newOperatorCall((new ValueList()).addThis(this).addThis(FF), Type.INT, OperatorInfo.BITWISE_AND()).withContext(this);
return v.simpleCast(toType);}
				}
				else if (fromType == Type.SHORT || fromType == Type.INT)
				{
					Value FFFF = IntLiteral.withHex(65535).withContext(this);
{Value v = Value.newOperatorCall((new ValueList()).addThis(this).addThis(FFFF), Type.INT, OperatorInfo.BITWISE_AND()).withContext(this);
return v.simpleCast(toType);}
				}
			}
			// Every case not handled above ends as a plain SimpleCast to the target type.
			return this.simpleCast(toType);
		}
	}

	public Value withCompiler(Compiler compiler)
	{
		this.setCompiler(compiler);
		return this;
	}

	public Value withContext(Value other)
	{
		// Copies both compiler and location from another value onto this one, changing this
		// instance in place.
		return this.withCompiler(other.getCompiler()).withLocation(other.getLocation());
	}

	public Value withLocation(Location location)
	{
		this.setLocation(location);
		return this;
	}

	public Value withStatementContext(Statement other)
	{
		// Same as withContext but takes the compiler and location from a statement.
		return this.withCompiler(other.getCompiler()).withLocation(other.getLocation());
	}

	public Value withType(Type type)
	{
		this.setType(type);
		return this;
	}

	private static OperatorCall newOperatorCall(ValueList operands, Location location, Compiler compiler, OperatorInfo operator)
	{
{OperatorCall x = new OperatorCall();
x.setOperands(operands);
x.setLocation(location);
x.setCompiler(compiler);
x.setOperator(operator);
return x;}
	}

	private static ChangeType newChangeType(Location location, Compiler compiler, Type type, Value value)
	{
{ChangeType x = new ChangeType();
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
x.setValue(value);
return x;}
	}

	private static CondValue newCondValue(Value test, Value whenFalse, Location location, Value whenTrue, Compiler compiler, Type type)
	{
{CondValue x = new CondValue();
x.setTest(test);
x.setWhenFalse(whenFalse);
x.setLocation(location);
x.setWhenTrue(whenTrue);
x.setCompiler(compiler);
x.setType(type);
return x;}
	}

	private static GetField newGetField(Value fromValue, String fieldName, Location location, Compiler compiler, Type type)
	{
{GetField x = new GetField();
x.setFromValue(fromValue);
x.setFieldName(fieldName);
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
return x;}
	}

	private static OperatorCall newOperatorCall(ValueList operands, Location location, Compiler compiler, Type type, OperatorInfo operator)
	{
{OperatorCall x = new OperatorCall();
x.setOperands(operands);
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
x.setOperator(operator);
return x;}
	}

	private static MethodValue newMethodValue(Value callObject, String methodName, Location location, Compiler compiler, Type type)
	{
{MethodValue x = new MethodValue();
x.setCallObject(callObject);
x.setMethodName(methodName);
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
return x;}
	}

	private static MethodCall newMethodCall(MethodValue method, Location location, Compiler compiler, Type type, CodeParameterList parameters)
	{
{MethodCall x = new MethodCall();
x.setMethod(method);
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
x.setParameters(parameters);
return x;}
	}

	private static SwiftOptional newSwiftOptional(Location location, Compiler compiler, Type type, Value value)
	{
{SwiftOptional x = new SwiftOptional();
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
x.setValue(value);
return x;}
	}

	private static MakeVariable newMakeVariable(Location location, Compiler compiler, Type type, Value value)
	{
{MakeVariable x = new MakeVariable();
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
x.setValue(value);
return x;}
	}

	private static SwiftUnwrap newSwiftUnwrap(Location location, Compiler compiler, Type type, Value value)
	{
{SwiftUnwrap x = new SwiftUnwrap();
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
x.setValue(value);
return x;}
	}

	private static VerbatimValue newVerbatimValue(Location location, Value from, String text, Compiler compiler, Type type)
	{
{VerbatimValue x = new VerbatimValue();
x.setLocation(location);
x.setFrom(from);
x.setText(text);
x.setCompiler(compiler);
x.setType(type);
return x;}
	}

	private static NullValue newNullValue(Type type)
	{
{NullValue x = new NullValue();
x.setType(type);
return x;}
	}

	private static SimpleCast newSimpleCast(Location location, Compiler compiler, Type type, Value value)
	{
{SimpleCast x = new SimpleCast();
x.setLocation(location);
x.setCompiler(compiler);
x.setType(type);
x.setValue(value);
return x;}
	}

	private static VerbatimClassType newVerbatimClassType(String name)
	{
{VerbatimClassType x = new VerbatimClassType();
x.setName(name);
return x;}
	}

	/**
	 * This overload leaves compiler and location unset, so each caller must follow it with
	 * withContext.
	 */
	private static OperatorCall newOperatorCall(ValueList operands, Type type, OperatorInfo operator)
	{
{OperatorCall x = new OperatorCall();
x.setOperands(operands);
x.setType(type);
x.setOperator(operator);
return x;}
	}

	private Compiler compiler_;
	private Location location_;
	private boolean noParens_ = false;
	/**
	 * Starts true so that the first tryAgain call on a node retries through toCode, and only the
	 * nested call reports the missing code.
	 */
	private boolean repeatMe_ = true;
	private Type type_;
}
