/*
 * Wraps a single byte as a DataValue that reports BasicType.BYTE. Instances come only from the
 * private create, reached through of or ofNullable, and both first pass the input through
 * ByteFunction.truncateIfNeeded. unwrap and toNullable go the other way and throw a CastException
 * for anything that is not a ByteValue.
 */
package com.sap.xscript.compiler;

class ByteValue extends DataValue {

    public static final ByteValue zero = of((byte) 0);

    private byte value_ = 0;

    private ByteValue() {
    }

    /**
     * Compares as signed bytes, so a value of -1 sorts before 5 and the result is -1.
     */
    public static int compare(ByteValue left, ByteValue right) {
        byte leftValue = left.getValue();
        byte rightValue = right.getValue();
        return leftValue == rightValue ? 0 : leftValue < rightValue ? -1 : 1;
    }

    /**
     * Two nulls count as equal. Exactly one null counts as unequal. Otherwise the two byte values
     * are compared.
     */
    public static boolean equal(ByteValue left, ByteValue right) {
        if ((left != null) && (right != null)) {
            return left.getValue() == right.getValue();
        }
        return ((left == null) ? 1 : 0) == ((right == null) ? 1 : 0);
    }

    public boolean equals(Object value) {
        // The instanceof test runs first, so a non-ByteValue argument gives false instead of
        // reaching unwrap's CastException.
        return value instanceof ByteValue && unwrap(value) == getValue();
    }

    public DataType getDataType() {
        return BasicType.BYTE;
    }

    public int getTypeCode() {
        return 5;
    }

    public final byte getValue() {
        return value_;
    }

    public int hashCode() {
        // The hash is derived from the formatted text, so equal byte values hash alike, which
        // matches equals.
        return PearsonHashing.hashString(toString());
    }

    public static ByteValue of(byte value) {
        return create(ByteFunction.truncateIfNeeded(value));
    }

    public static ByteValue ofNullable(Byte value) {
        // A null Byte yields a null ByteValue rather than zero.
        return value == null ? null : create(ByteFunction.truncateIfNeeded(NullableByte.getValue(value)));
    }

    public static Byte toNullable(Object value) {
        return value == null ? null : NullableByte.withValue(unwrap(value));
    }

    public String toString() {
        return SchemaFormat.formatByte(getValue());
    }

    public static byte unwrap(Object value) {
        if (value instanceof ByteValue) {
            ByteValue byteValue = (ByteValue) value;
            return byteValue.getValue();
        }
        // A null argument also ends here, and cannotCast gives it its own null-specific message.
        throw CastException.cannotCast(value, "byte");
    }

    private static ByteValue create(byte value) {
        ByteValue result = new ByteValue();
        // value_ is assigned only here, after construction, which is why the constructor is
        // private.
        result.value_ = value;
        return result;
    }
}
