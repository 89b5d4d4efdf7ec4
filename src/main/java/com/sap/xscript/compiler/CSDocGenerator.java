/*
 * Turns a member's doc text into C# XML documentation lines, each starting with ///, written to a
 * CodeWriter. The static generateClassDoc, generateFieldDoc and generateMethodDoc check the
 * compiler's CSDoc flag, build a generator holding the compiler and a "Class.member" location, and
 * call generate. generate walks the doc lines once. It sorts plain text into a buffered summary
 * and tags such as @param, @return, @throw, @see and @example into buffered trailing lines,
 * rewriting [link] references through resolveLinks. Both buffers are written only after the walk.
 */
package com.sap.xscript.compiler;

public class CSDocGenerator {

    private Compiler compiler_;

    private String location_ = "";

    public void generate(CodeWriter code, String docText, CodeParameterList parameters) {
        com.sap.xscript.data.StringList lines = DocGenerator.docLines(docText);
        if (lines.isEmpty()) {
            return;
        }
        int n = lines.length();
        // firstLine stays true until the first non-empty text line is buffered, so leading blank
        // lines are dropped. firstDash turns false after the first tag because secondParagraph
        // always returns false.
        boolean firstDash = true;
        boolean firstLine = true;
        com.sap.xscript.data.StringList prefixLines = new com.sap.xscript.data.StringList();
        com.sap.xscript.data.StringList suffixLines = new com.sap.xscript.data.StringList();
        search_lines: for (int i = 0; i < n; i++) {
            String line = lines.get(i);
            // Lines mentioning the table-of-contents page are dropped entirely.
            if (com.sap.xscript.core.StringFunction.includes(line, "(SAP-XScript-TOC.html")) {
                continue search_lines;
            }
            String t = com.sap.xscript.core.StringFunction.trim(line);
            // An @if line is replaced by the text getConditionalDoc returns for this compiler and
            // location, or skipped when that is null. The replacement then goes through the tag
            // checks below.
            if (com.sap.xscript.core.StringFunction.startsWith(t, "@if")) {
                String conditional = DocGenerator.getConditionalDoc(getCompiler(), getLocation(), t);
                if (conditional == null) continue search_lines;
                line = conditional;
                t = com.sap.xscript.core.StringFunction.trim(conditional);
            }
            // @hidden anywhere in a line ends the walk. Lines already buffered stay, and "For
            // internal use only." joins the summary. For a MethodWriter, a placeholder returns
            // entry is added unless the return type is Type.VOID, and a placeholder param entry is
            // added for every parameter.
            if (com.sap.xscript.core.StringFunction.includes(t, "@hidden")) {
                prefixLines.add("For internal use only.");
                if (code instanceof com.sap.xscript.compiler.MethodWriter) {
                    com.sap.xscript.compiler.MethodWriter methodWriter = (com.sap.xscript.compiler.MethodWriter) code;
                    if (methodWriter.getReturnType() != Type.VOID) {
                        suffixLines.add("<returns>(internal use only)</returns>");
                    }
                    com.sap.xscript.compiler.CodeParameterList parameter_list = methodWriter.getParameters();
                    int parameter_count = parameter_list.length();
                    for (int parameter_index = 0; parameter_index < parameter_count; parameter_index++) {
                        com.sap.xscript.compiler.CodeParameter parameter = parameter_list.get(parameter_index);
                        suffixLines.add(com.sap.xscript.core.CharBuffer.join3("<param name=\"", parameter.getName(), "\">(internal use only)</param>"));
                    }
                }
                break search_lines;
            }
            // Each slice offset equals the tag's length including its trailing space. For example,
            // "@throw [Foo] bad input" leaves "[Foo] bad input" for resolveAtThrow.
            if (com.sap.xscript.core.StringFunction.startsWith(t, "@throw ")) {
                String rest = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(t, 7));
                String throwLine = resolveAtThrow(rest);
                suffixLines.add(throwLine);
                firstDash = secondParagraph(code, firstDash, firstLine);
            } else if (com.sap.xscript.core.StringFunction.startsWith(t, "@return ")) {
                String result = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(t, 8));
                line = com.sap.xscript.core.CharBuffer.join3("<returns>", result, "</returns>");
                line = resolveLinks(line, docText);
                suffixLines.add(line);
                firstDash = secondParagraph(code, firstDash, firstLine);
            } else if (com.sap.xscript.core.StringFunction.startsWith(t, "@param ")) {
                // For "@param x The value", parts is ["x","The","value"], so name is "x" and desc
                // is "The value". dropEmpty absorbs repeated spaces between words.
                com.sap.xscript.data.StringList parts = com.sap.xscript.data.StringList.split(com.sap.xscript.core.StringFunction.slice(t, 7), " ").dropEmpty();
                String name = parts.length() < 1 ? "" : parts.get(0);
                String desc = parts.length() < 1 ? "" : parts.slice(1).join(" ");
                boolean found = false;
                int param_count = parameters.length();
                search_params: for (int param_index = 0; param_index < param_count; param_index++) {
                    com.sap.xscript.compiler.CodeParameter param = parameters.get(param_index);
                    if (com.sap.xscript.core.StringOperator.equal(param.getName(), name)) {
                        // A parameter with a non-null prefix gets it joined in front of the
                        // emitted name, unless NullableString.hasValue matches the prefix against
                        // "rest_".
                        if (param.getPrefix() != null && !com.sap.xscript.core.NullableString.hasValue(param.getPrefix(), "rest_")) {
                            name = com.sap.xscript.core.CharBuffer.join2(param.getPrefix(), name);
                        }
                        found = true;
                        break search_params;
                    }
                }
                // A @param whose name matches no entry in parameters is dropped, so class and
                // field docs, which pass an empty list, never emit param entries.
                if (!found) {
                    continue search_lines;
                }
                line = com.sap.xscript.core.CharBuffer.join5("<param name=\"", name, "\">", desc, "</param>");
                line = resolveLinks(line, docText);
                suffixLines.add(line);
                firstDash = secondParagraph(code, firstDash, firstLine);
            } else if (com.sap.xscript.core.StringOperator.equal(t, "@see") || com.sap.xscript.core.StringFunction.startsWith(t, "@see ")) {
                String also = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(t, 4));
                line = com.sap.xscript.core.CharBuffer.join2("See Also: ", also);
                line = resolveLinks(line, docText);
                suffixLines.add(line);
                firstDash = secondParagraph(code, firstDash, firstLine);
            } else if (com.sap.xscript.core.StringFunction.startsWith(t, "@example ")) {
                String exampleName = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(t, 9));
                // The separator is written before the line, which names the example file as
                // "name.cs.mdpp" and skips link resolution.
                firstDash = secondParagraph(code, firstDash, firstLine);
                line = com.sap.xscript.core.CharBuffer.join3("!EXAMPLE ", exampleName, ".cs.mdpp");
                suffixLines.add(line);
            } else {
                // Text lines are link-resolved first. A result that still starts with "@", such as
                // an unknown tag, goes to the trailing lines; anything else goes to the summary.
                line = resolveLinks(line, docText);
                // Only blank lines before the first text line are skipped. Later blank lines are
                // kept in the summary.
                if (!firstLine || line.length() != 0) {
                    if (com.sap.xscript.core.StringFunction.startsWith(line, "@")) {
                        suffixLines.add(line);
                    } else {
                        prefixLines.add(line);
                    }
                    firstLine = false;
                }
            }
        }
        if (prefixLines.length() != 0) {
            // A single summary line is written inline, as "/// <summary>text</summary>".
            if (prefixLines.length() == 1) {
                code.writeln(com.sap.xscript.core.CharBuffer.join3("/// <summary>", prefixLines.get(0), "</summary>"));
            } else {
                code.writeln("/// <summary>");
                int prefixCount = prefixLines.length();
                for (int prefixIndex = 0; prefixIndex < prefixCount; prefixIndex++) {
                    String prefixLine = prefixLines.get(prefixIndex);
                    code.writeln(com.sap.xscript.core.CharBuffer.join2("/// ", prefixLine));
                }
                code.writeln("/// </summary>");
            }
        }
        // Trailing lines follow the summary in the order they were collected, each prefixed with
        // "/// ".
        if (suffixLines.length() != 0) {
            int suffixCount = suffixLines.length();
            for (int suffixIndex = 0; suffixIndex < suffixCount; suffixIndex++) {
                String suffixLine = suffixLines.get(suffixIndex);
                code.writeln(com.sap.xscript.core.CharBuffer.join2("/// ", suffixLine));
            }
        }
    }

    public static void generateClassDoc(ClassWriter cw) {
        if (cw.getCompiler().getGenerateCSDoc()) {
            // No emptiness check is needed here, because generate returns when the doc text yields
            // no lines.
            CSDocGenerator.create(cw.getName(), cw.getCompiler()).generate(cw, cw.getDocText(), CodeParameterList.empty);
        }
    }

    public static void generateFieldDoc(ClassWriter cw, Field field, String targetName) {
        com.sap.xscript.core.Ignore.valueOf_string(targetName);
        if (cw.getCompiler().getGenerateCSDoc()) {
            String docText = field.getDocText();
            // Fields without doc text produce no output at all.
            if (docText.length() != 0) {
                CSDocGenerator.create(com.sap.xscript.core.CharBuffer.join3(cw.getName(), ".", field.getName()), cw.getCompiler()).generate(cw, docText, CodeParameterList.empty);
            }
        }
    }

    public static void generateMethodDoc(MethodWriter mw, String targetName, boolean isAsync) {
        com.sap.xscript.core.Ignore.valueOf_string(targetName);
        if (mw.getCompiler().getGenerateCSDoc()) {
            String docText = mw.getDocText();
            // Only toString and the exception factories withCause, withMessage and
            // withCauseAndMessage get default text. Other undocumented methods keep empty text.
            if (docText.length() == 0) {
                switch (mw.getName()) {
                case "toString":
                    docText = "@return A string representation of this object.";
                    break;
                case "withCause":
                    docText = "@return A new exception with the specified root cause.\n@param cause Root cause.";
                    break;
                case "withMessage":
                    docText = "@return A new exception with the specified message text.\n@param message Message text.";
                    break;
                case "withCauseAndMessage":
                    docText = "@return A new exception with the specified root cause and message text.\n@param cause Root cause.\n@param message Message text.";
                    break;
                }
            }
            // The marker is prepended even to empty text, so an async method always passes
            // non-empty text to generate.
            if (isAsync) {
                docText = com.sap.xscript.core.CharBuffer.join2("(Asynchronous) ", docText);
            }
            CSDocGenerator.create(com.sap.xscript.core.CharBuffer.join3(mw.getParent().getName(), ".", mw.getName()), mw.getCompiler()).generate(mw, docText, mw.getParameters());
        }
    }

    public final Compiler getCompiler() {
        // compiler_ is set through create, and it is needed by getConditionalDoc and by
        // resolveAtThrow's link lookup.
        return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", compiler_);
    }

    public final String getLocation() {
        // This "Class.member" string is what getConditionalDoc receives when an @if line is
        // evaluated.
        return location_;
    }

    /**
     * With a leading "[", the bracketed name becomes the cref. It is replaced by the class's
     * qualifiedTarget when DocGenerator.resolveReferenceLink finds it, and kept as written
     * otherwise. For example, "[Foo] bad input" gives the cref "Foo" when unresolved and the
     * description "bad input". Without a bracket, the text becomes "Throws: " followed by the
     * rest.
     */
    public String resolveAtThrow(String throwRest) {
        String rest = throwRest;
        String line = "";
        if (com.sap.xscript.core.StringFunction.startsWith(rest, "[")) {
            String cref = com.sap.xscript.core.StringFunction.beforeFirst(com.sap.xscript.core.StringFunction.slice(rest, 1), "]");
            String desc = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.afterFirst(rest, "]"));
            com.sap.xscript.compiler.ResolvedLink resolved = com.sap.xscript.compiler.DocGenerator.resolveReferenceLink(getCompiler(), cref);
            if (resolved != null) {
                com.sap.xscript.compiler.ClassDef cls = resolved.getCls();
                cref = cls.qualifiedTarget();
            }
            line = com.sap.xscript.core.CharBuffer.join5("<exception cref=\"", cref, "\">", desc, "</exception>");
        } else {
            line = com.sap.xscript.core.CharBuffer.join2("Throws: ", rest);
        }
        return line;
    }

    /**
     * Rewrites each [link] in line. If text holds a reference definition "[link]:", the brackets
     * stay as a markdown reference. Otherwise the link becomes inline code. For example, with no
     * "[Foo]:" in text, "see [Foo] now" becomes "see `Foo` now".
     */
    public String resolveLinks(String line, String text) {
        String resultLine = line;
        int start = 0;
        search: while (true) {
            int pos = com.sap.xscript.core.StringFunction.indexOf(resultLine, "[", start);
            if (pos == -1) break search;
            // An escaped "\[" is not a link, and the search start advances by one before the next
            // scan.
            if (pos > 0 && resultLine.charAt(pos - 1) == '\\') {
                start++;
                continue search;
            }
            int end = com.sap.xscript.core.StringFunction.indexOf(resultLine, "]", (pos + 1));
            if (end == -1) break search;
            String prefix = com.sap.xscript.core.StringFunction.slice(resultLine, 0, pos);
            String link = com.sap.xscript.core.StringFunction.substring(resultLine, ((pos + 1)), end);
            String suffix = com.sap.xscript.core.StringFunction.slice(resultLine, (end + 1));
            // A bracket followed by "(" or "<" is already an inline link or markup, so it is left
            // as is and scanning resumes after the "]".
            if (com.sap.xscript.core.StringFunction.startsWith(suffix, "(") || com.sap.xscript.core.StringFunction.startsWith(suffix, "<")) {
                start = (end + 1);
                continue search;
            }
            String label = null;
            // In the "[label][link]" form the first brackets hold the label. The label survives
            // only in the reference case and is dropped when the link turns into inline code.
            if (com.sap.xscript.core.StringFunction.startsWith(suffix, "[")) {
                String rest = com.sap.xscript.core.StringFunction.slice(suffix, 1);
                label = link;
                link = com.sap.xscript.core.StringFunction.beforeFirst(rest, "]");
                suffix = com.sap.xscript.core.StringFunction.afterFirst(rest, "]");
            }
            if (com.sap.xscript.core.StringFunction.startsWith(link, "xscript.")) {
                // Only the text after the first "." found from index 9 on is kept, so
                // "xscript.core.Foo" becomes "Foo".
                link = com.sap.xscript.core.StringFunction.afterFirst(com.sap.xscript.core.StringFunction.slice(link, 9), ".");
            }
            if (com.sap.xscript.core.StringFunction.includes(text, com.sap.xscript.core.CharBuffer.join3("[", link, "]:"))) {
                link = com.sap.xscript.core.CharBuffer.join3("[", link, "]");
                if (label != null) {
                    link = com.sap.xscript.core.CharBuffer.join4("[", label, "]", link);
                }
            } else {
                link = com.sap.xscript.core.CharBuffer.join3("`", link, "`");
            }
            resultLine = com.sap.xscript.core.CharBuffer.join3(prefix, link, suffix);
            // The next scan starts after the inserted replacement, so its own brackets are not
            // rescanned.
            start = (prefix.length() + link.length());
        }
        return resultLine;
    }

    /**
     * Unlike the buffered lines, the separator goes straight to code. It is written only while
     * firstDash holds, code already has content and a text line has been seen. The constant false
     * result makes the callers' assignment stop any second separator.
     */
    public boolean secondParagraph(CodeWriter code, boolean firstDash, boolean firstLine) {
        if (firstDash && !code.isEmpty() && !firstLine) {
            code.writeln("///");
        }
        return false;
    }

    public final void setCompiler(Compiler value) {
        compiler_ = value;
    }

    public final void setLocation(String value) {
        location_ = value;
    }

    /**
     * Every generator is built here with its location and compiler set before generate runs.
     */
    private static CSDocGenerator create(String location, Compiler compiler) {
        CSDocGenerator result = new CSDocGenerator();
        result.setLocation(location);
        result.setCompiler(compiler);
        return result;
    }
}
