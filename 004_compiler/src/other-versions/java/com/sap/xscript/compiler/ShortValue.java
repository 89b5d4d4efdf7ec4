/*
 * Wraps a single short as a DataValue whose reported data type is BasicType.SHORT. Instances come
 * only from of and ofNullable, which pass the input through ShortFunction.truncateIfNeeded and
 * then newValue, the only code that writes the field. compare, equal, equals and hashCode all work
 * from the held short or from its formatted text. unwrap turns an object back into a short and
 * throws CastException for anything that is not a ShortValue, null included.
 */
package com.sap.xscript.compiler;

class ShortValue extends DataValue {
    // value
    // <property.getter>
    final public short getValue() {
        return value_;
    }
    // <property.init>
    private short value_ = (short)0;
    // </property>

    public static final ShortValue zero = ShortValue.of((short)0);

    private ShortValue() {
    }

    /**
     * Orders by the raw short; unlike equal, it calls getValue on both arguments, so neither may
     * be null.
     */
    public static int compare(ShortValue x, ShortValue y) {
        short m = x.getValue();
        short n = y.getValue();
        return m == n ? 0 : m < n ? -1 : 1;
    }

    /**
     * Two nulls are equal and a null never equals a non-null; otherwise the held shorts are
     * compared.
     */
    public static boolean equal(ShortValue x, ShortValue y) {
        if (!(x != null && y != null)) {
            return (x == null) == (y == null);
        }
        return x.getValue() == y.getValue();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ShortValue  && ShortValue.unwrap(object) == this.getValue();
    }

    @Override
    public DataType getDataType() {
        return BasicType.SHORT;
    }

    @Override
    public int getTypeCode() {
        return 6;
    }

    @Override
    public int hashCode() {
        // Hashing the formatted text gives equal values equal hashes, which keeps hashCode in step
        // with equals.
        return PearsonHashing.hashString(this.toString());
    }

    @Override
    public String toString() {
        return SchemaFormat.formatShort(this.getValue());
    }

    // of
    public static ShortValue of(short value) {
        return ShortValue.newValue(ShortFunction.truncateIfNeeded(value));
    }

    // ofNullable
    public static ShortValue ofNullable(Short value) {
        return value == null ? null : ShortValue.newValue(ShortFunction.truncateIfNeeded(NullableShort.getValue(value)));
    }

    // toNullable
    public static Short toNullable(Object value) {
        return value == null ? null : NullableShort.withValue(ShortValue.unwrap(value));
    }

    // unwrap : boxed => unboxed
    public static short unwrap(Object object) {
        if (object instanceof ShortValue) {
            ShortValue var_value = (ShortValue)object;
            return var_value.getValue();
        }
        throw CastException.cannotCast(object, "short");
    }

    // newValue
    private static ShortValue newValue(short value) {
        ShortValue result = new ShortValue();
        result.value_ = value;
        return result;
    }

    // </class:ShortValue>

}
