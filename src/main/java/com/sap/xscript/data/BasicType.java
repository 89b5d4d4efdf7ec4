/*
 * Defines the DataType constants for the basic value types, each made by DataType.newType from a
 * numeric code and a name. Codes 1 through 39 are each used exactly once here, although the fields
 * are not listed in code order. The trailing aliases create no types; they point at constants held
 * by the abstract, stream, collection and path data type classes.
 */
package com.sap.xscript.data;

public abstract class BasicType {
  /**
   * UNKNOWN takes no new code; it is the shared DataType.unknown.
   */
  public static final DataType UNKNOWN = DataType.unknown;
  /**
   * BinaryValue.getTypeCode returns 2, the code given to BINARY here.
   */
  public static final DataType BINARY = DataType.newType(2, "binary");
  public static final DataType BOOLEAN = DataType.newType(3, "boolean");
  /**
   * The integral codes 5 to 9 belong to BYTE, SHORT, INT, LONG and INTEGER in that order, though
   * their fields sit apart in this listing.
   */
  public static final DataType BYTE = DataType.newType(5, "byte");
  public static final DataType CHAR = DataType.newType(4, "char");
  /**
   * Codes 17 to 23 run from GuidValue through LocalDate 18, LocalTime 19, LocalDateTime 20 and
   * GlobalDateTime 21 to the two durations, 22 and 23.
   */
  public static final DataType DAY_TIME_DURATION = DataType.newType(22, "DayTimeDuration");
  /**
   * Decimal 10, float 11 and double 12 follow the integral codes; the unsigned types then take 13
   * to 16.
   */
  public static final DataType DECIMAL = DataType.newType(10, "decimal");
  public static final DataType DOUBLE = DataType.newType(12, "double");
  public static final DataType FLOAT = DataType.newType(11, "float");
  /**
   * Geography types take 24 to 31: GeographyValue 24, then point, multi-point, line string,
   * multi-line string, polygon, multi-polygon and collection in that code order.
   */
  public static final DataType GEOGRAPHY_COLLECTION = DataType.newType(31, "GeographyCollection");
  public static final DataType GEOGRAPHY_LINE_STRING = DataType.newType(27, "GeographyLineString");
  public static final DataType GEOGRAPHY_MULTI_LINE_STRING = DataType.newType(28, "GeographyMultiLineString");
  public static final DataType GEOGRAPHY_MULTI_POINT = DataType.newType(26, "GeographyMultiPoint");
  public static final DataType GEOGRAPHY_MULTI_POLYGON = DataType.newType(30, "GeographyMultiPolygon");
  public static final DataType GEOGRAPHY_POINT = DataType.newType(25, "GeographyPoint");
  public static final DataType GEOGRAPHY_POLYGON = DataType.newType(29, "GeographyPolygon");
  public static final DataType GEOGRAPHY_VALUE = DataType.newType(24, "GeographyValue");
  /**
   * Geometry types repeat the geography layout eight codes higher, from GeometryValue 32 to
   * GeometryCollection 39.
   */
  public static final DataType GEOMETRY_COLLECTION = DataType.newType(39, "GeometryCollection");
  public static final DataType GEOMETRY_LINE_STRING = DataType.newType(35, "GeometryLineString");
  public static final DataType GEOMETRY_MULTI_LINE_STRING = DataType.newType(36, "GeometryMultiLineString");
  public static final DataType GEOMETRY_MULTI_POINT = DataType.newType(34, "GeometryMultiPoint");
  public static final DataType GEOMETRY_MULTI_POLYGON = DataType.newType(38, "GeometryMultiPolygon");
  public static final DataType GEOMETRY_POINT = DataType.newType(33, "GeometryPoint");
  public static final DataType GEOMETRY_POLYGON = DataType.newType(37, "GeometryPolygon");
  public static final DataType GEOMETRY_VALUE = DataType.newType(32, "GeometryValue");
  public static final DataType GLOBAL_DATE_TIME = DataType.newType(21, "GlobalDateTime");
  public static final DataType GUID_VALUE = DataType.newType(17, "GuidValue");
  public static final DataType INT = DataType.newType(7, "int");
  public static final DataType INTEGER = DataType.newType(9, "integer");
  public static final DataType LOCAL_DATE = DataType.newType(18, "LocalDate");
  public static final DataType LOCAL_DATE_TIME = DataType.newType(20, "LocalDateTime");
  public static final DataType LOCAL_TIME = DataType.newType(19, "LocalTime");
  public static final DataType LONG = DataType.newType(8, "long");
  public static final DataType SHORT = DataType.newType(6, "short");
  public static final DataType STRING = DataType.newType(1, "string");
  public static final DataType UNSIGNED_BYTE = DataType.newType(13, "unsignedByte");
  public static final DataType UNSIGNED_INT = DataType.newType(15, "unsignedInt");
  public static final DataType UNSIGNED_LONG = DataType.newType(16, "unsignedLong");
  public static final DataType UNSIGNED_SHORT = DataType.newType(14, "unsignedShort");
  public static final DataType YEAR_MONTH_DURATION = DataType.newType(23, "YearMonthDuration");

  /**
   * Types that are not basic but that BasicTypes also lists by name. These reuse the types of
   * their own kind (abstract, stream, collection and path types), so each code stays unique.
   */
  public static final DataType OBJECT = AbstractDataType.DATA_VALUE;
  public static final DataType EDM_PRIMITIVE = AbstractDataType.EDM_PRIMITIVE;
  public static final DataType BYTE_STREAM = StreamDataType.BYTE_STREAM;
  public static final DataType CHAR_STREAM = StreamDataType.CHAR_STREAM;
  public static final DataType DELTA_STREAM = StreamDataType.DELTA_STREAM;
  public static final DataType STREAM_LINK = StreamDataType.STREAM_LINK;
  public static final DataType LIST = CollectionDataType.LIST;
  public static final DataType PATH = PathDataType.PATH;
  public static final DataType PATH_EXPRESSION = PathDataType.PATH_EXPRESSION;
  public static final DataType ANNOTATION_PATH = PathDataType.ANNOTATION_PATH;
  public static final DataType NAVIGATION_PATH = PathDataType.NAVIGATION_PATH;
  public static final DataType STRUCTURAL_PATH = PathDataType.STRUCTURAL_PATH;
  public static final DataType PROPERTY_PATH = PathDataType.PROPERTY_PATH;
  public static final DataType DYNAMIC_PATH = PathDataType.DYNAMIC_PATH;

}
