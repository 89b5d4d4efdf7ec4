/*
 * An equality whose equal never returns: every call throws UndefinedException.
 */
package com.sap.xscript.core;

public class UndefinedEquality extends Equality {
	@Override
	public boolean equal(Object left, Object right) {
		Ignore.valueOf_any(left);
		Ignore.valueOf_any(right);
		throw new UndefinedException();
	}
}
