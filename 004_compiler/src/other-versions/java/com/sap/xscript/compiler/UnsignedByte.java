/*
 * Wraps an int as an UnsignedByte data value, with ordering, null-aware equality and conversions
 * to and from a nullable Integer. Instances come only from the private create, reached through of,
 * ofNullable and the zero constant.
 */
package com.sap.xscript.compiler;

class UnsignedByte extends DataValue {
	public static final int MAX_VALUE = 255;

	public static int compare(UnsignedByte left, UnsignedByte right) {
		int leftValue = left.getValue();
		int rightValue = right.getValue();
		// Returns -1, 0 or 1 by value, e.g. 3 against 7 gives -1.
		return ((leftValue == rightValue) ? 0 : (((leftValue < rightValue) ? -1 : 1)));
	}

	public static boolean equal(UnsignedByte left, UnsignedByte right) {
		if (left == null || right == null) {
			// Two nulls count as equal; exactly one null counts as unequal.
			return (left == null ? true : false) == (right == null ? true : false);
		} else {
			return left.getValue() == right.getValue();
		}
	}

	public static UnsignedByte of(int value) {
		return create(UnsignedByte.truncateIfNeeded(value));
	}

	public static UnsignedByte ofNullable(Integer value) {
		return value == null ? null : create(UnsignedByte
				.truncateIfNeeded(NullableInt.getValue(value)));
	}

	public static int toInt(byte value) {
		// Masking with 255 reads the signed byte as unsigned, e.g. byte -1 becomes 255.
		return ((int) (value & 255));
	}

	public static Integer toNullable(Object value) {
		return value == null ? null : NullableInt.withValue(UnsignedByte.unwrap(value));
	}

	public static int truncateIfNeeded(int value) {
		// Returns the argument unchanged, so of and ofNullable store the given int as it is.
		return value;
	}

	public static int unwrap(Object value) {
		if (value instanceof UnsignedByte) {
			UnsignedByte byteValue = (UnsignedByte) value;
			return byteValue.getValue();
		} else {
			// Any value that is not an UnsignedByte, null included, ends in a CastException.
			throw CastException.cannotCast(value, "int");
		}
	}

	@Override
	public boolean equals(Object value) {
		return (value instanceof UnsignedByte) && (UnsignedByte.unwrap(value) == getValue());
	}

	@Override
	public DataType getDataType() {
		return BasicType.UNSIGNED_BYTE;
	}

	@Override
	public int getTypeCode() {
		return 13;
	}

	public final int getValue() {
		return value_;
	}

	@Override
	public int hashCode() {
		// Hashes the toString text, so equal values, which format alike, also hash alike.
		return PearsonHashing.hashString(toString());
	}

	@Override
	public String toString() {
		return SchemaFormat.formatInt(getValue());
	}

	private static UnsignedByte create(int value) {
		UnsignedByte result = new UnsignedByte();
		result.value_ = value;
		return result;
	}

	private UnsignedByte() {
	}

	private int value_ = 0;

	public static final UnsignedByte zero = UnsignedByte.of(0);
}
