/*
 * Integer codes for handler kinds; HttpHandler.getType returns EXTERNAL_HANDLER unless a subclass
 * overrides it.
 */
package com.sap.xscript.http;

public abstract class HttpHandlerType
{
	public static final int EXTERNAL_HANDLER = 1;
	public static final int INTERNAL_HANDLER = 2;
}
