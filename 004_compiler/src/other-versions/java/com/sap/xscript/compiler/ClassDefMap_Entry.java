/*
 * Holds one string key and its ClassDef value. The key starts as the empty string, while the value
 * has no default and is read through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

class ClassDefMap_Entry {
	
	ClassDefMap_Entry() {
	}
	
	public final String getKey() {
		return key_;
	}
	
	public final ClassDef getValue() {
		return (ClassDef) CheckProperty.isDefined(this, "value", value_);
	}
	
	public final void setKey(String value) {
		key_ = value;
	}
	
	public final void setValue(ClassDef value) {
		value_ = value;
	}
	private String key_ = "";
	private ClassDef value_;
	
}
