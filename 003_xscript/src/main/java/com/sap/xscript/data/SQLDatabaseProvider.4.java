package com.sap.xscript.data;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BinaryDefault;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.MutableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpHeaders;

public class SQLDatabaseProvider implements DataServiceProvider {
    /**
     * Set to false once deleteSchema has removed the database file.
     */
    private boolean sharedSchemaExists = false;

    @Override
    public void deleteEntity(EntityValue entity, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        getMetadata().resolveEntity(entity);

        // Child rows are deleted first, and only when local cascade is not suppressed on the
        // entity and auto-delete is enabled.
        if (!entity.getNoLocalCascade()) {
            if (this.getAutoDeleteChildren()) {
                deleteChildren(entity);
            }
        }

        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);

        SQLConnectionWrapper cw = acquireConnection();

        EntitySet entitySet = entity.getEntitySet();
        String cacheKey = entitySet.getStatementCacheKeyForDelete();
        // Every entity set must have a delete cache key. An empty key fails the assertion.
        Assert.isTrue(cacheKey.length() != 0,
                "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_entityFunctions.xs:440:5");
        SQLStatementCache myCache = cw.getMutableStatementCache();

        long t1 = SystemClock.microTime();
        SQLStatementWrapper ps = null;
        // A statement cache size of zero means statements are closed after use instead of being
        // cached.
        boolean closeps = this.getStatementCacheSize() == 0;
        try {
            ps = myCache.getWithConnection(cacheKey, cw);

            SQLStatementBuilder sb = new SQLStatementBuilder(this);
            // The second argument tells the builder whether a cached statement was found.
            sb.sqlDelete(entity, ps != null);
            // Statements that cannot share the default cache key are cached by their SQL text.
            if (ps == null && !sb.getCanCacheWithDefaultCacheKey()) {
                cacheKey = sb.getSqlText();
                ps = myCache.getWithConnection(cacheKey, cw);
            }
            if (ps != null) {
                if (this.getTraceRequests()) {
                    trace(CharBuffer.join2("using cached statement: ", ps.getSql()));
                }
            } else {
                ps = cw.prepareStatement(sb.getSqlText());
            }

            SQLStatementWrapper statement = (SQLStatementWrapper) NullableObject.getValue(ps);
            ParameterList parameters = sb.getParameters();
            int np = parameters.length();
            // Statement parameters are 1-based while the parameter list is 0-based, so index n
            // binds list item n - 1.
            for (int index = 1; index <= np; ++index) {
                Parameter dp = parameters.get(index - 1);
                statement.setValue(index, dp.getName(), dp.getType(), dp.getValue(), dp.getFlags());
            }

            checkInjectedExceptions("deleteEntity");
            int rowCount = statement.executeDelete();
            // With a version column, zero deleted rows can mean a missing row or a stale ETag, so
            // this branch tells the two apart before the generic row-count check below.
            if (rowCount == 0 && entitySet.hasVersionColumn()) {
                if (entity.getAllowConflicts()) {
                    entity.setConflict(true);
                    // An allowed conflict counts as one deleted row, so the checkDeletes test
                    // below does not throw for it.
                    rowCount = 1;
                } else {
                    // The row is reloaded only to compare ETags. If it is gone, rowCount stays 0
                    // and the checkDeletes test decides whether that is an error.
                    EntityValue existing = executeQuery(new DataQuery().load(entity)).getOptionalEntity();
                    if (existing != null) {
                        if (NullableString.notEqual(existing.getEntityTag(), entity.getEntityTag())) {
                            throw DataServiceException
                                .withStatus(412, CharBuffer.join2("Delete failed due to ", entity.getEntityTag() == null ? "missing ETag." : "ETag mismatch.")).safe();
                        }
                    }
                }
            }
            // Any count other than exactly one fails here when checkDeletes is set, including a
            // key that matched several rows.
            if (rowCount != 1 && entitySet.getCheckDeletes()) {
                throw getException(null, CharBuffer.join2("SQL delete failed: ", entitySet.getTable()));
            }
        } finally {
            // The statement is closed when caching is disabled (cache size 0); otherwise it goes
            // back to the cache under whichever key found or built it, even if the delete threw.
            if (ps != null) {
                if (closeps) {
                    ps.close();
                } else {
                    myCache.addCached(cacheKey, ps);
                }
                // Timing is recorded only for statements that ran now. Batched statements run
                // later in executeBatch, which accumulates their time separately.
                if (!ps.isBatched()) {
                    long time = SystemClock.microTime() - t1;
                    DataMetric metric = entitySet.getMetrics().getSqlDeleteEntityTime();
                    metric.add(time);
                }
            }
            releaseConnection(cw);
        }
    }

    public RuntimeException deleteEntityReturningError(EntityValue entity) {
        return deleteEntityReturningError(entity, HttpHeaders.empty, RequestOptions.none);
    }

    public RuntimeException deleteEntityReturningError(EntityValue entity, HttpHeaders httpHeaders) {
        return deleteEntityReturningError(entity, httpHeaders, RequestOptions.none);
    }

    public RuntimeException deleteEntityReturningError(EntityValue entity, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        SQLConnectionWrapper cw = acquireConnection();
        try {
            // Errors are returned instead of thrown, with error logging suppressed on the acquired
            // connection for the duration. Returns null on success.
            cw.setTemporarilyAvoidLoggingErrors(true);

            deleteEntity(entity, httpHeaders, requestOptions);
            return null;
        } catch (RuntimeException e) {
            return e;
        } finally {
            // Logging is restored even when the delete failed.
            cw.setTemporarilyAvoidLoggingErrors(false);
            releaseConnection(cw);
        }
    }

    public void deleteLink(EntityValue from, Property property, EntityValue to) {
        deleteLink(from, property, to, HttpHeaders.empty, RequestOptions.none);
    }

    public void deleteLink(EntityValue from, Property property, EntityValue to, HttpHeaders httpHeaders) {
        deleteLink(from, property, to, httpHeaders, RequestOptions.none);
    }

    @Override
    public void deleteLink(EntityValue from, Property property, EntityValue to, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);

        // Headers and options are ignored, and the link is removed through foreign keys only.
        deleteLinkUsingForeignKeys(from, property, to);
    }

    public void deleteLinkUsingForeignKeys(EntityValue source, Property sourceProperty, EntityValue target) {
        // Passing true marks the change as a delete; "deleteLink" is the name reported in errors.
        changeLinkUsingForeignKeys(source, sourceProperty, target, "deleteLink", true);
    }

    public void deleteSchema() {
        // Closing the connection, deleting the file and clearing the flag happen under one lock,
        // so other callers synchronized on this provider do not see a half-deleted schema.
        synchronized (this) {
            // If no schema exists, nothing is closed or deleted.
            if (!schemaExists()) {
                return;
            }

            // The connection is closed before the database file is deleted.
            closeConnection();

            applyDefaultStorageOptions();

            String dbFile = NullableString.getValue(getDatabaseFile());
            Ignore.valueOf_string(dbFile);
            if (this.getTraceRequests()) {
                trace(CharBuffer.join2("deleting database: ", dbFile));
            }
            FileManager.deleteFile(dbFile);
            // After deletion, the shared schema is recorded as absent.
            this.sharedSchemaExists = false;
        }
    }

    public void deleteStream(EntityValue entity, StreamLink link) {
        deleteStream(entity, link, HttpHeaders.empty, RequestOptions.none);
    }

    public void deleteStream(EntityValue entity, StreamLink link, HttpHeaders httpHeaders) {
        deleteStream(entity, link, httpHeaders, RequestOptions.none);
    }

    @Override
    public void deleteStream(EntityValue entity, StreamLink link, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);

        // The link is cleared only for the update and restored afterwards.
        byte[] saveData = link.getInlineData();
        String saveTag = link.getEntityTag();
        String saveType = link.getMediaType();
        try {
            // Marking the link changed with all fields null makes updateEntity write an empty
            // stream. The finally block restores the caller's link values and clears the flag,
            // even if the update fails.
            link.setChanged(true);
            link.setInlineData(null);
            link.setEntityTag(null);
            link.setMediaType(null);
            updateEntity(entity);
        } finally {
            link.setChanged(false);
            link.setInlineData(saveData);
            link.setEntityTag(saveTag);
            link.setMediaType(saveType);
        }
    }

    public ByteStream downloadMedia(EntityValue entity) {
        return downloadMedia(entity, HttpHeaders.empty, RequestOptions.none);
    }

    public ByteStream downloadMedia(EntityValue entity, HttpHeaders httpHeaders) {
        return downloadMedia(entity, httpHeaders, RequestOptions.none);
    }

    @Override
    public ByteStream downloadMedia(EntityValue entity, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);

        StorageOptions storageOptions = getStorageOptions();

        EntityKey entityKey = entity.getEntityKey();
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();
        StreamProperty mediaProperty = entityType.getMediaProperty();

        DataQuery query = new DataQuery().select(mediaProperty).from(entitySet).withKey(entityKey);
        // Only the media property is selected. A missing entity yields ByteStream.none.
        EntityValue queriedEntity = executeQuery(query).getOptionalEntity();
        if (queriedEntity != null) {
            StreamLink resultLink = queriedEntity.getStreamLink(mediaProperty);
            // A stored null is returned as an empty stream, not as ByteStream.none.
            byte[] contentBytes = BinaryDefault.emptyIfNull(resultLink.getInlineData());
            ByteStream content = ByteStream.fromBinary(contentBytes);
            // The ETag and media type are copied only when storeMediaEtag is set.
            if (storageOptions.getStoreMediaEtag()) {
                content.setEntityTag(resultLink.getEntityTag());
            }
            if (storageOptions.getStoreMediaEtag()) {
                content.setMediaType(resultLink.getMediaType());
            }
            return content;
        }

        return ByteStream.none;
    }

    public ByteStream downloadStream(EntityValue entity, StreamLink link) {
        return downloadStream(entity, link, HttpHeaders.empty, RequestOptions.none);
    }

    public ByteStream downloadStream(EntityValue entity, StreamLink link, HttpHeaders httpHeaders) {
        return downloadStream(entity, link, httpHeaders, RequestOptions.none);
    }

    @Override
    public ByteStream downloadStream(EntityValue entity, StreamLink link, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);

        StorageOptions storageOptions = getStorageOptions();

        EntityKey entityKey = entity.getEntityKey();
        EntitySet entitySet = entity.getEntitySet();

        StreamProperty mediaProperty = link.getStreamProperty();
        // The stream property is expanded. A missing entity or missing inline data both yield
        // ByteStream.none.
        DataQuery query = new DataQuery().expand(mediaProperty).from(entitySet).withKey(entityKey);
        EntityValue queriedEntity = executeQuery(query).getOptionalEntity();
        if (queriedEntity != null) {
            StreamLink resultLink = queriedEntity.getStreamLink(mediaProperty);
            byte[] inlineData = resultLink.getInlineData();
            if (inlineData == null) {
                return ByteStream.none;
            }
            ByteStream content = ByteStream.fromBinary(inlineData);
            if (storageOptions.getStoreMediaEtag()) {
                content.setEntityTag(resultLink.getEntityTag());
            }
            if (storageOptions.getStoreMediaEtag()) {
                content.setMediaType(resultLink.getMediaType());
            }
            return content;
        }

        return ByteStream.none;
    }

    private void editRelationsThroughJoinSet(EntityValue source, EntityValue target, JoinSetRelations relations, String method, boolean isDelete) {
        EntityValue currentSource = source;
        EntityValue currentTarget = target;
        // Without a target key, a collection navigation applies the change to every target
        // currently linked to the source and returns early. A single-valued navigation uses the
        // first linked target instead.
        if (!currentTarget.hasKey()) {
            if (relations.getPropertySourceToTarget().isCollection()) {
                EntityValueList targetValues = getTargetValuesOfSourceValue(currentSource, relations);
                int targetValueCount = targetValues.length();
                for (int targetValueIndex = 0; targetValueIndex < targetValueCount; targetValueIndex++) {
                    EntityValue targetValue = targetValues.get(targetValueIndex);
                    changeLinkUsingForeignKeys(currentSource, relations.getPropertySourceToTarget(), targetValue, method, isDelete);
                }
                return;
            } else {
                currentTarget = getTargetValuesOfSourceValue(currentSource, relations).first();
            }
        }

        EntityKey joinValueCompositeKey = createJoinValueCompositeKey(currentSource, currentTarget, relations);

        EntityValue joinValue = getJoinValueOfSourceAndTarget(joinValueCompositeKey, relations);

        // Each cardinality branch below follows the same rules. A delete removes an existing join
        // row only if the nullability checks pass, and a missing join row makes the delete a
        // no-op. A create does nothing if the join row already exists; otherwise it clears the
        // links a single-valued side may no longer hold, inserts the join row, then sets both
        // foreign keys.
        if (!relations.getPropertySourceToTarget().isCollection() && !relations.getPropertyTargetToSource().isCollection()) {
            // one-to-one
            if (isDelete) {
                if (joinValue != null) {
                    if (!relations.getPropertySourceToTarget().isNullable()) {
                        throw DataServiceException
                            .withStatus(400, CharBuffer.join4(method, ": navigation property '", relations.getPropertySourceToTarget().getQualifiedName(), "' is non-nullable!")).safe();
                    }

                    if (!relations.getPropertyTargetToSource().isNullable()) {
                        throw DataServiceException
                            .withStatus(400, CharBuffer.join4(method, ": navigation property '", relations.getPropertyTargetToSource().getQualifiedName(), "' is non-nullable!")).safe();
                    }

                    handleDeleteJoinValue(joinValue);
                }
            } else {
                if (joinValue == null) {
                    // In one-to-one, both source and target may hold only one link, so every
                    // existing join row of either side is removed before the new one is added.
                    EntityValueList joinValuesOfSource = getJoinValuesOfSourceValue(currentSource, relations);
                    for (int i = 0; i < joinValuesOfSource.length(); i++) {
                        handleDeleteJoinValue(joinValuesOfSource.get(i));
                    }

                    EntityValueList joinValuesOfTarget = getJoinValuesOfTargetValue(currentTarget, relations);
                    for (int targetIndex = 0; targetIndex < joinValuesOfTarget.length(); targetIndex++) {
                        handleDeleteJoinValue(joinValuesOfTarget.get(targetIndex));
                    }

                    joinValue = EntityValue.ofType(relations.getEntityTypeJoinSet()).withKey(joinValueCompositeKey);
                    createEntity((EntityValue) NullableObject.getValue(joinValue));
                    // If setting either foreign key fails, the freshly created join row is deleted
                    // before the error is rethrown, so no half-linked join row is left behind.
                    try {
                        changeLinkUsingForeignKeys((EntityValue) NullableObject.getValue(joinValue), relations.getPropertyJoinSetToSource(), currentSource, "updateLink", false);
                        changeLinkUsingForeignKeys((EntityValue) NullableObject.getValue(joinValue), relations.getPropertyJoinSetToTarget(), currentTarget, "updateLink", false);
                    } catch (RuntimeException ex) {
                        deleteEntity((EntityValue) NullableObject.getValue(joinValue));
                        throw ex;
                    }
                }
            }
        } else if (relations.getPropertySourceToTarget().isCollection() && !relations.getPropertyTargetToSource().isCollection()) {
            // one-to-many
            if (isDelete) {
                if (joinValue != null) {
                    EntityValueList joinValuesOfSource = getJoinValuesOfSourceValue(currentSource, relations);
                    // A non-nullable collection may not lose its last link. With one join row
                    // left, the delete is refused with 400; with more, it proceeds.
                    if (!relations.getPropertySourceToTarget().isNullable() && joinValuesOfSource.length() == 1) {
                        throw DataServiceException
                            .withStatus(400, CharBuffer.join4(method, ": navigation property '", relations.getPropertySourceToTarget().getQualifiedName(), "' is non-nullable!")).safe();
                    }

                    if (!relations.getPropertyTargetToSource().isNullable()) {
                        throw DataServiceException
                            .withStatus(400, CharBuffer.join4(method, ": navigation property '", relations.getPropertyTargetToSource().getQualifiedName(), "' is non-nullable!")).safe();
                    }

                    handleDeleteJoinValue(joinValue);
                }
            } else {
                if (joinValue == null) {
                    // In one-to-many, a target may belong to only one source, so the target's old
                    // join rows are dropped first.
                    EntityValueList joinValuesOfTarget = getJoinValuesOfTargetValue(currentTarget, relations);
                    for (int targetIndex = 0; targetIndex < joinValuesOfTarget.length(); targetIndex++) {
                        handleDeleteJoinValue(joinValuesOfTarget.get(targetIndex));
                    }

                    joinValue = EntityValue.ofType(relations.getEntityTypeJoinSet()).withKey(joinValueCompositeKey);
                    createEntity((EntityValue) NullableObject.getValue(joinValue));
                    try {
                        changeLinkUsingForeignKeys((EntityValue) NullableObject.getValue(joinValue), relations.getPropertyJoinSetToSource(), currentSource, "updateLink", false);
                        changeLinkUsingForeignKeys((EntityValue) NullableObject.getValue(joinValue), relations.getPropertyJoinSetToTarget(), currentTarget, "updateLink", false);
                    } catch (RuntimeException ex) {
                        deleteEntity((EntityValue) NullableObject.getValue(joinValue));
                        throw ex;
                    }
                }
            }
        } else if (!relations.getPropertySourceToTarget().isCollection() && relations.getPropertyTargetToSource().isCollection()) {
            // many-to-one
            if (isDelete) {
                if (joinValue != null) {
                    if (!relations.getPropertySourceToTarget().isNullable()) {
                        throw DataServiceException
                            .withStatus(400, CharBuffer.join4(method, ": navigation property '", relations.getPropertySourceToTarget().getQualifiedName(), "' is non-nullable!")).safe();
                    }

                    EntityValueList joinValuesOfTarget = getJoinValuesOfTargetValue(currentTarget, relations);
                    if (!relations.getPropertyTargetToSource().isNullable() && joinValuesOfTarget.length() == 1) {
                        throw DataServiceException
                            .withStatus(400, CharBuffer.join4(method, ": navigation property '", relations.getPropertyTargetToSource().getQualifiedName(), "' is non-nullable!")).safe();
                    }

                    handleDeleteJoinValue(joinValue);
                }
            } else {
                if (joinValue == null) {
                    joinValue = EntityValue.ofType(relations.getEntityTypeJoinSet()).withKey(joinValueCompositeKey);

                    // In many-to-one, a source may point to only one target, so the source's old
                    // join rows are dropped first.
                    EntityValueList joinValuesOfSource = getJoinValuesOfSourceValue(currentSource, relations);
                    for (int sourceIndex = 0; sourceIndex < joinValuesOfSource.length(); sourceIndex++) {
                        handleDeleteJoinValue(joinValuesOfSource.get(sourceIndex));
                    }

                    createEntity((EntityValue) NullableObject.getValue(joinValue));
                    try {
                        changeLinkUsingForeignKeys((EntityValue) NullableObject.getValue(joinValue), relations.getPropertyJoinSetToSource(), currentSource, "updateLink", false);
                        changeLinkUsingForeignKeys((EntityValue) NullableObject.getValue(joinValue), relations.getPropertyJoinSetToTarget(), currentTarget, "updateLink", false);
                    } catch (RuntimeException ex) {
                        deleteEntity((EntityValue) NullableObject.getValue(joinValue));
                        throw ex;
                    }
                }
            }
        } else {
            // many-to-many
            if (isDelete) {
                if (joinValue != null) {
                    EntityValueList joinValuesOfSource = getJoinValuesOfSourceValue(currentSource, relations);
                    if (!relations.getPropertySourceToTarget().isNullable() && joinValuesOfSource.length() == 1) {
                        throw DataServiceException
                            .withStatus(400, CharBuffer.join4(method, ": navigation property '", relations.getPropertySourceToTarget().getQualifiedName(), "' is non-nullable!")).safe();
                    }

                    EntityValueList joinValuesOfTarget = getJoinValuesOfTargetValue(currentTarget, relations);
                    if (!relations.getPropertyTargetToSource().isNullable() && joinValuesOfTarget.length() == 1) {
                        throw DataServiceException
                            .withStatus(400, CharBuffer.join4(method, ": navigation property '", relations.getPropertyTargetToSource().getQualifiedName(), "' is non-nullable!")).safe();
                    }

                    handleDeleteJoinValue(joinValue);
                }
            } else {
                // Many-to-many needs no clean-up before adding the join row, since both sides are
                // collections.
                if (joinValue == null) {
                    joinValue = EntityValue.ofType(relations.getEntityTypeJoinSet()).withKey(joinValueCompositeKey);

                    createEntity((EntityValue) NullableObject.getValue(joinValue));
                    try {
                        changeLinkUsingForeignKeys((EntityValue) NullableObject.getValue(joinValue), relations.getPropertyJoinSetToSource(), currentSource, "updateLink", false);
                        changeLinkUsingForeignKeys((EntityValue) NullableObject.getValue(joinValue), relations.getPropertyJoinSetToTarget(), currentTarget, "updateLink", false);
                    } catch (RuntimeException ex) {
                        deleteEntity((EntityValue) NullableObject.getValue(joinValue));
                        throw ex;
                    }
                }
            }
        }
    }

    private EntitySet entitySetForTable(String table) {
        CsdlDocument metadata = getMetadata();
        EntitySetList entitySets = metadata.getDatabaseTables().values();
        int c = entitySets.length();
        for (int i = 0; i < c; i++) {
            EntitySet entitySet = entitySets.get(i);
            // Linear search over the metadata's database tables. A table with no entity set
            // throws.
            if (NullableString.hasValue(entitySet.getTable(), table)) {
                return entitySet;
            }
        }

        throw getException(null, CharBuffer.join3("Missing entity set for table: ", table, "!"));
    }

    public void executeBatch() {
        SQLConnectionWrapper cw = acquireConnection();
        try {
            SQLStatementWrapper batch = cw.getStatementBatch();
            if (batch != null) {
                int count = cw.getStatementBatchCount();
                MutableLong timer = cw.getStatementBatchTimer();
                // The batch is detached from the connection before executing, so a failing batch
                // is not left pending to be run again.
                cw.setStatementBatch(null);
                cw.setStatementBatchCount(0);
                try {
                    if (this.getTraceRequests()) {
                        trace(CharBuffer.join3(CharBuffer.join2("executing statement batch (count = ", IntFunction.toString(count)), "): ", batch.getSql()));
                    }
                    long t1 = SystemClock.microTime();
                    // The batch must be pending before execute and no longer batched afterwards.
                    // The returned row count is discarded.
                    Assert.isTrue(batch.isBatched(),
                            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_entityFunctions.xs:659:17");
                    Ignore.valueOf_int(batch.execute());
                    Assert.isFalse(batch.isBatched(),
                            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_entityFunctions.xs:661:17");
                    long t2 = SystemClock.microTime();
                    // Execution time is added, in microseconds, to the connection's running batch
                    // timer rather than replacing it.
                    timer.setValue(timer.getValue() + (t2 - t1));
                } finally {
                    // The batch statement is closed even if execution fails.
                    batch.close();
                }
            }
        } finally {
            releaseConnection(cw);
        }
    }

    private void executeForSchemaUpdate(SQLDatabaseSchema schema, SQLConnectionWrapper cw, String action, String statement) {
        try {
            cw.executeStatement(statement);
        } catch (RuntimeException error) {
            // A still-valid connection means the previous schema definition remains usable.
            boolean isRecoverable = checkIfConnectionValid(schema, cw);
            String failedMessage = CharBuffer.join6("Failed ", action, " during schema update", isRecoverable ? " (recoverable - staying with previous definition)" : "", ": ", statement);
            // Only an unrecoverable failure propagates. A recoverable one is logged and the schema
            // update carries on.
            if (!isRecoverable) {
                throw getException(error, failedMessage);
            } else {
                logException(error, failedMessage);
            }
        }
    }

    public DataValue executeMethod(DataMethod method, ParameterList parameters) {
        return executeMethod(method, parameters, HttpHeaders.empty, RequestOptions.none);
    }

    public DataValue executeMethod(DataMethod method, ParameterList parameters, HttpHeaders httpHeaders) {
        return executeMethod(method, parameters, httpHeaders, RequestOptions.none);
    }

}
