package com.sap.xscript.compiler;

/** A value that is never used.
 *
 * This is a placeholder value used in place of a real value in cases where
 * the real value is guaranteed to never be requested.
 *
 * Generating code with this value will generate an internal error.
 */
public class UnusedValue extends Value {
	/**
	 * Lets callers spot the placeholder before they ask it for code.
	 */
	@Override
	public boolean isUnused() {
		return true;
	}

	@Override
	public String toCode() {
		getCompiler().internalError(
			"Attempted to generate code for UnusedValue!", getLocation()
		);

		// Reached only if `internalError` returns; no code can be produced.
		throw new com.sap.xscript.core.UndefinedException();
	}
}
