package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.LongMath;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;

import java.sql.Types;

/**
 * One instance serves one SQLDatabaseProvider and keeps its dialect flags, key-generation
 * strategy, current-time expressions and key generators as instance state; only productChecked_ is
 * read and written under the instance lock.
 */
class SQLDatabaseSchema
{
	/**
	 * Results of selectSchema: EXISTS_NO means no bookkeeping row for the schema ID, READY_YES a
	 * row whose ready flag is true, READY_NO a row whose flag is false; deleteSchema compares
	 * against the literal 0, which equals EXISTS_NO.
	 */
	private static final int EXISTS_NO = 0;
	private static final int READY_YES = 1;
	private static final int READY_NO = 2;
	/**
	 * Unfolded, unquoted name of the bookkeeping table; dataSchemasTable applies case folding and
	 * quoting before it is used in SQL.
	 */
	private static final String XS_DATA_SCHEMAS = "xs_data_schemas";
	private static final int LONGEST_NON_LOB = 5000;
	
	/**
	 * The schema ID is the configured schema name, or the database name when no schema name is
	 * set, followed by ":" and the schema version when a version is configured; for example name
	 * "app" with version "2" gives "app:2", and with no version just "app".
	 */
	SQLDatabaseSchema(SQLDatabaseProvider db)
	{
		setDatabase(db);
		
		StorageOptions options = db.getStorageOptions();
		
		// emptyIfNull turns a null version into "", so maybeColon is "" and no trailing colon is
		// appended.
		String schemaVersion = StringDefault.emptyIfNull(options.getSchemaVersion());
		String maybeColon = schemaVersion.length() != 0 ? ":" : "";
		
		String schemaName = options.getSchemaName();
		if (schemaName != null)
			setSchemaID(CharBuffer.join3(schemaName, maybeColon, schemaVersion));
		else
		{
			// Reached only when no schema name is configured; the database name is used instead.
			String databaseName = NullableString.getValue(options.getDatabaseName());
			setSchemaID(CharBuffer.join3(databaseName, maybeColon, schemaVersion));
		}
	}
	
	/**
	 * Ensures the column for property exists in table, adding it with ALTER TABLE when a probe
	 * query fails. Pass 1 probes with error logging suppressed and, if the probe fails, tries the
	 * ALTER, swallowing its error. Pass 2 probes again; a successful probe breaks out, otherwise a
	 * second ALTER is tried and its error is rethrown. A column that already exists therefore
	 * costs one cheap query and no DDL.
	 */
	final void addColumnIfNeeded(SQLConnectionWrapper cw, String table, Property property)
	{
		// An explicit column name wins; otherwise the quoted property name is used, so the probe
		// and ALTER refer to the same identifier that createTable would generate.
		String column = StringDefault.ifNull(property.getColumn(), quote(property.getName()));
		
		// On SQLite a double-quoted name is rewritten in bracket form, for example "\"sql_text\""
		// becomes "[sql_text]".
		if (is_SQLite() && StringFunction.startsWith(column, "\""))
			column = CharBuffer.join3("[", unquote(column), "]");
		
		try
		{
			// Two passes give the ALTER one retry after a failed probe, and let pass 2 confirm
			// through the probe that the column now exists.
			for (int pass = 1; pass <= 2; pass++)
			{
				// Only the pass 1 probe runs with error logging suppressed, because a missing
				// column is the expected failure there.
				cw.setTemporarilyAvoidLoggingErrors(pass == 1);
				
				try
				{
					// attempt to retrieve the column
					
					SQLStatementWrapper ps = cw.prepareStatement
					(
						CharBuffer.join5
						(
							"select ", column, " from ", table,
							" where 1=0"
						)
					);
					
					// The "where 1=0" clause returns no rows, so the query only checks that the
					// column name resolves; success means nothing needs adding.
					SQLResultSetWrapper rs = ps.executeQuery();
					rs.close();
					ps.close();
					
					break;
				}
				catch (RuntimeException errorMaybeColumnDoesNotExist)
				{
					// Any runtime error from the probe is taken to mean the column is missing, and
					// execution falls through to the ALTER.
					Ignore.valueOf_error(errorMaybeColumnDoesNotExist);
				}
				
				// add the column to the table
				
				String columnType = sqlType(property);
				// sqlNull yields "null", "" on Derby, or "not null"; a default computed below
				// replaces this text.
				String nullOrDefault = sqlNull(property);
				
				// A default is computed only for non-nullable, non-stream properties, so that rows
				// already in the table receive a value for the new NOT NULL column.
				String columnDefault =
					!property.isNullable() && !property.isStream() ?
						getDefaultColumnValue(property)
						: null;
				
				if (columnDefault != null)
				{
					// On HANA a LOB column with a computed default is added as nullable with no
					// default, so the NOT NULL requirement is dropped for these three types.
					if (is_HANA() && (StringOperator.equal(columnType, "blob")
						|| StringOperator.equal(columnType, "clob") || StringOperator.equal(columnType, "nclob")))
					{
						// LOB columns on HANA are added as nullable without a default
						
						columnDefault = null;
						nullOrDefault = "null";
					}
					
					// On ASE a bit column that receives a default is added as tinyint instead.
					if (is_ASE() && StringOperator.equal(columnType, "bit"))
						columnType = "tinyint";
					
					// Date-time defaults have the first "T" separator replaced by a space, and ASE
					// also loses the first "Z", so the literal has the form that the column type
					// accepts here.
					if (property.getType() == BasicType.GLOBAL_DATE_TIME || property.getType() == BasicType.LOCAL_DATE_TIME)
					{
						columnDefault = StringFunction.replaceFirst(NullableString.getValue(columnDefault), "T", " ");
						
						if (is_ASE())
							// ASE gets the date-time default without the trailing Z
							columnDefault = StringFunction.replaceFirst(NullableString.getValue(columnDefault), "Z", "");
					}
				}
				
				// When a default survives, nullOrDefault becomes "default <value>" and the "not
				// null" text is dropped; ASE gets an explicit " null" appended.
				if (columnDefault != null)
				{
					nullOrDefault = CharBuffer.join2("default ", columnDefault);
					
					if (is_ASE())
						nullOrDefault = CharBuffer.join2(nullOrDefault, " null");
				}
				
				try
				{
					// Errors from the ALTER are logged even on pass 1; only the probe runs
					// silently.
					cw.setTemporarilyAvoidLoggingErrors(false);
					
					// HANA wraps the column definition in parentheses, for example "alter table T
					// add (c nvarchar(10) default 'x')"; other dialects omit them.
					boolean needParens = is_HANA();
					String leftParen = needParens ? "(" : "";
					String rightParen = needParens ? ")" : "";
					
					SQLStatementWrapper alterStatement = cw.prepareStatement
					(
						CharBuffer.join2
						(
							CharBuffer.join6("alter table ", table, " add ", leftParen, "", column),
							CharBuffer.join6(" ", columnType, " ", nullOrDefault, "", rightParen)
						)
					);
					
					Ignore.valueOf_int(alterStatement.executeUpdate());
					alterStatement.close();
				}
				catch (RuntimeException error)
				{
					// A failed ALTER on pass 1 is swallowed so the loop probes again; on pass 2 it
					// propagates to the caller.
					if (pass == 2)
						throw error;
					
					Ignore.valueOf_error(error);
				}
			}
		}
		finally
		{
			// Resets the suppression flag even when an error escapes, so later statements on this
			// connection log normally.
			cw.setTemporarilyAvoidLoggingErrors(false);
		}
	}
	
	/**
	 * Adds the nullable sql_text column to an existing bookkeeping table that lacks it. Its
	 * Integer.MAX_VALUE length exceeds the longest non-LOB length unless that limit is itself
	 * Integer.MAX_VALUE, so varchar maps it to the dialect's CLOB type.
	 */
	final void addSqlTextIfNeeded(SQLConnectionWrapper cw)
	{
		Property p_sql_text = newProperty
		(
			true, "sql_text",
			BasicType.STRING, Integer.MAX_VALUE
		);
		
		addColumnIfNeeded(cw, dataSchemasTable(), p_sql_text);
	}
	
	/**
	 * Returns true only when this caller must create the schema: a transaction is then open and
	 * the bookkeeping row exists with ready false, and the caller is expected to finish with
	 * commitSchema. Returns false without opening a transaction when the row is already ready, and
	 * false after a rollback when another caller has won. If the database may be modified, it
	 * first creates the bookkeeping table or adds sql_text to an existing one. updateSchema(false,
	 * false) changes nothing but reports whether a not-ready row exists; when it does not, a
	 * not-ready row is inserted.
	 */
	final boolean beginSchema(SQLConnectionWrapper cw)
	{
		String schemaID = getSchemaID();
		
		// Without schema-modification rights the table is neither created nor altered, and the
		// method relies on selectSchema alone.
		if (getDatabase().getCanModifySchema())
		{
			if (!tableExists(cw, dataSchemasTable()))
			{
				try
				{
					// Creation runs with logging suppressed; both the success path and the catch
					// restore logging.
					cw.setTemporarilyAvoidLoggingErrors(true);
					createSchemaTable(cw);
					cw.setTemporarilyAvoidLoggingErrors(false);
				}
				catch (RuntimeException error)
				{
					cw.setTemporarilyAvoidLoggingErrors(false);
					
					// Only DataStorageException is tolerated and optionally traced; any other
					// runtime error propagates.
					if (!(error instanceof DataStorageException))
						throw error;
						
					DataStorageException dataError = (DataStorageException)error;
					
					if (getDatabase().getTraceRequests())
						DebugConsole.log("Creating schema table failed (might be recoverable)", dataError);
				}
			}
			else
				addSqlTextIfNeeded(cw);
		}
		
		// if the schema is "ready", then beginSchema() can complete immediately
		if (selectSchema(cw) == READY_YES)
			return false;
		
		// if didn't exist before, we need to create it now -- prepare it
		if (!updateSchema(cw, false, false))
		{
			// An insert failing with DataStorageException is swallowed, because the update inside
			// the transaction below checks the row's state again.
			try
			{
				insertSchema(cw, false);
			}
			catch (RuntimeException insertError)
			{
				if (!(insertError instanceof DataStorageException))
					throw insertError;
			}
		}
		
		// The same no-op update is repeated inside the transaction; a count of 1 means the row is
		// still not ready and this caller proceeds to create the schema.
		cw.beginTransaction();
		
		// the schema exists and is not ready: this caller prepares it
		
		if (updateSchema(cw, false, false))
			return true;
		
		// race condition: schema no longer exists or is already ready
		
		if (selectSchema(cw) == EXISTS_NO)
		{
			// Reached when the row vanished between the insert and this check: the transaction is
			// rolled back and an exception names the schema ID.
			cw.rollback();
			
			throw getDatabase().getException
			(
				null,
				CharBuffer.join3
				(
					"beginSchema: ", schemaID,
					" no longer exists! Rolled back transaction."
				)
			);
		}
		
		// Otherwise the row exists and is already ready, so another caller finished the creation
		// first.
		getDatabase().getLogger().info
		(
			"Another thread won the race to create the schema. Rolling back transaction."
		);
		
		// roll back ourselves; someone else will handle this
		cw.rollback();
		// false tells the caller not to run schema DDL.
		return false;
	}
	
	/**
	 * Completes beginSchema by flipping ready from false to true; exactly one updated row commits
	 * the transaction, while any other count rolls back and throws, because the row was no longer
	 * in the not-ready state.
	 */
	final void commitSchema(SQLConnectionWrapper cw)
	{
		String schemaID = getSchemaID();
		
		if (updateSchema(cw, false, true))
			cw.commit();
		else
		{
			cw.rollback();
			
			throw getDatabase().getException
			(
				null,
				CharBuffer.join3
				(
					"commitSchema: ", schemaID,
					" was unexpectedly unlocked!"
					+ " Rolled back transaction."
				)
			);
		}
	}
	
	private final int complexLength(Property property)
	{
		SQLDatabaseProvider db = getDatabase();
		StorageOptions options = db.getStorageOptions();
		
		int n = property.getMaxLength();
		
		// A max length of 0 means unspecified, so the configured complex length is used; otherwise
		// the property's own max length is returned.
		return n == 0 ? options.getComplexLength() : property.getMaxLength();
	}
	
	/**
	 * Produces SQL for each navigation property with referential constraints, choosing one of
	 * three forms. A foreign key constraint is emitted when foreign keys are enabled. Otherwise a
	 * unique constraint is emitted when unique constraints are enabled, the partner is
	 * single-valued and no dependent property is a key. Otherwise a secondary index is emitted
	 * when no dependent property is a key. A set imported from SQL gets the shared empty list.
	 */
	final StringList createForeignKeys(EntitySet entitySet)
	{
		if (entitySet.isImportedFromSQL())
			return StringList.empty;
		
		SQLDatabaseProvider db = getDatabase();
		StringList constraints = new StringList();
		
		String dependentTable = NullableString.getValue(entitySet.getTable());
		EntityType dependentEntityType = entitySet.getEntityType();
		
		PropertyList property_list = dependentEntityType.getNavigationProperties();
		int property_count = property_list.length();
		
		for (int property_index = 0; property_index < property_count; property_index++)
		{
			Property property = property_list.get(property_index);
			StringMap referentialConstraints = property.getReferentialConstraints();
			
			// Navigation properties without referential constraints get no constraint or index.
			if (referentialConstraints.size() == 0)
				continue;
			
			boolean dependentPropertyIsKey = false;
			
			StringList dependentColumns = new StringList();
			PropertyList dependentPropertyList = new PropertyList();
			StringList principalColumns = new StringList();
			
			// The principal table comes from the entity set bound to this navigation property, not
			// from the entity type.
			EntitySet principalEntitySet = entitySet.getBinding(property.getName());
			EntityType principalEntityType = principalEntitySet.getEntityType();
			String principalTable = principalEntitySet.getTable();
			
			StringMap.EntryList dependent_principal_list = referentialConstraints.entries();
			int dependent_principal_count = dependent_principal_list.length();
			
			// Each constraint entry maps a dependent property name to a principal property name;
			// adding both columns in the same loop keeps dependentColumns and principalColumns
			// aligned pairwise for the FOREIGN KEY ... REFERENCES clause.
			for (int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++)
			{
				StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index);
				
				String dependent = dependent_principal.getKey();
				String principal = dependent_principal.getValue();
				
				Property dependentProperty = dependentEntityType.getProperty(dependent);
				Property principalProperty = principalEntityType.getProperty(principal);
				
				// Uses the column already stored on each property, which createTables ensures by
				// calling this only in its second loop, after setupColumnPaths has run sqlColumn
				// for every persistent property.
				String dependentColumn = quote(NullableString.getValue(dependentProperty.getColumn()));
				String principalColumn = quote(NullableString.getValue(principalProperty.getColumn()));
				
				dependentColumns.add(dependentColumn);
				principalColumns.add(principalColumn);
				
				dependentPropertyList.add(dependentProperty);
				
				// If any dependent property is part of the key, the uniqueness and index branches
				// below are skipped.
				dependentPropertyIsKey = dependentPropertyIsKey || dependentProperty.isKey();
			}
			
			String partnerPath = property.getPartnerPath();
			// The partner is looked up on the principal type; a missing partner path leaves
			// makeUnique false.
			Property partnerProperty = partnerPath == null ? null : principalEntityType.getProperty(NullableString.getValue(partnerPath));
			
			boolean makeUnique = false;
			
			// a single-valued partner makes the relationship one-to-one
			if (partnerProperty != null && !partnerProperty.isCollection())
				makeUnique = true;
			
			CharBuffer sql = new CharBuffer();
			
			{
				// For example table "orders" and navigation property "customer" give the
				// constraint name "orders_rc_customer", quoted when quoted identifiers are on.
				String constraintName = quote
				(
					CharBuffer.join3
					(
						unquote(dependentTable), "_rc_",
						property.getName()
					)
				);
				
				// With foreign keys enabled this branch is taken and the unique constraint and
				// index branches are skipped.
				if (db.getGenerateForeignKeyConstraints())
				{
					sql.clear();
					
					sql.append
					(
						CharBuffer.join3
						(
							"alter table ", dependentTable, "\n"
						)
					);
					
					sql.append
					(
						CharBuffer.join9
						(
							"    add constraint ", constraintName, " foreign key (",
							dependentColumns.join(", "), ") references ", principalTable, " (",
							principalColumns.join(", "), ")"
						)
					);
					
					constraints.add(sql.toString());
				}
				else if (db.getGenerateUniqueConstraints() && makeUnique && !dependentPropertyIsKey)
				{
					// try to create a unique constraint, rather than simply an index;
					// this allows us to avoid generating an index in some cases
					
					String uniqueConstraintName = quote
					(
						CharBuffer.join3
						(
							unquote(dependentTable), "_rc1_",
							property.getName()
						)
					);
					
					// The unique constraint uses the "_rc1_" infix, so its name differs from the
					// foreign key name for the same property.
					sql.clear();
					
					sql.append
					(
						CharBuffer.join3
						(
							"alter table ", dependentTable, "\n"
						)
					);
					
					sql.append
					(
						CharBuffer.join5
						(
							"    add constraint ", uniqueConstraintName, " unique (",
							dependentColumns.join(", "), ")"
						)
					);
					
					constraints.add(sql.toString());
				}
				else if (!dependentPropertyIsKey)
				{
					// if unique constraint hasn't been specified, then
					// create an index
					
					String indexName = quote
					(
						CharBuffer.join2
						(
							"rc_",
							property.getName()
						)
					);
					
					// One sort item per dependent property, in constraint-entry order;
					// createSecondaryIndex maps each back to its column.
					SortItemList items = List_map_PropertyList_SortItemList.call(dependentPropertyList, p -> SortItem.of(p));
					
					EntitySet.Index index = newIndex
					(
						indexName,
						items
					);
					
					// createSecondaryIndex prefixes the table, so "rc_customer" on table "orders"
					// becomes index "orders_rc_customer".
					constraints.add(createSecondaryIndex(entitySet, index));
				}
			}
		}
		
		return constraints;
	}
	
	/**
	 * Creates the bookkeeping table with schema_id (string of length 50, not null, the primary
	 * key), ready (boolean, not null) and sql_text (nullable, Integer.MAX_VALUE length, so
	 * normally a CLOB type). The statement has the form "create table T (schema_id <type> not
	 * null, ready <type> not null, sql_text <type> null, primary key (schema_id))", with "" in
	 * place of "null" on Derby.
	 */
	private final void createSchemaTable(SQLConnectionWrapper cw)
	{
		Property p_schema_id = newProperty
		(
			false, "schema_id", true,
			BasicType.STRING, 50
		);
		
		Property p_ready = newProperty
		(
			false, "ready",
			BasicType.BOOLEAN
		);
		
		Property p_sql_text = newProperty
		(
			true, "sql_text",
			BasicType.STRING, Integer.MAX_VALUE
		);
		
		String columnType_schema_id = sqlType(p_schema_id);
		String columnNull_schema_id = sqlNull(p_schema_id);
		
		String columnType_ready = sqlType(p_ready);
		String columnNull_ready = sqlNull(p_ready);
		
		String columnType_sql_text = sqlType(p_sql_text);
		String columnNull_sql_text = sqlNull(p_sql_text);
		
		SQLStatementWrapper ps = null;
		
		try
		{
			ps = cw.prepareStatement
			(
				CharBuffer.join2
				(
					CharBuffer.join2
					(
						CharBuffer.join5("create table ", dataSchemasTable(), " (", schemaIdColumn(), " "),
						CharBuffer.join6(columnType_schema_id, " ", columnNull_schema_id, ", ", readyColumn(), " ")
					),
					CharBuffer.join2
					(
						CharBuffer.join6(columnType_ready, " ", columnNull_ready, ", ", sqlTextColumn(), " "),
						CharBuffer.join6(columnType_sql_text, " ", columnNull_sql_text, ", primary key (", schemaIdColumn(), "))")
					)
				)
			);
			
			ps.execute();
		}
		finally
		{
			// The statement is closed whether execute succeeded or threw.
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * Builds one CREATE [UNIQUE] INDEX statement, naming the index "<table>_<index name>" quoted,
	 * for example "create unique index "t_i" on "t" ("a", "b" desc)". The index object's own name
	 * is quoted in place first; quote leaves an already-quoted name unchanged, so repeated calls
	 * do not stack quotes. Each sort item's path is matched against the entity type's column
	 * paths, then against the configured offline-key, last-modified and is-deleted columns; an
	 * unmatched path throws.
	 */
	private final String createSecondaryIndex(EntitySet entitySet, EntitySet.Index index)
	{
		index.setName(quote(index.getName()));
		CharBuffer sql = new CharBuffer();
		EntityType entityType = entitySet.getEntityType();
		String tableName = NullableString.getValue(entitySet.getTable());
		
		String indexName = quote
		(
			CharBuffer.join3
			(
				unquote(tableName), "_",
				unquote(index.getName())
			)
		);
		
		StringList indexedColumns = new StringList();
		String maybeUnique = index.getUnique() ? " unique" : "";
		
		SortItemList item_list = index.getItems();
		int item_count = item_list.length();
		
		for (int item_index = 0; item_index < item_count; item_index++)
		{
			SortItem item = item_list.get(item_index);
			
			QueryValue itemValue = item.getValue();
			
			// A bare Property is wrapped as a one-step DataPath, so both kinds of item go through
			// the same string comparison against column path strings.
			DataPath itemPath =
				itemValue instanceof Property ?
					DataPath.of(Any_as_data_Property.cast(itemValue))
					: Any_as_data_DataPath.cast(itemValue);
			
			String itemPathString = itemPath.toString();
			
			// Only DESCENDING adds " desc"; any other order leaves the database default.
			String maybeDesc = item.getOrder() == SortOrder.DESCENDING ? " desc" : "";
			
			String column = null;
			
			{
				ColumnPaths columnPath_list = entityType.getColumnPaths();
				int columnPath_count = columnPath_list.length();
				
				for (int columnPath_index = 0; columnPath_index < columnPath_count; columnPath_index++)
				{
					ColumnPath columnPath = columnPath_list.get(columnPath_index);
					
					if (StringOperator.equal(columnPath.getPathString(), itemPathString))
					{
						column = columnPath.getColumn();
						break;
					}
				}
			}
			
			// special paths map to the configured system columns
			{
				// These checks run only when no column path matched, so a model property with one
				// of these path strings takes precedence.
				if (column == null && StringOperator.equal(itemPathString, "$offlineKey"))
					column = getDatabase().getStorageOptions().getOfflineKeyColumn();
				
				if (column == null && StringOperator.equal(itemPathString, "$lastModified"))
					column = getDatabase().getStorageOptions().getLastModifiedColumn();
				
				if (column == null && StringOperator.equal(itemPathString, "$isDeleted"))
					column = getDatabase().getStorageOptions().isDeletedColumn();
			}
			
			if (column == null)
			{
				throw getDatabase().getException
				(
					null,
					CharBuffer.join7
					(
						"Property path \"", itemPathString,
						"\" referenced by index ", indexName,
						" is not mapped to a column in table ", tableName, "."
					)
				);
			}
			
			indexedColumns.add
			(
				CharBuffer.join2
				(
					column, maybeDesc
				)
			);
		}
		
		sql.append
		(
			CharBuffer.join9
			(
				"create", maybeUnique, " index ", indexName,
				" on ", tableName, " (", indexedColumns.join(", "), ")"
			)
		);
		
		return sql.toString();
	}
	
	/**
	 * Returns one CREATE INDEX statement for each declared index, plus an offline-key index when
	 * the set has an offline key; that index is added to the list returned by copy() rather than
	 * to getIndexes() itself.
	 */
	private final StringList createSecondaryIndexes(EntitySet entitySet)
	{
		StringList sql = new StringList();
		EntitySet.IndexList indexes = entitySet.getIndexes().copy();
		
		if (entitySet.hasOfflineKey())
		{
			// The property name "$offlineKey" is resolved by createSecondaryIndex to the
			// configured offline key column, since no column path carries that string.
			Property offlineKeyProperty = newProperty
			(
				"$offlineKey",
				BasicType.LONG
			);
			
			EntitySet.Index offlineKeyIndex = newIndex
			(
				"offline_key_index",
				new SortItemList().addThis(SortItem.of(DataPath.of(offlineKeyProperty)))
			);
			
			indexes.add(offlineKeyIndex);
		}
		
		int index_count = indexes.length();
		
		for (int index_index = 0; index_index < index_count; index_index++)
		{
			EntitySet.Index index = indexes.get(index_index);
			sql.add(createSecondaryIndex(entitySet, index));
		}
		
		return sql;
	}
	
	/**
	 * Produces for example "create sequence S start with 1 increment by 20" for batch size 20, so
	 * the increment equals the key generator's batch size; H2 appends " nocache" and HANA " no
	 * cache".
	 */
	private final String createSequence(String sequence, int batchSize)
	{
		CharBuffer sql = new CharBuffer();
		
		sql.append("create sequence ");
		sql.append(sequence);
		sql.append(" start with 1 increment by ");
		sql.append(IntFunction.toString(batchSize));
		
		if (is_H2())
			sql.append(" nocache");
		else if (is_HANA())
			sql.append(" no cache");
		
		return sql.toString();
	}
	
	/**
	 * Builds the CREATE TABLE statement column by column: internal data columns, offline key,
	 * offline state, one column per column path (with media tag and type columns after each stream
	 * property), row version, backend ETag, inline media columns and finally the primary key
	 * clause. Besides returning SQL it updates the entity set's version-column and backend-ETag
	 * flags and marks LOB properties via sqlBlob and sqlClob, which is why createTables calls it
	 * even when no DDL is wanted.
	 */
	final String createTable(EntitySet entitySet)
	{
		SQLDatabaseProvider db = getDatabase();
		StorageOptions options = db.getStorageOptions();
		EntityType entityType = entitySet.getEntityType();
		CharBuffer sql = new CharBuffer();
		
		sql.append("create ");
		
		// HANA statements start "create row table" or "create column table"; other dialects get
		// "create table".
		if (is_HANA())
		{
			String tableType = entitySet.getTableType();
			
			// anything other than a "row" table is created as a "column" table
			if (!NullableString.hasValue(tableType, "row"))
				tableType = "column";
			
			sql.append(tableType);
			sql.add(' ');
		}
		
		sql.append(CharBuffer.join3("table ", entitySet.getTable(), "\n"));
		sql.append("(\n");
		
		// The internal data and CLOB columns are nullable and use the configured names, which
		// createTables has already quoted.
		if (options.getStoreInternalData())
		{
			int dataLength = options.getInternalDataLength();
			String dataColumn = options.getInternalDataColumn();
			String clobColumn = options.getInternalClobColumn();
			sql.append(CharBuffer.join5("    ", dataColumn, " ", varchar(dataLength), " null,\n"));
			sql.append(CharBuffer.join5("    ", clobColumn, " ", sqlClob(), " null,\n"));
		}
		
		// The offline key column is NOT NULL because it is appended to the primary key columns
		// further down.
		if (entitySet.hasOfflineKey())
		{
			String columnName = options.getOfflineKeyColumn();
			sql.append("    ");
			sql.append(columnName);
			sql.append(" ");
			sql.append(sqlLong());
			sql.append(" not null,\n");
		}
		
		if (entitySet.hasOfflineState())
		{
			String offlineStateColumn = options.getOfflineStateColumn();
			sql.append(CharBuffer.join5("    ", offlineStateColumn, " ", sqlShort(), " not null,\n"));
		}
		
		boolean generatedColumnLevelPrimaryKeyClause = false;
		
		{
			ColumnPaths columnPath_list = entityType.getColumnPaths();
			int columnPath_count = columnPath_list.length();
			
			for (int columnPath_index = 0; columnPath_index < columnPath_count; columnPath_index++)
			{
				ColumnPath columnPath = columnPath_list.get(columnPath_index);
				
				Property property = columnPath.getLeafProperty();
				
				// Stream properties stored separately get no column in this table.
				if (property.isStream() && entitySet.getStreamsAreSeparate())
					continue;
				
				String columnName = columnPath.getColumn();
	
				// save the type of the property because we need
				// to modify it in order to force sqlType() to use
				// the type we specify; we change it back later
				DataType saveType = property.getType();
				
				property.setType(columnPath.getType());
				String columnType = sqlType(property);
				property.setType(saveType);
				
				// do the same with the nullability of the property,
				// which is taken from the column path
				boolean saveNullable = property.isNullable();
				// A column path is nullable only if its leaf is nullable and it is not a complex
				// "_is_null" flag column, which is always NOT NULL.
				property.setNullable(columnPath.getLeafNullable() && !columnPath.getComplexNull());
				String columnNull = sqlNull(property);
				
				property.setNullable(saveNullable);
				
				boolean skipNullability = false;
	
				sql.append("    ");
				sql.append(columnName);
	
				// Auto-increment syntax applies only to the generated key property of a set whose
				// generated key is numeric; other columns take the plain type and optional raw
				// column default.
				if (property.isKey() && property.isGeneratedKey() && entitySet.getGeneratedKeyIsNumber())
				{
					// special handling for auto-increment on the
					// generated key property of a table
					
					if (is_PostgreSQL())
						sql.append(" serial");
					else
					{
						// Non-PostgreSQL dialects write the mapped type first; PostgreSQL uses
						// "serial" in place of a type. Dialects not listed below, such as H2,
						// HANA, Oracle and DB2, get no column-level generation clause, because
						// their keys come from sequences.
						sql.append(" ");
						sql.append(columnType);
						
						if (is_Derby())
						{
							// Apache Derby generates the key with an identity column
							if (db.getUseClientProvidedKeys())
								sql.append(" generated by default as identity");
							else
								sql.append(" generated always as identity");
						}
						else if (is_ASE() || is_SQL_Server())
						{
							// careful: if IDENTITY is used for a column, then nullability cannot be specified explicitly
							sql.append(" identity");
							skipNullability = true;
						}
						else if (is_SQL_Anywhere())
						{
							// SQL Anywhere generates the key with an autoincrement default
							sql.append(" default autoincrement");
						}
						else if (is_SQLite())
						{
							// The column-level "primary key autoincrement" is used only for a
							// single-column key; with a composite key no auto-increment clause is
							// added and the table-level primary key clause is kept.
							if (entityType.getKeyProperties().length() == 1)
							{
								// SQLite's way of automatically generating a primary key is
								// to use "primary key autoincrement" for the column
								
								sql.append(" primary key autoincrement");
								// This flag suppresses the table-level primary key clause, since
								// SQLite would reject a second primary key.
								generatedColumnLevelPrimaryKeyClause = true;
							}
						}
					}
				}
				else
				{
					sql.append(" ");
					sql.append(columnType);
					
					// The explicit column default is appended verbatim, without the quoting and
					// conversions that getDefaultColumnValue applies.
					String columnDefault = property.getColumnDefault();
					
					if (columnDefault != null)
					{
						sql.append(" default ");
						sql.append(columnDefault);
					}
				}
				
				// The nullability text follows the type and any default; on Derby a nullable
				// column contributes just a space, because sqlNull returns "".
				if (!skipNullability)
				{
					sql.append(" ");
					sql.append(columnNull);
				}
				
				sql.append(",\n");
				
				// A stream property stored inline also gets optional entity tag and media type
				// columns, whose names sqlColumn derived from the stream's column.
				if (property instanceof StreamProperty)
				{
					StreamProperty streamProperty = (StreamProperty)property;
					
					if (options.getStoreMediaEtag())
					{
						sql.append("    ");
						sql.append(streamProperty.getEntityTag().getColumn());
						sql.append(" ");
						sql.append(sqlType(streamProperty.getEntityTag()));
						
						if (!is_Derby())
							sql.append(" null");
						
						sql.append(",\n");
					}
					
					if (options.getStoreMediaType())
					{
						sql.append("    ");
						sql.append(streamProperty.getMediaType().getColumn());
						sql.append(" ");
						sql.append(sqlType(streamProperty.getMediaType()));
						
						if (!is_Derby())
							sql.append(" null");
						
						sql.append(",\n");
					}
				}
			}
		}
		
		// A row version column is added only when row versioning is enabled and the set wants one;
		// otherwise the set's version flag is cleared so later code does not expect the column.
		if (db.getEnableRowVersioning() && entitySet.hasVersionColumn())
		{
			// metrics entity sets get no version column
			
			if (StringFunction.startsWith(entitySet.getTargetPath(), "com.sap.cloud.server.odata.metrics."))
				entitySet.setVersionColumn(false);
			else
			{
				// Entity sets whose target path starts with the metrics prefix have their version
				// flag cleared instead; all other sets get a NOT NULL long column.
				Property p_rowVersion = newProperty
				(
					false, options.getRowVersionColumn(),
					BasicType.LONG
				);
				
				String columnType_rowVersion = sqlType(p_rowVersion);
				String columnNull_rowVersion = sqlNull(p_rowVersion);
				
				sql.append
				(
					CharBuffer.join7
					(
						"    ", options.getRowVersionColumn(), " ",
						columnType_rowVersion, " ", columnNull_rowVersion, ",\n"
					)
				);
			}
		}
		else
			entitySet.setVersionColumn(false);
		
		// Disabling backend ETag storage clears the set's flag before it is tested, so no column
		// is generated.
		if (!options.getStoreBackendEtag())
			entitySet.setBackendETag(false);
		
		// The backend ETag column is a nullable string sized by the configured backend ETag
		// length.
		if (entitySet.hasBackendETag())
		{
			Property p_backendETag = newProperty
			(
				true, options.getBackendETagColumn(),
				BasicType.STRING, options.getBackendETagLength()
			);
			
			String columnType_backendETag = sqlType(p_backendETag);
			String columnNull_backendETag = sqlNull(p_backendETag);
			
			sql.append
			(
				CharBuffer.join7
				(
					"    ", options.getBackendETagColumn(), " ",
					columnType_backendETag, " ", columnNull_backendETag, ",\n"
				)
			);
		}
		
		// Inline media gets a blob column, named by tableInit, plus optional entity tag and media
		// type columns; on Derby these are written without "null".
		if (entityType.isMedia() && !entitySet.getStreamsAreSeparate())
		{
			StreamProperty mediaProperty = entityType.getMediaProperty();
			
			sql.append("    ");
			sql.append(mediaProperty.getColumn());
			sql.append(" ");
			sql.append(sqlBlob(mediaProperty));
			
			if (!is_Derby())
				sql.append(" null");
				
			sql.append(",\n");
			
			if (options.getStoreMediaEtag())
			{
				sql.append("    ");
				sql.append(mediaProperty.getEntityTag().getColumn());
				sql.append(" ");
				sql.append(sqlType(mediaProperty.getEntityTag()));
				
				if (!is_Derby())
					sql.append(" null");
				
				sql.append(",\n");
			}
			
			if (options.getStoreMediaType())
			{
				sql.append("    ");
				sql.append(mediaProperty.getMediaType().getColumn());
				sql.append(" ");
				sql.append(sqlType(mediaProperty.getMediaType()));
				
				if (!is_Derby())
					sql.append(" null");
				
				sql.append(",\n");
			}
		}
		
		// Key columns come from sqlColumn, so they match the quoted names stored on the key
		// properties.
		StringList keyColumns = new StringList();
		
		{
			PropertyList keyProperty_list = entityType.getKeyProperties();
			int keyProperty_count = keyProperty_list.length();
			
			for (int keyProperty_index = 0; keyProperty_index < keyProperty_count; keyProperty_index++)
			{
				Property keyProperty = keyProperty_list.get(keyProperty_index);
				
				keyColumns.add(sqlColumn(keyProperty));
			}
		}
		
		// An offline key makes the primary key composite, for example ("id", offline_key).
		if (entitySet.hasOfflineKey())
			keyColumns.add(options.getOfflineKeyColumn());
			
		// Skipped when SQLite already declared the primary key on the generated key column.
		if (!generatedColumnLevelPrimaryKeyClause)
			sql.append(CharBuffer.join3("    primary key (", keyColumns.join(", "), ")\n"));
		
		// If the primary key clause was skipped, the last column line ends in ",\n"; the comma is
		// removed so the column list is valid. The buffer always holds at least "create table
		// ...(\n" at this point, so both indexes are in range.
		int n = sql.getLength();
		
		if (sql.get(n - 2) == ',' && sql.get(n - 1) == '\n')
		{
			sql.setLength(sql.getLength() - 2);
			sql.add('\n');
		}
		
		sql.append(")");
		
		return sql.toString();
	}
	
	/**
	 * Prepares every entity set for storage and returns the DDL to create the schema from scratch:
	 * for each set the sequence drop and create, table drop and create, and secondary indexes,
	 * then foreign keys for all sets. DDL is returned only when the create-tables option is on,
	 * and never for sets imported from SQL. The metadata updates (table names, column paths,
	 * generated-key flags, key generators) happen in every case.
	 */
	final StringList createTables()
	{
		StringList sql = new StringList();
		SQLDatabaseProvider db = getDatabase();
		StorageOptions options = db.getStorageOptions();
		
		// The configured system column names are quoted in place; quote returns a name already
		// starting with the quote character unchanged, so these assignments do not add a second
		// pair of quotes.
		options.setBackendETagColumn(quote(options.getBackendETagColumn()));
		boolean mustCreateTables = options.getCreateTables();
		options.setInternalDataColumn(quote(options.getInternalDataColumn()));
		options.setInternalClobColumn(quote(options.getInternalClobColumn()));
		options.setOfflineKeyColumn(quote(options.getOfflineKeyColumn()));
		options.setOfflineStateColumn(quote(options.getOfflineStateColumn()));
		options.setRowVersionColumn(quote(options.getRowVersionColumn()));
		
		// Iterates the database tables of the metadata; a table named "<NONE>" marks a set that
		// has no table and is skipped.
		EntitySetList entitySets = db.getMetadata().getDatabaseTables().values();
		
		{
			int entitySet_count = entitySets.length();
			
			for (int entitySet_index = 0; entitySet_index < entitySet_count; entitySet_index++)
			{
				EntitySet entitySet = entitySets.get(entitySet_index);
				
				if (NullableString.hasValue(entitySet.getTable(), "<NONE>"))
					continue;
				
				EntityType entityType = entitySet.getEntityType();
				
				// tableInit must run before createTable, dropTable and createForeignKeys, because
				// they read the qualified, quoted table name it stores.
				tableInit(entitySet);
				initColumnNames(entitySet);
				
				// Column paths are built only while the entity type still holds the shared empty
				// sentinel, so a type reached through several sets is set up once.
				if (entityType.getColumnPaths() == ColumnPaths.empty)
				{
					entityType.setColumnPaths(new ColumnPaths());
					
					if (db.getFlattenComplexProperties())
						entityType.setComplexPathsMap(new ColumnPathsMap());
					
					setupColumnPaths(entityType, entityType.getPathColumns(), entityType.getColumnPaths(), null, entityType);
					
					if (db.getFlattenComplexProperties())
					{
						// With flattening on, pathsList is indexed by property ID: flattenable
						// complex properties get their nested paths, every other slot keeps
						// ColumnPaths.empty.
						int np = entityType.getPropertyList().length();
						ColumnPathsList pathsList = new ColumnPathsList(np);
						
						for (int i = 0; i < np; i++)
							pathsList.add(ColumnPaths.empty);
						
						ColumnPathsMap pathsMap = entityType.getComplexPathsMap();
						
						{
							PropertyList property_list = entityType.getComplexProperties();
							int property_count = property_list.length();
							
							for (int property_index = 0; property_index < property_count; property_index++)
							{
								Property property = property_list.get(property_index);
								
								if (property.getAllowsFlattening())
								{
									ColumnPaths paths = pathsMap.getRequired(property.getName());
									
									pathsList.set(property.getId(), paths);
								}
							}
						}
						
						entityType.setComplexPathsList(pathsList);
					}
				}
				
				PropertyList keyProperties = entityType.getKeyProperties();
				
				// Generated keys are turned off when automatic key generation is disabled or the
				// set has an offline key.
				if (entitySet.getGeneratedKey() && (!db.getAutoGenerateKeys() || entitySet.hasOfflineKey()))
					entitySet.setGeneratedKey(false);
				
				if (!entitySet.getGeneratedKey())
				{
					int keyCount = keyProperties.length();
					
					for (int keyIndex = 0; keyIndex < keyCount; keyIndex++)
					{
						Property keyProperty = keyProperties.get(keyIndex);
						
						keyProperty.setGeneratedKey(false);
					}
				}
				else
				{
					// only numeric, string, binary and GUID keys can be generated
					
					int keyCount = keyProperties.length();
					
					for (int keyIndex = 0; keyIndex < keyCount; keyIndex++)
					{
						Property keyProperty = keyProperties.get(keyIndex);
						
						DataType type = keyProperty.getType();
						
						if (!type.isNumber() && type != BasicType.STRING && type != BasicType.BINARY && type != BasicType.GUID_VALUE)
							keyProperty.setGeneratedKey(false);
					}
				}
				
				// Keys not excluded above remain marked generated; at most one is allowed.
				PropertyList generatedKeyProperties = List_filter_PropertyList.call(keyProperties, p -> p.isGeneratedKey());
				
				// no generated key property remains, so the set has no generated key
				if (entitySet.getGeneratedKey() && generatedKeyProperties.isEmpty() && !entitySet.hasOfflineKey())
					entitySet.setGeneratedKey(false);
				
				// Two or more generated key properties cannot be supported by a single identity
				// column or sequence, so this throws.
				if (generatedKeyProperties.length() > 1)
					throw db.getException
					(
						null,
						CharBuffer.join3
						(
							"Cannot auto-generate keys for entity type ",
							entityType.getQualifiedName(), " because it has more than one generated key property."
						)
					);
				
				boolean generatedKeyIsNumber = false;
				
				if (entitySet.getGeneratedKey())
				{
					PropertyList generatedNumericKeyProperties = List_filter_PropertyList.call(generatedKeyProperties, p -> p.getType().isNumber());
					// The set counts as having a numeric generated key when its generated key
					// property is numeric; createTable uses this for the identity and serial
					// syntax.
					generatedKeyIsNumber = !generatedNumericKeyProperties.isEmpty() || entitySet.hasOfflineKey();
				}
				
				entitySet.setGeneratedKeyIsNumber(generatedKeyIsNumber);
				
				// Sequence-based dialects get a key generator named by the set's key generator or,
				// by default, "<table>_id_seq", for example "orders_id_seq".
				if (generatedKeyIsNumber && getGenerateKeyWithSequence())
				{
					String table = NullableString.getValue(entitySet.getTable());
					
					String kgName = StringDefault.ifNull
					(
						entitySet.getKeyGenerator(),
						CharBuffer.join2
						(
							unquote(table), "_id_seq"
						)
					);
					
					SQLKeyGenerator kg = keyGenerators.getGenerator(db, this, kgName);
					
					// The sequence is dropped before being created, so recreating the schema
					// starts it again at 1.
					if (mustCreateTables && !entitySet.isImportedFromSQL())
					{
						sql.add(dropSequence(kg.getSequence()));
						sql.add(createSequence(kg.getSequence(), kg.getBatchSize()));
					}
					
					entitySet.setKeyGenerator(kg.getSequence());
				}
				
				// Both statements are built even when they are not returned, because createTable
				// updates the set's flags and marks LOB properties as a side effect.
				String dropSQL = dropTable(entitySet);
				String createSQL = createTable(entitySet);
				
				if (mustCreateTables && !entitySet.isImportedFromSQL())
				{
					sql.add(dropSQL);
					sql.add(createSQL);
					sql.addAll(createSecondaryIndexes(entitySet));
				}
			}
		}
		
		{
			int foreignSet_count = entitySets.length();
			
			// Foreign keys are generated in a second pass, after every set has its table name and
			// column names, since a constraint refers to another set's table and columns.
			for (int foreignSet_index = 0; foreignSet_index < foreignSet_count; foreignSet_index++)
			{
				EntitySet foreignSet = entitySets.get(foreignSet_index);
				
				if (NullableString.hasValue(foreignSet.getTable(), "<NONE>"))
					continue;
				
				sql.addAll(createForeignKeys(foreignSet));
			}
		}
		
		return sql;
	}
	
	/**
	 * With quoted identifiers the name keeps its case and is quoted; without them it is
	 * case-folded for the dialect, for example XS_DATA_SCHEMAS on the upper-casing dialects.
	 */
	final String dataSchemasTable()
	{
		return quote(fixUnquotedCase(XS_DATA_SCHEMAS));
	}
	
	/**
	 * Deletes this schema's bookkeeping row; returns true when no row existed or exactly one row
	 * was deleted.
	 */
	final boolean deleteSchema(SQLConnectionWrapper cw)
	{
		if (selectSchema(cw) == 0)
			return true;
		
		String schemaID = getSchemaID();
		DataType type_string = BasicType.STRING;
		SQLStatementWrapper ps = null;
		
		try
		{
			ps = cw.prepareStatement
			(
				CharBuffer.join5
				(
					"delete from ", dataSchemasTable(),
					" where ", schemaIdColumn(), "=?"
				)
			);
			
			ps.setValue
			(
				1,
				"schema_id",
				type_string,
				StringValue.of(schemaID)
			);
			
			int rows = ps.executeDelete();
			
			return rows == 1;
		}
		finally
		{
			if (ps != null)
				ps.close();
		}
	}
	
	private final String dropSequence(String sequence)
	{
		CharBuffer sql = new CharBuffer();
		
		sql.append("drop sequence ");
		sql.append(sequence);
		
		return sql.toString();
	}
	
	final String dropTable(EntitySet entitySet)
	{
		String existsOption = is_SQLite() ? "if exists " : "";
		// For example Oracle gets "drop table T cascade constraints", PostgreSQL, H2 and HANA get
		// "drop table T cascade", SQLite gets "drop table if exists T", and the remaining dialects
		// a bare "drop table T".
		String cascadeOption = !is_ASE() && !is_DB2() && !is_Derby() && !is_SQLite() && !is_SQL_Anywhere() && !is_SQL_Server() ? is_Oracle() ? " cascade constraints" : " cascade" : "";
		return CharBuffer.join4("drop table ", existsOption, entitySet.getTable(), cascadeOption);
	}
	
	/**
	 * With quoted identifiers on, names keep their case; otherwise they are folded to the case the
	 * dialect gives unquoted identifiers, so catalog lookups and generated SQL agree.
	 */
	final String fixUnquotedCase(String name)
	{
		SQLDatabaseProvider db = getDatabase();
		
		if (db.getStorageOptions().getQuotedIdentifiers())
			return name;
		
		// unquoted names are folded to lower case for PostgreSQL
		// and to upper case for several other databases
		
		if (getUnquotedToLowerCase())
			return StringFunction.toLowerCase(name);
		
		if (getUnquotedToUpperCase())
			return StringFunction.toUpperCase(name);
		
		return name;
	}
	
	public final boolean getCanGetKeyAfterInsert()
	{
		return canGetKeyAfterInsert_;
	}
	
	public final String getCurrentLDT()
	{
		return currentLDT_;
	}
	
	public final String getCurrentUTC()
	{
		return currentUTC_;
	}
	
	private final SQLDatabaseProvider getDatabase()
	{
		return CheckProperty.isDefined
		(
			this, "database",
			database_
		);
	}
	
	/**
	 * Returns the SQL literal for a column default. An explicit column default is used as text;
	 * otherwise the property's default value or the type's default value is converted. Booleans,
	 * enums and day-time durations return early, unquoted. Other values become hex binary forms or
	 * toString text, are quoted unless numeric, code 22 or hex, and on Oracle date and time codes
	 * are wrapped in conversion functions. For example a string default abc becomes 'abc', and a
	 * boolean true with Y/N storage becomes 'Y'.
	 */
	final String getDefaultColumnValue(Property property)
	{
		DataType type = property.getType();
		int typeCode = type.getCode();
		
		// An explicit column default skips the value conversion below but is still quoted and, on
		// Oracle, still wrapped in a conversion function.
		String columnDefault = property.getColumnDefault();
		
		if (columnDefault == null)
		{
			// The type's default is used only when the property declares no default value.
			DataValue value = property.getDefaultValue();
			
			if (value == null)
			{
				// The dialect adjustments below apply only to the type's default value, not to a
				// default declared on the property.
				value = DataInternal.defaultForDataType(type);
				
				// complex defaults need their own default values applied
				if (value instanceof ComplexValue)
				{
					ComplexValue complexValue = (ComplexValue)value;
					
					complexValue.setDefaultValues();
				}
				
				// SQLite stores date-times as Julian day numbers
				else if (value instanceof LocalDateTime)
				{
					LocalDateTime localDateTime = (LocalDateTime)value;
					
					if (is_SQLite())
					{
						// Reassigning typeCode steers the literal formatting below as well as the
						// Oracle switch.
						value = DoubleValue.of(LocalDateTime.toJulian(localDateTime));
						typeCode = 12;
					}
				}
				else if (value instanceof GlobalDateTime)
				{
					// A global date-time default becomes a Julian double on SQLite and a
					// normalized local date-time on DB2.
					GlobalDateTime globalDateTime = (GlobalDateTime)value;
					
					if (is_SQLite())
					{
						value = DoubleValue.of(GlobalDateTime.toJulian(globalDateTime));
						typeCode = 12;
					}
					else if (is_DB2())
						value = globalDateTime.normalize().toLocal();
				}
				
				// SQLite stores GUIDs as binary
				else if (value instanceof GuidValue)
				{
					GuidValue guidValue = (GuidValue)value;
					
					if (is_SQLite())
					{
						// Setting code 2 makes the GUID take one of the hex literal forms below.
						value = BinaryValue.of(guidValue.toBinary());
						typeCode = 2;
					}
				}
			}
			
			DataValue nonNullDefault = NullableObject.getValue(value);
			
			if (nonNullDefault instanceof BooleanValue)
			{
				BooleanValue booleanValue = (BooleanValue)nonNullDefault;
				
				// The boolean literal depends on the configured boolean storage and is returned
				// without further quoting.
				return booleanValue.getValue() ? getLiteralTrue() : getLiteralFalse();
			}
			
			if (nonNullDefault instanceof EnumValue)
			{
				EnumValue enumValue = (EnumValue)nonNullDefault;
				
				// Enums are stored by their numeric value, so the long value is returned directly
				// as an unquoted number.
				return LongFunction.toString(enumValue.longValue());
			}
			
			if (nonNullDefault instanceof DayTimeDuration)
			{
				DayTimeDuration duration = (DayTimeDuration)nonNullDefault;
				// A day-time duration is written as its decimal form, matching the decimal column
				// type that sqlType gives durations.
				return DecimalFunction.toString(duration.toDecimal());
			}
			
			// binary literals
			if (typeCode == 2 && is_DB2())
				columnDefault = CharBuffer.join3
				(
					"BX'",
					Base16Binary.format(BinaryValue.unwrap(value)),
					"'"
				);
			else if (typeCode == 2 && (is_Derby() || is_SQLite()))
				columnDefault = CharBuffer.join3
				(
					"X'",
					Base16Binary.format(BinaryValue.unwrap(value)),
					"'"
				);
			else if (typeCode == 2 && is_SQL_Server())
				columnDefault = CharBuffer.join2
				(
					"0x",
					Base16Binary.format(BinaryValue.unwrap(value))
				);
			else
				columnDefault = NullableObject.toString(value);
		}
		
		// For code 2 the literal becomes BX'..' on DB2, X'..' on Derby and SQLite, or 0x.. on SQL
		// Server, with the hex digits from Base16Binary.
		String columnDefaultValue = NullableString.getValue(columnDefault);
		
		// These hex forms must stay unquoted, because quoting them would turn them into plain
		// string literals.
		boolean unquotedDefault =
			type.isNumber()
			|| typeCode == 22
			|| typeCode == 2 && is_DB2()
			|| typeCode == 2 && (is_Derby() || is_SQLite())
			|| typeCode == 2 && is_SQL_Server();
		
		// Other values are wrapped in single quotes; embedded single quotes are not doubled here.
		if (!unquotedDefault)
			columnDefaultValue = CharBuffer.join3
			(
				"'",
				columnDefaultValue,
				"'"
			);
		
		// Oracle needs explicit conversions for date and time literals
		if (is_Oracle())
			switch (typeCode)
			{
				default:
					break;
				
				// The Oracle branches strip the quotes just added and pass the text to to_date or
				// to_timestamp with an explicit format; a local time is prefixed with a fixed
				// dummy date, and date-times lose their T separator and, when global, their Z.
				case DataType.LOCAL_DATE:
					columnDefaultValue = CharBuffer.join3
					(
						"to_date('",
						StringFunction.replaceAll(columnDefaultValue, "'", ""),
						"', 'yyyy-mm-dd')"
					);
					break;
				
				case DataType.LOCAL_TIME:
					columnDefaultValue = CharBuffer.join3
					(
						"to_timestamp('2000-01-01 ",
						StringFunction.replaceAll(columnDefaultValue, "'", ""),
						"', 'yyyy-mm-dd hh24:mi:ss')"
					);
					break;
				
				case DataType.LOCAL_DATE_TIME:
					columnDefaultValue = CharBuffer.join3
					(
						"to_timestamp('",
						StringFunction.replaceAll(StringFunction.replaceAll(columnDefaultValue, "'", ""), "T", " "),
						"', 'yyyy-mm-dd hh24:mi:ss')"
					);
					break;
				
				case DataType.GLOBAL_DATE_TIME:
					columnDefaultValue = CharBuffer.join3
					(
						"to_timestamp('",
						StringFunction.replaceAll
						(
							StringFunction.replaceAll
							(
								StringFunction.replaceAll(columnDefaultValue, "'", ""),
								"T", " "
							),
							"Z", ""
						),
						"', 'yyyy-mm-dd hh24:mi:ss')"
					);
					break;
			}
		
		return columnDefaultValue;
	}
	
	public final boolean getGenerateKeyWithIdentity()
	{
		return generateKeyWithIdentity_;
	}
	
	public final boolean getGenerateKeyWithSequence()
	{
		return generateKeyWithSequence_;
	}
	
	/**
	 * Builds a per-column tracking column name, for example column "price" and last-modified
	 * column "last_modified" give "price_last_modified", quoted when quoted identifiers are on.
	 */
	final String getIndividualTrackingColumn(String columnName, SQLDatabaseProvider provider)
	{
		return quote(CharBuffer.join3
		(
			unquote(columnName), "_",
			unquote(provider.getStorageOptions().getLastModifiedColumn())
		));
	}
	
	/**
	 * True when productCheck or a set_* call has set any dialect flag; tableExists and
	 * productCheck reject an unknown type.
	 */
	private final boolean getKnownDatabaseType()
	{
		return is_ASE() || is_DB2() || is_Derby() || is_H2() || is_HANA()
			|| is_Oracle() || is_PostgreSQL() || is_SQLite() || is_SQL_Anywhere() || is_SQL_Server();
	}
	
	/**
	 * Storage type 1 gives 0, type 2 gives 'N', and otherwise Derby, HANA and PostgreSQL get false
	 * while the others get 0; getLiteralTrue mirrors this with 1, 'Y' and true.
	 */
	public final String getLiteralFalse()
	{
		StorageOptions options = getDatabase().getStorageOptions();
		
		switch (options.getStoreBooleanAsType())
		{
			case 1:
				return "0";
			
			case 2:
				return "'N'";
			
			default:
				return is_Derby() || is_HANA() || is_PostgreSQL() ? "false" : "0";
		}
	}
	
	public final String getLiteralTrue()
	{
		StorageOptions options = getDatabase().getStorageOptions();
		
		switch (options.getStoreBooleanAsType())
		{
			case 1:
				return "1";
			
			case 2:
				return "'Y'";
			
			default:
				return is_Derby() || is_HANA() || is_PostgreSQL() ? "true" : "1";
		}
	}
	
	/**
	 * Read under the instance lock, like setProductChecked, so the flag is visible across threads.
	 */
	private final boolean getProductChecked()
	{
		synchronized (this)
		{
			return productChecked_;
		}
	}
	
	/**
	 * Runs the one-time product check and returns this, so callers can chain dialect-dependent
	 * calls.
	 */
	final SQLDatabaseSchema getReady()
	{
		productCheck();
		return this;
	}
	
	public final boolean getReturnKeyAfterInsert()
	{
		return returnKeyAfterInsert_;
	}
	
	final String getSchemaID()
	{
		return schemaID_;
	}
	
	public final boolean getSelectKeyAfterInsert()
	{
		return selectKeyAfterInsert_;
	}
	
	public final boolean getUnquotedToLowerCase()
	{
		return is_PostgreSQL();
	}
	
	/**
	 * Together with getUnquotedToLowerCase this drives fixUnquotedCase; dialects in neither list
	 * keep names unchanged.
	 */
	public final boolean getUnquotedToUpperCase()
	{
		return is_Derby() || is_DB2() || is_H2() || is_HANA() || is_Oracle();
	}
	
	public final boolean getUseJavaTimePackage()
	{
		return useJavaTimePackage_;
	}
	
	/**
	 * For the metrics table (a name ending in xs_data_metrics) with quoted identifiers off, every
	 * structural property gets the column "_<name>", for example "_count"; other tables are left
	 * alone.
	 */
	private final void initColumnNames(EntitySet entitySet)
	{
		SQLDatabaseProvider db = getDatabase();
		StorageOptions storageOptions = db.getStorageOptions();
		
		if (storageOptions.getQuotedIdentifiers())
			return;
		
		if (!StringFunction.endsWith(NullableString.getValue(entitySet.getTable()), "xs_data_metrics"))
			return;
		
		EntityType entityType = entitySet.getEntityType();
		
		{
			PropertyList property_list = entityType.getStructuralProperties();
			int property_count = property_list.length();
			
			for (int property_index = 0; property_index < property_count; property_index++)
			{
				Property property = property_list.get(property_index);
				
				property.setColumn(CharBuffer.join2("_", property.getName()));
			}
		}
	}
	
	/**
	 * Inserts the bookkeeping row for this schema ID with the given ready flag and a null
	 * sql_text; the primary key on schema_id allows one row per schema ID.
	 */
	private final void insertSchema(SQLConnectionWrapper cw, boolean ready)
	{
		String schemaID = getSchemaID();
		SQLStatementWrapper ps = null;
		
		try
		{
			ps = cw.prepareStatement
			(
				CharBuffer.join9
				(
					"insert into ", dataSchemasTable(), " (", schemaIdColumn(), ", ",
					readyColumn(), ", ", sqlTextColumn(), ") values (?, ?, ?)"
				)
			);
			
			ps.setValue
			(
				1,
				"schema_id",
				BasicType.STRING,
				StringValue.of(schemaID)
			);
			
			ps.setValue
			(
				2,
				"ready",
				BasicType.BOOLEAN,
				BooleanValue.of(ready)
			);
			
			ps.setValue
			(
				3,
				"sql_text",
				BasicType.STRING,
				null
			);
			
			ps.executeInsert();
		}
		finally
		{
			if (ps != null)
				ps.close();
		}
	}
	
	public final boolean is_ASE()
	{
		return is_ASE_;
	}
	
	public final boolean is_DB2()
	{
		return is_DB2_;
	}
	
	public final boolean is_Derby()
	{
		return is_Derby_;
	}
	
	public final boolean is_H2()
	{
		return is_H2_;
	}
	
	public final boolean is_H2V1()
	{
		return is_H2V1_;
	}
	
	public final boolean is_HANA()
	{
		return is_HANA_;
	}
	
	public final boolean is_Oracle()
	{
		return is_Oracle_;
	}
	
	public final boolean is_PostgreSQL()
	{
		return is_PostgreSQL_;
	}
	
	public final boolean is_SQL_Anywhere()
	{
		return is_SQL_Anywhere_;
	}
	
	public final boolean is_SQL_Server()
	{
		return is_SQL_Server_;
	}
	
	public final boolean is_SQLite()
	{
		return is_SQLite_;
	}
	
	public final boolean is_jConnect_Driver()
	{
		return is_jConnect_Driver_;
	}
	
	/**
	 * Maps a model data type to a java.sql.Types constant for binding parameters; boolean is
	 * TINYINT on ASE, durations travel as VARCHAR, and any unlisted type code throws.
	 */
	final int jdbcType(DataType type)
	{
		int tc = type.getCode();
		
		switch (tc)
		{
			default:
				break;
			
			case DataType.STRING:
				return Types.VARCHAR;
			
			case DataType.BINARY:
				return Types.VARBINARY;
			
			case DataType.BOOLEAN:
				if (is_ASE())
					return Types.TINYINT;
				else
					return Types.BOOLEAN;
			
			case DataType.CHAR:
				return Types.VARCHAR;
			
			case DataType.BYTE:
				return Types.SMALLINT;
			
			case DataType.SHORT:
				return Types.SMALLINT;
			
			case DataType.INT:
				return Types.INTEGER;
			
			case DataType.LONG:
				return Types.BIGINT;
			
			case DataType.INTEGER:
				return Types.DECIMAL;
			
			case DataType.DECIMAL:
				return Types.DECIMAL;
			
			case DataType.FLOAT:
				return Types.REAL;
			
			case DataType.DOUBLE:
				return Types.DOUBLE;
			
			case DataType.UNSIGNED_BYTE:
				return Types.SMALLINT;
			
			case DataType.UNSIGNED_SHORT:
				return Types.INTEGER;
			
			case DataType.LOCAL_DATE:
				return Types.DATE;
			
			case DataType.LOCAL_TIME:
				return Types.TIME;
			
			case DataType.LOCAL_DATE_TIME:
				return Types.TIMESTAMP;
			
			case DataType.GLOBAL_DATE_TIME:
				return Types.TIMESTAMP;
			
			case DataType.DAY_TIME_DURATION:
				return Types.VARCHAR;
			
			case DataType.YEAR_MONTH_DURATION:
				return Types.VARCHAR;
		}
		
		throw getDatabase().getException
		(
			null,
			"jdbcType: unexpected data type: " + type.getName()
		);
	}
	
	/**
	 * Derives the dialect flags once per instance from the configured database type's prefix, for
	 * example "Oracle Database" sets only is_Oracle. From those flags it sets key-generation
	 * strategy, key retrieval after insert, java.time use and the current-time SQL expressions. If
	 * any flag was already set through a set_* method, this whole derivation is skipped and only
	 * the known-type check and logging run. An unrecognized type throws, and the checked flag
	 * stays false, so a later call tries again.
	 */
	private final void productCheck()
	{
		if (getProductChecked())
			return;
		
		SQLDatabaseProvider db = getDatabase();
		
		StorageOptions options = db.getStorageOptions();
		
		// A missing type is recorded as "unknown", which matches no prefix and leads to the
		// unsupported-type exception below.
		if (options.getDatabaseType() == null)
			options.setDatabaseType("unknown");
		
		String driverInfo = null;
		String currentSchema = null;
		boolean allowRetry = false;
		Ignore.valueOf_boolean(allowRetry);
		
		// the database type is derived from the configured product name
		
		if (!getKnownDatabaseType())
		{
			// A prefix match means any suffix after the product name is accepted.
			String databaseType = StringDefault.emptyIfNull(options.getDatabaseType());
			
			set_ASE(StringFunction.startsWith(databaseType, "Adaptive Server Enterprise"));
			set_DB2(StringFunction.startsWith(databaseType, "DB2"));
			set_Derby(StringFunction.startsWith(databaseType, "Apache Derby"));
			set_H2(StringFunction.startsWith(databaseType, "H2"));
			set_HANA(StringFunction.startsWith(databaseType, "HDB"));
			set_Oracle(StringFunction.startsWith(databaseType, "Oracle"));
			set_PostgreSQL(StringFunction.startsWith(databaseType, "PostgreSQL"));
			set_SQLite(StringFunction.startsWith(databaseType, "SQLite"));
			set_SQL_Anywhere(StringFunction.startsWith(databaseType, "SQL Anywhere"));
			set_SQL_Server(StringFunction.startsWith(databaseType, "Microsoft SQL Server"));
			
			if (is_Oracle())
			{
				// Oracle lowers the longest non-LOB length to 4000, so varchar and varbinary
				// switch to LOB types above that length.
				db.getStorageOptions().setLongestNonLOB(4000);
			}
			
			if (is_H2() && driverInfo != null)
				set_H2V1(StringFunction.includes(driverInfo, "H2 JDBC Driver 1."));
			
			// Identity columns and sequences are mutually exclusive per dialect; SQLite is in
			// neither list and relies on "primary key autoincrement" in createTable.
			setGenerateKeyWithIdentity(is_ASE() || is_Derby() || is_SQL_Anywhere() || is_SQL_Server());
			setGenerateKeyWithSequence(is_DB2() || is_H2() || is_HANA() || is_Oracle() || is_PostgreSQL());
			
			// Dialects return generated keys directly from the insert or obtain them with a
			// follow-up select; SQLite and SQL Anywhere use the select.
			setReturnKeyAfterInsert(is_ASE() || is_Derby() || is_PostgreSQL() || is_SQL_Server());
			setSelectKeyAfterInsert(is_DB2() || is_H2() || is_HANA() || is_Oracle() || is_SQLite() || is_SQL_Anywhere());
			
			setCanGetKeyAfterInsert(getReturnKeyAfterInsert() || getSelectKeyAfterInsert());
			
			setUseJavaTimePackage(is_Oracle() || is_PostgreSQL());
			
			// expression for the current local date-time
			if (is_ASE())
				setCurrentLDT("getdate()");
			else
				if (is_DB2())
					setCurrentLDT("current timestamp");
				else
					if (is_HANA())
						setCurrentLDT("current_timestamp");
					else
						if (is_Oracle())
							setCurrentLDT("sysdate");
						else
							if (is_SQLite())
								setCurrentLDT("julianday('now')");
							else
								if (is_SQL_Anywhere())
									setCurrentLDT("current timestamp");
								else
									if (is_SQL_Server())
										setCurrentLDT("sysdatetime()");
									else
										setCurrentLDT("current_timestamp");
			
			// expression for the current UTC date-time
			if (is_ASE())
				setCurrentUTC("getutcdate()");
			else
				if (is_DB2())
					setCurrentUTC("current timestamp - current timezone");
				else
					if (is_HANA())
						setCurrentUTC("current_utctimestamp");
					else
						if (is_Oracle())
							setCurrentUTC("systimestamp");
						else
							if (is_SQLite())
								setCurrentUTC("julianday('now')");
							else
								if (is_SQL_Anywhere())
									setCurrentUTC("current utc timestamp");
								else
									if (is_SQL_Server())
										setCurrentUTC("sysutcdatetime()");
									else
										setCurrentUTC("current_timestamp");
		}
		
		// Checked outside the derivation block, so a type that matched no prefix fails here before
		// being marked checked.
		if (!getKnownDatabaseType())
			throw db.getException(null, CharBuffer.join2("Unsupported Database Type: ", options.getDatabaseType()));
		
		if (currentSchema != null)
			db.getLogger().info(CharBuffer.join2("Database schema: ", currentSchema));
		
		db.getLogger().info(CharBuffer.join2("Database type: ", options.getDatabaseType()));
		
		if (driverInfo != null)
			db.getLogger().info(CharBuffer.join2("JDBC driver: ", driverInfo));
		
		setProductChecked(true);
	}
	
	/**
	 * Wraps a name in the quote character only when quoted identifiers are on and the name does
	 * not already start with it, so "orders" becomes "\"orders\"" and quoting again leaves it
	 * unchanged.
	 */
	final String quote(String name)
	{
		SQLDatabaseProvider db = getDatabase();
		
		if (!db.getStorageOptions().getQuotedIdentifiers())
			return name;
		
		String q = quoteWith;
		
		return StringFunction.startsWith(name, q) ? name : CharBuffer.join3(q, name, q);
	}
	
	final String readyColumn()
	{
		return quote(fixUnquotedCase("ready"));
	}
	
	/**
	 * True only when the bookkeeping table exists and this schema's row is ready; a
	 * DataStorageException during the checks yields false, while other errors propagate.
	 */
	final boolean schemaExists(SQLConnectionWrapper cw)
	{
		try
		{
			if (!tableExists(cw, dataSchemasTable()))
				return false;
			
			return selectSchema(cw) == READY_YES;
		}
		catch (RuntimeException error)
		{
			if (!(error instanceof DataStorageException))
				throw error;
			
			DataStorageException dataError = (DataStorageException)error;
			
			if (getDatabase().getTraceRequests())
				DebugConsole.log("Checking schema table failed (might be recoverable)", dataError);
			
			return false;
		}
	}
	
	final String schemaIdColumn()
	{
		return quote(fixUnquotedCase("schema_id"));
	}
	
	/**
	 * Reads the ready flag of this schema's row; a missing row gives EXISTS_NO, otherwise
	 * READY_YES or READY_NO. Only the first row is read, since schema_id is the primary key.
	 */
	private final int selectSchema(SQLConnectionWrapper cw)
	{
		String schemaID = getSchemaID();
		SQLStatementWrapper ps = null;
		SQLResultSetWrapper rs = null;
		
		try
		{
			ps = cw.prepareStatement
			(
				CharBuffer.join7
				(
					"select ", readyColumn(),
					" from ", dataSchemasTable(),
					" where ", schemaIdColumn(), "=?"
				)
			);
			
			ps.setValue
			(
				1,
				"schema_id",
				BasicType.STRING,
				StringValue.of(schemaID)
			);
			
			rs = ps.executeQuery();
			
			boolean exists = false;
			boolean ready = false;
			
			if (rs.next())
			{
				exists = true;
				ready = BooleanValue.unwrap(rs.getValue(1, "ready", BasicType.BOOLEAN));
			}
			
			return exists ? (ready ? READY_YES : READY_NO) : EXISTS_NO;
		}
		finally
		{
			if (rs != null)
				rs.close();
			
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * Wraps an expression in a single-row select, for example "select x from dual" on Oracle,
	 * "from dummy" on HANA, "from sysibm.sysdummy1" on DB2 and Derby, and a bare "select x"
	 * elsewhere.
	 */
	final String selectValue(String thing)
	{
		if (is_DB2() || is_Derby())
			return CharBuffer.join3("select ", thing, " from sysibm.sysdummy1");
		else
			if (is_HANA())
				return CharBuffer.join3("select ", thing, " from dummy");
			else
				if (is_Oracle())
					return CharBuffer.join3("select ", thing, " from dual");
				else
					return CharBuffer.join2("select ", thing);
	}
	
	public final void setCanGetKeyAfterInsert(boolean value)
	{
		canGetKeyAfterInsert_ = value;
	}
	
	public final void setCurrentLDT(String value)
	{
		currentLDT_ = value;
	}
	
	public final void setCurrentUTC(String value)
	{
		currentUTC_ = value;
	}
	
	private final void setDatabase(SQLDatabaseProvider value)
	{
		database_ = value;
	}
	
	public final void setGenerateKeyWithIdentity(boolean value)
	{
		generateKeyWithIdentity_ = value;
	}
	
	public final void setGenerateKeyWithSequence(boolean value)
	{
		generateKeyWithSequence_ = value;
	}
	
	private final void setProductChecked(boolean value)
	{
		synchronized (this)
		{
			productChecked_ = value;
		}
	}
	
	public final void setReturnKeyAfterInsert(boolean value)
	{
		returnKeyAfterInsert_ = value;
	}
	
	final void setSchemaID(String value)
	{
		schemaID_ = value;
	}
	
	public final void setSelectKeyAfterInsert(boolean value)
	{
		selectKeyAfterInsert_ = value;
	}
	
	public final void setUseJavaTimePackage(boolean value)
	{
		useJavaTimePackage_ = value;
	}
	
	public final void set_ASE(boolean value)
	{
		is_ASE_ = value;
	}
	
	public final void set_DB2(boolean value)
	{
		is_DB2_ = value;
	}
	
	public final void set_Derby(boolean value)
	{
		is_Derby_ = value;
	}
	
	public final void set_H2(boolean value)
	{
		is_H2_ = value;
	}
	
	public final void set_H2V1(boolean value)
	{
		is_H2V1_ = value;
	}
	
	public final void set_HANA(boolean value)
	{
		is_HANA_ = value;
	}
	
	public final void set_Oracle(boolean value)
	{
		is_Oracle_ = value;
	}
	
	public final void set_PostgreSQL(boolean value)
	{
		is_PostgreSQL_ = value;
	}
	
	public final void set_SQL_Anywhere(boolean value)
	{
		is_SQL_Anywhere_ = value;
	}
	
	public final void set_SQL_Server(boolean value)
	{
		is_SQL_Server_ = value;
	}
	
	public final void set_SQLite(boolean value)
	{
		is_SQLite_ = value;
	}
	
	public final void set_jConnect_Driver(boolean value)
	{
		is_jConnect_Driver_ = value;
	}
	
	/**
	 * Entry point for a root entity type; nested calls pass the inherited nullability explicitly.
	 */
	private final void setupColumnPaths(EntityType entityType, StringMap pathColumns, ColumnPaths columnPaths, DataPath parentPath, StructureType parentType)
	{
		setupColumnPaths(entityType, pathColumns, columnPaths, parentPath, parentType, false);
	}

	/**
	 * Adds one ColumnPath for each persistent property of parentType, recursing into complex
	 * properties when flattening is on and the property allows it. A nested column joins the
	 * ancestor columns and the leaf column with "_", so path a/b/c becomes column "a_b_c". A
	 * pathColumns entry for the path string overrides the computed name. When flattening, leaf
	 * paths and root complex paths are also recorded in the entity type's complex paths map.
	 */
	private final void setupColumnPaths(EntityType entityType, StringMap pathColumns, ColumnPaths columnPaths,
			DataPath parentPath, StructureType parentType, boolean inheritNullable)
	{
		SQLDatabaseProvider db = getDatabase();
		
		PropertyList property_list = parentType.getPersistentProperties();
		int property_count = property_list.length();
		
		for (int property_index = 0; property_index < property_count; property_index++)
		{
			Property property = property_list.get(property_index);
			DataType type = property.getType();
			
			// At the root the property itself serves as the path; below it the path extends
			// parentPath.
			PropertyPath propertyPath =
				parentPath == null ?
					Any_as_data_PropertyPath.cast(property)
					: NullableObject.getValue(parentPath).path(property);
			
			String column = "";
			
			if (parentPath != null)
			{
				StringList columnParts = new StringList();
				DataPath pathPrefix = parentPath;
				
				// Walks from the immediate parent up to the root, collecting unquoted column
				// names; reversing them afterwards puts the root first.
				while (true)
				{
					DataPath path = pathPrefix;
					
					if (path == null)
						break;
					
					Property childProperty = NullableObject.getValue(path.getDefinedProperty());
					String childColumn = sqlColumn(childProperty);
					
					columnParts.add(unquote(childColumn));
					pathPrefix = path.getParentPath();
				}
				
				columnParts.reverse();
				
				{
					String leafColumn = sqlColumn(property);
					columnParts.add(unquote(leafColumn));
				}
				
				// For example parent "address" and leaf "city" give "address_city", quoted as one
				// identifier.
				column = quote(columnParts.join("_"));
			}
			else
				column = quote(sqlColumn(property));
			
			String pathString = propertyPath instanceof Property ? Any_as_data_Property.cast(propertyPath).getName() : propertyPath.toString();
			
			String pathColumn = pathColumns.get(pathString);
			
			// An explicit mapping in pathColumns replaces the generated name.
			if (pathColumn != null)
				column = quote(pathColumn);
			
			String pathName = pathString;
			
			DataType pathType = property.getType();
			
			// A nested property is nullable if it or any flattened ancestor is nullable, because a
			// null parent leaves all its nested columns null.
			boolean nestedNullable = inheritNullable || property.isNullable();
			boolean complexNull = false;
			ColumnPaths addToNested = null;
			
			if (type.isComplex() && db.getFlattenComplexProperties() && property.getAllowsFlattening())
			{
				// flatten the complex property into columns for its nested properties
				
				ComplexType complexType = Any_as_data_ComplexType.cast(type);
				// The nested paths are added to columnPaths and also kept in nestedPaths, so the
				// complex property's map entry lists exactly its own columns.
				ColumnPaths nestedPaths = new ColumnPaths();
				
				DataPath nestedParent =
					propertyPath instanceof Property ?
						DataPath.of(Any_as_data_Property.cast(propertyPath))
						: Any_as_data_DataPath.cast(propertyPath);
				
				setupColumnPaths(entityType, pathColumns, nestedPaths, nestedParent, complexType, nestedNullable);
				columnPaths.addAll(nestedPaths);
				addToNested = nestedPaths;
				
				// Only root-level complex properties are entered in the map under their name;
				// deeper ones are reached through their parents' entries.
				if (parentPath == null)
					entityType.getComplexPathsMap().set(property.getName(), nestedPaths);
				
				// A non-nullable flattened complex property needs no column of its own, since its
				// nested columns hold all its data.
				if (!nestedNullable)
					continue;
				
				// A nullable one gets a boolean "<column>_is_null" column, for example
				// "address_is_null", with path name "isNull(address)" and the complexNull flag
				// set.
				column = quote(CharBuffer.join2(unquote(column), "_is_null"));
				pathName = CharBuffer.join3("isNull(", pathString, ")");
				pathType = BasicType.BOOLEAN;
				complexNull = true;
			}
			
			// sqlType(property) also assigns the column type for non-flattened complex values,
			// which are stored in a single varchar or CLOB column.
			ColumnPath columnPath = newColumnPath(sqlType(property),
				pathName, column, nestedNullable, pathType,
				propertyPath, pathString, complexNull);
			
			columnPaths.add(columnPath);
			
			// The "_is_null" column is also added to the complex property's own entry, so readers
			// of that entry see it with the nested columns.
			if (addToNested != null)
				addToNested.add(columnPath);
			
			// if flattenComplexProperties, update the entityType.complexPathsMap with leaf manifests for non-complex properties
			if (!type.isComplex() && db.getFlattenComplexProperties())
			{
				// Non-complex paths are indexed by path string so code that resolves a path can
				// find its single column.
				ColumnPaths leafPaths = new ColumnPaths(1); // there is always at most one path for a non-complex property
				
				leafPaths.add(columnPath);
				entityType.getComplexPathsMap().set(pathString, leafPaths);
			}
		}
	}
	
	private final String sqlBlob()
	{
		return sqlBlob(null);
	}
	
	/**
	 * Marks the property, when given, as a LOB so later code can treat its column as a large
	 * object, and returns the dialect's binary LOB type; dialects not named here get "blob".
	 */
	private final String sqlBlob(Property forProperty)
	{
		if (forProperty != null)
			forProperty.setLOB(true);
		
		if (is_PostgreSQL())
			return "bytea";
		else
			if (is_ASE())
				return "image";
			else
				if (is_SQL_Server())
					return "varbinary(max)";
				else
					if (is_SQL_Anywhere())
						return "long binary";
					else
						return "blob";
	}
	
	private final String sqlClob()
	{
		return sqlClob(null);
	}
	
	/**
	 * Like sqlBlob but for character data; dialects not named here get "clob".
	 */
	private final String sqlClob(Property forProperty)
	{
		if (forProperty != null)
			forProperty.setLOB(true);
		
		if (is_HANA() || is_Oracle())
			return "nclob";
		else
			if (is_PostgreSQL() || is_ASE())
				return "text";
			else
				if (is_SQL_Server())
					return "nvarchar(max)";
				else
					if (is_SQL_Anywhere())
						return "long varchar";
					else
						return "clob";
	}
	
	/**
	 * Returns the property's quoted column name and stores it on the property. A column that does
	 * not yet start with the quote character is quoted; with no column at all, the key path with
	 * "/" replaced by "_" (for example "a/b" gives "a_b") or the property name is used. Stream
	 * properties also get entity tag and media type columns formed by appending the configured
	 * suffixes to the unquoted column.
	 */
	private final String sqlColumn(Property property)
	{
		String column = property.getColumn();

		if (column == null || !StringFunction.startsWith(NullableString.getValue(column), quoteWith))
		{
			String columnName =
				StringDefault.ifNull
				(
					column,
					property.hasKeyPath() ?
						StringFunction.replaceAll
						(
							property.getKeyPath().toString(),
							"/", "_"
						)
						: property.getName()
				);

			property.setColumn(quote(columnName));

			if (property instanceof StreamProperty)
			{
				StreamProperty streamProperty = (StreamProperty)property;
				StorageOptions options = getDatabase().getStorageOptions();
				
				String unquotedColumn = unquote(NullableString.getValue(streamProperty.getColumn()));
				streamProperty.getEntityTag().setColumn(quote(CharBuffer.join2(unquotedColumn, options.getMediaEtagColumnSuffix())));
				streamProperty.getMediaType().setColumn(quote(CharBuffer.join2(unquotedColumn, options.getMediaTypeColumnSuffix())));
			}
		}

		return NullableString.getValue(property.getColumn());
	}
	
	private final String sqlInt()
	{
		return sqlType(INT_PROPERTY);
	}
	
	private final String sqlLong()
	{
		return sqlType(LONG_PROPERTY);
	}
	
	/**
	 * Nullable, stream and list properties produce a nullable column, written as "" on Derby and
	 * "null" elsewhere; everything else is "not null".
	 */
	private final String sqlNull(Property property)
	{
		if (property.isNullable() || property.isStream() || property.getType().isList())
			return is_Derby() ? "" : "null";
		else
			return "not null";
	}
	
	/**
	 * A string-valued schema annotation on the entity set overrides the configured schema name; a
	 * null result leaves the table unqualified.
	 */
	private final String sqlSchema(EntitySet entitySet)
	{
		SQLDatabaseProvider db = getDatabase();
		StorageOptions options = db.getStorageOptions();
		
		// an entity set can have an explicit schema annotation
		String schemaName = null;
		Annotation schemaAnnotation = entitySet.getAnnotations().get("com.sap.cloud.server.odata.sql.v1.Schema");
		
		if (schemaAnnotation != null && schemaAnnotation.getValue() instanceof StringValue)
			schemaName = StringValue.unwrap(schemaAnnotation.getValue());
		
		if (schemaName == null)
			schemaName = options.getSchemaName();
		
		return schemaName;
	}
	
	private final String sqlShort()
	{
		return sqlType(SHORT_PROPERTY);
	}
	
	final String sqlTextColumn()
	{
		return quote(fixUnquotedCase("sql_text"));
	}
	
	/**
	 * Maps a property to its SQL column type text for the current dialect. An explicit column type
	 * is returned as is; for code 20 a column type or display-format annotation of "date" sets
	 * system flag bit 2, and the annotation also switches the mapping to code 18. Enums use their
	 * base type, and string and binary keys are sized as explained below. Types with no mapping
	 * throw with the property's qualified name.
	 */
	final String sqlType(Property property)
	{
		DataType dt = property.getDataType();
		int tc = dt.getCode();
		
		String columnType = property.getColumnType();
		
		// The explicit column type bypasses all dialect mapping, length checks and LOB marking
		// below.
		if (columnType != null)
		{
			if (tc == 20)
			{
				boolean storeAsDate = StringOperator.equal(StringFunction.toLowerCase(columnType), "date");
				
				if (storeAsDate)
					property.setSystemFlags
					(
						property.getSystemFlags() | 2
					);
			}
			
			return columnType;
		}
		
		// The display-format check happens only without an explicit column type, so a configured
		// column type wins.
		if (tc == 20)
		{
			Annotation displayFormatAnnotation = property.getAnnotations().get("sap.display_format");
			
			if (displayFormatAnnotation != null)
			{
				String displayFormat = NullableObject.toString(displayFormatAnnotation.getValue());
				boolean displayDate = StringOperator.equal(StringFunction.toLowerCase(displayFormat), "date");
				
				if (displayDate)
				{
					property.setSystemFlags
					(
						property.getSystemFlags() | 2
					);
					
					tc = 18;
				}
			}
		}
		
		StorageOptions options = getDatabase().getStorageOptions();
		
		// enumerations are stored with their base type
		if (tc == 45)
		{
			// Enums are mapped by building a throwaway property of the base type and mapping that
			// instead.
			EnumType entityType =  property.getEnumType();
			Property epi = newProperty(entityType.getBaseType());
			
			return sqlType(epi);
		}
		
		switch (tc)
		{
			case DataType.STRING:
			{
				int maxLength = property.getMaxLength();
				
				// A string key with no max length gets 100, and any key length is capped at the
				// longest non-LOB length, so a key never becomes a LOB; for example 10000 becomes
				// 4000 on Oracle.
				if (property.isKey())
				{
					if (maxLength == 0)
						maxLength = 100;
					
					maxLength = IntMath.min(maxLength, options.getLongestNonLOB());
				}
				
				return varchar(maxLength, property);
			}
				
			case DataType.BINARY:
			{
				int binaryLength = property.getMaxLength();
				
				if (property.isKey())
				{
					if (binaryLength == 0)
						binaryLength = 100;
					
					binaryLength = IntMath.min(binaryLength, options.getLongestNonLOB());
				}
				
				return varbinary(binaryLength, property);
			}
				
			case DataType.BOOLEAN:
				if (is_DB2() || is_Derby() || is_HANA() || is_PostgreSQL())
					return "boolean";
				else
					if (is_Oracle())
						return "number(1)";
					else
						if (!property.isNullable() && is_SQL_Anywhere())
							return "bit";
						else
							return "tinyint";
				
			case DataType.CHAR:
				if (is_PostgreSQL())
					return "character(1)";
				else
					return "char(1)";
				
			case DataType.BYTE:
				if (is_Oracle())
					return "number(3)";
				else
					return "smallint";
				
			case DataType.SHORT:
				if (is_Oracle())
					return "number(5)";
				else
					return "smallint";
				
			case DataType.INT:
				if (is_Oracle())
					return "number(10)";
				else
					return "integer";
				
			case DataType.LONG:
				if (is_Oracle())
					return "number(19)";
				else
					if (is_SQLite())
						return "integer";
					else
						return "bigint";
				
			case DataType.INTEGER:
			{
				// A precision of Integer.MAX_VALUE means unbounded and is replaced by the
				// configured default precision; the scale is fixed at 0.
				int p = property.getPrecision();
				if (p == Integer.MAX_VALUE)
					p = options.getDefaultPrecision();
				
				if (is_Oracle())
					return CharBuffer.join2
					(
						CharBuffer.join2("number(", IntFunction.toString(p)),
						")"
					);
				else
					return CharBuffer.join2
					(
						CharBuffer.join2("decimal(", IntFunction.toString(p)),
						",0)"
					);
			}
				
			case DataType.DECIMAL:
			{
				int precision = property.getPrecision();
				int scale = property.getScale();
				
				// Unbounded precision and scale fall back to the configured default precision and
				// variable scale, for example decimal(<default>,<variable scale>).
				if (precision == Integer.MAX_VALUE)
					precision = options.getDefaultPrecision();
				
				if (scale == Integer.MAX_VALUE)
					scale = options.getVariableScale();
				
				if (is_Oracle())
					return CharBuffer.join2
					(
						CharBuffer.join3
						(
							CharBuffer.join2("number(", IntFunction.toString(precision)),
							",",
							IntFunction.toString(scale)
						),
						")"
					);
				else
					return CharBuffer.join2
					(
						CharBuffer.join3
						(
							CharBuffer.join2("decimal(", IntFunction.toString(precision)),
							",",
							IntFunction.toString(scale)
						),
						")"
					);
			}
				
			case DataType.FLOAT:
				if (is_Oracle())
					return "binary_float";
				else
					return "real";
				
			case DataType.DOUBLE:
				if (is_ASE() || is_PostgreSQL() || is_SQL_Server())
					return "double precision";
				else
					if (is_Oracle())
						return "binary_double";
					else
						return "double";
				
			case DataType.UNSIGNED_BYTE:
				if (is_Oracle())
					return "number(3)";
				else
					return "smallint";
				
			case DataType.UNSIGNED_SHORT:
				return "integer";
				
			case DataType.GUID_VALUE:
				if (is_SQLite())
					return varbinary(16);
				else
					return varchar(36);
				
			case DataType.LOCAL_DATE:
				return "date";
				
			case DataType.LOCAL_TIME:
				if (is_ASE())
					return "bigtime";
				else
					if (is_Oracle())
						return "timestamp";
					else
						return "time";
				
			case DataType.LOCAL_DATE_TIME:
			case DataType.GLOBAL_DATE_TIME:
				if (is_ASE())
					return "bigdatetime";
				else
					if (is_SQL_Server())
						return "datetimeoffset";
					else
						if (is_Oracle() || is_PostgreSQL() || is_SQL_Anywhere())
							return "timestamp with time zone";
						else
							return "timestamp";
				
			case DataType.DAY_TIME_DURATION:
			{
				// The duration precision always comes from the options, while the scale comes from
				// the property's precision unless that is unbounded.
				int durationPrecision = options.getDurationPrecision();
				int durationScale =
					property.getPrecision() == Integer.MAX_VALUE ?
						options.getDurationScale() : property.getPrecision();
						
				if (is_Oracle())
					return CharBuffer.join2
					(
						CharBuffer.join3
						(
							CharBuffer.join2("number(", IntFunction.toString(durationPrecision)),
							",",
							IntFunction.toString(durationScale)
						),
						")"
					);
				else
					return CharBuffer.join2
					(
						CharBuffer.join3
						(
							CharBuffer.join2("decimal(", IntFunction.toString(durationPrecision)),
							",",
							IntFunction.toString(durationScale)
						),
						")"
					);
			}
				
			case DataType.YEAR_MONTH_DURATION:
				return varchar(20);
				
			case DataType.GEOGRAPHY_VALUE:
			case DataType.GEOGRAPHY_POINT:
			case DataType.GEOGRAPHY_MULTI_POINT:
			case DataType.GEOGRAPHY_LINE_STRING:
			case DataType.GEOGRAPHY_MULTI_LINE_STRING:
			case DataType.GEOGRAPHY_POLYGON:
			case DataType.GEOGRAPHY_MULTI_POLYGON:
			case DataType.GEOGRAPHY_COLLECTION:
			case DataType.GEOMETRY_VALUE:
			case DataType.GEOMETRY_POINT:
			case DataType.GEOMETRY_MULTI_POINT:
			case DataType.GEOMETRY_LINE_STRING:
			case DataType.GEOMETRY_MULTI_LINE_STRING:
			case DataType.GEOMETRY_POLYGON:
			case DataType.GEOMETRY_MULTI_POLYGON:
			case DataType.GEOMETRY_COLLECTION:
				// Geography and geometry values are stored as text sized by their max length, or
				// the default length when it is 0.
				return varchar(property.getMaxLength(), property);
				
			case DataType.COMPLEX_VALUE:
				// Complex values and lists are serialized into one text column, which becomes a
				// CLOB when complexLength exceeds the longest non-LOB length.
				return varchar(complexLength(property), property);
				
			case DataType.DATA_VALUE_LIST:
				return varchar(complexLength(property), property);
				
			case DataType.COMPLEX_VALUE_LIST:
				return varchar(complexLength(property), property);
				
			case DataType.BYTE_STREAM:
				return sqlBlob(property);
		}
		
		throw getDatabase().getException(null, CharBuffer.join3(CharBuffer.join2("sqlType: type code = ", IntFunction.toString(tc)), " for ", property.getQualifiedName()));
	}
	
	/**
	 * Checks whether a table exists by querying the dialect's catalog for the table name, with
	 * quotes removed and case folded to match how the catalog stores it; for example unquoted
	 * "xs_data_schemas" is looked up as XS_DATA_SCHEMAS on Oracle. Only the DB2, Derby and HANA
	 * queries also filter on the current schema.
	 */
	final boolean tableExists(SQLConnectionWrapper cw, String name)
	{
		SQLDatabaseProvider db = getDatabase();
		StorageOptions storageOptions = db.getStorageOptions();
		
		if (!getKnownDatabaseType())
		{
			String databaseType = storageOptions.getDatabaseType();
			
			throw db.getException(null, CharBuffer.join5("For database type '", databaseType, "' cannot check that table ", name, " exists."));
		}
		
		SQLStatementWrapper ps = null;
		SQLResultSetWrapper rs = null;
		
		try
		{
			if (is_DB2())
				ps = cw.prepareStatement("select tabname from syscat.tables where tabname = ? and tabschema = current_schema");
			else
				if (is_Derby())
					ps = cw.prepareStatement("select tablename from sys.systables t where tablename = ? and exists (select schemaid from sys.sysschemas s where s.schemaid = t.schemaid and s.schemaname = current schema)");
				else
					if (is_H2() || is_PostgreSQL())
						ps = cw.prepareStatement("select table_name from information_schema.tables where table_name=?");
					else
						if (is_HANA())
							ps = cw.prepareStatement("select table_name from sys.tables where schema_name=current_schema and table_name=?");
						else
							if (is_ASE() || is_SQL_Server())
								ps = cw.prepareStatement("select name from sysobjects where name=?");
							else
								if (is_SQL_Anywhere())
									ps = cw.prepareStatement("select table_name from systab where table_name=?");
								else
									if (is_Oracle())
										ps = cw.prepareStatement("select table_name from user_tables where table_name=?");
									else
										if (is_SQLite())
											ps = cw.prepareStatement("select tbl_name from sqlite_master where tbl_name=?");
										else
											throw new UndefinedException();
			
			// Removing the quotes first is needed because catalogs store bare names; folding then
			// mirrors what the database did to an unquoted name.
			String nameParam = fixUnquotedCase(unquote(name));
			
			ps.setValue
			(
				1,
				"table_name",
				BasicType.STRING,
				StringValue.of(nameParam)
			);
			
			rs = ps.executeQuery();
			boolean exists = false;
			
			if (rs.next())
			{
				DataValue id = rs.getValue
				(
					1,
					"table_name",
					BasicType.STRING
				);
				
				Ignore.valueOf_any(id);
				exists = true;
			}
			
			return exists;
		}
		finally
		{
			if (rs != null)
				rs.close();
			
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * Computes the set's table name once: global prefix (not for sets imported from SQL), the
	 * set's prefix, the table or local name, and the global suffix, then quotes it and qualifies
	 * it with the schema. For example prefix "x_", local name "Orders" and schema "s" give
	 * "s"."x_Orders" with quoted identifiers on. The tableInit flag makes later calls return at
	 * once.
	 */
	private final void tableInit(EntitySet entitySet)
	{
		if (NullableString.hasValue(entitySet.getTable(), "<NONE>"))
			return;
		
		if (entitySet.getTableInit())
			return;
		
		SQLDatabaseProvider db = getDatabase();
		StorageOptions options = db.getStorageOptions();
		
		// tables imported from SQL don't need prefixing
		String tablePrefix = entitySet.isImportedFromSQL() ? "" : options.getTablePrefix();
		
		// tables imported from SQL don't need suffixing
		String tableSuffix = entitySet.isImportedFromSQL() ? "" : options.getTableSuffix();
		
		String qualifiedTable = CharBuffer.join4
		(
			StringDefault.emptyIfNull(tablePrefix),
			StringDefault.emptyIfNull(entitySet.getTablePrefix()),
			StringDefault.ifNull(entitySet.getTable(), entitySet.getLocalName()),
			StringDefault.emptyIfNull(tableSuffix)
		);
		
		entitySet.setTable(quote(qualifiedTable));
		
		EntityType entityType = entitySet.getEntityType();
		
		// media stored in the main table gets its own columns
		if (entityType.isMedia() && !entitySet.getStreamsAreSeparate())
		{
			StreamProperty mediaProperty = entityType.getMediaProperty();
			
			// Inline media takes the configured media column or "media", and its tag and type
			// columns append the configured suffixes to that unquoted name.
			String mediaColumn = StringDefault.ifNull(mediaProperty.getColumn(), "media");
			
			mediaProperty.setColumn(quote(mediaColumn));
			
			String unquotedMediaColumn = unquote(NullableString.getValue(mediaProperty.getColumn()));
			
			mediaProperty.getEntityTag().setColumn(quote(CharBuffer.join2(unquotedMediaColumn, options.getMediaEtagColumnSuffix())));
			mediaProperty.getMediaType().setColumn(quote(CharBuffer.join2(unquotedMediaColumn, options.getMediaTypeColumnSuffix())));
		}
		
		String schemaName = sqlSchema(entitySet);
		
		// The schema is quoted separately and joined with "."; the result is then no longer a
		// single quoted identifier.
		if (schemaName != null)
			entitySet.setTable(CharBuffer.join3(quote(schemaName), ".", entitySet.getTable()));
		
		entitySet.setTableInit(true);
	}
	
	/**
	 * Removes every quote character, not just the outer pair, and does nothing when quoted
	 * identifiers are off.
	 */
	final String unquote(String name)
	{
		SQLDatabaseProvider db = getDatabase();
		
		if (!db.getStorageOptions().getQuotedIdentifiers())
			return name;
		
		return StringFunction.replaceAll(name, quoteWith, "");
	}
	
	/**
	 * A compare-and-set on the ready flag: it updates only a row with this schema ID whose flag
	 * equals oldReady, and returns true when exactly one row changed. Called with false and false
	 * it changes nothing and just reports whether a not-ready row exists.
	 */
	private final boolean updateSchema(SQLConnectionWrapper cw, boolean oldReady, boolean newReady)
	{
		String schemaID = getSchemaID();
		SQLStatementWrapper ps = null;
		
		try
		{
			ps = cw.prepareStatement
			(
				CharBuffer.join9
				(
					"update ", dataSchemasTable(), " set ", readyColumn(), "=? where ",
					readyColumn(), "=? and ", schemaIdColumn(), "=?"
				)
			);
			
			ps.setValue
			(
				1,
				"new:ready",
				BasicType.BOOLEAN,
				BooleanValue.of(newReady)
			);
			
			ps.setValue
			(
				2,
				"old:ready",
				BasicType.BOOLEAN,
				BooleanValue.of(oldReady)
			);
			
			ps.setValue
			(
				3,
				"schema_id",
				BasicType.STRING,
				StringValue.of(schemaID)
			);
			
			int rows = ps.executeUpdate();
			
			return rows == 1;
		}
		finally
		{
			if (ps != null)
				ps.close();
		}
	}
	
	private final String varbinary(int n)
	{
		return varbinary(n, null);
	}
	
	/**
	 * A length of 0 uses the configured default length; a non-key length above the longest non-LOB
	 * length becomes the dialect's blob type. Derby gets "varchar(n) for bit data", Oracle
	 * "raw(n)", PostgreSQL "bytea" at any length, and others "varbinary(n)".
	 */
	private final String varbinary(int n, Property forProperty)
	{
		int length = n;
		StorageOptions options = getDatabase().getStorageOptions();
		int defaultLength = options.getDefaultLength();
		int longestNonLOB = options.getLongestNonLOB();
		
		if (length == 0)
			length = defaultLength;
		
		if (forProperty != null && forProperty.isKey())
			longestNonLOB = Integer.MAX_VALUE;				// keys are never stored as LOBs
		
		if (length > longestNonLOB)
			return sqlBlob(forProperty);
		
		if (is_Derby())
			return CharBuffer.join2
			(
				CharBuffer.join2("varchar(", IntFunction.toString(length)),
				") for bit data"
			);
		else
			if (is_Oracle())
				return CharBuffer.join2
				(
					CharBuffer.join2("raw(", IntFunction.toString(length)),
					")"
				);
			else
				if (is_PostgreSQL())
					return "bytea";
				else
					return CharBuffer.join2
					(
						CharBuffer.join2("varbinary(", IntFunction.toString(length)),
						")"
					);
	}
	
	private final String varchar(int n)
	{
		return varchar(n, null);
	}
	
	/**
	 * A length of 0 uses the configured default length. Unicode properties on dialects outside
	 * ASE, HANA, SQL Server and PostgreSQL are expanded four times, and a non-key length over the
	 * longest non-LOB length becomes the dialect's CLOB type. For example on Oracle a Unicode
	 * length 1001 becomes 4004, which is over 4000 and gives "nclob".
	 */
	private final String varchar(int n, Property forProperty)
	{
		int length = n;
		StorageOptions options = getDatabase().getStorageOptions();
		int defaultLength = options.getDefaultLength();
		int longestNonLOB = options.getLongestNonLOB();
		
		if (length == 0)
			length = defaultLength;
		
		if (forProperty != null)
		{
			if (forProperty.isUnicode()
				&& !is_ASE() && !is_HANA() && !is_SQL_Server() && !is_PostgreSQL())
			{
				// UTF-8 uses up to 4 bytes per character, so the length is expanded
				int factor = 4;
				// Multiplying in long arithmetic and clamping to Integer.MAX_VALUE keeps huge
				// lengths, such as sql_text's Integer.MAX_VALUE, from overflowing to a negative
				// int.
				length = (int)LongMath.min(length * (long)factor, Integer.MAX_VALUE);
			}
			
			if (forProperty.isKey())
				longestNonLOB = Integer.MAX_VALUE;				// keys are never stored as LOBs
		}
		
		// Above the limit the column becomes a CLOB and the property, when given, is marked as a
		// LOB.
		if (length > longestNonLOB)
			return sqlClob(forProperty);
		
		if (is_HANA() || is_SQL_Server())
			return CharBuffer.join2
			(
				CharBuffer.join2("nvarchar(", IntFunction.toString(length)),
				")"
			);
		else
			if (is_ASE())
				return CharBuffer.join2
				(
					CharBuffer.join2("univarchar(", IntFunction.toString(length)),
					")"
				);
			else
				if (is_Oracle())
					return CharBuffer.join2
					(
						CharBuffer.join2("varchar2(", IntFunction.toString(length)),
						")"
					);
				else
					return CharBuffer.join2
					(
						CharBuffer.join2("varchar(", IntFunction.toString(length)),
						")"
					);
	}
	
	private static Property newProperty(String name, DataType type)
	{
		Property property = new Property();
		
		property.setName(name);
		property.setType(type);
		
		return property;
	}
	
	/**
	 * Builds a detached property for the bookkeeping table and system columns; it has no column
	 * until sqlColumn or addColumnIfNeeded supplies one.
	 */
	private static Property newProperty(boolean nullable, String name, DataType type, int maxLength)
	{
		Property property = new Property();
		
		property.setNullable(nullable);
		property.setName(name);
		property.setType(type);
		property.setMaxLength(maxLength);
		
		return property;
	}
	
	private static EntitySet.Index newIndex(String name, SortItemList items)
	{
		EntitySet.Index index = new EntitySet.Index();
		
		index.setName(name);
		index.setItems(items);
		
		return index;
	}
	
	private static Property newProperty(boolean nullable, String name, boolean key, DataType type, int maxLength)
	{
		Property property = new Property();
		
		property.setNullable(nullable);
		property.setName(name);
		property.setKey(key);
		property.setType(type);
		property.setMaxLength(maxLength);
		
		return property;
	}
	
	private static Property newProperty(boolean nullable, String name, DataType type)
	{
		Property property = new Property();
		
		property.setNullable(nullable);
		property.setName(name);
		property.setType(type);
		
		return property;
	}
	
	/**
	 * Copies every argument onto a new ColumnPath; setupColumnPaths passes the SQL type, path
	 * name, quoted column, inherited nullability, stored type, property path, path string and
	 * complex-null flag.
	 */
	private static ColumnPath newColumnPath(String columnType, String name, String column, boolean leafNullable, DataType type, PropertyPath propertyPath, String pathString, boolean complexNull)
	{
		ColumnPath columnPath = new ColumnPath();
		
		columnPath.setColumnType(columnType);
		columnPath.setName(name);
		columnPath.setColumn(column);
		columnPath.setLeafNullable(leafNullable);
		columnPath.setType(type);
		columnPath.setPropertyPath(propertyPath);
		columnPath.setPathString(pathString);
		columnPath.setComplexNull(complexNull);
		
		return columnPath;
	}
	
	private static Property newProperty(DataType type)
	{
		Property property = new Property();
		
		property.setType(type);
		
		return property;
	}
	
	private boolean is_ASE_ = false;
	
	private boolean is_DB2_ = false;
	
	private boolean is_Derby_ = false;
	
	private boolean is_H2_ = false;
	
	private boolean is_H2V1_ = false;
	
	private boolean is_HANA_ = false;
	
	private boolean is_Oracle_ = false;
	
	private boolean is_PostgreSQL_ = false;
	
	private boolean is_SQLite_ = false;
	
	private boolean is_SQL_Anywhere_ = false;
	
	private boolean is_SQL_Server_ = false;
	
	private boolean is_jConnect_Driver_ = false;
	
	private String currentLDT_ = "";
	
	private String currentUTC_ = "";
	
	private boolean generateKeyWithIdentity_ = false;
	
	private boolean generateKeyWithSequence_ = false;
	
	private boolean canGetKeyAfterInsert_ = false;
	
	private boolean returnKeyAfterInsert_ = false;
	
	private boolean selectKeyAfterInsert_ = false;
	
	private boolean useJavaTimePackage_ = false;
	
	/**
	 * Shared template properties named "?" used only to reach sqlType for the int, long and short
	 * column types.
	 */
	private static Property INT_PROPERTY = newProperty("?", BasicType.INT);

	private static Property LONG_PROPERTY = newProperty("?", BasicType.LONG);
	
	private static Property SHORT_PROPERTY = newProperty("?", BasicType.SHORT);
	
	private SQLDatabaseProvider database_;
	
	/**
	 * The identifier quote character used by quote, unquote and sqlColumn's already-quoted test.
	 */
	private String quoteWith = "\"";
	
	/**
	 * Per-instance registry from which createTables obtains the key generator, and thus the
	 * sequence name and batch size, for each set with a sequence-generated key.
	 */
	private SQLKeyGeneratorMap keyGenerators = new SQLKeyGeneratorMap();
	
	/**
	 * Set only after productCheck succeeds; accessed only through the synchronized getter and
	 * setter.
	 */
	private boolean productChecked_ = false;
	
	/**
	 * Identifies this schema's row in the bookkeeping table; assigned by the constructor.
	 */
	private String schemaID_ = "";
}
