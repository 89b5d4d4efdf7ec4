/*
 * Decides equality of arbitrary values through one shared instance, since the constructor is
 * private. A null equals only another null, and operands that are not both DataValues are equal
 * only when they are the same reference. DataValues of different types continue only as lists with
 * the same item type. Differing complex or entity types are simply unequal, and any other mismatch
 * throws a UsageException. Same-type built-ins dispatch to the typed equal for their code, and
 * other codes compare string text.
 */
package com.sap.xscript.compiler;

class DataEquality extends Equality {

  public static final Equality singleton = new DataEquality();

  private DataEquality() {
  }

  @Override
  public boolean equal(Object a, Object b) {
    if (a == null || b == null) {
      // True only when both are null; one null and one non-null gives false.
      return (a == null) == (b == null);
    }
    if (!(a instanceof DataValue) || !(b instanceof DataValue)) {
      // Reference identity, not equals(): two distinct String objects with the same characters are
      // unequal here.
      return a == b;
    }
    // compare DataValues
    DataValue dataA = (DataValue)a;
    DataValue dataB = (DataValue)b;
    DataType t = dataA.getDataType();
    DataType u = dataB.getDataType();
    if (t != u) {
      // check compatibility
      boolean compatible = false;
      // Two list types pass only when their item types are the identical object; otherwise the
      // exception below is thrown.
      if (t.isList() && u.isList()) {
        compatible = t.getItemType() == u.getItemType();
      } else if (t.isComplex() && u.isComplex()) {
        return false; // No 'deep' comparison.
      } else if (t.isEntity() && u.isEntity()) {
        return false; // No 'deep' comparison.
      }
      if (!compatible) {
        throw UsageException.withMessage("DataEquality: cannot apply to types '" + t.getName() + "' and '" + u.getName() + "'.");
      }
    }
    switch (t.getCode()) {
      // built-in values
      case 2:
        return BinaryValue.equal(Any_as_compiler_BinaryValue.cast(dataA), Any_as_compiler_BinaryValue.cast(dataB));
      case 3:
        return BooleanValue.equal(Any_as_compiler_BooleanValue.cast(dataA), Any_as_compiler_BooleanValue.cast(dataB));
      case 5:
        return ByteValue.equal(Any_as_compiler_ByteValue.cast(dataA), Any_as_compiler_ByteValue.cast(dataB));
      case 4:
        return CharValue.equal(Any_as_compiler_CharValue.cast(dataA), Any_as_compiler_CharValue.cast(dataB));
      case 10:
        return DecimalValue.equal(Any_as_compiler_DecimalValue.cast(dataA), Any_as_compiler_DecimalValue.cast(dataB));
      case 12:
        return DoubleValue.equal(Any_as_compiler_DoubleValue.cast(dataA), Any_as_compiler_DoubleValue.cast(dataB));
      case 11:
        return FloatValue.equal(Any_as_compiler_FloatValue.cast(dataA), Any_as_compiler_FloatValue.cast(dataB));
      case 7:
        return IntValue.equal(Any_as_compiler_IntValue.cast(dataA), Any_as_compiler_IntValue.cast(dataB));
      case 9:
        return IntegerValue.equal(Any_as_compiler_IntegerValue.cast(dataA), Any_as_compiler_IntegerValue.cast(dataB));
      case 8:
        return LongValue.equal(Any_as_compiler_LongValue.cast(dataA), Any_as_compiler_LongValue.cast(dataB));
      case 6:
        return ShortValue.equal(Any_as_compiler_ShortValue.cast(dataA), Any_as_compiler_ShortValue.cast(dataB));
      case 1:
        return StringValue.equal(Any_as_compiler_StringValue.cast(dataA), Any_as_compiler_StringValue.cast(dataB));
      case 13:
        return UnsignedByte.equal(Any_as_compiler_UnsignedByte.cast(dataA), Any_as_compiler_UnsignedByte.cast(dataB));
      case 14:
        return UnsignedShort.equal(Any_as_compiler_UnsignedShort.cast(dataA), Any_as_compiler_UnsignedShort.cast(dataB));
      // other types (list)
      default:
        // Values with a code outside the listed built-ins are equal when their string forms match
        // exactly.
        return StringOperator.equal(ObjectFunction.toString(dataA), ObjectFunction.toString(dataB));
    }
  }

}
