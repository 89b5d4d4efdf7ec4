/*
 * Represents assignment of a value to a member of an object, and writes it out as code for C++,
 * C#, Java, JavaScript, Objective-C or Swift. Each generator picks one of two forms. When a
 * property is set, the member is reached through the property's setter name (or, for Objective-C,
 * its getter name); otherwise it is reached through the field name. inValue and toValue must be
 * set before any generator runs, since both are read through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;

public class SetField extends Value
{
	/**
	 * As in Java, a property becomes a setter call, "obj->setX(v)"; a plain field is assigned
	 * through "->", since objects are reached through pointers.
	 */
	@Override
	public String cppCode()
	{
		Value target = getInValue();

		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join6(target.cppCode(), "->", theSetter, "(", getToValue().cppCode(), ")");
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(target.cppCode(), "->", theField, " = ", getToValue().cppCode());
		}
	}
	@Override
	public String csCode()
	{
		// C#, JavaScript and Swift keep assignment syntax even for properties: the setter name
		// goes left of " = ", so value v on obj gives obj.<setter> = v rather than a call.
		Value target = getInValue();

		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join5(target.csCode(), ".", theSetter, " = ", getToValue().csCode());
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(target.csCode(), ".", theField, " = ", getToValue().csCode());
		}
	}
	public final String getFieldName() { return fieldName_; }
	public final Value getInValue() { return CheckProperty.isDefined(this, "inValue", inValue_); }
	public final Value getToValue() { return CheckProperty.isDefined(this, "toValue", toValue_); }
	public final PropertyDef getUseProperty() { return useProperty_; }
	@Override
	public String javaCode()
	{
		// Java has no property syntax, so a property becomes obj.<setter>(v), while a field stays
		// obj.<field> = v.
		Value target = getInValue();

		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join6(target.javaCode(), ".", theSetter, "(", getToValue().javaCode(), ")");
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(target.javaCode(), ".", theField, " = ", getToValue().javaCode());
		}
	}
	@Override
	public String jsCode()
	{
		Value target = getInValue();

		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join5(target.jsCode(), ".", theSetter, " = ", getToValue().jsCode());
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(target.jsCode(), ".", theField, " = ", getToValue().jsCode());
		}
	}
	@Override
	public String ocCode()
	{
		// Objective-C writes properties with dot syntax under the getter name, and reaches plain
		// fields with "->" as instance variables behind an object pointer.
		Value target = getInValue();

		if (getUseProperty() != null)
		{
			String theGetter = targetGetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join5(target.ocCode(), ".", theGetter, " = ", getToValue().ocCode());
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(target.ocCode(), "->", theField, " = ", getToValue().ocCode());
		}
	}
	public final void setFieldName(String value) { fieldName_ = value; }
	public final void setInValue(Value value) { inValue_ = value; }
	public final void setToValue(Value value) { toValue_ = value; }
	public final void setUseProperty(PropertyDef value) { useProperty_ = value; }
	@Override
	public String swiftCode()
	{
		Value target = getInValue();

		if (getUseProperty() != null)
		{
			String theSetter = targetSetter(NullableObject.getValue(getUseProperty()));
			return CharBuffer.join5(target.swiftCode(), ".", theSetter, " = ", getToValue().swiftCode());
		}
		else
		{
			String theField = targetField(getFieldName());
			return CharBuffer.join5(target.swiftCode(), ".", theField, " = ", getToValue().swiftCode());
		}
	}
	/**
	 * Sets the property and returns this, so a SetField can be configured while it is being built
	 * inside an expression.
	 */
	public SetField withProperty(PropertyDef prop)
	{
		setUseProperty(prop);
		return this;
	}
	private Value inValue_;
	private Value toValue_;
	/**
	 * Empty by default, so a field assignment made without setFieldName passes an empty name to
	 * targetField.
	 */
	private String fieldName_ = "";
	private PropertyDef useProperty_;
}
