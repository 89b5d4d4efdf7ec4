package com.sap.xscript.data;

import com.sap.xscript.atom.AtomDeltaStream;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.HttpStatusText;
import com.sap.xscript.json.JsonDeltaStream;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlElement;

/**
 * Online provider that turns DataQuery and DataMethod calls into HTTP requests against the service
 * root, parses Atom or JSON responses, follows next links and records per-set and per-method
 * metrics.
 */
public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider {
	// -------------------------------------------------------------------------
	// private instance variables
	private int _dataVersion = 0;

	/**
	 * Logs only when the service options ask for it. The exception is returned, not thrown, so
	 * callers write "throw".
	 */
	private DataServiceException errorWithMessage(String message) {
		if (this.getServiceOptions().getLogErrors()) {
			this.getLogger().error(message);
		}
		return DataServiceException.withMessage(message);
	}

	/**
	 * Logged as "Error <status> (<status text>)", with the message on a following line when it is
	 * non-empty.
	 */
	private DataServiceException errorWithStatus(int status, String message) {
		if (this.getServiceOptions().getLogErrors()) {
			String messageOrEmpty = StringDefault.emptyIfNull(message);
			if (messageOrEmpty.length() == 0)
				this.getLogger().error(CharBuffer.join4(CharBuffer.join2("Error ", IntFunction.toString(status)), " (",
						HttpStatusText.forCode(status), ")"));
			else
				this.getLogger()
						.error(CharBuffer.join5(CharBuffer.join2("Error ", IntFunction.toString(status)), " (",
								HttpStatusText.forCode(status), ")\n", message));
		}
		return DataServiceException.withStatus(status, message);
	}

	@Override
	public DataValue executeMethod(DataMethod method, ParameterList parameters, HttpHeaders headers,
			RequestOptions options) {
		ParameterList methodParameters = parameters;
		DataQuery query = new DataQuery().invoke(method);
		// For a bound method, the first parameter carries the binding entity. It becomes the query
		// target and is dropped from the parameter list.
		if (method.isBound() && methodParameters.length() != 0) {
			DataValue binding = methodParameters.get(0).getValue();
			if (!(binding instanceof EntityValue)) {
				throw this.errorWithMessage(CharBuffer.join3("Unsupported: executeMethod with bound parameter of type '",
						ClassName.of(binding), "'."));
			} else {
				EntityValue entityBinding = (EntityValue) binding;
				Ignore.valueOf_any(query.load(entityBinding));
			}
			methodParameters = methodParameters.slice(1);
		}
		((DataMethodCall) NullableObject.getValue(query.getMethodCall())).setParameters(methodParameters);
		return this.executeQuery(query, headers, options).getResult();
	}

	@Override
	public QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
		HttpHeaders requestHeaders = headers;
		ServiceOptions serviceOptions = this.getServiceOptions();
		EntitySet entitySet = query.getEntitySet();
		DataMethodCall methodCall = query.getMethodCall();
		// --------------------------------------------------------------------
		// can we batch this ?
		if (!options.getCapture()
				&& (options.getUseBatchRequest()
						|| serviceOptions.getBatchExecuteQueries() && entitySet != null
								|| serviceOptions.getBatchExecuteMethods() && entitySet == null && methodCall != null)) {
			RequestBatch batch = new RequestBatch();
			batch.addQuery(query, requestHeaders, options);
			// The query's own headers and options were already attached by addQuery, so the batch
			// itself is sent with none.
			this.processBatch(batch, HttpHeaders.empty, RequestOptions.none);
			return batch.getQueryResult(query);
		}
		// --------------------------------------------------------------------
		// check query
		if (serviceOptions.getCheckQueries()) {
			query.check();
		}
		// --------------------------------------------------------------------
		// load metadata.
		this.requiresMetadata();
		// These counters are reset per call and read by the finally blocks below, so they must be
		// zeroed before any fetch happens.
		this.set_fetchGzip(0L);
		this.set_fetchSize(0L);
		this.set_fetchTime(0L);
		// --------------------------------------------------------------------
		// initialize result
		boolean useAtom = this.useAtomFormat();
		// Format code 1 is Atom and 2 is JSON. followNext switches on these values and throws
		// UndefinedException for any other.
		int dataFormat = useAtom ? 1 : 2;
		EntityKey entityKey = query.getEntityKey();
		EntityType entityType = query.getEntityType();
		ReturnHeaders returnHeaders = new ReturnHeaders();
		// Next links are followed only when the caller set no page size. With an explicit page
		// size, the caller handles the paging.
		boolean followNextLinks = query.getPageSize() == null && this.getServiceOptions().getSupportsNext();
		// --------------------------------------------------------------------
		// Convenience functionality: if neither entity set nor method call is
		// given but an entity type is, resolve the entity set from the type.
		if (entitySet == null && methodCall == null && entityType != null) {
			EntityValue temp = EntityValue.ofType(entityType);
			this.getMetadata().resolveEntity(temp);
			query.setEntitySet(temp.getEntitySet());
			entitySet = temp.getEntitySet();
		}
		// --------------------------------------------------------------------
		// get data from service call
		QueryResult queryResult;
		DataValue result = null;
		if (methodCall != null) {
			DataMethod dataMethod = methodCall.getMethod();
			// ------------------------------------------------
			// flagged query: return a placeholder result of the method's
			// return type without calling the service
			if ((query.getSystemFlags() & 0x40000) != 0) {
				if (requestHeaders != HttpHeaders.empty) {
					throw UsageException.withMessage(
							"The request 'headers' should be specified when adding the request to a RequestBatch (or a ChangeSet), not when constructing the query.");
				}
				if (options != RequestOptions.none) {
					throw UsageException.withMessage(
							"The request 'options' should be specified when adding the request to a RequestBatch (or a ChangeSet), not when constructing the query.");
				}
				// Clears the flag so that running the same query again, for example inside a
				// batch, goes to the service.
				query.setSystemFlags(query.getSystemFlags() & ~0x40000);
				DataType returnType = dataMethod.getReturnType();
				// Grouping is (nullable and not a list) or unknown type: either gives null,
				// otherwise the type's default value.
				DataValue fakeResult = dataMethod.isNullable() && !dataMethod.getReturnType().isList()
						|| returnType == DataType.unknown ? null : DataInternal.defaultForDataType(returnType);
				return new QueryResult(query, fakeResult);
			}
			// ------------------------------------------------
			if (!NullableString.hasValue(dataMethod.getHttpMethod(), "GET")) {
				// Methods whose HTTP method is not GET acquire a token before the request is
				// built.
				this.acquireToken();
			}
			DataContext context = this.entityContext(Default_undefined_EntitySet.ifNull(dataMethod.getEntitySet()));
			if (query.getOfflineDownload()) {
				// The bit is ORed in so bind options already set on the context are kept.
				context.setBindOptions(context.getBindOptions() | 0x80000);
			}
			// When capturing, a request inside a batch gets an empty root (a relative URL) and a
			// lone request gets the service path. Otherwise the full service root is used.
			String root = options.getCapture() ? options.isPartOfBatch() ? "" : this.currentServicePath()
					: this.currentServiceRoot();
			String queryURL = CharBuffer.join2(root, QueryFormatter.format(query, context));
			long t1 = SystemClock.microTime();
			try {
				result = this.methodResult(queryURL, methodCall, requestHeaders, options);
				if (followNextLinks) {
					this.followNext(queryURL, result, dataFormat, context, requestHeaders, options);
				}
			} finally {
				long t2 = SystemClock.microTime();
				long queryTime = t2 - t1;
				dataMethod.getMetrics().getOnlineMethodResultBytes().add(this.get_fetchSize());
				if (this.get_fetchGzip() != 0L) {
					dataMethod.getMetrics().getOnlineMethodResultBytes_gzip().add(this.get_fetchGzip());
				}
				dataMethod.getMetrics().getOnlineExecuteMethodTime().add(queryTime);
			}
		} else {
			if (entitySet == null) {
				throw this.errorWithMessage("Either entitySet or methodCall must be non-null to execute query.");
			}
			DataContext queryContext = this.entityContext(entitySet, query.getDerivedType());
			if (query.getOfflineDownload()) {
				queryContext.setBindOptions(queryContext.getBindOptions() | 0x80000);
			}
			if (options.getSapCompactJSON()) {
				queryContext.setBindOptions(queryContext.getBindOptions() | 0x100000);
			}
			String queryURL = CharBuffer.join2(this.currentServiceRoot(), QueryFormatter.format(query, queryContext));
			long startTime = SystemClock.microTime();
			try {
				EntitySet targetSet = entitySet;
				EntityType setEntityType = entitySet.getEntityType();
				DataType returnType = Any_as_data_DataType.cast(setEntityType);
				DataPath propertyPath = query.getPropertyPath();
				if (propertyPath != null) {
					String path = propertyPath.toString();
					Property property = setEntityType.getProperty(path);
					DataType propertyType = property.getType();
					// A bare property path returns the property's own type. An entity key into an
					// entity list, or an item index into a complex list, returns the item type.
					// Any other combination is rejected.
					if (propertyPath.getEntityKey() == null && propertyPath.getItemIndex() == null) {
						returnType = property.getType();
					} else if (propertyType.isEntityList() && propertyPath.getEntityKey() != null
							|| propertyType.isComplexList() && propertyPath.getItemIndex() != null) {
						returnType = propertyType.getItemType();
					} else {
						throw this.errorWithMessage(CharBuffer.join6("Datapath '", path, "'",
								" resolves to a property which has wrong entityKey/itemIndex set to the property type '",
								property.getType().toString(), "'."));
					}
					// Later parsing uses the set bound to the path, or EntitySet.undefined if the
					// set has no binding for it.
					targetSet = Default_undefined_EntitySet.ifNull(targetSet.getPathBindings().get(path));
					queryContext = this.entityContext(targetSet);
				} else if (!targetSet.isSingleton() && !query.getExpectSingle() && entityKey == null) {
					returnType = DataType.listOf(returnType);
				}
				queryContext.setDataQuery(query);
				if (query.getTrackChanges() && this.getServiceOptions().getSupportsDelta()) {
					// Preferences are added to the object returned by copy(), not to the headers
					// argument.
					requestHeaders = requestHeaders.copy();
					this.addRequestPreference(requestHeaders, "odata.track-changes");
				}
				Integer pageSize = query.getPageSize();
				if (pageSize != null) {
					int pageSizeValue = NullableInt.getValue(pageSize);
					requestHeaders = requestHeaders.copy();
					this.addRequestPreference(requestHeaders,
							CharBuffer.join2("odata.maxpagesize=", IntFunction.toString(pageSizeValue)));
				}
				if (query.getCountOnly()) {
					result = this.getRawValue(queryURL, BasicType.LONG, null, requestHeaders, options);
				} else if (query.getStreamResponse()) {
					DataMetric timeTaken = entitySet.getMetrics().getOnlineExecuteQueryTime();
					DataMetric bytesRead = entitySet.getMetrics().getOnlineQueryResultBytes();
					DataMetric gzipBytes = entitySet.getMetrics().getOnlineQueryResultBytes_gzip();
					// Change-tracking queries charge their time and bytes to the delta or initial
					// download metrics instead of the general query metrics.
					if (query.getTrackChanges()) {
						timeTaken = query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadTime()
								: entitySet.getMetrics().getInitialDownloadTime();
						bytesRead = query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadBytes()
								: entitySet.getMetrics().getInitialDownloadBytes();
						gzipBytes = query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadBytes_gzip()
								: entitySet.getMetrics().getInitialDownloadBytes_gzip();
					}
					CharStream stream = this
							.getCharStream(queryURL, requestHeaders, options, timeTaken, bytesRead, gzipBytes)
							.withUndo();
					if (useAtom) {
						result = AtomDeltaStream.fromStream(stream, queryContext);
					} else {
						result = JsonDeltaStream.fromStream(stream, queryContext);
					}
				} else if (useAtom) {
					XmlElement atomValue = this.getAtomValue(queryURL, returnType, null, requestHeaders, options,
							returnHeaders);
					long valueT1 = SystemClock.microTime();
					result = AtomValue.parseDocument(atomValue, returnType, queryContext);
					long valueT2 = SystemClock.microTime();
					this.setDebugAtomValueTime(this.getDebugAtomValueTime() + (valueT2 - valueT1));
					if (followNextLinks) {
						this.followNext(queryURL, result, dataFormat, queryContext, requestHeaders, options);
					}
				} else {
					JsonElement jsonValue = this.getJsonValue(queryURL, returnType, null, requestHeaders, options,
							returnHeaders);
					long jsonValueT1 = SystemClock.microTime();
					result = JsonValue.parseDocument(jsonValue, returnType, queryContext);
					long jsonValueT2 = SystemClock.microTime();
					this.setDebugJsonValueTime(this.getDebugJsonValueTime() + (jsonValueT2 - jsonValueT1));
					if (followNextLinks) {
						this.followNext(queryURL, result, dataFormat, queryContext, requestHeaders, options);
					}
				}
			} finally {
				long endTime = SystemClock.microTime();
				long queryTime = endTime - startTime;
				// Reads by key count as entity reads, not as query executions.
				if (query.getEntityKey() != null) {
					entitySet.getMetrics().getOnlineReadEntityTime().add(queryTime);
				} else {
					entitySet.getMetrics().getOnlineExecuteQueryTime().add(queryTime);
				}
				entitySet.getMetrics().getOnlineQueryResultBytes().add(this.get_fetchSize());
				if (this.get_fetchGzip() != 0L) {
					entitySet.getMetrics().getOnlineQueryResultBytes_gzip().add(this.get_fetchGzip());
				}
				if (result instanceof EntityValueList) {
					EntityValueList resultList = (EntityValueList) result;
					entitySet.getMetrics().getOnlineQueryResultRows().add(resultList.length());
				}
			}
		}
		// For method calls, returnHeaders is never passed to a fetch, so it stays empty here.
		this.acquireETag(returnHeaders, result);
		boolean doCheck = true;
		queryResult = new QueryResult(query, result);
		// --------------------------------------------------------------------
		// if we have transforms or grouping, then do not check results.
		TransformValueList transformValues = query.getTransformValues();
		if (transformValues != null && transformValues.length() != 0) {
			doCheck = false;
		}
		GroupTransform groupTransform = query.getGroupTransform();
		if (groupTransform != null && groupTransform.getGroupingPaths().isNotEmpty()) {
			doCheck = false;
		}
		if (doCheck && this.getServiceOptions().getCheckResults()) {
			// Bit 1 fixes missing null values and bit 2 fixes missing empty lists. With both
			// options on, fixOptions is 3.
			int fixOptions = 0;
			if (this.getServiceOptions().getFixMissingNullValues()) {
				fixOptions |= 1;
			}
			if (this.getServiceOptions().getFixMissingEmptyLists()) {
				fixOptions |= 2;
			}
			queryResult.check(fixOptions);
		}
		return queryResult;
	}

	@Override
	public CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options) {
		Ignore.valueOf_any(options);
		ServiceOptions serviceOptions = this.getServiceOptions();
		boolean noLocalCache = options.getNoLocalCache();
		this.set_fetchGzip(0L);
		this.set_fetchSize(0L);
		this.set_fetchTime(0L);
		long t1 = SystemClock.microTime();
		String csdlFile = serviceOptions.getMetadataFile();
		boolean loadFromCache = false;
		// --------------------------------------------------------------------
		// look for metadata cache file if caching has been specified.
		String saveToCache = null;
		if (serviceOptions.getCacheMetadata()) {
			// The default cache file name is the service name plus ".csdl.cache.xml".
			if (csdlFile == null) {
				csdlFile = CharBuffer.join2(this.getServiceName(), ".csdl.cache.xml");
			}
			// The cache path is kept even when the file does not exist yet, because parseMetadata
			// receives it after a remote or text load.
			saveToCache = csdlFile;
			if (FileManager.fileExists(NullableString.getValue(csdlFile))) {
				loadFromCache = true;
			} else {
				// With caching on but no cache file present, the local-file branch below is
				// skipped.
				csdlFile = null;
			}
		}
		// --------------------------------------------------------------------
		// Load metadata from file. If a local file is specified then use it.
		if (csdlFile != null && serviceOptions.getMetadataText() == null && !noLocalCache
				&& FileManager.fileExists(csdlFile)) {
			if (this.getTraceRequests()) {
				this.trace(CharBuffer.join2("Loading service metadata from local file: ", csdlFile));
			}
			try {
				CsdlDocument metadata = this.readMetadata(csdlFile, null);
				// Marked as cached whenever the cache option was on and the file existed,
				// including an explicitly named metadata file.
				metadata.setLoadedFromCache(loadFromCache);
				return metadata;
			} finally {
				long t2 = SystemClock.microTime();
				this.get_offlineMetadataLoadTime().add(t2 - t1);
			}
		}
		// --------------------------------------------------------------------
		// Otherwise the metadata text is either provided in the service
		// options or loaded from the remote service.
		// --------------------------------------------------------------------
		// prepare remote call for metadata
		String metadataURL = serviceOptions.getMetadataURL();
		if (metadataURL == null) {
			metadataURL = "$metadata";
		}
		// if service is not local, then create absolute URL
		String serviceRoot = this.currentServiceRoot();
		// Roots starting with "local:" keep the metadata URL as given. Any other root has the URL
		// resolved against it.
		if (!StringFunction.startsWith(serviceRoot, "local:")) {
			metadataURL = HttpAddress.parse(NullableString.getValue(metadataURL), false)
					.relativeTo(HttpAddress.parse(serviceRoot, true)).toString();
		}
		// --------------------------------------------------------------------
		// prepare to load metadata text
		String metadataAddress = NullableString.getValue(metadataURL);
		String responseText = null;
		if (serviceOptions.getMetadataText() != null) {
			if (this.getTraceRequests()) {
				this.trace("Loading service metadata from provided text.");
			}
			responseText = serviceOptions.getMetadataText();
			String metadataFile = serviceOptions.getMetadataFile();
			if (metadataFile != null) {
				// Provided text is parsed under the metadata file name when one is set, otherwise
				// under the metadata URL.
				metadataAddress = metadataFile;
			}
		} else {
			// ----------------------------------------------------------------
			// metadataText is null
			HttpRequest httpRequest = this.getHttpRequest("GET", metadataAddress, options);
			try {
				if (this.getTraceRequests()) {
					this.trace(CharBuffer.join2("Loading service metadata from remote service: ", metadataAddress));
				}
				httpRequest.setRequestHeader("Accept", "application/xml");
				int sov = serviceOptions.getDataVersion();
				if (sov != 0) {
					// setODataVersion reads _dataVersion, so the service option version is swapped
					// in only for this request and the previous value is put back right after.
					int saveVersion = this._dataVersion;
					this._dataVersion = sov;
					this.setODataVersion(httpRequest);
					this._dataVersion = saveVersion;
				}
				this.sendHttpRequest(httpRequest, headers, options);
				int status = httpRequest.getStatus();
				// Any status other than 200, including other 2xx codes, is treated as a failure.
				if (status != 200) {
					throw this.errorAfterClosing(httpRequest);
				}
				responseText = httpRequest.getResponseText();
			} finally {
				// Runs even when sending fails or the status is not 200, so bytes already received
				// still count toward the fetch totals.
				this.set_fetchGzip(this.get_fetchGzip() + httpRequest.getResponseGzipCount());
				this.set_fetchSize(this.get_fetchSize() + httpRequest.getResponseDataCount());
				// The nested finally records fetch time even if closing the request throws.
				try {
					this.closeHttpRequest(httpRequest);
				} finally {
					long t2 = SystemClock.microTime();
					this.set_fetchTime(this.get_fetchTime() + (t2 - t1));
				}
			}
		}
		String responseValue = NullableString.getValue(responseText);
		CsdlDocument parsedMetadata = this.parseMetadata(responseValue, metadataAddress, saveToCache);
		long t3 = SystemClock.microTime();
		long loadTime = t3 - t1;
		// Parse time is whatever part of the load time was not spent fetching. For example, a load
		// time of 500000 and a fetch time of 350000 give 150000. For provided metadata text the
		// fetch time stays 0 (reset above), so parse time equals load time.
		long parseTime = loadTime - this.get_fetchTime();
		this.get_onlineMetadataLoadTime().add(loadTime);
		if (this.get_fetchGzip() != 0L) {
			this.get_onlineMetadataFetchGzip().add(this.get_fetchGzip());
		}
		this.get_onlineMetadataFetchSize().add(this.get_fetchSize());
		this.get_onlineMetadataFetchTime().add(this.get_fetchTime());
		this.get_onlineMetadataParseTime().add(parseTime);
		return parsedMetadata;
	}

	/**
	 * Recursively walks a parsed result. Every list reachable through navigation properties is
	 * completed by fetching and appending its next-link pages.
	 */
	private void followNext(String fromURL, DataValue result, int format, DataContext context, HttpHeaders headers,
			RequestOptions options) {
		if (result == null) {
			return;
		}
		if (result instanceof StructureBase) {
			StructureBase structure = (StructureBase) result;
			PropertyList property_list = structure.getStructureType().getNavigationProperties();
			int property_count = property_list.length();
			for (int property_index = 0; property_index < property_count; property_index++) {
				Property property = property_list.get(property_index);
				if (structure.hasDataValue(property)) {
					EntitySet childSet = EntitySet.undefined;
					EntityType childType = property.isCollection() ? property.getItemEntityType()
							: property.getEntityType();
					// now find child set
					if (structure instanceof EntityValue) {
						EntityValue entityResult = (EntityValue) structure;
						childSet = Default_undefined_EntitySet
								.ifNull(entityResult.getEntitySet().getPathBindings().get(property.getName()));
					}
					if (childSet == EntitySet.undefined) {
						childSet = Default_undefined_EntitySet
								.ifNull(this.getMetadata().getLookupSets().get(childType.getQualifiedName()));
					}
					// The expected set and type are pushed around the recursive call so nested
					// parsing resolves against the child set.
					context.pushExpected(childSet, childType);
					DataValue value = structure.getDataValue(property);
					this.followNext(fromURL, value, format, context, headers, options);
					context.popExpected();
				}
			}
		} else if (result instanceof DataValueList || result instanceof ComplexValueList
				|| result instanceof EntityValueList) {
			ListBase list = Any_as_data_ListBase.cast(result);
			// Each fetched page is appended to the list, and the delta and next links are taken
			// from the newest page, so the loop ends when a page has no next link.
			for (;;) {
				String nextLink = this.getNextLink(list);
				if (nextLink == null) {
					break;
				}
				// --------------------------------------------------------------------
				// There is a $next link, so fetch that list and concat it, and
				// examine the new $next link (if any).
				String queryURL = HttpAddress.isAbsolute(nextLink) ? nextLink
						: CharBuffer.join2(this.currentServiceRoot(), nextLink);
				switch (format) {
				case 1: {
					XmlElement atomValue = this.getAtomValue(queryURL, list.getDataType(), null, headers, options);
					long t1 = SystemClock.microTime();
					ListBase more = Any_as_data_ListBase.cast(AtomValue.parseDocument(atomValue, list.getDataType(), context));
					long t2 = SystemClock.microTime();
					this.setDebugAtomValueTime(this.getDebugAtomValueTime() + (t2 - t1));
					list.getUntypedList().addAll(more.getUntypedList());
					this.setDeltaLink(list, this.getDeltaLink(more));
					this.setNextLink(list, this.getNextLink(more));
					// Each followed page counts once against the entity set currently on top of
					// the expected stack.
					DataMetric nextCount = context.topExpected().getEntitySet().getMetrics().getOnlineFollowedNextCount();
					nextCount.add(1L);
					break;
				}
				case 2: {
					JsonElement jsonValue = this.getJsonValue(queryURL, list.getDataType(), null, headers, options);
					long t1 = SystemClock.microTime();
					ListBase more = Any_as_data_ListBase.cast(JsonValue.parseDocument(jsonValue, list.getDataType(), context));
					long t2 = SystemClock.microTime();
					this.setDebugJsonValueTime(this.getDebugJsonValueTime() + (t2 - t1));
					list.getUntypedList().addAll(more.getUntypedList());
					this.setDeltaLink(list, this.getDeltaLink(more));
					this.setNextLink(list, this.getNextLink(more));
					DataMetric nextCount = context.topExpected().getEntitySet().getMetrics().getOnlineFollowedNextCount();
					nextCount.add(1L);
					break;
				}
				default:
					throw new UndefinedException();
				}
			}
			// All pages have been merged, so no next link remains on the combined list.
			this.setNextLink(list, null);
			// Items are visited only after all pages are appended, so nested lists on items from
			// later pages are also followed. Null items are skipped.
			DataType itemType = list.getDataType().getItemType();
			if (itemType instanceof StructureType) {
				UntypedList item_list = list.getUntypedList();
				int item_count = item_list.length();
				for (int item_index = 0; item_index < item_count; item_index++) {
					Object item = item_list.get(item_index);
					if (item == null) {
						continue;
					}
					StructureBase structure_item = Any_as_data_StructureBase.cast(item);
					this.followNext(fromURL, structure_item, format, context, headers, options);
				}
			}
			return;
		}
	}

	/**
	 * Overload for callers that do not need the response headers, which are passed as null.
	 */
	XmlElement getAtomValue(String url, DataType dataType, String response, HttpHeaders headers, RequestOptions options) {
		return this.getAtomValue(url, dataType, response, headers, options, null);
	}

}
