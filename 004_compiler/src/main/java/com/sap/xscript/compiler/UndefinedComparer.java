package com.sap.xscript.compiler;

/**
 * Every compare call ends in UndefinedException, so no ordering exists.
 */
class UndefinedComparer extends Comparer {
	@Override
	public int compare(Object left, Object right) {
		Ignore.valueOf_any(left);
		Ignore.valueOf_any(right);
		throw new UndefinedException();
	}
}
