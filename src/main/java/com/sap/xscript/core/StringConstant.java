/*
 * Holds the shared empty string and a concat that joins an array of strings.
 */
package com.sap.xscript.core;

public abstract class StringConstant
{
	public static final String empty = "";

public static String concat(String[] chunks)
{
	// The first pass adds up the lengths so the builder is sized only once; for example, "ab" and
	// "c" give a capacity of 3.
	int n = 0;
	for (String chunk : chunks)
	{
		n += chunk.length();
	}
	StringBuilder b = new StringBuilder(n);
	for (String chunk : chunks)
	{
		b.append(chunk);
	}
	return b.toString();
}

}
