/// Declarations of the classes of package com.sap.xscript.data that CSDL documents refer to
/// (values, types, properties, entity sets, queries). Imported by xscript.csdl.xs.
package xscript.data
{
    java : "com.sap.xscript.data",
    cs : "SAP.XScript.Data",
    oc : "XS_",
}

@public abstract class DataValue
{
}

@public interface BindingPath
{
}

@public class DataType
{
}

@public abstract class BasicType
{
    @public @javaField static readonly property BINARY : DataType;
    @public @javaField static readonly property BOOLEAN : DataType;
    @public @javaField static readonly property BYTE : DataType;
    @public @javaField static readonly property CHAR : DataType;
    @public @javaField static readonly property DAY_TIME_DURATION : DataType;
    @public @javaField static readonly property DECIMAL : DataType;
    @public @javaField static readonly property DOUBLE : DataType;
    @public @javaField static readonly property FLOAT : DataType;
    @public @javaField static readonly property GEOGRAPHY_COLLECTION : DataType;
    @public @javaField static readonly property GEOGRAPHY_LINE_STRING : DataType;
    @public @javaField static readonly property GEOGRAPHY_MULTI_LINE_STRING : DataType;
    @public @javaField static readonly property GEOGRAPHY_MULTI_POINT : DataType;
    @public @javaField static readonly property GEOGRAPHY_MULTI_POLYGON : DataType;
    @public @javaField static readonly property GEOGRAPHY_POINT : DataType;
    @public @javaField static readonly property GEOGRAPHY_POLYGON : DataType;
    @public @javaField static readonly property GEOGRAPHY_VALUE : DataType;
    @public @javaField static readonly property GEOMETRY_COLLECTION : DataType;
    @public @javaField static readonly property GEOMETRY_LINE_STRING : DataType;
    @public @javaField static readonly property GEOMETRY_MULTI_LINE_STRING : DataType;
    @public @javaField static readonly property GEOMETRY_MULTI_POINT : DataType;
    @public @javaField static readonly property GEOMETRY_MULTI_POLYGON : DataType;
    @public @javaField static readonly property GEOMETRY_POINT : DataType;
    @public @javaField static readonly property GEOMETRY_POLYGON : DataType;
    @public @javaField static readonly property GEOMETRY_VALUE : DataType;
    @public @javaField static readonly property GLOBAL_DATE_TIME : DataType;
    @public @javaField static readonly property GUID_VALUE : DataType;
    @public @javaField static readonly property INT : DataType;
    @public @javaField static readonly property INTEGER : DataType;
    @public @javaField static readonly property LOCAL_DATE : DataType;
    @public @javaField static readonly property LOCAL_DATE_TIME : DataType;
    @public @javaField static readonly property LOCAL_TIME : DataType;
    @public @javaField static readonly property LONG : DataType;
    @public @javaField static readonly property SHORT : DataType;
    @public @javaField static readonly property STRING : DataType;
    @public @javaField static readonly property UNSIGNED_BYTE : DataType;
    @public @javaField static readonly property UNSIGNED_INT : DataType;
    @public @javaField static readonly property UNSIGNED_LONG : DataType;
    @public @javaField static readonly property UNSIGNED_SHORT : DataType;
    @public @javaField static readonly property YEAR_MONTH_DURATION : DataType;
}

@public abstract class StructureType extends DataType
{
    @public function getProperty(name : string) : Property;
    @public readonly property isRemoved : boolean;
}

@public class EntityType extends StructureType
{
    @public function registerFactory(factory : xscript.core.ObjectFactory) : void;
}

@public class ComplexType extends StructureType
{
    @public function registerFactory(factory : xscript.core.ObjectFactory) : void;
}

@public class EnumType extends DataType
{
    @public function dynamicList(list : ListBase) : DataValueList;
    @public function getMember(name : string) : EnumValue;
    @public readonly property isRemoved : boolean;
    @public function withByte(value : byte) : EnumValue;
    @public function withInt(value : int) : EnumValue;
    @public function withLong(value : long) : EnumValue;
    @public function withShort(value : short) : EnumValue;
}

@public class EnumValue extends DataValue
{
    @public function byteValue() : byte;
    @public function intValue() : int;
    @public readonly property isRemoved : boolean;
    @public function longValue() : long;
    @public function shortValue() : short;
}

@public class EntitySet implements BindingPath
{
    @public readonly property isRemoved : boolean;
}

@public class DataMethod
{
    @public function getOverload(signature : string) : DataMethod;
    @public readonly property isRemoved : boolean;
}

@public class Property
{
    @public function getBasicList(structure : StructureBase) : DataValueList;
    @public function getComplexList(structure : StructureBase) : ComplexValueList;
    @public function getEntityList(structure : StructureBase) : EntityValueList;
    @public readonly property isRemoved : boolean;
    @public function setBasicList(structure : StructureBase, list : DataValueList) : void;
    @public function setComplexList(structure : StructureBase, list : ComplexValueList) : void;
    @public function setEntityList(structure : StructureBase, list : EntityValueList) : void;
}

//! Base of entity and complex values: a structure of property values.
@public abstract class StructureBase extends DataValue
{
    //! Returns the value of a property; throws if the property has no value.
    //! @param property Property of this structure's type.
    //! @return The value, which may be null.
    @public function getDataValue(property : Property) : DataValue?;
    //! Returns the value of a property, or null if the property has no value or was removed.
    //! @param property Property of this structure's type.
    //! @return The value, or null.
    @public function getOptionalValue(property : Property) : DataValue?;
    //! Returns the value of a property; throws if the property has no value or its value is null.
    //! @param property Property of this structure's type.
    //! @return The value.
    @public function getRequiredValue(property : Property) : DataValue;
    //! Returns the stream link that a stream property holds.
    //! @param property Stream property of this structure's type.
    //! @return The stream link.
    @public function getStreamLink(property : Property) : StreamLink;
    //! True for an instance of a generated proxy class.
    @public readonly property isProxy : boolean;
    //! Sets the value of a property.
    //! @param property Property of this structure's type.
    //! @param value New value, or null.
    @public function setDataValue(property : Property, value : DataValue?) : void;
    //! Sets the value of a property; a removed property is ignored and null unsets a property that is not nullable.
    //! @param property Property of this structure's type.
    //! @param value New value, or null.
    @public function setOptionalValue(property : Property, value : DataValue?) : void;
}

//! Value of an entity type.
@public class EntityValue extends StructureBase implements BindingPath
{
    //! Creates an entity value.
    //! @param withDefaults Give the properties their default values.
    //! @param type Entity type of the value.
    //! @param indexMap Index map of a sparse entity, if it is one.
    @public new(withDefaults : boolean = true, type : EntityType? = null, indexMap : xscript.core.SparseIndexMap? = null);
    //! Returns a copy of this entity.
    //! @return The copy.
    @public function copyEntity() : EntityValue;
    //! This entity as it was before its latest changes.
    @public readonly property oldEntity : EntityValue;
}

//! Value of a complex type.
@public class ComplexValue extends StructureBase
{
    //! Creates a complex value.
    //! @param withDefaults Give the properties their default values.
    //! @param type Complex type of the value.
    //! @param indexMap Index map of a sparse value, if it is one.
    @public new(withDefaults : boolean = true, type : ComplexType? = null, indexMap : xscript.core.SparseIndexMap? = null);
    //! Returns a copy of this complex value.
    //! @return The copy.
    @public function copyComplex() : ComplexValue;
    //! This complex value as it was before its latest changes.
    @public readonly property oldComplex : ComplexValue;
}

@public class StreamLink extends DataValue
{
}

@public class EntityKey
{
    @public new();
    @public function with(name : string, value : DataValue?) : EntityKey;
}

//! Base of all lists: the items are held in an untyped list.
@public abstract class ListBase extends DataValue
{
    //! Creates an empty list.
    //! @param capacity Initial capacity.
    @public new(capacity : int);
    //! Number of items in the list.
    @public readonly property length : int;
    //! Makes this list and another hold the same items, so that a change through one shows in the other.
    //! @param list The other list.
    //! @param replace True if the other list takes this list's items, false if this list takes the other's.
    @public function shareWith(list : ListBase, replace : boolean) : void;
    //! Returns this list as a list of data values with an item type, or null if it has none.
    //! @return The dynamic list, or null.
    @public function toDynamic() : ListBase?;
    //! The untyped list that holds the items.
    @public readonly property untypedList : xscript.core.UntypedList;
}

@public class DataValueList extends ListBase
{
    @public new(capacity : int = 4);
    @public function add(item : DataValue) : void;
    @public function addNullable(item : DataValue?) : void;
    @public static function castRequired(value : DataValue?) : DataValueList;
    @public function get(index : int) : DataValue;
    @public static function share(list : ListBase) : DataValueList;
    @public static function shareNullable(list : ListBase) : DataValueList;
    @public function set(index : int, item : DataValue) : void;
    @public function withItemType(type : DataType) : DataValueList;
    @public function withNulls() : DataValueListWithNulls;
}

@public class DataValueListWithNulls extends ListBase
{
    @public function get(index : int) : DataValue?;
    @public function set(index : int, item : DataValue?) : void;
}

@public class ComplexValueList extends ListBase
{
    @public static function castRequired(value : DataValue?) : ComplexValueList;
    @public function get(index : int) : ComplexValue;
    @public static function share(list : ListBase) : ComplexValueList;
    @public static function shareNullable(list : ListBase) : ComplexValueList;
    @public function set(index : int, item : ComplexValue) : void;
    @public function withItemType(type : DataType) : ComplexValueList;
}

@public class EntityValueList extends ListBase
{
    @public static function castRequired(value : DataValue?) : EntityValueList;
    @public function get(index : int) : EntityValue;
    @public static function share(list : ListBase) : EntityValueList;
    @public static function shareNullable(list : ListBase) : EntityValueList;
    @public function set(index : int, item : EntityValue) : void;
    @public function withItemType(type : DataType) : EntityValueList;
}

@public class BooleanList extends ListBase
{
    @public function get(index : int) : boolean;
    @public function set(index : int, item : boolean) : void;
    @public static function share(list : ListBase) : BooleanList;
}

@public class CharList extends ListBase
{
    @public function get(index : int) : char;
    @public function set(index : int, item : char) : void;
    @public static function share(list : ListBase) : CharList;
}

@public class ShortList extends ListBase
{
    @public function get(index : int) : short;
    @public function set(index : int, item : short) : void;
    @public static function share(list : ListBase) : ShortList;
}

@public class IntList extends ListBase
{
    @public function get(index : int) : int;
    @public function set(index : int, item : int) : void;
    @public static function share(list : ListBase) : IntList;
}

@public class LongList extends ListBase
{
    @public function get(index : int) : long;
    @public function set(index : int, item : long) : void;
    @public static function share(list : ListBase) : LongList;
}

@public class IntegerList extends ListBase
{
    @public function get(index : int) : integer;
    @public function set(index : int, item : integer) : void;
    @public static function share(list : ListBase) : IntegerList;
}

@public class DecimalList extends ListBase
{
    @public function get(index : int) : decimal;
    @public function set(index : int, item : decimal) : void;
    @public static function share(list : ListBase) : DecimalList;
}

@public class DoubleList extends ListBase
{
    @public function get(index : int) : double;
    @public function set(index : int, item : double) : void;
    @public static function share(list : ListBase) : DoubleList;
}

@public class BinaryList extends ListBase
{
    @public function get(index : int) : binary;
    @public function set(index : int, item : binary) : void;
    @public static function share(list : ListBase) : BinaryList;
}

@public class ByteList extends ListBase
{
    @public function get(index : int) : byte;
    @public function set(index : int, item : byte) : void;
    @public static function share(list : ListBase) : ByteList;
}

@public class UnsignedByteList extends ListBase
{
    @public new(capacity : int = 4);
    @public function add(item : unsignedByte) : void;
    @public function get(index : int) : unsignedByte;
    @public function set(index : int, item : unsignedByte) : void;
    @public static function share(list : ListBase) : UnsignedByteList;
}

@public class FloatList extends ListBase
{
    @public function get(index : int) : float;
    @public function set(index : int, item : float) : void;
    @public static function share(list : ListBase) : FloatList;
}

@public class GuidValueList extends ListBase
{
    @public function get(index : int) : GuidValue;
    @public function set(index : int, item : GuidValue) : void;
    @public static function share(list : ListBase) : GuidValueList;
}

@public class LocalDateList extends ListBase
{
    @public function get(index : int) : LocalDate;
    @public function set(index : int, item : LocalDate) : void;
    @public static function share(list : ListBase) : LocalDateList;
}

@public class LocalTimeList extends ListBase
{
    @public function get(index : int) : LocalTime;
    @public function set(index : int, item : LocalTime) : void;
    @public static function share(list : ListBase) : LocalTimeList;
}

@public class LocalDateTimeList extends ListBase
{
    @public function get(index : int) : LocalDateTime;
    @public function set(index : int, item : LocalDateTime) : void;
    @public static function share(list : ListBase) : LocalDateTimeList;
}

@public class GlobalDateTimeList extends ListBase
{
    @public function get(index : int) : GlobalDateTime;
    @public function set(index : int, item : GlobalDateTime) : void;
    @public static function share(list : ListBase) : GlobalDateTimeList;
}

@public class DayTimeDurationList extends ListBase
{
    @public function get(index : int) : DayTimeDuration;
    @public function set(index : int, item : DayTimeDuration) : void;
    @public static function share(list : ListBase) : DayTimeDurationList;
}

@public class GeographyValueList extends ListBase
{
    @public function get(index : int) : GeographyValue;
    @public function set(index : int, item : GeographyValue) : void;
    @public static function share(list : ListBase) : GeographyValueList;
}

@public class GeographyPointList extends ListBase
{
    @public function get(index : int) : GeographyPoint;
    @public function set(index : int, item : GeographyPoint) : void;
    @public static function share(list : ListBase) : GeographyPointList;
}

@public class GeographyLineStringList extends ListBase
{
    @public function get(index : int) : GeographyLineString;
    @public function set(index : int, item : GeographyLineString) : void;
    @public static function share(list : ListBase) : GeographyLineStringList;
}

@public class GeographyPolygonList extends ListBase
{
    @public function get(index : int) : GeographyPolygon;
    @public function set(index : int, item : GeographyPolygon) : void;
    @public static function share(list : ListBase) : GeographyPolygonList;
}

@public class GeographyMultiPointList extends ListBase
{
    @public function get(index : int) : GeographyMultiPoint;
    @public function set(index : int, item : GeographyMultiPoint) : void;
    @public static function share(list : ListBase) : GeographyMultiPointList;
}

@public class GeographyMultiLineStringList extends ListBase
{
    @public function get(index : int) : GeographyMultiLineString;
    @public function set(index : int, item : GeographyMultiLineString) : void;
    @public static function share(list : ListBase) : GeographyMultiLineStringList;
}

@public class GeographyMultiPolygonList extends ListBase
{
    @public function get(index : int) : GeographyMultiPolygon;
    @public function set(index : int, item : GeographyMultiPolygon) : void;
    @public static function share(list : ListBase) : GeographyMultiPolygonList;
}

@public class GeographyCollectionList extends ListBase
{
    @public function get(index : int) : GeographyCollection;
    @public function set(index : int, item : GeographyCollection) : void;
    @public static function share(list : ListBase) : GeographyCollectionList;
}

@public class GeometryValueList extends ListBase
{
    @public function get(index : int) : GeometryValue;
    @public function set(index : int, item : GeometryValue) : void;
    @public static function share(list : ListBase) : GeometryValueList;
}

@public class GeometryPointList extends ListBase
{
    @public function get(index : int) : GeometryPoint;
    @public function set(index : int, item : GeometryPoint) : void;
    @public static function share(list : ListBase) : GeometryPointList;
}

@public class GeometryLineStringList extends ListBase
{
    @public function get(index : int) : GeometryLineString;
    @public function set(index : int, item : GeometryLineString) : void;
    @public static function share(list : ListBase) : GeometryLineStringList;
}

@public class GeometryPolygonList extends ListBase
{
    @public function get(index : int) : GeometryPolygon;
    @public function set(index : int, item : GeometryPolygon) : void;
    @public static function share(list : ListBase) : GeometryPolygonList;
}

@public class GeometryMultiPointList extends ListBase
{
    @public function get(index : int) : GeometryMultiPoint;
    @public function set(index : int, item : GeometryMultiPoint) : void;
    @public static function share(list : ListBase) : GeometryMultiPointList;
}

@public class GeometryMultiLineStringList extends ListBase
{
    @public function get(index : int) : GeometryMultiLineString;
    @public function set(index : int, item : GeometryMultiLineString) : void;
    @public static function share(list : ListBase) : GeometryMultiLineStringList;
}

@public class GeometryMultiPolygonList extends ListBase
{
    @public function get(index : int) : GeometryMultiPolygon;
    @public function set(index : int, item : GeometryMultiPolygon) : void;
    @public static function share(list : ListBase) : GeometryMultiPolygonList;
}

@public class GeometryCollectionList extends ListBase
{
    @public function get(index : int) : GeometryCollection;
    @public function set(index : int, item : GeometryCollection) : void;
    @public static function share(list : ListBase) : GeometryCollectionList;
}

@public class ParameterList extends ListBase
{
    @public @javaField static readonly property empty : ParameterList;
    @public new(capacity : int = 4);
    @public function with(name : string, value : DataValue?) : ParameterList;
}

@public class DataQuery
{
    @public new();
    @public function bind(path : BindingPath) : DataQuery;
    @public function fromDefault(entitySet : EntitySet) : DataQuery;
    @public function invoke(method : DataMethod, parameters : ParameterList? = null) : DataQuery;
    @public static function newIfNull(query : DataQuery?) : DataQuery;
    @public function withKey(key : EntityKey) : DataQuery;
}

@public class QueryResult
{
    @public function getCheckedResult() : DataValue?;
    @public function getEntityList() : EntityValueList;
    @public function getRequiredEntity() : EntityValue;
}

@public class RequestOptions
{
    @public new();
}

@public class MetadataLock
{
    @public new();
}

@public class GlobalDateTime extends DataValue
{
    @public static function castOptional(value : DataValue?) : GlobalDateTime?;
    @public static function castRequired(value : DataValue?) : GlobalDateTime;
}

@public class LocalDate extends DataValue
{
    @public static function castOptional(value : DataValue?) : LocalDate?;
    @public static function castRequired(value : DataValue?) : LocalDate;
}

@public class LocalTime extends DataValue
{
    @public static function castOptional(value : DataValue?) : LocalTime?;
    @public static function castRequired(value : DataValue?) : LocalTime;
}

@public class LocalDateTime extends DataValue
{
    @public static function castOptional(value : DataValue?) : LocalDateTime?;
    @public static function castRequired(value : DataValue?) : LocalDateTime;
}

@public class DayTimeDuration extends DataValue
{
    @public static function castOptional(value : DataValue?) : DayTimeDuration?;
    @public static function castRequired(value : DataValue?) : DayTimeDuration;
}

@public class GuidValue extends DataValue
{
    @public static function castOptional(value : DataValue?) : GuidValue?;
    @public static function castRequired(value : DataValue?) : GuidValue;
}

@public abstract class GeospatialValue extends DataValue
{
}

@public abstract class GeographyValue extends GeospatialValue
{
    @public static function castOptional(value : DataValue?) : GeographyValue?;
    @public static function castRequired(value : DataValue?) : GeographyValue;
}

@public class GeographyPoint extends GeographyValue
{
    @public static function castOptional(value : DataValue?) : GeographyPoint?;
    @public static function castRequired(value : DataValue?) : GeographyPoint;
}

@public class GeographyLineString extends GeographyValue
{
    @public static function castOptional(value : DataValue?) : GeographyLineString?;
    @public static function castRequired(value : DataValue?) : GeographyLineString;
}

@public class GeographyPolygon extends GeographyValue
{
    @public static function castOptional(value : DataValue?) : GeographyPolygon?;
    @public static function castRequired(value : DataValue?) : GeographyPolygon;
}

@public class GeographyMultiPoint extends GeographyValue
{
    @public static function castOptional(value : DataValue?) : GeographyMultiPoint?;
    @public static function castRequired(value : DataValue?) : GeographyMultiPoint;
}

@public class GeographyMultiLineString extends GeographyValue
{
    @public static function castOptional(value : DataValue?) : GeographyMultiLineString?;
    @public static function castRequired(value : DataValue?) : GeographyMultiLineString;
}

@public class GeographyMultiPolygon extends GeographyValue
{
    @public static function castOptional(value : DataValue?) : GeographyMultiPolygon?;
    @public static function castRequired(value : DataValue?) : GeographyMultiPolygon;
}

@public class GeographyCollection extends GeographyValue
{
    @public static function castOptional(value : DataValue?) : GeographyCollection?;
    @public static function castRequired(value : DataValue?) : GeographyCollection;
}

@public abstract class GeometryValue extends GeospatialValue
{
    @public static function castOptional(value : DataValue?) : GeometryValue?;
    @public static function castRequired(value : DataValue?) : GeometryValue;
}

@public class GeometryPoint extends GeometryValue
{
    @public static function castOptional(value : DataValue?) : GeometryPoint?;
    @public static function castRequired(value : DataValue?) : GeometryPoint;
}

@public class GeometryLineString extends GeometryValue
{
    @public static function castOptional(value : DataValue?) : GeometryLineString?;
    @public static function castRequired(value : DataValue?) : GeometryLineString;
}

@public class GeometryPolygon extends GeometryValue
{
    @public static function castOptional(value : DataValue?) : GeometryPolygon?;
    @public static function castRequired(value : DataValue?) : GeometryPolygon;
}

@public class GeometryMultiPoint extends GeometryValue
{
    @public static function castOptional(value : DataValue?) : GeometryMultiPoint?;
    @public static function castRequired(value : DataValue?) : GeometryMultiPoint;
}

@public class GeometryMultiLineString extends GeometryValue
{
    @public static function castOptional(value : DataValue?) : GeometryMultiLineString?;
    @public static function castRequired(value : DataValue?) : GeometryMultiLineString;
}

@public class GeometryMultiPolygon extends GeometryValue
{
    @public static function castOptional(value : DataValue?) : GeometryMultiPolygon?;
    @public static function castRequired(value : DataValue?) : GeometryMultiPolygon;
}

@public class GeometryCollection extends GeometryValue
{
    @public static function castOptional(value : DataValue?) : GeometryCollection?;
    @public static function castRequired(value : DataValue?) : GeometryCollection;
}

@public class BooleanValue extends DataValue
{
    @public static function of(value : boolean) : BooleanValue;
    @public static function ofNullable(value : boolean?) : BooleanValue?;
    @public static function toNullable(value : DataValue?) : boolean?;
    @public static function unwrap(value : DataValue?) : boolean;
}

@public class CharValue extends DataValue
{
    @public static function of(value : char) : CharValue;
    @public static function ofNullable(value : char?) : CharValue?;
    @public static function toNullable(value : DataValue?) : char?;
    @public static function unwrap(value : DataValue?) : char;
}

@public class ByteValue extends DataValue
{
    @public static function of(value : byte) : ByteValue;
    @public static function ofNullable(value : byte?) : ByteValue?;
    @public static function toNullable(value : DataValue?) : byte?;
    @public static function unwrap(value : DataValue?) : byte;
}

@public class ShortValue extends DataValue
{
    @public static function of(value : short) : ShortValue;
    @public static function ofNullable(value : short?) : ShortValue?;
    @public static function toNullable(value : DataValue?) : short?;
    @public static function unwrap(value : DataValue?) : short;
}

@public class IntValue extends DataValue
{
    @public static function of(value : int) : IntValue;
    @public static function ofNullable(value : int?) : IntValue?;
    @public static function toNullable(value : DataValue?) : int?;
    @public static function unwrap(value : DataValue?) : int;
}

@public class LongValue extends DataValue
{
    @public static function of(value : long) : LongValue;
    @public static function ofNullable(value : long?) : LongValue?;
    @public static function toNullable(value : DataValue?) : long?;
    @public static function unwrap(value : DataValue?) : long;
}

@public class IntegerValue extends DataValue
{
    @public static function of(value : integer) : IntegerValue;
    @public static function ofNullable(value : integer?) : IntegerValue?;
    @public static function toNullable(value : DataValue?) : integer?;
    @public static function unwrap(value : DataValue?) : integer;
}

@public class DecimalValue extends DataValue
{
    @public static function of(value : decimal) : DecimalValue;
    @public static function ofNullable(value : decimal?) : DecimalValue?;
    @public static function toNullable(value : DataValue?) : decimal?;
    @public static function unwrap(value : DataValue?) : decimal;
}

@public class FloatValue extends DataValue
{
    @public static function of(value : float) : FloatValue;
    @public static function ofNullable(value : float?) : FloatValue?;
    @public static function toNullable(value : DataValue?) : float?;
    @public static function unwrap(value : DataValue?) : float;
}

@public class DoubleValue extends DataValue
{
    @public static function of(value : double) : DoubleValue;
    @public static function ofNullable(value : double?) : DoubleValue?;
    @public static function toNullable(value : DataValue?) : double?;
    @public static function unwrap(value : DataValue?) : double;
}

@public class StringValue extends DataValue
{
    @public static function of(value : string) : StringValue;
    @public static function ofNullable(value : string?) : StringValue?;
    @public static function toNullable(value : DataValue?) : string?;
    @public static function unwrap(value : DataValue?) : string;
}

@public class BinaryValue extends DataValue
{
    @public static function of(value : binary) : BinaryValue;
    @public static function ofNullable(value : binary?) : BinaryValue?;
    @public static function toNullable(value : DataValue?) : binary?;
    @public static function unwrap(value : DataValue?) : binary;
}

@public class UnsignedByte extends DataValue
{
    @public static function of(value : int) : UnsignedByte;
    @public static function ofNullable(value : int?) : UnsignedByte?;
    @public static function toNullable(value : DataValue?) : int?;
    @public static function unwrap(value : DataValue?) : int;
}

@public class UnsignedShort extends DataValue
{
    @public static function of(value : int) : UnsignedShort;
    @public static function ofNullable(value : int?) : UnsignedShort?;
    @public static function toNullable(value : DataValue?) : int?;
    @public static function unwrap(value : DataValue?) : int;
}
