/*
 * Holds one key/value pair with a String key that starts empty and a MethodWriter value; getValue
 * passes the value through CheckProperty.isDefined with the property name "value".
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

class MethodWriterMap_Entry
{
    public final String getKey()
    {
        return key_;
    }

    public final MethodWriter getValue()
    {
        return (MethodWriter)CheckProperty.isDefined(this, "value", value_);
    }

    public final void setKey(String value)
    {
        key_ = value;
    }

    public final void setValue(MethodWriter value)
    {
        value_ = value;
    }

    private String        key_ = "";
    private MethodWriter  value_;
}
