package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.json.JsonOrderedObject;
import com.sap.xscript.json.JsonPretty;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {
  private EntitySet DK_downloadedKeySet_;
  private EntityType DK_entityType_;
  private Property DK_entityKeyProperty_;
  private Property DK_entitySetProperty_;
  private Property DK_queryIDProperty_;
  /**
   * Both maps start empty rather than null, so setPhasesAndOrders can iterate them before any
   * phase or group is defined.
   */
  private DownloadGroupMap downloadGroups = new DownloadGroupMap();
  private DownloadPhaseMap downloadPhases = new DownloadPhaseMap();
  private EntitySet downloadQuerySet_;
  private EntityType downloadQueryType_;
  private Property DQ_deltaLinkProperty_;
  private Property DQ_entityKeyProperty_;
  private Property DQ_entitySetProperty_;
  private Property DQ_hasExpandProperty_;
  private Property DQ_parentNameProperty_;
  private Property DQ_queryIDProperty_;
  private Property DQ_queryNameProperty_;
  private Property DQ_requestURLProperty_;
  private Property DQ_withStreamsProperty_;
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
  private EntitySet downloadStreamSet_;
  private EntityType downloadStreamType_;
  private EntitySet offlineStreamSet_;
  private EntityType offlineStreamType_;
  private EntitySet pendingStreamSet_;
  private EntityType pendingStreamType_;
  private EntitySet requiredStreamSet_;
  private Property DS_entityKeyProperty_;
  private Property DS_entitySetProperty_;
  private Property DS_queryNameProperty_;
  private Property DS_streamNameProperty_;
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
  /**
   * Settings like this one are written by plain setters without a lock. volatile is what makes a
   * new value visible to threads that read it later.
   */
  private volatile boolean autoSaveEstimates_ = true;
  /**
   * Static, so one flag is shared by every provider in the process. volatile makes a change from
   * one thread visible to the others.
   */
  private static volatile boolean ENABLED_ = true;
  /**
   * Holds one provider per thread. setCurrent only affects the calling thread.
   */
  private static com.sap.xscript.core.ThreadLocal current_ = new com.sap.xscript.core.ThreadLocal();
  private boolean _hasMergeAction = false;
  private boolean _opened = false;
  private boolean noDownloadableEntitySetsHaveStreams_ = true;
  private Logger logger_;
  private volatile OfflineRequestQueue requestQueue_;
  private boolean refreshCanDoAnything_ = false;
  private boolean onlineSetup_ = false;
  private volatile String currentUser_;
  private volatile boolean forceUploadOnUserSwitch_ = false;
  private volatile boolean forceDownloadOnUserSwitch_ = false;
  private volatile boolean autoRegisterClient_ = true;
  private volatile String clientMetadataFile_ = null;
  private volatile boolean batchEntityDownloads_ = true;
  private volatile boolean batchStreamDownloads_ = true;
  private volatile boolean batchEntityUploads_ = true;
  private volatile boolean batchStreamUploads_ = true;
  private volatile boolean combineLocalDeletes_ = true;
  private volatile boolean combineLocalUpdates_ = true;
  private volatile boolean downloadInBackground_ = false;
  /**
   * Defaults: a queue capacity of 100 and 10 entity download threads, unless the matching setters
   * override them.
   */
  private volatile int downloadQueueCapacity_ = 100;
  private volatile int entityDownloadThreads_ = 10;
  private volatile boolean persistDownloadedEntities_ = true;
  private volatile boolean persistDownloadedStreams_ = true;
  private volatile boolean preferCompactResponses_ = true;
  private volatile boolean emulateBindOperations_ = false;
  private volatile boolean emulateLinkOperations_ = false;
  private volatile boolean enableStatementBatching_ = false;
  private volatile MetadataListener metadataListener_;
  private volatile ProgressListener progressListener_;

  static class DownloadPhaseList extends ListBase {
    /**
     * Shared instance, so it must not be mutated by callers.
     */
    public static final DownloadPhaseList empty = new DownloadPhaseList(Integer.MIN_VALUE);

    public DownloadPhaseList() {
      // Default capacity is 4.
      this(4);
    }

    public DownloadPhaseList(int capacity) {
      super(capacity);
    }

    public final void add(DownloadPhase item) {
      getUntypedList().add(item);
    }

    public final DownloadPhase get(int index) {
      return Any_as_data_DownloadPhase.cast(getUntypedList().get(index));
    }

    public final void set(int index, DownloadPhase item) {
      getUntypedList().set(index, item);
    }
  }

  public final void setAutoRegisterClient(boolean value) { autoRegisterClient_ = value; }
  public final void setAutoSaveEstimates(boolean value) { autoSaveEstimates_ = value; }
  public final void setBatchEntityDownloads(boolean value) { batchEntityDownloads_ = value; }
  public final void setBatchEntityUploads(boolean value) { batchEntityUploads_ = value; }
  public final void setBatchStreamDownloads(boolean value) { batchStreamDownloads_ = value; }
  public final void setBatchStreamUploads(boolean value) { batchStreamUploads_ = value; }
  public final void setClientMetadataFile(String value) { clientMetadataFile_ = value; }
  public final void setCombineLocalDeletes(boolean value) { combineLocalDeletes_ = value; }
  public final void setCombineLocalUpdates(boolean value) { combineLocalUpdates_ = value; }

  /**
   * Replaces the calling thread's current provider. Other threads keep their own.
   */
  static void setCurrent(CloudSyncProvider value) {
    current_.set(value);
  }

  public final void setCurrentUser(String value) {
    currentUser_ = value;
  }

  private final void setDK_downloadedKeySet(EntitySet value) { DK_downloadedKeySet_ = value; }
  private final void setDK_entityKeyProperty(Property value) { DK_entityKeyProperty_ = value; }
  private final void setDK_entitySetProperty(Property value) { DK_entitySetProperty_ = value; }
  private final void setDK_entityType(EntityType value) { DK_entityType_ = value; }
  private final void setDK_queryIDProperty(Property value) { DK_queryIDProperty_ = value; }
  private final void setDQ_deltaLinkProperty(Property value) { DQ_deltaLinkProperty_ = value; }
  private final void setDQ_entityKeyProperty(Property value) { DQ_entityKeyProperty_ = value; }
  private final void setDQ_entitySetProperty(Property value) { DQ_entitySetProperty_ = value; }
  private final void setDQ_hasExpandProperty(Property value) { DQ_hasExpandProperty_ = value; }
  private final void setDQ_parentNameProperty(Property value) { DQ_parentNameProperty_ = value; }
  private final void setDQ_queryIDProperty(Property value) { DQ_queryIDProperty_ = value; }
  private final void setDQ_queryNameProperty(Property value) { DQ_queryNameProperty_ = value; }
  private final void setDQ_requestURLProperty(Property value) { DQ_requestURLProperty_ = value; }
  private final void setDQ_withStreamsProperty(Property value) { DQ_withStreamsProperty_ = value; }
  final void setDS_entityKeyProperty(Property value) { DS_entityKeyProperty_ = value; }
  final void setDS_entitySetProperty(Property value) { DS_entitySetProperty_ = value; }
  final void setDS_queryNameProperty(Property value) { DS_queryNameProperty_ = value; }
  final void setDS_streamNameProperty(Property value) { DS_streamNameProperty_ = value; }

  public final void setDownloadInBackground(boolean value) { downloadInBackground_ = value; }

  public void setDownloadMode(int phase, DownloadMode mode) {
    // Changes the mode on the phase object that getDownloadPhase returns for this number. Nothing
    // else is stored here.
    getDownloadPhase(phase).setMode(mode);
  }

  private final void setDownloadQuerySet(EntitySet value) { downloadQuerySet_ = value; }
  private final void setDownloadQueryType(EntityType value) { downloadQueryType_ = value; }
  public final void setDownloadQueueCapacity(int value) { downloadQueueCapacity_ = value; }
  final void setDownloadStreamSet(EntitySet value) { downloadStreamSet_ = value; }
  final void setDownloadStreamType(EntityType value) { downloadStreamType_ = value; }

  static void setENABLED(boolean value) {
    ENABLED_ = value;
  }

  public final void setEmulateBindOperations(boolean value) { emulateBindOperations_ = value; }
  public final void setEmulateLinkOperations(boolean value) { emulateLinkOperations_ = value; }
  public final void setEnableStatementBatching(boolean value) { enableStatementBatching_ = value; }

  public void setEncryptionKey(String value) {
    // The _opened check and the key hand-off share the instance lock. Once _opened is true,
    // setting the key always fails with UsageException and the store is not touched.
    synchronized (this) {
      if (_opened) {
        throw UsageException.withMessage("CloudSyncProvider.encryptionKey must be set before open() is called.");
      }
      getOfflineStore().setEncryptionKey(value);
    }
  }

  public final void setEntityDownloadThreads(int value) { entityDownloadThreads_ = value; }
  public final void setForceDownloadOnUserSwitch(boolean value) { forceDownloadOnUserSwitch_ = value; }
  public final void setForceUploadOnUserSwitch(boolean value) { forceUploadOnUserSwitch_ = value; }

  private void setHeadersAndCookiesBC() {}

  private final void setKS_entitySet(EntitySet value) { KS_entitySet_ = value; }
  private final void setKS_entityType(EntityType value) { KS_entityType_ = value; }
  private final void setKS_nameProperty(Property value) { KS_nameProperty_ = value; }
  private final void setKS_nextKeyProperty(Property value) { KS_nextKeyProperty_ = value; }
  final void setLastProgress(OperationProgress value) { lastProgress_ = value; }
  final void setLogger(Logger value) { logger_ = value; }

  void setMergeAction(Action0 action) {
    // The flag is set even when action is null, so _hasMergeAction only records that this method
    // was called. It never becomes false again in the shown code.
    _hasMergeAction = true;
    set_mergeAction(action);
  }

  @Override
  public void setMetadata(CsdlDocument value) {
    // The offline store is updated before the online provider. If the offline call throws, the
    // online provider keeps its old metadata.
    SQLDatabaseProvider offlineStore = getOfflineStore();
    OnlineODataProvider onlineProvider = getOnlineProvider();
    offlineStore.setMetadata(value);
    onlineProvider.setMetadata(value);
  }

  public final void setMetadataListener(MetadataListener value) { metadataListener_ = value; }

  private final void setNoDownloadableEntitySetsHaveStreams(boolean value) {
    // Unlike most setters here, this write takes the instance lock, the same lock setEncryptionKey
    // uses.
    synchronized (this) {
      noDownloadableEntitySetsHaveStreams_ = value;
    }
  }

  final void setOL_isDeletedProperty(Property value) { OL_isDeletedProperty_ = value; }
  final void setOL_linkPropertyProperty(Property value) { OL_linkPropertyProperty_ = value; }
  final void setOL_requestIDProperty(Property value) { OL_requestIDProperty_ = value; }
  final void setOL_sourceEntityProperty(Property value) { OL_sourceEntityProperty_ = value; }
  final void setOL_targetEntityProperty(Property value) { OL_targetEntityProperty_ = value; }
  final void setOS_entityKeyProperty(Property value) { OS_entityKeyProperty_ = value; }
  final void setOS_entitySetProperty(Property value) { OS_entitySetProperty_ = value; }
  final void setOS_errorMessageProperty(Property value) { OS_errorMessageProperty_ = value; }
  final void setOS_errorStatusProperty(Property value) { OS_errorStatusProperty_ = value; }
  final void setOS_streamDataProperty(Property value) { OS_streamDataProperty_ = value; }
  final void setOS_streamNameProperty(Property value) { OS_streamNameProperty_ = value; }
  final void setOfflineLinkSet(EntitySet value) { offlineLinkSet_ = value; }
  final void setOfflineLinkType(EntityType value) { offlineLinkType_ = value; }
  final void setOfflineParameters(Object value) { offlineParameters_ = value; }
  final void setOfflineStreamSet(EntitySet value) { offlineStreamSet_ = value; }
  final void setOfflineStreamType(EntityType value) { offlineStreamType_ = value; }

  @Override
  public final void setOnlineSetup(boolean value) {
    onlineSetup_ = value;
  }

  final void setPS_entityKeyProperty(Property value) { PS_entityKeyProperty_ = value; }
  final void setPS_entitySetProperty(Property value) { PS_entitySetProperty_ = value; }
  final void setPS_offlineKeyProperty(Property value) { PS_offlineKeyProperty_ = value; }
  final void setPS_requestIDProperty(Property value) { PS_requestIDProperty_ = value; }
  final void setPS_streamDataProperty(Property value) { PS_streamDataProperty_ = value; }
  final void setPS_streamNameProperty(Property value) { PS_streamNameProperty_ = value; }
  final void setPendingStreamSet(EntitySet value) { pendingStreamSet_ = value; }
  final void setPendingStreamType(EntityType value) { pendingStreamType_ = value; }
  public final void setPersistDownloadedEntities(boolean value) { persistDownloadedEntities_ = value; }

  public final void setPersistDownloadedStreams(boolean value) {
    persistDownloadedStreams_ = value;
  }

  /**
   * Set phases and order for entity sets based on the group download definitions.
   */
  private void setPhasesAndOrders(EntitySetList downloadableSets) {
    EntitySetMap entitySetsByLocalName = List_convert_toMap_EntitySetList_EntitySetMap.call(downloadableSets,
        es -> es.getLocalName(), es -> es);
    StringSet setsWithAssignedPhase = new StringSet();
    StringSet setsWithAssignedOrder = new StringSet();
    DownloadPhaseList downloadPhase_list = downloadPhases.values();
    int downloadPhase_count = downloadPhase_list.length();
    // Phases are visited in the order downloadPhases.values() returns them. An entity set named by
    // several phases takes the phase visited first. If there are no phases, no entity set gets a
    // phase or an order here.
    for (int downloadPhase_index = 0; downloadPhase_index < downloadPhase_count; downloadPhase_index++) {
      DownloadPhase downloadPhase = downloadPhase_list.get(downloadPhase_index);
      int phaseNumber = downloadPhase.getNumber();
      StringSet phaseGroups = new StringSet();
      phaseGroups.addAll(downloadPhase.getEntities());
      phaseGroups.addAll(downloadPhase.getGroups());
      // One set holds both entity-set names and group names. After expansion, the membership test
      // below treats every name in it alike, so an entity set is picked up whether it is named
      // directly or through a group.
      phaseGroups = expandedGroupSet(phaseGroups);
      // An entity set belongs to the first phase that names it.
      StringSet entitySetsInThisPhase = new StringSet();
      int entitySet_count = downloadableSets.length();
      for (int entitySet_index = 0; entitySet_index < entitySet_count; entitySet_index++) {
        EntitySet entitySet = downloadableSets.get(entitySet_index);
        String entitySetName = entitySet.getLocalName();
        // Downloadable sets that no phase names are skipped and keep whatever phase they already
        // had.
        if (phaseGroups.has(entitySetName) && !setsWithAssignedPhase.has(entitySetName)) {
          entitySet.setDownloadPhase(phaseNumber);
          entitySetsInThisPhase.add(entitySetName);
          setsWithAssignedPhase.add(entitySetName);
        }
      }
      // Entity sets named directly by the phase are ordered first, then those from its groups.
      int order = 1;
      StringList phaseEntityName_list = downloadPhase.getEntities().values();
      int phaseEntityName_count = phaseEntityName_list.length();
      for (int phaseEntityName_index = 0; phaseEntityName_index < phaseEntityName_count; phaseEntityName_index++) {
        String phaseEntityName = phaseEntityName_list.get(phaseEntityName_index);
        // A name this phase lists but an earlier phase already claimed is not ordered here. It
        // keeps the order from its own phase.
        if (entitySetsInThisPhase.has(phaseEntityName) && !setsWithAssignedOrder.has(phaseEntityName)) {
          EntitySet phaseEntitySet = entitySetsByLocalName.get(phaseEntityName);
          if (phaseEntitySet != null) {
            phaseEntitySet.setDownloadOrder(order++);
            setsWithAssignedOrder.add(phaseEntityName);
          }
        }
      }
      StringList phaseGroup_list = phaseGroups.values();
      int phaseGroup_count = phaseGroup_list.length();
      for (int phaseGroup_index = 0; phaseGroup_index < phaseGroup_count; phaseGroup_index++) {
        String phaseGroup = phaseGroup_list.get(phaseGroup_index);
        // Only names that have an entry in downloadGroups are walked. Entity-set names in
        // phaseGroups return null here and were already ordered by the loop above.
        DownloadGroup downloadGroup = downloadGroups.get(phaseGroup);
        if (downloadGroup != null) {
          StringList groupEntityName_list = downloadGroup.getEntities().values();
          int groupEntityName_count = groupEntityName_list.length();
          for (int groupEntityName_index = 0; groupEntityName_index < groupEntityName_count; groupEntityName_index++) {
            String groupEntityName = groupEntityName_list.get(groupEntityName_index);
            // Group members that are not downloadable, or that belong to another phase, get no
            // order in this phase. A set listed in two groups of the same phase is ordered once,
            // at its first occurrence.
            if (entitySetsInThisPhase.has(groupEntityName)
                && !setsWithAssignedOrder.has(groupEntityName)) {
              EntitySet groupEntitySet = entitySetsByLocalName.get(groupEntityName);
              if (groupEntitySet != null) {
                groupEntitySet.setDownloadOrder(order++);
                setsWithAssignedOrder.add(groupEntityName);
              }
            }
          }
        }
      }
    }
  }

  public final void setPreferCompactResponses(boolean value) { preferCompactResponses_ = value; }

  public void setPrettyTracing(boolean value) {
    getOnlineProvider().setPrettyTracing(value);
  }

  private void setPreviousUser(String user) {
    // The file receives a pretty-printed JSON object with "user" and "time" (GlobalDateTime.now()
    // as text), followed by a newline.
    String file = previousUserFile();
    JsonOrderedObject userObject = new JsonOrderedObject();
    userObject.setString("user", user);
    userObject.setString("time", GlobalDateTime.now().toString());
    TextFileWriter.writeFile(file, CharBuffer.join2(JsonPretty.print(userObject), "\n"));
  }

  final void setProgressDone(BinarySemaphore value) { progressDone_ = value; }
  public final void setProgressListener(ProgressListener value) { progressListener_ = value; }
  final void setRS_entityKeyProperty(Property value) { RS_entityKeyProperty_ = value; }
  final void setRS_entitySetProperty(Property value) { RS_entitySetProperty_ = value; }
  final void setRS_streamNameProperty(Property value) { RS_streamNameProperty_ = value; }
  final void setRefreshCanDoAnything(boolean value) { refreshCanDoAnything_ = value; }
  final void setRequestQueue(OfflineRequestQueue value) { requestQueue_ = value; }
  final void setRequiredStreamSet(EntitySet value) { requiredStreamSet_ = value; }
  final void setRequiredStreamType(EntityType value) { requiredStreamType_ = value; }

  public final void setSendRepeatableRequests(boolean value) {
    sendRepeatableRequests_ = value;
  }

  private final void setStreamDownloadBatch(RequestBatch value) { streamDownloadBatch_ = value; }
  public final void setStreamDownloadThreads(int value) { streamDownloadThreads_ = value; }

  public final void setThrowUploadFailures(boolean value) {
    throwUploadFailures_ = value;
  }

  public final void setTimeEstimatesFile(String value) { timeEstimatesFile_ = value; }
  private final void setTimeEstimatesLoaded(boolean value) { timeEstimatesLoaded_ = value; }

  public void setTraceRequests(boolean value) {
    // Same order as setMetadata: a failure in the offline store leaves the online provider's
    // tracing unchanged.
    SQLDatabaseProvider offlineStore = getOfflineStore();
    OnlineODataProvider onlineProvider = getOnlineProvider();
    offlineStore.setTraceRequests(value);
    onlineProvider.setTraceRequests(value);
  }

  public final void setTraceUploadFailures(boolean value) {
    traceUploadFailures_ = value;
  }

  public void setTraceWithData(boolean value) {
    // Same order as setTraceRequests, for the with-data flag.
    SQLDatabaseProvider offlineStore = getOfflineStore();
    OnlineODataProvider onlineProvider = getOnlineProvider();
    offlineStore.setTraceWithData(value);
    onlineProvider.setTraceWithData(value);
  }

  public final void setUploadInBackground(boolean value) { uploadInBackground_ = value; }
  public final void setUploadIterationSize(int value) { uploadIterationSize_ = value; }
  public final void setUploadWorkerThreads(int value) { uploadWorkerThreads_ = value; }

  private final void set_fastOpened(boolean value) { _fastOpened_ = value; }
  private final void set_mergeAction(Action0 value) { _mergeAction_ = value; }
  private final void set_offlineStore(SQLDatabaseProvider value) { _offlineStore_ = value; }
  private final void set_onlineProvider(OnlineODataProvider value) { _onlineProvider_ = value; }
}
