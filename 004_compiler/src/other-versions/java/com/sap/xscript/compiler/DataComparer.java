/*
 * Orders arbitrary values for sorting through one shared instance, since the constructor is
 * private. Nulls sort before non-nulls, and if either side is not a DataValue both sides are
 * compared by their string text. Two DataValues must have the same data type, lists with the same
 * item type, two complex types or two entity types; any other pair throws a UsageException. Codes
 * of built-in types dispatch to the matching typed compare, and any other code falls back to
 * string ordering.
 */
package com.sap.xscript.compiler;

class DataComparer extends Comparer {

  public static final Comparer singleton = new DataComparer();

  private DataComparer() {
  }

  @Override
  public int compare(Object a, Object b) {
    // compare null values
    if (a == null || b == null) {
      // Worked cases: a null and b non-null gives 0 - 1 = -1, so null sorts first; a non-null and
      // b null gives 1; both null gives 0.
      return (a == null ? 0 : 1) - (b == null ? 0 : 1);
    }
    // compare non-DataValue values
    if (!(a instanceof DataValue) || !(b instanceof DataValue)) {
      // Mixed or foreign operands never throw here; for example, a DataValue compared with a plain
      // string is ordered by both string forms.
      return StringFunction.compareTo(ObjectFunction.toString(a), ObjectFunction.toString(b));
    }
    // compare DataValues
    DataValue dataA = (DataValue)a;
    DataValue dataB = (DataValue)b;
    DataType t = dataA.getDataType();
    DataType u = dataB.getDataType();
    // Differing types are tolerated only in three shapes; different complex or entity types count
    // as compatible for ordering, unlike in DataEquality.
    if (t != u) {
      // check compatibility
      boolean compatible = false;
      if (t.isList() && u.isList()) {
        compatible = t.getItemType() == u.getItemType();
      } else if (t.isComplex() && u.isComplex()) {
        compatible = true;
      } else if (t.isEntity() && u.isEntity()) {
        compatible = true;
      }
      if (!compatible) {
        throw UsageException.withMessage("DataComparer: cannot apply to types '" + t.getName() + "' and '" + u.getName() + "'.");
      }
    }
    // The switch reads only the first operand's code, so the typed casts rely on the type check
    // above having matched both sides.
    switch (t.getCode()) {
      // built-in values
      case 2:
        return BinaryValue.compare(Any_as_compiler_BinaryValue.cast(dataA), Any_as_compiler_BinaryValue.cast(dataB));
      case 3:
        return BooleanValue.compare(Any_as_compiler_BooleanValue.cast(dataA), Any_as_compiler_BooleanValue.cast(dataB));
      case 5:
        return ByteValue.compare(Any_as_compiler_ByteValue.cast(dataA), Any_as_compiler_ByteValue.cast(dataB));
      case 4:
        return CharValue.compare(Any_as_compiler_CharValue.cast(dataA), Any_as_compiler_CharValue.cast(dataB));
      case 10:
        return DecimalValue.compare(Any_as_compiler_DecimalValue.cast(dataA), Any_as_compiler_DecimalValue.cast(dataB));
      case 12:
        return DoubleValue.compare(Any_as_compiler_DoubleValue.cast(dataA), Any_as_compiler_DoubleValue.cast(dataB));
      case 11:
        return FloatValue.compare(Any_as_compiler_FloatValue.cast(dataA), Any_as_compiler_FloatValue.cast(dataB));
      case 7:
        return IntValue.compare(Any_as_compiler_IntValue.cast(dataA), Any_as_compiler_IntValue.cast(dataB));
      case 9:
        return IntegerValue.compare(Any_as_compiler_IntegerValue.cast(dataA), Any_as_compiler_IntegerValue.cast(dataB));
      case 8:
        return LongValue.compare(Any_as_compiler_LongValue.cast(dataA), Any_as_compiler_LongValue.cast(dataB));
      case 6:
        return ShortValue.compare(Any_as_compiler_ShortValue.cast(dataA), Any_as_compiler_ShortValue.cast(dataB));
      case 1:
        return StringValue.compare(Any_as_compiler_StringValue.cast(dataA), Any_as_compiler_StringValue.cast(dataB));
      case 13:
        return UnsignedByte.compare(Any_as_compiler_UnsignedByte.cast(dataA), Any_as_compiler_UnsignedByte.cast(dataB));
      case 14:
        return UnsignedShort.compare(Any_as_compiler_UnsignedShort.cast(dataA), Any_as_compiler_UnsignedShort.cast(dataB));
      // other types (list, complex, entity)
      default:
        // Values whose code is not a listed built-in are ordered by their string forms with
        // compareTo.
        return StringFunction.compareTo(ObjectFunction.toString(dataA), ObjectFunction.toString(dataB));
    }
  }

}
