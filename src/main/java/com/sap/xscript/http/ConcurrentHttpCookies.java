/*
 * Wraps another HttpCookies and forwards each operation to it while holding the wrapper's lock, so
 * calls made through one wrapper run one at a time. concurrent returns the wrapper itself, so
 * wrapping again adds no second layer. Lists returned by entries and keys are used after the lock
 * is released. Calls made straight on the wrapped instance take no lock.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;

class ConcurrentHttpCookies extends HttpCookies
{
	private HttpCookies cookies_;

	ConcurrentHttpCookies(HttpCookies cookies)
	{
		setCookies(cookies);
	}

	public void clear()
	{
		synchronized (this)
		{
			getCookies().clear();
		}
	}

	public HttpCookies concurrent()
	{
		return this;
	}

	public StringMap.EntryList entries()
	{
		synchronized (this)
		{
			return getCookies().entries();
		}
	}

	public String get(String name)
	{
		synchronized (this)
		{
			return getCookies().get(name);
		}
	}

	private final HttpCookies getCookies()
	{
		return CheckProperty.isDefined(this, "cookies", cookies_);
	}

	public boolean has(String name)
	{
		synchronized (this)
		{
			return getCookies().has(name);
		}
	}

	public StringList keys()
	{
		synchronized (this)
		{
			return getCookies().keys();
		}
	}

	public boolean remove(String name)
	{
		synchronized (this)
		{
			return getCookies().remove(name);
		}
	}

	public void set(String name, String value)
	{
		synchronized (this)
		{
			getCookies().set(name, value);
		}
	}

	private final void setCookies(HttpCookies value)
	{
		cookies_ = value;
	}

	public int size()
	{
		synchronized (this)
		{
			return getCookies().size();
		}
	}

	public StringMap.EntryList sortedEntries()
	{
		synchronized (this)
		{
			return getCookies().sortedEntries();
		}
	}

	public String toString()
	{
		synchronized (this)
		{
			return getCookies().toString();
		}
	}
}
