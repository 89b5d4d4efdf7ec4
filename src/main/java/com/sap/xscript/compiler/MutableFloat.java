/*
 * A mutable float holder that starts at 0. add updates it in place through the getter and setter,
 * and toString formats the value with FloatFunction.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.FloatFunction;

class MutableFloat {
	private float value_ = 0;
	
	public void add(float value)
	{
		setValue(getValue() + value);
	}
	
	public final float getValue()
	{
		return value_;
	}
	
	public final void setValue(float value)
	{
		value_ = value;
	}
	
	@Override
	public String toString()
	{
		return FloatFunction.toString(getValue());
	}
}
