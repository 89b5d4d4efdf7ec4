/*
 * Converts between spatial DataValues and GeoJSON objects in both directions. Writing goes through
 * formatObject, which lets the recursive formatShape build the type and coordinates and then adds
 * the crs; the per-shape format helpers nest JSON arrays one level per coordinate type. Reading
 * goes through parseObject, which checks the "type" name against the expected DataType, builds the
 * matching value with parse helpers that mirror the format helpers, recurses for collections, and
 * finally applies the crs through parseCRS.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.GeographyCollection;
import com.sap.xscript.data.GeographyLineString;
import com.sap.xscript.data.GeographyMultiLineString;
import com.sap.xscript.data.GeographyMultiPoint;
import com.sap.xscript.data.GeographyMultiPolygon;
import com.sap.xscript.data.GeographyPoint;
import com.sap.xscript.data.GeographyPolygon;
import com.sap.xscript.data.GeographyValue;
import com.sap.xscript.data.GeographyValueList;
import com.sap.xscript.data.GeometryCollection;
import com.sap.xscript.data.GeometryLineString;
import com.sap.xscript.data.GeometryMultiLineString;
import com.sap.xscript.data.GeometryMultiPoint;
import com.sap.xscript.data.GeometryMultiPolygon;
import com.sap.xscript.data.GeometryPoint;
import com.sap.xscript.data.GeometryPolygon;
import com.sap.xscript.data.GeometryValue;
import com.sap.xscript.data.GeometryValueList;
import com.sap.xscript.data.GeospatialValue;
import com.sap.xscript.data.LineStringCoordinates;
import com.sap.xscript.data.MultiLineStringCoordinates;
import com.sap.xscript.data.MultiPointCoordinates;
import com.sap.xscript.data.MultiPolygonCoordinates;
import com.sap.xscript.data.PointCoordinates;
import com.sap.xscript.data.PolygonCoordinates;

/**
 * Geography and geometry values in OData JSON, which is GeoJSON: "type" first, then
 * "coordinates" (or "geometries" for a collection), then a "crs" of type "name" whose name is the
 * EPSG code, e.g. {"type":"Point","coordinates":[1,2],"crs":{"type":"name","properties":{"name":"EPSG:4326"}}}.
 * A coordinate array lists x (longitude) before y (latitude).
 */
public abstract class GeoJson {

	/**
	 * Formats a specific geography or geometry value (type codes 25 to 31 and 33 to 39); the
	 * "crs" is written on the outermost object only.
	 */
	public static JsonObject formatObject(DataValue value) {
		// Shape first, crs last: formatShape recurses into collection members without adding a
		// crs, so only the outer object carries one, and a non-spatial type has already thrown
		// before the GeospatialValue cast below.
		JsonObject result = GeoJson.formatShape(value);
		GeospatialValue geo = (GeospatialValue) value;
		JsonObject properties = new JsonObject();
		// An SRS code of 4326 produces the name "EPSG:4326"; parseCRS reads the same trailing
		// digits back.
		properties.setString("name", CharBuffer.join2("EPSG:", IntFunction.toString(geo.getSrsCode())));
		JsonObject crs = new JsonObject();
		crs.setString("type", "name");
		crs.setObject("properties", properties);
		result.setObject("crs", crs);
		return result;
	}

	/**
	 * Builds "type" plus "coordinates" (or "geometries") with no crs. Geography and geometry
	 * variants write identical JSON, so the family is not recorded; parseObject recovers it from
	 * the type the caller expects.
	 */
	private static JsonObject formatShape(DataValue value) {
		DataType type = value.getDataType();
		JsonObject result = new JsonObject();
		switch (type.getCode()) {
		case DataType.GEOGRAPHY_POINT:
			result.setString("type", "Point");
			result.setArray("coordinates", GeoJson.formatPoint(((GeographyPoint) value).getCoordinates()));
			break;
		case DataType.GEOMETRY_POINT:
			result.setString("type", "Point");
			result.setArray("coordinates", GeoJson.formatPoint(((GeometryPoint) value).getCoordinates()));
			break;
		case DataType.GEOGRAPHY_MULTI_POINT:
			result.setString("type", "MultiPoint");
			result.setArray("coordinates", GeoJson.formatMultiPoint(((GeographyMultiPoint) value).getCoordinates()));
			break;
		case DataType.GEOMETRY_MULTI_POINT:
			result.setString("type", "MultiPoint");
			result.setArray("coordinates", GeoJson.formatMultiPoint(((GeometryMultiPoint) value).getCoordinates()));
			break;
		case DataType.GEOGRAPHY_LINE_STRING:
			result.setString("type", "LineString");
			result.setArray("coordinates", GeoJson.formatLineString(((GeographyLineString) value).getCoordinates()));
			break;
		case DataType.GEOMETRY_LINE_STRING:
			result.setString("type", "LineString");
			result.setArray("coordinates", GeoJson.formatLineString(((GeometryLineString) value).getCoordinates()));
			break;
		case DataType.GEOGRAPHY_MULTI_LINE_STRING:
			result.setString("type", "MultiLineString");
			result.setArray("coordinates", GeoJson.formatMultiLineString(((GeographyMultiLineString) value).getCoordinates()));
			break;
		case DataType.GEOMETRY_MULTI_LINE_STRING:
			result.setString("type", "MultiLineString");
			result.setArray("coordinates", GeoJson.formatMultiLineString(((GeometryMultiLineString) value).getCoordinates()));
			break;
		case DataType.GEOGRAPHY_POLYGON:
			result.setString("type", "Polygon");
			result.setArray("coordinates", GeoJson.formatPolygon(((GeographyPolygon) value).getCoordinates()));
			break;
		case DataType.GEOMETRY_POLYGON:
			result.setString("type", "Polygon");
			result.setArray("coordinates", GeoJson.formatPolygon(((GeometryPolygon) value).getCoordinates()));
			break;
		case DataType.GEOGRAPHY_MULTI_POLYGON:
			result.setString("type", "MultiPolygon");
			result.setArray("coordinates", GeoJson.formatMultiPolygon(((GeographyMultiPolygon) value).getCoordinates()));
			break;
		case DataType.GEOMETRY_MULTI_POLYGON:
			result.setString("type", "MultiPolygon");
			result.setArray("coordinates", GeoJson.formatMultiPolygon(((GeometryMultiPolygon) value).getCoordinates()));
			break;
		// Members go through formatShape rather than formatObject, so a nested member never gets
		// its own crs object.
		case DataType.GEOGRAPHY_COLLECTION: {
			GeographyValueList members = ((GeographyCollection) value).getGeographies();
			JsonArray geometries = new JsonArray(members.length());
			for (int i = 0; i < members.length(); i++) {
				geometries.add(GeoJson.formatShape(members.get(i)));
			}
			result.setString("type", "GeometryCollection");
			result.setArray("geometries", geometries);
			break;
		}
		case DataType.GEOMETRY_COLLECTION: {
			GeometryValueList members = ((GeometryCollection) value).getGeometries();
			JsonArray geometries = new JsonArray(members.length());
			for (int i = 0; i < members.length(); i++) {
				geometries.add(GeoJson.formatShape(members.get(i)));
			}
			result.setString("type", "GeometryCollection");
			result.setArray("geometries", geometries);
			break;
		}
		default:
			// The message names formatObject because formatShape is private and reached only from
			// it; a collection member of an unexpected type fails here the same way.
			throw JsonException.withMessage(CharBuffer.join2("GeoJson.formatObject: unexpected type = ", type.getName()));
		}
		return result;
	}

	/**
	 * Writes one position as a flat array of doubles in stored order; the length comes from the
	 * coordinates themselves, so any extra ordinate is written too.
	 */
	private static JsonArray formatPoint(PointCoordinates value) {
		int n = value.length();
		JsonArray result = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			result.add(JsonValue.fromDouble(value.get(i)));
		}
		return result;
	}

	/**
	 * Nesting depth grows by one array per level: a MultiPoint is an array of positions, e.g.
	 * [[1,2],[3,4]].
	 */
	private static JsonArray formatMultiPoint(MultiPointCoordinates value) {
		int n = value.length();
		JsonArray result = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.formatPoint(value.get(i)));
		}
		return result;
	}

	/**
	 * A LineString has the same shape as a MultiPoint, an array of positions; only the outer
	 * "type" name tells them apart.
	 */
	private static JsonArray formatLineString(LineStringCoordinates value) {
		int n = value.length();
		JsonArray result = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.formatPoint(value.get(i)));
		}
		return result;
	}

	/**
	 * An array of line strings, so three levels deep, e.g. [[[1,2],[3,4]]].
	 */
	private static JsonArray formatMultiLineString(MultiLineStringCoordinates value) {
		int n = value.length();
		JsonArray result = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.formatLineString(value.get(i)));
		}
		return result;
	}

	/**
	 * A Polygon is an array of rings, each written by formatLineString, so it nests exactly like a
	 * MultiLineString.
	 */
	private static JsonArray formatPolygon(PolygonCoordinates value) {
		int n = value.length();
		JsonArray result = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.formatLineString(value.get(i)));
		}
		return result;
	}

	/**
	 * Four levels deep: an array of polygons, each an array of rings of positions.
	 */
	private static JsonArray formatMultiPolygon(MultiPolygonCoordinates value) {
		int n = value.length();
		JsonArray result = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.formatPolygon(value.get(i)));
		}
		return result;
	}

	/**
	 * Reads a GeoJSON object as a value of the given type. The object's "type" must name the same
	 * shape, except that the generic geography (24) and geometry (32) types accept any shape of
	 * their family. A "crs" name ending in digits sets the SRS code; without one the value keeps
	 * its default.
	 */
	public static DataValue parseObject(JsonObject object, DataType type) {
		// The "type" name is read first because it decides which coordinate reader runs.
		String kind = object.getString("type");
		// Maps the GeoJSON name to a geography code from 25 to 31; an unknown name gives 0, which
		// the check below rejects.
		int shape = StringOperator.equal(kind, "Point") ? 25
			: StringOperator.equal(kind, "MultiPoint") ? 26
			: StringOperator.equal(kind, "LineString") ? 27
			: StringOperator.equal(kind, "MultiLineString") ? 28
			: StringOperator.equal(kind, "Polygon") ? 29
			: StringOperator.equal(kind, "MultiPolygon") ? 30
			: StringOperator.equal(kind, "GeometryCollection") ? 31 : 0;
		int code = type.getCode();
		// Geometry codes sit 8 above their geography twins, so "Polygon" read for a geometry type
		// gives 29 + 8 = 37; a type in neither family also yields 0.
		int found = shape == 0 ? 0 : type.isGeometry() ? shape + 8 : type.isGeography() ? shape : 0;
		// Rejects an unknown name, a type outside both families, or a mismatch with a concrete
		// expected type. Example: expecting 25 and reading "LineString" gives 27, which throws;
		// expecting 24 and reading "Polygon" gives 29, which passes.
		if (found == 0 || (found != code && code != 24 && code != 32)) {
			throw JsonException.withMessage(CharBuffer.join4("GeoJson.parseObject: expected type = ", type.getName(), ", found type = ", kind));
		}
		DataValue result;
		// Switches on found rather than code, so a generic expected type still yields the concrete
		// shape named in the JSON.
		switch (found) {
		case DataType.GEOGRAPHY_POINT: {
			GeographyPoint value = new GeographyPoint();
			value.setCoordinates(GeoJson.parsePoint(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOMETRY_POINT: {
			GeometryPoint value = new GeometryPoint();
			value.setCoordinates(GeoJson.parsePoint(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOGRAPHY_MULTI_POINT: {
			GeographyMultiPoint value = new GeographyMultiPoint();
			value.setCoordinates(GeoJson.parseMultiPoint(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOMETRY_MULTI_POINT: {
			GeometryMultiPoint value = new GeometryMultiPoint();
			value.setCoordinates(GeoJson.parseMultiPoint(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOGRAPHY_LINE_STRING: {
			GeographyLineString value = new GeographyLineString();
			value.setCoordinates(GeoJson.parseLineString(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOMETRY_LINE_STRING: {
			GeometryLineString value = new GeometryLineString();
			value.setCoordinates(GeoJson.parseLineString(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOGRAPHY_MULTI_LINE_STRING: {
			GeographyMultiLineString value = new GeographyMultiLineString();
			value.setCoordinates(GeoJson.parseMultiLineString(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOMETRY_MULTI_LINE_STRING: {
			GeometryMultiLineString value = new GeometryMultiLineString();
			value.setCoordinates(GeoJson.parseMultiLineString(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOGRAPHY_POLYGON: {
			GeographyPolygon value = new GeographyPolygon();
			value.setCoordinates(GeoJson.parsePolygon(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOMETRY_POLYGON: {
			GeometryPolygon value = new GeometryPolygon();
			value.setCoordinates(GeoJson.parsePolygon(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOGRAPHY_MULTI_POLYGON: {
			GeographyMultiPolygon value = new GeographyMultiPolygon();
			value.setCoordinates(GeoJson.parseMultiPolygon(object.getArray("coordinates")));
			result = value;
			break;
		}
		case DataType.GEOMETRY_MULTI_POLYGON: {
			GeometryMultiPolygon value = new GeometryMultiPolygon();
			value.setCoordinates(GeoJson.parseMultiPolygon(object.getArray("coordinates")));
			result = value;
			break;
		}
		// Each member is parsed against the generic geography type, so members may be any
		// geography shape, nested collections included, and a member's own crs, if present, is
		// applied to that member.
		case DataType.GEOGRAPHY_COLLECTION: {
			JsonArray geometries = object.getArray("geometries");
			GeographyValueList members = new GeographyValueList(geometries.length());
			for (int i = 0; i < geometries.length(); i++) {
				members.add((GeographyValue) GeoJson.parseObject(geometries.getObject(i), BasicType.GEOGRAPHY_VALUE));
			}
			GeographyCollection value = new GeographyCollection();
			value.setGeographies(members);
			result = value;
			break;
		}
		// After the check above, the only shape left here is the geometry collection; members are
		// parsed against the generic geometry type, so they may be any geometry shape.
		default: {
			JsonArray geometries = object.getArray("geometries");
			GeometryValueList members = new GeometryValueList(geometries.length());
			for (int i = 0; i < geometries.length(); i++) {
				members.add((GeometryValue) GeoJson.parseObject(geometries.getObject(i), BasicType.GEOMETRY_VALUE));
			}
			GeometryCollection value = new GeometryCollection();
			value.setGeometries(members);
			result = value;
			break;
		}
		}
		// Runs after the value exists so parseCRS can set its SRS code; without a crs the value
		// keeps whatever SRS its constructor gave it.
		GeoJson.parseCRS(object, (GeospatialValue) result);
		return result;
	}

	/**
	 * Takes the trailing digits of the crs name, so "EPSG:4326" gives 4326.
	 */
	private static void parseCRS(JsonObject object, GeospatialValue value) {
		// A missing crs, properties object or name leaves the SRS untouched, but a name that is
		// present must end in digits.
		JsonObject crs = object.getNullableObject("crs");
		if (crs == null) {
			return;
		}
		JsonObject properties = crs.getNullableObject("properties");
		String name = properties == null ? null : properties.getNullableString("name");
		if (name == null) {
			return;
		}
		// Walks back over trailing digits: for "EPSG:4326" the loop stops at start = 5, leaving
		// "4326"; for "EPSG" start stays at the length because there are no digits.
		int start = name.length();
		while (start > 0 && CharFunction.isDigit(name.charAt(start - 1))) {
			start--;
		}
		// A name with no trailing digits gives null here, as does a null result from
		// SchemaFormat.parseInt, and both reach the throw below.
		Integer code = start == name.length() ? null : SchemaFormat.parseInt(StringFunction.substring(name, start));
		if (code == null) {
			throw JsonException.withMessage(CharBuffer.join2("Invalid crs name (cannot determine srsCode): ", name));
		}
		value.setSrsCode(code.intValue());
	}

	private static PointCoordinates parsePoint(JsonArray array) {
		int n = array.length();
		PointCoordinates result = new PointCoordinates(n);
		for (int i = 0; i < n; i++) {
			result.add(JsonValue.toDouble(array.get(i)));
		}
		return result;
	}

	/**
	 * The parse helpers mirror the format helpers level by level, each reading nested arrays
	 * through getArray and delegating the inner level.
	 */
	private static MultiPointCoordinates parseMultiPoint(JsonArray array) {
		int n = array.length();
		MultiPointCoordinates result = new MultiPointCoordinates(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.parsePoint(array.getArray(i)));
		}
		return result;
	}

	private static LineStringCoordinates parseLineString(JsonArray array) {
		int n = array.length();
		LineStringCoordinates result = new LineStringCoordinates(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.parsePoint(array.getArray(i)));
		}
		return result;
	}

	private static MultiLineStringCoordinates parseMultiLineString(JsonArray array) {
		int n = array.length();
		MultiLineStringCoordinates result = new MultiLineStringCoordinates(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.parseLineString(array.getArray(i)));
		}
		return result;
	}

	/**
	 * Each ring is read as a line string, matching formatPolygon.
	 */
	private static PolygonCoordinates parsePolygon(JsonArray array) {
		int n = array.length();
		PolygonCoordinates result = new PolygonCoordinates(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.parseLineString(array.getArray(i)));
		}
		return result;
	}

	private static MultiPolygonCoordinates parseMultiPolygon(JsonArray array) {
		int n = array.length();
		MultiPolygonCoordinates result = new MultiPolygonCoordinates(n);
		for (int i = 0; i < n; i++) {
			result.add(GeoJson.parsePolygon(array.getArray(i)));
		}
		return result;
	}
}
