/*
 * Immutable wrapper around one short, created only through of, ofNullable or the zero constant
 * because the constructor is private. ShortList stores these wrappers and reads them back with
 * unwrap. equals, hashCode and compare all work on the wrapped primitive.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.ShortFunction;

public class ShortValue
	extends DataValue
{

	public static int compare(ShortValue left, ShortValue right)
	{
		short a = left.getValue();
		short b = right.getValue();
		// Returns exactly -1, 0 or 1 instead of a difference of the two values.
		return a == b
			? 0
			: (a < b
				? -1
				: 1);
	}
	public static boolean equal(ShortValue left, ShortValue right)
	{
		// Two nulls are equal, and one null against a value is unequal; only two non-null values
		// are compared by value.
		if (left == null || right == null) return (left == null) == (right == null);
		return left.getValue() == right.getValue();
	}
	public boolean equals(Object value)
	{
		// The instanceof test runs first, so unwrap never sees a non-ShortValue here and cannot
		// throw.
		return (value instanceof ShortValue) && ShortValue.unwrap(value) == this.getValue();
	}
	public DataType getDataType()
	{
		return BasicType.SHORT;
	}
	public int getTypeCode() { return 6; }
	public final short getValue()
	{
		return this.value_;
	}
	public int hashCode()
	{
		// Hashes the formatted text, so equal values, which format the same, get equal hashes, as
		// equals requires.
		return PearsonHashing.hashString(this.toString());
	}
	public static ShortValue of(short value)
	{
		return ShortValue.createWithValue(ShortFunction.truncateIfNeeded(value));
	}
	public static ShortValue ofNullable(Short value)
	{
		return value == null ? null : ShortValue.createWithValue(ShortFunction.truncateIfNeeded(NullableShort.getValue(value)));
	}
	public static Short toNullable(Object value)
	{
		return value == null ? null : NullableShort.withValue(ShortValue.unwrap(value));
	}
	public String toString()
	{
		return SchemaFormat.formatShort(this.getValue());
	}
	public static short unwrap(Object value)
	{
		if (value instanceof ShortValue)
		{
			ShortValue shortValue = (ShortValue) value;
			return shortValue.getValue();
		}
		// Anything else, null included, raises a CastException that names the target type "short".
		throw CastException.cannotCast(value, "short");
	}
	private static ShortValue createWithValue(short value)
	{
		ShortValue result = new ShortValue();
		result.value_ = value;
		return result;
	}
	private ShortValue()
	{
		super();
	}

	// keyword zero
	public static final ShortValue zero = ShortValue.of((short) 0);

	// implements short
	private short value_ = 0;
}
