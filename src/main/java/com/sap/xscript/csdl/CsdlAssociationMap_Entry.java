/*
 * Pairs a String key, which starts empty, with a CsdlAssociation value; CsdlAssociationMap.entries
 * fills both fields, and getValue passes the value and a label to CheckProperty.isDefined.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CheckProperty;

class CsdlAssociationMap_Entry {
    public CsdlAssociationMap_Entry() {}

    private String key_ = "";
    private CsdlAssociation value_;

    public String getKey() { return key_; }
    public CsdlAssociation getValue() { return CheckProperty.isDefined(this, "CsdlAssociationMap$Entry.value", value_); }

    public void setKey(String value) { key_ = value; }
    public void setValue(CsdlAssociation value) { value_ = value; }
}
