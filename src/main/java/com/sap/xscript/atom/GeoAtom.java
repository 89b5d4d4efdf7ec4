/*
 * Converts geography and geometry data values to and from GML-style XML elements. format
 * dispatches on the value's type code to builders that nest g:-prefixed shape elements (Point,
 * LineString, Polygon, their multi forms and MultiGeometry) under a caller's element, writing
 * srsName only on the outermost shape and each position as two numbers. parse works the other way:
 * it takes the type from a type attribute or from the first child's tag, checks it against the
 * expected type, creates an empty value, and lets parseGeography or parseGeometry fill in
 * coordinates and SRS. Collection members are handled by recursing into format or parse, so
 * collections can nest.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;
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
import com.sap.xscript.data.LineStringCoordinates;
import com.sap.xscript.data.MultiLineStringCoordinates;
import com.sap.xscript.data.MultiPointCoordinates;
import com.sap.xscript.data.MultiPolygonCoordinates;
import com.sap.xscript.data.PointCoordinates;
import com.sap.xscript.data.PolygonCoordinates;
import com.sap.xscript.data.StringList;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlNode;
import com.sap.xscript.xml.XmlNodeList;

/**
 * All members are static; callers use format, parse and parseType directly, and the private
 * helpers share no state between calls.
 */
public abstract class GeoAtom
{
    /**
     * The mixed-case names are used for element lookups by getElement and findAll, where findAll
     * compares exactly; the _LC variants are compared with lowercased local names in parseType and
     * in the collection member checks, so those matches ignore case.
     */
    private static final String COORDINATES = "coordinates";
    private static final String GEOMETRY_MEMBER_LC = "geometrymember";
    private static final String GEOMETRY_MEMBERS_LC = "geometrymembers";
    private static final String LINE_STRING = "LineString";
    private static final String LINE_STRING_LC = "linestring";
    private static final String LINEAR_RING = "LinearRing";
    private static final String MULTI_CURVE = "MultiCurve";
    private static final String MULTI_CURVE_LC = "multicurve";
    private static final String MULTI_POINT = "MultiPoint";
    private static final String MULTI_POINT_LC = "multipoint";
    private static final String MULTI_SURFACE = "MultiSurface";
    private static final String MULTI_SURFACE_LC = "multisurface";
    private static final String MULTI_GEOMETRY = "MultiGeometry";
    private static final String MULTI_GEOMETRY_LC = "multigeometry";
    private static final String POINT = "Point";
    private static final String POINT_LC = "point";
    private static final String POLYGON = "Polygon";
    private static final String POLYGON_LC = "polygon";
    private static final String POS = "pos";
    private static final String POS_LIST = "posList";
    private static final String SRS_NAME = "srsName";

    /**
     * Only builds the exception, and every caller throws it; the message embeds the element's
     * string form so the fragment that failed can be seen.
     */
    private static AtomException cannotParse(final XmlElement element)
    {
        return AtomException.withMessage(CharBuffer.join2("Cannot parse coordinates from GML element: ", ObjectFunction.toString(element)));
    }

    /**
     * Depth-first, pre-order walk that appends element itself and then every descendant element
     * whose local name equals name exactly (case-sensitive), so results come in document order;
     * non-element children such as text are skipped.
     */
    private static void findAll(final XmlElement element, final String name, final XmlElementList list)
    {
        if (StringOperator.equal(element.getLocalName(), name))
        {
            list.add(element);
        }

        // Recursion into every child element means a match nested inside another match is listed
        // as well, after its ancestor.
        final XmlNodeList child_list = element.getChildNodes();
        final int child_count = child_list.length();
        for (int child_index = 0; child_index < child_count; child_index++)
        {
            final XmlNode child = child_list.get(child_index);
            if (child instanceof XmlElement)
            {
                final XmlElement childElement = (XmlElement)child;
                findAll(childElement, name, list);
            }
        }
    }

    /**
     * Same pre-order walk as findAll but stops at the first hit: element itself if it matches,
     * else the first matching descendant in document order, or null when there is none.
     */
    private static XmlElement findOne(final XmlElement element, final String name)
    {
        if (StringOperator.equal(element.getLocalName(), name))
        {
            return element;
        }

        final XmlNodeList child_list = element.getChildNodes();
        final int child_count = child_list.length();
        for (int child_index = 0; child_index < child_count; child_index++)
        {
            final XmlNode child = child_list.get(child_index);
            if (child instanceof XmlElement)
            {
                final XmlElement childElement = (XmlElement)child;
                final XmlElement found = findOne(childElement, name);
                if (found != null)
                {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Appends one GML element for value to geo. The type is tried as geography first, then as
     * geometry; a type of either kind whose code has no case here, such as a generic kind code,
     * falls through both switches to the UsageException. Top-level shapes pass isNested false so
     * they carry their own srsName attribute.
     */
    public static void format(final XmlElement geo, final DataValue value)
    {
        final DataType type = value.getDataType();
        final int tc = type.getCode();

        if (type.isGeography())
        {
            switch (tc)
            {
                case DataType.GEOGRAPHY_POINT:
                    {
                        GeographyPoint g = Any_as_data_GeographyPoint.cast(value);
                        formatPoint(geo, g.getCoordinates(), g.getSrsCode(), g.getSrsName(), false);
                        return;
                    }

                case DataType.GEOGRAPHY_MULTI_POINT:
                    {
                        GeographyMultiPoint multiPoint = Any_as_data_GeographyMultiPoint.cast(value);
                        formatMultiPoint(geo, multiPoint.getCoordinates(), multiPoint.getSrsCode(), multiPoint.getSrsName(), false);
                        return;
                    }

                case DataType.GEOGRAPHY_LINE_STRING:
                    {
                        GeographyLineString lineString = Any_as_data_GeographyLineString.cast(value);
                        formatLineString(geo, lineString.getCoordinates(), lineString.getSrsCode(), lineString.getSrsName(), false);
                        return;
                    }

                case DataType.GEOGRAPHY_MULTI_LINE_STRING:
                    {
                        GeographyMultiLineString multiLineString = Any_as_data_GeographyMultiLineString.cast(value);
                        formatMultiLineString(geo, multiLineString.getCoordinates(), multiLineString.getSrsCode(), multiLineString.getSrsName(), false);
                        return;
                    }

                case DataType.GEOGRAPHY_POLYGON:
                    {
                        GeographyPolygon polygon = Any_as_data_GeographyPolygon.cast(value);
                        formatPolygon(geo, polygon.getCoordinates(), polygon.getSrsCode(), polygon.getSrsName(), false);
                        return;
                    }

                case DataType.GEOGRAPHY_MULTI_POLYGON:
                    {
                        GeographyMultiPolygon multiPolygon = Any_as_data_GeographyMultiPolygon.cast(value);
                        formatMultiPolygon(geo, multiPolygon.getCoordinates(), multiPolygon.getSrsCode(), multiPolygon.getSrsName(), false);
                        return;
                    }

                case DataType.GEOGRAPHY_COLLECTION:
                    {
                        GeographyCollection collection = Any_as_data_GeographyCollection.cast(value);
                        formatMultiGeography(geo, collection.getGeographies());
                        // For collections srsName is added to geo, the caller's element, not to
                        // g:MultiGeometry; parseSRS(geo, gc) in parseGeography reads it back from
                        // that same outer element. Each member was formatted as a top-level value
                        // and so carries its own srsName too.
                        geo.addAttribute("g:srsName", formatSRS(collection.getSrsCode(), collection.getSrsName()));
                        return;
                    }
            }
        }

        if (type.isGeometry())
        {
            switch (tc)
            {
                case DataType.GEOMETRY_POINT:
                    {
                        GeometryPoint point = Any_as_data_GeometryPoint.cast(value);
                        formatPoint(geo, point.getCoordinates(), point.getSrsCode(), point.getSrsName(), false);
                        return;
                    }

                case DataType.GEOMETRY_MULTI_POINT:
                    {
                        GeometryMultiPoint multiPoint = Any_as_data_GeometryMultiPoint.cast(value);
                        formatMultiPoint(geo, multiPoint.getCoordinates(), multiPoint.getSrsCode(), multiPoint.getSrsName(), false);
                        return;
                    }

                case DataType.GEOMETRY_LINE_STRING:
                    {
                        GeometryLineString lineString = Any_as_data_GeometryLineString.cast(value);
                        formatLineString(geo, lineString.getCoordinates(), lineString.getSrsCode(), lineString.getSrsName(), false);
                        return;
                    }

                case DataType.GEOMETRY_MULTI_LINE_STRING:
                    {
                        GeometryMultiLineString multiLineString = Any_as_data_GeometryMultiLineString.cast(value);
                        formatMultiLineString(geo, multiLineString.getCoordinates(), multiLineString.getSrsCode(), multiLineString.getSrsName(), false);
                        return;
                    }

                case DataType.GEOMETRY_POLYGON:
                    {
                        GeometryPolygon polygon = Any_as_data_GeometryPolygon.cast(value);
                        formatPolygon(geo, polygon.getCoordinates(), polygon.getSrsCode(), polygon.getSrsName(), false);
                        return;
                    }

                case DataType.GEOMETRY_MULTI_POLYGON:
                    {
                        GeometryMultiPolygon multiPolygon = Any_as_data_GeometryMultiPolygon.cast(value);
                        formatMultiPolygon(geo, multiPolygon.getCoordinates(), multiPolygon.getSrsCode(), multiPolygon.getSrsName(), false);
                        return;
                    }

                case DataType.GEOMETRY_COLLECTION:
                    {
                        GeometryCollection collection = Any_as_data_GeometryCollection.cast(value);
                        formatMultiGeometry(geo, collection.getGeometries());
                        geo.addAttribute("g:srsName", formatSRS(collection.getSrsCode(), collection.getSrsName()));
                        return;
                    }
            }
        }

        // Reached for any value that is neither geography nor geometry, and for codes with no case
        // above.
        throw UsageException.withMessage(CharBuffer.join2("GeoAtom.format: unexpected type = ", type.getName()));
    }

    /**
     * Writes g:LineString with all of its points in a single g:posList; when nested in a multi
     * shape the srsName is left to the enclosing element.
     */
    private static void formatLineString(final XmlElement geo, final LineStringCoordinates value, final int srsCode, final String srsName, final boolean isNested)
    {
        final XmlElement lineString = XmlElement.withName("g:LineString");
        if (!isNested)
        {
            lineString.addAttribute("g:srsName", formatSRS(srsCode, srsName));
        }

        final XmlElement posList = formatPosListLineString(value, srsCode);
        lineString.addElement(posList);

        geo.addElement(lineString);
    }

    /**
     * Each member is formatted by a recursive call to format into one shared g:geometryMembers
     * element, so members keep their own srsName, and a nested collection adds its srsName to this
     * g:geometryMembers element. An empty list still yields an empty g:geometryMembers inside
     * g:MultiGeometry.
     */
    private static void formatMultiGeography(final XmlElement geo, final GeographyValueList value)
    {
        final XmlElement multiGeography = XmlElement.withName("g:MultiGeometry");
        final XmlElement geometryMembers = XmlElement.withName("g:geometryMembers");

        final int gv_count = value.length();
        for (int gv_index = 0; gv_index < gv_count; gv_index++)
        {
            final GeographyValue gv = value.get(gv_index);
            format(geometryMembers, gv);
        }

        multiGeography.addElement(geometryMembers);
        geo.addElement(multiGeography);
    }

    /**
     * Geometry counterpart of formatMultiGeography with the same element layout and recursion.
     */
    private static void formatMultiGeometry(final XmlElement geo, final GeometryValueList value)
    {
        final XmlElement multiGeometry = XmlElement.withName("g:MultiGeometry");
        final XmlElement geometryMembers = XmlElement.withName("g:geometryMembers");

        final int gv_count = value.length();
        for (int gv_index = 0; gv_index < gv_count; gv_index++)
        {
            final GeometryValue gv = value.get(gv_index);
            format(geometryMembers, gv);
        }

        multiGeometry.addElement(geometryMembers);
        geo.addElement(multiGeometry);
    }

    /**
     * Writes g:MultiCurve holding g:curveMembers with one g:LineString per member; members get
     * isNested true so only g:MultiCurve carries srsName. parseMultiLineString reads this back by
     * collecting every LineString under the MultiCurve.
     */
    private static void formatMultiLineString(final XmlElement geo, final MultiLineStringCoordinates value, final int srsCode, final String srsName, final boolean isNested)
    {
        final XmlElement multiCurve = XmlElement.withName("g:MultiCurve");
        if (!isNested)
        {
            multiCurve.addAttribute("g:srsName", formatSRS(srsCode, srsName));
        }
        final XmlElement curveMembers = XmlElement.withName("g:curveMembers");

        final int curve_count = value.length();
        for (int curve_index = 0; curve_index < curve_count; curve_index++)
        {
            final LineStringCoordinates curve = value.get(curve_index);
            formatLineString(curveMembers, curve, srsCode, srsName, true);
        }

        multiCurve.addElement(curveMembers);

        geo.addElement(multiCurve);
    }

    /**
     * Writes each point as its own g:Point with a g:pos under g:pointMembers; parseMultiPoint does
     * not need the g:Point wrappers, since every two-token g:pos becomes one point.
     */
    private static void formatMultiPoint(final XmlElement geo, final MultiPointCoordinates value, final int srsCode, final String srsName, final boolean isNested)
    {
        final XmlElement multiPoint = XmlElement.withName("g:MultiPoint");
        if (!isNested)
        {
            multiPoint.addAttribute("g:srsName", formatSRS(srsCode, srsName));
        }
        final XmlElement pointMembers = XmlElement.withName("g:pointMembers");

        final int pc_count = value.length();
        for (int pc_index = 0; pc_index < pc_count; pc_index++)
        {
            final PointCoordinates pc = value.get(pc_index);
            formatPoint(pointMembers, pc, srsCode, srsName, true);
        }

        multiPoint.addElement(pointMembers);

        geo.addElement(multiPoint);
    }

    /**
     * Writes g:MultiSurface holding g:surfaceMembers with one g:Polygon per member, each without
     * srsName because isNested is true.
     */
    private static void formatMultiPolygon(final XmlElement geo, final MultiPolygonCoordinates value, final int srsCode, final String srsName, final boolean isNested)
    {
        final XmlElement multiSurface = XmlElement.withName("g:MultiSurface");
        if (!isNested)
        {
            multiSurface.addAttribute("g:srsName", formatSRS(srsCode, srsName));
        }
        final XmlElement surfaceMembers = XmlElement.withName("g:surfaceMembers");

        final int polygon_count = value.length();
        for (int polygon_index = 0; polygon_index < polygon_count; polygon_index++)
        {
            final PolygonCoordinates polygon = value.get(polygon_index);
            formatPolygon(surfaceMembers, polygon, srsCode, srsName, true);
        }

        multiSurface.addElement(surfaceMembers);

        geo.addElement(multiSurface);
    }

    /**
     * g:Point holds a single g:pos with two numbers, which is exactly what parsePoint requires
     * when reading it back.
     */
    private static void formatPoint(final XmlElement geo, final PointCoordinates value, final int srsCode, final String srsName, final boolean isNested)
    {
        final XmlElement point = XmlElement.withName("g:Point");
        if (!isNested)
        {
            point.addAttribute("g:srsName", formatSRS(srsCode, srsName));
        }

        final XmlElement pos = formatPos(value, srsCode);
        point.addElement(pos);

        geo.addElement(point);
    }

    /**
     * The first ring becomes the exterior; every later ring goes into one shared g:interior, each
     * as a g:LinearRing with a g:posList. Example: 3 rings give g:exterior with ring 0 and one
     * g:interior with rings 1 and 2; zero rings give an empty g:Polygon.
     */
    private static void formatPolygon(final XmlElement geo, final PolygonCoordinates value, final int srsCode, final String srsName, final boolean isNested)
    {
        final XmlElement polygon = XmlElement.withName("g:Polygon");
        if (!isNested)
        {
            polygon.addAttribute("g:srsName", formatSRS(srsCode, srsName));
        }

        final int count = value.length();
        if (count >= 1)
        {
            LineStringCoordinates lsc = value.get(0);
            final XmlElement exterior = XmlElement.withName("g:exterior");
            {
                final XmlElement linearRing = XmlElement.withName("g:LinearRing");
                {
                    final XmlElement posList = formatPosListLineString(lsc, srsCode);
                    linearRing.addElement(posList);
                }
                exterior.addElement(linearRing);
            }
            polygon.addElement(exterior);
        }
        // One g:interior holds all holes; parsePolygon collects LinearRing elements at any depth
        // in document order, so the exterior written first comes back as ring 0.
        if (count >= 2)
        {
            final XmlElement interior = XmlElement.withName("g:interior");
            for (int index = 1; index < count; index++)
            {
                LineStringCoordinates interiorLsc = value.get(index);
                final XmlElement interiorRing = XmlElement.withName("g:LinearRing");
                {
                    final XmlElement interiorPosList = formatPosListLineString(interiorLsc, srsCode);
                    interiorRing.addElement(interiorPosList);
                }
                interior.addElement(interiorRing);
            }
            polygon.addElement(interior);
        }

        geo.addElement(polygon);
    }

    /**
     * The single position is written as text of g:pos using the same two-number form as the
     * posList entries.
     */
    private static XmlElement formatPos(final PointCoordinates pc, final int srsCode)
    {
        final String posText = formatPosText(pc, srsCode);
        return XmlElement.withName("g:pos").addText(posText);
    }

    /**
     * Joins each point's two numbers with single spaces; the separator is added only once the
     * buffer holds text, so there is no leading space. Points with latitude a, longitude b and
     * latitude c, longitude d give "a b c d"; an empty curve gives an empty g:posList.
     */
    private static XmlElement formatPosListLineString(final LineStringCoordinates curve, final int srsCode)
    {
        CharBuffer posText = new CharBuffer();

        final int pc_count = curve.length();
        for (int pc_index = 0; pc_index < pc_count; pc_index++)
        {
            final PointCoordinates pc = curve.get(pc_index);
            if (posText.getLength() != 0)
            {
                posText.add(' ');
            }
            posText.append(formatPosText(pc, srsCode));
        }

        return XmlElement.withName("g:posList").addText(posText.toString());
    }

    /**
     * Writes latitude, a space, then longitude; the parsers read the first token into Y and the
     * second into X.
     */
    private static String formatPosText(final PointCoordinates pc, final int srsCode)
    {
        Ignore.valueOf_int(srsCode);
        return CharBuffer.join3(DoubleFunction.toString(pc.getLatitude()), " ", DoubleFunction.toString(pc.getLongitude()));
    }

    /**
     * A stored srsName is written as is; otherwise the name is the fixed EPSG prefix followed by
     * the code, so srsCode 4326 with a null name gives that prefix ending in 4326. parseSRS stores
     * the full attribute text as srsName, so a parsed value is written back with the same string.
     */
    private static String formatSRS(final int srsCode, final String srsName)
    {
        return srsName != null ?
            NullableString.getValue(srsName) :
            CharBuffer.join2("http://www.opengis.net/def/crs/EPSG/0/", IntFunction.toString(srsCode));
    }

    /**
     * Resolves the concrete type, checks it against the expected type and parses into a fresh
     * empty value.
     */
    public static DataValue parse(final XmlElement geo, final DataType type)
    {
        int tc = type.getCode();
        // Without a type attribute the type comes from the tag of geo's first child node via
        // parseType, so that node must be the shape element itself.
        final String geoTypeNullable = AtomValue.getOptionalAttribute(geo, "type");
        String geoType = "";
        if (geoTypeNullable == null)
        {
            geoType = parseType(geo.getChildNodes().first(), type);
        }
        else
        {
            geoType = geoTypeNullable;
        }

        // Only a type attribute can carry this prefix, as in "Edm.GeographyPoint"; names from
        // parseType never have it. It is cut so DataType.forName sees the bare name.
        if (StringFunction.startsWith(geoType, "Edm."))
        {
            geoType = StringFunction.substring(geoType, 4);
        }
        // The found type must match the expected type, unless the expected type is the generic
        // geography (24) or geometry (32) type and the found type is a specific type of that kind.
        DataType foundType = DataType.forName(geoType);
        int foundCode = foundType.getCode();
        boolean validCode = true;
        // Example: expected code 24 with found GeographyPolygon is accepted and tc becomes the
        // polygon code; expected GeographyPoint with found GeographyPolygon leaves validCode false
        // and reaches the throw.
        if (foundCode != type.getCode())
        {
            validCode = false;
            if (type.getCode() == 24 &&
                    foundType.isGeography())
            {
                validCode = true;
                tc = foundCode;
            }
            else if (type.getCode() == 32 &&
                    foundType.isGeometry())
            {
                validCode = true;
                tc = foundCode;
            }
        }

        if (validCode)
        {
            // On every path that gets here tc equals foundCode; the switch picks the value class
            // and tc picks the coordinate parser. A found code with no case, such as a generic
            // kind code, falls through to the throw.
            switch (foundCode)
            {
                case DataType.GEOGRAPHY_POINT:
                {
                    return parseGeography(geo, tc, new GeographyPoint());
                }

                case DataType.GEOGRAPHY_MULTI_POINT:
                {
                    return parseGeography(geo, tc, new GeographyMultiPoint());
                }

                case DataType.GEOGRAPHY_LINE_STRING:
                {
                    return parseGeography(geo, tc, new GeographyLineString());
                }

                case DataType.GEOGRAPHY_MULTI_LINE_STRING:
                {
                    return parseGeography(geo, tc, new GeographyMultiLineString());
                }

                case DataType.GEOGRAPHY_POLYGON:
                {
                    return parseGeography(geo, tc, new GeographyPolygon());
                }

                case DataType.GEOGRAPHY_MULTI_POLYGON:
                {
                    return parseGeography(geo, tc, new GeographyMultiPolygon());
                }

                case DataType.GEOGRAPHY_COLLECTION:
                {
                    return parseGeography(geo, tc, new GeographyCollection());
                }

                case DataType.GEOMETRY_POINT:
                {
                    return parseGeometry(geo, tc, new GeometryPoint());
                }

                case DataType.GEOMETRY_MULTI_POINT:
                {
                    return parseGeometry(geo, tc, new GeometryMultiPoint());
                }

                case DataType.GEOMETRY_LINE_STRING:
                {
                    return parseGeometry(geo, tc, new GeometryLineString());
                }

                case DataType.GEOMETRY_MULTI_LINE_STRING:
                {
                    return parseGeometry(geo, tc, new GeometryMultiLineString());
                }

                case DataType.GEOMETRY_POLYGON:
                {
                    return parseGeometry(geo, tc, new GeometryPolygon());
                }

                case DataType.GEOMETRY_MULTI_POLYGON:
                {
                    return parseGeometry(geo, tc, new GeometryMultiPolygon());
                }

                case DataType.GEOMETRY_COLLECTION:
                {
                    return parseGeometry(geo, tc, new GeometryCollection());
                }
            }
        }

        // The message shows the expected type name and the found name after any "Edm." prefix was
        // removed.
        throw AtomException.withMessage(CharBuffer.join4("GeoAtom.parse: expected type = ", type.getName(), ", found type = ", geoType));
    }

    /**
     * Fills gv in place and returns it. Each shape parser receives gv as dv so parseSRS sets
     * srsCode and srsName from the shape element; for a collection srsName is read from geo
     * itself. parse always passes a tc matching the class of gv.
     */
    private static GeographyValue parseGeography(final XmlElement geo, final int tc, final GeographyValue gv)
    {
        switch (tc)
        {
            case DataType.GEOGRAPHY_POINT:
                Any_as_data_GeographyPoint.cast(gv).setCoordinates(parsePoint(geo, gv));
                break;

            case DataType.GEOGRAPHY_MULTI_POINT:
                Any_as_data_GeographyMultiPoint.cast(gv).setCoordinates(parseMultiPoint(geo, gv));
                break;

            case DataType.GEOGRAPHY_LINE_STRING:
                Any_as_data_GeographyLineString.cast(gv).setCoordinates(parseLineString(geo, gv));
                break;

            case DataType.GEOGRAPHY_MULTI_LINE_STRING:
                Any_as_data_GeographyMultiLineString.cast(gv).setCoordinates(parseMultiLineString(geo, gv));
                break;

            case DataType.GEOGRAPHY_POLYGON:
                Any_as_data_GeographyPolygon.cast(gv).setCoordinates(parsePolygon(geo, gv));
                break;

            case DataType.GEOGRAPHY_MULTI_POLYGON:
                Any_as_data_GeographyMultiPolygon.cast(gv).setCoordinates(parseMultiPolygon(geo, gv));
                break;

            case DataType.GEOGRAPHY_COLLECTION:
            {
                GeographyCollection gc = Any_as_data_GeographyCollection.cast(gv);
                gc.setGeographies(parseGeographyValueList(geo));
                parseSRS(geo, gc);
                break;
            }

            // Only reachable when tc is not one of the geography shape codes.
            default:
                throw new UndefinedException();
        }

        return gv;
    }

    /**
     * Reads members from the MultiGeometry element under geo; with no such element the collection
     * is empty rather than an error.
     */
    private static GeographyValueList parseGeographyValueList(final XmlElement geo)
    {
        XmlElement multiElement = geo.getElement(MULTI_GEOMETRY);

        if (multiElement != null)
        {
            final GeographyValueList list = new GeographyValueList();
            final XmlElementList innerElement_list = multiElement.getElements();
            final int innerElement_count = innerElement_list.length();
            for (int innerElement_index = 0; innerElement_index < innerElement_count; innerElement_index++)
            {
                final XmlElement innerElement = innerElement_list.get(innerElement_index);
                final String innerElementName = StringFunction.toLowerCase(innerElement.getLocalName());
                // Only children of geometryMember or geometryMembers elements, in any letter case,
                // count as members; other elements under MultiGeometry are skipped.
                if (StringOperator.equal(innerElementName, GEOMETRY_MEMBER_LC) ||
                        StringOperator.equal(innerElementName, GEOMETRY_MEMBERS_LC))
                {
                    final XmlNodeList childNode_list = innerElement.getChildNodes();
                    final int childNode_count = childNode_list.length();
                    for (int childNode_index = 0; childNode_index < childNode_count; childNode_index++)
                    {
                        final XmlNode childNode = childNode_list.get(childNode_index);
                        final XmlElement childXmlElement = Any_as_xml_XmlElement.cast(childNode);
                        // Wrapping puts the member first in a fresh element with no type
                        // attribute, so parse derives its type from the member's tag through
                        // parseType; expecting the generic geography type accepts any specific
                        // geography, and a nested collection recurses back here.
                        final XmlElement wrapped = XmlElement.withName("wrapper").addElement(childXmlElement);
                        final DataValue gv = parse(wrapped, BasicType.GEOGRAPHY_VALUE);
                        // parse is declared to return DataValue, so the result is checked before
                        // the cast to GeographyValue.
                        if (!(gv instanceof GeographyValue))
                        {
                            throw new UndefinedException();
                        }

                        final GeographyValue geographyValue = (GeographyValue)gv;
                        list.add(geographyValue);
                    }
                }
            }
            return list;
        }
        else
        {
            return new GeographyValueList();
        }
    }

    /**
     * Geometry counterpart of parseGeography, with the same in-place filling and SRS handling.
     */
    private static GeometryValue parseGeometry(final XmlElement geo, final int tc, final GeometryValue gv)
    {
        switch (tc)
        {
            case DataType.GEOMETRY_POINT:
                Any_as_data_GeometryPoint.cast(gv).setCoordinates(parsePoint(geo, gv));
                break;

            case DataType.GEOMETRY_MULTI_POINT:
                Any_as_data_GeometryMultiPoint.cast(gv).setCoordinates(parseMultiPoint(geo, gv));
                break;

            case DataType.GEOMETRY_LINE_STRING:
                Any_as_data_GeometryLineString.cast(gv).setCoordinates(parseLineString(geo, gv));
                break;

            case DataType.GEOMETRY_MULTI_LINE_STRING:
                Any_as_data_GeometryMultiLineString.cast(gv).setCoordinates(parseMultiLineString(geo, gv));
                break;

            case DataType.GEOMETRY_POLYGON:
                Any_as_data_GeometryPolygon.cast(gv).setCoordinates(parsePolygon(geo, gv));
                break;

            case DataType.GEOMETRY_MULTI_POLYGON:
                Any_as_data_GeometryMultiPolygon.cast(gv).setCoordinates(parseMultiPolygon(geo, gv));
                break;

            case DataType.GEOMETRY_COLLECTION:
            {
                GeometryCollection gc = Any_as_data_GeometryCollection.cast(gv);
                gc.setGeometries(parseGeometryValueList(geo));
                parseSRS(geo, gc);
                break;
            }

            default:
                throw new UndefinedException();
        }

        return gv;
    }

    /**
     * Geometry counterpart of parseGeographyValueList; members are parsed expecting the generic
     * geometry type.
     */
    private static GeometryValueList parseGeometryValueList(final XmlElement geo)
    {
        XmlElement multiElement = geo.getElement(MULTI_GEOMETRY);

        if (multiElement != null)
        {
            final GeometryValueList list = new GeometryValueList();
            final XmlElementList innerElement_list = multiElement.getElements();
            final int innerElement_count = innerElement_list.length();
            for (int innerElement_index = 0; innerElement_index < innerElement_count; innerElement_index++)
            {
                final XmlElement innerElement = innerElement_list.get(innerElement_index);
                final String innerElementName = StringFunction.toLowerCase(innerElement.getLocalName());
                if (StringOperator.equal(innerElementName, GEOMETRY_MEMBER_LC) ||
                        StringOperator.equal(innerElementName, GEOMETRY_MEMBERS_LC))
                {
                    final XmlNodeList childNode_list = innerElement.getChildNodes();
                    final int childNode_count = childNode_list.length();
                    for (int childNode_index = 0; childNode_index < childNode_count; childNode_index++)
                    {
                        final XmlNode childNode = childNode_list.get(childNode_index);
                        final XmlElement childXmlElement = Any_as_xml_XmlElement.cast(childNode);
                        final XmlElement wrapped = XmlElement.withName("wrapper").addElement(childXmlElement);
                        final DataValue gv = parse(wrapped, BasicType.GEOMETRY_VALUE);
                        if (!(gv instanceof GeometryValue))
                        {
                            throw new UndefinedException();
                        }

                        final GeometryValue geometryValue = (GeometryValue)gv;
                        list.add(geometryValue);
                    }
                }
            }

            return list;
        }
        else
        {
            return new GeometryValueList();
        }
    }

    /**
     * Collects points from the LineString element under geo. Each element's text must split into
     * an even number of tokens, taken pairwise as Y then X. A missing LineString is an error,
     * unlike a missing MultiGeometry in the collection parsers.
     */
    private static LineStringCoordinates parseLineString(final XmlElement geo, final DataValue dv)
    {
        XmlElement element = geo.getElement(LINE_STRING);

        if (element != null)
        {
            final LineStringCoordinates list = new LineStringCoordinates();
            parseSRS(element, dv);

            // Three passes read every pos, then every posList, then every coordinates element at
            // any depth; they do not stop once one kind is found, so a LineString mixing pos and
            // posList gets all pos points first, then the posList points.
            for (int pass = 1; pass <= 3; pass++)
            {
                final String tag =
                    pass == 1 ? POS :
                    pass == 2 ? POS_LIST :
                    COORDINATES;

                final XmlElementList positions = new XmlElementList();
                findAll(element, tag, positions);

                final int pos_count = positions.length();
                for (int pos_index = 0; pos_index < pos_count; pos_index++)
                {
                    final XmlElement pos = positions.get(pos_index);

                    final StringList parts = parseList(pos.getText());
                    final int n = parts.length();
                    // An odd count such as "1 2 3" cannot be paired and fails with the offending
                    // element in the message.
                    if (n % 2 != 0)
                    {
                        throw cannotParse(pos);
                    }

                    // Example: "10 20 30 40" gives two points, first Y=10 and X=20, then Y=30 and
                    // X=40; "10,20 30,40" gives the same after parseList.
                    for (int i = 0; i < n; i += 2)
                    {
                        PointCoordinates pc = new PointCoordinates(2);

                        pc.setY(parsePointCoordinate(parts.get(i)));
                        pc.setX(parsePointCoordinate(parts.get(i + 1)));

                        list.add(pc);
                    }
                }
            }

            return list;
        }

        throw cannotParse(geo);
    }

    /**
     * Commas become spaces and the text is split on single spaces, so "1, 2" becomes "1  2" and
     * splits into "1", "" and "2" before dropEmpty is applied. Other whitespace is not a separator
     * here.
     */
    private static StringList parseList(final String text)
    {
        return StringList.split(StringFunction.replaceAll(text, ",", " "), " ").dropEmpty();
    }

    /**
     * Collects every LineString at any depth under MultiCurve, whatever wrapper elements sit
     * between, and parses each as its own line string.
     */
    private static MultiLineStringCoordinates parseMultiLineString(final XmlElement geo, final DataValue dv)
    {
        XmlElement element = geo.getElement(MULTI_CURVE);

        if (element != null)
        {
            final MultiLineStringCoordinates list = new MultiLineStringCoordinates();
            parseSRS(element, dv);

            // One synthetic parent, named like the MultiCurve element, is reused for all members.
            final XmlElement parent = XmlElement.withName(element.getName());
            final XmlElementList children = new XmlElementList();
            findAll(element, LINE_STRING, children);

            final int child_count = children.length();
            for (int child_index = 0; child_index < child_count; child_index++)
            {
                final XmlElement child = children.get(child_index);
                // Clearing first leaves the current LineString as the parent's only child, so
                // getElement in parseLineString finds this one rather than an earlier member.
                parent.getChildNodes().clear();
                parent.getChildNodes().add(child);

                // A null dv makes parseSRS skip, so srsName on member LineStrings is ignored; only
                // the MultiCurve srsName read above reaches the value.
                LineStringCoordinates item = parseLineString(parent, null);
                list.add(item);
            }

            return list;
        }

        throw cannotParse(geo);
    }

    /**
     * Does not look for Point elements: every pos, posList and coordinates under MultiPoint is
     * read with the same three passes as parseLineString, each token pair becoming one point.
     * Example: two g:Point members with g:pos "1 2" and "3 4" give two points.
     */
    private static MultiPointCoordinates parseMultiPoint(final XmlElement geo, final DataValue dv)
    {
        XmlElement element = geo.getElement(MULTI_POINT);

        if (element != null)
        {
            final MultiPointCoordinates list = new MultiPointCoordinates();
            parseSRS(element, dv);

            for (int pass = 1; pass <= 3; pass++)
            {
                final String tag =
                    pass == 1 ? POS :
                    pass == 2 ? POS_LIST :
                    COORDINATES;

                final XmlElementList positions = new XmlElementList();
                findAll(element, tag, positions);

                final int pos_count = positions.length();
                for (int pos_index = 0; pos_index < pos_count; pos_index++)
                {
                    final XmlElement pos = positions.get(pos_index);

                    final StringList parts = parseList(pos.getText());
                    final int n = parts.length();
                    if (n % 2 != 0)
                    {
                        throw cannotParse(pos);
                    }

                    for (int i = 0; i < n; i += 2)
                    {
                        PointCoordinates pc = new PointCoordinates(2);

                        pc.setY(parsePointCoordinate(parts.get(i)));
                        pc.setX(parsePointCoordinate(parts.get(i + 1)));

                        list.add(pc);
                    }
                }
            }

            return list;
        }

        throw cannotParse(geo);
    }

    /**
     * Same reuse of one synthetic parent as parseMultiLineString, here for every Polygon at any
     * depth under MultiSurface; member srsName attributes are ignored because dv is null.
     */
    private static MultiPolygonCoordinates parseMultiPolygon(final XmlElement geo, final DataValue dv)
    {
        XmlElement element = geo.getElement(MULTI_SURFACE);

        if (element != null)
        {
            final MultiPolygonCoordinates list = new MultiPolygonCoordinates();
            parseSRS(element, dv);

            final XmlElement parent = XmlElement.withName(element.getName());
            final XmlElementList children = new XmlElementList();
            findAll(element, POLYGON, children);

            final int child_count = children.length();
            for (int child_index = 0; child_index < child_count; child_index++)
            {
                final XmlElement child = children.get(child_index);
                parent.getChildNodes().clear();
                parent.getChildNodes().add(child);

                PolygonCoordinates item = parsePolygon(parent, null);
                list.add(item);
            }

            return list;
        }

        throw cannotParse(geo);
    }

    /**
     * Reads exactly one position. parseSRS uses the Point element, but findOne searches from geo,
     * so the first pos anywhere under geo is used, and a coordinates element only when no pos
     * exists; posList is not read here.
     */
    private static PointCoordinates parsePoint(final XmlElement geo, final DataValue dv)
    {
        XmlElement element = geo.getElement(POINT);

        if (element != null)
        {
            parseSRS(element, dv);

            XmlElement pos = findOne(geo, POS);
            if (pos == null)
            {
                pos = findOne(geo, COORDINATES);
            }
            if (pos != null)
            {
                final StringList parts = parseList(pos.getText());
                final int n = parts.length();
                // Any other token count, such as three values, ends in cannotParse(geo) rather
                // than a fallback to coordinates; so does finding no position element at all.
                if (n == 2)
                {
                    PointCoordinates pc = new PointCoordinates(2);

                    pc.setY(parsePointCoordinate(parts.get(0)));
                    pc.setX(parsePointCoordinate(parts.get(1)));

                    return pc;
                }
            }
        }

        throw cannotParse(geo);
    }

    /**
     * SchemaFormat.parseDouble yields null for text it cannot read, which is reported together
     * with the text itself.
     */
    private static double parsePointCoordinate(final String text)
    {
        final Double value = SchemaFormat.parseDouble(text);
        if (value != null)
        {
            return NullableDouble.getValue(value);
        }

        throw AtomException.withMessage(CharBuffer.join2("Invalid point coordinate: ", text));
    }

    /**
     * Every LinearRing at any depth under Polygon becomes one ring in document order, so an
     * exterior written before interiors stays first, as formatPolygon writes it. Each ring is
     * filled with the same three-pass pos, posList, coordinates reading as parseLineString.
     */
    private static PolygonCoordinates parsePolygon(final XmlElement geo, final DataValue dv)
    {
        XmlElement element = geo.getElement(POLYGON);

        if (element != null)
        {
            final PolygonCoordinates list = new PolygonCoordinates();
            parseSRS(element, dv);

            // XXX How should nested linear rings be treated?
            final XmlElementList rings = new XmlElementList();
            findAll(element, LINEAR_RING, rings);
            // A Polygon without rings returns the shared PolygonCoordinates.empty instead of a new
            // list; parseSRS has already run on the value by then.
            if (rings.length() == 0)
            {
                return PolygonCoordinates.empty;
            }

            final int ring_count = rings.length();
            for (int ring_index = 0; ring_index < ring_count; ring_index++)
            {
                final XmlElement ring = rings.get(ring_index);

                final LineStringCoordinates lsc = new LineStringCoordinates();

                for (int pass = 1; pass <= 3; pass++)
                {
                    final String tag =
                        pass == 1 ? POS :
                        pass == 2 ? POS_LIST :
                        COORDINATES;

                    final XmlElementList positions = new XmlElementList();
                    findAll(ring, tag, positions);

                    final int pos_count = positions.length();
                    for (int pos_index = 0; pos_index < pos_count; pos_index++)
                    {
                        final XmlElement pos = positions.get(pos_index);
                        final StringList parts = parseList(pos.getText());
                        final int n = parts.length();
                        if (n % 2 != 0)
                        {
                            throw cannotParse(pos);
                        }

                        for (int i = 0; i < n; i += 2)
                        {
                            PointCoordinates pc = new PointCoordinates(2);

                            pc.setY(parsePointCoordinate(parts.get(i)));
                            pc.setX(parsePointCoordinate(parts.get(i + 1)));

                            lsc.add(pc);
                        }
                    }
                }

                list.add(lsc);
            }

            return list;
        }

        throw cannotParse(geo);
    }

    /**
     * Sets srsCode and srsName on dv from the element's srsName attribute; the code is taken from
     * the run of digits at the end of the name. A null dv, as used for members of multi shapes,
     * leaves the value unchanged.
     */
    private static void parseSRS(final XmlElement element, final DataValue dv)
    {
        if (dv != null)
        {
            // A missing attribute becomes empty text, so a missing and an empty srsName both
            // return without touching the value.
            final String srsName = StringDefault.emptyIfNull(element.getAttribute(SRS_NAME));
            if (srsName.length() == 0)
            {
                return;
            }

            int srsCode = -1;
            try
            {
                // Scans backwards past trailing digits; at the first non-digit it parses the
                // digits after it and breaks. Example: "EPSG:4326" stops at ':' and parses "4326",
                // giving 4326. When the parse returns null, the exception thrown here is replaced
                // in the catch below.
                for (int n = srsName.length(), i = n-1; i >= 0; i--)
                {
                    final char c = srsName.charAt(i);
                    if (CharFunction.isDigit(c))
                    {
                        continue;
                    }

                    final Integer parsedCode = SchemaFormat.parseInt(StringFunction.substring(srsName, i + 1));
                    if (parsedCode != null)
                    {
                        srsCode = NullableInt.getValue(parsedCode);
                    }
                    else
                    {
                        throw AtomException.withMessage("CODE!");
                    }

                    break;
                }

                // -1 survives only when no non-digit was found, meaning the whole name is digits
                // such as "4326", which is then converted as a whole.
                if (srsCode == -1)
                {
                    srsCode = SchemaFormat.toInt(srsName);
                }
            }
            catch (final RuntimeException ex)
            {
                // Any RuntimeException from the scan or the conversions, including the one thrown
                // above, is replaced by one AtomException naming the element.
                Ignore.valueOf_error(ex);
                throw AtomException.withMessage(CharBuffer.join2("Invalid srsName (cannot determine srsCode): ", ObjectFunction.toString(element)));
            }

            // The full attribute text is kept as srsName alongside the extracted code, so
            // formatSRS writes the same text back.
            if (dv instanceof GeographyValue)
            {
                final GeographyValue geographyValue = (GeographyValue)dv;
                geographyValue.setSrsCode(srsCode);
                geographyValue.setSrsName(srsName);
            }
            else if (dv instanceof GeometryValue)
            {
                final GeometryValue geometryValue = (GeometryValue)dv;
                geometryValue.setSrsCode(srsCode);
                geometryValue.setSrsName(srsName);
            }
        }
    }

    /**
     * Maps a shape tag to a type name whose prefix follows the expected type's kind. Example: tag
     * g:Polygon with a geometry expectation gives "GeometryPolygon". MultiCurve maps to
     * MultiLineString, MultiSurface to MultiPolygon and MultiGeometry to Collection, mirroring the
     * tags format writes.
     */
    public static String parseType(final XmlNode geoNode, final DataType type)
    {
        final XmlElement geoXmlElement = Any_as_xml_XmlElement.cast(geoNode);
        // Lowercasing the local name makes the match ignore both prefix and letter case, so
        // "g:POINT" and "Point" both map to a point type.
        final String geoXmlElementName = StringFunction.toLowerCase(geoXmlElement.getLocalName());

        if (type.isGeography())
        {
            if (StringOperator.equal(geoXmlElementName, POINT_LC))
            {
                return "GeographyPoint";
            }
            if (StringOperator.equal(geoXmlElementName, MULTI_POINT_LC))
            {
                return "GeographyMultiPoint";
            }
            if (StringOperator.equal(geoXmlElementName, LINE_STRING_LC))
            {
                return "GeographyLineString";
            }
            if (StringOperator.equal(geoXmlElementName, MULTI_CURVE_LC))
            {
                return "GeographyMultiLineString";
            }
            if (StringOperator.equal(geoXmlElementName, POLYGON_LC))
            {
                return "GeographyPolygon";
            }
            if (StringOperator.equal(geoXmlElementName, MULTI_SURFACE_LC))
            {
                return "GeographyMultiPolygon";
            }
            if (StringOperator.equal(geoXmlElementName, MULTI_GEOMETRY_LC))
            {
                return "GeographyCollection";
            }
        }
        else if (type.isGeometry())
        {
            if (StringOperator.equal(geoXmlElementName, POINT_LC))
            {
                return "GeometryPoint";
            }
            if (StringOperator.equal(geoXmlElementName, MULTI_POINT_LC))
            {
                return "GeometryMultiPoint";
            }
            if (StringOperator.equal(geoXmlElementName, LINE_STRING_LC))
            {
                return "GeometryLineString";
            }
            if (StringOperator.equal(geoXmlElementName, MULTI_CURVE_LC))
            {
                return "GeometryMultiLineString";
            }
            if (StringOperator.equal(geoXmlElementName, POLYGON_LC))
            {
                return "GeometryPolygon";
            }
            if (StringOperator.equal(geoXmlElementName, MULTI_SURFACE_LC))
            {
                return "GeometryMultiPolygon";
            }
            if (StringOperator.equal(geoXmlElementName, MULTI_GEOMETRY_LC))
            {
                return "GeometryCollection";
            }
        }

        // Reached for an unknown tag, or when the expected type is neither geography nor geometry;
        // the message names both the tag and the expected type.
        throw AtomException.withMessage(
            CharBuffer.join6(
                "GeoAtom.parseType: The xml tag \"",
                geoXmlElement.getName(),
                "\" could not be parsed to any meaningful GeoAtom type. ",
                "The expected type was \"",
                type.getName(),
                "\""
            )
        );
    }
}
