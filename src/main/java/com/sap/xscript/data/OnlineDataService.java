package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Action1;
import com.sap.xscript.core.AsyncResult;

/**
 * An online OData service.
 */
public class OnlineDataService extends DataService {

	/**
	 * Requests go through the given online provider; getOnlineProvider casts back to that type.
	 */
	public OnlineDataService(OnlineODataProvider provider) {
		super(provider);
	}

	/**
	 * Acquires an access token using the online provider.
	 */
	public void acquireToken() {
		getOnlineProvider().acquireToken();
	}

	/**
	 * Same as acquireToken, but executes asynchronously.
	 */
	public void acquireTokenAsync(
		final Action0 successHandler,
		final Action1<RuntimeException> failureHandler)
	{
		// Runs acquireToken through asyncAction with no request options. The outcome goes to the
		// success or failure handler.
		asyncAction(
			new Action0() {
				public void call() {
					OnlineDataService.this.acquireToken();
				}
			},
			successHandler,
			failureHandler,
			RequestOptions.none);
	}

	/**
	 * Same as acquireToken, but executes asynchronously.
	 */
	public void acquireTokenAsync(AsyncResult.Handler<Void> resultHandler) {
		asyncAction(
			new Action0() {
				public void call() {
					OnlineDataService.this.acquireToken();
				}
			},
			RequestOptions.none,
			resultHandler);
	}

	/**
	 * The OData provider for this service.
	 */
	public OnlineODataProvider getOnlineProvider() {
		// The cast fails if the provider is not an OnlineODataProvider.
		return Any_as_data_OnlineODataProvider.cast(getProvider());
	}

	/**
	 * The service options for this service.
	 */
	public ServiceOptions getServiceOptions() {
		return getOnlineProvider().getServiceOptions();
	}
}
