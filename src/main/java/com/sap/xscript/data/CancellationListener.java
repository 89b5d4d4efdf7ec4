/*
 * Callback that CancelToken.cancel invokes, passing the token being cancelled.
 */
package com.sap.xscript.data;

public abstract class CancellationListener {
	
	public abstract void onCancel(com.sap.xscript.data.CancelToken token);
}
