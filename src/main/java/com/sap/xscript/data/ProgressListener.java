/*
 * A callback that receives OperationProgress reports through a single onProgress method.
 */
package com.sap.xscript.data;

public interface ProgressListener {
	void onProgress(final OperationProgress info);
}
