/*
 * Stores OData-style entities in a relational database through JDBC and maps each create, update,
 * delete, link change, media or stream upload and query to SQL that SQLStatementBuilder writes.
 * Each thread keeps its own SQLConnectionWrapper in a thread local. acquireConnection and
 * releaseConnection raise and lower a nesting level on that wrapper, so nested calls share one
 * physical connection, and only the outermost release pools or closes it. Transactions nest the
 * same way through a transaction level: beginTransaction keeps the connection acquired until
 * commit or rollback releases it. Before and after each entity write, flags decide whether
 * parents, children and bound references are handled through referential constraints or join sets.
 * Metadata must be set before any data call, and the schema is built lazily from it, then created,
 * updated or verified on demand.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.BinaryDefault;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.DebugAddress;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.InstanceLogger;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.JavaBean;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.LoggerFactory;
import com.sap.xscript.core.LongDefault;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.MutableLong;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.core.ThreadSleep;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;
import javax.sql.DataSource;

public class SQLDatabaseProvider implements DataServiceProvider
{
	/**
	 * Set only by the constructor, for SQLite URLs. When true, acquireConnection locks the
	 * exclusive mutex and releaseConnection unlocks it once per call, so the hold count follows
	 * the acquire count and threads take turns on the whole database.
	 */
	private boolean requiresExclusiveAccess = false;

	/**
	 * Reentrant, so a thread that nests acquireConnection calls locks it again without blocking
	 * itself. Each lock must be matched by one releaseConnection before another thread can
	 * proceed.
	 */
	private ReentrantMutex exclusive = new ReentrantMutex();

    
    /**
     * Per-thread list filled by injectException. checkInjectedExceptions consumes the first entry
     * whose method name matches the operation that is about to execute SQL, so a chosen error
     * fires exactly once on this thread only.
     */
    private com.sap.xscript.core.ThreadLocal injectedExceptions_ = new com.sap.xscript.core.ThreadLocal();


	/**
	 * Becomes true only in setMetadata. Until then getMetadata throws, even though _metadata
	 * already holds an empty document, so nothing below can run on the empty default.
	 */
	private boolean _hasMetadata = false;

	private CsdlDocument _metadata = new CsdlDocument();


	private boolean checkedUTC = false;

	private boolean checkingUTC = false;


	/**
	 * When true, debugConnection writes one debug line per connection event.
	 * setTraceConnections(true) also turns this on, and setDebugConnections(false) turns tracing
	 * off with it.
	 */
	private boolean _debugConnections = false;

	private boolean _traceConnections = false;


	/**
	 * When set, connect adds CIPHER=AES to H2 URLs that name no cipher and puts this key before
	 * the user password, separated by a space. It only affects connections opened after it is set.
	 */
	private String encryptionKey_;


	/**
	 * These flags default to on. createEntity, updateEntity and deleteEntity consult them unless
	 * the entity asks for no local cascade: they generate keys, bind and unbind referenced
	 * entities, create parents and children and delete children. autoExpandItems_ lets
	 * executeQuery expand results.
	 */
	private boolean autoGenerateKeys_ = true;

	private boolean autoBindEntities_ = true;

	private boolean autoUnbindEntities_ = true;

	private boolean autoCreateParents_ = true;

	private boolean autoCreateChildren_ = true;

	private boolean autoDeleteChildren_ = true;

	private boolean autoExpandItems_ = true;

	/**
	 * Combined with the entity set's own flag, these make createEntity and updateEntity read the
	 * row back after writing, so values the database fills in reach the in-memory entity and its
	 * entity tag.
	 */
	private boolean selectAfterCreate_ = true;

	private boolean selectAfterUpdate_ = true;


	private boolean enableKeyTracking_ = false;

	private boolean enableRowVersioning_ = false;

	/**
	 * When true, updateEntity computes the next entity tag itself, as the old row version plus
	 * one, and the read-back that a version column otherwise forces after create and update is
	 * skipped.
	 */
	private boolean maintainVersionColumns_ = false;

	/**
	 * When on, selectRows reads a complex property that allows flattening from one column per leaf
	 * path in the type's complex path list, instead of from a single column.
	 */
	private boolean flattenComplexProperties_ = false;

	private boolean generateForeignKeyConstraints_ = false;

	private boolean generateUniqueConstraints_ = false;

    /**
     * The default comes from the XS_STATEMENT_BATCH_SIZE environment variable; if the parse yields
     * null, 100 is used.
     */
    private int statementBatchSize_ = IntDefault.ifNull(NumberParser.parseInt(SystemEnvironment.getString("XS_STATEMENT_BATCH_SIZE")), 100);

    /**
     * Same default rule, read from XS_STATEMENT_CACHE_SIZE. A size of zero makes createEntity,
     * updateEntity and deleteEntity close each prepared statement after use instead of returning
     * it to the connection's statement cache.
     */
    private int statementCacheSize_ = IntDefault.ifNull(NumberParser.parseInt(SystemEnvironment.getString("XS_STATEMENT_CACHE_SIZE")), 100);


	/**
	 * When false, createOrUpdateSchema finds an existing schema and skips updateSchema, so new
	 * tables, columns, sequences and indexes are not applied, though verification can still run.
	 */
	private boolean canModifySchema_ = true;

	private boolean isCacheDatabase_ = false;

	private boolean isMetricProvider_ = false;

	private boolean useClientProvidedKeys_ = false;

	
	/**
	 * Holds the URL, driver class, data source, credentials, database name and file and media
	 * options. The constructor fills defaults, and connect reads the current values every time it
	 * opens a physical connection.
	 */
	private StorageOptions storageOptions_ = new StorageOptions();


	/**
	 * Read and written under the instance lock. When false, logException writes nothing, including
	 * for errors that getException builds.
	 */
	private boolean logExceptions_ = true;

	private boolean traceRequests_ = false;

	private boolean traceRollbacks_ = false;

	private boolean traceWithData_ = false;


	/**
	 * Set while createOrUpdateSchema runs its creation path. A nested call that finds it set
	 * returns at once instead of creating the schema a second time.
	 */
	private boolean creatingSchema_ = false;

	private boolean updatingSchema_ = false;

	private boolean verifyingSchema_ = false;

	/**
	 * Guards schemaExists against re-entry while it opens a connection to look up the schema.
	 * While the flag is set, a nested schemaExists call answers true without a lookup.
	 */
	private boolean checkingSchemaExists_ = false;

    /**
     * The auto-commit value that the first new physical connection reported, cached by
     * openConnection. When it is false, every new connection is switched to auto-commit. Volatile,
     * because threads read it without a lock.
     */
    private volatile Boolean defaultAutoCommit_;


	private static Logger staticLogger = LoggerFactory.getLogger("sap.xs.odata.sql");

	/**
	 * Shared by all threads. releaseConnection parks poolable connections here, and openConnection
	 * tries to take one before opening a new connection with connect.
	 */
	private SQLConnectionPool connectionPool = new SQLConnectionPool();

	/**
	 * Held around the whole insert and key read in createEntity: always on SQLite, and on H2 when
	 * the key is generated and read back after the insert.
	 */
	private ReentrantMutex mutex = new ReentrantMutex();


    /** True if we already created the database schema. */
    private boolean appliedSchema = false;

	/**
	 * Built lazily by schemaRequired under the instance lock and reused for the provider's
	 * lifetime.
	 */
	private SQLDatabaseSchema schema;

    /**
     * Caches a positive schemaExists answer. A negative answer is stored too, but it does not stop
     * the lookup, so the check repeats until the schema exists. deleteSchema clears the flag.
     */
    private boolean sharedSchemaExists = false;


	private String _serviceName = "";


	/**
	 * Called once inside createOrUpdateSchema, after the tables are created and while the
	 * schema-lock connection is this thread's connection. The constructor installs a no-op.
	 */
	private Action0 _dataLoader_;


	private Logger logger_;


	/**
	 * Consulted by generateKey for numeric keys only when the database cannot return a generated
	 * key after the insert.
	 */
	private SQLKeyGenerator keyGenerator_;

	/**
	 * Per-thread acquire and release counters, created on first use by getConnectionCounts.
	 */
	private com.sap.xscript.core.ThreadLocal connectionCounts_ = new com.sap.xscript.core.ThreadLocal();

    /**
     * Per-thread connection wrapper. acquireConnection reuses it, so nested calls on one thread
     * share one physical connection. acquireAnotherConnection swaps it out only briefly.
     */
    private com.sap.xscript.core.ThreadLocal myConnection_ = new com.sap.xscript.core.ThreadLocal();


	/**
	 * Set under the instance lock the first time logDatabaseFileOnce runs, whether or not a file
	 * was logged.
	 */
	private boolean loggedDatabaseFileOnce_ = false;


	/**
	 * A null URL makes the next constructor choose an H2 file database in the user's home
	 * directory, named after the service.
	 */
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
		// The URL is stored as given first; the branches below may overwrite it.
		options.setDatabaseURL(databaseURL);
		// For the bare value "sqlite" the local URL is cleared, so the next branch stores the
		// default H2 URL while the sqlite flag still turns on exclusive access.
		if (NullableString.hasValue(databaseURL, "sqlite"))
		{
			sqlite = true;
			databaseURL = null;
		}

		if (null == databaseURL)
		{
			options.setDatabaseURL(CharBuffer.join3("jdbc:h2:~/", serviceName, ".h2"));
		}

		else if (StringFunction.startsWith(databaseURL, "jdbc:"))
		{
			// Only JDBC URLs turn on pooling in this chain; the default H2 URL chosen above does
			// not reach it.
			options.setPoolConnections(true);
			if (StringFunction.startsWith(databaseURL, "jdbc:h2:"))
			{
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

		// Checked after the JDBC chain, because these prefixes do not start with "jdbc:" and get
		// pooling and the SQLite flag only here.
		if (null != databaseURL && (StringFunction.startsWith(databaseURL, "sqlite:") || StringFunction.startsWith(databaseURL, "Microsoft.Data.Sqlite:")))
		{
			options.setPoolConnections(true);
			sqlite = true;
		}

		// Each provider logs under its service name through a shared static logger.
		setLogger(new InstanceLogger(serviceName, staticLogger));

		// A no-op loader means get_dataLoader does not fail when a caller never sets one.
		setInitialDataLoader(() -> {});

		// Every SQLite variant recognized above ends up with serialized connection use.
		if (sqlite)
		{
			requiresExclusiveAccess = true;
		}
	}


	/**
	 * Gives the current thread a second physical connection, which createOrUpdateSchema uses to
	 * hold the schema lock beside its working connection. A fresh wrapper is placed in the thread
	 * local only while openConnection runs, and the finally block restores the original, so later
	 * acquireConnection calls on this thread still get the first wrapper. With exclusive access it
	 * returns the ordinary acquired wrapper instead.
	 */
	SQLConnectionWrapper acquireAnotherConnection()
	{
		if (requiresExclusiveAccess)
		{
			return acquireConnection();
		}
		else
		{
			SQLConnectionWrapper cw = getMyConnection();
			try
			{
				// openConnection works on getMyConnection, so the new wrapper must be installed in
				// the thread local before it is opened.
				SQLConnectionWrapper newConn = _new1(this);
				setMyConnection(newConn);
				debugConnection(newConn, "acquireAnotherConnection(open)", 1);
				openConnection();
				debugConnection(newConn, newConn.getCameFromPool() ? "acquireAnotherConnection(pooled)" : "acquireAnotherConnection(opened)", 1);
				getConnectionCounts().incrementAcquireCount();
				// Level 1 means the caller's single releaseConnection pools or closes this
				// connection.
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
	 * Returns this thread's wrapper with its acquire level raised by one. When no physical
	 * connection is attached, one is opened from the pool or through connect. Each call needs
	 * exactly one releaseConnection: going from level 0 to 1 opens, from 1 to 2 reuses, and only
	 * the release back to 0 gives the connection up.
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
		// A wrapper that lost its connection restarts at level 1, whatever stale level it still
		// carries.
		int nextLevel = cw.getAcquireLevel() + 1;
		if (!cw.isConnected())
		{
			nextLevel = 1;
			debugConnection(cw, "acquireConnection(open)", nextLevel);
			try
			{
				openConnection();
			}
			catch (RuntimeException e)
			{
				// No releaseConnection follows a failed acquire, so the exclusive lock taken above
				// must be released here or it would stay held.
				if (requiresExclusiveAccess)
				{
					exclusive.unlock();
				}
				throw e;
			}
			debugConnection(cw, cw.getCameFromPool() ? "acquireConnection(pooled)" : "acquireConnection(opened)", nextLevel);
		}
		else
		{
			debugConnection(cw, "acquireConnection(active)", nextLevel);
		}
		// Counted only after the connection is ready, so failed acquires do not count.
		getConnectionCounts().incrementAcquireCount();
		cw.setAcquireLevel(nextLevel);
		return cw;
	}


	/**
	 * Adds to an explicit select list every filtered property root and every key property that is
	 * not yet selected, because selectRows may check the filter in memory and needs the key values
	 * to identify rows. Returns whether anything was added.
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
			// Only the first path segment is selected. A filter on "Address/City" selects the
			// whole Address property.
			String propertyRoot = StringFunction.beforeFirst(propertyName, "/");
			if (!selected.has(propertyRoot))
			{
				Property property = type.getProperty(propertyRoot);
				query.select(property);
				changed = true;
			}
		}
		// Keys are always added, even when no filter is present.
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
	 * The change set is wrapped in a one-item batch, so processBatch runs it in its own
	 * transaction and commits or rolls it back.
	 */
	public void applyChanges(ChangeSet changes, HttpHeaders headers, RequestOptions options)
	{
		RequestBatch batch = new RequestBatch();
		batch.addChanges(changes);
		processBatch(batch, headers, options);
		DataServiceException error = changes.getError();
		// processBatch records a change-set failure on the change set instead of throwing, so the
		// recorded error is thrown here to give the caller an exception.
		if (null != error)
		{
			throw error;
		}
	}


	/**
	 * Makes sure a database file is known, deriving it from an H2 URL when needed. Throws when the
	 * database name is unset, or when no file is known after the derivation. Other URL kinds must
	 * come with a file set through the storage options.
	 */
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
		// Only H2 URLs can give a file name; other URLs must already have one set.
		if (null == getDatabaseFile() && null != url && StringFunction.startsWith(url, "jdbc:h2:"))
		{
			// Slices off "jdbc:h2:" (8 characters). For "jdbc:h2:~/svc.h2;X=1" fileURL becomes
			// "~/svc.h2", and the ";X=1" settings are kept when the resolved path is put back into
			// the URL.
			String suffix = StringFunction.slice(url, 8);
			String fileURL = StringFunction.beforeFirst(suffix, ";");
			if (0 != fileURL.length())
			{
				String resolvedFile = FileManager.resolveFileURL(fileURL);
				// Searching from index 2 ignores the colon after a drive letter, as in "C:/db".
				// Any later colon, as in "mem:x", leaves the URL and file unchanged.
				int colon = StringFunction.indexOfChar(resolvedFile, ':', 2);
				if (-1 == colon)
				{
					setDatabaseFile(resolvedFile);
					String resolvedURL = FileManager.fileURL(resolvedFile);
					storageOptions.setDatabaseURL(StringFunction.replaceFirst(url, fileURL, resolvedURL));
				}
			}
		}

		String dbFile = getDatabaseFile();
		if (null == dbFile)
		{
			throw getException(null, CharBuffer.join2("SQLDatabaseProvider.databaseFile is not set; url = ", url));
		}

	}


	/**
	 * Runs createTables at most once per provider, guarded by appliedSchema under the instance
	 * lock. openConnection calls it after each newly opened physical connection, and every call
	 * after the first is skipped.
	 */
	private void applySchema()
	{
		synchronized (this)
		{
			if (!appliedSchema)
			{
				SQLDatabaseSchema sqlSchema = schemaRequired();
				Ignore.valueOf_any(sqlSchema.createTables());
				appliedSchema = true;
			}
		}
	}


	/**
	 * Acquires the connection and keeps it acquired on return. Only the outermost call (level 0 to
	 * 1) starts a database transaction; inner calls just count. commit or rollback must follow on
	 * the same thread, since each releases the connection twice.
	 */
	public void beginTransaction()
	{
		SQLConnectionWrapper cw = acquireConnection();
		int newLevel = cw.getTransactionLevel() + 1;
		// Nested beginTransaction calls share the outer transaction; the database sees only one
		// begin.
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
	 * Handles navigation values that hold live references (isReference and not deleted). Before a
	 * write, a single reference whose navigation property has constraints copies the loaded
	 * target's principal values into this entity's foreign keys. After a create or update, keys
	 * held by targets are written into each target and saved, or a join-set entry is created. The
	 * handled references are then removed from the navigation value. A reference with no
	 * constraints and no join set throws 501.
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
			if (
				(null == bindingProperty || NullableObject.hasValue(bindingProperty, navigation)) &&
				entity.hasDataValue(navigation)
			)
			{
				// The navigation property's name selects the entity set that its targets belong
				// to.
				EntitySet bindingEntitySet = entity.getEntitySet().getBinding(navigation.getName());
				EntityType bindingEntityType = bindingEntitySet.getEntityType();
				StringMap referentialConstraints = navigation.getReferentialConstraintsIncludingNavigationKeyPaths();

				// Partner constraints describe foreign keys on the target that point back at this
				// entity. They stay empty when the navigation property has no partner.
				StringMap partnerConstraints = StringMap.empty;
				Property partnerProperty = null;
				String partner = navigation.getPartnerPath();
				if (null != partner)
				{
					partnerProperty = bindingEntityType.getProperty(partner);
					partnerConstraints = NullableObject.getValue(partnerProperty).getReferentialConstraintsIncludingNavigationKeyPaths();
				}

				if (navigation.isCollection())
				{
					EntityValueList bindingList = navigation.getEntityList(entity);
					int binding_count = bindingList.length();

					for (int binding_index = 0; binding_index < binding_count; binding_index++)
					{
						EntityValue binding = bindingList.get(binding_index);
						if (binding.isReference() && !binding.isDeleted())
						{
							// Targets in a collection hold the foreign key, so it can only be
							// written once this entity exists and its principal values are final,
							// hence only in the after-create or after-update pass.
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
								// With no constraints on either side, a join set is the only way
								// to record the link; without one the bind is rejected.
								if (null == Any_as_data_NavigationProperty.cast(navigation).getJoinSetRelations())
								{
									throw cannotBind(navigation);
								}
								if (afterCreateOrUpdate)
								{
									JoinSetRelations relations = NullableObject.getValue(Any_as_data_NavigationProperty.cast(navigation).getJoinSetRelations());
									binding = loadBinding(binding);
									if (afterCreate)
									{
										editRelationsThroughJoinSet(entity, binding, relations, "createBinding", false);
									}
									else
									{
										editRelationsThroughJoinSet(entity, binding, relations, "updateBinding", false);
									}
									// The join-set path goes straight to the next target and skips
									// the pruning of the navigation value below.
									continue;
								}
							}
							if (afterCreateOrUpdate)
							{
								// Keeps only the entries this method does not bind, new entities
								// and deleted references, so the handled references do not remain
								// in the navigation value.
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
						EntityValue binding = NullableObject.getValue(nullableBinding);
						if (binding.isReference() && !binding.isDeleted())
						{
							// Foreign keys on this entity must be set before the insert or update
							// so they are part of the written row; after the write there is
							// nothing left to do for them.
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
								// Same join-set fallback as for collections, including the 501
								// when none exists.
								if (null == Any_as_data_NavigationProperty.cast(navigation).getJoinSetRelations())
								{
									throw cannotBind(navigation);
								}
								if (afterCreateOrUpdate)
								{
									JoinSetRelations relations = NullableObject.getValue(Any_as_data_NavigationProperty.cast(navigation).getJoinSetRelations());
									binding = loadBinding(binding);
									if (afterCreate)
									{
										editRelationsThroughJoinSet(entity, binding, relations, "createBinding", false);
									}
									else
									{
										editRelationsThroughJoinSet(entity, binding, relations, "updateBinding", false);
									}
								}
							}
							// Once written, the single reference is dropped from the entity so
							// later steps do not see it again.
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


	/**
	 * 501 because the provider cannot do this through the default mechanism. The message is
	 * flagged safe for callers.
	 */
	private DataException cannotBind(Property property)
	{
		return DataServiceException.withStatus(501, CharBuffer.join3("Cannot bind entity to property ", property.getQualifiedName(), " because there are no applicable referential constraints.")).safe();
	}


	private DataException cannotUnbind(Property property)
	{
		return DataServiceException.withStatus(501, CharBuffer.join3("Cannot unbind entity from property ", property.getQualifiedName(), " because there are no applicable referential constraints.")).safe();
	}


    /**
     * Tries three ways in order. First, foreign keys on the source, copied from the target or set
     * to null when unlinking. Second, foreign keys on the target, found through the partner
     * navigation property. Third, a join set. The side that holds the keys is read in full with
     * selectEntity if it is only a reference, changed, and saved with updateEntity. Unlinking
     * rejects non-nullable keys with 400; if none of the three ways applies, the result is 501.
     */
    private void changeLinkUsingForeignKeys(
            EntityValue source, Property sourceToTarget, EntityValue target,
            String methodName, boolean unlinkEntitySet) {
        EntityValue initialSource = source;
        EntityValue initialTarget = target;
        EntityType sourceType = initialSource.getEntityType();
        EntityType targetType = initialTarget.getEntityType();
        StringMap sourceRelations = sourceToTarget.getReferentialConstraintsIncludingNavigationKeyPaths();
        // The source's own constraints map source dependent names to target principal names, e.g.
        // CustomerID to ID.
        if (sourceRelations.size() != 0) {
            EntityValue newValue =
                    initialSource.isReference() ? selectEntity(initialSource) : initialSource;
            StringMap.EntryList relationList = sourceRelations.entries();
            int relationCount = relationList.length();
            for (int relationIndex = 0; relationIndex < relationCount; relationIndex++) {
                StringMap.Entry relation = relationList.get(relationIndex);
                String sourceRel = relation.getKey();
                String targetRel = relation.getValue();
                Property sourceProp = sourceType.getProperty(sourceRel);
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
        // sourceRelations is reused for the partner's constraints. Without a partner it keeps the
        // empty source map, so the next check falls through to the join set.
        if (targetRelProp != null) {
            Property targetRelation = targetType.getProperty(targetRelProp);
            // Does the relevant target relation have the opposite mapping
            // among its foreign-key constraints?
            StringMap targetRelations = targetRelation.
                getReferentialConstraintsIncludingNavigationKeyPaths();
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
              // In the partner's map the keys are target-side dependents and the values are
              // source-side principals, hence the swapped lookups.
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
        // A join-set link is edited with the same method name and unlink flag, so its error
        // messages name the original operation.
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
     * Returns false only if even this simple table-existence query fails. executeForSchemaUpdate
     * takes that to mean the connection is unusable and the failure is fatal.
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
     * Lets a caller make the next operation with this method name fail with a chosen
     * DataException. The entry is removed before the error is thrown, so it fires only once per
     * injection.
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
                // matchIndex advances with i on every non-matching entry, so it always points at
                // the matching entry here.
                injections.removeAt(matchIndex);
                // Throw the matching exception as a DataException, after removing it.
                throw e;
            }
            matchIndex++;
        }
    }


    /**
     * Closes this thread's current connection without pooling it, then drains the shared pool.
     * Each acquireConnection takes a pooled connection into the wrapper, and the release with
     * pooling turned off closes it, until the pool is empty.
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
        // Each pass removes one pooled connection. Connections that other threads are using are
        // not in the pool and are left alone.
        while (!cp.isEmpty()) {
            cw = acquireConnection();
            // Never put drained connections into the pool.
            cw.setCanBePooled(false);
            releaseConnection(cw);
        }
    }


    /**
     * Decrements the transaction level, and only reaching level 0 commits on the database. The two
     * releases balance this method's own acquire and the acquire that beginTransaction left open,
     * so every commit must follow a beginTransaction on the same thread.
     */
    public void commit() {
        SQLConnectionWrapper cw = acquireConnection();
        int newLevel = cw.getTransactionLevel() - 1;
        try {
            cw.setTransactionLevel(newLevel);
            // An inner commit only counts down; its work becomes durable with the outermost
            // commit.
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
     * Opens a physical JDBC connection into cw.dbConn, trying in order: a DataSource object from
     * the options; a driver class, which is either a java.sql.Driver given user and password
     * properties or a DataSource bean configured from the URL; and finally the URL itself, through
     * DriverManager. Each branch throws if it ends up with no connection.
     */
    void connect(SQLConnectionWrapper cw) {
        StorageOptions options = getStorageOptions();
        String driverClass = options.getDriverClass();
        String databaseFile = options.getDatabaseFile();
        String databaseURL = options.getDatabaseURL();

        // Special handling for file-based H2 database URLs with a slash before a drive letter,
        // for example "jdbc:h2:file:/C:/xyz".
        String urlString = NullableString.toString(databaseURL);
        // Index 15 checks for a drive-letter colon. In "jdbc:h2:file:/C:/db" the slash is at 13,
        // 'C' at 14 and ':' at 15, so joining slice 0..13 with slice 14.. gives
        // "jdbc:h2:file:C:/db".
        if (StringFunction.startsWith(urlString, "jdbc:h2:file:/") &&
                urlString.length() >= 16 && urlString.charAt(15) == ':') {
            // Change to "jdbc:h2:file:C:/xyz":
            databaseURL = CharBuffer.join2(
                StringFunction.slice(urlString, 0, 13), StringFunction.slice(urlString, 14));
        }

        // Empty strings count as unset, so blank options do not pass empty credentials.
        String dbUsername = StringDefault.nullIfEmpty(options.getDatabaseUsername());
        String dbPassword = StringDefault.nullIfEmpty(options.getDatabasePassword());
        // Pass null for both user name and password unless at least one of them is set.
        if (dbUsername != null || dbPassword != null) {
            // A lone user name therefore goes with an empty password rather than null, because the
            // two-argument JDBC calls below take both or neither.
            dbUsername = StringDefault.emptyIfNull(dbUsername);
            dbPassword = StringDefault.emptyIfNull(dbPassword);
        }

        // Store the connection pooling properties on the connection wrapper object, for later.
        cw.setCanBePooled(options.getPoolConnections());

        String encryptionKey = getEncryptionKey();

        // The wrapper must be reset before reuse; releaseConnection clears dbConn through
        // resetConnection.
        Assert.isTrue(cw.dbConn == null, "Already connected!");
        try {

          // Enable file-system encryption, if an encryption key was set:
          if (encryptionKey != null &&
                  databaseURL != null && databaseURL.startsWith("jdbc:h2:")) {
              // Case-insensitive check, so a URL that already names a cipher keeps its own
              // setting.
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
              // The DataSource contract returns a connection or throws, but a null is still turned
              // into a logged error.
              if (cw.dbConn == null) {
                  throw getException(null,
                      "SQLDatabaseProvider.connect failed: dataSource = " + dataSource);
              }
              return;
          }

          if (driverClass != null) {
              // Loads the class by name; a missing class surfaces as a checked exception that the
              // last catch wraps.
              Class dsClass = Class.forName(driverClass);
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
                  // Parts without '=' are skipped. "serverName=h;portNumber=5432" sets two bean
                  // properties, each passed as a string.
                  for (String part : parts) {
                      int eq = part.indexOf("=");
                      if (eq != -1) {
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

          // The URL path runs only when neither a data source nor a driver class was configured.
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

          // Nothing to connect with; getException logs and builds the error, and this method
          // throws it.
          throw getException(null,
              "SQLDatabaseProvider.connect: none of dataSource/driverClass/databaseURL are set!");
        } catch (DataException ex1) {
          // A DataException already carries its context and was logged, so it passes through
          // unwrapped; other runtime errors are wrapped by getException and logged once.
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
     * For each navigation property whose foreign keys do not sit on this entity, inserts the child
     * entities that are new and not references. The partner's constraints say which child
     * properties receive the parent's values, e.g. a child's OrderID from the parent's ID. Without
     * such constraints, a join-set entry is created after each child. modifiedNavProperty limits
     * the work to one property.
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

            // Navigation properties with foreign keys on this side lead to parents, which
            // createParents handles before the insert.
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
                    // A child with no entity set is placed in the set bound to the navigation
                    // property, so createEntity knows its table.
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
                    // createEntity may cascade again, so grandchildren are created in the same
                    // way.
                    createEntity(child);
                    // Create join set binding, if one exists.
                    if (referentialConstraints.isEmpty() &&
                        Any_as_data_NavigationProperty.cast(childNav).getJoinSetRelations() != null) {

                      // Reached only when the partner has no constraints;
                      // editRelationsThroughJoinSet stores the link as a join entity.
                      JoinSetRelations joinSet = NullableObject.getValue(Any_as_data_NavigationProperty.cast(childNav).getJoinSetRelations());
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


    /**
     * Inserts one entity. Unless local cascade is off, it first creates new parents, binds and
     * unbinds references and generates client-side keys. The insert statement comes from the
     * connection's statement cache under the entity set's insert key, or under its SQL text when
     * the builder says the default key does not fit. A database-generated numeric key is read back
     * either from the insert's own result or with a follow-up identity or sequence query.
     * Afterwards the row may be re-read, children are created and a snapshot is taken.
     */
    @Override
    public void createEntity(EntityValue entity, HttpHeaders requestHeaders, RequestOptions options) {
        // Ensure that metadata was loaded:
        getMetadata().resolveEntity(entity);

        // Parents come before key generation, so the foreign keys copied from them are in place
        // when the insert is built.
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
            // Client-side keys are filled here; numeric ones may be left to the database, see
            // generateKey.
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
        // Insert keys are "+" plus the set's base-36 key, assigned in setupStatementCacheKeys, so
        // they do not collide with delete or select keys in the same cache.
        String cacheKey = entitySet.getStatementCacheKeyForInsert();
        Assert.isTrue(cacheKey.length() != 0,
                "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_entityFunctions.xs:31:5");
        SQLStatementCache myCache = cw.getMutableStatementCache();
        long start = SystemClock.microTime();
        SQLStatementWrapper ps = null;
        // A cache size of zero means each statement is closed in finally instead of being cached.
        boolean closePreparedStatement = getStatementCacheSize() == 0;

        // Serialize inserts for SQLite, and for H2 when keys are generated after insert.
        boolean needLock = schema.is_SQLite() || schema.is_H2() && getAutoGenerateKeys() && entitySet.getGeneratedKey() && schema.getCanGetKeyAfterInsert();
        if (needLock) {
            mutex.lock();
        }
        // Upsert inserts run with error logging muted on this connection; the saved setting is put
        // back in finally.
        boolean saveTemporarilyAvoidLoggingErrors = cw.getTemporarilyAvoidLoggingErrors();
        if (entity.isUpsert()) {
          cw.setTemporarilyAvoidLoggingErrors(true);
        }
        try {
            // Reset the 'new' status, even if an exception occurs when attempting to save the data.
            if (entity.isNew()) {
                entity.setNew(false);
            }
            // A database key is needed only for a numeric generated key that the client did not
            // supply, on a database that can report it after the insert.
            boolean mustGenerateKey = entitySet.getGeneratedKey() &&
                    entitySet.getGeneratedKeyIsNumber() &&
                    !entity.getUseClientGeneratedKey() && schema.getCanGetKeyAfterInsert();
            // Only Derby reads the key through a statement prepared to return it; other databases
            // use the result of executeQuery or a separate key query.
            boolean insertReturningKey = mustGenerateKey && schema.is_Derby();
            ps = myCache.getWithConnection(cacheKey, cw);
            SQLStatementBuilder sb = new SQLStatementBuilder(this);
            sb.sqlInsert(entity, ps != null);
            // Some inserts cannot share the per-set key, so their SQL text becomes the key. Two
            // differently shaped inserts for one set then each get their own cached statement.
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
            SQLStatementWrapper statement = NullableObject.getValue(ps);
            ParameterList parameters = sb.getParameters();
            int np = parameters.length();
            // JDBC parameters are 1-based, so index 1 binds parameters.get(0).
            for (int index = 1; index <= np; ++index) {
                Parameter dp = parameters.get(index - 1);
                statement.setValue(index, dp.getName(), dp.getType(), dp.getValue(), dp.getFlags());
            }
            // Check for injected exceptions after setting all parameter values,
            // and just before the insert is executed.
            checkInjectedExceptions("createEntity");
            // Without a database key the insert runs plainly, possibly tolerating a conflict.
            if (mustGenerateKey) {
                if (schema.getReturnKeyAfterInsert()) {
                  // Read the generated key from the result set returned by the insert statement.
                  SQLResultSetWrapper resultSet = insertReturningKey ? statement.executeInsertReturningKey() : statement.executeQuery();
                  if (!resultSet.next()) {
                    throw getException(null,  "Missing generated key value after insert.");
                  }
                  // Read as LONG; setGenerated narrows the value to the key property's type.
                  long key = LongValue.unwrap(resultSet.getValue(1, "generatedKey", BasicType.LONG));
                  setGenerated(key, entity);
                  resultSet.close();
                } else if (schema.getSelectKeyAfterInsert()) {
                  // The key query runs on the same connection cw, right after the insert; the
                  // identity functions it reads report values for that connection.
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
                      // H2 other than version 1 reads a sequence with "current value for seq";
                      // other databases use "seq.currval". The sequence name comes from the entity
                      // set.
                      if (schema.is_H2() && !schema.is_H2V1()) {
                        sql.append(schema.selectValue(CharBuffer.join2("current value for ", sequence)));
                      } else {
                        sql.append(schema.selectValue(CharBuffer.join2(sequence, ".currval")));
                      }
                  }
                  // The insert must run before the key query, or the query would report an older
                  // value.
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
                // A failed insert that still finds the row (loaded as the old entity) is recorded
                // as a conflict instead of an error. If no row is found, the original error is
                // thrown.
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
            // rowCount reflects only whether the optional re-read found the row; the insert itself
            // is taken to have written one. A version column forces the re-read unless versions
            // are maintained here, because the database sets the version that the entity tag is
            // built from.
            int rowCount = 1;
            if ((getSelectAfterCreate() && entitySet.getSelectAfterCreate()
                || entitySet.hasVersionColumn() && !getMaintainVersionColumns())
                && !refreshEntity(entity)) {
                rowCount = 0;
            }
            if (rowCount == 1) {
                // Success lets the finally block record the insert time; failed inserts leave the
                // metric untouched.
                entity.setUnchangedMetricOnError(false);
            } else {
                throw getException(null, CharBuffer.join2("SQL insert failed: ", entitySet.getTable()));
            }
        } finally {
            // The statement goes back to the cache even when the insert failed, so the next insert
            // into this set can reuse it.
            if (ps != null) {
                if (closePreparedStatement) {
                    ps.close();
                } else {
                    myCache.addCached(cacheKey, ps);
                }
                // A batched statement has not run yet; its time is counted when executeBatch runs
                // the batch.
                if (!ps.isBatched() && !entity.getUnchangedMetricOnError()) {
                    long time = SystemClock.microTime() - start;
                    DataMetric metric = entitySet.getMetrics().getSqlCreateEntityTime();
                    metric.add(time);
                }
            }
            if (entity.isUpsert()) {
              cw.setTemporarilyAvoidLoggingErrors(saveTemporarilyAvoidLoggingErrors);
            }
            // The connection is released before the insert mutex is unlocked.
            releaseConnection(cw);
            if (needLock) {
                mutex.unlock();
            }
        }
        // After the insert the keys are final, so references holding foreign keys to this entity
        // and new children can be written.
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

        // The snapshot marks the current values as saved; a later updateEntity writes only changes
        // made after it.
        entity.takeSnapshot();
    }


    public RuntimeException createEntityReturningError(EntityValue entity) {
      return createEntityReturningError(entity, HttpHeaders.empty, RequestOptions.none);
    }


    public RuntimeException createEntityReturningError(EntityValue entity, HttpHeaders requestHeaders) {
      return createEntityReturningError(entity, requestHeaders, RequestOptions.none);
    }


    /**
     * Acquiring first makes the nested createEntity reuse this same wrapper, so the muted-logging
     * flag covers all of its SQL. Errors are returned instead of thrown, and null means success;
     * the flag is cleared and the connection released either way.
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
     * Only registers an index definition on the entity set; no SQL runs here. The name joins the
     * property paths with underscores and adds "_index", so Name and City give "Name_City_index".
     * Throws a UsageException when metadata is absent.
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

            // Two calls with the same paths produce the same name.
            String s = CharBuffer.join2(elementList.join("_"), "_index");

            EntitySet.Index indexEntity = _new2(s, items);

            entitySet.getIndexes().add(indexEntity);
        }
    }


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
        // For each source key property, the join-set property whose constraint names it as
        // principal receives the source's value, and likewise for target keys. Keys without a
        // matching constraint are skipped. With constraints SourceID to ID and TargetID to ID, the
        // key becomes {SourceID: src.ID, TargetID: tgt.ID}.
        EntityKey t_key = new EntityKey();
        PropertyList keyPropList = relations.getEntityTypeSource().getKeyProperties();
        for (int keyPropIndex = 0, keyPropCount = keyPropList.length(); keyPropIndex < keyPropCount; ++keyPropIndex) {
            Property keyProp = keyPropList.get(keyPropIndex);
            String dependentName = null;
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
        // Headers and options are accepted for the interface and ignored; the link is written
        // through foreign keys or a join set.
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
        StreamLink mediaStream = media.getMediaStream();
        // The whole stream is read into memory as inline data, and createEntity inserts it with
        // the row. The entity tag and media type are stored only when the storage options ask for
        // them.
        try {
            media.setInCreateMedia(true);
            mediaStream.setChanged(true);
            mediaStream.setInlineData(ByteStream.fromStream(ms).readAndClose());
            mediaStream.setEntityTag(o.getStoreMediaEtag() ? generateMediaETag(media, mediaStream) : null);
            mediaStream.setMediaType(o.getStoreMediaType() ? ms.getMediaType() : null);
            createEntity(media);
        } finally {
            media.setInCreateMedia(false);
            mediaStream.setChanged(false);
            // Clearing the changed flag and inline data in finally means later updates see the
            // stream as unchanged and the bytes are not kept on the entity, even if the insert
            // fails.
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
        synchronized(this) {
            // An existing schema goes down the update path and may be verified; creation below
            // runs only when none exists yet.
            if (schemaExists()) {
                SQLDatabaseSchema sqlSchema = schemaRequired();
                StringList statements = sqlSchema.createTables();
                if (getCanModifySchema()) {
                    updateSchema(statements);
                }
                if (verify) {
                    try {
                        setVerifyingSchema(true);
                        verifySchema(sqlSchema);
                    } finally {
                        setVerifyingSchema(false);
                    }
                }
                return;
            }
            // A nested call made while creation runs on this provider returns here instead of
            // starting a second creation.
            if (getCreatingSchema()) {
                return;
            }
            // Resolves the database file first, so the trace names it and connections use the
            // resolved URL.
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
                // Tables are created on cw while schemaLock, a second connection, holds the schema
                // row from beginSchema until commitSchema. If beginSchema returns false, nothing
                // is created and the connections are just released.
                SQLConnectionWrapper cw = acquireConnection();
                SQLConnectionWrapper schemaLock = acquireAnotherConnection();
                boolean triedToCommitSchemaLock = false;
                try {
                    StringList statements = sqlSchema.createTables();
                    if (sqlSchema.beginSchema(schemaLock)) {
                        for (int sql_index = 0, sql_count = statements.length(); sql_index < sql_count; ++sql_index) {
                            String sql = statements.get(sql_index);
                            boolean saveTemporarilyAvoidLoggingErrors = cw.getTemporarilyAvoidLoggingErrors();
                            // Failures of "drop table" or "drop sequence" statements are neither
                            // logged nor fatal; any other failing statement aborts creation.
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
                                cw.setTemporarilyAvoidLoggingErrors(saveTemporarilyAvoidLoggingErrors);
                            }
                        }
                        boolean multitenancy = false;
                        // The statement list is saved before the data loader runs, so updateSchema
                        // can later compare against it.
                        saveStatements(schemaLock, sqlSchema, statements);
                        if (!multitenancy) {
                            try {
                                // The loader's writes go through the schema-lock connection, so
                                // they are part of that connection's work and commit with the
                                // schema; cw is put back afterwards.
                                setMyConnection(schemaLock);
                                Action0 dataLoader = get_dataLoader();
                                dataLoader.call();
                            } finally {
                                setMyConnection(cw);
                            }
                        }
                        // Set before commitSchema, so a failing commit is not followed by a
                        // rollback on that connection.
                        triedToCommitSchemaLock = true;
                        sqlSchema.commitSchema(schemaLock);
                        appliedSchema = true;
                    }
                } catch (RuntimeException error) {
                    // Before the commit is attempted, an open schema-lock transaction is rolled
                    // back so the half-created schema row is not kept.
                    if (!triedToCommitSchemaLock && schemaLock.getInTransaction()) {
                        schemaLock.rollback();
                    }
                    throw error;
                } finally {
                    releaseConnection(schemaLock);
                    releaseConnection(cw);
                }
            } finally {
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
        // Inserts new parent entities along navigation properties whose foreign keys sit on this
        // child, then copies each parent's principal values into the child's dependent properties
        // so the child's insert refers to them. For example, Order.CustomerID receives the new
        // Customer's ID, which the customer's insert may have generated.
        EntityType entityType = child.getEntityType();
        PropertyList np_list = entityType.getNavigationProperties();
        for (int np_index = 0, np_count = np_list.length(); np_index < np_count; ++np_index) {
            Property np = np_list.get(np_index);
            if (!(onlyProperty == null || NullableObject.hasValue(onlyProperty, np))) {
                continue;
            }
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
                if (parent.isReference() || !parent.isNew()) {
                    continue;
                }
                parent.setNew(false);
                if (parent.getEntitySet() == EntitySet.undefined) {
                    parent.inSet(parentEntitySet);
                }
                parent.setEntityID(null);
                createEntity(parent);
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
        // Does not return until createSchema succeeds. Each failure is logged, then the thread
        // sleeps 60 seconds while still holding the instance lock, so other synchronized calls on
        // this provider wait meanwhile.
        synchronized(this) {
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
        // Runs the dialect's current-local-time expression through a single-value select; no row
        // or a null value throws.
        SQLDatabaseSchema schema = schemaRequired();
        SQLConnectionWrapper cw = acquireConnection();
        SQLStatementWrapper ps = null;
        SQLResultSetWrapper rs = null;
        try {
            String sql = schema.selectValue(schema.getCurrentLDT());
            ps = cw.prepareStatement(sql);
            SQLStatementWrapper statement = NullableObject.getValue(ps);
            rs = statement.executeQuery();
            SQLResultSetWrapper resultSet = NullableObject.getValue(rs);
            GlobalDateTime ldt = null;
            if (resultSet.next()) {
                ldt = Any_as_data_GlobalDateTime.cast(resultSet.getValue(1, "currentLDT", BasicType.LOCAL_DATE_TIME));
            }
            if (ldt == null) {
                throw getException(null, CharBuffer.join2("Did not obtain currentLDT as expected: ", sql));
            }
            return ldt;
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
            SQLStatementWrapper statement = NullableObject.getValue(ps);
            rs = statement.executeQuery();
            SQLResultSetWrapper resultSet = NullableObject.getValue(rs);
            GlobalDateTime gdt = null;
            if (resultSet.next()) {
                gdt = Any_as_data_GlobalDateTime.cast(resultSet.getValue(1, "currentUTC", BasicType.GLOBAL_DATE_TIME));
            }
            if (gdt == null) {
                throw getException(null, CharBuffer.join2("Did not obtain currentUTC as expected: ", sql));
            }
            // The database value is normalized before it is returned.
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
        // Builds an id from the class names and debug addresses of the wrapper and its JDBC
        // connection, plus auto-commit and isolation. A line reads like
        // "acquireConnection(active): Wrapper@a::Conn@b (auto-commit, isolation: read committed):
        // level = 2". Returns at once when debugging is off.
        if (!getDebugConnections()) {
            return;
        }
        // DebugAddress distinguishes wrapper instances, so the lines for one connection can be
        // followed.
        String connID = CharBuffer.join2(ClassName.unqualified(cw), DebugAddress.at(cw));
        StringList autoCommitAndIsolation = new StringList();
        Connection dbConn = cw.dbConn;
        if (dbConn != null) {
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
                        // An unknown isolation value is thrown inside the inner try and caught
                        // there, so it becomes part of the text instead of escaping.
                        throw UndefinedException.withMessage("Unexpected transaction isolation: " + isolation);
                    }
                } catch (Exception isolationException) {
                    autoCommitAndIsolation.add("isolation: " + isolationException.toString());
                }
            } catch (Exception ex) {
                throw new RuntimeSQLException(ex);
            }
        }
        String showLevel = "";
        // Integer.MIN_VALUE means no level was given, and the level suffix is left out.
        if (level != Integer.MIN_VALUE) {
            showLevel = CharBuffer.join2(": level = ", IntFunction.toString(level));
        }
        String showAutoCommitAndIsolation = autoCommitAndIsolation.isEmpty() ? "" : CharBuffer.join3(" (", autoCommitAndIsolation.join(", "), ")");
        getLogger().debug(CharBuffer.join5(activity, ": ", connID, showAutoCommitAndIsolation, showLevel));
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
        // Instead of running the expand query, returns an empty list whose next link is the query
        // formatted with the caller's original select items, so a client can fetch the children
        // later. The request context must be a DataContext, or a DataServiceException is thrown.
        EntitySet entitySet = query.getRequiredEntitySet();
        EntityType entityType = entitySet.getEntityType();
        EntityValueList entityList = new EntityValueList().withItemType(entityType);
        Object context = query.getRequestContext();
        if (context instanceof DataContext) {
            DataContext dataContext = (DataContext) context;
            SelectItemList saveSelectItems = query.getSelectItems();
            // The adjusted select items are put back after formatting, so the query object stays
            // as it was.
            query.setSelectItems(query.getUnadjustedSelectItems());
            entityList.setNextLink(QueryFormatter.format(query, dataContext));
            query.setSelectItems(saveSelectItems);
            return entityList;
        }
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
        // Turns the query's select into a delete. The text after the first line beginning with
        // "from" is kept and a delete clause for the dialect is put in front, and the select's
        // parameters are bound unchanged. This needs the builder to start the from clause on a new
        // line.
        Ignore.valueOf_any(ignoredHttpHeaders);
        Ignore.valueOf_any(ignoredRequestOptions);
        SQLDatabaseSchema schema = schemaRequired();
        SQLConnectionWrapper cw = acquireConnection();
        EntitySet entitySet = query.getRequiredEntitySet();
        long start = SystemClock.microTime();
        try {
            SQLStatementBuilder sb = new SQLStatementBuilder(this);
            sb.sqlSelect(query, false);
            String sqlSelect = sb.getSqlText();
            String sqlDelete = "";
            if (sqlDelete.length() == 0) {
                // For "select ...\nfrom Orders t\nwhere t.ID = ?" this yields "Orders t\nwhere
                // t.ID = ?".
                String afterFrom = StringFunction.afterFirst(sqlSelect, "\nfrom ");
                // The "delete from T from ..." form lets the where clause keep using the alias.
                if (schema.is_ASE() || schema.is_SQL_Server()) {
                    sqlDelete = CharBuffer.join4("delete from ", entitySet.getTable(), " from ", afterFrom);
                } else if (schema.is_SQLite()) {
                    // SQLite does not accept a table alias in delete statements, so strip it.
                    StringList afterFromTokens = SimpleSQLParser.tokensWithoutSpaces(afterFrom);
                    if (afterFromTokens.length() >= 2) {
                        // The token after the table is taken as the alias. Every occurrence of it
                        // is dropped, along with a following ".", so [Orders, t, where, t, ., ID,
                        // =, ?] becomes [Orders, where, ID, =, ?].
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
                SQLStatementWrapper statement = NullableObject.getValue(ps);
                ParameterList parameters = sb.getParameters();
                for (int i = 1, n = parameters.length(); i <= n; ++i) {
                    Parameter dp = parameters.get(i-1);
                    statement.setValue(i, dp.getName(), dp.getType(), dp.getValue(), dp.getFlags());
                }
                // Metrics and release happen in finally even when the delete fails.
                checkInjectedExceptions("deleteByQuery");
                Ignore.valueOf_int(statement.executeDelete());
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        } finally {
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
        // Applies each navigation property's on-delete action before the parent is deleted: 0
        // ignores it, 1 deletes each child, 2 refuses with 409 when any child exists, 3 sets the
        // partner foreign keys to their defaults and 4 sets them to null, saving each child.
        // Children are loaded with expandItem first.
        EntityType entityType = parent.getEntityType();
        PropertyList np_list = entityType.getNavigationProperties();
        for (int np_index = 0, np_count = np_list.length(); np_index < np_count; ++np_index) {
            Property np = np_list.get(np_index);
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
            StringMap partnerConstraints = StringMap.empty;
            String partner = childNavigation.getPartnerPath();
            if (partner != null) {
                Property partnerProperty = childEntityType.getProperty(partner);
                partnerConstraints = partnerProperty.getReferentialConstraintsIncludingNavigationKeyPaths();
            }
            // Expanding fills the navigation value with the children that exist in the database,
            // whatever the entity held before.
            ExpandItem toExpand = ExpandItem.of(childNavigation);
            if (onDeleteAction == 2) {
                // Two children are enough to tell "a related entity" from "multiple related entities".
                toExpand.setQuery(new DataQuery().top(2));
            }
            expandItem(parent, toExpand);
            EntityValueList childList = childNavigation.getEntityList(parent);
            for (int child_index = 0, child_count = childList.length(); child_index < child_count; ++child_index) {
                EntityValue child = childList.get(child_index);
                // Any other action value throws UndefinedException.
                switch (onDeleteAction) {
                case 1:
                    deleteEntity(child);
                    break;
                case 2:
                {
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


    /**
     * Deletes one row by key with a cached delete statement. With a version column, zero deleted
     * rows means the version did not match or the row is gone: allowed conflicts mark the entity
     * and count as success; otherwise the row is re-read and a differing tag gives 412. Any other
     * count other than 1 throws when the set checks deletes.
     */
    @Override
    public void deleteEntity(EntityValue entity, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        getMetadata().resolveEntity(entity);

        // Children are handled first, so a refusal (action 2) throws before the parent row is
        // touched.
        if (!entity.getNoLocalCascade()) {
            if (this.getAutoDeleteChildren()) {
                deleteChildren(entity);
            }
        }

        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);

        SQLConnectionWrapper cw = acquireConnection();

        EntitySet entitySet = entity.getEntitySet();
        // Delete keys are "-" plus the set's base-36 key, from setupStatementCacheKeys.
        String cacheKey = entitySet.getStatementCacheKeyForDelete();
        Assert.isTrue(cacheKey.length() != 0,
                "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_entityFunctions.xs:440:5");
        SQLStatementCache myCache = cw.getMutableStatementCache();

        long t1 = SystemClock.microTime();
        SQLStatementWrapper ps = null;
        // A cache size of zero closes the statement after use.
        boolean closeps = this.getStatementCacheSize() == 0;
        try {
            ps = myCache.getWithConnection(cacheKey, cw);

            SQLStatementBuilder sb = new SQLStatementBuilder(this);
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

            SQLStatementWrapper statement = NullableObject.getValue(ps);
            ParameterList parameters = sb.getParameters();
            int np = parameters.length();
            for (int index = 1; index <= np; ++index) {
                Parameter dp = parameters.get(index - 1);
                statement.setValue(index, dp.getName(), dp.getType(), dp.getValue(), dp.getFlags());
            }

            checkInjectedExceptions("deleteEntity");
            int rowCount = statement.executeDelete();
            // A failed version check leaves zero rows, so the stored tag is compared to tell a
            // mismatch from a missing row.
            if (rowCount == 0 && entitySet.hasVersionColumn()) {
                if (entity.getAllowConflicts()) {
                    entity.setConflict(true);
                    rowCount = 1;
                } else {
                    EntityValue existing = executeQuery(new DataQuery().load(entity)).getOptionalEntity();
                    if (existing != null) {
                        if (NullableString.notEqual(existing.getEntityTag(), entity.getEntityTag())) {
                            throw DataServiceException
                                .withStatus(412, CharBuffer.join2("Delete failed due to ", entity.getEntityTag() == null ? "missing ETag." : "ETag mismatch.")).safe();
                        }
                    }
                }
            }
            // A row that is already gone passes here unless the entity set checks deletes.
            if (rowCount != 1 && entitySet.getCheckDeletes()) {
                throw getException(null, CharBuffer.join2("SQL delete failed: ", entitySet.getTable()));
            }
        } finally {
            if (ps != null) {
                if (closeps) {
                    ps.close();
                } else {
                    myCache.addCached(cacheKey, ps);
                }
                // Batched statements are timed when the batch runs.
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
        // Same pattern as createEntityReturningError: the pre-acquired wrapper mutes logging for
        // the nested delete, and an error is returned instead of thrown.
        SQLConnectionWrapper cw = acquireConnection();
        try {
            cw.setTemporarilyAvoidLoggingErrors(true);

            deleteEntity(entity, httpHeaders, requestOptions);
            return null;
        } catch (RuntimeException e) {
            return e;
        } finally {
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

        deleteLinkUsingForeignKeys(from, property, to);
    }


    public void deleteLinkUsingForeignKeys(EntityValue source, Property sourceProperty, EntityValue target) {
        changeLinkUsingForeignKeys(source, sourceProperty, target, "deleteLink", true);
    }


    public void deleteSchema() {
        // Removes the whole database file, not just the tables, after closing this thread's
        // connection and draining the pool. Does nothing when no schema exists.
        synchronized (this) {
            if (!schemaExists()) {
                return;
            }

            closeConnection();

            applyDefaultStorageOptions();

            String dbFile = NullableString.getValue(getDatabaseFile());
            Ignore.valueOf_string(dbFile);
            if (this.getTraceRequests()) {
                trace(CharBuffer.join2("deleting database: ", dbFile));
            }
            // Only the schema-exists cache is reset afterwards.
            FileManager.deleteFile(dbFile);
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

        // Only the media property is selected by key. A missing row gives ByteStream.none, while a
        // row with no bytes gives an empty stream.
        EntityKey entityKey = entity.getEntityKey();
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();
        StreamProperty mediaProperty = entityType.getMediaProperty();

        DataQuery query = new DataQuery().select(mediaProperty).from(entitySet).withKey(entityKey);
        EntityValue queriedEntity = executeQuery(query).getOptionalEntity();
        if (queriedEntity != null) {
            StreamLink resultLink = queriedEntity.getStreamLink(mediaProperty);
            // A null column becomes an empty array, so an existing row always produces a stream.
            byte[] contentBytes = BinaryDefault.emptyIfNull(resultLink.getInlineData());
            ByteStream content = ByteStream.fromBinary(contentBytes);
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
        // Named streams are loaded by expanding the stream property on a keyed query.
        DataQuery query = new DataQuery().expand(mediaProperty).from(entitySet).withKey(entityKey);
        EntityValue queriedEntity = executeQuery(query).getOptionalEntity();
        if (queriedEntity != null) {
            StreamLink resultLink = queriedEntity.getStreamLink(mediaProperty);
            // Unlike downloadMedia, a stream with no stored bytes yields ByteStream.none.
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


    /**
     * Creates or removes the join entity linking source and target, according to whether each
     * direction is a collection. A target without a key stands for all current targets: for a
     * collection each one is unlinked through changeLinkUsingForeignKeys, otherwise the first is
     * used. Removal refuses with 400 where a non-nullable side would lose its link. Creation first
     * deletes the entries that a single-valued side would otherwise hold twice, then inserts the
     * join entity and writes both foreign keys.
     */
    private void editRelationsThroughJoinSet(EntityValue source, EntityValue target, JoinSetRelations relations, String method, boolean isDelete) {
        EntityValue currentSource = source;
        EntityValue currentTarget = target;
        // A keyless target comes from a request that names only the navigation property, not a
        // target.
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

        // The key combines both ends' key values, so a join entity can be looked up by key
        // directly.
        EntityKey joinValueCompositeKey = createJoinValueCompositeKey(currentSource, currentTarget, relations);

        // null when no join entry links this pair yet.
        EntityValue joinValue = getJoinValueOfSourceAndTarget(joinValueCompositeKey, relations);

        // Both directions single-valued. Creating a link removes any existing entries of either
        // end before the new pair is linked.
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
                // An existing entry for this exact pair means the link is already there and
                // nothing changes.
                if (joinValue == null) {
                    EntityValueList joinValuesOfSource = getJoinValuesOfSourceValue(currentSource, relations);
                    for (int i = 0; i < joinValuesOfSource.length(); i++) {
                        handleDeleteJoinValue(joinValuesOfSource.get(i));
                    }

                    EntityValueList joinValuesOfTarget = getJoinValuesOfTargetValue(currentTarget, relations);
                    for (int targetIndex = 0; targetIndex < joinValuesOfTarget.length(); targetIndex++) {
                        handleDeleteJoinValue(joinValuesOfTarget.get(targetIndex));
                    }

                    joinValue = EntityValue.ofType(relations.getEntityTypeJoinSet()).withKey(joinValueCompositeKey);
                    createEntity(NullableObject.getValue(joinValue));
                    // If writing either foreign key fails, the new join entity is deleted again so
                    // no half-linked row remains, and the error is rethrown.
                    try {
                        changeLinkUsingForeignKeys(NullableObject.getValue(joinValue), relations.getPropertyJoinSetToSource(), currentSource, "updateLink", false);
                        changeLinkUsingForeignKeys(NullableObject.getValue(joinValue), relations.getPropertyJoinSetToTarget(), currentTarget, "updateLink", false);
                    } catch (RuntimeException ex) {
                        deleteEntity(NullableObject.getValue(joinValue));
                        throw ex;
                    }
                }
            }
        } else if (relations.getPropertySourceToTarget().isCollection() && !relations.getPropertyTargetToSource().isCollection()) {
            // one-to-many
            if (isDelete) {
                if (joinValue != null) {
                    EntityValueList joinValuesOfSource = getJoinValuesOfSourceValue(currentSource, relations);
                    // A length of 1 means this entry is the source's last link, which a
                    // non-nullable collection cannot lose.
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
                // The target side is single-valued, so only the target's old entries are removed
                // before linking.
                if (joinValue == null) {
                    EntityValueList joinValuesOfTarget = getJoinValuesOfTargetValue(currentTarget, relations);
                    for (int targetIndex = 0; targetIndex < joinValuesOfTarget.length(); targetIndex++) {
                        handleDeleteJoinValue(joinValuesOfTarget.get(targetIndex));
                    }

                    joinValue = EntityValue.ofType(relations.getEntityTypeJoinSet()).withKey(joinValueCompositeKey);
                    createEntity(NullableObject.getValue(joinValue));
                    try {
                        changeLinkUsingForeignKeys(NullableObject.getValue(joinValue), relations.getPropertyJoinSetToSource(), currentSource, "updateLink", false);
                        changeLinkUsingForeignKeys(NullableObject.getValue(joinValue), relations.getPropertyJoinSetToTarget(), currentTarget, "updateLink", false);
                    } catch (RuntimeException ex) {
                        deleteEntity(NullableObject.getValue(joinValue));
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
                // The source side is single-valued, so only the source's old entries are removed.
                if (joinValue == null) {
                    joinValue = EntityValue.ofType(relations.getEntityTypeJoinSet()).withKey(joinValueCompositeKey);

                    EntityValueList joinValuesOfSource = getJoinValuesOfSourceValue(currentSource, relations);
                    for (int sourceIndex = 0; sourceIndex < joinValuesOfSource.length(); sourceIndex++) {
                        handleDeleteJoinValue(joinValuesOfSource.get(sourceIndex));
                    }

                    createEntity(NullableObject.getValue(joinValue));
                    try {
                        changeLinkUsingForeignKeys(NullableObject.getValue(joinValue), relations.getPropertyJoinSetToSource(), currentSource, "updateLink", false);
                        changeLinkUsingForeignKeys(NullableObject.getValue(joinValue), relations.getPropertyJoinSetToTarget(), currentTarget, "updateLink", false);
                    } catch (RuntimeException ex) {
                        deleteEntity(NullableObject.getValue(joinValue));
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
                // Many-to-many links coexist, so nothing is removed before the new entry is
                // inserted.
                if (joinValue == null) {
                    joinValue = EntityValue.ofType(relations.getEntityTypeJoinSet()).withKey(joinValueCompositeKey);

                    createEntity(NullableObject.getValue(joinValue));
                    try {
                        changeLinkUsingForeignKeys(NullableObject.getValue(joinValue), relations.getPropertyJoinSetToSource(), currentSource, "updateLink", false);
                        changeLinkUsingForeignKeys(NullableObject.getValue(joinValue), relations.getPropertyJoinSetToTarget(), currentTarget, "updateLink", false);
                    } catch (RuntimeException ex) {
                        deleteEntity(NullableObject.getValue(joinValue));
                        throw ex;
                    }
                }
            }
        }
    }


    /**
     * Linear search over the sets that have tables; throws a logged error when no set maps to the
     * table.
     */
    private EntitySet entitySetForTable(String table) {
        CsdlDocument metadata = getMetadata();
        EntitySetList entitySets = metadata.getDatabaseTables().values();
        int c = entitySets.length();
        for (int i = 0; i < c; i++) {
            EntitySet entitySet = entitySets.get(i);
            if (NullableString.hasValue(entitySet.getTable(), table)) {
                return entitySet;
            }
        }

        throw getException(null, CharBuffer.join3("Missing entity set for table: ", table, "!"));
    }


    /**
     * Runs and closes the statement batch collected on this thread's connection, if there is one.
     * The batch is detached from the wrapper before it executes, so a failure does not leave it
     * there to run again. Its run time goes to the batch timer rather than to per-set metrics.
     */
    public void executeBatch() {
        SQLConnectionWrapper cw = acquireConnection();
        try {
            SQLStatementWrapper batch = cw.getStatementBatch();
            if (batch != null) {
                int count = cw.getStatementBatchCount();
                MutableLong timer = cw.getStatementBatchTimer();
                // Clearing the count with the batch means the next batched write starts a new
                // batch.
                cw.setStatementBatch(null);
                cw.setStatementBatchCount(0);
                try {
                    if (this.getTraceRequests()) {
                        trace(CharBuffer.join3(CharBuffer.join2("executing statement batch (count = ", IntFunction.toString(count)), "): ", batch.getSql()));
                    }
                    long t1 = SystemClock.microTime();
                    Assert.isTrue(batch.isBatched(),
                            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_entityFunctions.xs:659:17");
                    Ignore.valueOf_int(batch.execute());
                    Assert.isFalse(batch.isBatched(),
                            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_entityFunctions.xs:661:17");
                    long t2 = SystemClock.microTime();
                    // Adds this run's microseconds to the running total of the wrapper's timer.
                    timer.setValue(timer.getValue() + (t2 - t1));
                } finally {
                    batch.close();
                }
            }
        } finally {
            releaseConnection(cw);
        }
    }


    /**
     * A failed schema statement is fatal only if the connection also fails a simple table check.
     * Otherwise the error is logged and the update goes on with the old definition.
     */
    private void executeForSchemaUpdate(SQLDatabaseSchema schema, SQLConnectionWrapper cw, String action, String statement) {
        try {
            cw.executeStatement(statement);
        } catch (RuntimeException error) {
            // A still-valid connection means the previous schema definition remains usable.
            boolean isRecoverable = checkIfConnectionValid(schema, cw);
            String failedMessage = CharBuffer.join6("Failed ", action, " during schema update", isRecoverable ? " (recoverable - staying with previous definition)" : "", ": ", statement);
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


    /**
     * Calls the stored procedure named by the method's local name (see storedProcedure), binding
     * the parameters in order as JDBC parameters. A method with a return type reads column 1 of
     * the first row, otherwise null is returned.
     */
    @Override
    public DataValue executeMethod(DataMethod method, ParameterList parameters, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);
        schemaRequired();
        String name = method.getLocalName();
        CharBuffer sql = new CharBuffer();
        // Builds JDBC call escape syntax: two parameters give "{call name(?, ?)}", none give
        // "{call name()}".
        sql.append("{call ");
        sql.append(name);
        sql.add('(');
        int np = parameters.length();
        for (int index = 0; index < np; ++index) {
            if (index != 0) {
                sql.append(", ");
            }
            sql.add('?');
        }
        sql.append(")}");
        DataType returnType = method.getReturnType();
        SQLConnectionWrapper cw = acquireConnection();
        SQLStatementWrapper ps = null;
        SQLResultSetWrapper rs = null;
        long start = SystemClock.microTime();
        try {
            ps = cw.prepareCall(sql.toString());
            SQLStatementWrapper statement = NullableObject.getValue(ps);
            // JDBC parameter indexes are 1-based, so index 1 binds parameters.get(0).
            // Actual parameters may carry only a value, whose type is then the one bound.
            for (int index = 1; index <= np; ++index) {
                Parameter dp = parameters.get(index - 1);
                DataValue value = dp.getValue();
                DataType type = value != null ? value.getDataType() : dp.getType();
                statement.setValue(index, dp.getName(), type, value);
            }
            checkInjectedExceptions("executeMethod");
            DataValue result = null;
            // DataType.unknown, the default that storedProcedure sets, means no result set is
            // read.
            if (returnType == DataType.unknown) {
                Ignore.valueOf_int(statement.execute());
            } else {
                rs = statement.executeQuery();
                SQLResultSetWrapper resultSet = NullableObject.getValue(rs);
                if (resultSet.next()) {
                    result = resultSet.getValue(1, name, NullableObject.getValue(returnType));
                }
            }
            return result;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            releaseConnection(cw);
            // The time is recorded in finally, so failed calls are measured too.
            DataMetric metric = method.getMetrics().getSqlExecuteMethodTime();
            metric.add(SystemClock.microTime() - start);
        }
    }


    public QueryResult executeQuery(DataQuery query) {
        return executeQuery(query, HttpHeaders.empty, RequestOptions.none);
    }


    public QueryResult executeQuery(DataQuery query, HttpHeaders httpHeaders) {
        return executeQuery(query, httpHeaders, RequestOptions.none);
    }


    /**
     * Runs a method call through executeMethod and a property path through findWithPath. Any other
     * query selects rows of its entity set with SQL from SQLStatementBuilder.sqlSelect, whose
     * values are bound as parameters. What the SQL could not do (part of the filter, skip, top)
     * is done in memory. Counts, paging and expand items are applied to the rows read.
     */
    @Override
    public QueryResult executeQuery(DataQuery query, HttpHeaders httpHeaders, RequestOptions requestOptions) {
        // Method calls and property paths are dispatched before any select work, with headers and
        // options passed on to executeMethod.
        DataMethodCall methodCall = query.getMethodCall();
        if (methodCall != null) {
            DataMethodCall call = NullableObject.getValue(methodCall);
            DataValue methodResult = executeMethod(call.getMethod(), call.getParameters(), httpHeaders, requestOptions);
            return new QueryResult(query, methodResult);
        }
        // findWithPath runs its own queries, which come back through this method without a path.
        if (query.getPropertyPath() != null) {
            return findWithPath(query);
        }
        Ignore.valueOf_any(httpHeaders);
        Ignore.valueOf_any(requestOptions);
        EntitySet entitySet = query.getRequiredEntitySet();
        EntityType entityType = entitySet.getEntityType();
        SelectItemList selectItems = query.getSelectItems();
        // Explicit select items must include what the filter and the keys need, as the filter may
        // be evaluated in memory on the rows read.
        if (selectItems != null && !selectItems.isEmpty()) {
            Ignore.valueOf_boolean(addFilteredToSelected(query, entityType));
        }
        // Paging applies only to reads without a key; a keyed read returns at most one entity.
        boolean paging = query.getPageSize() != null && query.getEntityKey() == null;
        if (paging) {
            prepareForPaging(query);
        }
        long start = SystemClock.microTime();
        EntityValueList rows;
        try {
            if (query.getCountOnly() || query.getCountInline()) {
                // Counts ignore skip and top, so all matching rows are read for them.
                Integer skipCount = query.getSkipCount();
                Integer topCount = query.getTopCount();
                query.setSkipCount(null);
                query.setTopCount(null);
                EntityValueList all;
                try {
                    all = selectRows(query, entityType);
                } finally {
                    query.setSkipCount(skipCount);
                    query.setTopCount(topCount);
                }
                // The total comes from the rows read, so counting costs a full read of the
                // matches.
                long total = all.length();
                if (query.getCountOnly()) {
                    return new QueryResult(query, LongValue.of(total));
                }
                // Skip and top are applied in memory to the full list. For 25 rows with skip 10
                // and top 5, rows 10 to 14 are kept and the total stays 25.
                rows = applySkipAndTop(all, IntDefault.zeroIfNull(skipCount), IntDefault.zeroIfNull(topCount));
                rows.setTotalCount(total);
                propagateTotalCount(query, total);
            } else {
                rows = selectRows(query, entityType);
            }
        } finally {
            long time = SystemClock.microTime() - start;
            entitySet.getMetrics().getSqlExecuteQueryTime().add(time);
        }
        // Paging trims to the page size and marks whether a next link is needed.
        EntityValueList result = rows;
        if (paging) {
            result = rows.applyPageSize(query);
        }
        // Expansion runs on the trimmed page, so only returned rows are expanded.
        if (getAutoExpandItems()) {
            expandItems(query, result);
        }
        if (paging) {
            // The next link carries the select and expand items as the caller gave them.
            if (query.hasAdjustedItems()) {
                query.setSelectItems(query.getUnadjustedSelectItems());
                query.setExpandItems(query.getUnadjustedExpandItems());
            }
            // The next link is built from the last row of the page and the sort items.
            prepareNextLink(query, result);
        }
        return new QueryResult(query, result);
    }


    /**
     * Keeps the rows after the first skip rows, at most top of them (0 means no limit).
     */
    private static EntityValueList applySkipAndTop(EntityValueList rows, int skip, int top) {
        int count = rows.length();
        // Clamped at both ends: 3 rows with skip 5 give first = last = 3, an empty result; top 0
        // keeps everything after the skip.
        int first = IntMath.min(skip, count);
        int last = top == 0 ? count : IntMath.min(count, first + top);
        // The input list is returned unchanged when nothing is cut.
        if (first == 0 && last == count) {
            return rows;
        }
        EntityValueList result = new EntityValueList().withType(rows.getDataType());
        result.addAll(rows.slice(first, last));
        return result;
    }


    /**
     * Reads the rows of the query's select statement into entities. The columns are read in the
     * order in which SQLStatementBuilder.sqlSelect writes them.
     */
    private EntityValueList selectRows(DataQuery query, EntityType entityType) {
        SQLDatabaseSchema schema = schemaRequired();
        StorageOptions options = getStorageOptions();
        EntitySet entitySet = query.getRequiredEntitySet();
        EntityValueList result = new EntityValueList().withItemType(entityType);
        SQLConnectionWrapper cw = acquireConnection();
        SQLStatementWrapper ps = null;
        SQLResultSetWrapper rs = null;
        try {
            SQLStatementBuilder sb = new SQLStatementBuilder(this);
            sb.sqlSelect(query, false);
            // True when the SQL expressed the whole filter, so rows need no in-memory check.
            boolean sqlOnly = sb.getSqlOnly();
            ps = cw.prepareStatement(sb.getSqlText());
            SQLStatementWrapper statement = NullableObject.getValue(ps);
            ParameterList parameters = sb.getParameters();
            for (int index = 1, n = parameters.length(); index <= n; ++index) {
                Parameter dp = parameters.get(index - 1);
                statement.setValue(index, dp.getName(), dp.getType(), dp.getValue(), dp.getFlags());
            }
            checkInjectedExceptions("executeQuery");
            rs = statement.executeQuery();
            SQLResultSetWrapper resultSet = NullableObject.getValue(rs);
            // Delta queries put the isDeleted and lastModified columns first; lastModified is read
            // only to advance the column counter.
            boolean deltaResponse = query.getDeltaTime() != null;
            boolean isDistinct = query.getDistinctItems();
            SelectItemList selectItems = NullableObject.getValue(query.getSelectItems());
            QueryFilter filter = query.filterAndMatchKey();
            while (resultSet.next()) {
                // The column counter must advance exactly as the builder laid out the select,
                // since every read below is by position.
                int column = 1;
                EntityValue entity = EntityValue.ofType(entityType).inSet(entitySet);
                entity.setNew(false);
                if (deltaResponse) {
                    entity.setDeleted(BooleanValue.unwrap(resultSet.getValue(column++, "isDeleted", BasicType.BOOLEAN)));
                    Ignore.valueOf_any(resultSet.getValue(column++, "lastModified", BasicType.GLOBAL_DATE_TIME));
                }
                // System columns come before the selected properties, in this fixed order.
                if (entitySet.hasOfflineKey()) {
                    entity.setSystemKey(LongValue.unwrap(resultSet.getValue(column++, "offlineKey", BasicType.LONG)));
                }
                if (entitySet.hasOfflineState()) {
                    DataValue state = resultSet.getValue(column++, "offlineState", BasicType.SHORT);
                    entity.setOfflineState(state == null ? 0 : ShortValue.unwrap(state));
                }
                // Internal data comes from a string column and a clob column; the string wins when
                // both hold a value.
                if (options.getStoreInternalData()) {
                    DataValue json1 = resultSet.getValue(column++, "internalData", BasicType.STRING);
                    DataValue json2 = resultSet.getValue(column++, "internalClob", BasicType.STRING);
                    DataValue json = json1 != null ? json1 : json2;
                    if (json != null) {
                        entity.setInternalData(JsonElement.parseObject(StringValue.unwrap(json)));
                    }
                }
                int itemCount = selectItems.length();
                for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                    SelectItem item = selectItems.get(itemIndex);
                    // Non-inline streams and navigation properties have no column in the select,
                    // and neither do streams stored separately, so they must not move the counter.
                    if (item.isStream() && !item.isInline()) {
                        continue;
                    }
                    Property property = NullableObject.getValue(item.toProperty());
                    if (property.isNavigation() || property.isStream() && entitySet.getStreamsAreSeparate()) {
                        continue;
                    }
                    DataType type = property.getType();
                    // A flattened complex property spans one column per leaf path, read in the
                    // order of the type's complex path list.
                    if (type.isComplex() && getFlattenComplexProperties() && property.getAllowsFlattening()) {
                        ColumnPaths columnPaths = entityType.getComplexPathsList().get(property.getId());
                        int columnPathCount = columnPaths.length();
                        for (int columnPathIndex = 0; columnPathIndex < columnPathCount; columnPathIndex++) {
                            ColumnPath columnPath = columnPaths.get(columnPathIndex);
                            resultSet.setLoadingProperty(columnPath.getLeafProperty());
                            columnPath.setDataValue(entity, resultSet.getValue(column++, columnPath.getName(), columnPath.getType()));
                        }
                    } else {
                        resultSet.setLoadingProperty(property);
                        entity.setDataValue(property, resultSet.getValue(column++, property.getName(), type));
                    }
                }
                // Distinct queries leave the ETag and row-version columns out of the select, so
                // they are not read.
                if (entitySet.hasBackendETag() && !isDistinct) {
                    DataValue tag = resultSet.getValue(column++, "backendETag", BasicType.STRING);
                    entity.setBackendETag(tag == null ? null : StringValue.unwrap(tag));
                }
                if (entitySet.hasVersionColumn() && !isDistinct) {
                    DataValue version = resultSet.getValue(column++, "rowVersion", BasicType.LONG);
                    if (version != null) {
                        entity.setEntityTag(formatEntityTag(LongValue.unwrap(version)));
                    }
                }
                // A filter that SQL could not express in full is checked on the row.
                if (!sqlOnly && !QueryInternal.matchFilter(filter, entity)) {
                    continue;
                }
                // The snapshot is taken only for rows that pass the filter and makes each returned
                // entity start unchanged.
                entity.takeSnapshot();
                result.add(entity);
            }
            // Skip and top that SQL did not apply are applied here.
            int skip = sb.getSqlSkip() ? 0 : IntDefault.zeroIfNull(query.getSkipCount());
            // Only the parts SQL did not apply are cut here; if SQL applied top but not skip, top
            // is 0 and only skip trims.
            int top = sb.getSqlTop() ? 0 : IntDefault.zeroIfNull(query.getTopCount());
            return applySkipAndTop(result, skip, top);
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
   * Fills one navigation property by querying the bound entity set. If the property itself has
   * constraints, this entity holds the foreign keys and the target's principal properties are
   * filtered by them. Otherwise the partner's constraints mean the target holds them, and its
   * dependent properties are filtered by this entity's principal values. A null key value yields
   * an empty list or null without querying. The expand query object is restored after use, because
   * expandItems reuses one item for every entity.
   */
  public void expandItem(EntityValue entity, ExpandItem item)
  {
    // Local entities with a system key are skipped.
    if (entity.isLocal() && entity.getSystemKey() > 0)
      return;
    EntitySet entitySet = entity.getEntitySet();
    EntityType entityType = entitySet.getEntityType();
    Property property = item.toProperty();
    if (property != null)
    {
      if (property.getType().isStream()) return;
      EntitySet boundToEntitySet = entitySet.getBinding(property.getName());
      EntityType boundToEntityType = boundToEntitySet.getEntityType();
      DataQuery expandQuery = Default_new_DataQuery.ifNull(item.getQuery());
      // deferred expand flag
      boolean deferExpand = (expandQuery.getSystemFlags() & 0x400) != 0;
      // The item's query is bound to the target set; its filter grows with one equality per
      // constraint below.
      expandQuery.from(boundToEntitySet);

      StringMap referentialConstraints = property.getReferentialConstraintsIncludingNavigationKeyPaths();
      if (referentialConstraints.size() != 0)
      {
        QueryFilter savedFilter = expandQuery.getQueryFilter();
        {
          StringMap.EntryList dependent_principal_list = referentialConstraints.entries();
          int dependent_principal_count = dependent_principal_list.length();
          for (int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index += 1)
          {
            StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index);
            String dependent = dependent_principal.getKey();
            String principal = dependent_principal.getValue();
            Property dependentProperty = entityType.getProperty(dependent);
            Property principalProperty = boundToEntityType.getProperty(principal);

            DataValue foreignKey = entity.getDataValue(dependentProperty);
            // A missing foreign key means no related entity. The filter is restored first, because
            // earlier passes of this loop may have added conditions.
            if (foreignKey == null)
            {
              if (property.isCollection())
                property.setEntityList(entity, new EntityValueList().withType(property.getType()));
              else
                property.setNullableEntity(entity, null);
              expandQuery.setQueryFilter(savedFilter);
              return;
            }
            // Each constraint adds one condition, so a two-column key yields two equalities.
            Ignore.valueOf_any(expandQuery.where(principalProperty.equal(foreignKey)));
          }
        }

        // Paging and executeQuery may adjust these items, so they are saved and put back after the
        // query.
        SelectItemList savedSelectItems = expandQuery.getSelectItems();
        ExpandItemList savedExpandItems = expandQuery.getExpandItems();
        SortItemList savedSortItems = expandQuery.getSortItems();

        if (property.isCollection() && expandQuery.getPageSize() != null)
        {
          prepareForPaging(expandQuery);
        }

        // A deferred expand returns a list with only a next link instead of running the query.
        QueryResult result = deferExpand
            ? DataInternal.queryResult(expandQuery, deferredExpand(expandQuery))
            : DataInternal.queryResult(expandQuery, executeQuery(expandQuery));
        if (property.isCollection())
        {
          EntityValueList resultList = result.getEntityList();
          if (expandQuery.getPageSize() != null)
          {
            expandQuery.setSelectItems(expandQuery.getUnadjustedSelectItems());
            expandQuery.setExpandItems(expandQuery.getUnadjustedExpandItems());
            prepareNextLink(expandQuery, resultList);
          }
          property.setEntityList(entity, resultList);
        }
        else
        {
          // expanded reference property had no value in database
          EntityValue target = result.getOptionalEntity();
          // A required single target with no row is replaced by a default entity carrying the
          // known key values, so the non-nullable property is not left null.
          if (target == null && !property.isNullable())
          {
            EntityValue newTarget = EntityValue.ofType(boundToEntityType);
            newTarget.setDefaultValues();
            {
              StringMap.EntryList pairs = referentialConstraints.entries();
              int pairCount = pairs.length();
              for (int pairIndex = 0; pairIndex < pairCount; pairIndex += 1)
              {
                StringMap.Entry pair = pairs.get(pairIndex);
                String dependentName = pair.getKey();
                String principalName = pair.getValue();
                Property dependentProp = entityType.getProperty(dependentName);
                Property principalProp = boundToEntityType.getProperty(principalName);
                DataValue foreignValue = entity.getDataValue(dependentProp);
                if (foreignValue != null)
                {
                  newTarget.setDataValue(principalProp, foreignValue);
                }
              }
            }
            property.setEntity(entity, newTarget);
          }
          else
          {
            property.setNullableEntity(entity, target);
          }
        }
        expandQuery.setQueryFilter(savedFilter);
        expandQuery.setSelectItems(savedSelectItems);
        expandQuery.setExpandItems(savedExpandItems);
        expandQuery.setSortItems(savedSortItems);

        return;
      }

      // Without own constraints, the partner's constraints are used with the roles reversed:
      // dependents on the target, principals here.
      String partner = property.getPartnerPath();
      if (partner != null)
      {
        Property partnerProperty = boundToEntityType.getProperty(partner);
        referentialConstraints = partnerProperty.getReferentialConstraintsIncludingNavigationKeyPaths();
      }

      if (referentialConstraints.size() != 0)
      {
        QueryFilter savedFilter = expandQuery.getQueryFilter();
        {
          StringMap.EntryList pairs = referentialConstraints.entries();
          int pairCount = pairs.length();
          for (int pairIndex = 0; pairIndex < pairCount; pairIndex += 1)
          {
            StringMap.Entry pair = pairs.get(pairIndex);
            String dependentName = pair.getKey();
            String principalName = pair.getValue();
            Property dependentProp = boundToEntityType.getProperty(dependentName);
            Property principalProp = entityType.getProperty(principalName);

            DataValue foreignValue = entity.getDataValue(principalProp);
            if (foreignValue == null)
            {
              if (property.isCollection())
                property.setEntityList(entity, new EntityValueList().withType(property.getType()));
              else
                property.setNullableEntity(entity, null);
              expandQuery.setQueryFilter(savedFilter);
              return;
            }

            Ignore.valueOf_any(expandQuery.where(dependentProp.equal(foreignValue)));
          }
        }

        // A key given in the expand path narrows the query further, to that one target.
        EntityKey expandKey = item.getPath().getEntityKey();
        if (expandKey != null)
        {
          StringList key_list = expandKey.getMap().keys();
          int key_count = key_list.length();
          for (int key_index = 0; key_index < key_count; key_index += 1)
          {
            String key = key_list.get(key_index);
            Property keyProperty = boundToEntityType.getProperty(key);
            Ignore.valueOf_any(expandQuery.where(keyProperty.equal(expandKey.getMap().getRequired(key))));
          }
        }

        SelectItemList savedSelectItems = expandQuery.getSelectItems();
        ExpandItemList savedExpandItems = expandQuery.getExpandItems();
        SortItemList savedSortItems = expandQuery.getSortItems();
        if (property.isCollection() && expandQuery.getPageSize() != null)
        {
          prepareForPaging(expandQuery);
        }

        QueryResult result = deferExpand
            ? DataInternal.queryResult(expandQuery, deferredExpand(expandQuery))
            : DataInternal.queryResult(expandQuery, executeQuery(expandQuery));

        if (property.isCollection())
        {
          EntityValueList resultList = result.getEntityList();
          if (expandQuery.getPageSize() != null)
          {
            expandQuery.setSelectItems(expandQuery.getUnadjustedSelectItems());
            expandQuery.setExpandItems(expandQuery.getUnadjustedExpandItems());
            prepareNextLink(expandQuery, resultList);
          }
          property.setEntityList(entity, resultList);
        }
        else
        {
          // expanded reference property had no value in database
          EntityValue target = result.getOptionalEntity();
          if (target == null && !property.isNullable())
          {
            EntityValue newTarget = EntityValue.ofType(boundToEntityType);
            newTarget.setDefaultValues();
            {
              StringMap.EntryList pairs = referentialConstraints.entries();
              int pairCount = pairs.length();
              for (int pairIndex = 0; pairIndex < pairCount; pairIndex += 1)
              {
                StringMap.Entry pair = pairs.get(pairIndex);
                String dependentName = pair.getKey();
                String principalName = pair.getValue();
                Property dependentProp = boundToEntityType.getProperty(dependentName);
                Property principalProp = entityType.getProperty(principalName);
                DataValue foreignValue = entity.getDataValue(principalProp);
                if (foreignValue != null)
                {
                  newTarget.setDataValue(dependentProp, foreignValue);
                }
              }
            }
            property.setEntity(entity, newTarget);
          }
          else
          {
            property.setNullableEntity(entity, target);
          }
        }

        expandQuery.setQueryFilter(savedFilter);
        expandQuery.setSelectItems(savedSelectItems);
        expandQuery.setExpandItems(savedExpandItems);
        expandQuery.setSortItems(savedSortItems);

        return;
      }
    }

    // Sets flagged to download without delta links return quietly when no constraint applies; any
    // other set gets a 501.
    if (entitySet.getDownloadWithoutDeltaLinks()) return;

    throw DataServiceException.withStatus(501
        , CharBuffer.join2(CharBuffer.join4("No foreign keys are available for the default implementation of expandItem ("
            , entity.getEntitySet().getResourcePath(), "/"
            , ObjectFunction.toString(item.getPath())), ").")).safe();
  }


  /**
   * Applies each expand item to a single entity, to each entity of an entity list, or to each
   * entity found in another list type; other results are left alone. Entities in the list get the
   * items in item order, one item at a time.
   */
  public void expandItems(DataQuery query, DataValue result)
  {
    if (result != null)
    {
      ExpandItemList items = query.getExpandItems();
      if (items != null)
      {
        int item_count = items.length();
        for (int item_index = 0; item_index < item_count; item_index += 1)
        {
          ExpandItem item = items.get(item_index);
          // The type is checked inside the item loop, so a list is walked once per item.
          if (result instanceof EntityValue)
          {
            EntityValue entityResult = (EntityValue) result;
            expandItem(entityResult, item);
          }
          else if (result instanceof EntityValueList)
          {
            EntityValueList listResult = (EntityValueList) result;
            int entity_count = listResult.length();
            for (int entity_index = 0; entity_index < entity_count; entity_index += 1)
            {
              EntityValue entity = listResult.get(entity_index);
              expandItem(entity, item);
            }
          }
          else if (result instanceof ListBase)
          {
            ListBase listBaseResult = (ListBase) result;
            UntypedList maybeEntity_list = listBaseResult.getUntypedList();
            int maybeEntity_count = maybeEntity_list.length();
            for (int maybeEntity_index = 0; maybeEntity_index < maybeEntity_count; maybeEntity_index += 1)
            {
              Object maybeEntity = maybeEntity_list.get(maybeEntity_index);
              if (maybeEntity instanceof EntityValue)
              {
                EntityValue entityValue = (EntityValue) maybeEntity;
                expandItem(entityValue, item);
              }
            }
          }
        } // end for each expand item
      } // end if expand items
    }

    // offline expand flag
    if ((query.getSystemFlags() & 0x80000) != 0)
    {
      CloudSyncProvider offlineProvider = CloudSyncProvider.getCurrent();
      if (offlineProvider != null)
      {
        offlineProvider.offlineExpandItems(query, result);
      }
    }
  }


  /**
   * Metadata must be given through setMetadata; this provider has no remote source to fetch it
   * from.
   */
  @Override
  public CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options)
  {
    Ignore.valueOf_any(headers);
    Ignore.valueOf_any(options);
    throw getException(null, "SQLDatabaseProvider cannot fetch metadata.");
  }


  /**
   * Finds the previously stored statement that defines the same object, judged by its first line:
   * sequences and tables by name, indexes by name and table, alter statements only by identical
   * text. A new "create table T\n(...)" matches an old statement whose first line also ends in "
   * table T". Returns null for any other kind or when nothing matches.
   */
  private String findOldEquivalent(String newStatement, StringList oldStatements)
  {
    String newFirstLine = StringFunction.beforeFirst(newStatement, "\n");
    if (isCreateSequence(newFirstLine))
    {
      String newSequenceName = StringFunction.afterFirst(newFirstLine, " sequence ");
      int oldStatement_count = oldStatements.length();
      for (int oldStatement_index = 0; oldStatement_index < oldStatement_count; oldStatement_index += 1)
      {
        String oldStatement = oldStatements.get(oldStatement_index);
        String oldFirstLine = StringFunction.beforeFirst(oldStatement, "\n");
        if (isCreateSequence(oldFirstLine))
        {
          String oldSequenceName = StringFunction.afterFirst(oldFirstLine, " sequence ");
          if (StringOperator.equal(oldSequenceName, newSequenceName))
            return oldStatement;
        }
      }
      return null;
    }

    if (isCreateTable(newFirstLine))
    {
      String newTableName = StringFunction.afterFirst(newFirstLine, " table ");
      int oldStatement_count = oldStatements.length();
      for (int oldStatement_index = 0; oldStatement_index < oldStatement_count; oldStatement_index += 1)
      {
        String oldStatement = oldStatements.get(oldStatement_index);
        String oldFirstLine = StringFunction.beforeFirst(oldStatement, "\n");
        if (isCreateTable(oldFirstLine))
        {
          String oldTableName = StringFunction.afterFirst(oldFirstLine, " table ");
          if (StringOperator.equal(oldTableName, newTableName))
            return oldStatement;
        }
      }
      return null;
    }

    if (isCreateIndex(newFirstLine))
    {
      String newIndexName = StringFunction.beforeFirst(StringFunction.afterFirst(newFirstLine, " index "), " on ");
      String newTableName = StringFunction.afterFirst(newFirstLine, " on ");
      int oldStatement_count = oldStatements.length();
      for (int oldStatement_index = 0; oldStatement_index < oldStatement_count; oldStatement_index += 1)
      {
        String oldStatement = oldStatements.get(oldStatement_index);
        String oldFirstLine = StringFunction.beforeFirst(oldStatement, "\n");
        if (isCreateIndex(oldFirstLine))
        {
          String oldIndexName = StringFunction.beforeFirst(StringFunction.afterFirst(oldFirstLine, " index "), " on ");
          String oldTableName = StringFunction.afterFirst(oldFirstLine, " on ");
          if (StringOperator.equal(oldTableName, newTableName) && StringOperator.equal(oldIndexName, newIndexName))
            return oldStatement;
        }
      }
      return null;
    }

    // Alter statements have no name to match, so only an identical old statement counts as
    // applied.
    if (isAlterTable(newStatement))
    {
      int oldStatement_count = oldStatements.length();
      for (int oldStatement_index = 0; oldStatement_index < oldStatement_count; oldStatement_index += 1)
      {
        String oldStatement = oldStatements.get(oldStatement_index);
        if (StringOperator.equal(oldStatement, newStatement))
          return oldStatement;
      }
      return null;
    }

    return null;
  }


  /**
   * Handles a one-segment property path such as Orders(1)/Items. It loads the outer entity by key,
   * or builds a local entity from the offline key, then expands the property with the rest of the
   * query and returns the property's value. A missing outer entity gives a null result; deeper
   * paths throw.
   */
  QueryResult findWithPath(DataQuery query)
  {
    DataPath propertyPath = query.getPropertyPath();
    Assert.isTrue(propertyPath != null, "" +
        "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/service/ServiceProvider_findWithPath.xs:8:5");
    DataPath resolvedPath = NullableObject.getValue(propertyPath);
    // Only a path with no parent and a defined property is supported.
    if (resolvedPath.getParentPath() == null && resolvedPath.getDefinedProperty() != null)
    {
      Property property = NullableObject.getValue(resolvedPath.getDefinedProperty());
      EntitySet entitySet = query.getEntitySet();
      if (entitySet == null)
        throw DataQueryException.withMessage("Missing entity set in query with property path.").safe();
      EntitySet resolvedEntitySet = NullableObject.getValue(entitySet);
      EntityKey entityKey = query.getEntityKey();
      EntityValue outerEntity = null;

      // An offline key identifies a local entity without reading it from the database.
      Long offlineKey = query.getOfflineKey();
      if (offlineKey != null)
      {
        long offlineKeyValue = NullableLong.getValue(offlineKey);
        EntityType entityType = resolvedEntitySet.getEntityType();
        EntityValue keyedEntity = EntityValue.ofType(entityType).inSet(resolvedEntitySet);
        keyedEntity.setNew(false);
        keyedEntity.setLocal(true);
        keyedEntity.setSystemKey(offlineKeyValue);
        DataInternal.setDefaultKeys(keyedEntity);
        outerEntity = keyedEntity;
      }
      else
      {
        if (entityKey == null)
          throw DataQueryException.withMessage("Missing entity key in query with property path.").safe();
        QueryResult outerResult = executeQuery(new DataQuery().from(resolvedEntitySet).withKey(entityKey));
        EntityValue maybeEntity = outerResult.getOptionalEntity();
        if (maybeEntity == null)
          return new QueryResult(query, null);
        outerEntity = maybeEntity;
      }
      EntityValue outerEntityValue = NullableObject.getValue(outerEntity);
      try
      {
        // The same query object becomes the expand query, so its path, set and key are cleared
        // here and restored in finally.
        query.setPropertyPath(null);
        query.setEntitySet(null);
        query.setEntityKey(null);
        DataQuery innerQuery = new DataQuery().expandWithQuery(property, query);
        // The offline expand flag is carried over to the wrapper query, so expandItems passes the
        // result to the offline provider too.
        if ((query.getSystemFlags() & 0x80000) != 0)
          innerQuery.setSystemFlags(innerQuery.getSystemFlags() | 0x80000);
        expandItems(innerQuery, outerEntityValue);
        DataValue innerResult = outerEntityValue.getDataValue(property);
        return new QueryResult(query, innerResult);
      }
      finally
      {
        query.setPropertyPath(resolvedPath);
        query.setEntitySet(resolvedEntitySet);
        query.setEntityKey(entityKey);
      }
    }
    throw DataQueryException.withMessage(
        CharBuffer.join2("Unsupported property path for query: ", ObjectFunction.toString(resolvedPath)));
  }


  /**
   * Produces a weak tag such as W/"7" for version 7; parseRowVersion reads it back.
   */
  String formatEntityTag(long version)
  {
    // weak entity tag
    return CharBuffer.join2(CharBuffer.join2("W/\"", LongFunction.toString(version)), "\"");
  }


  /**
   * Runs the per-property form for every key property.
   */
  void generateKey(EntityValue entity)
  {
    generateKey(entity, null);
  }


  /**
   * Fills one generated key before the insert. When allowed, a client-supplied key is kept if it
   * is not empty and not "0"; otherwise the value is cleared. Strings, binaries and GUIDs get a
   * random GUID. Numeric keys are left to the database when it can return keys after the insert;
   * otherwise they come from the key generator, or an error names the property and type.
   */
  void generateKey(EntityValue entity, Property property)
  {
    SQLDatabaseSchema schema = schemaRequired();
    if (property != null)
    {
      if (!property.isGeneratedKey()) return;
      if (getAutoGenerateKeys() && entity.getEntitySet().getGeneratedKey() && entity.hasDataValue(property))
      {
        // "0" counts as no key, so a default numeric zero does not suppress generation.
        if (getUseClientProvidedKeys())
        {
          String keyString = NullableObject.toString(entity.getDataValue(property));
          if (keyString.length() != 0 && StringOperator.notEqual(keyString, "0"))
          {
            // keep the key provided by the client
            entity.setUseClientGeneratedKey(true);
            return;
          }
        }
        // Clearing the value lets the insert leave the column to the database, or lets the value
        // be generated below.
        entity.unsetDataValue(property);
      }

      // Checked before a GUID string is generated into a length-limited column.
      validateKeyFacets(property);

      // The type code picks the generation strategy; non-GUID-capable types fall through to the
      // numeric part.
      int tc = property.getType().getCode();
      switch (tc)
      {
      case DataType.STRING:
        property.setString(entity, GuidValue.random().toString());
        return;

      case DataType.BINARY:
        property.setBinary(entity, GuidValue.random().toBinary());
        return;

      case DataType.GUID_VALUE:
        property.setGuid(entity, GuidValue.random());
        return;
      }

      // The database assigns the number and createEntity reads it back after the insert.
      if (schema.getCanGetKeyAfterInsert())
      {
        return;
      }

      // Each numeric case needs a key generator; without one the switch breaks out to the error
      // below.
      SQLKeyGenerator keyGenerator = getKeyGenerator();
      switch (tc)
      {
      case DataType.INT:
        if (keyGenerator != null)
        {
          int key = keyGenerator.generateIntKey();
          property.setInt(entity, key);
          return;
        }
        break;

      case DataType.LONG:
        if (keyGenerator != null)
        {
          long key = keyGenerator.generateLongKey();
          property.setLong(entity, key);
          return;
        }
        break;

      case DataType.INTEGER:
        if (keyGenerator != null)
        {
          long key = keyGenerator.generateLongKey();
          property.setInteger(entity, IntegerFunction.fromLong(key));
          return;
        }
        break;

      case DataType.DECIMAL:
        if (keyGenerator != null)
        {
          long key = keyGenerator.generateLongKey();
          property.setDecimal(entity, DecimalFunction.fromLong(key));
          return;
        }
        break;
      }

      // The extra sentence appears only when no key generator is configured, pointing at the usual
      // cause.
      String maybeNotConfigured = (keyGenerator == null ? " No key generator is configured." : "");
      throw getException(null, CharBuffer.join3(
          CharBuffer.join4("Cannot generate value for key property '", property.getQualifiedName(), "' of type '", ObjectFunction.toString(property.getType())), "'.", maybeNotConfigured));
    }
    else
    {
      EntityType entityType = entity.getEntityType();
      PropertyList keyProperties = entityType.getKeyProperties();
      int keyPropertyCount = keyProperties.length();
      for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; keyPropertyIndex += 1)
      {
        Property keyProperty = keyProperties.get(keyPropertyIndex);
        generateKey(entity, keyProperty);
      }
    }
  }


  /**
   * When the flag is not set, a new tag comes from DataInternal.generateETag, so every upload gets
   * a fresh tag.
   */
  private String generateMediaETag(EntityValue forEntity, StreamLink withLink)
  {
    if ((forEntity.getSystemFlags() & 0x20000000) != 0)
    {
      // Return the entity tag of the existing media link
      return withLink.getEntityTag();
    }
    return DataInternal.generateETag();
  }


  /**
   * Plain getters for the cascade flags; the setters further down have no locking, unlike the
   * trace flags.
   */
  public final boolean getAutoBindEntities()
  {
    return autoBindEntities_;
  }


  public final boolean getAutoCreateChildren()
  {
    return autoCreateChildren_;
  }


  public final boolean getAutoCreateParents()
  {
    return autoCreateParents_;
  }


  public final boolean getAutoDeleteChildren()
  {
    return autoDeleteChildren_;
  }


  public final boolean getAutoExpandItems()
  {
    return autoExpandItems_;
  }


  public final boolean getAutoGenerateKeys()
  {
    return autoGenerateKeys_;
  }


  public final boolean getAutoUnbindEntities()
  {
    return autoUnbindEntities_;
  }

    
    public final boolean getCanModifySchema() { return canModifySchema_; }

    /**
     * Read under the instance lock, like the other schema-state flags.
     */
    private final boolean getCheckingSchemaExists() { synchronized (this) { return checkingSchemaExists_; } }

    /**
     * Lazily creates this thread's counters on first use.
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
     * Uses this thread's connection, so a wrapper with logging muted suppresses the log line. The
     * exception is returned and the caller throws it.
     */
    DataStorageException getException(RuntimeException cause, String message) { return getExceptionForConnection(getMyConnection(), cause, message); }

    /**
     * Logging happens when the exception is built, not when it is caught.
     */
    DataStorageException getExceptionForConnection(SQLConnectionWrapper cw, RuntimeException cause, String message) { SQLDatabaseException ex = SQLDatabaseException.withCauseAndMessage(cause, message); if( !cw.getTemporarilyAvoidLoggingErrors() ) logException(ex, null); return ex; }

    public final boolean getFlattenComplexProperties() { return flattenComplexProperties_; }

    public final boolean getGenerateForeignKeyConstraints() { return generateForeignKeyConstraints_; }

    public final boolean getGenerateUniqueConstraints() { return generateUniqueConstraints_; }

    /**
     * Lazily creates this thread's list on first use.
     */
    private final InjectedSQLExceptionList getInjectedExceptions() { Object value; InjectedSQLExceptionList result; if( (value = injectedExceptions_.get()) == null ) { injectedExceptions_.set((result = new InjectedSQLExceptionList())); } else result = (InjectedSQLExceptionList) NullableObject.getValue(value); return result; }

    /**
     * Reads the join entity by its composite key; returns null when absent.
     */
    private EntityValue getJoinValueOfSourceAndTarget(EntityKey compositeKey, JoinSetRelations relations) { DataQuery query = new DataQuery(); QueryResult result = null; query = query.from(relations.getEntitySetJoinSet()).withKey(compositeKey); result = DataInternal.queryResult(query, executeQuery(query)); return result.getOptionalEntity(); }

    /**
     * Finds join entries that point at the source by filtering each join-set property that holds a
     * source key. A source key without a matching constraint throws 500.
     */
    private EntityValueList getJoinValuesOfSourceValue(EntityValue source, JoinSetRelations relations) { DataQuery query = new DataQuery(); QueryResult result = null; query = query.from(relations.getEntitySetJoinSet()); PropertyList keyProp_list = relations.getEntityTypeSource().getKeyProperties(); int keyProp_count = keyProp_list.length(); for( int keyProp_index = 0; keyProp_index < keyProp_count; keyProp_index++ ) { Property keyProp = keyProp_list.get(keyProp_index); String dependentName = null; StringMap.EntryList dependent_principal_list = relations.getPropertyJoinSetToSource().getReferentialConstraints().entries(); int dependent_principal_count = dependent_principal_list.length(); for( int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++ ) { StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index); String dependent = dependent_principal.getKey(); String principal = dependent_principal.getValue(); if( StringOperator.equal(keyProp.getName(), principal) ) { dependentName = dependent; break; } } if( dependentName == null ) throw DataServiceException.withStatus(500, CharBuffer.join7("The property '", keyProp.getName(), "' of the entity type '", relations.getEntityTypeSource().getName(), "' cannot be found between it's (server-only) partner navigation property '", relations.getPropertyJoinSetToSource().getName(), "' referential constraint(s). ")).safe(); query = query.filter(QueryOperator.equal(relations.getEntityTypeJoinSet().getProperty(dependentName), source.getDataValue(keyProp))); } result = DataInternal.queryResult(query, executeQuery(query)); return result.getEntityList(); }

    /**
     * Mirror of the source lookup for the target side, with the same 500 when a target key has no
     * constraint.
     */
    private EntityValueList getJoinValuesOfTargetValue(EntityValue target, JoinSetRelations relations) { DataQuery query = new DataQuery(); QueryResult result = null; query = query.from(relations.getEntitySetJoinSet()); PropertyList keyProp_list = relations.getEntityTypeTarget().getKeyProperties(); int keyProp_count = keyProp_list.length(); for( int keyProp_index = 0; keyProp_index < keyProp_count; keyProp_index++ ) { Property keyProp = keyProp_list.get(keyProp_index); String dependentName = null; StringMap.EntryList dependent_principal_list = relations.getPropertyJoinSetToTarget().getReferentialConstraints().entries(); int dependent_principal_count = dependent_principal_list.length(); for( int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++ ) { StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index); String dependent = dependent_principal.getKey(); String principal = dependent_principal.getValue(); if( StringOperator.equal(keyProp.getName(), principal) ) { dependentName = dependent; break; } } if( dependentName == null ) throw DataServiceException.withStatus(500, CharBuffer.join7("The property '", keyProp.getName(), "' of the entity type '", relations.getEntityTypeTarget().getName(), "' cannot be found between it's (server-only) partner navigation property '", relations.getPropertyJoinSetToTarget().getName(), "' referential constraint(s). ")).safe(); query = query.filter(QueryOperator.equal(relations.getEntityTypeJoinSet().getProperty(dependentName), target.getDataValue(keyProp))); } result = DataInternal.queryResult(query, executeQuery(query)); return result.getEntityList(); }

    final SQLKeyGenerator getKeyGenerator() { return keyGenerator_; }

    public final boolean getLogExceptions() { synchronized (this) { return logExceptions_; } }

    final boolean getLoggedDatabaseFileOnce() { return loggedDatabaseFileOnce_; }

    /**
     * Throws if no logger has been set; the constructor always sets one.
     */
    final Logger getLogger() { return CheckProperty.isDefined(this, "logger", logger_); }

    public final boolean getMaintainVersionColumns() { return maintainVersionColumns_; }

    /**
     * The lock makes the flag and document read together; throws until setMetadata has run.
     */
    @Override
    public CsdlDocument getMetadata() { CsdlDocument result = null; synchronized (this) { if( !_hasMetadata ) throw UndefinedException.withMessage("SQLDatabaseProvider.metadata (please set the metadata before using the provider)"); result = _metadata; } return result; }

    /**
     * Lazily creates this thread's wrapper without connecting it; acquireConnection opens it on
     * demand.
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
     * Reads the targets of a join entry. Each join key property that is a dependent in the
     * join-to-target constraints filters the target's matching principal property; key properties
     * without a constraint add no condition.
     */
    private EntityValueList getTargetValuesOfJoinValue(EntityValue joinValue, JoinSetRelations relations) { DataQuery query = new DataQuery(); QueryResult result = null; query = query.from(relations.getEntitySetTarget()); PropertyList keyProp_list = relations.getEntityTypeJoinSet().getKeyProperties(); int keyProp_count = keyProp_list.length(); for( int keyProp_index = 0; keyProp_index < keyProp_count; keyProp_index++ ) { Property keyProp = keyProp_list.get(keyProp_index); String principalName = null; StringMap.EntryList dependent_principal_list = relations.getPropertyJoinSetToTarget().getReferentialConstraints().entries(); int dependent_principal_count = dependent_principal_list.length(); for( int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++ ) { StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index); String dependent = dependent_principal.getKey(); String principal = dependent_principal.getValue(); if( StringOperator.equal(keyProp.getName(), dependent) ) { principalName = principal; break; } } if( principalName != null ) query = query.filter(QueryOperator.equal(relations.getEntityTypeTarget().getProperty(principalName), joinValue.getDataValue(keyProp))); } result = DataInternal.queryResult(query, executeQuery(query)); return result.getEntityList(); }

    /**
     * The union of the targets of all join entries of the source, in join-entry order.
     */
    private EntityValueList getTargetValuesOfSourceValue(EntityValue sourceValue, JoinSetRelations relations) { EntityValueList result = new EntityValueList().withType(relations.getEntityTypeTarget()); EntityValueList values = getJoinValuesOfSourceValue(sourceValue, relations); int joinValue_count = values.length(); for( int joinValue_index = 0; joinValue_index < joinValue_count; joinValue_index++ ) { EntityValue joinValue = values.get(joinValue_index); result.addAll(getTargetValuesOfJoinValue(joinValue, relations)); } return result; }

    public boolean getTraceConnections() { return _traceConnections; }

    /**
     * Trace flags are read under the instance lock, like their setters.
     */
    public final boolean getTraceRequests() { synchronized (this) { return traceRequests_; } }

    public final boolean getTraceRollbacks() { synchronized (this) { return traceRollbacks_; } }

    public final boolean getTraceWithData() { synchronized (this) { return traceWithData_; } }

    final boolean getUpdatingSchema() { synchronized (this) { return updatingSchema_; } }

    public final boolean getUseClientProvidedKeys() { return useClientProvidedKeys_; }

    final boolean getVerifyingSchema() { synchronized (this) { return verifyingSchema_; } }

    /**
     * Throws if the loader was cleared; the constructor sets a no-op.
     */
    private final Action0 get_dataLoader() { return CheckProperty.isDefined(this, "_dataLoader", _dataLoader_); }

    /**
     * Join entries are removed with a normal delete, so cascades and metrics apply to them as
     * well.
     */
    private void handleDeleteJoinValue(EntityValue joinValueToDelete) { deleteEntity(joinValueToDelete); }

    @Override
    public boolean hasMetadata() { boolean result = false; synchronized (this) { result = _hasMetadata; } return result; }

    /**
     * The acquire may open a connection just to ask; the release returns it right after.
     */
    public boolean inTransaction() { SQLConnectionWrapper cw = acquireConnection(); boolean result = cw.getInTransaction(); releaseConnection(cw); return result; }

    /**
     * Thread-local, so only the calling thread's next matching operation fails.
     */
    void injectException(String method, DataException error) { InjectedSQLException injected = _new3(method, error); getInjectedExceptions().add(injected); }

    private boolean isAlterTable(String firstLine) { return StringFunction.startsWith(firstLine, "alter table "); }

    public final boolean isCacheDatabase() { return isCacheDatabase_; }

    /**
     * All statement checks are case-sensitive on lowercase keywords, so the generated SQL must use
     * lowercase "create", "alter" and "drop".
     */
    private boolean isCreateIndex(String firstLine) { return StringFunction.startsWith(firstLine, "create ") && StringFunction.includes(firstLine, " index "); }

    private boolean isCreateSequence(String firstLine) { return StringFunction.startsWith(firstLine, "create sequence "); }

    private boolean isCreateTable(String firstLine) { return StringFunction.startsWith(firstLine, "create ") && StringFunction.includes(firstLine, " table "); }

    private boolean isDrop(String firstLine) { return StringFunction.startsWith(firstLine, "drop "); }

    public final boolean isMetricProvider() { return isMetricProvider_; }

    /**
     * A reference is replaced by its full stored entity, so later code can read its principal
     * values. A missing row gives 404, and a non-reference is returned as it is.
     */
    private EntityValue loadBinding(EntityValue binding) { EntityValue result = null; if( !binding.isReference() ) { result = binding; } else { DataQuery q = new DataQuery(); q = q.load(binding); EntityValue binding_ = DataInternal.queryResult(q, executeQuery(q)).getOptionalEntity(); if( binding_ == null ) throw DataServiceException.withStatus(404, CharBuffer.join2("Entity Not Found: ", binding.getCanonicalURL())).safe(); result = binding_; } return result; }

    public void loadEntity(EntityValue entity) { loadEntity(entity, null, HttpHeaders.empty, RequestOptions.none); }

    public void loadEntity(EntityValue entity, DataQuery query) { loadEntity(entity, query, HttpHeaders.empty, RequestOptions.none); }

    public void loadEntity(EntityValue entity, DataQuery query, HttpHeaders headers) { loadEntity(entity, query, headers, RequestOptions.none); }

    /**
     * Re-reads the entity by key, optionally with a caller's query, and copies system fields,
     * links, tags and every property into the same object. Properties missing from the loaded copy
     * are unset, and stream properties copy only link data. A sparse entity is made full before
     * the copy, so all properties can be set.
     */
    public void loadEntity(EntityValue entity, DataQuery query, HttpHeaders headers, RequestOptions options) { if( entity.isNew() ) getMetadata().resolveEntity(entity); DataQuery q = null; getMetadata().resolveEntity(entity); q = Default_new_DataQuery.ifNull(query).load(entity); EntityValue o = executeQuery(q, headers, options).getRequiredEntity(); EntityType entityType = entity.getEntityType(); entity.setSystemFlags(o.getSystemFlags()); entity.setOfflineState(o.getOfflineState()); entity.setOldEntity(o.getOldEntity()); entity.setValuePath(o.getValuePath()); entity.setSystemKey(o.getSystemKey()); entity.setEntitySet(o.getEntitySet()); entity.setEntityTag(o.getEntityTag()); entity.setBackendETag(o.getBackendETag()); entity.setEntityID(o.getEntityID()); entity.setEditLink(o.getEditLink()); entity.setReadLink(o.getReadLink()); entity.setDynamicProperties(o.getDynamicProperties()); if( entityType.isMedia() ) { entity.getMediaStream().setEditLink(o.getMediaStream().getEditLink()); entity.getMediaStream().setEntityTag(o.getMediaStream().getEntityTag()); entity.getMediaStream().setOffline(o.getMediaStream().isOffline()); entity.getMediaStream().setMediaType(o.getMediaStream().getMediaType()); entity.getMediaStream().setReadLink(o.getMediaStream().getReadLink()); entity.getMediaStream().setValuePath(o.getMediaStream().getValuePath()); } if( entity.get_isSparse() ) { entity.set_isSparse(false); entity.dataInit(); } PropertyList property_list = entityType.getPropertyList(); int property_count = property_list.length(); for( int property_index = 0; property_index < property_count; property_index++ ) { Property property = property_list.get(property_index); if( property.isStream() ) { StreamLink entityLink = property.getStreamLink(entity); StreamLink oLink = property.getStreamLink(o); entityLink.setEditLink(oLink.getEditLink()); entityLink.setEntitySet(oLink.getEntitySet()); entityLink.setEntityTag(oLink.getEntityTag()); entityLink.setOffline(oLink.isOffline()); entityLink.setMediaType(oLink.getMediaType()); entityLink.setOwningType(oLink.getOwningType()); entityLink.setReadLink(oLink.getReadLink()); entityLink.setValuePath(oLink.getValuePath()); } else { if( o.hasDataValue(property) ) entity.setDataValue(property, o.getDataValue(property)); else entity.unsetDataValue(property); } } }

    @Override
    public void loadMetadata(HttpHeaders headers, RequestOptions options) { Ignore.valueOf_any(headers); Ignore.valueOf_any(options); throw getException(null, "SQLDatabaseProvider cannot load metadata."); }

    public void loadProperty(Property property, EntityValue into) { loadProperty(property, into, null); }

    /**
     * A structural property is selected on a keyed load query and copied from the loaded entity; a
     * navigation property keeps the load query's path and takes the query result as its value.
     */
    public void loadProperty(Property property, EntityValue into, DataQuery query) { getMetadata().resolveEntity(into); DataQuery q = null; q = Default_new_DataQuery.ifNull(query).load(into, property); if( property.isStructural() ) { q.setPropertyPath(null); q.select(property); EntityValue o = executeQuery(q, HttpHeaders.empty, RequestOptions.none).getRequiredEntity(); into.setOptionalValue(property, o.getDataValue(property)); } else { DataValue o = executeQuery(q, HttpHeaders.empty, RequestOptions.none).getResult(); into.setOptionalValue(property, o); } }

    /**
     * Logs the file once at info level under the lock. The flag is set even when the file is null,
     * so a null first call means no file line is logged at all.
     */
    void logDatabaseFileOnce(String databaseFile) { synchronized (this) { if( !getLoggedDatabaseFileOnce() ) { String encryptionEnabled = ""; if( getEncryptionKey() != null ) encryptionEnabled = " (encryption enabled)"; if( databaseFile != null ) getLogger().info(CharBuffer.join3("Database file: ", databaseFile, encryptionEnabled)); setLoggedDatabaseFileOnce(true); } } }

    /**
     * Everything goes to the error level with the cause; a null message becomes "Database error".
     */
    void logException(RuntimeException cause, String message) { if( getLogExceptions() ) { if( message != null ) getLogger().error(message, cause, true); else getLogger().error("Database error", cause, true); } }

    private Object lookupDataSource(String name) { Object ds = null; Ignore.valueOf_string(name); return ds; }

    /**
     * Traces "updating schema" only before the first change and always returns true, which callers
     * store as appliedSomeChanges.
     */
    private boolean maybeLogUpdating(SQLDatabaseSchema sqlSchema, boolean appliedSomeChanges) { boolean result = false; if( !appliedSomeChanges ) { if( getTraceRequests() ) { trace(CharBuffer.join2("updating schema: ", sqlSchema.getSchemaID())); } } result = true; return result; }

    /**
     * Attaches a physical connection if the wrapper has none, first from the pool, else through
     * connect. A new connection learns the server's auto-commit default once, caching it for later
     * connections, and is switched to auto-commit if that default was off. On failure the JDBC
     * reference is dropped. The level is set to 1 and applySchema runs, only for newly connected
     * ones.
     */
    public void openConnection() { SQLConnectionWrapper cw = getMyConnection(); if( !cw.isConnected() && !connectionPool.acquireConnection(cw) ) { cw.setCameFromPool(false); debugConnection(cw, "openConnection(pre-connect)"); connect(cw); debugConnection(cw, "openConnection(post-connect)"); try { Boolean defaultAutoCommit = getDefaultAutoCommit(); if( defaultAutoCommit == null ) { defaultAutoCommit = cw.dbConn.getAutoCommit(); setDefaultAutoCommit(defaultAutoCommit); } if( !defaultAutoCommit.booleanValue() ) { cw.dbConn.setAutoCommit(true); debugConnection(cw, "openConnection(post-connect): setAutoCommit(true)"); } } catch( Exception ex ) { cw.dbConn = null; throw getException(new RuntimeSQLException(ex), null); } cw.setAcquireLevel(1); applySchema(); } }

    /**
     * Builds the schema object without creating tables.
     */
    public void openSchema() { synchronized (this) { Ignore.valueOf_any(schemaRequired()); } }


	/**
	 * Attempts open the schema in an infinite loop, with a delay, and logs open schema errors.
	 */
	public void openSchemaWithRetryLoop()
	{
		synchronized( this ) {
			// Same retry rule as createSchemaWithRetryLoop: every 60 seconds, holding the instance
			// lock while sleeping.
			final int retry = 60;
			for( ; ; ) {
				try {
					openSchema();
					return;
				} catch ( RuntimeException exception ) {
					logException( exception, CharBuffer.join2( CharBuffer.join2( "openSchema error (will retry in ", IntFunction.toString( retry ) ), " seconds)" ) );
					ThreadSleep.forSeconds( retry );
				}
			}
		}
	}


	/**
	 * Returns the row version for a previously received etag, or -1 if it cannot be parsed.
	 */
	long parseRowVersion( final String etag )
	{
		// For W/"7" the text between the first two quotes is "7", giving 7. A null or unparsable
		// tag gives -1, so updateEntity's next tag would be W/"0".
		final String etagWithoutOpeningQuote = StringFunction.afterFirst( StringDefault.emptyIfNull( etag ), "\"" );
		final String result = StringFunction.beforeFirst( etagWithoutOpeningQuote, "\"" );
		return LongDefault.ifNull( SchemaFormat.parseLong( result ), -1L );
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void pingServer( final HttpHeaders requestHeaders, final RequestOptions options )
	{
		Ignore.valueOf_any( requestHeaders );
		Ignore.valueOf_any( options );
		// Opening this thread's connection is the reachability check; nothing else is sent.
		openConnection();
	}


	/**
	 * Runs the given work within a transaction, which is rolled back if the work fails.
	 */
	public void prepareData( final Action0 work )
	{
		// Holding the instance lock lets only one prepareData run per provider at a time, and
		// other synchronized methods wait for it.
		synchronized( this ) {
			beginTransaction();
			try {
				work.call();
			} catch ( RuntimeException e ) {
				rollback();
				throw e;
			}
			commit();
		}
	}


	/**
	 * Ensures that paging can be executed using the given query.
	 */
	private void prepareForPaging( final DataQuery query )
	{
		// Makes paging deterministic and resumes from a skip token. Key properties not already
		// sorted ascending are appended as sort items, so rows with equal sort values keep a
		// stable order. A skip token is the hex form of UTF-8 text holding the last row's sort
		// values and the page number, separated by spaces. It sets the page number and adds a
		// filter that selects rows after those values.
		final EntityKey entityKey = query.getEntityKey();
		if( entityKey == null ) {
			final EntitySet entitySet = query.getEntitySet();
			if( entitySet != null ) {
				final EntityType entityType = entitySet.getEntityType();
				final SortItemList sortItems0 = Default_empty_SortItemList.ifNull( query.getSortItems() );
				final StringSet sortProperties = new StringSet();
				final int sortItemCount = sortItems0.length();
				for( int sortItemIndex = 0; sortItemIndex < sortItemCount; sortItemIndex++ ) {
					final SortItem sortItem = sortItems0.get( sortItemIndex );
					final Property property = sortItem.toProperty();
					// Only ascending items count; a key sorted descending still gets an ascending
					// thenBy.
					if( property != null && sortItem.getOrder() == SortOrder.ASCENDING ) {
						sortProperties.add( property.getName() );
					}
				}

				// thenBy appends, so the caller's sort items keep priority.
				final PropertyList keyProperties = entityType.getKeyProperties();
				final int keyPropertyCount = keyProperties.length();
				for( int index = 0; index < keyPropertyCount; index++ ) {
					final Property keyProperty = keyProperties.get( index );
					if( !sortProperties.has( keyProperty.getName() ) ) {
						query.thenBy( keyProperty );
					}
				}

				final SortItemList sortItems = Default_empty_SortItemList.ifNull( query.getSortItems() );
				final String skipToken = query.getSkipToken();
				if( skipToken != null ) {
					final String tokenString = UTF8.toString( Base16Binary.convert( skipToken ) );
					final StringList items = StringList.split( tokenString, " " );
					final int sortCount = sortItems.length();
					// The token holds one value per sort item plus the page number; any other
					// count means it belongs to a different sort.
					if( items.length() - 1 != sortCount ) {
						throw DataQueryException.withMessage( "Mismatched skip token and sort items (# token items = " + IntFunction.toString( items.length() ) + ", # sort items = " + IntFunction.toString( sortCount ) + ")" ).safe();
					}
					// The last item is the page number of the page being requested.
					query.setPageNumber( SchemaFormat.toInt( items.get( items.length() - 1 ) ) );
					final DataContext context =  new DataContext( getMetadata() ).withVersion( 400 );
					// Build a filter that selects the rows following the sort values stored in the skip token.
					final StringList orConditions = new StringList();
					// For ascending A and B with token "5 'x' 3" the loops produce "((A) ge 5) and
					// ((A) gt 5 or (B) gt 'x')", i.e. A > 5, or A = 5 and B > 'x'. Inner lists are
					// joined with "or" and outer ones with "and"; "%20" encodes spaces for the
					// parser.
					for( int mainIndex = 1; mainIndex <= sortCount; mainIndex++ ) {
						final StringList andConditions = new StringList();
						for( int subIndex = 1; subIndex <= mainIndex; subIndex++ ) {
							final SortItem sortItem = sortItems.get( subIndex - 1 );
							final QueryValue sortFormalItem = sortItem.getValue();
							final String sortFormalItemString = QueryFormatter.formatDataValue( sortFormalItem, context );
							final String sortActualValueString = items.get( subIndex - 1 );
							final boolean ascending = sortItem.getOrder() == SortOrder.ASCENDING;
							// Only the last item of a prefix uses the inclusive operator, and
							// never the final sort item, so the exact last row is excluded.
							final boolean orEqual = subIndex == mainIndex && subIndex < sortCount;
							final String operator = ascending ? ( orEqual ? "ge" : "gt" ) : ( orEqual ? "le" : "lt" );
							// A null sort value cannot be compared; the strict case becomes "ne
							// null", and the inclusive case adds no condition.
							if( StringOperator.equal( sortActualValueString, "null" ) ) {
								if( !orEqual ) {
									andConditions.add( "(" + sortFormalItemString + ")%20ne%20null" );
								}
							} else {
								andConditions.add( "(" + sortFormalItemString + ")%20" + operator + "%20" + sortActualValueString );
							}
						}
						if( !andConditions.isEmpty() ) {
							final String andConditionsString = andConditions.join( "%20or%20" );
							orConditions.add( "(" + andConditionsString + ")" );
						}
					}
					final Integer topCount = query.getTopCount();
					final Integer pageSize = query.getPageSize();
					if( topCount != null && pageSize != null ) {
						final int top = NullableInt.getValue( topCount );
						final int size = NullableInt.getValue( pageSize );
						// Top counts the whole result, so it shrinks by the rows already served:
						// top 50, page size 20 and page 2 leave 10.
						query.setTopCount( top - size * query.getPageNumber() );
					}
					if( !orConditions.isEmpty() ) {
						final String requestPath = entitySet.getResourcePath();
						final String queryString = "$filter=" + orConditions.join( "%20and%20" );
						final QueryParser queryParser = new QueryParser( context );
						// The filter text is parsed like a URL query on the set's resource path,
						// then joined to any existing filter with "and".
						final DataQuery queryFromSkipToken = queryParser.parse( requestPath, queryString );
						final QueryFilter queryFilter = query.getQueryFilter();
						if( queryFilter != null ) {
							query.setQueryFilter( queryFilter.and( NullableObject.getValue( queryFromSkipToken.getQueryFilter() ) ) );
						} else {
							query.setQueryFilter( queryFromSkipToken.getQueryFilter() );
						}
					}
				}
			}
		}
	}


	/**
	 * Sets the next link of the result, using a skip token that holds the sort values of the last entity
	 * followed by the next page number.
	 */
	private void prepareNextLink( final DataQuery query, final EntityValueList result )
	{
		// Writes a next link only for a non-empty page that needs one. The token holds the last
		// row's sort values, formatted as URL literals, then page number + 1, joined by spaces and
		// hex-encoded. Values 5 and 'x' on page 0 give the text "5 'x' 1".
		if( !result.isEmpty() && result.getNeedsNextLink() ) {
			final EntityValue last = result.last();
			final DataContext context =  new DataContext( getMetadata() ).withVersion( 400 );
			final StringList tokenComponents = new StringList();
			final DataValueList sortedValues = result.getOrderByValues();
			final SortItemList sortItems = Default_empty_SortItemList.ifNull( query.getSortItems() );
			int sortItemIndex = 0;
			final int sortItemCount = sortItems.length();
			for( int sortIndex = 0; sortIndex < sortItemCount; sortIndex++ ) {
				final SortItem sortItem = sortItems.get( sortIndex );
				// Order-by values captured with the rows are preferred; otherwise each sort
				// expression is evaluated on the last entity.
				final DataValue sortActualValue = sortedValues != null ? ( NullableObject.getValue( sortedValues ) ).getNullable( sortItemIndex) : QueryInternal.evaluate( sortItem.getValue(), last );
				final String sortActualValueString = QueryFormatter.formatDataValue( sortActualValue, context );
				tokenComponents.add( sortActualValueString );
				sortItemIndex++;
			}
			final String pageNumberString = IntFunction.toString( query.getPageNumber() + 1 );
			tokenComponents.add( pageNumberString );
			final String tokenString = tokenComponents.join( " " );
			// Hex keeps the token URL-safe, whatever characters the literals contain.
			final String skipToken = Base16Binary.format( UTF8.toBinary( tokenString ) );
			final String fullSkipToken = "$skiptoken=" + skipToken;
			final String queryString = StringDefault.emptyIfNull( query.getQueryString() );
			String queryURL = query.getUrl();

			String queryString1 = queryString;

			// Without a URL the query is formatted from scratch, and queryString1 is made
			// non-empty so the token is joined with "&".
			if( queryURL == null ) {
				final DataContext localContext = Any_asNullable_data_DataContext.cast( query.getRequestContext() );
				final DataContext localNonNullContext = NullableObject.getValue( localContext != null ? localContext : context );
				queryURL = QueryFormatter.format( query, localNonNullContext );
				queryString1 = "?";
			}

			final String nonNullUrl = NullableString.getValue( queryURL );
			// An existing $skiptoken is replaced, so repeated paging does not pile up tokens.
			final int index = StringFunction.lastIndexOf( nonNullUrl, "$skiptoken=" );
			if( index != -1 ) {
				final String root = StringFunction.slice( nonNullUrl, 0, index );
				result.setNextLink( root + fullSkipToken );
			} else {
				result.setNextLink( nonNullUrl + ( queryString1.length() != 0 ? "&" : "?" ) + fullSkipToken );
			}

		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processBatch( final RequestBatch requestBatch, final HttpHeaders requestHeaders, final RequestOptions options )
	{
		Ignore.valueOf_any( requestHeaders );
		Ignore.valueOf_any( options );
		// Items run in order; a failing item does not stop the later ones.
		final int batchCount = requestBatch.size();
		for( int batchIndex = 0; batchIndex < batchCount; batchIndex++ ) {
			if( requestBatch.isChangeSet( batchIndex ) ) {
				final ChangeSet changeSet = requestBatch.getChangeSet( batchIndex );

				// Each change set is committed when all its items succeed and rolled back
				// otherwise, in the finally block.
				boolean completed = false;
				try {
					try {
						beginTransaction();
						final int changeSetCount = changeSet.size();
						for( int changeSetIndex = 0; changeSetIndex < changeSetCount; changeSetIndex++ ) {
							if( changeSet.isEntity( changeSetIndex ) ) {
								final EntityValue entity = changeSet.getEntity( changeSetIndex );
								final HttpHeaders entityHeaders_ = changeSet.getHeaders( changeSetIndex );
								final RequestOptions entityOptions = changeSet.getOptions( changeSetIndex );
								// The change state of each entity picks the operation; an entity
								// in none of the three states is rejected with 400.
								if( entity.isCreated() ) {
									createEntity( entity, entityHeaders_, entityOptions );
								} else if( entity.isUpdated() ) {
									updateEntity( entity, entityHeaders_, entityOptions );
								} else if( entity.isDeleted() ) {
									deleteEntity( entity, entityHeaders_, entityOptions );
								} else {
									throw DataServiceException.withStatus( 400, "Entity in change set is not created, updated or deleted." );
								}
							} else if( changeSet.isLink( changeSetIndex ) ) {
								final ChangedLink changedLink = changeSet.getLink( changeSetIndex );
								final HttpHeaders linkHeaders = changeSet.getHeaders( changeSetIndex );
								final RequestOptions linkOptions = changeSet.getOptions( changeSetIndex );
								if( changedLink.isCreated() ) {
									createLink( changedLink.getSource(), changedLink.getSourceProperty(), changedLink.getTarget(), linkHeaders, linkOptions );
								} else if( changedLink.isUpdated() ) {
									updateLink( changedLink.getSource(), changedLink.getSourceProperty(), changedLink.getTarget(), linkHeaders, linkOptions );
								} else if( changedLink.isDeleted() ) {
									deleteLink( changedLink.getSource(), changedLink.getSourceProperty(), changedLink.getTarget(), linkHeaders, linkOptions );
								} else {
									throw DataServiceException.withStatus( 400, "Link in change set is not created, updated or deleted." );
								}
							} else {
								throw DataServiceException.withStatus( 400, "Item in change set is not an EntityValue or ChangedLink." );
							}
						}
						changeSet.setStatus( 200 );
						completed = true;
					} catch ( RuntimeException e ) {
						// Any other exception is wrapped so the change set always records a
						// DataServiceException.
						final DataServiceException dse = e instanceof DataServiceException ? Any_as_data_DataServiceException.cast( e ) : DataServiceException.withCauseAndMessage( e, "Error while processing change set in batch" );
						changeSet.setStatus( 500 );
						changeSet.setError( dse );
					}
				} finally {
					// Success sets status 200 and commits; any failure records status 500 with the
					// error and rolls back.
					if( completed ) {
						commit();
					} else {
						rollback();
					}
				}
			} else if( requestBatch.isDataQuery( batchIndex ) ) {
				final DataQuery query = requestBatch.getDataQuery( batchIndex );
				try {
					// Queries are checked first, so malformed ones fail before any SQL.
					query.check();
					final HttpHeaders queryHeaders = requestBatch.getHeaders( batchIndex );
					final RequestOptions queryOptions = requestBatch.getOptions( batchIndex );
					final QueryResult queryResult = executeQuery( query, queryHeaders, queryOptions );
					requestBatch.addQueryResult( query, queryResult );
				} catch ( RuntimeException e ) {
					final DataServiceException dse = e instanceof DataServiceException ? Any_as_data_DataServiceException.cast( e ) : DataServiceException.withCauseAndMessage( e, "Error while processing data query in batch" );
					// A failed query becomes a result with status 500 and the error, so the batch
					// carries on.
					final QueryResult queryResult = new QueryResult( query, null, 500, dse );
					requestBatch.addQueryResult( query, queryResult );
				}
			}
		}
	}


	/**
	 * Ignores the total count; this provider does not propagate it.
	 */
	private void propagateTotalCount( final DataQuery query, final Long totalCount )
	{
		Ignore.valueOf_any( query );
		Ignore.valueOf_nullableLong( totalCount );
	}


	/**
	 * Refresh an entity value from the data store.
	 *
	 */
	boolean refreshEntity( final EntityValue entity )
	{
		return refreshEntity( entity, false );
	}


	/**
	 * Refresh an entity value from the data store.
	 *
	 */
	boolean refreshEntity( final EntityValue entity, final boolean saveAsOld )
	{
		// Re-reads the row by key. With saveAsOld the stored copy becomes the entity's old entity
		// and the current values stay; otherwise every structural property and the entity tag are
		// copied in. A missing row clears the tag and returns false, which the create and update
		// paths treat as a failed write.
		final DataQuery dataQuery = new DataQuery().load( entity );
		final QueryResult qr = executeQuery( dataQuery );
		final EntityValue refreshed = qr.getOptionalEntity();
		if( refreshed != null ) {
			if( saveAsOld ) {
				entity.setOldEntity( refreshed );
			} else {
				final EntityType entityType = entity.getEntityType();
				final PropertyList property_list = entityType.getStructuralProperties();
				final int property_count = property_list.length();
				for( int property_index = 0; property_index < property_count; property_index++ ) {
					final Property property = property_list.get( property_index );
					entity.setDataValue( property, refreshed.getDataValue( property ) );
				}
				entity.setEntityTag( refreshed.getEntityTag() );
			}
			return true;
		} else {
			// Clearing the tag keeps a stale tag from being used for the next conditional write.
			entity.setEntityTag( null );
			return false;
		}
	}


	/**
	 * Returns an opened connection back to the pool (typically one that was previously returned by
	 * {@link #acquireConnection}).
	 *
	 */
	void releaseConnection( final SQLConnectionWrapper cw )
	{
		// cw cannot be null
		final int atLevel = cw.getAcquireLevel();
		// Every release must match an earlier acquire; a level of 0 would mean one release too
		// many.
		Assert.isTrue( atLevel > 0, "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_connection.xs:167:5" );
		try {
			// Only the outermost release gives up the physical connection; deeper levels just log
			// and count down.
			if( atLevel == 1 ) {
				if( cw.isConnected() ) {
					if( cw.getInTransaction() ) {
						// Must not release connection while a transaction is active
						throw getException( null, "Cannot release connection while transaction is active." );
					}

					// Clear pending batched update counts, if any
					cw.setBatchedUpdateCounts( null );

					// Return connection
					if( cw.getCanBePooled() ) {
						// connection is already open, just return it to the pool
						debugConnection( cw, "releaseConnection(pooled)", atLevel );
						// The pool keeps the open connection with its cached statements for the
						// next opener.
						connectionPool.releaseConnection( cw );
					} else {
						// close the cached statements and the connection
						debugConnection( cw, "releaseConnection(closed)", atLevel );
						// Cached statements belong to this connection and are closed before it is.
						cw.closeCachedStatements();
						try {
							cw.dbConn.close();
						} catch( final Exception exception ) {
							// A close failure is logged but not thrown, so the release still
							// completes.
							logException( new RuntimeSQLException( exception ), "Cannot close SQL connection!" );
						}
					}
				} else {
					// connection was not used
					debugConnection( cw, "releaseConnection(unconnected)", atLevel );
				}

				// Reset SQLConnectionWrapper
				cw.resetConnection();
			} else {
				debugConnection( cw, "releaseConnection(active)", atLevel );
			}
		} finally {
			// Runs in finally, so the level drops even when the release throws.
			cw.setAcquireLevel( atLevel - 1 );
			getConnectionCounts().incrementReleaseCount();
		}
		// One unlock per release balances the one lock per acquire.
		if( requiresExclusiveAccess ) {
			if( getDebugConnections() ) {
				getLogger().debug( "releasing exclusive lock" );
			}
			exclusive.unlock();
		}
	}


	public void rollback()
	{
		// Only the outermost level rolls back on the database; an inner rollback only marks the
		// transaction rollback-only. As with commit, it must follow a beginTransaction on the same
		// thread.
		final SQLConnectionWrapper cw = acquireConnection();
		final int newLevel = cw.getTransactionLevel() - 1;

		try {
		cw.setTransactionLevel( newLevel );
		// Level 0 means this rollback closes the outermost transaction.
		if( newLevel == 0 ) {
			if( getTraceRollbacks() ) {
				rollbackTrace( "SQLDatabaseProvider.rollback() was called.", SQLDatabaseException.stackTrace(), true );
			}
			cw.rollback();
		} else {
			if( getTraceRollbacks() ) {
				rollbackTrace( CharBuffer.join2( CharBuffer.join2( "SQLDatabaseProvider.rollback() was called at level ", IntFunction.toString( newLevel + 1 ) ), "; will mark the current transaction for rollback." ), SQLDatabaseException.stackTrace(), true );
			}
			// The flag stays on the wrapper for the enclosing transaction to act on.
			cw.setRollbackOnly( true );
		}
		} finally {
			// Releases both this method's acquisition and the one held by the transaction
			releaseConnection( cw );
			releaseConnection( cw );
		}
	}


	void rollbackTrace( final String message )
	{
		rollbackTrace( message, null, false );
	}


	void rollbackTrace( final String message, final RuntimeException exception )
	{
		rollbackTrace( message, exception, false );
	}


	void rollbackTrace( final String message, final RuntimeException exception, final boolean traceStackOnly )
	{
		// With request tracing on, rollbacks are traced; otherwise they are logged as warnings.
		if( getTraceRequests() ) {
			getLogger().trace( message, exception, traceStackOnly );
		} else {
			getLogger().warn( message, exception, traceStackOnly );
		}
	}


	private void saveStatements( final SQLConnectionWrapper cw, final SQLDatabaseSchema schema, final StringList sql )
	{
		// Stores the statement list's text in the schema row, keyed by the schema ID. updateSchema
		// parses this text as a JSON array, so the list's string form must be JSON.
		final SQLStatementWrapper ps = cw.prepareStatement(
			CharBuffer.join7( "update ", schema.dataSchemasTable(), " set ", schema.sqlTextColumn(), "=? where ", schema.schemaIdColumn(), "=?" )
		);
		ps.setValue( 1, "sql_text", BasicType.STRING, StringValue.of( sql.toString() ) );
		ps.setValue( 2, "schema_id", BasicType.STRING, StringValue.of( schema.getSchemaID() ) );
		Ignore.valueOf_int( ps.execute() );
		ps.close();
	}


	/**
	 * Returns {@code True} if the schema already exists in the database.
	 */
	public boolean schemaExists()
	{
		// Reuses a cached positive answer. Otherwise it resolves the storage options. For an
		// embedded database a missing file means no schema, without connecting; otherwise
		// SQLDatabaseSchema.schemaExists is asked on a connection.
		synchronized( this ) {
			boolean result = sharedSchemaExists;
			if( !result ) {
				// A nested call made during the check answers true, which keeps that caller from
				// trying to create the schema.
				if( getCheckingSchemaExists() ) {
					return true;
				}
				try {
					setCheckingSchemaExists( true );

					applyDefaultStorageOptions();
					boolean doSchemaLookup = true;
					// Opening an embedded database would create its file, so the file is checked
					// first.
					if( getStorageOptions().isEmbedded() ) {
						// An embedded schema can only exist if its database file exists
						final String dbFile = NullableString.getValue( getDatabaseFile() );
						doSchemaLookup = FileManager.fileExists( dbFile );
					}
					if( doSchemaLookup ) {
						final SQLConnectionWrapper cw = acquireConnection();
						try {
							final SQLDatabaseSchema sqlSchema = schemaRequired();
							result = sqlSchema.schemaExists( cw );
						} finally {
							releaseConnection( cw );
						}
					}
					sharedSchemaExists = result;
				} finally {
					setCheckingSchemaExists( false );
				}
			}
			return result;
		}
	}


	SQLDatabaseSchema schemaRequired()
	{
		// Synchronized so that only one schema is created.
		synchronized( this ) {

			// Built once under the lock; later calls return the same object.
			SQLDatabaseSchema schema1 = schema;
			if( schema1 == null ) {
				// Every entity set needs statement cache keys before any statement is cached, so
				// they are assigned before the schema is built.
				setupStatementCacheKeys();

				final SQLDatabaseSchema schema0 = new SQLDatabaseSchema( this ).getReady();

				schema1 = schema0;
				schema = schema1;
			} else if( checkedUTC || checkingUTC ) {
			}

			return schema1;
		}
	}


	/**
	 * Retrieves an entity matching a key within the provider's data service from the database.
	 * This does use the {@link DataQuery#selectAll} method to retrieve every property, not
	 * just key properties.
	 *
	 * @return {@code EntityValue}
	 */
	public EntityValue selectEntity( final EntityValue entity )
	{
		// selectAll makes the copy complete, since callers change and save it with updateEntity.
		final DataQuery query = new DataQuery().load( entity ).selectAll();
		final QueryResult result = executeQuery( query, HttpHeaders.empty, RequestOptions.none );
		final EntityValue selectedEntity = result.getOptionalEntity();
		if( selectedEntity == null ) {
			throw DataServiceException.withStatus( 404, "Entity Not Found: " + entity.getCanonicalURL() ).safe();
		}
		return selectedEntity;
	}


	/**
	 * Sets whether entities are bound automatically.
	 */
	public final void setAutoBindEntities( final boolean enable )
	{
		autoBindEntities_ = enable;
	}


	/**
	 * Sets whether children are created automatically.
	 */
	public final void setAutoCreateChildren( final boolean enable )
	{
		autoCreateChildren_ = enable;
	}


	/**
	 * Sets whether parents are created automatically.
	 */
	public final void setAutoCreateParents( final boolean enable )
	{
		autoCreateParents_ = enable;
	}


	/**
	 * Sets whether children are deleted automatically.
	 */
	public final void setAutoDeleteChildren( final boolean enable )
	{
		autoDeleteChildren_ = enable;
	}


	/**
	 * Sets whether expand items are expanded automatically.
	 */
	public final void setAutoExpandItems( final boolean enable )
	{
		autoExpandItems_ = enable;
	}


	/**
	 * Sets whether keys are generated automatically.
	 */
	public final void setAutoGenerateKeys( final boolean enable )
	{
		autoGenerateKeys_ = enable;
	}


	/**
	 * Sets whether entities are unbound automatically.
	 */
	public final void setAutoUnbindEntities( final boolean enable )
	{
		autoUnbindEntities_ = enable;
	}


	/**
	 * Sets whether the database is a cache database.
	 */
	public final void setCacheDatabase( final boolean cacheDatabase )
	{
		isCacheDatabase_ = cacheDatabase;
	}


	/**
	 * Sets whether the schema can be modified by the provider.
	 */
	public final void setCanModifySchema( final boolean canModifySchema )
	{
		canModifySchema_ = canModifySchema;
	}


	/**
	 * Sets whether a check for the existence of the schema is in progress.
	 */
	private final void setCheckingSchemaExists( final boolean value )
	{
		// Written under the lock, like its getter.
		synchronized( this ) {
			checkingSchemaExists_ = value;
		}
	}


	/**
	 * Sets the connection counts of the current thread.
	 */
	final void setConnectionCounts( final SQLConnectionCounts connectionCounts )
	{
		// Replaces this thread's counters only.
		connectionCounts_.set( connectionCounts );
	}


	/**
	 * Sets whether the schema is being created.
	 */
	final void setCreatingSchema( final boolean value )
	{
		synchronized( this ) {
			creatingSchema_ = value;
		}
	}


	/**
	 * Sets the database file in the storage options.
	 *
	 * @see #getStorageOptions
	 */
	private void setDatabaseFile( final String databaseFile )
	{
		getStorageOptions().setDatabaseFile( databaseFile );
	}


	/**
	 * Sets the database name in the storage options.
	 *
	 * @see #getStorageOptions
	 */
	private void setDatabaseName( final String databaseName )
	{
		getStorageOptions().setDatabaseName( databaseName );
	}


	/**
	 * Sets whether connections are debugged. Turning debugging off also turns off connection tracing.
	 */
	public void setDebugConnections( final boolean debugConnections )
	{
		// Turning debugging off also stops tracing, because tracing depends on debug lines.
		_debugConnections = debugConnections;
		if( !debugConnections ) {
			_traceConnections = false;
		}
	}


	/**
	 * Sets the default "auto commit" setting.
	 */
	private final void setDefaultAutoCommit( final Boolean boxedValue )
	{
		// Kept as a Boolean so null can mean not yet learned; openConnection fills it once.
		defaultAutoCommit_ = boxedValue;
	}


	/**
	 * Sets whether key tracking is enabled.
	 */
	public final void setEnableKeyTracking( final boolean enableKeyTracking )
	{
		enableKeyTracking_ = enableKeyTracking;
	}


	/**
	 * Sets whether row versioning is enabled.
	 */
	public final void setEnableRowVersioning( final boolean enableRowVersioning )
	{
		enableRowVersioning_ = enableRowVersioning;
	}


	/**
	 * Sets the key used to encrypt and decrypt the database.
	 */
	public final void setEncryptionKey( final String value )
	{
		// Only connections opened after this call use the new key.
		encryptionKey_ = value;
	}


	/**
	 * Sets whether complex properties are flattened.
	 */
	public final void setFlattenComplexProperties( final boolean flattenComplexProperties )
	{
		flattenComplexProperties_ = flattenComplexProperties;
	}


    public final void setGenerateForeignKeyConstraints(boolean value) {
        generateForeignKeyConstraints_ = value;
    }


    public final void setGenerateUniqueConstraints(boolean value) {
        generateUniqueConstraints_ = value;
    }


    /**
     * Stores a database-generated key: in the system key when the set has an offline key,
     * otherwise in the first key property that is marked generated or numeric. The value is
     * narrowed by a cast, so 300 stored into a BYTE key becomes 44, since (byte)300 is 44.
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
                // Only the first qualifying key property gets the value; each case returns.
                switch (property.getType().getCode()) {
                    case DataType.BYTE:
                        property.setByte(entity, (byte)key);
                        return;
                    case DataType.SHORT:
                        property.setShort(entity, (short)key);
                        return;
                    case DataType.INT:
                        property.setInt(entity, (int)key);
                        return;
                    case DataType.LONG:
                        property.setLong(entity, key);
                        return;
                    case DataType.INTEGER:
                        property.setInteger(entity, IntegerFunction.fromLong(key));
                        return;
                    case DataType.DECIMAL:
                        property.setDecimal(entity, DecimalFunction.fromLong(key));
                        return;
                    default:
                        // A property marked generated whose type is not numeric has no way to hold
                        // the number.
                        throw getException(null, CharBuffer.join3(CharBuffer.join2("Unsupported key type (", ObjectFunction.toString(property.getType())), ") for generated numeric key property: ", property.getName()));
                }
            }
        }
    }


    /**
     * The loader runs only when createOrUpdateSchema creates a new schema, never for an existing
     * one.
     */
    public void setInitialDataLoader(Action0 loader) {
        set_dataLoader(loader);
    }


    private final void setInjectedExceptions(InjectedSQLExceptionList value) {
        injectedExceptions_.set(value);
    }


    /* package */ final void setKeyGenerator(SQLKeyGenerator value) {
        // Consulted only for numeric keys on databases that cannot return keys after insert.
        keyGenerator_ = value;
    }


    /**
     * Written under the lock, matching getLogExceptions.
     */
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
        // Setting metadata replaces the document for future calls. The schema object, once built
        // from the earlier document, is kept.
        synchronized( this ) {
            _metadata = value;
            _hasMetadata = true;
        }
    }


    public final void setMetricProvider(boolean value) {
        isMetricProvider_ = value;
    }


    /* package */ final void setMyConnection(SQLConnectionWrapper value) {
        // acquireAnotherConnection and createOrUpdateSchema swap this temporarily and restore it
        // in finally.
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


    /**
     * Zero disables statement caching in create, update and delete.
     */
    public final void setStatementCacheSize(int value) {
        statementCacheSize_ = value;
    }


    public void setTraceConnections(boolean value) {
        // Tracing needs debug lines to attach stacks to, so turning it on also turns on debugging.
        _traceConnections = value;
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
     * Gives each entity set without a cache key a short base-36 key based on its position; the
     * 36th set gets "10". The "-" and "+" variants are for deletes and inserts, so one connection
     * cache can hold all three kinds.
     */
    private void setupStatementCacheKeys() {
        int esIndex = 1;
        EntitySetList entitySets = getMetadata().getDatabaseTables().values();
        int entitySetCount = entitySets.length();
        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; entitySetIndex++) {
            EntitySet entitySet = entitySets.get(entitySetIndex);
            String cacheKey = entitySet.getStatementCacheKey();
            // Sets that already have a key keep it.
            if (cacheKey.length() == 0) {
                String newKey = IntFunction.toString(esIndex, 36);
                entitySet.setStatementCacheKey(newKey);
                entitySet.setStatementCacheKeyForDelete(CharBuffer.join2("-", newKey));
                entitySet.setStatementCacheKeyForInsert(CharBuffer.join2("+", newKey));
            }
            // The counter advances for every set, including those already keyed, so a position
            // always maps to the same key.
            esIndex++;
        }
    }


    /**
     * Creates a method with no return type for executeMethod. Its metric is named
     * "sql:<service>/<name>", with double quotes removed from the name.
     */
    public DataMethod storedProcedure(String name) {
        DataMethod method = _new4(name);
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
        // Data-rich tracing and stack dumps go to the trace level; plain traces go to debug.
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
     * Same shape as prepareData but without the instance lock, so transactions on other threads
     * run concurrently on their own connections.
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
     * Handles references marked deleted in navigation values by clearing the foreign keys that
     * linked them, to null if nullable, else the property's default. For collections the keys sit
     * on each target, which is reloaded and saved. For a single reference, keys on this entity are
     * cleared in memory before the write, keys on the target are cleared and saved, or a join-set
     * entry is removed. The handled references are then removed from the navigation value; when
     * there is no way to unlink, 501 is thrown.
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
                    partnerConstraints = NullableObject.getValue(partnerProperty).getReferentialConstraintsIncludingNavigationKeyPaths();
                }

                if (navProperty.isCollection()) {
                    EntityValueList bindingList = navProperty.getEntityList(entity);
                    int bindingCount = bindingList.length();
                    for (int bindingIndex = 0; bindingIndex < bindingCount; bindingIndex++) {
                        EntityValue binding = bindingList.get(bindingIndex);
                        // Only deleted references are unbound here; live ones are left to
                        // bindEntities.
                        if (binding.isReference() && binding.isDeleted()) {
                            if (partnerConstraints.size() == 0) throw cannotUnbind(navProperty);
                            binding = loadBinding(binding);

                            StringList dependentNames = partnerConstraints.keys();
                            int dependentCount = dependentNames.length();
                            for (int dependentIndex = 0; dependentIndex < dependentCount; dependentIndex++) {
                                String dependent = dependentNames.get(dependentIndex);
                                Property dependentProperty = bindingEntityType.getProperty(dependent);
                                if (dependentProperty.isNullable()) {
                                    binding.setDataValue(dependentProperty, null);
                                } else {
                                    binding.setDataValue(dependentProperty, entity.defaultForProperty(dependentProperty));
                                }
                            }
                            updateEntity(binding);

                            // Keeps everything except deleted references, so the unbound targets
                            // do not remain in the navigation value.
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
                        EntityValue navBinding = NullableObject.getValue(navEntity);
                        if (navBinding.isReference() && navBinding.isDeleted()) {
                            // Keys on this entity need no extra write; the pending insert or
                            // update stores the cleared values.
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
                                // Keys on the target are cleared on the stored row, hence the load
                                // and save.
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
                                // Without constraints, the current target is found through the
                                // join set and its join entry is deleted.
                                JoinSetRelations relations = NullableObject.getValue(Any_as_data_NavigationProperty.cast(navProperty).getJoinSetRelations());
                                EntityValueList targetValues = getTargetValuesOfSourceValue(entity, relations);
                                if (targetValues.length() != 0) {
                                    navBinding = targetValues.first();
                                    editRelationsThroughJoinSet(entity, navBinding, relations, "deleteBinding", true);
                                }
                            } else {
                                throw cannotUnbind(navProperty);
                            }

                            // Every unbound single reference is removed, so later steps see no
                            // navigation value.
                            entity.unsetDataValue(navProperty);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void unloadMetadata() {
        // As with the other metadata operations, there is nothing to unload.
        throw getException(null, "SQLDatabaseProvider cannot unload metadata.");
    }


    public void updateEntity(EntityValue entity) {
        updateEntity(entity, HttpHeaders.empty, RequestOptions.none);
    }


    public void updateEntity(EntityValue entity, HttpHeaders headers) {
        updateEntity(entity, headers, RequestOptions.none);
    }


    /**
     * Writes changed properties with SQL from sqlUpdate. With no changes it records that, still
     * binds references after the update, and returns without SQL or a snapshot. A version column
     * turns zero updated rows into a conflict, or a 412 on a tag mismatch, unless the entity is an
     * upsert. When versions are maintained here the tag is bumped; otherwise the row is re-read to
     * learn the new version.
     */
    @Override
    public void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        getMetadata().resolveEntity(entity);
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);

        // Binding before the update lets foreign keys from references be part of the written row.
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
        boolean closePreparedStatement = getStatementCacheSize() == 0;

        try {
            SQLStatementBuilder sb = new SQLStatementBuilder(this);
            sb.sqlUpdate(entity);
            // The entity records whether the update was skipped, so callers can tell.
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
                // Target-side bindings still need writing even when this row is unchanged.
                if (getAutoBindEntities()) bindEntitiesAfterUpdate(entity);
                return;
            }
            // Updates are cached by their SQL text, because the set of changed columns varies from
            // call to call.
            cacheKey = sb.getSqlText();
            ps = myCache.getWithConnection(cacheKey, cw);
            if (ps != null) {
                if (getTraceRequests()) trace(CharBuffer.join2("using cached statement: ", ps.getSql()));
            } else {
                ps = cw.prepareStatement(sb.getSqlText());
            }

            SQLStatementWrapper statement = NullableObject.getValue(ps);
            ParameterList parameters = sb.getParameters();
            int parameterCount = parameters.length();
            for (int index = 1; index <= parameterCount; index++) {
                Parameter parameter = parameters.get(index-1);
                statement.setValue(index, parameter.getName(), parameter.getType(), parameter.getValue(), parameter.getFlags());
            }

            checkInjectedExceptions("updateEntity");
            int rowCount = statement.executeUpdate();
            // Zero rows with a version column means a stale version or a missing row; the stored
            // tag tells them apart.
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
                // W/"4" becomes W/"5"; this assumes the update raised the stored version by one as
                // well.
                if (getMaintainVersionColumns() && entitySet.hasVersionColumn()) {
                    long oldVersion = parseRowVersion(entity.getEntityTag());
                    long newVersion = oldVersion + 1;
                    entity.setEntityTag(formatEntityTag(newVersion));
                }
                // Read back when asked to, when the database maintains versions, or for upserts
                // that are not data change notifications. A missing row turns the count to 0.
                if (((getSelectAfterUpdate() && entitySet.getSelectAfterUpdate()) || (entitySet.hasVersionColumn() && !getMaintainVersionColumns()) || (entity.isUpsert() && !entity.isDataChangeNotification())) && !refreshEntity(entity)) {
                    rowCount = 0;
                }

                // A successful upsert is marked as updated.
                if (rowCount == 1 && entity.isUpsert()) {
                    entity.setUpdated(true);
                }
            }
            // Upserts never fail on the row count here.
            if ((rowCount != 1) && entitySet.getCheckUpdates() && !isUpsert) {
                throw getException(null, CharBuffer.join2("SQL update failed: ", entitySet.getTable()));
            }
        } finally {
            // As in createEntity, the statement is cached or closed, and non-batched runs are
            // timed.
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

        // After the write, keys held by targets can be written.
        if (!entity.getNoLocalCascade()) {
            if (getAutoBindEntities()) bindEntitiesAfterUpdate(entity);
        }

        entity.takeSnapshot();
    }


    public RuntimeException updateEntityReturningError(EntityValue entity) {
        return updateEntityReturningError(entity, HttpHeaders.empty, RequestOptions.none);
    }


    public RuntimeException updateEntityReturningError(EntityValue entity, HttpHeaders headers) {
        return updateEntityReturningError(entity, headers, RequestOptions.none);
    }


    public RuntimeException updateEntityReturningError(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        // Same muted-logging pattern as the other ReturningError methods.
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


    @Override
    public void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);
        updateLinkUsingForeignKeys(from, property, to);
    }


    public void updateLinkUsingForeignKeys(EntityValue source, Property sourceProperty, EntityValue target) {
        changeLinkUsingForeignKeys(source, sourceProperty, target, "updateLink", false);
    }


    private void updateSchema(StringList newStatements) {
        synchronized (this) {

            Ignore.valueOf_any(newStatements);
            // Compares the statements that createTables produces now with those saved in the
            // schema row, and applies only the differences. Missing tables are created, existing
            // tables get missing columns, changed sequences and indexes are created, unseen alter
            // statements run, and drops are skipped. The new list is saved when its text differs.
            // Any other kind of statement throws.
            SQLDatabaseSchema sqlSchema = this.schemaRequired();
            StorageOptions storageOptions = this.getStorageOptions();
            if (this.getTraceRequests()) {
                this.trace(CharBuffer.join2("checking schema: ", sqlSchema.getSchemaID()));
            }
            SQLConnectionWrapper cw = this.acquireConnection();
            this.setUpdatingSchema(true);
            try {
                // Makes sure the schema row has a place for the statement text before it is read.
                sqlSchema.addSqlTextIfNeeded(cw);

                // Get the previously stored statements in JSON format and parse them into a StringList
                String oldStatementsSQL = CharBuffer.join7(
                    "select ", sqlSchema.sqlTextColumn(), " from ", sqlSchema.dataSchemasTable(), " where ", sqlSchema.schemaIdColumn(), "=?");
                // The saved list is read on the same connection that applies the changes.
                SQLStatementWrapper ps = cw.prepareStatement(oldStatementsSQL);
                ps.setValue(1, "schema_id", BasicType.STRING, StringValue.of(sqlSchema.getSchemaID()));
                SQLResultSetWrapper rs = ps.executeQuery();
                String oldStatementsString = null;
                if (rs.next()) {
                    oldStatementsString = StringValue.toNullable(rs.getValue(1, "sql_text", BasicType.STRING));
                }
                else {
                    throw this.getException(null, CharBuffer.join2("Unexpectedly missing row for schema: ", sqlSchema.getSchemaID()));
                }
                rs.close();
                ps.close();
                // No saved text means "[]", so every statement counts as new.
                String oldStatementsOrDefault = StringDefault.ifNull(oldStatementsString, "[]");
                StringList oldStatements = new StringList();
                JsonArray jsonArray = JsonElement.parseArray(oldStatementsOrDefault);
                int count = jsonArray.length();
                for (int index = 0; index < count; ++index) {
                    String statement = jsonArray.getString(index);
                    oldStatements.add(statement);
                }

                // If the new statements are not the same as the previous ones, we need to store the new ones later
                boolean mustSaveStatements = StringOperator.notEqual(newStatements.toString(), oldStatementsOrDefault);

                // Go through the new statements:
                boolean appliedSomeChanges = false;
                // Statements run in the order createTables produced them, so a table exists before
                // its indexes and alters.
                int newStatementCount = newStatements.length();
                for (int newStatementIndex = 0; newStatementIndex < newStatementCount; ++newStatementIndex) {
                    String newStatement = newStatements.get(newStatementIndex);
                    String newFirstLine = StringFunction.beforeFirst(newStatement, "\n");
                    // Matched by object, not by position, so reordered statements are not treated
                    // as changed.
                    String oldStatement = this.findOldEquivalent(newStatement, oldStatements);
                    if (this.isCreateTable(newFirstLine)) {

                        // For tables: check whether the new statement is the same as a statement in the
                        // old list.  If not, create/update table:
                        String newTableName = StringFunction.afterFirst(newFirstLine, " table ");
                        // "<NONE>" differs from every real statement, so a table with no saved
                        // definition is always checked.
                        String tableOldStatement = StringDefault.ifNull(oldStatement, "<NONE>");
                        if (StringOperator.notEqual(tableOldStatement, newStatement)) {
                            // An existing table is never recreated, even if its definition text
                            // changed; only missing columns are added.
                            if (!sqlSchema.tableExists(cw, newTableName)) {
                                try {
                                    appliedSomeChanges = this.maybeLogUpdating(sqlSchema, appliedSomeChanges);
                                    cw.executeStatement(newStatement);
                                }
                                catch (RuntimeException error) {

                                    // Tolerate error on applying the statement if the table in fact now exists:
                                    if (!sqlSchema.tableExists(cw, newTableName)) {
                                        throw this.getException(error, CharBuffer.join2("Failed creating table during schema update: ", newStatement));
                                    }
                                    else {
                                        Ignore.valueOf_error(error);
                                    }
                                }
                            }
                            else {

                                // Need to check for add or change of column and if needed add it:
                                EntitySet entitySet = this.entitySetForTable(newTableName);
                                // Columns come from the entity type's column paths, so complex
                                // leaves map to their flattened columns.
                                EntityType entityType = entitySet.getEntityType();
                                ColumnPaths columnPaths = entityType.getColumnPaths();
                                int columnPathCount = columnPaths.length();
                                for (int columnPathIndex = 0; columnPathIndex < columnPathCount; ++columnPathIndex) {
                                    ColumnPath columnPath = columnPaths.get(columnPathIndex);
                                    Property property = columnPath.getLeafProperty();
                                    // Keys and separately stored streams are not added as columns.
                                    if (property.isKey() || (property.isStream() && entitySet.getStreamsAreSeparate())) {
                                        continue;
                                    }

                                    // Set any property column alias for the alter table statement:
                                    String columnName = columnPath.getColumn();
                                    String saveColumn = property.getColumn();
                                    DataType saveType = property.getType();
                                    boolean saveNullable = property.isNullable();
                                    // The leaf property temporarily takes the path's column, type
                                    // and nullability so addColumnIfNeeded sees the flattened
                                    // column; the originals are restored right after.
                                    property.setColumn(columnName);
                                    property.setType(columnPath.getType());
                                    // The column is nullable only when the leaf is and the path's
                                    // complex-null flag is false.
                                    property.setNullable(columnPath.getLeafNullable() && !columnPath.getComplexNull());
                                    sqlSchema.addColumnIfNeeded(cw, newTableName, property);
                                    property.setColumn(saveColumn);
                                    property.setType(saveType);
                                    property.setNullable(saveNullable);
                                    // Media tag and media type columns follow the storage options,
                                    // as in createMedia.
                                    if (property instanceof StreamProperty) {
                                        StreamProperty streamProperty = (StreamProperty) property;
                                        if (storageOptions.getStoreMediaEtag()) {
                                            sqlSchema.addColumnIfNeeded(cw, newTableName, streamProperty.getEntityTag());
                                        }
                                        if (storageOptions.getStoreMediaType()) {
                                            sqlSchema.addColumnIfNeeded(cw, newTableName, streamProperty.getMediaType());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (this.isCreateSequence(newFirstLine)) {
                        // A sequence whose saved statement differs, or that has none, is created
                        // again.
                        String sequenceOldStatement = StringDefault.ifNull(oldStatement, "<NONE>");
                        if (StringOperator.notEqual(sequenceOldStatement, newStatement)) {
                            appliedSomeChanges = this.maybeLogUpdating(sqlSchema, appliedSomeChanges);
                            this.executeForSchemaUpdate(sqlSchema, cw, "creating sequence", newStatement);
                        }
                    }
                    else if (this.isCreateIndex(newFirstLine)) {
                        String indexOldStatement = StringDefault.ifNull(oldStatement, "<NONE>");
                        if (StringOperator.notEqual(indexOldStatement, newStatement)) {
                            appliedSomeChanges = this.maybeLogUpdating(sqlSchema, appliedSomeChanges);
                            this.executeForSchemaUpdate(sqlSchema, cw, "creating index", newStatement);
                        }
                    }
                    else if (this.isAlterTable(newFirstLine)) {
                        // Alter statements have no name, so only ones with no identical saved
                        // statement run.
                        if (oldStatement == null) {
                            appliedSomeChanges = this.maybeLogUpdating(sqlSchema, appliedSomeChanges);
                            this.executeForSchemaUpdate(sqlSchema, cw, "altering table", newStatement);
                        }
                    }
                    else if (this.isDrop(newFirstLine)) {
                        // Drops are for fresh creation only and are never run during an update.
                        continue;
                    }
                    else {
                        throw this.getException(null, CharBuffer.join2("Unexpected SQL statement encountered during SQL schema verification: ", newStatement));
                    }
                }
                // The new list is saved on the update connection; an unchanged list is not
                // written.
                if (mustSaveStatements) {
                    this.saveStatements(cw, sqlSchema, newStatements);
                }
            }
            finally {
                this.setUpdatingSchema(false);
                this.releaseConnection(cw);
            }
        }
    }


    public void uploadMedia(EntityValue entity, StreamBase content) {
        this.uploadMedia(entity, content, HttpHeaders.empty, RequestOptions.none);
    }


    public void uploadMedia(EntityValue entity, StreamBase content, HttpHeaders headers) {
        this.uploadMedia(entity, content, headers, RequestOptions.none);
    }


    @Override
    public void uploadMedia(EntityValue entity, StreamBase content, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);
        // Like createMedia, but the entity row already exists, so the bytes are written with
        // updateEntity.
        StorageOptions storageOptions = this.getStorageOptions();
        StreamLink link = entity.getMediaStream();
        try {
            entity.setInUploadMedia(true);
            link.setChanged(true);
            // The stream is read fully into memory and closed.
            link.setInlineData(ByteStream.fromStream(content).readAndClose());
            link.setEntityTag(storageOptions.getStoreMediaEtag() ? this.generateMediaETag(entity, link) : null);
            link.setMediaType(storageOptions.getStoreMediaType() ? content.getMediaType() : null);
            this.updateEntity(entity);
        }
        finally {
            // The finally block keeps the bytes from staying on the entity and marks the stream
            // unchanged for later updates.
            entity.setInUploadMedia(false);
            link.setChanged(false);
            link.setInlineData(null);
        }
    }


    public void uploadStream(EntityValue entity, StreamLink link, StreamBase content) {
        this.uploadStream(entity, link, content, HttpHeaders.empty, RequestOptions.none);
    }


    public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders headers) {
        this.uploadStream(entity, link, content, headers, RequestOptions.none);
    }


    @Override
    public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);
        // Same steps as uploadMedia for a named stream link; the entity keeps no upload flag.
        StorageOptions storageOptions = this.getStorageOptions();
        try {
            link.setChanged(true);
            link.setInlineData(ByteStream.fromStream(content).readAndClose());
            link.setEntityTag(storageOptions.getStoreMediaEtag() ? this.generateMediaETag(entity, link) : null);
            link.setMediaType(storageOptions.getStoreMediaType() ? content.getMediaType() : null);
            this.updateEntity(entity);
        }
        finally {
            link.setChanged(false);
            link.setInlineData(null);
        }
    }


    private void validateKeyFacets(Property property) {
        DataType dataType = property.getType();
        switch (dataType.getCode()) {
            case DataType.STRING:
            case DataType.GUID_VALUE:
                // A GUID string has 36 characters (32 hex digits and 4 hyphens), so a smaller
                // maxLength cannot hold a generated key; 0 is treated as no limit.
                int maxLength = property.getMaxLength();
                if (maxLength != 0 && maxLength < 36) {
                    throw this.getException(null, CharBuffer.join3("Cannot generate key for property ", property.getQualifiedName(), " as maxLength facet is less than 36."));
                }
                break;
        }
    }


    private void verifySchema(SQLDatabaseSchema sqlSchema) {

        // Quickly make sure that I can query for each table in the CSDL with a
        // top because otherwise I have a mismatch in the schema between the SQL
        // and the CSDL resources:
        CsdlDocument metadata = this.getMetadata();
        // Sorted order makes the first failing set the same on every run.
        EntitySetList entitySets = metadata.getDatabaseTables().sortedValues();
        int entitySetCount = entitySets.length();
        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; ++entitySetIndex) {
            EntitySet entitySet = entitySets.get(entitySetIndex);
            // Sets whose table is "<NONE>" have no table to query.
            if (NullableString.hasValue(entitySet.getTable(), "<NONE>")) {
                continue;
            }
            // Any failing set stops verification with an error naming the set and table.
            DataQuery query = new DataQuery()
                .top(1)
                .from(entitySet);
            try {
                QueryResult result = this.executeQuery(query);
                Ignore.valueOf_any(result);
            }
            catch (RuntimeException error) {
                String failedMessage = CharBuffer.join5("Validation query failed while checking CSDL/SQL schema consistency for entity set ",
                    entitySet.getLocalName(), " (table ", entitySet.getTable(), ").");
                throw this.getException(error, failedMessage);
            }
        }
        if (this.getTraceRequests()) {
            this.trace(CharBuffer.join2("schema verified: ", sqlSchema.getSchemaID()));
        }
    }


    void warn(String message) {
        this.getLogger().warn(message);
    }


    /**
     * The wrapper keeps its provider, which it can use for logging and settings.
     */
    private static SQLConnectionWrapper _new1(SQLDatabaseProvider db) {
        SQLConnectionWrapper wrapper = new SQLConnectionWrapper();
        wrapper.setDb(db);
        return wrapper;
    }


    /**
     * The index is only a definition; no SQL runs here.
     */
    private static EntitySet.Index _new2(String name, SortItemList items) {
        EntitySet.Index index = new EntitySet.Index();
        index.setName(name);
        index.setItems(items);
        return index;
    }


    /**
     * Pairs a method name with the error that the next matching call on this thread will throw.
     */
    private static InjectedSQLException _new3(String method, DataException error) {
        InjectedSQLException exception = new InjectedSQLException();
        exception.setMethod(method);
        exception.setError(error);
        return exception;
    }


    /**
     * DataType.unknown tells executeMethod not to read a result set.
     */
    private static DataMethod _new4(String localName) {
        DataMethod dataMethod = new DataMethod();
        dataMethod.setLocalName(localName);
        dataMethod.setReturnType(DataType.unknown);
        return dataMethod;
    }
}
