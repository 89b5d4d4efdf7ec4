/*
 * Wraps one BigDecimal as a DataValue of the decimal type, so decimals can sit in untyped lists
 * and be compared, hashed and printed. Instances come only from the private factory _new1, which
 * of and ofNullable call. unwrap turns an object back into a BigDecimal or fails.
 */
package com.sap.xscript.compiler;

import java.math.BigDecimal;

class DecimalValue extends DataValue {
private DecimalValue() {
value_ = new BigDecimal("0");
}

/**
 * Returns exactly -1, 0 or 1. Values such as 1.0 and 1.00 give 0 because DecimalOperator compares
 * without regard to scale.
 */
public static int compare(DecimalValue left, DecimalValue right) {
BigDecimal leftValue = left.getValue();
BigDecimal rightValue = right.getValue();
return (DecimalOperator.equal(leftValue, rightValue) ? 0 : (DecimalOperator.lessThan(leftValue, rightValue) ? -1 : 1));
}
public static boolean equal(DecimalValue left, DecimalValue right) {
// Two nulls count as equal, while one null against a value does not.
if (left == null || right == null) {
return (left == null) == (right == null); 
}
return DecimalOperator.equal(left.getValue(), right.getValue());
}
public boolean equals(Object value) {
return (value instanceof DecimalValue) && DecimalOperator.equal(DecimalValue.unwrap(value), this.getValue());
}
public DataType getDataType() {
return BasicType.DECIMAL;
}
public int getTypeCode() {
return 10;
}
private BigDecimal value_;
public final BigDecimal getValue() {
return value_;
}
public int hashCode() {
return PearsonHashing.hashString(this.toString());
}
public static DecimalValue of(BigDecimal value) {
return DecimalValue._new1(value);
}
public static DecimalValue ofNullable(BigDecimal value) {
return (value == null ? null : DecimalValue._new1(NullableDecimal.getValue(value)));
}
public static BigDecimal toNullable(Object value) {
return (value == null ? null : NullableDecimal.withValue(DecimalValue.unwrap(value)));
}
public String toString() {
return SchemaFormat.formatDecimal(this.getValue());
}
public static BigDecimal unwrap(Object value) {
if (value instanceof DecimalValue) {
DecimalValue decimalValue = (DecimalValue) value;
return decimalValue.getValue();
}
// Any object that is not a DecimalValue ends here with CastException, and so does null, because
// instanceof is false for it.
throw CastException.cannotCast(value, "decimal");
}
/**
* This returns a new DecimalValue wrapping the given value.
*/
private static DecimalValue _new1(BigDecimal value) {
DecimalValue result = new DecimalValue();
result.value_ = value;
return result;
}
public static final DecimalValue zero = DecimalValue.of(DecimalFunction.fromInt(0));
}
