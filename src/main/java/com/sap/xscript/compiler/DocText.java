/*
 * Writes documentation lines and blank-line spacing into a code buffer, and does nothing unless
 * HTML generation is on.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;

public class DocText {
public static void export(Compiler compiler, com.sap.xscript.core.CharBuffer code, String text, boolean indent) {
if (!compiler.getGenerateHTML()) return;
if (text != null) {
com.sap.xscript.data.StringList lines = StringList.split(text, "\n");
int i = 0;
int line_count = lines.length();
while (i < line_count) {
String line = lines.get(i);
// Each line becomes a "//! " line that is then trimmed, so an empty input line gives just "//!". A
// four-space indent is added when indent is set.
code.append(CharBuffer.join3((indent ? "    " : ""), StringFunction.trim(CharBuffer.join2("//! ", line)), "\n"));
i += 1;
}
}
}
public static void gap(Compiler compiler, com.sap.xscript.core.CharBuffer code) {
if (!compiler.getGenerateHTML()) return;
int length = code.getLength();
// A newline is added unless the buffer already ends with a blank line or with '{' and a newline. A
// buffer shorter than two characters always gets one.
if (length >= 2) {
char secondLast = code.get(length - 2);
char last = code.get(length - 1);
if (last == '\n') {
if (secondLast == '\n' || secondLast == '{')
return;
}
}
code.add('\n');
}
}
