/*
 * Wraps one byte in a DataValue. Instances come only from the static factories of and ofNullable,
 * which pass the byte through ByteFunction.truncateIfNeeded and then through create, which sets
 * the private field on a new object. Comparison, equality, hashing and text formatting all read
 * that byte through getValue, while unwrap and toNullable turn an arbitrary object back into a raw
 * or boxed byte.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class ByteValue extends com.sap.xscript.data.DataValue {
	
	public static final ByteValue zero = com.sap.xscript.data.ByteValue.of(((byte)(0)));
	
	/**
	 * Compares as signed Java bytes, so (byte)-1 against 1 returns -1. Either argument being null
	 * throws a NullPointerException.
	 */
	public static int compare(com.sap.xscript.data.ByteValue left, com.sap.xscript.data.ByteValue right) {
		byte leftValue = left.getValue();
		byte rightValue = right.getValue();
		return (leftValue == rightValue) ? (0) : ((leftValue < rightValue) ? (-1) : (1));
	}
	
	/**
	 * Null-tolerant: two nulls are equal, and exactly one null is unequal.
	 */
	public static boolean equal(com.sap.xscript.data.ByteValue left, com.sap.xscript.data.ByteValue right) {
		if (left != null && right != null) {
			return left.getValue() == right.getValue();
		}
		else {
			return (left == null) == (right == null);
		}
	}
	
	/**
	 * The instanceof test runs first, so unwrap never throws here, and null or any other type
	 * yields false.
	 */
	public boolean equals(Object value) {
		return (value instanceof ByteValue) && com.sap.xscript.data.ByteValue.unwrap(value) == this.getValue();
	}
	
	public com.sap.xscript.data.DataType getDataType() {
		return BasicType.BYTE;
	}
	
	public int getTypeCode() {
		return 5;
	}
	
	public final byte getValue() {
		return value_;
	}
	
	/**
	 * Hashes the formatted text instead of the byte itself.
	 */
	public int hashCode() {
		return PearsonHashing.hashString(this.toString());
	}
	
	private ByteValue() {
	}
	
	/**
	 * Every call builds a new instance through create, and no instances are cached.
	 */
	public static com.sap.xscript.data.ByteValue of(byte value) {
		return create(ByteFunction.truncateIfNeeded(value));
	}
	
	public static com.sap.xscript.data.ByteValue ofNullable(Byte value) {
		return (value == null) ? (null) : (create(ByteFunction.truncateIfNeeded(NullableByte.getValue(value))));
	}
	
	/**
	 * A null argument returns null, and a non-null object that is not a ByteValue throws a
	 * CastException from unwrap.
	 */
	public static Byte toNullable(Object value) {
		return (value == null) ? (null) : (NullableByte.withValue(com.sap.xscript.data.ByteValue.unwrap(value)));
	}
	
	public String toString() {
		return SchemaFormat.formatByte(this.getValue());
	}
	
	public static byte unwrap(Object value) {
		if (value instanceof ByteValue) {
			ByteValue byteValue = (ByteValue)(value);
			return byteValue.getValue();
		}
		else {
			throw CastException.cannotCast(value, "byte");
		}
	}
	
	private static com.sap.xscript.data.ByteValue create(byte value) {
		com.sap.xscript.data.ByteValue result = new com.sap.xscript.data.ByteValue();
		result.value_ = value;
		return result;
	}
	
	/**
	 * The default is always overwritten by create before the instance escapes.
	 */
	private byte value_ = 0;
}
