/*
 * Mutable key and double pair that DoubleMap.entries fills in, with the key starting as an empty
 * string and the value as zero.
 */
package com.sap.xscript.compiler;

class DoubleMap_Entry
{
    public final String getKey()
    {
        return key_;
    }

    public final double getValue()
    {
        return value_;
    }

    public final void setKey(String value)
    {
        key_ = value;
    }

    public final void setValue(double value)
    {
        value_ = value;
    }

    private String key_ = "";
    private double value_ = 0;
}
