/*
 * Yields a Swift string literal interpolating the current file and line.
 */
package com.sap.xscript.compiler;

public class SwiftFileAndLine extends Value {

	@Override
	public String swiftCode() {
		return "\"\\(#file):\\(#line)\"";
	}

}
