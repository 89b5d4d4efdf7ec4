/*
 * Holds cookie names and values in a StringMap and offers map-style access, copying,
 * case-insensitive sorting and a JSON text form. concurrent wraps an instance in
 * ConcurrentHttpCookies, which locks each call. entries and sortedEntries are built through keys
 * and get, so they follow any override of those methods. toJsonObject reads the backing map
 * directly.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.NullableString;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonString;

public class HttpCookies
{
	private StringMap values = new StringMap();
	/**
	 * A single shared instance; _new1 stores the given map itself, so every user of empty sees the
	 * same StringMap.empty.
	 */
	public static final HttpCookies empty = _new1(StringMap.empty);

	private static HttpCookies _new1(StringMap values)
	{
		final HttpCookies x = new HttpCookies();
		x.values = values;
		return x;
	}

	public void addAll(HttpCookies other)
	{
		// Cookies from other replace same-named ones here through set; cookies found only here are
		// kept.
		StringMap.EntryList name_value_list = other.entries();

		for (int name_value_index = 0, name_value_count = name_value_list.length(); name_value_index < name_value_count; name_value_index++)
		{
			StringMap.Entry name_value = name_value_list.get(name_value_index);
			String name = name_value.getKey();
			String value = name_value.getValue();
			set(name, value);
		}
	}

	public void clear()
	{
		values.clear();
	}

	public HttpCookies concurrent()
	{
		final HttpCookies cookies = this;

		// An instance that is already concurrent is returned as is, so it never gains a second
		// locking layer.
		if (cookies instanceof ConcurrentHttpCookies)
			return (ConcurrentHttpCookies)cookies;

		return new ConcurrentHttpCookies(cookies);
	}

	public HttpCookies copy()
	{
		// The copy is always a plain HttpCookies, even when this is the concurrent wrapper; it is
		// filled through this object's own entries.
		HttpCookies result = new HttpCookies();
		StringMap.EntryList name_value_list = entries();

		for (int name_value_index = 0, name_value_count = name_value_list.length(); name_value_index < name_value_count; name_value_index++)
		{
			StringMap.Entry name_value = name_value_list.get(name_value_index);
			String name = name_value.getKey();
			String value = name_value.getValue();
			result.set(name, value);
		}

		return result;
	}

	public boolean delete(String name)
	{
		return remove(name);
	}

	public StringMap.EntryList entries()
	{
		{
			StringList keys = keys();
			StringMap.EntryList result = new StringMap.EntryList(keys.length());

			for (int key_index = 0, key_count = keys.length(); key_index < key_count; key_index++)
			{
				String key = keys.get(key_index);
				String value = NullableString.getValue(get(key));
				StringMap.Entry entry = _new2(value, key);
				result.add(entry);
			}

			return result;
		}
	}

	public String get(String name)
	{
		return values.get(name);
	}

	public boolean has(String name)
	{
		return values.has(name);
	}

	public StringList keys()
	{
		return values.keys();
	}

	public boolean remove(String name)
	{
		return values.remove(name);
	}

	public void set(String name, String value)
	{
		values.set(name, value);
	}

	public int size()
	{
		return values.size();
	}

	public StringMap.EntryList sortedEntries()
	{
		{
			StringList keys = keys();
			StringMap.EntryList result = new StringMap.EntryList(keys.length());
			// Sorting ignores case, so keys "b", "A", "c" come out as "A", "b", "c".
			StringList key_list = keys.sortIgnoreCase();

			for (int key_index = 0, key_count = key_list.length(); key_index < key_count; key_index++)
			{
				String key = key_list.get(key_index);
				String value = NullableString.getValue(get(key));
				StringMap.Entry entry = _new2(value, key);
				result.add(entry);
			}

			return result;
		}
	}

	public StringList sortedKeys()
	{
		return values.sortedKeys();
	}

	JsonObject toJsonObject()
	{
		JsonObject map = new JsonObject();
		StringMap.EntryList name_value_list;
		name_value_list = values.entries();

		for (int name_value_index = 0, name_value_count = name_value_list.length(); name_value_index < name_value_count; name_value_index++)
		{
			StringMap.Entry name_value = name_value_list.get(name_value_index);
			String name = name_value.getKey();
			String value = name_value.getValue();
			map.set(name, JsonString.of(value));
		}

		return map;
	}

	public String toString()
	{
		return toJsonObject().toString();
	}

	/**
	 * Takes the value first and the key second, the reverse of the key-value order used elsewhere.
	 */
	private static StringMap.Entry _new2(String value, String key)
	{
		final StringMap.Entry x = new StringMap.Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}
}
