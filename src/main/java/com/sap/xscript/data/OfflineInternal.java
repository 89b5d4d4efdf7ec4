/*
 * Public static entry points that each forward one call to CloudSyncProvider, PendingRequest,
 * DownloadQuery or SyncEvent. The class also holds the process-wide allowMainThreadSync_ flag; its
 * public method can only turn the flag on. newPendingRequest builds a dynamic request entity from
 * the provider's request queue type and set. It then binds that entity and the provider to a fresh
 * PendingRequest. BC declares the compatibility hooks a subclass must supply.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

/**
 * Internal methods used by the offline OData runtime.
 */
public abstract class OfflineInternal {

	public static SyncEvent createSyncEvent(long syncId, String type, GlobalDateTime timestamp, String text) {
		return SyncEvent.create(syncId, type, timestamp, text);
	}
	
	public static void enableCloudSyncProvider() {
		// This enables the static flag on CloudSyncProvider as a whole, not on any one provider
		// instance.
		CloudSyncProvider.setENABLED(true);
	}
	
	public static void enableMainThreadSync() {
		setAllowMainThreadSync(true);
	}
	
	static boolean getAllowMainThreadSync() {
		return allowMainThreadSync_;
	}
	
	public static int getDownloadQueryID(DownloadQuery query) {
		return query.getQueryID();
	}
	
	public static EntityValue getDynamicRequest(PendingRequest request) {
	    return request.getDynamicRequest();
	}
	
	public static Object getOfflineParameters(CloudSyncProvider provider) {
		return provider.getOfflineParameters();
	}
	
	public static SQLDatabaseProvider getOfflineStore(CloudSyncProvider provider) {
		return provider.getOfflineStore();
	}
	
	public static String getStatusString(PendingRequest request) {
		// The request's status is mapped to text through RequestStatusString.forStatus.
		return RequestStatusString.forStatus(request.getStatus());
	}

	public static StringSet newConcurrentStringSetWithRetainedInsertionOrder() {
		return new ConcurrentStringSetWithRetainedInsertionOrder();
	}
	
	public static PendingRequest newPendingRequest(CloudSyncProvider provider) {
		OfflineRequestQueue requestQueue = provider.getRequestQueue();
		// The entity takes its type and entity set from the provider's request queue, so the new
		// request is shaped like a queue entry.
		EntityValue dynamicRequest = EntityValue.ofType(requestQueue.getPendingRequestType())
				                                .inSet(requestQueue.getPendingRequestSet());
		return createPendingRequest(dynamicRequest, provider);
	}

	public static void refreshCanDoAnything(CloudSyncProvider provider) {
		provider.setRefreshCanDoAnything(true);
	}

	static void setAllowMainThreadSync(boolean value) {
		allowMainThreadSync_ = value;
	}
	
	public static void setBackwardsCompatible(CloudSyncProvider provider, BC compatibility) {
		// Intentionally has no effect; the arguments are ignored.
		Ignore.valueOf_any(provider);
		Ignore.valueOf_any(compatibility);
	}
	
	public static void setCachedValues(PendingRequest request) {
		request.setCachedValues();
	}
	
	public static void setOfflineParameters(CloudSyncProvider provider, Object offlineParameters) {
		provider.setOfflineParameters(offlineParameters);
	}

	public static void setRequestText(PendingRequest request, String requestText) {
		// The legacy adapter flag and the legacy text are always set together, so any request
		// given text this way is also marked for the legacy adapter.
		request.setLegacyAdapter(true);
		request.setLegacyRequestText(requestText);
	}
	
	// Private

	private static PendingRequest createPendingRequest(EntityValue dynamicRequest, CloudSyncProvider provider) {
		PendingRequest pendingRequest = new PendingRequest();
		pendingRequest.setDynamicRequest(dynamicRequest);
		pendingRequest.setOfflineProvider(provider);
		return pendingRequest;
	}
	
	/**
	 * The field is volatile, so a value written by setAllowMainThreadSync on one thread is seen by
	 * readers on other threads without locking.
	 */
	private static volatile boolean allowMainThreadSync_ = false;
	
	
	/**
	 * These hooks classify an EntitySet as error archive, event log or request queue, build query
	 * results for each and delete them. They also cover open and load compatibility steps and
	 * header and cookie setup.
	 */
	public static abstract class BC {
		public abstract void deleteErrorArchive(EntityValue errorArchiveRequest);
		public abstract void deleteRequestQueue(EntityValue requestQueueRequest);
		public abstract QueryResult errorArchiveResult(DataQuery errorArchiveRequest);
		public abstract QueryResult eventLogResult(DataQuery eventLogRequest);
		public abstract boolean isErrorArchive(EntitySet set);
		public abstract boolean isEventLog(EntitySet set);
		public abstract boolean isRequestQueue(EntitySet set);
		public abstract void loadCompatibility(Property increment, EntityValue operationStatistics); 
		public abstract void openCompatibility();
		public abstract QueryResult requestQueueResult(DataQuery requestQueueRequest);
		public abstract void setHeadersAndCookies();
	}

}
