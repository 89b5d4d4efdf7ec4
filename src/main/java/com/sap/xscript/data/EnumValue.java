/*
 * Represents one member of an enumeration: a long number, a display text, a name and the EnumType
 * it belongs to. The constructors fix these, while flags for removal, extension and source line
 * can be changed afterwards through setters. getValue turns the number or text into a DataValue
 * chosen by the base type of the enum type. Annotations live in a map that is created on first
 * request.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.UndefinedException;

public class EnumValue extends DataValue {

// =================================================================================================
// Constructors
// =================================================================================================

public EnumValue(long number, String text, EnumType type) {
  this(number, text, type, null);
}

public EnumValue(
    long number, String text, EnumType type, String name) {
  // A null name falls back to the text: new EnumValue(2, "Red", t) gets name "Red", text "Red" and
  // number 2.
  String resolvedName = StringDefault.ifNull(name, text);
  set_type_(type);
  _name = resolvedName;
  _number = number;
  _string = text;
}

public byte byteValue() {
  // Narrowing cast keeps the low eight bits: a number of 300 becomes 44.
  return (byte)_number;
}

public static EnumValue castOptional(DataValue value) {
  return Any_asNullable_data_EnumValue.cast(value);
}

public static EnumValue castRequired(DataValue value) {
  return Any_as_data_EnumValue.cast(value);
}

public static int compare(
    EnumValue x, EnumValue y) {
  long c = x.longValue() - y.longValue();
  // Maps the difference of the two numbers onto -1, 0 or 1; comparing 3 with 5 gives -2, so the
  // result is -1.
  return c < 0 ? -1 : (c == 0 ? 0 : 1);
}

public static boolean equal(
    EnumValue x, EnumValue y) {
  if (x != null && y != null) {
    // Only the numbers are compared, so values from different enum types or with different text
    // can be equal.
    return (x.longValue() == y.longValue());
  } else {
    // Two nulls count as equal; a null and a non-null value do not.
    return (x == null) == (y == null);
  }
}

public Annotation getAnnotation(String term) {
  // Goes through the lazily created map, so a value with no annotations yet gets an empty map
  // before the lookup.
  return getAnnotations().getRequiredForCaller(term, this);
}

public AnnotationList getAnnotationList() {
  return getAnnotations().values();
}

public AnnotationMap getAnnotationMap() {
  return getAnnotations();
}

// Created lazily on first access.
public AnnotationMap getAnnotations() {
  AnnotationMap map = get_annotations_();
  if (map == null) {
    // The read and the write each lock this object separately, so a second concurrent call can
    // also reach this branch and store its own map.
    AnnotationMap newMap = new AnnotationMap();
    set_annotations_(newMap);
    return newMap;
  } else {
    return map;
  }
}

private boolean canBeRemoved_ = false;

public final boolean getCanBeRemoved()
{
  return canBeRemoved_;
}

@Override
public DataType getDataType() {
  return get_type_();
}

public EnumType getEnumType() {
  return get_type_();
}

private String _name = "";

public String getName() {
  return _name;
}

private boolean isRemoved_ = false;

public final boolean isRemoved()
{
  return isRemoved_;
}

private int sourceLine_ = 0;

public final int getSourceLine()
{
  return sourceLine_;
}

public DataValue getValue() {
  // The enum type's base type decides the DataValue kind: for a STRING base the text is returned,
  // for the others the number narrowed to the matching width.
  switch (get_type_().getBaseType().getCode()) {
    case DataType.STRING:
      return StringValue.of(_string);
    case DataType.BYTE:
      return ByteValue.of(byteValue());
    case DataType.SHORT:
      return ShortValue.of(shortValue());
    case DataType.INT:
      return IntValue.of(intValue());
    case DataType.LONG:
      return LongValue.of(longValue());
    case DataType.UNSIGNED_BYTE:
      // Unsigned kinds are built from intValue, so a number of 200 gives UnsignedByte.of(200).
      return UnsignedByte.of(intValue());
    case DataType.UNSIGNED_SHORT:
      return UnsignedShort.of(intValue());
    default:
      // Any base type code not listed above, for example a floating type, throws
      // UndefinedException with the base type in the message.
      throw UndefinedException.withMessage(CharBuffer.join2(
          "getValue: base type = ",
          ObjectFunction.toString(get_type_().getBaseType())));
  }
}

private AnnotationMap _annotations_;

private AnnotationMap get_annotations_()
{
  synchronized (this) {
    return _annotations_;
  }
}

private void set_annotations_(AnnotationMap value)
{
  synchronized (this) {
    _annotations_ = value;
  }
}

private EnumType _type_;

private EnumType get_type_()
{
  // The type is read through CheckProperty.isDefined under the name "_type"; the constructors
  // always set it from their argument.
  return CheckProperty.isDefined(this, "_type", _type_);
}

private void set_type_(EnumType value)
{
  _type_ = value;
}

public int intValue() {
  return (int)_number;
}

private boolean isExtension_ = false;

public final boolean isExtension()
{
  return isExtension_;
}

public long longValue() {
  return _number;
}

public final void setCanBeRemoved(boolean value)
{
  canBeRemoved_ = value;
}

public final void setExtension(boolean value)
{
  isExtension_ = value;
}

public final void setRemoved(boolean value)
{
  isRemoved_ = value;
}

public final void setSourceLine(int value)
{
  sourceLine_ = value;
}

public short shortValue() {
  // Keeps the low sixteen bits: a number of 70000 becomes 4464.
  return (short)_number;
}

private long _number = 0;

private String _string = "";

public String stringValue() {
  return _string;
}

@Override
public String toString() {
  // Returns the text, not the name; the two differ only when the four-argument constructor gets a
  // non-null name.
  return _string;
}
}
