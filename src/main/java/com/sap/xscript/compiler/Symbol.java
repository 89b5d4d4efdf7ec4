/*
 * Named string constants for eight punctuation symbols: comma, colon, minus, both braces, both
 * parentheses and semicolon.
 */
package com.sap.xscript.compiler;

public class Symbol {
	public static final String COMMA = ",";
	public static final String COLON = ":";
	public static final String MINUS = "-";
	public static final String LEFT_BRACE = "{";
	public static final String LEFT_PAREN = "(";
	public static final String RIGHT_BRACE = "}";
	public static final String RIGHT_PAREN = ")";
	public static final String SEMICOLON = ";";
}
