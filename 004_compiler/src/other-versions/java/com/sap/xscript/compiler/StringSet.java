package com.sap.xscript.compiler;

class StringSet extends SetBase {

	/**
	 * Shared static instance: anything added to it is visible to every caller that uses
	 * StringSet.empty.
	 */
	public static final StringSet empty = new StringSet(Integer.MIN_VALUE);

	/**
	 * Initializes a newly created {@link StringSet} so that it is empty.
	 */
	public StringSet() {
		this(16);
	}

	public StringSet(int capacity) {
		super(capacity);
	}

	/**
	 * Adds the specified <code>string</code> to this set, if it is not already
	 * present.
	 * 
	 * @param value
	 *            Value to be added.
	 */
	public void add(String value) {
		// Strings are stored wrapped as StringValue, so membership goes by text content;
		// StringValue.of throws on null, so null can never be added.
		getUntypedSet().add(StringValue.of(value));
	}

	/**
	 * Adds all items from the specified <code>from</code> set into this set.
	 * 
	 * @param from
	 *            Source set.
	 */
	public void addAll(StringSet from) {
		// Iterates over a list snapshot from values(), so calling addAll with this set itself does
		// not walk a set while it is being changed. Duplicates are dropped by add.
		final StringList value_list = from.values();
		final int value_count = value_list.length();
		for (int value_index = 0; value_index < value_count; value_index++) {
			final String value = value_list.get(value_index);
			add(value);
		}
	}

	public StringSet addThis(String value) {
		add(value);
		return this;
	}

	public StringSet copy() {
		final StringSet result = new StringSet(size());
		result.addAll(this);
		return result;
	}

	/**
	 * Alias for remove.
	 */
	public boolean delete(String value) {
		return remove(value);
	}

	/**
	 * Checks if this set contains the specified <code>string</code>.
	 * 
	 * @param value
	 *            Value to be checked.
	 * @return {@code true} if this set contains the specified value,
	 *         {@code false} otherwise.
	 */
	public boolean has(String value) {
		return getUntypedSet().has(StringValue.of(value));
	}

	/**
	 * Removes the specified <code>string</code> from this set.
	 * 
	 * @param value
	 *            Value to be removed.
	 * @return {@code true} if the specified value was part of this set (and has
	 *         been removed), {@code false} otherwise.
	 */
	public boolean remove(String value) {
		return getUntypedSet().remove(StringValue.of(value));
	}

	/**
	 * Removes all items from the specified <code>values</code> set from this
	 * set.
	 * 
	 * @param values
	 *            List of values.
	 */
	public void removeAll(StringSet values) {
		final StringList value_list = values.values();
		final int value_count = value_list.length();
		for (int value_index = 0; value_index < value_count; value_index++) {
			final String value = value_list.get(value_index);
			// The result of remove is discarded, so values not in this set are passed over
			// silently.
			Ignore.valueOf_boolean(remove(value));
		}
	}

	public StringList sortedValues() {
		// Returns a new sorted list; the set itself is not reordered.
		return values().sorted();
	}

	public StringList values() {
		// Pre-sized to the current count; the order is whatever the untyped set yields.
		final StringList result = new StringList(size());
		getUntypedSet().copyValuesTo(result.getUntypedList());
		return result;
	}

}
