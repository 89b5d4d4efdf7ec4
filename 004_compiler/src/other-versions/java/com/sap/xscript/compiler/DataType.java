/*
 * Describes a data type by an integer code, a name, and optional base and item types. The code
 * constants fall into contiguous ranges (1–39 basic, 18–23 calendar, 24–39 geospatial, 46–51
 * lists, 56–62 paths), and the is... predicates test these with literal numeric bounds. Lookup by
 * code or name goes to the DataTypes registry and throws when nothing is found. List types are
 * built on demand by listOf, with the item type attached. Because the predicates compare raw
 * numbers, renumbering any constant means updating the matching literal ranges.
 */
package com.sap.xscript.compiler;

/** Defines a data type. */
class DataType {
    /**
     * FIRST_BASIC and LAST_BASIC bound the basic range that isBasic tests with the literals 1 and
     * 39; MAX_CODE equals the highest constant, QUERY_OPERATOR_CALL.
     */
    static final int FIRST_BASIC = 1;
    static final int LAST_BASIC = 39;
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
     * Code-0 sentinel named "unknown", built directly with create rather than fetched from the
     * DataTypes registry.
     */
    public static final DataType unknown = create("unknown", 0);

    private static DataType create(String name, int code) {
        DataType x = new DataType();
        x.set_name(name);
        x.set_code(code);
        return x;
    }

    /**
     * Delegates to the DataTypes registry and turns a null result into an UndefinedException
     * naming the code, so callers never receive null.
     */
    public static DataType forCode(int code) {
        DataType dt = DataTypes.singleton.byCode(code);
        if (dt == null) {
            throw UndefinedException.withMessage("DataType not found for code: " + code);
        } else {
            return dt;
        }
    }

    /**
     * Same contract as forCode, keyed by name instead, so an unregistered name throws
     * UndefinedException.
     */
    public static DataType forName(String name) {
        DataType dt = DataTypes.singleton.byName(name);
        if (dt == null) {
            throw UndefinedException.withMessage("DataType not found for name: " + name);
        } else {
            return dt;
        }
    }

    /**
     * Only a type whose base was set through set_base has one; any other type throws
     * UsageException here, so callers can check isDerived first.
     */
    public DataType getBaseType() {
        DataType base = get_base();
        if (base != null) {
            return base;
        } else {
            throw UsageException.withMessage("Type \'" + getName() + "\' does not have a base type.");
        }
    }

    public int getCode() {
        return get_code();
    }

    /**
     * The item type is set only by createWithItem, which newList uses; a type built by create or
     * newType throws UsageException here.
     */
    public DataType getItemType() {
        DataType item = get_item();
        if (item != null) {
            return item;
        } else {
            throw UsageException.withMessage("Type \'" + getName() + "\' does not have an item type.");
        }
    }

    public String getName() {
        return get_name();
    }

    final DataType get_base() {
        return _base_;
    }

    private DataType _base_;

    final int get_code() {
        return _code_;
    }

    /**
     * Defaults to 0, the CODE_UNKNOWN value, until set_code runs.
     */
    private int _code_ = 0;

    final DataType get_item() {
        return _item_;
    }

    private DataType _item_;

    final String get_name() {
        return _name_;
    }

    private String _name_ = "";

    /**
     * The range 1 through 39 runs from STRING to GEOMETRY_COLLECTION, so every geospatial code
     * counts as basic while EDM_PRIMITIVE (40) and above do not.
     */
    public boolean isBasic() {
        int c = getCode();
        return c >= 1 && c <= 39;
    }

    /**
     * isList is checked first, so getItemType is reached only for list codes. A list of enum
     * values also counts as basic: a DATA_VALUE_LIST whose item has code 45 returns true.
     */
    public boolean isBasicList() {
        if (isList()) {
            DataType itemType = getItemType();
            return itemType.isBasic() || itemType.isEnum();
        } else {
            return false;
        }
    }

    public boolean isBinary() {
        int c = getCode();
        return c == 2;
    }

    public boolean isBoolean() {
        int c = getCode();
        return c == 3;
    }

    /**
     * The range 18 to 23 covers LOCAL_DATE through YEAR_MONTH_DURATION, so both duration types
     * count as calendar types.
     */
    public boolean isCalendar() {
        int c = getCode();
        return c >= 18 && c <= 23;
    }

    public boolean isComplex() {
        return getCode() == 43;
    }

    public boolean isComplexList() {
        return isList() && getItemType().isComplex();
    }

    /**
     * Derived depends only on whether a base type was set, not on the code.
     */
    public boolean isDerived() {
        return get_base() != null;
    }

    public boolean isEntity() {
        return getCode() == 44;
    }

    public boolean isEntityList() {
        return isList() && getItemType().isEntity();
    }

    public boolean isEnum() {
        return getCode() == 45;
    }

    public boolean isEnumList() {
        return isList() && getItemType().isEnum();
    }

    public boolean isGeography() {
        int c = getCode();
        return c >= 24 && c <= 31;
    }

    public boolean isGeometry() {
        int c = getCode();
        return c >= 32 && c <= 39;
    }

    /**
     * Union of the geography range (24–31) and the geometry range (32–39).
     */
    public boolean isGeospatial() {
        int c = getCode();
        return c >= 24 && c <= 39;
    }

    public boolean isGuid() {
        return getCode() == 17;
    }

    /**
     * The range 46 to 51 spans LIST, MAP, SET and the three typed value lists, so MAP and SET
     * codes also answer true.
     */
    public boolean isList() {
        int c = getCode();
        return c >= 46 && c <= 51;
    }

    /**
     * Returns false for each scalar code from STRING through YEAR_MONTH_DURATION and for
     * ENUM_VALUE. Every other code is treated as mutable, including CODE_UNKNOWN, all geospatial
     * codes and every collection, stream, path and query code.
     */
    public boolean isMutable() {
        int c = getCode();
        switch (c) {
            case STRING:
            case BINARY:
            case BOOLEAN:
            case CHAR:
            case BYTE:
            case SHORT:
            case INT:
            case LONG:
            case INTEGER:
            case DECIMAL:
            case FLOAT:
            case DOUBLE:
            case UNSIGNED_BYTE:
            case UNSIGNED_SHORT:
            case UNSIGNED_INT:
            case UNSIGNED_LONG:
            case GUID_VALUE:
            case LOCAL_DATE:
            case LOCAL_TIME:
            case LOCAL_DATE_TIME:
            case GLOBAL_DATE_TIME:
            case DAY_TIME_DURATION:
            case YEAR_MONTH_DURATION:
                return false;
        }

        if (c == ENUM_VALUE)
            return false;

        return true;
    }

    /**
     * The range 5 to 16 runs from BYTE to UNSIGNED_LONG and takes in INTEGER, DECIMAL, FLOAT and
     * DOUBLE; CHAR (4) is not included.
     */
    public boolean isNumber() {
        int c = getCode();
        return c >= 5 && c <= 16;
    }

    /**
     * The range 56 to 62 covers PATH through DYNAMIC_PATH; TARGET_PATH (63) falls outside it.
     */
    public boolean isPath() {
        int c = getCode();
        return c >= 56 && c <= 62;
    }

    /**
     * Only BYTE_STREAM and CHAR_STREAM match; DELTA_STREAM (54) and STREAM_LINK (55) do not.
     */
    public boolean isStream() {
        int c = getCode();
        return c == 52 || c == 53;
    }

    public boolean isString() {
        int c = getCode();
        return c == 1;
    }

    public boolean isUnsigned() {
        int c = getCode();
        return c >= 13 && c <= 16;
    }

    /**
     * Picks the list code from the item's code: COMPLEX_VALUE gives COMPLEX_VALUE_LIST,
     * ENTITY_VALUE gives ENTITY_VALUE_LIST, and anything else, enums and basic types included,
     * gives DATA_VALUE_LIST. Each call builds a new instance instead of consulting the registry.
     */
    public static DataType listOf(DataType item) {
        int tc = item.getCode();
        switch (tc) {
            case COMPLEX_VALUE -> {
                return newList(DataType.COMPLEX_VALUE_LIST, item);
            }
            case ENTITY_VALUE -> {
                return newList(DataType.ENTITY_VALUE_LIST, item);
            }
            default -> {
                return newList(DataType.DATA_VALUE_LIST, item);
            }
        }
    }

    /**
     * The list name is the item name plus a trailing asterisk; for example, an item named "Order"
     * gives "Order*". No base type is set.
     */
    static DataType newList(int code, DataType item) {
        return createWithItem(item.getName() + "*", code, item);
    }

    /**
     * Builds a type with neither base nor item, so one that should be derived needs set_base
     * called afterwards.
     */
    static DataType newType(int code, String name) {
        return create(name, code);
    }

    final void set_base(DataType value) {
        _base_ = value;
    }

    final void set_code(int value) {
        _code_ = value;
    }

    final void set_item(DataType value) {
        _item_ = value;
    }

    final void set_name(String value) {
        _name_ = value;
    }

    public String toString() {
        return getName();
    }

    private static DataType createWithItem(String name, int code, DataType item) {
        DataType x = new DataType();
        x.set_name(name);
        x.set_code(code);
        x.set_item(item);
        return x;
    }
}
