/*
 * Holds one key and PropertyInfo pair, as built by PropertyInfoMap.entries for each key in the
 * map. getValue passes the value through CheckProperty.isDefined before returning it, so reading
 * the value depends on setValue having been called first.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class PropertyInfoMap_Entry
{
    public String getKey()
    {
        return key_;
    }
    private String key_;

    public PropertyInfo getValue()
    {
        return CheckProperty.isDefined(this, "PropertyInfoMap$Entry.value", value_);
    }
    private PropertyInfo value_;

    /**
     * The key defaults to "". The value stays unset until setValue is called.
     */
    public PropertyInfoMap_Entry()
    {
        key_ = "";
    }

    public void setKey(String value)
    {
        key_ = value;
    }

    public void setValue(PropertyInfo value)
    {
        value_ = value;
    }
}
