/*
 * Holds one key and PackageDef value pair; the key starts as an empty string, and getValue passes
 * the stored value through CheckProperty.isDefined before casting and returning it.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

class PackageDefMap_Entry {

    public final String getKey() {
        return key_;
    }

    public final PackageDef getValue() {
        return (PackageDef) CheckProperty.isDefined(this, "value", value_);
    }

    public final void setKey(String value) {
        key_ = value;
    }

    public final void setValue(PackageDef value) {
        value_ = value;
    }

    private String key_ = "";
    private PackageDef value_;
}
