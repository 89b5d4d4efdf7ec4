/*
 * Collects queries, function and action calls, stream downloads and change sets into one ordered
 * batch, and hands back each query's result once the batch has run. Requests, their headers and
 * their options sit in three parallel lists that share one index, so each add that stores a
 * request appends to all three together. Results are stored by the same index through
 * addQueryResult. When stream response mode is on, getQueryResult instead reads them lazily, one
 * MIME part at a time, through the online provider. Package-private setters wire in the HTTP
 * request, the MIME reader and the provider, and both getQueryResult and addQueryResult
 * synchronize on the batch.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.MimePart;
import com.sap.xscript.http.MimeStreamReader;

public class RequestBatch {

	/**
	 * Requests in batch order, each entry a DataQuery or a ChangeSet; its position is the index
	 * used by every index-based method here.
	 */
	private ObjectList _requests = new ObjectList();
	
	/**
	 * Headers for the request at the same index, passed through HttpHeaders.emptyIfNull by the add
	 * methods.
	 */
	private ObjectList _headers = new ObjectList();
	
	/**
	 * Options for the request at the same index, passed through RequestOptions.noneIfNull by the
	 * add methods.
	 */
	private ObjectList _options = new ObjectList();

	/**
	 * Results by request index. The list may be shorter than _requests, and addQueryResult grows
	 * it with null fill, so unfilled slots hold null.
	 */
	private AnyList _results = new AnyList();
	
	/**
	 * When true, getQueryResult reads the next expected result from the MIME stream instead of
	 * only from stored results.
	 */
	private boolean streamResponse_ = false;
	
	private OnlineODataProvider onlineProvider_;
	
	private HttpRequest httpRequest_;
	
	private MimeStreamReader mimeStream_;
	
	/**
	 * Index of the next request whose result will be read from the MIME stream; it advances by one
	 * for each part read.
	 */
	private int streamIndex_ = 0;

	/**
	 * Within this class it only changes the wording of the missing-result error in getQueryResult;
	 * it defaults to true.
	 */
	private boolean continueOnError_ = true;
	
	/**
	 * Volatile, so a status written on one thread is seen by readers on others without locking.
	 */
	private volatile int status_ = 0;
	
	private volatile DataServiceException error_;
	
	public RequestBatch() {
	}
	
	public void addAction(DataQuery call) {
		addAction(call, null, null);
	}
	
	public void addAction(DataQuery call, HttpHeaders headers) {
		addAction(call, headers, null);
	}

	/**
	 * Rejects a query with no method call or whose method is a function, then stores the call
	 * exactly as addQuery would.
	 */
	public void addAction(DataQuery call, HttpHeaders headers, RequestOptions options) {
		checkIsAction(call);
		addQuery(call, headers, options);
	}

	public void addChanges(ChangeSet changes) {
		addChanges(changes, null, null);
	}
	
	public void addChanges(ChangeSet changes, HttpHeaders headers) {
		addChanges(changes, headers, null);
	}
	
	public void addChanges(ChangeSet changes, HttpHeaders headers, RequestOptions options) {
		// An empty change set is dropped without taking an index, so later requests shift down:
		// adding an empty set and then a query gives that query index 0.
		if (changes.size() != 0) {
			HttpHeaders requestHeaders = HttpHeaders.emptyIfNull(headers);
			RequestOptions requestOptions = RequestOptions.noneIfNull(options);
			
			_requests.add(changes);
			_headers.add(requestHeaders);
			_options.add(requestOptions);
		}
	}
	
	public void addFunction(DataQuery call) {
		addFunction(call, null, null);
	}

	public void addFunction(DataQuery call, HttpHeaders headers) {
		addFunction(call, headers, null);
	}

	public void addFunction(DataQuery call, HttpHeaders headers, RequestOptions options) {
		checkIsFunction(call);
		addQuery(call, headers, options);
	}

	public void addQuery(DataQuery query) {
		addQuery(query, null, null);
	}

	public void addQuery(DataQuery query, HttpHeaders headers) {
		addQuery(query, headers, null);
	}

	public void addQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
		HttpHeaders requestHeaders = HttpHeaders.emptyIfNull(headers);
		RequestOptions requestOptions = RequestOptions.noneIfNull(options);
		
		_requests.add(query);
		_headers.add(requestHeaders);
		_options.add(requestOptions);
	}

	public void addQueryResult(DataQuery query, QueryResult result) {
		addQueryResult(query, result, Integer.MIN_VALUE);
	}

	/**
	 * The index must be a valid position holding this exact query, or Integer.MIN_VALUE to search
	 * for it; any other value throws.
	 */
	public void addQueryResult(DataQuery query, QueryResult result, int index) {
		synchronized (this) {
			int queryIndex = findQueryIndex(query, index);
			// Writing past the current end grows the list with null entries; for example, storing
			// at index 3 into an empty list leaves slots 0 to 2 null.
			_results.getUntypedList().setWithFill(queryIndex, result, null);
		}
	}

	public void checkActionResult(DataQuery call) {
		checkActionResult(call, Integer.MIN_VALUE);
	}
	
	/**
	 * Fetches the result and calls getCheckedResult on it, discarding the returned value.
	 */
	public void checkActionResult(DataQuery call, int index) {
		Ignore.valueOf_any(getActionResult(call, index).getCheckedResult());
	}

	/**
	 * needMethodCall throws first when the query has no method call; after that, the check fails
	 * only when the method is a function.
	 */
	private void checkIsAction(DataQuery query) {
		DataMethodCall methodCall = needMethodCall(query);
		
		DataMethod method = methodCall.getMethod();
		
		if (method.isFunction()) {
			throw UsageException.withMessage(CharBuffer.join3("Data method '", method.getQualifiedName(), "' is a function; expected an action!"));
		}
	}
	
	private void checkIsFunction(DataQuery query) {
		DataMethodCall methodCall = needMethodCall(query);

		DataMethod method = methodCall.getMethod();
		
		if (method.isAction()) {
			throw UsageException.withMessage(CharBuffer.join3("Data method '", method.getQualifiedName(), "' is an action; expected a function!"));
		}
	}
	
	public DataQuery downloadMedia(EntityValue entity) {
		return downloadMedia(entity, null, null);
	}

	public DataQuery downloadMedia(EntityValue entity, HttpHeaders headers) {
		return downloadMedia(entity, headers, null);
	}

	public DataQuery downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options) {
		return downloadStream(entity, entity.getMediaStream(), headers, options);
	}

	public DataQuery downloadStream(EntityValue entity, StreamLink link) {
		return downloadStream(entity, link, null, null);
	}
	
	public DataQuery downloadStream(EntityValue entity, StreamLink link, HttpHeaders headers) {
		return downloadStream(entity, link, headers, null);
	}
	
	/**
	 * Builds a query that loads the entity and follows the stream property's path, adds it, and
	 * returns it so the caller can later pass it to getQueryResult.
	 */
	public DataQuery downloadStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options) {
		DataPath path = DataPath.of(link.getStreamProperty());
		DataQuery query = new DataQuery().load(entity).path(path).forStreamDownload();
		addQuery(query, headers, options);
		return query;
	}	
	
	/**
	 * Resolves a query to its batch index by object identity, not by equality.
	 */
	private int findQueryIndex(DataQuery query, int index) {
		int n = size();
		
		// An explicit index must hold this very query object; an equal but distinct DataQuery at
		// that index throws.
		if (index >= 0 && index < n) {
			if (isDataQuery(index)) {
				if (query == getDataQuery(index)) {
					return index;
				} else {
					throw UsageException.withMessage("Request at specified index does not match the specified query!");
				}
			} else {
				throw UsageException.withMessage("Request at specified index is not a query!");
			}
		} else if (index == Integer.MIN_VALUE) {
			for (int i = 0; i < n; i++) {
				if (isDataQuery(i)) {
					if (query == getDataQuery(i)) {
						return i;
					}
				}
			}

			throw UsageException.withMessage("Query not found within the request batch!");
		} else {
			// Reached for negative or too-large indexes other than the sentinel, for example index
			// 5 in a batch of size 5.
			throw UsageException.withMessage("Index not valid within the request batch!");
		}
	}
	
	/**
	 * Throws UndefinedException for out-of-range indexes, for change sets and for queries that are
	 * not action calls.
	 */
	public DataQuery getAction(int index) {
		if (isAction(index)) {
			return Any_as_data_DataQuery.cast(_requests.get(index));
		} else {
			throw new UndefinedException();
		}
	}

	public QueryResult getActionResult(DataQuery call) {
		return getActionResult(call, Integer.MIN_VALUE);
	}

	public QueryResult getActionResult(DataQuery call, int index) {
		return getQueryResult(call, index);
	}
	
	public ChangeSet getChangeSet(int index) {
		if (isChangeSet(index)) {
			return Any_as_data_ChangeSet.cast(_requests.get(index));
		} else {
			throw new UndefinedException();
		}
	}

	public final boolean getContinueOnError() {
		return continueOnError_;
	}
	
	public DataQuery getDataQuery(int index) {
		if (isDataQuery(index)) {
			return Any_as_data_DataQuery.cast(_requests.get(index));
		} else {
			throw new UndefinedException();
		}
	}

	public final DataServiceException getError() {
		return error_;
	}
	
	public DataQuery getFunction(int index) {
		if (isFunction(index)) {
			return Any_as_data_DataQuery.cast(_requests.get(index));
		} else {
			throw new UndefinedException();
		}
	}
	
	public QueryResult getFunctionResult(DataQuery call) {
		return getFunctionResult(call, Integer.MIN_VALUE);
	}

	public QueryResult getFunctionResult(DataQuery call, int index) {
		return getQueryResult(call, index);
	}
	
	public HttpHeaders getHeaders(int index) {
		return Any_as_http_HttpHeaders.cast(_headers.get(index));
	}
	
	final HttpRequest getHttpRequest() {
		return CheckProperty.isDefined(this, "httpRequest", httpRequest_);		
	}
	
	final MimeStreamReader getMimeStream() {
		return CheckProperty.isDefined(this, "mimeStream", mimeStream_);
	}

	final OnlineODataProvider getOnlineProvider() {
		return CheckProperty.isDefined(this, "onlineProvider", onlineProvider_);
	}

	public RequestOptions getOptions(int index) {
		return Any_as_data_RequestOptions.cast(_options.get(index));
	}
	
	public QueryResult getQueryResult(DataQuery query) {
		return getQueryResult(query, Integer.MIN_VALUE);
	}

	/**
	 * Takes one of three paths: read the next MIME part when streaming and this is the expected
	 * index, return a stored result, or build an error result when the response ended before this
	 * index.
	 */
	public QueryResult getQueryResult(DataQuery query, int index) {
		synchronized (this) {
			int queryIndex = findQueryIndex(query, index);

			// Streamed parts must be consumed in batch order, because only the query at
			// streamIndex_ triggers a read; asking for a later index first falls through to the
			// stored-result branches.
			if (getStreamResponse() && getStreamIndex() == queryIndex) {
				// The trace number is one-based, so index 0 is reported as part #1.
				String traceID = IntFunction.toString(queryIndex + 1);
				
				OnlineODataProvider onlineProvider = getOnlineProvider(); 
				
				MimeStreamReader mimeStream = getMimeStream(); 
				
				MimePart part = mimeStream.nextPart();
				
				// No part left means the stream ended early, so an error result is returned and
				// streamIndex_ is not advanced.
				if (part == null) {
					String errorMessage = CharBuffer.join3("Download stream is missing MIME part #", traceID, "! Perhaps the server doesn't support Prefer: odata.continue-on-error. Disabling batchStreamDownloads might be required.");
					return new QueryResult(query, null, 0, DataServiceException.withMessage(errorMessage));
				} else {
					MimePart mimePart = NullableObject.getValue(part);
					
					MutableInt errorCount = new MutableInt();
					
					// The provider handles this part for the query, and the result is then read
					// back from _results at queryIndex below.
					onlineProvider.processDataQueryResponseInMimeBatch(this, mimePart, query, queryIndex, errorCount, traceID);
					
					// Release the previous streamed result once the next part is read.
					if (queryIndex > 0) {
						_results.set(queryIndex - 1, null);
					}
					
					// Advancing lets the next query in order read the next part. Asking again for
					// the earlier result, whose slot was cleared above, throws UndefinedException
					// in the stored-result branch.
					setStreamIndex(queryIndex + 1);
					
					return Any_as_data_QueryResult.cast(_results.get(queryIndex));
				}								
			} else if (queryIndex < _results.length()) {
				Object result = _results.get(queryIndex);
				
				if (result instanceof QueryResult) {
					return (QueryResult) result;
				} else {
					throw new UndefinedException();
				}
			} else {
				// Handles an index past the stored results; for example, index 2 gives "Response
				// is missing query result at index 2.", plus a continue-on-error hint when
				// getContinueOnError is true.
				String errorMessage = CharBuffer.join2(CharBuffer.join2("Response is missing query result at index ", IntFunction.toString(queryIndex)), ".");
				
				if (getContinueOnError()) {
					errorMessage = CharBuffer.join2(errorMessage, " Perhaps the server doesn't support Prefer: odata.continue-on-error.");
				}
				
				return new QueryResult(query, null, 0, DataServiceException.withMessage(errorMessage));
			}
		}

	}
	
	public final int getStatus() {
		return status_;
	}
	
	final int getStreamIndex() {
		return streamIndex_;
	}

	final boolean getStreamResponse() {
		return streamResponse_;
	}
	
	public DataQuery invokeFunction(DataMethod method) {
		return invokeFunction(method, ParameterList.empty, null, null);
	}

	public DataQuery invokeFunction(DataMethod method, ParameterList parameters) {
		return invokeFunction(method, parameters, null, null);
	}
	
	public DataQuery invokeFunction(DataMethod method, ParameterList parameters, HttpHeaders headers) {
		return invokeFunction(method, parameters, headers, null);
	}
	
	/**
	 * Accepts only functions. The query is built from the method and parameters, appended with
	 * normalized headers and options, and returned as the key for getFunctionResult.
	 */
	public DataQuery invokeFunction(DataMethod method, ParameterList parameters, HttpHeaders headers, RequestOptions options) {
		if (method.isFunction()) {
			DataQuery query = new DataQuery().invoke(method, parameters);
			
			HttpHeaders requestHeaders = HttpHeaders.emptyIfNull(headers);
			RequestOptions requestOptions = RequestOptions.noneIfNull(options);
			
			_requests.add(query);
			_headers.add(requestHeaders);
			_options.add(requestOptions);
			
			return query;
		} else {
			throw UsageException.withMessage(CharBuffer.join3("Data method '", method.getQualifiedName(), "' is not a function!"));
		}
	}
	
	/**
	 * Returns false for out-of-range indexes, for change sets and for plain queries without a
	 * method call.
	 */
	public boolean isAction(int index) {
		if (isDataQuery(index)) {
			DataQuery dataQuery = Any_as_data_DataQuery.cast(_requests.get(index));
			DataMethodCall queryMethod = dataQuery.getMethodCall();
			if (queryMethod != null) {
				return queryMethod.getMethod().isAction();
			}
		}
		
		return false;
	}
	
	public boolean isChangeSet(int index) {
		return index >= 0 && index < _requests.length() && _requests.get(index) instanceof ChangeSet;		
	}
	
	public boolean isDataQuery(int index) {
		return index >= 0 && index < _requests.length() && _requests.get(index) instanceof DataQuery;
	}
	
	public boolean isFunction(int index) {
		if (isDataQuery(index)) {
			DataQuery dataQuery = Any_as_data_DataQuery.cast(_requests.get(index));
			DataMethodCall queryMethod = dataQuery.getMethodCall();
			if (queryMethod != null) {
				return queryMethod.getMethod().isFunction();
			}
		}
		
		return false;
	}
	
	/**
	 * Shared by checkIsAction and checkIsFunction, so both reject queries that carry no method
	 * call.
	 */
	private DataMethodCall needMethodCall(DataQuery query) {
		DataMethodCall methodCall = query.getMethodCall();
		
		if (methodCall != null) {
			return methodCall;
		} else {
			throw UsageException.withMessage("The provided function query has no methodCall!");
		}
	}
	
	/**
	 * Replaces the entry in place, so the three lists keep the same length and their indexes stay
	 * aligned.
	 */
	public void replaceHeaders(int index, HttpHeaders headers) {
		_headers.set(index, headers);
	}
	
	public void replaceOptions(int index, RequestOptions options) {
		_options.set(index, options);
	}
	
	public final void setContinueOnError(boolean value) {
		continueOnError_ = value;
	}
	
	public final void setError(DataServiceException value) {
		error_ = value;
	}
	
	final void setHttpRequest(HttpRequest value) {
		httpRequest_ = value;
	}
	
	final void setMimeStream(MimeStreamReader value) {
		mimeStream_ = value;
	}
	
	final void setOnlineProvider(OnlineODataProvider value) {
		onlineProvider_ = value;
	}

	public final void setStatus(int value) {
		status_ = value;
	}
	
	final void setStreamIndex(int value) {
		streamIndex_ = value;
	}
	
	final void setStreamResponse(boolean value) {
		streamResponse_ = value;
	}

	/**
	 * Counts stored requests, which leaves out any empty change sets that addChanges skipped.
	 */
	public int size() {
		return _requests.length();
	}

}
