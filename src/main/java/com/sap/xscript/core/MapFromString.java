/*
 * Implements an UntypedMap over a java.util.HashMap with String keys. Each Object-keyed method
 * (get, getRequired, has, set, remove) converts its key with NullableObject.toString and delegates
 * to a WithString variant, and only those variants touch the HashMap. Subclasses such as
 * EmptyMapFromString override the variants, which changes both entry points at once. Keys whose
 * string forms are equal therefore share one entry. toString sorts the keys case-sensitively
 * first, so its output does not depend on hash order.
 */
package com.sap.xscript.core;


import java.util.HashMap;

public class MapFromString extends UntypedMap
/* Fields */
{
	private HashMap<String, Object> _map;

/* Constructors */
	public MapFromString(int capacity)
	{
		// Negative capacities are clamped to zero because the HashMap constructor throws
		// IllegalArgumentException for a negative initial capacity.
		capacity = IntMath.max(0, capacity);
		this._map = new HashMap<String, Object>(capacity);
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
		for (String key : this._map.keySet())
		{
			// Each stored String key is wrapped with StringFunction.toAny before it is added. dst
			// is appended to, not cleared.
			dst.add(StringFunction.toAny(key));
		}
	}

	@Override
	public void copyValuesTo(UntypedList dst)
	{
		for (Object value : this._map.values())
		{
			dst.add(value);
		}
	}

	@Override
	public boolean remove(Object key)
	{
		final String key_as_string = NullableObject.toString(key);
		return this.deleteWithString(key_as_string);
	}

	public boolean deleteWithString(String key)
	{
		// Presence is read first, so true is also returned for a key that mapped to null.
		final boolean result = this.has(key);
		this._map.remove(key);
		return result;
	}

	@Override
	public Object get(Object key)
	{
		final String key_as_string = NullableObject.toString(key);
		return this.getWithString(key_as_string);
	}

	@Override
	public Object getRequired(Object key)
	{
		final String key_as_string = NullableObject.toString(key);
		return this.getRequiredWithString(key_as_string);
	}

	public Object getRequiredWithString(String key)
	{
		final Object result = this.getWithString(key);
		// A key that is present with a null value is treated as missing and throws too.
		if (result == null) throw MissingEntryException.withMessage("Missing required entry for key: " + key);
		return result;
	}

	public Object getWithString(String key)
	{
		return this._map.get(key);
	}

	@Override
	public boolean has(Object key)
	{
		final String key_as_string = NullableObject.toString(key);
		return this.hasWithString(key_as_string);
	}

	public boolean hasWithString(String key)
	{
		return this._map.containsKey(key);
	}

	@Override
	public boolean isEmpty()
	{
		return this.size() == 0;
	}

	@Override
	public boolean isNotEmpty()
	{
		return this.size() != 0;
	}

	@Override
	public boolean isMutable()
	{
		return true;
	}

	/**
	 * Mutability is fixed by the class here (EmptyMapFromString is the immutable one), so this
	 * is not supported.
	 */
	@Override
	public void makeImmutable()
	{
		throw new NotImplementedException();
	}

	public MapIteratorFromString iteratorFromString()
	{
		return new MapIteratorFromString(this._map);
	}


	@Override
	public void set(Object key, Object value)
	{
		final String key_as_string = NullableObject.toString(key);
		this.setWithString(key_as_string, value);
	}

	public void setWithString(String key, Object value)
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
		final UntypedList _keys = this.keys();
		// keys() returns a list that is sorted here, so two maps with equal contents print the
		// same text whatever order their entries were added in.
		_keys.sortWith(StringComparer.caseSensitive);
		final int _keys_count = _keys.length();
		for (int _keys_index = 0; _keys_index < _keys_count; _keys_index++)
		{
			final Object key = _keys.get(_keys_index);
			// Each value is fetched again through get, which converts the key back to a string
			// before the lookup.
			final Object value = this.get(key);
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
		return buffer.toString();
	}


}
