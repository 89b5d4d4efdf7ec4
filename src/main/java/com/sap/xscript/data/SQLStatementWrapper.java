/*
 * Wraps one JDBC PreparedStatement: binds typed data values as parameters, runs it as an update,
 * insert, delete or query, and handles batching and warnings. Callers first supply the provider,
 * connection wrapper, schema and SQL text through the setters, and `ps` must be assigned before
 * anything is bound or executed. `setValue` rewrites composite and special types into basic types
 * by calling itself again, then picks a JDBC setter per type code, with variants for each
 * database. `execute` either queues the statement into the connection's batch or runs it. The
 * query and generated-key paths hand results back through a `SQLResultSetWrapper` built by
 * `newResultSetWrapper`.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

class SQLStatementWrapper
{
	/**
	 * The underlying prepared statement; `close` sets it to null, after which binding or executing
	 * would fail.
	 */
	public PreparedStatement ps;
	
	private static final Calendar CALENDAR_UTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	
	/**
	 * Shared constants used when booleans are stored as numbers (1/0) or as strings ("Y"/"N")
	 * instead of as native booleans.
	 */
	private static ByteValue BOOLEAN_AS_NUMBER_1 = ByteValue.of((byte)1);
	private static ByteValue BOOLEAN_AS_NUMBER_0 = ByteValue.of((byte)0);
	private static StringValue BOOLEAN_AS_STRING_Y = StringValue.of("Y");
	private static StringValue BOOLEAN_AS_STRING_N = StringValue.of("N");
	
	private SQLDatabaseProvider db_;
	private SQLConnectionWrapper cw_;
	private SQLDatabaseSchema schema_;
	/**
	 * SQL text, used in trace output and in error messages; starts empty rather than null.
	 */
	private String sql_ = "";
	/**
	 * True once a statement has been queued with `addBatch` and not yet flushed; the next
	 * `execute` outside batch mode runs `executeBatch` instead of `executeUpdate`.
	 */
	private boolean isBatched_ = false;
	private boolean isCached_ = false;
	
	/**
	 * Collects the statement's first warning and decides whether to ignore, log or raise it.
	 * `SQLWarning` is a subclass of `SQLException`, so `throw warning` is caught just below and
	 * rethrown wrapped with the message "Unexpected warning".
	 */
	public void checkWarnings()
	{
		try 
		{
			SQLWarning warning = this.ps.getWarnings();
			
			if (warning == null)
			{
				return;
			}
			
			// While the schema is being created or updated, warnings are only logged through the
			// provider and never abort the operation.
			if (this.db_.getCreatingSchema() || this.db_.getUpdatingSchema())
			{
				this.db_.warn(this.getSql() + ": " + warning.toString());
				return;
			}
			
			String sqlState = warning.getSQLState();
			// SQLSTATE 02000 is the standard "no data" condition, such as an update that matched
			// no rows, and is not treated as an error.
			if (sqlState.equals("02000"))
			{
				return;
			}
			if (sqlState.equals("01504"))
			{
				/*
				 * Ignore the "The UPDATE or DELETE statement does not include the search condition." warning
				 */
				return;
			}
			
			throw warning;
		} 
		catch (SQLException ex)
		{
			throw this.getDb().getException(new RuntimeSQLException(ex), "Unexpected warning");
		}
	}

	/**
	 * While this wrapper is the connection's active statement batch, it is not closed, so the
	 * queued parameter sets stay alive until the batch runs.
	 */
	public void close()
	{
		SQLConnectionWrapper cw = this.getCw();
		if (NullableObject.hasValue(cw.getStatementBatch(), this))
		{
			return;
		}
		
		try 
		{
			if (this.ps != null)
			{
				this.ps.close();
				this.ps = null;
			}
		} 
		catch (SQLException ex)
		{
			throw this.db_.getException(new RuntimeSQLException(ex), "SQLStatementWrapper.close");
		}
	}

	/**
	 * Returns the affected row count for a single statement. When the connection's statement batch
	 * is this wrapper, the current parameters are only queued and 1 is returned. Otherwise a
	 * pending batch is flushed, and the call again returns 1 rather than a real row count.
	 */
	public int execute()
	{
		SQLConnectionWrapper cw = this.getCw();
		// Stays 0 only if neither branch below assigns it; every successful path sets it.
		int rowCount = 0;  
		
		if (NullableObject.hasValue(cw.getStatementBatch(), this))
		{
			try 
			{
				/*
				 * Queue the statement; it is executed with the batch
				 */
				this.setBatched(true);
				this.ps.addBatch();
				
				return 1;
			} 
			catch (SQLException ex)
			{
				throw this.db_.getExceptionForConnection(cw, new RuntimeSQLException(ex), "addBatch: " + this.sql_);
			}						
		}
		
		try 
		{
			if (this.isBatched())
			{
				/*
				 * Execute the queued batch
				 */
				this.setBatched(false);
				int[] updateCounts = this.ps.executeBatch();
				if (this.db_.getTraceRequests())
				{
					IntList traceCounts = new IntList();
					for (int count: updateCounts)
					{
						traceCounts.add(count);
					}
					this.db_.trace("batch result counts: " + traceCounts);
				}
				
				// When the connection collects batch counts, each per-statement count is appended
				// in order; for example, counts {1, 1, 0} add three entries to that list.
				IntList batchedUpdateCounts = cw.getBatchedUpdateCounts();
				if (batchedUpdateCounts != null)
				{
					for (int count: updateCounts)
					{
						batchedUpdateCounts.add(count);
					}
				}
				
				/*
				 * The per-statement counts are collected above; only success is returned here.
				 */
				rowCount = 1;
			}
			else
			{
				/*
				 * Apply single statement
				 */
				rowCount = this.ps.executeUpdate();
			}
		} 
		catch (SQLException ex)
		{
			throw this.db_.getExceptionForConnection(cw, new RuntimeSQLException(ex), "execute: " + this.sql_);
		}
		
		/*
		 * Warnings are not checked for Derby.
		 */
		SQLDatabaseSchema schema = this.getSchema();
		// Warnings are checked only after a successful execution; a failure has already thrown
		// above.
		if (! schema.is_Derby())
		{
			this.checkWarnings();
		}
			
		return rowCount;
	}

	/**
	 * Executes, then traces the count with singular or plural wording, e.g. "--- 1 row deleted" or
	 * "--- 3 rows deleted". Tracing is skipped while the statement is still queued, because the
	 * returned 1 is not a real count then.
	 */
	public int executeDelete()
	{
		SQLDatabaseProvider db = this.getDb();
		int rowCount = this.execute();
		if (db.getTraceRequests() && ! this.isBatched())
		{
			db.trace(CharBuffer.join4(CharBuffer.join2("--- ", IntFunction.toString(rowCount)), " row", rowCount == 1? "": "s", " deleted"));
		}
		return rowCount;
	}

	/**
	 * Same as the delete variant, but the row count is only traced and not returned.
	 */
	public void executeInsert()
	{
		SQLDatabaseProvider db = this.getDb();
		int rowCount = this.execute();
		if (db.getTraceRequests() && ! this.isBatched())
		{
			db.trace(CharBuffer.join4(CharBuffer.join2("--- ", IntFunction.toString(rowCount)), " row", rowCount == 1? "": "s", " inserted"));
		}
	}

	/**
	 * Runs the insert, then returns the driver's generated keys wrapped in a result-set wrapper.
	 * The statement has to be prepared so that it returns generated keys for `getGeneratedKeys` to
	 * yield them.
	 */
	public SQLResultSetWrapper executeInsertReturningKey()
	{
		this.executeInsert();
	
		SQLDatabaseProvider db = this.getDb();
		SQLConnectionWrapper cw = this.getCw();
		// The wrapper is built before the JDBC call, so its start time is taken here and not at
		// statement execution.
		SQLResultSetWrapper rsw = newResultSetWrapper(db.schemaRequired(), SystemClock.milliTime(), cw, db.getTraceRequests(), db.getTraceWithData(), db);
		try 
		{
			rsw.rs = this.ps.getGeneratedKeys();
			this.checkWarnings();
			
			return rsw;
		} 
		catch (SQLException ex)
		{
			throw this.db_.getExceptionForConnection(cw, new RuntimeSQLException(ex), "getGeneratedKeys");
		}						
	}

	/**
	 * Runs the statement as a query. Warnings are checked twice: once on the statement, and once
	 * through the result-set wrapper on its own result set.
	 */
	public SQLResultSetWrapper executeQuery()
	{
		SQLDatabaseProvider db = this.getDb();
		SQLConnectionWrapper cw = this.getCw();
		SQLResultSetWrapper rsw = newResultSetWrapper(db.schemaRequired(), SystemClock.milliTime(), cw, db.getTraceRequests(), db.getTraceWithData(), db);
		try 
		{
			rsw.rs = this.ps.executeQuery();
			this.checkWarnings();
		} 
		catch (SQLException ex)
		{
			throw this.db_.getExceptionForConnection(cw, new RuntimeSQLException(ex), "executeQuery: " + this.sql_);
		}
		
		rsw.checkWarnings();
		
		return rsw;
	}

	public int executeUpdate()
	{
		SQLDatabaseProvider db = this.getDb();
		int rowCount = this.execute();
		if (db.getTraceRequests() && ! this.isBatched())
		{
			db.trace(CharBuffer.join4(CharBuffer.join2("--- ", IntFunction.toString(rowCount)), " row", rowCount == 1? "": "s", " updated"));
		}
		return rowCount;
	}

	/**
	 * The accessors for the connection, provider and schema go through `CheckProperty.isDefined`,
	 * which validates the field by name before returning it. Direct field reads such as `db_` and
	 * `cw_` elsewhere bypass that check.
	 */
	public final SQLConnectionWrapper getCw() 
	{
		return CheckProperty.isDefined(this, "cw", this.cw_);
	}
	
	public final SQLDatabaseProvider getDb() 
	{
		return CheckProperty.isDefined(this, "db", this.db_);
	}

	public final SQLDatabaseSchema getSchema() 
	{
		return CheckProperty.isDefined(this, "schema", this.schema_);
	}

	public final String getSql() 
	{
		return this.sql_;
	}

	public final boolean isBatched() 
	{
		return this.isBatched_;
	}

	public final boolean isCached() 
	{
		return this.isCached_;
	}

	/**
	 * Keeps at most `precision` digits after the first '.', leaving values without a dot
	 * unchanged. Example with precision 6 and "12:34:56.1234567": the dot is at 8, so the cut
	 * starts at 9, giving "12:34:56." plus "123456".
	 */
	private String maxPrecision(int precision, String value)
	{
		int dot = StringFunction.indexOfChar(value, '.');
		if (dot == -1)
		{
			return value;
		}
		dot++;
		return CharBuffer.join2(StringFunction.slice(value, 0, dot), StringFunction.slice(value, dot, dot + precision));
	}
	
	public void reset() 
	{
		/*
		 * nothing to reset
		 */
	}
	
	public final void setBatched(boolean value) 
	{
		this.isBatched_ = value;
	}

	public final void setCached(boolean value) 
	{
		this.isCached_ = value;
	}
	
	public final void setCw(SQLConnectionWrapper value) 
	{
		this.cw_ = value;
	}
	
	public final void setDb(SQLDatabaseProvider value) 
	{
		this.db_ = value;
	}
	
	public final void setSchema(SQLDatabaseSchema value) 
	{
		this.schema_ = value;
	}
	
	public final void setSql(String value) 
	{
		this.sql_ = value;
	}
	
	public void setValue(int index, String name, DataType type, DataValue value)
	{
		this.setValue(index, name, type, value, 0);
	}

	/**
	 * Binds one parameter at 1-based JDBC `index`; `name` is used only for tracing. Bits in
	 * `flags`: 1 writes the SRID into geometry and geography text, 2 stores a local date-time as
	 * its date only, and 8 makes Derby use BLOB/CLOB. The first switch turns non-native types into
	 * basic ones and calls itself again. Most of those calls use the four-argument overload and
	 * pass flags as 0; only the stream case forwards `flags`.
	 */
	public void setValue(int index, String name, DataType type, DataValue value, int flags)
	{
		SQLDatabaseSchema schema = this.getSchema();
		
		int tc = type.getCode();
		
		SQLDatabaseProvider db = this.getDb();
		
		switch (tc)
		{
		case DataType.COMPLEX_VALUE:
			// BasicType.STRING
			{
				// A null complex value or an empty JSON conversion binds a NULL string; otherwise
				// the value is stored as JSON text.
				ComplexValue cv = Any_asNullable_data_ComplexValue.cast(value);
				DataContext dc = new DataContext(this.getDb().getMetadata());
				JsonElement jo = JsonValue.fromComplexValue(cv, dc);
				DataValue dv = null;
				if (jo != null)
				{
					dv = StringValue.of(jo.toString());
				}
				this.setValue(index, name, BasicType.STRING, dv);
			}
			return;
		case DataType.DATA_VALUE_LIST:
			// BasicType.STRING
			{
				DataValueList dvList = Any_as_data_DataValueList.cast(value);
				// An empty list is bound as NULL instead of as empty JSON array text.
				if (dvList.isNotEmpty())
				{
					DataContext dc = new DataContext(this.getDb().getMetadata());
					JsonElement jo = JsonValue.fromBasicList(dvList, dc);
					StringValue dv = StringValue.of(jo.toString());
					this.setValue(index, name, BasicType.STRING, dv);
				}
				else
				{
					this.setValue(index, name, BasicType.STRING, null);
				}
			}
			return;
		case DataType.COMPLEX_VALUE_LIST:
			// BasicType.STRING
			{
				ComplexValueList cvList = Any_as_data_ComplexValueList.cast(value);
				if (cvList.isNotEmpty())
				{
					DataContext dc = new DataContext(this.getDb().getMetadata());
					JsonElement jo = JsonValue.fromComplexList(cvList, dc);
					StringValue dv = StringValue.of(jo.toString());
					this.setValue(index, name, BasicType.STRING, dv);
				}
				else
				{
					this.setValue(index, name, BasicType.STRING, null);
				}
			}
			return;
		case DataType.LOCAL_DATE_TIME:
			// Without bit 2 this breaks out to the native LOCAL_DATE_TIME binding further down.
			if ((flags & 2) != 0)
			{
				// BasicType.LOCALDATE
				DataValue dv = null;
				if (value != null)
				{
					dv = Any_as_data_LocalDateTime.cast(value).getDate();
				}
				this.setValue(index, name, BasicType.LOCAL_DATE, dv);
				return;
			}
			break;
		case DataType.DAY_TIME_DURATION:
			// BasicType.DECIMAL
			{
				DataValue dv = null;
				if (value != null)
				{
					// Durations are stored as their decimal form from `toDecimal`.
					dv = DecimalValue.of(Any_as_data_DayTimeDuration.cast(value).toDecimal());
				}
				this.setValue(index, name, BasicType.DECIMAL, dv);
			}
			return;
		case DataType.GEOGRAPHY_VALUE:
		case DataType.GEOGRAPHY_POINT:
		case DataType.GEOGRAPHY_MULTI_POINT:
		case DataType.GEOGRAPHY_LINE_STRING:
		case DataType.GEOGRAPHY_MULTI_LINE_STRING:
		case DataType.GEOGRAPHY_POLYGON:
		case DataType.GEOGRAPHY_MULTI_POLYGON:
		case DataType.GEOGRAPHY_COLLECTION:
			// BasicType.STRING
			{
				DataValue dv = null;
				// Values that are not geography instances, including null, are bound as a NULL
				// string; otherwise they are bound as WKT text.
				if (value instanceof GeographyValue)
				{
					GeographyValue geography = (GeographyValue)value;
					boolean saveSRID = ((flags & 1) != 0);
					dv = StringValue.of(geography.formatWKT(saveSRID));
				} 
				this.setValue(index, name, BasicType.STRING, dv);
			}
			return;
		case DataType.GEOMETRY_VALUE:
		case DataType.GEOMETRY_POINT:
		case DataType.GEOMETRY_MULTI_POINT:
		case DataType.GEOMETRY_LINE_STRING:
		case DataType.GEOMETRY_MULTI_LINE_STRING:
		case DataType.GEOMETRY_POLYGON:
		case DataType.GEOMETRY_MULTI_POLYGON:
		case DataType.GEOMETRY_COLLECTION:
			// BasicType.STRING
			{
				DataValue dv = null;
				if (value instanceof GeometryValue)
				{
					GeometryValue geometry = (GeometryValue)value;
					boolean saveSRID = ((flags & 1) != 0);
					dv = StringValue.of(geometry.formatWKT(saveSRID));
				}
				this.setValue(index, name, BasicType.STRING, dv);
				return;
			}
		case DataType.BOOLEAN:
			// BasicType.BYTE or BasicType.STRING
			switch (db.getStorageOptions().getStoreBooleanAsType())
			{
			case 1:
				{
					DataValue dv = null;
					if (value != null)
					{
						dv = BooleanValue.unwrap(value)? BOOLEAN_AS_NUMBER_1: BOOLEAN_AS_NUMBER_0;
					}
					this.setValue(index, name, BasicType.BYTE, dv);
				}
				return;
			case 2:
				{
					DataValue dv = null;
					if (value != null)
					{
						dv = BooleanValue.unwrap(value)? BOOLEAN_AS_STRING_Y: BOOLEAN_AS_STRING_N;
					}
					this.setValue(index, name, BasicType.STRING, dv);
				}
				return;
			}
			break;
		case DataType.GUID_VALUE:
			{
				DataValue dv = null;
				// SQLite receives GUIDs as their binary form; every other database receives the
				// GUID's string form.
				if (schema.is_SQLite())
				{
					if (value != null)
					{
						dv = BinaryValue.of(Any_as_data_GuidValue.cast(value).toBinary());
					}
					this.setValue(index, name, BasicType.BINARY, dv);
				}
				else
				{
					if (value != null)
					{
						dv = StringValue.of(value.toString());
					}
					this.setValue(index, name, BasicType.STRING, dv);					
				}
			}
			return;
		case DataType.ENUM_VALUE:
			// switch to base type
			{
				// The enum's underlying value is bound using the enum type's base type, so an enum
				// backed by strings binds as a string.
				EnumType enumType = Any_as_data_EnumType.cast(type);
				DataValue dv = null;
				if (value != null)
				{
					dv = Any_as_data_EnumValue.cast(value).getValue();
				}
				this.setValue(index, name, enumType.getBaseType(), dv);
			}
			return;
		case DataType.BYTE_STREAM:
		case DataType.CHAR_STREAM:
			// BasicType.BINARY
			{
				BinaryValue dv = null;
				if (value != null)
				{
					// Only the stream's inline data is bound, as binary; flags are forwarded here,
					// so bit 8 can still choose a Derby BLOB.
					dv = BinaryValue.ofNullable(Any_as_data_StreamLink.cast(value).getInlineData());
				}
				this.setValue(index, name, BasicType.BINARY, dv, flags);
			}
			return;
		default:
			// native support
			break;
		}
		
		// Data is traced only when both request tracing and tracing with data are enabled.
		if (db.getTraceRequests() && db.getTraceWithData())
		{
			db.traceIndent(CharBuffer.join3(schema.unquote(name), " = ", NullableObject.toString(value)));
		}
		
		try
		{
			if (value != null)
			{
				switch (tc)
				{
				case DataType.BINARY:
					{
						BinaryValue typed = (BinaryValue)value;
						byte[] raw = typed.getValue();
						
						// With bit 8 on Derby, the bytes go through a BLOB created on the
						// connection; other databases bind raw bytes.
						if (((flags & 8) != 0) && schema.is_Derby())
							// Derby: bind as BLOB
						{
							Blob blob = this.cw_.dbConn.createBlob();
							blob.setBytes(1, raw);
							this.ps.setBlob(index, blob);
						} 
						else
						{
							this.ps.setBytes(index, raw);
						}
					}
					break;
				case DataType.BOOLEAN:
					{
						BooleanValue typed = (BooleanValue)value;
						boolean raw = typed.getValue();
						
						this.ps.setBoolean(index, raw);
					}
					break;
				case DataType.BYTE:
					{
						ByteValue typed = (ByteValue)value;
						byte raw = typed.getValue();
						
						// Byte values are bound through `setShort`, which widens them with their
						// sign kept.
						this.ps.setShort(index, raw);
					}
					break;
				case DataType.CHAR:
					{
						CharValue typed = (CharValue)value;
						char raw = typed.getValue();
						
						this.ps.setString(index, String.valueOf(raw));
					}
					break;
				case DataType.LOCAL_DATE:
					{
						LocalDate typed = (LocalDate)value;
						// When the schema enables the java.time package, date and time types go
						// through `setObject` with a java.time value; otherwise they are sent as
						// text or as a `Timestamp` on H2.
						if (schema.getUseJavaTimePackage())
						{
							Object javaTime = this.toJavaTime_date(typed);
							this.ps.setObject(index, javaTime);
						} 
						else
						{
							String raw = typed.toString();
							this.ps.setString(index, raw);
						}
					}
					break;
				case DataType.DECIMAL:
					{
						DecimalValue typed = (DecimalValue)value;
						BigDecimal raw = typed.getValue();
						
						this.ps.setBigDecimal(index, raw);
					}
					break;
				case DataType.DOUBLE:
					{
						DoubleValue typed = (DoubleValue)value;
						double raw = typed.getValue();
						
						this.ps.setDouble(index, raw);
					}
					break;
				case DataType.FLOAT:
					{
						FloatValue typed = (FloatValue)value;
						float raw = typed.getValue();
						
						this.ps.setFloat(index, raw);
					}
					break;
				case DataType.GLOBAL_DATE_TIME:
					{
						GlobalDateTime typed = (GlobalDateTime)value;
						if (schema.getUseJavaTimePackage())
						{
							Object javaTime = this.toJavaTime_gdt(typed);
							this.ps.setObject(index, javaTime);
						}
						else
						{
							if (schema.is_H2())
							{
								Timestamp timestamp = SQLInternal.timestampFromGlobal(typed);
								this.ps.setTimestamp(index, timestamp);
							}
							else if (schema.is_SQL_Anywhere())
							{
								// SQL Anywhere receives the global value's own text with 'T'
								// replaced by a space. Other databases first get it normalized and
								// converted to local time.
								String raw = typed.toString().replace('T', ' ');
								this.ps.setString(index, raw);
							} 
							else
							{
								String raw = typed.normalize().toLocal().toString().replace('T', ' ');
								this.ps.setString(index, raw);
							}
						}
					}
					break;
				case DataType.INT:
					{
						IntValue typed = (IntValue)value;
						int raw = typed.getValue();
						
						this.ps.setInt(index, raw);
					}
					break;
				case DataType.INTEGER:
					{
						IntegerValue typed = (IntegerValue)value;
						// Arbitrary-size integers are bound as `BigDecimal` so that no precision
						// is lost.
						BigDecimal raw = new BigDecimal(typed.getValue());
						
						this.ps.setBigDecimal(index, raw);
					}
					break;
				case DataType.LOCAL_DATE_TIME:
					{
						LocalDateTime typed = (LocalDateTime)value;
						if (schema.getUseJavaTimePackage())
						{
							// Oracle and PostgreSQL receive a local date-time as a global one at
							// offset 0; the other databases receive a local java.time value.
							if (!schema.is_Oracle() && !schema.is_PostgreSQL())
							{
								Object javaTime = this.toJavaTime_ldt(typed);
								this.ps.setObject(index, javaTime);
							}
							else
							{
								/*
								 * Oracle and PostgreSQL: pass as global date-time with offset 0
								 */
								Object javaTime = this.toJavaTime_gdt(typed.toGlobal(0));
								this.ps.setObject(index, javaTime);
							}
						}
						else
						{
							if (schema.is_H2())
							{
								Timestamp timestamp = SQLInternal.timestampFromLocal(typed);
								this.ps.setTimestamp(index, timestamp);
							}
							else if (schema.is_SQL_Anywhere())
							{
								// SQL Anywhere receives the text of the value converted to offset
								// 0, while other databases get the plain local text with a space
								// in place of 'T'.
								String raw = typed.toGlobal(0).toString().replace('T', ' ');
								this.ps.setString(index, raw);
							} 
							else
							{
								String raw = typed.toString().replace('T', ' ');
								this.ps.setString(index, raw);
							}
						}
					}
					break;
				case DataType.LONG:
					{
						LongValue typed = (LongValue)value;
						long raw = typed.getValue();
						
						this.ps.setLong(index, raw);
					}
					break;
				case DataType.SHORT:
					{
						ShortValue typed = (ShortValue)value;
						short raw = typed.getValue();
						
						this.ps.setShort(index, raw);
					}
					break;
				case DataType.STRING:
					{
						StringValue typed = (StringValue)value;
						String raw = typed.getValue();
						
						if (((flags & 8) != 0) && schema.is_Derby())
							// Derby: bind as CLOB
						{
							Clob clob = this.cw_.dbConn.createClob();
							clob.setString(1, raw);
							this.ps.setClob(index, clob);
						} 
						else if ((raw.length() == 0) && schema.is_Oracle())
							// Oracle: replace empty string by blank
						{
							this.ps.setString(index, " ");
						}
						else
						{
							this.ps.setString(index, raw);
						}
					}
					break;
				case DataType.LOCAL_TIME:
					{
						LocalTime typed = (LocalTime) value;
						if (schema.getUseJavaTimePackage())
						{
							Object javaTime = this.toJavaTime_time(typed);
							this.ps.setObject(index, javaTime);
						}
						else
						{
							String raw = typed.toString();
							// ASE receives at most six fractional-second digits, cut by
							// `maxPrecision`.
							if (schema.is_ASE())
							{
								this.ps.setString(index, this.maxPrecision(6, raw));
							}
							else
							{
								this.ps.setString(index, raw);
							}
						}
					}
					break;
				case DataType.UNSIGNED_BYTE:
					{
						UnsignedByte typed = (UnsignedByte)value;
						int raw = typed.getValue();
						
						// Unsigned bytes (0..255) fit in a short. Unsigned shorts use `setInt`
						// because values up to 65535 exceed the short range.
						this.ps.setShort(index, (short)raw);
					}
					break;
				case DataType.UNSIGNED_SHORT:
					{
						UnsignedShort typed = (UnsignedShort)value;
						int raw = typed.getValue();
						
						this.ps.setInt(index, raw);
					}
					break;
				default:
					// Types with no binding here go to the connection wrapper's `unexpectedType`
					// handler.
					this.cw_.unexpectedType(type);
					break;
				}
			}
			else
			{
				// Null values are bound with the JDBC type the schema maps for the declared type,
				// adjusted below for Derby LOBs and for the boolean storage used by SQL Anywhere
				// and Oracle.
				int sqlType = schema.jdbcType(type);
				if (((flags & 8) != 0) && schema.is_Derby())
					// Derby: use LOB types
				{
					if (sqlType == Types.VARCHAR)
					{
						sqlType = Types.CLOB;
					}
					else if (sqlType == Types.VARBINARY)
					{
						sqlType = Types.BLOB;
					}
				}
				
				// Boolean NULL on SQL Anywhere and Oracle is typed as TINYINT, the numeric type
				// used in place of BOOLEAN there.
				if ((sqlType == Types.BOOLEAN) && (schema.is_SQL_Anywhere() || schema.is_Oracle()))
					// SQL Anywhere and Oracle: bind boolean NULL as TINYINT
				{
					sqlType = Types.TINYINT;
				}
					
				this.ps.setNull(index, sqlType);
			}
		} 
		catch (SQLException ex)
		{
			throw this.db_.getException(new RuntimeSQLException(ex), "SQLStatementWrapper.setValue");
		}
	}
	
	private Object toJavaTime_date(LocalDate x)
	{
		return x.toJavaTime();
	}

	private Object toJavaTime_gdt(GlobalDateTime x)
	{
		return x.toJavaTime();
	}

	private Object toJavaTime_ldt(LocalDateTime x)
	{
		return x.toJavaTime();
	}
	
	private Object toJavaTime_time(LocalTime x)
	{
		return x.toJavaTime();
	}
	
	/**
	 * Builds a result-set wrapper that shares this statement's connection, provider and trace
	 * settings. `startMs` is the time that is recorded as the query start.
	 */
	private static SQLResultSetWrapper newResultSetWrapper(SQLDatabaseSchema schema, long startMs, SQLConnectionWrapper cw, boolean traceRequests, boolean traceWithData, SQLDatabaseProvider db)
	{
		SQLResultSetWrapper x = new SQLResultSetWrapper();
		x.setSchema(schema);
		x.setStartMS(startMs);
		x.setCw(cw);
		x.setTraceRequests(traceRequests);
		x.setTraceWithData(traceWithData);
		x.setDb(db);
		return x;
	}
}
