/*
 * Wraps a value in an explicit Swift "Optional<T>(...)" call. T is the Swift name of this node's
 * type in its non-nullable form.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class SwiftOptional extends Value {

	private Value value_;

	public final Value getValue() {
		return CheckProperty.isDefined(this, "value", value_);
	}

	public final void setValue(Value value) {
		value_ = value;
	}

	@Override
	public String swiftCode() {
		final Value value = getValue();
		// The non-nullable form is used so the generic argument names the wrapped type itself.
		final Type type = getType().notNullable();
		final String vc = value.swiftCode();
		return CharBuffer.join5("Optional<", type.swiftName(), ">(", vc, ")");
	}

}
