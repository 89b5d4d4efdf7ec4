/*
 * Names the runtime class of a value for messages such as JavaBean's missing-setter error.
 * unqualified cuts only at dots, so a nested class keeps its "Outer$Inner" form.
 */
package com.sap.xscript.core;

public abstract class ClassName
{
	/**
	 * The qualified class name of value, e.g. "com.sap.xscript.data.StringValue"; "null" for null.
	 */
	public static String of(Object value)
	{
		return value == null ? "null" : value.getClass().getName();
	}

	/**
	 * The class name without its package, e.g. "StringValue".
	 */
	public static String unqualified(Object value)
	{
		return StringFunction.afterLast(of(value), ".");
	}
}
