package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;

/**
 * A location in the source code, given by a file, line, and column.
 */
public class Location {
	/**
	 * Changes the column of this location to the given column number and
	 * returns this location.
	 */
	public Location atColumn(int column) {
		// This changes the location in place, unlike calledBy, which builds a new one.
		setColumn(column);
		return this;
	}
	
	/**
	 * Returns a new location with this location's line and column, whose
	 * file name is this location's file name prefixed with the given
	 * caller location and an arrow indicating the call.
	 */
	public Location calledBy(Location caller) {
		Location result = new Location();
		// A caller at "a.xs:3:5" and a file "b.xs" give the file "a.xs:3:5 => b.xs".
		result.setFile(CharBuffer.join3(caller.toString(), " => ", getFile()));
		result.setLine(getLine());
		result.setColumn(getColumn());
		return result;
	}
	
	/**
	 * Writes a #line directive for this location to the given code buffer.
	 */
	public void export(CharBuffer code, int indentation) {
		code.append(StringFunction.repeat(" ", indentation));
		code.append("#line ");
		code.append(IntFunction.toString(getLine()));
		code.add(' ');
		code.add('"');
		// Use forward slashes in the path.
		code.append(StringFunction.replaceAll(getFile(), "\\", "/"));
		code.add('"');
		code.add('\n');
	}
	
	/**
	 * The file name.
	 */
	private String file_ = "";
	
	public final String getFile() {
		return file_;
	}
	
	/**
	 * The line number.
	 */
	private int line_ = 0;
	
	public final int getLine() {
		return line_;
	}
	
	/**
	 * The column number.
	 */
	private int column_ = 0;
	
	/**
	 * The column number.
	 */
	public final int getColumn() {
		return column_;
	}
	
	public Location addColumn(int delta) {
		// This changes the location in place, and a negative delta moves the column left.
		setColumn(getColumn() + delta);
		return this;
	}
	
	public final void setFile(String value) {
		this.file_ = value;
	}
	
	public final void setLine(int value) {
		this.line_ = value;
	}
	
	public final void setColumn(int value) {
		this.column_ = value;
	}
	
	/**
	 * Renders this location as "file:line:column".
	 */
	@Override
	public String toString() {
		// File "a.xs", line 3, column 5 renders as "a.xs:3:5".
		return CharBuffer.join3(CharBuffer.join3(getFile(), ":", IntFunction.toString(getLine())), ":", IntFunction.toString(getColumn()));
	}
}
