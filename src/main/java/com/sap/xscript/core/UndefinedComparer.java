/*
 * A comparer whose compare never returns: every call throws UndefinedException.
 */
package com.sap.xscript.core;

public class UndefinedComparer extends Comparer {
	@Override
	public int compare(Object left, Object right) {
		Ignore.valueOf_any(left);
		Ignore.valueOf_any(right);
		throw new UndefinedException();
	}
}
