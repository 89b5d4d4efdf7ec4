/*
 * Wraps another HttpHeaders and forwards each operation to it while holding the wrapper's lock, so
 * calls made through one wrapper run one at a time. concurrent returns the wrapper itself, so
 * wrapping again adds no second layer. Lists returned by entries and keys are used after the lock
 * is released. Calls made straight on the wrapped instance take no lock.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;

class ConcurrentHttpHeaders extends HttpHeaders
{
	private HttpHeaders headers_;

	ConcurrentHttpHeaders(HttpHeaders headers)
	{
		setHeaders(headers);
	}

	public void clear()
	{
		synchronized (this)
		{
			getHeaders().clear();
		}
	}

	public HttpHeaders concurrent()
	{
		return this;
	}

	public StringMap.EntryList entries()
	{
		synchronized (this)
		{
			return getHeaders().entries();
		}
	}

	public String get(String name)
	{
		synchronized (this)
		{
			return getHeaders().get(name);
		}
	}

	private final HttpHeaders getHeaders()
	{
		return CheckProperty.isDefined(this, "headers", headers_);
	}

	public boolean has(String name)
	{
		synchronized (this)
		{
			return getHeaders().has(name);
		}
	}

	public StringList keys()
	{
		synchronized (this)
		{
			return getHeaders().keys();
		}
	}

	public boolean remove(String name)
	{
		synchronized (this)
		{
			return getHeaders().remove(name);
		}
	}

	public void set(String name, String value)
	{
		synchronized (this)
		{
			getHeaders().set(name, value);
		}
	}

	private final void setHeaders(HttpHeaders value)
	{
		headers_ = value;
	}

	public int size()
	{
		synchronized (this)
		{
			return getHeaders().size();
		}
	}

	public StringMap.EntryList sortedEntries()
	{
		synchronized (this)
		{
			return getHeaders().sortedEntries();
		}
	}

	public String toString()
	{
		synchronized (this)
		{
			return getHeaders().toString();
		}
	}
}
