/*
 * A callback that receives one value of type A and returns nothing.
 */
package com.sap.xscript.core;

public interface Action1<A> {
	void call(A a);
}
