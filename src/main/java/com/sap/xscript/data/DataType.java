/*
 * Describes a value's type by an integer code, a name, an optional base type and an optional item
 * type. The codes are laid out in contiguous blocks that the is* predicates test with bounds
 * checks, so the order of the constants carries meaning. The basic types are 1 to 39, numbers run
 * from BYTE to UNSIGNED_LONG, calendar types from LOCAL_DATE to YEAR_MONTH_DURATION, geospatial
 * types from 24 to 39, lists from 46 to 51 and paths from 56 to 62. forCode and forName look types
 * up in DataTypes.singleton and throw UndefinedException on a miss, while listOf builds list types
 * whose names end in "*".
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

public class DataType
{
  /**
   * FIRST_BASIC and LAST_BASIC bracket STRING through GEOMETRY_COLLECTION. A basic code placed
   * outside these bounds would not be reported by isBasic.
   */
  static final int FIRST_BASIC = 1;
  static final int LAST_BASIC = 39;
  /**
   * Equals the highest code defined below, QUERY_OPERATOR_CALL.
   */
  static final int MAX_CODE = 67;
  public static final int CODE_UNKNOWN = 0;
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
  public static final int GUID_VALUE = 17;
  public static final int LOCAL_DATE = 18;
  public static final int LOCAL_TIME = 19;
  public static final int LOCAL_DATE_TIME = 20;
  public static final int GLOBAL_DATE_TIME = 21;
  public static final int DAY_TIME_DURATION = 22;
  public static final int YEAR_MONTH_DURATION = 23;
  public static final int GEOGRAPHY_VALUE = 24;
  public static final int GEOGRAPHY_POINT = 25;
  public static final int GEOGRAPHY_MULTI_POINT = 26;
  public static final int GEOGRAPHY_LINE_STRING = 27;
  public static final int GEOGRAPHY_MULTI_LINE_STRING = 28;
  public static final int GEOGRAPHY_POLYGON = 29;
  public static final int GEOGRAPHY_MULTI_POLYGON = 30;
  public static final int GEOGRAPHY_COLLECTION = 31;
  public static final int GEOMETRY_VALUE = 32;
  public static final int GEOMETRY_POINT = 33;
  public static final int GEOMETRY_MULTI_POINT = 34;
  public static final int GEOMETRY_LINE_STRING = 35;
  public static final int GEOMETRY_MULTI_LINE_STRING = 36;
  public static final int GEOMETRY_POLYGON = 37;
  public static final int GEOMETRY_MULTI_POLYGON = 38;
  public static final int GEOMETRY_COLLECTION = 39;
  public static final int EDM_PRIMITIVE = 40;
  public static final int EDM_UNTYPED = 41;
  public static final int DATA_VALUE = 42;
  public static final int COMPLEX_VALUE = 43;
  public static final int ENTITY_VALUE = 44;
  public static final int ENUM_VALUE = 45;
  public static final int LIST = 46;
  public static final int MAP = 47;
  public static final int SET = 48;
  public static final int DATA_VALUE_LIST = 49;
  public static final int COMPLEX_VALUE_LIST = 50;
  public static final int ENTITY_VALUE_LIST = 51;
  public static final int BYTE_STREAM = 52;
  public static final int CHAR_STREAM = 53;
  public static final int DELTA_STREAM = 54;
  public static final int STREAM_LINK = 55;
  public static final int PATH = 56;
  public static final int PATH_EXPRESSION = 57;
  public static final int ANNOTATION_PATH = 58;
  public static final int STRUCTURAL_PATH = 59;
  public static final int NAVIGATION_PATH = 60;
  public static final int PROPERTY_PATH = 61;
  public static final int DYNAMIC_PATH = 62;
  public static final int TARGET_PATH = 63;
  public static final int QUERY_ALIAS = 64;
  public static final int QUERY_FILTER = 65;
  public static final int QUERY_FUNCTION_CALL = 66;
  public static final int QUERY_OPERATOR_CALL = 67;

  /**
   * Code 0 matches CODE_UNKNOWN and lies outside every range, so the range predicates return false
   * for it, while isMutable reaches its default branch and returns true.
   */
  public static final DataType unknown = newNamedType("unknown", 0);

  private DataType _item_;
  private DataType _base_;
  private String _name_ = "";
  private int _code_ = 0;

  private static DataType newNamedType(String name, int code)
  {
    final DataType x = new DataType();
    x.set_name(name);
    x.set_code(code);
    return x;
  }

  public static DataType forCode(int code)
  {
    final DataType dt = DataTypes.singleton.byCode(code);

    if (dt == null)
      throw UndefinedException.withMessage(CharBuffer.join2("DataType not found for code: ", IntFunction.toString(code)));

    return dt;
  }

  public static DataType forName(String name)
  {
    final DataType dt = DataTypes.singleton.byName(name);

    if (dt == null)
      throw UndefinedException.withMessage(CharBuffer.join2("DataType not found for name: ", name));

    return dt;
  }

  /**
   * Throws UsageException instead of returning null; isDerived can test for a base type first.
   */
  public DataType getBaseType()
  {
    final DataType base = this._base_;

    if (base != null)
      return base;

    throw UsageException.withMessage(CharBuffer.join3("Type '", getName(), "' does not have a base type."));
  }

  public int getCode()
  {
    return _code_;
  }

  /**
   * Throws when no item type was set. Types built by newList always have one.
   */
  public DataType getItemType()
  {
    final DataType item = this._item_;

    if (item != null)
      return item;

    throw UsageException.withMessage(CharBuffer.join3("Type '", getName(), "' does not have an item type."));
  }

  public String getName()
  {
    return _name_;
  }

  /**
   * Raw package-level accessor that returns null instead of throwing; isDerived relies on this.
   */
  final DataType get_base()
  {
    return _base_;
  }

  final int get_code()
  {
    return _code_;
  }

  final DataType get_item()
  {
    return _item_;
  }

  final String get_name()
  {
    return _name_;
  }

  public boolean isBasic()
  {
    final int c = getCode();
    return c >= FIRST_BASIC && c <= LAST_BASIC;
  }

  public boolean isBasicList()
  {
    if (isList())
    {
      // Only reached for list codes. For example, listOf(an INT type) has code DATA_VALUE_LIST and
      // a basic item, so the result is true, while a list of COMPLEX_VALUE gives false.
      final DataType itemType = getItemType();
      return itemType.isBasic() || itemType.isEnum();
    }

    return false;
  }

  public boolean isBinary()
  {
    final int c = getCode();
    return c == BINARY;
  }

  public boolean isBoolean()
  {
    final int c = getCode();
    return c == BOOLEAN;
  }

  public boolean isCalendar()
  {
    final int c = getCode();
    // Covers codes 18 to 23: local date, time and date-time, GLOBAL_DATE_TIME and both duration
    // types.
    return c >= LOCAL_DATE && c <= YEAR_MONTH_DURATION;
  }

  public boolean isComplex()
  {
    return this.getCode() == COMPLEX_VALUE;
  }

  public boolean isComplexList()
  {
    return isList() && getItemType().isComplex();
  }

  public boolean isDerived()
  {
    return get_base() != null;
  }

  public boolean isEntity()
  {
    return this.getCode() == ENTITY_VALUE;
  }

  public boolean isEntityList()
  {
    return isList() && getItemType().isEntity();
  }

  public boolean isEnum()
  {
    return this.getCode() == ENUM_VALUE;
  }

  public boolean isEnumList()
  {
    return isList() && getItemType().isEnum();
  }

  public boolean isGeography()
  {
    final int c = getCode();
    return c >= GEOGRAPHY_VALUE && c <= GEOGRAPHY_COLLECTION;
  }

  public boolean isGeometry()
  {
    final int c = getCode();
    return c >= GEOMETRY_VALUE && c <= GEOMETRY_COLLECTION;
  }

  public boolean isGeospatial()
  {
    final int c = getCode();
    // Spans both the geography block (24 to 31) and the geometry block (32 to 39).
    return c >= GEOGRAPHY_VALUE && c <= GEOMETRY_COLLECTION;
  }

  public boolean isGuid()
  {
    final int c = getCode();
    return c == GUID_VALUE;
  }

  public boolean isList()
  {
    final int c = getCode();
    // The range 46 to 51 includes MAP and SET as well as the three typed value lists, so those
    // codes also report true.
    return c >= LIST && c <= ENTITY_VALUE_LIST;
  }

  public boolean isMutable()
  {
    final int c = getCode();

    // Each scalar basic code listed here returns false. All other codes, including geospatial,
    // list, stream, path and unknown, return true.
    switch (c)
    {
      case BINARY:
      case BOOLEAN:
      case BYTE:
      case CHAR:
      case DAY_TIME_DURATION:
      case DECIMAL:
      case DOUBLE:
      case ENUM_VALUE:
      case FLOAT:
      case GLOBAL_DATE_TIME:
      case GUID_VALUE:
      case INT:
      case INTEGER:
      case LOCAL_DATE:
      case LOCAL_DATE_TIME:
      case LOCAL_TIME:
      case LONG:
      case SHORT:
      case STRING:
      case UNSIGNED_BYTE:
      case UNSIGNED_INT:
      case UNSIGNED_LONG:
      case UNSIGNED_SHORT:
      case YEAR_MONTH_DURATION:
        return false;
      default:
        return true;
    }
  }

  public boolean isNumber()
  {
    final int c = getCode();
    // The range 5 to 16 includes INTEGER, DECIMAL, FLOAT, DOUBLE and the unsigned types; CHAR (4)
    // falls outside it.
    return c >= BYTE && c <= UNSIGNED_LONG;
  }

  public boolean isPath()
  {
    final int c = getCode();
    // PATH through DYNAMIC_PATH is 56 to 62, so TARGET_PATH (63) is not included.
    return c >= PATH && c <= DYNAMIC_PATH;
  }

  public boolean isStream()
  {
    final int c = getCode();
    // DELTA_STREAM and STREAM_LINK are not matched by this check.
    return c == BYTE_STREAM || c == CHAR_STREAM;
  }

  public boolean isString()
  {
    final int c = getCode();
    return c == STRING;
  }

  public boolean isUnsigned()
  {
    final int c = getCode();
    return c >= UNSIGNED_BYTE && c <= UNSIGNED_LONG;
  }

  public static DataType listOf(DataType item)
  {
    // For example, an item named "X" with code COMPLEX_VALUE yields "X*" with code
    // COMPLEX_VALUE_LIST. Any item other than complex or entity, enums included, yields
    // DATA_VALUE_LIST. Each call creates a new DataType.
    final int tc = item.getCode();

    switch (tc)
    {
      case COMPLEX_VALUE:
        return newList(COMPLEX_VALUE_LIST, item);
      case ENTITY_VALUE:
        return newList(ENTITY_VALUE_LIST, item);
      default:
        return newList(DATA_VALUE_LIST, item);
    }
  }

  static DataType newList(int code, DataType item)
  {
    return newItemType(CharBuffer.join2(item.getName(), "*"), code, item);
  }

  /**
   * Same as newNamedType but takes code before name.
   */
  static DataType newType(int code, String name)
  {
    return newNamedType(name, code);
  }

  final void set_base(DataType value)
  {
    _base_ = value;
  }

  final void set_code(int value)
  {
    _code_ = value;
  }

  final void set_item(DataType value)
  {
    _item_ = value;
  }

  final void set_name(String value)
  {
    _name_ = value;
  }

  @Override
  public String toString()
  {
    return getName();
  }


  /**
   * Builds a type that has an item type and no base type; newList uses it.
   */
  private static DataType newItemType(String name, int code, DataType item)
  {
    final DataType x = new DataType();
    x.set_name(name);
    x.set_code(code);
    x.set_item(item);
    return x;
  }
}
