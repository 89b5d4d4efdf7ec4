package com.sap.xscript.data;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.CountdownLatch;
import com.sap.xscript.core.CurrentThread;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.json.JsonOrderedObject;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {
  private TasksInProgress downloadTasks = new TasksInProgress();
  private ObjectMap streamDownloadTimes = new ObjectMap();
  private ReentrantMutex _syncMutex = new ReentrantMutex();

  static class TaskInProgress {
    private CancelToken cancelToken_;
    private CountdownLatch finishLatch_ = new CountdownLatch(1, "TaskInProgress");
    public TaskInProgress(CancelToken token) {
      this.setCancelToken(token);
    }
    public final CancelToken getCancelToken() {
      return (CancelToken)CheckProperty.isDefined(this, "cancelToken", this.cancelToken_);
    }
    public final CountdownLatch getFinishLatch() {
      return this.finishLatch_;
    }
    public final void setCancelToken(CancelToken value) {
      this.cancelToken_ = value;
    }
    public final void setFinishLatch(CountdownLatch value) {
      this.finishLatch_ = value;
    }
  }

  /**
   * Outside a transaction the call re-runs itself inside one holding the request queue lock, so
   * queuing the request and creating the pending-stream row commit together or not at all.
   */
  @Override
  public void deleteStream(final EntityValue entity, final StreamLink link, final HttpHeaders headers, final RequestOptions options) {
    mustBeOpen();
    SQLDatabaseProvider offlineStore = getOfflineStore();
    if (!offlineStore.inTransaction()) {
      transactionWithRequestQueueLock(() -> deleteStream(entity, link, headers, options));
      return;
    }

    OnlineODataProvider onlineProvider = getOnlineProvider();
    OfflineRequestQueue requestQueue = getRequestQueue();
    EntitySet entitySet = entity.getEntitySet();
    long offlineKey = offlineKeyForStream(entity);
    HttpRequest captureRequest = new HttpRequest();
    RequestOptions captureOptions = options.copy().beforeSend(captureRequest);
    onlineProvider.deleteStream(entity, link, headers, captureOptions); // Capture the request
    // The queue gets the caller's original options; the copy with the beforeSend hook is used only
    // to capture the request.
    long requestID = requestQueue.add(captureRequest, options, "deleteStream", false, entity, null, requestQueue.makeDependencySet(entity)); // Add to queue
    EntityValue pendingStream = EntityValue.ofType(getPendingStreamType()).inSet(getPendingStreamSet());
    String entitySetName = entitySet.getLocalName();
    String entityKeyText = entityKeyAsText(entity);
    getPS_entitySetProperty().setString(pendingStream, entitySetName);
    getPS_entityKeyProperty().setString(pendingStream, entityKeyText);
    getPS_offlineKeyProperty().setLong(pendingStream, offlineKey);
    getPS_requestIDProperty().setLong(pendingStream, requestID);
    getPS_streamNameProperty().setString(pendingStream, link.getStreamProperty().getName());
    // The entity set is flagged before the pending-stream row is created.
    entitySet.threadSafeInitHasPendingStreams(true);
    offlineStore.createEntity(pendingStream);
  }

  /**
   * Removes locally stored entities that were loaded only by the deleted download query and that
   * no remaining query still covers.
   */
  private void deleteUnreferencedEntities(final DownloadQuery deletedQuery) {
    SQLDatabaseProvider offlineStore = getOfflineStore();
    // delete from offline db : select from offline db where entityset(<offlineKey>) AND not(where entityset(<planned non deleted offlineKey>))
    QueryFilter deletedFilter = deletedQuery.getQuery().getQueryFilter();
    EntitySet entitySet = deletedQuery.getQuery().getEntitySet();
    if (entitySet == null)
      throw DataServiceException.withMessage(CharBuffer.join2("Unknown entity set for deleteUnreferencedEntities: ", ObjectFunction.toString(deletedQuery)));

    entitySet = (EntitySet)NullableObject.getValue(entitySet);
    DownloadQueryList remainingQueries = downloadQueryList(entitySet);
    // When queries can overlap, filters can't tell which query owns a row, so the per-query
    // downloaded key sets are compared instead.
    if (entitySet.getDownloadQueriesCanOverlap()) {
      DataContext dataContext = new DataContext(getMetadata()).withExpected(entitySet);
      StringSet keysToDelete = downloadedKeys(deletedQuery);
      for (int remainingIndex = 0, remainingCount = remainingQueries.length(); remainingIndex < remainingCount; remainingIndex++) {
        DownloadQuery remainingQuery = remainingQueries.get(remainingIndex);
        StringSet keysToRetain = downloadedKeys(remainingQuery);
        // After this loop only keys that no remaining query downloaded are left. For example,
        // deleted {A,B,C} minus remaining {B} and {C,D} leaves {A}.
        Set_removeAll_StringSet.call(keysToDelete, keysToRetain);
      }

      StringList keyToDelete_list = keysToDelete.values();
      for (int keyToDelete_index = 0, keyToDelete_count = keyToDelete_list.length(); keyToDelete_index < keyToDelete_count; keyToDelete_index++) {
        String keyToDelete = keyToDelete_list.get(keyToDelete_index);
        // No separator is inserted, so the stored key text must already be in the form
        // parseCanonicalURL expects right after the set name.
        String entityURL = CharBuffer.join2(entitySet.getLocalName(), keyToDelete);
        EntityValue entityToDelete = (EntityValue)NullableObject.getValue(QueryParser.parseCanonicalURL(entityURL, dataContext));
        DataQuery queryToCleanup = new DataQuery().load(entityToDelete);
        queryToCleanup.setSystemFlags(2048);
        offlineStore.deleteByQuery(queryToCleanup);
      }

      // Runs only after the rows are gone, so keys still listed for this query are those of
      // surviving entities.
      unassociateKeys(deletedQuery);
    }
    else {
      FilterList remainingFilters = new FilterList();
      for (int remainingIndex = 0, remainingCount = remainingQueries.length(); remainingIndex < remainingCount; remainingIndex++) {
        DownloadQuery remainingQuery = remainingQueries.get(remainingIndex);
        QueryFilter filter = remainingQuery.getQuery().getQueryFilter();
        if (filter != null)
          remainingFilters.add(filter);
      }

      if (remainingFilters.length() > 0) {
        QueryFilter combinedFilter = combineFilters(remainingFilters);
        QueryFilter findUnrefenced = deletedFilter == null ? combinedFilter : ((QueryFilter)NullableObject.getValue(deletedFilter)).and(combinedFilter.not());
        DataQuery queryToCleanup = new DataQuery().from(entitySet).filter(findUnrefenced);
        queryToCleanup.setSystemFlags(2048);
        offlineStore.deleteByQuery(queryToCleanup);
      }
      else {
        DataQuery queryToCleanup = new DataQuery().from(entitySet);
        queryToCleanup.setSystemFlags(2048);
        offlineStore.deleteByQuery(queryToCleanup);
      }
    }
  }

  private String deltaOrInitialString(boolean hasInitialData) {
    return hasInitialData ? "delta" : "initial";
  }

  @Override
  public void download(final StringList groups, final SyncOptions options) {
    // On the main thread this is refused unless main-thread sync is allowed.
    if (CurrentThread.isMain() && !OfflineInternal.getAllowMainThreadSync())
      mainOnlyAsync("download");

    _syncMutex.lock();
    String timeEstimatesFile = StringDefault.ifNull(getTimeEstimatesFile(), metaFileName(".time-estimates"));
    if (getAutoSaveEstimates() && !getTimeEstimatesLoaded()) {
      loadTimeEstimates(timeEstimatesFile);
      setTimeEstimatesLoaded(true);
    }

    RuntimeException downloadError = null;
    JsonOrderedObject downloadEvent = new JsonOrderedObject();
    downloadEvent.setString("event", "download");
    String startedString = GlobalDateTime.now().toString();
    downloadEvent.setString("started", startedString);
    boolean hasInitialData = hasInitialData();
    BinarySemaphore progressExit = null;
    BinarySemaphore progressDone = new BinarySemaphore("downloadProgress");
    setProgressDone(progressDone);
    setLastProgress(null);
    // The progress semaphore is held for the whole download and released in the finally block.
    progressDone.acquire();
    boolean mustRefreshMetadata = false;
    try {
      setHeadersAndCookiesBC();
      mustBeOpen();
      registerIfRequired();
      String pendingFile = pendingDownloadFile();
      CancelToken cancelToken = Default_new_CancelToken.ifNull(options.getCancelToken());
      SyncOptions effectiveOptions = options.withDefaults(new SyncOptions().cancelable(cancelToken));
      ProgressListener progressListener = effectiveOptions.getProgressListener();
      if (progressListener == null)
        progressListener = getProgressListener();

      if (progressListener != null) {
        OfflineProgressThread progressThread = _new5(this, progressListener, progressDone);
        progressExit = progressThread.getAwaitExit();
        progressThread.start();
      }

      // Checked before the task is registered, so a token that is already cancelled never shows up
      // as an active task.
      if (cancelToken.isCancelled())
        throw new RequestCancelledException();

      TaskInProgress downloadTask = new TaskInProgress(cancelToken);
      downloadTasks.add(downloadTask, pendingFile);
      try {
        unsetHasPendingEntities();
        downloadChangedEntities(groups, effectiveOptions);
        // A cancel that arrives during the entity download stops the sync before any streams are
        // fetched.
        if (cancelToken.isCancelled())
          throw new RequestCancelledException();

        downloadRequiredStreams(effectiveOptions);
      }
      finally {
        // The task is always unregistered, even when the download fails or is cancelled.
        downloadTasks.remove(downloadTask, pendingFile);
      }

      GlobalDateTime now = GlobalDateTime.now();
      if (getAutoRefreshMetadata()) {
        GlobalDateTime metadataCacheTime = loadMetadataCacheTime();
        double fetchIntervalSeconds = DecimalFunction.toDouble(getAutoRefreshInterval().toDecimal());
        // the difference is in days
        double sinceLastFetchSeconds = 86400.0 * now.minus(metadataCacheTime);
        mustRefreshMetadata = sinceLastFetchSeconds > fetchIntervalSeconds;
        // The cache time is saved before the fetch, so a failed refresh is not retried until the
        // next interval has passed.
        if (mustRefreshMetadata)
          saveMetadataCacheTime();
      }

      saveTimeEstimates(timeEstimatesFile);
    }
    catch (RuntimeException error) {
      downloadError = error;
      throw error;
    }
    finally {
      streamDownloadTimes.clear();
      progressDone.release();
      if (progressExit != null) {
        // Waits for the progress thread to exit, then releases the semaphore again.
        progressExit.acquire();
        progressExit.release();
      }

      setLastProgress(null);
      _syncMutex.unlock();
      addEventToHistory(downloadEvent, lastDownloadFile(), downloadError);
      // The first-download history entry is written only for a successful download that started
      // without initial data.
      if (!hasInitialData && downloadError == null)
        addEventToHistory(downloadEvent, firstDownloadFile(), null, false);
    }

    // The refresh runs after the sync mutex is released and the download has been recorded. Its
    // errors still reach the caller.
    if (mustRefreshMetadata) {
      RuntimeException refreshError = null;
      JsonOrderedObject refreshEvent = new JsonOrderedObject();
      refreshEvent.setString("event", "refresh");
      refreshEvent.setString("started", GlobalDateTime.now().toString());
      try {
        RequestOptions fetchOptions = new RequestOptions(); // Avoid local metadata cache
        fetchOptions.setNoLocalCache(true);
        CsdlDocument metadata = fetchMetadata(HttpHeaders.empty, fetchOptions);
        if (metadata.getModifiedInCache()) {
          MetadataListener metadataListener = getMetadataListener();
          if (metadataListener != null) {
            try {
              metadataListener.onMetadataChange();
            }
            catch (RuntimeException listenerError) {
              DebugConsole.log("Metadata listener failed!", listenerError, true);
            }
          }

          setAutoRefreshEntitiesAfterRestart(true);
        }
      }
      catch (RuntimeException error) {
        refreshError = error;
        throw error;
      }
      finally {
        addEventToHistory(refreshEvent, lastRefreshFile(), refreshError);
      }
    }
  }
}
