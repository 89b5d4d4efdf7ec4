/*
 * Stores offline changes as rows of a PendingRequests table and later replays them against the
 * online service. add records each captured request, rewrites ($n) offline keys, may merge it into
 * an earlier unsent request, and writes RequestDependencies rows. uploadAll loads those rows,
 * links requests through pendingRequestMap and inverseDependsMap, and feeds ready requests in
 * passes to worker threads through a blocking queue. uploadOne and uploadBatch send via
 * prepareRequest and then run handleResponse and afterUpload; a successful create records its
 * server key in GeneratedKeys, and adjustDependencies rewrites the dependent rows. The constructor
 * must finish the table setup before any other call.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BinaryDefault;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.ErrorFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.MimePart;
import com.sap.xscript.http.MimeStreamReader;
import com.sap.xscript.http.MimeType;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonString;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlAttribute;
import com.sap.xscript.xml.XmlAttributeList;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;

class OfflineRequestQueue
{
	/**
	 * String values stored in the RequestMethod column and compared in add, handleResponse,
	 * afterUpload and updateErrorState. AFTER_CREATE and AFTER_UPDATE are never passed to add.
	 * uploadAll derives them when a create or update got no response body: "updateEntity" loses
	 * the suffix "Entity" to give "update", and "after" plus "Update" gives "afterUpdate".
	 */
	public static final String CREATE_ENTITY = "createEntity";
	public static final String UPDATE_ENTITY = "updateEntity";
	public static final String DELETE_ENTITY = "deleteEntity";
	public static final String CREATE_MEDIA = "createMedia";
	public static final String UPLOAD_MEDIA = "uploadMedia";
	public static final String UPLOAD_STREAM = "uploadStream";
	public static final String DELETE_STREAM = "deleteStream";
	public static final String CREATE_LINK = "createLink";
	public static final String UPDATE_LINK = "updateLink";
	public static final String DELETE_LINK = "deleteLink";
	public static final String AFTER_CREATE = "afterCreate";
	public static final String AFTER_UPDATE = "afterUpdate";
	public static final String INVOKE_ACTION = "invokeAction";
	
	/**
	 * Keyed by the decimal text of an offline key. Holds the first PendingRequests row (only
	 * RequestID selected) found for that key; resolveGeneratedKeysInURL fills it so repeated ($n)
	 * references need no second query.
	 */
	private OfflineEntityCache cacheOfflineKeyToRequestID_ = new OfflineEntityCache();
	/**
	 * RequestDependencies table: each row says that the request in RequestID must wait for the
	 * request in DependsOn. add and createDependency write it, uploadAll reads all of it, and
	 * adjustDependencies and garbageCollectGeneratedKeys delete from it or select from it.
	 */
	private EntitySet requestDependencySet_;
	private EntityType requestDependencyType_;
	private Property RD_requestIDProperty_;
	private Property RD_dependsOnProperty_;
	
	/**
	 * Keyed by offline key text, this holds GeneratedKeys rows already seen. addGeneratedKey puts
	 * new mappings here, and resolveGeneratedKeysInURL consults it before querying the table.
	 * Entries are only ever added in this class.
	 */
	private OfflineEntityCache cacheOfflineKeyToEntityKey =  new OfflineEntityCache();
	/**
	 * GeneratedKeys table: maps an offline key to the JSON form of the key the server assigned,
	 * together with the set's local name and the ID of the request that created the entity.
	 */
	private EntitySet generatedKeySet_;
	private EntityType generatedKeyType_;
	private Property GK_entityKeyProperty_;
	private Property GK_entitySetProperty_;
	private Property GK_offlineKeyProperty_;
	private Property GK_requestIDProperty_;
	/**
	 * Placeholder query handed to handleDownloadUpsert from handleDeepResponse, where no real
	 * download query applies. Being static, it is shared by every queue instance.
	 */
	private static DownloadQuery UNUSED_DOWNLOAD_QUERY = new DownloadQuery();

	
	/**
	 * Progress object passed to handleDownloadUpsert during deep response handling; nothing in
	 * this class reads what is written into it.
	 */
	private OperationProgress ignoreStatistics = new OperationProgress();
	
	/**
	 * Reentrant lock handed out through getMutex; the queue methods in this class do not acquire
	 * it themselves.
	 */
	private ReentrantMutex mutex_ = new ReentrantMutex();
	private SQLDatabaseProvider offlineStore_;
	private CloudSyncProvider offlineProvider_;
	private OnlineODataProvider onlineProvider_;
	
	/**
	 * Maps a request ID (as decimal text) to the PendingRequestList of requests that depend on it.
	 * uploadAll replaces it with a fresh map holding an entry for every loaded request, so
	 * adjustDependencies can use getRequired on any of those IDs. Before the first upload it is
	 * ObjectMap.empty.
	 */
	private ObjectMap inverseDependsMap_ = ObjectMap.empty;
	


	/**
	 * Request ID to PendingRequest for the upload in progress. uploadAll swaps in a new map each
	 * time and fills it from all loaded rows, including rows excluded by group.
	 */
	private PendingRequestMap pendingRequestMap_ = PendingRequestMap.empty;
	/**
	 * PendingRequests table and its columns, resolved once by the constructor and read through the
	 * CheckProperty-guarded getters below.
	 */
	private EntitySet pendingRequestSet_;
	private EntityType pendingRequestType_;
	private Property atomicityGroupProperty_;
	private Property customTagProperty_;
	private Property dependencyURLProperty_;
	private Property entitySetProperty_;
	private Property firstSentProperty_;
	private Property httpHeadersProperty_;
	private Property httpMethodProperty_;
	private Property ifMatchProperty_;
	private Property isDraftProperty_;
	private Property isOversizedProperty_;
	private Property largeBodyProperty_;
	private Property offlineKeyProperty_;
	private Property offlineLinksProperty_;
	private Property originalStateProperty_;
	private Property pendingStreamsProperty_;
	private Property requestBodyProperty_;
	private Property requestGUIDProperty_;
	private Property requestIDProperty_;
	private Property requestMethodProperty_;
	private Property requestSizeProperty_;
	private Property requestURLProperty_;
	private Property responseBodyProperty_;
	private Property responseTypeProperty_;
	private Property statusCodeProperty_;
	private Property uploadGroupProperty_;
	
	/**
	 * Order matters here: setOfflineProvider must run before metaInitForGeneratedKeys and
	 * metaInitForRequestDependencies. Both reach the metadata through getMetadata, which goes
	 * through getOfflineProvider.
	 */
	public OfflineRequestQueue( CloudSyncProvider provider ) {
		CsdlDocument csdlDocument = provider.getMetadata();
		setOfflineStore( provider.getOfflineStore() );
		setOfflineProvider( provider );
		setOnlineProvider( provider.getOnlineProvider() );
		
		setPendingRequestSet( csdlDocument.getDatabaseTables().getRequired(
			"com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/PendingRequests" )
		);
		// Binds the metadata entity set to the physical table used by the offline store; the
		// metaInit methods do the same for the other two tables.
		getPendingRequestSet().setTable( "xs_pending_requests" );
		setPendingRequestType( getPendingRequestSet().getEntityType() );
		setAtomicityGroupProperty( getPendingRequestType().getProperty( "AtomicityGroup" ) );
		setCustomTagProperty( getPendingRequestType().getProperty( "CustomTag" ) );
		setDependencyURLProperty( getPendingRequestType().getProperty( "DependencyURL" ) );
		setEntitySetProperty( getPendingRequestType().getProperty( "EntitySet" ) );
		setFirstSentProperty( getPendingRequestType().getProperty( "FirstSent" ) );
		setHttpHeadersProperty( getPendingRequestType().getProperty( "HttpHeaders" ) );
		setHttpMethodProperty( getPendingRequestType().getProperty( "HttpMethod" ) );
		setIfMatchProperty( getPendingRequestType().getProperty( "IfMatch" ) );
		setDraftProperty( getPendingRequestType().getProperty( "IsDraft" ) );
		setOversizedProperty( getPendingRequestType().getProperty( "IsOversized" ) );
		setLargeBodyProperty( getPendingRequestType().getProperty( "LargeBody" ) );
		setOfflineKeyProperty( getPendingRequestType().getProperty( "OfflineKey" ) );
		setOfflineLinksProperty( getPendingRequestType().getProperty( "OfflineLinks" ) );
		setOriginalStateProperty( getPendingRequestType().getProperty( "OriginalState" ) );
		setPendingStreamsProperty( getPendingRequestType().getProperty( "PendingStreams" ) );
		setRequestBodyProperty( getPendingRequestType().getProperty( "RequestBody" ) );
		setRequestGUIDProperty( getPendingRequestType().getProperty( "RequestGUID" ) );
		setRequestIDProperty( getPendingRequestType().getProperty( "RequestID" ) );
		setRequestMethodProperty( getPendingRequestType().getProperty( "RequestMethod" ) );
		setRequestSizeProperty( getPendingRequestType().getProperty( "RequestSize" ) );
		setRequestURLProperty( getPendingRequestType().getProperty( "RequestURL" ) );
		setResponseBodyProperty( getPendingRequestType().getProperty( "ResponseBody" ) );
		setResponseTypeProperty( getPendingRequestType().getProperty( "ResponseType" ) );
		setStatusCodeProperty( getPendingRequestType().getProperty( "StatusCode" ) );
		setUploadGroupProperty( getPendingRequestType().getProperty( "UploadGroup" ) );
		
		// Index on DependencyURL: add, deletePending and the combine queries all filter pending
		// requests by that column.
		EntitySet.Index dependencyURLIndex = newIndex( "dependency_url_index", new SortItemList().addThis( SortItem.of( DataPath.of( getDependencyURLProperty() ) ) ) );
		getPendingRequestSet().getIndexes().add( dependencyURLIndex );
		
		// Index on OfflineKey: resolveGeneratedKeysInURL looks up the first pending request for an
		// offline key by this column.
		EntitySet.Index offlineKeyIndex = newIndex( "offline_key_index", new SortItemList().addThis( SortItem.of( DataPath.of( getOfflineKeyProperty() ) ) ) );
		getPendingRequestSet().getIndexes().add( offlineKeyIndex );
		
		metaInitForGeneratedKeys();		
		metaInitForRequestDependencies();
	}


	/**
	 * Queues one captured request and returns its RequestID. There are three paths. A fix request
	 * (the affected entity's FixRequestID row) is rewritten in place. An unsent earlier update or
	 * upload for the same DependencyURL may absorb the new body. Otherwise a new row is created.
	 * Afterwards, the RequestDependencies rows for the returned ID are brought in line with
	 * dependsOnURLs, which must not be null because values() is called on it.
	 */
	public long add( HttpRequest requestMessage, RequestOptions options, String requestMethod, boolean hasLocalLinks, EntityValue affectedEntity, EntityValue originalState, StringSet dependsOnURLs )
	{
		// Flags the entity set as having pending entities before anything else is stored.
		EntitySet affectedSet = affectedEntity != null ? NullableObject.getValue( affectedEntity ).getEntitySet() : null;
		if( affectedSet != null )
		{
			affectedSet.setPendingEntities( true );
		}
		
		OnlineODataProvider onlineProvider = getOnlineProvider();
		SQLDatabaseProvider offlineStore = getOfflineStore();
		
		String servicePath = onlineProvider.currentServicePath();
		
		// Prepare request fields
		String httpMethod = requestMessage.getMethod();
		// The stored URL is relative: the service path is stripped here, and prepareRequest
		// prepends the current service root (or nothing, inside a batch) at send time. Offline
		// keys written as ($n) are then replaced wherever a server key is already known.
		String requestURL = StringFunction.removePrefix( requestMessage.getUrl(), servicePath );
		DependsOnMap dependsOnRequests = new DependsOnMap();
		requestURL = this.resolveGeneratedKeysInURL( requestURL, dependsOnRequests, true );
		// Header text is stored as UTF-8 bytes. prepareRequest reads it back through
		// getHttpHeaders, which parses it as a JSON object and keeps only string-valued members.
		byte[] httpHeaders = UTF8.toBinary( requestMessage.getRequestHeaders().toString() );
		// Binary request data is stored unchanged and wins over text; only text bodies get their
		// offline keys rewritten. With neither, the body stays empty.
		byte[] requestBody = new byte[0];
		byte[] requestData = requestMessage.getRequestData();
		String requestText = requestMessage.getRequestText();
		if( requestData != null )
		{
			requestBody = requestData;
		}
		else if( requestText != null )
		{
			// Resolve generated keys in the request content
			requestText = this.resolveGeneratedKeysInContent( requestText, dependsOnRequests, true );
			requestBody = UTF8.toBinary( requestText );
		}
		
		// Approximate stored size that drives iteration limits and progress in uploadAll. For
		// example, a PATCH (5) to a 20-character URL with 60 header bytes and a 40-byte body gives
		// 5 + 20 + 60 + 40 + 5 = 130. The URL counts characters, while headers and body count
		// bytes.
		int requestSize =
			httpMethod.length() +
			requestURL.length() +
			httpHeaders.length +
			requestBody.length +
			5;
		
		EntityValue pendingRequest = null;
		EntityValue fixRequest = null;
				
		// Is there a pending request to be fixed for the affected entity?
		Long fixupKey = affectedEntity != null ? NullableObject.getValue( affectedEntity ).getFixRequestID() : null;
		// A non-null FixRequestID names an existing PendingRequests row to be rewritten instead of
		// adding a new one. If that row no longer exists, fixRequest stays null and a new request
		// is created as usual.
		if( fixupKey != null ) 
		{
			long fixupRequestID = NullableLong.getValue( fixupKey );
			
			DataQuery fixupQuery = new DataQuery()
				.from( getPendingRequestSet() )
					.filter( getRequestIDProperty().equal( fixupRequestID ) );
			
			fixRequest = offlineStore.executeQuery( fixupQuery ).getOptionalEntity();
		}
		
		// Clearing FirstSent and RequestGUID makes uploadAll treat the fixed request as never
		// sent: it assigns a fresh GUID and send time on the next upload. The combine queries of
		// later add calls also see the row as unsent again.
		if( fixRequest != null )
		{
			getFirstSentProperty().setValue( fixRequest, null );
			
			getRequestGUIDProperty().setValue( fixRequest, null );
			
			pendingRequest = fixRequest;
		}
		else
		{
			// Create a new pending request entity.
			EntityValue newDynamic = EntityValue.ofType( getPendingRequestType() ).inSet( getPendingRequestSet() ); 
			newDynamic.setDefaultValues();
			pendingRequest = newDynamic;
		}
		
		EntityValue pendingEntity = NullableObject.getValue( pendingRequest );
		
		// Only a new row gets these initial values. A fix request keeps its stored RequestMethod,
		// OfflineKey and If-Match, so a fixed create stays a create.
		if( fixRequest == null )
		{
			getRequestMethodProperty().setString( pendingEntity, requestMethod );
			
			getDependencyURLProperty().setNullableString( pendingEntity, null);
			
			getOfflineKeyProperty().setNullableLong( pendingEntity, null );
			
			// If-Match is captured from the request's own header now. prepareRequest sends this
			// stored value for updates and deletes, and adjustDependencies may replace it with a
			// newer backend ETag.
			getIfMatchProperty().setNullableString( pendingEntity, requestMessage.getRequestHeader( "If-Match" ) );
		}
		
		long requestID = 0;
		boolean wasCombined = false;

		if( affectedEntity != null )
		{
			// DependencyURL is the canonical URL of the affected entity. Requests with equal
			// values count as touching the same entity for the combine queries, for dependency
			// tracking and for deletePending's cancel query.
			String dependencyURL = makeDependencyURL( affectedEntity );
			
			getDependencyURLProperty().setString( pendingEntity, dependencyURL );
			
			// IsDraft is recorded only for entity creates and updates; combineChanges refreshes it
			// when later changes are merged in.
			if( StringOperator.equal( requestMethod, CREATE_ENTITY ) || StringOperator.equal( requestMethod, UPDATE_ENTITY ) )
			{
				isDraftProperty().setBoolean( pendingEntity, affectedEntity.isDraft() );
			}

			// Creates always store the entity's system key as OfflineKey. Updates, deletes and
			// link changes store it only when it is positive, so a system key of -1 or 0 leaves
			// OfflineKey null. replaceLinks skips any request whose OfflineKey is not null.
			if( StringOperator.equal( requestMethod, CREATE_ENTITY ) || StringOperator.equal( requestMethod, CREATE_MEDIA ) )
			{
				getOfflineKeyProperty().setLong( pendingEntity, affectedEntity.getSystemKey() );
			}
			if( StringOperator.equal( requestMethod, UPDATE_ENTITY ) || StringOperator.equal( requestMethod, DELETE_ENTITY ) ||
				StringOperator.equal( requestMethod, CREATE_LINK ) || StringOperator.equal( requestMethod, UPDATE_LINK ) || StringOperator.equal( requestMethod, DELETE_LINK ) )
			{
				if( affectedEntity.getSystemKey() > 0 )
				{
					getOfflineKeyProperty().setLong( pendingEntity, affectedEntity.getSystemKey() );
				}
			}
			
			// Only partial updates can be merged: a PATCH, or a POST whose X-HTTP-Method header
			// says PATCH or MERGE. The new body must also be a JSON object (first byte '{'), the
			// options must allow combining, and this must not be a fix request.
			if( StringOperator.equal( requestMethod, UPDATE_ENTITY ) )
			{
				// For a partial update, try to combine the changes with a previous unsent request for the same entity.
				boolean combinePossible = StringOperator.equal( httpMethod, "PATCH" );
				if( !combinePossible  && StringOperator.equal( httpMethod, "POST" ) )
				{
					String methodOverride = requestMessage.getRequestHeader( "X-HTTP-Method" );
					combinePossible = NullableString.hasValue( methodOverride, "PATCH" ) || 
							          NullableString.hasValue( methodOverride, "MERGE" );
				}
				if( combinePossible && fixRequest == null && options.getCanCombineRequests() && requestBody.length > 0 && requestBody[0] == '{' )
				{
					// Ordered by RequestID, so last() is the newest create or update for the same
					// entity. It is merged into only while FirstSent is null; once uploadAll has
					// stamped FirstSent, a new row is queued instead. A create can absorb an
					// update, so the merged create then carries the new values.
					DataQuery execQuery = new DataQuery()
						.from( getPendingRequestSet() )
							.filter( 
								getDependencyURLProperty().equal( dependencyURL ).and(
								getRequestMethodProperty().equal( CREATE_ENTITY ).or(
								getRequestMethodProperty().equal( UPDATE_ENTITY ) ) ) )
						    .orderBy( getRequestIDProperty() );
					
					EntityValueList existingRequests = offlineStore.executeQuery( execQuery ).getEntityList();
					if( !existingRequests.isEmpty() )
					{
						EntityValue existingRequest = existingRequests.last();
						GlobalDateTime firstSent = Any_asNullable_data_GlobalDateTime.cast( getFirstSentProperty().getValue( existingRequest ) );
						if( firstSent == null )
						{
							this.combineChanges( existingRequest, requestBody, affectedEntity );
							requestID = getRequestIDProperty().getLong( existingRequest );
							wasCombined = true;
						}
					}
				}
				// The original state is captured only for a fresh update request; a fix request
				// keeps the original state stored with it earlier.
				if( fixRequest == null ) 
				{
					// Store the original entity state as JSON.
					DataContext context = new DataContext( getMetadata() );
					EntityValue original = NullableObject.getValue( originalState );
					String originalJSONString = NullableObject.toString( JsonValue.fromEntityValue( original, context ) );
					byte[] originalJSONBytes = UTF8.toBinary( originalJSONString );
					getOriginalStateProperty().setBinary( pendingEntity, originalJSONBytes ); 
				}
			}
			else if( StringOperator.equal( requestMethod, UPLOAD_MEDIA ) )
			{
				// For media uploads, the newest unsent CREATE_MEDIA or UPLOAD_MEDIA row for the
				// same entity takes the new body in place of its own, so no second upload request
				// is queued.
				if( options.getCanCombineRequests() )
				{
					DataQuery execQuery = new DataQuery()
						.from( this.getPendingRequestSet() )
							.filter(
								getDependencyURLProperty().equal( dependencyURL ).and(
								getRequestMethodProperty().equal( CREATE_MEDIA ).or(
								getRequestMethodProperty().equal( UPLOAD_MEDIA ) ) ) )
						.orderBy( getRequestIDProperty() );

					EntityValueList existingRequests = offlineStore.executeQuery( execQuery ).getEntityList();
					if( !existingRequests.isEmpty() )
					{
						EntityValue existingRequest = existingRequests.last();

						GlobalDateTime firstSent = Any_asNullable_data_GlobalDateTime.cast( getFirstSentProperty().getValue( existingRequest ) );

						if( firstSent == null )
						{
							setRequestBody( existingRequest, requestBody );

							requestID = getRequestIDProperty().getLong( existingRequest );

							wasCombined = true;
						}
					}
				}
			}
			else if( StringOperator.equal( requestMethod, UPLOAD_STREAM ) )
			{
				// Stream uploads are merged the same way, but only with an earlier UPLOAD_STREAM
				// row.
				if( options.getCanCombineRequests() )
				{
					DataQuery execQuery = new DataQuery()
						.from( this.getPendingRequestSet() )
							.filter(
								getDependencyURLProperty().equal( dependencyURL ).and(
								getRequestMethodProperty().equal( UPLOAD_STREAM ) ) )
						.orderBy( getRequestIDProperty() );

					EntityValueList existingRequests = offlineStore.executeQuery( execQuery ).getEntityList();
					if( !existingRequests.isEmpty() )
					{
						EntityValue existingRequest = existingRequests.last();

						GlobalDateTime firstSent = Any_asNullable_data_GlobalDateTime.cast( getFirstSentProperty().getValue( existingRequest ) );

						if( firstSent == null )
						{
							setRequestBody( existingRequest, requestBody );

							requestID = getRequestIDProperty().getLong( existingRequest );

							wasCombined = true;
						}
					}
				}
			}
		}
		
		// Fields describing the HTTP call are written only on a brand-new row. A combined request
		// keeps the row it merged into, and a fix request keeps its stored URL and method.
		if( !wasCombined && fixRequest == null )
		{	
			getEntitySetProperty().setNullableString( pendingEntity, affectedSet == null ? null : NullableObject.getValue( affectedSet ).getResourcePath() );
			
			getHttpMethodProperty().setString( pendingEntity, httpMethod );
			
			getRequestURLProperty().setString( pendingEntity, requestURL );
			
			getHttpHeadersProperty().setBinary( pendingEntity, httpHeaders );
			
			getOfflineLinksProperty().setBoolean( pendingEntity, hasLocalLinks );
			
			// Flag requests that have pending streams.
			boolean needsStreamUpload = StringOperator.equal( requestMethod, CREATE_MEDIA ) || StringOperator.equal( requestMethod, UPLOAD_MEDIA ) ||
					 					StringOperator.equal( requestMethod, UPLOAD_STREAM ) || StringOperator.equal( requestMethod, DELETE_STREAM );
			
			// PendingStreams marks rows whose successful upload should also delete the pending
			// stream data (see afterUpload).
			getPendingStreamsProperty().setBoolean( pendingEntity, needsStreamUpload );
		}
		
		// Refresh the stored HTTP headers of a fixed request.
		if( fixRequest != null )
		{
			getHttpHeadersProperty().setBinary( pendingEntity, httpHeaders );
		}
		
		// Set whichever of AtomicityGroup, CustomTag, UploadGroup was provided in the RequestOptions.
		if( options.getChangeSet() != null )
		{
			// The change set name becomes AtomicityGroup, which uploadAll uses to group requests
			// into one batch change set. A null option leaves any stored value untouched.
			getAtomicityGroupProperty().setNullableString( pendingEntity, options.getChangeSet() );
		}
		// A null tag or group likewise leaves the column as it is, which matters for a fix request
		// that already carries one.
		if( options.getCustomTag() != null )
		{
			getCustomTagProperty().setNullableString( pendingEntity, options.getCustomTag() );
		}
		if( options.getUploadGroup() != null )
		{
			getUploadGroupProperty().setNullableString( pendingEntity, options.getUploadGroup() );
		}
		// Save path for new and fix requests. The body goes to RequestBody or LargeBody according
		// to its size, RequestSize is refreshed, and the row is created or updated depending on
		// whether it is new. RequestID is read only after the save, so a newly created row yields
		// the ID the store assigned.
		if( !wasCombined )
		{
			// Set request body (RequestBody or LargeBody) and request size.
			this.setRequestBody( pendingEntity, requestBody );  
			getRequestSizeProperty().setInt( pendingEntity, requestSize );

			if( pendingRequest.isNew() )
			{
				offlineStore.createEntity( pendingRequest );
			}
			else
			{
				offlineStore.updateEntity( pendingRequest );
			}
			
			requestID = getRequestIDProperty().getLong( pendingRequest );
		}

		// Track inter-request dependencies.
		LongSet oldDependencies = new LongSet(); 
		// If this is an existing request, then query current inter-request dependencies.
		if( wasCombined || fixRequest != null ) 
		{
			// Only a combined or fixed request can already have RequestDependencies rows; for a
			// new request the old set stays empty.
			DataQuery oldRDQuery = new DataQuery()
				.from( getRequestDependencySet() )
					.filter( getRD_requestIDProperty().equal( requestID ) );
			
			EntityValueList oldRDList = offlineStore.executeQuery( oldRDQuery ).getEntityList();
			int oldRD_count = oldRDList.length();
			for( int oldRD_index = 0; oldRD_index < oldRD_count; oldRD_index++ )
			{
				EntityValue oldRD = oldRDList.get( oldRD_index );
				long dependsOn = getRD_dependsOnProperty().getLong( oldRD );
				oldDependencies.add( dependsOn );
			}
		}

		// For each URL this request depends on, every other pending request with that
		// DependencyURL becomes a prerequisite. The two sets keep rows unique: if request 7
		// matches two of the URLs, only one row (this, 7) is created, and a dependency already
		// stored is not written again.
		LongSet newDependencies = new LongSet();
		// Identify inter-request dependencies based on the given dependency URLs.
		StringList dependsOnURL_list = dependsOnURLs.values();
		int dependsOnURL_count = dependsOnURL_list.length();
		for( int dependsOnURL_index = 0; dependsOnURL_index < dependsOnURL_count; dependsOnURL_index++ )
		{
			String dependsOnURL = dependsOnURL_list.get( dependsOnURL_index );

			// Select other requests that affect the same URL.
			DataQuery dependsOnQuery = new DataQuery()
				.select( getRequestIDProperty() )
					.from( getPendingRequestSet() )
						.filter( getDependencyURLProperty().equal( dependsOnURL ).and( getRequestIDProperty().notEqual( requestID ) ) );

			EntityValueList dependsOnRequestList = offlineStore.executeQuery( dependsOnQuery ).getEntityList();

			int dependsOnRequest_count = dependsOnRequestList.length();
			for( int dependsOnRequest_index = 0; dependsOnRequest_index < dependsOnRequest_count; dependsOnRequest_index++ )
			{
				EntityValue dependsOnRequest = dependsOnRequestList.get( dependsOnRequest_index );
				long dependencyID = getRequestIDProperty().getLong( dependsOnRequest );
				// If this dependency is new, then create a pending request dependency.
				if( !oldDependencies.has( dependencyID ) && !newDependencies.has( dependencyID ) )
				{
					this.createDependency( requestID, dependencyID );
				}
				newDependencies.add( dependencyID );
			}
		}
		// Stored dependencies that no URL produced this time are deleted. Example: old {3, 4} and
		// new {4, 7} creates the row for 7 above, keeps 4, and deletes the row for 3 here.
		LongList oldDependencyList = oldDependencies.values();
		int oldDependencyCount = oldDependencyList.length();
		for( int oldDependency_index = 0; oldDependency_index < oldDependencyCount; oldDependency_index++ )
		{
			long oldDependsOn = oldDependencyList.get( oldDependency_index );
			if( !newDependencies.has( oldDependsOn ) )
			{
				DataQuery oldCleanup = new DataQuery()
					.from( getRequestDependencySet() )
						.filter(
							getRD_requestIDProperty().equal( requestID ).and(
							getRD_dependsOnProperty().equal( oldDependsOn ) ) );
				
				offlineStore.deleteByQuery( oldCleanup );				
			}
		}
		
		return requestID;
	}
	
	/**
	 * Adds to dependencies the canonical URL of each entity bound through a single-valued
	 * navigation property that holds a value. A binding target counts only if it has a key or a
	 * positive system key. A non-binding target is an inline entity, so the walk recurses into it
	 * to collect its bindings too. Collection-valued properties are skipped.
	 */
	void addBindingDependencies( StringSet dependencies, EntityValue entity )
	{
		EntityType entityType = entity.getEntityType();
		PropertyList property_list = entityType.getNavigationProperties();
		int property_count = property_list.length();
		for( int property_index = 0; property_index < property_count; property_index++ )
		{
			Property property = property_list.get( property_index );
			if( property.isCollection() || !entity.hasDataValue( property ) )
			{
				continue;
			}
			EntityValue target = property.getNullableEntity( entity );
			if( target != null )
			{
				if( target.isBinding() )
				{
					if( target.hasKey() || target.getSystemKey() > 0 )
					{
						dependencies.add( makeDependencyURL( target ) );
					}
				}
				else
				{
					this.addBindingDependencies( dependencies, target );
				}
			}
		}
	}

	/**
	 * Called from handleResponse after a create succeeds. The entity is serialized to JSON through
	 * a DataContext and stored with its set's local name, the offline key and the creating
	 * request's ID. resolveGeneratedKeysInURL later turns this JSON back into a canonical URL.
	 */
	private void addGeneratedKey( EntityValue entity, long offlineKey, long requestID )
	{
		// Register a mapping from the offline key to the generated entity key.
		CloudSyncProvider offlineProvider = getOfflineProvider();
		SQLDatabaseProvider offlineStore = getOfflineStore();

		CsdlDocument csdlDocument = this.getMetadata();
		DataContext dataContext = new DataContext( csdlDocument ).withOptions( 1 );
		JsonObject keyJSON = Any_as_json_JsonObject.cast( JsonValue.fromEntityValue( entity, dataContext ) );
		String keyJSONString = keyJSON.toString();
		EntitySet entitySet = entity.getEntitySet();
		EntityValue generatedKey = EntityValue.ofType( getGeneratedKeyType() ).inSet( getGeneratedKeySet() );
		getGK_entityKeyProperty().setString( generatedKey, keyJSONString );
		getGK_entitySetProperty().setString( generatedKey, entitySet.getLocalName() );
		getGK_offlineKeyProperty().setLong( generatedKey, offlineKey );
		getGK_requestIDProperty().setLong( generatedKey, requestID );
		// The row is written and then cached under the offline key text, so requests prepared
		// later in the same upload resolve this ($n) key without a query.
		offlineStore.createEntity( generatedKey );

		// Track the newly registered mapping.
		cacheOfflineKeyToEntityKey.set( LongFunction.toString( offlineKey ), generatedKey );

		// The offline provider is told about the new mapping so it can adjust stored offline links
		// for this key.
		offlineProvider.adjustOfflineLinks( entity, offlineKey );
	}



	/**
	 * Patches every request that depends on the completed one, as listed in inverseDependsMap;
	 * getRequired needs the ID to have been loaded by uploadAll. Each dependent row may get its
	 * DependencyURL repointed, its URL and body rewritten now that the key is registered, and its
	 * If-Match set to the latest backend ETag. A row is saved only if something changed. Finally,
	 * the RequestDependencies rows pointing at the completed request are deleted.
	 */
	private void adjustDependencies( PendingRequest pendingRequest, String oldAffectedURL, String newAffectedURL )
	{
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		long requestID = pendingRequest.getRequestID();
		// Update the requests that depend on this request.
		PendingRequestList dependencies = Any_as_data_PendingRequestList.cast( this.getInverseDependsMap().getRequired( LongFunction.toString( requestID ) ) );
		int dependency_count = dependencies.length();
		for( int dependency_index = 0; dependency_index < dependency_count; dependency_index++ ) 
		{
			PendingRequest dependency = dependencies.get( dependency_index );
			EntityValue otherRequest = dependency.getDynamicRequest();
			String otherRequestMethod = getRequestMethodProperty().getString( otherRequest );
			String otherDependencyURL = getDependencyURLProperty().getNullableString( otherRequest );
			String otherRequestURL = getRequestURLProperty().getString( otherRequest );
			DependsOnMap unusedDependsOn = new DependsOnMap();

			boolean mustUpdateOther = false;
			
			// Point the other request's DependencyURL to the new affected URL
			if( otherDependencyURL != null && oldAffectedURL != null && newAffectedURL != null )
			{
				// A dependent whose DependencyURL names the entity by the old URL, or already by
				// the new one, is switched to the new URL so URL-based matching uses that form
				// from now on.
				if( NullableString.hasValue( otherDependencyURL, oldAffectedURL) || 
					NullableString.hasValue( otherDependencyURL, newAffectedURL ) )
				{
					getDependencyURLProperty().setString( otherRequest, newAffectedURL );
					otherDependencyURL = newAffectedURL;
					mustUpdateOther = true;
				}
			}
			
			// Resolve other request URL
			String resolvedURL = this.resolveGeneratedKeysInURL( otherRequestURL, unusedDependsOn, false );
			// The URL is resolved with requestMustExist false into a throwaway DependsOnMap; only
			// the rewritten text matters here.
			if( StringOperator.notEqual( resolvedURL, otherRequestURL ) )
			{
				getRequestURLProperty().setString( otherRequest, resolvedURL );
				otherRequestURL = resolvedURL;
				mustUpdateOther = true;
			}
			// Resolve other request content
			if( StringOperator.notEqual( otherRequestMethod, CREATE_MEDIA ) &&
				StringOperator.notEqual( otherRequestMethod, UPLOAD_STREAM ) &&
				!StringFunction.startsWith( otherRequestMethod, "delete" ) ) // covers deleteEntity + deleteLink
			{
				byte[] otherBody = this.getRequestBody( otherRequest );
				if( otherBody != null )
				{
					String otherText = UTF8.toString( otherBody );
					String resolvedText = this.resolveGeneratedKeysInContent( otherText, unusedDependsOn, false );
					if( StringOperator.notEqual( resolvedText, otherText ) )
					{
						byte[] resolvedBody = UTF8.toBinary( resolvedText );
						this.setRequestBody( otherRequest, resolvedBody );
						mustUpdateOther = true;
					}
				}
			}
			// Use the latest backend ETag for other requests affecting the same entity.
			String latestETag = pendingRequest.getLatestBackendETag();
			// The ETag returned by the server replaces If-Match only on dependents that target the
			// same entity. For example, an update queued after a create sends the ETag the create
			// produced.
			if( latestETag != null && 
				( NullableString.equal( otherDependencyURL, oldAffectedURL ) || NullableString.equal( otherDependencyURL, newAffectedURL ) ) )
			{
				getIfMatchProperty().setString( otherRequest, latestETag );
				mustUpdateOther = true;
			}
			// Update the other request if required!
			if( mustUpdateOther )
			{
				offlineStore.updateEntity( otherRequest );
			}
		}
		// Nothing needs deleting when no request depended on this one.
		if( dependencies.length() != 0 )
		{
			DataQuery cleanupDependencies = new DataQuery()
				.from( getRequestDependencySet() )
					.filter( getRD_dependsOnProperty().equal( requestID ) );
		
			offlineStore.deleteByQuery( cleanupDependencies );
		}
	}
	
	/**
	 * Final step for one sent request, after handleResponse has stored StatusCode. On a 2xx
	 * status, the row and its offline links and pending streams are deleted and the request is
	 * marked complete; otherwise it is marked failed. A create or update that got no response
	 * content keeps its row and returns early, so uploadAll can turn it into a follow-up GET. That
	 * early return also skips the background finish below.
	 */
	private void afterUpload( PendingRequest pendingRequest, boolean requestInBatch )
	{
		SQLDatabaseProvider offlineStore = getOfflineStore();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		
		EntityValue dynamicRequest = pendingRequest.getDynamicRequest();

		long requestID = getRequestIDProperty().getLong( dynamicRequest );
		
		// StatusCode is stored as a short; handleResponse writes either the HTTP status or its own
		// code, such as 600 or 700.
		int statusCode = getStatusCodeProperty().getShort( dynamicRequest );
		
		if ( statusIsOK( statusCode ) )
		{
			if( pendingRequest.getNoResponseContent() )
			{
				String requestMethod = getRequestMethodProperty().getString( dynamicRequest );
				if( StringOperator.equal( requestMethod, OfflineRequestQueue.CREATE_ENTITY ) ||
					StringOperator.equal( requestMethod, OfflineRequestQueue.UPDATE_ENTITY ) )
				{		
					// Keep the request; a follow-up GET request will fetch the entity state.
					pendingRequest.setComplete( true ); 		
					return;
				}
			}
			
			// The row is deleted by RequestID before its flags are read; dynamicRequest still
			// holds those values in memory.
			DataQuery cleanupQuery = new DataQuery()
				.from( getPendingRequestSet() )
					.filter( getRequestIDProperty().equal( requestID ) );
			
			offlineStore.deleteByQuery( cleanupQuery );
									
			boolean hasOfflineLinks = getOfflineLinksProperty().getBoolean( dynamicRequest );
			if( hasOfflineLinks )
			{
				offlineProvider.deleteOfflineLinks( null, requestID );
			}
			boolean hasPendingStreams = getPendingStreamsProperty().getBoolean( dynamicRequest );
			if( hasPendingStreams )
			{
				// After a successful upload, we no longer need any pending streams for this request.
				offlineProvider.deletePendingStreams( requestID );
			}
			
			pendingRequest.setComplete( true );		
		}
		else
		{
			pendingRequest.setFailure( true );
		}
				
		// For a background single request, the background request is finished here; uploadBatch
		// does this once for the whole batch.
		if( offlineProvider.getUploadInBackground() && !requestInBatch )
		{
			RequestOptions requestOptions = new RequestOptions();
			offlineProvider.enableBackgroundOptions( requestOptions, requestID );
			offlineProvider.finishBackgroundRequest( requestOptions );
		}
	}


	/**
	 * Merges a later partial update into an unsent earlier request for the same entity. Both
	 * bodies are parsed as JSON objects, and every member of the new body is added to the stored
	 * one, e.g. {"Name":"A"} plus {"Qty":2} gives {"Name":"A","Qty":2}. The stored size changes by
	 * the body growth: size 100 with an old body of 12 bytes and a merged body of 22 becomes 100 -
	 * 12 + 22 = 110. The row is saved right away.
	 */
	void combineChanges( EntityValue currRequest, byte[] nextRequestBody, EntityValue localEntity )
	{		
		String nextRequestBodyString = UTF8.toString( nextRequestBody );
		JsonObject nextRequestBodyJSON = JsonElement.parseObject( nextRequestBodyString ); 
		
		int currSize = getRequestSizeProperty().getInt( currRequest );
		
		// Recover JsonObject form of current request
		byte[] currRequestBody = BinaryDefault.emptyIfNull( this.getRequestBody( currRequest ) );
		String currRequestBodyString = UTF8.toString( currRequestBody );
		JsonObject currRequestBodyJSON = JsonElement.parseObject( currRequestBodyString );
		
		Map_addAll_JsonObject.call( currRequestBodyJSON, nextRequestBodyJSON );

		String combineRequestBodyString = currRequestBodyJSON.toString();
		byte[] combineRequestBodyJSON = UTF8.toBinary( combineRequestBodyString );

		// Set combined request body.
		this.setRequestBody( currRequest, combineRequestBodyJSON );
		
		// Adjust combined request's size
		int preSize = currSize - currRequestBody.length + combineRequestBodyJSON.length;
		getRequestSizeProperty().setInt( currRequest, preSize );
		
		// Adjust combined request's IsDraft
		this.isDraftProperty().setBoolean( currRequest, localEntity.isDraft() );
		
		this.getOfflineStore().updateEntity( currRequest );
	}


	/**
	 * Writes one RequestDependencies row saying that pendingRequestID waits for
	 * dependentRequestID. Callers check for duplicates; this method does not.
	 */
	private void createDependency( long pendingRequestID, long dependentRequestID )
	{
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		
		EntityValue dependency = EntityValue.ofType( getRequestDependencyType() ).inSet( getRequestDependencySet() );

		getRD_requestIDProperty().setLong( dependency, pendingRequestID );
		getRD_dependsOnProperty().setLong( dependency, dependentRequestID );
		offlineStore.createEntity( dependency );
	}

	/**
	 * Convenience form that also cancels the entity's pending requests.
	 */
	public void deletePending( EntityValue localEntity )
	{
		deletePending( localEntity, true );
	}

	/**
	 * Undoes local changes to an entity and returns at once for system key 0. Otherwise the local
	 * row is deleted. For a negative key, the stored states -4 and -3 are deleted too, and one of
	 * them is written back as the visible row. With cancel, every pending request whose
	 * DependencyURL equals the entity's canonical URL is cancelled.
	 */
	public void deletePending( EntityValue localEntity, boolean cancel )
	{
		long offlineKey = localEntity.getSystemKey();
		
		if( offlineKey == 0 )
		{
			// Not a pending entity; nothing to do here.
			return;		
		}

		Assert.isTrue( localEntity.isLocal(), "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/OfflineRequestQueue.xs:409:9" );
		
		CloudSyncProvider offlineProvider = this.getOfflineProvider();
		SQLDatabaseProvider offlineStore = this.getOfflineStore();

		offlineStore.deleteEntity( localEntity );
		
		if( offlineKey < 0 )
		{
			// Delete the latest downloaded state and the original state (if any).
			DataQuery restoreQuery = new DataQuery().load( localEntity );
			
			EntityValue offlineState = this.getPendingState( restoreQuery, -4L );
			if( offlineState != null )
			{
				offlineStore.deleteEntity( offlineState );
			}
			
			EntityValue originalState = this.getPendingState( restoreQuery, -3L );
			if( originalState != null )
			{
				offlineStore.deleteEntity( originalState );
			}
			
			if( offlineState != null )
			{
				// Restore the latest downloaded state.
				EntityValue localState = offlineState;
				// The chosen state was deleted above, so it is created again as a fresh row, with
				// system key 0 and the next row version from the offline provider.
				localState.setEntityTag( this.getOfflineProvider().nextRowVersion(localEntity) );
				localState.setSystemKey( 0L );
				offlineStore.createEntity( localState );
			} 
			else if(originalState != null)
			{
				// Otherwise restore the original state.
				EntityValue localState = originalState;
				localState.setEntityTag( this.getOfflineProvider().nextRowVersion(localEntity) );
				localState.setSystemKey( 0L );
				offlineStore.createEntity( localState );				
			}
		}
		
		if( cancel )
		{
			CsdlDocument csdlDocument = this.getMetadata();
			DataContext dataContext = new DataContext( csdlDocument );

			// Cancel all pending requests whose DependencyURL matches this entity
			String dependencyURL = QueryFormatter.formatCanonicalURL( localEntity, dataContext );

			// formatCanonicalURL with a plain metadata DataContext is what makeDependencyURL uses,
			// so this matches the DependencyURL written by add.
			DataQuery cancelQuery = new DataQuery()
				.from( getPendingRequestSet() )
					.filter( getDependencyURLProperty().equal( dependencyURL ) );
			
			PendingRequestList pendingRequests = offlineProvider.getPendingRequests( cancelQuery );
			
			int request_count = pendingRequests.length();
			for( int request_index = 0; request_index < request_count; request_index++ )
			{
				PendingRequest pendingRequest = pendingRequests.get( request_index );
				pendingRequest.cancel();
			}
		}
	}
	
	 
	/**
	 * Asks the service to forget repeatability records of successfully uploaded requests. Nothing
	 * happens if the service cannot delete by request ID or if no request succeeded. When no
	 * request was excluded by group, nothing failed and the service supports deletion by client
	 * ID, one call with null clears everything. Otherwise only the GUIDs of 2xx requests are sent;
	 * for example, 5 requests with 1 failure send 4 GUIDs.
	 */
	private void deleteRepeatability(PendingRequestList pendingRequests, int excludedCount)
	{
		OnlineODataProvider onlineProvider = this.getOnlineProvider();
		ServiceOptions serviceOptions = onlineProvider.getServiceOptions();
		
		// Does the service support deleting repeatability information?
		if( !serviceOptions.getSupportsDeleteWithRequestID() )
		{
			return;
		}
		
		// Collect the request IDs of successful requests, and count the failed ones.
		int failureCount = 0;
		GuidValueList listToDelete = new GuidValueList( pendingRequests.length() );
		int pendingRequest_count = pendingRequests.length();
		for( int pendingRequest_index = 0; pendingRequest_index < pendingRequest_count; pendingRequest_index++ )
		{			
			PendingRequest pendingRequest = pendingRequests.get( pendingRequest_index );
			if( statusIsOK( pendingRequest.getStatusCode() ) )
			{
				EntityValue dynamicRequest = pendingRequest.getDynamicRequest();
				GuidValue requestID = getRequestGUIDProperty().getGuid( dynamicRequest );
				
				listToDelete.add( requestID );				
			}
			else
			{
				failureCount++;
			}
		}
		
		if( listToDelete.isEmpty() )
		{
			return;
		}
		
		// Delete by client ID if all requests were uploaded successfully, otherwise by request IDs.
		if(	excludedCount == 0 && failureCount == 0 &&
			serviceOptions.getSupportsDeleteWithClientID() )	
		{
			onlineProvider.deleteRepeatableRequests( null );
		}
		else
		{
			onlineProvider.deleteRepeatableRequests( listToDelete );
		}
	}

	/**
	 * Deletes GeneratedKeys rows that no remaining request depends on. The retained set holds
	 * every distinct DependsOn ID in RequestDependencies, and a mapping survives only if its
	 * creating RequestID is in that set. Example: DependsOn values {12} keep the mapping created
	 * by request 12 and delete one created by request 9.
	 */
	void garbageCollectGeneratedKeys()
	{
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		
		// Select currently depended upon requests.
		DataQuery dependencyQuery = new DataQuery()
			.selectDistinct( getRD_dependsOnProperty() )
				.from( getRequestDependencySet() );

		EntityValueList dependencyList = offlineStore.executeQuery( dependencyQuery ).getEntityList();
		LongSet retainGenerated = List_convert_toSet_EntityValueList_LongSet.call( dependencyList,
		(dependency) ->
		{ 
			return getRD_dependsOnProperty().getLong( dependency ); 
		} );
		// Iterate over stored generated key mappings
		DataQuery generatedQuery = new DataQuery()
			.select( this.getGK_offlineKeyProperty(), this.getGK_requestIDProperty() )
				.from( this.getGeneratedKeySet() );
		EntityValueList generatedList = offlineStore.executeQuery( generatedQuery ).getEntityList();
		int generated_count = generatedList.length();
		for( int generated_index = 0; generated_index < generated_count; generated_index++ )
		{
			EntityValue generated = generatedList.get( generated_index );
			long requestID = this.getGK_requestIDProperty().getLong( generated );

			// Check whether this request is still depended upon, or not.
			if( !retainGenerated.has( requestID ) )
			{
				// Remove no longer depended upon mappings.
				offlineStore.deleteEntity( generated );
			}
		}
	}


	/**
	 * Property getters pass the field through CheckProperty.isDefined, so they rely on the
	 * constructor having set the field.
	 */
	public final Property getAtomicityGroupProperty() {
		return CheckProperty.isDefined( this, "atomicityGroupProperty", atomicityGroupProperty_ );
	}


	/**
	 * Returns the row of the queried entity stored with offline key 0, or null if there is none. A
	 * query whose own offline key is positive refers to an entity created offline, so null is
	 * returned without querying.
	 */
	public EntityValue getBackendState( DataQuery pendingQuery )
	{
		if( pendingQuery.getOfflineKey() != null && NullableLong.getValue( pendingQuery.getOfflineKey() ) > 0 )
		{
			return null;
		}
		
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		EntitySet entitySet = pendingQuery.getRequiredEntitySet();
		EntityKey entityKey = pendingQuery.getRequiredEntityKey();
		DataQuery backendQuery = new DataQuery()
			.from( entitySet )
				.withKey( entityKey )
					.withOfflineKey( 0L );
		
		EntityValue backendState = offlineStore.executeQuery( backendQuery ).getOptionalEntity();

		return backendState;
	}
	final OfflineEntityCache getCacheOfflineKeyToRequestID() {
		return cacheOfflineKeyToRequestID_;
	}
	public final Property getCustomTagProperty() {
		return CheckProperty.isDefined( this, "customTagProperty", customTagProperty_ );
	}
	public final Property getDependencyURLProperty() {
		return CheckProperty.isDefined( this, "dependencyURLProperty", dependencyURLProperty_ );
	}
	public final Property getEntitySetProperty() {
		return CheckProperty.isDefined( this, "entitySetProperty", entitySetProperty_ );
	}
	public final Property getFirstSentProperty() {
		return CheckProperty.isDefined( this, "firstSentProperty", firstSentProperty_ );
	}
	private final Property getGK_entityKeyProperty() {
		return CheckProperty.isDefined( this, "GK_entityKeyProperty", GK_entityKeyProperty_ );
	}
	private final Property getGK_entitySetProperty() {
		return CheckProperty.isDefined( this, "GK_entitySetProperty", GK_entitySetProperty_ );
	}
	private final Property getGK_offlineKeyProperty() {
		return CheckProperty.isDefined( this, "GK_offlineKeyProperty", GK_offlineKeyProperty_ );
	}
	private final Property getGK_requestIDProperty() {
		return CheckProperty.isDefined( this, "GK_requestIDProperty", GK_requestIDProperty_ );
	}
	private final EntitySet getGeneratedKeySet() {
		return CheckProperty.isDefined( this, "generatedKeySet", generatedKeySet_ );
	}
	private final EntityType getGeneratedKeyType() {
		return CheckProperty.isDefined( this, "generatedKeyType", generatedKeyType_ );
	}
	/**
	 * Rebuilds headers from the JSON text stored by add. Null gives empty headers, and members
	 * whose value is not a JSON string are ignored: {"Accept":"application/json","X":1} yields
	 * only Accept.
	 */
	public HttpHeaders getHttpHeaders( String nullableJSONHeaders ) 
	{
		HttpHeaders headers = new HttpHeaders();
		if( nullableJSONHeaders != null )
		{
			JsonObject jsonObject = JsonElement.parseObject( nullableJSONHeaders );
			
			JsonObject.EntryList name_value_list = jsonObject.entries();
			int name_value_count = name_value_list.length();
			for( int name_value_index = 0; name_value_index < name_value_count; name_value_index++ )
			{
				JsonObject.Entry name_value = name_value_list.get( name_value_index );
		
				String name = name_value.getKey();
				JsonElement value = name_value.getValue();
				if( value instanceof JsonString )
				{
					JsonString jsonString = (JsonString)value;
					headers.set( name, jsonString.getValue() );
				}
			}
		}
		return headers;
	}
	public final Property getHttpHeadersProperty() {
		return CheckProperty.isDefined( this, "httpHeadersProperty", httpHeadersProperty_ );
	}
	public final Property getHttpMethodProperty() {
		return CheckProperty.isDefined( this, "httpMethodProperty", httpMethodProperty_ );
	}
	public final Property getIfMatchProperty() {
		return CheckProperty.isDefined( this, "ifMatchProperty", ifMatchProperty_ );
	}
	/**
	 * Still ObjectMap.empty until uploadAll has run.
	 */
	public final ObjectMap getInverseDependsMap() {
		return inverseDependsMap_;
	}
	public final Property getLargeBodyProperty() {
		return CheckProperty.isDefined( this, "largeBodyProperty", largeBodyProperty_ );
	}
	/**
	 * Metadata comes from the offline provider, not from a field, so it follows whatever that
	 * provider returns.
	 */
	public CsdlDocument getMetadata() {
		return this.getOfflineProvider().getMetadata();
	}

	public final ReentrantMutex getMutex() {
		return mutex_;
	}
	public final Property getOfflineKeyProperty() {
		return CheckProperty.isDefined( this, "offlineKeyProperty", offlineKeyProperty_ );
	}
	public final Property getOfflineLinksProperty() {
		return CheckProperty.isDefined( this, "offlineLinksProperty", offlineLinksProperty_ );
	}
	final public CloudSyncProvider getOfflineProvider() {
		return CheckProperty.isDefined( this, "offlineProvider", offlineProvider_ );
	}
	final public SQLDatabaseProvider getOfflineStore() {
		return CheckProperty.isDefined( this, "offlineStore", offlineStore_ );
	}
	final public OnlineODataProvider getOnlineProvider() {
		return CheckProperty.isDefined( this, "onlineProvider", onlineProvider_ );
	}

	/**
	 * Reads the OriginalState column, which selectNonLarge leaves out, by loading it on demand;
	 * the value is then unset on the request entity again. The stored JSON becomes an entity of
	 * the affected set's type, or null is returned when nothing was stored.
	 */
	EntityValue getOriginalState( EntityValue dynamicRequest, EntitySet affectedSet )
	{
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
	
		offlineStore.loadProperty( getOriginalStateProperty(), dynamicRequest );
		
		byte[] originalData = getOriginalStateProperty().getNullableBinary( dynamicRequest );
		
		dynamicRequest.unsetDataValue( getOriginalStateProperty() );
		if( originalData != null )
		{
			EntityType entityType = affectedSet.getEntityType();
			CloudSyncProvider offlineProvider = this.getOfflineProvider();
			DataContext dataContext = new DataContext( offlineProvider.getMetadata() ).withExpected( affectedSet );
			String originalText = UTF8.toString( originalData );
			JsonObject originalObject = JsonElement.parseObject( originalText );
			return NullableObject.getValue( JsonValue.toEntityValue( originalObject, entityType, dataContext ) );
		}
		else
		{
			return null;			
		}
	}
	public final Property getOriginalStateProperty() {
		return CheckProperty.isDefined( this, "originalStateProperty", originalStateProperty_ );
	}
	final public PendingRequestMap getPendingRequestMap() {
		return pendingRequestMap_;
	}
	final public EntitySet getPendingRequestSet() {
		return CheckProperty.isDefined( this, "pendingRequestSet", pendingRequestSet_ );
	}
	final public EntityType getPendingRequestType() {
		return CheckProperty.isDefined( this, "pendingRequestType", pendingRequestType_ );
	}

	
	
	/**
	 * Same as the three-argument form, without a placeholder on a miss.
	 */
	public EntityValue getPendingState( DataQuery pendingQuery, long offlineState )
	{
		return this.getPendingState( pendingQuery, offlineState, false );
	}

	/**
	 * Looks up one stored state of the queried entity. A positive offlineState is an offline key
	 * and is matched on its own. Otherwise the entity key is used: with -6, deleted rows match as
	 * well, and any other value is matched as the offline key. A query for an entity created
	 * offline (positive offline key) yields null in that case. With resurrect, a miss returns an
	 * unsaved placeholder marked not new and deleted, carrying offlineState as its system key;
	 * handleResponse uses this for creates.
	 */
	public EntityValue getPendingState( DataQuery pendingQuery, long offlineState, boolean resurrect )
	{
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		
		EntitySet entitySet = pendingQuery.getRequiredEntitySet();		
		DataQuery pendingQueryMode = new DataQuery().from( entitySet );
		
		if( offlineState > 0 ) 
		{ 
			// Find the entity by its offline key.
			pendingQueryMode.withOfflineKey( offlineState );
		}
		else 
		{ 
			// Find the entity by its key and offline state.
			EntityKey entityKey = pendingQuery.getRequiredEntityKey();
			pendingQueryMode.withKey( entityKey );
			
			if( offlineState == -6L )
			{
				// Include deleted entities.
				pendingQueryMode.currentOrDeleted();
			}
			else
			{				
				if ( pendingQuery.getOfflineKey() != null && NullableLong.getValue( pendingQuery.getOfflineKey() ) > 0 )
				{					
					// The query refers to an entity created offline.
					return null;					
				}
				
				pendingQueryMode.withOfflineKey( offlineState );
			}
		}

		EntityValue pending = offlineStore.executeQuery( pendingQueryMode ).getOptionalEntity();
		if( pending != null )
		{
			return pending;
		}
		else if( resurrect )
		{
			// Return a deleted placeholder entity.
			EntityType entityType = entitySet.getEntityType();
			EntityValue dead = EntityValue.ofType( entityType ).inSet( entitySet );
			dead.setNew( false );
			dead.setDeleted( true );
			dead.setSystemKey( offlineState );
			return dead; 
		}
		else
		{
			return null;
		}
	}
	public final Property getPendingStreamsProperty() {
		return CheckProperty.isDefined( this, "pendingStreamsProperty", pendingStreamsProperty_ );
	}

	final Property getRD_dependsOnProperty() {
		return CheckProperty.isDefined( this, "RD_dependsOnProperty", RD_dependsOnProperty_ );
	}

	final Property getRD_requestIDProperty() {
		return CheckProperty.isDefined( this, "RD_requestIDProperty", RD_requestIDProperty_ );
	}

	/**
	 * Returns the body wherever setRequestBody put it. RequestBody is tried first. If it is null
	 * and IsOversized is set, LargeBody is loaded on demand, since uploadAll's selectNonLarge
	 * leaves it out, and is unset again after reading. Null is returned when no body was stored.
	 */
	byte[] getRequestBody( EntityValue request )
	{
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		boolean isOversized = isOversizedProperty().getBoolean( request );
		byte[] requestBody = getRequestBodyProperty().getNullableBinary( request );
		if( requestBody == null && isOversized )
		{
			offlineStore.loadProperty( getLargeBodyProperty(), request );
			requestBody = getLargeBodyProperty().getBinary( request );
			request.unsetDataValue( getLargeBodyProperty() );
		}
		return requestBody;
	}

	public final Property getRequestBodyProperty() {
		return CheckProperty.isDefined( this, "requestBodyProperty", requestBodyProperty_ );
	}
	final EntitySet getRequestDependencySet() {
		return CheckProperty.isDefined( this, "requestDependencySet", requestDependencySet_ );
	}
	final EntityType getRequestDependencyType() {
		return CheckProperty.isDefined( this, "requestDependencyType", requestDependencyType_ );
	}
	public final Property getRequestGUIDProperty() {
		return CheckProperty.isDefined( this, "requestGUIDProperty", requestGUIDProperty_ );
	}
	public final Property getRequestIDProperty() {
		return CheckProperty.isDefined( this, "requestIDProperty", requestIDProperty_ );
	}
	public final Property getRequestMethodProperty() {
		return CheckProperty.isDefined( this, "requestMethodProperty", requestMethodProperty_ );
	}
	public final Property getRequestSizeProperty() {
		return CheckProperty.isDefined( this, "requestSizeProperty", requestSizeProperty_ );
	}
	public final Property getRequestURLProperty() {
		return CheckProperty.isDefined( this, "requestURLProperty", requestURLProperty_ );
	}
	public final Property getResponseBodyProperty() {
		return CheckProperty.isDefined( this, "responseBodyProperty", responseBodyProperty_ );
	}
	public final Property getResponseTypeProperty() {
		return CheckProperty.isDefined( this, "responseTypeProperty", responseTypeProperty_ );
	}
	public final Property getStatusCodeProperty() {
		return CheckProperty.isDefined( this, "statusCodeProperty", statusCodeProperty_ );
	}
	public final Property getUploadGroupProperty() {
		return CheckProperty.isDefined( this, "uploadGroupProperty", uploadGroupProperty_ );
	}
	

	/**
	 * Entry point for a deep-create response; an entity marked RemoveAfterUpload stops the walk at
	 * the root.
	 */
	private void handleDeepResponse( EntityValue localEntity )
	{
		handleDeepResponse( localEntity, true );
	}
	/**
	 * Walks an entity returned by a deep create. Each navigation value is handled recursively and
	 * then unset, so the parent keeps no inline children. Nested entities, but not the root, are
	 * stored as downloaded rows through handleDownloadUpsert unless their set allows overlapping
	 * download queries. Binding and reference entities are not walked.
	 */
	private void handleDeepResponse( EntityValue localEntity, boolean root )
	{
		if( root && localEntity.getRemoveAfterUpload() )
		{
			return;
		}
			   
		if( !localEntity.isBinding() && !localEntity.isReference() )
		{			
			EntitySet entitySet = localEntity.getEntitySet();
			EntityType entityType = localEntity.getEntityType();
			PropertyList property_list = entityType.getNavigationProperties();
			int property_count = property_list.length();
			for( int property_index = 0; property_index < property_count; property_index++ )
			{
				Property property = property_list.get( property_index );
				if( localEntity.hasDataValue( property ) )
				{											
					if( property.isCollection() )
					{						
						EntityValueList childList = property.getEntityList( localEntity );
						int child_count = childList.length();
						for( int child_index = 0; child_index < child_count; child_index++ )
						{
							EntityValue child = childList.get( child_index );
							this.handleDeepResponse( child, false );
						}
					}
					else
					{						
						EntityValue singleChild = property.getNullableEntity( localEntity );
						if( singleChild != null )
						{
							this.handleDeepResponse( singleChild, false );
						}
					}
					localEntity.unsetDataValue( property );
				}
			}
			
			// Store nested entities as downloaded entities
 			if( !root && !entitySet.getDownloadQueriesCanOverlap() )
			{		
 				getOfflineProvider().handleDownloadUpsert( localEntity, UNUSED_DOWNLOAD_QUERY, ignoreStatistics );
			}
		}
	}
	/**
	 * Records the outcome of one sent request on its PendingRequests row and, on success, applies
	 * the server response to local data. The request query must be in requestQueryMap under this
	 * request's ID, which prepareRequest puts there. Failures store a status, response type and
	 * body, and flag the entity through updateErrorState. Successes of entity operations replay
	 * the captured response through the online provider and replace the local pending states.
	 */
	private void handleResponse( PendingRequest pendingRequest, ObjectMap requestQueryMap, HttpRequest requestMessage, RuntimeException error )
	{
		EntityValue dynamicRequest = pendingRequest.getDynamicRequest();
		
		CloudSyncProvider offlineProvider = this.getOfflineProvider();
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		OnlineODataProvider onlineProvider = this.getOnlineProvider();
		
		long requestID = getRequestIDProperty().getLong( dynamicRequest );
		DataQuery requestQuery = Any_as_data_DataQuery.cast( requestQueryMap.get( LongFunction.toString( requestID ) ) );

		// Defaults used when an exception came in: no response body and a generic binary content
		// type.
		byte[] responseData = new byte[0];

		String responseType = "application/binary";

		RuntimeException failure = error;
		
		// Without an exception, the HTTP status is stored as is. Any status outside 200–299 is
		// turned into a DataServiceException, so the failure path below handles it.
		if( failure == null )
		{
			responseData = requestMessage.getResponseData();
			
			responseType = StringDefault.ifEmpty( requestMessage.getResponseHeader( "Content-Type" ), responseType );
			
			int statusCode = requestMessage.getStatus();
			getStatusCodeProperty().setShort( dynamicRequest, (short)statusCode );
			if( !statusIsOK( statusCode ) )
			{
				failure = DataServiceException.withStatus( statusCode );
			}
		}

		if( failure != null )
		{
			// A network exception stores 700 and its text as the body. A service exception keeps
			// its HTTP status, along with any body already read above. Anything else stores 600
			// and the error text. Further down, 100–599 counts as a service error, and every other
			// value, including 600 and 700, counts as a network error, which makes uploadAll stop
			// after the current pass.
			int errorStatus = 0;
			if( failure instanceof DataNetworkException )
			{
				DataNetworkException networkError = (DataNetworkException)failure;
				
				errorStatus = 700;
				
				responseData = UTF8.toBinary( networkError.toString() );
			}
			else if( failure instanceof DataServiceException )
			{
				DataServiceException serviceError = (DataServiceException)failure;
				
				errorStatus = serviceError.getStatus();
			}

			if( errorStatus == 0 )
			{
				// Other exceptions
				errorStatus = 600;
				
				responseData = UTF8.toBinary( ErrorFunction.toString( failure ) );
			}
			
			onlineProvider.closeHttpRequest( requestMessage );
			
			getStatusCodeProperty().setShort( dynamicRequest, (short)errorStatus );
			
			// Spaces are removed and the type is lower-cased, then cut to the column's maximum
			// length; e.g. "Application/JSON; charset=utf-8" becomes
			// "application/json;charset=utf-8".
			responseType = StringFunction.toLowerCase( StringFunction.replaceAll( responseType, " ", "" ) );
			responseType = StringFunction.slice( responseType, 0, IntMath.min( responseType.length(), this.getResponseTypeProperty().getMaxLength() ) );
			
			getResponseTypeProperty().setString( dynamicRequest, responseType );
			
			// An empty body leaves ResponseBody as it was.
			if( responseData.length != 0 )
			{
				getResponseBodyProperty().setBinary( dynamicRequest, responseData );
			}
			
			// The failed row is saved first; updateErrorState then flags the affected entity.
			offlineStore.updateEntity( dynamicRequest );
			
			this.updateErrorState( dynamicRequest, requestQuery );
			
			if( errorStatus >= 100 && errorStatus <= 599 )
			{
				pendingRequest.getUploadFailures().getServiceErrors().add( 1 );
			}
			else
			{
				pendingRequest.getUploadFailures().getNetworkErrors().add( 1 );
			}	
		}
		else
		{
			onlineProvider.closeHttpRequest( requestMessage );
			
			String requestMethod = this.getRequestMethodProperty().getString( dynamicRequest );
			// Only entity-level methods need local follow-up; for links, streams and actions, the
			// stored status and the row deletion in afterUpload are all that happens.
			if( StringOperator.equal( requestMethod, AFTER_CREATE ) || StringOperator.equal( requestMethod, AFTER_UPDATE ) ||
				StringOperator.equal( requestMethod, CREATE_ENTITY ) || StringOperator.equal( requestMethod, UPDATE_ENTITY ) ||
				StringOperator.equal( requestMethod, DELETE_ENTITY ) || StringOperator.equal( requestMethod, CREATE_MEDIA ) )
			{				
				// The received headers, body and status are wrapped in a fresh HttpRequest. Each
				// online provider call below gets this captured response through the afterSend
				// option.
				HttpRequest captureRequest = this.newCapturedResponse( requestMessage.getResponseHeaders(), responseData, requestMessage.getStatus() ); 				
				RequestOptions handleResponse = new RequestOptions().afterSend( captureRequest );
				
				switch( requestMethod )
				{
					case AFTER_CREATE :
					case CREATE_ENTITY :
					case CREATE_MEDIA :
						// An empty body on a create or media create sets NoResponseContent. For
						// createEntity, afterUpload then keeps the row, and uploadAll turns it
						// into an afterCreate GET. For afterCreate itself, an empty body is not
						// rechecked and processing continues.
						if( responseData.length == 0 && StringOperator.notEqual( requestMethod, AFTER_CREATE ) )
						{
							// Server did not include content for the created entity -> a GET request 
							// will be required for fetching the created entity.
							pendingRequest.setNoResponseContent( true );
							break;
						}
						
						// The local pending row is found by the request's offline key. resurrect
						// supplies a placeholder when that row is gone, so the key mapping and
						// dependencies are still handled.
						long offlineKey = getOfflineKeyProperty().getLong( dynamicRequest );
						EntityValue pendingEntity = NullableObject.getValue( getPendingState( requestQuery, offlineKey, true ) );						
						// The tagless copy is passed to the online provider, and afterwards its
						// key and entity tag are read back. The original pendingEntity is kept to
						// delete the old row and to build the old dependency URL.
						EntityValue currentEntity = pendingEntity.copyEntity();
						currentEntity.setEntityTag( null );
						onlineProvider.createEntity( currentEntity, HttpHeaders.empty, handleResponse  ); 
						
						// Inline children of a deep create are stored separately only when the
						// local entity still exists and was created with OfflineDeepCreate.
						if( !pendingEntity.isDeleted() && pendingEntity.getOfflineDeepCreate() )
						{
							this.handleDeepResponse( currentEntity );							
						}
						
						// Navigation properties are not stored with the entity.
						this.unsetNavigations( currentEntity );
						
						// Map the offline key to the newly created entity's key
						this.addGeneratedKey( currentEntity, offlineKey, requestID );

						// Keep this tag as the latest backend ETag!
						pendingRequest.setLatestBackendETag( currentEntity.getEntityTag() );
						// The tag moves to BackendETag, and the entity tag is cleared before the
						// row is written.
						currentEntity.setBackendETag( currentEntity.getEntityTag() );
						currentEntity.setEntityTag( null );

						// The old pending row is replaced by the server's version; with
						// RemoveAfterUpload, the row is only deleted.
						if( !pendingEntity.isDeleted() )
						{
							offlineStore.deleteEntity( pendingEntity );
						
							// Only store the entity if it is not to be removed after upload.    
							if( !pendingEntity.getRemoveAfterUpload() )
							{
								offlineStore.createEntity( currentEntity );
	
								offlineProvider.checkRequiredStreams( currentEntity );
							}
						}

						// Both URLs come from makeDependencyURL, before and after the server
						// assigned the key. adjustDependencies repoints and rewrites the dependent
						// requests from one form to the other.
						String oldAffectedURL = makeDependencyURL( pendingEntity );
						String newAffectedURL = makeDependencyURL( currentEntity );
						this.adjustDependencies( pendingRequest, oldAffectedURL, newAffectedURL );
					
						break;
				
					case AFTER_UPDATE : 
					case UPDATE_ENTITY :

						// As with creates, an empty body on an update defers to a follow-up
						// afterUpdate GET; afterUpdate continues even with an empty body.
						if( responseData.length == 0 && StringOperator.notEqual( requestMethod, AFTER_UPDATE  ) )
						{
							// Server did not include content for the updated entity -> a GET request 
							// will be required for fetching the updated entity.							
							pendingRequest.setNoResponseContent( true );
							break;
						}
						
						// Three stored states are fetched: -3 (originalState), -4 (latestDownload)
						// and -1 (latestBuffer). All three are deleted further down once the
						// server's version has been stored.
						EntityValue originalState = this.getPendingState( requestQuery, -3L );
						
						EntityValue latestDownload = this.getPendingState( requestQuery, -4L );
						
						EntityValue latestBuffer = this.getPendingState( requestQuery, -1L );
						
						// When a -1 row exists, its copy goes to the online provider with
						// originalState as its old entity and MustBeModified set. The result is
						// created as a new row, with the returned tag as BackendETag.
						if( latestBuffer != null )
						{
							EntityValue globalEntity = latestBuffer.copyEntity();
							globalEntity.setNew( false );
							globalEntity.setEntityTag( null );
							globalEntity.setOldEntity( originalState );  
							
							globalEntity.setMustBeModified( true );						
							onlineProvider.updateEntity( globalEntity, HttpHeaders.empty, handleResponse );		
							
							this.unsetNavigations( globalEntity );

							// Keep this tag as the latest backend ETag!
							pendingRequest.setLatestBackendETag( globalEntity.getEntityTag() );
							
							globalEntity.setMustBeModified( false ); 
							globalEntity.setBackendETag( globalEntity.getEntityTag() );
							globalEntity.setEntityTag( null );
							offlineStore.createEntity( globalEntity );

							offlineProvider.checkRequiredStreams( globalEntity );
						}
						else
						{ 
							// Use the latest downloaded state, or else the backend state.
							EntityValue restoreSource = latestDownload != null ? latestDownload : this.getBackendState( requestQuery );
	
							// Without a -1 row, the -4 row (or else the offline key 0 row) is
							// updated from the response in place. Its local entity tag is restored
							// after the call, and a copy taken before the call becomes its old
							// entity.
							if( restoreSource != null )
							{
								EntityValue restoreState = restoreSource.copyEntity();
								restoreState.setNew( false );
								
								String restoreETag = restoreSource.getEntityTag();
								restoreSource.setEntityTag( null );
															
								restoreSource.setMustBeModified( true );
								onlineProvider.updateEntity( restoreSource, HttpHeaders.empty, handleResponse );	
								
								this.unsetNavigations( restoreSource );

								// Keep this tag as the latest backend ETag!
								pendingRequest.setLatestBackendETag( restoreSource.getEntityTag() );

								restoreSource.setMustBeModified( false );
								restoreSource.setBackendETag( restoreSource.getEntityTag() );
								restoreSource.setEntityTag( restoreETag );
								
								restoreSource.setOldEntity( restoreState ); 
																							
								offlineStore.updateEntity( restoreSource );

								offlineProvider.checkRequiredStreams( restoreSource );
							}
							else
							{
								// With no stored state at all, a key-only entity is sent to the
								// online provider, and the result is stored as a new row.
								EntityKey entityKey = requestQuery.getRequiredEntityKey();
								EntitySet entitySet = requestQuery.getRequiredEntitySet();
								EntityType entityType = entitySet.getEntityType();
								EntityValue globalEntity = EntityValue.ofType( entityType ).inSet( entitySet ).withKey( entityKey );
								
								globalEntity.setMustBeModified( true );						
								
								onlineProvider.updateEntity( globalEntity, HttpHeaders.empty, handleResponse );
								
								this.unsetNavigations( globalEntity );

								// Keep this tag as the latest backend ETag!
								pendingRequest.setLatestBackendETag( globalEntity.getEntityTag() );
								
								globalEntity.setBackendETag( globalEntity.getEntityTag() );
								globalEntity.setEntityTag( null );
								offlineStore.createEntity( globalEntity );

								offlineProvider.checkRequiredStreams( globalEntity );
							}
						}
						
						if( latestDownload != null )
						{
							offlineStore.deleteEntity( latestDownload );
						}
						if( originalState != null )
						{
							offlineStore.deleteEntity( originalState );
						}
						if( latestBuffer != null ) 
						{
							offlineStore.deleteEntity( latestBuffer );
						}

						// An update does not change the key, so the old and new URL are the same.
						// adjustDependencies then mainly passes on the latest backend ETag and
						// rewrites any offline keys that have become resolvable.
						String affectedURL = getDependencyURLProperty().getString( pendingRequest.getDynamicRequest() );
						this.adjustDependencies( pendingRequest, affectedURL, affectedURL );
						break;
					
					// For a delete, the -2 row, when present, is replayed to the online provider,
					// and rows -4, -3 and -2 are removed locally.
					case DELETE_ENTITY :
						
						EntityValue refreshState = this.getPendingState( requestQuery, -4L );
						
						EntityValue pendingOriginal = this.getPendingState( requestQuery, -3L );
						
						EntityValue pendingDelete = this.getPendingState( requestQuery, -2L );
						
						if( pendingDelete != null )
						{
							EntityValue deleteEntity = pendingDelete.copyEntity();
							deleteEntity.setNew( false );
								
							onlineProvider.deleteEntity( deleteEntity, HttpHeaders.empty, handleResponse );
							this.unsetNavigations( deleteEntity );						
						}
	
						if( refreshState != null )
						{
							offlineStore.deleteEntity( refreshState );
						}
						if( pendingOriginal != null )
						{
							offlineStore.deleteEntity( pendingOriginal );
						}
						if( pendingDelete != null ) 
						{
							offlineStore.deleteEntity( pendingDelete );
						}
						
						break;
												
					// The six methods let through by the condition above all have cases, so this
					// line is reached only if the two lists disagree.
					default : 
						throw new UndefinedException();
				}
			}
		}
	}
	
	/**
	 * Builds the error raised when a batch response has fewer parts than requests, e.g. "# request
	 * parts = 5; # response parts = 3". uploadException logs it, and the caller throws it.
	 */
	public UploadException insufficientParts( int request_total, int partNo )
	{
		String message = CharBuffer.join2( CharBuffer.join3( CharBuffer.join2( "OData Batch Response Error: # request parts = ", IntFunction.toString( request_total ) ), "; # response parts = ", IntFunction.toString( partNo ) ),
			". If the server does not respect the odata.continue-on-error preference, then the client should not use batch requests/transactions for upload."  );
		
		return this.uploadException( message );
	}
	
	/**
	 * The matching setters for this getter and the next are setDraftProperty and
	 * setOversizedProperty.
	 */
	public final Property isDraftProperty() {
		return CheckProperty.isDefined( this, "isDraftProperty", isDraftProperty_ );
	}
	public final Property isOversizedProperty() {
		return CheckProperty.isDefined( this, "isOversizedProperty", isOversizedProperty_ );
	}
	/**
	 * Collects DependencyURLs for the given entities. Each entity of a defined type with a nonzero
	 * system key or a key contributes its own canonical URL and, if it has one, its parent's. As
	 * this is a set, repeated URLs appear once; two children of one parent give three URLs.
	 */
	StringSet makeDependencySet( EntityValue... entities )
	{
		EntityValueList rest_entities = new EntityValueList( entities.length );
		for( EntityValue entities_item : entities )
		{
			rest_entities.add( entities_item );
		}
		StringSet result = new StringSet( rest_entities.length() );
		int entity_count = rest_entities.length();
		for( int entity_index = 0; entity_index < entity_count; entity_index++ )
		{
			EntityValue entity = rest_entities.get( entity_index );
			EntityType entityType = entity.getEntityType();
			if( entityType == EntityType.undefined ) continue;
			// Only entities that have a key or an offline key.
			if( entity.getSystemKey() != 0 || entity.hasKey() )
			{
				result.add( this.makeDependencyURL( entity ) );
				EntityValue parent = entity.getParentEntity();
				if( parent != null )
				{
					result.add( this.makeDependencyURL( parent ) );
				}
			}
		}
		return result;
	}
	/**
	 * Single definition of a DependencyURL. add stores it, and handleResponse and
	 * addBindingDependencies compare against values built the same way.
	 */
	String makeDependencyURL( EntityValue entity )
	{
		DataContext dataContext = new DataContext( this.getMetadata() );
		return QueryFormatter.formatCanonicalURL( entity, dataContext );
	}
	/**
	 * Sets up the GeneratedKeys table; setGeneratedKey(false) and setVersionColumn(false) set
	 * runtime flags on the set before its properties are looked up.
	 */
	private void metaInitForGeneratedKeys()
	{
		CsdlDocument csdlDocument = this.getMetadata();
		setGeneratedKeySet( csdlDocument.getDatabaseTables().getRequired(
			"com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/GeneratedKeys" )
		);
		getGeneratedKeySet().setTable( "xs_generated_keys" );
		// Setting flags used at runtime.
		getGeneratedKeySet().setGeneratedKey( false );
		getGeneratedKeySet().setVersionColumn( false );
		setGeneratedKeyType( getGeneratedKeySet().getEntityType() );
		setGK_entityKeyProperty( getGeneratedKeyType().getProperty( "EntityKey" ) );
		setGK_entitySetProperty( getGeneratedKeyType().getProperty( "EntitySet" ) );
		setGK_offlineKeyProperty( getGeneratedKeyType().getProperty( "OfflineKey" ) );
		setGK_requestIDProperty( getGeneratedKeyType().getProperty( "RequestID" ) );
	}

	/**
	 * Sets up the RequestDependencies table with an index on DependsOn, the column that
	 * adjustDependencies deletes by and garbageCollectGeneratedKeys selects.
	 */
	private void metaInitForRequestDependencies()
	{
		CsdlDocument csdlDocument = this.getMetadata();
		setRequestDependencySet( csdlDocument.getDatabaseTables().getRequired(
			"com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/RequestDependencies" )
		);
		getRequestDependencySet().setTable( "xs_request_dependencies" );		
		// Setting flags used at runtime.
		getRequestDependencySet().setGeneratedKey( false );
		getRequestDependencySet().setVersionColumn( false );
		setRequestDependencyType( getRequestDependencySet().getEntityType() );
		setRD_requestIDProperty( getRequestDependencyType().getProperty( "RequestID" ) );
		setRD_dependsOnProperty( getRequestDependencyType().getProperty( "DependsOn" ) );		
		EntitySet.Index dependsOnIndex = newIndex( "depends_on_index", new SortItemList().addThis( SortItem.of( DataPath.of( getRD_dependsOnProperty() ) ) ) );
		getRequestDependencySet().getIndexes().add( dependsOnIndex );
	}

	/**
	 * Turns a stored row into a ready HttpRequest. Headers are rebuilt from JSON, the stored
	 * If-Match and repeatability values are applied, offline keys in the body are resolved, and
	 * bind and link operations may be rewritten. In a batch, the request is added to requestBatch
	 * under its change set. The query for the affected entity goes into requestQueryMap for
	 * handleResponse.
	 */
	private HttpRequest prepareRequest( PendingRequest pendingRequest, ObjectMap requestQueryMap, UploadBatch requestBatch )
	{
		EntityValue dynamicRequest = pendingRequest.getDynamicRequest();
				
		CloudSyncProvider offlineProvider = this.getOfflineProvider();
		OnlineODataProvider onlineProvider = this.getOnlineProvider();
		ServiceOptions serviceOptions = onlineProvider.getServiceOptions();
		
		String requestMethod = getRequestMethodProperty().getString( dynamicRequest );		
		String httpMethod = getHttpMethodProperty().getString( dynamicRequest );
		byte[] httpHeaders = getHttpHeadersProperty().getNullableBinary( dynamicRequest );
		HttpHeaders headers = httpHeaders == null ? new HttpHeaders() : this.getHttpHeaders( UTF8.toString( NullableBinary.getValue( httpHeaders ) ) );

		long requestID = getRequestIDProperty().getLong( dynamicRequest );
		String httpURL = getRequestURLProperty().getString( dynamicRequest );

		DataQuery requestQuery = offlineProvider.queryForPending( dynamicRequest );
		requestQueryMap.set( LongFunction.toString( requestID ), requestQuery );
		
		// A create posted on a navigation path is redirected to the entity set bound to that path,
		// so later lookups of the pending state use the child set.
		if( requestQuery.getPropertyPath() != null && StringOperator.equal( requestMethod, OfflineRequestQueue.CREATE_ENTITY ) )
		{
			// Convert a create request on a property path into a create request on the bound entity set.
			DataPath propertyPath = NullableObject.getValue( requestQuery.getPropertyPath() );
			EntitySet parentSet = requestQuery.getRequiredEntitySet();
			EntitySet childSet = parentSet.getPathBindings().getRequired( propertyPath.toString() );
			requestQuery.setEntitySet( childSet );
			requestQuery.setPropertyPath( null );
		}
		
		// Use the stored ETag for updates and deletes
		if( StringOperator.equal( requestMethod, UPDATE_ENTITY ) || StringOperator.equal( requestMethod, DELETE_ENTITY ) ) 
		{
			// The stored If-Match, possibly replaced by adjustDependencies with a newer ETag,
			// overrides any If-Match in the stored headers.
			String ifMatch = getIfMatchProperty().getNullableString( dynamicRequest );
			
			if( ifMatch != null )
			{
				headers.set( "If-Match", ifMatch );
			}
		}	
		
		RequestOptions requestOptions = new RequestOptions();

		// Repeatable requests need the GUID and FirstSent that uploadAll stamps on each row before
		// sending. The service options must also allow repeatability; otherwise an error is
		// thrown.
		if( offlineProvider.getSendRepeatableRequests() )
		{
			if( !serviceOptions.getSupportsRepeatability() )
			{
				throw DataServiceException.withMessage( "CloudSyncProvider is configured with sendRepeatableRequests = true, but OnlineODataProvider is configured with supportsRepeatability = false!" );
			}
			GuidValue requestGUID = getRequestGUIDProperty().getGuid( dynamicRequest );
			GlobalDateTime firstSent = Any_as_data_GlobalDateTime.cast(  getFirstSentProperty().getValue( dynamicRequest ) );

			requestOptions.repeatable( requestGUID, firstSent );
		}

		// Background options apply only to single requests; a batch gets them once in uploadBatch.
		if( offlineProvider.getUploadInBackground() && requestBatch == null )
		{
			offlineProvider.enableBackgroundOptions( requestOptions, requestID );
		}
									
		// Offline keys in the body are resolved again at send time, since requests sent earlier
		// may now have server keys. Only JSON, XML and Atom content types are rewritten, and the
		// DependsOnMap here is discarded.
		byte[] requestBody = BinaryDefault.emptyIfNull( this.getRequestBody( dynamicRequest ) );				
		
		// Resolve generated keys in JSON or XML request content
		if( requestBody.length != 0 )
		{
			String contentType = headers.get( "Content-Type" );
			if( contentType != null && (
				StringFunction.includes( contentType, "application/json" ) ||
		    	StringFunction.includes( contentType, "application/xml" ) || 
		        StringFunction.includes( contentType, "application/atom" )) )
			{
				String requestText = UTF8.toString( requestBody );
				requestText = this.resolveGeneratedKeysInContent( requestText, new DependsOnMap(), false );
				requestBody = UTF8.toBinary( requestText );
			}
		}
		// A GET, such as an afterCreate or afterUpdate follow-up, carries no body and drops the
		// headers that belong to a write.
		if( StringOperator.equal( httpMethod, "GET" ) )
		{		
			Ignore.valueOf_boolean( headers.remove( "Content-Type" ) );
			Ignore.valueOf_boolean( headers.remove( "If-Match" ) );
			Ignore.valueOf_boolean( headers.remove( "Prefer" ) );
			Ignore.valueOf_boolean( headers.remove( "X-HTTP-Method" ) );
			requestBody = new byte[0];
		}
		// Inside a batch the URL stays relative to the service; single requests get the absolute
		// service root.
		String serviceRoot = requestBatch != null ? "" : onlineProvider.currentServiceRoot();
				
		HttpRequest httpRequest = onlineProvider.getHttpRequest( httpMethod, CharBuffer.join2( serviceRoot, httpURL ), requestOptions );
		HttpHeaders repeatabilityHeaders = httpRequest.getRequestHeaders();
		
		// Add the headers set by the online provider, unless already present.
		{StringMap.EntryList name_value_list = repeatabilityHeaders.entries();
		int name_value_count = name_value_list.length();
		for( int name_value_index = 0; name_value_index < name_value_count; name_value_index++ ) {
			StringMap.Entry name_value = name_value_list.get( name_value_index );

			String name = name_value.getKey();
			String value = name_value.getValue();
			if( !headers.has( name ) )
			{
				headers.set( name, value );
			}
		}}
		
		// Stored headers win over the ones the online provider added.
		httpRequest.setRequestHeaders( headers );

		httpRequest.setRequestData(
			StringOperator.equal( httpMethod, "DELETE" ) ||
			StringOperator.equal( httpMethod, "GET" ) ? null : requestBody 
		);
		
		// Bind emulation applies to the methods ending in "Entity"; replaceBinds itself ignores
		// DELETE.
		boolean emulateBinds = offlineProvider.getEmulateBindOperations() || !onlineProvider.getServiceOptions().getSupportsBind();
		
		if( emulateBinds && StringFunction.endsWith( requestMethod, "Entity" ) )
		{
			this.replaceBinds( pendingRequest, httpRequest );
		}
		
		// Link emulation applies to createLink, updateLink and deleteLink.
		boolean emulateLinks = offlineProvider.getEmulateLinkOperations() || !onlineProvider.getServiceOptions().getSupportsLink();
		
		if( emulateLinks && StringFunction.endsWith( requestMethod, "Link" ) )
		{
			this.replaceLinks( pendingRequest, httpRequest );
		}
		
		// In a batch the request is only collected here, together with its change set ID;
		// uploadBatch sends it.
		if( requestBatch != null )
		{
			String transactionID = pendingRequest.getChangeSet();			
			requestBatch.add( requestID, httpRequest, transactionID );
		}
		
		return httpRequest;
	}

	
	
	
	/**
	 * Writes the changes stored in a request's JSON body onto offlineEntity. The body is parsed as
	 * an entity of that entity's type, and every property holding a value is copied over. A body
	 * that is empty, or that does not start with "{", throws a DataServiceException. A negative
	 * system key is reset to 0, and the entity is marked new exactly when the request is a create
	 * or a media create.
	 */
	void reapplyChanges(PendingRequest pendingRequest,
			EntityValue offlineEntity )
	{
				
		EntityValue dynamicRequest = pendingRequest.getDynamicRequest();
		
		// Recover JSON request body property value
		DataContext dataContext = new DataContext( this.getMetadata() );
		EntityType offlineType = offlineEntity.getEntityType();
		byte[] requestBody = BinaryDefault.nullIfEmpty( this.getRequestBody( dynamicRequest ) );
		
		if( requestBody != null )
		{
			String requestText = UTF8.toString( requestBody );	
			if( !StringFunction.startsWith( requestText, "{" ) )
			{			
				throw DataServiceException.withMessage( "Cannot reapply changes because previous request body is not JSON." );
			}

			JsonObject json = JsonElement.parseObject( requestText );
			EntityValue valueChanges = NullableObject.getValue( JsonValue.toEntityValue( json, offlineType, dataContext ) );
			
			// Apply the changed properties.
			PropertyList property_list = offlineType.getPropertyList();
			int property_count = property_list.length();
			for( int property_index = 0; property_index < property_count; property_index++ )
			{
				Property property = property_list.get( property_index );
				if( valueChanges.hasDataValue( property ) )
				{					
					DataValue value = valueChanges.getDataValue( property );
					offlineEntity.setDataValue( property, value ); 
				}
			}
		}
		else
		{
			throw DataServiceException.withMessage( "Cannot reapply changes because previous request body is empty." );
		}
		
		if( offlineEntity.getSystemKey() < 0 )
		{
			offlineEntity.setSystemKey( 0 );
		}
		offlineEntity.setNew( pendingRequest.getMethod() == RequestMethod.CREATE_ENTITY || pendingRequest.getMethod() == RequestMethod.CREATE_MEDIA );
	}
	
	public void replaceBinds( PendingRequest pendingRequest, HttpRequest requestMessage )
	{

		EntityValue dynamicRequest = pendingRequest.getDynamicRequest();
		
		String entitySet = this.getEntitySetProperty().getString( dynamicRequest );
		CsdlDocument metadata = this.getMetadata();
		EntitySet set = metadata.getEntitySet( entitySet );
		EntityType entityType = set.getEntityType();
		DataContext dataContext = new DataContext( this.getMetadata() );		
		
		String httpMethod = requestMessage.getMethod();
		if( StringOperator.notEqual( httpMethod, "DELETE" ) )
		{
			EntityValue entity = EntityValue.ofType( entityType );  
			String jsonText = UTF8.toString( NullableBinary.getValue( requestMessage.getRequestData() ) );
			// Bind emulation needs a JSON object body; anything else is logged and rejected.
			if( !StringFunction.startsWith( jsonText, "{" ) ) 
			{
				PendingRequestList pendingRequestList = new PendingRequestList().addThis( pendingRequest ); 
				pendingRequestList.log( 1 );
				throw DataServiceException.withMessage( "CloudSyncProvider.emulateBindOperations requires JSON request content." );
			}
			JsonObject jsonPayload = JsonElement.parseObject( jsonText );
			
			PropertyList property_list = entityType.getNavigationProperties();
			int property_count = property_list.length();
			for( int property_index = 0; property_index < property_count; property_index++ )
			{
				Property property = property_list.get( property_index );
				if( property.isCollection() )
				{
					continue;
				}
				String propertyAtBind = CharBuffer.join2( property.getName(), "@odata.bind" );
				JsonElement bindingValue = jsonPayload.get( propertyAtBind );
				String replacePropertySimpleName = propertyAtBind;
				if( bindingValue == null )
				{				
					JsonElement simpleBinding = jsonPayload.get( property.getName() );
					if( simpleBinding instanceof JsonObject ) 
					{
						JsonObject simpleBindingObject = (JsonObject)simpleBinding;
						replacePropertySimpleName = property.getName();
						bindingValue = simpleBindingObject.get( "@id" );
						if( bindingValue == null )
						{
							JsonElement bindingMD = simpleBindingObject.get( "__metadata" );
							if( bindingMD instanceof JsonObject )
							{
								JsonObject bindingMDObject = (JsonObject)bindingMD;
								bindingValue = bindingMDObject.get( "uri" );
							}
						}
					}
				}
				if( bindingValue instanceof JsonString )
				{						
					JsonString bindingString = (JsonString)bindingValue;
					// Without referential constraints, no foreign key can stand in for the
					// binding, so the request cannot be emulated.
					if( property.getReferentialConstraints().isEmpty() ) 
					{
						throw DataServiceException.withMessage( CharBuffer.join3( "CloudSyncProvider.emulateBindOperations requires referential constraints for navigation property ",
							property.getQualifiedName(),
							", but they are unavailable in the metadata.") );
					}
					String bindingText = bindingString.getValue();
					EntityValue target = NullableObject.getValue( QueryParser.parseCanonicalURL( bindingText, dataContext ) );
					StringMap.EntryList dependent_principal_list = property.getReferentialConstraints().entries();
					int dependent_principal_count = dependent_principal_list.length();
					for( int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++ )
					{
						StringMap.Entry dependent_principal = dependent_principal_list.get( dependent_principal_index );
						String dependent = dependent_principal.getKey();
						String principal = dependent_principal.getValue();
						Property dependentProperty = entityType.getProperty( dependent );
						Property principalProperty = target.getEntityType().getProperty( principal );
						DataValue foreignKey = target.getDataValue( principalProperty );  
						entity.setDataValue( dependentProperty, foreignKey );
					}
					boolean removed = jsonPayload.remove( replacePropertySimpleName );
					Ignore.valueOf_boolean( removed );
				}
			}

			// The scratch entity is serialized once, and only the dependent names that came out
			// with a value are copied into the payload, overwriting members of the same name.
			JsonObject entityAsJSON = Any_as_json_JsonObject.cast( JsonValue.fromEntityValue( entity, dataContext ) );		
			PropertyList navigationList = entityType.getNavigationProperties();
			int navigationCount = navigationList.length();
			for( int navigationIndex = 0; navigationIndex < navigationCount; navigationIndex++ )
			{
				Property navigationProperty = navigationList.get( navigationIndex );		
				
				// Add the foreign key values taken from the bound entities to the payload.
				StringList dependentNames = navigationProperty.getReferentialConstraints().keys();
				int dependentNameCount = dependentNames.length();
				for( int dependentNameIndex = 0; dependentNameIndex < dependentNameCount; dependentNameIndex++ )
				{
					String dependentName = dependentNames.get( dependentNameIndex );
					JsonElement foreignValue = entityAsJSON.get( dependentName );
					if( foreignValue != null )
					{
						jsonPayload.set( dependentName, foreignValue );
					}
				}				
			}
	            				
            requestMessage.setRequestData( UTF8.toBinary( jsonPayload.toString() ) );
		}
	}
	public void replaceLinks( PendingRequest pendingRequest, HttpRequest requestMessage )
	{
		CloudSyncProvider offlineProvider = this.getOfflineProvider();
		OnlineODataProvider onlineProvider = this.getOnlineProvider();
		
		EntityValue dynamicRequest = pendingRequest.getDynamicRequest();
		Long nullableOfflineKey = getOfflineKeyProperty().getNullableLong( dynamicRequest );		
		if( nullableOfflineKey != null ) 
		{
			return;
		}
		String entityURL = getDependencyURLProperty().getString( dynamicRequest );
		String entitySet = getEntitySetProperty().getString( dynamicRequest );
		
		CsdlDocument csdlDocument = this.getMetadata();
		EntitySet set = csdlDocument.getEntitySet( entitySet );
		EntityType entityType = set.getEntityType();
		
		DataContext dataContext = new DataContext( this.getMetadata() );		
		
		String requestURL = requestMessage.getUrl();
		String httpMethod = requestMessage.getMethod();
		if( StringOperator.equal( httpMethod, "DELETE" ) || 
		    StringOperator.equal( httpMethod, "PUT" ) )
		{
			String beforeLinks = "";
			String navPropName = null;
			
			if( StringFunction.includes( requestURL, "/$links/") )
			{
				beforeLinks = StringFunction.beforeLast( requestURL, "/$links/" );
				navPropName = StringFunction.percentDecode( StringFunction.afterLast( requestURL, "/" ) );
			}
			else if( StringFunction.endsWith( requestURL, "/$ref" ) )
			{
				String prefix = StringFunction.removeSuffix( requestURL, "/$ref" );
				beforeLinks = StringFunction.beforeLast( prefix, "/" );
				navPropName = StringFunction.percentDecode( StringFunction.afterLast( prefix, "/" ) );
			}			
			if( navPropName == null ) throw new UndefinedException();
			
			Property navProp = entityType.getProperty( navPropName );
			if( ( navProp.hasForeignKeys() & 1 ) == 0 ) 
			{
				throw DataServiceException.withMessage( CharBuffer.join5( "Unable to replace link operation on ",
					navProp.getQualifiedName(),
					" by altering the foreign key since there is no associated foreign key in the entity type.",
					" Please avoid using bind/link operations if they are not supported by the backend system,",
					", or ensure that the metadata has appropriate ReferentialConstraint elements."
					) );
			}
			EntityValue entity = NullableObject.getValue( QueryParser.parseCanonicalURL( entityURL, dataContext ) );
			// Use the stored entity, if there is one
			DataQuery loadQuery = new DataQuery().load( entity );
			EntityValue persistent = offlineProvider.executeQuery( loadQuery, HttpHeaders.empty, RequestOptions.none).getOptionalEntity();
			if( persistent != null )
			{
				entity = persistent;
			}	
			// The snapshot is taken before the foreign key values are changed below.
			entity.takeSnapshot();
			
			if( StringOperator.equal( httpMethod, "DELETE" ) )
			{
				StringList dependent_list = navProp.getReferentialConstraints().keys();
				int dependent_count = dependent_list.length();
				for( int dependent_index = 0; dependent_index < dependent_count; dependent_index++ )
				{
					String dependent = dependent_list.get( dependent_index );
					Property dependentProperty = entityType.getProperty( dependent );
					entity.setDataValue( dependentProperty, null );
				}
			}
			else if( StringOperator.equal( httpMethod, "PUT" ) )
			{
				String requestText = UTF8.toString( NullableBinary.getValue( requestMessage.getRequestData() ) );
				JsonObject jsonPayload = JsonElement.parseObject( requestText );
				String idInPayload = jsonPayload.getString( "@odata.id" );
				EntityValue target = NullableObject.getValue( QueryParser.parseCanonicalURL( idInPayload, dataContext ) );
							
				StringMap.EntryList dependent_principal_list = navProp.getReferentialConstraints().entries();
				int dependent_principal_count = dependent_principal_list.length();
				for( int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index++ )
				{
					StringMap.Entry dependent_principal = dependent_principal_list.get( dependent_principal_index );
					String dependent = dependent_principal.getKey();
					String principal = dependent_principal.getValue();
					Property dependentProperty = entityType.getProperty( dependent );
					Property principalProperty = target.getEntityType().getProperty( principal );
					DataValue foreignKey = target.getDataValue( principalProperty );  
					entity.setDataValue( dependentProperty, foreignKey );
				}
			}
			
			// Capture the update request and replace the link request with it
			HttpRequest captureRequest = new HttpRequest();
			// beforeSend hands the prepared update over in captureRequest; its method, text and
			// headers are then copied onto the link request.
			RequestOptions captureOptions = new RequestOptions().beforeSend( captureRequest );
			onlineProvider.updateEntity( entity, HttpHeaders.empty, captureOptions );
			
			requestMessage.setUrl( beforeLinks );
			requestMessage.setMethod( captureRequest.getMethod() );
			requestMessage.setRequestData( UTF8.toBinary( NullableString.getValue( captureRequest.getRequestText() ) ) );
			requestMessage.getRequestHeaders().addAll( captureRequest.getRequestHeaders() );
		}
	}

	/**
	 * Resolves ($n) offline keys inside a body, returning text without "($" unchanged. JSON (first
	 * character { or [) is parsed, and each string is checked as a URL. XML (first character <)
	 * has its attribute values checked. Any other text is returned as it is.
	 */
	String resolveGeneratedKeysInContent( String content, DependsOnMap requestDepends, boolean requestMustExist  )
	{
		if( StringFunction.includes( content, "($" ) )
		{
			if( StringFunction.startsWith( content, "{" ) || StringFunction.startsWith( content, "[" ) )
			{
				JsonElement json = JsonElement.parse( content );
				this.resolveGeneratedKeysInJson( json, requestDepends, requestMustExist );
				content = NullableObject.toString( json );
			}
			else if( StringFunction.startsWith( content, "<" ) )
			{
				XmlElement xml = XmlElement.parse( content );
				this.resolveGeneratedKeysInXml( xml, requestDepends, requestMustExist );
				content = ObjectFunction.toString( xml );
			}
		}
		return content;
	}
	
	/**
	 * Object members holding strings are rewritten only if the result differs; array strings are
	 * always written back; other values are walked recursively.
	 */
	private void resolveGeneratedKeysInJson( JsonElement element, DependsOnMap dependsOnRequests, boolean requestMustExist )
	{		
		if( element instanceof JsonObject )
		{
			JsonObject jsonObject = (JsonObject)element;
			
			JsonObject.EntryList name_value_list = jsonObject.entries();
			int name_value_count = name_value_list.length();
			for( int name_value_index = 0; name_value_index < name_value_count; name_value_index++ )
			{
				JsonObject.Entry name_value = name_value_list.get( name_value_index );
		
				String name = name_value.getKey();
				JsonElement value = name_value.getValue();
				if( value instanceof JsonString )
				{	
					// Resolve a URL referenced item
					JsonString jsonString = (JsonString)value;
					String unresolved = jsonString.getValue();
					String resolved = this.resolveGeneratedKeysInURL( unresolved, dependsOnRequests, requestMustExist );
					if( StringOperator.notEqual( resolved, unresolved ) )
					{
						jsonObject.set( name, JsonString.of( resolved ) );
					}
				}
				else
				{	
					// Keep searching nested values.
					resolveGeneratedKeysInJson( value, dependsOnRequests, requestMustExist );
				}
			}
		}
		else if( element instanceof JsonArray )
		{
			JsonArray jsonArray = (JsonArray)element;
			
			int n = jsonArray.length(); 
			for( int i = 0; i < n; i++ )
			{
				JsonElement item = jsonArray.get( i );
				if( item instanceof JsonString )
				{
					JsonString itemString = (JsonString)item;
					String unresolvedItem = itemString.getValue();
					String resolvedItem = resolveGeneratedKeysInURL( unresolvedItem, dependsOnRequests, requestMustExist );
				
					jsonArray.set( i, JsonString.of( resolvedItem ) );					  
				}
				else
				{
					this.resolveGeneratedKeysInJson( item, dependsOnRequests, requestMustExist );
				}
			}
		}
	}
	
	/**
	 * Replaces each "Set($n)" segment whose offline key n already has a server key with that
	 * entity's canonical URL, and records in requestDepends which request each key depends on. For
	 * "Customers($12)/Orders", the set name "Customers" lies between the last "/" before "($" and
	 * "($", and "12" lies between "($" and ")". A segment with no set name, an unknown set or a
	 * non-numeric key is left as is.
	 */
	String resolveGeneratedKeysInURL( String urlString, DependsOnMap requestDepends, boolean requestMustExist  )
	{	
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		CsdlDocument csdlDocument = this.getMetadata();
		
		String resolvedURL = urlString;		
		int nextStart = 0;
		while( true )
		{
			int openKeyPos = StringFunction.indexOf( resolvedURL, "($", nextStart );
			if( openKeyPos == -1 ) 
			{
				break;	// No more offline keys
			}
			
			int closeKeyPos = StringFunction.indexOf( resolvedURL, ")", openKeyPos + 2 );
			if( closeKeyPos == -1 ) 
			{
				break;
			}
			// The search resumes after this segment's closing parenthesis whatever happens below,
			// so a skipped segment is not retried.
			nextStart = closeKeyPos + 1;
			
			// With no slash, lastIndexOf gives -1, so the set name starts at position 0, as in
			// "Customers($12)".
			int entitySetPos = StringFunction.lastIndexOf( resolvedURL, "/", openKeyPos ); // Returns -1 if not found!
			String nullableEntitySet = StringFunction.slice( resolvedURL , entitySetPos + 1, openKeyPos );
			if( nullableEntitySet.length() == 0 ) 
			{
				continue;
			}

			nullableEntitySet = StringFunction.percentDecode( nullableEntitySet );
			
			EntitySet entitySet = csdlDocument.getLookupSets().get( nullableEntitySet );		
			if( entitySet == null ) 
			{
				// Set name refers to an undefined EntitySet!
				continue;
			}
			
			EntitySet entitySetValue = NullableObject.getValue( entitySet );
			EntityType entityType = entitySetValue.getEntityType();
				
			String generatedKey = StringFunction.slice( resolvedURL, openKeyPos + 2, closeKeyPos );

			// Ensure that the key is a numeric value
			Long nullableOfflineKey = NumberParser.parseLong( generatedKey );
			if( nullableOfflineKey == null )
			{
				continue;
			}
						
			long offlineKey = NullableLong.getValue( nullableOfflineKey );
			
			// Cached mappings are used first. A mapping found in the table is cached and also adds
			// its creating request to requestDepends.
			EntityValue registeredKey = cacheOfflineKeyToEntityKey.get( generatedKey );
			
			if( registeredKey == null )
			{
				// Look for a registered generated key
				DataQuery generatedQuery = new DataQuery()
					.from( this.getGeneratedKeySet() )
						.filter( this.getGK_offlineKeyProperty().equal( offlineKey ) );
				
				EntityValue downloadedKey = offlineStore.executeQuery( generatedQuery ).getOptionalEntity();
				
				if( downloadedKey != null )
				{
					long requestID = this.getGK_requestIDProperty().getLong( downloadedKey );
					cacheOfflineKeyToEntityKey.set( generatedKey, downloadedKey );
					registeredKey = downloadedKey;
					
					requestDepends.set( requestID, offlineKey );
				}				
			}
			
			// No server key yet: with requestMustExist (true when called from add), the lowest
			// RequestID among pending rows carrying this offline key becomes a dependency and is
			// cached.
			if( registeredKey == null )
			{
				if( requestMustExist )
				{
					EntityValue requestID = this.getCacheOfflineKeyToRequestID().get( generatedKey );
					
					if( requestID == null )
					{
						// Find the first pending request for this offline key
						DataQuery requestQuery = new DataQuery()
							.select( this.getRequestIDProperty() )
								.top( 1 )
									.from( this.getPendingRequestSet() )
										.filter( this.getOfflineKeyProperty().equal( offlineKey ) )
											.orderBy( this.getRequestIDProperty() );
			
						requestID = offlineStore.executeQuery( requestQuery ).getOptionalEntity();
					}
					if( requestID != null )
					{
						long depRequestID = this.getRequestIDProperty().getLong( requestID );
						this.getCacheOfflineKeyToRequestID().set( generatedKey, requestID );
						
						// Not yet mapped to a generated key => dependent on another request
						requestDepends.set( depRequestID, offlineKey );
					}
				}
			}
			else
			{
				// Replace the offline key with the canonical URL of the generated key
				EntityValue registeredKeyValue = NullableObject.getValue( registeredKey );
				// The stored key JSON becomes an entity of this set again. Its canonical URL
				// replaces the text from just after the slash through the closing parenthesis, so
				// both the set name and the key are replaced.
				String entityKey = this.getGK_entityKeyProperty().getString( registeredKeyValue );
				JsonObject keyJSON = JsonElement.parseObject( entityKey );
				DataContext dataContext = new DataContext( csdlDocument );
				EntityValue id = NullableObject.getValue( JsonValue.toEntityValue( keyJSON, entityType, dataContext ) );
				id = id.inSet( entitySetValue );

				String fullKey = QueryFormatter.formatCanonicalURL( id, dataContext );
				
				resolvedURL = 
					StringFunction.slice( resolvedURL, 0, entitySetPos + 1 ) +
					fullKey + 
					StringFunction.slice( resolvedURL, closeKeyPos + 1 );
			}
		}
		
		return resolvedURL; 
	}
	/**
	 * Resolves generated keys in the attribute values of the supplied <code>XmlElement</code>
	 * and of all its descendant elements.
	 * 
	 * @param element the XML element to process.
	 */
	private void resolveGeneratedKeysInXml( XmlElement element, DependsOnMap requestDepends, boolean requestMustExist )
	{
		// Only attribute values are resolved; element text content is left as is.
		XmlAttributeList attribute_list = element.getAttributes();
		int attribute_count = attribute_list.length();
		for( int attribute_index = 0; attribute_index < attribute_count; attribute_index++ )
		{
			XmlAttribute attribute = attribute_list.get( attribute_index );
			attribute.setValue( this.resolveGeneratedKeysInURL( attribute.getValue(), requestDepends, requestMustExist ) );
		}
		// Recursively process child elements.
		XmlElementList child_list = element.getElements();
		int child_count = child_list.length();
		for( int child_index = 0; child_index < child_count; child_index++ )
		{
			XmlElement child = child_list.get( child_index );
			resolveGeneratedKeysInXml( child, requestDepends, requestMustExist );
		}
	}
	
	
	/**
	 * Columns for the bulk load in uploadAll: every structural property except LargeBody,
	 * OriginalState and ResponseBody, which getRequestBody and getOriginalState load only when
	 * needed.
	 */
	public SelectItemList selectNonLarge()
	{
		PropertyList properties = this.getPendingRequestType().getStructuralProperties();
		SelectItemList selectItems = new SelectItemList( properties.length() - 2 );
		
		int property_count = properties.length();
		for( int property_index = 0; property_index < property_count; property_index++ )
		{
			Property property = properties.get( property_index );
			if( property == this.getLargeBodyProperty() ||
				property == this.getOriginalStateProperty() ||
				property == this.getResponseBodyProperty() ) 
			{
				continue;
			}
			selectItems.add( SelectItem.of( property ) );
		}
		
		return selectItems;
	}
	
	/**
	 * Setters only store the field; the constructor and the metaInit methods call them during
	 * setup.
	 */
	public final void setAtomicityGroupProperty( Property value ) {
		atomicityGroupProperty_ = value;
	}
	final void setCacheOfflineKeyToRequestID( OfflineEntityCache value ) {
		cacheOfflineKeyToRequestID_ = value;
	}
	public final void setCustomTagProperty( Property value ) {
		customTagProperty_ = value;
	}
	public final void setDependencyURLProperty( Property value ) {
		dependencyURLProperty_ = value;
	}
	public final void setDraftProperty( Property value ) {
		isDraftProperty_ = value;
	}
	public final void setEntitySetProperty( Property value ) {
		entitySetProperty_ = value;
	}
	public final void setFirstSentProperty( Property value ) {
		firstSentProperty_ = value;
	}
	private final void setGK_entityKeyProperty( Property value ) {
		GK_entityKeyProperty_ = value;
	}
	private final void setGK_entitySetProperty( Property value ) {
		GK_entitySetProperty_ = value;
	}
	private final void setGK_offlineKeyProperty( Property value ) {
		GK_offlineKeyProperty_ = value;
	}
	private final void setGK_requestIDProperty( Property value ) {
		GK_requestIDProperty_ = value;
	}
	private final void setGeneratedKeySet( EntitySet value ) {
		generatedKeySet_ = value;
	}
	private final void setGeneratedKeyType( EntityType value ) {
		generatedKeyType_ = value;
	}
	public final void setHttpHeadersProperty( Property value ) {
		httpHeadersProperty_ = value;
	}
	public final void setHttpMethodProperty( Property value ) {
		httpMethodProperty_ = value;
	}
	public final void setIfMatchProperty( Property value ) {
		ifMatchProperty_ = value;
	}
	public final void setInverseDependsMap( ObjectMap value ) {
		inverseDependsMap_ = value;
	}
	public final void setLargeBodyProperty( Property value ) {
		largeBodyProperty_ = value;
	}
	public final void setOfflineKeyProperty( Property value ) {
		offlineKeyProperty_ = value;
	}
	public final void setOfflineLinksProperty( Property value ) {
		offlineLinksProperty_ = value;
	}
	final public void setOfflineProvider( CloudSyncProvider value ) {
		offlineProvider_ = value;
	}
	final public void setOfflineStore( SQLDatabaseProvider value ) {
		offlineStore_ = value;
	}
	final public void setOnlineProvider( OnlineODataProvider value ) {
		onlineProvider_ = value;
	}
	public final void setOriginalStateProperty( Property value ) {
		originalStateProperty_ = value;
	}
	public final void setOversizedProperty( Property value ) {
		isOversizedProperty_ = value;
	}
	final public void setPendingRequestMap( PendingRequestMap value ) {
		pendingRequestMap_ = value;
	}
	final public void setPendingRequestSet( EntitySet value ) {
		pendingRequestSet_ = value;
	}
	final public void setPendingRequestType( EntityType value ) {
		pendingRequestType_ = value;
	}
	public final void setPendingStreamsProperty( Property value ) {
		pendingStreamsProperty_ = value;
	}
	final void setRD_dependsOnProperty( Property value ) {
		RD_dependsOnProperty_ = value;
	}
	final void setRD_requestIDProperty( Property value ) {
		RD_requestIDProperty_ = value;
	}

	/**
	 * Places a body in exactly one column. Both columns and IsOversized are cleared first, so a
	 * body that shrinks or grows does not leave the other column behind. Bodies up to
	 * RequestBody's maximum length go there; larger ones go into LargeBody with IsOversized set,
	 * so with a maximum of 1000, a 1200-byte body goes to LargeBody. Null or empty leaves both
	 * columns null.
	 */
	void setRequestBody( EntityValue request, byte[] nullableRequestBody )
	{
		byte[] nullableJSONBytes = BinaryDefault.nullIfEmpty( nullableRequestBody );
		
		this.isOversizedProperty().setBoolean( request, false );
		
		this.getRequestBodyProperty().setNullableBinary( request, null );
		
		this.getLargeBodyProperty().setNullableBinary( request, null );
		
		if( nullableJSONBytes != null )
		{
			if( nullableJSONBytes.length <= this.getRequestBodyProperty().getMaxLength() )
			{
				this.getRequestBodyProperty().setBinary( request, nullableJSONBytes );
			}
			else
			{
				this.isOversizedProperty().setBoolean( request, true );
				
				this.getLargeBodyProperty().setBinary( request, nullableJSONBytes );
			}
		}
	}


	public final void setRequestBodyProperty( Property value ) {
		requestBodyProperty_ = value;
	}


	final void setRequestDependencySet( EntitySet value ) {
		requestDependencySet_ = value;
	}
	final void setRequestDependencyType( EntityType value ) {
		requestDependencyType_ = value;
	}
	public final void setRequestGUIDProperty( Property value ) {
		requestGUIDProperty_ = value;
	}
	public final void setRequestIDProperty( Property value ) {
		requestIDProperty_ = value;
	}
	public final void setRequestMethodProperty( Property value ) {
		requestMethodProperty_ = value;
	}
	public final void setRequestSizeProperty( Property value ) {
		requestSizeProperty_ = value;
	}
	/**
	 * Text variant of setRequestBody: null clears the body, and any other text is stored as UTF-8.
	 */
	void setRequestText( EntityValue request, String nullableRequestText )
	{
		// Prepare a UTF8-encoded byte array, based on the given text.
		if( nullableRequestText == null)
		{
			this.setRequestBody( request, null );
		}
		else
		{
			this.setRequestBody( request, UTF8.toBinary( nullableRequestText ) );
		}	
	}

	public final void setRequestURLProperty( Property value ) {
		requestURLProperty_ = value;
	}
	public final void setResponseBodyProperty( Property value ) {
		responseBodyProperty_ = value;
	}
	public final void setResponseTypeProperty( Property value ) {
		responseTypeProperty_ = value;
	}
	public final void setStatusCodeProperty( Property value ) {
		statusCodeProperty_ = value;
	}
	public final void setUploadGroupProperty( Property value ) {
		uploadGroupProperty_ = value;
	}
	

	/**
	 * 2xx only: 204 counts as success, 304 does not.
	 */
	private boolean statusIsOK( int statusCode )
	{
		return statusCode >= 200 && statusCode <= 299;
	}

	/**
	 * Removes all navigation values, so only the entity's own properties are written to the store.
	 */
	private void unsetNavigations( EntityValue entity )
	{
		EntityType entityType = entity.getEntityType();
		PropertyList property_list = entityType.getNavigationProperties();
		int property_count = property_list.length();
		for( int property_index = 0; property_index < property_count; property_index++ )
		{
			Property property = property_list.get( property_index );
			entity.unsetDataValue( property );
		}
	}


	/**
	 * Flags the local entity affected by a failed create, update or delete. A positive stored
	 * OfflineKey names an entity created offline and is looked up on its own. Otherwise the state
	 * named by a stored non-positive OfflineKey is tried, then state -1, then -2. Queries without
	 * an entity set and other request methods change nothing. The assertion requires a status
	 * outside 2xx.
	 */
	private void updateErrorState( EntityValue request, DataQuery query )
	{
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		int statusCode = getStatusCodeProperty().getShort( request );
		Assert.isFalse( this.statusIsOK( statusCode ), "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/OfflineRequestQueue_uploadFunctions.xs:1141:5" );
		if( query.getEntitySet() != null )
		{
			String requestMethod = this.getRequestMethodProperty().getString( request );
			if( StringOperator.equal( requestMethod, CREATE_ENTITY ) || StringOperator.equal( requestMethod, CREATE_MEDIA ) ||
				StringOperator.equal( requestMethod, UPDATE_ENTITY ) || StringOperator.equal( requestMethod, DELETE_ENTITY ) )
			{
				EntityValue entity = null;
				Long nullableOfflineKey = getOfflineKeyProperty().getNullableLong( request );
				boolean isCreateEntity = false;
				if( nullableOfflineKey != null )
				{
					long offlineKey = NullableLong.getValue( nullableOfflineKey );
					isCreateEntity = offlineKey > 0;
					entity = this.getPendingState( query, offlineKey );
				}
				if( !isCreateEntity )
				{
					if( entity == null ) entity = this.getPendingState( query, -1L );
					if( entity == null ) entity = this.getPendingState( query, -2L );
				}
				if( entity != null )
				{
					// Mark the affected entity as having an error.
					entity.setOfflineState( entity.getOfflineState() | 4 );
					offlineStore.updateEntity( entity );					
				}
			}
		}
	}

		
	/**
	 * Uploads all pending requests, or only those of the named groups, in passes. Each pass takes
	 * requests that are ready to send, within the size limit, and waits until every one has
	 * finished before the next pass starts. Afterwards, unsent requests that depend on failed ones
	 * get status 601. An UploadException is thrown on network errors, or on service errors when
	 * throwUploadFailures is set; otherwise repeatability records are cleared.
	 */
	public void uploadAll( StringList groupNames, SyncOptions options )
	{
		// The sync options are not used here.
		Ignore.valueOf_any( options );
		
		StringSet groupSet = groupNames.toSet();

		long startingTime = SystemClock.milliTime();
		
		SQLDatabaseProvider offlineStore = this.getOfflineStore();
		CloudSyncProvider offlineProvider = this.getOfflineProvider();
		OnlineODataProvider onlineProvider = this.getOnlineProvider();
	
		int dataVersion = onlineProvider.getSelectedVersionCode();

		if( onlineProvider.getTraceRequests() )
		{
			offlineProvider.trace( "Starting upload" );
		}
		
		CsdlDocument csdlDocument = this.getMetadata();

		int maximumIterationSize = offlineProvider.getUploadIterationSize();
				
		boolean trace = offlineProvider.getTraceRequests(); 
				
		// A token is acquired once, before any worker sends.
		onlineProvider.acquireToken();

		UploadFailures uploadFailures = new UploadFailures();

		// Select pending requests without large properties, ordered by request ID.
		DataQuery pendingQuery = new DataQuery().from( this.getPendingRequestSet() ).orderBy( this.getRequestIDProperty() );
		
		// Rows are loaded in RequestID order and without the large columns.
		pendingQuery.setSelectItems( this.selectNonLarge() );
		
		int excludedCount = 0;
		
		PendingRequestList pendingRequests = offlineProvider.getPendingRequests( pendingQuery );
	
		PendingRequestList groupOKRequests = new PendingRequestList( pendingRequests.length() );
		int pendingRequest_count = pendingRequests.length();
		for( int pendingRequest_index = 0; pendingRequest_index < pendingRequest_count; pendingRequest_index++ )
		{
			PendingRequest pendingRequest = pendingRequests.get( pendingRequest_index );
					
			EntityValue dynamicRequest = pendingRequest.getDynamicRequest();
								
			// Determine the upload group from the request, or else from the entity set.
			String uploadGroup = getUploadGroupProperty().getNullableString( dynamicRequest );
			if( uploadGroup == null )
			{
				String entitySetName =	getEntitySetProperty().getNullableString( dynamicRequest );
				if( entitySetName != null )
				{
					EntitySet entitySet = csdlDocument.getEntitySet( entitySetName );
					uploadGroup = StringDefault.ifNull( entitySet.getUploadGroup(), entitySetName );
				}
			}
			// The group name is the row's UploadGroup, else the entity set's upload group, else
			// the set name, else "?". An empty groupNames list uploads everything; otherwise a
			// request without a set is included only if "?" is listed.
			String groupName = StringDefault.ifNull( uploadGroup, "?" );

			if( !groupSet.isEmpty() && !groupSet.has( groupName ) )
			{
				// Not in the requested groups.
				excludedCount++;
				continue;
			}

			groupOKRequests.add( pendingRequest );
		}
		
		// The maps are filled from every loaded request, excluded ones too, so dependencies on
		// excluded requests are still recorded. Dependency rows whose requests were not loaded are
		// ignored.
		PendingRequestMap pendingRequestMap = new PendingRequestMap( pendingRequests.length() );
		this.setPendingRequestMap( pendingRequestMap );
		ObjectMap inverseDependsMap = new ObjectMap();
		this.setInverseDependsMap( inverseDependsMap );
		int mapCount = pendingRequests.length();
		for( int mapIndex = 0; mapIndex < mapCount; mapIndex++ )
		{
			PendingRequest mappedRequest = pendingRequests.get( mapIndex );
			long requestID = mappedRequest.getRequestID();
			mappedRequest.setUploadFailures( uploadFailures );
			pendingRequestMap.set( requestID, mappedRequest );
			inverseDependsMap.set( LongFunction.toString( requestID ), new PendingRequestList() );
		}
		EntityValueList dependencies = offlineStore.executeQuery( new DataQuery().from( this.getRequestDependencySet() ) ).getEntityList();
		int dependency_count = dependencies.length();
		for( int dependency_index = 0; dependency_index < dependency_count; dependency_index++ )
		{
			EntityValue dependency = dependencies.get( dependency_index );
			long dependentID = this.getRD_requestIDProperty().getLong( dependency );
			long dependsOn = this.getRD_dependsOnProperty().getLong( dependency );
			PendingRequest dependentRequest = pendingRequestMap.get( dependentID );
			PendingRequest dependsOnRequest = pendingRequestMap.get( dependsOn );
			if( dependentRequest != null && dependsOnRequest != null )
			{
				// The shared empty list is replaced before the first add, so it is never modified.
				if( dependentRequest.getDependsOnRequests() == PendingRequestList.empty )
				{
					dependentRequest.setDependsOnRequests( new PendingRequestList() );
				}
				dependentRequest.getDependsOnRequests().add( dependsOnRequest );
				PendingRequestList inverseDependsOnRequests = Any_as_data_PendingRequestList.cast( inverseDependsMap.getRequired( LongFunction.toString( dependsOn ) ) );
				inverseDependsOnRequests.add( dependentRequest );
			}
		}
		
		pendingRequests = groupOKRequests;
		
		int requestCount = pendingRequests.length();
		
		int successCount = 0;
		int failureCount = 0;
		int notSentCount = 0;
		
		// Workers take single requests, whole batch lists, and finally one null per worker from
		// this queue.
		BlockingQueue workQueue = new BlockingQueue( requestCount );
		
		UploadWorkerThread firstWorker = null;
		// At most one worker per request is used; batch passes use a single worker.
		int maximumWorkers = IntMath.min( requestCount, offlineProvider.getUploadWorkerThreads() );
		int currentWorkers = 0;
		int iterationCount = 0;
		ObjectList doneSemaphores = new ObjectList();
			
		BinarySemaphore threadDoneSemaphore = null;
						
		// Upload entity requests before stream requests
		PendingRequestList streamUploads = List_filter_PendingRequestList.call( pendingRequests, ( p ) -> { return p.isStreamUpload(); } );
		if( streamUploads.length() > 0 )
		{
			PendingRequestList entityUploads = List_filter_PendingRequestList.call( pendingRequests, (p) -> { return p.isEntityUpload(); } );
			pendingRequests.clear();
			pendingRequests.addAll( entityUploads );
			pendingRequests.addAll( streamUploads );
		}
		
		// Progress counts requests as steps and uses RequestSize values as the basis for time
		// estimates.
		int totalSteps = pendingRequests.length();
		long totalSize = 0;
		int sizeCount = pendingRequests.length();
		for( int sizeIndex = 0; sizeIndex < sizeCount; sizeIndex++ )
		{
			PendingRequest sizedRequest = pendingRequests.get( sizeIndex );
			totalSize += sizedRequest.getRequestSize();
		}
		long remainingSize = totalSize;
		long completedSize = 0;
		int completedSteps = 0;
		String phaseName = "REQUEST_UPLOAD";
		OperationProgress initialProgress = this.newProgress( 0, totalSteps, "REQUEST_UPLOAD" );
		offlineProvider.notifyInitialProgress( initialProgress, startingTime );
		
		// Each pass uploads the requests that are ready to send
		while( !pendingRequests.isEmpty() )
		{
			
			PendingRequestList sentThisIteration = new PendingRequestList();
			PendingRequestList remainingRequests = new PendingRequestList();

			int currentIterationSize = 0;
			boolean entityUploadsSkipStreams = false;

			int candidate_count = pendingRequests.length();
			for( int candidate_index = 0; candidate_index < candidate_count; candidate_index++ )
			{
				PendingRequest candidate = pendingRequests.get( candidate_index );
								
				EntityValue candidateRequest = candidate.getDynamicRequest();
				int requestSize = this.getRequestSizeProperty().getInt( candidateRequest );
				
				// A candidate waits for a later pass if it is not ready to send, if it is a stream
				// upload and an entity upload has already joined this pass, or if it would exceed
				// maximumIterationSize. The first request of a pass is never refused for size.
				// Example: with a limit of 1000 and sizes 600, 300 and 200, the first two are
				// taken (900) and the third is deferred (1100).
				if( !candidate.isReadyToSend() || 									// candidate depends on a request that is not yet complete?
					 entityUploadsSkipStreams && candidate.isStreamUpload() ||		// candidate is a stream request and entities have already been added to this iteration?
					 !sentThisIteration.isEmpty() && currentIterationSize + requestSize > maximumIterationSize) // candidate is too big?
				{
					remainingRequests.add( candidate );
				}
				else
				{
					sentThisIteration.add( candidate );
					currentIterationSize += requestSize;

					entityUploadsSkipStreams = entityUploadsSkipStreams || candidate.isEntityUpload();
				}
			}

			// No candidate was ready; those requests stay in pendingRequests for the 601 marking
			// after the loop.
			if( sentThisIteration.isEmpty() )
			{
				// No request is ready to send.
				pendingRequests = remainingRequests;
				break;
			}
			
			iterationCount++;
						
			if( trace )
			{
				offlineProvider.trace( CharBuffer.join2( CharBuffer.join3( CharBuffer.join2( "Upload pass ", IntFunction.toString( iterationCount ) ), ": # pending requests = ", IntFunction.toString( sentThisIteration.length() ) ), "." ) );
			}
			
			// The pass counts as an entity pass if any entity upload joined it, and that decides
			// between batchEntityUploads and batchStreamUploads.
			boolean iterationHasEntityUploads = entityUploadsSkipStreams;
			boolean batchUploadsEnabled = iterationHasEntityUploads ? offlineProvider.getBatchEntityUploads() : offlineProvider.getBatchStreamUploads();
			int sent_count = sentThisIteration.length();
			for( int sent_index = 0; sent_index < sent_count; sent_index++ )
			{
				PendingRequest sentRequest = sentThisIteration.get( sent_index );				
				EntityValue sentDynamicRequest = sentRequest.getDynamicRequest();
				
				GuidValue requestGUID = getRequestGUIDProperty().getNullableGuid( sentDynamicRequest );
				GlobalDateTime firstSent = Any_asNullable_data_GlobalDateTime.cast( getFirstSentProperty().getValue( sentDynamicRequest ) );
				// RequestGUID and FirstSent are assigned once and saved before sending. Later
				// uploads reuse them unless add clears them for a fix, and a set FirstSent stops
				// add from merging new changes into this row.
				if( requestGUID == null || firstSent == null )
				{
					if( requestGUID == null )
					{
						requestGUID = GuidValue.random();
					}
					if( firstSent == null )
					{
						firstSent =  GlobalDateTime.now();
					}
					getRequestGUIDProperty().setValue( sentDynamicRequest, requestGUID );
					getFirstSentProperty().setValue( sentDynamicRequest, firstSent );
				
					offlineStore.updateEntity( sentDynamicRequest );					
				}
				// For batch uploads before OData 4.0, put each request without an atomicity group into its own change set.
				if( batchUploadsEnabled && dataVersion < 400 )
				{										
					// For OData versions below 4.0, each request without an atomicity group gets
					// its own change set named from its ID; request 42 gets "R_000000042".
					String atomicityGroup = getAtomicityGroupProperty().getNullableString( sentDynamicRequest );  
					if( atomicityGroup == null )
					{
						atomicityGroup = CharBuffer.join2("R_", StringFunction.padLeft( LongFunction.toString( sentRequest.getRequestID() ), 9, "0" ) );						
						getAtomicityGroupProperty().setString( sentDynamicRequest, atomicityGroup );
					}
				}
			}
			
			// Sorting puts requests of the same change set next to each other, which uploadBatch
			// needs when it reads change set responses in order.
			sentThisIteration.sortWith( newTransactionIDSorter(this) );
			
			// Any request with an atomicity group forces the whole pass into one batch.
			boolean iterationHasTransactions = List_count_PendingRequestList.call( sentThisIteration,
				(r) ->
				{ 
					String nullableTID = this.getAtomicityGroupProperty().getNullableString( r.getDynamicRequest() );
					return nullableTID != null;
				}
			) != 0;
							
			boolean batchThisIteration = batchUploadsEnabled || iterationHasTransactions;		
			int requiredWorkers = IntMath.min( sentThisIteration.length(), batchThisIteration?1:maximumWorkers );
			
			// Start additional upload worker threads as necessary.
			int workerCandidate_count = sentThisIteration.length();
			// Workers are kept across passes, so only the shortfall up to requiredWorkers is
			// started. Each worker's done semaphore is acquired before the worker starts; the
			// shutdown loop acquires it again and so waits until it has been released.
			for( int workerCandidate_index = 0; workerCandidate_index < workerCandidate_count; workerCandidate_index++ )
			{
				PendingRequest workerCandidate = sentThisIteration.get( workerCandidate_index );
				
				Ignore.valueOf_any( workerCandidate );
				
				if( currentWorkers >= requiredWorkers )
				{
					break;
				}
 
				threadDoneSemaphore = new BinarySemaphore( CharBuffer.join4( "[",  offlineProvider.getServiceName(), "] thread done ", IntFunction.toString( currentWorkers + 1 )  ) );
				// Each worker gets copies of the session cookies and headers; the first worker's
				// copies are written back after the upload.
				UploadWorkerThread thread = newUploadWorker( threadDoneSemaphore, offlineProvider, onlineProvider.getSessionCookies().copy(), this, workQueue, onlineProvider.getSessionHeaders().copy() );
				if( firstWorker == null )
				{
					firstWorker = thread;
				}								
				doneSemaphores.add( threadDoneSemaphore );
				
				threadDoneSemaphore.acquire();
				
				thread.start();

				currentWorkers++;
				
				// A batch is handled by a single worker.
				if( batchThisIteration ) 
				{
					break;
				}
			}

			int doneRequest_count = sentThisIteration.length();
			for( int doneRequest_index = 0; doneRequest_index < doneRequest_count; doneRequest_index++ )
			{
				PendingRequest doneRequest = sentThisIteration.get( doneRequest_index );
				
				// A per-request semaphore is acquired before the request is queued, so the wait
				// loop below blocks until it is released again.
				BinarySemaphore requestDoneSemaphore = new BinarySemaphore( CharBuffer.join4(  "[",  offlineProvider.getServiceName(), "] request done ", LongFunction.toString( doneRequest.getRequestID() ) ) );
				
				requestDoneSemaphore.acquire();
				
				doneRequest.setDoneSemaphore( requestDoneSemaphore );
				
				if( !batchThisIteration )
				{
					// Single requests are queued one by one; in a batch pass the whole list is
					// queued once, below.
					workQueue.enqueue( doneRequest );                                                       
				}
			}

			if( batchThisIteration )
			{
				workQueue.enqueue( sentThisIteration );
			}

			// The next pass starts with the follow-up GETs added below, followed by the requests
			// deferred this time.
			pendingRequests = new PendingRequestList( remainingRequests.length() );
			
			// Wait for all requests to complete before proceeding with the next iteration. 
			int finished_count = sentThisIteration.length();
			for( int finished_index = 0; finished_index < finished_count; finished_index++ )
			{
				PendingRequest finishedRequest = sentThisIteration.get( finished_index );
									
				long requestID = finishedRequest.getRequestID();
				EntityValue dynamicRequest = finishedRequest.getDynamicRequest();
					
				if( trace )
				{
					offlineProvider.trace( CharBuffer.join2( CharBuffer.join2( "Waiting for pending request ", LongFunction.toString( requestID ) ), " to complete." ) );
				}
				
				finishedRequest.getDoneSemaphore().acquire();								

				boolean isComplete = finishedRequest.isComplete();
				boolean hasFailure = finishedRequest.hasFailure();
				boolean wasNotSent = finishedRequest.getWasNotSent();
				// After processing, exactly one of complete, failure or not-sent must hold.
				int countValid = (isComplete?1:0)+(hasFailure?1:0)+(wasNotSent?1:0);
			
				Assert.isTrue(countValid == 1, "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/OfflineRequestQueue_uploadFunctions.xs:258:13");
				
				if( isComplete )						
				{						
					successCount++;
					
					if( trace )
					{
						offlineProvider.trace( CharBuffer.join2( CharBuffer.join2( "Pending request ", LongFunction.toString( requestID ) ), " has completed with success." ) );
					}
					
					// Without response content, convert the request to a GET request for the resulting entity state.
					if( finishedRequest.getNoResponseContent() )
					{
						String requestMethod = getRequestMethodProperty().getString( dynamicRequest );
						if( StringOperator.equal( requestMethod, OfflineRequestQueue.CREATE_ENTITY ) || StringOperator.equal( requestMethod, OfflineRequestQueue.UPDATE_ENTITY ) )
						{
							// "createEntity" becomes "afterCreate": the row turns into a GET of
							// size 0, is saved, is reset to incomplete and is queued for the next
							// pass.
							String createOrUpdate = StringFunction.removeSuffix(  requestMethod, "Entity" );
							if( trace )
							{
								offlineProvider.trace( CharBuffer.join2( CharBuffer.join4( "Response content was empty for pending ", createOrUpdate, " request ", LongFunction.toString( requestID ) ), 
									", so a subsequent GET request will be used to fetch the resulting entity state." ) );
							}
							getRequestMethodProperty().setString( dynamicRequest, CharBuffer.join2( "after", StringFunction.upperFirst( createOrUpdate ) ) );
							getHttpMethodProperty().setString( dynamicRequest, "GET" );
							getRequestSizeProperty().setInt( dynamicRequest, 0 );
							
							offlineStore.updateEntity( dynamicRequest );
							finishedRequest.setComplete( false );
							pendingRequests.add( finishedRequest );							
						}
					}
				}
				
				if( hasFailure )
				{					
					failureCount++;
					
					if( trace )
					{
						offlineProvider.trace( CharBuffer.join2( CharBuffer.join2( "Pending request ", LongFunction.toString( requestID ) ), " has completed with failure." ) );
					}
				}
				
				if( wasNotSent )
				{
					notSentCount++;
					if( trace )
					{
						offlineProvider.trace( CharBuffer.join2( CharBuffer.join2( "Pending request ", LongFunction.toString( requestID ) ), " was not sent due to previous failures." ) );
					}
				}
				
				// Remaining time scales the elapsed time by remaining over completed size: after 4
				// s, with 300 bytes done and 900 left, 4 × 900 / 300 = 12 s.
				int finishedSize = finishedRequest.getRequestSize();
				completedSize += finishedSize;
				
				remainingSize -= finishedSize;
				
				completedSteps++;
				double completedTime = (double)( SystemClock.milliTime() - startingTime ) / 1000;
				double remainingTime = completedTime * remainingSize / completedSize;
				OperationProgress uploadProgress = this.newProgressWithRemaining( completedSteps, totalSteps, remainingTime, "REQUEST_UPLOAD" );
				offlineProvider.notifyProgress( uploadProgress, startingTime );
			}

			pendingRequests.addAll( remainingRequests );			
			
			
			// A network error stops further passes, and requests not yet sent stay in
			// pendingRequests.
			if( uploadFailures.getNetworkErrors().get() > 0 )
			{
				// Stop uploading after a network error.
				break;
			}
		}
		
		// One null per started worker is the stop signal, queued after all real work.
		for( int t = 0; t < currentWorkers; t++ )
		{
			workQueue.enqueue( null );
		}
		
		String s = currentWorkers != 1 ? "s" : "";
		if( trace && currentWorkers > 0 )
		{		
			offlineProvider.trace( CharBuffer.join5( "Waiting for ", ( currentWorkers == 1 ? "" : CharBuffer.join2( IntFunction.toString( currentWorkers ), " " ) ) , "upload worker thread",s, " to complete."));			
		} 

		// Waits on each worker's done semaphore, which was taken before that worker started.
		int semaphore_count = doneSemaphores.length();
		for( int semaphore_index = 0; semaphore_index < semaphore_count; semaphore_index++ )
		{
			Object semaphore = doneSemaphores.get( semaphore_index );		
			BinarySemaphore doneSemaphore =  Any_as_core_BinarySemaphore.cast(semaphore);
			doneSemaphore.acquire();
		}	
				
		if( trace && currentWorkers > 0 )
		{
			offlineProvider.trace( CharBuffer.join5( "Upload worker thread",s," ",(currentWorkers == 1?"has":"have")," completed." ) );
		}
		
		// Keep the session cookies and headers of the first worker
		if( firstWorker != null )
		{
			// The first worker's cookies and headers replace the provider's, so later requests
			// reuse the session state gathered during upload.
			onlineProvider.getSessionCookies().clear();
			onlineProvider.getSessionCookies().addAll( firstWorker.getSavedCookies() );
			
			onlineProvider.getSessionHeaders().clear();
			onlineProvider.getSessionHeaders().addAll( firstWorker.getSavedHeaders() );
		}
		
		// Mark unsent requests that depend on failed requests as failed
		int unsentCount = pendingRequests.length();
        // Only requests still in pendingRequests are checked. Those depending directly on a failed
        // request get status 601, a text/plain message listing the failed IDs, and the error flag
        // on their entity.
        for ( int unsent_index = 0; unsent_index < unsentCount; unsent_index++ )
        {
        	PendingRequest pendingRequest = pendingRequests.get( unsent_index );        	
        	EntityValue dynamicRequest = pendingRequest.getDynamicRequest();
        	
			LongList dependsOnFailedIds = new LongList();
			PendingRequestList dependsOnRequest_list = pendingRequest.getDependsOnRequests();
			int dependsOnRequest_count = dependsOnRequest_list.length();
			for( int dependsOnRequest_index = 0; dependsOnRequest_index < dependsOnRequest_count; dependsOnRequest_index++ )
			{
				PendingRequest dependsOnRequest = dependsOnRequest_list.get( dependsOnRequest_index );
				if( dependsOnRequest.hasFailure() )
				{
					dependsOnFailedIds.add( dependsOnRequest.getRequestID() ); 
				}
			}
			if( !dependsOnFailedIds.isEmpty() )
			{
				DataQuery requestQuery = offlineProvider.queryForPending( dynamicRequest );

				String errorMessage = CharBuffer.join2(CharBuffer.join2( "This pending request depends on one or more other failed requests ", ObjectFunction.toString( dependsOnFailedIds ) ), ".");
				String responseType = "text/plain";

				getStatusCodeProperty().setShort( dynamicRequest, (short)601 );
				getResponseTypeProperty().setString( dynamicRequest, "text/plain" );
				getResponseBodyProperty().setBinary( dynamicRequest, UTF8.toBinary( errorMessage ) );
				
				offlineStore.updateEntity( dynamicRequest );

				this.updateErrorState( dynamicRequest, requestQuery );				
			}
		}
			
		// Service failures are logged when traceUploadFailures is set.
		int serviceErrorCount = uploadFailures.getServiceErrors().get();
		if( serviceErrorCount > 0 && offlineProvider.getTraceUploadFailures() )
		{
			PendingRequestList failedRequests =  offlineProvider.getFailedRequests( null, null, null );
			failedRequests.logError();			
		}
		
		int networkErrorCount = uploadFailures.getNetworkErrors().get();
		
		// Network errors always throw, while service errors throw only with throwUploadFailures.
		// The counts in the message and on the exception come from the wait loop.
		if( networkErrorCount > 0 || ( serviceErrorCount > 0 && offlineProvider.getThrowUploadFailures() ) )
		{
			String getFailedRequests = SystemEnvironment.isSwift() ? "failedRequests" : "getFailedRequests";
			
			UploadException error = UploadException.withMessage( CharBuffer.join5( "One or more pending requests failed at the server or could not be uploaded to the server",
				CharBuffer.join3( CharBuffer.join3( CharBuffer.join2( " (successCount = ", IntFunction.toString( successCount ) ), ", failureCount = ", IntFunction.toString( failureCount ) ), ", notSentCount = ", IntFunction.toString( notSentCount ) ),
				"). Use OfflineDataService.",
				getFailedRequests,
				"() for details." ) );
			
			error.setFailureCount( failureCount );
			error.setSuccessCount( successCount );
			error.setNotSentCount( notSentCount );
			
			// Log error
			offlineProvider.getLogger().error( "Incomplete Upload!", error );
			
			throw error;
		}
		else
		{
			// Repeatability records are cleared only by an upload that does not throw.
			this.deleteRepeatability( groupOKRequests, excludedCount );

			if( onlineProvider.getTraceRequests() )
			{
				offlineProvider.trace( "Finished upload" );
			}
		}
	}

	
	/**
	 * Sends a list of requests as one multipart batch and maps each response part back to its
	 * request. The list must not be empty, because first() supplies the shared UploadFailures.
	 * Adjacent requests with the same change set ID are read as one nested multipart part. Every
	 * request then goes through handleResponse and afterUpload, with the batch-level error, if
	 * any, applied to all of them.
	 */
	public void uploadBatch( PendingRequestList pendingRequests )
	{
		UploadMimeBatch batch = new UploadMimeBatch();
		
		ObjectList httpRequests = new ObjectList();
		
		ObjectMap requestQueries = new ObjectMap();
		
		PendingRequest firstRequest = pendingRequests.first();
		if( firstRequest.getUploadFailures().getNetworkErrors().get() > 0 )
		{
			// Don't send after a network error; mark all requests as not sent.
			int pendingRequest_count = pendingRequests.length();
			for( int pendingRequest_index = 0; pendingRequest_index < pendingRequest_count; pendingRequest_index++ )
			{
				PendingRequest pendingRequest = pendingRequests.get( pendingRequest_index );
				pendingRequest.setWasNotSent( true );
			}
			
			return;
		}
			
		// Maps request ID text to list position, so a response part with a Content-ID can be
		// matched to its request.
		ObjectMap idToIndexMap = new ObjectMap();

		int requestCount = pendingRequests.length();
		for( int requestIndex = 0; requestIndex < requestCount; requestIndex++ )
		{
			PendingRequest pendingRequest = pendingRequests.get( requestIndex );
			long requestID = pendingRequest.getRequestID();
			
			HttpRequest httpRequest = this.prepareRequest( pendingRequest, requestQueries, batch );

			httpRequests.add( httpRequest );
			idToIndexMap.set( LongFunction.toString( requestID ), IntValue.of( requestIndex ) );
		}
		
		CloudSyncProvider offlineProvider = this.getOfflineProvider();
		OnlineODataProvider onlineProvider = offlineProvider.getOnlineProvider();
		
		RequestOptions requestOptions = new RequestOptions();
		
		if( offlineProvider.getUploadInBackground() )
		{
			// Background options for the batch use request ID 0, since no single request owns it.
			offlineProvider.enableBackgroundOptions( requestOptions, 0 );
		}
		
		HttpRequest batchRequest = batch.batchRequest( onlineProvider, requestOptions );
		
		if( batchRequest.getBackgroundName() != null )
		{
			batchRequest.setStreamResponse( true );
		}
			
		int batchStatus = 0;
		
		RuntimeException batchError = null;
		
		try
		{
			onlineProvider.sendHttpRequest( batchRequest, HttpHeaders.empty, RequestOptions.none );
			batchStatus = batchRequest.getStatus();
			// Only 200, 201 and 202 count as a successful batch; any other status, or an
			// exception, becomes batchError and every request gets that outcome.
			if( batchStatus != 200 && batchStatus != 201 && batchStatus != 202 )
			{				
				batchError = DataServiceException.withStatus( batchStatus, "OData Batch Request Failed!" );
			}
		}
		catch( RuntimeException error )
		{
			batchError = error;
		}
		
		try
		{
			if( batchError == null )
			{
				String contentType = batchRequest.getResponseHeader( "Content-Type" );
			
				boolean isMultipart = MimeType.isMultipart( contentType );
				if( !isMultipart )
				{					
					throw this.uploadException( "Batch response does not have multipart/mixed content type!" );
				}
				
				String nullableBoundary = MimeType.getParameter( contentType, "boundary" );
				if( nullableBoundary == null )
				{					
					throw this.uploadException( "Batch response does not contain multipart boundary parameter!" );
				}
				String boundary = NullableString.getValue( nullableBoundary );
				
				// outerStream reads top-level parts and innerStream reads inside the current
				// change set. batchStream is whichever of the two the next response is read from.
				MimeStreamReader outerStream = MimeStreamReader.newMultipart( boundary, batchRequest.getResponseBytes() );
				
				MimeStreamReader innerStream = outerStream; 
				MimeStreamReader batchStream = outerStream;
				
				String inTransaction = null;
				
				for( int partNo = 0; partNo < requestCount; partNo++ )
				{
					PendingRequest pendingRequest = pendingRequests.get( partNo );
					String transactionID = pendingRequest.getChangeSet();
				
					// When the change set ID changes, the previous change set must have no parts
					// left; reading then resumes at the top level.
					if( inTransaction != null && NullableString.notEqual( inTransaction, transactionID ) )
					{
						// The change set must have no further parts
						MimePart absentMixed = innerStream.nextPart();
						if( absentMixed != null )
						{						
							throw this.uploadException( "Batch response contains unexpected change set response part!" );
						}
						else
						{
							inTransaction = null;
							batchStream = outerStream;
						}
					}
					// Entering a new change set reads its top-level part. A single non-multipart
					// error part stands for the whole change set, so its status, headers and text
					// go to every following request with that change set ID. Example: requests 0–2
					// in set A with an error part leave the inner loop at partNo 3, which is
					// stepped back to 2, and the for loop's increment resumes at 3.
					if( transactionID != null && !NullableString.hasValue( inTransaction, transactionID ) )
					{
						MimePart outerPart = outerStream.nextPart();
						if( outerPart == null ) 
						{							
							throw this.insufficientParts( requestCount, partNo );
						}
						else if( !outerPart.isMultipart() )
						{
							// A non-multipart part with a 2xx status is rejected: a successful
							// change set must answer with a multipart body.
							int partStatus = outerPart.getStatusCode();
							if( partStatus < 200 || partStatus > 299 )
							{
								HttpHeaders errorHeaders = outerPart.getHeaders();
								String errorContent = outerPart.getContent().asText().readAndClose();
								
								// Set the change set's error response for all requests in the change set
								for( ; partNo < requestCount && NullableString.hasValue( pendingRequests.get( partNo ).getChangeSet(), transactionID ); partNo++ )
								{
									HttpRequest anotherRequest = Any_as_http_HttpRequest.cast( httpRequests.get( partNo ) );
									anotherRequest.setStatus( partStatus );
									anotherRequest.setResponseHeaders( errorHeaders );
									anotherRequest.setResponseText( errorContent );
								}
								
								// The loop increment moves to the next request
								partNo--;
								
								inTransaction = null;
								batchStream = outerStream;
								continue;
							}
							else
							{
								String partContentType = outerPart.getHeaders().get( "Content-Type" );
								throw this.uploadException( CharBuffer.join2( CharBuffer.join4( "Detected non-standard OData server behaviour; found Content-Type ", 									
									partContentType, " for change set success response (status ", IntFunction.toString( partStatus ) ),
								"), expected Content-Type multipart/mixed." ));
							}
						}
						else
						{						
							// Read the following parts from the change set
							inTransaction = transactionID;
							innerStream = outerPart.getContent();
							batchStream = innerStream;
						}
					}

					// Reads the next response part. A missing part means fewer responses than
					// requests, and a part that is not a response is an error.
					MimePart responsePart = batchStream.nextPart();
					if( responsePart == null )
					{
						throw this.insufficientParts( requestCount, partNo );
					}
					else if( !responsePart.isResponse() )
					{						
						throw this.uploadException( "Batch response contains non-response outer part!" );
					}
					int responseStatus = responsePart.getStatusCode();
					HttpHeaders partHeaders = responsePart.getHeaders();
					String partContent = responsePart.getContent().asText().readAndClose();

					// Match the response by Content-ID if present, otherwise by position
					int matchedIndex = partNo;
					// A Content-ID found in idToIndexMap overrides the position, so responses are
					// matched even when they come back in a different order.
					String outerID = responsePart.getContentID();
					if( outerID != null )
					{
						Integer index = IntValue.toNullable( idToIndexMap.get( outerID ) );						
						if( index != null ) 
						{
							int contentIndex = NullableInt.getValue( index );
							matchedIndex = contentIndex;
						}
					}
					
					HttpRequest matchedRequest = Any_as_http_HttpRequest.cast( httpRequests.get( matchedIndex ) );
					
					matchedRequest.setStatus( responseStatus );
					matchedRequest.setResponseHeaders( partHeaders );
					matchedRequest.setResponseText( partContent );
				}
			}
			else
			{
				// On batch failure, every request gets the batch status (0 if an exception came
				// before any status) and the same error text.
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setCode( IntFunction.toString( batchStatus ) ); 
				errorResponse.setMessage( ErrorFunction.toString( batchError ) );
				String batchErrorContent = errorResponse.toString();
		
				
				int httpRequest_count = httpRequests.length();
				for( int httpRequest_index = 0; httpRequest_index < httpRequest_count; httpRequest_index++ )
				{
					Object httpRequestObject = httpRequests.get( httpRequest_index );
					HttpRequest httpRequest = Any_as_http_HttpRequest.cast( httpRequestObject );
										
					// Set error response status for HTTP request.
					httpRequest.setStatus( batchStatus );
					
					httpRequest.setResponseText( batchErrorContent );
				}
			}
		}
		finally
		{	
			// The batch response is closed whether parsing succeeded or threw.
			onlineProvider.closeHttpRequest( batchRequest );
		}
		
		// Handle the responses of the individual requests.
		int handledIndex = 0;
		// Requests and prepared HttpRequests share positions, so each response is paired by index.
		// batchError goes to every request, so a failed batch takes the failure path for all of
		// them.
		int handled_count = pendingRequests.length();
		for( int handled_index = 0; handled_index < handled_count; handled_index++ )
		{
			PendingRequest pendingRequest = pendingRequests.get( handled_index );
			
			HttpRequest responseRequest = Any_as_http_HttpRequest.cast( httpRequests.get( handledIndex ) );
			
			this.handleResponse( pendingRequest, requestQueries, responseRequest, batchError );
			
			this.afterUpload( pendingRequest, true );
			
			handledIndex++;
		}
		
		// Background handling is finished once for the batch, matching the single enable above.
		if( offlineProvider.getUploadInBackground() )
		{
			offlineProvider.finishBackgroundRequest( requestOptions );
		}
	}
	/**
	 * Logs the message as an upload error and returns the exception for the caller to throw.
	 */
	public UploadException uploadException( String message ) 
	{
		UploadException error = UploadException.withMessage( message );
		
		this.getOfflineProvider().getLogger().error( "Exception during upload", error, true );
		
		return error;
	}
	/**
	 * Sends one request outside a batch; after an earlier network error it is only marked not
	 * sent. Otherwise it is prepared and sent with its headers passed separately. A
	 * RuntimeException is kept and handed to handleResponse instead of propagating, and
	 * afterUpload runs last.
	 */
	public void uploadOne( PendingRequest pendingRequest )
	{						
		if( pendingRequest.getUploadFailures().getNetworkErrors().get() > 0 )
		{					
			// Don't send after a network error.
			pendingRequest.setWasNotSent( true );
			return;
		}
					
		OnlineODataProvider onlineProvider = this.getOnlineProvider(); 

		ObjectMap requestQueries = new ObjectMap();
		
		HttpRequest requestMessage = this.prepareRequest( pendingRequest, requestQueries, null );
		
		if( requestMessage.getBackgroundName() != null )
		{
			requestMessage.setStreamResponse( true );
		}
		
		RuntimeException oneError = null;
		
		try
		{
			
			HttpHeaders requestHeaders = requestMessage.getRequestHeaders();
			// Pass the request headers separately to sendHttpRequest.
			requestMessage.setRequestHeaders( new HttpHeaders() );
			onlineProvider.sendHttpRequest( requestMessage, requestHeaders, RequestOptions.none );
		}
		catch( RuntimeException error )
		{
			oneError = error;
		}
		
		this.handleResponse( pendingRequest, requestQueries, requestMessage, oneError );
				
		this.afterUpload( pendingRequest, false );
	}
	/**
	 * Comparator factory for uploadAll's change-set ordering.
	 */
	private static OfflineRequestQueue.SortByTransactionID newTransactionIDSorter( OfflineRequestQueue queue )
	{
		OfflineRequestQueue.SortByTransactionID value = new OfflineRequestQueue.SortByTransactionID();
		value.setQueue( queue );
		return value;
	}
	/**
	 * Builds a worker bound to this queue and the shared work queue, holding the cookie and header
	 * copies given by the caller.
	 */
	private static UploadWorkerThread newUploadWorker( BinarySemaphore doneSemaphore, CloudSyncProvider offlineProvider, HttpCookies savedCookies, OfflineRequestQueue requestQueue, BlockingQueue workQueue, HttpHeaders savedHeaders )
	{
		UploadWorkerThread value = new UploadWorkerThread();
		value.setDoneSemaphore( doneSemaphore );
		value.setOfflineProvider( offlineProvider );
		value.setSavedCookies( savedCookies );
		value.setRequestQueue( requestQueue );
		value.setWorkQueue( workQueue );
		value.setSavedHeaders( savedHeaders );
		return value;
	}
	/**
	 * Progress value without a time estimate, used for the initial notification.
	 */
	private static OperationProgress newProgress( int completedSteps, int totalSteps, String phaseName )
	{
		OperationProgress value = new OperationProgress();
		value.setCompletedSteps( completedSteps );
		value.setTotalSteps( totalSteps );
		value.setPhaseName( phaseName );
		return value;
	}
	/**
	 * Progress value carrying the remaining-time estimate computed in uploadAll.
	 */
	private static OperationProgress newProgressWithRemaining( int completedSteps, int totalSteps, double remainingTime, String phaseName )
	{
		OperationProgress value = new OperationProgress();
		value.setCompletedSteps( completedSteps );
		value.setTotalSteps( totalSteps );
		value.setInternalRemainingTime( remainingTime );
		value.setPhaseName( phaseName );
		return value;
	}
	/**
	 * Holds a received response without sending anything; handleResponse passes it to the online
	 * provider through afterSend.
	 */
	private static HttpRequest newCapturedResponse( HttpHeaders headers, byte[] data, int status )
	{
		HttpRequest value = new HttpRequest();
		value.setResponseHeaders( headers );
		value.setResponseData( data );
		value.setStatus( status );
		return value;
	}
	/**
	 * Index definition registered on an entity set by the constructor and by
	 * metaInitForRequestDependencies.
	 */
	private static EntitySet.Index newIndex( String name, SortItemList items )
	{
		EntitySet.Index value = new EntitySet.Index();
		value.setName( name );
		value.setItems( items );
		return value;
	}
	/**
	 * Comparator for uploadAll. Two requests with atomicity groups compare by group name.
	 * Otherwise a request without a group sorts first: null against "A" gives 0 - 1 = -1, and two
	 * requests without a group compare equal.
	 */
	static class SortByTransactionID extends Comparer
	{
		/**
		 * Queue whose AtomicityGroup property is read; set through newTransactionIDSorter.
		 */
		private OfflineRequestQueue queue_;
		// Orders requests by atomicity group, so that requests of the same change set are adjacent.
		@Override
		public int compare( Object object1, Object object2 )
		{
			EntityValue request1 = Any_as_data_PendingRequest.cast( object1 ).getDynamicRequest();
			EntityValue request2 = Any_as_data_PendingRequest.cast( object2 ).getDynamicRequest();
		
			Property nullableAtomicityGroupProperty = this.getQueue().getAtomicityGroupProperty();
		
			String txID1 = nullableAtomicityGroupProperty.getNullableString( request1 );
			String txID2 = nullableAtomicityGroupProperty.getNullableString( request2 );
			
			if( txID1 != null && txID2 != null )
			{				
				return StringFunction.compareTo( txID1, txID2 );
			}
			else
			{
				// Requests that are not part of a change set come first.				
				int isTX1set = txID1 == null ? 0 : 1;
				int isTX2set = txID2 == null ? 0 : 1;
				
				return isTX1set - isTX2set;
			}
		} 
		
		public final OfflineRequestQueue getQueue() {
			return CheckProperty.isDefined( this, "queue", queue_ );
		}
		
		public final void setQueue( OfflineRequestQueue value ) {
			queue_ = value;
		}

	}
}
