/*
 * Boxes a single char as a DataValue with type code 4. It also provides static helpers to wrap,
 * unwrap, compare and test equality, plus converters to and from a nullable Character.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.NullableChar;
import com.sap.xscript.core.PearsonHashing;

public class CharValue extends DataValue {
  
  /**
   * dummy constructor
   */
  private CharValue() {
  }
  
  /**
   * A null operand sorts before any value, and two nulls compare equal. compare(null, x) is 0 - 1
   * = -1, and compare(x, null) is 1.
   */
  public static int compare(CharValue left, CharValue right) {
    if (left != null && right != null) {
      char a = left.getValue();
      char b = right.getValue();
      return a == b ? 0 : (a < b ? -1 : 1);
    } else {
      return (left == null ? 0 : 1) - (right == null ? 0 : 1);
    }
  }
  
  /**
   * Two nulls are equal; one null and one value are not.
   */
  public static boolean equal(CharValue left, CharValue right) {
    if (left != null && right != null) {
      return left.getValue() == right.getValue();
    } else {
      return (left == null ? 1 : 0) == (right == null ? 1 : 0);
    }
  }
  
  public boolean equals(Object value) {
    return value instanceof CharValue && unwrap(value) == getValue();
  }
  
  public DataType getDataType() {
    return BasicType.CHAR;
  }
  
  public int getTypeCode() {
    return 4;
  }
  
  public final char getValue() {
    return value_;
  }
  
  /**
   * Hashes the string form, so two CharValues holding the same char, which equals treats as equal,
   * get the same hash.
   */
  public int hashCode() {
    return PearsonHashing.hashString(toString());
  }
  
  public static CharValue of(char value) {
    return _new1(value);
  }
  
  public static CharValue ofNullable(Character value) {
    return value == null ? null : _new1(NullableChar.getValue(value));
  }
  
  public static Character toNullable(Object value) {
    return value == null ? null : NullableChar.withValue(unwrap(value));
  }
  
  public String toString() {
    return CharFunction.toString(getValue());
  }
  
  /**
   * Anything other than a CharValue, including null, raises a CastException naming char as the
   * target type.
   */
  public static char unwrap(Object value) {
    if (value instanceof CharValue) {
      CharValue charValue = (CharValue)value;
      return charValue.getValue();
    } else {
      throw CastException.cannotCast(value,"char");
    }
  }
  
  private static CharValue _new1(char value) {
    CharValue x = new CharValue();
    x.value_ = value;
    return x;
  }
  
  private char value_ = '\0';
}
