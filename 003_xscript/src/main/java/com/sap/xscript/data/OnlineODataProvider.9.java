package com.sap.xscript.data;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.MimePart;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonPretty;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlPretty;

public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider {

  /**
   * Messages go out at trace level when data tracing is on, and at debug level otherwise.
   */
  void trace(final String message) {
    if (getTraceWithData()) {
      getLogger().trace(message);
    }
    else {
      getLogger().debug(message);
    }
  }

  void tracePrettyMimeRequest(final MimePart part, final String ext, final String id) {
    // Pretty output is written only when request tracing, data tracing and pretty tracing are all
    // enabled.
    if (getTraceRequests() && getTraceWithData() && getPrettyTracing()) {
      String content = ext;
      final JsonObject headers = JsonElement.parseObject(part.getHeaders().toString());
      // The "@type" entry is dropped from the header JSON so that only real headers are printed.
      Ignore.valueOf_boolean(headers.remove("@type"));
      this.trace(CharBuffer.join6("Batch request part ", id, ": ", part.getHttpMethod(), " ", part.getRequestURI()));
      this.trace(CharBuffer.join4("Batch request part ", id, ": Request Headers\n", JsonPretty.print(headers)));
      if (content.length() != 0) {
        try {
          if (this.useAtomFormat()) {
            content = XmlPretty.printDocument(XmlDocument.parse(content));
          }
          else {
            content = JsonPretty.print(JsonElement.parse(content));
          }
        }
        catch (final RuntimeException e) {
          Ignore.valueOf_error(e);
        }
        this.trace(CharBuffer.join4("Batch request part ", id, ": Request Content\n", content));
      }
    }
  }

  void tracePrettyMimeResponse(final MimePart part, final String ext, final String id) {
    if (getTraceRequests() && getTraceWithData() && getPrettyTracing()) {
      String content = ext;
      final JsonObject headers = JsonElement.parseObject(part.getHeaders().toString());
      Ignore.valueOf_boolean(headers.remove("@type"));
      this.trace(CharBuffer.join3(CharBuffer.join4("Batch response part ", id, ": ", IntFunction.toString(part.getStatusCode())), " ", part.getStatusText()));
      this.trace(CharBuffer.join4("Batch response part ", id, ": Response Headers\n", JsonPretty.print(headers)));
      if (content.length() != 0) {
        try {
          if (this.useAtomFormat()) {
            content = XmlPretty.printDocument(XmlDocument.parse(content));
          }
          else {
            content = JsonPretty.print(JsonElement.parse(content));
          }
        }
        catch (final RuntimeException e) {
          Ignore.valueOf_error(e);
        }
        this.trace(CharBuffer.join4("Batch response part ", id, ": Response Content\n", content));
      }
    }
  }

  private boolean _hasMetadata = false;

  @Override
  public void unloadMetadata() {
    // Synchronized, so the flag is never changed while another synchronized block on this provider
    // is running.
    synchronized (this) {
      this._hasMetadata = false;
    }
  }

  private DataMetric _onlineMetadataLoadTime_;

  private final void set_onlineMetadataLoadTime(final DataMetric value) {
    this._onlineMetadataLoadTime_ = value;
  }

  private DataMetric _onlineMetadataParseTime_;

  private final void set_onlineMetadataParseTime(final DataMetric value) {
    this._onlineMetadataParseTime_ = value;
  }

  private DataMetric _pingServerTime_;

  private final void set_pingServerTime(final DataMetric value) {
    this._pingServerTime_ = value;
  }

  /**
   * Each thread holds its own session cookies and headers in these thread-local slots.
   */
  private com.sap.xscript.core.ThreadLocal _sessionCookies_ = new com.sap.xscript.core.ThreadLocal();

  private final void set_sessionCookies(final HttpCookies value) {
    this._sessionCookies_.set(value);
  }

  private com.sap.xscript.core.ThreadLocal _sessionHeaders_ = new com.sap.xscript.core.ThreadLocal();

  private final void set_sessionHeaders(final HttpHeaders value) {
    this._sessionHeaders_.set(value);
  }

  /**
   * Snapshots the entity and, depth-first, every navigation child that has a data value. A
   * single-valued navigation that holds null is skipped.
   */
  void takeSnapshotRecursively(final EntityValue entity) {
    entity.takeSnapshot();
    final PropertyList property_list = entity.getEntityType().getNavigationProperties();
    final int property_count = property_list.length();
    for (int property_index = 0; property_index < property_count; property_index++) {
      final Property property = property_list.get(property_index);
      if (entity.hasDataValue(property)) {
        if (property.isCollection()) {
          final EntityValueList child_list = property.getEntityList(entity);
          final int child_count = child_list.length();
          for (int child_index = 0; child_index < child_count; child_index++) {
            final EntityValue child = child_list.get(child_index);
            this.takeSnapshotRecursively(child);
          }
        }
        else {
          final EntityValue childEntity = property.getNullableEntity(entity);
          if (childEntity != null) {
            this.takeSnapshotRecursively(childEntity);
          }
        }
      }
    }
  }

  /**
   * Marks the whole batch as failed before throwing: every change set gets the batch status and
   * this error, and every query gets a result with no data carrying the error. Callers that
   * inspect per-part results after catching therefore see the failure everywhere. This method
   * never returns normally.
   */
  private void throwBatchError(final RequestBatch batch, final DataServiceException error) {
    batch.setError(error);
    final int batchCount = batch.size();
    for (int batchIndex = 0; batchIndex < batchCount; batchIndex++) {
      if (batch.isChangeSet(batchIndex)) {
        final ChangeSet changeSet = batch.getChangeSet(batchIndex);
        changeSet.setStatus(batch.getStatus());
        changeSet.setError(error);
      }
      else if (batch.isDataQuery(batchIndex)) {
        final DataQuery dataQuery = batch.getDataQuery(batchIndex);
        batch.addQueryResult(dataQuery, new QueryResult(dataQuery, null, batch.getStatus(), error));
      }
    }
    throw error;
  }

  @Override
  public void unregisterClient(final boolean deleteFromServer) {
    // Without metadata, unregistration is delegated to the helper provider, and only the stored
    // client ID is cleared here.
    if (!this.hasMetadata()) {
      final OnlineODataProvider helper = this.clientRegistrationHelper();
      helper.unregisterClient(deleteFromServer);
      this.getServiceOptions().setClientInstanceID(null);
      return;
    }
    final ServiceOptions serviceOptions = this.getServiceOptions();
    final String file = this.clientRegistrationFile();
    // The local registration file is deleted before any server call, so it is gone even if the
    // server deletion fails.
    FileManager.deleteFile(file);
    try {
      final String guidString = StringDefault.emptyIfNull(serviceOptions.getClientInstanceID());
      final GuidValue guid = GuidValue.parse(guidString);
      // If parsing the stored ID yields null, including when no ID is stored, nothing is deleted
      // on the server.
      if (guid != null && deleteFromServer) {
        final EntitySet registrationSet = this.clientRegistrationSet();
        final EntityType registrationType = registrationSet.getEntityType();
        final Property guidProperty = registrationType.getProperty("ClientGUID");
        final DataQuery query = new DataQuery().from(registrationSet).filter(guidProperty.equal(guid));
        final EntityValueList registrations = this.executeQuery(query, HttpHeaders.empty, RequestOptions.none).getEntityList();
        final int registration_count = registrations.length();
        // Every server registration whose ClientGUID matches is deleted, one request each.
        for (int registration_index = 0; registration_index < registration_count; registration_index++) {
          final EntityValue registration = registrations.get(registration_index);
          this.deleteEntity(registration, HttpHeaders.empty, RequestOptions.none);
        }
      }
    }
    finally {
      serviceOptions.setClientInstanceID(null);
    }
  }

  /**
   * Copies every non-key, non-stream value present in patch onto the entity and removes it from
   * the old entity, so it counts as changed. Values found only on the entity are copied into the
   * old entity, so they count as unchanged. Returns true if any value came from patch, meaning a
   * follow-up update is needed.
   */
  private boolean updateAfterCreateMedia(final EntityValue entity, final EntityValue patch) {
    entity.setNew(false);
    final EntityType entityType = entity.getEntityType();
    boolean mustUpdate = false;
    // When there is no old entity, an empty one of the same type is created so the comparison
    // below always has a baseline.
    if (entity.getOldEntity() == null) {
      entity.setOldEntity(EntityValue.ofType(entity.getEntityType()));
    }
    final EntityValue oldEntity = (EntityValue)NullableObject.getValue(entity.getOldEntity());
    final PropertyList property_list = entityType.getStructuralProperties();
    final int property_count = property_list.length();
    for (int property_index = 0; property_index < property_count; property_index++) {
      final Property property = property_list.get(property_index);
      if (!property.isKey() && !property.isStream()) {
        if (patch.hasDataValue(property)) {
          final DataValue newValue = patch.getDataValue(property);
          oldEntity.unsetDataValue(property);
          entity.setDataValue(property, newValue);
          mustUpdate = true;
        }
        else if (entity.hasDataValue(property)) {
          final DataValue currentValue = entity.getDataValue(property);
          oldEntity.setDataValue(property, currentValue);
        }
      }
    }
    return mustUpdate;
  }

  @Override
  public void updateEntity(final EntityValue entity, final HttpHeaders headers, final RequestOptions options) {
    if (entity.isNew()) {
      // A new entity can be updated only if it has a key or an edit link. After that it is treated
      // as existing.
      if (!entity.hasKey() && entity.getEditLink() == null) {
        throw DataServiceException.withMessage(CharBuffer.join3("Cannot update a new ", entity.getEntityType().getLocalName(), " because the primary key is unavailable."));
      }
      entity.setNew(false);
    }
    // Nothing is sent when no update is forced, requested as deep, or requested as empty, and no
    // property has changed.
    if (!entity.getMustBeModified() && !entity.getDeepUpdate() && !options.getSendEmptyUpdate() && !entity.hasChangedPropertiesForUpdate()) {
      DebugConsole.warn(CharBuffer.join3("OnlineODataProvider: skipped update for unchanged ", entity.getEntityType().getQualifiedName(), "."));
      return;
    }
    this.requiresMetadata();
    final EntitySet entitySet = this.resolveEntitySet(entity);
    // A token is acquired only when the request will actually be sent.
    if (!options.getCapture()) {
      this.acquireToken();
    }
    final int version = this.getSelectedVersionCode();
    final ServiceOptions serviceOptions = this.getServiceOptions();
    final NetworkOptions networkOptions = this.getNetworkOptions();
    final String MERGE = "MERGE";
    // PUT is used when the service lacks patch support or the caller asks for REPLACE. Otherwise
    // the configured patch method is used, defaulting to MERGE for version codes up to 300 and to
    // PATCH above.
    final String updateMethod = (serviceOptions.getSupportsPatch() && options.getUpdateMode() != UpdateMode.REPLACE) ? StringDefault.ifNull(serviceOptions.getPatchMethod(), (version <= 300) ? MERGE : "PATCH") : "PUT";
    // MERGE is always tunneled, as is any method listed in the network options' tunneled methods.
    boolean useTunneling = StringOperator.equal(updateMethod, MERGE) || networkOptions.getTunneledMethods().includes(updateMethod);
    if (!useTunneling && StringOperator.equal(updateMethod, "PATCH")) {
      // PATCH is also tunneled when no HTTP handler is set.
      if (networkOptions.getHttpHandler() == null) {
        useTunneling = true;
      }
    }
    if (useTunneling) {
      // A request that is part of a batch is never tunneled, because the batch part carries the
      // real method.
      if (options.isPartOfBatch()) {
        useTunneling = false;
      }
    }
    // Version codes up to 300 allow tunneling even if the network options do not.
    final boolean allowTunneling = networkOptions.getAllowTunneling() || version <= 300;
    // If tunneling is needed but not allowed and the service supports batch, the update goes
    // through a change set instead. Capture mode never does this, because the request has to be
    // built right here.
    final boolean useBatch = !options.getCapture() && (options.getUseBatchRequest() || serviceOptions.getBatchEntityOperations() || (useTunneling && serviceOptions.getSupportsBatch() && !allowTunneling));
    if (useBatch) {
      final ChangeSet changes = new ChangeSet();
      changes.updateEntity(entity, headers, options);
      this.applyChanges(changes);
      return;
    }
    final boolean useAtom = serviceOptions.getDataFormat() == 1;
    final DataContext context = this.entityContext(entitySet).inRequest();
    if (StringOperator.notEqual(updateMethod, "PUT")) {
      context.setBindOptions(context.getBindOptions() | 2);
    }
    if (serviceOptions.getRequiresType()) {
      context.setBindOptions(context.getBindOptions() | 64);
    }
    if (entity.getDeepUpdate()) {
      if (serviceOptions.getDeepUpdateDelta()) {
        entity.setDeepUpdateDelta(true);
      }
      ProviderInternal.deepUpdatePrepare(entity);
      if (entity.getDeepUpdateDelta()) {
        context.setBindOptions(context.getBindOptions() | 2097152);
      }
    }
    // A captured batch part gets an empty root so its URL stays relative. A capture outside a
    // batch uses the service path, and a live request uses the full service root.
    final String root = options.getCapture() ? (options.isPartOfBatch() ? "" : this.currentServicePath()) : this.currentServiceRoot();
    final String updateURL = this.resolveEditLink(root, entity, context);
    HttpRequest httpRequest = null;
    if (useTunneling) {
      // Tunnel the update method through POST; OData 3.0 services expect MERGE instead of PATCH.
      httpRequest = this.getHttpRequest("POST", updateURL, options);
      if (version == 300 && StringOperator.equal(updateMethod, "PATCH")) {
        httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), MERGE);
      }
      else {
        httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), updateMethod);
      }
    }
    else {
      httpRequest = this.getHttpRequest(updateMethod, updateURL, options);
    }
    final HttpRequest request = (HttpRequest)NullableObject.getValue(httpRequest);
    String contentType;
    final String content = useAtom
       ? ObjectFunction.toString(AtomValue.entryDocument(entity, context))
       : NullableObject.toString(JsonValue.fromEntityValue(entity, context));
    contentType = this.useContentType();
    if (this.getServiceOptions().getIeee754Compatible()) {
      contentType = CharBuffer.join2(contentType, ";IEEE754Compatible=true");
    }
    // t1 is taken before the try, so the recorded time includes building the request as well as
    // sending it.
    final long t1 = SystemClock.microTime();
    try {
      // With captureAfter the request was built and sent earlier, so only the response handling
      // below runs.
      if (!options.getCaptureAfter()) {
        request.setRequestHeader("Content-Type", contentType);
        request.setRequestHeader("Accept", contentType);
        final String entityTag = entity.getEntityTag();
        if (entityTag != null && serviceOptions.getUpdateWithEntityTag()) {
          request.setRequestHeader("If-Match", entityTag);
        }
        final boolean preferNoContent = options.getPreferNoContent();
        request.setRequestHeader("Prefer", (version >= 400)
           ? (preferNoContent ? "return=minimal" : "return=representation")
           : (preferNoContent ? "return-no-content" : "return-content"));
        this.setODataVersion(request);
        request.setRequestText(content);
      }
      // With captureBefore the request is only built. The caller's headers are merged into it and
      // nothing is sent.
      if (options.getCaptureBefore()) {
        request.getRequestHeaders().addAll(headers);
        return;
      }
      if (!options.getCaptureAfter()) {
        this.sendHttpRequest(request, headers, options);
      }
      final int status = request.getStatus();
      // A status outside 200..299 throws. The finally block still closes the request, records
      // timing and clears change flags.
      if (status < 200 || status > 299) {
        throw this.errorAfterClosing(request);
      }
      this.clearBindings(entity);
      // A loadIfUpdateStatus of 0 disables reloading. Otherwise any status at or above it marks
      // the entity for reload; for example, with a threshold of 204, a 200 does not trigger a
      // reload and a 204 does.
      entity.setMustBeReloaded(status >= serviceOptions.getLoadIfUpdateStatus() && serviceOptions.getLoadIfUpdateStatus() != 0);
      entity.setEntityTag(request.getResponseHeader("ETag"));
      final String responseText = request.getResponseText();
      if (responseText.length() != 0) {
        final EntityValue result = this.getReturnEntity(responseText, entitySet);
        this.mergeReturnedProperties(entity, result, false);
      }
      else if (!options.getPreferNoContent() && this.getServiceOptions().getUpdateReturnsContent() && entity.getMustBeReloaded()) {
        if (this.getServiceOptions().getLogWarnings()) {
          this.getLogger().warn(CharBuffer.join4("Response payload is empty for updated entity (", entitySet.getName(), ").", " As a result, any server-generated properties will not be available to this client."));
        }
        this.getServiceOptions().setUpdateReturnsContent(false);
      }
      entity.setNew(false);
      entity.setCreated(false);
      entity.setUpdated(true);
      entity.setDeleted(false);
      // The snapshot is taken after the state flags are set, so later change detection compares
      // against the state the server accepted.
      this.takeSnapshotRecursively(entity);
    }
    finally {
      this.closeHttpRequest(request);
      // Timing is recorded only for live requests, never for captured ones.
      if (!options.getCapture()) {
        final long t2 = SystemClock.microTime();
        entitySet.getMetrics().getOnlineUpdateEntityTime().add(t2 - t1);
      }
      this.clearChangeFlags(entity, Integer.MAX_VALUE);
    }
  }

  @Override
  public void updateLink(final EntityValue from, final Property property, final EntityValue to, final HttpHeaders headers, final RequestOptions options) {
    final ServiceOptions serviceOptions = this.getServiceOptions();
    // Batched link operations go through a change set before metadata is required or the property
    // is checked.
    if (!options.getCapture() && (options.getUseBatchRequest() || serviceOptions.getBatchLinkOperations())) {
      final ChangeSet changes = new ChangeSet();
      changes.updateLink(from, property, to, headers, options);
      this.applyChanges(changes);
      return;
    }
    this.requiresMetadata();
    final boolean isList = property.getDataType().isList();
    // Only single-valued navigation properties are accepted here.
    if (isList) {
      throw UsageException.withMessage(CharBuffer.join5("The updateLink function cannot be used with one-to-many or many-to-many relationship '", property.getName(), "' in entity type '", from.getEntityType().getName(), "'."));
    }
    this.acquireToken();
    final EntitySet sourceSet = this.resolveEntitySet(from);
    final ServiceOptions serviceSettings = this.getServiceOptions();
    final NetworkOptions networkOptions = this.getNetworkOptions();
    final boolean useTunneling = networkOptions.getTunneledMethods().includes("PUT");
    // This batch fallback mirrors the one in updateEntity, except that the version code is not
    // considered.
    final boolean useBatch = !options.getCapture() && useTunneling && serviceSettings.getSupportsBatch() && !networkOptions.getAllowTunneling();
    if (useBatch) {
      final ChangeSet changes = new ChangeSet();
      changes.updateLink(from, property, to, headers, options);
      this.applyChanges(changes);
      return;
    }
    final DataContext context = new JsonContext(this).withExpected(sourceSet).inRequest();
    final String encodedProperty = property.getEncodedName();
    final String root = options.getCapture() ? (options.isPartOfBatch() ? "" : this.currentServicePath()) : this.currentServiceRoot();
    // Below version code 400 the URL is editLink/$links/Prop, otherwise editLink/Prop/$ref. For
    // example, "Orders(1)" and "Customer" become "Orders(1)/$links/Customer" or
    // "Orders(1)/Customer/$ref".
    final String updateURL = CharBuffer.join5(this.resolveEditLink(root, from, context), (context.getVersionCode() < 400) ? "/$links" : "", "/", encodedProperty, (context.getVersionCode() >= 400) ? "/$ref" : "");
    HttpRequest httpRequest = null;
    if (useTunneling) {
      httpRequest = this.getHttpRequest("POST", updateURL, options);
      httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), "PUT");
    }
    else {
      httpRequest = this.getHttpRequest("PUT", updateURL, options);
    }
    final HttpRequest request = (HttpRequest)NullableObject.getValue(httpRequest);
    final long t1 = SystemClock.microTime();
    try {
      if (!options.getCaptureAfter()) {
        request.setRequestHeader("Content-Type", this.useContentTypeForLink());
        this.setODataVersion(request);
        String linkContent;
        if (this.useAtomFormat()) {
          linkContent = AtomValue.formatLink(to, context).toString();
        }
        else {
          linkContent = JsonValue.formatLink(to, context).toString();
        }
        request.setRequestText(linkContent);
      }
      if (options.getCaptureBefore()) {
        request.getRequestHeaders().addAll(headers);
        return;
      }
      if (!options.getCaptureAfter()) {
        this.sendHttpRequest(request, headers, options);
      }
      this.checkAndClose(request);
    }
    finally {
      if (!options.getCapture()) {
        final long t2 = SystemClock.microTime();
        final long linkTime = t2 - t1;
        sourceSet.getMetrics().getOnlineUpdateLinkTime().add(linkTime);
        // Link timing is recorded both per entity set and under the key
        // "online:<service>.<set>/<property>".
        DataMetric.updateLinkTime(CharBuffer.join6("online:", this.getServiceName(), ".", sourceSet.getQualifiedName(), "/", property.getName())).add(linkTime);
      }
    }
  }

  @Override
  public void uploadMedia(final EntityValue entity, final StreamBase content, final HttpHeaders headers, final RequestOptions options) {
    this.uploadStream(entity, entity.getMediaStream(), content, headers, options);
  }

}
