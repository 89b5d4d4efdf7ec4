package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.InstanceLogger;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.LoggerFactory;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpHeaders;

/**
 * Provider for data services stored in SQL databases. The constructor picks the database type,
 * driver and pooling from the URL prefix, and SQLite URLs make every connection acquire serialize
 * on the exclusive mutex.
 */
public class SQLDatabaseProvider implements DataServiceProvider
{
	private boolean requiresExclusiveAccess = false;
	private ReentrantMutex exclusive = new ReentrantMutex();
	private com.sap.xscript.core.ThreadLocal injectedExceptions_ = new com.sap.xscript.core.ThreadLocal();

	private boolean _hasMetadata = false;
	private CsdlDocument _metadata = new CsdlDocument();

	private boolean checkedUTC = false;
	private boolean checkingUTC = false;

	private boolean _debugConnections = false;
	private boolean _traceConnections = false;

	private String encryptionKey_;

	private boolean autoGenerateKeys_ = true;
	private boolean autoBindEntities_ = true;
	private boolean autoUnbindEntities_ = true;
	private boolean autoCreateParents_ = true;
	private boolean autoCreateChildren_ = true;
	private boolean autoDeleteChildren_ = true;
	private boolean autoExpandItems_ = true;
	private boolean selectAfterCreate_ = true;
	private boolean selectAfterUpdate_ = true;

	private boolean enableKeyTracking_ = false;
	private boolean enableRowVersioning_ = false;
	private boolean maintainVersionColumns_ = false;
	private boolean flattenComplexProperties_ = false;
	private boolean generateForeignKeyConstraints_ = false;
	private boolean generateUniqueConstraints_ = false;

	/**
	 * Both sizes fall back to 100 when the parsed environment value is null.
	 */
	private int statementBatchSize_ = IntDefault.ifNull(NumberParser.parseInt(SystemEnvironment.getString("XS_STATEMENT_BATCH_SIZE")), 100);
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

	private volatile Boolean defaultAutoCommit_;

	private static Logger staticLogger = LoggerFactory.getLogger("sap.xs.odata.sql");
	private SQLConnectionPool connectionPool = new SQLConnectionPool();
	private ReentrantMutex mutex = new ReentrantMutex();

	private boolean appliedSchema = false;
	private SQLDatabaseSchema schema;
	private boolean sharedSchemaExists = false;

	private String _serviceName = "";

	private Action0 _dataLoader_;

	private Logger logger_;

	private SQLKeyGenerator keyGenerator_;

	private com.sap.xscript.core.ThreadLocal connectionCounts_ = new com.sap.xscript.core.ThreadLocal();
	private com.sap.xscript.core.ThreadLocal myConnection_ = new com.sap.xscript.core.ThreadLocal();

	private boolean loggedDatabaseFileOnce_ = false;

	public SQLDatabaseProvider(String serviceName)
	{
		this(serviceName, null);
	}

	public SQLDatabaseProvider(String serviceName, String databaseURL)
	{
		_serviceName = serviceName;
		
		setDatabaseName(serviceName);

		boolean sqlite = false;
		StorageOptions options = getStorageOptions();
		// The given URL is stored as it is first, so a non-JDBC URL is kept unchanged. A null URL
		// is replaced by the H2 default below.
		options.setDatabaseURL(databaseURL);
		// A bare "sqlite" only raises the SQLite flag. Clearing the URL then routes it to the
		// default H2 URL below.
		if (NullableString.hasValue(databaseURL, "sqlite"))
		{
			sqlite = true;
			databaseURL = null;
		}

		if (null == databaseURL)
		{
			// Example: service "orders" gives "jdbc:h2:~/orders.h2".
			options.setDatabaseURL(CharBuffer.join3("jdbc:h2:~/", serviceName, ".h2"));
		}

		else if (StringFunction.startsWith(databaseURL, "jdbc:"))
		{
			// Every JDBC URL enables pooling, whatever the vendor.
			options.setPoolConnections(true);
			if (StringFunction.startsWith(databaseURL, "jdbc:h2:"))
			{
				// Type and driver are only filled in when not already set, so values already
				// present in the options win over these defaults.
				if (null == options.getDatabaseType())
				{
					options.setDatabaseType("H2");
				}

				if (null == options.getDriverClass())
				{
					options.setDriverClass("org.h2.Driver");
				}
			}
			else if (StringFunction.startsWith(databaseURL, "jdbc:sqlite:"))
			{
				sqlite = true;
				if (null == options.getDatabaseType())
				{
					options.setDatabaseType("SQLite");
				}

				if (null == options.getDriverClass())
				{
					options.setDriverClass("org.sqlite.JDBC");
				}
			}
			else if (StringFunction.startsWith(databaseURL, "jdbc:postgresql:"))
			{
				if (null == options.getDatabaseType())
				{
					options.setDatabaseType("PostgreSQL");
				}

				if (null == options.getDriverClass())
				{
					options.setDriverClass("org.postgresql.Driver");
				}
			}
			else if (StringFunction.startsWith(databaseURL, "jdbc:sap:"))
			{
				if (null == options.getDatabaseType())
				{
					options.setDatabaseType("HDB");
				}

				if (null == options.getDriverClass())
				{
					options.setDriverClass("com.sap.db.jdbc.Driver");
				}
			}
			else if (StringFunction.startsWith(databaseURL, "jdbc:sybase:Tds:"))
			{
				if (null == options.getDatabaseType())
				{
					options.setDatabaseType("Adaptive Server Enterprise");
				}
			}
			else if (StringFunction.startsWith(databaseURL, "jdbc:sqlanywhere:"))
			{
				if (null == options.getDatabaseType())
				{
					options.setDatabaseType("SQL Anywhere");
				}
			}
			else if (StringFunction.startsWith(databaseURL, "jdbc:jtds:sqlserver:"))
			{
				if (null == options.getDatabaseType())
				{
					options.setDatabaseType("Microsoft SQL Server");
				}

				if (null == options.getDriverClass())
				{
					options.setDriverClass("net.sourceforge.jtds.jdbc.Driver");
				}
			}
		}

		// Non-JDBC SQLite URLs also pool and need exclusive access.
		if (null != databaseURL && (StringFunction.startsWith(databaseURL, "sqlite:") || StringFunction.startsWith(databaseURL, "Microsoft.Data.Sqlite:")))
		{
			options.setPoolConnections(true);
			sqlite = true;
		}

		setLogger(new InstanceLogger(serviceName, staticLogger));

		// Starts as a no-op loader, so a loader is always present.
		setInitialDataLoader(() -> {});

		if (sqlite)
		{
			requiresExclusiveAccess = true;
		}
	}

	/**
	 * Without exclusive access this opens a second, separate connection for the calling thread.
	 * With exclusive access it falls back to the current connection as a nested acquire.
	 */
	SQLConnectionWrapper acquireAnotherConnection()
	{
		if (requiresExclusiveAccess)
		{
			return acquireConnection();
		}
		else
		{
			// The thread's current connection is swapped out so that openConnection opens the new
			// one. The finally block restores it even if opening fails, so the caller keeps its
			// connection.
			SQLConnectionWrapper cw = getMyConnection();
			try
			{
				SQLConnectionWrapper newConn = _new1(this);
				setMyConnection(newConn);
				debugConnection(newConn, "acquireAnotherConnection(open)", 1);
				openConnection();
				debugConnection(newConn, newConn.getCameFromPool() ? "acquireAnotherConnection(pooled)" : "acquireAnotherConnection(opened)", 1);
				getConnectionCounts().incrementAcquireCount();
				// A fresh connection always starts at acquire level 1.
				newConn.setAcquireLevel(1);
				return newConn;
			}
			finally
			{
				setMyConnection(cw);
			}
		}
	}

	/**
	 * Each call nests one level deeper on the thread's connection. With exclusive access the mutex
	 * is taken on every call, so nested calls on one thread rely on it being reentrant.
	 */
	SQLConnectionWrapper acquireConnection()
	{
		SQLConnectionWrapper cw = getMyConnection();
		if (requiresExclusiveAccess)
		{
			if (getDebugConnections())
			{
				getLogger().debug("acquiring exclusive lock");
			}
			exclusive.lock();
		}
		int nextLevel = cw.getAcquireLevel() + 1;
		if (!cw.isConnected())
		{
			// A connection that is not connected restarts at level 1, whatever level it held
			// before.
			nextLevel = 1;
			debugConnection(cw, "acquireConnection(open)", nextLevel);
			openConnection();
			debugConnection(cw, cw.getCameFromPool() ? "acquireConnection(pooled)" : "acquireConnection(opened)", nextLevel);
		}
		else
		{
			debugConnection(cw, "acquireConnection(active)", nextLevel);
		}
		getConnectionCounts().incrementAcquireCount();
		cw.setAcquireLevel(nextLevel);
		return cw;
	}

	/**
	 * Makes sure the query also reads the columns its filter and keys need. Returns true if any
	 * select was added.
	 */
	private boolean addFilteredToSelected(DataQuery query, EntityType type)
	{
		boolean changed = false;
		StringSet filtered = query.filteredProperties();
		StringSet selected = query.selectedProperties();

		StringList filteredNames = filtered.values();
		int filteredCount = filteredNames.length();
		for (int filteredIndex = 0; filteredIndex < filteredCount; filteredIndex++)
		{
			String propertyName = filteredNames.get(filteredIndex);
			// Only the root of a path is selected. Example: "Address/City" selects "Address".
			String propertyRoot = StringFunction.beforeFirst(propertyName, "/");
			if (!selected.has(propertyRoot))
			{
				Property property = type.getProperty(propertyRoot);
				query.select(property);
				changed = true;
			}
		}
		PropertyList keyPropertyList = type.getKeyProperties();
		int keyPropertyCount = keyPropertyList.length();
		for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; keyPropertyIndex++)
		{
			Property keyProperty = keyPropertyList.get(keyPropertyIndex);
			if (!selected.has(keyProperty.getName()))
			{
				query.select(keyProperty);
				changed = true;
			}
		}

		return changed;
	}

	public void applyChanges(ChangeSet changes)
	{
		applyChanges(changes, HttpHeaders.empty, RequestOptions.none);
	}
	public void applyChanges(ChangeSet changes, HttpHeaders headers)
	{
		applyChanges(changes, headers, RequestOptions.none);
	}
	/**
	 * Errors land on the change set rather than being thrown by processBatch, so they are rethrown
	 * here.
	 */
	public void applyChanges(ChangeSet changes, HttpHeaders headers, RequestOptions options)
	{
		RequestBatch batch = new RequestBatch();
		batch.addChanges(changes);
		processBatch(batch, headers, options);
		DataServiceException error = changes.getError();
		if (null != error)
		{
			throw error;
		}
	}

	void applyDefaultStorageOptions()
	{
		StorageOptions storageOptions = getStorageOptions();
		String url = storageOptions.getDatabaseURL();

		String dbName = getDatabaseName();
		if (null == dbName)
		{
			throw getException(null, CharBuffer.join2("SQLDatabaseProvider.databaseName is not set; url = ", url));
		}
		final String dbNameValue = NullableString.getValue(dbName);
		Ignore.valueOf_string(dbNameValue);
		if (null == getDatabaseFile() && null != url && StringFunction.startsWith(url, "jdbc:h2:"))
		{
			// 8 is the length of "jdbc:h2:". Example: "jdbc:h2:~/svc.h2;MODE=X" gives the file URL
			// "~/svc.h2".
			String suffix = StringFunction.slice(url, 8);
			String fileURL = StringFunction.beforeFirst(suffix, ";");
			if (0 != fileURL.length())
			{
				String resolvedFile = FileManager.resolveFileURL(fileURL);
				// A colon at index 2 or later means the resolved value is not taken as a plain
				// file path, so the URL and file stay untouched. A drive letter colon at index 1
				// does not count.
				int colon = StringFunction.indexOfChar(resolvedFile, ':', 2);
				if (-1 == colon)
				{
					setDatabaseFile(resolvedFile);
					String resolvedURL = FileManager.fileURL(resolvedFile);
					storageOptions.setDatabaseURL(StringFunction.replaceFirst(url, fileURL, resolvedURL));
				}
			}
		}

		// After the H2 derivation the file must be known, otherwise this fails.
		String dbFile = getDatabaseFile();
		if (null == dbFile)
		{
			throw getException(null, CharBuffer.join2("SQLDatabaseProvider.databaseFile is not set; url = ", url));
		}

	}

	private void applySchema()
	{
		synchronized (this)
		{
			// The flag is only set after createTables returns, so a failed attempt is retried on
			// the next call.
			if (!appliedSchema)
			{
				SQLDatabaseSchema sqlSchema = schemaRequired();
				Ignore.valueOf_any(sqlSchema.createTables());
				appliedSchema = true;
			}
		}
	}

	public void beginTransaction()
	{
		SQLConnectionWrapper cw = acquireConnection();
		int newLevel = cw.getTransactionLevel() + 1;
		// Only the outermost level starts a real transaction. Inner calls only count.
		if (newLevel == 1)
		{
			cw.beginTransaction();
		}
		cw.setTransactionLevel(newLevel);
	}

	public void bindEntities(EntityValue entity)
	{
		bindEntities(entity, null, false, false);
	}

	public void bindEntities(EntityValue entity, Property bindingProperty)
	{
		bindEntities(entity, bindingProperty, false, false);
	}

	public void bindEntities(EntityValue entity, Property bindingProperty, boolean afterCreate)
	{
		bindEntities(entity, bindingProperty, afterCreate, false);
	}

	/**
	 * Runs in two passes. Before create or update, the entity's own foreign keys are filled from
	 * referenced single entities so they are written with it. After create or update, the
	 * referenced entities or join set rows are given this entity's keys. Reference bindings are
	 * then removed from the navigation value.
	 */
	public void bindEntities(EntityValue entity, Property bindingProperty, boolean afterCreate, boolean afterUpdate)
	{
		boolean afterCreateOrUpdate = afterCreate || afterUpdate;
		boolean beforeCreateOrUpdate = !afterCreateOrUpdate;
		EntityType entityType = entity.getEntityType();
		PropertyList navigationList = entityType.getNavigationProperties();
		int navigationCount = navigationList.length();
		for (int navigationIndex = 0; navigationIndex < navigationCount; navigationIndex++)
		{
			final Property navigation = navigationList.get(navigationIndex);
			// A null bindingProperty means every navigation property that has a value.
			if (
				(null == bindingProperty || NullableObject.hasValue(bindingProperty, navigation)) &&
				entity.hasDataValue(navigation)
			)
			{
				EntitySet bindingEntitySet = entity.getEntitySet().getBinding(navigation.getName());
				EntityType bindingEntityType = bindingEntitySet.getEntityType();
				StringMap referentialConstraints = navigation.getReferentialConstraintsIncludingNavigationKeyPaths();

				StringMap partnerConstraints = StringMap.empty;
				Property partnerProperty = null;
				String partner = navigation.getPartnerPath();
				if (null != partner)
				{
					partnerProperty = bindingEntityType.getProperty(partner);
					// This cast relies on the partner path naming a property on the bound type.
					partnerConstraints = ((Property)NullableObject.getValue(partnerProperty)).getReferentialConstraintsIncludingNavigationKeyPaths();
				}

				if (navigation.isCollection())
				{
					EntityValueList bindingList = navigation.getEntityList(entity);
					int binding_count = bindingList.length();

					for (int binding_index = 0; binding_index < binding_count; binding_index++)
					{
						EntityValue binding = bindingList.get(binding_index);
						// Only references that are not deleted are bound. Other items are left in
						// the navigation value.
						if (binding.isReference() && !binding.isDeleted())
						{
							// Partner constraints put the foreign key on the bound entity. It can
							// only be set once this entity exists, so nothing happens before
							// create or update.
							if (0 != partnerConstraints.size())
							{
								if (afterCreateOrUpdate)
								{
									binding = loadBinding(binding);
									StringMap.EntryList constraintList = partnerConstraints.entries();
									int constraintCount = constraintList.length();
									for (int constraintIndex = 0; constraintIndex < constraintCount; constraintIndex++)
									{
										StringMap.Entry constraint = constraintList.get(constraintIndex);
										String dependentName = constraint.getKey();
										String principalName = constraint.getValue();
										Property dependentProperty = bindingEntityType.getProperty(dependentName);
										Property principalProperty = entityType.getProperty(principalName);
										DataValue foreignKey = entity.getDataValue(principalProperty);
										binding.setDataValue(dependentProperty, foreignKey);
									}
									updateEntity(binding);
								}
							}
							else
							{
								// This check also runs on the before pass, so an unbindable
								// navigation fails before the entity is written.
								if (null == Any_as_data_NavigationProperty.cast(navigation).getJoinSetRelations())
								{
									throw cannotBind(navigation);
								}
								if (afterCreateOrUpdate)
								{
									JoinSetRelations relations = (JoinSetRelations)NullableObject.getValue(Any_as_data_NavigationProperty.cast(navigation).getJoinSetRelations());
									binding = loadBinding(binding);
									if (afterCreate)
									{
										editRelationsThroughJoinSet(entity, binding, relations, "createBinding", false);
									}
									else
									{
										editRelationsThroughJoinSet(entity, binding, relations, "updateBinding", false);
									}
									// The cleanup of reference targets below is skipped for join
									// set bindings.
									continue;
								}
							}
							if (afterCreateOrUpdate)
							{
								// Rebuilt from the full original list on each pass. Only
								// non-references and deleted items remain, and the value is unset
								// when none are left.
								EntityValueList remainingTargets = List_filter_EntityValueList.call(bindingList, (EntityValue e) -> (!e.isReference() || e.isDeleted())).withType(navigation.getType());
								if (0 != remainingTargets.length())
								{
									entity.setDataValue(navigation, remainingTargets);
								}
								else
								{
									entity.unsetDataValue(navigation);
								}
							}
						}
					}
				}
				else
				{
					EntityValue nullableBinding = navigation.getNullableEntity(entity);
					if (null != nullableBinding)
					{
						EntityValue binding = (EntityValue)NullableObject.getValue(nullableBinding);
						if (binding.isReference() && !binding.isDeleted())
						{
							// Constraints on this side make the entity the dependent. Its foreign
							// key is copied from the bound entity before the insert or update.
							if (0 != referentialConstraints.size())
							{
								if (beforeCreateOrUpdate)
								{
									binding = loadBinding(binding);
									StringMap.EntryList constraintList = referentialConstraints.entries();
									int constraintCount = constraintList.length();
									for (int constraintIndex = 0; constraintIndex < constraintCount; constraintIndex++)
									{
										StringMap.Entry constraint = constraintList.get(constraintIndex);
										String dependentName = constraint.getKey();
										String principalName = constraint.getValue();
										Property dependentProperty = entityType.getProperty(dependentName);
										Property principalProperty = bindingEntityType.getProperty(principalName);
										DataValue foreignKey = binding.getDataValue(principalProperty);
										entity.setDataValue(dependentProperty, foreignKey);
									}
								}
							}
							else if (0 != partnerConstraints.size())
							{
								if (afterCreateOrUpdate)
								{
									binding = loadBinding(binding);
									StringMap.EntryList constraintList = partnerConstraints.entries();
									int constraintCount = constraintList.length();
									for (int constraintIndex = 0; constraintIndex < constraintCount; constraintIndex++)
									{
										StringMap.Entry constraint = constraintList.get(constraintIndex);
										String dependentName = constraint.getKey();
										String principalName = constraint.getValue();
										Property dependentProperty = bindingEntityType.getProperty(dependentName);
										Property principalProperty = entityType.getProperty(principalName);
										DataValue foreignKey = entity.getDataValue(principalProperty);
										binding.setDataValue(dependentProperty, foreignKey);
									}
									updateEntity(binding);
								}
							}
							else
							{
								if (null == Any_as_data_NavigationProperty.cast(navigation).getJoinSetRelations())
								{
									throw cannotBind(navigation);
								}
								if (afterCreateOrUpdate)
								{
									JoinSetRelations relations = (JoinSetRelations)NullableObject.getValue(Any_as_data_NavigationProperty.cast(navigation).getJoinSetRelations());
									binding = loadBinding(binding);
									if (afterCreate)
									{
										editRelationsThroughJoinSet(entity, binding, relations, "createBinding", false);
									}
									else
									{
										editRelationsThroughJoinSet(entity, binding, relations, "updateBinding", false);
									}
									return;
								}
							}
							if (afterCreateOrUpdate)
							{
								entity.unsetDataValue(navigation);
							}
						}
					}
				}
			}
		}
	}

	public void bindEntitiesAfterCreate(EntityValue entity)
	{
		bindEntitiesAfterCreate(entity, null);
	}

	public void bindEntitiesAfterCreate(EntityValue entity, Property bindingProperty)
	{
		bindEntities(entity, bindingProperty, true, false);
	}

	public void bindEntitiesAfterUpdate(EntityValue entity)
	{
		bindEntitiesAfterUpdate(entity, null);
	}

	public void bindEntitiesAfterUpdate(EntityValue entity, Property bindingProperty)
	{
		bindEntities(entity, bindingProperty, false, true);
	}

	private DataException cannotBind(Property property)
	{
		// 501 signals that binding through this navigation is not supported by its metadata.
		return DataServiceException.withStatus(501, CharBuffer.join3("Cannot bind entity to property ", property.getQualifiedName(), " because there are no applicable referential constraints.")).safe();
	}

	private DataException cannotUnbind(Property property)
	{
		return DataServiceException.withStatus(501, CharBuffer.join3("Cannot unbind entity from property ", property.getQualifiedName(), " because there are no applicable referential constraints.")).safe();
	}
}
