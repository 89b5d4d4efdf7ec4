package com.sap.xscript.core;

/**
 * Checked arithmetic on signed bytes. Operands widen to int, the exact result is computed and then
 * range-checked. Overflow raises OverflowException instead of wrapping.
 */
public abstract class ByteOperator {

    /**
     Add two values. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        The result of adding the two values.
    **/
    public static byte add(byte left, byte right) {
        // For example, 100 + 100 = 200 exceeds 127, so this throws rather than returning -56.
        return check(left + right);
    }

    /**
    Check the range and return.

    @param value
        The value to check.

    @return
        The value.

    @remarks
        This function throws an OverflowException exception if the range is violated.
    **/
    static byte check(int value) {
        // Runs on the int result before the narrowing cast. Without it, (byte) 200 would silently
        // become -56.
        if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE) {
            throw new OverflowException();
        }
        return (byte) value;
    }

    /**
     Compare two values. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        The result of the operation -- one of LessThan = -1, Equal = 0, or GreaterThan = 1.
    **/
    public static int compare(byte left,
            byte right) {
        return left < right ? -1 : left == right ? 0 : 1;
    }

    /**
     Divide two values. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        The result of the operation.

    @remarks
        Fractions are truncated. The operation throws an InfinityException if the right hand side value is 0.
    **/
    public static byte divide(byte left, byte right) {
        // The zero check comes before the division, so a zero divisor raises InfinityException
        // rather than Java's ArithmeticException.
        if (right == 0) {
            throw new InfinityException();
        }
        // The only quotient that overflows is -128 / -1 = 128, which check rejects.
        return check(left / right);
    }

    /**
     Equality operator. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        'true' if the suplied values are equal, 'false' if the suplied values are not equal.
    **/
    public static boolean equal(byte left, byte right) {
        return left == right;
    }

    /**
     Greater Than or Equals operator. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        'true' if the supplied 'left' is greater than or equal to the supplied 'right', 'false' otherwise.
    **/
    public static boolean greaterEqual(byte left, byte right) {
        return left >= right;
    }

    /**
     Greater Than operator. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        'true' if the supplied 'left' is greater than the supplied 'right', 'false' otherwise.
    **/
    public static boolean greaterThan(byte left, byte right) {
        return left > right;
    }

    /**
     Less Than or Equals operator. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        'true' if the supplied 'left' is less than or equal to the supplied 'right', 'false' otherwise.
    **/
    public static boolean lessEqual(byte left, byte right) {
        return left <= right;
    }

    /**
     Less Than operator. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        'true' if the supplied 'left' is less than the supplied 'right', 'false' otherwise.
    **/
    public static boolean lessThan(byte left, byte right) {
        return left < right;
    }

    /**
     Multiply two values. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        The result of the operation.

    @remarks
        The operation throws an OverflowException exception if a result is outside the valid range.
    **/
    public static byte multiply(byte left, byte right) {
        // For example, 16 * 8 = 128 overflows and throws.
        return check(left * right);
    }

    /**
     Negate a value. 

     @param value
        Operand of unary operator.

     @return
        The result of the operation.
    **/
    public static byte negate(byte value) {
        // Only -128 overflows when negated.
        return check(-value);
    }

    /**
     Inequality operator. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        'true' if the supplied values are not equal, 'false' if the supplied values are equal.
    **/
    public static boolean notEqual(byte left, byte right) {
        return left != right;
    }

    /**
     Remainder of two values. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        The result of the operation.
    **/
    public static byte remainder(byte left, byte right) {
        // A remainder is always smaller in magnitude than right, so check never throws here. There
        // is no zero test, so a zero divisor raises Java's ArithmeticException.
        return check(left % right);
    }

    /**
     Subtract two values. 

     @param left
        Left hand side of binary operator.

     @param right
        Right hand side of binary operator.

     @return
        The result of the operation.
    **/
    public static byte subtract(byte left, byte right) {
        // For example, -100 - 100 = -200 is below -128 and throws.
        return check(left - right);
    }

}
