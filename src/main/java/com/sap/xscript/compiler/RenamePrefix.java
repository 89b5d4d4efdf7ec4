/*
 * Pairs a from string with a to string, both empty by default; toString joins them with " => ", so
 * from "a" and to "b" give "a => b".
 */
package com.sap.xscript.compiler;

public class RenamePrefix {
	private String from_ = "";
	
	public final String getFrom() {
		return from_;
	}
	
	private String to_ = "";
	
	public final String getTo() {
		return to_;
	}
	
	public final void setFrom(String value) {
		from_ = value;
	}
	
	public final void setTo(String value) {
		to_ = value;
	}
	
	public String toString() {
		return com.sap.xscript.core.CharBuffer.join3(getFrom(), " => ", getTo());
	}
}
