/*
 * Holds one key and EntityType pair for EntityTypeMap.entries; the key starts empty and getValue
 * checks the value through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class EntityTypeMap_Entry {

	private String key_ = "";
	private EntityType value_;

	public EntityTypeMap_Entry() {
		// Empty
	}

	public String getKey() {
		return key_;
	}

	public EntityType getValue() {
		return CheckProperty.isDefined(this, "EntityTypeMap$Entry.value", value_);
	}

	public void setKey(String value) {
		key_ = value;
	}

	public void setValue(EntityType value) {
		value_ = value;
	}

}
