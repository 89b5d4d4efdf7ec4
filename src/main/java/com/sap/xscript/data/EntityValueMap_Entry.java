/*
 * Holds one key and entity value pair, as built by EntityValueMap.entries. The key starts empty,
 * and the value stays null until setValue is called.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class EntityValueMap_Entry
{
    private String key_ = "";
    private EntityValue value_;

    public String getKey() {
        return key_;
    }

    public EntityValue getValue() {
        return CheckProperty.isDefined(this, "EntityValueMap$Entry.value", value_);
    }

    public void setKey(String value) {
        key_ = value;
    }

    public void setValue(EntityValue value) {
        value_ = value;
    }
}
