package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonNumber;
import com.sap.xscript.json.JsonObject;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

  private DoubleMap responseTimeEstimates = new DoubleMap();
  private ObjectList mandatoryProgress = new ObjectList();
  private ReentrantMutex mandatoryProgressMutex = new ReentrantMutex();

  /**
   * Returns the time stored next to the database. A missing or unparseable file falls back to
   * 2000-01-01 00:00:00, so callers always get a value.
   */
  private GlobalDateTime loadMetadataCacheTime() {
    GlobalDateTime cacheTime = null;
    String storedTimeFile = metaFileName(".csdl.cache.time");
    if (FileManager.fileExists(storedTimeFile)) {
      String isoString = StringFunction.trim(TextFileReader.readFile(storedTimeFile));
      cacheTime = GlobalDateTime.parse(isoString);
    }
    if (cacheTime == null) {
      cacheTime = GlobalDateTime.of(2000, 1, 1, 0, 0, 0);
    }
    return (GlobalDateTime) NullableObject.getValue(cacheTime);
  }

  public void loadTimeEstimates(String fileName) {
      loadTimeEstimates(fileName, false);
  }

  public void loadTimeEstimates(String fileName, boolean fileMustExist) {
    mustBeOpen();
    CsdlDocument metadata = getMetadata();

    // Read the JSON file.
    final boolean exists = FileManager.fileExists(fileName);
    // A missing file that is not required reads as an empty object, so no estimate changes. When
    // fileMustExist is true, the read is attempted even if the file is absent.
    String fileContents = !exists && !fileMustExist ? "{}" : TextFileReader.readFile(fileName);
    JsonObject estimatesRoot = JsonObject.empty;
    // A parse failure is rethrown with the file name as its message, so the caller can tell which
    // estimates file was malformed.
    try {
      estimatesRoot = JsonElement.parseObject(fileContents);
    } catch (RuntimeException error) {
      throw DataServiceException.withCauseAndMessage(error, fileName);
    }

    // Parse the JSON and map the estimates onto the CSDL metadata.
    final JsonObject deltaDownload = Default_new_JsonObject.ifNull(estimatesRoot.getNullableObject("deltaDownload"));
    final JsonObject initialDownload = Default_new_JsonObject.ifNull(estimatesRoot.getNullableObject("initialDownload"));
    final JsonObject streamDownload = Default_new_JsonObject.ifNull(estimatesRoot.getNullableObject("streamDownload"));

    EntitySetList entitySets = metadata.getEntitySets().values();
    // Estimates are keyed by entity set local name. A key that is missing, or a value that is not
    // a JSON number, leaves the set's existing estimate unchanged rather than resetting it.
    for (int i = 0, count = entitySets.length(); i < count; i += 1) {
        EntitySet entitySet = entitySets.get(i);
        EntityType entityType = entitySet.getEntityType();

        JsonNumber deltaEstimate = Any_asNullable_json_JsonNumber.cast(deltaDownload.get(entitySet.getLocalName()));
        if (deltaEstimate != null) {
            Double nullableDelta = SchemaFormat.parseDouble(deltaEstimate.getValue());
            if (nullableDelta != null) {
                double delta = NullableDouble.getValue(nullableDelta);
                entitySet.setEstimatedDeltaDownloadTime(delta);
            }
        }

        final JsonNumber initialEstimate = Any_asNullable_json_JsonNumber.cast(initialDownload.get(entitySet.getLocalName()));
        if (initialEstimate != null) {
            final Double nullableInitial = SchemaFormat.parseDouble(initialEstimate.getValue());
            if (nullableInitial != null) {
                final double initial = NullableDouble.getValue(nullableInitial);
                entitySet.setEstimatedInitialDownloadTime(initial);
            }
        }

        // A stream estimate for the whole set applies only to media entity types. For other types
        // such a key is ignored.
        if (entityType.isMedia()) {
            final JsonNumber streamEstimate = Any_asNullable_json_JsonNumber.cast(streamDownload.get(entitySet.getLocalName()));
            if (streamEstimate != null) {
                final Double nullableStream = SchemaFormat.parseDouble(streamEstimate.getValue());
                if (nullableStream != null) {
                    final double stream = NullableDouble.getValue(nullableStream);
                    entitySet.setEstimatedStreamDownloadTime(stream);
                }
            }
        }

        PropertyList streamProperties = entityType.getStreamProperties();
        for (int propIdx = 0, propCount = streamProperties.length(); propIdx < propCount; propIdx += 1) {
            Property property = streamProperties.get(propIdx);

            // Named stream properties use the key "<set>/<property>". For example, set "Photos"
            // with property "Thumb" is looked up as "Photos/Thumb".
            String streamPropertyName = CharBuffer.join3(entitySet.getLocalName(), "/", property.getName());
            final JsonNumber streamEstimate = Any_asNullable_json_JsonNumber.cast(streamDownload.get(streamPropertyName));
            if (streamEstimate != null) {
                final Double nullableStream = SchemaFormat.parseDouble(streamEstimate.getValue());
                if (nullableStream != null) {
                    final double stream = NullableDouble.getValue(nullableStream);
                    property.setEstimatedStreamDownloadTime(stream);
                }
            }
        }
    }

    // Keys starting with "$" are not entity sets. They are stored as response time estimates with
    // a "_delta" suffix, so "$x" becomes "$x_delta". Entity set keys are skipped here.
    StringList deltaPropertyNames = deltaDownload.keys();
    for (int i = 0, count = deltaPropertyNames.length(); i < count; i += 1) {
        String name = deltaPropertyNames.get(i);
        if (StringFunction.startsWith(name, "$")) {
            final JsonNumber deltaEstimate = Any_asNullable_json_JsonNumber.cast(deltaDownload.get(name));
            if (deltaEstimate != null) {
                final Double nullableDelta = SchemaFormat.parseDouble(deltaEstimate.getValue());
                if (nullableDelta != null) {
                    final double delta = NullableDouble.getValue(nullableDelta);
                    responseTimeEstimates.set(CharBuffer.join2(name, "_delta"), delta);
                }
            }
        }
    }

    // Same as the delta loop, but with an "_initial" suffix, so "$x" becomes "$x_initial". Both
    // suffixed entries can exist for one key.
    StringList initialPropertyNames = initialDownload.keys();
    for (int i = 0, count = initialPropertyNames.length(); i < count; i += 1) {
        String name = initialPropertyNames.get(i);
        if (StringFunction.startsWith(name, "$")) {
            final JsonNumber initialEstimate = Any_asNullable_json_JsonNumber.cast(initialDownload.get(name));
            if (initialEstimate != null) {
                final Double nullableInitial = SchemaFormat.parseDouble(initialEstimate.getValue());
                if (nullableInitial != null) {
                    final double initial = NullableDouble.getValue(nullableInitial);
                    responseTimeEstimates.set(CharBuffer.join2(name, "_initial"), initial);
                }
            }
        }
    }
  }


  /**
   * Always throws. The message names the blocking function and its "Async" counterpart, for
   * example "load" and "loadAsync".
   */
  void mainOnlyAsync(String function) {
    String functionOrMethod = "method";
    String asyncFunction = CharBuffer.join2(function, "Async");
    throw DataServiceException.withMessage(CharBuffer.join9("The '", function, "' ", functionOrMethod,
        " cannot be invoked from the main thread, as it might block the user interface. Use '", asyncFunction,
        "' in OfflineDataService, or invoke '", function, "' from a background thread."));
  }

  /**
   * Joins the column names with "_" and appends "_index". For example, ["a", "b"] gives
   * "a_b_index".
   */
  private String makeIndexName(StringList names) {
    return names.join("_") + "_index";
  }

  /**
   * Replaces every "/" so the value can be used inside a name. For example, "Set/Prop" gives
   * "Set_Prop".
   */
  private String makeNamePart(String value) {
    return StringFunction.replaceAll(value, "/", "_");
  }

  private void markOfflineEntities(EntityValueList entities) {
    for (int i = 0, count = entities.length(); i < count; i += 1) {
      EntityValue entity = entities.get(i);
      markOfflineEntity(entity);
    }
  }

  private void markOfflineEntity(EntityValue entity) {
    if (entity != null) {
      EntitySet entitySet = entity.getEntitySet();
      if (entitySet.getIsLocalDraft()) {
        entity.setDraft(true);
      }

      long systemKey = entity.getSystemKey();
      entity.setPendingChanges(systemKey != 0);

      // A system key of -2 marks a local delete, -1 a local update, and a positive key a local create.
      if (systemKey == -2L) {
        entity.setLocal(true);
        entity.setDeleted(true);
      } else if (systemKey == -1L) {
        entity.setLocal(true);
        entity.setUpdated(true);
      } else if (systemKey > 0) {
        entity.setLocal(true);
        entity.setCreated(true);
      }

      PropertyList navigationProperties = entity.getEntityType().getNavigationProperties();
      for (int i = 0, count = navigationProperties.length(); i < count; i += 1) {
        Property navigationProperty = navigationProperties.get(i);
        // Only navigation values already loaded on the entity are visited. Unloaded links are left
        // untouched, and a null single-valued link is passed on and ignored.
        if (entity.hasDataValue(navigationProperty)) {
          if (navigationProperty.isCollection()) {
            EntityValueList entities = navigationProperty.getEntityList(entity);
            markOfflineEntities(entities);
          } else {
            EntityValue navigationValue = navigationProperty.getNullableEntity(entity);
            markOfflineEntity(navigationValue);
          }
        }
      }
    }
  }

  /**
   * Every stored offline link flags both its source and its target entity set. Flags are only ever
   * set here, never cleared.
   */
  void markOfflineLinks() {
    SQLDatabaseProvider offlineStore = getOfflineStore();
    EntityValueList offlineLinks = offlineStore.executeQuery(new DataQuery().from(getOfflineLinkSet())).getEntityList();
    for (int i = 0, count = offlineLinks.length(); i < count; i += 1) {
      EntityValue offlineLink = offlineLinks.get(i);
      String sourceURL = getOL_sourceEntityProperty().getString(offlineLink);
      String targetURL = getOL_targetEntityProperty().getString(offlineLink);

      DataQuery sourceQuery = offlineLinkQuery(sourceURL);
      DataQuery targetQuery = offlineLinkQuery(targetURL);
      EntitySet sourceSet = sourceQuery.getRequiredEntitySet();
      EntitySet targetSet = targetQuery.getRequiredEntitySet();
      sourceSet.setOfflineLinks(true);
      targetSet.setOfflineLinks(true);
    }
  }

  /**
   * Builds "<serviceName><extension>" next to the database file. For example, database
   * "/data/app.db", service "Svc" and extension ".csdl.cache.time" give "Svc.csdl.cache.time"
   * resolved in "/data". Without a parent directory the bare name is returned.
   */
  String metaFileName(String extension) {
    SQLDatabaseProvider offlineStore = getOfflineStore();
    StorageOptions storageOptions = offlineStore.getStorageOptions();
    // Default storage options are applied first so that a database file path exists to derive the
    // directory from.
    if (storageOptions.getDatabaseFile() == null) {
      offlineStore.applyDefaultStorageOptions();
    }
    String databaseFile = NullableString.getValue(storageOptions.getDatabaseFile());
    String metadataFile = getServiceName() + extension;
    String parentDirectory = FileManager.parentDirectory(databaseFile);
    if (parentDirectory != null) {
      metadataFile = FileManager.resolveName(parentDirectory + "/" + metadataFile);
    }
    return metadataFile;
  }

  /**
   * Maps the system entity set to a fixed table name. getRequired fails if the set is not in the
   * metadata. The same pattern applies to each metaInit method below.
   */
  private void metaInitForClientInstances() {
    CsdlDocument metadata = getMetadata();
    EntitySet entitySet = metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/ClientInstances");
    entitySet.setTable("xs_client_instances");
    entitySet.setVersionColumn(false);
  }

  /**
   * The property names looked up here must match the offline client schema, because each property
   * is cached for later queries.
   */
  private void metaInitForDownloadQueries() {
    CsdlDocument metadata = getMetadata();
    setDownloadQuerySet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadQueries"));
    getDownloadQuerySet().setTable("xs_download_queries");
    getDownloadQuerySet().setGeneratedKey(false);
    getDownloadQuerySet().setVersionColumn(false);
    setDownloadQueryType(getDownloadQuerySet().getEntityType());
    setDQ_deltaLinkProperty(getDownloadQueryType().getProperty("DeltaLink"));
    setDQ_entityKeyProperty(getDownloadQueryType().getProperty("EntityKey"));
    setDQ_entitySetProperty(getDownloadQueryType().getProperty("EntitySet"));
    setDQ_hasExpandProperty(getDownloadQueryType().getProperty("HasExpand"));
    setDQ_parentNameProperty(getDownloadQueryType().getProperty("ParentName"));
    setDQ_queryIDProperty(getDownloadQueryType().getProperty("QueryID"));
    setDQ_queryNameProperty(getDownloadQueryType().getProperty("QueryName"));
    setDQ_requestURLProperty(getDownloadQueryType().getProperty("RequestURL"));
    setDQ_withStreamsProperty(getDownloadQueryType().getProperty("WithStreams"));
  }

  private void metaInitForDownloadedKeys() {
    CsdlDocument metadata = getMetadata();
    setDK_downloadedKeySet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadedKeys"));
    getDK_downloadedKeySet().setTable("xs_downloaded_keys");
    getDK_downloadedKeySet().setGeneratedKey(false);
    getDK_downloadedKeySet().setVersionColumn(false);
    setDK_entityType(getDK_downloadedKeySet().getEntityType());
    setDK_entityKeyProperty(getDK_entityType().getProperty("EntityKey"));
    setDK_entitySetProperty(getDK_entityType().getProperty("EntitySet"));
    setDK_queryIDProperty(getDK_entityType().getProperty("QueryID"));
  }

  private void metaInitForKeySequences() {
    CsdlDocument metadata = getMetadata();
    setKS_entitySet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/KeySequences"));
    getKS_entitySet().setTable("xs_key_sequences");
    getKS_entitySet().setVersionColumn(false);
    setKS_entityType(getKS_entitySet().getEntityType());
    setKS_nameProperty(getKS_entityType().getProperty("Name"));
    setKS_nextKeyProperty(getKS_entityType().getProperty("NextKey"));
  }

  /**
   * Indexes on request ID and on source and target URLs back lookups of links by each of these
   * columns.
   */
  private void metaInitForOfflineLinks() {
    CsdlDocument metadata = getMetadata();
    setOfflineLinkSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/OfflineLinks"));
    getOfflineLinkSet().setTable("xs_offline_links");
    getOfflineLinkSet().setGeneratedKey(false);
    getOfflineLinkSet().setVersionColumn(false);
    setOfflineLinkType(getOfflineLinkSet().getEntityType());
    setOL_sourceEntityProperty(getOfflineLinkType().getProperty("SourceEntity"));
    setOL_linkPropertyProperty(getOfflineLinkType().getProperty("LinkProperty"));
    setOL_targetEntityProperty(getOfflineLinkType().getProperty("TargetEntity"));
    setOL_requestIDProperty(getOfflineLinkType().getProperty("RequestID"));
    setOL_isDeletedProperty(getOfflineLinkType().getProperty("IsDeleted"));

    EntitySet.Index requestIDIndex = _new3("request_id_index", new SortItemList().addThis(SortItem.of(DataPath.of(getOL_requestIDProperty()))));
    getOfflineLinkSet().getIndexes().add(requestIDIndex);

    EntitySet.Index sourceEntityIndex = _new3("source_url_index", new SortItemList().addThis(SortItem.of(DataPath.of(getOL_sourceEntityProperty()))));
    getOfflineLinkSet().getIndexes().add(sourceEntityIndex);

    EntitySet.Index targetEntityIndex = _new3("target_url_index", new SortItemList().addThis(SortItem.of(DataPath.of(getOL_targetEntityProperty()))));
    getOfflineLinkSet().getIndexes().add(targetEntityIndex);
  }

  private void metaInitForOfflineStreams() {
    CsdlDocument metadata = getMetadata();
    setOfflineStreamSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/OfflineStreams"));
    getOfflineStreamSet().setTable("xs_offline_streams");
    getOfflineStreamSet().setGeneratedKey(false);
    getOfflineStreamSet().setVersionColumn(false);
    setOfflineStreamType(getOfflineStreamSet().getEntityType());
    setOS_entitySetProperty(getOfflineStreamType().getProperty("EntitySet"));
    setOS_entityKeyProperty(getOfflineStreamType().getProperty("EntityKey"));
    setOS_streamNameProperty(getOfflineStreamType().getProperty("StreamName"));
    setOS_streamDataProperty(getOfflineStreamType().getProperty("StreamData"));
    setOS_errorStatusProperty(getOfflineStreamType().getProperty("ErrorStatus"));
    setOS_errorMessageProperty(getOfflineStreamType().getProperty("ErrorMessage"));

    setPendingStreamSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/PendingStreams"));
    getPendingStreamSet().setTable("xs_pending_streams");
    getPendingStreamSet().setGeneratedKey(false);
    getPendingStreamSet().setVersionColumn(false);
    setPendingStreamType(getPendingStreamSet().getEntityType());
    setPS_entitySetProperty(getPendingStreamType().getProperty("EntitySet"));
    setPS_entityKeyProperty(getPendingStreamType().getProperty("EntityKey"));
    setPS_offlineKeyProperty(getPendingStreamType().getProperty("OfflineKey"));
    setPS_requestIDProperty(getPendingStreamType().getProperty("RequestID"));
    setPS_streamNameProperty(getPendingStreamType().getProperty("StreamName"));
    setPS_streamDataProperty(getPendingStreamType().getProperty("StreamData"));

    EntitySet.Index requestIDIndex = _new3("request_id_index", new SortItemList().addThis(SortItem.of(DataPath.of(getOL_requestIDProperty()))));
    getPendingStreamSet().getIndexes().add(requestIDIndex);

    setDownloadStreamSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadStreams"));
    getDownloadStreamSet().setTable("xs_download_streams");
    getDownloadStreamSet().setGeneratedKey(false);
    getDownloadStreamSet().setVersionColumn(false);
    setDownloadStreamType(getDownloadStreamSet().getEntityType());
    setDS_entitySetProperty(getDownloadStreamType().getProperty("EntitySet"));
    setDS_entityKeyProperty(getDownloadStreamType().getProperty("EntityKey"));
    setDS_queryNameProperty(getDownloadStreamType().getProperty("QueryName"));
    setDS_streamNameProperty(getDownloadStreamType().getProperty("StreamName"));

    setRequiredStreamSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/RequiredStreams"));
    getRequiredStreamSet().setTable("xs_required_streams");
    getRequiredStreamSet().setGeneratedKey(false);
    getRequiredStreamSet().setVersionColumn(false);
    setRequiredStreamType(getRequiredStreamSet().getEntityType());
    setRS_entitySetProperty(getRequiredStreamType().getProperty("EntitySet"));
    setRS_entityKeyProperty(getRequiredStreamType().getProperty("EntityKey"));
    setRS_streamNameProperty(getRequiredStreamType().getProperty("StreamName"));
  }

  private String metadataChangesFile() {
    return metaFileName(".metadata-changes");
  }

  /**
   * Guards every public provider call that needs the store or metadata, so those calls fail with a
   * clear message before open.
   */
  private final void mustBeOpen() {
    if (!get_fastOpened()) {
      String message = "The application must call CloudSyncProvider.open before calling other provider functions.";
      throw DataServiceException.withMessage(message);
    }
  }

  /**
   * Hands out queued progress entries oldest first, under the mutex. Returns null when the queue
   * is empty.
   */
  OperationProgress nextMandatoryProgress() {
    mandatoryProgressMutex.lock();
    OperationProgress result = null;
    final ObjectList list = mandatoryProgress;
    if (!list.isEmpty()) {
      result = Any_as_data_OperationProgress.cast(list.first());
      list.removeFirst();
    }

    mandatoryProgressMutex.unlock();
    return result;
  }

  long nextOfflineKey(EntitySet entitySet) {
    // The read, increment and write of the stored counter must not interleave. Otherwise two
    // callers in this provider could receive the same key.
    synchronized (this) {
      // The entity set is not used. All sets share one sequence stored in the single row named
      // ".".
      Ignore.valueOf_any(entitySet);
      SQLDatabaseProvider offlineStore = getOfflineStore();
      String offlineKeyName = ".";
      DataQuery offlineKeyQuery = new DataQuery()
        .from(getKS_entitySet())
        .filter(getKS_nameProperty().equal(StringValue.of(offlineKeyName)));

      // The first call creates the row and returns 1 with 2 stored. Each later call returns the
      // stored value and stores one more, for example returning 7 and storing 8.
      long currentKey = 1;
      EntityValue offlineKeyValue = offlineStore.executeQuery(offlineKeyQuery).getOptionalEntity();
      if (offlineKeyValue == null) {
        offlineKeyValue = EntityValue.ofType(getKS_entityType()).inSet(getKS_entitySet());
        getKS_nameProperty().setString(offlineKeyValue, offlineKeyName);
        getKS_nextKeyProperty().setLong(offlineKeyValue, currentKey + 1);
        offlineStore.createEntity(offlineKeyValue);
      } else {
        currentKey = getKS_nextKeyProperty().getLong(offlineKeyValue);
        getKS_nextKeyProperty().setLong(offlineKeyValue, currentKey + 1);
        offlineStore.updateEntity(offlineKeyValue);
      }

      return currentKey;
    }
  }

  /**
   * Produces the next entity tag by adding one to the parsed row version. For example, a tag
   * parsing to 5 becomes the formatted tag for 6.
   */
  String nextRowVersion(EntityValue entity) {
    SQLDatabaseProvider offlineStore = getOfflineStore();
    long oldRowVersion = offlineStore.parseRowVersion(entity.getEntityTag());
    long newRowVersion = oldRowVersion + 1;
    String rowVersion = offlineStore.formatEntityTag(newRowVersion);
    return rowVersion;
  }

  /**
   * With no arguments, default entity download is turned off for all sets. The global flag is
   * recorded, and every set in the metadata is also updated if metadata is loaded. Without
   * metadata, only the flag is recorded.
   */
  public void noDefaultEntityDownload(EntitySet... entitySets) {
    EntitySetList sets = new EntitySetList(entitySets.length);
    for (EntitySet entitySet : entitySets) {
      sets.add(entitySet);
    }
    if (sets.isEmpty()) {
      setAllEntitySets_noDefaultEntityDownload(true);
      if (!hasMetadata()) {
        return;
      }
    }
    final EntitySetList applyTo = sets.isEmpty() ? getMetadata().getEntitySets().values() : sets;
    for (int i = 0, count = applyTo.length(); i < count; i += 1) {
      final EntitySet item = applyTo.get(i);
      item.setDownloadEntitiesByDefault(false);
    }
  }

}
