/*
 * Reads named settings from the process environment first and from Java system properties second.
 * Each value is returned as a string or read as a boolean, and a default applies when the name is
 * set in neither place.
 */
package com.sap.xscript.core;

public abstract class SystemEnvironment
{
	public static boolean getBoolean(String name)
	{
		return getBoolean(name, false);
	}

	/**
	 * "true" (any case) or "1" is true, any other set value false; unset gives defaultValue.
	 */
	public static boolean getBoolean(String name, boolean defaultValue)
	{
		String value = getString(name);
		// An empty value counts as unset, so a variable set to "" also yields defaultValue.
		if (value.length() == 0)
			return defaultValue;
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	/**
	 * The environment variable, else the Java system property of that name (e.g. "os.name"),
	 * else "".
	 */
	public static String getString(String name)
	{
		return getString(name, "");
	}

	public static String getString(String name, String defaultValue)
	{
		String value = System.getenv(name);
		if (value == null)
			value = System.getProperty(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * False: this runtime is the Java one.
	 */
	public static boolean isSwift()
	{
		return false;
	}
}
