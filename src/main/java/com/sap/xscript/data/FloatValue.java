/*
 * Wraps one float as a data value of basic type FLOAT with type code 11. The constructor is
 * private, so instances come only from the factories, and create sets the private field directly.
 * compare, equal and equals treat NaN differently. equal counts two NaNs as equal and two nulls as
 * equal, while compare and equals use plain ==, under which NaN matches nothing.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.NullableFloat;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class FloatValue extends DataValue
{
    /**
     * A single shared instance holding 0.0f.
     */
    public static final FloatValue zero = FloatValue.of(0.0f);

    private float value_ = 0.0f;

    private FloatValue()
    {
    }

    public static int compare(FloatValue left, FloatValue right)
    {
        float leftValue = left.getValue();
        float rightValue = right.getValue();
        // Because NaN fails both == and <, a NaN on either side gives 1. Example: compare(NaN, 1)
        // and compare(1, NaN) both return 1.
        return leftValue == rightValue ? 0 : (leftValue < rightValue ? -1 : 1);
    }

    public static boolean equal(FloatValue left, FloatValue right)
    {
        if (left != null && right != null)
        {
            float lv = left.getValue();
            float rv = right.getValue();
            // Two non-NaN values compare with ==. If either side is NaN, the result is true only
            // when both are NaN.
            if (!FloatFunction.isNaN(lv) && !FloatFunction.isNaN(rv))
                return lv == rv;
            else
                return FloatFunction.isNaN(lv) == FloatFunction.isNaN(rv);
        }
        else
        {
            return (left == null) == (right == null);
        }
    }

    @Override
    public boolean equals(Object value)
    {
        // unwrap runs only after the instanceof check passes, so a non-FloatValue argument returns
        // false instead of throwing.
        return value instanceof FloatValue && unwrap(value) == getValue();
    }

    @Override
    public DataType getDataType()
    {
        return BasicType.FLOAT;
    }

    @Override
    public int getTypeCode()
    {
        return 11;
    }

    public final float getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        // The hash is taken from the formatted text, so it follows SchemaFormat.formatFloat
        // output.
        return PearsonHashing.hashString(this.toString());
    }

    public static FloatValue of(float value)
    {
        return FloatValue.create(value);
    }

    public static FloatValue ofNullable(Float value)
    {
        return value == null ? null : FloatValue.create(NullableFloat.getValue(value));
    }

    public static Float toNullable(Object value)
    {
        // A null argument gives null, and any non-null argument that is not a FloatValue throws
        // through unwrap.
        return value == null ? null : NullableFloat.withValue(unwrap(value));
    }

    @Override
    public String toString()
    {
        return SchemaFormat.formatFloat(getValue());
    }

    /**
     * NaN and both infinities are spelled out as "NaN", "INF" and "-INF" before falling back to
     * formatFloat.
     */
    public String toString3()
    {
        float value = getValue();
        if (FloatFunction.isNaN(value))
            return "NaN";
        if (FloatFunction.isInfinite(value))
            return value < 0.0f ? "-INF" : "INF";

        return SchemaFormat.formatFloat(getValue());
    }

    public static float unwrap(Object value)
    {
        // A null argument fails the instanceof test as well, so it also ends in
        // CastException.cannotCast.
        if (value instanceof FloatValue)
        {
            FloatValue floatValue = (FloatValue)value;
            return floatValue.getValue();
        }
        else
            throw CastException.cannotCast(value, "float");
    }

    private static FloatValue create(float value)
    {
        FloatValue x = new FloatValue();
        x.value_ = value;
        return x;
    }
}
