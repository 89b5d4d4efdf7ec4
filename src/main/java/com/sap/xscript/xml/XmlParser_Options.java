/*
 * Holds the switches handed to XmlParser, all false by default; the parser reads decompress to
 * honour xmlc instructions and noDuplicateCheck to skip duplicate-attribute errors.
 */
package com.sap.xscript.xml;

public class XmlParser_Options
{
	private boolean decompress_ = false;
	private boolean noDuplicateCheck_ = false;
	private boolean noNameValidation_ = false;

	public final boolean getDecompress() { return this.decompress_; }

	public final boolean getNoDuplicateCheck() { return this.noDuplicateCheck_; }

	public final boolean getNoNameValidation() { return this.noNameValidation_; }

	public final void setDecompress(boolean value) { this.decompress_ = value; }

	public final void setNoDuplicateCheck(boolean value) { this.noDuplicateCheck_ = value; }

	public final void setNoNameValidation(boolean value) { this.noNameValidation_ = value; }
}
