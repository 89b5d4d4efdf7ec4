/*
 * Holds one key and LocalVariable pair: the key starts as the empty string, and the value stays
 * null until set and is read back through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

class LocalVariableMap_Entry {
	private String key_ = "";
	
	public final String getKey() {
		return key_;
	}
	
	private LocalVariable value_;
	
	public final LocalVariable getValue() {
		return (LocalVariable) CheckProperty.isDefined(this, "value", value_);
	}
	
	public final void setKey(String value) {
		this.key_ = value;
	}
	
	public final void setValue(LocalVariable value) {
		this.value_ = value;
	}
}
