/*
 * Deferred action that, when run, asks its data service to close its HTTP request. Both properties
 * must be set first, because each getter goes through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.RunAction;
import com.sap.xscript.http.HttpRequest;

class CloseRequest extends RunAction
{
	// property dataService
	private OnlineODataProvider dataService_;
	
	public OnlineODataProvider getDataService() { return CheckProperty.isDefined(this, "dataService", dataService_); }
	
	public void setDataService(OnlineODataProvider value) { dataService_ = value; }
	
	// property httpRequest
	private HttpRequest httpRequest_;
	
	public HttpRequest getHttpRequest() { return CheckProperty.isDefined(this, "httpRequest", httpRequest_); }
	
	public void setHttpRequest(HttpRequest value) { httpRequest_ = value; }
	
	// run .. () as RunAction
	public void run()
	{
		// The request itself is closed by the data service; this class only holds the pair until
		// run.
		getDataService().closeHttpRequest(getHttpRequest());
	}
}
