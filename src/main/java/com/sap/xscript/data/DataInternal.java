/*
 * Gathers static helpers for the data package: public pass-throughs to package-level members of
 * properties, structure types, enum types, lists and structures. It also marks mutable containers
 * and their items immortal through ObjectLifetime, toggles a structure's optional mutex flag, and
 * checks and generates ETag strings. defaultForProperty decides whether a property gets a default
 * at all and hands the type to defaultForDataType, which returns or builds the value for each type
 * code. odataTypeName maps type codes to Edm names, recursing once for list item types.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.IntArray;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ObjectLifetime;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedSet;

public abstract class DataInternal {
	/**
	 * XS_VERSION_EQUALS_VALUE is a constant string, so the language initializes it before this
	 * field even though it is declared later. That is why getVersion already sees its value.
	 */
	public static final String xsVersion = getVersion();
	
	private static final String XS_VERSION_EQUALS_VALUE = "xs.version=23.4.6";
	
	private static String getVersion () {
		String valueString = XS_VERSION_EQUALS_VALUE;
		// Only the text after the last "=" is kept and trimmed. The result must be non-empty,
		// start with a digit and contain a dot; otherwise Assert.error is called with the rejected
		// text.
		String assignmentString = StringFunction.afterLast(valueString, "=");
		String version = StringFunction.trim(assignmentString);
		
		boolean ok = version.length() != 0
		&& CharFunction.isDigit(version.charAt(0))
		&& StringFunction.includes(version, ".");
		
		if (!ok) {
			Assert.error("Illegal XScript version: " + version);
		}
		return version;
	}
	
	public static final int MEDIA_PROPERTY_ID = -1;
	public static final int MEDIA_PROPERTY_ETAG_ID = -2;
	public static final int MEDIA_PROPERTY_TYPE_ID = -3;
	public static final int STREAM_PROPERTY_MIN_ETAG_ID = -1999999;
	public static final int STREAM_PROPERTY_MAX_ETAG_ID = -1000000;
	public static final int STREAM_PROPERTY_MIN_TYPE_ID = -2999999;
	public static final int STREAM_PROPERTY_MAX_TYPE_ID = -2000000;
	
	/**
	 * Null entries are skipped; every other item is passed to ObjectLifetime.immortalize.
	 */
	public static void immortalizeItems (UntypedList list) {
		int n = list.length();
		for (int i = 0; i < n; ++i) {
			Object o = list.get(i);
			if (o != null) {
				ObjectLifetime.immortalize(o);
			}
		}
	}
	
	public static void immortalizeListAndItems (ListBase list) {
		UntypedList untypedList = list.getUntypedList();
		// An immutable list is left alone entirely. For a mutable one, the wrapper, its untyped
		// list and each non-null item are all immortalized.
		if (untypedList.isMutable()) {
			ObjectLifetime.immortalize(list);
			ObjectLifetime.immortalize(untypedList);
			immortalizeItems(untypedList);
		}
	}
	
	public static void immortalizeSetAndValues (SetBase set) {
		UntypedSet untypedSet = set.getUntypedSet();
		// Same rule as for lists, but the items come from the set's values().
		if (untypedSet.isMutable()) {
			ObjectLifetime.immortalize(set);
			ObjectLifetime.immortalize(untypedSet);
			immortalizeItems(untypedSet.values());
		}
	}
	
	public static void immortalizeMapAndValues (MapBase map) {
		UntypedMap untypedMap = map.getUntypedMap();
		// For maps only the values are passed on; the keys are not immortalized here.
		if (untypedMap.isMutable()) {
			ObjectLifetime.immortalize(map);
			ObjectLifetime.immortalize(untypedMap);
			immortalizeItems(untypedMap.values());
		}
	}
	
	public static void setOldProperty (Property property, Property oldProperty) {
		property.setOldProperty(oldProperty);
	}
	
	public static IntArray getStructuralPropertyIDs (StructureType structureType) {
		return structureType.getStructuralPropertyIDs();
	}
	
	public static void setStructuralPropertyIDs (StructureType structureType) {
		structureType.setStructuralPropertyIDs();
	}
	
	public static void setupEnumCache (EnumType enumType) {
		enumType.setupCache();
	}
	
	/**
	 * A null ETag counts as valid. Otherwise the string must start with a double quote, or with W/
	 * and a double quote, and must end with a double quote. "abc" and W/"abc" pass, while abc or
	 * "abc are logged with a stack dump and return false.
	 */
	public static boolean checkETag (String eTag) {
		if (eTag != null) {
			boolean startsOk = StringFunction.startsWith(eTag, "\"") || StringFunction.startsWith(eTag, "W/\"");
			boolean endsOk = StringFunction.endsWith(eTag, "\"");
			// Poor man's validation of eTag strings. At least it results in
			// debug output for illegal strings.
			if (!(startsOk && endsOk)) {
				DebugConsole.error("Invalid ETag string: " + eTag);
				DebugConsole.dumpStack();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears the flag and returns its previous value, which is meant to be handed to lockRestore
	 * later. lockRestore sets the flag back to exactly that value, so a disable/restore pair on an
	 * already disabled structure leaves it disabled.
	 */
	public static boolean lockDisable (StructureBase structure) {
		boolean mutexEnabled = structure.optionalMutexEnabled;
		structure.optionalMutexEnabled = false;
		return mutexEnabled;
	}
	
	public static void lockEnable (StructureBase structure) {
		structure.optionalMutexEnabled = true;
	}
	
	public static void lockRestore (StructureBase structure, boolean mutexEnabled) {
		if (mutexEnabled) {
			DataInternal.lockEnable(structure);
		} else {
			structure.optionalMutexEnabled = false;
		}
	}
	
	/**
	 * Same save, clear and restore sequence as lockDisable and lockRestore, wrapped around one
	 * action. The saved flag is written back after action.call() returns.
	 */
	public static void withoutLock (StructureBase structure, Action0 action) {
		boolean mutexEnabled = structure.optionalMutexEnabled;
		structure.optionalMutexEnabled = false;
		action.call();
		structure.optionalMutexEnabled = mutexEnabled;
	}
	
	public static void useUntypedList (ListBase listBase, UntypedList untypedList) {
		listBase.useUntypedList(untypedList);
	}
	
	public static BooleanArray structureHas (StructureBase structure) {
		return structure.structureHas();
	}
	
	public static StructureData structureData (StructureBase structure) {
		return structure.structureData();
	}
	
	public static void fixInferred (StructureBase structure) {
		structure.fixInferred();
	}
	
	public static StringMap getReferentialConstraintsIncludingNavigationKeyPaths (Property property) {
		// The cast requires the property to be a navigation property; both the getter and the
		// setter are reached only through it.
		NavigationProperty navigationProperty = Any_as_data_NavigationProperty.cast(property);
		return navigationProperty.getReferentialConstraintsIncludingNavigationKeyPaths();
	}
	
	public static void setReferentialConstraintsIncludingNavigationKeyPaths (
		Property property, StringMap referentialConstraintsIncludingNavigationKeyPaths) {
		NavigationProperty navigationProperty = Any_as_data_NavigationProperty.cast(property);
		navigationProperty.setReferentialConstraintsIncludingNavigationKeyPaths(referentialConstraintsIncludingNavigationKeyPaths);
	}
	
	public static DataValue defaultForProperty (Property property, boolean preferDefaultValue) {
		// The checks run in order. A removed property gets null, then an explicit default value
		// wins, then entity-typed properties get null, and a nullable property gets null unless
		// its type is a list.
		if (property.isRemoved()) {
			return null;
		}
		
		DataValue dataValue = property.getDefaultValue();
		if (dataValue != null) {
			return dataValue;
		}
		
		DataType propertyType = property.getType();
		if (propertyType.isEntity()) {
			return null;
		}
		
		if (property.isNullable() && !propertyType.isList()) {
			return null;
		}
		// Code reaching here has a property that is either non-nullable or a list. With
		// preferDefaultValue false a non-nullable property still gets null, so only nullable lists
		// fall through. For example, a nullable list gets an empty list either way, while a
		// non-nullable int gets IntValue.zero only when preferDefaultValue is true.
		if (!preferDefaultValue && !property.isNullable()) {
			return null;
		}
		
		return defaultForDataType(propertyType);
	}
	
	/**
	 * The one-argument form prefers type defaults, so a non-nullable, non-entity property without
	 * an explicit default gets its type's zero or empty value.
	 */
	public static DataValue defaultForProperty (Property property) {
		return defaultForProperty(property, true);
	}

	/**
	 * Gives each key property the entity has no value for its default value.
	 */
	public static void setDefaultKeys (EntityValue entity) {
		PropertyList keyProperties = entity.getEntityType().getKeyProperties();
		int keyCount = keyProperties.length();
		for (int keyIndex = 0; keyIndex < keyCount; keyIndex++) {
			Property keyProperty = keyProperties.get(keyIndex);
			if (!entity.hasDataValue(keyProperty)) {
				// This uses the one-argument defaultForProperty. A missing non-nullable key of a
				// basic type is therefore filled with its type default, while a nullable non-list
				// key or an entity-typed key is set to null explicitly.
				entity.setDataValue(keyProperty, defaultForProperty(keyProperty));
			}
		}
	}
	
	public static DataValue defaultForDataType (DataType dataType) {
		// Most scalar cases return static fields such as zero, empty or a DEFAULT constant.
		// Points, shapes, structured values and lists are new objects built on each call, so
		// changing one default does not alter another.
		switch (dataType.getCode()) {
			
			case DataType.CODE_UNKNOWN: {
				return null;
			}
			
			case DataType.STRING:
			case DataType.EDM_PRIMITIVE:
			{
				return StringValue.empty;
			}
			
			case DataType.BINARY: {
				return BinaryValue.empty;
			}
			
			case DataType.BOOLEAN: {
				return BooleanValue.of(false);
			}
			
			case DataType.CHAR: {
				return CharValue.of('\0');
			}
			
			case DataType.BYTE: {
				return ByteValue.zero;
			}
			
			case DataType.SHORT: {
				return ShortValue.zero;
			}
			
			case DataType.INT: {
				return IntValue.zero;
			}
			
			case DataType.LONG: {
				return LongValue.zero;
			}
			
			case DataType.INTEGER: {
				return IntegerValue.zero;
			}
			
			case DataType.DECIMAL: {
				return DecimalValue.zero;
			}
			
			case DataType.FLOAT: {
				return FloatValue.zero;
			}
			
			case DataType.DOUBLE: {
				return DoubleValue.zero;
			}
			
			case DataType.UNSIGNED_BYTE: {
				return UnsignedByte.of(0);
			}
			
			case DataType.UNSIGNED_SHORT: {
				return UnsignedShort.of(0);
			}
			
			case DataType.GUID_VALUE: {
				return GuidValue.DEFAULT_GUID_VALUE;
			}
			
			case DataType.LOCAL_DATE: {
				return LocalDate.DEFAULT_LOCAL_DATE;
			}
			
			case DataType.LOCAL_TIME: {
				return LocalTime.DEFAULT_LOCAL_TIME;
			}
			
			case DataType.LOCAL_DATE_TIME: {
				return LocalDateTime.DEFAULT_LOCAL_DATE_TIME;
			}
			
			case DataType.GLOBAL_DATE_TIME: {
				return GlobalDateTime.DEFAULT_GLOBAL_DATE_TIME;
			}
			
			case DataType.DAY_TIME_DURATION: {
				return DayTimeDuration.DEFAULT_DAY_TIME_DURATION;
			}
			
			case DataType.YEAR_MONTH_DURATION: {
				return YearMonthDuration.DEFAULT_YEAR_MONTH_DURATION;
			}
			
			// Geography values default to SRS 4326 (WGS 84)
			case DataType.GEOGRAPHY_VALUE:
			case DataType.GEOGRAPHY_POINT: {
				GeographyPoint point = GeographyPoint.withXY(0, 0);
				point.setSrsCode(4326);
				return point;
			}
			case DataType.GEOGRAPHY_LINE_STRING: {
				return DataInternal.newGeographyLineString(
					4326,
					LineStringCoordinates.empty);
			}
			case DataType.GEOGRAPHY_POLYGON: {
				return DataInternal.newGeographyPolygon(
					4326,
					PolygonCoordinates.empty);
			}
			case DataType.GEOGRAPHY_MULTI_POINT: {
				return DataInternal.newGeographyMultiPoint(
					4326,
					MultiPointCoordinates.empty);
			}
			case DataType.GEOGRAPHY_MULTI_LINE_STRING: {
				return DataInternal.newGeographyMultiLineString(
					4326,
					MultiLineStringCoordinates.empty);
			}
			case DataType.GEOGRAPHY_MULTI_POLYGON: {
				return DataInternal.newGeographyMultiPolygon(
					4326,
					MultiPolygonCoordinates.empty);
			}
			case DataType.GEOGRAPHY_COLLECTION: {
				return DataInternal.newGeographyCollection(
					GeographyValueList.empty,
					4326);
			}
			
			// Geometry values default to SRS 0
			case DataType.GEOMETRY_VALUE:
			case DataType.GEOMETRY_POINT: {
				GeometryPoint point = GeometryPoint.withXY(0, 0);
				point.setSrsCode(0);
				return point;
			}
			case DataType.GEOMETRY_MULTI_POINT: {
				return DataInternal.newGeometryMultiPoint(
					0,
					MultiPointCoordinates.empty);
			}
			case DataType.GEOMETRY_LINE_STRING: {
				return DataInternal.newGeometryLineString(
					0,
					LineStringCoordinates.empty);
			}
			case DataType.GEOMETRY_MULTI_LINE_STRING: {
				return DataInternal.newGeometryMultiLineString(
					0,
					MultiLineStringCoordinates.empty);
			}
			case DataType.GEOMETRY_POLYGON: {
				return DataInternal.newGeometryPolygon(
					0,
					PolygonCoordinates.empty);
			}
			case DataType.GEOMETRY_MULTI_POLYGON: {
				return DataInternal.newGeometryMultiPolygon(
					0,
					MultiPolygonCoordinates.empty);
			}
			case DataType.GEOMETRY_COLLECTION: {
				return DataInternal.newGeometryCollection(
					GeometryValueList.empty,
					0);
			}
			
			case DataType.COMPLEX_VALUE: {
				ComplexType complexType = Any_as_data_ComplexType.cast(dataType);
				return ComplexValue.ofType(complexType);
			}
			
			case DataType.ENTITY_VALUE: {
				EntityType entityType = Any_as_data_EntityType.cast(dataType);
				return EntityValue.ofType(entityType);
			}
			
			case DataType.ENUM_VALUE: {
				EnumType enumType = Any_as_data_EnumType.cast(dataType);
				EnumValueList memberList = enumType.getMemberList();
				// An enum type's default is its first member. An enum with no members has no
				// default and throws UndefinedException.
				if (memberList.length() != 0) {
					return memberList.get(0);
				} else {
					throw UndefinedException.withMessage("Enum type '"
						+ enumType.getQualifiedName() + "' has no members!");
				}
			}
			
			// Each list default is a new empty list tagged with the requested list type, so the
			// value reports the same type the caller asked for.
			case DataType.DATA_VALUE_LIST: {
				return new DataValueList().withType(dataType);
			}
			
			case DataType.COMPLEX_VALUE_LIST: {
				return new ComplexValueList().withType(dataType);
			}
			
			case DataType.ENTITY_VALUE_LIST: {
				return new EntityValueList().withType(dataType);
			}
			
			case DataType.PATH:
			case DataType.PATH_EXPRESSION:
			case DataType.ANNOTATION_PATH:
			case DataType.STRUCTURAL_PATH:
			case DataType.NAVIGATION_PATH:
			case DataType.DYNAMIC_PATH: {
				// All path kinds share one builder. The type code is passed through, so the empty
				// path keeps its specific kind.
				return DataPath.withSegments(dataType.getCode(), StringList.empty);
			}
			
			// Any code not listed above, for example BYTE_STREAM or PROPERTY_PATH, has no default
			// and throws.
			default: {
				throw UndefinedException.withMessage("No default value for type '"
					+ ObjectFunction.toString(dataType) + "'.");
			}
		}
	}
	
	private static GeographyMultiPoint newGeographyMultiPoint (
		int srsCode,
		MultiPointCoordinates coordinates) {
		GeographyMultiPoint x = new GeographyMultiPoint();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeographyLineString newGeographyLineString (
		int srsCode,
		LineStringCoordinates coordinates) {
		GeographyLineString x = new GeographyLineString();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeographyPolygon newGeographyPolygon (
		int srsCode,
		PolygonCoordinates coordinates) {
		GeographyPolygon x = new GeographyPolygon();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeographyMultiLineString newGeographyMultiLineString (
		int srsCode,
		MultiLineStringCoordinates coordinates) {
		GeographyMultiLineString x = new GeographyMultiLineString();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeographyMultiPolygon newGeographyMultiPolygon (
		int srsCode,
		MultiPolygonCoordinates coordinates) {
		GeographyMultiPolygon x = new GeographyMultiPolygon();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	/**
	 * Unlike the other builders, the two collection builders take the member list first and the
	 * SRS code second.
	 */
	private static GeographyCollection newGeographyCollection (
		GeographyValueList geographies,
		int srsCode) {
		GeographyCollection x = new GeographyCollection();
		x.setGeographies(geographies);
		x.setSrsCode(srsCode);
		return x;
	}
	
	private static GeometryMultiPoint newGeometryMultiPoint (
		int srsCode,
		MultiPointCoordinates coordinates) {
		GeometryMultiPoint x = new GeometryMultiPoint();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeometryLineString newGeometryLineString (
		int srsCode,
		LineStringCoordinates coordinates) {
		GeometryLineString x = new GeometryLineString();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeometryPolygon newGeometryPolygon (
		int srsCode,
		PolygonCoordinates coordinates) {
		GeometryPolygon x = new GeometryPolygon();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeometryMultiLineString newGeometryMultiLineString (
		int srsCode,
		MultiLineStringCoordinates coordinates) {
		GeometryMultiLineString x = new GeometryMultiLineString();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeometryMultiPolygon newGeometryMultiPolygon (
		int srsCode,
		MultiPolygonCoordinates coordinates) {
		GeometryMultiPolygon x = new GeometryMultiPolygon();
		x.setSrsCode(srsCode);
		x.setCoordinates(coordinates);
		return x;
	}
	
	private static GeometryCollection newGeometryCollection (
		GeometryValueList geometries,
		int srsCode) {
		GeometryCollection x = new GeometryCollection();
		x.setGeometries(geometries);
		x.setSrsCode(srsCode);
		return x;
	}
	
	public static boolean offlineDeepCreate (EntityValue entityValue) {
		return entityValue.getOfflineDeepCreate();
	}
	
	/**
	 * Builds a weak ETag of the form W/"..." around the upper-cased toString32 text of a random
	 * GUID. The result passes checkETag.
	 */
	public static String generateETag () {
		return "W/\"" + StringFunction.toUpperCase(GuidValue.random().toString32()) + "\"";
	}
	
	/**
	 * Returns false as soon as an item does not map to a property, or maps to a property with id 0
	 * or more whose type is mutable. Properties with negative ids never block, and an empty list
	 * returns true.
	 */
	public static boolean canDeferSnapshot (SelectItemList selectItems) {
		int n = selectItems.length();
		for (int i = 0; i < n; ++i) {
			SelectItem item = selectItems.get(i);
			Property property = item.toProperty();
			if (property == null) {
				return false;
			}
			boolean mutableAndDeclared = property.getType().isMutable() && property.getId() >= 0;
			if (mutableAndDeclared) {
				return false;
			}
		}
		return true;
	}
	
	public static void setOfflineState (EntityValue entity, int state){
		entity.setOfflineState(state);
	}
	
	/**
	 * A QueryResult is returned unchanged; anything else is cast to a nullable DataValue and
	 * wrapped together with the query.
	 */
	public static QueryResult queryResult (DataQuery query, Object list) {
		if (list instanceof QueryResult) {
			return (QueryResult) list;
		} else {
			return new QueryResult(query, Any_asNullable_data_DataValue.cast(list));
		}
	}
	
	/**
	 * For a list, the item type is named with the Edm prefix forced on and no hash, and the hash
	 * goes only on the outer name. A list of INT with addHashPrefix true gives
	 * "#Collection(Edm.Int32)".
	 */
	public static String odataTypeName (DataType type, int odataVersion, boolean addEdmPrimitivePrefix, boolean addHashPrefix) {
		
		if(type.isList()){
			DataType itemType = type.getItemType();
			String itemTypeName = odataTypeName(itemType, odataVersion, true, false);
			return optionalHash("Collection(" + itemTypeName + ")", addHashPrefix);
		}
		
		String effectiveTypeName;
		
		// Versions of 400 and above select the V4 names for local dates, times and day-time
		// durations. Below that, LOCAL_DATE and LOCAL_DATE_TIME both become DateTime, and
		// LOCAL_TIME and DAY_TIME_DURATION both become Time.
		boolean isODataV4 = odataVersion >= 400;
		
		// Simple types switch on -1, which matches no case, so they always fall to default and
		// keep their own name.
		switch (type instanceof SimpleType ? -1 : type.getCode()) {
			case DataType.STRING:
			case DataType.CHAR:			effectiveTypeName = "String"; break;
			case DataType.BOOLEAN:			effectiveTypeName = "Boolean"; break;
			case DataType.BYTE:			effectiveTypeName = "SByte"; break;
			case DataType.UNSIGNED_BYTE:		effectiveTypeName = "Byte"; break;
			case DataType.PATH_EXPRESSION:		effectiveTypeName = "Path"; break;
			case DataType.STRUCTURAL_PATH:		effectiveTypeName = "PropertyPath"; break;
			case DataType.NAVIGATION_PATH:		effectiveTypeName = "NavigationPropertyPath"; break;
			case DataType.ANNOTATION_PATH:		effectiveTypeName = "AnnotationPath"; break;
			case DataType.PROPERTY_PATH:		effectiveTypeName = "AnyPropertyPath"; break;
			case DataType.SHORT:			effectiveTypeName = "Int16"; break;
			case DataType.INT:			effectiveTypeName = "Int32"; break;
			case DataType.LONG:			effectiveTypeName = "Int64"; break;
			case DataType.INTEGER:			effectiveTypeName = "Decimal"; break;
			case DataType.GUID_VALUE:		effectiveTypeName = "Guid"; break;
			case DataType.LOCAL_DATE_TIME:		effectiveTypeName = isODataV4  ? "DateTimeOffset"  : "DateTime"; break;
			case DataType.LOCAL_DATE:		effectiveTypeName = isODataV4 ? "Date"  : "DateTime"; break;
			case DataType.LOCAL_TIME:		effectiveTypeName = isODataV4 ? "TimeOfDay" : "Time"; break;
			case DataType.DAY_TIME_DURATION:		effectiveTypeName = isODataV4 ? "Duration"  : "Time"; break;
			case DataType.GLOBAL_DATE_TIME:		effectiveTypeName = "DateTimeOffset"; break;
			case DataType.DECIMAL:		effectiveTypeName = "Decimal"; break;
			case DataType.FLOAT:		effectiveTypeName = "Single"; break;
			case DataType.DOUBLE:		effectiveTypeName = "Double"; break;
			case DataType.GEOGRAPHY_VALUE:		effectiveTypeName = "Geography"; break;
			case DataType.GEOMETRY_VALUE:		effectiveTypeName = "Geometry"; break;
			case DataType.BINARY:			effectiveTypeName = "Binary"; break;
			case DataType.BYTE_STREAM:		effectiveTypeName = "Stream"; break;
			default: 		effectiveTypeName = type.getName(); break;
		}
		
		// The Edm prefix is added only when requested and the type is basic, a path or a stream
		// and is not derived. For example, INT with addEdmPrimitivePrefix true becomes
		// "Edm.Int32", while a complex type keeps its bare name.
		effectiveTypeName = optionalEdm(
			effectiveTypeName,
			(addEdmPrimitivePrefix && (type.isBasic() || type.isPath() || type.isStream()) && ! type.isDerived())
			);
		effectiveTypeName = optionalHash(effectiveTypeName, addHashPrefix);
		
		return effectiveTypeName;
		
	}
	
	private static String optionalEdm (String value, boolean addEdmPrefix) {
		return addEdmPrefix ? "Edm." + value : value;
	}
	
	private static String optionalHash (String value, boolean addHashPrefix) {
		return addHashPrefix ? "#" + value : value;
	}
	
}
