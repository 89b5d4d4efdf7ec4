package com.sap.xscript.core;

public abstract class ByteMath {

    /**
    Return absolute value. Specific for 'Byte' values.

    @param x
        The value.

    @return
        The absolute value.
    **/
    public static byte abs(byte x) {
        // Negating -128 gives 128, which is outside the byte range, so check throws
        // OverflowException instead of wrapping back to -128.
        return x < 0 ? ByteOperator.check(-x) : x;
    }

    /**
    Return the larger of the two values.
    **/
    public static byte max(byte x,
            byte y) {
        return y > x ? y : x;
    }

    /**
    Return the smaller of the two values.
    **/
    public static byte min(byte x,
            byte y) {
        return y < x ? y : x;
    }

    /**
    Return the sign (-1, 0, or 1). Specific for 'Byte' values.

    @param x
        The value.

    @return
        1 if 'x' > 0, 0 if 'x' = 0, -1 if 'x' < 0.
    **/
    public static int sign(byte x) {
        return x < 0 ? -1 : x == 0 ? 0 : 1;
    }

}
