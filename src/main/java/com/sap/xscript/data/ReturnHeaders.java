/*
 * Holds one mutable HttpHeaders reference, read and written through its accessor pair; starts
 * null.
 */
package com.sap.xscript.data;

import com.sap.xscript.http.HttpHeaders;

class ReturnHeaders {
	private HttpHeaders responseHeaders_;
	
	public final HttpHeaders getResponseHeaders() { return responseHeaders_; }
	public final void setResponseHeaders(HttpHeaders value) { responseHeaders_ = value; }
}
