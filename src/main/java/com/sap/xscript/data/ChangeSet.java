/*
 * Collects an ordered batch of entity creates, updates and deletes, link changes, stream uploads
 * and action invocations, each with its own headers and options, and later holds the results of
 * the actions. Every overload passes its defaults on to a full-argument version. That version
 * appends to three parallel lists, so index i names the same request, headers and options in each.
 * deleteEntity and updateEntity first scan the entities already queued and may cancel, keep or
 * absorb a request instead of appending a new one. Action results sit in a fourth list indexed by
 * request position and are reached through findActionIndex, either by searching for the query or
 * by checking an explicit index against it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.http.HttpHeaders;

public class ChangeSet {
	// properties

	public final DataServiceException getError() {
		return error_;
	}
	public final void setError(DataServiceException/*@nullable*/value) {
		error_ = value;
	}

	public final int getStatus() {
		return status_;
	}
	public final void setStatus(int value) {
		status_ = value;
	}

	/**
	 * status_ and error_ are volatile, so a value set on one thread is seen by reads on another
	 * without locking; status starts at 0 and error at null.
	 */
	private volatile int status_ = 0;
	private volatile /*@nullable*/ DataServiceException error_;

	// operations

	public void addAction(DataQuery action) {
		addAction(action, (HttpHeaders)null, (RequestOptions)null);
	}

	public void addAction(DataQuery action, HttpHeaders/*@nullable*/headers) {
		addAction(action, headers, (RequestOptions)null);
	}

	/**
	 * Only a query carrying a method call whose method is not a function is accepted: a query
	 * without a call throws UndefinedException and a function throws UsageException, both before
	 * anything is appended, so the parallel lists stay the same length.
	 */
	public void addAction(DataQuery action, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		HttpHeaders safeHeaders = HttpHeaders.emptyIfNull(headers);
		RequestOptions safeOptions = RequestOptions.noneIfNull(options);

		DataMethodCall methodCall = action.getMethodCall();
		if (methodCall == null)
			throw UndefinedException.withMessage("Data query does not contain a method call!");

		DataMethod method = methodCall.getMethod();
		if (method.isFunction())
			throw UsageException.withMessage(CharBuffer.join3("Data method '", method.getQualifiedName(), "' is a function; expected an action!"));

		// All three lists are appended together; every enqueue path in this class follows this
		// order so that one index addresses request, headers and options alike.
		_requests.add(action);
		_headers.add(safeHeaders);
		_options.add(safeOptions);
	}

	public void addActionResult(DataQuery/*@nullable*/call, QueryResult result) {
		// Integer.MIN_VALUE tells findActionIndex to locate the action by identity rather than by
		// position.
		addActionResult(call, result, Integer.MIN_VALUE);
	}

	public void addActionResult(DataQuery/*@nullable*/call, QueryResult result, int index) {
		synchronized (this) {
			int actionIndex = findActionIndex(call, index);
			// The result is stored at the action's position in _requests, not at a count of
			// actions. For example, an action queued third, after two entity changes, has its
			// result at index 2.
			_results.getUntypedList().setWithFill(actionIndex, result, null);
		}
	}

	public void createEntity(EntityValue entity) {
		createEntity(entity, (HttpHeaders)null, (RequestOptions)null);
	}

	public void createEntity(EntityValue entity, HttpHeaders/*@nullable*/headers) {
		createEntity(entity, headers, (RequestOptions)null);
	}

	/**
	 * The flags are reset so the entity reads as created only; unlike delete and update, no scan
	 * for an earlier request on the same entity is made here.
	 */
	public void createEntity(EntityValue entity, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		HttpHeaders safeHeaders = HttpHeaders.emptyIfNull(headers);
		RequestOptions safeOptions = RequestOptions.noneIfNull(options);

		entity.setCreated(true);
		entity.setUpdated(false);
		entity.setDeleted(false);

		_requests.add(entity);
		_headers.add(safeHeaders);
		_options.add(safeOptions);
	}

	public void createLink(EntityValue from, Property property, EntityValue to) {
		createLink(from, property, to, (HttpHeaders)null, (RequestOptions)null);
	}

	public void createLink(EntityValue from, Property property, EntityValue to, HttpHeaders/*@nullable*/headers) {
		createLink(from, property, to, headers, (RequestOptions)null);
	}

	public void createLink(EntityValue from, Property property, EntityValue to, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		HttpHeaders safeHeaders = HttpHeaders.emptyIfNull(headers);
		RequestOptions safeOptions = RequestOptions.noneIfNull(options);

		// A single-valued property is handed to updateLink with the headers and options already
		// defaulted. Only list-valued properties are queued as a created ChangedLink, so
		// createLink never reaches updateLink's list check.
		if (!property.getDataType().isList()) {
			updateLink(from, property, to, safeHeaders, safeOptions);
			return;
		}

		ChangedLink change = newCreatedLink(true, property, from, to);
		_requests.add(change);
		_headers.add(safeHeaders);
		_options.add(safeOptions);
	}

	public void createMedia(EntityValue entity, StreamBase content) {
		createMedia(entity, content, (HttpHeaders)null, (RequestOptions)null);
	}

	public void createMedia(EntityValue entity, StreamBase content, HttpHeaders/*@nullable*/headers) {
		createMedia(entity, content, headers, (RequestOptions)null);
	}

	public void createMedia(EntityValue entity, StreamBase content, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		// The content stream is consumed by readAndClose, and its bytes and media type are stored
		// inline on the entity's media stream link before the entity is queued as a create.
		StreamLink streamLink = entity.getMediaStream();
		streamLink.setMediaType(content.getMediaType());
		streamLink.setInlineData(ByteStream.fromStream(content).readAndClose());
		createEntity(entity, headers, options);
	}

	public void createRelatedEntity(EntityValue entity, EntityValue parent, Property property) {
		createRelatedEntity(entity, parent, property, (HttpHeaders)null, (RequestOptions)null);
	}

	public void createRelatedEntity(EntityValue entity, EntityValue parent, Property property, HttpHeaders/*@nullable*/headers) {
		createRelatedEntity(entity, parent, property, headers, (RequestOptions)null);
	}

	public void createRelatedEntity(EntityValue entity, EntityValue parent, Property property, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		// The parent entity and navigation property are recorded on the entity itself, and the
		// entity is then queued like any other create.
		entity.setParentEntity(parent);
		entity.setParentProperty(property);
		createEntity(entity, headers, options);
	}

	public void createRelatedMedia(EntityValue entity, StreamBase content, EntityValue parent, Property property) {
		createRelatedMedia(entity, content, parent, property, (HttpHeaders)null, (RequestOptions)null);
	}

	public void createRelatedMedia(EntityValue entity, StreamBase content, EntityValue parent, Property property, HttpHeaders/*@nullable*/headers) {
		createRelatedMedia(entity, content, parent, property, headers, (RequestOptions)null);
	}

	public void createRelatedMedia(EntityValue entity, StreamBase content, EntityValue parent, Property property, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		entity.setParentEntity(parent);
		entity.setParentProperty(property);
		createMedia(entity, content, headers, options);
	}

	public void deleteEntity(EntityValue entity) {
		deleteEntity(entity, (HttpHeaders)null, (RequestOptions)null);
	}

	public void deleteEntity(EntityValue entity, HttpHeaders/*@nullable*/headers) {
		deleteEntity(entity, headers, (RequestOptions)null);
	}

	public void deleteEntity(EntityValue entity, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		HttpHeaders safeHeaders = HttpHeaders.emptyIfNull(headers);
		RequestOptions safeOptions = RequestOptions.noneIfNull(options);

		// A pending create of the same entity is dropped, and a pending delete is kept, instead of queuing another request.
		int n = size();
		for (int i = 0; i < n; i++) {
			if (isEntity(i) && getEntity(i) == entity) {
				// Deleting an entity still pending creation cancels the create, and a second
				// delete leaves the first queued. In both cases the entity's flags are left as they
				// were.
				if (entity.isCreated()) {
					_requests.removeAt(i);
					_headers.removeAt(i);
					_options.removeAt(i);
					return;
				}
				if (entity.isDeleted())
					return;

				break;
			}
		}

		// Reached when the entity was not queued, or was queued as neither created nor deleted
		// (for example as an update); in that case a delete request is appended after the earlier
		// one.
		entity.setCreated(false);
		entity.setUpdated(false);
		entity.setDeleted(true);

		_requests.add(entity);
		_headers.add(safeHeaders);
		_options.add(safeOptions);
	}

	public void deleteLink(EntityValue from, Property property) {
		// Without a target, the link is recorded with an EntityValue of EntityType.undefined as
		// its target, and ChangedLink.toString leaves out the target fields for such a value.
		deleteLink(from, property, EntityValue.ofType(EntityType.undefined), (HttpHeaders)null, (RequestOptions)null);
	}

	public void deleteLink(EntityValue from, Property property, EntityValue to) {
		deleteLink(from, property, to, (HttpHeaders)null, (RequestOptions)null);
	}

	public void deleteLink(EntityValue from, Property property, EntityValue to, HttpHeaders/*@nullable*/headers) {
		deleteLink(from, property, to, headers, (RequestOptions)null);
	}

	public void deleteLink(EntityValue from, Property property, EntityValue to, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		HttpHeaders safeHeaders = HttpHeaders.emptyIfNull(headers);
		RequestOptions safeOptions = RequestOptions.noneIfNull(options);

		// Queued without any scan, so deleting the same link twice adds two requests, and
		// list-valued and single-valued properties are handled alike.
		ChangedLink change = newDeletedLink(true, property, from, to);
		_requests.add(change);
		_headers.add(safeHeaders);
		_options.add(safeOptions);
	}

	public void deleteStream(EntityValue entity, StreamLink link) {
		deleteStream(entity, link, (HttpHeaders)null, (RequestOptions)null);
	}

	public void deleteStream(EntityValue entity, StreamLink link, HttpHeaders/*@nullable*/headers) {
		deleteStream(entity, link, headers, (RequestOptions)null);
	}

	public void deleteStream(EntityValue entity, StreamLink link, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		EntityValue undefinedTarget = EntityValue.ofType(EntityType.undefined);
		// A stream is removed by queuing a deleted link on the stream's property with an
		// undefined-type target.
		deleteLink(entity, link.getStreamProperty(), undefinedTarget, headers, options);
	}

	/**
	 * An index of Integer.MIN_VALUE asks for a search: the first queued action that is the same
	 * object as query wins, so with actions at 1 and 4 and query being the one at 4, the result is
	 * 4. Any other index outside 0 to size()-1, -1 included, throws. An in-range index must hold
	 * an action that is that very query.
	 */
	private int findActionIndex(DataQuery/*@nullable*/ query, int index) {
		int n = size();
		if (index < 0 || index >= n) {
			if (index == Integer.MIN_VALUE) {
				for (int i = 0; i < n; i++) {
					if (isAction(i) && query == getAction(i))
						return i;
				}
				throw UsageException.withMessage("Query not found within the change set!");
			}
			else
				throw UsageException.withMessage("Index not valid within the change set!");
		}

		if (!isAction(index))
			throw UsageException.withMessage("Request at specified index is not an action!");
		else if (query != getAction(index))
			throw UsageException.withMessage("Request at specified index does not match the specified query!");
		else
			return index;
	}

	public DataQuery getAction(int index) {
		// isAction includes the range check, so an out-of-range index also throws
		// UndefinedException rather than reaching _requests.
		if (!isAction(index))
			throw new UndefinedException();
		else
			return Any_as_data_DataQuery.cast(_requests.get(index));
	}

	public QueryResult getActionResult(DataQuery/*@nullable*/call) {
		return getActionResult(call, Integer.MIN_VALUE);
	}

	public QueryResult getActionResult(DataQuery/*@nullable*/ call, int index) {
		// Holds the same monitor as addActionResult, so the index lookup and the read of _results
		// happen under one lock.
		synchronized (this) {
			int actionIndex = findActionIndex(call, index);
			AnyList results = _results;
			// An action whose index lies past the end of _results gets a QueryResult carrying a
			// DataServiceException rather than an exception; index 3, for instance, yields the
			// message "Server response is missing action result at index 3.". A slot inside the
			// list that holds anything but a QueryResult, null included, throws UndefinedException
			// instead.
			if (actionIndex < results.length()) {
				Object obj = results.get(actionIndex);
				if (obj instanceof QueryResult)
					return (QueryResult)obj;
				else
					throw new UndefinedException();
			} else {
				String errorMessage = CharBuffer.join2(
					CharBuffer.join2("Server response is missing action result at index ", IntFunction.toString(actionIndex)),
					".");
				return new QueryResult(call, null, 0, DataServiceException.withMessage(errorMessage));
			}
		}
	}

	public EntityValue getEntity(int index) {
		if (!isEntity(index))
			throw new UndefinedException();
		else
			return Any_as_data_EntityValue.cast(_requests.get(index));
	}

	public HttpHeaders/*@nullable*/getHeaders(int index) {
		// The result can be null because replaceHeaders may store null, whereas the enqueue paths
		// store the result of emptyIfNull.
		return Any_as_http_HttpHeaders.cast(_headers.get(index));
	}

	public ChangedLink getLink(int index) {
		if (!isLink(index))
			throw new UndefinedException();
		else
			return Any_as_data_ChangedLink.cast(_requests.get(index));
	}

	public RequestOptions/*@nullable*/getOptions(int index) {
		return Any_as_data_RequestOptions.cast(_options.get(index));
	}

	public DataQuery invokeAction(DataMethod method) {
		return invokeAction(method, ParameterList.empty, (HttpHeaders)null, (RequestOptions)null);
	}

	public DataQuery invokeAction(DataMethod method, ParameterList parameters) {
		return invokeAction(method, parameters, (HttpHeaders)null, (RequestOptions)null);
	}

	public DataQuery invokeAction(DataMethod method, ParameterList parameters, HttpHeaders/*@nullable*/headers) {
		return invokeAction(method, parameters, headers, (RequestOptions)null);
	}

	public DataQuery invokeAction(DataMethod method, ParameterList parameters, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		// Builds a fresh query that invokes the method and queues it through addAction, which
		// rejects functions. The query is returned so the caller can later hand the same object to
		// getActionResult.
		DataQuery query = new DataQuery().invoke(method, parameters);
		addAction(query, headers, options);
		return query;
	}

	public boolean isAction(int index) {
		// Returns true only for a DataQuery that has a method call whose method reports isAction;
		// an index out of range gives false rather than an exception.
		if (index < 0 || index >= _requests.length())
			return false;

		Object item = _requests.get(index);
		if (item instanceof DataQuery) {
			DataQuery query = (DataQuery)item;
			DataMethodCall queryMethodCall = query.getMethodCall();
			if (queryMethodCall != null) {
				return queryMethodCall.getMethod().isAction();
			}
		}
		return false;
	}

	public boolean isEntity(int index) {
		return index >= 0 && index < _requests.length() && _requests.get(index) instanceof EntityValue;
	}

	public boolean isLink(int index) {
		return index >= 0 && index < _requests.length() && _requests.get(index) instanceof ChangedLink;
	}

	public void replaceHeaders(int index, HttpHeaders/*@nullable*/headers) {
		// Overwrites the entry in place without checking the index or which kind of request sits
		// there.
		_headers.set(index, headers);
	}

	public void replaceOptions(int index, RequestOptions/*@nullable*/options) {
		_options.set(index, options);
	}

	public void saveEntity(EntityValue entity) {
		saveEntity(entity, (HttpHeaders)null, (RequestOptions)null);
	}

	public void saveEntity(EntityValue entity, HttpHeaders/*@nullable*/headers) {
		saveEntity(entity, headers, (RequestOptions)null);
	}

	public void saveEntity(EntityValue entity, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		// isNew picks the path, so for an existing entity with nothing changed the request may
		// still be skipped by updateEntity's check.
		if (entity.isNew())
			createEntity(entity, headers, options);
		else
			updateEntity(entity, headers, options);
	}

	public int size() {
		return _requests.length();
	}

	public void updateEntity(EntityValue entity) {
		updateEntity(entity, (HttpHeaders)null, (RequestOptions)null);
	}

	public void updateEntity(EntityValue entity, HttpHeaders/*@nullable*/headers) {
		updateEntity(entity, headers, (RequestOptions)null);
	}

	public void updateEntity(EntityValue entity, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		HttpHeaders safeHeaders = HttpHeaders.emptyIfNull(headers);
		RequestOptions safeOptions = RequestOptions.noneIfNull(options);

		// An unchanged entity is skipped with a warning unless the options set sendEmptyUpdate, in
		// which case a request with no changed properties is still queued.
		if (!entity.hasChangedPropertiesForUpdate() && !safeOptions.getSendEmptyUpdate()) {
			DebugConsole.warn(CharBuffer.join3("Skipped batched update for unchanged ", entity.getEntityType().getQualifiedName(), "."));
			return;
		}

		// If the same entity object is already queued and flagged as created, the pending create
		// carries the changes and nothing is appended. Otherwise, including when a queued update
		// or delete is found, a new update request follows it.
		int n = size();
		for (int i = 0; i < n; i++) {
			if (isEntity(i) && getEntity(i) == entity) {
				if (entity.isCreated())
					return;

				break;
			}
		}

		// The flags are set only after the scan, because the scan reads isCreated to decide
		// whether to return.
		entity.setCreated(false);
		entity.setUpdated(true);
		entity.setDeleted(false);

		_requests.add(entity);
		_headers.add(safeHeaders);
		_options.add(safeOptions);
	}

	public void updateLink(EntityValue from, Property property, EntityValue to) {
		updateLink(from, property, to, (HttpHeaders)null, (RequestOptions)null);
	}

	public void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders/*@nullable*/headers) {
		updateLink(from, property, to, headers, (RequestOptions)null);
	}

	public void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		HttpHeaders safeHeaders = HttpHeaders.emptyIfNull(headers);
		RequestOptions safeOptions = RequestOptions.noneIfNull(options);

		boolean isList = property.getDataType().isList();
		// List-valued properties are refused here, while createLink routes them to a created link;
		// single-valued links are queued as an updated ChangedLink.
		if (isList)
			throw UsageException.withMessage(CharBuffer.join5("The updateLink function cannot be used with one-to-many or many-to-many relationship '",
				property.getName(), "' in entity type '", from.getEntityType().getName(), "'."));

		ChangedLink change = newUpdatedLink(property, true, from, to);
		_requests.add(change);
		_headers.add(safeHeaders);
		_options.add(safeOptions);
	}

	public void uploadMedia(EntityValue entity, StreamBase content) {
		uploadMedia(entity, content, (HttpHeaders)null, (RequestOptions)null);
	}

	public void uploadMedia(EntityValue entity, StreamBase content, HttpHeaders/*@nullable*/headers) {
		uploadMedia(entity, content, headers, (RequestOptions)null);
	}

	public void uploadMedia(EntityValue entity, StreamBase content, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		// Uploads to the entity's own media stream link.
		uploadStream(entity, entity.getMediaStream(), content, headers, options);
	}

	public void uploadStream(EntityValue entity, StreamLink link, StreamBase content) {
		uploadStream(entity, link, content, (HttpHeaders)null, (RequestOptions)null);
	}

	public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders/*@nullable*/headers) {
		uploadStream(entity, link, content, headers, (RequestOptions)null);
	}

	public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders/*@nullable*/headers, RequestOptions/*@nullable*/options) {
		// As in createMedia, the content is read fully and closed, and its bytes and media type
		// are stored on the link. The upload is then queued as an updated link on the stream
		// property with an undefined-type target, and so it passes through updateLink's list
		// check.
		EntityValue undefinedTarget = EntityValue.ofType(EntityType.undefined);
		link.setMediaType(content.getMediaType());
		link.setInlineData(ByteStream.fromStream(content).readAndClose());
		updateLink(entity, link.getStreamProperty(), undefinedTarget, headers, options);
	}

	// private

	private ObjectList _requests = new ObjectList();
	/**
	 * _headers and _options run parallel to _requests: every append, and the removal in
	 * deleteEntity, touches all three at the same index.
	 */
	private ObjectList _headers = new ObjectList();
	private ObjectList _options = new ObjectList();
	/**
	 * _results is indexed by request position and may be shorter than _requests until every action
	 * result has been added.
	 */
	private AnyList _results = new AnyList();

	/**
	 * The three factories differ only in which flag they set; callers in this class always pass
	 * true, and the other two flags keep ChangedLink's false defaults.
	 */
	private static ChangedLink newCreatedLink(boolean created, Property property, EntityValue source, EntityValue target) {
		ChangedLink link = new ChangedLink();
		link.setCreated(created);
		link.setSourceProperty(property);
		link.setSource(source);
		link.setTarget(target);
		return link;
	}

	private static ChangedLink newDeletedLink(boolean deleted, Property property, EntityValue source, EntityValue target) {
		ChangedLink link = new ChangedLink();
		link.setDeleted(deleted);
		link.setSourceProperty(property);
		link.setSource(source);
		link.setTarget(target);
		return link;
	}

	private static ChangedLink newUpdatedLink(Property property, boolean updated, EntityValue source, EntityValue target) {
		ChangedLink link = new ChangedLink();
		link.setSourceProperty(property);
		link.setUpdated(updated);
		link.setSource(source);
		link.setTarget(target);
		return link;
	}
}
