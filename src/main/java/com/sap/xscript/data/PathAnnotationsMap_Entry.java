/*
 * Holds one key and PathAnnotations pair of the kind PathAnnotationsMap.entries builds. The key
 * starts as an empty string, and getValue goes through CheckProperty.isDefined under
 * "PathAnnotationsMap$Entry.value", so reading an unset value meets that check.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class PathAnnotationsMap_Entry
{
    public PathAnnotationsMap_Entry(){
        this.key_ = "";
        
    }

    public String getKey(){
        return this.key_;
    }

    public PathAnnotations getValue() {

        return CheckProperty.isDefined(this, "PathAnnotationsMap$Entry.value", this.value_);
    }

    public void setKey(String value){
        
        this.key_ = value;
    }

    public void setValue(PathAnnotations value){
        
        this.value_ = value;
    }

    private String key_;

    private PathAnnotations value_;
}
