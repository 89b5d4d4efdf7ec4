/*
 * Extends NavigationProperty with three strings: a relationship name and the from and to role
 * names. Each is a plain get/set pair that starts as an empty string rather than null.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.NavigationProperty;

public class LegacyNavigationProperty extends NavigationProperty {
	public final String getFromRole() {
		return fromRole_;
	}
	
	public final String getRelationship() {
		return relationship_;
	}
	
	public final String getToRole() {
		return toRole_;
	}
	
	public final void setFromRole(String value) {
		fromRole_ = value;
	}
	
	public final void setRelationship(String value) {
		relationship_ = value;
	}
	
	public final void setToRole(String value) {
		toRole_ = value;
	}
	
	private String relationship_ = "";
	private String fromRole_ = "";
	private String toRole_ = "";
}
