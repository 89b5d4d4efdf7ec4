/*
 * Carries the data of one association between two ends in two mirrored field groups, prefixed
 * first and second. Each end has a type, a role, two boolean flags, an int delete value and a
 * partner. Dependent and principal role names and a string map of referential constraints sit
 * alongside them. Every property is a bare getter and setter over one field, and the class
 * enforces no consistency between the two ends or between the roles.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.StringMap;

public class LegacyAssociation {
    private String localName_ = "";
    private String qualifiedName_ = "";
    private String firstType_ = "";
    /**
     * The role and partner strings of each end start as null, while the type strings start as the
     * empty string, so the two kinds of field report "unset" differently.
     */
    private String firstRole_;
    private boolean firstZero_ = false;
    private boolean firstMany_ = false;
    /**
     * An int that defaults to 0; the class accepts any value and gives none of them a meaning.
     */
    private int firstDelete_ = 0;
    private String firstPartner_;
    private String secondType_ = "";
    private String secondRole_;
    private boolean secondZero_ = false;
    private boolean secondMany_ = false;
    private int secondDelete_ = 0;
    private String secondPartner_;
    /**
     * Both default to null and are never checked against firstRole_ or secondRole_.
     */
    private String dependentRole_;
    private String principalRole_;
    /**
     * Defaults to the static StringMap.empty instance, so every association that was never given
     * its own map returns that same shared object from the getter.
     */
    private StringMap referentialConstraints_ = StringMap.empty;
    public LegacyAssociation() {
    }
    public final String getDependentRole() {
        return dependentRole_;
    }
    public final int getFirstDelete() {
        return firstDelete_;
    }
    public final boolean getFirstMany() {
        return firstMany_;
    }
    public final String getFirstPartner() {
        return firstPartner_;
    }
    public final String getFirstRole() {
        return firstRole_;
    }
    public final String getFirstType() {
        return firstType_;
    }
    public final boolean getFirstZero() {
        return firstZero_;
    }
    public final String getLocalName() {
        return localName_;
    }
    public final String getPrincipalRole() {
        return principalRole_;
    }
    public final String getQualifiedName() {
        return qualifiedName_;
    }
    public final StringMap getReferentialConstraints() {
        return referentialConstraints_;
    }
    public final int getSecondDelete() {
        return secondDelete_;
    }
    public final boolean getSecondMany() {
        return secondMany_;
    }
    public final String getSecondPartner() {
        return secondPartner_;
    }
    public final String getSecondRole() {
        return secondRole_;
    }
    public final String getSecondType() {
        return secondType_;
    }
    public final boolean getSecondZero() {
        return secondZero_;
    }
    public final void setDependentRole(String value) {
        dependentRole_ = value;
    }
    public final void setFirstDelete(int value) {
        firstDelete_ = value;
    }
    public final void setFirstMany(boolean value) {
        firstMany_ = value;
    }
    public final void setFirstPartner(String value) {
        firstPartner_ = value;
    }
    public final void setFirstRole(String value) {
        firstRole_ = value;
    }
    public final void setFirstType(String value) {
        firstType_ = value;
    }
    public final void setFirstZero(boolean value) {
        firstZero_ = value;
    }
    public final void setLocalName(String value) {
        localName_ = value;
    }
    public final void setPrincipalRole(String value) {
        principalRole_ = value;
    }
    public final void setQualifiedName(String value) {
        qualifiedName_ = value;
    }
    /**
     * Keeps the caller's map object itself, so later changes to that map are visible through
     * getReferentialConstraints.
     */
    public final void setReferentialConstraints(StringMap value) {
        referentialConstraints_ = value;
    }
    public final void setSecondDelete(int value) {
        secondDelete_ = value;
    }
    public final void setSecondMany(boolean value) {
        secondMany_ = value;
    }
    public final void setSecondPartner(String value) {
        secondPartner_ = value;
    }
    public final void setSecondRole(String value) {
        secondRole_ = value;
    }
    public final void setSecondType(String value) {
        secondType_ = value;
    }
    public final void setSecondZero(boolean value) {
        secondZero_ = value;
    }
}
