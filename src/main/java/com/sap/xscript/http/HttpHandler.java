/*
 * Base for HTTP handlers that send and close an HttpRequest; by default it reports the external
 * handler type and no cookie handling, and subclasses may override both.
 */
package com.sap.xscript.http;

public abstract class HttpHandler
{
	public HttpHandler()
	{
	}

	public abstract void close(HttpRequest request);

	public int getType()
	{
		return HttpHandlerType.EXTERNAL_HANDLER;
	}

	public boolean hasCookieHandling()
	{
		return false;
	}

	public abstract void send(HttpRequest request);
}
