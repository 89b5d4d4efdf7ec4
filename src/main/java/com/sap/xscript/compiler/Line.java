/*
 * Holds one source line: its text, indent, location and token list. A new Line starts with indent
 * 0 and empty text, while location and tokens stay unset until they are assigned.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

public class Line
{
	// Property indent
	public final int getIndent()
	{
		return indent_;
	}

	public final void setIndent(int value)
	{
		indent_ = value;
	}

	// Property location
	public final Location getLocation()
	{
		return CheckProperty.isDefined(this, "location", location_);
	}

	public final void setLocation(Location value)
	{
		location_ = value;
	}

	// Property text
	public final String getText()
	{
		return text_;
	}

	public final void setText(String value)
	{
		text_ = value;
	}

	// Property tokens
	public final TokenList getTokens()
	{
		return CheckProperty.isDefined(this, "tokens", tokens_);
	}

	public final void setTokens(TokenList value)
	{
		tokens_ = value;
	}

	// Method toString
	public String toString()
	{
		// The printed form comes from the tokens, not from text. The tokens getter goes through
		// CheckProperty.isDefined.
		TokenList tokens = this.getTokens();
		return tokens.toString();
	}

	// Default initializer
	public Line()
	{
		indent_ = 0;
		text_ = "";
	}

	private Location location_;
	private int indent_;
	private String text_;
	private TokenList tokens_;
}
