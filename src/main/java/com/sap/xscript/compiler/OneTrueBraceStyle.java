/*
 * Moves each opening brace that stands alone on its line up onto the line above, and folds a lone
 * closing brace, else and brace into one line. A first pass edits the lines in place and marks
 * absorbed lines with a sentinel. A second pass drops those lines and rejoins the rest.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;

public class OneTrueBraceStyle {
	public static final String DELETED_LINE="\b";
	
	public static String transform(String script){
		StringList lines = StringList.lines(script);
		int linesLength = lines.length();
		for(int i=0;i<linesLength;i++){
			String line = lines.get(i); 
			String trimmed = StringFunction.trim(line);
			if(StringOperator.equal(trimmed, "{") && i > 0) {
				String prev = lines.get(i-1);
				String prevLineTrimmed = StringFunction.trim(prev);
				// Skip when the previous line holds a comment, where an appended brace would be
				// commented out, or when it was already absorbed.
				if(StringFunction.indexOf(prevLineTrimmed, "//") == -1 && 
						!StringOperator.equal(prevLineTrimmed, DELETED_LINE)){
					int nosonarIndex = StringFunction.indexOf(prev, "// NOSONAR");
					// A quote just before the tag means the tag sits inside a string literal, so
					// the brace is appended at the end instead.
					if(nosonarIndex > 0 && StringOperator.equal(StringFunction.substring(prev,nosonarIndex-1,nosonarIndex),"\"")){
						nosonarIndex = -1;// nosonar string contains the nosonar tag
					}
					if(nosonarIndex == -1){
						lines.set(i-1, CharBuffer.join2(prev, " {"));	
					} else {
						lines.set(i-1, StringFunction.insert(prev, "{ ", nosonarIndex));
					}					
					lines.set(i, DELETED_LINE);
					if(StringOperator.equal(prevLineTrimmed,"else") && i-2 >= 0 && StringOperator.equal(StringFunction.trim(lines.get(i-2)),"}")){
						lines.set(i-2, DELETED_LINE);
						// Replaces the join made above: for example, "  else" under "}" becomes "
						// } else {".
						lines.set(i-1, CharBuffer.join2(StringFunction.slice(prev,0,-4), "} else {"));						
					}
				}
			}
		}
		StringList newLines = new StringList(linesLength);
		int originalLinesLength = lines.length();
		for(int i=0;i<originalLinesLength;i++){
			String line = lines.get(i);
			if(StringOperator.notEqual(line, DELETED_LINE)){
				newLines.add(line);
			}
		}
		return newLines.joinLines();
	}
}
