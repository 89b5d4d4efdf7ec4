package com.sap.xscript.compiler;

public class StringToken extends Token {

	private boolean backquote_ = false;

	/**
	 * Starts as the empty string, so getValue returns null only after setValue(null).
	 */
	private String value_ = "";

	/**
	 * Returns the semi-literal string token's backquote.
	 * 
	 * @return True, if the backquote exists.
	 */
	public final boolean getBackquote() {
		return backquote_;
	}

	/**
	 * Returns the string token's value.
	 * 
	 * @return String token's value.
	 */
	public final String getValue() {
		return value_;
	}

	/**
	 * Sets the string token's backquote.
	 * 
	 * @param value
	 *            The string token's backquote.
	 */
	public final void setBackquote(boolean value) {
		backquote_ = value;
	}

	/**
	 * Sets the string token's value.
	 * 
	 * @param value
	 *            String token's value.
	 */
	public final void setValue(String value) {
		value_ = value;
	}

	@Override
	public String stringValue() {
		// Exposes only the text; the backquote flag is not part of it.
		return getValue();
	}

}
