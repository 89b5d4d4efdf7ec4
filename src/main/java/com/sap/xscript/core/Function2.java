/*
 * A callback that maps two values, of types A and B, to a result of type R.
 */
package com.sap.xscript.core;

public interface Function2<A, B, R> {
	R call(A a, B b);
}
