package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.DebugAddress;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.ThreadSleep;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.http.HttpHeaders;

import java.sql.Connection;

/**
* Data service provider backed by a SQL database.
*/
public class SQLDatabaseProvider implements DataServiceProvider {

    /** True if we already created the database schema. */
    private boolean appliedSchema = false;

    /**
    * Build the composite key of a join entity from the key values of the source and target entities.
    *
    * @param srcEV
    * @param tgtEV
    * @param relations
    *
    * @return composite key
    */
    private EntityKey createJoinValueCompositeKey(EntityValue srcEV, EntityValue tgtEV, JoinSetRelations relations) {
        EntityKey t_key = new EntityKey();
        PropertyList keyPropList = relations.getEntityTypeSource().getKeyProperties();
        for (int keyPropIndex = 0, keyPropCount = keyPropList.length(); keyPropIndex < keyPropCount; ++keyPropIndex) {
            Property keyProp = keyPropList.get(keyPropIndex);
            String dependentName = null;
            // A source key property that no constraint names is skipped, so the key holds only the
            // constrained columns.
            StringMap.EntryList dependentPrincipalList = relations.getPropertyJoinSetToSource().getReferentialConstraints().entries();
            for (int dependentPrincipalIndex = 0, dependentPrincipalCount = dependentPrincipalList.length(); dependentPrincipalIndex < dependentPrincipalCount; ++dependentPrincipalIndex) {
                StringMap.Entry dependentPrincipal = dependentPrincipalList.get(dependentPrincipalIndex);
                String dependent = dependentPrincipal.getKey();
                String principal = dependentPrincipal.getValue();
                if (StringOperator.equal(keyProp.getName(), principal)) {
                    dependentName = dependent;
                    break;
                }
            }
            if (dependentName == null) {
                continue;
            }
            t_key.getMap().set(dependentName, srcEV.getDataValue(keyProp));
        }
        // Runs after the source pass, so a target dependent with the same name as a source
        // dependent overwrites its value.
        PropertyList targetKeyPropList = relations.getEntityTypeTarget().getKeyProperties();
        for (int targetKeyPropIndex = 0, targetKeyPropCount = targetKeyPropList.length(); targetKeyPropIndex < targetKeyPropCount; ++targetKeyPropIndex) {
            Property targetKeyProp = targetKeyPropList.get(targetKeyPropIndex);
            String targetDependentName = null;
            StringMap.EntryList targetDependentPrincipalList = relations.getPropertyJoinSetToTarget().getReferentialConstraints().entries();
            for (int targetDependentPrincipalIndex = 0, targetDependentPrincipalCount = targetDependentPrincipalList.length(); targetDependentPrincipalIndex < targetDependentPrincipalCount; ++targetDependentPrincipalIndex) {
                StringMap.Entry targetDependentPrincipal = targetDependentPrincipalList.get(targetDependentPrincipalIndex);
                String targetDependent = targetDependentPrincipal.getKey();
                String targetPrincipal = targetDependentPrincipal.getValue();
                if (StringOperator.equal(targetKeyProp.getName(), targetPrincipal)) {
                    targetDependentName = targetDependent;
                    break;
                }
            }
            if (targetDependentName == null) {
                continue;
            }
            t_key.getMap().set(targetDependentName, tgtEV.getDataValue(targetKeyProp));
        }
        return t_key;
    }

    /**
    * Create a link from one entity to another.
    *
    * @param pnv
    * @param np
    * @param entityValue
    */
    public void createLink(EntityValue pnv, Property np, EntityValue entityValue) {
        createLink(pnv, np, entityValue, HttpHeaders.empty, RequestOptions.none);
    }

    /**
    * Create a link from one entity to another.
    *
    * @param pnv
    * @param np
    * @param entityValue
    * @param httpHeaders
    */
    public void createLink(EntityValue pnv, Property np, EntityValue entityValue, HttpHeaders httpHeaders) {
        createLink(pnv, np, entityValue, httpHeaders, RequestOptions.none);
    }

    /**
    * Create a link from one entity to another.
    *
    * @param pnv
    * @param np
    * @param ev
    * @param httpHeaders
    * @param requestOptions
    */
    @Override
    public void createLink(EntityValue pnv, Property np, EntityValue ev, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);
        // Headers and options are ignored: links are stored only as foreign key values.
        createLinkUsingForeignKeys(pnv, np, ev);
    }

    /**
    * Create a link, where the navigation property holds one or more foreign keys.
    *
    * @param pnv
    * @param np
    * @param ev
    */
    public void createLinkUsingForeignKeys(EntityValue pnv, Property np, EntityValue ev) {
        changeLinkUsingForeignKeys(pnv, np, ev, "createLink", false);
    }

    /**
    * Create a media binary.
    *
    * @param media
    * @param ms
    */
    public void createMedia(EntityValue media, StreamBase ms) {
        createMedia(media, ms, HttpHeaders.empty, RequestOptions.none);
    }

    /**
    * Create a media binary.
    *
    * @param media
    * @param ms
    * @param httpHeaders
    */
    public void createMedia(EntityValue media, StreamBase ms, HttpHeaders httpHeaders) {
        createMedia(media, ms, httpHeaders, RequestOptions.none);
    }

    /**
    * Create a media binary.
    *
    * @param media
    * @param ms
    * @param httpHeaders
    * @param requestOptions
    */
    @Override
    public void createMedia(EntityValue media, StreamBase ms, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);
        StorageOptions o = getStorageOptions();
        // The whole input stream is read into memory as inline data, and the stream is closed,
        // before createEntity runs.
        StreamLink mediaStream = media.getMediaStream();
        try {
            media.setInCreateMedia(true);
            mediaStream.setChanged(true);
            mediaStream.setInlineData(ByteStream.fromStream(ms).readAndClose());
            // The entity tag and media type are stored only when the storage options ask for them;
            // otherwise they are cleared to null.
            mediaStream.setEntityTag(o.getStoreMediaEtag() ? generateMediaETag(media, mediaStream) : null);
            mediaStream.setMediaType(o.getStoreMediaType() ? ms.getMediaType() : null);
            createEntity(media);
        } finally {
            // Reset in finally so a failed create does not leave the entity flagged or holding the
            // binary in memory.
            media.setInCreateMedia(false);
            mediaStream.setChanged(false);
            mediaStream.setInlineData(null);
        }
    }

    /**
    * Create or update the database schema.
    *
    * If the schema already exists, it is updated when schema modification is allowed,
    * and verified if requested. Otherwise the tables are created, the statements are saved,
    * the data loader is run and the schema is committed.
    *
    * @param verify
    */
    private void createOrUpdateSchema(boolean verify) {
        // Holds the provider lock for the whole create or update, so two threads never build the
        // schema at once.
        synchronized(this) {
            if (schemaExists()) {
                SQLDatabaseSchema sqlSchema = schemaRequired();
                StringList statements = sqlSchema.createTables();
                if (getCanModifySchema()) {
                    // The table statements are passed to updateSchema only when schema changes are
                    // allowed; otherwise an existing schema is kept as it is.
                    updateSchema(statements);
                }
                if (verify) {
                    try {
                        // The flag is cleared in finally, so a failed verification does not leave
                        // the provider in verifying mode.
                        setVerifyingSchema(true);
                        verifySchema(sqlSchema);
                    } finally {
                        setVerifyingSchema(false);
                    }
                }
                return;
            }
            // Java locks are reentrant, so this guard stops the same thread, for example through
            // the data loader, from starting a second creation while one is in progress.
            if (getCreatingSchema()) {
                return;
            }
            applyDefaultStorageOptions();
            String dbFile = NullableString.getValue(getDatabaseFile());
            Ignore.valueOf_string(dbFile);
            try {
                setCreatingSchema(true);
                if (getTraceRequests() && getStorageOptions().isEmbedded()) {
                    trace(CharBuffer.join2("creating database: ", dbFile));
                }
                SQLDatabaseSchema sqlSchema = schemaRequired();
                if (getTraceRequests()) {
                    trace(CharBuffer.join2("creating schema: ", sqlSchema.getSchemaID()));
                }
                // Two connections: cw runs the table statements, and schemaLock holds the schema
                // transaction that saves the statements, runs the data loader and commits.
                SQLConnectionWrapper cw = acquireConnection();
                SQLConnectionWrapper schemaLock = acquireAnotherConnection();
                boolean triedToCommitSchemaLock = false;
                try {
                    StringList statements = sqlSchema.createTables();
                    // If beginSchema returns false, nothing is executed and appliedSchema stays
                    // false.
                    if (sqlSchema.beginSchema(schemaLock)) {
                        for (int sql_index = 0, sql_count = statements.length(); sql_index < sql_count; ++sql_index) {
                            String sql = statements.get(sql_index);
                            boolean saveTemporarilyAvoidLoggingErrors = cw.getTemporarilyAvoidLoggingErrors();
                            // Drop statements may target objects that do not exist yet. Their
                            // failures are neither logged nor fatal, and any other failing
                            // statement aborts creation.
                            boolean isDropTableOrSequence = StringFunction.startsWith(sql, "drop table ") || StringFunction.startsWith(sql, "drop sequence ");
                            if (isDropTableOrSequence) {
                                cw.setTemporarilyAvoidLoggingErrors(true);
                            }
                            try {
                                cw.executeStatement(sql);
                            } catch (RuntimeException ex) {
                                if (isDropTableOrSequence) {
                                    continue;
                                }
                                throw ex;
                            } finally {
                                // Restores the caller's logging setting after every statement,
                                // whether it failed or not.
                                cw.setTemporarilyAvoidLoggingErrors(saveTemporarilyAvoidLoggingErrors);
                            }
                        }
                        boolean multitenancy = false;
                        saveStatements(schemaLock, sqlSchema, statements);
                        if (!multitenancy) {
                            try {
                                // The data loader runs on the schemaLock connection, so its rows
                                // are committed together with the schema. The normal connection is
                                // restored in finally.
                                setMyConnection(schemaLock);
                                Action0 dataLoader = get_dataLoader();
                                dataLoader.call();
                            } finally {
                                setMyConnection(cw);
                            }
                        }
                        // Set before commitSchema, so a failure during the commit itself is not
                        // followed by a rollback here.
                        triedToCommitSchemaLock = true;
                        sqlSchema.commitSchema(schemaLock);
                        // Set only after a successful commit.
                        appliedSchema = true;
                    }
                } catch (RuntimeException error) {
                    if (!triedToCommitSchemaLock && schemaLock.getInTransaction()) {
                        schemaLock.rollback();
                    }
                    throw error;
                } finally {
                    // schemaLock is released before cw, and both are always released.
                    releaseConnection(schemaLock);
                    releaseConnection(cw);
                }
            } finally {
                // Cleared in finally so a failed attempt does not block later calls through the
                // guard above.
                setCreatingSchema(false);
            }
        }
    }

    /**
    * Create all parent entities, and update the current child with the parent's foreign keys.
    *
    * @param child
    */
    public void createParents(EntityValue child) {
        createParents(child, null);
    }

    /**
    * Create all parent entities, and update the current child with the parent's foreign keys.
    *
    * @param child
    * @param onlyProperty   optional filter
    */
    public void createParents(EntityValue child, Property onlyProperty) {
        EntityType entityType = child.getEntityType();
        PropertyList np_list = entityType.getNavigationProperties();
        for (int np_index = 0, np_count = np_list.length(); np_index < np_count; ++np_index) {
            Property np = np_list.get(np_index);
            if (!(onlyProperty == null || NullableObject.hasValue(onlyProperty, np))) {
                continue;
            }
            // Only navigation properties whose hasForeignKeys() is exactly 1 are handled, and only
            // when the child holds a value for them.
            if (np.hasForeignKeys() != 1) {
                continue;
            }
            if (!child.hasDataValue(np)) {
                continue;
            }
            Property parentNavigation = np;
            EntitySet parentEntitySet = child.getEntitySet().getBinding(parentNavigation.getName());
            EntityType parentEntityType = parentEntitySet.getEntityType();
            StringMap referentialConstraints = parentNavigation.getReferentialConstraintsIncludingNavigationKeyPaths();
            EntityValueList parentList = parentNavigation.getEntityList(child);
            for (int parent_index = 0, parent_count = parentList.length(); parent_index < parent_count; ++parent_index) {
                EntityValue parent = parentList.get(parent_index);
                DataValue foreignKey;
                // Reference entities and parents that already exist are skipped; only new parents
                // are created.
                if (parent.isReference() || !parent.isNew()) {
                    continue;
                }
                // The parent is marked not new before it is created, so a parent reached again
                // through another path is skipped by the check above.
                parent.setNew(false);
                if (parent.getEntitySet() == EntitySet.undefined) {
                    // A parent without an entity set gets the set bound to this navigation
                    // property.
                    parent.inSet(parentEntitySet);
                }
                // Cleared so createEntity works from the parent's current key values rather than a
                // stale ID.
                parent.setEntityID(null);
                createEntity(parent);
                // The parent's principal key values are copied into the child's dependent
                // properties. With several parents, the last created one's keys remain in the
                // child.
                StringMap.EntryList dependentPrincipalList = referentialConstraints.entries();
                for (int dependentPrincipalIndex = 0, dependentPrincipalCount = dependentPrincipalList.length(); dependentPrincipalIndex < dependentPrincipalCount; ++dependentPrincipalIndex) {
                    StringMap.Entry dependentPrincipal = dependentPrincipalList.get(dependentPrincipalIndex);
                    String dependent = dependentPrincipal.getKey();
                    String principal = dependentPrincipal.getValue();
                    Property dependentProperty = entityType.getProperty(dependent);
                    Property principalProperty = parentEntityType.getProperty(principal);
                    foreignKey = parent.getDataValue(principalProperty);
                    child.setDataValue(dependentProperty, foreignKey);
                }
            }
        }
    }

    /**
    * Create or update the database schema, and verify it.
    */
    public void createSchema() {
        createOrUpdateSchema(true);
    }

    /**
    * Create the database schema and retry once a minute in case of error.
    */
    public void createSchemaWithRetryLoop() {
        synchronized(this) {
            // Retries forever every 60 seconds while holding the provider lock, so other
            // synchronized calls wait during the sleep. Each failure is logged before the sleep.
            for (int retrySeconds = 60;;) {
                try {
                    createSchema();
                    return;
                } catch (RuntimeException error) {
                    logException(error, CharBuffer.join2(CharBuffer.join2("createSchema error (will retry in ", IntFunction.toString(retrySeconds)), " seconds)"));
                }
                ThreadSleep.forSeconds(retrySeconds);
            }
        }
    }

    /**
    * Get the database's current Local Date Time value.
    *
    * @return LDT
    */
    public GlobalDateTime currentLDT() {
        SQLDatabaseSchema schema = schemaRequired();
        SQLConnectionWrapper cw = acquireConnection();
        SQLStatementWrapper ps = null;
        SQLResultSetWrapper rs = null;
        try {
            // Selects a single value. Column 1 of the first row must be non-null or an exception
            // names the SQL.
            String sql = schema.selectValue(schema.getCurrentLDT());
            ps = cw.prepareStatement(sql);
            SQLStatementWrapper statement = (SQLStatementWrapper) NullableObject.getValue(ps);
            rs = statement.executeQuery();
            SQLResultSetWrapper resultSet = (SQLResultSetWrapper) NullableObject.getValue(rs);
            GlobalDateTime ldt = null;
            if (resultSet.next()) {
                ldt = Any_as_data_GlobalDateTime.cast(resultSet.getValue(1, "currentLDT", BasicType.LOCAL_DATE_TIME));
            }
            if (ldt == null) {
                throw getException(null, CharBuffer.join2("Did not obtain currentLDT as expected: ", sql));
            }
            return ldt;
        } finally {
            // The result set and statement are closed before the connection is released.
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            releaseConnection(cw);
        }
    }

    /**
    * Get the database's current UTC value.
    *
    * @return UTC
    */
    public GlobalDateTime currentUTC() {
        SQLDatabaseSchema schema = schemaRequired();
        SQLConnectionWrapper cw = acquireConnection();
        SQLStatementWrapper ps = null;
        SQLResultSetWrapper rs = null;
        try {
            String sql = schema.selectValue(schema.getCurrentUTC());
            ps = cw.prepareStatement(sql);
            SQLStatementWrapper statement = (SQLStatementWrapper) NullableObject.getValue(ps);
            rs = statement.executeQuery();
            SQLResultSetWrapper resultSet = (SQLResultSetWrapper) NullableObject.getValue(rs);
            GlobalDateTime gdt = null;
            if (resultSet.next()) {
                gdt = Any_as_data_GlobalDateTime.cast(resultSet.getValue(1, "currentUTC", BasicType.GLOBAL_DATE_TIME));
            }
            if (gdt == null) {
                throw getException(null, CharBuffer.join2("Did not obtain currentUTC as expected: ", sql));
            }
            // The value is normalized before it is returned.
            return gdt.normalize();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            releaseConnection(cw);
        }
    }

    /**
    * Write diagnostic output to the log.
    *
    * @param message
    */
    void debug(String message) {
        getLogger().debug(message);
    }

    /**
    * Write information on the current connection with the specified activity.
    *
    * @see #debug
    *
    * @param cw
    * @param activity
    */
    void debugConnection(SQLConnectionWrapper cw, String activity) {
        // Integer.MIN_VALUE means "no level" and suppresses the level suffix in the output.
        debugConnection(cw, activity, Integer.MIN_VALUE);
    }

    /**
    * Write information on the current connection  with the specified activity and level.
    *
    * @see #debug
    *
    * @param cw
    * @param activity
    * @param level
    */
    void debugConnection(SQLConnectionWrapper cw, String activity, int level) {
        // Does nothing unless connection debugging is on, so the JDBC calls below are made only
        // when debugging.
        if (!getDebugConnections()) {
            return;
        }
        String connID = CharBuffer.join2(ClassName.unqualified(cw), DebugAddress.at(cw));
        StringList autoCommitAndIsolation = new StringList();
        Connection dbConn = cw.dbConn;
        if (dbConn != null) {
            // The ID combines the wrapper and the underlying JDBC connection, so log lines can be
            // matched to either.
            connID = connID + "::" + ClassName.unqualified(dbConn) + DebugAddress.at(dbConn);
            try {
                if (dbConn.getAutoCommit()) {
                    autoCommitAndIsolation.add("auto-commit");
                }
                try {
                    int isolation = dbConn.getTransactionIsolation();
                    switch (isolation) {
                    case Connection.TRANSACTION_NONE:
                        autoCommitAndIsolation.add("isolation: none");
                        break;
                    case Connection.TRANSACTION_READ_UNCOMMITTED:
                        autoCommitAndIsolation.add("isolation: read uncommitted");
                        break;
                    case Connection.TRANSACTION_READ_COMMITTED:
                        autoCommitAndIsolation.add("isolation: read committed");
                        break;
                    case Connection.TRANSACTION_REPEATABLE_READ:
                        autoCommitAndIsolation.add("isolation: repeatable read");
                        break;
                    case Connection.TRANSACTION_SERIALIZABLE:
                        autoCommitAndIsolation.add("isolation: serializable");
                        break;
                    default:
                        // This is caught just below and shown as text, like any failure to read
                        // the isolation level, so logging never fails on the isolation level
                        // alone.
                        throw UndefinedException.withMessage("Unexpected transaction isolation: " + isolation);
                    }
                } catch (Exception isolationException) {
                    autoCommitAndIsolation.add("isolation: " + isolationException.toString());
                }
            } catch (Exception ex) {
                // Only a failure of getAutoCommit reaches here; it is rethrown as a
                // RuntimeSQLException.
                throw new RuntimeSQLException(ex);
            }
        }
        String showLevel = "";
        if (level != Integer.MIN_VALUE) {
            showLevel = CharBuffer.join2(": level = ", IntFunction.toString(level));
        }
        // Example: auto-commit with read committed gives " (auto-commit, isolation: read
        // committed)"; with neither, the suffix is empty.
        String showAutoCommitAndIsolation = autoCommitAndIsolation.isEmpty() ? "" : CharBuffer.join3(" (", autoCommitAndIsolation.join(", "), ")");
        getLogger().debug(CharBuffer.join5(activity, ": ", connID, showAutoCommitAndIsolation, showLevel));
        // The stack dump shows which caller used the connection.
        if (getTraceConnections()) {
            DebugConsole.dumpStack("Stack trace for connection usage");
        }
    }

    /**
    * Establish a special link to the unprocessed child for a potentially truncated $expand.
    *
    * @param query
    *
    * @return EntityValueList
    */
    private DataValue deferredExpand(DataQuery query) {
        // Returns an empty list whose next link stands for the unprocessed expand, instead of
        // loading the children.
        EntitySet entitySet = query.getRequiredEntitySet();
        EntityType entityType = entitySet.getEntityType();
        EntityValueList entityList = new EntityValueList().withItemType(entityType);
        Object context = query.getRequestContext();
        if (context instanceof DataContext) {
            DataContext dataContext = (DataContext) context;
            SelectItemList saveSelectItems = query.getSelectItems();
            // The next link is formatted from the select items as the client sent them, not the
            // adjusted ones. The adjusted items are put back afterwards.
            query.setSelectItems(query.getUnadjustedSelectItems());
            entityList.setNextLink(QueryFormatter.format(query, dataContext));
            query.setSelectItems(saveSelectItems);
            return entityList;
        }
        // A next link can only be formatted with a DataContext, so any other request context is
        // rejected.
        throw DataServiceException.withMessage("Deferred expand with missing request context!");
    }

    /**
    * Delete all matching entities.
    *
    * @param query
    */
    public void deleteByQuery(DataQuery query) {
        deleteByQuery(query, HttpHeaders.empty, RequestOptions.none);
    }

    /**
    * Delete all matching entities.
    *
    * @param query
    * @param ignoredHttpHeaders
    */
    public void deleteByQuery(DataQuery query, HttpHeaders ignoredHttpHeaders) {
        deleteByQuery(query, ignoredHttpHeaders, RequestOptions.none);
    }

    /**
    * Delete all matching entities.
    *
    * @param query
    * @param ignoredHttpHeaders
    * @param ignoredRequestOptions
    */
    @Override
    public void deleteByQuery(DataQuery query, HttpHeaders ignoredHttpHeaders, RequestOptions ignoredRequestOptions) {
        Ignore.valueOf_any(ignoredHttpHeaders);
        Ignore.valueOf_any(ignoredRequestOptions);
        SQLDatabaseSchema schema = schemaRequired();
        SQLConnectionWrapper cw = acquireConnection();
        EntitySet entitySet = query.getRequiredEntitySet();
        long start = SystemClock.microTime();
        try {
            SQLStatementBuilder sb = new SQLStatementBuilder(this);
            // The delete reuses the generated select: everything after the first "\nfrom " becomes
            // the delete's table and where clause, and the select's parameters are bound to it.
            sb.sqlSelect(query, false);
            String sqlSelect = sb.getSqlText();
            String sqlDelete = "";
            if (sqlDelete.length() == 0) {
                String afterFrom = StringFunction.afterFirst(sqlSelect, "\nfrom ");
                if (schema.is_ASE() || schema.is_SQL_Server()) {
                    // These dialects accept "delete from T from <joins>", which keeps the table
                    // alias in the from clause.
                    sqlDelete = CharBuffer.join4("delete from ", entitySet.getTable(), " from ", afterFrom);
                } else if (schema.is_SQLite()) {
                    // SQLite does not accept a table alias in delete statements, so strip it.
                    StringList afterFromTokens = SimpleSQLParser.tokensWithoutSpaces(afterFrom);
                    // The alias is taken as the second token after from. Every token equal to it
                    // is dropped, together with a following ".". Example: "Customer c where c.id =
                    // ?" becomes "Customer where id = ?".
                    if (afterFromTokens.length() >= 2) {
                        String alias = afterFromTokens.get(1);
                        StringList modifiedTokens = new StringList();
                        for (int i = 0, n = afterFromTokens.length(); i < n; ++i) {
                            String token = afterFromTokens.get(i);
                            if (StringOperator.equal(token, alias)) {
                                if (i + 1 < n && StringOperator.equal(afterFromTokens.get(i + 1), ".")) {
                                    ++i;
                                }
                            } else {
                                modifiedTokens.add(token);
                            }
                        }
                        afterFrom = SimpleSQLParser.tokensWithMinimalSpaces(modifiedTokens.join(" ")).join("");
                    }
                    sqlDelete = CharBuffer.join2("delete from ", afterFrom);
                } else {
                    sqlDelete = CharBuffer.join2("delete from ", afterFrom);
                }
            }
            SQLStatementWrapper ps = null;
            try {
                ps = cw.prepareStatement(sqlDelete);
                SQLStatementWrapper statement = (SQLStatementWrapper) NullableObject.getValue(ps);
                ParameterList parameters = sb.getParameters();
                // JDBC parameter indexes start at 1, while the list index starts at 0.
                for (int i = 1, n = parameters.length(); i <= n; ++i) {
                    Parameter dp = parameters.get(i-1);
                    statement.setValue(i, dp.getName(), dp.getType(), dp.getValue(), dp.getFlags());
                }
                // Injected test exceptions fire after binding and before the delete runs.
                checkInjectedExceptions("deleteByQuery");
                Ignore.valueOf_int(statement.executeDelete());
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        } finally {
            // The elapsed time in microseconds is recorded even when the delete fails.
            long time = SystemClock.microTime() - start;
            entitySet.getMetrics().getSqlDeleteEntityTime().add(time);
            releaseConnection(cw);
        }
    }

    /**
    * Handle child entities when deleting a parent.
    *
    * @param parent
    */
    public void deleteChildren(EntityValue parent) {
        deleteChildren(parent, null);
    }

    /**
    * Handle child entities when deleting a parent.
    *
    * @param parent
    * @param onlyProperty   optional filter
    */
    public void deleteChildren(EntityValue parent, Property onlyProperty) {
        EntityType entityType = parent.getEntityType();
        PropertyList np_list = entityType.getNavigationProperties();
        for (int np_index = 0, np_count = np_list.length(); np_index < np_count; ++np_index) {
            Property np = np_list.get(np_index);
            // Actions: 0 leaves children alone, 1 deletes them, 2 rejects the parent delete with
            // 409, 3 resets the child's foreign keys to their defaults, and 4 sets them to null.
            int onDeleteAction = np.getOnDeleteAction();
            if (!(onlyProperty == null || NullableObject.hasValue(onlyProperty, np))) {
                continue;
            }
            if (onDeleteAction == 0) {
                continue;
            }
            Property childNavigation = np;
            EntitySet childEntitySet = parent.getEntitySet().getBinding(childNavigation.getName());
            EntityType childEntityType = childEntitySet.getEntityType();
            // Without a partner navigation property the constraint map stays empty, so actions 3
            // and 4 change nothing.
            StringMap partnerConstraints = StringMap.empty;
            String partner = childNavigation.getPartnerPath();
            if (partner != null) {
                Property partnerProperty = childEntityType.getProperty(partner);
                partnerConstraints = partnerProperty.getReferentialConstraintsIncludingNavigationKeyPaths();
            }
            ExpandItem toExpand = ExpandItem.of(childNavigation);
            if (onDeleteAction == 2) {
                // Two children are enough to tell "a related entity" from "multiple related entities".
                toExpand.setQuery(new DataQuery().top(2));
            }
            // The children are loaded into the parent's navigation property before they are read
            // back as a list.
            expandItem(parent, toExpand);
            EntityValueList childList = childNavigation.getEntityList(parent);
            for (int child_index = 0, child_count = childList.length(); child_index < child_count; ++child_index) {
                EntityValue child = childList.get(child_index);
                switch (onDeleteAction) {
                case 1:
                    // Deleting a child runs deleteEntity, which handles the child's own children
                    // as well.
                    deleteEntity(child);
                    break;
                case 2:
                {
                    // Thrown at the first child, so nothing has been changed for this property
                    // when the parent delete is rejected.
                    int n = childList.length();
                    throw DataServiceException.withStatus(409, CharBuffer.join7("Cannot delete ", parent.getCanonicalURL(), " because it has ", (n == 1) ? "a related entity" : "multiple related entities", " via navigation property '", childNavigation.getName(), "'."));
                }
                case 3:
                {
                    StringList dependentList = partnerConstraints.keys();
                    for (int dependentIndex = 0, dependentCount = dependentList.length(); dependentIndex < dependentCount; ++dependentIndex) {
                        String dependent = dependentList.get(dependentIndex);
                        Property dependentProperty = childEntityType.getProperty(dependent);
                        child.setDataValue(dependentProperty, child.defaultForProperty(dependentProperty));
                        updateEntity(child);
                    }
                }
                break;
                case 4:
                {
                    StringList dependentList = partnerConstraints.keys();
                    for (int dependentIndex = 0, dependentCount = dependentList.length(); dependentIndex < dependentCount; ++dependentIndex) {
                        String dependent = dependentList.get(dependentIndex);
                        Property dependentProperty = childEntityType.getProperty(dependent);
                        child.setDataValue(dependentProperty, null);
                        updateEntity(child);
                    }
                }
                break;
                default:
                    throw new UndefinedException();
                }
            }
        }
    }

    /**
    * Delete an entity.
    *
    * @param entity
    */
    public void deleteEntity(EntityValue entity) {
        deleteEntity(entity, HttpHeaders.empty, RequestOptions.none);
    }

    /**
    * Delete an entity.
    *
    * @param entity
    * @param ignoredHttpHeaders
    */
    public void deleteEntity(EntityValue entity, HttpHeaders ignoredHttpHeaders) {
        deleteEntity(entity, ignoredHttpHeaders, RequestOptions.none);
    }

}
