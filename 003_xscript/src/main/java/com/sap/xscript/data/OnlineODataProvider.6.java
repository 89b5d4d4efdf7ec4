package com.sap.xscript.data;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlCompatibilityChecker;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.MimePart;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;

public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider
{
 private String _location = "";
 private String _redirect;
 /**
  * Copies server-returned values into the caller's entity in place, recursing through navigation
  * properties. Properties absent from the result keep their local values.
  */
 private void mergeReturnedProperties(EntityValue childEntity, EntityValue childResult, boolean cloneMediaStream)
 {
  EntityType entityType = childEntity.getEntityType();
  PropertyList property_list = entityType.getStructuralProperties();
  int property_count = property_list.length();
  for (int property_index = 0; property_index < property_count; property_index++)
  {
   Property property = property_list.get(property_index);
   if (childResult.hasDataValue(property))
   {
    childEntity.setDataValue(property, childResult.getDataValue(property));
   }
  }
  PropertyList var_property_list = entityType.getNavigationProperties();
  int var_property_count = var_property_list.length();
  for (int var_property_index = 0; var_property_index < var_property_count; var_property_index++)
  {
   Property var_property = var_property_list.get(var_property_index);
   if (childResult.hasDataValue(var_property))
   {
    if (var_property.isCollection())
    {
     EntityValueList entityChildren = var_property.getEntityList(childEntity);
     EntityValueList resultChildren = var_property.getEntityList(childResult);
     int countFound = 0;
     // With cloneMediaStream set and equal lengths, children are paired by position, so children
     // without keys still merge. Otherwise they are paired by key, and children without a key on
     // either side never match.
     if ((cloneMediaStream && entityChildren.length() == resultChildren.length()))
     {
      int n = entityChildren.length();
      for (int i = 0; i < n; i++)
      {
       EntityValue entityChild = entityChildren.get(i);
       EntityValue resultChild = resultChildren.get(i);
       mergeReturnedProperties(entityChild, resultChild, cloneMediaStream);
      }
      countFound = n;
     }
     else
     {
      int var_resultChild_count = resultChildren.length();
      for (int var_resultChild_index = 0; var_resultChild_index < var_resultChild_count; var_resultChild_index++)
      {
       EntityValue var_resultChild = resultChildren.get(var_resultChild_index);
       if (var_resultChild.hasKey())
       {
        int var_entityChild_count = entityChildren.length();
        for (int var_entityChild_index = 0; var_entityChild_index < var_entityChild_count; var_entityChild_index++)
        {
         EntityValue var_entityChild = entityChildren.get(var_entityChild_index);
         if (var_entityChild.hasKey())
         {
          if (EntityValue.equalKeys(var_entityChild, var_resultChild))
          {
           mergeReturnedProperties(var_entityChild, var_resultChild, cloneMediaStream);
           countFound++;
           break;
          }
         }
        }
       }
      }
     }
     // A local list is replaced by the server's list when some local child found no match, or when
     // the local list is empty but the server returned children. When every local child was
     // matched, the merged local objects are kept.
     if (countFound != entityChildren.length() || (entityChildren.isEmpty() && resultChildren.isNotEmpty()))
     {
      var_property.setEntityList(childEntity, resultChildren);
     }
    }
    else
    {
     // If the local related entity is present and non-null, it is merged in place. A null related
     // entity in the result then leaves the local one untouched rather than clearing it.
     if ((childEntity.hasDataValue(var_property) && var_property.getNullableEntity(childEntity) != null))
     {
      if (var_property.getNullableEntity(childResult) != null)
      {
       EntityValue var2_entityChild = var_property.getEntity(childEntity);
       EntityValue var2_resultChild = var_property.getEntity(childResult);
       mergeReturnedProperties(var2_entityChild, var2_resultChild, cloneMediaStream);
      }
     }
     else
     {
      childEntity.setDataValue(var_property, childResult.getDataValue(var_property));
     }
    }
   }
  }
  childEntity.setEntityID(childResult.getEntityID());
  childEntity.setReadLink(childResult.getReadLink());
  childEntity.setEditLink(childResult.getEditLink());
  // A result without an entity tag keeps the local one.
  if (childResult.getEntityTag() != null)
  {
   childEntity.setEntityTag(childResult.getEntityTag());
  }
  if (entityType.isMedia())
  {
   childEntity.getMediaStream().setMediaType(childResult.getMediaStream().getMediaType());
   childEntity.getMediaStream().setEntityTag(childResult.getMediaStream().getEntityTag());
   childEntity.getMediaStream().setEditLink(childResult.getMediaStream().getEditLink());
   childEntity.getMediaStream().setReadLink(childResult.getMediaStream().getReadLink());
  }
 }
 private DataValue methodResult(String url, DataMethodCall methodCall, HttpHeaders headers, RequestOptions options)
 {
  DataMethod dataMethod = methodCall.getMethod();
  DataType returnType = dataMethod.getReturnType();
  DataContext context = this.entityContext(EntitySet.undefinedIfNull(dataMethod.getEntitySet())).inRequest();
  DataValue result = null;
  int version = context.getVersionCode();
  boolean v2 = (version <= 200);
  boolean useAtom = this.useAtomFormat();
  String responseText = null;
  String httpMethod = dataMethod.getHttpMethod();
  ReturnHeaders returnHeaders = new ReturnHeaders();
  // A request is only sent for a non-GET method. Otherwise responseText stays null when passed to
  // the parse step.
  if (httpMethod != null && !NullableString.hasValue(httpMethod, "GET"))
  {
   long t1 = SystemClock.microTime();
   HttpRequest httpRequest = this.getHttpRequest(httpMethod, url, options);
   try
   {
    if (!options.getCaptureAfter())
    {
     String contentType = this.useContentType();
     if (returnType != DataType.unknown)
     {
      boolean atomXml = (useAtom && (returnType.isEntity() || returnType.isEntityList()));
      httpRequest.setRequestHeader("Accept", (useAtom ? (atomXml ? "application/atom+xml" : "application/xml") : contentType));
     }
     // Version codes at or below 200, and DELETE calls, get no request body or Content-Type.
     if (!v2 && StringOperator.notEqual(httpMethod, "DELETE"))
     {
      httpRequest.setRequestHeader("Content-Type", contentType);
      String content = (useAtom ? ObjectFunction.toString(AtomValue.formatCall(methodCall, context)) : ObjectFunction.toString(JsonValue.formatCall(methodCall, context)));
      httpRequest.setRequestText(content);
     }
     this.setODataVersion(httpRequest);
    }
    // Capture-before attaches the caller's headers and returns null without sending; the finally
    // block still runs and records stats.
    if (options.getCaptureBefore())
    {
     httpRequest.getRequestHeaders().addAll(headers);
     return null;
    }
    // With capture-after set, nothing is built or sent here; status and response are read from the
    // request as it stands.
    if (!options.getCaptureAfter())
    {
     this.sendHttpRequest(httpRequest, headers, options, returnHeaders);
    }
    int status = httpRequest.getStatus();
    if (status < 200 || status > 299)
    {
     throw this.errorAfterClosing(httpRequest);
    }
    responseText = httpRequest.getResponseText();
   }
   finally
   {
    // Sizes are accumulated even when the call throws or returns early from capture.
    this.set_fetchSize((this.get_fetchSize() + httpRequest.getResponseDataCount()));
    this.set_fetchGzip((this.get_fetchGzip() + httpRequest.getResponseGzipCount()));
    // The nested try makes sure the elapsed time is recorded even if closing the request throws.
    try
    {
     this.closeHttpRequest(httpRequest);
    }
    finally
    {
     long t2 = SystemClock.microTime();
     this.set_fetchTime((this.get_fetchTime() + (t2 - t1)));
    }
   }
  }
  if (returnType != DataType.unknown)
  {
   context.inResponse();
   if (useAtom)
   {
    XmlElement atomValue = this.getAtomValue(url, returnType, responseText, headers, options);
    result = AtomValue.parseDocument(atomValue, returnType, context);
   }
   else
   {
    JsonElement jsonValue = this.getJsonValue(url, returnType, responseText, headers, options);
    result = JsonValue.parseDocument(jsonValue, returnType, context);
   }
  }
  // This is called even when there is no result, such as a call with an unknown return type.
  this.acquireETag(returnHeaders, result);
  return result;
 }
 private String parseJsonErrorContentID(JsonObject jsonError)
 {
  // Without loaded metadata no content ID is read, even if the error carries one.
  if (!this.hasMetadata())
  {
   return null;
  }
  CsdlDocument metadata = this.getMetadata();
  String coreVocab = "Org.OData.Core.V1";
  String coreAlias = StringDefault.ifNull(metadata.getTopAliases().get("Org.OData.Core.V1"), "Core");
  // Pass 1 tries the alias declared in the metadata, or "Core" if none; pass 2 tries the full
  // namespace. For example, "@Core.ContentID" then "@Org.OData.Core.V1.ContentID".
  for (int pass = 1; pass <= 2; pass++)
  {
   String term = CharBuffer.join3("@", ((pass == 1) ? coreAlias : "Org.OData.Core.V1"), ".ContentID");
   String contentID = jsonError.getNullableString(term);
   if (contentID != null)
   {
    return contentID;
   }
  }
  return null;
 }
 private ErrorResponse parseJsonErrorResponse(JsonObject jsonError, String language)
 {
  String var_language = language;
  // An object-valued message supplies its own language and is flattened to its "value" string in
  // jsonError itself, which the lines below rely on.
  if ((jsonError.get("message") instanceof JsonObject))
  {
   JsonObject messageObject = jsonError.getObject("message");
   var_language = messageObject.getNullableString("lang");
   jsonError.setString("message", messageObject.getString("value"));
  }
  // A missing code becomes the empty string; a missing message is not defaulted.
  ErrorResponse errorResponse = _new5(StringDefault.emptyIfNull(jsonError.getNullableString("code")), this.parseJsonErrorContentID(jsonError), var_language, jsonError.getString("message"), jsonError.getNullableString("target"));
  JsonArray jsonDetails = jsonError.getNullableArray("details");
  if (jsonDetails != null)
  {
   int jsonDetail_count = jsonDetails.length();
   for (int jsonDetail_index = 0; jsonDetail_index < jsonDetail_count; jsonDetail_index++)
   {
    JsonElement jsonDetail = jsonDetails.get(jsonDetail_index);
    if ((jsonDetail instanceof JsonObject))
    {
     JsonObject var_jsonDetail = (JsonObject)jsonDetail;
     // Details inherit the language of the enclosing error unless they carry their own.
     ErrorResponse detail = this.parseJsonErrorResponse(var_jsonDetail, var_language);
     errorResponse.getDetails().add(detail);
    }
   }
  }
  JsonObject innererror = jsonError.getNullableObject("innererror");
  if (innererror != null)
  {
   errorResponse.setInnerDetails(innererror.toString());
  }
  return errorResponse;
 }
 private CsdlDocument parseMetadata(String text, String url, String saveToCache)
 {
  ServiceOptions serviceOptions = this.getServiceOptions();
  CsdlFetcher csdlFetcher = serviceOptions.getCsdlFetcher();
  if (csdlFetcher == null)
  {
   csdlFetcher = _new6(this);
  }
  CsdlFetcher var_csdlFetcher = (CsdlFetcher)NullableObject.getValue(csdlFetcher);
  int csdlOptions = serviceOptions.getCsdlOptions();
  XmlElementList includeElements = serviceOptions.getIncludeElements();
  XmlElementList includeReferences = serviceOptions.getIncludeReferences();
  DataSchemaList includeSchemas = serviceOptions.getIncludeSchemas();
  // The XML is only retained when the result is to be cached.
  final boolean retainXML = saveToCache != null;
  final int fasterParsing = 4096;
  final int retainOptions = (retainXML ? 6 : 0);
  CsdlParser newParser = _new7(includeReferences, includeElements, var_csdlFetcher, includeSchemas, this.getTraceRequests(), this.getServiceName(), (csdlOptions | fasterParsing | retainOptions));
  CsdlDocument newCSDL = newParser.parse(text, url);
  if (saveToCache != null)
  {
   String oldText = "";
   // A missing cache file is treated as empty old text, so the first save always counts as
   // changed.
   if (FileManager.fileExists(saveToCache))
   {
    oldText = TextFileReader.readFile(saveToCache);
   }
   String newText = text;
   boolean isChanged = StringOperator.notEqual(newText, oldText);
   // The compatibility check only runs when the text changed, an earlier cached text exists, and
   // the option bit is set.
   if (isChanged && oldText.length() != 0 && (csdlOptions & 33554432) != 0)
   {
    CsdlParser oldParser = _new7(includeReferences, includeElements, var_csdlFetcher, includeSchemas, this.getTraceRequests(), this.getServiceName(), (csdlOptions | fasterParsing | retainOptions));
    CsdlDocument oldCSDL = oldParser.parse(oldText, url);
    CsdlCompatibilityChecker checker = new CsdlCompatibilityChecker(oldCSDL, newCSDL);
    checker.check();
   }
   this.saveIfChanged(newCSDL, isChanged, saveToCache, oldText, newText);
  }
  return newCSDL;
 }
 private void parseNewLocation(EntityValue entity, DataContext context, String location)
 {
  if (location != null)
  {
   String path = "";
   String relativeURL = context.makeRelative(location);
   // A location that cannot be made relative is kept absolute, with a warning unless the bind
   // option suppresses it.
   if (relativeURL == null)
   {
    if (this.getServiceOptions().getLogWarnings() && !context.getBindOption(16777216))
    {
     this.getLogger().warn(CharBuffer.join5("Unable to resolve created entity location (", location, ") to a relative path.", " Will use an absolute path but in some cases (e.g. where the target server is unaware of reverse proxies)", " the use of an absolute path may result in this client being unable to update or delete the entity."));
    }
    path = location;
   }
   else
   {
    path = relativeURL;
   }
   EntityValue canon = QueryParser.parseCanonicalURL(path, context);
   // The key comes from the canonical URL when it parses and the set is not a singleton. Otherwise
   // the location path is kept as the edit link.
   if ((canon != null && !entity.getEntitySet().isSingleton()))
   {
    entity.copyKey(canon);
   }
   else
   {
    entity.setEditLink(path);
   }
  }
  else
  {
   throw this.errorWithMessage("Server did not return the required HTTP Location header for a created entity.");
  }
 }
 @Override
 public void pingServer(HttpHeaders headers, RequestOptions options)
 {
  // Synchronized so concurrent pings do not interleave updates to the ping method and _redirect.
  synchronized (this)
  {
   Ignore.valueOf_any(options);
   ServiceOptions serviceOptions = this.getServiceOptions();
   String pingAccept = serviceOptions.getPingAccept();
   String pingMethod = serviceOptions.getPingMethod();
   String pingResource = StringFunction.removePrefix(serviceOptions.getPingResource(), "/");
   String pingURL = CharBuffer.join2(this.currentServiceRoot(), pingResource);
   HttpRequest httpRequest = this.getHttpRequest(pingMethod, pingURL, options);
   long t1 = SystemClock.microTime();
   try
   {
    if (this.getTraceRequests())
    {
     this.trace("Pinging server...");
    }
    // There are at most two passes. An error status for HEAD on pass 1 switches to GET, stores GET
    // in the service options for later pings, and retries once. Every other outcome breaks after
    // one pass.
    for (int pass = 1; pass <= 2; pass++)
    {
     httpRequest.setRequestHeader("Accept", pingAccept);
     this.sendHttpRequest(httpRequest, headers, options);
     int status = httpRequest.getStatus();
     String responseText = StringFunction.trim(httpRequest.getResponseText());
     String responseType = StringFunction.toLowerCase(StringDefault.emptyIfNull(httpRequest.getResponseHeader("Content-Type")));
     if (status >= 400 && status <= 599 && pass == 1)
     {
      if (StringOperator.equal(pingMethod, "HEAD"))
      {
       pingMethod = "GET";
       this.getLogger().warn(CharBuffer.join5("Could not ping server at URL < ", pingURL, " > using a HEAD request, falling back to ", pingMethod, " now. If you want to change this behavior, please use provider.serviceOptions.pingMethod to set another HTTP method or set provider.serviceOptions.pingResource to another resource path; if you do not need a security token, you can also disable this ping request by setting provider.serviceOptions.requiresToken to null."));
       serviceOptions.setPingMethod(pingMethod);
       // The failed HEAD request is closed here because the finally block only closes the request
       // held at exit.
       this.closeHttpRequest(httpRequest);
       httpRequest = this.getHttpRequest(pingMethod, pingURL, options);
       continue;
      }
      this.getLogger().warn(CharBuffer.join5("Could not ping server at URL < ", pingURL, " > using a ", pingMethod, " request. If you want to change this behavior, please use provider.serviceOptions.pingMethod to set another HTTP method or set provider.serviceOptions.pingResource to another resource path; if you do not need a security token, you can also disable this ping request by setting provider.serviceOptions.requiresToken to null."));
     }
     // Only 200 counts as success. For example, a 204 from the ping resource throws.
     if (status != 200)
     {
      throw this.errorAfterClosing(httpRequest);
     }
     // Session redirects are only looked for when pinging the service root itself, and only if a
     // body came back.
     if (pingResource.length() == 0 && responseText.length() != 0)
     {
      // A "/(S(" segment in the returned URL marks a server session; later requests are redirected to it.
      if (StringFunction.includes(pingAccept, "json") && StringFunction.includes(responseType, "json"))
      {
       JsonElement jsonElement = JsonElement.parse(responseText);
       if ((jsonElement instanceof JsonObject))
       {
        JsonObject var_jsonElement = (JsonObject)jsonElement;
        String contextURL = StringDefault.emptyIfNull(var_jsonElement.getNullableString("@odata.context"));
        int sessionPos = StringFunction.indexOf(contextURL, "/(S(");
        if (sessionPos != -1)
        {
         if (this.getTraceRequests())
         {
          this.trace(CharBuffer.join2("Received session redirect: ", contextURL));
         }
         HttpAddress address = HttpAddress.parse(contextURL);
         String path = StringDefault.emptyIfNull(address.getPath());
         // For example, a context path "/svc/(S(ab))/$metadata" becomes "/svc/(S(ab))/".
         String newPath = CharBuffer.join2(StringFunction.removeSuffix(StringFunction.removeSuffix(path, "/$metadata"), "/"), "/");
         HttpAddress urlInfo = HttpAddress.parse(this._location);
         // Only the path is taken from the response. Scheme and authority stay those of _location.
         this._redirect = CharBuffer.join2(urlInfo.schemeAndAuthority(), newPath);
        }
       }
      }
      else
      {
       if (StringFunction.includes(pingAccept, "xml") && StringFunction.includes(responseType, "xml"))
       {
        XmlDocument xmlDocument = XmlDocument.parse(responseText);
        XmlElement xmlResponse = xmlDocument.getRootElement();
        String xmlBase = xmlResponse.getAttribute("xml:base");
        if (xmlBase != null)
        {
         int var_sessionPos = StringFunction.indexOf(xmlBase, "/(S(");
         if (var_sessionPos != -1)
         {
          if (this.getTraceRequests())
          {
           this.trace(CharBuffer.join2("Received session redirect: ", xmlBase));
          }
          HttpAddress var_address = HttpAddress.parse(xmlBase);
          String var_path = StringDefault.emptyIfNull(var_address.getPath());
          // The XML base is used as is apart from forcing one trailing slash; no "/$metadata" is
          // stripped.
          String var_newPath = CharBuffer.join2(StringFunction.removeSuffix(var_path, "/"), "/");
          HttpAddress var_urlInfo = HttpAddress.parse(this._location);
          this._redirect = CharBuffer.join2(var_urlInfo.schemeAndAuthority(), var_newPath);
         }
        }
       }
      }
     }
     break;
    }
   }
   finally
   {
    try
    {
     this.closeHttpRequest(httpRequest);
    }
    finally
    {
     long t2 = SystemClock.microTime();
     long ms = (t2 - t1);
     this.get_pingServerTime().add(ms);
    }
   }
  }
 }
 DataValue processActionQueryResponseInMimeBatch(MimePart part, DataQuery action, RequestOptions actionOptions, String traceID)
 {
  String partContent = part.getContent().asText().readAndClose();
  Ignore.valueOf_any(actionOptions);
  EntitySet entitySet = EntitySet.undefined;
  DataType returnType = DataType.unknown;
  DataMethodCall actionCall = action.getMethodCall();
  if (actionCall != null)
  {
   DataMethod dataMethod = actionCall.getMethod();
   returnType = dataMethod.getReturnType();
   entitySet = Default_undefined_EntitySet.ifNull(dataMethod.getEntitySet());
   DataValue result = null;
   // Empty part content yields a null result, but the part is still traced.
   if (partContent.length() != 0)
   {
    DataContext context = this.entityContext(entitySet);
    if (this.useAtomFormat())
    {
     // No URL, headers or options are used because the body already came from the batch part.
     XmlElement atomResult = this.getAtomValue(null, returnType, partContent, HttpHeaders.empty, RequestOptions.none);
     result = AtomValue.parseDocument(atomResult, returnType, context);
    }
    else
    {
     JsonElement jsonResult = this.getJsonValue(null, returnType, partContent, HttpHeaders.empty, RequestOptions.none);
     result = JsonValue.parseDocument(jsonResult, returnType, context);
    }
   }
   this.tracePrettyMimeResponse(part, partContent, traceID);
   return result;
  }
  else
  {
   // Reached when the query carries no method call.
   throw UsageException.withMessage("Change set with action that has no method call in data query!");
  }
 }
 @Override
 public void processBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options)
 {
  this.processMimeBatch(batch, headers, options);
 }
}
