/*
 * A callback with no argument that returns a value of type R.
 */
package com.sap.xscript.core;

public interface Function0<R> {
	R call();
}
