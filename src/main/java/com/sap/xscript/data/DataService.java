package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Action1;
import com.sap.xscript.core.AsyncResult;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.Function0;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ReadWriteMutex;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlCompatibilityChecker;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonValue;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataService {
	/**
	 * See {@link #asyncAction}.
	 */
	public void asyncAction(Action0 action, final AsyncResult.Handler<Void> resultHandler){
		// This adapts one result handler to the success and failure pair. Success reports a null
		// Void value, and failure wraps the exception. With no request options, no cancellation
		// check takes place.
		asyncAction(action, new Action0() {
			public final void call() {
				resultHandler.call(AsyncResult.success((Void)null));
			}
		},  new Action1<RuntimeException>() {
			public final void call(final RuntimeException error) {
				resultHandler.call(AsyncResult.failure(error));
			}
		},  null,  false );
	}
	/**
	* See {@link #asyncAction}.
	*/
	public void asyncAction(Action0 action, RequestOptions requestOptions, final AsyncResult.Handler<Void> resultHandler){
		asyncAction(action, new Action0() {
			public final void call() {
				resultHandler.call(AsyncResult.success((Void)null));
			}
		},  new Action1<RuntimeException>() {
			public final void call(final RuntimeException error) {
				resultHandler.call(AsyncResult.failure(error));
			}
		},  requestOptions,  false );
	}
	/**
	* See {@link #asyncAction}.
	*/
	public void asyncAction(Action0 action, RequestOptions requestOptions, boolean functionExecutor, final AsyncResult.Handler<Void> resultHandler){
		asyncAction(action, new Action0() {
			public final void call() {
				resultHandler.call(AsyncResult.success((Void)null));
			}
		},  new Action1<RuntimeException>() {
			public final void call(final RuntimeException error) {
				resultHandler.call(AsyncResult.failure(error));
			}
		},  requestOptions,  functionExecutor );
	}
	public void asyncAction(Action0 action, Action0 successHandler, Action1<RuntimeException> failureHandler){
		asyncAction(action, successHandler, failureHandler, null, false);
	};
	public void asyncAction(Action0 action, Action0 successHandler, Action1<RuntimeException> failureHandler, RequestOptions requestOptions){
		asyncAction(action, successHandler, failureHandler, requestOptions, false);
	};
	/**
	 * See {@link #asyncFunction}.
	 */
	public <T> void asyncFunction(Function0<T> function, final AsyncResult.Handler<T> resultHandler){
		// The handler is adapted as for actions, and the value returned by the function is passed
		// unchanged into the success result.
		asyncFunction(function, new Action1<T>() {
			public final void call(final T value) {
				resultHandler.call(AsyncResult.success(value));
			}
		},  new Action1<RuntimeException>() {
			public final void call(final RuntimeException error) {
				resultHandler.call(AsyncResult.failure(error));
			}
		},  null,  false );
	}
	/**
	* See {@link #asyncFunction}.
	*/
	public <T> void asyncFunction(Function0<T> function, RequestOptions requestOptions, final AsyncResult.Handler<T> resultHandler){
		asyncFunction(function, new Action1<T>() {
			public final void call(final T value) {
				resultHandler.call(AsyncResult.success(value));
			}
		},  new Action1<RuntimeException>() {
			public final void call(final RuntimeException error) {
				resultHandler.call(AsyncResult.failure(error));
			}
		},  requestOptions,  false );
	}
	/**
	* See {@link #asyncFunction}.
	*/
	public <T> void asyncFunction(Function0<T> function, RequestOptions requestOptions, boolean actionExecutor, final AsyncResult.Handler<T> resultHandler){
		asyncFunction(function, new Action1<T>() {
			public final void call(final T value) {
				resultHandler.call(AsyncResult.success(value));
			}
		},  new Action1<RuntimeException>() {
			public final void call(final RuntimeException error) {
				resultHandler.call(AsyncResult.failure(error));
			}
		},  requestOptions,  actionExecutor );
	}
	public <T> void asyncFunction(Function0<T> function, Action1<T> successHandler, Action1<RuntimeException> failureHandler){
		asyncFunction(function, successHandler, failureHandler, null, false);
	};
	public <T> void asyncFunction(Function0<T> function, Action1<T> successHandler, Action1<RuntimeException> failureHandler, RequestOptions requestOptions){
		asyncFunction(function, successHandler, failureHandler, requestOptions, false);
	}
	/**
	 * This does nothing for null options or a null token. Otherwise it throws
	 * RequestCancelledException once the token has been cancelled.
	 */
	protected void checkIfCancelled(RequestOptions requestOptions) {
		if (requestOptions != null) {
			CancelToken cancelToken = requestOptions.getCancelToken();
			if (cancelToken != null) {
				if (cancelToken.isCancelled()) {
					throw new RequestCancelledException();
				}
			}
		}
	}
	/**
	 * Worker threads are daemons so neither pool keeps the JVM alive. Tasks still queued or
	 * running when the JVM exits are abandoned, and their handlers are never called.
	 */
	private static ThreadFactory _daemonThreadFactory = new ThreadFactory() {
		public Thread newThread(Runnable r) {
			final Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	};

	/**
	 * This executor is static, so every DataService in the process shares it. With the default
	 * executors, the actions of all services run one at a time on one thread, in submission order.
	 * Core and maximum size are both 1, so the 60-second keep-alive never retires the thread. The
	 * queue is unbounded, so execute never rejects a task, and waiting tasks accumulate without
	 * limit.
	 */
	private final static Executor DEFAULT_SERIAL_EXECUTOR = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), _daemonThreadFactory);

	/**
	 * This pool has ten fixed threads shared by all services. It serves functions such as queries
	 * and the loads that pass true. Because the queue is unbounded, the pool never grows past its
	 * core size: an eleventh concurrent task waits for a free thread instead of starting a new
	 * one.
	 */
	private final static Executor DEFAULT_PARALLEL_EXECUTOR = new ThreadPoolExecutor(10, 10, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), _daemonThreadFactory);

	public Executor getActionExecutor() {
		return _actionExecutor;
	}

	public Executor getFunctionExecutor() {
		return _functionExecutor;
	}

	/**
	 * The new executor is used for tasks submitted after this call; tasks already queued stay on
	 * the previous executor. A null executor makes the next async call on this path throw
	 * NullPointerException on the caller's thread, before any handler runs.
	 */
	public void setActionExecutor(final Executor executor) {
		_actionExecutor = executor;
	}

	public void setFunctionExecutor(final Executor executor) {
		_functionExecutor = executor;
	}

	/**
	 * Executes the given {@code action} asynchronously.
	 *
	 * @param action The action to execute.
	 * @param successHandler The block to call in case of success
	 * @param failureHandler The block to call in case of failure
	 * @param requestOptions Options for the action's execution
	 *
	 */
	public void asyncAction(final Action0 action, final Action0 successHandler, final Action1<RuntimeException> failureHandler, final RequestOptions requestOptions, final boolean functionExecutor) {
		// The executor is read once, when the task is submitted. A later setActionExecutor or
		// setFunctionExecutor affects only tasks submitted after it, and this task stays on the
		// executor chosen here. When functionExecutor is true, the action goes to the function
		// executor, which by default runs up to ten tasks in parallel instead of one at a time.
		final Executor executor = functionExecutor ? getFunctionExecutor() : getActionExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The ok flag separates failures of the action from failures of the success
				// handler. Once the action has returned, a RuntimeException thrown by
				// successHandler is caught here but is not passed to failureHandler, so each task
				// calls at most one of the two handlers, and that exception goes no further than
				// this catch. Only RuntimeException is caught: an Error raised by the action
				// escapes to the executor thread, and neither handler runs.
				boolean ok = false;
				try {
					// Cancellation is checked once, on the worker thread, just before the action
					// starts, so a token cancelled while the task waited in the queue stops it
					// here and routes the error to failureHandler. A cancel that comes after this
					// point is not seen by this method; any later check is up to the action
					// itself. Null request options or a null token skip the check.
					checkIfCancelled(requestOptions);
					action.call();
					ok = true;
					successHandler.call();
				} catch (final RuntimeException error) {
					if (!ok) {
						failureHandler.call(error);
					}
				}
			}
		});
	}

	/**
	 * Asynchronously executes the given {@code function}.
	 *
	 * @param function The function to execute.
	 * @param successHandler The block to call in case of success
	 * @param failureHandler The block to call in case of failure
	 * @param requestOptions Options for the function's execution
	 *
	 */
	public <T> void asyncFunction(final Function0<T> function, final Action1<T> successHandler, final Action1<RuntimeException> failureHandler, final RequestOptions requestOptions, final boolean actionExecutor) {
		// This mirrors asyncAction with the flag reversed. Functions go to the function executor
		// unless actionExecutor is true, which queues them on the action executor (by default the
		// single serial thread). Draft activation and draft copying pass true with their handler
		// pairs, so they run in order with creates, updates and other actions.
		final Executor executor = actionExecutor ? getActionExecutor() : getFunctionExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The same at-most-one-handler rule as in asyncAction applies. The result reaches
				// successHandler only after the function has returned normally, and a
				// RuntimeException from successHandler does not reach failureHandler.
				boolean ok = false;
				try {
					checkIfCancelled(requestOptions);
					final T result = function.call();
					ok = true;
					successHandler.call(result);
				} catch (final RuntimeException error) {
					if (!ok) {
						failureHandler.call(error);
					}
				}
			}
		});
	}

	/**
	 * This field is volatile so that an executor set on one thread is seen by tasks submitted from
	 * any other thread. It defaults to the shared serial executor; replacing it on one service
	 * leaves other services on the default.
	 */
	private volatile Executor _actionExecutor = DEFAULT_SERIAL_EXECUTOR;

	/**
	 * This defaults to the shared ten-thread executor. It is volatile for the same reason as the
	 * action executor.
	 */
	private volatile Executor _functionExecutor = DEFAULT_PARALLEL_EXECUTOR;

	/**
	 * Log level: Only errors.
	 */
	public static final int LOG_LEVEL_ERROR = 1;

	/**
	 * Log level: Anomalies (that is, errors plus warnings).
	 */
	public static final int LOG_LEVEL_WARN = 2;

	/**
	 * Log level: High-level steps (that is, anomalies plus information about what
	 * is happening).
	 */
	public static final int LOG_LEVEL_INFO = 3;

	/**
	 * Log level: Details (that is, everything except step-by-step traces).
	 */
	public static final int LOG_LEVEL_DEBUG = 4;

	/**
	 * Log level: Everything, including step-by-step traces.
	 */
	public static final int LOG_LEVEL_TRACE = 5;

	/**
	 * Each service instance has its own lock. Two services over the same provider therefore do not
	 * share one, and a refresh through one service does not wait for queries running through the
	 * other.
	 */
	private MetadataLock _metadataLock = new MetadataLock();

	private boolean useDelegate = false;

	private DataServiceProvider provider;

	private DataService delegate;

	/**
	 * Creates a new service instance backed by the given {@code provider}.
	 */
	public DataService(DataServiceProvider provider) {
		// Only the provider is set here. useDelegate starts as false, so every call goes to this
		// provider until set_useDelegate and set_delegate are used.
		setProvider(provider);
	}
	
	/**
	 * Activates a draft entity.
	 *
	 * @param entity
	 *            The {@code <entity>} to operate on.
	 *
	 * @returns The activated entity.
	 */
	public EntityValue activateDraft(final EntityValue entity) {
		return activateDraft(entity, HttpHeaders.empty, RequestOptions.none);
	}

	/**
	 * Asynchronous execution of {@link #activateDraft(EntityValue)}.
	 */
	public void activateDraftAsync(final EntityValue entity,
			final Action1<EntityValue> successHandler,
			final Action1<RuntimeException> failureHandler) {
		// Passing true queues activation on the action executor, so it runs in order with other
		// actions and not in parallel with queries.
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return activateDraft(entity);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #activateDraft(EntityValue)}.
	 */
	public void activateDraftAsync(final EntityValue entity,
			final AsyncResult.Handler<EntityValue> resultHandler) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return activateDraft(entity);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Activates a draft entity.
	 *
	 * @param entity
	 *            The {@code <entity>} to operate on.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @returns The activated entity.
	 */
	public EntityValue activateDraft(final EntityValue entity,
			final HttpHeaders headers) {
		return activateDraft(entity, headers, RequestOptions.none);
	}

	/**
	 * Asynchronous execution of {@link #activateDraft(EntityValue, HttpHeaders)}.
	 */
	public void activateDraftAsync(final EntityValue entity,
			final Action1<EntityValue> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return activateDraft(entity, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	public void activateDraftAsync(final EntityValue entity,
			final HttpHeaders headers,
			final AsyncResult.Handler<EntityValue> resultHandler) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return activateDraft(entity, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Activates a draft entity.
	 *
	 * @param entity
	 *            The {@code <entity>} to operate on.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @param options
	 *            The merged global and request execution options.
	 *
	 * @returns The activated entity.
	 */
	public EntityValue activateDraft(final EntityValue entity,
			final HttpHeaders headers,
			final RequestOptions options) {
		// This check runs before the choice between online and offline, so a non-draft is rejected
		// in both cases.
		if (!entity.isDraft()) {
			throw DataServiceException.withMessage(
					CharBuffer.join3("Entity ", entity.getCanonicalURL(),
							" is not a draft, so cannot be activated."));
		}
		if (hasOfflineProvider()) {
			return activateOfflineDraft(entity, headers, options);
		} else {
			return activateOnlineDraft(entity, headers, options);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #activateDraft(EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void activateDraftAsync(final EntityValue entity,
			final Action1<EntityValue> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return activateDraft(entity, headers, options);
			}
		}, successHandler, failureHandler, options, true);
	}

	public void activateDraftAsync(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<EntityValue> resultHandler) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return activateDraft(entity, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * This is offline activation. Local drafts are needed when the provider requires them, the
	 * type is Fiori-style, or the draft is marked for deep create or deep update. In that case the
	 * draft lives in its own draft set: a copy is built in the active set, saved to the backend,
	 * and then the draft and its cascaded children are deleted locally. Otherwise the same entity
	 * is switched to non-draft and saved in place.
	 */
	private EntityValue activateOfflineDraft(final EntityValue draft,
			final HttpHeaders headers,
			final RequestOptions options) {
		final DataServiceProvider provider = getProvider();
		final EntitySet entitySet = draft.getEntitySet();
		final EntityType entityType = entitySet.getEntityType();
		final boolean fioriStyle = DraftHandling.fioriDraftStyle(entityType);

		boolean activateRequiresLocalDrafts = false;
		String reasonForNeedingLocalDrafts = "";
		final boolean providerRequiresLocalDrafts = DraftHandling.requiresLocalDrafts(provider);
		// A Fiori-style type, for example, takes the copy path even when the provider itself does
		// not require local drafts.
		activateRequiresLocalDrafts = providerRequiresLocalDrafts
				|| fioriStyle
				|| draft.getDeepCreate()
				|| draft.getDeepUpdate();
		if (activateRequiresLocalDrafts && !providerRequiresLocalDrafts) {
			reasonForNeedingLocalDrafts = DraftHandling.explainLocalDrafts(draft, fioriStyle);
		}

		if (activateRequiresLocalDrafts) {
			// Checks that the input entity is a draft.
			if (!draft.isDraft()) {
				String explainRequirements = "";
				if (providerRequiresLocalDrafts) {
					explainRequirements = CharBuffer
							.join5(" Activation of offline drafts",
									reasonForNeedingLocalDrafts, " with ",
									ClassName.unqualified(provider),
									" requires extra entity sets marked with the Offline.ClientOnly (LocalDraft) annotation."
											+ " Local draft entity sets can be defined using a supplementary client-only metadata file.");

				}
				throw DataServiceException
						.withMessage(CharBuffer.join4(
								"Entity of type '", entityType.getQualifiedName(), "' is not a draft entity.", explainRequirements));

			}

			// Creates a new non-draft entity in the corresponding active set.
			final EntitySet activeSet = getMetadata().getEntitySet(
					entitySet.getActiveSet());
			// active starts as a copy of the draft placed in the set named by getActiveSet. The
			// draft keeps its own set and identity until it is deleted at the end.
			EntityValue active = draft.copyEntity().inSet(activeSet);
			active.setDraft(false);

			// Change flag 4 is read as withCreate and flag 8 as withUpdate. At least one must be
			// set. If both are set, the create path below takes precedence.
			final boolean withCreate = draft
					.getChangeFlag(4);
			final boolean withUpdate = draft
					.getChangeFlag(8);

			// This check throws before any load or write, so an unmarked draft leaves both the
			// local store and the backend untouched.
			if (!withCreate && !withUpdate) {
				throw DataServiceException
						.withMessage("Entity for offline activateDraft must be marked using withCreate, withUpdate, withDeepCreate, or withDeepUpdate.");
			}

			// If entity is to be withDeep, loads full cascade paths.
			final boolean loadCascade = draft.getDeepCreate()
					|| draft.getDeepUpdate();
			// Without deep create or deep update, the path set stays empty and loadCascadePaths
			// below does nothing. An empty set also limits the final deleteWithCascade to the
			// draft alone.
			final StringSet pathSet = loadCascade ? CascadePaths
					.pathSet(draft) : StringSet.empty;

			// Loads the draft entity together with its shallow and deep properties.
			loadEntity(draft);
			// activate is true here, so every child reached along the paths must have a navigation
			// property binding in activeSet. A missing binding throws before anything is written
			// to the backend.
			loadCascadePaths(draft, pathSet, loadCascade, true, activeSet);

			// In case of update, loads the entity as well from backend.
			if (withUpdate) {
				// The reload goes into a copy so that loadEntity does not overwrite the values
				// about to be saved in active. Only the entity tag of the stored active entity is
				// taken over, so the update carries that tag.
				EntityValue activeCopy = active.copyEntity();
				loadEntity(activeCopy);
				active.setEntityTag(activeCopy.getEntityTag());
			}

			// Makes sure that active copy is fully populated.
			if (loadCascade) {
				// This runs after both loads, so the children copied into active come from the
				// freshly loaded draft tree.
				DraftHandling.copyAllChildren(draft, active, true, withCreate,
						pathSet);
			}

			// Transfers deep flags from draft to active.
			final boolean deltaPayload = draft.getDeepUpdateDelta();
			// The deep flags and cascade paths are transferred before the save, so createEntity or
			// updateEntity sees the same deep-operation settings that the draft had.
			active.setCascadePaths(draft.getCascadePaths());
			active.setDeepCreate(draft.getDeepCreate());
			active.setDeepUpdate(draft.getDeepUpdate());
			active.setDeepUpdateDelta(deltaPayload);

			// Creates or updates active copy on backend.
			if (withCreate) {
				// Saves active copy to backend (using deep create if necessary).
				DraftHandling.forAllEntities(active, new Action1<EntityValue>() {
					public void call(final EntityValue entity) {
						entity.setNew(true);
					}
				});
				createEntity(active, headers, options);
			} else if (withUpdate) {
				// Marking active as not new makes the save send an update of the stored active
				// entity.
				active.setNew(false);

				// Loads the latest available snapshot of the active entity.
				final EntityValueList snapshotList = new EntityValueList(
						12);
				// The snapshot was saved from the active entity when the draft was initiated, and
				// it is found by the active entity's canonical URL. snapshotList receives the
				// snapshot row itself so that the row can be deleted after the update.
				final EntityValue original = loadLocalSnapshot(active,
						snapshotList);

				// Merges active and original entity.
				active.setBackendETag(original.getBackendETag());
				// The update and the snapshot deletion that follow run in that order. If the
				// update throws, both the snapshot and the draft stay in the local store.
				DraftHandling.mergeWithSnapshot(active, original, deltaPayload);

				// Saves active copy to backend (using deep update if necessary).
				updateEntity(active, headers, options);

				// Deletes local snapshot of original entity.
				deleteEntity(snapshotList.single());
			} else {
				// This cannot be reached, because the check above already throws when neither flag
				// is set.
				throw new UndefinedException();
			}

			// Deletes draft from local cache.
			deleteWithCascade(draft, pathSet);

			// This point is reached only after the backend save succeeded and the draft tree was
			// deleted. The returned entity is the new active copy, not the draft that was passed
			// in.
			return active;
		} else {
			// Turns draft into active.
			EntityValue activated = draft;
			// This is the same instance as the input: the caller's draft object is switched to
			// non-draft and returned.
			activated.setDraft(false);

			// Saves draft to backend (perhaps using deep update).
			saveEntity(draft, headers, options);

			return activated;
		}
	}

	/**
	 * This method always throws, because online drafts are activated through the bound action. The
	 * Ignore calls mark the parameters as used.
	 */
	private EntityValue activateOnlineDraft(final EntityValue entity, final HttpHeaders headers, final RequestOptions options) {
		Ignore.valueOf_any(entity);
		Ignore.valueOf_any(headers);
		Ignore.valueOf_any(options);
		throw DataServiceException
				.withMessage("Please use an action call for the 'draftActivate' or equivalent bound action to activate online drafts.");
	}


	/**
	 * Applies a change set against this service.
	 * Executes all data modifications of the provided change set.
	 *
	 * @param changes
	 *            The change set to apply.
	 */
	public void applyChanges(final ChangeSet changes) {
		applyChanges(changes, null, null);
	}

	public void applyChangesAsync(final ChangeSet changes,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		// This runs on the action executor, so with the default executor, change sets are applied
		// one at a time in submission order.
		asyncAction(new Action0() {
			@Override
			public void call() {
				applyChanges(changes);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #applyChanges(ChangeSet)}.
	 */
	public void applyChangesAsync(final ChangeSet changes,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				applyChanges(changes);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Applies a change set against this service.
	 * Executes all data modifications of the provided change set.
	 *
	 * @param changes
	 *            The change set to apply.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void applyChanges(final ChangeSet changes,
			final HttpHeaders headers) {
		applyChanges(changes, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #applyChanges(ChangeSet, HttpHeaders)}.
	 */
	public void applyChangesAsync(final ChangeSet changes,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				applyChanges(changes, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #applyChanges(ChangeSet)}.
	 */
	public void applyChangesAsync(final ChangeSet changes,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				applyChanges(changes, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Applies a change set against this service.
	 * Executes all data modifications of the provided change set.
	 *
	 * @param changes
	 *            The change set to apply.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @param options
	 *            The merged global and request execution options.
	 */
	public void applyChanges(final ChangeSet changes,
			final HttpHeaders headers,
			final RequestOptions options) {
		// The change set is placed in a one-entry batch that carries the given headers and options
		// itself. The batch is then processed with empty headers and no options, so the
		// per-change-set values are the ones that apply.
		final RequestBatch batch = new RequestBatch();
		batch.addChanges(changes, headers, options);
		processBatch(batch, HttpHeaders.empty, RequestOptions.none);
		final DataServiceException error = changes.getError();
		if (error != null) {
			// Rethrows a change set error that processBatch did not raise.
			throw error;
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #applyChanges(ChangeSet, HttpHeaders, RequestOptions)}.
	 */
	public void applyChangesAsync(final ChangeSet changes,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				applyChanges(changes, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #applyChanges(ChangeSet)}.
	 */
	public void applyChangesAsync(final ChangeSet changes,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				applyChanges(changes, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Checks if call has been cancelled and throws exception if that is the
	 * case.
	 */
	public void checkIfCancelled(CancelToken options) {
		// This is the same check for a bare token; null means no cancellation.
		if (options != null) {
			if (options.isCancelled()) {
				throw new RequestCancelledException();
			}
		}
	}

	/**
	 * Creates a new entity on this service given an entity and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity to create.
	 */
	public void createEntity(final EntityValue entity) {
		createEntity(entity, null, null);
	}

	/**
	 * Asynchronous execution of {@link #createEntity(EntityValue)}.
	 */
	public void createEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createEntity(entity);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createEntity(EntityValue)}.
	 */
	public void createEntityAsync(final EntityValue entity,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createEntity(entity);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates a new entity on this service given an entity and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity to create.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void createEntity(final EntityValue entity,
			final HttpHeaders headers) {
		createEntity(entity, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #createEntity(EntityValue, HttpHeaders)}.
	 */
	public void createEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createEntity(entity, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createEntity(EntityValue)}.
	 */
	public void createEntityAsync(final EntityValue entity,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createEntity(entity, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates a new entity on this service given an entity and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity to create.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void createEntity(final EntityValue entity,
			final HttpHeaders headers,
			final RequestOptions options) {
		// When useDelegate is set, the whole call goes to the delegate, including its reload
		// handling, and this instance's provider is not used.
		if (get_useDelegate()) {
			get_delegate().createEntity(entity, headers, options);
		} else {
			// Null headers and null options become empty values, so providers never receive null
			// for either.
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().createEntity(entity, headersOrEmpty,
					optionsOrNone);

			// Automatic must-be-reloaded check.
			if (entity.getMustBeReloaded()) {
				// The reload uses default headers and options, not the caller's. setCreated and
				// the flag reset come after it because loadEntity replaces the entity's system
				// flags and other state with those of the reloaded copy.
				loadEntity(entity);
				entity.setCreated(true);
				entity.setMustBeReloaded(false);
			}
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #createEntity(EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void createEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createEntity(entity, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #createEntity(EntityValue)}.
	 */
	public void createEntityAsync(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createEntity(entity, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Creates a relationship between two entities.
	 *
	 * @param from
	 *            The context to create the relationship in.
	 *
	 * @param property
	 *            The relationship to create.
	 *
	 */
	public void createLink(final EntityValue from, final Property property,
			final EntityValue to) {
		createLink(from, property, to, null, null);
	}

	/**
	 * Asynchronous execution of {@link #createLink(EntityValue, Property, EntityValue)}.
	 */
	public void createLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createLink(from, property, to);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createLink(EntityValue, Property, EntityValue)}.
	 */
	public void createLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createLink(from, property, to);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates a relationship between two entities.
	 *
	 * @param from
	 *            The context to create the relationship in.
	 *
	 * @param property
	 *            The relationship to create.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void createLink(final EntityValue from, final Property property,
			final EntityValue to, final HttpHeaders headers) {
		createLink(from, property, to, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #createLink(EntityValue, Property, EntityValue, HttpHeaders)}.
	 */
	public void createLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createLink(from, property, to, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createLink(EntityValue, Property, EntityValue)}.
	 */
	public void createLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createLink(from, property, to, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates a relationship between two entities.
	 *
	 * @param from
	 *            The context to create the relationship in.
	 *
	 * @param property
	 *            The relationship to create.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @param options
	 *            The merged global and request execution options.
	 */
	public void createLink(final EntityValue from, final Property property,
			final EntityValue to, final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().createLink(from, property, to, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().createLink(from, property, to,
					headersOrEmpty, optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #createLink(EntityValue, Property, EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void createLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createLink(from, property, to, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #createLink(EntityValue, Property, EntityValue)}.
	 */
	public void createLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createLink(from, property, to, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Creates the content of a media stream on this service given an entity and stream, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity with stream to create.
	 *
	 * @param content
	 *            The content of the stream to create for the stream property.
	 */
	public void createMedia(final EntityValue entity, final StreamBase content) {
		createMedia(entity, content, null, null);
	}

	/**
	 * Asynchronous execution of {@link #createMedia(EntityValue, StreamBase)}.
	 */
	public void createMediaAsync(final EntityValue entity,
			final StreamBase content, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createMedia(entity, content);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createMedia(EntityValue, StreamBase)}.
	 */
	public void createMediaAsync(final EntityValue entity,
			final StreamBase content,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createMedia(entity, content);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates the content of a media stream on this service given an entity and stream, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity with stream to create.
	 *
	 * @param content
	 *            The content of the stream to create for the stream property.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void createMedia(final EntityValue entity,
			final StreamBase content, final HttpHeaders headers) {
		createMedia(entity, content, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #createMedia(EntityValue, StreamBase, HttpHeaders)}.
	 */
	public void createMediaAsync(final EntityValue entity,
			final StreamBase content, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createMedia(entity, content, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createMedia(EntityValue, StreamBase, HttpHeaders)}.
	 */
	public void createMediaAsync(final EntityValue entity,
			final StreamBase content, final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createMedia(entity, content, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates the content of a media stream on this service given an entity and stream, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity with stream to create.
	 *
	 * @param content
	 *            The content of the stream to create for the stream property.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void createMedia(final EntityValue entity,
			final StreamBase content, final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().createMedia(entity, content, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().createMedia(entity, content, headersOrEmpty,
					optionsOrNone);

			// Automatic must-be-reloaded check.
			if (entity.getMustBeReloaded()) {
				// The same reload rule as in createEntity applies.
				loadEntity(entity);
				entity.setCreated(true);
				entity.setMustBeReloaded(false);
			}
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #createMedia(EntityValue, StreamBase, HttpHeaders, RequestOptions)}.
	 */
	public void createMediaAsync(final EntityValue entity,
			final StreamBase content, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createMedia(entity, content, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #createMedia(EntityValue, StreamBase, HttpHeaders, RequestOptions)}.
	 */
	public void createMediaAsync(final EntityValue entity,
			final StreamBase content, final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createMedia(entity, content, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Creates an entity related to a parent entity on this service, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity to create.
	 *
	 * @param parent
	 *            The parent entity.
	 *
	 * @param property
	 *            The property that resolves between parent and entity.
	 */
	public void createRelatedEntity(final EntityValue entity,
			final EntityValue parent, final Property property) {
		createRelatedEntity(entity, parent, property, null, null);
	}

	/**
	 * Asynchronous execution of {@link #createRelatedEntity(EntityValue, EntityValue, Property)}.
	 */
	public void createRelatedEntityAsync(final EntityValue entity,
			final EntityValue parent, final Property property,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedEntity(entity, parent, property);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createRelatedEntity(EntityValue, EntityValue, Property)}.
	 */
	public void createRelatedEntityAsync(final EntityValue entity,
			final EntityValue parent, final Property property,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedEntity(entity, parent, property);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates an entity related to a parent entity on this service, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity to create.
	 *
	 * @param parent
	 *            The parent entity.
	 *
	 * @param property
	 *            The property that resolves between parent and entity.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void createRelatedEntity(final EntityValue entity,
			final EntityValue parent, final Property property,
			final HttpHeaders headers) {
		createRelatedEntity(entity, parent, property, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #createRelatedEntity(EntityValue, EntityValue, Property, HttpHeaders)}.
	 */
	public void createRelatedEntityAsync(final EntityValue entity,
			final EntityValue parent, final Property property,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedEntity(entity, parent, property, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createRelatedEntity(EntityValue, EntityValue, Property)}.
	 */
	public void createRelatedEntityAsync(final EntityValue entity,
			final EntityValue parent, final Property property,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedEntity(entity, parent, property, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates an entity related to a parent entity on this service, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity to create.
	 *
	 * @param parent
	 *            The parent entity.
	 *
	 * @param property
	 *            The property that resolves between parent and entity.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void createRelatedEntity(final EntityValue entity,
			final EntityValue parent, final Property property,
			final HttpHeaders headers, final RequestOptions options) {
		// The parent is resolved against the metadata before it is attached. The create then goes
		// through createEntity with parent and property set on the entity, so a delegate, if one
		// is used, sees them as well.
		getMetadata().resolveEntity(parent);
		entity.setParentEntity(parent);
		entity.setParentProperty(property);
		createEntity(entity, headers, options);
	}

	/**
	 * Asynchronous execution of
	 * {@link #createRelatedEntity(EntityValue, EntityValue, Property, HttpHeaders, RequestOptions)}.
	 */
	public void createRelatedEntityAsync(final EntityValue entity,
			final EntityValue parent, final Property property,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedEntity(entity, parent, property, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #createRelatedEntity(EntityValue, EntityValue, Property)}.
	 */
	public void createRelatedEntityAsync(final EntityValue entity,
			final EntityValue parent, final Property property,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedEntity(entity, parent, property, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Creates an entity and its associated media stream on this service, given an entity and a parent entity, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity with stream to create.
	 *
	 * @param content
	 *            The content of the stream to create for the stream property.
	 *
	 * @param parent
	 *            The parent entity.
	 *
	 * @param property
	 *            The property that resolves between parent and entity.
	 */
	public void createRelatedMedia(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property) {
		createRelatedMedia(entity, content, parent, property, null, null);
	}

	/**
	 * Asynchronous execution of {@link #createRelatedMedia(EntityValue, StreamBase, EntityValue, Property)}.
	 */
	public void createRelatedMediaAsync(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedMedia(entity, content, parent, property);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createRelatedMedia(EntityValue, StreamBase, EntityValue, Property)}.
	 */
	public void createRelatedMediaAsync(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedMedia(entity, content, parent, property);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates an entity and its associated media stream on this service, given an entity and a parent entity, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity with stream to create.
	 *
	 * @param content
	 *            The content of the stream to create for the stream property.
	 *
	 * @param parent
	 *            The parent entity.
	 *
	 * @param property
	 *            The property that resolves from parent to entity.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void createRelatedMedia(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property, final HttpHeaders headers) {
		createRelatedMedia(entity, content, parent, property, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #createRelatedMedia(EntityValue, StreamBase, EntityValue, Property, HttpHeaders)}.
	 */
	public void createRelatedMediaAsync(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedMedia(entity, content, parent, property, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #createRelatedMedia(EntityValue, StreamBase, EntityValue, Property)}.
	 */
	public void createRelatedMediaAsync(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property, final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedMedia(entity, content, parent, property, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates an entity and its associated media stream on this service, given an entity and a parent entity, and adds the result to the entity.
	 *
	 * @param entity
	 *            The entity with stream to create.
	 *
	 * @param content
	 *            The content of the stream to create for the stream property.
	 *
	 * @param parent
	 *            The parent entity.
	 *
	 * @param property
	 *            The property that resolves between parent and entity.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void createRelatedMedia(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property, final HttpHeaders headers,
			final RequestOptions options) {
		// These are the same steps as in createRelatedEntity, ending in createMedia.
		getMetadata().resolveEntity(parent);
		entity.setParentEntity(parent);
		entity.setParentProperty(property);
		createMedia(entity, content, headers, options);
	}

	/**
	 * Asynchronous execution of
	 * {@link #createRelatedMedia(EntityValue, StreamBase, EntityValue, Property, HttpHeaders, RequestOptions)}.
	 */
	public void createRelatedMediaAsync(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedMedia(entity, content, parent, property, headers,
						options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #createRelatedMedia(EntityValue, StreamBase, EntityValue, Property)}.
	 */
	public void createRelatedMediaAsync(final EntityValue entity,
			final StreamBase content, final EntityValue parent,
			final Property property, final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				createRelatedMedia(entity, content, parent, property, headers,
						options);
			}
		}, options, resultHandler);
	}

	/**
	 * Deletes multiple entities from a remote service based on a query.
	 *
	 * @param query
	 *            The query that defines the filter criteria to find the entities to delete.
	 */
	public void deleteByQuery(final DataQuery query) {
		deleteByQuery(query, null, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteByQuery(DataQuery)}.
	 */
	public void deleteByQueryAsync(final DataQuery query,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteByQuery(query);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteByQuery(DataQuery)}.
	 */
	public void deleteByQueryAsync(final DataQuery query,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteByQuery(query);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes multiple entities from a remote service based on a query.
	 *
	 * @param query
	 *            The query that defines the filter criteria to find the entities to delete.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void deleteByQuery(final DataQuery query,
			final HttpHeaders headers) {
		deleteByQuery(query, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteByQuery(DataQuery, HttpHeaders)}.
	 */
	public void deleteByQueryAsync(final DataQuery query,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteByQuery(query, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteByQuery(DataQuery)}.
	 */
	public void deleteByQueryAsync(final DataQuery query,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteByQuery(query, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes multiple entities from a remote service based on a query.
	 *
	 * @param query
	 *            The query that defines the filter criteria to find the entities to delete.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void deleteByQuery(final DataQuery query,
			final HttpHeaders headers, final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().deleteByQuery(query, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().deleteByQuery(query, headersOrEmpty,
					optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #deleteByQuery(DataQuery, HttpHeaders, RequestOptions)}.
	 */
	public void deleteByQueryAsync(final DataQuery query,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteByQuery(query, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #deleteByQuery(DataQuery)}.
	 */
	public void deleteByQueryAsync(final DataQuery query,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteByQuery(query, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Deletes the given entity from this service.
	 *
	 * @param entity
	 *            The entity to delete.
	 */
	public void deleteEntity(final EntityValue entity) {
		deleteEntity(entity, null, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteEntity(EntityValue)}.
	 */
	public void deleteEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteEntity(entity);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteEntity(EntityValue)}.
	 */
	public void deleteEntityAsync(final EntityValue entity,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteEntity(entity);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes the given entity from this service.
	 *
	 * @param entity
	 *            The entity to delete.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void deleteEntity(final EntityValue entity,
			final HttpHeaders headers) {
		deleteEntity(entity, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteEntity(EntityValue, HttpHeaders)}.
	 */
	public void deleteEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteEntity(entity, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteEntity(EntityValue, HttpHeaders)}.
	 */
	public void deleteEntityAsync(final EntityValue entity,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteEntity(entity, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes the given entity from this service.
	 *
	 * @param entity
	 *            The entity to delete.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void deleteEntity(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().deleteEntity(entity, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().deleteEntity(entity, headersOrEmpty,
					optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #deleteEntity(EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void deleteEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteEntity(entity, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #deleteEntity(EntityValue)}.
	 */
	public void deleteEntityAsync(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteEntity(entity, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Deletes a relationship from an entity.
	 *
	 * @param from
	 *            The entity to delete the relationship from.
	 *
	 * @param property
	 *            The relationship to delete.
	 */
	public void deleteLink(final EntityValue from, final Property property) {
		// No target is named, so to becomes a new entity of EntityType.undefined, and the provider
		// receives that value, not null.
		deleteLink(from, property, EntityValue.ofType(EntityType.undefined), null, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteLink(EntityValue, Property)}.
	 */
	public void deleteLinkAsync(final EntityValue from,
			final Property property, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteLink(from, property);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteLink(EntityValue, Property)}.
	 */
	public void deleteLinkAsync(final EntityValue from,
			final Property property,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteLink(from, property);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes a relationship between two entities.
	 *
	 * @param from
	 *            The context to delete the relationship in.
	 *
	 * @param property
	 *            The relationship to delete.
	 *
	 * @param to
	 *            The entity at the other end of the relationship.
	 *
	 */
	public void deleteLink(final EntityValue from, final Property property,
			final EntityValue to) {
		deleteLink(from, property, to, null, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteLink(EntityValue, Property, EntityValue)}.
	 */
	public void deleteLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteLink(from, property, to);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteLink(EntityValue, Property, EntityValue)}.
	 */
	public void deleteLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteLink(from, property, to);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes a relationship between two entities.
	 *
	 * @param from
	 *            The context to delete the relationship in.
	 *
	 * @param property
	 *            The relationship to delete.
	 *
	 * @param to
	 *            The entity at the other end of the relationship.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void deleteLink(final EntityValue from, final Property property,
			final EntityValue to, final HttpHeaders headers) {
		deleteLink(from, property, to, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteLink(EntityValue, Property, EntityValue, HttpHeaders)}.
	 */
	public void deleteLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteLink(from, property, to, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteLink(EntityValue, Property, EntityValue)}.
	 */
	public void deleteLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteLink(from, property, to, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes a relationship between two entities.
	 *
	 * @param from
	 *            The context to delete the relationship in.
	 *
	 * @param property
	 *            The relationship to delete.
	 *
	 * @param to
	 *            The entity at the other end of the relationship.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @param options
	 *            The merged global and request execution options.
	 */
	public void deleteLink(final EntityValue from, final Property property,
			final EntityValue to, final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().deleteLink(from, property, to, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().deleteLink(from, property, to,
					headersOrEmpty, optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #deleteLink(EntityValue, Property, EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void deleteLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteLink(from, property, to, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #deleteLink(EntityValue, Property, EntityValue)}.
	 */
	public void deleteLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteLink(from, property, to, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Deletes the media stream of an entity.
	 *
	 * @param entity
	 *            The entity with stream to delete.
	 *
	 * @param link
	 *            The stream link object.
	 */
	public void deleteStream(final EntityValue entity, final StreamLink link) {
		deleteStream(entity, link, null, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteStream(EntityValue, StreamLink)}.
	 */
	public void deleteStreamAsync(final EntityValue entity,
			final StreamLink link, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteStream(entity, link);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteStream(EntityValue, StreamLink)}.
	 */
	public void deleteStreamAsync(final EntityValue entity,
			final StreamLink link,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteStream(entity, link);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes the media stream of an entity.
	 *
	 * @param entity
	 *            The entity with stream to delete.
	 *
	 * @param link
	 *            The stream link object.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void deleteStream(final EntityValue entity,
			final StreamLink link, final HttpHeaders headers) {
		deleteStream(entity, link, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #deleteStream(EntityValue, StreamLink, HttpHeaders)}.
	 */
	public void deleteStreamAsync(final EntityValue entity,
			final StreamLink link, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteStream(entity, link, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #deleteStream(EntityValue, StreamLink)}.
	 */
	public void deleteStreamAsync(final EntityValue entity,
			final StreamLink link, final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteStream(entity, link, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Deletes the media stream of an entity.
	 *
	 * @param entity
	 *            The entity with stream to delete.
	 *
	 * @param link
	 *            The stream link object.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void deleteStream(final EntityValue entity,
			final StreamLink link, final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().deleteStream(entity, link, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().deleteStream(entity, link, headersOrEmpty,
					optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #deleteStream(EntityValue, StreamLink, HttpHeaders, RequestOptions)}.
	 */
	public void deleteStreamAsync(final EntityValue entity,
			final StreamLink link, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteStream(entity, link, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #deleteStream(EntityValue, StreamLink)}.
	 */
	public void deleteStreamAsync(final EntityValue entity,
			final StreamLink link, final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				deleteStream(entity, link, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * The entity is deleted first. Then, depth-first, every child reachable through a navigation
	 * property that holds a value and is named in pathSet is deleted. With an empty pathSet, only
	 * the given entity is deleted. Children are read from the in-memory values that
	 * loadCascadePaths filled earlier.
	 */
	private void deleteWithCascade(final EntityValue draft, final StringSet pathSet) {
		// Deletes entity.
		deleteEntity(draft);
		// Cascades to children.
		final PropertyList property_list = draft.getEntityType()
				.getNavigationProperties();
		final int property_count = property_list.length();
		for (int property_index = 0; property_index < property_count; ++property_index) {
			final Property property = property_list.get(property_index);
			if (draft.hasDataValue(property)
					&& pathSet.has(property.getQualifiedName())) {
				// Skips this relationship if there is a cascade delete action.
				if (property.getOnDeleteAction() == 1) {
					continue;
				}
				final EntityValueList child_list = property
						.getEntityList(draft);
				final int child_count = child_list.length();
				for (int child_index = 0; child_index < child_count; ++child_index) {
					final EntityValue child = child_list.get(child_index);
					// Recurses in depth.
					deleteWithCascade(child, pathSet);
				}
			}
		}
	}

	/**
	 * Downloads an entity's associated media stream.
	 *
	 * @param entity
	 *            The entity with media stream to read.
	 *
	 * @returns The downloaded media stream.
	 */
	public ByteStream downloadMedia(final EntityValue entity) {
		return downloadMedia(entity, null, null);
	}

	/**
	 * Asynchronous execution of {@link #downloadMedia(EntityValue)}.
	 */
	public void downloadMediaAsync(final EntityValue entity,
			final Action1<byte[]> successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				// readAndClose reads the whole stream into memory on the worker thread and closes
				// it, so the handler receives bytes and never has to close a stream.
				return downloadMedia(entity).readAndClose();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #downloadMedia(EntityValue)}.
	 */
	public void downloadMediaAsync(final EntityValue entity,
			final AsyncResult.Handler<byte[]> resultHandler) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadMedia(entity).readAndClose();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Downloads an entity's associated media stream.
	 *
	 * @param entity
	 *            The entity with media stream to read.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @returns The downloaded media stream.
	 */
	public ByteStream downloadMedia(final EntityValue entity,
			final HttpHeaders headers) {
		return downloadMedia(entity, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #downloadMedia(EntityValue, HttpHeaders)}.
	 */
	public void downloadMediaAsync(final EntityValue entity,
			final Action1<byte[]> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadMedia(entity, headers).readAndClose();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #downloadMedia(EntityValue)}.
	 */
	public void downloadMediaAsync(final EntityValue entity,
			final HttpHeaders headers,
			final AsyncResult.Handler<byte[]> resultHandler) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadMedia(entity, headers).readAndClose();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Downloads an entity's associated media stream.
	 *
	 * @param entity
	 *            The entity with media stream to read.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 *
	 * @returns The downloaded media stream.
	 */
	public ByteStream downloadMedia(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options) {
		if (get_useDelegate()) {
			return get_delegate().downloadMedia(entity, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			return getProvider().downloadMedia(entity, headersOrEmpty,
					optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #downloadMedia(EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void downloadMediaAsync(final EntityValue entity,
			final Action1<byte[]> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadMedia(entity, headers, options).readAndClose();
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #downloadMedia(EntityValue)}.
	 */
	public void downloadMediaAsync(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<byte[]> resultHandler) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadMedia(entity, headers, options).readAndClose();
			}
		}, options, resultHandler);
	}

	/**
	 * Downloads the content of an entity's named stream.
	 *
	 * @param entity
	 *            The entity with stream to read.
	 *
	 * @param link
	 *            The stream link object.
	 *
	 * @returns The downloaded stream link.
	 */
	public ByteStream downloadStream(final EntityValue entity,
			final StreamLink link) {
		return downloadStream(entity, link, null, null);
	}

	/**
	 * Asynchronous execution of {@link #downloadStream(EntityValue, StreamLink)}.
	 */
	public void downloadStreamAsync(final EntityValue entity,
			final StreamLink link, final Action1<byte[]> successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadStream(entity, link).readAndClose();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #downloadStream(EntityValue, StreamLink)}.
	 */
	public void downloadStreamAsync(final EntityValue entity,
			final StreamLink link,
			final AsyncResult.Handler<byte[]> resultHandler) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadStream(entity, link).readAndClose();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Downloads the content of an entity's named stream.
	 *
	 * @param entity
	 *            The entity with stream to read.
	 *
	 * @param link
	 *            The stream link object.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @returns The downloaded stream link.
	 */
	public ByteStream downloadStream(final EntityValue entity,
			final StreamLink link, final HttpHeaders headers) {
		return downloadStream(entity, link, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #downloadStream(EntityValue, StreamLink, HttpHeaders)}.
	 */
	public void downloadStreamAsync(final EntityValue entity,
			final StreamLink link, final Action1<byte[]> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadStream(entity, link, headers).readAndClose();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #downloadStream(EntityValue, StreamLink)}.
	 */
	public void downloadStreamAsync(final EntityValue entity,
			final StreamLink link, final HttpHeaders headers,
			final AsyncResult.Handler<byte[]> resultHandler) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadStream(entity, link, headers).readAndClose();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Downloads the content of an entity's named stream.
	 *
	 * @param entity
	 *            The entity with stream to read.
	 *
	 * @param link
	 *            The stream link object.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 *
	 * @returns The downloaded stream link.
	 */
	public ByteStream downloadStream(final EntityValue entity,
			final StreamLink link, final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			return get_delegate().downloadStream(entity, link, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			return getProvider().downloadStream(entity, link, headersOrEmpty,
					optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #downloadStream(EntityValue, StreamLink, HttpHeaders, RequestOptions)}.
	 */
	public void downloadStreamAsync(final EntityValue entity,
			final StreamLink link, final Action1<byte[]> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadStream(entity, link, headers, options)
						.readAndClose();
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #downloadStream(EntityValue, StreamLink)}.
	 */
	public void downloadStreamAsync(final EntityValue entity,
			final StreamLink link, final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<byte[]> resultHandler) {
		asyncFunction(new Function0<byte[]>() {
			@Override
			public byte[] call() {
				return downloadStream(entity, link, headers, options)
						.readAndClose();
			}
		}, options, resultHandler);
	}

	/**
	 * Executes an action and returns the resulting data.
	 *
	 * @param method
	 *            The action to execute.
	 *
	 * @returns The result of the action
	 */
	public DataValue executeMethod(final DataMethod method) {
		// When no parameters are given, ParameterList.empty is passed, not null.
		return executeMethod(method, ParameterList.empty, null, null);
	}

	/**
	 * Asynchronous execution of {@link #executeMethod(DataMethod)}.
	 */
	public void executeMethodAsync(final DataMethod method,
			final Action1<DataValue> successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncFunction(new Function0<DataValue>() {
			@Override
			public DataValue call() {
				return executeMethod(method);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #executeMethod(DataMethod)}.
	 */
	public void executeMethodAsync(final DataMethod method,
			final AsyncResult.Handler<DataValue> resultHandler) {
		asyncFunction(new Function0<DataValue>() {
			@Override
			public DataValue call() {
				return executeMethod(method);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Executes an action and returns the resulting data.
	 *
	 * @param method
	 *            The action to execute.
	 *
	 * @param parameters
	 *            The parameters of the action to execute.
	 *
	 * @returns The result of the action
	 */
	public DataValue executeMethod(final DataMethod method,
			final ParameterList parameters) {
		return executeMethod(method, parameters, null, null);
	}

	/**
	 * Asynchronous execution of {@link #executeMethod(DataMethod, ParameterList)}.
	 */
	public void executeMethodAsync(final DataMethod method,
			final ParameterList parameters,
			final Action1<DataValue> successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncFunction(new Function0<DataValue>() {
			@Override
			public DataValue call() {
				return executeMethod(method, parameters);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #executeMethod(DataMethod, ParameterList)}.
	 */
	public void executeMethodAsync(final DataMethod method,
			final ParameterList parameters,
			final AsyncResult.Handler<DataValue> resultHandler) {
		asyncFunction(new Function0<DataValue>() {
			@Override
			public DataValue call() {
				return executeMethod(method, parameters);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Executes an action and returns the resulting data.
	 *
	 * @param method
	 *            The action to execute.
	 *
	 * @param parameters
	 *            The parameters of the action to execute.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @returns The result of the action
	 */
	public DataValue executeMethod(final DataMethod method,
			final ParameterList parameters, final HttpHeaders headers) {
		return executeMethod(method, parameters, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #executeMethod(DataMethod, ParameterList, HttpHeaders)}.
	 */
	public void executeMethodAsync(final DataMethod method,
			final ParameterList parameters,
			final Action1<DataValue> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncFunction(new Function0<DataValue>() {
			@Override
			public DataValue call() {
				return executeMethod(method, parameters, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #executeMethod(DataMethod, ParameterList)}.
	 */
	public void executeMethodAsync(final DataMethod method,
			final ParameterList parameters, final HttpHeaders headers,
			final AsyncResult.Handler<DataValue> resultHandler) {
		asyncFunction(new Function0<DataValue>() {
			@Override
			public DataValue call() {
				return executeMethod(method, parameters, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Executes an action and returns the resulting data.
	 *
	 * @param method
	 *            The action to execute.
	 *
	 * @param parameters
	 *            The parameters of the action to execute.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 *
	 * @returns The result of the action
	 */
	public DataValue executeMethod(final DataMethod method,
			final ParameterList parameters, final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			return get_delegate().executeMethod(method, parameters, headers,
					options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			// The lock is held as in executeQuery, so a method call never runs against metadata
			// that is being switched.
			final ReadWriteMutex metadataLock = getMetadataLock().getMutex();
			metadataLock.beginRead();
			try {
				return getProvider().executeMethod(method, parameters,
						headersOrEmpty, optionsOrNone);
			} finally {
				metadataLock.endRead();
			}
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #executeMethod(DataMethod, ParameterList, HttpHeaders, RequestOptions)}.
	 */
	public void executeMethodAsync(final DataMethod method,
			final ParameterList parameters,
			final Action1<DataValue> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncFunction(new Function0<DataValue>() {
			@Override
			public DataValue call() {
				return executeMethod(method, parameters, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #executeMethod(DataMethod, ParameterList)}.
	 */
	public void executeMethodAsync(final DataMethod method,
			final ParameterList parameters, final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<DataValue> resultHandler) {
		asyncFunction(new Function0<DataValue>() {
			@Override
			public DataValue call() {
				return executeMethod(method, parameters, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Executes a query and returns the result values.
	 *
	 * @param query
	 *            The query to execute.
	 *
	 * @returns The result of the query
	 */
	public QueryResult executeQuery(final DataQuery query) {
		return executeQuery(query, null, null);
	}

	/**
	 * Asynchronous execution of {@link #executeQuery(DataQuery)}.
	 */
	public void executeQueryAsync(final DataQuery query,
			final Action1<QueryResult> successHandler,
			final Action1<RuntimeException> failureHandler) {
		// No flag is passed, so queries run on the function executor, which by default runs them
		// in parallel.
		asyncFunction(new Function0<QueryResult>() {
			@Override
			public QueryResult call() {
				return executeQuery(query);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #executeQuery(DataQuery)}.
	 */
	public void executeQueryAsync(final DataQuery query,
			final AsyncResult.Handler<QueryResult> resultHandler) {
		asyncFunction(new Function0<QueryResult>() {
			@Override
			public QueryResult call() {
				return executeQuery(query);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Executes a query and returns the result values.
	 *
	 * @param query
	 *            The query to execute.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @returns The result of the query
	 */
	public QueryResult executeQuery(final DataQuery query,
			final HttpHeaders headers) {
		return executeQuery(query, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #executeQuery(DataQuery, HttpHeaders)}.
	 */
	public void executeQueryAsync(final DataQuery query,
			final Action1<QueryResult> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncFunction(new Function0<QueryResult>() {
			@Override
			public QueryResult call() {
				return executeQuery(query, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #executeQuery(DataQuery)}.
	 */
	public void executeQueryAsync(final DataQuery query,
			final HttpHeaders headers,
			final AsyncResult.Handler<QueryResult> resultHandler) {
		asyncFunction(new Function0<QueryResult>() {
			@Override
			public QueryResult call() {
				return executeQuery(query, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Executes a query and returns the result values.
	 *
	 * @param query
	 *            The query to execute.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 *
	 * @returns The result of the query
	 */
	public QueryResult executeQuery(final DataQuery query,
			final HttpHeaders headers, final RequestOptions options) {
		if (get_useDelegate()) {
			return get_delegate().executeQuery(query, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			// The metadata read lock is held for the whole provider call. refreshMetadata's switch
			// therefore waits until running queries finish, and queries started during a switch
			// wait for it to complete. The lock is released in finally even when the provider
			// throws.
			final ReadWriteMutex mutex = getMetadataLock().getMutex();
			mutex.beginRead();
			try {
				final DataServiceProvider provider = getProvider();
				// A FromJSON query needs a JsonEntityProvider. Any other provider is wrapped in
				// one for this call, while a provider that already is one runs the query directly.
				if ((query instanceof FromJSON)
						&& !(provider instanceof JsonEntityProvider)) {
					final FromJSON fromJsonQuery = (FromJSON) query;
					return JsonEntityProvider.withProvider(provider)
							.executeQuery(fromJsonQuery, headersOrEmpty,
									optionsOrNone);
				} else {
					return provider.executeQuery(query, headersOrEmpty,
							optionsOrNone);
				}
			} finally {
				mutex.endRead();
			}
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #executeQuery(DataQuery, HttpHeaders, RequestOptions)}.
	 */
	public void executeQueryAsync(final DataQuery query,
			final Action1<QueryResult> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncFunction(new Function0<QueryResult>() {
			@Override
			public QueryResult call() {
				return executeQuery(query, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #executeQuery(DataQuery)}.
	 */
	public void executeQueryAsync(final DataQuery query,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<QueryResult> resultHandler) {
		asyncFunction(new Function0<QueryResult>() {
			@Override
			public QueryResult call() {
				return executeQuery(query, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Fetches the metadata from the remote service.
	 */
	public CsdlDocument fetchMetadata() {
		return fetchMetadata(null, null);
	}

	/**
	 * Asynchronous execution of {@link #fetchMetadata()}.
	 */
	public void fetchMetadataAsync(final Action1<CsdlDocument> successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncFunction(new Function0<CsdlDocument>() {
			@Override
			public CsdlDocument call() {
				return fetchMetadata();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #fetchMetadata()}.
	 */
	public void fetchMetadataAsync(
			final AsyncResult.Handler<CsdlDocument> resultHandler) {
		asyncFunction(new Function0<CsdlDocument>() {
			@Override
			public CsdlDocument call() {
				return fetchMetadata();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Fetches the metadata from the remote service.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public CsdlDocument fetchMetadata(final HttpHeaders headers) {
		return fetchMetadata(headers, null);
	}

	/**
	 * Asynchronous execution of {@link #fetchMetadata(HttpHeaders)}.
	 */
	public void fetchMetadataAsync(final Action1<CsdlDocument> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncFunction(new Function0<CsdlDocument>() {
			@Override
			public CsdlDocument call() {
				return fetchMetadata(headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #fetchMetadata()}.
	 */
	public void fetchMetadataAsync(final HttpHeaders headers,
			final AsyncResult.Handler<CsdlDocument> resultHandler) {
		asyncFunction(new Function0<CsdlDocument>() {
			@Override
			public CsdlDocument call() {
				return fetchMetadata(headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Fetches the metadata from the remote service.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public CsdlDocument fetchMetadata(final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			return get_delegate().fetchMetadata(headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			return getProvider().fetchMetadata(headersOrEmpty,
					optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #fetchMetadata(HttpHeaders, RequestOptions)}.
	 */
	public void fetchMetadataAsync(final Action1<CsdlDocument> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncFunction(new Function0<CsdlDocument>() {
			@Override
			public CsdlDocument call() {
				return fetchMetadata(headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #fetchMetadata()}.
	 */
	public void fetchMetadataAsync(final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<CsdlDocument> resultHandler) {
		asyncFunction(new Function0<CsdlDocument>() {
			@Override
			public CsdlDocument call() {
				return fetchMetadata(headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Returns the {@code <DataMethod>} by local name.
	 */
	public DataMethod getDataMethod(final String name) {
		return getMetadata().getDataMethod(name);
	}

	/**
	 * Returns the {@code <EntitySet>} by local name.
	 */
	public EntitySet getEntitySet(final String name) {
		return getMetadata().getEntitySet(name);
	}

	/**
	 * Returns the metadata, if it has been downloaded.
	 */
	public CsdlDocument getMetadata() {
		// The metadata always comes from this service's own provider, even when useDelegate is
		// set.
		return getProvider().getMetadata();
	}

	/**
	 * Returns the metadata lock of the service.
	 */
	public MetadataLock getMetadataLock() {
		return _metadataLock;
	}

	/**
	 * Returns the service name.
	 */
	public String getName() {
		return getProvider().getServiceName();
	}

	/**
	 * Returns the service provider.
	 */
	public DataServiceProvider getProvider() {
		return requireProvider();
	}

	final DataService get_delegate() {
		return CheckProperty.isDefined(this, "_delegate",
				delegate);
	}

	private final DataServiceProvider requireProvider() {
		return CheckProperty.isDefined(this,
				"_provider", provider);
	}

	final boolean get_useDelegate() {
		return useDelegate;
	}

	/**
	 * Returns {@code true} if service has loaded its metadata.
	 * Returns {@code false} otherwise.
	 */
	public boolean hasMetadata() {
		return getProvider().hasMetadata();
	}

	private boolean hasOfflineProvider() {
		final DataServiceProvider provider = getProvider();
		if (provider instanceof DataSyncProvider) {
			return true;
		} else {
			// The provider is matched by simple class name. Any class named OfflineODataProvider
			// counts regardless of its package, and a subclass with a different name does not.
			String providerClassName = ClassName.unqualified(provider);
			return StringOperator.equal(providerClassName, "OfflineODataProvider");
		}
	}

	/**
	 * This is the offline counterpart of activation. With local drafts, the active entity is
	 * loaded, a snapshot of it is stored in LocalSnapshots, and a copy is created in the draft
	 * set; activation later merges against that snapshot. Without local drafts, the active entity
	 * itself is marked as a draft and saved, and the same instance is returned.
	 */
	private EntityValue initiateOfflineDraft(final EntityValue active, final HttpHeaders headers, final RequestOptions options) {
		final DataServiceProvider provider = getProvider();
		final EntitySet entitySet = active.getEntitySet();
		final EntityType entityType = entitySet.getEntityType();
		final boolean fioriStyle = DraftHandling.fioriDraftStyle(entityType);

		boolean initiateRequiresLocalDrafts = false;
		String reasonForNeedingLocalDrafts = "";
		final boolean providerRequiresLocalDrafts = DraftHandling.requiresLocalDrafts(provider);
		initiateRequiresLocalDrafts = providerRequiresLocalDrafts
				|| fioriStyle
				|| active.getDeepCreate()
				|| active.getDeepUpdate();
		if (initiateRequiresLocalDrafts && !providerRequiresLocalDrafts) {
			reasonForNeedingLocalDrafts = DraftHandling.explainLocalDrafts(active, fioriStyle);
		}

		if (initiateRequiresLocalDrafts) {
			// Checks that the input entity is an active entity.
			if (active.isDraft()) {
				String explainRequirements = "";
				if (providerRequiresLocalDrafts) {
					explainRequirements = CharBuffer
							.join5(" Initiation of offline drafts",
									reasonForNeedingLocalDrafts, " with ",
									ClassName.unqualified(provider),
									" requires extra entity sets marked with the Offline.ClientOnly (LocalDraft) annotation."
											+ " Local draft entity sets can be defined using a supplementary client-only metadata file.");

				}
				throw DataServiceException
						.withMessage(CharBuffer.join4(
								"Entity of type '", entityType.getQualifiedName(), "' is not an active entity.", explainRequirements));

			}

			// Creates a new draft entity in the corresponding draft set.
			final EntitySet draftSet = getMetadata().getEntitySet(
					entitySet.getDraftSet());
			EntityValue draft = active.copyEntity().inSet(draftSet);
			draft.setDraft(true);

			// Change flag 1 is read as forCreate and flag 2 as forUpdate. One of them must be set,
			// and this is checked before anything is loaded or written.
			final boolean forCreate = active
					.getChangeFlag(1);
			final boolean forUpdate = active
					.getChangeFlag(2);

			if (!forCreate && !forUpdate) {
				throw DataServiceException
						.withMessage("Entity for offline activateDraft must be marked using forCreate, forUpdate, forDeepCreate, or forDeepUpdate.");
			}

			// If entity is to be withDeep, loads full cascade paths.
			final boolean loadCascade = active.getDeepCreate()
					|| active.getDeepUpdate();
			// The path set is empty unless deep create or deep update is set. When it is empty,
			// loadCascadePaths below does nothing.
			final StringSet pathSet = loadCascade ? CascadePaths
					.pathSet(draft) : StringSet.empty;

			// Loads the active entity together with its shallow and deep properties.
			loadEntity(active);
			// activate is false here, so no active-set bindings are consulted while walking the
			// children.
			loadCascadePaths(active, pathSet, loadCascade, false, EntitySet.undefined);

			// Makes sure that draft copy is fully populated.
			if (loadCascade) {
				DraftHandling.copyAllChildren(active, draft, false, true,
						pathSet);
			}

			// The snapshot is stored before the draft is created, so it holds the active state as
			// loaded above. If createEntity then throws, the snapshot has already been written.
			saveLocalSnapshot(active);

			// The draft is created with the caller's headers and options, whereas the snapshot
			// save above used none.
			createEntity(draft, headers, options);

			return draft;
		} else {
			// Turns active entity into a draft.
			final EntityValue draft = active;
			draft.setDraft(true);

			// Saves draft to backend (perhaps using deep update).
			saveEntity(draft, headers, options);

			return draft;
		}
	}

	/**
	 * This method always throws, because online drafts are initiated through the bound action. The
	 * Ignore calls mark the parameters as used.
	 */
	private EntityValue initiateOnlineDraft(final EntityValue entity, final HttpHeaders headers, final RequestOptions options) {
		Ignore.valueOf_any(entity);
		Ignore.valueOf_any(headers);
		Ignore.valueOf_any(options);
		throw DataServiceException
				.withMessage("Please use an action call for the 'draftEdit' or equivalent bound action to initiate online drafts.");
	}

	/**
	 * Returns true if client is already registered.
	 * Returns false otherwise.
	 */
	public boolean isClientRegistered() {
		final ClientRegistrationProvider provider = registrationProvider();
		return provider.isClientRegistered();
	}
	
	/**
	 * This walks navigation properties depth-first, loading each selected relationship from the
	 * service and recursing into every child. A property is selected when its qualified name is in
	 * pathSet or, when pathSet is empty, when its on-delete action is 1, which is treated as
	 * cascade delete. Nothing happens when cascade is false.
	 */
	private void loadCascadePaths(final EntityValue entity,
			final StringSet pathSet, final boolean cascade, final boolean activate, final EntitySet activeSet) {
		if (cascade) {
			final PropertyList property_list = entity.getEntityType()
					.getNavigationProperties();
			final int property_count = property_list.length();
			for (int property_index = 0; property_index < property_count; ++property_index) {
				final Property property = property_list.get(property_index);
				boolean includeProperty = false;
				if (pathSet.isEmpty()) {
					// Without explicit paths, loads cascade delete properties.
					includeProperty = property.getOnDeleteAction() == 1;
				} else {
					includeProperty = pathSet.has(property.getQualifiedName());
				}
				if (includeProperty) {
					// The property is loaded before its list is read, so the recursion sees the
					// children as stored, not only those already in memory.
					loadProperty(property, entity);
					final EntityValueList child_list = property
							.getEntityList(entity);
					final int child_count = child_list.length();
					for (int child_index = 0; child_index < child_count; ++child_index) {
						final EntityValue child = child_list.get(child_index);
						// When activating, each child's set is the one bound in activeSet to this
						// navigation property's name. That set is passed down, so grandchildren
						// are resolved against the child's set, not the root's. A missing binding
						// throws.
						final EntitySet childSet = activate ? activeSet.getPathBindings().get(property.getName()) : EntitySet.undefined;
						if (childSet == null) {
							throw DataServiceException.withMessage(
									CharBuffer.join5("Entity set '",
											activeSet.getLocalName(),
											"' is missing navigation property binding for '",
											property.getName(), "'. This is needed for local draft operations."));
						}
						// Recurses in depth.
						loadCascadePaths(child, pathSet, cascade, activate, childSet);
					}
				}
			}
		}
	}
	
	/**
	 * Loads the property values of an entity from this service.
	 *
	 * @param entity
	 *            The entity to load.
	 */
	public void loadEntity(final EntityValue entity) {
		loadEntity(entity, null, HttpHeaders.empty,
				RequestOptions.none);
	}

	/**
	 * Asynchronous execution of {@link #loadEntity(EntityValue)}.
	 */
	public void loadEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		// Passing true routes this load to the function executor, so loads can run in parallel
		// instead of queuing behind actions.
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadEntity(entity);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #loadEntity(EntityValue)}.
	 */
	public void loadEntityAsync(final EntityValue entity,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadEntity(entity);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Loads the property values of an entity from this service.
	 *
	 * @param entity
	 *            The entity to load.
	 *
	 * @param query
	 *            The query used to load the entity, or {@code null} if a default query should be used.
	 */
	public void loadEntity(final EntityValue entity, final DataQuery query) {
		loadEntity(entity, query, HttpHeaders.empty,
				RequestOptions.none);
	}

	/**
	 * Asynchronous execution of {@link #loadEntity(EntityValue, DataQuery)}.
	 */
	public void loadEntityAsync(final EntityValue entity,
			final DataQuery query, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadEntity(entity, query);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #loadEntity(EntityValue, DataQuery)}.
	 */
	public void loadEntityAsync(final EntityValue entity,
			final DataQuery query,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadEntity(entity, query);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Loads the property values of an entity from this service.
	 *
	 * @param entity
	 *            The entity to load.
	 *
	 * @param query
	 *            The query used to load the entity, or {@code null} if a default query should be used.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void loadEntity(final EntityValue entity, final DataQuery query,
			final HttpHeaders headers) {
		loadEntity(entity, query, headers, RequestOptions.none);
	}

	/**
	 * Asynchronous execution of
	 * {@link #loadEntity(EntityValue, DataQuery, HttpHeaders)}.
	 */
	public void loadEntityAsync(final EntityValue entity,
			final DataQuery query, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadEntity(entity, query, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #loadEntity(EntityValue, DataQuery)}.
	 */
	public void loadEntityAsync(final EntityValue entity,
			final DataQuery query, final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadEntity(entity, query, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Loads the property values of an entity from this service.
	 *
	 * @param entity
	 *            The entity to load.
	 *
	 * @param query
	 *            The query used to load the entity, or {@code null} if a default query should be used.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void loadEntity(final EntityValue entity, final DataQuery query,
			final HttpHeaders headers, final RequestOptions options) {
		if (entity.isNew()) {
			getMetadata().resolveEntity(entity);
		}
		getMetadata().resolveEntity(entity);
		// A null query is replaced by a default one before load(entity) narrows it to this entity.
		final DataQuery loadQuery = Default_new_DataQuery.ifNull(query)
				.load(entity);
		final EntityValue loaded = executeQuery(loadQuery, headers,
				options).getRequiredEntity();
		final EntityType entityType = entity.getEntityType();
		// Loads all system-managed properties.
		entity.setSystemFlags(loaded.getSystemFlags());
		entity.setOfflineState(loaded.getOfflineState());
		entity.setOldEntity(loaded.getOldEntity());
		entity.setValuePath(loaded.getValuePath());
		entity.setSystemKey(loaded.getSystemKey());
		entity.setEntitySet(loaded.getEntitySet());
		entity.setEntityTag(loaded.getEntityTag());
		entity.setBackendETag(loaded.getBackendETag());
		entity.setEntityID(loaded.getEntityID());
		entity.setEditLink(loaded.getEditLink());
		entity.setReadLink(loaded.getReadLink());
		entity.setDynamicProperties(loaded.getDynamicProperties());
		// Media entities also carry the metadata of their main stream, which is copied field by
		// field like the named streams below.
		if (entityType.isMedia()) {
			entity.getMediaStream().setEditLink(
					loaded.getMediaStream().getEditLink());
			entity.getMediaStream().setEntityTag(
					loaded.getMediaStream().getEntityTag());
			entity.getMediaStream()
					.setOffline(loaded.getMediaStream().isOffline());
			entity.getMediaStream().setMediaType(
					loaded.getMediaStream().getMediaType());
			entity.getMediaStream().setReadLink(
					loaded.getMediaStream().getReadLink());
			entity.getMediaStream().setValuePath(
					loaded.getMediaStream().getValuePath());
		}
		// A sparse entity is switched to full and reinitialized before the property loop, so every
		// property of the type has a slot that can receive a value or be unset.
		if (entity.get_isSparse()) {
			// Makes sure that all properties are present.
			entity.set_isSparse(false);
			entity.dataInit();
		}
		final PropertyList property_list = entityType.getPropertyList();
		final int property_count = property_list.length();
		for (int property_index = 0; property_index < property_count; ++property_index) {
			final Property property = property_list.get(property_index);
			// Stream properties receive only link metadata, such as edit link, tag and media type.
			// Stream content is never loaded here.
			if (property.isStream()) {
				final StreamLink entityLink = property.getStreamLink(entity);
				final StreamLink loadedLink = property.getStreamLink(loaded);
				entityLink.setEditLink(loadedLink.getEditLink());
				entityLink.setEntitySet(loadedLink.getEntitySet());
				entityLink.setEntityTag(loadedLink.getEntityTag());
				entityLink.setOffline(loadedLink.isOffline());
				entityLink.setMediaType(loadedLink.getMediaType());
				entityLink.setOwningType(loadedLink.getOwningType());
				entityLink.setReadLink(loadedLink.getReadLink());
				entityLink.setValuePath(loadedLink.getValuePath());
			} else {
				// Every property of the type is overwritten, and a property missing from the
				// loaded copy is unset on the entity. A query that selects only some properties
				// therefore clears the others instead of keeping their old values.
				if (loaded.hasDataValue(property)) {
					entity.setDataValue(property,
							loaded.getDataValue(property));
				} else {
					entity.unsetDataValue(property);
				}
			}
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #loadEntity(EntityValue, DataQuery, HttpHeaders, RequestOptions)}.
	 */
	public void loadEntityAsync(final EntityValue entity,
			final DataQuery query, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadEntity(entity, query, headers, options);
			}
		}, successHandler, failureHandler, options, true);
	}

	/**
	 * See asynchronous execution of {@link #loadEntity(EntityValue, DataQuery)}.
	 */
	public void loadEntityAsync(final EntityValue entity,
			final DataQuery query, final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadEntity(entity, query, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * This reads the snapshot that saveLocalSnapshot stored under the same canonical URL and
	 * parses its JSON back into an entity of the given entity's type. It also hands the snapshot
	 * row back through snapshotList. The LocalSnapshots lookup set is required. When called from
	 * activation, the parameter named draft holds the active copy.
	 */
	private EntityValue loadLocalSnapshot(final EntityValue draft, final EntityValueList snapshotList) {
		final DataContext context = new DataContext(getMetadata());
		final EntitySet snapshotSet 		= getMetadata().getLookupSets().getRequired("LocalSnapshots");
		final EntityType snapshotType 		= snapshotSet.getEntityType();
		final Property canonicalURLProperty = snapshotType.getProperty("CanonicalURL");
		final Property snapshotDataProperty = snapshotType.getProperty("SnapshotData");
		final EntityValue snapshotEntity 	= EntityValue.ofType(snapshotType).inSet(snapshotSet);

		final String canonicalURL = QueryFormatter.formatCanonicalURL(draft, context);
		canonicalURLProperty.setString(snapshotEntity, canonicalURL);

		// Only CanonicalURL is set before the load, so that value alone has to identify the stored
		// row.
		loadEntity(snapshotEntity);

		final String snapshotData = snapshotDataProperty.getString(snapshotEntity);
		final JsonObject snapshotJSON = JsonElement.parseObject(snapshotData);
		final EntityValue original = NullableObject.getValue(JsonValue.toEntityValue(snapshotJSON, draft.getEntityType(), context));

		// The backend etag is stored in the snapshot under a non-OData JSON path.
		final String backendETag = snapshotJSON.getNullableString("backend.etag");
		if (backendETag != null) {
			original.setBackendETag(backendETag);
			// The extra key is removed from the dynamic properties so that it is not carried back
			// as entity data.
			Ignore.valueOf_boolean(original.getDynamicProperties().remove("backend.etag"));
		}

		// Return local snapshot by reference to delete it later.
		snapshotList.add(snapshotEntity);

		return original;
	}

	/**
	 * Loads the metadata from the remote service.
	 */
	public void loadMetadata() {
		loadMetadata(null, null);
	}

	/**
	 * Asynchronous execution of {@link #loadMetadata()}.
	 */
	public void loadMetadataAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadMetadata();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #loadMetadata()}.
	 */
	public void loadMetadataAsync(
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadMetadata();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Loads the metadata from the remote service.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void loadMetadata(final HttpHeaders headers) {
		loadMetadata(headers, null);
	}

	/**
	 * Asynchronous execution of {@link #loadMetadata(HttpHeaders)}.
	 */
	public void loadMetadataAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadMetadata(headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #loadMetadata()}.
	 */
	public void loadMetadataAsync(final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadMetadata(headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Loads the metadata from the remote service.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void loadMetadata(final HttpHeaders headers,
			final RequestOptions options) {
		// Unlike most operations in this class, this ignores useDelegate and always goes to this
		// service's own provider.
		final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
		final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
		getProvider().loadMetadata(headersOrEmpty, optionsOrNone);
	}

	/**
	 * Asynchronous execution of
	 * {@link #loadMetadata(HttpHeaders, RequestOptions)}.
	 */
	public void loadMetadataAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadMetadata(headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #loadMetadata()}.
	 */
	public void loadMetadataAsync(final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadMetadata(headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Loads a property of an entity that has not been loaded yet.
	 *
	 * @param property
	 *            The property to load.
	 *
	 * @param into
	 *            The entity to load the property values into.
	 */
	public void loadProperty(final Property property, final EntityValue into) {
		loadProperty(property, into, null, null, null);
	}

	/**
	 * Asynchronous execution of {@link #loadProperty(Property, EntityValue)}.
	 */
	public void loadPropertyAsync(final Property property,
			final EntityValue into, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		// As in loadEntityAsync, passing true puts property loads on the function executor.
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadProperty(property, into);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #loadProperty(Property, EntityValue)}.
	 */
	public void loadPropertyAsync(final Property property,
			final EntityValue into,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadProperty(property, into);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Loads a property of an entity that has not been loaded yet.
	 *
	 * @param property
	 *            The property to load.
	 *
	 * @param into
	 *            The entity to load the property values into.
	 *
	 * @param query
	 *            The query used to load the property, or {@code null} if a default query should be used.
	 */
	public void loadProperty(final Property property, final EntityValue into,
			final DataQuery query) {
		loadProperty(property, into, query, null, null);
	}

	/**
	 * Asynchronous execution of {@link #loadProperty(Property, EntityValue, DataQuery)}.
	 */
	public void loadPropertyAsync(final Property property,
			final EntityValue into, final DataQuery query,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadProperty(property, into, query);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #loadProperty(Property, EntityValue)}.
	 */
	public void loadPropertyAsync(final Property property,
			final EntityValue into, final DataQuery query,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadProperty(property, into, query);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Loads a property of an entity that has not been loaded yet.
	 *
	 * @param property
	 *            The property to load.
	 *
	 * @param into
	 *            The entity to load the property values into.
	 *
	 * @param query
	 *            The query used to load the property, or {@code null} if a default query should be used.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void loadProperty(final Property property, final EntityValue into,
			final DataQuery query, final HttpHeaders headers) {
		loadProperty(property, into, query, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #loadProperty(Property, EntityValue, DataQuery)}.
	 */
	public void loadPropertyAsync(final Property property,
			final EntityValue into, final DataQuery query,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadProperty(property, into, query, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #loadProperty(Property, EntityValue)}.
	 */
	public void loadPropertyAsync(final Property property,
			final EntityValue into, final DataQuery query,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadProperty(property, into, query, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Loads a property of an entity that has not been loaded yet.
	 *
	 * @param property
	 *            The property to load.
	 *
	 * @param into
	 *            The entity to load the property values into.
	 *
	 * @param query
	 *            The query used to load the property, or {@code null} if a default query should be used.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void loadProperty(final Property property, final EntityValue into,
			final DataQuery query, final HttpHeaders headers,
			final RequestOptions options) {
		// into is resolved against the metadata before the query is built, as in loadEntity.
		getMetadata().resolveEntity(into);
		final DataQuery loadQuery = Default_new_DataQuery.ifNull(query).load(
				into, property);
		final DataValue candidateResult = executeQuery(loadQuery,
				headers, options).getResult();
		DataValue result = candidateResult;

		// If we get a list result but we just loaded a non-collection property, result must be
		// exactly one entity or null.
		if (candidateResult != null && candidateResult instanceof ListBase) {
			final ListBase listResult = (ListBase) candidateResult;
			if (!property.isCollection()) {
				final int n = listResult.length();
				if (n > 0) {
					if (n != 1) {
						throw DataServiceException.withMessage(CharBuffer.join4(
								CharBuffer.join2(
										"Too many result values (",
										IntFunction.toString(n)),
								") for non-collection property ",
								property.getQualifiedName(), "."));
					}
					// This line is reached only when the list holds exactly one element.
					result = Any_asNullable_data_DataValue.cast(listResult
							.getUntypedList().single());
				} else {
					result = null;
				}
			}
		}

		// Treats null values as empty values for non-nullable properties.
		if (result == null && !property.isNullable()) {
			if (!property.isNavigation() || property.isCollection()) {
				// For non-navigation properties, simply create the default value.
				final DataValue defaultValue = DataInternal
						.defaultForDataType(property.getType());
				into.setDataValue(property, defaultValue);
			} else {
				// Navigation single property not found: sets an entity of the target type as value.
				final EntityValue missingEntity = EntityValue
						.ofType(property.getEntityType());
				into.setDataValue(property, missingEntity);
			}
		} else {
			// Nullable properties are set to what we found.
			into.setDataValue(property, result);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #loadProperty(Property, EntityValue, DataQuery, HttpHeaders, RequestOptions)}.
	 */
	public void loadPropertyAsync(final Property property,
			final EntityValue into, final DataQuery query,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadProperty(property, into, query, headers, options);
			}
		}, successHandler, failureHandler, options, true);
	}

	/**
	 * See asynchronous execution of {@link #loadProperty(Property, EntityValue, DataQuery)}.
	 */
	public void loadPropertyAsync(final Property property,
			final EntityValue into, final DataQuery query,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				loadProperty(property, into, query, headers, options);
			}
		}, options, resultHandler);
	}

	public EntityValue makeDraftCopy(final EntityValue entity) {
		return makeDraftCopy(entity, HttpHeaders.empty,
				RequestOptions.none);
	}

	public void makeDraftCopyAsync(final EntityValue entity,
			final Action1<EntityValue> successHandler,
			final Action1<RuntimeException> failureHandler) {
		// As with activation, passing true runs the draft copy on the action executor.
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return makeDraftCopy(entity);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #makeDraftCopy(EntityValue)}.
	 */
	public void makeDraftCopyAsync(final EntityValue entity,
			final AsyncResult.Handler<EntityValue> resultHandler) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return makeDraftCopy(entity);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates a draft copy of an active entity.
	 *
	 * @param entity
	 *            The entity to operate on.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 *
	 * @returns The draft entity.
	 */
	public EntityValue makeDraftCopy(final EntityValue entity,
			final HttpHeaders headers) {
		return makeDraftCopy(entity, headers, RequestOptions.none);
	}

	public void makeDraftCopyAsync(final EntityValue entity,
			final Action1<EntityValue> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return makeDraftCopy(entity, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none, true);
	}

	/**
	 * See asynchronous execution of {@link #makeDraftCopy(EntityValue)}.
	 */
	public void makeDraftCopyAsync(final EntityValue entity,
			final HttpHeaders headers,
			final AsyncResult.Handler<EntityValue> resultHandler) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return makeDraftCopy(entity, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Creates a draft copy of an active entity.
	 *
	 * @param entity
	 *            The entity to operate on.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 *
	 * @returns The draft entity.
	 */
	public EntityValue makeDraftCopy(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options) {
		// There is no draft check here. The offline path rejects an entity that is already a draft
		// only when local drafts are needed.
		if (hasOfflineProvider()) {
			return initiateOfflineDraft(entity, headers, options);
		} else {
			return initiateOnlineDraft(entity, headers, options);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #makeDraftCopy(EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void makeDraftCopyAsync(final EntityValue entity,
			final Action1<EntityValue> successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return makeDraftCopy(entity, headers, options);
			}
		}, successHandler, failureHandler, options, true);
	}

	/**
	 * See asynchronous execution of
	 * {@link #makeDraftCopy(EntityValue, HttpHeaders)}.
	 */
	public void makeDraftCopyAsync(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<EntityValue> resultHandler) {
		asyncFunction(new Function0<EntityValue>() {
			@Override
			public EntityValue call() {
				return makeDraftCopy(entity, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Pings the service's backend.
	 */
	public void pingServer() {
		pingServer(null, null);
	}

	/**
	 * Asynchronous execution of {@link #pingServer()}.
	 */
	public void pingServerAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				pingServer();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #pingServer()}.
	 */
	public void pingServerAsync(
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				pingServer();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Pings the service's backend.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void pingServer(final HttpHeaders headers) {
		pingServer(headers, null);
	}

	/**
	 * Asynchronous execution of {@link #pingServer(HttpHeaders)}.
	 */
	public void pingServerAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				pingServer(headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #pingServer()}.
	 */
	public void pingServerAsync(final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				pingServer(headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Pings the service's backend.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void pingServer(final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().pingServer(headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().pingServer(headersOrEmpty, optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of {@link #pingServer(HttpHeaders, RequestOptions)}.
	 */
	public void pingServerAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				pingServer(headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #pingServer(HttpHeaders, RequestOptions)}.
	 */
	public void pingServerAsync(final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				pingServer(headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Processes a batch of requests against this service.
	 *
	 * @param batch
	 *            The batch to process.
	 */
	public void processBatch(final RequestBatch batch) {
		processBatch(batch, null, null);
	}

	/**
	 * Asynchronous execution of {@link #processBatch(RequestBatch)}.
	 */
	public void processBatchAsync(final RequestBatch batch,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				processBatch(batch);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #processBatch(RequestBatch)}.
	 */
	public void processBatchAsync(final RequestBatch batch,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				processBatch(batch);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Processes a batch of requests against this service.
	 *
	 * @param batch
	 *            The batch to process.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void processBatch(final RequestBatch batch,
			final HttpHeaders headers) {
		processBatch(batch, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #processBatch(RequestBatch, HttpHeaders)}.
	 */
	public void processBatchAsync(final RequestBatch batch,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				processBatch(batch, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #processBatch(RequestBatch)}.
	 */
	public void processBatchAsync(final RequestBatch batch,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				processBatch(batch, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Processes a batch of requests against this service.
	 *
	 * @param batch
	 *            The batch to process.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void processBatch(final RequestBatch batch,
			final HttpHeaders headers, final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().processBatch(batch, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().processBatch(batch, headersOrEmpty, optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #processBatch(RequestBatch, HttpHeaders, RequestOptions)}.
	 */
	public void processBatchAsync(final RequestBatch batch,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				processBatch(batch, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #processBatch(RequestBatch)}.
	 */
	public void processBatchAsync(final RequestBatch batch,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				processBatch(batch, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Refreshes the metadata of a service, if the metadata is present.
	 * Fetches the latest metadata and checks its compatibility with the current metadata.
	 * If compatible, switches the provider to the new metadata.
	 */
	public void refreshMetadata() {
		// The order of steps matters here. The new metadata is fetched and checked outside the
		// lock, so readers keep running during the network round trip, and only the switch itself
		// takes the write lock. If no metadata is loaded yet, there is nothing to compare against,
		// so it is loaded instead.
		final DataServiceProvider provider = getProvider();
		// Cloud sync providers return without fetching or loading anything.
		if (provider instanceof CloudSyncProvider)
		{
			// Cloud sync providers are skipped.
			return;
		}
		if (!hasMetadata()) {
			// Makes sure that metadata is loaded.
			loadMetadata();
		} else {
			final CsdlDocument oldMetadata = provider.getMetadata();
			final CsdlDocument newMetadata = provider.fetchMetadata(HttpHeaders.empty, RequestOptions.none);
			
			// Testing for metadata compatibility
			final CsdlCompatibilityChecker checker = new CsdlCompatibilityChecker(oldMetadata, newMetadata);
			// The switch below runs only after check returns. This is the only step between
			// fetching and switching that compares the two documents.
			checker.check();
			
			// Switches metadata under the write lock, so readers wait until it is done.
			getMetadataLock().writeLock((Action0)() -> {
				// The write lock excludes executeQuery and executeMethod, which take the read
				// lock. Other operations in this class take no lock and can run during the switch.
				ProxyInternal.switchMetadata(provider, oldMetadata, newMetadata,
						(Action0)() -> {});
			});
		}
	}
	
	/**
	 * Asynchronous execution of {@link #refreshMetadata()}.
	 */
	public void refreshMetadataAsync(final Action0 successHandler,
                final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				refreshMetadata();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}
	
	/**
	 * See asynchronous execution of {@link #refreshMetadata()}.
	 */
	public void refreshMetadataAsync(final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				refreshMetadata();
			}
		}, RequestOptions.none, resultHandler);
	}
	
	/**
	 * Registers a new client using the client registration provider set to this service.
	 */
	public void registerClient() {
		registerClient(null);
	}

	/**
	 * Asynchronous execution of {@link #registerClient()}.
	 */
	public void registerClientAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				registerClient();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #registerClient()}.
	 */
	public void registerClientAsync(
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				registerClient();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Registers a new client using the client registration provider set to this service.
	 *
	 * @param client
	 *            The client entity to be registered.
	 */
	public void registerClient(final EntityValue client) {
		final ClientRegistrationProvider provider = registrationProvider();
		provider.registerClient(client);
	}

	/**
	 * Asynchronous execution of {@link #registerClient(EntityValue)}.
	 */
	public void registerClientAsync(final EntityValue client,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				registerClient(client);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #registerClient(EntityValue)}.
	 */
	public void registerClientAsync(final EntityValue client,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				registerClient(client);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * The provider must implement ClientRegistrationProvider. Otherwise every registration call
	 * throws, with the provider's simple class name in the message.
	 */
	private ClientRegistrationProvider registrationProvider() {
		final Object provider = getProvider();
		if (provider instanceof ClientRegistrationProvider) {
			return (ClientRegistrationProvider) provider;
		} else {
			throw DataServiceException.withMessage(CharBuffer.join2(
					ClassName.unqualified(provider),
					" does not support client registration."));
		}
	}

	/**
	 * Save entity changes.
	 *
	 * If new, the entity is created, otherwise the entity is updated.
	 *
	 * @param entity
	 *            The entity to save.
	 */
	public void saveEntity(final EntityValue entity) {
		saveEntity(entity, null, null);
	}

	/**
	 * Asynchronous execution of {@link #saveEntity(EntityValue)}.
	 */
	public void saveEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				saveEntity(entity);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #saveEntity(EntityValue)}.
	 */
	public void saveEntityAsync(final EntityValue entity,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				saveEntity(entity);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Save entity changes.
	 *
	 * If new, the entity is created, otherwise the entity is updated.
	 *
	 * @param entity
	 *            The entity to save.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void saveEntity(final EntityValue entity,
			final HttpHeaders headers) {
		saveEntity(entity, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #saveEntity(EntityValue, HttpHeaders)}.
	 */
	public void saveEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				saveEntity(entity, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #saveEntity(EntityValue)}.
	 */
	public void saveEntityAsync(final EntityValue entity,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				saveEntity(entity, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Save entity changes.
	 *
	 * If new, the entity is created, otherwise the entity is updated.
	 *
	 * @param entity
	 *            The entity to save.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void saveEntity(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options) {
		// The isNew flag alone decides between create and update.
		if (entity.isNew()) {
			createEntity(entity, headers, options);
		} else {
			updateEntity(entity, headers, options);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #saveEntity(EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void saveEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				saveEntity(entity, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of
	 * {@link #saveEntity(EntityValue, HttpHeaders)}.
	 */
	public void saveEntityAsync(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				saveEntity(entity, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * This stores the active entity as JSON in LocalSnapshots, keyed by its canonical URL, so that
	 * loadLocalSnapshot can find it when the draft is activated. For example, an active entity
	 * whose backend tag is W/"5" gets a backend.etag key with that value added to its JSON.
	 */
	private void saveLocalSnapshot(final EntityValue active) {
		final DataContext context = new DataContext(getMetadata());
		context.setBindOption(8, true);

		final EntitySet snapshotSet 		= getMetadata().getLookupSets().getRequired("LocalSnapshots");
		final EntityType snapshotType 		= snapshotSet.getEntityType();
		final Property canonicalURLProperty = snapshotType.getProperty("CanonicalURL");
		final Property snapshotDataProperty = snapshotType.getProperty("SnapshotData");
		final EntityValue snapshotEntity 	= EntityValue.ofType(snapshotType).inSet(snapshotSet);

		final String canonicalURL = QueryFormatter.formatCanonicalURL(active,
				context);
		final JsonObject snapshotJSON = Any_as_json_JsonObject.cast(JsonValue.fromEntityValue(active, context));
		final String backendETag = active.getBackendETag();
		if (backendETag != null) {
			// Stores the backend etag under a non-OData JSON path.
			snapshotJSON.setString("backend.etag", backendETag);
		}
		final String snapshotData = snapshotJSON.toString();
		canonicalURLProperty.setString(snapshotEntity, canonicalURL);
		snapshotDataProperty.setString(snapshotEntity, snapshotData);
		// The snapshot is saved through createEntity with no headers or options, so the row
		// follows the same delegate and reload rules as any other create.
		createEntity(snapshotEntity);
	}

	final void set_delegate(final DataService value) {
		delegate = value;
	}

	private final void setProvider(final DataServiceProvider value) {
		provider = value;
	}

	final void set_useDelegate(final boolean value) {
		useDelegate = value;
	}

	/**
	 * Deletes the metadata that has been previously loaded from the
	 * remote service.
	 */
	public void unloadMetadata() {
		getProvider().unloadMetadata();
	}

	/**
	 * Asynchronous execution of {@link #unloadMetadata()}.
	 */
	public void unloadMetadataAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				unloadMetadata();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #unloadMetadata()}.
	 */
	public void unloadMetadataAsync(
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				unloadMetadata();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Unregisters a client using the client registration provider set to this service.
	 */
	public void unregisterClient() {
		unregisterClient(false);
	}

	/**
	 * Asynchronous execution of {@link #unregisterClient()}.
	 */
	public void unregisterClientAsync(final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				unregisterClient();
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #unregisterClient()}.
	 */
	public void unregisterClientAsync(
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				unregisterClient();
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Unregisters a client using the client registration provider set to this service.
	 *
	 * @param deleteFromServer
	 *            If {@code true}, also deletes the client from the server.
	 */
	public void unregisterClient(final boolean deleteFromServer) {
		final ClientRegistrationProvider provider = registrationProvider();
		provider.unregisterClient(deleteFromServer);
	}

	/**
	 * Asynchronous execution of {@link #unregisterClient(boolean)}.
	 */
	public void unregisterClientAsync(final boolean deleteFromServer,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				unregisterClient(deleteFromServer);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #unregisterClient(boolean)}.
	 */
	public void unregisterClientAsync(final boolean deleteFromServer,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				unregisterClient(deleteFromServer);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Updates an existing entity on this service, giving an entity.
	 *
	 * @param entity
	 *            The entity to update.
	 */
	public void updateEntity(final EntityValue entity) {
		updateEntity(entity, null, null);
	}

	/**
	 * Asynchronous execution of {@link #updateEntity(EntityValue)}.
	 */
	public void updateEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateEntity(entity);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #updateEntity(EntityValue)}.
	 */
	public void updateEntityAsync(final EntityValue entity,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateEntity(entity);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Updates an existing entity on this service, giving an entity.
	 *
	 * @param entity
	 *            The entity to update.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void updateEntity(final EntityValue entity,
			final HttpHeaders headers) {
		updateEntity(entity, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #updateEntity(EntityValue, HttpHeaders)}.
	 */
	public void updateEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateEntity(entity, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #updateEntity(EntityValue)}.
	 */
	public void updateEntityAsync(final EntityValue entity,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateEntity(entity, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Updates an existing entity on this service, giving an entity.
	 *
	 * @param entity
	 *            The entity to update.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void updateEntity(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().updateEntity(entity, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().updateEntity(entity, headersOrEmpty,
					optionsOrNone);

			// Automatic must-be-reloaded check.
			if (entity.getMustBeReloaded()) {
				// The same reload rule as in createEntity applies, except that the entity is
				// marked as updated instead of created.
				loadEntity(entity);
				entity.setUpdated(true);
				entity.setMustBeReloaded(false);
			}
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #updateEntity(EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void updateEntityAsync(final EntityValue entity,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateEntity(entity, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of
	 * {@link #updateEntity(EntityValue, HttpHeaders)}.
	 */
	public void updateEntityAsync(final EntityValue entity,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateEntity(entity, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Updates the relationship between two entities.
	 *
	 * @param from
	 *            The context to update the relationship in.
	 *
	 * @param property
	 *            The relationship to update.
	 *
	 * @param to
	 *            The entity to create the relationship to.
	 *
	 */
	public void updateLink(final EntityValue from, final Property property,
			final EntityValue to) {
		updateLink(from, property, to, null, null);
	}

	/**
	 * Asynchronous execution of {@link #updateLink(EntityValue, Property, EntityValue)}.
	 */
	public void updateLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateLink(from, property, to);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #updateLink(EntityValue, Property, EntityValue)}.
	 */
	public void updateLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateLink(from, property, to);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Updates the relationship between two entities.
	 *
	 * @param from
	 *            The context to update the relationship in.
	 *
	 * @param property
	 *            The relationship to update.
	 *
	 * @param to
	 *            The entity to create the relationship to.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void updateLink(final EntityValue from, final Property property,
			final EntityValue to, final HttpHeaders headers) {
		updateLink(from, property, to, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #updateLink(EntityValue, Property, EntityValue, HttpHeaders)}.
	 */
	public void updateLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateLink(from, property, to, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #updateLink(EntityValue, Property, EntityValue)}.
	 */
	public void updateLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateLink(from, property, to, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Updates the relationship between two entities.
	 *
	 * @param from
	 *            The context to update the relationship in.
	 *
	 * @param property
	 *            The relationship to update.
	 *
	 * @param to
	 *            The entity to create the relationship to.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void updateLink(final EntityValue from, final Property property,
			final EntityValue to, final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().updateLink(from, property, to, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().updateLink(from, property, to,
					headersOrEmpty, optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #updateLink(EntityValue, Property, EntityValue, HttpHeaders, RequestOptions)}.
	 */
	public void updateLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateLink(from, property, to, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #updateLink(EntityValue, Property, EntityValue)}.
	 */
	public void updateLinkAsync(final EntityValue from,
			final Property property, final EntityValue to,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				updateLink(from, property, to, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Uploads the content of an existing media stream on this service, giving an entity and stream.
	 *
	 * @param entity
	 *            The entity with stream to update.
	 *
	 * @param content
	 *            The content of the stream for the stream property defined in the entity type.
	 */
	public void uploadMedia(final EntityValue entity,
			final StreamBase content) {
		uploadMedia(entity, content, null, null);
	}

	/**
	 * Asynchronous execution of {@link #uploadMedia(EntityValue, StreamBase)}.
	 */
	public void uploadMediaAsync(final EntityValue entity,
			final StreamBase content, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadMedia(entity, content);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #uploadMedia(EntityValue, StreamBase)}.
	 */
	public void uploadMediaAsync(final EntityValue entity,
			final StreamBase content,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadMedia(entity, content);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Uploads the content of an existing media stream on this service, giving an entity and stream.
	 *
	 * @param entity
	 *            The entity with stream to update.
	 *
	 * @param content
	 *            The content of the stream for the stream property defined in the entity type.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void uploadMedia(final EntityValue entity,
			final StreamBase content, final HttpHeaders headers) {
		uploadMedia(entity, content, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #uploadMedia(EntityValue, StreamBase, HttpHeaders)}.
	 */
	public void uploadMediaAsync(final EntityValue entity,
			final StreamBase content, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadMedia(entity, content, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #uploadMedia(EntityValue, StreamBase)}.
	 */
	public void uploadMediaAsync(final EntityValue entity,
			final StreamBase content, final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadMedia(entity, content, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Uploads the content of an existing media stream on this service, giving an entity and stream.
	 *
	 * @param entity
	 *            The entity with stream to update.
	 *
	 * @param content
	 *            The content of the stream for the stream property defined in the entity type.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void uploadMedia(final EntityValue entity,
			final StreamBase content, final HttpHeaders headers,
			final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().uploadMedia(entity, content, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().uploadMedia(entity, content, headersOrEmpty,
					optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #uploadMedia(EntityValue, StreamBase, HttpHeaders, RequestOptions)}.
	 */
	public void uploadMediaAsync(final EntityValue entity,
			final StreamBase content, final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadMedia(entity, content, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #uploadMedia(EntityValue, StreamBase)}.
	 */
	public void uploadMediaAsync(final EntityValue entity,
			final StreamBase content, final HttpHeaders headers,
			final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadMedia(entity, content, headers, options);
			}
		}, options, resultHandler);
	}

	/**
	 * Uploads the content of an entity's associated stream on this service, giving an entity and stream.
	 *
	 * @param entity
	 *            The entity with stream to update.
	 *
	 * @param link
	 *            The stream link object.
	 *
	 * @param content
	 *            The content of the stream for the stream property defined in the entity type.
	 */
	public void uploadStream(final EntityValue entity,
			final StreamLink link, final StreamBase content) {
		uploadStream(entity, link, content, null, null);
	}

	/**
	 * Asynchronous execution of {@link #uploadStream(EntityValue, StreamLink, StreamBase)}.
	 */
	public void uploadStreamAsync(final EntityValue entity,
			final StreamLink link, final StreamBase content,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadStream(entity, link, content);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #uploadStream(EntityValue, StreamLink, StreamBase)}.
	 */
	public void uploadStreamAsync(final EntityValue entity,
			final StreamLink link, final StreamBase content,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadStream(entity, link, content);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Uploads the content of an entity's associated stream on this service, giving an entity and stream.
	 *
	 * @param entity
	 *            The entity with stream to update.
	 *
	 * @param link
	 *            The stream link object.
	 *
	 * @param content
	 *            The content of the stream for the stream property defined in the entity type.
	 *
	 * @param headers
	 *            The merged global and request HTTP headers.
	 */
	public void uploadStream(final EntityValue entity,
			final StreamLink link, final StreamBase content,
			final HttpHeaders headers) {
		uploadStream(entity, link, content, headers, null);
	}

	/**
	 * Asynchronous execution of {@link #uploadStream(EntityValue, StreamLink, StreamBase, HttpHeaders)}.
	 */
	public void uploadStreamAsync(final EntityValue entity,
			final StreamLink link, final StreamBase content,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadStream(entity, link, content, headers);
			}
		}, successHandler, failureHandler, RequestOptions.none);
	}

	/**
	 * See asynchronous execution of {@link #uploadStream(EntityValue, StreamLink, StreamBase)}.
	 */
	public void uploadStreamAsync(final EntityValue entity,
			final StreamLink link, final StreamBase content,
			final HttpHeaders headers,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadStream(entity, link, content, headers);
			}
		}, RequestOptions.none, resultHandler);
	}

	/**
	 * Uploads the content of an entity's associated stream on this service, giving an entity and stream.
	 *
	 * @param entity
	 *            The entity with stream to update.
	 *
	 * @param link
	 *            The stream link object.
	 *
	 * @param content
	 *            The content of the stream for the stream property defined in the entity type.
	 *
	 * @param headers
	 *            The merged global and user HTTP headers.
	 *
	 * @param options
	 *            The merged global and user execution options.
	 */
	public void uploadStream(final EntityValue entity,
			final StreamLink link, final StreamBase content,
			final HttpHeaders headers, final RequestOptions options) {
		if (get_useDelegate()) {
			get_delegate().uploadStream(entity, link, content, headers, options);
		} else {
			final HttpHeaders headersOrEmpty = HttpHeaders.emptyIfNull(headers);
			final RequestOptions optionsOrNone = RequestOptions.noneIfNull(options);
			getProvider().uploadStream(entity, link, content,
					headersOrEmpty, optionsOrNone);
		}
	}

	/**
	 * Asynchronous execution of
	 * {@link #uploadStream(EntityValue, StreamLink, StreamBase, HttpHeaders, RequestOptions)}.
	 */
	public void uploadStreamAsync(final EntityValue entity,
			final StreamLink link, final StreamBase content,
			final Action0 successHandler,
			final Action1<RuntimeException> failureHandler,
			final HttpHeaders headers, final RequestOptions options) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadStream(entity, link, content, headers, options);
			}
		}, successHandler, failureHandler, options);
	}

	/**
	 * See asynchronous execution of {@link #uploadStream(EntityValue, StreamLink, StreamBase)}.
	 */
	public void uploadStreamAsync(final EntityValue entity,
			final StreamLink link, final StreamBase content,
			final HttpHeaders headers, final RequestOptions options,
			final AsyncResult.Handler<Void> resultHandler) {
		asyncAction(new Action0() {
			@Override
			public void call() {
				uploadStream(entity, link, content, headers, options);
			}
		}, options, resultHandler);
	}

}
