package com.sap.xscript.core;

/**
 * A mutable boolean holder that starts as false, read and written through getValue and setValue.
 */
public class MutableBoolean {
	private boolean value_ = false;
	
	public final boolean getValue()
	{
		return value_;
	}
	
	public final void setValue(boolean value)
	{
		value_ = value;
	}
}
