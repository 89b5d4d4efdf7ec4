/*
 * Represents assignment to a static member of a class, and writes it as code for six target
 * languages, naming the class rather than an instance. As in the instance form, each generator
 * uses the property's setter when a property is set and the field name otherwise. inClass and
 * toValue must be set before generation, because they are read through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;

public class SetStatic extends Value
{
	/**
	 * As in Java, a static property becomes a setter call, "Cls::setX(v)"; a static field is
	 * assigned through "::" on the no-pointer class name.
	 */
	@Override
	public String cppCode()
	{
		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join6(getInClass().cppNameNoPtr(), "::", theSetter, "(", getToValue().cppCode(), ")");
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(getInClass().cppNameNoPtr(), "::", theField, " = ", getToValue().cppCode());
		}
	}
	@Override
	public String csCode()
	{
		// C#, JavaScript and Swift assign through the class name in both branches, for example
		// Cls.<setter> = v.
		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join5(getInClass().csName(), ".", theSetter, " = ", getToValue().csCode());
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(getInClass().csName(), ".", theField, " = ", getToValue().csCode());
		}
	}
	public final String getFieldName() { return fieldName_; }
	public final ClassType getInClass() { return CheckProperty.isDefined(this, "inClass", inClass_); }
	public final Value getToValue() { return CheckProperty.isDefined(this, "toValue", toValue_); }
	public final PropertyDef getUseProperty() { return useProperty_; }
	@Override
	public String javaCode()
	{
		// Java calls the static setter as Cls.<setter>(v) and assigns static fields directly.
		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join6(getInClass().javaName(), ".", theSetter, "(", getToValue().javaCode(), ")");
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(getInClass().javaName(), ".", theField, " = ", getToValue().javaCode());
		}
	}
	@Override
	public String jsCode()
	{
		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join5(getInClass().jsName(), ".", theSetter, " = ", getToValue().jsCode());
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(getInClass().jsName(), ".", theField, " = ", getToValue().jsCode());
		}
	}
	@Override
	public String ocCode()
	{
		// Objective-C sends a class message for a property. If ocNameNoPtr yields Foo and the
		// setter is setCount, value 3 becomes [Foo setCount:3].
		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join7("[", getInClass().ocNameNoPtr(), " ", theSetter, ":", getToValue().ocCode(), "]");
		}
		else
		{
			// A static field is written as a plain variable named from the class and the field:
			// class Foo and field count give static_Foo_count = v.
			String theField = targetField(getFieldName());
			return CharBuffer.join6("static_", getInClass().ocNameNoPtr(), "_", theField, " = ", getToValue().ocCode());
		}
	}
	public final void setFieldName(String value) { fieldName_ = value; }
	public final void setInClass(ClassType inClass) { inClass_ = inClass; }
	public final void setToValue(Value value) { toValue_ = value; }
	public final void setUseProperty(PropertyDef value) { useProperty_ = value; }
	@Override
	public String swiftCode()
	{
		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join5(getInClass().swiftName(), ".", theSetter, " = ", getToValue().swiftCode());
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(getInClass().swiftName(), ".", theField, " = ", getToValue().swiftCode());
		}
	}
	/**
	 * Sets the property and returns this, for use while building an expression.
	 */
	public SetStatic withProperty(PropertyDef prop)
	{
		setUseProperty(prop);
		return this;
	}
	private ClassType inClass_;
	/**
	 * Starts empty, so without setFieldName the field branch passes an empty name to targetField.
	 */
	private String fieldName_ = "";
	private Value toValue_;
	private PropertyDef useProperty_;
}
