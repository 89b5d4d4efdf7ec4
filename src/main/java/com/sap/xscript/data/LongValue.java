/*
 * Boxes a long as an immutable DataValue so it can be stored in untyped lists and sets. Instances
 * come only from of and ofNullable, which pass the number through LongFunction.truncateIfNeeded
 * before create stores it. Equality, comparison and hashing all use the stored number, and unwrap
 * turns an object back into a long or throws.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class LongValue extends DataValue {

    public static final LongValue zero = of(0L);

    private long value_ = 0L;

    private LongValue() {}

    public static int compare(LongValue left, LongValue right) {
        long a = left.getValue();
        long b = right.getValue();
        // A three-way comparison instead of subtraction, so values far apart, such as
        // Long.MIN_VALUE and 1, cannot overflow; a null operand throws a NullPointerException.
        return a == b ? 0 : a < b ? -1 : 1;
    }

    public static boolean equal(LongValue left, LongValue right) {
        if (left == null || right == null) {
            return (left == null) == (right == null);
        } else {
            return left.getValue() == right.getValue();
        }
    }

    @Override
    public boolean equals(Object value) {
        return (value instanceof LongValue) && unwrap(value) == this.getValue();
    }

    @Override
    public DataType getDataType() {
        return BasicType.LONG;
    }

    @Override
    public int getTypeCode() {
        return 8;
    }

    public final long getValue() {
        return value_;
    }

    @Override
    public int hashCode() {
        // Hashes the formatted number, so equal values always share a hash.
        return PearsonHashing.hashString(toString());
    }

    public static LongValue of(long value) {
        return create(LongFunction.truncateIfNeeded(value));
    }

    public static LongValue ofNullable(Long value) {
        // A null Long maps to null instead of a boxed zero.
        return value == null ? null : create(LongFunction.truncateIfNeeded(NullableLong.getValue(value)));
    }

    public static Long toNullable(Object value) {
        // Non-null objects that are not LongValue make unwrap throw a CastException.
        return value == null ? null : NullableLong.withValue(unwrap(value));
    }

    @Override
    public String toString() {
        return SchemaFormat.formatLong(getValue());
    }

    public static long unwrap(Object value) {
        if (value instanceof LongValue) {
            LongValue var_value = (LongValue) value;
            return var_value.getValue();
        }
        throw CastException.cannotCast(value, "long");
    }

    private static LongValue create(long value) {
        LongValue x = new LongValue();
        x.value_ = value;
        return x;
    }
}
