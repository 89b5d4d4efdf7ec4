/*
 * Wraps a JDBC ResultSet so that the rows of a query can be read as typed DataValue objects.
 * Callers supply the provider, schema, connection wrapper, loading property, start time and trace
 * flags through setters. They then call next() once per row and getValue(index, name, type) for
 * each column of the current row, and finish with close(). getValue reads composite and special
 * types by calling itself with a simpler storage type and converting the result; scalar types are
 * read straight from the ResultSet according to the database kind reported by the schema. JDBC
 * failures go through the provider's getException, and close() can trace the counted rows and the
 * time elapsed since the start.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.time.OffsetDateTime;

/**
 * Holds the per-query state: rowCount_ counts successful next() calls and startMS_ marks the query
 * start, and close() uses both for its trace line. isClosed_ guards against a second close.
 */
class SQLResultSetWrapper {
    /**
     * The underlying JDBC result set; close() sets it to null after closing it.
     */
    public ResultSet rs;
    /**
     * Used only by the JDBC 4.2 java.time readers; any failure is wrapped in a plain
     * RuntimeException, so those reads do not pass through the provider's getException as the
     * other reads do.
     */
    private <T> T getObject(ResultSet rs, int columnIndex, Class<T> type) {
        try {
            return rs.getObject(columnIndex, type);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Default loading property of unknown type, assigned in the static block at the end of the
     * class; getValue reads its SRID and flags when no real property was set.
     */
    public static final Property NO_LOADING_PROPERTY;
    
    private SQLDatabaseProvider db_;
    private SQLConnectionWrapper cw_;
    private SQLDatabaseSchema schema_;
    
    private boolean isClosed_ = false;
    private int rowCount_ = 0;
    private long startMS_ = 0;
    /**
     * The property whose column is being read; getValue checks its LOB flag, SRID and system
     * flags, so callers set it before reading that column.
     */
    private Property loadingProperty_ = NO_LOADING_PROPERTY;
    private boolean traceRequests_ = false;
    private boolean traceWithData_ = false;

    
    private static Property newPropertyOfType(final DataType type) {
        final Property property_ = new Property();
        property_.setType(type);
        return property_;
    }

    /**
     * SQLWarning extends SQLException, so the first pending warning is thrown and caught here to
     * be rewrapped through the provider; with no warning nothing happens.
     */
    public void checkWarnings() {
        try {
            final SQLWarning warning = rs.getWarnings();
            if (warning != null) throw warning;
        }
        catch (final SQLException ex) {
            throw getDb().getException(new RuntimeSQLException(ex), "Unexpected warning");
        }
    }
    
    public void close() {
        final SQLDatabaseProvider db = getDb();
        // A second close always fails, even if the earlier one threw, because the closed flag is
        // set before rs.close() is attempted.
        if (isClosed()) throw db.getException(null, "SQLResultSetWrapper.close: already closed");
        
        // The elapsed time is endMS minus the value given to setStartMS; if that was never set,
        // startMS_ stays 0 and the difference is the raw clock value.
        if (getTraceRequests()) {
            final long endMS = SystemClock.milliTime();
            final long diffMS = endMS - getStartMS();
            final int rowCount = getRowCount();
            db.trace(
                CharBuffer.join2(
                    CharBuffer.join5(
                        CharBuffer.join2("--- ", IntFunction.toString(rowCount)),
                        " row",
                        rowCount == 1 ? "" : "s",    // Ex: --- 0 rows selected (query time = 0 ms)
                        " selected (query time = ",
                        LongFunction.toString(diffMS)),
                " ms)"));
        }

        setClosed(true);

        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        }
        catch (final SQLException ex) {
            throw db.getException(new RuntimeSQLException(ex), "SQLResultSetWrapper.close");
        }
    }

    /**
     * The three wrappers below pass their value through CheckProperty.isDefined with the property
     * name, while the remaining getters return the field as is.
     */
    public final SQLConnectionWrapper getCw() {
        return CheckProperty.isDefined(this, "cw", cw_);
    }

    public final SQLDatabaseProvider getDb() {
        return CheckProperty.isDefined(this, "db", db_);
    }

    public final Property getLoadingProperty() {
        return loadingProperty_;
    }

    public final int getRowCount() {
        return rowCount_;
    }

    public final SQLDatabaseSchema getSchema() {
        return CheckProperty.isDefined(this, "schema", schema_);
    }

    public final long getStartMS() {
        return startMS_;
    }

    public final boolean getTraceRequests() {
        return traceRequests_;
    }

    public final boolean getTraceWithData() {
        return traceWithData_;
    }

    
    /**
     * Returns null for an SQL NULL, except the two list types, which give an empty typed list, and
     * the stream types, which always give a StreamLink. The first switch handles types that are
     * stored as another column type. Each case there reads that storage type by calling getValue
     * recursively, converts the result and returns early. The second switch reads scalar types
     * directly from the ResultSet.
     */
    public DataValue getValue(final int index, final String name, final DataType type) {
        final SQLDatabaseProvider db = getDb();
        final SQLDatabaseSchema schema = getSchema();

        final int tc = type.getCode();
        
        // High conversions: special conversions that run before the low-level column reads below.
        switch (tc) {
        case DataType.BOOLEAN: // boolean
            // If the storage option is neither of the two handled values, control breaks out and
            // the boolean is read natively in the second switch.
            switch (db.getStorageOptions().getStoreBooleanAsType()) {
                case 1: // stored as a number
                    DataValue dv = getValue(index, name, BasicType.BYTE);
                    // Only a stored byte of exactly 1 maps to true; 0, 2 or any other byte gives
                    // false.
                    if (dv != null) dv = BooleanValue.of(ByteValue.unwrap(dv) == 1);
                    return dv;
                case 2: // stored as text
                    DataValue strDv = getValue(index, name, BasicType.STRING);
                    // Only the exact text "Y" gives true; "y", "N" or "" give false.
                    if (strDv != null) strDv = BooleanValue.of(StringOperator.equal(StringValue.unwrap(strDv), "Y"));
                    return strDv;
            }
            break;
        // Incoming values as Binary should be converted to GUID based on content
        case DataType.GUID_VALUE: // guid
            GuidValue guidValue = null;
            // SQLite columns are read as bytes, and any byte array GUID.fromBinary rejects raises
            // an error that includes the bytes in hex; other databases parse the GUID from the
            // column's text.
            if (schema.is_SQLite()) {
                final DataValue binaryDv = getValue(index, name, BasicType.BINARY);
                if (binaryDv != null) {
                    final byte[] data = BinaryValue.unwrap(binaryDv);
                    final GUID guid = GUID.fromBinary(data);
                    if (guid == null) throw db.getException(null, CharBuffer.join5("Invalid GUID binary value for ", name, ": ", Base16Binary.format(data), "."));
                    else guidValue = GuidValue.of(guid);
                }
            }
            else {
                final DataValue stringDv = getValue(index, name, BasicType.STRING);
                if (stringDv != null)
                    guidValue = GuidValue.parse(stringDv.toString());
            }
            return guidValue;
        case DataType.DAY_TIME_DURATION: // day-time duration
            final DataValue decimalDv = getValue(index, name, BasicType.DECIMAL);
            DayTimeDuration duration = null;
            // The duration is stored as a decimal column and rebuilt with
            // DayTimeDuration.ofDecimal.
            if (decimalDv != null) duration = DayTimeDuration.ofDecimal(DecimalValue.unwrap(decimalDv));
            return duration;
        case DataType.GEOGRAPHY_VALUE: case DataType.GEOGRAPHY_POINT: case DataType.GEOGRAPHY_MULTI_POINT: case DataType.GEOGRAPHY_LINE_STRING:
        case DataType.GEOGRAPHY_MULTI_LINE_STRING: case DataType.GEOGRAPHY_POLYGON: case DataType.GEOGRAPHY_MULTI_POLYGON: case DataType.GEOGRAPHY_COLLECTION: { // geography types
            final DataValue wktDv = getValue(index, name, BasicType.STRING);
            GeographyValue geography = null;
            if (wktDv != null) {
                // An SRID of Integer.MAX_VALUE on the loading property makes the parser get true
                // and leaves the parsed SRS alone. Any other SRID, for example 4326, is forced
                // onto the parsed value.
                final int propertySRID = getLoadingProperty().getSrid();
                geography = GeographyValue.parseAnyWKT(wktDv.toString(), propertySRID == Integer.MAX_VALUE);
                if (geography != null && propertySRID != Integer.MAX_VALUE) geography.setSrsCode(propertySRID);
            }
            return geography;
        }
        case DataType.GEOMETRY_VALUE: case DataType.GEOMETRY_POINT: case DataType.GEOMETRY_MULTI_POINT: case DataType.GEOMETRY_LINE_STRING:
        case DataType.GEOMETRY_MULTI_LINE_STRING: case DataType.GEOMETRY_POLYGON: case DataType.GEOMETRY_MULTI_POLYGON: case DataType.GEOMETRY_COLLECTION: { // geometry types
            final DataValue geometryDv = getValue(index, name, BasicType.STRING);
            GeometryValue geometry = null;
            if (geometryDv != null) {
                // Same SRID rule as the geography case above, applied to geometry text.
                final int propertySRID = getLoadingProperty().getSrid();
                geometry = GeometryValue.parseAnyWKT(geometryDv.toString(), propertySRID == Integer.MAX_VALUE);
                if (geometry != null && propertySRID != Integer.MAX_VALUE) geometry.setSrsCode(propertySRID);
            }
            return geometry;
        }
        case DataType.COMPLEX_VALUE: // complex
            final DataValue jsonDv = getValue(index, name, BasicType.STRING);
            ComplexValue complex = null;
            if (jsonDv != null) {
                final JsonElement jo = JsonElement.parse(jsonDv.toString());
                // The JSON text is bound to the complex type using the provider's metadata; when
                // the provider verifies schema, an extra bind option is switched on before
                // binding.
                final ComplexType ct = Any_as_data_ComplexType.cast(type);
                final DataContext dc = new DataContext(getDb().getMetadata());
                if (db.getVerifyingSchema()) dc.setBindOption(8388608, true);
                complex = JsonValue.toComplexValue(jo, ct, dc);
            }
            return complex;
        case DataType.ENUM_VALUE: // enum
            final EnumType enumType = Any_as_data_EnumType.cast(type);
            // The enum member is found by the text of the base-type value. A member lookup that
            // matches nothing is returned as is.
            final DataValue enumDv = getValue(index, name, enumType.getBaseType());     //we read the enum actual value based on its base type
            EnumValue result = null;
            if (enumDv != null)
                result = enumType.getMember(enumDv.toString());      //this is how underlying should reflect - as the name of field in the enum
            return result;
        case DataType.DATA_VALUE_LIST: // basic list
            final DataValue listDv = getValue(index, name, BasicType.STRING);
            // The initial empty value is always replaced: parsed JSON when a value is present, or
            // a new zero-capacity list carrying the requested type when the column is NULL.
            DataValueList list = DataValueList.empty;
            if (listDv != null) {
                final JsonElement jo = JsonElement.parse(listDv.toString());
                final DataContext dc = new DataContext(getDb().getMetadata());
                list = JsonValue.toBasicList(jo, type, dc);
            }
            else  list = new DataValueList(0).withType(type);
            return list;
        case DataType.COMPLEX_VALUE_LIST: // complex list
            final DataValue complexListDv = getValue(index, name, BasicType.STRING);
            // Same pattern as the basic list: JSON text bound with the metadata, the verify-schema
            // bind option applied as for single complex values, and a typed empty list on NULL.
            ComplexValueList complexList = ComplexValueList.empty;
            if (complexListDv != null) {
                final JsonElement jo = JsonElement.parse(complexListDv.toString());
                final DataContext dc = new DataContext(getDb().getMetadata());
                if (db.getVerifyingSchema()) dc.setBindOption(8388608, true);
                complexList = JsonValue.toComplexList(jo, type, dc);
            }
            else complexList = new ComplexValueList(0).withType(type);
            return complexList;
        case DataType.BYTE_STREAM: case DataType.CHAR_STREAM: // streams
            // Stream contents are read fully into memory as binary and handed to the new
            // StreamLink as inline data.
            final DataValue binaryDv = getValue(index, name, BasicType.BINARY);
            return newStreamLinkWithData(BinaryValue.toNullable(binaryDv));
        case DataType.LOCAL_DATE_TIME: // local date-time
            // When the date-only flag is clear there is no return here, so control leaves the
            // first switch and the value is read natively as a date-time in the second switch.
            if ((getLoadingProperty().getSystemFlags() & 2) != 0) { // property is stored as a date only
                final DataValue valueDv = getValue(index, name, BasicType.LOCAL_DATE);
                LocalDateTime localDateTime = null;
                if (valueDv != null) {
                    final LocalDate date = Any_as_data_LocalDate.cast(valueDv);
                    // The stored date gets a midnight time with all time fields zero.
                    localDateTime = LocalDateTime.of(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0, 0);
                }
                return localDateTime;
            }
        } //high switch
        
        DataValue value = null;
        
        try {
            switch (tc) {
            case DataType.STRING: // string
                final Property property = getLoadingProperty();
                String v = null;
                // Only Derby LOB columns are read through Clob; position 1 is the first character
                // in JDBC, and the length Integer.MAX_VALUE asks for the whole content. free() is
                // called only when the Clob was not null.
                if (property.isLOB() && schema.is_Derby()) {
                    final Clob clob = rs.getClob(index);
                    if (clob != null) {
                        v = clob.getSubString(1, Integer.MAX_VALUE);
                        clob.free();
                    }
                }
                else v = rs.getString(index);
                value = StringValue.ofNullable(v);
                break;
            case DataType.BINARY: // binary
                final Property property2 = getLoadingProperty();
                byte[] data = null;
                // Same Derby LOB rule as for strings, reading the whole Blob from byte position 1.
                if (property2.isLOB() && schema.is_Derby()){
                    final Blob blob = rs.getBlob(index);
                    if (blob != null) {
                        data = blob.getBytes(1, Integer.MAX_VALUE);
                        blob.free();
                    }
                }
                else data = rs.getBytes(index);
                value = BinaryValue.ofNullable(data);
                break;
            case DataType.BOOLEAN: // boolean
                final boolean b = rs.getBoolean(index);
                // wasNull() must be called right after the getter, because primitive getters
                // return false or 0 for SQL NULL.
                value = rs.wasNull() ? null : BooleanValue.of(b);
                break;
            case DataType.CHAR: // char
                final String vc = rs.getString(index);
                // A NULL column is checked by the null string, not by wasNull();
                // StringFunction.toChar decides how the text becomes one char.
                value = vc == null ? null : CharValue.of(StringFunction.toChar(vc));
                break;
            case DataType.BYTE: // byte
                // The byte is read as a short and narrowed with a cast, so a stored 200 becomes
                // -56 and 300 becomes 44.
                final byte vb = (byte)rs.getShort(index);
                value = rs.wasNull() ? null : ByteValue.of(vb);
                break;
            case DataType.SHORT: // short
                final short s = rs.getShort(index);
                value = rs.wasNull() ? null : ShortValue.of(s);
                break;
            case DataType.INT: // int
                final int i = rs.getInt(index);
                value = rs.wasNull() ? null : IntValue.of(i);
                break;
            case DataType.LONG: // long
                final long l = rs.getLong(index);
                value = rs.wasNull() ? null : LongValue.of(l);
                break;
            case DataType.INTEGER: // integer
                final BigDecimal bi = rs.getBigDecimal(index);
                // Integer values go through BigDecimal and toBigInteger(), which drops any
                // fractional part: 12.9 gives 12.
                value = bi == null ? null : IntegerValue.of(bi.toBigInteger());
                break;
            case DataType.DECIMAL: // decimal
                final BigDecimal bd = rs.getBigDecimal(index);
                value = bd == null ? null : DecimalValue.of(bd);
                break;
            case DataType.FLOAT: // float
                final float f = rs.getFloat(index);
                value = rs.wasNull() ? null : FloatValue.of(f);
                break;
            case DataType.DOUBLE: // double
                final double d = rs.getDouble(index);
                value = rs.wasNull() ? null : DoubleValue.of(d);
                break;
            case DataType.UNSIGNED_BYTE: // unsigned byte
                // Unsigned bytes and shorts are read as int, so values above the signed range,
                // such as 200 or 60000, keep their magnitude; the range is not checked here.
                final int ub = rs.getInt(index);
                value = rs.wasNull() ? null : UnsignedByte.of(ub);
                break;
            case DataType.UNSIGNED_SHORT: // unsigned short
                final int us = rs.getInt(index);
                value = rs.wasNull() ? null : UnsignedShort.of(us);
                break;
            case DataType.LOCAL_DATE: // local date
                // With the java.time option on, the result returns at once and skips the data
                // trace at the end of the method.
                if (schema.getUseJavaTimePackage()) return toLocalDate_date(rs, index);
                final String vd = rs.getString(index);
                value = vd == null ? null : LocalDate.parse(vd);
                break;
            case DataType.LOCAL_TIME: // local time
                if (schema.getUseJavaTimePackage()) return toLocalTime_time(rs, index);
                String vt = rs.getString(index);
                // For ASE and SQL Anywhere, a time string that begins with a space is trimmed
                // before parsing.
                if (vt != null && (schema.is_ASE() || schema.is_SQL_Anywhere()) && vt.startsWith(" "))
                    vt = vt.trim();
                value = vt == null ? null : LocalTime.parse(vt);
                break;
            case DataType.LOCAL_DATE_TIME: // local date-time
                // Oracle and PostgreSQL are read as OffsetDateTime and normalized to a local
                // value; other databases are read as java.time.LocalDateTime.
                if (schema.getUseJavaTimePackage())
                    return schema.is_Oracle() || schema.is_PostgreSQL() ? toLocalDateTime_odt(rs, index)
                                                                        : toLocalDateTime_ldt(rs, index);
                if (schema.is_H2()) {
                    final Timestamp ts = rs.getTimestamp(index);
                    value = ts == null ? null : SQLInternal.timestampToLocal(ts);
                }
                else {
                    String vdt = rs.getString(index);
                    if (vdt != null) {
                        // A value shaped "yyyy-mm-dd hh:mm:ss.fff +01:00" becomes
                        // "yyyy-mm-ddThh:mm:ss.fff +01:00" after the first replace and
                        // "yyyy-mm-ddThh:mm:ss.fff+01:00" after the second.
                        if (schema.is_SQL_Anywhere() || schema.is_SQL_Server()) {
                            if (schema.is_SQL_Server()) {
                                // Drop the 'T' separators of SQL Server values before normalizing
                                vdt = StringFunction.replaceFirst(vdt, "T", " ");
                                vdt = StringFunction.replaceLast(vdt, "T", "");
                            }
                            vdt = StringFunction.replaceFirst(vdt, " ", "T"); // Just to make it simplier for the algorithm below.
                            vdt = StringFunction.replaceFirst(vdt, " ", "");
                            // The search starts at index 19, just past "yyyy-mm-ddThh:mm:ss", so
                            // the dashes of the date are skipped. A trailing Z or an offset sign
                            // after that point selects the global parse, which is then normalized
                            // and made local.
                            if (!vdt.endsWith("Z") && vdt.indexOf('+', 19) == -1 && vdt.indexOf('-', 19) == -1) 
                                value = LocalDateTime.parse(vdt);
                            else
                                value = GlobalDateTime.parse(vdt).normalize().toLocal();
                        }
                        else {
                            // Every space is turned into 'T' here, unlike the SQL Anywhere and SQL
                            // Server branch above, which moves only the first space.
                            vdt = vdt.replace(' ', 'T');
                            value = LocalDateTime.parse(vdt);
                        }

                        // The parse methods are expected to return null on bad text, and that null
                        // is turned into a provider exception that quotes the rewritten string.
                        if (value == null) throw db_.getException(null, "Cannot parse LocalDateTime value: "+vdt);
                    }
                }
                break;
            case DataType.GLOBAL_DATE_TIME: // global date-time
                if (schema.getUseJavaTimePackage()) return toGlobalDateTime_odt(rs, index);
                if (schema.is_H2()) {
                    final Timestamp ts = rs.getTimestamp(index);
                    value = ts == null ? null : SQLInternal.timestampToGlobal(ts);
                }
                else {
                    String vdto = rs.getString(index);
                    
                    if (vdto != null) {
                        // The string is rewritten as in the local date-time case. Text without a
                        // zone marker after index 19 is read as local time with an offset of 0;
                        // otherwise the offset in the text is kept.
                        if (schema.is_SQL_Anywhere() || schema.is_SQL_Server()) {
                            if (schema.is_SQL_Server()) {
                                // Drop the 'T' separators of SQL Server values before normalizing
                                vdto = StringFunction.replaceFirst(vdto, "T", " ");
                                vdto = StringFunction.replaceLast(vdto, "T", "");
                            }
                            // Just to make it simplier for the algorithm below.
                            vdto = StringFunction.replaceFirst(vdto, " ", "T");
                            vdto = StringFunction.replaceFirst(vdto, " ", "");

                            if (!vdto.endsWith("Z") && vdto.indexOf('+', 19) == -1 && vdto.indexOf('-', 19) == -1) 
                                value = LocalDateTime.parse(vdto).toGlobal(0);
                            else
                                value = GlobalDateTime.parse(vdto);
                        }
                        else {
                            // Only the first space becomes 'T', and the result is always read as a
                            // local value with an offset of 0, so any offset text left in the
                            // string is not interpreted here.
                            vdto = StringFunction.replaceFirst(vdto, " ", "T");
                            value = LocalDateTime.parse(vdto).toGlobal(0);
                        }

                        if (value == null) throw db_.getException(null, "Cannot parse GlobalDateTime value: "+vdto);
                    }
                }
                break;
            default:
                // The connection wrapper handles any type code neither switch knows; value stays
                // null if that call returns.
                cw_.unexpectedType(type);
                break;
            }
        }
        catch (final SQLException ex) {
            throw db_.getException(new RuntimeSQLException(ex), "SQLResultSetWrapper.getValue");
        }

        
        // Only values read in the second switch reach this trace; high conversions return earlier,
        // so their nested scalar reads are traced with the same name instead.
        if (getTraceRequests() && getTraceWithData()) {
            if (value == null) db.traceIndent(CharBuffer.join2(schema.unquote(name), " = null"));
            else db.traceIndent(CharBuffer.join3(schema.unquote(name), " = ", ObjectFunction.toString(value)));
        }

        return value;
    }

    public final boolean isClosed() {
        return isClosed_;
    }

    /**
     * rowCount_ grows by one for each true result and is unchanged on false, so after a full scan
     * it equals the number of rows returned.
     */
    public boolean next() {
        final SQLDatabaseProvider db = getDb();
        boolean hasNext = false;

        try {
            hasNext = rs.next();
        }
        catch (final SQLException ex) {
            throw db.getException(new RuntimeSQLException(ex), "SQLResultSetWrapper.next");
        }

        if (hasNext) {
            setRowCount(getRowCount() + 1);
            if (getTraceRequests() && getTraceWithData()) db.trace("result row");
        }

        return hasNext;
    }

    public final void setClosed(final boolean value) {
        isClosed_ = value;
    }

    public final void setCw(final SQLConnectionWrapper value) {
        cw_ = value;
    }

    public final void setDb(final SQLDatabaseProvider value) {
        db_ = value;
    }

    public final void setLoadingProperty(final Property value) {
        loadingProperty_ = value;
    }

    public final void setRowCount(final int value) {
        rowCount_ = value;
    }

    public final void setSchema(final SQLDatabaseSchema value) {
        schema_ = value;
    }

    public final void setStartMS(final long value) {
        startMS_ = value;
    }

    public final void setTraceRequests(final boolean value) {
        traceRequests_ = value;
    }

    public final void setTraceWithData(final boolean value) {
        traceWithData_ = value;
    }
    
    // JDBC4.2 support, more specific types than simply timestamp.
    private GlobalDateTime toGlobalDateTime_odt(final Object rs, final int index) {
        final OffsetDateTime v = this.getObject((ResultSet)rs, index, OffsetDateTime.class);
        return v == null ? null : GlobalDateTime.from(v);
    }
    
    /**
     * These helpers return null when the driver returns null for the column and otherwise convert
     * the java.time value into the library's own date and time types.
     */
    private LocalDateTime toLocalDateTime_ldt(final Object rs, final int index) {
        final java.time.LocalDateTime v = this.getObject((ResultSet)rs, index, java.time.LocalDateTime.class);
        return v == null ? null : LocalDateTime.from(v);
    }
    
    private LocalDateTime toLocalDateTime_odt(final Object rs, final int index) {
        final OffsetDateTime v = this.getObject((ResultSet)rs, index, OffsetDateTime.class);
        // The offset value is normalized before toLocal, so the resulting local value follows
        // GlobalDateTime's normalization rather than the raw offset.
        return v == null ? null : GlobalDateTime.from(v).normalize().toLocal();
    }
    
    private LocalDate toLocalDate_date(final Object rs, final int index) {
        final java.time.LocalDate v = this.getObject((ResultSet)rs, index, java.time.LocalDate.class);
        return v == null ? null : LocalDate.from(v);
    }
    
    private LocalTime toLocalTime_time(final Object rs, final int index) {
        final java.time.LocalTime v = this.getObject((ResultSet)rs, index, java.time.LocalTime.class);
        return v == null ? null : LocalTime.from(v);
    }
    
    
    private static StreamLink newStreamLinkWithData(final byte[] data) {
        final StreamLink stream = new StreamLink();
        stream.setInlineData(data);
        return stream;
    }
    
    static {
        // Runs when the class is initialized, before any instance can copy this default into
        // loadingProperty_.
        NO_LOADING_PROPERTY = newPropertyOfType(DataType.unknown);
    }
    
}
