/*
 * Plain data holder that pairs a string key with an int value; a new instance starts with an empty
 * key and zero.
 */
package com.sap.xscript.compiler;

class KeywordMap_Entry
{
	// Property key
	public final String getKey()
	{
		return key_;
	}

	public final void setKey(String value)
	{
		key_ = value;
	}

	// Property value
	public final int getValue()
	{
		return value_;
	}

	public final void setValue(int value)
	{
		value_ = value;
	}

	// Default initializer
	public KeywordMap_Entry()
	{
		key_ = "";
		value_ = 0;
	}

	private String key_;
	private int value_;
}
