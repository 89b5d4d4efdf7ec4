/*
 * Holds a mutable pair of a string key and a Type value, with the key starting empty and the value
 * null until set.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

class TypeMap_Entry {
	private String key_ = "";
	/**
	 * Stays null until setValue is called.
	 */
	private Type value_;

	public final String getKey() {
		return key_;
	}

	/**
	 * Goes through CheckProperty.isDefined before returning the value.
	 */
	public final Type getValue() {
		return (Type) CheckProperty.isDefined(this, "value", value_);
	}

	public final void setKey(String value) {
		key_ = value;
	}

	public final void setValue(Type value) {
		value_ = value;
	}
}
