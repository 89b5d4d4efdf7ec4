/*
 * Holds an association set as mutable fields: a local and a qualified name, a LegacyAssociation,
 * and a first and second role name, each paired with an EntitySet. The string fields start as
 * empty strings and are returned as stored. The three object fields start null, and their getters
 * pass the value, together with the property name, through CheckProperty.isDefined.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.EntitySet;

public class LegacyAssociationSet {
	public final LegacyAssociation getAssociation() {
		return CheckProperty.isDefined(this, "association", association_);
	}
	
	public final String getFirstRole() {
		return firstRole_;
	}
	
	public final EntitySet getFirstSet() {
		return CheckProperty.isDefined(this, "firstSet", firstSet_);
	}
	
	public final String getLocalName() {
		return localName_;
	}
	
	public final String getQualifiedName() {
		return qualifiedName_;
	}
	
	public final String getSecondRole() {
		return secondRole_;
	}
	
	public final EntitySet getSecondSet() {
		return CheckProperty.isDefined(this, "secondSet", secondSet_);
	}
	
	public final void setAssociation(LegacyAssociation value) {
		association_ = value;
	}
	
	public final void setFirstRole(String value) {
		firstRole_ = value;
	}
	
	public final void setFirstSet(EntitySet value) {
		firstSet_ = value;
	}
	
	public final void setLocalName(String value) {
		localName_ = value;
	}
	
	public final void setQualifiedName(String value) {
		qualifiedName_ = value;
	}
	
	public final void setSecondRole(String value) {
		secondRole_ = value;
	}
	
	public final void setSecondSet(EntitySet value) {
		secondSet_ = value;
	}
	
	private String localName_ = "";
	private String qualifiedName_ = "";
	/**
	 * Stays null until setAssociation is called, and until then getAssociation hands that null to
	 * CheckProperty.isDefined.
	 */
	private LegacyAssociation association_;
	private String firstRole_ = "";
	private String secondRole_ = "";
	private EntitySet firstSet_;
	private EntitySet secondSet_;
}
