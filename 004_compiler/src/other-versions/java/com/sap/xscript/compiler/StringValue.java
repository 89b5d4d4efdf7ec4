package com.sap.xscript.compiler;

class StringValue extends DataValue {

	public static final StringValue empty = of("");

	private String value_ = "";

	private StringValue() {
	}

	public static int compare(StringValue left, StringValue right) {
		// No null handling: both operands must be non-null.
		return StringFunction.compareTo(left.getValue(), right.getValue());
	}

	public static boolean equal(StringValue left, StringValue right) {
		if (left == null || right == null) {
			// Two nulls are equal; one null and one non-null are not.
			return (left == null) == (right == null);
		}

		return StringOperator.equal(left.getValue(), right.getValue());
	}

	@Override
	public boolean equals(Object value) {
		// Matches only other StringValue instances, so comparing with a raw String gives false.
		// Equal text also means equal hashCode, as hash-based sets require.
		return value instanceof StringValue && StringOperator.equal(unwrap(value), getValue());
	}

	@Override
	public DataType getDataType() {
		return BasicType.STRING;
	}

	@Override
	public int getTypeCode() {
		return 1;
	}

	public final String getValue() {
		return value_;
	}

	@Override
	public int hashCode() {
		// The hash depends only on the text, so two instances with the same content hash alike.
		return PearsonHashing.hashString(toString());
	}

	public static StringValue of(String value) {
		if (value == null) {
			// The explicit check gives a clear usage message instead of storing null.
			throw UsageException.withMessage("Use StringValue.ofNullable, not StringValue.of, with null values.");
		}

		return create(value);
	}

	/**
	 * Returns a {@link StringValue} for a string value; if value is
	 * <code>null</code>, then <code>null</code> is returned.
	 * 
	 * @param value
	 *            String value.
	 * @return String value.
	 */
	public static StringValue ofNullable(String value) {
		// Null maps to null instead of throwing, unlike of.
		return value == null ? null : create(NullableString.getValue(value));
	}

	/**
	 * Casts and returns an untyped value as a {@link String}. Throws a typed
	 * exception if the value is not of the expected data type.
	 * 
	 * @param value
	 *            Value.
	 * @return The given value typed as a {@link String}.
	 */
	public static String toNullable(Object value) {
		// Null passes through; any other non-StringValue throws CastException via unwrap.
		return value == null ? null : unwrap(value);
	}

	@Override
	public String toString() {
		return getValue();
	}

	/**
	 * Casts and returns an untyped value as a string. Throws a typed exception
	 * if the value is not of the expected data type.
	 * 
	 * If value is <code>null</code>, an exception is thrown as well.
	 * 
	 * @param value
	 *            Value.
	 * @return The given value typed as an {@link String}.
	 */
	public static String unwrap(Object value) {
		if (value instanceof StringValue) {
			final StringValue stringValue = (StringValue) value;
			return stringValue.getValue();
		}

		// Also reached for null, since null is never an instance of StringValue.
		throw CastException.cannotCast(value, "string");
	}

	private static StringValue create(String value) {
		// Skips the null check, so callers must do it first.
		final StringValue result = new StringValue();
		result.value_ = value;
		return result;
	}

}
