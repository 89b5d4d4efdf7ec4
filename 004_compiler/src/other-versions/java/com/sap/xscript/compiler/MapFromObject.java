/*
 * Implements an UntypedMap over a java.util.HashMap keyed by arbitrary objects, which it compares
 * with their own equals and hashCode. Every operation reads or writes that private HashMap
 * directly. keys and values build fresh UntypedList copies in the HashMap's iteration order, so
 * later changes to the map do not alter lists already returned. toString walks a
 * MapIteratorFromObject over the same HashMap and writes JSON-like text in that unsorted order.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.MapIteratorFromObject;
import com.sap.xscript.core.MissingEntryException;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;

import java.util.HashMap;

class MapFromObject extends UntypedMap
/* Fields */
{
	private HashMap<Object, Object> _map;

/* Constructors */
	public MapFromObject(int capacity)
	{
		// Negative capacities are clamped to zero because the HashMap constructor throws
		// IllegalArgumentException for a negative initial capacity.
		capacity = IntMath.max(0, capacity);
		this._map = new HashMap<Object, Object>(capacity);
	}

/* Methods */
	@Override
	public void clear()
	{
		this._map.clear();
	}

	@Override
	public void copyKeysTo(UntypedList dst)
	{
		// This goes through keys(), so an intermediate copy is built before it is appended to dst.
		dst.addAll(this.keys());
	}

	@Override
	public void copyValuesTo(UntypedList dst)
	{
		dst.addAll(this.values());
	}

	@Override
	public boolean delete(Object key)
	{
		// Presence is checked before removal, so the result is true even when the key mapped to
		// null; the return value of HashMap.remove could not tell that case apart.
		final boolean result = this.has(key);
		this._map.remove(key);
		return result;
	}

	@Override
	public Object get(Object key)
	{
		return this._map.get(key);
	}

	@Override
	public Object getRequired(Object key)
	{
		final Object result = this.get(key);
		// A key mapped to null is treated like an absent key and also throws.
		if (result == null) throw MissingEntryException.withMessage("Missing required entry for key: " + key);
		return result;
	}

	@Override
	public boolean has(Object key)
	{
		return this._map.containsKey(key);
	}

	@Override
	public boolean isEmpty()
	{
		return this.size() == 0;
	}

	@Override
	public boolean isMutable()
	{
		return true;
	}

	public MapIteratorFromObject iteratorFromObject()
	{
		return new MapIteratorFromObject(this._map);
	}

	@Override
	public UntypedList keys()
	{
		final UntypedList result = new UntypedList(this.size());
		for (Object key : this._map.keySet())
		{
			result.add(key);
		}
		return result;
	}

	@Override
	public void set(Object key, Object value)
	{
		this._map.put(key, value);
	}

	@Override
	public int size()
	{
		return this._map.size();
	}

	@Override
	public String toString()
	{
		final CharBuffer buffer = new CharBuffer();
		buffer.add('{');
		boolean need_comma = false;
		final MapIteratorFromObject iterator = this.iteratorFromObject();
		while (iterator.next())
		{
			final Object key = iterator.getKey();
			final Object value = iterator.getValue();
			// A comma is written before every pair except the first, so two entries print as
			// {k1:v1,k2:v2} with no trailing comma.
			if (need_comma)
			{
				buffer.add(',');
			}
			else
			{
				need_comma = true;
			}
			buffer.append(NullableObject.toJSON(key));
			buffer.add(':');
			buffer.append(NullableObject.toJSON(value));
		}
		buffer.add('}');
		final String result = buffer.toString();
		return result;
	}

	@Override
	public UntypedList values()
	{
		final UntypedList result = new UntypedList(this.size());
		for (Object value : this._map.values())
		{
			result.add(value);
		}
		return result;
	}

}
