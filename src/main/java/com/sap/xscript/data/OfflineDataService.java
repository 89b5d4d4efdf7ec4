package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Action1;
import com.sap.xscript.core.AsyncResult;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function0;
import com.sap.xscript.http.HttpHeaders;

/**
 * Offline variant of DataService that forwards each operation to the DataSyncProvider given at
 * construction. Each blocking method has two async twins: one takes success and failure callbacks,
 * the other an AsyncResult.Handler. download, upload and uploadDatabaseFile run through
 * asyncTransfer. Everything else runs through asyncAction or asyncFunction, with
 * RequestOptions.none unless options are passed in.
 */
public class OfflineDataService extends DataService {
  /**
   * The provider goes to the base class, and getSyncProvider later recovers it by casting. This
   * parameter type is what keeps that cast valid.
   */
  public OfflineDataService(DataSyncProvider provider) {
    super(provider);
  }

  public void cancelDownload() {
    getSyncProvider().cancelDownload();
  }

  /// <summary>Cancels the currently active download.</summary>
  public void cancelDownloadAsync(
      Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    // The trailing true matches what asyncTransfer passes for uploads and downloads.
    asyncAction(new Action0() {
      public void call() {
        cancelDownload();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none, true);
  }

  /// <summary>Cancels the currently active download.</summary>
  public void cancelDownloadAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        cancelDownload();
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Passes a null list to the provider, which decides what a null list covers.
   */
  public void cancelPendingRequests() {
    cancelPendingRequests(null);
  }

  /// <summary>Cancels all queued and failed requests.</summary>
  public void cancelPendingRequestsAsync(Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        cancelPendingRequests();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Cancels all queued and failed requests.</summary>
  public void cancelPendingRequestsAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        cancelPendingRequests();
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * The list reaches the provider unchanged, null included.
   */
  public void cancelPendingRequests(PendingRequestList requests) {
    getSyncProvider().cancelPendingRequests(requests);
  }

  /// <summary>Cancels a list of queued and failed requests.</summary>
  public void cancelPendingRequestsAsync(final PendingRequestList requests, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        cancelPendingRequests(requests);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Cancels a list of queued and failed requests.</summary>
  public void cancelPendingRequestsAsync(final PendingRequestList requests, final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        cancelPendingRequests(requests);
      }
    }, RequestOptions.none, resultHandler);
  }

  public void cancelUpload() {
    getSyncProvider().cancelUpload();
  }

  /// <summary>Cancels the currently active upload.</summary>
  public void cancelUploadAsync(Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    // The trailing true matches what asyncTransfer passes for uploads and downloads.
    asyncAction(new Action0() {
      public void call() {
        cancelUpload();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none, true);
  }

  /// <summary>Cancels the currently active upload.</summary>
  public void cancelUploadAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        cancelUpload();
      }
    }, RequestOptions.none, resultHandler);
  }

  public void clear() {
    getSyncProvider().clear();
  }

  /// <summary>Clears the local store of the sync provider.</summary>
  public void clearAsync(Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        clear();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Clears the local store of the sync provider.</summary>
  public void clearAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        clear();
      }
    }, RequestOptions.none, resultHandler);
  }

  public void close() {
    getSyncProvider().close();
  }

  /// <summary>Closes the sync provider.</summary>
  public void closeAsync(Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        close();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Closes the sync provider.</summary>
  public void closeAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        close();
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * streams defaults to false.
   */
  public void createDownloadQuery(String name, DataQuery query) {
    createDownloadQuery(name, query, false);
  }

  /// <summary>Creates download query to be used with <c>download</c>.</summary>
  public void createDownloadQueryAsync(final String name, final DataQuery query, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        createDownloadQuery(name, query);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Creates download query to be used with <c>download</c>.</summary>
  public void createDownloadQueryAsync(final String name, final DataQuery query, final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        createDownloadQuery(name, query);
      }
    }, RequestOptions.none, resultHandler);
  }

  public void createDownloadQuery(String name, DataQuery query, boolean streams) {
    getSyncProvider().createDownloadQuery(name, query, streams);
  }

  /// <summary>Creates download query to be used with <c>download</c>.</summary>
  public void createDownloadQueryAsync(final String name, final DataQuery query, final boolean streams, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        createDownloadQuery(name, query, streams);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Creates download query to be used with <c>download</c>.</summary>
  public void createDownloadQueryAsync(final String name, final DataQuery query, final boolean streams, final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        createDownloadQuery(name, query, streams);
      }
    }, RequestOptions.none, resultHandler);
  }

  public void deleteDownloadQuery(String name) {
    getSyncProvider().deleteDownloadQuery(name);
  }

  /// <summary>Deletes download query.</summary>
  public void deleteDownloadQueryAsync(final String name, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        deleteDownloadQuery(name);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Deletes download query.</summary>
  public void deleteDownloadQueryAsync(final String name, final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        deleteDownloadQuery(name);
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Same as download(null, null). Both arguments are defaulted in the two-argument overload.
   */
  public void download() {
    download(null, null);
  }

  /// <summary>Downloads data with default groups and options.</summary>
  public void downloadAsync(Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncTransfer(new Action0() {
      public void call() {
        download();
      }
    }, _successHandler_, _failureHandler_, SyncOptions.none);
  }

  /// <summary>Downloads data with default groups and options.</summary>
  public void downloadAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        download();
      }
    }, SyncOptions.none, resultHandler);
  }

  /**
   * options is null here and becomes SyncOptions.none in the two-argument overload.
   */
  public void download(StringList groups) {
    download(groups, null);
  }

  /// <summary>Downloads data for the specified groups.</summary>
  public void downloadAsync(final StringList groups, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncTransfer(new Action0() {
      public void call() {
        download(groups);
      }
    }, _successHandler_, _failureHandler_, SyncOptions.none);
  }

  /// <summary>Downloads data for the specified groups.</summary>
  public void downloadAsync(final StringList groups, final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        download(groups);
      }
    }, SyncOptions.none, resultHandler);
  }

  public void download(StringList groups, SyncOptions options) {
    // Null groups become an empty list and null options become SyncOptions.none, so the provider
    // never receives null for either. Example: download() arrives here as download(null, null) and
    // reaches the provider as (empty list, none).
    StringList effectiveGroups = Default_empty_StringList.ifNull(groups);
    SyncOptions effectiveOptions = Default_none_SyncOptions.ifNull(options);

    getSyncProvider().download(effectiveGroups, effectiveOptions);
  }

  /// <summary>Downloads data for the specified groups.</summary>
  public void downloadAsync(final StringList groups, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_, final SyncOptions options) {
    // The same options object feeds both the transfer, where null is defaulted, and asyncTransfer,
    // where only its cancel token is used.
    asyncTransfer(new Action0() {
      public void call() {
        download(groups, options);
      }
    }, _successHandler_, _failureHandler_, options);
  }

  /// <summary>Downloads data for the specified groups.</summary>
  public void downloadAsync(final StringList groups, final SyncOptions options, final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        download(groups, options);
      }
    }, options, resultHandler);
  }

  /// <summary>
  /// Associate an <see cref="EntitySet"/> with a <see cref="DownloadGroup"/>.
  /// </summary>
  public void downloadInGroup(String group, EntitySet... entitySets) {
    // The varargs are copied into an EntitySetList sized to their count. With no arguments the
    // list is empty, and the group is still looked up but nothing is added to it.
    EntitySetList entitySets_long = new EntitySetList(entitySets.length);
    for (EntitySet currentEntitySets : entitySets) {
      entitySets_long.add(currentEntitySets);
    }

    // The group is fetched once, and every name below is added to the same DownloadGroup instance.
    final DownloadGroup offlineGroup = getDownloadGroup(group);
    final int entitySets_long_length = entitySets_long.length();
    for (int entitySets_long_i = 0; entitySets_long_i < entitySets_long_length; entitySets_long_i++) {
      final EntitySet entitySet = entitySets_long.get(entitySets_long_i);
      // The group records each entity set's local name, not the EntitySet object.
      offlineGroup.getEntities().add(entitySet.getLocalName());
    }
  }

  /// <summary>Returns the download group identified by <c>group</c>.</summary>
  public DownloadGroup getDownloadGroup(String group) {
    return getSyncProvider().getDownloadGroup(group);
  }

  /**
   * Passes null for from. The provider decides what a null entity set covers.
   */
  public DownloadQueryList getDownloadQueries() {
    return getDownloadQueries(null);
  }

  /// <summary>Get the list of <see cref="DownloadQuery"/> items.</summary>
  public void getDownloadQueriesAsync(Action1<DownloadQueryList> _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncFunction(new Function0<DownloadQueryList>() {
      public DownloadQueryList call() {
        return getDownloadQueries();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Get the list of <see cref="DownloadQuery"/> items.</summary>
  public void getDownloadQueriesAsync(final AsyncResult.Handler<DownloadQueryList> resultHandler) {
    asyncFunction(new Function0<DownloadQueryList>() {
      public DownloadQueryList call() {
        return getDownloadQueries();
      }
    }, RequestOptions.none, resultHandler);
  }

  public DownloadQueryList getDownloadQueries(EntitySet from) {
    return getSyncProvider().getDownloadQueries(from);
  }

  /// <summary>Get the list of <see cref="DownloadQuery"/> items for a given <paramref name="from"/>.</summary>
  public void getDownloadQueriesAsync(final EntitySet from, Action1<DownloadQueryList> _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncFunction(new Function0<DownloadQueryList>() {
      public DownloadQueryList call() {
        return getDownloadQueries(from);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Get the list of <see cref="DownloadQuery"/> items for a given <paramref name="from"/>.</summary>
  public void getDownloadQueriesAsync(final EntitySet from, final AsyncResult.Handler<DownloadQueryList> resultHandler) {
    asyncFunction(new Function0<DownloadQueryList>() {
      public DownloadQueryList call() {
        return getDownloadQueries(from);
      }
    }, RequestOptions.none, resultHandler);
  }

  public DownloadQuery getDownloadQuery(String name) {
    return getSyncProvider().getDownloadQuery(name);
  }

  /// <summary>Returns the download query identified by <c>name</c>.</summary>
  public void getDownloadQueryAsync(final String name, Action1<DownloadQuery> _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncFunction(new Function0<DownloadQuery>() {
      public DownloadQuery call() {
        return getDownloadQuery(name);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Returns the download query identified by <c>name</c>.</summary>
  public void getDownloadQueryAsync(final String name, final AsyncResult.Handler<DownloadQuery> resultHandler) {
    asyncFunction(new Function0<DownloadQuery>() {
      public DownloadQuery call() {
        return getDownloadQuery(name);
      }
    }, RequestOptions.none, resultHandler);
  }

  public SyncEventList getEventHistory(DataQuery query) {
    return getSyncProvider().getEventHistory(query);
  }

  /// <summary>Returns the sync event history matching <c>query</c>.</summary>
  public void getEventHistoryAsync(final DataQuery query, Action1<SyncEventList> _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncFunction(new Function0<SyncEventList>() {
      public SyncEventList call() {
        return getEventHistory(query);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Returns the sync event history matching <c>query</c>.</summary>
  public void getEventHistoryAsync(final DataQuery query, final AsyncResult.Handler<SyncEventList> resultHandler) {
    asyncFunction(new Function0<SyncEventList>() {
      public SyncEventList call() {
        return getEventHistory(query);
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Passes null for query, headers and options.
   */
  public PendingRequestList getFailedRequests() {
    return getFailedRequests(null, null, null);
  }

  /// <summary>Returns all failed requests known to the DataService.</summary>
  public void getFailedRequestsAsync(Action1<PendingRequestList> _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getFailedRequests();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Returns all failed requests known to the DataService.</summary>
  public void getFailedRequestsAsync(final AsyncResult.Handler<PendingRequestList> resultHandler) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getFailedRequests();
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Passes null for headers and options.
   */
  public PendingRequestList getFailedRequests(DataQuery query) {
    return getFailedRequests(query, null, null);
  }

  /// <summary>Returns all failed requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getFailedRequestsAsync(final DataQuery query, Action1<PendingRequestList> _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getFailedRequests(query);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Returns all failed requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getFailedRequestsAsync(final DataQuery query, final AsyncResult.Handler<PendingRequestList> resultHandler) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getFailedRequests(query);
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Passes null for options.
   */
  public PendingRequestList getFailedRequests(DataQuery query, HttpHeaders headers) {
    return getFailedRequests(query, headers, null);
  }

  /// <summary>Returns all failed requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getFailedRequestsAsync(final DataQuery query, Action1<PendingRequestList> _successHandler_, Action1<RuntimeException> _failureHandler_, final HttpHeaders headers) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getFailedRequests(query, headers);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Returns all failed requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getFailedRequestsAsync(final DataQuery query, final HttpHeaders headers, final AsyncResult.Handler<PendingRequestList> resultHandler) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getFailedRequests(query, headers);
      }
    }, RequestOptions.none, resultHandler);
  }

  public PendingRequestList getFailedRequests(DataQuery query, HttpHeaders headers, RequestOptions options) {
    // Query, headers and options are forwarded as given, null included. Unlike download and
    // upload, nothing is defaulted on this path.
    return getSyncProvider().getFailedRequests(query, headers, options);
  }

  /// <summary>Returns all failed requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getFailedRequestsAsync(final DataQuery query, Action1<PendingRequestList> _successHandler_, Action1<RuntimeException> _failureHandler_, final HttpHeaders headers, final RequestOptions options) {
    // The same options go to the provider call and to asyncFunction. This class does not replace a
    // null options with a default on either path.
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getFailedRequests(query, headers, options);
      }
    }, _successHandler_, _failureHandler_, options);
  }

  /// <summary>Returns all failed requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getFailedRequestsAsync(final DataQuery query, final HttpHeaders headers, final RequestOptions options, final AsyncResult.Handler<PendingRequestList> resultHandler) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getFailedRequests(query, headers, options);
      }
    }, options, resultHandler);
  }

  /**
   * Package-private accessor. No other method in this class reads the flag.
   */
  final boolean getOnlineMode() {
    return onlineMode_;
  }

  /// <summary>Returns the online OData provider of the sync provider.</summary>
  public OnlineODataProvider getOnlineProvider() {
    return getSyncProvider().getOnlineProvider();
  }

  final OnlineDataService getOnlineService() {
    // The field is not returned directly. It goes through CheckProperty.isDefined under the name
    // "onlineService", and stays null until setOnlineService, the only writer in this class, has
    // been called.
    return CheckProperty.isDefined(this, "onlineService", onlineService_);
  }

  public String getPreviousUser() {
    return getSyncProvider().getPreviousUser();
  }

  /**
   * Passes null for query, headers and options.
   */
  public PendingRequestList getQueuedRequests() {
    return getQueuedRequests(null, null, null);
  }

  /// <summary>Returns all queued requests known to the DataService.</summary>
  public void getQueuedRequestsAsync(Action1<PendingRequestList> _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getQueuedRequests();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Returns all queued requests known to the DataService.</summary>
  public void getQueuedRequestsAsync(final AsyncResult.Handler<PendingRequestList> resultHandler) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getQueuedRequests();
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Passes null for headers and options.
   */
  public PendingRequestList getQueuedRequests(DataQuery query) {
    return getQueuedRequests(query, null, null);
  }

  /// <summary>Returns all queued requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getQueuedRequestsAsync(final DataQuery query, Action1<PendingRequestList> _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getQueuedRequests(query);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Returns all queued requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getQueuedRequestsAsync(final DataQuery query, final AsyncResult.Handler<PendingRequestList> resultHandler) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getQueuedRequests(query);
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Passes null for options.
   */
  public PendingRequestList getQueuedRequests(DataQuery query, HttpHeaders headers) {
    return getQueuedRequests(query, headers, null);
  }

  /// <summary>Returns all queued requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getQueuedRequestsAsync(final DataQuery query, Action1<PendingRequestList> _successHandler_, Action1<RuntimeException> _failureHandler_, final HttpHeaders headers) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getQueuedRequests(query, headers);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Returns all queued requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getQueuedRequestsAsync(final DataQuery query, final HttpHeaders headers, final AsyncResult.Handler<PendingRequestList> resultHandler) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getQueuedRequests(query, headers);
      }
    }, RequestOptions.none, resultHandler);
  }

  public PendingRequestList getQueuedRequests(DataQuery query, HttpHeaders headers, RequestOptions options) {
    // Query, headers and options are forwarded as given, null included, with no defaulting.
    return getSyncProvider().getQueuedRequests(query, headers, options);
  }

  /// <summary>Returns all queued requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getQueuedRequestsAsync(final DataQuery query, Action1<PendingRequestList> _successHandler_, Action1<RuntimeException> _failureHandler_, final HttpHeaders headers, final RequestOptions options) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getQueuedRequests(query, headers, options);
      }
    }, _successHandler_, _failureHandler_, options);
  }

  /// <summary>Returns all queued requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public void getQueuedRequestsAsync(final DataQuery query, final HttpHeaders headers, final RequestOptions options, final AsyncResult.Handler<PendingRequestList> resultHandler) {
    asyncFunction(new Function0<PendingRequestList>() {
      public PendingRequestList call() {
        return getQueuedRequests(query, headers, options);
      }
    }, options, resultHandler);
  }

  /// <summary>Returns the service options of the online provider.</summary>
  public ServiceOptions getServiceOptions() {
    // Service options come from the online provider reached through the sync provider, not from
    // the sync provider itself.
    return getOnlineProvider().getServiceOptions();
  }

  public DataSyncProvider getSyncProvider() {
    // Every operation in this class gets the provider through this cast, on each call. It relies
    // on the constructor having passed a DataSyncProvider to the base class.
    return Any_as_data_DataSyncProvider.cast(getProvider());
  }

  /**
   * Passes null for query, headers and options.
   */
  public boolean hasFailedRequests() {
    return hasFailedRequests(null, null, null);
  }

  /// <summary>Checks for failed requests that meet the criteria of the specified <paramref name="query"/>.</summary>
  public boolean hasFailedRequests(DataQuery query) {
    return hasFailedRequests(query, null, null);
  }

  /// <summary>Checks for failed requests that meet the criteria of the specified <paramref name="query"/>.</summary>
  public boolean hasFailedRequests(DataQuery query, HttpHeaders headers) {
    return hasFailedRequests(query, headers, null);
  }

  /// <summary>Checks for failed requests that meet the criteria of the specified <paramref name="query"/>.</summary>
  public boolean hasFailedRequests(DataQuery query, HttpHeaders headers, RequestOptions options) {
    // Forwarded as given, null included. The provider alone decides what a null query, headers or
    // options means.
    return getSyncProvider().hasFailedRequests(query, headers, options);
  }

  /// <summary>Returns <c>true</c> if the service has initial data, otherwise <c>false</c>.</summary>
  public boolean hasInitialData() {
    return getSyncProvider().hasInitialData();
  }

  /// <summary>Returns <c>true</c> if a service has changes that need to be downloaded, otherwise <c>false</c>.</summary>
  public boolean hasPendingDownload() {
    return getSyncProvider().hasPendingDownload();
  }

  /// <summary>Returns <c>true</c> if a service has changes that need to be uploaded, otherwise <c>false</c>.</summary>
  public boolean hasPendingUpload() {
    return getSyncProvider().hasPendingUpload();
  }

  /**
   * Passes null for query, headers and options.
   */
  public boolean hasQueuedRequests() {
    return hasQueuedRequests(null, null, null);
  }

  /// <summary>Checks for queued requests that meet the criteria of the specified <paramref name="query"/>.</summary>
  public boolean hasQueuedRequests(DataQuery query) {
    return hasQueuedRequests(query, null, null);
  }

  /// <summary>Checks for queued requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public boolean hasQueuedRequests(DataQuery query, HttpHeaders headers) {
    return hasQueuedRequests(query, headers, null);
  }

  /// <summary>Checks for queued requests known to the DataService that meet the criteria of the specified <paramref name="query"/>.</summary>
  public boolean hasQueuedRequests(DataQuery query, HttpHeaders headers, RequestOptions options) {
    // Forwarded as given, null included. The provider alone decides what a null query, headers or
    // options means.
    return getSyncProvider().hasQueuedRequests(query, headers, options);
  }

  /// <summary>The last date and time when the data has been downloaded.</summary>
  public GlobalDateTime lastDownloadTime() {
    return getSyncProvider().lastDownloadTime();
  }

  /// <summary>The last date and time when the data has been uploaded.</summary>
  public GlobalDateTime lastUploadTime() {
    return getSyncProvider().lastUploadTime();
  }

  /// <summary>Opens the given <c>DataSyncProvider</c>.</summary>
  public void open() {
    getSyncProvider().open();
  }

  /// <summary>Asynchronously opens the given <c>DataSyncProvider</c>.</summary>
  public void openAsync(Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        open();
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Asynchronously opens the given <c>DataSyncProvider</c>.</summary>
  public void openAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        open();
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Only writer of onlineMode_ in this class. The value is stored as given, and no method here
   * acts on it.
   */
  final void setOnlineMode(boolean value) {
    onlineMode_ = value;
  }

  /**
   * Only writer of onlineService_ in this class. Until it runs, getOnlineService sees a null
   * field.
   */
  final void setOnlineService(OnlineDataService value) {
    onlineService_ = value;
  }

  public void undoPendingChanges(com.sap.xscript.data.EntityValueOrList entities) {
    // The provider always receives a list. An EntityValueList is passed through as is. Anything
    // else is cast to a single EntityValue and wrapped in a new one-element list.
    EntityValueList entityList =
      (entities instanceof EntityValueList)
        ? Any_as_data_EntityValueList.cast(entities)
        : new EntityValueList().addThis(Any_as_data_EntityValue.cast(entities));

    getSyncProvider().undoPendingChanges(entityList);
  }

  /// <summary>Undoes pending changes of the given <paramref name="entities"/>.</summary>
  public void undoPendingChangesAsync(final EntityValueOrList entities, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncAction(new Action0() {
      public void call() {
        undoPendingChanges(entities);
      }
    }, _successHandler_, _failureHandler_, RequestOptions.none);
  }

  /// <summary>Undoes pending changes of the given <paramref name="entities"/>.</summary>
  public void undoPendingChangesAsync(final EntityValueOrList entities, final AsyncResult.Handler<Void> resultHandler) {
    asyncAction(new Action0() {
      public void call() {
        undoPendingChanges(entities);
      }
    }, RequestOptions.none, resultHandler);
  }

  /**
   * Same as upload(null, null). Both arguments are defaulted in the two-argument overload.
   */
  public void upload() {
    upload(null, null);
  }

  /// <summary>Uploads pending changes known to the <c>DataSyncProvider</c>.</summary>
  public void uploadAsync(Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncTransfer(new Action0() {
      public void call() {
        upload();
      }
    }, _successHandler_, _failureHandler_, SyncOptions.none);
  }

  /// <summary>Uploads pending changes known to the <c>DataSyncProvider</c>.</summary>
  public void uploadAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        upload();
      }
    }, SyncOptions.none, resultHandler);
  }

  /**
   * options is null here and becomes SyncOptions.none in the two-argument overload.
   */
  public void upload(StringList groups) {
    upload(groups, null);
  }

  /// <summary>Uploads pending changes known to the <c>DataSyncProvider</c> for the specified groups.</summary>
  public void uploadAsync(final StringList groups, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncTransfer(new Action0() {
      public void call() {
        upload(groups);
      }
    }, _successHandler_, _failureHandler_, SyncOptions.none);
  }

  /// <summary>Uploads pending changes known to the <c>DataSyncProvider</c> for the specified groups.</summary>
  public void uploadAsync(final StringList groups, final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        upload(groups);
      }
    }, SyncOptions.none, resultHandler);
  }

  public void upload(StringList groups, SyncOptions options) {
    // Same defaulting as download. Null groups become an empty list and null options become
    // SyncOptions.none before the provider is called.
    StringList effectiveGroups = Default_empty_StringList.ifNull(groups);
    SyncOptions effectiveOptions = Default_none_SyncOptions.ifNull(options);

    getSyncProvider().upload(effectiveGroups, effectiveOptions);
  }

  /// <summary>Uploads pending changes known to the <c>DataSyncProvider</c> for the specified groups.</summary>
  public void uploadAsync(final StringList groups, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_, final SyncOptions options) {
    // As with download, options drive both the upload itself and the cancel token of the async
    // request.
    asyncTransfer(new Action0() {
      public void call() {
        upload(groups, options);
      }
    }, _successHandler_, _failureHandler_, options);
  }

  /// <summary>Uploads pending changes known to the <c>DataSyncProvider</c> for the specified groups.</summary>
  public void uploadAsync(final StringList groups, final SyncOptions options, final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        upload(groups, options);
      }
    }, options, resultHandler);
  }

  /**
   * All three arguments are null. Only options gets a default further down; the key and note stay
   * null.
   */
  public void uploadDatabaseFile() {
    uploadDatabaseFile(null, null, null);
  }

  /// <summary>Uploads the local database file.</summary>
  public void uploadDatabaseFileAsync(Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncTransfer(new Action0() {
      public void call() {
        uploadDatabaseFile();
      }
    }, _successHandler_, _failureHandler_, SyncOptions.none);
  }

  /// <summary>Uploads the local database file.</summary>
  public void uploadDatabaseFileAsync(final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        uploadDatabaseFile();
      }
    }, SyncOptions.none, resultHandler);
  }

  /**
   * note and options are null. Only options gets a default in the three-argument overload.
   */
  public void uploadDatabaseFile(String encryptionKey) {
    uploadDatabaseFile(encryptionKey, null, null);
  }

  /// <summary>Uploads the local database file.</summary>
  public void uploadDatabaseFileAsync(final String encryptionKey, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncTransfer(new Action0() {
      public void call() {
        uploadDatabaseFile(encryptionKey);
      }
    }, _successHandler_, _failureHandler_, SyncOptions.none);
  }

  /// <summary>Uploads the local database file.</summary>
  public void uploadDatabaseFileAsync(final String encryptionKey, final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        uploadDatabaseFile(encryptionKey);
      }
    }, SyncOptions.none, resultHandler);
  }

  /**
   * options is null and becomes SyncOptions.none in the three-argument overload.
   */
  public void uploadDatabaseFile(String encryptionKey, String note) {
    uploadDatabaseFile(encryptionKey, note, null);
  }

  /// <summary>Uploads the local database file.</summary>
  public void uploadDatabaseFileAsync(final String encryptionKey, final String note, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_) {
    asyncTransfer(new Action0() {
      public void call() {
        uploadDatabaseFile(encryptionKey, note);
      }
    }, _successHandler_, _failureHandler_, SyncOptions.none);
  }

  /// <summary>Uploads the local database file.</summary>
  public void uploadDatabaseFileAsync(final String encryptionKey, final String note, final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        uploadDatabaseFile(encryptionKey, note);
      }
    }, SyncOptions.none, resultHandler);
  }

  public void uploadDatabaseFile(String encryptionKey, String note, SyncOptions options) {
    // Only options get a default here. encryptionKey and note reach the provider as given, null
    // included, and the shorter overloads pass null for them.
    SyncOptions effectiveOptions = Default_none_SyncOptions.ifNull(options);

    getSyncProvider().uploadDatabaseFile(encryptionKey, note, effectiveOptions);
  }

  /// <summary>Uploads the local database file.</summary>
  public void uploadDatabaseFileAsync(final String encryptionKey, final String note, Action0 _successHandler_, Action1<RuntimeException> _failureHandler_, final SyncOptions options) {
    // options drives both the database upload and the cancel token of the async request. A null
    // value is defaulted on both paths.
    asyncTransfer(new Action0() {
      public void call() {
        uploadDatabaseFile(encryptionKey, note, options);
      }
    }, _successHandler_, _failureHandler_, options);
  }

  /// <summary>Uploads the local database file.</summary>
  public void uploadDatabaseFileAsync(final String encryptionKey, final String note, final SyncOptions options, final AsyncResult.Handler<Void> resultHandler) {
    asyncTransfer(new Action0() {
      public void call() {
        uploadDatabaseFile(encryptionKey, note, options);
      }
    }, options, resultHandler);
  }

  /**
   * Handler-style entry point for downloads and uploads. Only the cancel token of options becomes
   * part of the request options. The groups and the options themselves reach the provider through
   * the action closure. A null options gives RequestOptions.none, just as download, upload and
   * uploadDatabaseFile turn a null options into SyncOptions.none, so both paths treat a missing
   * options the same way.
   */
  private void asyncTransfer(final Action0 action, SyncOptions options, final AsyncResult.Handler<Void> resultHandler) {
    RequestOptions requestOptions = (options == null)
      ? RequestOptions.none
      : new RequestOptions().cancelable(options.getCancelToken());

    // The trailing true is passed for every transfer, and also by the callback forms of
    // cancelDownloadAsync and cancelUploadAsync. The other request wrappers call asyncAction
    // without it.
    asyncAction(
      action,
      new Action0() {
        public void call() {
          // Void has no instances, so success carries a null value. resultHandler is first
          // dereferenced here or in the failure branch, so it must be non-null by the time the
          // action finishes, not just when the call is made.
          resultHandler.call(AsyncResult.<Void>success((Void)null));
        }
      },
      new Action1<RuntimeException>() {
        public void call(RuntimeException error) {
          // The RuntimeException from the action or its scheduling is handed on unchanged inside
          // AsyncResult.failure.
          resultHandler.call(AsyncResult.<Void>failure(error));
        }
      },
      requestOptions,
      true
    );
  }

  /**
   * Callback-style twin of the method above. It uses the same mapping from options to request
   * options and passes the handlers straight to asyncAction.
   */
  private void asyncTransfer(Action0 action, Action0 successHandler, Action1<RuntimeException> failureHandler, SyncOptions options) {
    RequestOptions requestOptions = (options == null)
      ? RequestOptions.none
      : new RequestOptions().cancelable(options.getCancelToken());

    asyncAction(action, successHandler, failureHandler, requestOptions, true);
  }

  /**
   * Starts false and changes only through setOnlineMode.
   */
  private boolean onlineMode_ = false;
  /**
   * Null until setOnlineService assigns it.
   */
  private OnlineDataService onlineService_;
}
