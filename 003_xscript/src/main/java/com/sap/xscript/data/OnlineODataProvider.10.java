package com.sap.xscript.data;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.MimePart;
import com.sap.xscript.http.MimeStreamWriter;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlElementList;

// **** Implementation of DataServiceProvider for OData web services *****

public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider 
{

/**
 * Uploads stream content by PUT, by tunneled POST, or inside a batch. Capture options let the
 * batch writers record the request instead of sending it.
 */
@Override
public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders headers, RequestOptions options)
  {
    this.requiresMetadata();
    // A token is acquired only for a real send, not when the request is only captured.
    if (!options.getCapture())
      { this.acquireToken(); }
    EntitySet entitySet = this.resolveEntitySet(entity);
    PathResolver.resolvePaths(this.getMetadata(), this.queryContext(), entity);
    EntityType entityType = entity.getEntityType();
    ServiceOptions serviceOptions = this.getServiceOptions();
    NetworkOptions networkOptions = this.getNetworkOptions();
    boolean useTunneling = networkOptions.getTunneledMethods().includes("PUT");
    // send the upload inside a batch if requested, configured, or needed to avoid a blocked PUT
    boolean useBatch = !options.getCapture() && (options.getUseBatchRequest()
        || serviceOptions.getBatchStreamOperations()
        || useTunneling && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling());
    // The batch path wraps this single upload in a one-item ChangeSet and returns before any
    // direct request is built.
    if (useBatch)
      { ChangeSet changes = new ChangeSet();
        changes.uploadStream(entity, link, content, headers, options);
        this.applyChanges(changes);
        return;
      }
    DataContext context = this.entityContext(entitySet).inRequest();
    // Inside a batch a captured request gets an empty root, so its URL is relative. A capture
    // outside a batch uses the service path, and a real send uses the full service root.
    String root = options.getCapture()? (options.isPartOfBatch()? "" : this.currentServicePath()) : this.currentServiceRoot();
    String editLink = link.getEditLink();
    if (editLink == null)
      { editLink = link.getValuePath(); }
    String uploadURL = "";
    // With no edit link or value path, the URL is derived from the entity. A media entity's own
    // stream uses "$value", and a named stream property uses its percent-encoded name, e.g.
    // "<entity>/Photo".
    if (editLink == null)
      { String streamPath = entityType.isMedia() && link == entity.getMediaStream()? "$value"
            : StringFunction.percentEncode(link.getStreamProperty().getName());
        uploadURL = CharBuffer.join3(this.resolveEditLink(root, entity, context), "/", streamPath);
      }
    else
      { uploadURL = CharBuffer.join2(root, editLink); }
    HttpRequest httpRequest = null;
    if (useTunneling)
      { HttpRequest tunneled = this.getHttpRequest("POST", uploadURL, options);
        httpRequest = tunneled;
        // Tunneling sends a POST whose tunneling header carries the real method, "PUT".
        tunneled.setRequestHeader(networkOptions.getTunnelingHeader(), "PUT");
      }
    else
      { httpRequest = this.getHttpRequest("PUT", uploadURL, options); }
    HttpRequest request = (HttpRequest) NullableObject.getValue(httpRequest);
    // A media entity's own media property is timed under the media metric, and any other stream
    // property under the stream metric. Both are named "online:<service>/<link base name>".
    DataMetric metric = entityType.isMedia() && link.getStreamProperty() == entityType.getMediaProperty()
        ? DataMetric.uploadMediaTime(CharBuffer.join4("online:", this.getServiceName(), "/", link.metricBaseName()))
        : DataMetric.uploadStreamTime(CharBuffer.join4("online:", this.getServiceName(), "/", link.metricBaseName()));
    long t1 = SystemClock.microTime();
    try
      { String mediaType = "";
        // Capture-after skips building and sending the request, and only checks the response and
        // records entity tags.
        if (!options.getCaptureAfter())
          { String entityTag = content.getEntityTag();
            if (entityTag == null)
              { entityTag = link.getEntityTag(); }
            // The content's entity tag takes precedence over the link's. With neither, no If-Match
            // header is sent.
            if (entityTag != null)
              { request.setRequestHeader("If-Match", entityTag); }
            if (content instanceof ByteStream)
              { ByteStream byteContent = (ByteStream) content;
                mediaType = StringDefault.ifNull(byteContent.getMediaType(),
                    StringDefault.ifNull(link.getMediaType(), "application/binary"));
                // Capture-before reads the whole content into request data, because the batch
                // writers copy getRequestData into the MIME part instead of streaming it.
                if (options.getCaptureBefore())
                  { request.setRequestData(byteContent.readAndClose()); }
                else
                  { request.setRequestBytes(byteContent); }
              }
            else
              { if (!(content instanceof CharStream))
                  { throw this.errorWithMessage("The content stream passed to DataService.uploadStream must have type ByteStream or CharStream."); }
                CharStream charContent = (CharStream) content;
                mediaType = StringDefault.ifNull(charContent.getMediaType(),
                    StringDefault.ifNull(link.getMediaType(), "text/plain;charset=utf-8"));
                if (options.getCaptureBefore())
                  { request.setRequestData(ByteStream.fromText(charContent).readAndClose()); }
                else
                  { request.setRequestChars(charContent); }
              }
            request.setRequestHeader("Content-Type", mediaType);
            this.setODataVersion(request);
          }
        // In capture-before mode the caller's headers are merged into the recorded request and
        // nothing is sent. Otherwise the headers go to sendHttpRequest.
        if (options.getCaptureBefore())
          { request.getRequestHeaders().addAll(headers);
            return;
          }
        if (!options.getCaptureAfter())
          { request.setStreamRequest(this.getNetworkOptions().getStreamUploads());
            this.sendHttpRequest(request, headers, options);
          }
        // The content is closed before the status check, so a non-2xx response still leaves it
        // closed.
        content.close();
        int status = request.getStatus();
        if (status < 200 || status > 299)
          { throw this.errorAfterClosing(request); }
        // The response ETag, possibly null, goes to both link and content, so a later upload's
        // If-Match uses the new tag.
        String responseTag = request.getResponseHeader("ETag");
        link.setEntityTag(responseTag);
        link.setMediaType(mediaType);
        content.setEntityTag(responseTag);
        content.setMediaType(mediaType);
      }
    finally
      { this.closeHttpRequest(request);
        // Only real sends add to the upload metric. Captured requests are not timed.
        if (!options.getCapture())
          { long t2 = SystemClock.microTime();
            metric.add(t2 - t1);
          }
      }
  }

boolean useAtomFormat()
  {
    return this.getServiceOptions().getDataFormat() == 1;
  }

/// Content-Type header is JSON except for Atom format. For version 3.0
/// verbose JSON is specified.
String useContentType() 
  { return this.useAtomFormat()? "application/atom+xml"
         : this.getSelectedVersionCode() == 300? "application/json;odata=verbose" : "application/json";
  }

/// Content type for links: XML for Atom format, otherwise JSON.
private String useContentTypeForLink()
  {
    return this.useAtomFormat()? "application/xml"
        : this.getSelectedVersionCode() == 300? "application/json;odata=verbose" : "application/json";
  }

/**
 * Writes an action call as one MIME part. The sub-ID is used as the part's content ID.
 */
void writeActionQueryRequestInMimeBatch(RequestBatch batch, MimeStreamWriter batchStream,
    DataQuery _action, HttpHeaders _requestHeaders, RequestOptions requestOptions, String contentID, String traceID) 
  {
    Ignore.valueOf_any(batch);
    Ignore.valueOf_any(requestOptions);
    var actionCall = _action.getMethodCall();
    if (actionCall == null)
      { throw this.errorWithMessage("Bad action call in batch (missing methodCall)."); }
    // reformat action call just like single action call statement
    var entitySetOrNull = _action.getEntitySet();
    var context = this.entityContext(EntitySet.undefinedIfNull(entitySetOrNull)).inRequest();
    var versionCode = this.getSelectedVersionCode();
    var isV3 = versionCode >= 300;
    var method = ((DataMethodCall) NullableObject.getValue(actionCall)).getMethod();
    // assume method is a Post to move call expression into request content
    var httpMethod = StringDefault.ifNull(method.getHttpMethod(), "POST");
    var requestURI = QueryFormatter.format(_action, context);
    String requestText = "";
    boolean hasModelContent = true;
    var headers = new HttpHeaders();
    this.addODataVersion(headers);
    headers.addAll(_requestHeaders);
    String contentType = this.useContentType();
    String acceptVal = contentType;
    // For Atom, the body is sent as plain XML, and Accept lists both types, e.g.
    // "application/atom+xml,application/xml".
    if (this.useAtomFormat())
      { contentType = "application/xml";
        acceptVal = CharBuffer.join3(acceptVal, ",", "application/xml");
      }
    // Only a POST on version 3.0 or later carries the formatted call as a request body. Otherwise
    // the part has no body.
    if (StringOperator.equal(httpMethod, "POST") && isV3)
      { headers.set("Content-Type", contentType);
        var jsonParts = this.useAtomFormat()?
             AtomValue.formatCall(actionCall, context)
          : JsonValue.formatCall(actionCall, context);
        requestText = ObjectFunction.toString(jsonParts);
      }
    else
      { hasModelContent = false; }
    // Accept header is optional: omit for void action
    if (method.getReturnType() != DataType.unknown)
      { headers.set("Accept", acceptVal);
      }
    MimePart part = _new9(headers, true, contentID, requestURI, httpMethod);
    batchStream.writePart(part);
    if (hasModelContent)
      { batchStream.writeBinary(UTF8.toBinary(requestText));
      }
    this.tracePrettyMimeRequest(part, requestText, traceID);
  }

/**
 * Writes a change set as a multipart part, with each item as a nested request part. Items must be
 * actions, entities or links. Any other kind throws.
 */
void writeChangeSetRequestInMimeBatch(RequestBatch batch, MimeStreamWriter batchStream, ChangeSet changeSet, HttpHeaders requestHeaders, RequestOptions requestOptions, String changeSetTraceID) 
  {
    Ignore.valueOf_any(batch);
    Ignore.valueOf_any(requestOptions);
    var headers = requestHeaders;
    MimePart part = _new10(headers, true);
    batchStream.writePart(part);
    MimeStreamWriter innerStream = batchStream.nestedStream();
    int count = changeSet.size();
    for (int i = 0; i < count; i ++)
      { var innerHeaders = changeSet.getHeaders(i);
        var innerOptions = changeSet.getOptions(i);
        var id = IntFunction.toString(i + 1); // sub-ID 1,2,3,...
        // For example, change set trace ID "T" gives sub-IDs "T.1", "T.2", ..., and these also
        // serve as content IDs.
        var subID = CharBuffer.join3(changeSetTraceID, ".", id);
        var traceID = subID;
        if (changeSet.isAction(i))
          { var _action = changeSet.getAction(i);
            this.writeActionQueryRequestInMimeBatch(batch, innerStream, _action, innerHeaders, innerOptions, subID, traceID);
          }
        else if (changeSet.isEntity(i))
          { var entity = changeSet.getEntity(i);
            this.writeEntityValueRequestInMimeBatch(batch, innerStream, entity, innerHeaders, innerOptions, subID, traceID);
          }
        else if (changeSet.isLink(i))
          { var link = changeSet.getLink(i);
            this.writeChangedLinkRequestInMimeBatch(batch, innerStream, link, innerHeaders, innerOptions, subID, traceID);
          }
        else
          { throw new UndefinedException(); }
      }
    // close nested stream by closing its changeset part:
    innerStream.close();
  }

/**
 * Writes a link or stream change as one MIME part by running the normal DataService method against
 * a recorded request and copying that request into the part.
 */
void writeChangedLinkRequestInMimeBatch(RequestBatch batch, MimeStreamWriter batchStream, ChangedLink change, HttpHeaders headers, RequestOptions options, String contentID, String traceID) {
  Ignore.valueOf_any(batch);
  // capture the request instead of sending it, so that it can
  // be written into the batch:
  var request = new HttpRequest();
  // The options are copied, so recording and batch mode never leak into the caller's options.
  var recordOptions =
         options.copy().beforeSend(request)
         .inBatch();
  var headers2 = headers;
  EntityValue source = change.getSource();
  Property sourceProperty = change.getSourceProperty();
  EntityValue target = change.getTarget();
  // DataService* methods return void but write to request so
  // we can copy the request details into a multipart MIME part:
  if (sourceProperty.isStream())
    { StreamLink sourceStream = source.getStreamLink(sourceProperty);
      if (change.isDeleted())
        { this.deleteStream(source, sourceStream, headers2, recordOptions);
        }
      else
        { // the stream's inline data is copied into the MIME part
          var inlineData = sourceStream.getInlineData();
          // Stream content in a change set must be inline, because the recorded request copies it
          // into the part.
          if (inlineData == null)
            { String streamLinkCall = sourceStream == source.getMediaStream()? "uploadMedia" : "uploadStream";
              throw this.errorWithMessage(CharBuffer.join4("Stream link for ", streamLinkCall, " call in change set is missing inline data for entity type: ", source.getEntityType().getLocalName()));
            }
          var byteStream = ByteStream.fromBinary(inlineData)
              .withType(sourceStream.getMediaType());
          this.uploadStream(source, sourceStream, byteStream, headers2, recordOptions);
        }
      }
    else if (change.isCreated())
      { this.createLink(source, sourceProperty, target, headers2, recordOptions);
      }
    else if (change.isUpdated())
      { this.updateLink(source, sourceProperty, target, headers2, recordOptions);
      }
    else if (change.isDeleted())
      { this.deleteLink(source, sourceProperty, target, headers2, recordOptions);
      }
    else
      { throw this.errorWithMessage("Bad ChangedLink in batch (not created, updated or deleted).");
      }
    var httpHeaders = request.getRequestHeaders();
    // The part takes its headers, URL and method from the recorded request, so it matches what a
    // direct send would have produced.
    MimePart part = _new9(httpHeaders, true, contentID, request.getUrl(), request.getMethod());
    batchStream.writePart(part);
    var tracePayload = "";
    // Deletes have no body. Stream uploads write raw bytes and trace an empty payload. Other
    // changes write and trace UTF-8 text.
    if (!change.isDeleted())
      { // omit payload for delete
        if (sourceProperty.isStream())
          { tracePayload = "";
            var bytes = NullableBinary.getValue(request.getRequestData());
            batchStream.writeBinary(bytes);
          }
        else
          { tracePayload = NullableString.getValue(request.getRequestText());
            var bytes = UTF8.toBinary(tracePayload);
            batchStream.writeBinary(bytes);
          }
      }
    this.tracePrettyMimeRequest(part, tracePayload, traceID);
  }

/**
 * Writes a query as a body-less MIME part without a content ID.
 */
void writeDataQueryRequestInMimeBatch(RequestBatch batch,
    MimeStreamWriter batchStream, DataQuery query,
    HttpHeaders requestHeaders,
    RequestOptions options, String traceID)
  {
    Ignore.valueOf_any(batch);
    Ignore.valueOf_any(options);
    var entitySetOrNull = query.getEntitySet();
    var context = this.entityContext(EntitySet.undefinedIfNull(entitySetOrNull)).inRequest();
    var method = "GET";
    var call = query.getMethodCall();
    // A function or action call may use its own HTTP method. The default is GET.
    if (call != null)
      { method = StringDefault.ifNull(call.getMethod().getHttpMethod(), "GET");
      }
    var requestURI = QueryFormatter.format(query, context);
    var headers = new HttpHeaders();
    var acceptVal = this.useContentType();
    // Accept request header is omitted for a stream download:
    headers.addAll(requestHeaders);
    var streamFlags = query.getSystemFlags() & 0x10000;
    if (streamFlags == 0)
      { headers.set("Accept", acceptVal);
      }
    this.addODataVersion(headers);
    MimePart part = _new11(headers, true, requestURI, method);
    batchStream.writePart(part);
    this.tracePrettyMimeRequest(part, "", traceID);
  }

/**
 * Writes an entity create, update or delete as one MIME part by recording the request that the
 * matching DataService method would send.
 */
void writeEntityValueRequestInMimeBatch(RequestBatch batch, MimeStreamWriter batchStream, EntityValue entity, HttpHeaders requestHeaders, RequestOptions options, String contentID, String traceID) {
  Ignore.valueOf_any(batch);
  // capture the request instead of sending it, so that it can
  // be written into the batch:
  var request = new HttpRequest();
  // The options are copied, so recording and batch mode never leak into the caller's options.
  var recordOptions =
         options.copy().beforeSend(request)
         .inBatch();
  var entityType = entity.getEntityType();
  // Only a newly created media entity uploads its stream. It must carry the media as inline data.
  boolean streamUpload = entity.isCreated() && entityType.isMedia();
  // DataService* methods return void but write to request so
  // we can copy the request details into a multipart MIME part:
  if (entity.isCreated())
    { if (streamUpload)
        { StreamLink mediaStream = entity.getMediaStream();
          // the stream's inline data is copied into the MIME part
          var inlineData = mediaStream.getInlineData();
          if (inlineData == null)
            { throw this.errorWithMessage(CharBuffer.join2("Stream link for createMedia call in change set is missing inline data for entity type: ", entity.getEntityType().getLocalName()));
            }
          var byteStream = ByteStream.fromBinary(inlineData)
              .withType(mediaStream.getMediaType());
          this.createMedia(entity, byteStream, requestHeaders, recordOptions);
        }
      else
        { this.createEntity(entity, requestHeaders, recordOptions);
        }
      }
    else if (entity.isUpdated())
      { this.updateEntity(entity, requestHeaders, recordOptions);
      }
    else if (entity.isDeleted())
      { this.deleteEntity(entity, requestHeaders, recordOptions);
      }
    else
      { throw this.errorWithMessage("Bad EntityValue in batch (not created, updated or deleted).");
      }
    var httpHeaders = request.getRequestHeaders();
    MimePart part = _new9(
        httpHeaders, true, contentID, request.getUrl(),
        request.getMethod());
    batchStream.writePart(part);
    var tracePayload = "";
    if (!entity.isDeleted())
      { // omit payload for delete
        if (streamUpload)
          { tracePayload = "";
            var bytes = NullableBinary.getValue(request.getRequestData());
            batchStream.writeBinary(bytes);
          }
        else
          { tracePayload = NullableString.getValue(request.getRequestText());
            var bytes = UTF8.toBinary(tracePayload);
            batchStream.writeBinary(bytes);
          }
      }
    this.tracePrettyMimeRequest(part, tracePayload, traceID);
    // patch the created media entity's properties, referring to it by content ID
    if (streamUpload && this.getServiceOptions().getPatchAfterCreateMedia())
      { var entity2 = entity.copyEntity();
        var patch = this.afterCreatePatchProperties(entity2);
        if (this.updateAfterCreateMedia(entity2, patch))
          { entity2.setEditLink(CharBuffer.join2("$", contentID));
            entity2.setNew(false);
            entity2.setUpdated(true);
            var headers2 = new HttpHeaders().with("If-Match", "*");
            this.writeEntityValueRequestInMimeBatch(
                batch, batchStream, entity2,
                headers2, RequestOptions.none,
                CharBuffer.join2(contentID, "B"),
                CharBuffer.join2(traceID, "B"));
            // The original entity is marked updated only when the follow-up patch part was
            // actually written.
            entity.setUpdated(true);
          }
      }
  }

private static DataMethod _new1(boolean p1, String p2, boolean p3, ParameterList p4, DataType p5)
  {
    DataMethod x = new DataMethod();
    x.setFunction(p1);
    x.setHttpMethod(p2);
    x.setAction(p3);
    x.setParameters(p4);
    x.setReturnType(p5);
    return x;
  }

private static GetByteStream _new2(OnlineODataProvider p1, DataMetric p2, HttpRequest p3, String p4, long p5, ByteStream p6, String p7)
  {
    GetByteStream x = new GetByteStream();
    x.setDataService(p1);
    x.setTimeTaken(p2);
    x.setHttpRequest(p3);
    x.setMediaType(p4);
    x.setStartTime(p5);
    x.setInnerStream(p6);
    x.setEntityTag(p7);
    return x;
  }

private static ErrorResponse _new3(String p1, String p2, String p3)
  {
    ErrorResponse x = new ErrorResponse();
    x.setCode(p1);
    x.setLanguage(p2);
    x.setMessage(p3);
    return x;
  }

private static GetCharStream _new4(OnlineODataProvider p1, DataMetric p2, DataMetric p3, HttpRequest p4, long p5, CharStream p6, DataMetric p7)
  {
    GetCharStream x = new GetCharStream();
    x.setDataService(p1);
    x.setTimeTaken(p2);
    x.setBytesRead(p3);
    x.setHttpRequest(p4);
    x.setStartTime(p5);
    x.setInnerStream(p6);
    x.setGzipBytes(p7);
    return x;
  }

private static ErrorResponse _new5(String p1, String p2, String p3, String p4, String p5)
  {
    ErrorResponse x = new ErrorResponse();
    x.setCode(p1);
    x.setContentID(p2);
    x.setLanguage(p3);
    x.setMessage(p4);
    x.setTarget(p5);
    return x;
  }

private static GetMetadata _new6(OnlineODataProvider p1)
  {
    GetMetadata x = new GetMetadata();
    x.setProvider(p1);
    return x;
  }

private static CsdlParser _new7(XmlElementList p1, XmlElementList p2, CsdlFetcher p3, DataSchemaList p4, boolean p5, String p6, int p7)
  {
    CsdlParser x = new CsdlParser();
    x.setIncludeReferences(p1);
    x.setIncludeElements(p2);
    x.setCsdlFetcher(p3);
    x.setIncludeSchemas(p4);
    x.setTraceRequests(p5);
    x.setServiceName(p6);
    x.setCsdlOptions(p7);
    return x;
  }

private static HttpRequest _new8(HttpHeaders p1, String p2, int p3)
  {
    HttpRequest x = new HttpRequest();
    x.setResponseHeaders(p1);
    x.setResponseText(p2);
    x.setStatus(p3);
    return x;
  }

private static MimePart _new9(HttpHeaders p1, boolean p2, String p3, String p4, String p5)
  {
    MimePart x = new MimePart();
    x.setHeaders(p1);
    x.setRequest(p2);
    x.setContentID(p3);
    x.setRequestURI(p4);
    x.setHttpMethod(p5);
    return x;
  }

private static MimePart _new10(HttpHeaders p1, boolean p2)
  {
    MimePart x = new MimePart();
    x.setHeaders(p1);
    x.setMultipart(p2);
    return x;
  }

private static MimePart _new11(HttpHeaders p1, boolean p2, String p3, String p4)
  {
    MimePart x = new MimePart();
    x.setHeaders(p1);
    x.setRequest(p2);
    x.setRequestURI(p3);
    x.setHttpMethod(p4);
    return x;
  }

}
