package com.sap.xscript.data;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHandler;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonPretty;

public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider
{
	/**
	Creates a new context object for calling {@link DataService}
	methods or formatting query URLs.

	@param version OData version code, or 0 to use the selected version

	@see #queryContext()
	*/
	public DataContext queryContext(int version)
	{
		// A version of 0 means the version selected for this provider is used.
		int v = (version != 0 ? version : getSelectedVersionCode());
		boolean supportsAlias = getServiceOptions().getSupportsAlias();
		DataContext context = new JsonContext(this).withVersion(v).allowAlias(supportsAlias);
		context.setAvoidInPaths(getServiceOptions().getAvoidInPaths());
		return context;
	}
	private boolean _hasMetadata = false;
	private String _location = "";
	private CsdlDocument _metadata_;
	private DataMetric _offlineMetadataLoadTime_;
	private DataMetric _onlineMetadataFetchGzip_;
	private DataMetric _onlineMetadataFetchSize_;
	private DataMetric _onlineMetadataFetchTime_;
	private String _redirect;
	private int _dataVersion = 0;
	/**
	 * The current request and function are per thread, so concurrent threads on one provider each
	 * track their own open request.
	 */
	private com.sap.xscript.core.ThreadLocal currentRequest_ = new com.sap.xscript.core.ThreadLocal();
	private final void setCurrentRequest(HttpRequest value)
	{
		currentRequest_.set(value);
	}
	private com.sap.xscript.core.ThreadLocal currentFunction_ = new com.sap.xscript.core.ThreadLocal();
	private final void setCurrentFunction(String value)
	{
		currentFunction_.set(StringValue.ofNullable(value));
	}
	private Logger logger_;
	private final void setLogger(Logger value)
	{
		logger_ = value;
	}
	private boolean traceRequests_ = false;
	public final void setTraceRequests(boolean value)
	{
		synchronized (this)
		{
			traceRequests_ = value;
		}
	}
	private boolean traceWithData_ = false;
	/**
	 * Fetch metrics are kept per thread so that concurrent fetches do not overwrite each other's
	 * figures.
	 */
	private com.sap.xscript.core.ThreadLocal _fetchGzip_ = new com.sap.xscript.core.ThreadLocal();
	private final void set_fetchGzip(long value)
	{
		_fetchGzip_.set(LongValue.of(value));
	}
	private com.sap.xscript.core.ThreadLocal _fetchSize_ = new com.sap.xscript.core.ThreadLocal();
	private final void set_fetchSize(long value)
	{
		_fetchSize_.set(LongValue.of(value));
	}
	private com.sap.xscript.core.ThreadLocal _fetchTime_ = new com.sap.xscript.core.ThreadLocal();
	private final void set_fetchTime(long value)
	{
		_fetchTime_.set(LongValue.of(value));
	}
	void processResponseCookies(HttpRequest request)
	{
		HttpCookies sessionCookies = getSessionCookies();
		HttpCookies responseCookies = request.getResponseCookies();
		StringMap.EntryList name_value_list = responseCookies.entries();
		int name_value_count = name_value_list.length();
		for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++)
		{
			StringMap.Entry name_value = name_value_list.get(name_value_index);
			String name = name_value.getKey();
			String value = name_value.getValue();
			// A response cookie replaces any session cookie with the same name.
			sessionCookies.set(name, value);
		}
	}
	private void requiresMetadata()
	{
		if (!hasMetadata())
		{
			// Metadata is loaded lazily on first need, with no extra headers and default options.
			loadMetadata(HttpHeaders.empty, RequestOptions.none);
		}
	}
	void processResponseHeaders(HttpRequest request, RequestOptions options)
	{
		processResponseHeaders(request, options, null);
	}
	void processResponseHeaders(HttpRequest request, RequestOptions options, ReturnHeaders returnHeaders)
	{
		HttpHeaders sessionHeaders = getSessionHeaders();
		String requiresToken = getServiceOptions().getRequiresToken();
		if (requiresToken != null)
		{
			// Only the x-csrf-token header (case ignored) is carried into the session headers,
			// under the configured header name. A response without it leaves the earlier token in
			// place.
			boolean requiresCsrfToken = StringOperator.equal(StringFunction.toLowerCase(requiresToken), "x-csrf-token");
			if (requiresCsrfToken)
			{
				HttpHeaders responseHeaders = request.getResponseHeaders();
				String value = responseHeaders.get(requiresToken);
				if (value != null)
				{
					sessionHeaders.set(requiresToken, value);
				}
			}
		}
		captureResponseHeaders(request.getResponseHeaders(), options);
		if (returnHeaders != null)
		{
			returnHeaders.setResponseHeaders(request.getResponseHeaders());
		}
	}
	/**
	Creates a new context object for calling {@link DataService}
	methods or formatting query URLs.

	<p>To specify the OData version explicitly, see {@link #queryContext(int)}.

	@see #queryContext(int)
	*/
	public DataContext queryContext()
	{
		return queryContext(0);
	}
	private CsdlDocument readMetadata(String file, String saveToCache)
	{
		String text = TextFileReader.readFile(file);
		CsdlDocument document = parseMetadata(text, file, saveToCache);
		return document;
	}
	@Override
	public void registerClient(EntityValue client)
	{
		// With metadata, the provider registers itself. Without it, a helper registers and its
		// client ID is copied over.
		if (hasMetadata())
		{
			ServiceOptions serviceOptions = getServiceOptions();
			// A client ID that is already set means registration has been done, and nothing is
			// sent.
			if (serviceOptions.getClientInstanceID() != null)
			{
				return;
			}
			String file = clientRegistrationFile();
			if (FileManager.fileExists(file))
			{
				String text = TextFileReader.readFile(file);
				JsonObject json = Default_empty_JsonObject.ifNull(JsonElement.parseObject(text));
				String guidString = StringDefault.emptyIfNull(json.getNullableString("Client-Instance-ID"));
				GuidValue guid = GuidValue.parse(guidString);
				// An existing registration file with an unparsable GUID is an error. It is not
				// silently replaced by a new registration.
				if (guid != null)
				{
					serviceOptions.setClientInstanceID(guidString);
					return;
				}
				throw DataServiceException.withMessage(CharBuffer.join4("Missing or invalid ", "Client-Instance-ID", " in ", file));
			}
			String newGuid = GuidValue.random().toString();
			String newGuidString = StringFunction.toString(newGuid);
			EntityValue registration = client;
			if (registration == null)
			{
				EntitySet registrationSet = clientRegistrationSet();
				EntityType registrationType = registrationSet.getEntityType();
				registration = EntityValue.ofType(registrationType);
			}
			EntityValue registrationValue = (EntityValue) NullableObject.getValue(registration);
			HttpHeaders headers = new HttpHeaders().with("Client-Instance-ID", newGuidString);
			RequestOptions requestOptions = new RequestOptions();
			requestOptions.setPreferNoContent(true);
			// The entity is created on the server before the file is written, so a failed create
			// leaves no registration file and the next call tries again.
			createEntity(registrationValue, headers, requestOptions);
			JsonObject registrationJson = new JsonObject();
			registrationJson.setString("Client-Instance-ID", newGuidString);
			FileManager.createParent(file);
			TextFileWriter.writeFile(file, JsonPretty.print(registrationJson));
			serviceOptions.setClientInstanceID(newGuidString);
		}
		else
		{
			OnlineODataProvider helper = clientRegistrationHelper();
			helper.registerClient(client);
			getServiceOptions().setClientInstanceID(helper.getServiceOptions().getClientInstanceID());
		}
	}
	public final void setPrettyTracing(boolean value)
	{
		synchronized (this)
		{
			prettyTracing_ = value;
		}
	}
	private String resolveEditLink(String rootURL, EntityValue entity, DataContext context)
	{
		return resolveEditLink(rootURL, entity, context, false);
	}
	private String resolveEditLink(String rootURL, EntityValue entity, DataContext context, boolean inBatch)
	{
		String editLink = entity.getEditLink();
		// An absolute edit link is used as is. Inside a batch a relative link stays relative to
		// the service root, and otherwise it is joined to rootURL.
		if (editLink != null)
		{
			if (HttpAddress.isAbsolute(editLink))
			{
				return editLink;
			}
			if (inBatch)
			{
				return editLink;
			}
			return CharBuffer.join2(rootURL, editLink);
		}
		// The context's alias values and bind options are swapped out only while the canonical URL
		// is formatted, and restored before returning, so the caller's context is unchanged.
		DataValueMap saveAliases = context.getAliasValues();
		int saveOptions = context.getBindOptions();
		context.setAliasValues(null);
		// Collect alias values while formatting the canonical URL; they are appended below.
		context.setBindOptions(context.getBindOptions() | 0x100);
		String url = "";
		if (inBatch)
		{
			// Relative to service root
			url = QueryFormatter.formatCanonicalURL(entity, context);
		}
		else
		{
			url = CharBuffer.join2(rootURL, QueryFormatter.formatCanonicalURL(entity, context));
		}
		DataValueMap aliasValues = context.getAliasValues();
		context.setAliasValues(saveAliases);
		context.setBindOptions(saveOptions);
		if (aliasValues != null)
		{
			CharBuffer cb = new CharBuffer();
			DataValueMap.EntryList name_value_list = aliasValues.entries();
			int name_value_count = name_value_list.length();
			for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++)
			{
				DataValueMap.Entry name_value = name_value_list.get(name_value_index);
				String name = name_value.getKey();
				DataValue value = name_value.getValue();
				// Collected aliases become the query, for example "?@p1=5&@p2='a'".
				cb.add((cb.getLength() == 0 ? '?' : '&'));
				cb.add('@');
				cb.append(name);
				cb.add('=');
				cb.append(QueryFormatter.formatDataValue(value, context));
			}
			url = CharBuffer.join2(url, cb.toString());
		}
		return url;
	}
	private EntitySet resolveEntitySet(EntityValue entity)
	{
		getMetadata().resolveEntity(entity);
		return entity.getEntitySet();
	}
	private void saveIfChanged(CsdlDocument metadata, boolean isChanged, String saveToCache, String oldText, String newText)
	{
		if (isChanged)
		{
			String metadataChangesFile = getServiceOptions().getMetadataChangesFile();
			// If a metadata changes file has been set and the metadata is already cached
			if (oldText.length() != 0 && metadataChangesFile != null)
			{
				StringSet oldChanges = new StringSet();
				boolean metadataChangesFileExists = FileManager.fileExists(metadataChangesFile);
				if (metadataChangesFileExists)
				{
					String oldChangesText = TextFileReader.readFile(metadataChangesFile);
					JsonArray oldChangesJSON = JsonElement.parseArray(oldChangesText);
					StringList oldChangesList = List_map_JsonArray_StringList.call(oldChangesJSON, (item) -> Any_as_json_JsonString.cast(item).getValue());
					oldChanges = oldChangesList.toSet();
				}
				StringSet newChanges = changedTypes(oldText, newText);
				// Changed type names accumulate across downloads. The changes file is deleted once
				// the union is empty.
				StringSet combinedSet = Set_union_StringSet.call(oldChanges, newChanges);
				if (combinedSet.size() != 0)
				{
					if (getTraceRequests())
					{
						trace(CharBuffer.join2("Writing metadata changes to local file: ", metadataChangesFile));
					}
					TextFileWriter.writeFile(metadataChangesFile, combinedSet.toString());
				}
				else if (metadataChangesFileExists)
				{
					if (getTraceRequests())
					{
						trace(CharBuffer.join2("Deleting metadata changes from local file: ", metadataChangesFile));
					}
					FileManager.deleteFile(metadataChangesFile);
				}
			}
			if (getTraceRequests())
			{
				trace(CharBuffer.join2("Writing service metadata to local file: ", saveToCache));
			}
			// Write to a temporary file first, then replace the cache file
			String saveToCacheNew = CharBuffer.join2(saveToCache, ".new");
			TextFileWriter.writeFile(saveToCacheNew, newText);
			// The old cache file is deleted before the rename, so the rename never meets an
			// existing target.
			FileManager.deleteFile(saveToCache);
			FileManager.renameFile(saveToCacheNew, saveToCache);
			// A cache is marked modified only when it replaced an earlier cached copy.
			metadata.setModifiedInCache(oldText.length() != 0);
		}
		else if (getTraceRequests())
		{
			trace(CharBuffer.join2("Unchanged service metadata for local file: ", saveToCache));
		}
	}
	void sendHttpRequest(HttpRequest request, HttpHeaders headers, RequestOptions options)
	{
		sendHttpRequest(request, headers, options, null);
	}
	void sendHttpRequest(HttpRequest request, HttpHeaders headers, RequestOptions options, ReturnHeaders returnHeaders)
	{
		// Each thread may have only one open request. A request left open by an earlier call is
		// closed here with a warning, rather than leaking.
		HttpRequest mustClose = getCurrentRequest();
		if (mustClose != null)
		{
			String currentFunction = getCurrentFunction();
			getLogger().warn(CharBuffer.join5("The previous request for this session/thread was not closed. Closing it now. ", "This situation suggests improper use of requests and/or response streams by the application. ", "To avoid this warning in future, ensure that all requests and streams are closed", (currentFunction != null ? CharBuffer.join3(" (e.g. the stream returned by DataService.", currentFunction, ")") : " (there might be a bug in the OData framework)"), "."));
			closeHttpRequest(mustClose);
		}
		setCurrentRequest(request);
		setCurrentFunction(null);
		ServiceOptions serviceOptions = getServiceOptions();
		NetworkOptions networkOptions = getNetworkOptions();
		HttpHandler handler = networkOptions.getHttpHandler();
		boolean traceMe = getTraceRequests();
		try
		{
			int csrfTokenRetrials = 0;
			// The loop runs until a return or a throw. Every pass, whether a CSRF retry or a
			// redirect, increments pass, so the fifth pass that meets a redirect is treated as a
			// loop and fails.
			for (int pass = 1; pass > 0; pass++)
			{
				// Cookies and headers are added again on every pass, so a retry sends the token
				// that acquireToken has just stored in the session headers.
				addHttpCookies(request);
				addHttpHeaders(request, headers);
				if (handler != null)
				{
					if (handler.getType() == 2)
					{
						request.setHandler(handler);
						request.send();
					}
					else
					{
						handler.send(request);
						request.setActive(true);
					}
				}
				else
				{
					request.send();
				}
				processResponseCookies(request);
				processResponseHeaders(request, options, returnHeaders);
				int status = request.getStatus();
				if (status == 200)
				{
					// A 200 carrying a login-request marker in this header is a login page, not
					// data, so it is reported as a 401.
					String cloudLogin = request.getResponseHeader("com.sap.cloud.security.login");
					if (cloudLogin != null && StringFunction.includes(StringFunction.toLowerCase(cloudLogin), "login-request"))
					{
						throw errorWithStatus(401, "The server responded with an SAP Cloud Security Login Request (status 200 with a custom login page). No handler/interceptor has been registered with the DataService to handle this case, so the response status has been changed to 401.");
					}
				}
				if (serviceOptions.getCheckVersion())
				{
					// The version check applies only to 2xx responses and only when the request
					// sent a version header for the selected OData version.
					if (status >= 200 && status <= 299)
					{
						String howToDisableError = " This error can be disabled by setting serviceOptions.checkVersion = false. But first, the provider URL should be checked in case this client is accidentally communicating with the wrong service version.";
						String versionHeaderName = (getSelectedVersionCode() >= 400 ? "OData-Version" : "DataServiceVersion");
						String wrongVersionHeaderName = (getSelectedVersionCode() >= 400 ? "DataServiceVersion" : "OData-Version");
						String expectedVersion = request.getRequestHeader(versionHeaderName);
						if (expectedVersion != null) // This may be null
						{
							String responseVersionHeaderName = versionHeaderName;
							String foundVersion = request.getResponseHeader(responseVersionHeaderName);
							if (foundVersion == null) // Fall back to the other version header
							{
								foundVersion = request.getResponseHeader(wrongVersionHeaderName);
								if (foundVersion != null)
								{
									responseVersionHeaderName = wrongVersionHeaderName; 
								}
							}
							// Parameters after ';' are dropped, so "2.0;NetFx" compares as "2.0".
							String tidyFoundVersion = StringFunction.trim(StringFunction.beforeFirst(StringDefault.emptyIfNull(foundVersion), ";")); // e.g. ignore "odata=verbose"
							if (StringOperator.notEqual(tidyFoundVersion, expectedVersion))
							{
								// A mismatch fails whether the header carries another version or
								// is missing entirely. Only the message differs.
								if (foundVersion != null)
								{
									// Explain to proxy developers that 1.0 is not supported.
									if (StringOperator.equal(tidyFoundVersion, "1.0"))
									{
										howToDisableError = CharBuffer.join2(howToDisableError, " Also please note: this OData client framework does not support parsing of OData 1.0 responses.");
										if (StringOperator.equal(expectedVersion, "2.0") || StringOperator.equal(expectedVersion, "3.0"))
										{
											howToDisableError = CharBuffer.join4(howToDisableError, " It might be necessary to have the server fixed to correctly return OData ", expectedVersion, " responses.");
										}
									}
									throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join5("Expected response with ", versionHeaderName, " ", expectedVersion, ", found "), CharBuffer.join5(responseVersionHeaderName, " ", tidyFoundVersion, ".", howToDisableError)));
								}
								else
								{
									throw DataServiceException.withMessage(CharBuffer.join6("Expected response with ", versionHeaderName, " ", expectedVersion, ", header not found!", howToDisableError));
								}
							}
						}
					}
				}
				String token;
				// A 403 whose X-CSRF-Token header is "required" (case ignored) is retried once
				// with a fresh token, and only when the service is configured to require a token.
				// A second such response fails.
				if (status == 403 && StringFunction.equalsIgnoreCase(token = StringDefault.emptyIfNull(request.getResponseHeader("X-CSRF-Token")), "required") && getServiceOptions().getRequiresToken() != null)
				{
					// Looks like we need a valid CSRF token
					if (csrfTokenRetrials == 1)
					{
						throw errorWithMessage("Failed to fetch a valid CSRF token.");
					}
					// The old response must be closed before the same method and URL are reopened
					// for the retry.
					closeHttpRequest(request);
					acquireToken();
					request.open(request.getMethod(), request.getUrl());
					csrfTokenRetrials++;
				}
				else
				if (status < 301 || status > 307 || status == 304 || status == 305)
				{
					return;
				}
				else
				{
					String location = request.getResponseHeader("Location");
					if (location == null)
					{
						throw errorWithMessage(CharBuffer.join2(CharBuffer.join2("Missing redirect location for response with status ", IntFunction.toString(status)), "."));
					}
					if (traceMe)
					{
						trace(CharBuffer.join2("Redirect: ", location));
					}
					if (pass == 5)
					{
						throw errorWithMessage(CharBuffer.join2("Possible redirect loop: ", location));
					}
					// Only redirects for service metadata are followed
					String newLocation = location;
					if (StringFunction.endsWith(location, "/$metadata"))
					{
						String redirect = StringFunction.substring(location, 0, location.length() - 9);
						if (HttpAddress.isRelative(location))
						{
							// Resolve the relative location against the service root
							HttpAddress address = HttpAddress.parse(getServiceRoot());
							// The service root's query and fragment are cleared before both paths
							// are set, so neither _redirect nor newLocation inherits them.
							address.setPath(redirect);
							address.setQuery(null);
							address.setFragment(null);
							_redirect = address.toString();
							address.setPath(location);
							newLocation = address.toString();
						}
						else
						{
							_redirect = redirect;
						}
					}
					else
					{
						throw errorWithMessage(CharBuffer.join2("Cannot handle redirect as it is not for service metadata: ", location));
					}
					closeHttpRequest(request);
					request.open(request.getMethod(), newLocation);
				}
			}
		}
		catch (RuntimeException error)
		{
			// On any failure the request is closed before rethrowing. On success it is
			// deliberately left open as the thread's current request so the caller can read the
			// response.
			closeHttpRequest(request);
			throw error;
		}
	}
	final void setDataTables(EntitySetMap value)
	{
		dataTables_ = value;
	}
	final void setDebugAtomParseTime(long value)
	{
		debugAtomParseTime_ = value;
	}
	final void setDebugAtomValueTime(long value)
	{
		debugAtomValueTime_ = value;
	}
	final void setDebugJsonParseTime(long value)
	{
		debugJsonParseTime_ = value;
	}
	final void setDebugJsonValueTime(long value)
	{
		debugJsonValueTime_ = value;
	}
	private void setDeltaLink(DataValue value, String link)
	{
		// A delta link is set only on entity lists and only when non-null. Other values are left
		// untouched.
		if (value instanceof EntityValueList && link != null)
		{
			EntityValueList valueList = (EntityValueList) value;
			valueList.setDeltaLink(link);
		}
	}
	void setODataVersion(HttpRequest request)
	{
		addODataVersion(request.getRequestHeaders());
	}
	private void setNextLink(DataValue value, String link)
	{
		// Unlike the delta link, a null next link is still set, which clears any previous link.
		// Values that are not lists are ignored.
		if (value instanceof DataValueList)
		{
			DataValueList listValue = (DataValueList) value;
			listValue.setNextLink(link);
		}
		else
		if (value instanceof ComplexValueList)
		{
			ComplexValueList complexListValue = (ComplexValueList) value;
			complexListValue.setNextLink(link);
		}
		else
		if (value instanceof EntityValueList)
		{
			EntityValueList entityListValue = (EntityValueList) value;
			entityListValue.setNextLink(link);
		}
	}
	private long debugAtomValueTime_ = 0;
	private long debugJsonParseTime_ = 0;
	private long debugJsonValueTime_ = 0;
	private EntitySetMap dataTables_ = new EntitySetMap();
	private long debugAtomParseTime_ = 0;
	private boolean prettyTracing_ = false;
	public final void setTraceWithData(boolean value)
	{
		synchronized (this)
		{
			traceWithData_ = value;
		}
	}
	@Override
	public void setMetadata(CsdlDocument value)
	{
		synchronized (this)
		{
			ProxyInternal.checkVersion(value);
			// Ownership moves from the old document to the new one, so the old document does not
			// keep this provider registered.
			if (hasMetadata())
			{
				getMetadata().removeOwner(this);
			}
			value.addOwner(this);
			set_metadata(value);
			_hasMetadata = true;
			_dataVersion = value.getVersionCode();
			// Only applied when there is a single entity container
			if (value.getEntityContainers().size() == 1)
			{
				boolean gzip = false;
				EntityContainer container = value.getEntityContainers().values().single();
				Annotation acceptableEncodingsAnnotation = container.getAnnotations().get("Org.OData.Capabilities.V1.AcceptableEncodings");
				if (acceptableEncodingsAnnotation != null)
				{
					DataValue acceptValue = acceptableEncodingsAnnotation.getValue();
					if (acceptValue instanceof ListBase)
					{
						ListBase acceptList = (ListBase) acceptValue;
						StringList acceptStrings = StringList.share(acceptList);
						// Gzip is acceptable only when the AcceptableEncodings list contains
						// "gzip". A missing annotation or a non-list value leaves it off.
						gzip = acceptStrings.includes("gzip");
					}
				}
				getNetworkOptions().setGzipAcceptable(gzip);
				Annotation repeatabilitySupportedAnnotation = container.getAnnotations().get("Org.OData.Repeatability.V1.DeleteWithClientIDSupported");
				if (repeatabilitySupportedAnnotation != null && repeatabilitySupportedAnnotation.valueIsTrue())
				{
					// Force standard behaviour
					getServiceOptions().setSendOriginalRepeatability(false);
					getServiceOptions().setSendStandardRepeatability(true);
				}
				Annotation deleteWithClientAnnotation = container.getAnnotations().get("Org.OData.Repeatability.V1.DeleteWithClientIDSupported");
				if (deleteWithClientAnnotation != null)
				{
					// These flags are ORed, so an annotation can turn support on but a false value
					// never turns off support that is already set.
					getServiceOptions().setSupportsDeleteWithClientID(getServiceOptions().getSupportsDeleteWithClientID() || deleteWithClientAnnotation.valueIsTrue());
				}
				Annotation deleteWithRequestAnnotation = container.getAnnotations().get("Org.OData.Repeatability.V1.DeleteWithRequestIDSupported");
				if (deleteWithRequestAnnotation != null)
				{
					getServiceOptions().setSupportsDeleteWithRequestID(getServiceOptions().getSupportsDeleteWithRequestID() || deleteWithRequestAnnotation.valueIsTrue());
				}
			}
			else 
			{
				getNetworkOptions().setGzipAcceptable(false);
			}
		}
	}
	private final void set_metadata(CsdlDocument value)
	{
		synchronized (this)
		{
			_metadata_ = value;
		}
	}
	private final void set_offlineMetadataLoadTime(DataMetric value)
	{
		_offlineMetadataLoadTime_ = value;
	}
	private final void set_onlineMetadataFetchGzip(DataMetric value)
	{
		_onlineMetadataFetchGzip_ = value;
	}
	private final void set_onlineMetadataFetchSize(DataMetric value)
	{
		_onlineMetadataFetchSize_ = value;
	}
	private final void set_onlineMetadataFetchTime(DataMetric value)
	{
		_onlineMetadataFetchTime_ = value;
	}
	public void setServiceRoot(String value)
	{
		synchronized (this)
		{
			_location = CharBuffer.join2(StringFunction.removeSuffix(value, "/"), "/");
			// A metadata redirect learned under the previous root no longer applies.
			_redirect = null;
		}
	}
}
