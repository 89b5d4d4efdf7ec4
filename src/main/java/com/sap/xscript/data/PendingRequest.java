/*
 * Wraps one row of the offline request queue, an EntityValue, together with the CloudSyncProvider
 * that owns it, and answers questions about that queued HTTP request by reading the row's
 * properties through the provider's OfflineRequestQueue. The dynamic request and the provider must
 * be set first, then setCachedValues must run so that getMethod and getStatus have a parsed method
 * and status; createPendingRequest followed by setCachedValues in getDependentRequests shows that
 * order. Dependency links are kept in a separate request-dependency set, which cancel and
 * getDependentRequests walk transitively. isReadyToSend instead reads the in-memory dependsOn list
 * and the volatile complete and failure flags of the other requests. The entity views re-query the
 * offline store and can reapply this request's changes, and toJsonObject renders the request as
 * ordered JSON, optionally with dependencies, headers, masked credentials and bodies.
 */
package com.sap.xscript.data;

import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.BinaryDefault;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongDefault;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpStatusText;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonNumber;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonOrderedObject;
import com.sap.xscript.json.JsonString;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlElement;

/**
 * Main interface to a Pending request.
 *
 */
public class PendingRequest
{
	/**
	 * Internal status codes above the HTTP range; setRequestStatus treats DEPENDS_ON_FAILED as
	 * unsent, and getHttpStatus reports none of these because they are above 599.
	 */
	static final int REQUEST_NOT_SENT = 600;
	static final int DEPENDS_ON_FAILED = 601;
	static final int RESPONSE_NOT_RECEIVED = 700;

	/**
	 * Each descriptor pairs a name with a basic type and is built by createProperty, with no
	 * entity set or entity type attached.
	 */
	public static final Property changeSet =       createProperty("changeSet", BasicType.STRING);
	public static final Property customTag =       createProperty("customTag", BasicType.STRING);
	public static final Property firstSent =       createProperty("firstSent", BasicType.STRING);
	public static final Property httpMethod =      createProperty("httpMethod", BasicType.STRING);
	public static final Property httpStatus =      createProperty("httpStatus", BasicType.INT);
	public static final Property requestID =       createProperty("requestID", BasicType.LONG);
	public static final Property requestURL =      createProperty("requestURL", BasicType.STRING);
	public static final Property uploadGroup =     createProperty("uploadGroup", BasicType.STRING);

	/**
	 * Builds a bare Property holding only a name and a type, for the public static descriptors
	 * declared above.
	 */
	private static Property createProperty(String name, DataType type)
	{
		Property property = new Property();
		property.setName(name);
		property.setType(type);
		return property;
	}

        /**
         * Parsed from the stored method string by setRequestMethod(); getMethod reads it through
         * CheckProperty.isDefined, so setCachedValues must have run first.
         */
        private RequestMethod requestMethod;

        /**
         * Derived from the stored status code by setRequestStatus(); like the method, it is only
         * valid after setCachedValues.
         */
        private RequestStatus requestStatus;

	/**
	 * Provider that gives access to the request queue, the offline store and the metadata; nearly
	 * every getter goes through it.
	 */
	private CloudSyncProvider _cloudSyncProvider;
	/**
	 * Headers parsed once by getHttpHeaders and reused after that. The field is volatile, so a
	 * value stored by one thread is seen by others, but two threads can still both parse, and the
	 * later write is the one kept.
	 */
	private volatile HttpHeaders _lazyHeaders = null;

	/**
	 * Volatile because the sender updates these flags while isReadyToSend on dependent requests
	 * reads them, possibly from another thread.
	 */
	private volatile boolean _isComplete = false;
	private volatile boolean _hasFailure = false;
	private volatile boolean _wasNotSent = false;

	/**
	 * Handed in by the upload code through setDoneSemaphore; getDoneSemaphore checks it with
	 * CheckProperty.isDefined.
	 */
	private BinarySemaphore _doneSemaphore;
	private UploadFailures _uploadFailures;

	/**
	 * The queue row this object describes; every property lookup reads from it.
	 */
	private EntityValue _dynamicRequest;

	/**
	 * Defaults to the shared empty list, so isReadyToSend returns true (unless draft) when no
	 * dependencies were ever assigned.
	 */
	private PendingRequestList _dependsOnRequests = PendingRequestList.empty;

	private String _latestBackendETag;

        /**
         * Plain fields with no volatile, set and read through package-level accessors.
         */
        private boolean _lastForDependency = false;
        private boolean _noResponseContent = false;
        private boolean _isLegacyAdapter = false;

	/**
	 * Body text used in place of the stored request body when the legacy-adapter flag is set.
	 */
	private String _legacyRequestText;

        /**
         * Cancels this pending request and all requests that depend on it.
         */
	public void cancel()
	{
		// The store transaction check comes first so that all deletions below commit or roll back
		// together.
		CloudSyncProvider offlineProvider = getOfflineProvider();
		SQLDatabaseProvider offlineStore = offlineProvider.getOfflineStore();
		if (!offlineStore.inTransaction())
		{
			// When no transaction is open, re-enters cancel inside a transaction that also holds
			// the request-queue lock; the nested call then takes the else branch.
			offlineProvider.transactionWithRequestQueueLock(
					() -> cancel());
		}
		else
		{
			OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

			// Worklist plus visited set: the list grows as dependents are found and the set stops
			// an ID from being queued twice. Example: cancelling 5, where 7 and 9 depend on 5 and
			// 9 also depends on 7, gives list [5, 7, 9], and 9 is skipped when seen again from 7.
			LongList toDeleteList = new LongList().addThis(getRequestID());
			LongSet toDeleteSet = new LongSet(1).addThis(getRequestID());
			// The loop bound is re-read on every pass on purpose, so IDs appended during the loop
			// are also processed.
			for (int index=0; index<toDeleteList.length(); index++)
			{
				long requestID = toDeleteList.get(index);

				// Loads the queue row for this ID; a row already gone yields null, and then its
				// dependents are not followed from here.
				DataQuery existingQuery = new DataQuery().from(requestQueue.getPendingRequestSet())
						.filter(requestQueue.getRequestIDProperty().equal(requestID));
				EntityValue existingRequest = offlineStore.executeQuery(existingQuery)
						.getOptionalEntity();
				if (existingRequest != null)
				{
					// Deletes the queue row before cleaning up the pending entity, offline links
					// and pending streams that refer to it.
					offlineStore.deleteEntity(existingRequest);

					// Only a query with an entity set and either an entity key or an offline key
					// can locate the pending-state entity.
					DataQuery pendingEntityQuery = offlineProvider.queryForPending(existingRequest);
					if (pendingEntityQuery.getEntitySet() != null && (
						pendingEntityQuery.getEntityKey() != null || pendingEntityQuery.getOfflineKey() != null))
					{
						// When the query has no offline key, the fixed value -6 is passed to
						// getPendingState instead.
						long offlineKey = LongDefault.ifNull(pendingEntityQuery.getOfflineKey(), -6L);

						EntityValue pendingEntity = requestQueue.getPendingState(pendingEntityQuery, offlineKey);
						if (pendingEntity != null)
						{
							// Marked local before deletePending is called with false.
							pendingEntity.setLocal(true);
							requestQueue.deletePending(pendingEntity, false);
						}
					}

					// These flags on the queue row say whether linked data exists, so the extra
					// deletes run only when needed.
					boolean hasOfflineLinks = requestQueue.getOfflineLinksProperty().getBoolean(existingRequest);
					if (hasOfflineLinks)
					{
						offlineProvider.deleteOfflineLinks(null, requestID);
					}

					boolean hasPendingStreams = requestQueue.getPendingStreamsProperty().getBoolean(existingRequest);
					if (hasPendingStreams)
					{
						offlineProvider.deletePendingStreams(requestID);
					}

					// Finds rows in the dependency set whose dependsOn value is the request just
					// deleted; their request IDs are the direct dependents.
					DataQuery dependenciesQuery = new DataQuery().from(requestQueue.getRequestDependencySet())
							.filter(requestQueue.getRD_dependsOnProperty().equal(requestID));
					EntityValueList dependencies = offlineStore.executeQuery(dependenciesQuery)
							.getEntityList();
					int dependency_count = dependencies.length();
					for (int dependency_index = 0; dependency_index < dependency_count; dependency_index++)
					{
						EntityValue dependency = dependencies.get(dependency_index);

						long otherID = requestQueue.getRD_requestIDProperty().getLong(dependency);
						// A dependent already in the set is not appended again, which also ends
						// cycles.
						if (!toDeleteSet.has(otherID))
						{
							toDeleteList.add(otherID);
							toDeleteSet.add(otherID);
						}
					}
				}
			}
		}
	}

        /**
         * Returns the entity affected by this pending request. When the entity cannot be found
         * in the offline store but the request has an offline key, then an entity with "deleted"
         * flag set is returned. Otherwise returns null.
         */
	public EntityValue getAffectedEntity()
	{
		return getAffectedEntity(false);
	}

        /**
         * Returns the entity affected by this pending request. When fixRequest is true, the
         * original state (or a new entity for a create request) is returned with the pending
         * changes reapplied and marked for modification. Otherwise the entity is looked up in the
         * offline store; when it cannot be found but the request has an offline key, then an
         * entity with "deleted" flag set is returned. Returns null for requests that do not
         * affect an entity.
         */
	public EntityValue getAffectedEntity(boolean fixRequest)
	{
		RequestMethod method = getMethod();
		// Only the six entity and link methods affect an entity; every other method returns null
		// without touching the store.
		if (method != RequestMethod.CREATE_ENTITY &&
			method != RequestMethod.UPDATE_ENTITY &&
			method != RequestMethod.DELETE_ENTITY &&
			method != RequestMethod.CREATE_LINK &&
			method != RequestMethod.UPDATE_LINK &&
			method != RequestMethod.DELETE_LINK)
		{
			return null;
		}

		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		// getString is used here rather than the nullable form, so these methods expect a stored
		// entity set name.
		String entitySetName = requestQueue.getEntitySetProperty().getString(dynamicRequest);
		EntitySet entitySet = offlineProvider.getMetadata().getEntitySet(entitySetName);
		EntityType entityType = entitySet.getEntityType();

		// The If-Match value stored with the request becomes the backend ETag on the entities
		// built below.
		String backendETag = requestQueue.getIfMatchProperty().getNullableString(dynamicRequest);
		Long offlineKey = requestQueue.getOfflineKeyProperty().getNullableLong(dynamicRequest);

		// Fix mode rebuilds the entity from the queue itself instead of reading the current store
		// state.
		if (fixRequest)
		{
			// An original state is found here only for updates (the assertion enforces this); the
			// changes are then reapplied on top of it and it is flagged for modification under
			// this request ID.
			EntityValue entity = requestQueue.getOriginalState(dynamicRequest, entitySet);
			if (entity != null)
			{
				Assert.isTrue(method == RequestMethod.UPDATE_ENTITY,
						"/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/PendingRequest.xs:465:17");

				// The snapshot is taken before the changes are reapplied, so it holds the original
				// state.
				entity.takeSnapshot();
				requestQueue.reapplyChanges(this, entity);
				entity.setBackendETag(backendETag);
				entity.setFixRequestID(getRequestID());
				entity.setMustBeModified(true);
				return entity;
			}

			// Without an original state, only a create is allowed: a new entity is built and
			// filled from the request's changes.
			Assert.isTrue(method == RequestMethod.CREATE_ENTITY,
					"/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/PendingRequest.xs:475:17");

			EntityValue createdEntity = EntityValue.ofType(entityType).inSet(entitySet);
			requestQueue.reapplyChanges(this, createdEntity);
			createdEntity.setBackendETag(backendETag);
			createdEntity.setFixRequestID(getRequestID());
			createdEntity.setMustBeModified(true);
			// The old entity is copied after reapplying, so it matches the new values; the system
			// key is the offline key or 0 when there is none.
			createdEntity.setOldEntity(createdEntity.copyEntity());
			createdEntity.setSystemKey(LongDefault.zeroIfNull(offlineKey));
			return createdEntity;
		}

		// Outside fix mode, the entity is looked up through the query built for the pending row.
		DataQuery query = offlineProvider.queryForPending(dynamicRequest);
		EntityKey entityKey = query.getEntityKey();

		// With neither an entity key nor an offline key, nothing can be located.
		if (entityKey == null && offlineKey == null)
		{
			return null;
		}

		// The offline key takes priority; only key-based lookups use currentOrDeleted, which lets
		// a deleted row still be found.
		if (offlineKey != null)
		{
			long offlineKeyValue = NullableLong.getValue(offlineKey);
			query.withOfflineKey(offlineKeyValue);
		}
		else
		{
			query.currentOrDeleted();
		}

		EntityValue queriedEntity = offlineProvider.executeQuery(query, HttpHeaders.empty, RequestOptions.none)
				.getOptionalEntity();
		// A row missing from the store but carrying an offline key is returned as a synthesized
		// entity flagged deleted, with the offline key as its system key.
		if (queriedEntity == null && offlineKey != null)
		{
			long offlineKeyValue = NullableLong.getValue(offlineKey);

			EntityValue deletedEntity = EntityValue.ofType(entityType).inSet(entitySet);
			// Only creates and updates carry property values to reapply; for deletes and link
			// requests the entity keeps just its type and set.
			if (method == RequestMethod.CREATE_ENTITY ||
				method == RequestMethod.UPDATE_ENTITY)
			{
				requestQueue.reapplyChanges(this, deletedEntity);
			}

			deletedEntity.setDeleted(true);
			deletedEntity.setOldEntity(deletedEntity.copyEntity());
			deletedEntity.setSystemKey(offlineKeyValue);
			return deletedEntity;
		}
		return queriedEntity;
	}

        /**
         * Returns change set identifier of this pending request or null.
         */
	public String getChangeSet()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		// The change set identifier is stored in the atomicity-group column of the queue row.
		return requestQueue.getAtomicityGroupProperty().getNullableString(dynamicRequest);
	}

        /**
         * Returns custom tag of this pending request or null.
         */
	public String getCustomTag()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		return requestQueue.getCustomTagProperty().getNullableString(dynamicRequest);
	}

        /**
         * Returns the requests that depend on this pending request.
         */
	public PendingRequestList getDependentRequests()
	{
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();
		SQLDatabaseProvider offlineStore = requestQueue.getOfflineStore();

		// Seeded with this request's ID so the walk starts from it; the ID is removed again after
		// the walk.
		LongSet dependentIDs = new LongSet();
		dependentIDs.add(getRequestID());

		// The list grows while it is walked, so dependents of dependents are found as well.
		LongList dependentID_list = dependentIDs.values();
		for (int dependentID_index = 0; dependentID_index < dependentID_list.length(); dependentID_index++)
		{
			long dependentID = dependentID_list.get(dependentID_index);

			DataQuery dependenciesQuery = new DataQuery().from(requestQueue.getRequestDependencySet())
					.filter(requestQueue.getRD_dependsOnProperty().equal(dependentID));
			EntityValueList dependencies = offlineStore.executeQuery(dependenciesQuery)
					.getEntityList();
			int dependency_count = dependencies.length();
			for (int dependency_index = 0; dependency_index < dependency_count; dependency_index++)
			{
				EntityValue dependency = dependencies.get(dependency_index);

				long otherID = requestQueue.getRD_requestIDProperty().getLong(dependency);
				// The set prevents duplicates, so a dependency cycle cannot loop forever.
				if (!dependentIDs.has(otherID))
				{
					dependentIDs.add(otherID);
					dependentID_list.add(otherID);
				}
			}
		}
		// Removed after the walk so the result holds only other requests, even when a cycle leads
		// back to this one.
		Ignore.valueOf_boolean(dependentIDs.remove(getRequestID()));

		PendingRequestList dependentRequests = new PendingRequestList(dependentIDs.size());
		dependentRequests.setOfflineProvider(offlineProvider);

		// Each dependent row is loaded with selectNonLarge select items instead of all columns.
		SelectItemList selectNonLarge = requestQueue.selectNonLarge();
		// Rows are loaded in sortedValues order, so the list has a stable order by request ID.
		LongList sortedDependentIDs = dependentIDs.sortedValues();
		int sortedDependentCount = sortedDependentIDs.length();
		for (int sortedDependentIndex = 0; sortedDependentIndex<sortedDependentCount; sortedDependentIndex++)
		{
			long sortedDependentID = sortedDependentIDs.get(sortedDependentIndex);

			DataQuery dependentQuery = new DataQuery().from(requestQueue.getPendingRequestSet())
					.filter(requestQueue.getRequestIDProperty().equal(sortedDependentID));
			dependentQuery.setSelectItems(selectNonLarge);

			EntityValue dynamicRequest = offlineStore.executeQuery(dependentQuery)
					.getOptionalEntity();
			// A dependent row that no longer exists is skipped.
			if (dynamicRequest != null)
			{
				PendingRequest pendingRequest = createPendingRequest(dynamicRequest, offlineProvider);
				// Required before the new object can answer getMethod or getStatus.
				pendingRequest.setCachedValues();
				dependentRequests.add(pendingRequest);
			}
		}

		return dependentRequests;
	}

	final PendingRequestList getDependsOnRequests()
	{
		return _dependsOnRequests;
	}

	/**
	 * CheckProperty.isDefined is given the property name along with the field value.
	 */
	final BinarySemaphore getDoneSemaphore()
	{
		return CheckProperty.isDefined(this, "doneSemaphore", _doneSemaphore);
	}

	/**
	 * Shared by getOriginalEntity and getLatestDownload, which differ only in the fixed system key
	 * they pass in.
	 */
	EntityValue getDownloadedState(long systemKey, boolean fixRequest)
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		String entitySetName = requestQueue.getEntitySetProperty().getNullableString(dynamicRequest);
		// Requests with no entity set name, and requests with an offline key, return null here.
		if (entitySetName != null)
		{
			DataQuery query = offlineProvider.queryForPending(dynamicRequest);
			Long offlineKey = requestQueue.getOfflineKeyProperty().getNullableLong(dynamicRequest);
			if (offlineKey != null)
			{
				return null;
			}
			EntityKey entityKey = query.getEntityKey();
			// Without an entity key there is no row to look up under the given system key.
			if (entityKey != null)
			{
				// The caller's fixed key replaces the query's offline-key selection, so the same
				// query reads a different stored state.
				query.withOfflineKey(systemKey);

				EntityValue entity = offlineProvider.executeQuery(query, HttpHeaders.empty, RequestOptions.none)
						.getOptionalEntity();
				// Unlike getAffectedEntity, the fix request ID is set before the changes are
				// reapplied, and no modification flag is set.
				if (entity != null && fixRequest)
				{
					entity.setFixRequestID(getRequestID());
					requestQueue.reapplyChanges(this, entity);
				}
				return entity;
			}
		}
		return null;
	}

	final EntityValue getDynamicRequest()
	{
		return CheckProperty.isDefined(this, "dynamicRequest", _dynamicRequest);
	}

        /**
         * Returns entity set that corresponds to http destination of this request, or null.
         */
	public EntitySet getEntitySet()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		// Looks the name up in the provider's metadata; a request with no stored name yields null.
		String entitySetName = requestQueue.getEntitySetProperty().getNullableString(dynamicRequest);
		if (entitySetName != null)
		{
			return offlineProvider.getMetadata().getEntitySet(entitySetName);
		}
		return null;
	}

        /**
         * Returns entity type that corresponds to http destination of this request, or null.
         */
	public EntityType getEntityType()
	{
		EntitySet entitySet = getEntitySet();
		if (entitySet != null)
		{
			return entitySet.getEntityType();
		}
		return null;
	}

        /**
         * Returns error response received from the back end or null.
         */
	public ErrorResponse getErrorResponse()
	{
		// Only stored status codes of 300 or more produce an error; this includes the internal
		// codes 600, 601 and 700.
		if (!hasError())
		{
			return null;
		}

		CloudSyncProvider offlineProvider = getOfflineProvider();
		SQLDatabaseProvider offlineStore = offlineProvider.getOfflineStore();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();
		EntityValue dynamicRequest = getDynamicRequest();

		int statusCode = getStatusCode();
		// The body is trimmed so that a whitespace-only body counts as empty; a null body is
		// treated as empty bytes.
		String responseText = StringFunction.trim(UTF8.toString(BinaryDefault.emptyIfNull(
				getResponseData())));
		if (responseText.length() == 0)  // report status code text if response is empty
		{
			responseText = HttpStatusText.forCode(statusCode);
		}

		Property responseTypeProperty = requestQueue.getResponseTypeProperty();
		// A missing response type falls back to text/plain, which matches neither parser and leads
		// to the plain error below.
		String responseType = StringDefault.ifNull(responseTypeProperty.getNullableString(dynamicRequest),
				"text/plain");

		CsdlDocument metadata = offlineStore.getMetadata();
		DataContext context = new DataContext(metadata);

		// A parse failure is logged and control falls through; the XML branch runs only if the
		// type also contains application/xml, otherwise the plain error is built.
		if (StringFunction.includes(responseType, "application/json"))
		{
			try
			{
				JsonObject jsonErrorResponse = JsonElement.parseObject(responseText);
				return JsonValue.errorResponse(jsonErrorResponse, context);
			}
			catch (RuntimeException error)
			{
				offlineProvider.getLogger().warn(CharBuffer.join2("Cannot parse JSON error response: ",
					responseText), error);
			}
		}

		if (StringFunction.includes(responseType, "application/xml"))
		{
			try
			{
				XmlElement xmlErrorResponse = XmlElement.parse(responseText);
				return AtomValue.errorResponse(xmlErrorResponse, context);
			}
			catch (RuntimeException error)
			{
				offlineProvider.getLogger().warn(CharBuffer.join2("Cannot parse XML error response: ",
					responseText), error);
			}
		}

		// Fallback error: the numeric status as the code and the trimmed text as the message.
		// Example: status 404 with an empty body gives code "404" and the message from
		// HttpStatusText.forCode(404).
		return createErrorResponse(IntFunction.toString(statusCode), responseText);
	}

        /**
         * Returns time stamp of when this request was first sent or null.
         */
	public GlobalDateTime getFirstSent()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		// The stored value is cast to a nullable GlobalDateTime, so a request never sent returns
		// null.
		return Any_asNullable_data_GlobalDateTime.cast(
				requestQueue.getFirstSentProperty().getValue(dynamicRequest));
	}

        /**
         * Returns HTTP headers of this request. The headers are loaded once and then cached.
         */
	public HttpHeaders getHttpHeaders()
	{
		// Returns the cached headers without touching the store; later changes to the stored
		// headers are not seen by this object.
		HttpHeaders headers = getLazyHeaders();
		if (headers != null)
		{
			return headers;
		}
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		byte[] jsonHeaders = requestQueue.getHttpHeadersProperty().getNullableBinary(dynamicRequest);
		// A row with no stored headers gets a fresh empty HttpHeaders, which is then cached like
		// any parsed result.
		HttpHeaders newHeaders =
				jsonHeaders == null ?
						new HttpHeaders() :
						requestQueue.getHttpHeaders(UTF8.toString(NullableBinary.getValue(jsonHeaders)));
		setLazyHeaders(newHeaders);
		return newHeaders;
	}

        /**
         * Returns HTTP method used to send this request.
         */
	public String getHttpMethod()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		return requestQueue.getHttpMethodProperty().getString(dynamicRequest);
	}

        /**
         * Returns HTTP error status code (300 to 599) received from the back end or null.
         *
         * @return HTTP error status code received from the back end or null
         */
	public Integer getHttpStatus()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		// Example: a stored 412 returns 412; 0 (no response yet) and the internal codes 600, 601
		// and 700 return null because they fall outside 300 to 599.
		int statusCode = requestQueue.getStatusCodeProperty().getShort(dynamicRequest);
		return statusCode >= 300 && statusCode <= 599 ? NullableInt.withValue(statusCode) : null;
	}

	final boolean getLastForDependency()
	{
		return _lastForDependency;
	}

	final String getLatestBackendETag()
	{
		return _latestBackendETag;
	}

        /**
         * Returns the latest downloaded state of the entity affected by this pending request,
         * or null.
         */
	public EntityValue getLatestDownload()
	{
		return getLatestDownload(false);
	}

        /**
         * Returns the latest downloaded state of the entity affected by this pending request,
         * or null. When fixRequest is true, the changes of this request are reapplied to it.
         */
	public EntityValue getLatestDownload(boolean fixRequest)
	{
		// Passes the fixed system key -4 to getDownloadedState.
		return getDownloadedState(-4L, fixRequest);
	}

	final String getLegacyRequestText()
	{
		return _legacyRequestText;
	}

        /**
         * Returns the request method of this request.
         */
	public RequestMethod getMethod()
	{
		return getRequestMethod();
	}

	final boolean getNoResponseContent()
	{
		return _noResponseContent;
	}

	CloudSyncProvider getOfflineProvider()
	{
		return getCloudSyncProvider();
	}

        /**
         * Returns the original downloaded state of the entity affected by this pending request,
         * or null.
         */
	public EntityValue getOriginalEntity()
	{
		return getOriginalEntity(false);
	}

        /**
         * Returns the original downloaded state of the entity affected by this pending request,
         * or null. When fixRequest is true, the changes of this request are reapplied to it.
         */
	public EntityValue getOriginalEntity(boolean fixRequest)
	{
		// Passes the fixed system key -3 to getDownloadedState.
		return getDownloadedState(-3L, fixRequest);
	}

        /**
         * Returns the entire payload of this HTTP request as byte array.
         */
	public byte[] getRequestData()
	{
		// Legacy-adapter requests keep their body as text on this object, so it is encoded to
		// UTF-8 here instead of read from the queue.
		if (isLegacyAdapter())
		{
			String body = getLegacyRequestText();
			return body == null ? null : UTF8.toBinary(NullableString.getValue(body));
		}
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		return requestQueue.getRequestBody(dynamicRequest);
	}

        /**
         * Returns a local request identifier, which is unique within the request queue.
         */
	public long getRequestID()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		// Uses getLong, so the row is expected to always carry an ID.
		return requestQueue.getRequestIDProperty().getLong(dynamicRequest);
	}

        /**
         * Returns size of HTTP request body in bytes.
         */
	int getRequestSize()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		return requestQueue.getRequestSizeProperty().getInt(dynamicRequest);
	}

        /**
         * Returns request body as text, or null for stream uploads or when there is no body.
         */
	public String getRequestText()
	{
		if (isLegacyAdapter())
		{
			return getLegacyRequestText();
		}
		// Stream uploads return null here even when data exists; toJsonObject reads their raw
		// bytes through getRequestData.
		if (isStreamUpload())
		{
			return null;
		}
		byte[] body = getRequestData();
		if (body != null)
		{
			return UTF8.toString(body);
		}

		return null;
	}

        /**
         * Returns the content type (MIME type) of the request body or null.
         */
	public String getRequestType()
	{
		// Reads from the cached headers, so it costs no store access after the first header load.
		return getHttpHeaders().get("Content-Type");
	}

        /**
         * Returns URL of this HTTP request.
         */
	public String getRequestURL()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		return requestQueue.getRequestURLProperty().getString(dynamicRequest);
	}

        /**
         * Returns the response body received from the back end as byte array or null.
         */
	public byte[] getResponseData()
	{
		if (isLegacyAdapter())
		{
			return null;
		}
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();
		Property responseBodyProperty = requestQueue.getResponseBodyProperty();
		byte[] responseBody = null;
		// If the body is already loaded on the row, that value is returned as is.
		if (dynamicRequest.hasDataValue(responseBodyProperty))
		{
			responseBody = responseBodyProperty.getNullableBinary(dynamicRequest);
		}
		else
		{
			// Otherwise the body is loaded on demand and unset again afterwards, so the row does
			// not keep a possibly large body; each later call loads it again.
			SQLDatabaseProvider offlineStore = requestQueue.getOfflineStore();
			offlineStore.loadProperty(responseBodyProperty, dynamicRequest);
			responseBody = responseBodyProperty.getNullableBinary(dynamicRequest);
			dynamicRequest.unsetDataValue(responseBodyProperty);
		}
		return responseBody;
	}

        /**
         * Returns the response body received from the back end as text or null.
         */
	public String getResponseText()
	{
		if (isLegacyAdapter())
		{
			return null;
		}

		// Decodes the body as UTF-8 whatever its content type.
		byte[] body = getResponseData();
		if (body != null)
		{
			return UTF8.toString(body);
		}

		return null;
	}

        /**
         * Returns the content type (MIME type) of the response payload received or null.
         */
	public String getResponseType()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		return requestQueue.getResponseTypeProperty().getNullableString(dynamicRequest);
	}

        /**
         * Returns status of this pending request (FAILED, SENT, UNSENT).
         */
	public RequestStatus getStatus()
	{
		return getRequestStatus();
	}

	int getStatusCode()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		// Raw stored code, read as a short; 0 means no response has been recorded, and hasError
		// and setRequestStatus are derived from it.
		return requestQueue.getStatusCodeProperty().getShort(dynamicRequest);
	}

	final UploadFailures getUploadFailures()
	{
		return CheckProperty.isDefined(this, "uploadFailures", _uploadFailures);
	}

        /**
         * Returns identifier of the upload group or null.
         */
	public String getUploadGroup()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		return requestQueue.getUploadGroupProperty().getNullableString(dynamicRequest);
	}

	final boolean getWasNotSent()
	{
		return _wasNotSent;
	}

	private final CloudSyncProvider getCloudSyncProvider()
	{
		return CheckProperty.isDefined(this, "_cloudSyncProvider", _cloudSyncProvider);
	}

	private final HttpHeaders getLazyHeaders()
	{
		return _lazyHeaders;
	}

	private final RequestMethod getRequestMethod()
	{
		return CheckProperty.isDefined(this, "_requestMethod", requestMethod);
	}

	private final RequestStatus getRequestStatus()
	{
		return CheckProperty.isDefined(this, "_requestStatus", requestStatus);
	}

        /**
         * Returns true when the stored status code of this request is greater than or equal to 300.
         */
	public boolean hasError()
	{
		// Example: 412 and 601 are both errors here, while getHttpStatus returns null for 601.
		return getStatusCode() >= 300;
	}

	final boolean hasFailure()
	{
		return _hasFailure;
	}

	boolean hasLargeBody()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();
		return requestQueue.isOversizedProperty().getBoolean(dynamicRequest);
	}

	final boolean isComplete()
	{
		return _isComplete;
	}

	boolean isDraft()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();
		return requestQueue.isDraftProperty().getBoolean(dynamicRequest);
	}

	/**
	 * The complement of isStreamUpload, so non-entity methods such as link requests also count as
	 * entity uploads.
	 */
	boolean isEntityUpload()
	{
		return !isStreamUpload();
	}

	final boolean isLegacyAdapter()
	{
		return _isLegacyAdapter;
	}

	/**
	 * A request is ready only when it is not a draft and every request it depends on is complete
	 * and has not failed; an empty dependency list gives true.
	 */
	boolean isReadyToSend()
	{
		if (isDraft())
		{
			return false;
		}
		PendingRequestList dependsOnRequest_list = getDependsOnRequests();
		int dependsOnRequest_count = dependsOnRequest_list.length();
		for (int dependsOnRequest_index = 0; dependsOnRequest_index < dependsOnRequest_count; dependsOnRequest_index++)
		{
			PendingRequest dependsOnRequest = dependsOnRequest_list.get(dependsOnRequest_index);
			// The failure check comes first, so a failed dependency blocks sending even if it is
			// also marked complete.
			if (dependsOnRequest.hasFailure())
			{
				return false;
			}
			if (!dependsOnRequest.isComplete())
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Exactly the three media and stream methods count as stream uploads.
	 */
	boolean isStreamUpload()
	{
		RequestMethod method = getMethod();
		return method == RequestMethod.CREATE_MEDIA ||
			method == RequestMethod.UPLOAD_MEDIA ||
			method == RequestMethod.UPLOAD_STREAM;
	}

	/**
	 * Both values are read from the row and cached, so a later change to the row's method or
	 * status code is not reflected until this is called again.
	 */
	void setCachedValues()
	{
		setRequestMethod();
		setRequestStatus();
	}

	final void setComplete(boolean value)
	{
		_isComplete = value;
	}

	final void setDependsOnRequests(PendingRequestList value)
	{
		_dependsOnRequests = value;
	}

	final void setDoneSemaphore(BinarySemaphore value)
	{
		_doneSemaphore = value;
	}

	final void setDynamicRequest(EntityValue value)
	{
		_dynamicRequest = value;
	}

	final void setFailure(boolean value)
	{
		_hasFailure = value;
	}

	final void setLastForDependency(boolean value)
	{
		_lastForDependency = value;
	}

	final void setLatestBackendETag(String value)
	{
		_latestBackendETag = value;
	}

	final void setLegacyAdapter(boolean value)
	{
		_isLegacyAdapter = value;
	}

	final void setLegacyRequestText(String value)
	{
		_legacyRequestText = value;
	}

	final void setNoResponseContent(boolean value)
	{
		_noResponseContent = value;
	}

	void setOfflineProvider(CloudSyncProvider value)
	{
		setCloudSyncProvider(value);
	}

	void setRequestMethod()
	{
		EntityValue dynamicRequest = getDynamicRequest();
		CloudSyncProvider offlineProvider = getOfflineProvider();
		OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

		String method = requestQueue.getRequestMethodProperty().getString(dynamicRequest);
		// RequestMethodString.parse turns the stored method string into the enum.
		setRequestMethod(
                        RequestMethodString.parse(method));
	}

	void setRequestStatus()
	{
		int statusCode = getStatusCode();
		Integer httpStatus = getHttpStatus();

		// Order matters: an HTTP error code 300 to 599 gives FAILED; any other nonzero code except
		// DEPENDS_ON_FAILED gives SENT; 0 and 601 give UNSENT. Example: 200 gives SENT, 601 gives
		// UNSENT, 600 and 700 give SENT.
		setRequestStatus(httpStatus != null ? RequestStatus.FAILED :
			statusCode != 0 && statusCode != DEPENDS_ON_FAILED ? RequestStatus.SENT :
			RequestStatus.UNSENT);
	}

	final void setUploadFailures(UploadFailures value)
	{
		_uploadFailures = value;
	}

	final void setWasNotSent(boolean value)
	{
		_wasNotSent = value;
	}

	private final void setCloudSyncProvider(CloudSyncProvider value)
	{
		_cloudSyncProvider = value;
	}

	private final void setLazyHeaders(HttpHeaders value)
	{
		_lazyHeaders = value;
	}

	private final void setRequestMethod(RequestMethod value)
	{
		requestMethod = value;
	}

	private final void setRequestStatus(RequestStatus value)
	{
		requestStatus = value;
	}

	/**
	 * Builds the JSON description in a fixed key order. Entries needing extra store queries or
	 * bodies are added only when fetchDetails is set, together with the matching include flag.
	 */
	JsonObject toJsonObject(boolean fetchDetails, boolean includeHeaders, boolean includeContent, boolean hideCredentials)
	{
		JsonOrderedObject json = new JsonOrderedObject();

		// Content types are matched by substring, so values with parameters such as a charset
		// still match.
		String jsonContent = "application/json";
		String xmlContent = "application/xml";
		// The request ID is written as a JSON number built from its decimal string, so large long
		// values are not passed through a double.
		json.set("requestID", JsonNumber.of(LongFunction.toString(getRequestID())));
		json.set("method",
				JsonString.of(
						RequestMethodString.forMethod(getMethod())));
		json.set("status",
				JsonString.of(
						RequestStatusString.forStatus(getStatus())));
		String changeSet = getChangeSet();
		if (changeSet != null)
		{
			json.setString("changeSet", changeSet);
		}
		String customTag = getCustomTag();
		if (customTag != null)
		{
			json.setString("customTag", customTag);
		}
		// Dependencies are read from the dependency set, not the in-memory list, and are ordered
		// by the ID depended on; legacy-adapter requests skip this.
		if (fetchDetails && !isLegacyAdapter())
		{
			CloudSyncProvider offlineProvider = getOfflineProvider();
			SQLDatabaseProvider offlineStore = offlineProvider.getOfflineStore();
			OfflineRequestQueue requestQueue = offlineProvider.getRequestQueue();

			JsonArray dependenciesArray = new JsonArray();
			DataQuery dependenciesQuery = new DataQuery().from(requestQueue.getRequestDependencySet())
					.filter(requestQueue.getRD_requestIDProperty().equal(getRequestID()))
					.orderBy(requestQueue.getRD_dependsOnProperty());
			EntityValueList dependencies = offlineStore.executeQuery(dependenciesQuery)
					.getEntityList();
			int dependency_count = dependencies.length();
			for (int dependency_index = 0; dependency_index < dependency_count; dependency_index++)
			{
				EntityValue dependency = dependencies.get(dependency_index);

				long otherID = requestQueue.getRD_dependsOnProperty().getLong(dependency);
				dependenciesArray.add(JsonNumber.of(LongFunction.toString(otherID)));
			}
			if (!dependenciesArray.isEmpty())
			{
				json.set("dependsOn", dependenciesArray);
			}
		}
		GlobalDateTime firstSent = getFirstSent();
		if (firstSent != null)
		{
			json.set("firstSent", JsonString.of(firstSent.toString()));
		}
		json.set("httpMethod", JsonString.of(getHttpMethod()));
		json.set("requestURL", JsonString.of(getRequestURL()));
		if (fetchDetails && includeHeaders)
		{
			// Works on a copy so that masking never alters the cached headers returned by
			// getHttpHeaders.
			HttpHeaders copyHeaders = getHttpHeaders().copy();
			if (hideCredentials)
			{
				// Authorization and Cookie are replaced by six asterisks, and only when the header
				// is present.
				String masked = StringFunction.repeat("*", 6);
				StringList header_list = new StringList()
						.addThis("Authorization")
						.addThis("Cookie");
				int header_count = header_list.length();
				for (int header_index = 0; header_index < header_count; header_index++)
				{
					String header = header_list.get(header_index);
					if (copyHeaders.has(header))
					{
						copyHeaders.set(header, masked);
					}
				}
			}
			// The headers' string form is parsed back into a JSON object so it nests as structure
			// rather than as an escaped string.
			json.set("httpHeaders", JsonElement.parseObject(copyHeaders.toString()));
		}
		if (fetchDetails && includeContent)
		{
			// Request content type comes from the headers and is lowercased before matching, while
			// the legacy check is made first and ignores it.
			String requestType = StringDefault.emptyIfNull(getHttpHeaders().get("Content-Type"));
			if (isLegacyAdapter())
			{
				String body = getLegacyRequestText();
				if (body != null)
				{
					json.setString("requestText", body);
				}
			}
			else if (StringFunction.includes(StringFunction.toLowerCase(requestType), jsonContent))
			{
				// A body that is not valid JSON makes parse throw; toJsonObjectWithFallback
				// catches that and retries without details.
				String jsonRequestBody = getRequestText();
				if (jsonRequestBody != null)
				{
					json.set("requestBody", JsonElement.parse(jsonRequestBody));
				}
			}
			else if (isStreamUpload())
			{
				// Stream upload bytes are written as Base16 text because they may not be valid
				// UTF-8.
				byte[] streamData = getRequestData();
				if (streamData != null)
				{
					json.setString("requestData", Base16Binary.format(streamData));
				}
			}
			else
			{
				String textBody = getRequestText();
				if (textBody != null)
				{
					json.setString("requestText", textBody);
				}
			}
		}
		// Written only for HTTP error codes, using the same 300 to 599 range as getHttpStatus.
		Integer httpStatus = getHttpStatus();
		if (httpStatus != null)
		{
			int statusValue = NullableInt.getValue(httpStatus);
			json.set("httpStatus", JsonNumber.of(IntFunction.toString(statusValue)));
		}
		if (fetchDetails && includeContent)
		{
			// A missing response type becomes an empty string, and an empty type is left out of
			// the JSON.
			String responseType = StringFunction.toLowerCase(StringDefault.emptyIfNull(getResponseType()));
			if (responseType.length() != 0)
			{
				json.setString("responseType", responseType);
			}
			// No response body is reported for unsent requests, including those with code 601.
			if (getStatus() != RequestStatus.UNSENT)
			{
				if (isLegacyAdapter())
				{
					// Legacy-adapter requests never return response data, so the parsed error
					// response is shown instead.
					ErrorResponse errorResponse = getErrorResponse();
					if (errorResponse != null)
					{
						json.set("responseBody", JsonElement.parse(errorResponse.toString()));
					}
				}
				else if (StringFunction.includes(responseType, jsonContent))
				{
					String jsonResponseBody = getResponseText();
					if (jsonResponseBody != null)
					{
						json.set("responseBody", JsonElement.parse(jsonResponseBody));
					}
				}
				else if (StringFunction.includes(responseType, xmlContent))
				{
					String xmlResponseBody = getResponseText();
					if (xmlResponseBody != null)
					{
						json.setString("responseText", xmlResponseBody);
					}
				}
				else
				{
					// Any other response type is written as Base16 text of the raw bytes.
					byte[] responseData = getResponseData();
					if (responseData != null)
					{
						json.setString("responseData", Base16Binary.format(responseData));
					}
				}
			}
		}
		return json;
	}

	/**
	 * Any RuntimeException during the detailed rendering, such as a body that fails to parse, is
	 * logged, and the basic form with credentials hidden is returned instead; an exception from
	 * that basic form is not caught.
	 */
	JsonObject toJsonObjectWithFallback(boolean fetchDetails, boolean includeHeaders, boolean includeContent, boolean hideCredentials)
	{
		try
		{
			return toJsonObject(fetchDetails, includeHeaders, includeContent, hideCredentials);
		}
		catch (RuntimeException error)
		{
			DebugConsole.error("While converting pending request to string", error);
			return toJsonObject(false, false, false, true);
		}
	}

        /**
         * Returns the string representation of this pending request as JSON. Shows basic
         * information, such as request ID, method and status, but does not include HTTP headers
         * or request and response content.
         *
         * @return the string representation of the pending request
         */
	@Override
	public String toString()
	{
		// Basic form only: fetchDetails is false, so the dependency query, headers and bodies are
		// skipped, though properties of the row are still read.
		return toJsonObject(false, false, false, true).toString();
	}

	/**
	 * The shorter overloads default every omitted flag to true, including hideCredentials, so
	 * credentials are masked unless a caller turns that off explicitly.
	 */
	public String toStringWithDetails(boolean fetchDetails)
	{
		return toStringWithDetails(fetchDetails, true, true, true);
	}

	public String toStringWithDetails(boolean fetchDetails, boolean includeHeaders)
	{
		return toStringWithDetails(fetchDetails, includeHeaders, true, true);
	}

	public String toStringWithDetails(boolean fetchDetails, boolean includeHeaders, boolean includeContent)
	{
		return toStringWithDetails(fetchDetails, includeHeaders, includeContent, true);
	}

	public String toStringWithDetails(boolean fetchDetails, boolean includeHeaders, boolean includeContent, boolean hideCredentials)
	{
		return toJsonObjectWithFallback(fetchDetails, includeHeaders, includeContent, hideCredentials).toString();
	}

	/**
	 * Sets only the row and the provider; the caller must still call setCachedValues before
	 * getMethod or getStatus.
	 */
	private static PendingRequest createPendingRequest(EntityValue entity, CloudSyncProvider provider)
	{
		PendingRequest request = new PendingRequest();
		request.setDynamicRequest(entity);
		request.setOfflineProvider(provider);
		return request;
	}

	/**
	 * Builds the plain error that getErrorResponse returns when the body is not JSON or XML, or
	 * cannot be parsed as either.
	 */
	private static ErrorResponse createErrorResponse(String code, String message)
	{
		ErrorResponse response = new ErrorResponse();
		response.setCode(code);
		response.setMessage(message);
		return response;
	}
}
