/*
 * Statement carrying raw source text for one target language. Every writeX method calls writeIf
 * with its language tag, and nothing is written unless the tag equals getLanguage(). writeIf drops
 * blank lines at both ends, finds the smallest indentation among non-blank lines, and writes each
 * line trimmed. Each line's extra indentation is added to the writer's indent, and ${name}
 * placeholders are replaced by interpolate.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.data.StringList;

public class VerbatimCode extends Statement {

    
    
    /**
     * Both default to empty. An empty language matches none of the six tags, so nothing is
     * emitted.
     */
    private String text_ = "";
    private String language_ = "";
    public final String getText() { return text_; }
    public final String getLanguage() { return language_; }
    public final void setText(String value) { text_ = value; }
    public final void setLanguage(String value) { language_ = value; }

    /**
     * interpolate treats a null result as "not defined" and falls back to the environment.
     */
    public String getDefine(String name) {
        final Compiler compiler = this.getCompiler();
        return compiler.getCompileDefines().get(name);
    }

    /**
     * Counts leading spaces only, so a tab ends the count. A line with no non-space character
     * returns 0, not its length.
     */
    public int getIndent(String line) {
        int n = line.length();
        for (int i = 0; i < n; ++i) {
            char c = line.charAt(i);
            if (c != ' ') {
                return i;
            }
        }
        return 0;
    }

    /**
     * Strips whitespace-only lines from both ends. If every line is blank, the first loop empties
     * the list and returns, so the second loop never reads index n-1 of an empty list.
     */
    public StringList getLines(String text) {
        StringList lines = StringList.split(text, "\n");
        for (;;) {
            int n = lines.length();

            if (n == 0) return lines;

            String checkFirst = StringFunction.trim(lines.get(0));

            if (checkFirst.length() != 0) break;
            lines.removeAt(0);
        }
        for (;;) {
            int n = lines.length();

            String checkLast = StringFunction.trim(lines.get(n-1));

            if (checkLast.length() != 0) break;
            lines.removeAt(n-1);
        }
        return lines;
    }

    /**
     * An empty environment value is treated the same as an unset one.
     */
    public String getSystem(String name) {
        return StringDefault.nullIfEmpty(SystemEnvironment.getString(name));
    }

    /**
     * Lookup order is compile define, then environment variable, then "ThisType" as the name of
     * the class being written. A leading "/" turns backslashes into slashes, and a leading "\"
     * doubles them; for example, a define ROOT of C:\src gives C:/src for ${/ROOT}. An unclosed
     * "${" stops the scan, and the rest is copied unchanged.
     */
    public String interpolate(String code) {
        int start = 0;
        CharBuffer text = new CharBuffer(code.length());

        for (;;) {
            int left = StringFunction.indexOf(code, "${", start);
            if (left == -1) break;

            int right = StringFunction.indexOf(code, "}", left + 2);
            if (right == -1) break;

            String name = StringFunction.substring(code, left + 2, right);
            boolean slash = StringFunction.startsWith(name, "/");
            boolean backslash = StringFunction.startsWith(name, "\\");
            if (slash || backslash) {
                name = StringFunction.substring(name, 1);
            }
            String value = this.getDefine(name);

            if (value == null) {
                value = this.getSystem(name);
            }
            if (value == null && StringOperator.equal(name, "ThisType")) {
                Compiler compiler = this.getCompiler();
                ClassWriter cw = compiler.getWritingClass();
                if (cw != null) {
                    value = cw.getName();
                }
            }
            if (value == null) {
                // An unresolved placeholder is copied through its closing brace, so it stays in
                // the output as written.
                text.append(StringFunction.substring(code, start, right + 1));
                start = right + 1;
                continue;
            }
            String replacement = NullableString.getValue(value);
            if (slash) {
                replacement = StringFunction.replaceAll(replacement, "\\", "/");
            }
            else if (backslash) {
                replacement = StringFunction.replaceAll(replacement, "\\", "\\\\");
            }
            text.append(StringFunction.substring(code, start, left));
            text.append(replacement);
            start = right + 1;
        }
        text.append(StringFunction.substring(code, start));
        return text.toString();
    }

    /**
     * Returns Integer.MAX_VALUE when no line is non-blank. writeIf calls this only after getLines,
     * whose first line is non-blank.
     */
    public int minIndent(StringList lines) {
        int min = Integer.MAX_VALUE;
        int line_count = lines.length();
        for (int line_index = 0; line_index < line_count; ++line_index) {
            String line = lines.get(line_index);
            String trimLine = StringFunction.trim(line);
            if (trimLine.length() != 0) {
                min = IntMath.min(min, getIndent(line));
            }
        }
        return min;
    }

    
    @Override
    public void writeCPP(CodeWriter code) {
        this.writeIf("cpp", code);
    }

    
    @Override
    public void writeCS(CodeWriter code) {
        this.writeIf("cs", code);
    }

    
    @Override
    public void writeJS(CodeWriter code) {
        this.writeIf("js", code);
    }

    
    @Override
    public void writeJava(CodeWriter code) {
        this.writeIf("java", code);
    }

    
    @Override
    public void writeOC(CodeWriter code) {
        this.writeIf("oc", code);
    }

    
    @Override
    public void writeSwift(CodeWriter code) {
        this.writeIf("swift", code);
    }

    
    public void writeIf(String lang, CodeWriter code) {
        if (StringOperator.notEqual(lang, this.getLanguage())) {
            return;
        }

        StringList lines = this.getLines(this.getText());
        if (lines.length() == 0) {
            return;
        }

        int min = this.minIndent(lines);
        int line_count = lines.length();
        for (int line_index = 0; line_index < line_count; ++line_index) {
            String line = lines.get(line_index);
            // Example: lines indented 4 and 8 give min 4, so add is 0 and then 4. The indent is
            // restored after each line so that adjustments never accumulate.
            int add = this.getIndent(line) - min;
            code.setIndent(code.getIndent() + add);
            code.writeln(this.interpolate(StringFunction.trim(line)));
            code.setIndent(code.getIndent() - add);
        }
    }
}
