package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.ErrorFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.InstanceLogger;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.LoggerFactory;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonString;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

/**
 * Tasks here are cancelled together by cancelDownload, and those in uploadTasks by cancelUpload.
 */
private TasksInProgress downloadTasks = new TasksInProgress();

private ObjectList mandatoryProgress = new ObjectList();
private ReentrantMutex mandatoryProgressMutex = new ReentrantMutex();


// ----------------------------------------------------------------
// Key metadata

private Property OS_entityKeyProperty_;
private Property OS_streamNameProperty_;
private Property OS_streamDataProperty_;
private Property OS_errorStatusProperty_;
private Property OS_errorMessageProperty_;

// ----

private Property PS_entitySetProperty_;
private Property PS_entityKeyProperty_;
private Property PS_offlineKeyProperty_;
private Property PS_requestIDProperty_;
private Property PS_streamNameProperty_;
private Property PS_streamDataProperty_;
private Property RS_entityKeyProperty_;
private Property RS_entitySetProperty_;
private Property RS_streamNameProperty_;


// ----------------------------------------------------------------

private volatile boolean timeEstimatesLoaded_ = false;
private volatile boolean autoSaveEstimates_ = true;
private volatile String timeEstimatesFile_;

private TasksInProgress uploadTasks = new TasksInProgress();

private static volatile boolean ENABLED_ = true;

private static com.sap.xscript.core.ThreadLocal current_ = new com.sap.xscript.core.ThreadLocal();

private SQLDatabaseProvider _offlineStore_;
private OnlineODataProvider _onlineProvider_;
private SyncOptions _downloadOptions = new SyncOptions();
private SyncOptions _uploadOptions = new SyncOptions();
private Action0 _mergeAction_;
private boolean _hasMergeAction = false;
private volatile boolean _fastOpened_ = false;
private boolean _remoteRegistration = false;
private boolean _initialized = false;
private boolean _opened = false;
private boolean _opening = false;
private ReentrantMutex _syncMutex = new ReentrantMutex();
/**
 * Starts true and is cleared by alterEntitySets when any entity set has streams.
 */
private boolean noDownloadableEntitySetsHaveStreams_ = true;
static final Logger staticLogger = LoggerFactory.getLogger("sap.xs.odata.offline");
private Logger logger_;
private volatile OfflineRequestQueue requestQueue_;
private boolean refreshCanDoAnything_ = false;
private boolean onlineSetup_ = false;

// ----------------------------------------------------------------
// User handling

private volatile String currentUser_;

// ----------------------------------------------------------------
// Public properties controlling behavior

private volatile boolean forceUploadOnUserSwitch_ = false;
private volatile boolean forceDownloadOnUserSwitch_ = false;
private volatile boolean autoInitialDownload_ = false;
private volatile boolean autoRegisterClient_ = true;
private volatile boolean autoRefreshEntities_ = true;
private volatile DayTimeDuration autoRefreshInterval_ = DayTimeDuration.of(1, 1, 0, 0, 0);
private volatile boolean autoRefreshMetadata_ = true;
private volatile String clientMetadataFile_ = null;
private volatile boolean batchEntityDownloads_ = true;
private volatile boolean batchStreamDownloads_ = true;
private volatile boolean batchEntityUploads_ = true;
private volatile boolean batchStreamUploads_ = true;
private volatile boolean combineLocalDeletes_ = true;
private volatile boolean combineLocalUpdates_ = true;
private volatile boolean downloadInBackground_ = false;
private volatile int downloadQueueCapacity_ = 100;
private volatile int entityDownloadThreads_ = 10;
private volatile int streamDownloadThreads_ = 10;
private volatile boolean uploadInBackground_ = false;
private volatile int uploadIterationSize_ = 5_000_000;
private volatile int uploadWorkerThreads_ = 10;
private volatile boolean persistDownloadedEntities_ = true;
private volatile boolean persistDownloadedStreams_ = true;
private volatile boolean preferCompactResponses_ = true;
private volatile boolean sendRepeatableRequests_ = true;
private volatile boolean throwUploadFailures_ = true;
private volatile boolean traceUploadFailures_ = false;
private volatile boolean emulateBindOperations_ = false;
private volatile boolean emulateLinkOperations_ = false;
private volatile boolean enableStatementBatching_ = false;
private volatile MetadataListener metadataListener_;
private volatile ProgressListener progressListener_;


public CloudSyncProvider(OnlineODataProvider onlineProvider) {
  // A null store makes the other constructor derive a default store.
  this(onlineProvider, null);
}

public CloudSyncProvider(OnlineODataProvider onlineProvider, SQLDatabaseProvider offlineStore) {
  SQLDatabaseProvider storeInUse;
  String serviceName;
  String databaseURL;

  set_onlineProvider(onlineProvider);

  // A store passed in is used as given; otherwise one is derived from the online service name.
  if (offlineStore != null) { set_offlineStore(offlineStore); }
  else {
    serviceName = onlineProvider.getServiceName();
    databaseURL = null;
    // Example: service name "Sales" gives "jdbc:h2:~/Sales.h2", a store in the user's home
    // directory.
    databaseURL = CharBuffer.join3("jdbc:h2:~/", serviceName, ".h2");
    set_offlineStore(new SQLDatabaseProvider(serviceName, databaseURL));
  }

  storeInUse = get_offlineStore();
  setLogger(new InstanceLogger(storeInUse.getServiceName(), staticLogger));

  // Automatically enable cached metadata for online providers
  {
    ServiceOptions serviceOptions;
    
    serviceOptions = onlineProvider.getServiceOptions();
    // ORs in one more flag while keeping the CSDL options already set.
    serviceOptions.setCsdlOptions(serviceOptions.getCsdlOptions() | 0x2000000);
    serviceOptions.setCacheMetadata(true);
    // A metadata file already chosen by the caller is kept.
    if (serviceOptions.getMetadataFile() == null) { serviceOptions.setMetadataFile(metaFileName(".csdl.cache.xml")); }
    serviceOptions.setMetadataChangesFile(metadataChangesFile());
  }

  // Set SQL DB options
  {
    StorageOptions storageOptions;
    
    storageOptions = storeInUse.getStorageOptions();
    storageOptions.setDefaultLength(5000);
    storageOptions.setPoolConnections(true);
    storageOptions.setStoreBackendEtag(true);

    storeInUse.setEnableRowVersioning(true);
    storeInUse.setMaintainVersionColumns(true);

    // The store keeps client-provided keys and does not read rows back after create or update.
    storeInUse.setUseClientProvidedKeys(true);
    storeInUse.setSelectAfterCreate(false);
    storeInUse.setSelectAfterUpdate(false);
    
  }
}


static boolean ENABLED() { return ENABLED_; }


/**
 * For each navigation property that has a value, records offline links to the children that are
 * bindings. A deleted child passes its deleted flag for both flags.
 */
void addBindingLinks(EntityValue entity, long requestID) {
  EntityType entityType;
  PropertyList property_list; int property_count; int property_index; Property property;
  EntityValueList childList; int child_count; int child_index; EntityValue child;
  boolean isDeleted;
  EntityValue singleChild; boolean singleIsDeleted;
  
  entityType = entity.getEntityType();
  property_list = entityType.getNavigationProperties();
  property_count = property_list.length();
  for (property_index = 0; property_index < property_count; property_index++) {
    property = property_list.get(property_index);

    if (!entity.hasDataValue(property)) { continue; }
    if (property.isCollection()) {
      
        childList = property.getEntityList(entity);
        child_count = childList.length();
        for (child_index = 0; child_index < child_count; child_index++) {
          child = childList.get(child_index);

          if (child.isBinding()) {
            isDeleted = child.isDeleted();
            createOfflineLinks(entity, property, child, requestID, isDeleted, isDeleted); 
          }
        }

    } else {
      
      singleChild = property.getNullableEntity(entity);
      if (singleChild != null && singleChild.isBinding()) {
        
        singleIsDeleted = singleChild.isDeleted();
        createOfflineLinks(entity, property, singleChild, requestID, singleIsDeleted, singleIsDeleted); 

      }
    }

  }
}


/**
 * Walks the expand tree of a query recursively. It collects the local name of every entity set
 * reached through a bound navigation property and maps it to queryName. A set reached by several
 * queries keeps the last queryName set.
 */
private void addContainmentTargets(String queryName, DataQuery dataQuery, EntitySet entitySet, StringSet targetSets, StringMap targetRefs) {
  ExpandItemList expandItems; int expandItem_count; int expandItem_index; ExpandItem expandItem;
  EntitySet targetSet;
  Property property;
  EntitySet resolvedSet;
  DataQuery nestedQuery;
  
  // A query without expand items is treated as having none, which ends the recursion.
  expandItems = Default_empty_ExpandItemList.ifNull(dataQuery.getExpandItems());
  expandItem_count = expandItems.length();
  for (expandItem_index = 0; expandItem_index < expandItem_count; expandItem_index++) {
    expandItem = expandItems.get(expandItem_index);

    property = expandItem.toProperty();
    // Expand items that are not navigation properties, or that have no path binding, add nothing
    // and are not descended into.
    if (property == null || !property.isNavigation()) { continue; }

    targetSet = entitySet.getPathBindings().get(property.getName());
    if (targetSet == null) { continue; }
    
    resolvedSet = targetSet;
    targetSets.add(resolvedSet.getLocalName());
    targetRefs.set(resolvedSet.getLocalName(), queryName);
        
    nestedQuery = expandItem.getQuery();
    if (nestedQuery != null) { addContainmentTargets(queryName, nestedQuery, resolvedSet, targetSets, targetRefs); }
  }
    
}


private void addEventToHistory(JsonObject event, String file, RuntimeException error) {
  addEventToHistory(event, file, error, true);
}

private void addEventToHistory(JsonObject event, String file, RuntimeException error, boolean alsoToHistoryFile) {
  String currentFile;
  GlobalDateTime started;
  GlobalDateTime finished;
  DayTimeDuration duration;
  String user;
  String line;
  TextFileWriter writer;
    
  // Tracks which file is being written, so the error message names the file that failed.
  currentFile = file;

  // Any failure, including an unparseable "started" value, is only logged. Recording an event
  // never throws to the caller.
  try {

    started = (GlobalDateTime) NullableObject.getValue(GlobalDateTime.parse(event.getString("started")));
    finished = GlobalDateTime.now();
    // The difference is in days, the duration is built from seconds
    duration = DayTimeDuration.ofDouble(finished.minus(started) * 86400.0);
    event.setString("finished", finished.toString());
    event.setString("duration", duration.toString());

    user = getCurrentUser();
    if (user != null) { event.setString("user", user); }

    if (error != null) { event.setString("error", ErrorFunction.toString(error)); }

    line = CharBuffer.join2(ObjectFunction.toString(event), "\n");
    TextFileWriter.writeFile(currentFile, line);

    if ( alsoToHistoryFile ) {
      // Reassigned before the append, so a failure here is reported against the history file.
      currentFile = eventHistoryFile();
      writer = TextFileWriter.append(currentFile);
      writer.writeString(line);
      writer.close();
    }
    
  } catch (RuntimeException error2) {
    
    DebugConsole.error(CharBuffer.join2("Cannot save event to history file: ", currentFile), error2);

  }

}


/**
 * The list is only touched while holding mandatoryProgressMutex.
 */
private void addMandatoryProgress(OperationProgress progress) {
  mandatoryProgressMutex.lock();
  ObjectList mandatory = mandatoryProgress;
  mandatory.add(progress);
  mandatoryProgressMutex.unlock();
}


/**
 * Parses CSDL text and registers each of its entity sets as a database table under its key, marked
 * as removable.
 */
private void addSystemTables(String file, String text) {
  CsdlParser parser;
  CsdlDocument csdl;
  EntitySetMap.EntryList entries; int entry_count; int entry_index; EntitySetMap.Entry entry;
  String targetPath;
  EntitySet entitySet;
  
  parser = new CsdlParser();
  csdl = parser.parse(text, file);

  entries = csdl.getEntitySets().entries();
  entry_count = entries.length();
  for (entry_index = 0; entry_index < entry_count; entry_index++) {
    entry = entries.get(entry_index);
    
      targetPath = entry.getKey();

      entitySet = entry.getValue();
      getMetadata().getDatabaseTables().set(targetPath, entitySet);

      entitySet.setCanBeRemoved(true);

  }

}


// ----------------------------------------------------------------

void adjustOfflineLinks(EntityValue entity, long offlineKey) {
  // Rewrites stored offline links that name this entity by its offline key so they name it by its
  // entity key instead. The entity must not have a system key yet, as the assertion requires.
  CsdlDocument metadata;
  SQLDatabaseProvider offlineStore;
  EntityValue entityWithOfflineKey;
  String urlWithOfflineKey;
  String urlWithEntityKey;
  EntityValueList sourceLinks; int sourceLink_count; int sourceLink_index; EntityValue sourceLink;
  EntityValue updatedSourceLink;
  EntityValueList targetLinks; int targetLink_count; int targetLink_index; EntityValue targetLink;
  EntityValue updatedTargetLink;
  
  metadata = getMetadata();
  
  {
    DataContext context;
    
    context = new DataContext(metadata);

    offlineStore = getOfflineStore();
    Assert.isTrue(entity.getSystemKey() <= 0L, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_linkFunctions.xs:167:5");

    // The copy differs from the entity only by the system key, so the two URLs below are the same
    // entity in its offline-key form and its entity-key form.
    entityWithOfflineKey = entity.copyEntity();
    entityWithOfflineKey.setNew(false);
    entityWithOfflineKey.setSystemKey(offlineKey);

    urlWithOfflineKey = QueryFormatter.formatCanonicalURL(entityWithOfflineKey, context);
    urlWithEntityKey = QueryFormatter.formatCanonicalURL(entity, context);

    // Find all links that use this entity as a source
    {
      
      sourceLinks = offlineStore.executeQuery(new DataQuery().from(getOfflineLinkSet()).filter(getOL_sourceEntityProperty().equal(urlWithOfflineKey))).getEntityList();
      sourceLink_count = sourceLinks.length();
      for (sourceLink_index = 0; sourceLink_index < sourceLink_count; sourceLink_index++) {
        sourceLink = sourceLinks.get(sourceLink_index);

        // The copy is taken before the delete so the link's values survive; the rewritten link is
        // created again only if its other end still contains "($", otherwise it is simply dropped.
        updatedSourceLink = sourceLink.copyEntity();
        updatedSourceLink.setNew(false);

        getOL_sourceEntityProperty().setString(updatedSourceLink, urlWithEntityKey);
        offlineStore.deleteEntity(sourceLink);
        if (StringFunction.includes(getOL_targetEntityProperty().getString(updatedSourceLink), "($")) { offlineStore.createEntity(updatedSourceLink); }

      }
    }

    // Find all links that use this entity as a target
    {
      
      targetLinks = offlineStore.executeQuery(new DataQuery().from(getOfflineLinkSet()).filter(getOL_targetEntityProperty().equal(urlWithOfflineKey))).getEntityList();
      targetLink_count = targetLinks.length();
      for (targetLink_index = 0; targetLink_index < targetLink_count; targetLink_index++) {
        targetLink = targetLinks.get(targetLink_index);

        // Same rule as for source links, with the roles of source and target swapped.
        updatedTargetLink = targetLink.copyEntity();
        updatedTargetLink.setNew(false);

        getOL_targetEntityProperty().setString(updatedTargetLink, urlWithEntityKey);
        offlineStore.deleteEntity(targetLink);
        if (StringFunction.includes(getOL_sourceEntityProperty().getString(updatedTargetLink), "($")) { offlineStore.createEntity(updatedTargetLink); }

      }
    }

  } 
}


// ----------------------------------------------------------------

private EntityValue afterCreatePatchProperties(EntityValue entity) {
  EntityType entityType;
  EntityValue retained;
  EntityValue defaults;
  PropertyList property_list; int property_count; int property_index; Property property;
  DataValue valueOfProperty;
  DataValue valueInDefaults;
  
  entityType = entity.getEntityType();

  retained = EntityValue.ofType(entityType);
  defaults = EntityValue.ofType(entityType); defaults.setDefaultValues();

  property_list = entityType.getStructuralProperties();
  property_count = property_list.length();
  for (property_index = 0; property_index < property_count; property_index++) {
    property = property_list.get(property_index);

    if (!property.isKey() && !property.isStream()) { 

      if (!entity.hasDataValue(property)) { continue; }

      valueOfProperty = entity.getDataValue(property);
      valueInDefaults = defaults.getDataValue(property);
      if (!DataEquality.singleton.equal(valueOfProperty, valueInDefaults)) { 
        retained.setDataValue(property, valueOfProperty); 
      }

    }
  }

  return retained;
}


/**
 * Adjusts the metadata for offline use. The credentials set is excluded from upload and download.
 * Having a registration set switches on remote registration. Every entity set keeps backend ETags,
 * offline state and an offline key, and stores streams separately.
 */
private void alterEntitySets() {
  CsdlDocument metadata;
  EntitySet credentialsSet;
  EntitySet registrationSet;
  EntitySetList entitySet_list; int entitySet_count; int entitySet_index; EntitySet entitySet;
  EntityType entityType;
  PropertyList property_list; int property_count; int property_index; Property property;
  
  metadata = getMetadata();

  credentialsSet = metadata.getLookupSets().get("ClientCredentialsSet"); 
  if (credentialsSet != null) {
            
      credentialsSet.setUploadable(false);
      credentialsSet.setDownloadable(false);

  }

  registrationSet = metadata.getLookupSets().get("ClientRegistrationSet"); 
  if (registrationSet != null) {
            
      _remoteRegistration = true;

  }

  entitySet_list = metadata.getEntitySets().values();
  entitySet_count = entitySet_list.length();
  for (entitySet_index = 0; entitySet_index < entitySet_count; entitySet_index++) {
    entitySet = entitySet_list.get(entitySet_index);

    entityType = entitySet.getEntityType();
    entitySet.setBackendETag(true);
    entitySet.setOfflineState(true);
    entitySet.setOfflineKey(true);

    property_list = entityType.getKeyProperties();
    property_count = property_list.length();
    for (property_index = 0; property_index < property_count; property_index++) {
      property = property_list.get(property_index);
      // Keys are never marked as generated, in line with the store using client-provided keys.
      property.setGeneratedKey(false);
    }

    entitySet.setStreamsAreSeparate(true);

    // Any entity set with streams clears the no-streams hint
    if (entityType.isMedia() || entityType.getStreamProperties().length() > 0) {
      setNoDownloadableEntitySetsHaveStreams(false);
    }
  }

}


private void associateKey(EntityValue downloadedEntity, DownloadQuery downloadQuery) {
  associateKey(downloadedEntity, downloadQuery, false);
}

/**
 * Keys are only recorded for entity sets whose download queries can overlap. With upsert, a key
 * and query ID pair that is already stored is not written again.
 */
private void associateKey(EntityValue downloadedEntity, DownloadQuery downloadQuery, boolean upsert) {
  SQLDatabaseProvider offlineStore;
  EntityValue dkEntity;
  
  // If there can be no overlapping queries then there is no need to store this key
  if (downloadedEntity.getEntitySet().getDownloadQueriesCanOverlap()) {

    offlineStore = getOfflineStore();

    dkEntity = EntityValue.ofType(getDK_entityType()).inSet(getDK_downloadedKeySet());
    getDK_entitySetProperty().setString(dkEntity, downloadedEntity.getEntitySet().getLocalName());
    getDK_entityKeyProperty().setString(dkEntity, entityKeyAsText(downloadedEntity));
    getDK_queryIDProperty().setInt(dkEntity, downloadQuery.getQueryID());

    // Do not store repeatedly the same key-queryID pairs
    if (upsert && offlineStore.executeQuery(new DataQuery().load(dkEntity)).getOptionalEntity() != null) { return; }

    // Without upsert the same pair may be created again, and conflicts are allowed on insert.
    dkEntity.setAllowConflicts(true);

    offlineStore.createEntity(dkEntity);

  }
}


@Override
public void cancelDownload() {
  // The result of cancelAll is ignored, so cancelling with nothing running is not an error.
  Ignore.valueOf_boolean(downloadTasks.cancelAll());
}

@Override
public void cancelPendingRequests(PendingRequestList requests) {
  mustBeOpen();
  SQLDatabaseProvider offlineStore;
  PendingRequestList pending;
  int request_count; int request_index; PendingRequest request;

  offlineStore = getOfflineStore();
  // The loop below always runs inside a transaction. Without one, this method re-enters itself
  // inside a transaction that holds the request queue lock.
  if (!offlineStore.inTransaction()) {
    
    transactionWithRequestQueueLock(() -> {
      cancelPendingRequests(requests);
    });
    return;
  }

  // A null list means cancel every queued request.
  pending = requests == null ? getQueuedRequests(null, null, null) : requests;
  request_count = pending.length();
  for (request_index = 0; request_index < request_count; request_index++) {
    request = pending.get(request_index);
    request.cancel();
    
  }
}

@Override
public void cancelUpload() {
  Ignore.valueOf_boolean(uploadTasks.cancelAll());
}


/**
 * Reads the metadata changes file as a JSON array of qualified type names and ignores items that
 * are not strings. Returns the entity sets whose entity type changed, directly or through a
 * property type.
 */
public EntitySetList changedEntitySets() {
  StringSet changedTypes;
  boolean isChanged;
  String file;
  String text;
  JsonArray json; int item_count; int item_index; JsonElement item;
  JsonString changedItem;
  int pass;
  String qualifiedPropertyTypeName;
  CsdlDocument metadata;
  EntitySetList result;
  EntitySetList entitySet_list; int entitySet_count; int entitySet_index; EntitySet entitySet;
  EntityType entityType;
  StructureTypeList structureTypes; int structureType_count; int structureType_index; StructureType structureType;
  PropertyList property_list; int property_count; int property_index; Property property;
  
  changedTypes = new StringSet();
  if (this.hasMetadataChanges()) {
            
      file = metaFileName(".metadata-changes"); 

      text = TextFileReader.readFile(file);
      json = JsonElement.parseArray(text);
      item_count = json.length();
      for (item_index = 0; item_index < item_count; item_index++) {
        item = json.get(item_index);

        if (!(item instanceof JsonString)) { continue; }
        
          changedItem = (JsonString) item; 

          changedTypes.add(changedItem.getValue());

      }
      
  }

  metadata = getMetadata();

  // Now propagate changes from types to types
  for(;;) {
    isChanged = false;
    for (pass = 1; pass <= 2; pass++) {
       
      // Complex types are checked before entity types, so an entity type sees complex types marked
      // earlier in the same iteration.
      structureTypes = pass == 1 ? StructureTypeList.share(metadata.getComplexTypes().values()) : StructureTypeList.share(metadata.getEntityTypes().values()); 
      structureType_count = structureTypes.length();
      for (structureType_index = 0; structureType_index < structureType_count; structureType_index++) {
        structureType = structureTypes.get(structureType_index);

        // Types already known as changed need no check
        if (changedTypes.has(structureType.getQualifiedName())) { continue; }

        property_list = structureType.getStructuralProperties();
        property_count = property_list.length();
        for (property_index = 0; property_index < property_count; property_index++) {
          property = property_list.get(property_index);

          qualifiedPropertyTypeName = property.getType().getName();
          if (changedTypes.has(qualifiedPropertyTypeName)) { 
            // Types can refer to other types so one change can have a domino effect
            isChanged = true;
            changedTypes.add(structureType.getQualifiedName());
            break;
          }
        }
      }

    }
  
    if (isChanged == false) { break; }
  }
  
  result = new EntitySetList();
  entitySet_list = metadata.getEntitySets().values();
  entitySet_count = entitySet_list.length();
  for (entitySet_index = 0; entitySet_index < entitySet_count; entitySet_index++) {
    entitySet = entitySet_list.get(entitySet_index);

    entityType = entitySet.getEntityType();
    // Entity sets whose entity type changed are reported
    if (changedTypes.has(entityType.getQualifiedName())) { 
      result.add(entitySet); 
    }
  }
  
  return result;
}

}
