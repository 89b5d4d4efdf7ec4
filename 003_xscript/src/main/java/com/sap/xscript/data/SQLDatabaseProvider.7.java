package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongDefault;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.ThreadSleep;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpHeaders;

/**
 * The {@code SQLDatabaseProvider} is an implementation of the {@link DataServiceProvider} interface which provides
 * access to an SQL database.
 */
public class SQLDatabaseProvider implements DataServiceProvider
{
	private boolean requiresExclusiveAccess = false;
	private ReentrantMutex exclusive = new ReentrantMutex();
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
	private boolean enableKeyTracking_ = false;
	private boolean enableRowVersioning_ = false;
	private boolean flattenComplexProperties_ = false;
	private boolean canModifySchema_ = true;
	private boolean isCacheDatabase_ = false;
	private boolean creatingSchema_ = false;
	private boolean checkingSchemaExists_ = false;
	private volatile Boolean defaultAutoCommit_;
	private SQLConnectionPool connectionPool = new SQLConnectionPool();
	private SQLDatabaseSchema schema;
	private boolean sharedSchemaExists = false;
	/**
	 * Each thread keeps its own acquire and release counts.
	 */
	private com.sap.xscript.core.ThreadLocal connectionCounts_ = new com.sap.xscript.core.ThreadLocal();

	/**
	 * Attempts open the schema in an infinite loop, with a delay, and logs open schema errors.
	 */
	public void openSchemaWithRetryLoop()
	{
		// The monitor is held through the whole loop, sleeps included, so other synchronized calls
		// on this provider wait until the schema opens. Only runtime exceptions are retried, with
		// no limit on attempts.
		synchronized( this ) {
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
		// Text up to the first quote is dropped, so both "42" and W/"42" give 42. A null etag is
		// treated as empty, and text that is not a number gives -1.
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
		// Opening a connection is the whole check; the headers and options are ignored.
		openConnection();
	}

	/**
	 * Runs the given work within a transaction, which is rolled back if the work fails.
	 */
	public void prepareData( final Action0 work )
	{
		// Only a runtime exception from the work causes a rollback. Commit sits outside the try,
		// so a failing commit is not rolled back here.
		synchronized( this ) {
			beginTransaction();
			try {
				work.call();
			} catch ( RuntimeException e ) {
				rollback();
				throw e;
			}
			// Reached only when the work returned normally.
			commit();
		}
	}

	/**
	 * Ensures that paging can be executed using the given query.
	 */
	private void prepareForPaging( final DataQuery query )
	{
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
					if( property != null && sortItem.getOrder() == SortOrder.ASCENDING ) {
						sortProperties.add( property.getName() );
					}
				}

				// Appending every key property makes the order total, so the sort values of the
				// last row mark one position exactly. Only ascending sort items count as already
				// covering a key; a key sorted descending is appended again.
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
					// The token holds one value per sort item plus the page number at the end, so
					// it must have exactly one more item than the sort list; a token from a query
					// with a different order is rejected here.
					if( items.length() - 1 != sortCount ) {
						throw DataQueryException.withMessage( "Mismatched skip token and sort items (# token items = " + IntFunction.toString( items.length() ) + ", # sort items = " + IntFunction.toString( sortCount ) + ")" ).safe();
					}
					query.setPageNumber( SchemaFormat.toInt( items.get( items.length() - 1 ) ) );
					final DataContext context =  new DataContext( getMetadata() ).withVersion( 400 );
					// Build a filter that selects the rows following the sort values stored in the skip token.
					final StringList orConditions = new StringList();
					// For each prefix of the sort items, earlier items compare strictly and the
					// last one allows equality, except on the final item, which is always strict.
					// With A and B ascending and a token of "5 7 2", this builds (A ge 5) and (A
					// gt 5 or B gt 7), which keeps only rows after A=5, B=7.
					for( int mainIndex = 1; mainIndex <= sortCount; mainIndex++ ) {
						final StringList andConditions = new StringList();
						for( int subIndex = 1; subIndex <= mainIndex; subIndex++ ) {
							final SortItem sortItem = sortItems.get( subIndex - 1 );
							final QueryValue sortFormalItem = sortItem.getValue();
							final String sortFormalItemString = QueryFormatter.formatDataValue( sortFormalItem, context );
							final String sortActualValueString = items.get( subIndex - 1 );
							final boolean ascending = sortItem.getOrder() == SortOrder.ASCENDING;
							final boolean orEqual = subIndex == mainIndex && subIndex < sortCount;
							final String operator = ascending ? ( orEqual ? "ge" : "gt" ) : ( orEqual ? "le" : "lt" );
							// A null sort value cannot be compared, so an equal step adds nothing
							// and a strict step requires a non-null value instead.
							if( StringOperator.equal( sortActualValueString, "null" ) ) {
								if( !orEqual ) {
									andConditions.add( "(" + sortFormalItemString + ")%20ne%20null" );
								}
							} else {
								// Spaces are written as %20 because the text is parsed as a URL
								// query string below.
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
						// The top count covers the whole result, so pages already served are
						// subtracted. With top 100, page size 20 and page number 2, at most 60
						// rows remain.
						query.setTopCount( top - size * query.getPageNumber() );
					}
					if( !orConditions.isEmpty() ) {
						final String requestPath = entitySet.getResourcePath();
						final String queryString = "$filter=" + orConditions.join( "%20and%20" );
						final QueryParser queryParser = new QueryParser( context );
						final DataQuery queryFromSkipToken = queryParser.parse( requestPath, queryString );
						final QueryFilter queryFilter = query.getQueryFilter();
						if( queryFilter != null ) {
							// The skip-token filter is added to any filter the caller gave, so
							// both must hold.
							query.setQueryFilter( queryFilter.and( (QueryFilter) NullableObject.getValue( queryFromSkipToken.getQueryFilter() ) ) );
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
				// When the result already has its order-by values, they are read by position;
				// otherwise each sort expression is evaluated on the last entity. The values must
				// be in the same order as the sort items, because the token is read back by
				// position.
				final DataValue sortActualValue = sortedValues != null ? ( (DataValueList) NullableObject.getValue( sortedValues ) ).getNullable( sortItemIndex) : QueryInternal.evaluate( sortItem.getValue(), last );
				final String sortActualValueString = QueryFormatter.formatDataValue( sortActualValue, context );
				tokenComponents.add( sortActualValueString );
				sortItemIndex++;
			}
			// The stored page number is one past the current page, so the next request reads it as
			// its own page number.
			final String pageNumberString = IntFunction.toString( query.getPageNumber() + 1 );
			tokenComponents.add( pageNumberString );
			final String tokenString = tokenComponents.join( " " );
			// The space-separated text is UTF-8 encoded and then Base16 encoded, which keeps it
			// usable inside a URL; prepareForPaging reverses both steps.
			final String skipToken = Base16Binary.format( UTF8.toBinary( tokenString ) );
			final String fullSkipToken = "$skiptoken=" + skipToken;
			final String queryString = StringDefault.emptyIfNull( query.getQueryString() );
			String queryURL = query.getUrl();

			String queryString1 = queryString;

			if( queryURL == null ) {
				final DataContext localContext = Any_asNullable_data_DataContext.cast( query.getRequestContext() );
				final DataContext localNonNullContext = (DataContext) NullableObject.getValue( localContext != null ? localContext : context );
				queryURL = QueryFormatter.format( query, localNonNullContext );
				// A URL built from the query gets a non-empty marker, so the skip token is
				// appended with "&" rather than "?".
				queryString1 = "?";
			}

			final String nonNullUrl = NullableString.getValue( queryURL );
			final int index = StringFunction.lastIndexOf( nonNullUrl, "$skiptoken=" );
			// An existing skip token is replaced. Everything from the last "$skiptoken=" to the
			// end is dropped, not just the old token.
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
		final int batchCount = requestBatch.size();
		for( int batchIndex = 0; batchIndex < batchCount; batchIndex++ ) {
			if( requestBatch.isChangeSet( batchIndex ) ) {
				final ChangeSet changeSet = requestBatch.getChangeSet( batchIndex );

				// Each change set runs in its own transaction and is committed only if every item
				// succeeded; any failure rolls back the whole change set.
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
						// Errors are recorded on the change set with status 500 and not rethrown,
						// so the rest of the batch still runs.
						final DataServiceException dse = e instanceof DataServiceException ? Any_as_data_DataServiceException.cast( e ) : DataServiceException.withCauseAndMessage( e, "Error while processing change set in batch" );
						changeSet.setStatus( 500 );
						changeSet.setError( dse );
					}
				} finally {
					if( completed ) {
						commit();
					} else {
						rollback();
					}
				}
			} else if( requestBatch.isDataQuery( batchIndex ) ) {
				final DataQuery query = requestBatch.getDataQuery( batchIndex );
				try {
					query.check();
					final HttpHeaders queryHeaders = requestBatch.getHeaders( batchIndex );
					final RequestOptions queryOptions = requestBatch.getOptions( batchIndex );
					final QueryResult queryResult = executeQuery( query, queryHeaders, queryOptions );
					requestBatch.addQueryResult( query, queryResult );
				} catch ( RuntimeException e ) {
					// A failed query is stored as a result with status 500, so every query in the
					// batch gets a result.
					final DataServiceException dse = e instanceof DataServiceException ? Any_as_data_DataServiceException.cast( e ) : DataServiceException.withCauseAndMessage( e, "Error while processing data query in batch" );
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
		final DataQuery dataQuery = new DataQuery().load( entity );
		final QueryResult qr = executeQuery( dataQuery );
		final EntityValue refreshed = qr.getOptionalEntity();
		if( refreshed != null ) {
			// When saving as old, the entity keeps its current values and the stored row becomes
			// its old entity.
			if( saveAsOld ) {
				entity.setOldEntity( refreshed );
			} else {
				final EntityType entityType = entity.getEntityType();
				final PropertyList property_list = entityType.getStructuralProperties();
				final int property_count = property_list.length();
				for( int property_index = 0; property_index < property_count; property_index++ ) {
					final Property property = property_list.get( property_index );
					// Only structural properties are copied; navigation properties keep their
					// current values.
					entity.setDataValue( property, refreshed.getDataValue( property ) );
				}
				entity.setEntityTag( refreshed.getEntityTag() );
			}
			return true;
		} else {
			// A row that no longer exists clears the entity tag and returns false.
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
		Assert.isTrue( atLevel > 0, "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLDatabaseProvider_connection.xs:167:5" );
		try {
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
						connectionPool.releaseConnection( cw );
					} else {
						// close the cached statements and the connection
						debugConnection( cw, "releaseConnection(closed)", atLevel );
						cw.closeCachedStatements();
						try {
							cw.dbConn.close();
						} catch( final Exception exception ) {
							// A failure to close is logged and not thrown, so the wrapper is still
							// reset below.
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
			// The level and the per-thread release count are updated even when releasing throws,
			// so the counts still match the acquisitions.
			cw.setAcquireLevel( atLevel - 1 );
			getConnectionCounts().incrementReleaseCount();
		}
		if( requiresExclusiveAccess ) {
			if( getDebugConnections() ) {
				getLogger().debug( "releasing exclusive lock" );
			}
			// One unlock per release, so each acquisition made under exclusive access must be
			// released exactly once.
			exclusive.unlock();
		}
	}

	public void rollback()
	{
		final SQLConnectionWrapper cw = acquireConnection();
		// Transactions nest. Only leaving the outermost level really rolls back; an inner rollback
		// at level 2 or deeper only marks the transaction so the outer level cannot commit it.
		final int newLevel = cw.getTransactionLevel() - 1;

		try {
		cw.setTransactionLevel( newLevel );
		if( newLevel == 0 ) {
			if( getTraceRollbacks() ) {
				rollbackTrace( "SQLDatabaseProvider.rollback() was called.", SQLDatabaseException.stackTrace(), true );
			}
			cw.rollback();
		} else {
			if( getTraceRollbacks() ) {
				rollbackTrace( CharBuffer.join2( CharBuffer.join2( "SQLDatabaseProvider.rollback() was called at level ", IntFunction.toString( newLevel + 1 ) ), "; will mark the current transaction for rollback." ), SQLDatabaseException.stackTrace(), true );
			}
			cw.setRollbackOnly( true );
		}
		} finally {
			// Releases both this method's acquisition and the one held by the transaction
			releaseConnection( cw );
			// The second release balances the acquisition that beginTransaction left open.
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
		// Rollbacks are logged at trace level while requests are traced, and as warnings
		// otherwise.
		if( getTraceRequests() ) {
			getLogger().trace( message, exception, traceStackOnly );
		} else {
			getLogger().warn( message, exception, traceStackOnly );
		}
	}

	private void saveStatements( final SQLConnectionWrapper cw, final SQLDatabaseSchema schema, final StringList sql )
	{
		final SQLStatementWrapper ps = cw.prepareStatement(
			CharBuffer.join7( "update ", schema.dataSchemasTable(), " set ", schema.sqlTextColumn(), "=? where ", schema.schemaIdColumn(), "=?" )
		);
		// The whole statement list is stored as one text value under the schema ID.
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
		synchronized( this ) {
			boolean result = sharedSchemaExists;
			if( !result ) {
				// A nested call made while this check is running returns true. This stops it from
				// recursing into the same check on this thread, which already holds the reentrant
				// monitor.
				if( getCheckingSchemaExists() ) {
					return true;
				}
				try {
					setCheckingSchemaExists( true );

					applyDefaultStorageOptions();
					boolean doSchemaLookup = true;
					// An embedded database with no file gives false without opening a connection.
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
					// Only a true result stops later checks; a false result is checked again on
					// the next call.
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

			SQLDatabaseSchema schema1 = schema;
			if( schema1 == null ) {
				// Statement cache keys are set up before the schema is built. The monitor makes
				// sure only one schema is ever assigned.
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
		final DataQuery query = new DataQuery().load( entity ).selectAll();
		final QueryResult result = executeQuery( query, HttpHeaders.empty, RequestOptions.none );
		final EntityValue selectedEntity = result.getOptionalEntity();
		if( selectedEntity == null ) {
			// A missing row is a 404 error, not a null result.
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
		synchronized( this ) {
			checkingSchemaExists_ = value;
		}
	}

	/**
	 * Sets the connection counts of the current thread.
	 */
	final void setConnectionCounts( final SQLConnectionCounts connectionCounts )
	{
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
		_debugConnections = debugConnections;
		if( !debugConnections ) {
			// Tracing depends on debugging, so turning debugging off turns tracing off as well.
			_traceConnections = false;
		}
	}

	/**
	 * Sets the default "auto commit" setting.
	 */
	private final void setDefaultAutoCommit( final Boolean boxedValue )
	{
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
		encryptionKey_ = value;
	}

	/**
	 * Sets whether complex properties are flattened.
	 */
	public final void setFlattenComplexProperties( final boolean flattenComplexProperties )
	{
		flattenComplexProperties_ = flattenComplexProperties;
	}
}
