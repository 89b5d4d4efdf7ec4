package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;

public class SQLDatabaseProvider implements DataServiceProvider {
    
    /**
     * Injected exceptions are kept per thread, so one thread's injections never affect another's.
     */
    private com.sap.xscript.core.ThreadLocal injectedExceptions_ = new com.sap.xscript.core.ThreadLocal();
    private boolean _hasMetadata = false;
    private CsdlDocument _metadata = new CsdlDocument();
    private boolean _debugConnections = false;
    private boolean _traceConnections = false;
    private String encryptionKey_;
    private boolean selectAfterCreate_ = true;
    private boolean selectAfterUpdate_ = true;
    private boolean enableKeyTracking_ = false;
    private boolean enableRowVersioning_ = false;
    private boolean maintainVersionColumns_ = false;
    private boolean flattenComplexProperties_ = false;
    private boolean generateForeignKeyConstraints_ = false;
    private boolean generateUniqueConstraints_ = false;
    /**
     * Read from the environment when the provider is created. 100 is used when the parsed value is
     * null.
     */
    private int statementBatchSize_ = IntDefault.ifNull(NumberParser.parseInt(SystemEnvironment.getString("XS_STATEMENT_BATCH_SIZE")), 100);
    /**
     * Same rule as the batch size, with a default of 100.
     */
    private int statementCacheSize_ = IntDefault.ifNull(NumberParser.parseInt(SystemEnvironment.getString("XS_STATEMENT_CACHE_SIZE")), 100);
    private boolean canModifySchema_ = true;
    private boolean isCacheDatabase_ = false;
    private boolean isMetricProvider_ = false;
    private boolean useClientProvidedKeys_ = false;
    private StorageOptions storageOptions_ = new StorageOptions();
    private boolean logExceptions_ = true;
    private boolean traceRequests_ = false;
    private boolean traceRollbacks_ = false;
    private boolean traceWithData_ = false;
    private boolean creatingSchema_ = false;
    private boolean updatingSchema_ = false;
    private boolean verifyingSchema_ = false;
    private boolean checkingSchemaExists_ = false;
    /**
     * Stays null until the first fresh connection reports its driver default. It is volatile
     * because any thread may be the first to set it.
     */
    private volatile Boolean defaultAutoCommit_;
    private SQLConnectionPool connectionPool = new SQLConnectionPool();
    private String _serviceName = "";
    private Action0 _dataLoader_;
    private Logger logger_;
    private SQLKeyGenerator keyGenerator_;
    private com.sap.xscript.core.ThreadLocal connectionCounts_ = new com.sap.xscript.core.ThreadLocal();
    private com.sap.xscript.core.ThreadLocal myConnection_ = new com.sap.xscript.core.ThreadLocal();
    private boolean loggedDatabaseFileOnce_ = false;
    
    public final boolean getCanModifySchema() { return canModifySchema_; }
    private final boolean getCheckingSchemaExists() { synchronized (this) { return checkingSchemaExists_; } }
    /**
     * Each thread lazily gets its own counts object on first use.
     */
    final SQLConnectionCounts getConnectionCounts() { Object value; SQLConnectionCounts result; if( (value = connectionCounts_.get()) == null ) { connectionCounts_.set((result = new SQLConnectionCounts())); } else result = (SQLConnectionCounts) NullableObject.getValue(value); return result; }
    final boolean getCreatingSchema() { synchronized (this) { return creatingSchema_; } }
    private String getDatabaseFile() { return getStorageOptions().getDatabaseFile(); }
    private String getDatabaseName() { return getStorageOptions().getDatabaseName(); }
    public boolean getDebugConnections() { return _debugConnections; }
    private final Boolean getDefaultAutoCommit() { return defaultAutoCommit_; }
    public final boolean getEnableKeyTracking() { return enableKeyTracking_; }
    public final boolean getEnableRowVersioning() { return enableRowVersioning_; }
    public final String getEncryptionKey() { return encryptionKey_; }
    /**
     * The calling thread's connection wrapper decides whether the error is logged.
     */
    DataStorageException getException(RuntimeException cause, String message) { return getExceptionForConnection(getMyConnection(), cause, message); }
    /**
     * The exception is returned for the caller to throw. It is logged first unless the wrapper is
     * temporarily suppressing error logging.
     */
    DataStorageException getExceptionForConnection(SQLConnectionWrapper cw, RuntimeException cause, String message) { SQLDatabaseException ex = SQLDatabaseException.withCauseAndMessage(cause, message); if( !cw.getTemporarilyAvoidLoggingErrors() ) logException(ex, null); return ex; }
    public final boolean getFlattenComplexProperties() { return flattenComplexProperties_; }
    public final boolean getGenerateForeignKeyConstraints() { return generateForeignKeyConstraints_; }
    public final boolean getGenerateUniqueConstraints() { return generateUniqueConstraints_; }
    private final InjectedSQLExceptionList getInjectedExceptions() { Object value; InjectedSQLExceptionList result; if( (value = injectedExceptions_.get()) == null ) { injectedExceptions_.set((result = new InjectedSQLExceptionList())); } else result = (InjectedSQLExceptionList) NullableObject.getValue(value); return result; }
    /**
     * The key is looked up directly in the join set. The result is null when no join row has that
     * composite key.
     */
    private EntityValue getJoinValueOfSourceAndTarget(EntityKey compositeKey, JoinSetRelations relations) { DataQuery query = new DataQuery(); QueryResult result = null; query = query.from(relations.getEntitySetJoinSet()).withKey(compositeKey); result = DataInternal.queryResult(query, executeQuery(query)); return result.getOptionalEntity(); }
    /**
     * Builds a join-set query with one filter per key property of the source type. Each source key
     * must appear as a principal in the referential constraints of the join set's navigation to
     * the source, and the filter uses the matching dependent property. A source key with no such
     * constraint is a 500 error, not a skipped filter.
     */
    private EntityValueList getJoinValuesOfSourceValue(EntityValue source, JoinSetRelations relations) { DataQuery query = new DataQuery(); QueryResult result = null; query = query.from(relations.getEntitySetJoinSet()); PropertyList keyProp_list = relations.getEntityTypeSource().getKeyProperties(); int keyProp_count = keyProp_list.length(); for( int keyProp_index = 0; keyProp_index < keyProp_count; keyProp_index++ ) { Property keyProp = keyProp_list.get(keyProp_index); String dependentName = null; StringMap.EntryList dependent_principal_list = relations.getPropertyJoinSetToSource().getReferentialConstraints().entries(); int dependent_principal_count = dependent_principal_list.length(); for( int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++ ) { StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index); String dependent = dependent_principal.getKey(); String principal = dependent_principal.getValue(); if( StringOperator.equal(keyProp.getName(), principal) ) { dependentName = dependent; break; } } if( dependentName == null ) throw DataServiceException.withStatus(500, CharBuffer.join7("The property '", keyProp.getName(), "' of the entity type '", relations.getEntityTypeSource().getName(), "' cannot be found between it's (server-only) partner navigation property '", relations.getPropertyJoinSetToSource().getName(), "' referential constraint(s). ")).safe(); query = query.filter(QueryOperator.equal(relations.getEntityTypeJoinSet().getProperty(dependentName), source.getDataValue(keyProp))); } result = DataInternal.queryResult(query, executeQuery(query)); return result.getEntityList(); }
    /**
     * Same as the source lookup, but matches the target's key properties against the constraints
     * of the join set's navigation to the target.
     */
    private EntityValueList getJoinValuesOfTargetValue(EntityValue target, JoinSetRelations relations) { DataQuery query = new DataQuery(); QueryResult result = null; query = query.from(relations.getEntitySetJoinSet()); PropertyList keyProp_list = relations.getEntityTypeTarget().getKeyProperties(); int keyProp_count = keyProp_list.length(); for( int keyProp_index = 0; keyProp_index < keyProp_count; keyProp_index++ ) { Property keyProp = keyProp_list.get(keyProp_index); String dependentName = null; StringMap.EntryList dependent_principal_list = relations.getPropertyJoinSetToTarget().getReferentialConstraints().entries(); int dependent_principal_count = dependent_principal_list.length(); for( int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++ ) { StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index); String dependent = dependent_principal.getKey(); String principal = dependent_principal.getValue(); if( StringOperator.equal(keyProp.getName(), principal) ) { dependentName = dependent; break; } } if( dependentName == null ) throw DataServiceException.withStatus(500, CharBuffer.join7("The property '", keyProp.getName(), "' of the entity type '", relations.getEntityTypeTarget().getName(), "' cannot be found between it's (server-only) partner navigation property '", relations.getPropertyJoinSetToTarget().getName(), "' referential constraint(s). ")).safe(); query = query.filter(QueryOperator.equal(relations.getEntityTypeJoinSet().getProperty(dependentName), target.getDataValue(keyProp))); } result = DataInternal.queryResult(query, executeQuery(query)); return result.getEntityList(); }
    final SQLKeyGenerator getKeyGenerator() { return keyGenerator_; }
    public final boolean getLogExceptions() { synchronized (this) { return logExceptions_; } }
    final boolean getLoggedDatabaseFileOnce() { return loggedDatabaseFileOnce_; }
    final Logger getLogger() { return (Logger) CheckProperty.isDefined(this, "logger", logger_); }
    public final boolean getMaintainVersionColumns() { return maintainVersionColumns_; }
    @Override
    public CsdlDocument getMetadata() { CsdlDocument result = null; synchronized (this) { if( !_hasMetadata ) throw UndefinedException.withMessage("SQLDatabaseProvider.metadata (please set the metadata before using the provider)"); result = _metadata; } return result; }
    /**
     * Each thread lazily gets its own connection wrapper bound to this provider.
     */
    final SQLConnectionWrapper getMyConnection() { Object value; SQLConnectionWrapper result; if( (value = myConnection_.get()) == null ) { myConnection_.set((result = _new1(this))); } else result = (SQLConnectionWrapper) NullableObject.getValue(value); return result; }
    public final boolean getSelectAfterCreate() { return selectAfterCreate_; }
    public final boolean getSelectAfterUpdate() { return selectAfterUpdate_; }
    @Override
    public String getServiceName() { return _serviceName; }
    public final int getStatementBatchSize() { return statementBatchSize_; }
    public final int getStatementCacheSize() { return statementCacheSize_; }
    public final StorageOptions getStorageOptions() { return storageOptions_; }
    /**
     * This runs the mapping in reverse. Each join-set key property is looked up as a dependent in
     * the constraints toward the target, and the target is filtered on its principal. A join-set
     * key with no matching constraint is skipped silently instead of raising an error.
     */
    private EntityValueList getTargetValuesOfJoinValue(EntityValue joinValue, JoinSetRelations relations) { DataQuery query = new DataQuery(); QueryResult result = null; query = query.from(relations.getEntitySetTarget()); PropertyList keyProp_list = relations.getEntityTypeJoinSet().getKeyProperties(); int keyProp_count = keyProp_list.length(); for( int keyProp_index = 0; keyProp_index < keyProp_count; keyProp_index++ ) { Property keyProp = keyProp_list.get(keyProp_index); String principalName = null; StringMap.EntryList dependent_principal_list = relations.getPropertyJoinSetToTarget().getReferentialConstraints().entries(); int dependent_principal_count = dependent_principal_list.length(); for( int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++ ) { StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index); String dependent = dependent_principal.getKey(); String principal = dependent_principal.getValue(); if( StringOperator.equal(keyProp.getName(), dependent) ) { principalName = principal; break; } } if( principalName != null ) query = query.filter(QueryOperator.equal(relations.getEntityTypeTarget().getProperty(principalName), joinValue.getDataValue(keyProp))); } result = DataInternal.queryResult(query, executeQuery(query)); return result.getEntityList(); }
    /**
     * Two steps: find the join rows for the source, then query the targets of each join row. The
     * per-row results are appended into one list typed by the target entity type.
     */
    private EntityValueList getTargetValuesOfSourceValue(EntityValue sourceValue, JoinSetRelations relations) { EntityValueList result = new EntityValueList().withType(relations.getEntityTypeTarget()); EntityValueList values = getJoinValuesOfSourceValue(sourceValue, relations); int joinValue_count = values.length(); for( int joinValue_index = 0; joinValue_index < joinValue_count; joinValue_index++ ) { EntityValue joinValue = values.get(joinValue_index); result.addAll(getTargetValuesOfJoinValue(joinValue, relations)); } return result; }
    public boolean getTraceConnections() { return _traceConnections; }
    public final boolean getTraceRequests() { synchronized (this) { return traceRequests_; } }
    public final boolean getTraceRollbacks() { synchronized (this) { return traceRollbacks_; } }
    public final boolean getTraceWithData() { synchronized (this) { return traceWithData_; } }
    final boolean getUpdatingSchema() { synchronized (this) { return updatingSchema_; } }
    public final boolean getUseClientProvidedKeys() { return useClientProvidedKeys_; }
    final boolean getVerifyingSchema() { synchronized (this) { return verifyingSchema_; } }
    private final Action0 get_dataLoader() { return (Action0) CheckProperty.isDefined(this, "_dataLoader", _dataLoader_); }
    private void handleDeleteJoinValue(EntityValue joinValueToDelete) { deleteEntity(joinValueToDelete); }
    @Override
    public boolean hasMetadata() { boolean result = false; synchronized (this) { result = _hasMetadata; } return result; }
    /**
     * A connection is acquired and released just to read the transaction flag of this thread's
     * wrapper.
     */
    public boolean inTransaction() { SQLConnectionWrapper cw = acquireConnection(); boolean result = cw.getInTransaction(); releaseConnection(cw); return result; }
    /**
     * Only the calling thread's list grows.
     */
    void injectException(String method, DataException error) { InjectedSQLException injected = _new3(method, error); getInjectedExceptions().add(injected); }
    private boolean isAlterTable(String firstLine) { return StringFunction.startsWith(firstLine, "alter table "); }
    public final boolean isCacheDatabase() { return isCacheDatabase_; }
    /**
     * These tests match the lowercase first line of a statement. "create unique index x on t"
     * counts as an index because of the "create " prefix and the " index " infix. "CREATE INDEX"
     * in uppercase does not match.
     */
    private boolean isCreateIndex(String firstLine) { return StringFunction.startsWith(firstLine, "create ") && StringFunction.includes(firstLine, " index "); }
    private boolean isCreateSequence(String firstLine) { return StringFunction.startsWith(firstLine, "create sequence "); }
    /**
     * Any "create ... table" form matches, for example "create global temporary table t".
     */
    private boolean isCreateTable(String firstLine) { return StringFunction.startsWith(firstLine, "create ") && StringFunction.includes(firstLine, " table "); }
    private boolean isDrop(String firstLine) { return StringFunction.startsWith(firstLine, "drop "); }
    public final boolean isMetricProvider() { return isMetricProvider_; }
    /**
     * Non-reference bindings are returned unchanged. A reference is resolved by querying, and it
     * becomes a 404 if nothing is found.
     */
    private EntityValue loadBinding(EntityValue binding) { EntityValue result = null; if( !binding.isReference() ) { result = binding; } else { DataQuery q = new DataQuery(); q = q.load(binding); EntityValue binding_ = DataInternal.queryResult(q, executeQuery(q)).getOptionalEntity(); if( binding_ == null ) throw DataServiceException.withStatus(404, CharBuffer.join2("Entity Not Found: ", binding.getCanonicalURL())).safe(); result = binding_; } return result; }
    public void loadEntity(EntityValue entity) { loadEntity(entity, null, HttpHeaders.empty, RequestOptions.none); }
    public void loadEntity(EntityValue entity, DataQuery query) { loadEntity(entity, query, HttpHeaders.empty, RequestOptions.none); }
    public void loadEntity(EntityValue entity, DataQuery query, HttpHeaders headers) { loadEntity(entity, query, headers, RequestOptions.none); }
    /**
     * Every piece of system state is copied from a freshly queried copy into the caller's entity,
     * so the caller's object identity is kept. A sparse entity is made non-sparse and
     * re-initialised before any property is copied. Stream properties get only their link
     * metadata. Other properties missing from the queried copy are unset on the entity, not left
     * as they were.
     */
    public void loadEntity(EntityValue entity, DataQuery query, HttpHeaders headers, RequestOptions options) { if( entity.isNew() ) getMetadata().resolveEntity(entity); DataQuery q = null; getMetadata().resolveEntity(entity); q = Default_new_DataQuery.ifNull(query).load(entity); EntityValue o = executeQuery(q, headers, options).getRequiredEntity(); EntityType entityType = entity.getEntityType(); entity.setSystemFlags(o.getSystemFlags()); entity.setOfflineState(o.getOfflineState()); entity.setOldEntity(o.getOldEntity()); entity.setValuePath(o.getValuePath()); entity.setSystemKey(o.getSystemKey()); entity.setEntitySet(o.getEntitySet()); entity.setEntityTag(o.getEntityTag()); entity.setBackendETag(o.getBackendETag()); entity.setEntityID(o.getEntityID()); entity.setEditLink(o.getEditLink()); entity.setReadLink(o.getReadLink()); entity.setDynamicProperties(o.getDynamicProperties()); if( entityType.isMedia() ) { entity.getMediaStream().setEditLink(o.getMediaStream().getEditLink()); entity.getMediaStream().setEntityTag(o.getMediaStream().getEntityTag()); entity.getMediaStream().setOffline(o.getMediaStream().isOffline()); entity.getMediaStream().setMediaType(o.getMediaStream().getMediaType()); entity.getMediaStream().setReadLink(o.getMediaStream().getReadLink()); entity.getMediaStream().setValuePath(o.getMediaStream().getValuePath()); } if( entity.get_isSparse() ) { entity.set_isSparse(false); entity.dataInit(); } PropertyList property_list = entityType.getPropertyList(); int property_count = property_list.length(); for( int property_index = 0; property_index < property_count; property_index++ ) { Property property = property_list.get(property_index); if( property.isStream() ) { StreamLink entityLink = property.getStreamLink(entity); StreamLink oLink = property.getStreamLink(o); entityLink.setEditLink(oLink.getEditLink()); entityLink.setEntitySet(oLink.getEntitySet()); entityLink.setEntityTag(oLink.getEntityTag()); entityLink.setOffline(oLink.isOffline()); entityLink.setMediaType(oLink.getMediaType()); entityLink.setOwningType(oLink.getOwningType()); entityLink.setReadLink(oLink.getReadLink()); entityLink.setValuePath(oLink.getValuePath()); } else { if( o.hasDataValue(property) ) entity.setDataValue(property, o.getDataValue(property)); else entity.unsetDataValue(property); } } }
    @Override
    public void loadMetadata(HttpHeaders headers, RequestOptions options) { Ignore.valueOf_any(headers); Ignore.valueOf_any(options); throw getException(null, "SQLDatabaseProvider cannot load metadata."); }
    public void loadProperty(Property property, EntityValue into) { loadProperty(property, into, null); }
    /**
     * For a structural property, the property path is cleared and only that property is selected.
     * The whole entity is then fetched and just that value is taken. For any other property, the
     * query result value is stored as it is.
     */
    public void loadProperty(Property property, EntityValue into, DataQuery query) { getMetadata().resolveEntity(into); DataQuery q = null; q = Default_new_DataQuery.ifNull(query).load(into, property); if( property.isStructural() ) { q.setPropertyPath(null); q.select(property); EntityValue o = executeQuery(q, HttpHeaders.empty, RequestOptions.none).getRequiredEntity(); into.setOptionalValue(property, o.getDataValue(property)); } else { DataValue o = executeQuery(q, HttpHeaders.empty, RequestOptions.none).getResult(); into.setOptionalValue(property, o); } }
    /**
     * The file is logged at most once per provider, and only the fact that encryption is enabled
     * is written, never the key. The flag is set even when databaseFile is null, so a later call
     * with a real file logs nothing.
     */
    void logDatabaseFileOnce(String databaseFile) { synchronized (this) { if( !getLoggedDatabaseFileOnce() ) { String encryptionEnabled = ""; if( getEncryptionKey() != null ) encryptionEnabled = " (encryption enabled)"; if( databaseFile != null ) getLogger().info(CharBuffer.join3("Database file: ", databaseFile, encryptionEnabled)); setLoggedDatabaseFileOnce(true); } } }
    /**
     * With no message, the log entry falls back to "Database error". Nothing is logged when
     * logExceptions is off.
     */
    void logException(RuntimeException cause, String message) { if( getLogExceptions() ) { if( message != null ) getLogger().error(message, cause, true); else getLogger().error("Database error", cause, true); } }
    private Object lookupDataSource(String name) { Object ds = null; Ignore.valueOf_string(name); return ds; }
    /**
     * Tracing happens only while no change has been applied yet. The method returns true in every
     * case.
     */
    private boolean maybeLogUpdating(SQLDatabaseSchema sqlSchema, boolean appliedSomeChanges) { boolean result = false; if( !appliedSomeChanges ) { if( getTraceRequests() ) { trace(CharBuffer.join2("updating schema: ", sqlSchema.getSchemaID())); } } result = true; return result; }
    /**
     * Only a connection that is neither already open on this thread nor handed out by the pool is
     * connected here. Only such fresh connections get the autocommit setup and applySchema, and
     * the acquire level starts at 1.
     */
    public void openConnection() { SQLConnectionWrapper cw = getMyConnection(); if( !cw.isConnected() && !connectionPool.acquireConnection(cw) ) { cw.setCameFromPool(false); debugConnection(cw, "openConnection(pre-connect)"); connect(cw); debugConnection(cw, "openConnection(post-connect)"); try { Boolean defaultAutoCommit = getDefaultAutoCommit(); if( defaultAutoCommit == null ) { defaultAutoCommit = cw.dbConn.getAutoCommit(); setDefaultAutoCommit(defaultAutoCommit); } if( !defaultAutoCommit.booleanValue() ) { cw.dbConn.setAutoCommit(true); debugConnection(cw, "openConnection(post-connect): setAutoCommit(true)"); } } catch( Exception ex ) { cw.dbConn = null; throw getException(new RuntimeSQLException(ex), null); } cw.setAcquireLevel(1); applySchema(); } }
    /**
     * Holds the instance lock while schemaRequired runs. Its result is discarded.
     */
    public void openSchema() { synchronized (this) { Ignore.valueOf_any(schemaRequired()); } }
}
