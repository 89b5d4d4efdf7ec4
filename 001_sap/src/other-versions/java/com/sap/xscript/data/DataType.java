/*
 * Defines integer type codes grouped into numeric ranges, and a small type object that holds a
 * code, a name, and optionally an item type (for lists) or a base type. The static lookups forCode
 * and forName resolve types through BasicTypes.singleton and throw UndefinedException when nothing
 * is registered. forCode builds fresh list types for the typed list codes, while listOf builds
 * list types from an item type. The is* predicates classify a type only by range checks on its
 * code, so the order and contiguity of the constants matter.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

public class DataType {
  /**
   * Codes form contiguous ranges that the is* predicates test, such as 31–38 for geography, 41–48
   * for geometry, 60–76 for lists and 80–86 for paths; placing a new code inside or outside a
   * range changes those predicates.
   */
  public static final int UNKNOWN = 0;

  public static final int STRING = 1;

  public static final int BINARY = 2;

  public static final int BOOLEAN = 3;

  public static final int CHAR = 4;

  public static final int BYTE = 5;

  public static final int SHORT = 6;

  public static final int INT = 7;

  public static final int LONG = 8;

  public static final int INTEGER = 9;

  public static final int DECIMAL = 10;

  public static final int FLOAT = 11;

  public static final int DOUBLE = 12;

  public static final int UNSIGNED_BYTE = 13;

  public static final int UNSIGNED_SHORT = 14;

  public static final int UNSIGNED_INT = 15;

  public static final int UNSIGNED_LONG = 16;

  public static final int ENUM_VALUE = 17;

  public static final int GUID_VALUE = 18;

  public static final int BYTE_STREAM = 19;

  public static final int CHAR_STREAM = 20;

  public static final int STREAM_LINK = 21;

  public static final int LOCAL_DATE = 22;

  public static final int LOCAL_TIME = 23;

  public static final int LOCAL_DATE_TIME = 24;

  public static final int GLOBAL_DATE_TIME = 25;

  public static final int DAY_TIME_DURATION = 26;

  public static final int YEAR_MONTH_DURATION = 27;

  public static final int GEOGRAPHY_VALUE = 31;

  public static final int GEOGRAPHY_POINT = 32;

  public static final int GEOGRAPHY_MULTI_POINT = 33;

  public static final int GEOGRAPHY_LINE_STRING = 34;

  public static final int GEOGRAPHY_MULTI_LINE_STRING = 35;

  public static final int GEOGRAPHY_POLYGON = 36;

  public static final int GEOGRAPHY_MULTI_POLYGON = 37;

  public static final int GEOGRAPHY_COLLECTION = 38;

  public static final int GEOMETRY_VALUE = 41;

  public static final int GEOMETRY_POINT = 42;

  public static final int GEOMETRY_MULTI_POINT = 43;

  public static final int GEOMETRY_LINE_STRING = 44;

  public static final int GEOMETRY_MULTI_LINE_STRING = 45;

  public static final int GEOMETRY_POLYGON = 46;

  public static final int GEOMETRY_MULTI_POLYGON = 47;

  public static final int GEOMETRY_COLLECTION = 48;

  public static final int EDM_PRIMITIVE = 49;

  public static final int OBJECT = 50;

  public static final int COMPLEX_VALUE = 51;

  public static final int ENTITY_VALUE = 52;

  public static final int LIST = 60;

  public static final int STRING_LIST = 61;

  public static final int BINARY_LIST = 62;

  public static final int BOOLEAN_LIST = 63;

  public static final int CHAR_LIST = 64;

  public static final int BYTE_LIST = 65;

  public static final int SHORT_LIST = 66;

  public static final int INT_LIST = 67;

  public static final int LONG_LIST = 68;

  public static final int INTEGER_LIST = 69;

  public static final int DECIMAL_LIST = 70;

  public static final int FLOAT_LIST = 71;

  public static final int DOUBLE_LIST = 72;

  public static final int OBJECT_LIST = 73;

  public static final int COMPLEX_VALUE_LIST = 74;

  public static final int ENTITY_VALUE_LIST = 75;

  public static final int DATA_VALUE_LIST = 76;

  public static final int PATH = 80;

  public static final int PATH_EXPRESSION = 81;

  public static final int ANNOTATION_PATH = 82;

  public static final int STRUCTURAL_PATH = 83;

  public static final int NAVIGATION_PATH = 84;

  public static final int TARGET_PATH = 85;

  public static final int DYNAMIC_PATH = 86;

  public static final int QUERY_FILTER = 91;

  public static final int QUERY_FUNCTION_CALL = 92;

  public static final int QUERY_OPERATOR_CALL = 93;

  public static final int QUERY_SELECT_ITEM = 94;

  public static final int QUERY_EXPAND_ITEM = 95;

  public static final int QUERY_SORT_ITEM = 96;

  /**
   * Built directly through create rather than forCode, so it does not depend on the BasicTypes
   * registry.
   */
  public static final DataType unknown =
      create("unknown", DataType.UNKNOWN);

  /**
   * Sets a name and a code but no item or base type, so getItemType and getBaseType throw on the
   * result.
   */
  private static DataType create(String name, int code) {
    DataType x = new DataType();
    x.setMy_name(name);
    x.setMy_code(code);
    return x;
  }

  /**
   * The registry lookup runs first even for list codes, so every code must be registered. For the
   * thirteen typed list codes the registered entry is then ignored, and a new list type is built
   * with its item from a recursive forCode and its name set to the item name plus "*". Each such
   * call returns a new object, and DataType keeps identity equality, so compare these types by
   * getCode.
   */
  public static DataType forCode(int code) {
    DataType dt = BasicTypes.singleton.byCode(code);
    if (dt == null) {
      throw UndefinedException.withMessage(CharBuffer.append2(
          "DataType not found for code: ", IntFunction.toString(code)));
    }
    switch (code) {
      case DataType.STRING_LIST:
        return DataType.getList(DataType.STRING_LIST, DataType.forCode(DataType.STRING));
      case DataType.BINARY_LIST:
        return DataType.getList(DataType.BINARY_LIST, DataType.forCode(DataType.BINARY));
      case DataType.BOOLEAN_LIST:
        return DataType.getList(DataType.BOOLEAN_LIST, DataType.forCode(DataType.BOOLEAN));
      case DataType.CHAR_LIST:
        return DataType.getList(DataType.CHAR_LIST, DataType.forCode(DataType.CHAR));
      case DataType.BYTE_LIST:
        return DataType.getList(DataType.BYTE_LIST, DataType.forCode(DataType.BYTE));
      case DataType.SHORT_LIST:
        return DataType.getList(DataType.SHORT_LIST, DataType.forCode(DataType.SHORT));
      case DataType.INT_LIST:
        return DataType.getList(DataType.INT_LIST, DataType.forCode(DataType.INT));
      case DataType.LONG_LIST:
        return DataType.getList(DataType.LONG_LIST, DataType.forCode(DataType.LONG));
      case DataType.INTEGER_LIST:
        return DataType.getList(DataType.INTEGER_LIST, DataType.forCode(DataType.INTEGER));
      case DataType.DECIMAL_LIST:
        return DataType.getList(DataType.DECIMAL_LIST, DataType.forCode(DataType.DECIMAL));
      case DataType.FLOAT_LIST:
        return DataType.getList(DataType.FLOAT_LIST, DataType.forCode(DataType.FLOAT));
      case DataType.DOUBLE_LIST:
        return DataType.getList(DataType.DOUBLE_LIST, DataType.forCode(DataType.DOUBLE));
      case DataType.OBJECT_LIST:
        return DataType.getList(DataType.OBJECT_LIST, DataType.forCode(DataType.OBJECT));
      // The other codes, including LIST, COMPLEX_VALUE_LIST, ENTITY_VALUE_LIST and
      // DATA_VALUE_LIST, return the registered object itself.
      default: return (DataType) NullableObject.getValue(dt);
    }
  }

  /**
   * Uses the same registry lookup as forCode but by name, with no special case for lists; an
   * unknown name throws UndefinedException.
   */
  public static DataType forName(String name) {
    DataType dt = BasicTypes.singleton.byName(name);
    if (dt == null) {
      throw UndefinedException.withMessage(CharBuffer.append2(
          "DataType not found for name: ", name));
    }
    return (DataType) NullableObject.getValue(dt);
  }

  /**
   * Throws UsageException instead of returning null when no base type was set; call isDerived
   * first to avoid the exception.
   */
  public DataType getBaseType() {
    DataType base = getMy_base();
    if (base != null) {
      return base;
    }
    throw UsageException.withMessage(CharBuffer.append3(
        "Type '", getName(), "' does not have a base type."));
  }

  /**
   * Takes the code first and the name second, the reverse of create's parameter order.
   */
  static DataType getBasic(int code, String name) {
    return create(name, code);
  }

  public int getCode() {
    return getMy_code();
  }

  /**
   * Only types made by createList, through getList or forCode's list cases, carry an item; any
   * other type throws UsageException here.
   */
  public DataType getItemType() {
    DataType item = getMy_item();
    if (item != null) {
      return item;
    }
    throw UsageException.withMessage(CharBuffer.append3(
        "Type '", getName(), "' does not have an item type."));
  }

  /**
   * For an item named N this gives a list type named "N*" with the given code; the code is not
   * checked against the item.
   */
  static DataType getList(int code, DataType item) {
    return createList(CharBuffer.append2(item.getName(), "*"), code, item);
  }

  DataType getMy_base() {
    return my_base_;
  }

  int getMy_code() {
    return my_code_;
  }

  DataType getMy_item() {
    return my_item_;
  }

  String getMy_name() {
    return my_name_;
  }

  public String getName() {
    return getMy_name();
  }

  /**
   * True for codes 1 through 48 except the stream range 19–21. Enums, GUIDs, calendar, geography
   * and geometry values therefore count as basic, while UNKNOWN, EDM_PRIMITIVE, OBJECT, complex,
   * entity, list and path types do not. For example, code 20 (CHAR_STREAM) is rejected and code 22
   * (LOCAL_DATE) is accepted.
   */
  public boolean isBasic() {
    int c = getCode();
    return (c >= DataType.STRING) && (c <= DataType.GEOMETRY_COLLECTION)
        && !((c >= DataType.BYTE_STREAM) && (c <= DataType.STREAM_LINK));
  }

  /**
   * Reads the item field directly, so it assumes that every list-coded type has its item set.
   */
  public boolean isBasicList() {
    return isList() && getMy_item().isBasic();
  }

  /**
   * Covers codes 22–27: the three local date and time kinds, global date-time, and both duration
   * kinds.
   */
  public boolean isCalendar() {
    int c = getCode();
    return (c >= DataType.LOCAL_DATE) && (c <= DataType.YEAR_MONTH_DURATION);
  }

  public boolean isComplex() {
    return getCode() == DataType.COMPLEX_VALUE;
  }

  public boolean isComplexList() {
    return isList() && getMy_item().isComplex();
  }

  /**
   * A type counts as derived exactly when a base type was set through setMy_base.
   */
  public boolean isDerived() {
    return getMy_base() != null;
  }

  public boolean isEntity() {
    return getCode() == DataType.ENTITY_VALUE;
  }

  public boolean isEntityList() {
    return isList() && getMy_item().isEntity();
  }

  public boolean isEnum() {
    return getCode() == DataType.ENUM_VALUE;
  }

  public boolean isGeography() {
    int c = getCode();
    return (c >= DataType.GEOGRAPHY_VALUE) && (c <= DataType.GEOGRAPHY_COLLECTION);
  }

  public boolean isGeometry() {
    int c = getCode();
    return (c >= DataType.GEOMETRY_VALUE) && (c <= DataType.GEOMETRY_COLLECTION);
  }

  public boolean isGuid() {
    return getCode() == DataType.GUID_VALUE;
  }

  /**
   * Spans codes 60–76, so the generic LIST, the typed lists and the complex, entity and data-value
   * lists all qualify.
   */
  public boolean isList() {
    int c = getCode();
    return (c >= DataType.LIST) && (c <= DataType.DATA_VALUE_LIST);
  }

  /**
   * Covers codes 5–16: signed and unsigned integers, INTEGER, DECIMAL, FLOAT and DOUBLE; CHAR (4)
   * and BOOLEAN (3) are excluded.
   */
  public boolean isNumber() {
    int c = getCode();
    return (c >= DataType.BYTE) && (c <= DataType.UNSIGNED_LONG);
  }

  public boolean isPath() {
    int c = getCode();
    return (c >= DataType.PATH) && (c <= DataType.DYNAMIC_PATH);
  }

  /**
   * STREAM_LINK (21) does not count as a stream here, although isBasic excludes it along with the
   * two streams.
   */
  public boolean isStream() {
    int c = getCode();
    return (c == DataType.BYTE_STREAM) || (c == DataType.CHAR_STREAM);
  }

  public boolean isUnsigned() {
    int c = getCode();
    return (c >= DataType.UNSIGNED_BYTE) && (c <= DataType.UNSIGNED_LONG);
  }

  /**
   * Only complex and entity items get their own list codes; every other item, even a basic one,
   * yields DATA_VALUE_LIST. For example, listOf(forCode(INT)) has code 76, not the INT_LIST code
   * 67 that forCode(INT_LIST) gives.
   */
  public static DataType listOf(DataType item) {
    int tc = item.getCode();
    switch (tc) {
      case DataType.COMPLEX_VALUE:
        return DataType.getList(DataType.COMPLEX_VALUE_LIST, item);
      case DataType.ENTITY_VALUE:
        return DataType.getList(DataType.ENTITY_VALUE_LIST, item);
      default: return DataType.getList(DataType.DATA_VALUE_LIST, item);
    }
  }

  /**
   * The setters are package-private, so code in this package can change a type in place after it
   * has been created.
   */
  void setMy_base(DataType value) {
    my_base_ = value;
  }

  void setMy_code(int value) {
    my_code_ = value;
  }

  void setMy_item(DataType value) {
    my_item_ = value;
  }

  void setMy_name(String value) {
    my_name_ = value;
  }

  /**
   * Returns the name, so list types print with their trailing "*".
   */
  public String toString() {
    return getName();
  }

  private static DataType createList(String name, int code, DataType item) {
    DataType x = new DataType();
    x.setMy_name(name);
    x.setMy_code(code);
    x.setMy_item(item);
    return x;
  }

  /**
   * These defaults give a bare instance the UNKNOWN code until a factory overwrites the code and
   * name.
   */
  private int my_code_ = 0;

  private String my_name_ = "";

  /**
   * Set only by createList, so it is null for types that are not lists.
   */
  private DataType my_item_;

  /**
   * Set only through setMy_base; null means the type is not derived.
   */
  private DataType my_base_;
}
