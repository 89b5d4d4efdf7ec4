/*
 * Holds one key/value pair for a string-keyed map of PropertyDef values: the key starts as an
 * empty string and the value starts null.
 */
package com.sap.xscript.compiler;

class PropertyDefMap_Entry {

	private String key_ = "";

	public final String getKey() {
		return key_;
	}


	public final void setKey(String value) {
		key_ = value;
	}


	private PropertyDef value_;

	public final PropertyDef getValue() {
		return (PropertyDef) com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
	}


	public final void setValue(PropertyDef value) {
		value_ = value;
	}

}
