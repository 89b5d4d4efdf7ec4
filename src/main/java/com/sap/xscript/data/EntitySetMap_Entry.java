/*
 * Pair produced by EntitySetMap.entries: the key starts as an empty string, while getValue runs
 * CheckProperty.isDefined on the value before returning it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class EntitySetMap_Entry {
	public String getKey() {
		return key_;
	}
	public EntitySet getValue() {
		{
			CheckProperty.isDefined(this, "EntitySetMap$Entry.value", value_);
			return value_;
		}
	}
	public void setKey(String value) {
		key_ = value;
	}
	public void setValue(EntitySet value) {
		value_ = value;
	}
	private String key_ = "";
	private EntitySet value_;
}
