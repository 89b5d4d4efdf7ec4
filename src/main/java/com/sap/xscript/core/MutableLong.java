/*
 * A mutable long holder that starts at 0. add updates it in place, and toString formats the value
 * with LongFunction.
 */
package com.sap.xscript.core;

public class MutableLong {
	private long value_ = 0;
	
	public void add(long value)
	{
		// Long addition wraps on overflow, so Long.MAX_VALUE plus 1 gives Long.MIN_VALUE.
		setValue(getValue() + value);
	}
	
	public final long getValue()
	{
		return value_;
	}
	
	public final void setValue(long value)
	{
		value_ = value;
	}
	
	@Override
	public String toString()
	{
		return LongFunction.toString(getValue());
	}
}
