package com.sap.xscript.data;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.JavaBean;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.http.HttpHeaders;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import javax.sql.DataSource;

public class SQLDatabaseProvider implements DataServiceProvider {

    private SQLConnectionPool connectionPool = new SQLConnectionPool();

    private ReentrantMutex mutex = new ReentrantMutex();

    /**
     * Links or unlinks by writing foreign-key values and saving the changed entity. It tries
     * foreign keys on the source side, then on the target side through the partner property, then
     * a join set, and otherwise fails with status 501.
     */
    private void changeLinkUsingForeignKeys(
            EntityValue source, Property sourceToTarget, EntityValue target,
            String methodName, boolean unlinkEntitySet) {
        EntityValue initialSource = source;
        EntityValue initialTarget = target;
        EntityType sourceType = initialSource.getEntityType();
        EntityType targetType = initialTarget.getEntityType();
        StringMap sourceRelations = sourceToTarget.getReferentialConstraintsIncludingNavigationKeyPaths();
        if (sourceRelations.size() != 0) {
            // A reference is loaded first with selectEntity, so the update writes a complete
            // entity rather than a key-only shell.
            EntityValue newValue =
                    initialSource.isReference() ? selectEntity(initialSource) : initialSource;
            StringMap.EntryList relationList = sourceRelations.entries();
            int relationCount = relationList.length();
            for (int relationIndex = 0; relationIndex < relationCount; relationIndex++) {
                StringMap.Entry relation = relationList.get(relationIndex);
                String sourceRel = relation.getKey();
                String targetRel = relation.getValue();
                Property sourceProp = sourceType.getProperty(sourceRel);
                // Unlinking clears the foreign key, which is rejected with status 400 when the key
                // property is not nullable.
                if (unlinkEntitySet) {
                    if (!sourceProp.isNullable()) {
                        throw DataServiceException.withStatus(400,
                            CharBuffer.join4(methodName, ": foreign key '",
                                sourceProp.getQualifiedName(),
                                "' is non-nullable!")).safe();
                    }
                    newValue.setDataValue(sourceProp, null);
                } else {
                    Property targetProp = targetType.getProperty(targetRel);
                    DataValue value = initialTarget.getDataValue(targetProp);
                    newValue.setDataValue(sourceProp, value);
                }
            }
            updateEntity(newValue);
            return;
        }
        // Foreign keys will be on the target's side?
        // Try to resolve the relevant target [navigation] property:
        String targetRelProp = sourceToTarget.getPartnerPath();
        if (targetRelProp != null) {
            Property targetRelation = targetType.getProperty(targetRelProp);
            // Does the relevant target relation have the opposite mapping
            // among its foreign-key constraints?
            StringMap targetRelations = targetRelation.
                getReferentialConstraintsIncludingNavigationKeyPaths();
            // Without a partner path the empty source map is kept, so the next block is skipped
            // and only the join set remains.
            sourceRelations = targetRelations;
        }
        if (sourceRelations.size() != 0) {
            EntityValue newValue =
                    initialTarget.isReference() ? selectEntity(initialTarget) : initialTarget;
            StringMap.EntryList relationList = sourceRelations.entries();
            int relationCount = relationList.length();
            for (int relationIndex = 0; relationIndex < relationCount; relationIndex++) {
              StringMap.Entry relation = relationList.get(relationIndex);
              String sourceRel = relation.getKey();
              String targetRel = relation.getValue();
              // On the target side the entry key names a target property and the value names a
              // source property, the reverse of the first loop.
              Property targetProp = targetType.getProperty(sourceRel);
              if (unlinkEntitySet) {
                  if (!targetProp.isNullable()) {
                      throw DataServiceException.withStatus(400,
                          CharBuffer.join4(methodName, ": foreign key '",
                              targetProp.getQualifiedName(),
                              "' is non-nullable!")).safe();
                  }
                  newValue.setDataValue(targetProp, null);
              } else {
                  Property sourceProp = sourceType.getProperty(targetRel);
                  DataValue value = initialSource.getDataValue(sourceProp);
                  newValue.setDataValue(targetProp, value);
              }
            }
            updateEntity(newValue);
            return;
        }
        // Join sets are used only when neither side has foreign keys.
        JoinSetRelations joinSet = Any_as_data_NavigationProperty.cast(sourceToTarget).getJoinSetRelations();
        if (joinSet != null) {
          editRelationsThroughJoinSet(initialSource, initialTarget, joinSet, methodName, unlinkEntitySet);
          return;
        }
        throw DataServiceException.withStatus(501,
            CharBuffer.join7("No foreign keys are available for the default implementation of ",
                methodName, " (", initialSource.getEntitySet().getResourcePath(), "/",
                sourceToTarget.getName(), ").")).safe();
    }

    /**
     * Returns false only when the probe query throws. Whether the table exists does not matter.
     */
    private boolean checkIfConnectionValid(SQLDatabaseSchema schema, SQLConnectionWrapper cw) {
        try {
            // The following will throw if the connection adopted from the pool is no longer valid.
            // Otherwise, just ignore the result, the data schema table may still be missing in
            // the first place.
            Ignore.valueOf_boolean(schema.tableExists(cw, schema.dataSchemasTable()));
            return true;
        } catch (RuntimeException err) {
            Ignore.valueOf_error(err);
            return false;
        }
    }

    /**
     * Only the first entry whose method matches is thrown, and it is removed first, so each
     * injected exception fires once. matchIndex always equals i.
     */
    private void checkInjectedExceptions(String methodName) {
        InjectedSQLExceptionList injections = getInjectedExceptions();
        int matchIndex = 0;
        int max = injections.length();
        for (int i = 0; i < max; ++i) {
            InjectedSQLException injection = injections.get(i);
            if (StringOperator.equal(injection.getMethod(), methodName)) {
                // Found a matching exception. Remove the exception entry first!
                DataException e = injection.getError();
                injections.removeAt(matchIndex);
                // Throw the matching exception as a DataException, after removing it.
                throw e;
            }
            matchIndex++;
        }
    }

    /**
     * The caller's own connection is released with pooling disabled so it is not kept. The loop
     * then drains the pool; it ends because drained wrappers are never put back.
     */
    public void closeConnection() {
        SQLConnectionWrapper cw = getMyConnection();
        if (cw.isConnected()) {
            // Do not put this connection into the pool.
            cw.setCanBePooled(false);
            releaseConnection(cw);
        }

        // Now, close all connection handles enqueued in the pool:
        SQLConnectionPool cp = connectionPool;
        while (!cp.isEmpty()) {
            cw = acquireConnection();
            // Never put drained connections into the pool.
            cw.setCanBePooled(false);
            releaseConnection(cw);
        }
    }

    /**
     * Transactions nest by level, and the database commit happens only when the level reaches 0.
     * For example, level 2 becomes 1 with no commit, and level 1 becomes 0 with a commit. The
     * level is lowered before commit is attempted.
     */
    public void commit() {
        SQLConnectionWrapper cw = acquireConnection();
        int newLevel = cw.getTransactionLevel() - 1;
        try {
            cw.setTransactionLevel(newLevel);
            if (newLevel == 0) {
                cw.commit();
            }
        } finally {
            releaseConnection(cw);
            // Don't forget to put the wrapper back into the pool:
            releaseConnection(cw);
        }
    }

    /**
     * Connection sources are tried in order: a DataSource option, then the driver class, then the
     * database URL. If none is set, connecting fails.
     */
    void connect(SQLConnectionWrapper cw) {
        StorageOptions options = getStorageOptions();
        String driverClass = options.getDriverClass();
        String databaseFile = options.getDatabaseFile();
        String databaseURL = options.getDatabaseURL();

        // Special handling for file-based H2 database URLs with a slash before a drive letter,
        // for example "jdbc:h2:file:/C:/xyz".
        String urlString = NullableString.toString(databaseURL);
        // The length check keeps charAt(15) in range. For "jdbc:h2:file:/C:/xyz", slicing 0..13
        // gives "jdbc:h2:file:", and slicing from 14 drops the slash, giving
        // "jdbc:h2:file:C:/xyz".
        if (StringFunction.startsWith(urlString, "jdbc:h2:file:/") &&
                urlString.length() >= 16 && urlString.charAt(15) == ':') {
            // Change to "jdbc:h2:file:C:/xyz":
            databaseURL = CharBuffer.join2(
                StringFunction.slice(urlString, 0, 13), StringFunction.slice(urlString, 14));
        }

        String dbUsername = StringDefault.nullIfEmpty(options.getDatabaseUsername());
        String dbPassword = StringDefault.nullIfEmpty(options.getDatabasePassword());
        // Pass null for both user name and password unless at least one of them is set.
        if (dbUsername != null || dbPassword != null) {
            dbUsername = StringDefault.emptyIfNull(dbUsername);
            dbPassword = StringDefault.emptyIfNull(dbPassword);
        }

        // Store the connection pooling properties on the connection wrapper object, for later.
        cw.setCanBePooled(options.getPoolConnections());

        String encryptionKey = getEncryptionKey();

        // The wrapper must not already hold a connection.
        Assert.isTrue(cw.dbConn == null, "Already connected!");
        try {

          // Enable file-system encryption, if an encryption key was set:
          if (encryptionKey != null &&
                  databaseURL != null && databaseURL.startsWith("jdbc:h2:")) {
              // The check is case-insensitive, so an existing cipher setting in the URL is kept
              // and not appended twice.
              if (!databaseURL.toUpperCase().contains("CIPHER=")) {
                  databaseURL += ";CIPHER=AES";
              }
              // For H2, the file password is specified as part of the user-defined password,
              // in a strange syntax where the file password is followed by a space, then
              // by the user-defined password.
              dbPassword = encryptionKey + " " + (dbPassword == null ? "" : dbPassword);
          }

          DataSource dataSource = options.getDataSource();
          if (dataSource != null) {
              // A data source was given directly.
              cw.dbConn = dbUsername == null && dbPassword == null ? dataSource.getConnection() :
                  dataSource.getConnection(dbUsername, dbPassword);
              if (cw.dbConn == null) {
                  throw getException(null,
                      "SQLDatabaseProvider.connect failed: dataSource = " + dataSource);
              }
              return;
          }

          if (driverClass != null) {
              Class dsClass = Class.forName(driverClass);
              // A class implementing java.sql.Driver connects directly; any other class is treated
              // as a DataSource.
              if (Driver.class.isAssignableFrom(dsClass)) { // JDBC Driver class
                  Driver driver = (Driver) dsClass.newInstance();
                  Properties props = new Properties();
                  if (dbUsername != null) {
                    props.put("user", dbUsername);
                  }
                  if (dbPassword != null) {
                    props.put("password", dbPassword);
                  }
                  logDatabaseFileOnce(databaseFile);
                  cw.dbConn = driver.connect(databaseURL, props);

                  if (cw.dbConn == null) {
                    throw getException(null,
                        "SQLDatabaseProvider.connect failed: databaseURL = " + databaseURL +
                        " (driverClass = " + driverClass + ")");
                  }
                  return;
              } else { // JDBC DataSource class
                  dataSource = (DataSource) dsClass.newInstance();
                  // The database URL holds "name=value" bean properties separated by semicolons.
                  String[] parts = databaseURL.split(";");
                  for (String part : parts) {
                      int eq = part.indexOf("=");
                      if (eq != -1) {
                          // Only the first '=' splits a part, so "a=b=c" sets property "a" to
                          // "b=c". Parts without '=' are ignored.
                          String name = part.substring(0, eq);
                          String value = part.substring(eq + 1);
                          JavaBean.setProperty(dataSource, name, value);
                      }
                  }
                  cw.dbConn = dbUsername == null && dbPassword == null ?
                      dataSource.getConnection() : dataSource.getConnection(dbUsername, dbPassword);
                  if (cw.dbConn == null) {
                      throw getException(null,
                      "SQLDatabaseProvider.connect failed: dataSource = " + dataSource);
                  }
                  return;
              }
          }

          if (databaseURL != null) {
            // Special check for "jdbc/*" database URLs:
            if (databaseURL.startsWith("jdbc/") || databaseURL.startsWith("java:")) {
                // Connect with a looked-up named data source:
                dataSource = (DataSource) lookupDataSource(databaseURL);
                if (dataSource != null) {
                    cw.dbConn = dbUsername == null && dbPassword == null ?
                        dataSource.getConnection() :
                        dataSource.getConnection(dbUsername, dbPassword);
                    return;
                }
            }
             // Use the database URL to connect through the DriverManager:
            cw.dbConn = dbUsername == null && dbPassword == null ?
                DriverManager.getConnection(databaseURL) :
                DriverManager.getConnection(databaseURL, dbUsername, dbPassword);
            if (cw.dbConn == null) {
              throw getException(null,
                  "SQLDatabaseProvider.connect failed: databaseURL = " + databaseURL);
            }
            return;
          }

          throw getException(null,
              "SQLDatabaseProvider.connect: none of dataSource/driverClass/databaseURL are set!");
        } catch (DataException ex1) {
          throw ex1;
        } catch (RuntimeException ex2) {
          throw getException(ex2, null);
        } catch (Exception ex3) {
          // Convert the checked exception from the reflection API into a RuntimeException:
          throw getException(new RuntimeSQLException(ex3), null);
        }
    }

    /**
     * Creates the new child entities of the given entity.
     *
     * @param entity The parent entity.
     */
    public void createChildren(EntityValue entity) {
        createChildren(entity, null);
    }

    /**
     * If modifiedNavProperty is set, only that navigation property is processed; otherwise all
     * are. Properties where hasForeignKeys() returns 1 are skipped.
     */
    public void createChildren(EntityValue entity, Property modifiedNavProperty) {
        EntityType entityType = entity.getEntityType();
        PropertyList navProperties = entityType.getNavigationProperties();
        int max = navProperties.length();
        for (int j = 0; j < max; ++j) {
            // Determine which property to update: <modifiedNavProperty> != null,
            // update only that property. Otherwise, update all navigation properties.
            Property navProperty = navProperties.get(j);
            if (modifiedNavProperty != null) {
                if (!NullableObject.hasValue(modifiedNavProperty, navProperty)) {
                    continue;
                }
            }

            if (navProperty.hasForeignKeys() == 1) {
                continue;
            }

            if (!entity.hasDataValue(navProperty)) {
                // Navigation property isn't set on the parent entity.
                continue;
            }

            Property childNav = navProperty;
            EntitySet childEntitySet = entity.getEntitySet().getBinding(childNav.getName());
            EntityType childEntityType = childEntitySet.getEntityType();
            // Update children one by one.
            StringMap referentialConstraints = StringMap.empty;
            // Retrieve referential constraints from the navigation path.
            String navigationPath = childNav.getPartnerPath();
            if (navigationPath != null) {
                Property partnerNavPropretey = childEntityType.getProperty(navigationPath);
                referentialConstraints = partnerNavPropretey.getReferentialConstraintsIncludingNavigationKeyPaths();
            }
            EntityValueList list = childNav.getEntityList(entity);
            int length = list.length();
            for (int i = 0; i < length; i++) {
                EntityValue child = list.get(i);
                // Only new, non-reference children are created.
                if (!child.isReference() && child.isNew()) {
                    child.setNew(false);
                    // A child without an entity set is placed in the set bound to the navigation
                    // property.
                    if (child.getEntitySet() == EntitySet.undefined) {
                        child.inSet(childEntitySet);
                    }
                    // Ensure the entity ID is undefined.
                    child.setEntityID(null);
                    // Set child's referential constraints to parent's corresponding foreign key values.
                    if (!referentialConstraints.isEmpty()) {
                        StringMap.EntryList relationList = referentialConstraints.entries();
                        int relationCount = relationList.length();
                        for (int relationIndex = 0; relationIndex < relationCount; relationIndex++) {
                            StringMap.Entry relation = relationList.get(relationIndex);
                            String childRel = relation.getKey();
                            String parentRel = relation.getValue();
                            Property childProp = childEntityType.getProperty(childRel);
                            Property parentProp = entityType.getProperty(parentRel);
                            DataValue value = entity.getDataValue(parentProp);
                            child.setDataValue(childProp, value);
                        }
                    }
                    createEntity(child);
                    // Create join set binding, if one exists.
                    if (referentialConstraints.isEmpty() &&
                        Any_as_data_NavigationProperty.cast(childNav).getJoinSetRelations() != null) {

                      JoinSetRelations joinSet = (JoinSetRelations) NullableObject.getValue(Any_as_data_NavigationProperty.cast(childNav).getJoinSetRelations());
                      editRelationsThroughJoinSet(entity, child, joinSet, "createBinding", false);
                    }
                }
            }
        }
    }

    /** Creates an entity from an entity value. */
    public void createEntity(EntityValue entity) {
        createEntity(entity, HttpHeaders.empty, RequestOptions.none);
    }

    public void createEntity(EntityValue entity, HttpHeaders requestHeaders) {
        createEntity(entity, requestHeaders, RequestOptions.none);
    }

    @Override
    public void createEntity(EntityValue entity, HttpHeaders requestHeaders, RequestOptions options) {
        // Ensure that metadata was loaded:
        getMetadata().resolveEntity(entity);

        // Parent creation, binding, unbinding and key generation all happen before the insert, and
        // only when local cascading is enabled.
        if (!entity.getNoLocalCascade()) {
            // Create parents?
            if (getAutoCreateParents()) {
                createParents(entity);
            }
            // Bind entities?
            if (getAutoBindEntities()) {
                bindEntities(entity);
            }
            // Unbind entities?
            if (getAutoUnbindEntities()) {
              unbindEntities(entity);
            }
            if (getAutoGenerateKeys() && entity.getEntitySet().getGeneratedKey()) {
              generateKey(entity);
            }
        }

        Ignore.valueOf_any(requestHeaders);
        Ignore.valueOf_any(options);

        SQLDatabaseSchema schema = schemaRequired();

        SQLConnectionWrapper cw = acquireConnection();
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entitySet.getEntityType();
        String cacheKey = entitySet.getStatementCacheKeyForInsert();
        Assert.isTrue(cacheKey.length() != 0,
                "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_entityFunctions.xs:31:5");
        SQLStatementCache myCache = cw.getMutableStatementCache();
        long start = SystemClock.microTime();
        SQLStatementWrapper ps = null;
        boolean closePreparedStatement = getStatementCacheSize() == 0;

        // Serialize inserts for SQLite, and for H2 when keys are generated after insert.
        boolean needLock = schema.is_SQLite() || schema.is_H2() && getAutoGenerateKeys() && entitySet.getGeneratedKey() && schema.getCanGetKeyAfterInsert();
        if (needLock) {
            mutex.lock();
        }
        // The logging flag is saved first so the finally block can restore it; only upserts
        // suppress error logging here.
        boolean saveTemporarilyAvoidLoggingErrors = cw.getTemporarilyAvoidLoggingErrors();
        if (entity.isUpsert()) {
          cw.setTemporarilyAvoidLoggingErrors(true);
        }
        try {
            // Reset the 'new' status, even if an exception occurs when attempting to save the data.
            if (entity.isNew()) {
                // The new flag is cleared before anything can fail, so a failed insert still
                // leaves the entity marked as not new.
                entity.setNew(false);
            }
            // A key is read back only for server-generated numeric keys, when the client did not
            // supply one, and when the schema can fetch it after the insert.
            boolean mustGenerateKey = entitySet.getGeneratedKey() &&
                    entitySet.getGeneratedKeyIsNumber() &&
                    !entity.getUseClientGeneratedKey() && schema.getCanGetKeyAfterInsert();
            boolean insertReturningKey = mustGenerateKey && schema.is_Derby();
            ps = myCache.getWithConnection(cacheKey, cw);
            SQLStatementBuilder sb = new SQLStatementBuilder(this);
            // The builder is told whether a cached statement was found; its parameters are bound
            // below either way.
            sb.sqlInsert(entity, ps != null);
            // When the default cache key cannot be used, the SQL text itself becomes the key, and
            // the finally block caches the statement under that same key.
            if (ps == null && !sb.getCanCacheWithDefaultCacheKey()) {
                cacheKey = sb.getSqlText();
                ps = myCache.getWithConnection(cacheKey, cw);
            }
            if (ps != null) {
                if (getTraceRequests()) {
                    trace(CharBuffer.join2("using cached statement: ", ps.getSql()));
                }
            } else {
                // Prepare a new SQL statement
                if (insertReturningKey) {
                    PropertyList keyProperties = entityType.getKeyProperties();
                    Property keyProperty = keyProperties.first();
                    ps = cw.prepareStatementReturningKey(sb.getSqlText(), keyProperty);
                } else {
                    ps = cw.prepareStatement(sb.getSqlText());
                }
            }
            SQLStatementWrapper statement = (SQLStatementWrapper) NullableObject.getValue(ps);
            ParameterList parameters = sb.getParameters();
            int np = parameters.length();
            // JDBC parameter indexes are 1-based, so index 1 binds parameters.get(0).
            for (int index = 1; index <= np; ++index) {
                Parameter dp = parameters.get(index - 1);
                statement.setValue(index, dp.getName(), dp.getType(), dp.getValue(), dp.getFlags());
            }
            // Check for injected exceptions after setting all parameter values,
            // and just before the insert is executed.
            checkInjectedExceptions("createEntity");
            if (mustGenerateKey) {
                if (schema.getReturnKeyAfterInsert()) {
                  // Read the generated key from the result set returned by the insert statement.
                  SQLResultSetWrapper resultSet = insertReturningKey ? statement.executeInsertReturningKey() : statement.executeQuery();
                  if (!resultSet.next()) {
                    throw getException(null,  "Missing generated key value after insert.");
                  }
                  long key = LongValue.unwrap(resultSet.getValue(1, "generatedKey", BasicType.LONG));
                  setGenerated(key, entity);
                  resultSet.close();
                } else if (schema.getSelectKeyAfterInsert()) {
                  CharBuffer sql = new CharBuffer();
                  if (schema.is_SQL_Anywhere()) {
                      sql.append(schema.selectValue("@@identity"));
                  } else if (schema.is_SQLite()) {
                      sql.append(schema.selectValue("last_insert_rowid()"));
                  } else {
                      String sequence = entitySet.getKeyGenerator();
                      if (sequence == null) {
                          throw getException(null, "Key generator name is not available.");
                      }
                      // Newer H2 reads a sequence with "current value for seq". Older H2 and other
                      // databases use "seq.currval".
                      if (schema.is_H2() && !schema.is_H2V1()) {
                        sql.append(schema.selectValue(CharBuffer.join2("current value for ", sequence)));
                      } else {
                        sql.append(schema.selectValue(CharBuffer.join2(sequence, ".currval")));
                      }
                  }
                  statement.executeInsert();
                  SQLStatementWrapper ks = cw.prepareStatement(sql.toString());
                  SQLResultSetWrapper keyResultSet = ks.executeQuery();
                  if (!keyResultSet.next()) {
                      throw getException(null, "Missing generated key value after insert.");
                  }
                  long generatedKey = LongValue.unwrap(keyResultSet.getValue(1, "generatedKey", BasicType.LONG));
                  setGenerated(generatedKey, entity);
                  keyResultSet.close();
                  ks.close();
                } else {
                  throw getException(null, "Don't know how to obtain key after insert.");
                }
            } else {
                // With conflicts allowed, a failed insert is absorbed only if the entity can then
                // be refreshed. It is then marked as a conflict, and otherwise the original error
                // is rethrown.
                if (entity.getAllowConflicts()) {
                  try {
                     statement.executeInsert();
                  } catch (RuntimeException error) {
                      if (!refreshEntity(entity, true)) {
                          throw error;
                      }
                      entity.setConflict(true);
                      Ignore.valueOf_error(error);
                  }
                } else {
                    statement.executeInsert();
                }
            }
            // When a refresh after insert is required, for example to read a version column the
            // database maintains, a failed refresh counts as a failed insert.
            int rowCount = 1;
            if ((getSelectAfterCreate() && entitySet.getSelectAfterCreate()
                || entitySet.hasVersionColumn() && !getMaintainVersionColumns())
                && !refreshEntity(entity)) {
                rowCount = 0;
            }
            if (rowCount == 1) {
                entity.setUnchangedMetricOnError(false);
            } else {
                throw getException(null, CharBuffer.join2("SQL insert failed: ", entitySet.getTable()));
            }
        } finally {
            // ps is null only if no statement was obtained. With a statement cache size of 0 it is
            // closed; otherwise it is returned to the cache under cacheKey.
            if (ps != null) {
                if (closePreparedStatement) {
                    ps.close();
                } else {
                    myCache.addCached(cacheKey, ps);
                }
                // Timing is recorded only for statements that are not batched and only after a
                // successful insert has cleared the flag.
                if (!ps.isBatched() && !entity.getUnchangedMetricOnError()) {
                    long time = SystemClock.microTime() - start;
                    DataMetric metric = entitySet.getMetrics().getSqlCreateEntityTime();
                    metric.add(time);
                }
            }
            if (entity.isUpsert()) {
              cw.setTemporarilyAvoidLoggingErrors(saveTemporarilyAvoidLoggingErrors);
            }
            releaseConnection(cw);
            // needLock cannot change, so the unlock here always pairs with the lock taken above.
            if (needLock) {
                mutex.unlock();
            }
        }
        // Cascading to bound entities and children happens after the connection and lock are
        // released.
        if (!entity.getNoLocalCascade()) {
          // Bind entities?
          if (getAutoBindEntities()) {
            // Default implementation for bound navigation properties of the new entity:
            bindEntitiesAfterCreate(entity);
          }
          if (getAutoCreateChildren()) {
              createChildren(entity);
          }
        }

        // The snapshot is taken last, so later change tracking starts from the stored state,
        // including any generated key.
        entity.takeSnapshot();
    }

    public RuntimeException createEntityReturningError(EntityValue entity) {
      return createEntityReturningError(entity, HttpHeaders.empty, RequestOptions.none);
    }

    public RuntimeException createEntityReturningError(EntityValue entity, HttpHeaders requestHeaders) {
      return createEntityReturningError(entity, requestHeaders, RequestOptions.none);
    }

    /**
     * Returns the error instead of throwing it, or null on success. The connection is held across
     * the nested call so error logging stays suppressed for it.
     */
    public RuntimeException createEntityReturningError(EntityValue entity, HttpHeaders requestHeaders, RequestOptions requestOptions) {
      SQLConnectionWrapper cw = acquireConnection();
      try {
        cw.setTemporarilyAvoidLoggingErrors(true);
        createEntity(entity, requestHeaders, requestOptions);
        return null;
      } catch (RuntimeException e) {
        return e;
      } finally {
        cw.setTemporarilyAvoidLoggingErrors(false);
        releaseConnection(cw);
      }
    }

    /**
     * Runs under the instance lock and requires metadata to be loaded. The index name is the
     * element paths joined by "_" plus "_index": paths "a" and "b" give "a_b_index". The index is
     * only added to the entity set's index list.
     */
    public void createIndex(EntitySet entitySet, 
            PropertyPath propertyAndFlags, PropertyPath... restPropertyAndFlags) {

        // Execute this method under a lock
        synchronized (this) {
            PropertyPathList restPropertyAndFlagsList = new PropertyPathList(restPropertyAndFlags.length);
            for (PropertyPath arg : restPropertyAndFlags) {
                restPropertyAndFlagsList.add(arg);
            }

            if (!hasMetadata()) {
                throw UsageException.withMessage(
                        "Service metadata is unavailable. "
                        + "Create an instance of a proxy service class (with this provider as a parameter) before calling "
                        + "createIndex or, for offline clients, call createIndex or createDynamicIndex on the CloudSyncProvider instance.");
            }

            StringList elementList = new StringList(1 + restPropertyAndFlagsList.length());
            SortItemList items = new SortItemList(1 + restPropertyAndFlagsList.length());

            elementList.add(propertyAndFlags.toPath().toString());
            items.add(SortItem.of(propertyAndFlags));

            // Collect index elements:

            int length = restPropertyAndFlagsList.length();
            for (int i = 0; i < length; ++i) {
                PropertyPath arg = restPropertyAndFlagsList.get(i);
                elementList.add(arg.toPath().toString());
                items.add(SortItem.of(arg));
            }

            String s = CharBuffer.join2(elementList.join("_"), "_index");

            EntitySet.Index indexEntity = _new2(s, items);

            entitySet.getIndexes().add(indexEntity);
        }
    }

}
