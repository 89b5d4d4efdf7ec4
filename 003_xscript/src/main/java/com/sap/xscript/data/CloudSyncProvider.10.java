package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;

/**
 * Provides access to cloud services using an online OData provider and an offline
 * SQL database.
*/
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

  private volatile RequestBatch streamDownloadBatch_ = new RequestBatch();

  private EntitySet KS_entitySet_;

  private EntityType KS_entityType_;

  private Property KS_nameProperty_;

  private Property KS_nextKeyProperty_;

  private EntitySet offlineLinkSet_;

  private EntityType offlineLinkType_;

  private Property OL_sourceEntityProperty_;

  private Property OL_linkPropertyProperty_;

  private Property OL_targetEntityProperty_;

  private Property OL_requestIDProperty_;

  private Property OL_isDeletedProperty_;

  private volatile OperationProgress lastProgress_ = null;

  private volatile BinarySemaphore progressDone_;

  private Object offlineParameters_;

  private EntitySet offlineStreamSet_;

  private EntityType offlineStreamType_;

  private EntitySet pendingStreamSet_;

  private EntityType pendingStreamType_;

  private EntitySet requiredStreamSet_;

  private EntityType requiredStreamType_;

  private Property OS_entitySetProperty_;

  private Property OS_entityKeyProperty_;

  private Property OS_streamNameProperty_;

  private Property OS_streamDataProperty_;

  private Property OS_errorStatusProperty_;

  private Property OS_errorMessageProperty_;

  private Property PS_entitySetProperty_;

  private Property PS_entityKeyProperty_;

  private Property PS_offlineKeyProperty_;

  private Property PS_requestIDProperty_;

  private Property PS_streamNameProperty_;

  private Property PS_streamDataProperty_;

  private Property RS_entityKeyProperty_;

  private Property RS_entitySetProperty_;

  private Property RS_streamNameProperty_;

  private volatile boolean timeEstimatesLoaded_ = false;

  private volatile String timeEstimatesFile_;

  private Action0 _mergeAction_;

  private volatile boolean _fastOpened_ = false;

  private boolean _remoteRegistration = false;

  private boolean noDownloadableEntitySetsHaveStreams_ = true;

  private Logger logger_;

  private volatile OfflineRequestQueue requestQueue_;

  private boolean refreshCanDoAnything_ = false;

  private boolean onlineSetup_ = false;

  private volatile boolean forceUploadOnUserSwitch_ = false;

  private volatile boolean forceDownloadOnUserSwitch_ = false;

  private volatile int streamDownloadThreads_ = 10;

  private volatile boolean uploadInBackground_ = false;

  private volatile int uploadIterationSize_ = 5000000;

  private volatile int uploadWorkerThreads_ = 10;

  private volatile boolean persistDownloadedEntities_ = true;

  private volatile boolean persistDownloadedStreams_ = true;

  private volatile boolean preferCompactResponses_ = true;

  private volatile boolean sendRepeatableRequests_ = true;

  private volatile boolean throwUploadFailures_ = true;

  private volatile boolean traceUploadFailures_ = false;

  private volatile MetadataListener metadataListener_;

  private volatile ProgressListener progressListener_;

  @Override
  public SyncEventList getEventHistory(DataQuery parent) {
    String file = eventHistoryFile();
    CsdlDocument document = internalEventMetadata();
    EntityType type = document.getEntityType("events.EventRecord");
    Property propertyEventID = type.getProperty("EventID");
    Property propertyType = type.getProperty("Type");
    Property propertyTime = type.getProperty("Time");
    Property propertyDetails = type.getProperty("Details");
    EntityValueList list = new EntityValueList();
    SyncEventList syncs = new SyncEventList();
    TextFileReader reader = TextFileReader.open(file);
    // Event IDs are 1-based line positions in the file, not values stored in it.
    int n = 1;
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      // Object order is kept so the Details text lists the remaining fields in the order the file
      // holds them.
      JsonObject json = Any_as_json_JsonObject.cast(JsonElement.parseWithOrderedObjects(line));
      String value = json.getString("event");
      GlobalDateTime dt = (GlobalDateTime) NullableObject.getValue(
          GlobalDateTime.parse(json.getString("started"))
      );
      // "event" and "started" are removed so that Details holds only the fields not already
      // carried by Type and Time.
      Ignore.valueOf_boolean(json.remove("event"));
      Ignore.valueOf_boolean(json.remove("started"));
      String text = json.toString();
      SyncEvent sync = SyncEvent.create(n, value, dt, text);
      if (parent != null) {
        EntityValue entity = EntityValue.ofType(type);
        propertyEventID.setLong(entity, sync.getEventID());
        propertyType.setString(entity, sync.getType());
        propertyTime.setValue(entity, sync.getTime());
        propertyDetails.setNullableString(entity, sync.getDetails());
        list.add(entity);
      } else {
        syncs.add(sync);
      }
      n = n + 1;
    }
    reader.close();
    if (parent != null) {
      // The query names SyncEvent properties; this map turns its sort and filter into the matching
      // EventRecord properties.
      PropertyPathMap initialz = new PropertyPathMap(4);
      initialz.setThis(SyncEvent.eventID.getName(), propertyEventID);
      initialz.setThis(SyncEvent.type.getName(), propertyType);
      initialz.setThis(SyncEvent.time.getName(), propertyTime);
      initialz.setThis(SyncEvent.details.getName(), propertyDetails);
      QueryConverter converter = _new16(initialz);
      DataQuery converted = _new17(
          converter.convertSortItems(parent.getSortItems()),
          converter.convertQueryFilter(parent.getQueryFilter())
      );
      // Filtering and sorting run before skip and top, so paging counts only matching events.
      list = list.filterAndSort(converted).skipAndTop(parent);
      for (int i = 0, count = list.length(); i < count; i = i + 1) {
        EntityValue entity = list.get(i);
        long pEventID = propertyEventID.getLong(entity);
        String pType = propertyType.getString(entity);
        GlobalDateTime pTime = Any_as_data_GlobalDateTime.cast(
            propertyTime.getRequiredValue(entity)
        );
        String pDetails = propertyDetails.getNullableString(entity);
        SyncEvent sync = SyncEvent.create(pEventID, pType, pTime, pDetails);
        syncs.add(sync);
      }
    }
    return syncs;
  }

  @Override
  public PendingRequestList getFailedRequests(DataQuery parent, HttpHeaders httpHeaders, RequestOptions options) {
    // A null query is replaced by a fresh one, so all failed requests are returned.
    DataQuery select = DataQuery.newIfNull(parent);
    return getPendingRequests(select, true, httpHeaders, options);
  }

  /**
   * Whether a download is forced on user switch.
  */
  public final boolean getForceDownloadOnUserSwitch() {
    return forceDownloadOnUserSwitch_;
  }

  /**
   * Whether an upload is forced on user switch.
  */
  public final boolean getForceUploadOnUserSwitch() {
    return forceUploadOnUserSwitch_;
  }

  private final EntitySet getKS_entitySet() {
    return (EntitySet) CheckProperty.isDefined(this, "KS_entitySet", KS_entitySet_);
  }

  private final EntityType getKS_entityType() {
    return (EntityType) CheckProperty.isDefined(this, "KS_entityType", KS_entityType_);
  }

  private final Property getKS_nameProperty() {
    return (Property) CheckProperty.isDefined(this, "KS_nameProperty", KS_nameProperty_);
  }

  private final Property getKS_nextKeyProperty() {
    return (Property) CheckProperty.isDefined(this, "KS_nextKeyProperty", KS_nextKeyProperty_);
  }

  final OperationProgress getLastProgress() {
    return lastProgress_;
  }

  final Logger getLogger() {
    return (Logger) CheckProperty.isDefined(this, "logger", logger_);
  }

  /**
   * The metadata description of the service, as held by the offline store.
  */
  @Override
  public CsdlDocument getMetadata() {
    SQLDatabaseProvider provider = getOfflineStore();
    return provider.getMetadata();
  }

  public final MetadataListener getMetadataListener() {
    return metadataListener_;
  }

  /**
   * Reads this client's registration, from the local client instance table or, with remote
   * registration, from ClientRegistrationSet. Exactly one row must exist; none or more than one
   * throws.
   */
  private EntityValue getMyRegistration() {
    // The local table is required to exist; the remote entity set is looked up by name in the
    // metadata.
    EntitySet set = !_remoteRegistration ? getMetadata().getDatabaseTables().getRequired(
        "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/ClientInstances"
    ) : getMetadata().getEntitySet("ClientRegistrationSet");
    DataQuery parent = new DataQuery().from(set);
    HttpHeaders httpHeaders = HttpHeaders.empty;
    RequestOptions options = RequestOptions.none;
    EntityValueList list = executeQuery(parent, httpHeaders, options).getEntityList();
    int n = list.length();
    if (n == 0) {
      throw DataServiceException.withMessage("Client registration does not exist!");
    }
    if (n > 1) {
      String msg = "Too many client registrations (";
      String arg0 = IntFunction.toString(n);
      String msg2 = ")! There should be only one.";
      throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join2(msg, arg0), msg2));
    }
    EntityValue entity = list.single();
    // The entity is marked local only when its system key is nonzero, and created follows that
    // same flag.
    entity.setLocal(entity.getSystemKey() != 0L);
    entity.setCreated(entity.isLocal());
    return entity;
  }

  /**
   * The field is not volatile; reading it under the lock on this makes a value written under the
   * same lock visible here.
   */
  private final boolean getNoDownloadableEntitySetsHaveStreams() {
    boolean memberValue;
    synchronized(this) {
      memberValue = noDownloadableEntitySetsHaveStreams_;
    }
    return memberValue;
  }

  final Property getOL_isDeletedProperty() {
    return (Property) CheckProperty.isDefined(this, "OL_isDeletedProperty", OL_isDeletedProperty_);
  }

  final Property getOL_linkPropertyProperty() {
    return (Property) CheckProperty.isDefined(this, "OL_linkPropertyProperty", OL_linkPropertyProperty_);
  }

  final Property getOL_requestIDProperty() {
    return (Property) CheckProperty.isDefined(this, "OL_requestIDProperty", OL_requestIDProperty_);
  }

  final Property getOL_sourceEntityProperty() {
    return (Property) CheckProperty.isDefined(this, "OL_sourceEntityProperty", OL_sourceEntityProperty_);
  }

  final Property getOL_targetEntityProperty() {
    return (Property) CheckProperty.isDefined(this, "OL_targetEntityProperty", OL_targetEntityProperty_);
  }

  final Property getOS_entityKeyProperty() {
    return (Property) CheckProperty.isDefined(this, "OS_entityKeyProperty", OS_entityKeyProperty_);
  }

  final Property getOS_entitySetProperty() {
    return (Property) CheckProperty.isDefined(this, "OS_entitySetProperty", OS_entitySetProperty_);
  }

  final Property getOS_errorMessageProperty() {
    return (Property) CheckProperty.isDefined(this, "OS_errorMessageProperty", OS_errorMessageProperty_);
  }

  final Property getOS_errorStatusProperty() {
    return (Property) CheckProperty.isDefined(this, "OS_errorStatusProperty", OS_errorStatusProperty_);
  }

  final Property getOS_streamDataProperty() {
    return (Property) CheckProperty.isDefined(this, "OS_streamDataProperty", OS_streamDataProperty_);
  }

  final Property getOS_streamNameProperty() {
    return (Property) CheckProperty.isDefined(this, "OS_streamNameProperty", OS_streamNameProperty_);
  }

  final EntitySet getOfflineLinkSet() {
    return (EntitySet) CheckProperty.isDefined(this, "offlineLinkSet", offlineLinkSet_);
  }

  final EntityType getOfflineLinkType() {
    return (EntityType) CheckProperty.isDefined(this, "offlineLinkType", offlineLinkType_);
  }

  final Object getOfflineParameters() {
    return CheckProperty.isDefined(this, "offlineParameters", offlineParameters_);
  }

  /**
   * Returns the SQL database provider that holds the local data.
  */
  public SQLDatabaseProvider getOfflineStore() {
    return get_offlineStore();
  }

  final EntitySet getOfflineStreamSet() {
    return (EntitySet) CheckProperty.isDefined(this, "offlineStreamSet", offlineStreamSet_);
  }

  final EntityType getOfflineStreamType() {
    return (EntityType) CheckProperty.isDefined(this, "offlineStreamType", offlineStreamType_);
  }

  @Override
  public OnlineODataProvider getOnlineProvider() {
    return get_onlineProvider();
  }

  @Override
  public final boolean getOnlineSetup() {
    return onlineSetup_;
  }

  final Property getPS_entityKeyProperty() {
    return (Property) CheckProperty.isDefined(this, "PS_entityKeyProperty", PS_entityKeyProperty_);
  }

  final Property getPS_entitySetProperty() {
    return (Property) CheckProperty.isDefined(this, "PS_entitySetProperty", PS_entitySetProperty_);
  }

  final Property getPS_offlineKeyProperty() {
    return (Property) CheckProperty.isDefined(this, "PS_offlineKeyProperty", PS_offlineKeyProperty_);
  }

  final Property getPS_requestIDProperty() {
    return (Property) CheckProperty.isDefined(this, "PS_requestIDProperty", PS_requestIDProperty_);
  }

  final Property getPS_streamDataProperty() {
    return (Property) CheckProperty.isDefined(this, "PS_streamDataProperty", PS_streamDataProperty_);
  }

  final Property getPS_streamNameProperty() {
    return (Property) CheckProperty.isDefined(this, "PS_streamNameProperty", PS_streamNameProperty_);
  }

  PendingRequestList getPendingRequests(DataQuery parent) {
    boolean failed = false;
    HttpHeaders headers = null;
    RequestOptions options = null;
    return getPendingRequests(parent, failed, headers, options);
  }

  PendingRequestList getPendingRequests(DataQuery parent, boolean failed) {
    HttpHeaders headers = null;
    RequestOptions options = null;
    return getPendingRequests(parent, failed, headers, options);
  }

  PendingRequestList getPendingRequests(DataQuery parent, boolean failed, HttpHeaders httpHeaders) {
    RequestOptions options = null;
    return getPendingRequests(parent, failed, httpHeaders, options);
  }

  /**
   * Shared worker behind the queued and failed request lookups. Sorting, the status filter and
   * skip/top are pushed into the store query where possible; header and option filters have no
   * query form, so they run in memory over the fetched rows.
   */
  PendingRequestList getPendingRequests(DataQuery parent, boolean failed, HttpHeaders httpHeaders, RequestOptions options) {
    mustBeOpen();
    OfflineRequestQueue queue = getRequestQueue();
    // Queries aimed at any other entity set are converted so they run against the queue's pending
    // request set.
    DataQuery select = !NullableObject.hasValue(parent.getEntitySet(), queue.getPendingRequestSet()) ? 
        convertPendingQuery(parent) : parent;
    // Unless the caller chose columns, only the queue's non-large columns are read.
    select.setSelectItems(parent.getSelectItems() != null ? 
      parent.getSelectItems() : queue.selectNonLarge()
    );
    SortItemList sortItems = Default_empty_SortItemList.ifNull(select.getSortItems());
    // With no sort given, requests come back in request ID order, which keeps skip and top stable
    // between calls.
    if (sortItems.isEmpty()) {
      select.orderBy(queue.getRequestIDProperty());
    }
    if (failed) {
      // A request counts as failed when its status code is 300 or above.
      select.filter(queue.getStatusCodeProperty().greaterEqual(300));
    }
    // A missing skip or top count is treated as 0, meaning none.
    int skip = IntDefault.zeroIfNull(parent.getSkipCount());
    int top = IntDefault.zeroIfNull(parent.getTopCount());
    // Without header or option filters, skip and top can be applied by the query itself.
    if ((skip > 1 || top > 1) && httpHeaders == null && options == null) {
      select.skip(skip);
      select.top(top);
      // Reset so the slice below does not apply the same skip and top a second time.
      skip = 0;
      top = 0;
    }
    HttpHeaders otherHeaders = HttpHeaders.empty;
    RequestOptions otherOptions = RequestOptions.none;
    EntityValueList list = executeQuery(select, otherHeaders, otherOptions).getEntityList();
    PendingRequestList result = _new18(this);
    for (int i = 0, count = list.length(); i < count; i = i + 1) {
      EntityValue request = list.get(i);
      PendingRequest proxyRequest = _new19(request, this);
      proxyRequest.setCachedValues();
      result.add(proxyRequest);
    }
    // Every header in httpHeaders must match the request's header with the same key; the first
    // mismatch drops the request.
    if (httpHeaders != null || options != null) {
      PendingRequestList filtered = new PendingRequestList(result.length());
      for (int i = 0, count = result.length(); i < count; i = i + 1) {
        PendingRequest proxyRequest = result.get(i);
        boolean apply = true;
        if (httpHeaders != null) {
          StringMap.EntryList entries = httpHeaders.entries();
          for (int j = 0, jSize = entries.length(); j < jSize; j = j + 1) {
            StringMap.Entry entry = entries.get(j);
            String key = entry.getKey();
            String exp = entry.getValue();
            String value = proxyRequest.getHttpHeaders().get(key);
            if (!NullableString.hasValue(value, exp)) {
              apply = false;
              break;
            }
          }
        }
        if (options != null) {
          // A change set or custom tag narrows the result only when it is non-null in options.
          if (apply && options.getChangeSet() != null && NullableString.notEqual(proxyRequest.getChangeSet(), options.getChangeSet())) {
            apply = false;
          }
          if (apply && options.getCustomTag() != null && NullableString.notEqual(proxyRequest.getCustomTag(), options.getCustomTag())) {
            apply = false;
          }
        }
        if (apply) {
          filtered.add(proxyRequest);
        }
      }
      result = filtered;
    }
    // Zero means no limit for top. Example: skip 2, top 3 over 4 rows gives end min(5, 4) = 4, so
    // rows 2 and 3 are kept; skip 5 over 4 rows gives an empty list.
    if (skip > 0 || top > 0) {
      int length = result.length();
      int start = skip; 
      int end = top > 0 ? IntMath.min(skip + top, length) : length;
      if (start < end) {
        result = result.slice(start, end);
      } else {
        result = new PendingRequestList(0);
      }
    }
    return result;
  }

  final EntitySet getPendingStreamSet() {
    return (EntitySet) CheckProperty.isDefined(this, "pendingStreamSet", pendingStreamSet_);
  }

  final EntityType getPendingStreamType() {
    return (EntityType) CheckProperty.isDefined(this, "pendingStreamType", pendingStreamType_);
  }

  public final boolean getPersistDownloadedEntities() {
    return persistDownloadedEntities_;
  }

  public final boolean getPersistDownloadedStreams() {
    return persistDownloadedStreams_;
  }

  public final boolean getPreferCompactResponses() {
    return preferCompactResponses_;
  }

  public boolean getPrettyTracing() {
    return getOnlineProvider().getPrettyTracing();
  }

  @Override
  public String getPreviousUser() {
    // The file holds one JSON object whose "user" member names the previous user. Returns null
    // when the file does not exist.
    String file = previousUserFile();
    if (FileManager.fileExists(file)) {
      // Surrounding whitespace is trimmed before the text is parsed.
      String text = StringFunction.trim(TextFileReader.readFile(file));
      JsonObject json = JsonElement.parseObject(text);
      String user = json.getString("user");
      return user;
    }
    return null;
  }

  final BinarySemaphore getProgressDone() {
    return (BinarySemaphore) CheckProperty.isDefined(this, "progressDone", progressDone_);
  }

  /**
   * Listener for the progress of long running operations.
  */
  public final ProgressListener getProgressListener() {
    return progressListener_;
  }

  /**
   * Gets the local requests that are pending or have failed.
  */
  @Override
  public PendingRequestList getQueuedRequests(DataQuery parent, HttpHeaders httpHeaders, RequestOptions options) {
    // A null query is replaced by a fresh one. No status filter is applied, so pending and failed
    // requests both appear.
    DataQuery select = DataQuery.newIfNull(parent);
    return getPendingRequests(select, false, httpHeaders, options);
  }

  final Property getRS_entityKeyProperty() {
    return (Property) CheckProperty.isDefined(this, "RS_entityKeyProperty", RS_entityKeyProperty_);
  }

  final Property getRS_entitySetProperty() {
    return (Property) CheckProperty.isDefined(this, "RS_entitySetProperty", RS_entitySetProperty_);
  }

  final Property getRS_streamNameProperty() {
    return (Property) CheckProperty.isDefined(this, "RS_streamNameProperty", RS_streamNameProperty_);
  }

  final boolean getRefreshCanDoAnything() {
    return refreshCanDoAnything_;
  }

  final OfflineRequestQueue getRequestQueue() {
    return (OfflineRequestQueue) CheckProperty.isDefined(this, "requestQueue", requestQueue_);
  }

  final EntitySet getRequiredStreamSet() {
    return (EntitySet) CheckProperty.isDefined(this, "requiredStreamSet", requiredStreamSet_);
  }

  final EntityType getRequiredStreamType() {
    return (EntityType) CheckProperty.isDefined(this, "requiredStreamType", requiredStreamType_);
  }

  public final boolean getSendRepeatableRequests() {
    return sendRepeatableRequests_;
  }

  /**
   * The service name, as held by the offline store.
  */
  @Override
  public String getServiceName() {
    SQLDatabaseProvider provider = getOfflineStore();
    return provider.getServiceName();
  }

  private final RequestBatch getStreamDownloadBatch() {
    return streamDownloadBatch_;
  }

  /**
   * Number of worker threads for stream downloads.
  */
  public final int getStreamDownloadThreads() {
    return streamDownloadThreads_;
  }

  public final boolean getThrowUploadFailures() {
    return throwUploadFailures_;
  }

  /**
   * File path for time estimates.
  */
  public final String getTimeEstimatesFile() {
    return timeEstimatesFile_;
  }

  private final boolean getTimeEstimatesLoaded() {
    return timeEstimatesLoaded_;
  }

  public boolean getTraceRequests() {
    // Tracing counts as on only when both the offline store and the online provider trace
    // requests.
    SQLDatabaseProvider store = getOfflineStore();
    OnlineODataProvider provider = getOnlineProvider();
    return store.getTraceRequests() && provider.getTraceRequests();
  }

  public final boolean getTraceUploadFailures() {
    return traceUploadFailures_;
  }

  public boolean getTraceWithData() {
    // Data is traced only when both the offline store and the online provider have it enabled.
    SQLDatabaseProvider store = getOfflineStore();
    OnlineODataProvider provider = getOnlineProvider();
    return store.getTraceWithData() && provider.getTraceWithData();
  }

  public final boolean getUploadInBackground() {
    return uploadInBackground_;
  }

  public final int getUploadIterationSize() {
    return uploadIterationSize_;
  }

  /**
   * Number of worker threads for uploads.
  */
  public final int getUploadWorkerThreads() {
    return uploadWorkerThreads_;
  }

  private final boolean get_fastOpened() {
    return _fastOpened_;
  }

  private final Action0 get_mergeAction() {
    return (Action0) CheckProperty.isDefined(this, "_mergeAction", _mergeAction_);
  }

}
