/*
 * Boxes one char as a DataValue of BasicType.CHAR, built only through the static factories because
 * the constructor is private. Static helpers compare values, test equality and convert to and from
 * Character, and they accept null as a value.
 */
package com.sap.xscript.compiler;

class CharValue extends DataValue {
	
	private CharValue() {
	}
	
	/**
	 * Nulls sort first: a null against a non-null gives 0 - 1 = -1, and two nulls give 0.
	 * Otherwise the chars order as -1, 0 or 1.
	 */
	public static int compare(CharValue a, CharValue b) {
		return a != null && b != null ? getValue(a) == getValue(b) ? 0 : getValue(a) < getValue(b) ? -1 : 1 : (a == null ? 0
				: 1) - (b == null ? 0 : 1);
	}
	
	/**
	 * Two nulls count as equal, and a null against a value does not.
	 */
	public static boolean equal(CharValue a, CharValue b) {
		return a != null && b != null ? getValue(a) == getValue(b) : (a == null ? true : false) == (b == null ? true : false);
	}
	
	public @Override boolean equals(Object value) {
		return value instanceof CharValue && unwrap(value) == getValue();
	}
	
	public @Override DataType getDataType() {
		return BasicType.CHAR;
	}
	
	public @Override int getTypeCode() {
		return 4;
	}
	
	private static char getValue(CharValue value) {
		return value.getValue();
	}
	
	public final char getValue() {
		return value_;
	}
	
	public @Override int hashCode() {
		return PearsonHashing.hashString(toString());
	}
	
	public static CharValue of(char value) {
		return createValue(value);
	}
	
	public static CharValue ofNullable(Character value) {
		return value == null ? null : createValue(NullableChar.getValue(value));
	}
	
	public static Character toNullable(Object value) {
		return value == null ? null : NullableChar.withValue(unwrap(value));
	}
	
	public @Override String toString() {
		return CharFunction.toString(getValue());
	}
	
	/**
	 * Anything other than a CharValue, null included, ends in a CastException naming "char".
	 */
	public static char unwrap(Object value) {
		if (value instanceof CharValue) {
			CharValue x = (CharValue)value;
			return getValue(x);
		}
		throw CastException.cannotCast(value, "char");
	}
	
	private static CharValue createValue(char value) {
		CharValue x = new CharValue();
		x.value_ = value;
		return x;
	}
	
	private char value_ = '\0';
	
}
