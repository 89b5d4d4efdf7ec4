/*
 * Holds one mutable key and value pair of strings; the setters store whatever they are given, so
 * passing null replaces the empty default.
 */
package com.sap.xscript.data;

/**
 * Key and value start as "" rather than null.
 */
public class StringMap_Entry
{
    public final String getKey()
    {
        return key_;
    }

    public final String getValue()
    {
        return value_;
    }

    public final void setKey(String value)
    {
        key_ = value;
    }

    public final void setValue(String value)
    {
        value_ = value;
    }

    private String key_ = "";

    private String value_ = "";
}
