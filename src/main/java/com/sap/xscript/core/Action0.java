/*
 * A callback with no argument and no result, which ReadWriteMutex runs while it holds a lock.
 */
package com.sap.xscript.core;

public interface Action0 {
	void call();
}
