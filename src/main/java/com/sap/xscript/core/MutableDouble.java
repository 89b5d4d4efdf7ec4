/*
 * A mutable double holder that starts at 0. add updates it in place, and toString formats the
 * value with DoubleFunction.
 */
package com.sap.xscript.core;

public class MutableDouble {
	private double value_ = 0;
	
	public void add(double value)
	{
		// Plain double addition, so adding NaN makes the held value NaN from then on.
		setValue(getValue() + value);
	}
	
	public final double getValue()
	{
		return value_;
	}
	
	public final void setValue(double value)
	{
		value_ = value;
	}
	
	@Override
	public String toString()
	{
		return DoubleFunction.toString(getValue());
	}
}
