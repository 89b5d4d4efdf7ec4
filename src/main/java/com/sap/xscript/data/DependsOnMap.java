/*
 * Typed long-to-long front end over an untyped map; both sides go in as LongValue objects.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromObject;

/**
 * Map from the request IDs a pending request depends on to the offline keys through which it
 * depends on them. Keys and values are boxed with LongValue before they reach the untyped map.
 */
class DependsOnMap extends MapBase {
	private UntypedMapFromObject _untyped = new UntypedMapFromObject(16);

	/**
	 * Returns the backing map itself rather than a copy, so entries written through set are
	 * visible there.
	 */
	public UntypedMap getUntypedMap() {
		return _untyped;
	}
	public void set(final long key, final long value) {
		_untyped.set(LongValue.of(key), LongValue.of(value));
	}
}
