/*
 * A token that carries a single char, '\0' until setValue is called; charValue returns it and
 * stringValue converts it with CharFunction.toString.
 */
package com.sap.xscript.compiler;

public class CharToken extends Token {
	
	public CharToken() {
	}
	
	public @Override char charValue() {
		return getValue();
	}
	
	public final char getValue() {
		return _value;
	}
	private char _value = '\0';
	
	public final void setValue(char value) {
		_value = value;
	}
	
	public @Override String stringValue() {
		return com.sap.xscript.core.CharFunction.toString(getValue());
	}
	
}
