/*
 * A mutable int holder that starts at 0. add updates it in place, and toString formats the value
 * with IntFunction.
 */
package com.sap.xscript.core;

public class MutableInt {
	private int value_ = 0;
	
	public void add(int value)
	{
		// Java int addition wraps, so Integer.MAX_VALUE plus 1 becomes Integer.MIN_VALUE.
		setValue(getValue() + value);
	}
	
	public final int getValue()
	{
		return value_;
	}
	
	public final void setValue(int value)
	{
		value_ = value;
	}
	
	@Override
	public String toString()
	{
		return IntFunction.toString(getValue());
	}
}
