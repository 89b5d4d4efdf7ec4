/*
 * Holds one key and value pair for a string-keyed value map. The key starts as an empty string,
 * and reading the value goes through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

class ValueMap_Entry {
	private String key_ = "";
	private Value value_;

	public final String getKey() {
		return key_;
	}

	public final Value getValue() {
		return (Value)CheckProperty.isDefined(this, "value", value_);
	}

	public final void setKey(final String value) {
		key_ = value;
	}

	public final void setValue(final Value value) {
		value_ = value;
	}
}
