package com.sap.xscript.compiler;

/**
 * Every equal call ends in UndefinedException, so no equality exists.
 */
class UndefinedEquality extends Equality {
	@Override
	public boolean equal(Object left, Object right) {
		Ignore.valueOf_any(left);
		Ignore.valueOf_any(right);
		throw new UndefinedException();
	}
}
