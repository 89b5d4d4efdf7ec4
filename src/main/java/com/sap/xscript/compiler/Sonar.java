package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;

public class Sonar {
    public static String transform(String code) {
        StringList lines = StringList.lines(code);
        int n = lines.length();
        StringList transformedLines = new StringList(n);
        for (int i = 0; i < n; i++) {
            String line = lines.get(i);
            String lt = StringFunction.trim(line);
            if (!StringFunction.startsWith(lt, "// NOSONAR")) {
                transformedLines.add(line);
            } else {
                boolean foundCode = false;
                boolean isBlockComment = false;
                while (!foundCode) {
                    // Advancing the shared index makes the outer loop resume after the line that
                    // received the marker, so that line is not copied a second time.
                    i += 1;
                    if (i < n) {
                        String followingLine = lines.get(i); // safe wrt i
                        String ft = StringFunction.trim(followingLine);
                        if (StringFunction.startsWith(ft, "/*")) {
                            transformedLines.add(followingLine);
                            isBlockComment = true;
                        } else if (StringFunction.endsWith(ft, "*/")) {
                            transformedLines.add(followingLine);
                            isBlockComment = false;
                        } else if (ft.length() != 0 && !isBlockComment && !StringFunction.startsWith(ft, "//")) {
                            // The trimmed marker is appended, so the marker's own indentation is
                            // discarded.
                            transformedLines.add(CharBuffer.join3(followingLine, " ", lt));
                            foundCode = true;
                        } else {
                            transformedLines.add(followingLine);
                        }
                    } else {
                        // warning: good match not found
                        foundCode = true;
                    }
                }
            }
        }
        return transformedLines.joinLines();
    }
}
