package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.CountdownLatch;
import com.sap.xscript.core.CurrentThread;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.MutableDouble;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.json.JsonOrderedObject;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

    private TasksInProgress uploadTasks = new TasksInProgress();
    private ReentrantMutex _syncMutex = new ReentrantMutex();

    /**
      * Upload pending changes to the server.
     * 
     * @param groups - Request groups to upload.
     * @param options - Sync options.
      */
    @Override
    public void upload(StringList groups, SyncOptions options) {
      // Unless main-thread sync is allowed, a call made on the main thread goes through
      // mainOnlyAsync first.
      if(CurrentThread.isMain() && !OfflineInternal.getAllowMainThreadSync()) {
        mainOnlyAsync("upload");
      }

      // One upload at a time
      _syncMutex.lock();

      RuntimeException uploadError = null;
      JsonOrderedObject event = new JsonOrderedObject();
      event.setString("event","upload");
      event.setString("started",GlobalDateTime.now().toString());

      BinarySemaphore progressExit = null;
      // progressDone is acquired before the try and released only in the outer finally block, so
      // it stays held for the whole upload, on failure as well as on success. The progress thread
      // started below is handed this same semaphore.
      BinarySemaphore progressDone = new BinarySemaphore("uploadProgress");
      setProgressDone(progressDone);
      setLastProgress(null);
      progressDone.acquire(); // held until the upload finishes

      try {
        setHeadersAndCookiesBC();
        mustBeOpen();
        registerIfRequired();
        OfflineRequestQueue requestQueue = this.getRequestQueue();
        
        String uploadFile = pendingUploadFile();

        // A missing token is replaced by a new default one. A token that is already cancelled
        // stops the upload before any progress thread or task is set up, and the outer finally
        // block still releases the semaphore and the mutex.
        CancelToken cancelToken = Default_new_CancelToken.ifNull(options.getCancelToken());
        if(cancelToken.isCancelled()) {
          // To not start if already cancelled.
          throw new RequestCancelledException();
        }
        // Gives the options cancelToken as their default token. The task registered below holds
        // this same token.
        options = options.withDefaults(new SyncOptions().cancelable(cancelToken));
        
        ProgressListener progressListener = options.getProgressListener();
        if(progressListener==null) {
          progressListener = getProgressListener();
        }
        // The progress thread starts only when a listener comes from the options or from the
        // provider. Otherwise progressExit stays null and the finally block skips waiting for it.
        if(progressListener!=null){
          OfflineProgressThread th = new OfflineProgressThread();
          th.setProvider(this);
          th.setListener(progressListener);
          th.setSemaphore(progressDone);
          progressExit = th.getAwaitExit();
          th.start();
        }
        TaskInProgress task = new TaskInProgress(cancelToken);
        // Registering the task lets cancelAll cancel this upload through cancelToken. The first
        // listed task also writes the uploadFile marker.
        uploadTasks.add(task, uploadFile);
        // This finally block must always remove the task, because its finish latch counts down
        // only in TasksInProgress.remove, and cancelAll blocks on that latch. The pending request
        // maps are reset to empty on every exit as well.
        try {
          requestQueue.uploadAll(groups,options);
        } finally {
          requestQueue.setPendingRequestMap(PendingRequestMap.empty);
          requestQueue.setInverseDependsMap(ObjectMap.empty);
          uploadTasks.remove(task, uploadFile);
        }
      } catch (RuntimeException error) {
        // The error is kept only so that the history event can record it; it is rethrown
        // unchanged.
        uploadError = error;
        throw error;
      } finally {
        // progressDone is released before the wait on progressExit. Acquiring progressExit and
        // releasing it at once only blocks until the progress thread exits, and leaves that
        // semaphore free again.
        progressDone.release();
        if(progressExit!=null) { progressExit.acquire(); progressExit.release(); } // wait until off line progress thread is done
        setLastProgress(null);
        // The mutex is released before the history event is recorded, so addEventToHistory runs
        // outside the one-upload-at-a-time lock.
        _syncMutex.unlock();
        addEventToHistory(event, lastUploadFile(), uploadError);
      }
    }

    /**
      * Upload the local DB file. Not implemented by this provider; always throws.
     * 
     * @param encryptionKey - The encryption key.
     * @param note - The note to attach to the database file.
     * @param options - Other options.
      */
    @Override
    public void uploadDatabaseFile(String encryptionKey, String note, SyncOptions options) {
      Ignore.valueOf_nullableString(encryptionKey);
      Ignore.valueOf_nullableString(note);
      Ignore.valueOf_any(options);
      throw DataServiceException.withMessage("The uploadDatabaseFile function is not yet implemented by this provider.");
    }

    /**
       Queue a media stream upload and store the stream data locally as a pending stream.

       @param entity The media entity.
     * @param contents The stream data to upload.
     * @param headers Additional headers to send with the upload.
     * @param options The request options.
      **/
    @Override
    public void uploadMedia(EntityValue entity, StreamBase contents, HttpHeaders headers, RequestOptions options) {
      mustBeOpen();

      SQLDatabaseProvider offlineStore = getOfflineStore();
      // Outside a transaction, the whole call is rerun through transactionWithRequestQueueLock and
      // then returns. Only a call made inside a transaction queues the request and stores the
      // pending stream.
      if(!offlineStore.inTransaction()) {
        // @todo This will read the entire stream into memory!
        // We should figure out how to restructure this, such as temporarily storing the incoming stream to a file,
        // and then creating a file stream on it for each retry.
        this.transactionWithRequestQueueLock(()->this.uploadMedia(entity,contents,headers,options));
        return;
      }
      OnlineODataProvider onlineProvider = this.getOnlineProvider();
      OfflineRequestQueue requestQueue = this.getRequestQueue();

      EntitySet entitySet = entity.getEntitySet();
      long offlineKey = this.offlineKeyForStream(entity);

      // Read the original stream, which might be a stream source, into binary
      ByteStream byteStream = ByteStream.fromStream(contents);
      // The contents are read fully into memory because the bytes are used twice: once for the
      // online request and once for the local pending stream, each through its own ByteStream.
      byte[] binary = byteStream.readAndClose();

      HttpRequest httpRequest = new HttpRequest();

      // The online provider call fills httpRequest through beforeSend on this copy. The queued
      // request below gets the caller's original options instead.
      RequestOptions requestOptions = options.copy().beforeSend(httpRequest);

      // Let the OnlineProvider upload the stream and hook into the beforeSend operation
      ByteStream binaryStream = ByteStream.fromBinary(binary).withType(contents.getMediaType());
      onlineProvider.uploadMedia(entity, binaryStream, headers, requestOptions);

      // Add the intercepted request to the request queue
      long requestID = requestQueue.add(httpRequest,options,"uploadMedia", false,
        entity,null,requestQueue.makeDependencySet(entity));

      EntityValue ps = null;
      String entitySetName = entitySet.getLocalName();
      String entityKey = entityKeyAsText(entity);   

      // A row matching all five fields is reused and its stream data written again; otherwise a
      // new row is created.
      DataQuery psQuery = new DataQuery()
        .from(this.getPendingStreamSet())
        .filter(this.getPS_entitySetProperty().equal(entitySetName)
          .and(this.getPS_entityKeyProperty().equal(entityKey))
          .and(this.getPS_offlineKeyProperty().equal(offlineKey))
          .and(this.getPS_requestIDProperty().equal(requestID))
          .and(this.getPS_streamNameProperty().equal(entity.getMediaStream().getStreamProperty().getName())));
      ps = offlineStore.executeQuery(psQuery).getOptionalEntity();

      if(ps==null) {
        // Nothing was found, so create a pending stream for this request
        EntityValue newRow = EntityValue.ofType(this.getPendingStreamType()).inSet(this.getPendingStreamSet());
        this.getPS_entitySetProperty().setString(newRow,entitySetName);
        this.getPS_entityKeyProperty().setString(newRow,entityKey);
        this.getPS_offlineKeyProperty().setLong(newRow,offlineKey);
        this.getPS_requestIDProperty().setLong(newRow,requestID);
        this.getPS_streamNameProperty().setString(newRow,entity.getMediaStream().getStreamProperty().getName()); // Use the name of the stream property
        // The entity set is flagged as having pending streams before the row is created.
        entitySet.threadSafeInitHasPendingStreams(true);

        offlineStore.createEntity(newRow);

        ps = newRow;
      }

      // ps is non-null on both paths at this point.
      ps = (EntityValue) NullableObject.getValue(ps);
      StreamLink streamLink = ps.getStreamLink(this.getPS_streamDataProperty());
      offlineStore.uploadStream(ps,streamLink,ByteStream.fromBinary(binary).withType(contents.getMediaType()));
    }
    /**
       Queue a stream upload and store the stream data locally as a pending stream.
     * 
     * @param entity - The entity with the stream to upload.
     * @param streamLink - The stream link providing the stream to upload.
     * @param contents - The stream data to upload.
     * @param headers - Additional headers to send with the upload data.
     * @param options - The request options.
      */
    @Override
    public void uploadStream(EntityValue entity, StreamLink streamLink, StreamBase contents, HttpHeaders headers, RequestOptions options) {
      
      mustBeOpen();

      SQLDatabaseProvider offlineStore = getOfflineStore();
      // Outside a transaction, the whole call is rerun through transactionWithRequestQueueLock and
      // then returns. Only a call made inside a transaction queues the request and stores the
      // pending stream.
      if(!offlineStore.inTransaction()) {
        // @todo This will read the entire stream into memory!
        // We should figure out how to restructure this, such as temporarily storing the incoming stream to a file,
        // and then creating a file stream on it for each retry.
        transactionWithRequestQueueLock(()->this.uploadStream(entity,streamLink,contents,headers,options));
        return;
      }
      OnlineODataProvider onlineProvider = getOnlineProvider();
      OfflineRequestQueue requestQueue = getRequestQueue();

      EntitySet entitySet = entity.getEntitySet();
      long offlineKey = this.offlineKeyForStream(entity);

      // Read the original stream, which might be a stream source, into binary
      ByteStream byteStream = ByteStream.fromStream(contents);
      // The contents are read fully into memory because the bytes are used twice: once for the
      // online request and once for the local pending stream.
      byte[] binary = byteStream.readAndClose();

      HttpRequest httpRequest = new HttpRequest();

      // The online provider call fills httpRequest through beforeSend on this copy. The queued
      // request below gets the caller's original options.
      RequestOptions requestOptions = options.copy().beforeSend(httpRequest);

      // Let the OnlineProvider upload the stream and hook into the beforeSend operation
      ByteStream binaryStream = ByteStream.fromBinary(binary).withType(contents.getMediaType());
      onlineProvider.uploadStream(entity,streamLink,binaryStream,headers,requestOptions);

      // Add the intercepted request to the request queue
      long requestID = requestQueue.add(httpRequest,options,"uploadStream", false,
        entity,null,requestQueue.makeDependencySet(entity));

      EntityValue ps = null;
      String entitySetName = entitySet.getLocalName();
      String entityKey = entityKeyAsText(entity); 

      // The stream name comes from the streamLink argument. A row matching all five fields is
      // reused; otherwise a new row is created.
      DataQuery psQuery = new DataQuery()
        .from(this.getPendingStreamSet())
        .filter(this.getPS_entitySetProperty().equal(entitySetName)
          .and(this.getPS_entityKeyProperty().equal(entityKey))
          .and(this.getPS_offlineKeyProperty().equal(offlineKey))
          .and(this.getPS_requestIDProperty().equal(requestID))
          .and(this.getPS_streamNameProperty().equal(streamLink.getStreamProperty().getName())));
      ps = offlineStore.executeQuery(psQuery).getOptionalEntity();

      if(ps==null) {
        // Nothing was found, so create a pending stream for this request
        EntityValue newRow = EntityValue.ofType(this.getPendingStreamType()).inSet(this.getPendingStreamSet());
        this.getPS_entitySetProperty().setString(newRow,entitySetName);
        this.getPS_entityKeyProperty().setString(newRow,entityKey);
        this.getPS_offlineKeyProperty().setLong(newRow,offlineKey);
        this.getPS_requestIDProperty().setLong(newRow,requestID);
        this.getPS_streamNameProperty().setString(newRow,streamLink.getStreamProperty().getName());
        entitySet.threadSafeInitHasPendingStreams(true);

        offlineStore.createEntity(newRow);

        ps = newRow;
      }

      ps = (EntityValue) NullableObject.getValue(ps);
      // This is the pending stream row's own data link, distinct from the streamLink argument,
      // whose property name only labels the row.
      StreamLink psStreamLink = ps.getStreamLink(this.getPS_streamDataProperty());
      offlineStore.uploadStream(ps,psStreamLink,ByteStream.fromBinary(binary).withType(contents.getMediaType()));
    }

        private void withRequestQueueLock(Action0 runThis) {
            OfflineRequestQueue requestQueue = getRequestQueue();
            requestQueue.getMutex().lock();
            try { 
                runThis.call(); 
            } finally { 
                requestQueue.getMutex().unlock(); 
            }
        }

    // The following routines allocate an instance and set the given properties in order.
    private static QueryConverter _new1(String sourceType_, String targetType_) {
      QueryConverter r = new QueryConverter();
      r.setSourceType(sourceType_);
      r.setTargetType(targetType_);
      return r;
    }

    private static DownloadQuery _new2(DataQuery query_, boolean streams_, String name_) {
      DownloadQuery r = new DownloadQuery();
      r.setQuery(query_);
      r.setStreams(streams_);
      r.setName(name_);
      return r;
    }

    private static EntitySet.Index _new3(String name_, SortItemList items_) {
      EntitySet.Index r = new EntitySet.Index();
      r.setName(name_);
      r.setItems(items_);
      return r;
    }

    private static DownloadQuery _new4(boolean deleted_, String name_) {
      DownloadQuery r = new DownloadQuery();
      r.setDeleted(deleted_);
      r.setName(name_);
      return r;
    }

    private static OfflineProgressThread _new5(CloudSyncProvider provider_, ProgressListener listener_,
        BinarySemaphore semaphore_) {
      OfflineProgressThread r = new OfflineProgressThread();
      r.setProvider(provider_);
      r.setListener(listener_);
      r.setSemaphore(semaphore_);
      return r;
    }

    private static OperationProgress _new6(int completedSteps_, double internalEstimatedTime_, int totalSteps_,
        String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setInternalEstimatedTime(internalEstimatedTime_);
      r.setTotalSteps(totalSteps_);
      r.setPhaseName(phaseName_);
      return r;
    }

    private static DownloadQueryList _new7(CloudSyncProvider offlineProvider_) {
      DownloadQueryList r = new DownloadQueryList();
      r.setOfflineProvider(offlineProvider_);
      return r;
    }

    private static OperationProgress _new8(int completedSteps_, long totalCreates_,
        double internalEstimatedTime_, double internalCompletedTime_, int phaseNumber_, String lastCompleted_, int totalSteps_,
        long totalUpdates_, long totalDeletes_, double internalRemainingTime_, String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setTotalCreates(totalCreates_);
      r.setInternalEstimatedTime(internalEstimatedTime_);
      r.setInternalCompletedTime(internalCompletedTime_);
      r.setPhaseNumber(phaseNumber_);
      r.setLastCompleted(lastCompleted_);
      r.setTotalSteps(totalSteps_);
      r.setTotalUpdates(totalUpdates_);
      r.setTotalDeletes(totalDeletes_);
      r.setInternalRemainingTime(internalRemainingTime_);
      r.setPhaseName(phaseName_);
      return r;
    }

    private static EntityDownloadThread _new9(CloudSyncProvider offlineProvider_,
        DownloadQueryList downloadQueries_, RequestBatch requestBatch_, HttpCookies savedCookies_,
        MutableDouble responseTime_, BlockingQueue downloadQueue_, HttpHeaders savedHeaders_, DownloadMode downloadMode_) {
      EntityDownloadThread r = new EntityDownloadThread();
      r.setOfflineProvider(offlineProvider_);
      r.setDownloadQueries(downloadQueries_);
      r.setRequestBatch(requestBatch_);
      r.setSavedCookies(savedCookies_);
      r.setResponseTime(responseTime_);
      r.setDownloadQueue(downloadQueue_);
      r.setSavedHeaders(savedHeaders_);
      r.setDownloadMode(downloadMode_);
      return r;
    }

    private static OperationProgress _new10(String currentStep_, int completedSteps_, long totalCreates_,
        double internalEstimatedTime_, double internalCompletedTime_, int phaseNumber_, String lastCompleted_, int totalSteps_,
        long totalUpdates_, long totalDeletes_, double internalRemainingTime_, String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCurrentStep(currentStep_);
      r.setCompletedSteps(completedSteps_);
      r.setTotalCreates(totalCreates_);
      r.setInternalEstimatedTime(internalEstimatedTime_);
      r.setInternalCompletedTime(internalCompletedTime_);
      r.setPhaseNumber(phaseNumber_);
      r.setLastCompleted(lastCompleted_);
      r.setTotalSteps(totalSteps_);
      r.setTotalUpdates(totalUpdates_);
      r.setTotalDeletes(totalDeletes_);
      r.setInternalRemainingTime(internalRemainingTime_);
      r.setPhaseName(phaseName_);
      return r;
    }

    private static RequestBatch _new11(OnlineODataProvider onlineProvider_, boolean streamResponse_) {
      RequestBatch r = new RequestBatch();
      r.setOnlineProvider(onlineProvider_);
      r.setStreamResponse(streamResponse_);
      return r;
    }

    private static StreamWithCompletion _new12(double estimatedTime_, BlockingQueue completion_,
        int batchIndex_, EntityValue stream_, int batchPass_) {
      StreamWithCompletion r = new StreamWithCompletion();
      r.setEstimatedTime(estimatedTime_);
      r.setCompletion(completion_);
      r.setBatchIndex(batchIndex_);
      r.setStream(stream_);
      r.setBatchPass(batchPass_);
      return r;
    }

    private static OperationProgress _new13(int completedSteps_, int totalSteps_,
        double internalRemainingTime_, String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setTotalSteps(totalSteps_);
      r.setInternalRemainingTime(internalRemainingTime_);
      r.setPhaseName(phaseName_);
      return r;
    }

    private static OperationProgress _new14(int completedSteps_, int totalSteps_, String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setTotalSteps(totalSteps_);
      r.setPhaseName(phaseName_);
      return r;
    }

    private static OperationProgress _new15(int completedSteps_, int totalSteps_, boolean initialProgress_,
        String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setTotalSteps(totalSteps_);
      r.setInitialProgress(initialProgress_);
      r.setPhaseName(phaseName_);
      return r;
    }

    private static QueryConverter _new16(PropertyPathMap propertyMap_) {
      QueryConverter r = new QueryConverter();
      r.setPropertyMap(propertyMap_);
      return r;
    }

    private static DataQuery _new17(SortItemList sortItems_, QueryFilter queryFilter_) {
      DataQuery r = new DataQuery();
      r.setSortItems(sortItems_);
      r.setQueryFilter(queryFilter_);
      return r;
    }

    private static PendingRequestList _new18(CloudSyncProvider offlineProvider_) {
      PendingRequestList r = new PendingRequestList();
      r.setOfflineProvider(offlineProvider_);
      return r;
    }

    private static PendingRequest _new19(EntityValue dynamicRequest_, CloudSyncProvider offlineProvider_) {
      PendingRequest r = new PendingRequest();
      r.setDynamicRequest(dynamicRequest_);
      r.setOfflineProvider(offlineProvider_);
      return r;
    }

    private static DownloadQuery _new20(String deltaLink_, DataQuery query_, boolean streams_, String name_,
        boolean expand_, EntityValue entity_, int queryID_) {
      DownloadQuery r = new DownloadQuery();
      r.setDeltaLink(deltaLink_);
      r.setQuery(query_);
      r.setStreams(streams_);
      r.setName(name_);
      r.setExpand(expand_);
      r.setEntity(entity_);
      r.setQueryID(queryID_);
      return r;
    }

    /**
    A task in progress, with its cancel token and a latch that is counted down when it finishes.
    */
    static class TaskInProgress {
      private CancelToken cancelToken_;
      private CountdownLatch finishLatch_;

      /**
       * The latch starts at one, so a single countdown in TasksInProgress.remove releases every
       * waiter.
       */
      public TaskInProgress(CancelToken token) {
        this.finishLatch_ = new CountdownLatch(1, "TaskInProgress");
        this.setCancelToken(token);
      }

      public final CancelToken getCancelToken() {
        return (CancelToken) CheckProperty.isDefined(this, "cancelToken", this.cancelToken_);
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
     * Every access to the task list is synchronized on this instance.
     */
    static class TasksInProgress {
      private ObjectList tasks;

      public TasksInProgress() {
        this.tasks = new ObjectList();
      }

      public void add(TaskInProgress task) {
        this.add(task, null);
      }

      /**
       * The marker file is written only when the list goes from empty to one task. A task added
       * while another is listed writes nothing, even if the earlier task was added without a file.
       */
      public void add(TaskInProgress task, String pendingFile) {
        synchronized (this) {
          ObjectList tasks = this.tasks;
          tasks.add(task);
          if(pendingFile != null && tasks.length() == 1) {
            TextFileWriter.writeFile(pendingFile, CharBuffer.join2("Started ", ObjectFunction.toString(
              GlobalDateTime.now())));
          }
        }
      }

      /**
       * Cancels every listed task while holding the lock, then waits for each finish latch outside
       * it. The call blocks until each cancelled task has counted down, and returns true only if
       * at least one task was listed.
       */
      public boolean cancelAll() {
        ObjectList canceledTasks = this.cancelAllWithLock();
        int task_count = canceledTasks.length();
        for(int task_index = 0; task_index < task_count; task_index++) {
          Object item = canceledTasks.get(task_index);
          TaskInProgress task = Any_as_data_CloudSyncProvider_TaskInProgress.cast(item);
          Assert.isTrue(task.getFinishLatch().await(),
            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_cancelableTasks.xs:57:13");
        }
        return canceledTasks.length() > 0;
      }

      private ObjectList cancelAllWithLock() {
        synchronized (this) {
          ObjectList tasks = this.tasks;

          ObjectList result = new ObjectList(tasks.length());
          int task_count = tasks.length();
          for(int task_index = 0; task_index < task_count; task_index++) {
            Object item = tasks.get(task_index);
            TaskInProgress task = Any_as_data_CloudSyncProvider_TaskInProgress.cast(item);
            task.getCancelToken().cancel();
            result.add(task);
          }
          tasks.clear();

          return result;
        }
      }

      public void remove(TaskInProgress task) {
        this.remove(task, null);
      }

      /**
       * The assertion fails for a task that is not listed, so each added task is removed once.
       * Counting down its latch releases any cancelAll waiting on it. The marker file is deleted
       * only when the list becomes empty.
       */
      public void remove(TaskInProgress task, String pendingFile) {
        synchronized (this) {
          ObjectList tasks = this.tasks;
          int index = tasks.indexOf(task);
          Assert.isTrue(index >= 0,
            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_cancelableTasks.xs:42:9");
          tasks.removeAt(index);
          task.getFinishLatch().countdown();
          if(pendingFile != null && tasks.isEmpty()) {
            FileManager.deleteFile(pendingFile);
          }
        }
      }

    }

    static class DownloadOrder extends Comparer {
      public static final Comparer singleton= new DownloadOrder();

      /**
       * Compares two entity sets by their download order.
       * @param left - The first entity set.
       * @param right - The second entity set.
       * @return A negative value if left is downloaded before right, 0 if equal, a positive value otherwise.
       */
      @Override
      public int compare(Object left, Object right) {
        EntitySet c1 = Any_as_data_EntitySet.cast(left);
        EntitySet c2 = Any_as_data_EntitySet.cast(right);
        return c1.getDownloadOrder()-c2.getDownloadOrder();
      }

    }

    static class DownloadGroupList extends ListBase {
      public static final DownloadGroupList empty = new DownloadGroupList(Integer.MIN_VALUE);

      public DownloadGroupList() {
        this(4);
      }

      public DownloadGroupList(int capacity) {
        super(capacity);
      }

      public final void add(DownloadGroup item) {
        this.getUntypedList().add(item);
      }

      public final DownloadGroup get(int index) {
        return Any_as_data_DownloadGroup.cast(this.getUntypedList().get(index));
      }

      public final void set(int index, DownloadGroup item) {
        this.getUntypedList().set(index,item);
      }

    }

}
