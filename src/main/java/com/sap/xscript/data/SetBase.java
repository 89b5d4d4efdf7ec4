/*
 * Base for set values: holds an UntypedSet, answers size, emptiness and mutability through it, and
 * reports CollectionDataType.SET. A capacity of Integer.MIN_VALUE leaves the field at the shared
 * UntypedSet.empty instead of making a new set.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedSet;

public abstract class SetBase extends DataValue {
	
	public SetBase(int capacity) {
		if (capacity != Integer.MIN_VALUE) {
			_untyped = new UntypedSet(capacity);
		}
	}

	public void clear() {
		_untyped.clear();
	}

	public DataType getDataType() {
		return CollectionDataType.SET;
	}

	public final UntypedSet getUntypedSet() {
		return _untyped;
	}

	public final boolean isEmpty() {
		return _untyped.isEmpty();
	}

	public final boolean isMutable() {
		return _untyped.isMutable();
	}

	public final boolean isNotEmpty() {
		return _untyped.isNotEmpty();
	}

	public void makeImmutable() {
		_untyped.makeImmutable();
	}

	public final int size() {
		return _untyped.size();
	}

	public String toString() {
		return _untyped.toString();
	}
	
	private UntypedSet _untyped = UntypedSet.empty;
}
// class SetBase
