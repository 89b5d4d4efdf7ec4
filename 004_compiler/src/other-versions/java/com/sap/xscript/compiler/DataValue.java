/*
 * Base of runtime data values: equality is decided by DataEquality.singleton, the hash comes from
 * the string form, and the type code comes from getDataType.
 */
package com.sap.xscript.compiler;

abstract class DataValue {
	/**
	 * The "undefined" value - constant singleton
	 */
	public static final DataValue undefined = new UndefinedValue();

	@Override
	public boolean equals(final Object value)
	{
		if (value instanceof DataValue)
		{
			final DataValue otherValue = (DataValue) value;
			return (DataEquality.singleton).equal(this, otherValue);
		}

		return false;
	}

	public abstract DataType getDataType();

	/**
	 * The type-code of this <code>DataValue</code>
	 */
	public int getTypeCode()
	{
		return getDataType().getCode();
	}

	@Override
	public int hashCode()
	{
		// Values that DataEquality treats as equal share a hash only if their toString output
		// matches.
		return PearsonHashing.hashString(toString());
	}

	@Override
	public abstract String toString();
}
