/*
 * Wraps one int as an unsignedShort data value. Instances come only from of, ofNullable and the
 * private _new1, which sets the stored value once. Static helpers compare, test equality, box and
 * unbox these values. Equality, hashing and text all derive from getValue, and unwrap is the one
 * cast point, throwing CastException for any other object.
 */
package com.sap.xscript.compiler;

/** Class for unsignedShort.
 */
class UnsignedShort extends DataValue {

  /** Make class final */
  private UnsignedShort() {}

  static public int compare(UnsignedShort left,
                            UnsignedShort right) {
    int a = left.getValue();
    int b = right.getValue();
    // Yields -1, 0 or +1 from the stored ints, and both arguments must be non-null.
    return (a == b) ? 0 : ((a < b) ? -1 : +1);
  }

  public static boolean equal(UnsignedShort left,
                              UnsignedShort right) {
    // Two nulls are equal, and one null never equals a non-null; otherwise the stored ints are
    // compared.
    return ((left == null) || (right == null))
      ? ((left == null) == (right == null))
      : (left.getValue() == right.getValue());
  }

  @Override
  public boolean equals(final Object value) {
    // The instanceof test runs first, so unwrap never throws here.
    return ((value instanceof UnsignedShort) && (unwrap(value) == this.getValue()));
  }

  @Override
  public DataType getDataType() {
    return BasicType.UNSIGNED_SHORT;
  }

  @Override
  public int getTypeCode() {
    return 14;
  }

  public final int getValue() {
    return value_;
  }

  @Override
  public int hashCode() {
    // Hashes the decimal text from toString, so values that equals accepts hash alike.
    return PearsonHashing.hashString(this.toString());
  }

  public static UnsignedShort of(final int value) {
  return _new1(
      truncateIfNeeded(
      value
      )
      );
  }

  public static UnsignedShort ofNullable(final Integer value) {
  return (value == null)
      ? null
  : _new1(
      truncateIfNeeded(
      NullableInt.getValue(
      value
      )
      )
      );
  }

  public static int toInt(final short value) {
  // Reads the 16 bits as unsigned, so (short)-1 becomes 65535 and (short)5 stays 5.
  return (int)(value & 0xffff);
  }

  public static Integer toNullable(final Object value) {
  return (value == null)
      ? null
  : NullableInt.withValue(
      unwrap(
      value
      )
      );
  }

  @Override
  public String toString() {
    return SchemaFormat.formatInt(getValue());
  }

  public static int truncateIfNeeded(final int value) {
  return value;
  }

  public static int unwrap(final Object value) {
    if (value instanceof UnsignedShort) {
      final UnsignedShort unsigned = (UnsignedShort)value;
      return unsigned.getValue();
    }
    throw CastException.cannotCast(value, "unsignedShort");
  }

  private static UnsignedShort _new1(final int value) {
    final UnsignedShort x = new UnsignedShort();
    x.value_ = value;
    return x;
  }

  static final public int MAX_VALUE = 65535;
  static final public UnsignedShort zero = of(0);
  private int value_ = 0;

}
