package com.sap.xscript.core;

import java.util.HashSet;

/** Set storage implemented as a hash set.
 */
public class UntypedSet {
	/** Singleton empty immutable set. */
	public static final UntypedSet empty = emptyImmutable();

	/** Whether the set is mutable.
	 *
	 * Note that immutable instances are treated as read only, and may be shared.
	 */
	private boolean _isMutable = true;

	/** The set. */
	private HashSet<Object> _set;

	/** Whether the set includes `null`. */
	private boolean _hasNull = false;

	/** Creates a new empty set with space for the given number of elements.
	 *
	 * @param capacity Initial, temporary capacity.  A non-zero capacity is
	 *                 just a hint, and does not set a limit to the size.
	 */
	public UntypedSet(final int capacity) {
		final int safeCapacity = IntMath.max(0, capacity);
		_set = new HashSet<Object>(safeCapacity);
	}

	/** Adds an element to the set.
	 * @param value Added element.
	 * @throws ImmutableException if the set is unchangeable.
	 */
	public final void add(final Object value) {
		// The check comes before any change, so a call on an immutable set leaves it untouched.
		if (!_isMutable) {
			throw new ImmutableException();
		}

		// `null` is kept only in `_hasNull`, so `_set` never holds `null`, and `size()` adds one
		// for it.
		if (value == null) {
			_hasNull = true;
		}
		else {
			_set.add(value);
		}
	}

	/** Removes all elements from the set.
	 *
	 * @throws ImmutableException if the set is unchangeable.
	 */
	public final void clear() {
		if (!_isMutable) {
			throw new ImmutableException();
		}

		_hasNull = false;
		_set.clear();
	}

	/** Copies elements from this set to a list.
	 */
	public final void copyValuesTo(final UntypedList list) {
		// `null` is listed first. The order of the other elements follows `HashSet` iteration and
		// is not fixed.
		if (_hasNull) {
			list.add(null);
		}

		for (Object value : _set) {
			list.add(value);
		}
	}

	/**
	 * Used once, to build the shared `empty` instance. It is created mutable and then frozen.
	 */
	private static final UntypedSet emptyImmutable() {
		final UntypedSet empty = new UntypedSet(0);
		empty.makeImmutable();
		return empty;
	}

	/** Tests if the set includes the given value.
	 *
	 * @param value Test value.
	 * @return `true` if the set includes the given value.
	 */
	public final boolean has(final Object value) {
		if (value == null) {
			return _hasNull;
		}
		else {
			return _set.contains(value);
		}
	}

	/** Returns `true` if the set does not include any elements. */
	public final boolean isEmpty() {
		return size() == 0;
	}

	/** Returns `true` if the instance is mutable.
	 *
	 * Note that immutable instances are treated as read only, and may be shared.
	 */
	public final boolean isMutable() {
		return _isMutable;
	}

	/** Returns `true` if the set includes any elements. */
	public final boolean isNotEmpty() {
		return size() != 0;
	}

	/** Converts this set to unchangeable.
	 *
	 * Has no effect if the instance is already unchangeable.
	 */
	public final void makeImmutable() {
		// The change is one-way because nothing sets `_isMutable` back to true. This keeps the
		// shared `empty` from being changed through `add`, `clear` or `remove`.
		if (_isMutable) {
			_isMutable = false;
		}
	}

	/** Removes an element from a set.
	 *
	 * @param value Removed element.
	 * @return `true` if the set included the element.
	 * @throws ImmutableException if the set is unchangeable.
	 */
	public final boolean remove(final Object value) {
		if (!_isMutable) {
			throw new ImmutableException();
		}

		if (value == null) {
			// The old flag is read before clearing so that the result says whether `null` was
			// present.
			final boolean didHaveNull = _hasNull;
			_hasNull = false;
			return didHaveNull;
		}
		else {
			return _set.remove(value);
		}
	}

	/** Returns the number of elements in the set, counting `null` if present. */
	public final int size() {
		// For example, {"a", "b", null} gives 2 + 1 = 3.
		return _set.size() + (_hasNull ? 1 : 0);
	}

	/** Builds a string representation of the set.
	 *
	 * @return The string representation of the set.
	 */
	@Override
	public final String toString() {
		return values().toString();
	}

	/** Returns all set elements as a list. */
	public final UntypedList values() {
		// Presized with `size()`, which includes the slot for `null`.
		final UntypedList list = new UntypedList(size());
		copyValuesTo(list);
		return list;
	}

	// TODO: Add a `foreach` iterator?
}
