/*
 * Integer codes for languages, from NONE at 0 to XS at 8, with toName giving short names for some
 * of them.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.UndefinedException;

public class Language
{
	// Function toName
	public static String toName(final int self)
	{
		// Only CPP, CS, JAVA, JS, OC and XS have names; NONE, HTML, SWIFT and any other int throw
		// UndefinedException.
		switch (self)
		{
		case CPP:
			return "cpp";
		case CS:
			return "cs";
		case JAVA:
			return "java";
		case JS:
			return "js";
		case OC:
			return "oc";
		case XS:
			return "xs";
		}
		throw new UndefinedException();
	}

	public static final int NONE = 0;
	public static final int CPP = 1;
	public static final int CS = 2;
	public static final int HTML = 3;
	public static final int JAVA = 4;
	public static final int JS = 5;
	public static final int OC = 6;
	public static final int SWIFT = 7;
	public static final int XS = 8;
}
