/*
 * Immutable boxed double used as a DataValue, created only through of, ofNullable and the private
 * create, since the constructor is private and value_ is set only there. unwrap turns any object
 * back into a primitive and rejects everything that is not a DoubleValue, so the nullable helpers
 * and DoubleMap depend on it for their casts. Two text forms exist: toString formats the number
 * directly, while toString3 spells out NaN and infinities first.
 */
package com.sap.xscript.compiler;

class DoubleValue extends DataValue
{
    private DoubleValue()
    {
    }

    /**
     * Any NaN operand makes both tests fail and yields 1, the same as DoubleOperator.compare.
     */
    public static int compare(DoubleValue left, DoubleValue right)
    {
        double a = left.getValue();
        double b = right.getValue();
        return a == b ? 0 : a < b ? -1 : 1;
    }

    public static boolean equal(DoubleValue left, DoubleValue right)
    {
        // Two nulls are equal and a single null is unequal to anything.
        if (left == null || right == null)
            return (left == null) == (right == null);
        else
        {
            double lv = left.getValue();
            double rv = right.getValue();
            // NaN is treated as equal to NaN
            if (DoubleFunction.isNaN(lv) || DoubleFunction.isNaN(rv))
                return DoubleFunction.isNaN(lv) == DoubleFunction.isNaN(rv);
            else
                return lv == rv;
        }
    }

    @Override
    public boolean equals(Object value)
    {
        return value instanceof DoubleValue && unwrap(value) == getValue();
    }

    @Override
    public DataType getDataType()
    {
        return BasicType.DOUBLE;
    }

    @Override
    public int getTypeCode()
    {
        return 12;
    }

    public final double getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        // Hashes the formatted text from toString, so the hash follows whatever
        // SchemaFormat.formatDouble produces.
        return PearsonHashing.hashString(toString());
    }

    public static DoubleValue of(double value)
    {
        return create(value);
    }

    public static DoubleValue ofNullable(Double value)
    {
        return value == null ? null : create(NullableDouble.getValue(value));
    }

    public static Double toNullable(Object value)
    {
        return value == null ? null : NullableDouble.withValue(unwrap(value));
    }

    @Override
    public String toString()
    {
        return SchemaFormat.formatDouble(getValue());
    }

    public String toString3()
    {
        double value = getValue();
        if (DoubleFunction.isNaN(value))
            return "NaN";
        else if (DoubleFunction.isInfinite(value))
            return value < 0 ? "-INF" : "INF";
        else
            return SchemaFormat.formatDouble(getValue());
    }

    public static double unwrap(Object value)
    {
        // A null argument fails the instanceof test and so also ends in CastException.
        if (value instanceof DoubleValue)
        {
            DoubleValue doubleValue = (DoubleValue)value;
            return doubleValue.getValue();
        }
        else
            throw CastException.cannotCast(value, "double");
    }

    private double value_ = 0;

    private static DoubleValue create(double value)
    {
        DoubleValue x = new DoubleValue();
        x.value_ = value;
        return x;
    }

    public static final DoubleValue zero = of(0);
}
