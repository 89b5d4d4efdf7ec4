package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;

public class SQLDatabaseProvider implements DataServiceProvider {

    /**
     * Held per thread, so failures injected on one thread do not affect others.
     */
    private com.sap.xscript.core.ThreadLocal injectedExceptions_ = new com.sap.xscript.core.ThreadLocal();
    private boolean _hasMetadata = false;
    private CsdlDocument _metadata = new CsdlDocument();
    private boolean _debugConnections = false;
    private boolean _traceConnections = false;
    private boolean selectAfterCreate_ = true;
    private boolean selectAfterUpdate_ = true;
    private boolean maintainVersionColumns_ = false;
    private boolean generateForeignKeyConstraints_ = false;
    private boolean generateUniqueConstraints_ = false;
    /**
     * Falls back to 100 when the environment variable gives no parsed integer. The cache size
     * below works the same way.
     */
    private int statementBatchSize_ = IntDefault.ifNull(NumberParser.parseInt(SystemEnvironment.getString("XS_STATEMENT_BATCH_SIZE")), 100);
    private int statementCacheSize_ = IntDefault.ifNull(NumberParser.parseInt(SystemEnvironment.getString("XS_STATEMENT_CACHE_SIZE")), 100);
    private boolean isMetricProvider_ = false;
    private boolean useClientProvidedKeys_ = false;
    private boolean logExceptions_ = true;
    private boolean traceRequests_ = false;
    private boolean traceRollbacks_ = false;
    private boolean traceWithData_ = false;
    private boolean updatingSchema_ = false;
    private boolean verifyingSchema_ = false;
    private Action0 _dataLoader_;
    private Logger logger_;
    private SQLKeyGenerator keyGenerator_;
    /**
     * Held per thread, so each thread tracks its own connection.
     */
    private com.sap.xscript.core.ThreadLocal myConnection_ = new com.sap.xscript.core.ThreadLocal();
    private boolean loggedDatabaseFileOnce_ = false;

    public final void setGenerateForeignKeyConstraints(boolean value) {
        generateForeignKeyConstraints_ = value;
    }

    public final void setGenerateUniqueConstraints(boolean value) {
        generateUniqueConstraints_ = value;
    }

    /**
     * For sets with an offline key, the generated value becomes the system key and key properties
     * are left untouched. Otherwise only the first key property that is annotated as generated or
     * is numeric receives it, and none is set if no property qualifies.
     */
    private void setGenerated(long key, EntityValue entity) {
        if (entity.getEntitySet().hasOfflineKey()) {
            entity.setSystemKey(key);
            return;
        }

        PropertyList keyProperties = entity.getEntityType().getKeyProperties();
        int propertyCount = keyProperties.length();
        for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
            Property property = keyProperties.get(propertyIndex);

            //Only generate key for explicitly annotated properties or for numerical properties
            if (property.isGeneratedKey() || property.getType().isNumber()) {
                // Narrowing casts truncate silently, e.g. key 300 stored as byte becomes 44. A
                // generated-key annotation on a type with no case here throws.
                switch (property.getType().getCode()) {
                    case 5:
                        property.setByte(entity, (byte)key);
                        return;
                    case 6:
                        property.setShort(entity, (short)key);
                        return;
                    case 7:
                        property.setInt(entity, (int)key);
                        return;
                    case 8:
                        property.setLong(entity, (long)key);
                        return;
                    case 9:
                        property.setInteger(entity, IntegerFunction.fromLong(key));
                        return;
                    case 10:
                        property.setDecimal(entity, DecimalFunction.fromLong(key));
                        return;
                    default:
                        throw getException(null, CharBuffer.join3(CharBuffer.join2("Unsupported key type (", ObjectFunction.toString(property.getType())), ") for generated numeric key property: ", property.getName()));
                }
            }
        }
    }

    public void setInitialDataLoader(Action0 loader) {
        set_dataLoader(loader);
    }

    private final void setInjectedExceptions(InjectedSQLExceptionList value) {
        injectedExceptions_.set(value);
    }

    /* package */ final void setKeyGenerator(SQLKeyGenerator value) {
        keyGenerator_ = value;
    }

    public final void setLogExceptions(boolean value) {
        synchronized( this ) {
            logExceptions_ = value;
        }
    }

    /* package */ final void setLoggedDatabaseFileOnce(boolean value) {
        loggedDatabaseFileOnce_ = value;
    }

    /* package */ final void setLogger(Logger value) {
        logger_ = value;
    }
    
    public final void setMaintainVersionColumns(boolean value) {
        maintainVersionColumns_ = value;
    }

    @Override
    public void setMetadata(CsdlDocument value) {
        synchronized( this ) {
            // Both fields change under the same lock, so the flag is never true while the old
            // document is still set.
            _metadata = value;
            _hasMetadata = true;
        }
    }

    public final void setMetricProvider(boolean value) {
        isMetricProvider_ = value;
    }

    /* package */ final void setMyConnection(SQLConnectionWrapper value) {
        myConnection_.set(value);
    }

    public final void setSelectAfterCreate(boolean value) {
        selectAfterCreate_ = value;
    }

    public final void setSelectAfterUpdate(boolean value) {
        selectAfterUpdate_ = value;
    }

    public final void setStatementBatchSize(int value) {
        statementBatchSize_ = value;
    }

    public final void setStatementCacheSize(int value) {
        statementCacheSize_ = value;
    }

    public void setTraceConnections(boolean value) {
        _traceConnections = value;
        // Tracing forces debug on, and turning tracing off leaves debug on.
        if (value) _debugConnections = true;
    }

    public final void setTraceRequests(boolean value) {
        synchronized( this ) {
            traceRequests_ = value;
        }
    }

    public final void setTraceRollbacks(boolean value) {
        synchronized( this ) {
            traceRollbacks_ = value;
        }
    }

    public final void setTraceWithData(boolean value) {
        synchronized( this ) {
            traceWithData_ = value;
        }
    }

    /* package */ final void setUpdatingSchema(boolean value) {
        synchronized( this ) {
            updatingSchema_ = value;
        }
    }

    public final void setUseClientProvidedKeys(boolean value) {
        useClientProvidedKeys_ = value;
    }

    /* package */ final void setVerifyingSchema(boolean value) {
        synchronized( this ) {
            verifyingSchema_ = value;
        }
    }

    private final void set_dataLoader(Action0 value) {
        _dataLoader_ = value;
    }

    /**
     * Keys are the set's 1-based position in base 36, e.g. the 10th set gets "a" and the 36th
     * "10". The index advances even for sets that already have a key, so a new key always reflects
     * position. The "-" and "+" prefixes keep delete and insert statements apart from the plain
     * key.
     */
    private void setupStatementCacheKeys() {
        int esIndex = 1;
        EntitySetList entitySets = getMetadata().getDatabaseTables().values();
        int entitySetCount = entitySets.length();
        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; entitySetIndex++) {
            EntitySet entitySet = entitySets.get(entitySetIndex);
            String cacheKey = entitySet.getStatementCacheKey();
            if (cacheKey.length() == 0) {
                String newKey = IntFunction.toString(esIndex, 36);
                entitySet.setStatementCacheKey(newKey);
                entitySet.setStatementCacheKeyForDelete(CharBuffer.join2("-", newKey));
                entitySet.setStatementCacheKeyForInsert(CharBuffer.join2("+", newKey));
            }
            esIndex++;
        }
    }

    public DataMethod storedProcedure(String name) {
        DataMethod method = _new4(name);
        // Double quotes are stripped from the procedure name before it becomes part of the metric
        // name.
        method.getMetrics().setSqlExecuteMethodTime(DataMetric.executeMethodTime(CharBuffer.join4("sql:", getServiceName(), "/", StringFunction.replaceAll(name, "\"", ""))));
        return method;
    }

    private void topSortDeletionWarning(String method, String whatMayFail) {
        getLogger().warn(CharBuffer.join6(method, ": Cannot perform topological sort of entity sets by foreign keys (entity sets do not form a directed acyclic graph).", " ", whatMayFail, " If so, deletion may need to be manually implemented to take into account cyclic foreign key constraints.", " Another possibility is the removal of cyclic/recursive foreign key constraints from the database schema."));
    }

    /* package */ void trace(String message) {
        trace(message, null, false);
    }

    /* package */ void trace(String message, RuntimeException cause) {
        trace(message, cause, false);
    }

    /* package */ void trace(String message, RuntimeException cause, boolean dump) {
        // Without data tracing or a dump request the message goes to debug and the cause is
        // dropped.
        if (getTraceWithData() || dump) {
            getLogger().trace(message, cause, dump);
        } else {
            debug(message);
        }
    }

    /* package */ void traceIndent(String message) {
        trace(CharBuffer.join2("    ", message));
    }

    /**
     * Only RuntimeExceptions trigger rollback, and the original exception is rethrown. Commit sits
     * outside the try, so a failing commit is not followed by a rollback.
     */
    public void transaction(Action0 work) {
        beginTransaction();
        try {
            work.call();
        } catch(RuntimeException error) {
            rollback();
            throw error;
        }
        commit();
    }

    public void unbindEntities(EntityValue entity) {
        unbindEntities(entity, (Property)null);
    }

    /**
     * With a null bindingProperty every navigation property holding a value is checked. Only
     * bindings that are deleted references are unbound.
     */
    public void unbindEntities(EntityValue entity, final Property bindingProperty) {
        EntityType entityType = entity.getEntityType();
        PropertyList navigationProperties = entityType.getNavigationProperties();
        int navigationCount = navigationProperties.length();
        for (int navigationIndex = 0; navigationIndex < navigationCount; navigationIndex++) {
            Property navigationProperty = navigationProperties.get(navigationIndex);
            if ((bindingProperty == null || NullableObject.hasValue(bindingProperty, navigationProperty)) && entity.hasDataValue(navigationProperty)) {
                Property navProperty = navigationProperty;
                EntitySet bindingEntitySet = entity.getEntitySet().getBinding(navProperty.getName());
                EntityType bindingEntityType = bindingEntitySet.getEntityType();

                StringMap referentialConstraints = navProperty.getReferentialConstraintsIncludingNavigationKeyPaths();
                StringMap partnerConstraints = StringMap.empty;
                Property partnerProperty = null;
                String partner = navProperty.getPartnerPath();
                if (partner != null) {
                    partnerProperty = bindingEntityType.getProperty(partner);
                    // Assumes the partner path names an existing property on the bound type.
                    partnerConstraints = ((Property)NullableObject.getValue(partnerProperty)).getReferentialConstraintsIncludingNavigationKeyPaths();
                }

                if (navProperty.isCollection()) {
                    EntityValueList bindingList = navProperty.getEntityList(entity);
                    int bindingCount = bindingList.length();
                    for (int bindingIndex = 0; bindingIndex < bindingCount; bindingIndex++) {
                        EntityValue binding = bindingList.get(bindingIndex);
                        if (binding.isReference() && binding.isDeleted()) {
                            // For a collection the foreign key lives on the target side, so
                            // without partner constraints there is nothing to clear.
                            if (partnerConstraints.size() == 0) throw cannotUnbind(navProperty);
                            binding = loadBinding(binding);

                            StringList dependentNames = partnerConstraints.keys();
                            int dependentCount = dependentNames.length();
                            for (int dependentIndex = 0; dependentIndex < dependentCount; dependentIndex++) {
                                String dependent = dependentNames.get(dependentIndex);
                                Property dependentProperty = bindingEntityType.getProperty(dependent);
                                // Non-nullable foreign key columns cannot be cleared, so they get
                                // the property's default instead.
                                if (dependentProperty.isNullable()) {
                                    binding.setDataValue(dependentProperty, null);
                                } else {
                                    binding.setDataValue(dependentProperty, entity.defaultForProperty(dependentProperty));
                                }
                            }
                            updateEntity(binding);

                            // The list is rebuilt without deleted references, and the property is
                            // unset when none remain.
                            EntityValueList remainingTargets = List_filter_EntityValueList.call(bindingList, e -> !e.isReference() || !e.isDeleted()).withType(navProperty.getType());
                            if (remainingTargets.length() != 0) {
                                entity.setDataValue(navProperty, remainingTargets);
                            } else {
                                entity.unsetDataValue(navProperty);
                            }
                        }
                    }
                } else {
                    EntityValue navEntity = navProperty.getNullableEntity(entity);
                    if (navEntity != null) {
                        EntityValue navBinding = (EntityValue)NullableObject.getValue(navEntity);
                        if (navBinding.isReference() && navBinding.isDeleted()) {
                            // Three ways to unbind, tried in order: clear this entity's own
                            // foreign key columns, clear the partner's columns and save the
                            // partner, or delete the join-set row. Own columns are not saved here;
                            // updateEntity unbinds before building its statement, so they go into
                            // that update.
                            if (referentialConstraints.size() != 0) {
                                StringList referentialNames = referentialConstraints.keys();
                                int referentialCount = referentialNames.length();
                                for (int referentialIndex = 0; referentialIndex < referentialCount; referentialIndex++) {
                                    String referentialName = referentialNames.get(referentialIndex);
                                    Property referentialProperty = entityType.getProperty(referentialName);
                                    if (referentialProperty.isNullable()) {
                                        entity.setDataValue(referentialProperty, null);
                                    } else {
                                        entity.setDataValue(referentialProperty, entity.defaultForProperty(referentialProperty));
                                    }
                                }
                            } else if (partnerConstraints.size() != 0) {
                                navBinding = loadBinding(navBinding);

                                StringList partnerDependentNames = partnerConstraints.keys();
                                int partnerDependentCount = partnerDependentNames.length();
                                for (int partnerDependentIndex = 0; partnerDependentIndex < partnerDependentCount; partnerDependentIndex++) {
                                    String partnerDependent = partnerDependentNames.get(partnerDependentIndex);
                                    Property partnerDependentProperty = bindingEntityType.getProperty(partnerDependent);
                                    if (partnerDependentProperty.isNullable()) {
                                        navBinding.setDataValue(partnerDependentProperty, null);
                                    } else {
                                        navBinding.setDataValue(partnerDependentProperty, entity.defaultForProperty(partnerDependentProperty));
                                    }
                                }
                                updateEntity(navBinding);
                            } else if (Any_as_data_NavigationProperty.cast(navProperty).getJoinSetRelations() != null) {
                                JoinSetRelations relations = (JoinSetRelations)NullableObject.getValue(Any_as_data_NavigationProperty.cast(navProperty).getJoinSetRelations());
                                EntityValueList targetValues = getTargetValuesOfSourceValue(entity, relations);
                                // With no join row there is nothing to delete, but the navigation
                                // value is still unset below.
                                if (targetValues.length() != 0) {
                                    navBinding = targetValues.first();
                                    editRelationsThroughJoinSet(entity, navBinding, relations, "deleteBinding", true);
                                }
                            } else {
                                throw cannotUnbind(navProperty);
                            }

                            entity.unsetDataValue(navProperty);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void unloadMetadata() {
        // Always throws, since this provider does not support unloading metadata.
        throw getException(null, "SQLDatabaseProvider cannot unload metadata.");
    }

    public void updateEntity(EntityValue entity) {
        updateEntity(entity, HttpHeaders.empty, RequestOptions.none);
    }

    public void updateEntity(EntityValue entity, HttpHeaders headers) {
        updateEntity(entity, headers, RequestOptions.none);
    }

    @Override
    public void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        getMetadata().resolveEntity(entity);
        // Headers and options are accepted for the provider interface but not used.
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);

        // noLocalCascade suppresses automatic binding and unbinding both before and after the
        // update.
        if (!entity.getNoLocalCascade()) {
            if (getAutoBindEntities()) bindEntities(entity);
            if (getAutoUnbindEntities()) unbindEntities(entity);
        }

        SQLConnectionWrapper cw = acquireConnection();
        EntitySet entitySet = entity.getEntitySet();
        boolean isUpsert = entity.isUpsert();
        String cacheKey = "";
        SQLStatementCache myCache = cw.getMutableStatementCache();
        long start = SystemClock.microTime();
        SQLStatementWrapper ps = null;
        // A cache size of zero closes each statement after use instead of caching it.
        boolean closePreparedStatement = getStatementCacheSize() == 0;

        try {
            SQLStatementBuilder sb = new SQLStatementBuilder(this);
            sb.sqlUpdate(entity);
            // With no changed columns no SQL runs. Binding still happens, but the snapshot is not
            // retaken.
            entity.setWasNotModified(sb.getNoChanges());
            if (sb.getNoChanges()) {
                if (getTraceRequests()) {
                    trace(CharBuffer.join2("skipped update (no changes) for ", entitySet.getTable()));
                    if (getTraceWithData()) {
                        PropertyList propertyList = entitySet.getEntityType().getKeyProperties();
                        int propertyCount = propertyList.length();
                        for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
                            Property property = propertyList.get(propertyIndex);
                            trace(CharBuffer.join4("    ", property.getName(), " = ", NullableObject.toString(entity.getDataValue(property))));
                        }
                    }
                }
                if (getAutoBindEntities()) bindEntitiesAfterUpdate(entity);
                return;
            }
            // The SQL text itself is the cache key, so identical updates share one prepared
            // statement.
            cacheKey = sb.getSqlText();
            ps = myCache.getWithConnection(cacheKey, cw);
            if (ps != null) {
                if (getTraceRequests()) trace(CharBuffer.join2("using cached statement: ", ps.getSql()));
            } else {
                ps = cw.prepareStatement(sb.getSqlText());
            }

            SQLStatementWrapper statement = (SQLStatementWrapper)NullableObject.getValue(ps);
            ParameterList parameters = sb.getParameters();
            int parameterCount = parameters.length();
            // Statement parameters are 1-based while the list is 0-based.
            for (int index = 1; index <= parameterCount; index++) {
                Parameter parameter = parameters.get(index-1);
                statement.setValue(index, parameter.getName(), parameter.getType(), parameter.getValue(), parameter.getFlags());
            }

            // Injected failures are checked immediately before execution so they stand in for a
            // failing statement.
            checkInjectedExceptions("updateEntity");
            int rowCount = statement.executeUpdate();
            // Zero rows on a versioned set means the row is gone or its version changed. Upserts
            // skip this check. With allowConflicts the entity is flagged and treated as updated,
            // so it still gets refreshed. Otherwise it is reloaded: a differing tag raises 412,
            // and a missing row or equal tag falls through to the row-count check below.
            if (rowCount == 0 && entitySet.hasVersionColumn()) {
                if(!isUpsert) {
                    if (entity.getAllowConflicts()) {
                        entity.setConflict(true);
                        rowCount = 1;
                    } else {
                        EntityValue existing = executeQuery(new DataQuery().load(entity)).getOptionalEntity();
                        if (existing != null && NullableString.notEqual(existing.getEntityTag(), entity.getEntityTag())) throw DataServiceException.withStatus(412, CharBuffer.join2("Update failed due to ", (entity.getEntityTag() == null) ? "missing ETag." : "ETag mismatch.")).safe();
                    }
                }
            }
            if (rowCount == 1) {
                if (getMaintainVersionColumns() && entitySet.hasVersionColumn()) {
                    // With locally maintained versions the tag is bumped here instead of being
                    // re-read, e.g. a tag holding version 7 becomes one holding 8.
                    long oldVersion = parseRowVersion(entity.getEntityTag());
                    long newVersion = oldVersion + 1;
                    entity.setEntityTag(formatEntityTag(newVersion));
                }
                // Refresh when select-after-update is on at both provider and set level, when the
                // database owns the version column (the new tag must be read back), or for an
                // upsert that is not a data change notification. A failed refresh counts as no row
                // updated.
                if (((getSelectAfterUpdate() && entitySet.getSelectAfterUpdate()) || (entitySet.hasVersionColumn() && !getMaintainVersionColumns()) || (entity.isUpsert() && !entity.isDataChangeNotification())) && !refreshEntity(entity)) {
                    rowCount = 0;
                }

                if (rowCount == 1 && entity.isUpsert()) {
                    entity.setUpdated(true);
                }
            }
            // Upserts never raise here, even when no row matched.
            if ((rowCount != 1) && entitySet.getCheckUpdates() && !isUpsert) {
                throw getException(null, CharBuffer.join2("SQL update failed: ", entitySet.getTable()));
            }
        } finally {
            // On both success and failure the statement is cached under its SQL text or closed.
            // Timing covers building, execution and refresh, and is recorded only for unbatched
            // statements.
            if (ps != null) {
                if (closePreparedStatement) {
                    ps.close();
                } else {
                    myCache.addCached(cacheKey, ps);
                }
                if (!ps.isBatched()) {
                    long time = SystemClock.microTime() - start;
                    DataMetric metric = entitySet.getMetrics().getSqlUpdateEntityTime();
                    metric.add(time);
                }
            }
            releaseConnection(cw);
        }

        // Reached only when the update did not throw, so after-update binding never follows a
        // failed update.
        if (!entity.getNoLocalCascade()) {
            if (getAutoBindEntities()) bindEntitiesAfterUpdate(entity);
        }

        // The snapshot is the baseline for detecting later changes, so it must follow every write
        // above.
        entity.takeSnapshot();
    }

    public RuntimeException updateEntityReturningError(EntityValue entity) {
        return updateEntityReturningError(entity, HttpHeaders.empty, RequestOptions.none);
    }

    public RuntimeException updateEntityReturningError(EntityValue entity, HttpHeaders headers) {
        return updateEntityReturningError(entity, headers, RequestOptions.none);
    }

    /**
     * Returns null on success and the exception otherwise, instead of throwing. The logging flag
     * is reset in finally even when the update fails.
     */
    public RuntimeException updateEntityReturningError(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        SQLConnectionWrapper cw = acquireConnection();
        try {
            cw.setTemporarilyAvoidLoggingErrors(true);
            updateEntity(entity, headers, options);
            return null;
        } catch (RuntimeException e) {
            return e;
        } finally {
            cw.setTemporarilyAvoidLoggingErrors(false);
            releaseConnection(cw);
        }
    }

    public void updateLink(EntityValue from, Property property, EntityValue to) {
        updateLink(from, property, to, HttpHeaders.empty, RequestOptions.none);
    }

    public void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers) {
        updateLink(from, property, to, headers, RequestOptions.none);
    }

    /**
     * Headers and options are ignored, and the link is changed through foreign key columns.
     */
    @Override
    public void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);
        updateLinkUsingForeignKeys(from, property, to);
    }

    public void updateLinkUsingForeignKeys(EntityValue source, Property sourceProperty, EntityValue target) {
        changeLinkUsingForeignKeys(source, sourceProperty, target, "updateLink", false);
    }
}
