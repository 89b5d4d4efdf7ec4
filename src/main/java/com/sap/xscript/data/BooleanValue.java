package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/// <summary>
/// Object wrapper for boolean values, usually used internally.
/// </summary>
public class BooleanValue extends DataValue {
  /**
   * Two shared instances; of() hands these out, so every wrapper built through of() is one of
   * them.
   */
  private static BooleanValue falseValue = _new1(false);
  private static BooleanValue trueValue = _new1(true);

  private boolean value_ = false;

  private BooleanValue() {}

  private static BooleanValue _new1(boolean value) {
    BooleanValue result = new BooleanValue();
    result.value_ = value;
    return result;
  }

  /**
   * Both arguments must be non-null. false orders before true, giving -1, 0 or 1.
   */
  public static int compare(BooleanValue left, BooleanValue right) {
    return (left.getValue() ? 1 : 0) - (right.getValue() ? 1 : 0);
  }

  /**
   * Two nulls count as equal; one null against a non-null value does not.
   */
  public static boolean equal(BooleanValue left, BooleanValue right) {
    if (left != null && right != null) {
      return left.getValue() == right.getValue();
    }
    else {
      return (left == null ? 1 : 0) == (right == null ? 1 : 0);
    }
  }

  @Override
  public boolean equals(Object value) {
    // The instanceof test runs first, so unwrap never sees a non-BooleanValue here.
    return value instanceof BooleanValue && BooleanValue.unwrap(value) == getValue();
  }

  @Override
  public DataType getDataType() {
    return BasicType.BOOLEAN;
  }

  @Override
  public int getTypeCode() {
    return 3;
  }
  
  /// <summary>
  /// Exposes the <see langword="boolean"/> value stored in the object wrapper.
  /// </summary>
  public final boolean getValue() {
    return value_;
  }

  @Override
  public int hashCode() {
    // The hash is derived from the printed form, so equal values give equal hashes.
    return PearsonHashing.hashString(toString());
  }

  /// <summary>
  /// Factory method for boolean wrapper objects.
  /// </summary>
  public static BooleanValue of(boolean value) {
    return value ? trueValue : falseValue;
  }

  /// <summary>
  /// Returns the wrapper object for a nullable <see langword="boolean"/>, or
  /// <see langword="null"/> if the value is <see langword="null"/>.
  /// </summary>
  public static BooleanValue ofNullable(Boolean value) {
    return value == null ? null : of(NullableBoolean.getValue(value));
  }

  /// <summary>
  /// For a <see langword="null"/> <paramref name="value"/> it gives <see langword="null"/>.
  /// Otherwise the <paramref name="value"/> is converted from the object wrapper to the nullable value.
  /// </summary>
  public static Boolean toNullable(Object value) {
    return value == null ? null : NullableBoolean.withValue(BooleanValue.unwrap(value));
  }

  /// <summary>
  /// Return a printable string, which describes the value of this object wrapper.
  /// </summary>
  @Override
  public String toString() {
    return SchemaFormat.formatBoolean(getValue());
  }

  /**
   * Anything other than a BooleanValue, null included, raises a CastException.
   */
  public static boolean unwrap(Object value) {
    if (value instanceof BooleanValue) {
      BooleanValue booleanValue = (BooleanValue)value;
      return booleanValue.getValue();
    }
    else {
      throw CastException.cannotCast(value, "boolean");
    }
  }
}
