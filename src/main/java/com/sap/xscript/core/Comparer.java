/*
 * Base class for comparing two objects to an int result; undefined holds an UndefinedComparer
 * instance.
 */
package com.sap.xscript.core;

public abstract class Comparer
{
	public static final Comparer undefined = new UndefinedComparer();

	public abstract int compare(Object value1, Object value2);
}
