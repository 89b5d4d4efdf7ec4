/*
 * Holds one key and DataType value pair as produced by DataTypeMap; the key defaults to an empty
 * string and the value starts unset.
 */
package com.sap.xscript.compiler;

class DataTypeMap_Entry {
    public final String getKey() {
        return key_;
    }

    private String key_ = "";

    public final DataType getValue() {
        // Reads go through CheckProperty.isDefined under the property name "value", so a read
        // before setValue is checked.
        return (DataType) CheckProperty.isDefined(this, "value", value_);
    }

    private DataType value_;

    public final void setKey(String value) {
        key_ = value;
    }

    public final void setValue(DataType value) {
        value_ = value;
    }
}
