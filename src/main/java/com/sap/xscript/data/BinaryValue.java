/*
 * Wraps a byte array as a DataValue of type BasicType.BINARY with type code 2. Equality goes
 * through BinaryOperator.equal on the wrapped arrays, and the hash is computed from toString, the
 * Base16Binary text of the bytes. of rejects null, while ofNullable and toNullable pass null
 * through.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.BinaryOperator;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.UsageException;

public class BinaryValue extends DataValue {
  private BinaryValue() {
  }

  public static int compare(BinaryValue left, BinaryValue right) {
    return BinaryFunction.compareTo(left.getValue(), right.getValue());
  }


  public static boolean equal(BinaryValue left, BinaryValue right) {
    // Two nulls count as equal, a null and a non-null as unequal.
    if (left == null || right == null)
      return (left == null) == (right == null);

    return BinaryOperator.equal(left.getValue(), right.getValue());
  }


  @Override
  public boolean equals(Object value) {
    // The instanceof test comes first, so unwrap cannot throw here.
    return (value instanceof BinaryValue) && BinaryOperator.equal(unwrap(value), getValue());
  }


  @Override
  public DataType getDataType() {
    return BasicType.BINARY;
  }


  @Override
  public int getTypeCode() {
    return 2;
  }

  public byte[] getValue() {
    return value_;
  }

  @Override
  public int hashCode() {
    return PearsonHashing.hashString(toString());
  }


  public static BinaryValue of(byte[] value) {
    if (value == null)
      throw UsageException.withMessage("Use BinaryValue.ofNullable, not BinaryValue.of, with null values.");

    return create(value);
  }


  public static BinaryValue ofNullable(byte[] value) {
    // NullableBinary.getValue reads the non-null array before it is wrapped.
    return (value == null) ? null : create(NullableBinary.getValue(value));
  }


  public static byte[] toNullable(Object value) {
    return (value == null) ? null : unwrap(value);
  }


  @Override
  public String toString() {
    return Base16Binary.format(getValue());
  }


  public static byte[] unwrap(Object value) {
    if (value instanceof BinaryValue) {
      BinaryValue binaryValue = (BinaryValue)value;
      return binaryValue.getValue();
    }

    // Anything else, null included, fails with a CastException naming binary.
    throw CastException.cannotCast(value, "binary");
  }


  private static BinaryValue create(byte[] value) {
    BinaryValue result = new BinaryValue();
    result.value_ = value;
    return result;
  }

  /**
   * create always overwrites this default.
   */
  private byte[] value_ = new byte[0];

  public static final BinaryValue empty = of(new byte[0]);
}
