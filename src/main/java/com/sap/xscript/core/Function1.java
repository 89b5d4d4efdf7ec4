/*
 * A callback that maps one value of type A to a result of type R.
 */
package com.sap.xscript.core;

public interface Function1<A, R> {
	R call(A a);
}
