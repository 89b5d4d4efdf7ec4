/*
 * Plain data holder for an association: a local and a qualified name, plus two ends that share the
 * same set of properties, told apart by the suffix 1 or 2. Each end has a type, a role, many and
 * zero flags, an onDelete integer and a refConst StringMap. No setter checks one end against the
 * other or validates a value.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.StringMap;

class CsdlAssociation {
    public CsdlAssociation() {}

    /**
     * Both names start as empty strings, but endType, endRole and refConst start as null, so an
     * object whose setters were never called returns null for those getters.
     */
    private String localName_ = "";
    private String qualifiedName_ = "";
    private String endType1_;
    private String endRole1_;
    /**
     * Flags default to false on both ends until set.
     */
    private boolean endMany1_ = false;
    private boolean endZero1_ = false;
    private String endType2_;
    private String endRole2_;
    private boolean endMany2_ = false;
    private boolean endZero2_ = false;
    /**
     * Both onDelete values start at 0. No range is enforced, so any int a setter receives is kept.
     */
    private int onDelete1_ = 0;
    private int onDelete2_ = 0;
    private StringMap refConst1_;
    private StringMap refConst2_;

    public boolean getEndMany1()                { return endMany1_; }
    public boolean getEndMany2()                { return endMany2_; }
    public String getEndRole1()                 { return endRole1_; }
    public String getEndRole2()                 { return endRole2_; }
    public String getEndType1()                 { return endType1_; }
    public String getEndType2()                 { return endType2_; }
    public boolean getEndZero1()                { return endZero1_; }
    public boolean getEndZero2()                { return endZero2_; }
    public String getLocalName()                { return localName_; }
    public int getOnDelete1()                   { return onDelete1_; }
    public int getOnDelete2()                   { return onDelete2_; }
    public String getQualifiedName()            { return qualifiedName_; }
    public StringMap getRefConst1()             { return refConst1_; }
    public StringMap getRefConst2()             { return refConst2_; }

    public void setEndMany1(boolean value)                  { endMany1_ = value; }
    public void setEndMany2(boolean value)                  { endMany2_ = value; }
    public void setEndRole1(String value)                   { endRole1_ = value; }
    public void setEndRole2(String value)                   { endRole2_ = value; }
    public void setEndType1(String value)                   { endType1_ = value; }
    public void setEndType2(String value)                   { endType2_ = value; }
    public void setEndZero1(boolean value)                  { endZero1_ = value; }
    public void setEndZero2(boolean value)                  { endZero2_ = value; }
    public void setLocalName(String value)                  { localName_ = value; }
    public void setOnDelete1(int value)                     { onDelete1_ = value; }
    public void setOnDelete2(int value)                     { onDelete2_ = value; }
    public void setQualifiedName(String value)              { qualifiedName_ = value; }
    public void setRefConst1(StringMap value)               { refConst1_ = value; }
    public void setRefConst2(StringMap value)               { refConst2_ = value; }
}
