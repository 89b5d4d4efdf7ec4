package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/** 16 bit unsigned integer value */
public class UnsignedShort extends DataValue {
    /** Compare two values.
        @param x Left-hand value to compare
        @param y Right-hand value to compare
        @return -1, 0 or 1, depending on whether x is less, equal or higher than y */
    public static int compare(UnsignedShort x, UnsignedShort y) {
        // Both arguments must be non-null; unlike equal, this method has no null handling.
        int xValue = x.getValue();
        int yValue = y.getValue();
        return xValue == yValue ? 0 : xValue < yValue ? -1 : 1;
    }

    /** Compare two values.
        @param x Left-hand value to compare
        @param y Right-hand value to compare
        @return true, if values are equal */
    public static boolean equal(UnsignedShort x, UnsignedShort y) {
        // Two nulls are equal, one null against a value is unequal; otherwise the int values
        // decide.
        return (x == null || y == null) ? (x == null) == (y == null) : x.getValue() == y.getValue();
    }

    /** Compare two values.
        @param value Right-hand value to compare
        @return true, if values are equal */
    @Override public boolean equals(Object value) {
        // Anything not an UnsignedShort, null included, is unequal; the instanceof check keeps
        // getInt from throwing.
        return (value instanceof UnsignedShort) && UnsignedShort.getInt(value) == getValue();
    }

    /** Get the {@link DataType} of the value.
        @return {@link DataType} of the value */
    @Override public DataType getDataType() {
        return DataType.forCode(14);
    }

    /**
     * The name newer callers use for getInt.
     */
    public static int unwrap(Object value) {
        return getInt(value);
    }

    /** Cast Object to int
        @param value Object value to cast
        @return int value */
    public static int getInt(Object value) {
        if (value instanceof UnsignedShort) {
            UnsignedShort other = (UnsignedShort) value;
            return other.getValue();
        }
        // Null and every other type end here.
        throw CastException.cannotCast(value,"unsignedShort");
    }

    /** Get the int value.
        @return Int value */
    public int getValue() {
        return this.value_;
    }

    /** Compute hash code of the value.
        @return Hash value of the value */
    @Override public int hashCode() {
        // Hash comes from the printed value, so equal values, which print the same, get equal hash
        // codes, matching equals.
        return PearsonHashing.hashString(this.toString());
    }

    /** Box int value to UnsignedShort
        @param value int value to box
        @return UnsignedShort value */
    public static UnsignedShort of(int value) {
        return UnsignedShort._new1(value);
    }

    /** Box nullable int value to UnsignedShort
        @param value Nullable int value to wrap
        @return Boxed UnsignedShort value */
    public static UnsignedShort ofNullable(Integer value) {
        // Null maps to null rather than to a zero value.
        return value == null ? null : UnsignedShort._new1(NullableInt.getValue(value));
    }

    /** Convert short to unsigned int
        @param value short value to convert
        @return unsigned int value */
    public static int toInt(short value) {
        // Masking drops the sign extension of the widening cast: (short) -1 gives 65535, (short)
        // -32768 gives 32768.
        return (int) value & 0xFFFF;
    }

    /** Cast Object to Nullable int
        @param value Object value to cast
        @return optional int value */
    public static Integer toNullable(Object value) {
        // Null passes through as null; a non-null value that is not an UnsignedShort throws from
        // getInt.
        return value == null ? null : NullableInt.withValue(UnsignedShort.getInt(value));
    }

    /** Print UnsignedShort as XML
        @return XML representation of UnsignedShort */
    @Override public String toString() {
        return SchemaFormat.formatInt(getValue());
    }

    private static UnsignedShort _new1(int value) {
        UnsignedShort x = new UnsignedShort();
        x.value_ = value;
        return x;
    }

    /**
     * Private, so instances come only through of, ofNullable and _new1.
     */
    private UnsignedShort() {
        super();
    }

    private int value_ = 0;
}
