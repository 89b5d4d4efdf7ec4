/*
 * Turns each example source file listed by the compiler into an HTML page of its escaped lines
 * under the home directory's docs folder, and for Java, Objective-C, Swift and C# also writes one
 * markdown fragment per detected public method. generate stores the package and calls process for
 * each file; process sets the six language flags from the file suffix, and getMethod and
 * saveMarkdown branch on those flags. Both must therefore run only after process has set the flags
 * for the current file. The package and the flags are instance state shared by every method and
 * are overwritten for each file.
 */
package com.sap.xscript.compiler;

public class HtmlExamples {

  private Compiler compiler_;
  private PackageDef pkg_;
  /**
   * Language flags for the file being processed; process assigns all six on each call, and since
   * the suffix can equal only one string, at most one is true.
   */
  private boolean isJava_ = false;
  private boolean isCPP_ = false;
  private boolean isCS_ = false;
  private boolean isJS_ = false;
  private boolean isOC_ = false;
  private boolean isSwift_ = false;

  /**
   * The compiler must be set before this is called, and the package is stored before the loop so
   * that process can read it for every file.
   */
  public void generate(PackageDef pkg) {
    Compiler compiler = getCompiler();
    setPkg(pkg);

    com.sap.xscript.data.StringList fileList = compiler.getExampleFiles();

    int fileCount = fileList.length();
    for (int fileIndex = 0 ; fileIndex < fileCount; fileIndex++) {
      String file = fileList.get(fileIndex);
      process(file);
    }
  }
  public final Compiler getCompiler() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", compiler_);
  }
  /**
   * Decides from the current language's layout conventions whether a line declares a method and
   * returns the bare name, or null if it does not; process uses the name both as an anchor and as
   * part of the markdown file name.
   */
  public String getMethod(String line) {
    if (isJava()) {
      // Java matches a public declaration indented exactly four spaces (the fifth character isn't
      // a space) and ending in ')' or ') {'. The name is the last word before the first '(', e.g.
      // '    public int size() {' gives prefix 'public int size' and name 'size'.
      if (com.sap.xscript.core.StringFunction.startsWith(line, "    ") && (line.length() > 4) && (line.charAt(4) != ' ') && com.sap.xscript.core.StringFunction.includes(line, " public ") && (com.sap.xscript.core.StringFunction.endsWith(line, ")") || com.sap.xscript.core.StringFunction.endsWith(line, ") {"))) {
        int parenPos = com.sap.xscript.core.StringFunction.indexOf(line, "(");
        if (parenPos != -1) {
          String prefix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(line, 0, parenPos));
          int spacePos = com.sap.xscript.core.StringFunction.lastIndexOf(prefix, " ");
          return spacePos != -1 ? com.sap.xscript.core.StringFunction.substring(prefix, spacePos + 1) : prefix;
        }
      }
    }
    else if (isCPP()) {
      // C++ matches an unindented line containing '::' and '(' and ending in ')' or ') {'; the
      // name follows the last '::' before the first '(', e.g. 'int Foo::bar(int x)' gives 'bar'.
      if (com.sap.xscript.core.StringFunction.includes(line, "::") && com.sap.xscript.core.StringFunction.includes(line, "(") && (com.sap.xscript.core.StringFunction.endsWith(line, ")") || com.sap.xscript.core.StringFunction.endsWith(line, ") {")) && (line.charAt(0) != ' ')) {
        int parenPos = com.sap.xscript.core.StringFunction.indexOf(line, "(");
        if (parenPos != -1) {
          String prefix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(line, 0, parenPos));
          int colonPos = com.sap.xscript.core.StringFunction.lastIndexOf(prefix, "::");
          return colonPos != -1 ? com.sap.xscript.core.StringFunction.substring(prefix, colonPos + 2) : prefix;
        }
      }
    }
    else if (isCS()) {
      // C# matches a public declaration indented exactly eight spaces with the same endings, and
      // the last word before '(' is then passed through CamelCase.lowerFirst.
      if (com.sap.xscript.core.StringFunction.startsWith(line, "        ") && (line.length() > 8) && (line.charAt(8) != ' ') && com.sap.xscript.core.StringFunction.includes(line, " public ") && (com.sap.xscript.core.StringFunction.endsWith(line, ")") || com.sap.xscript.core.StringFunction.endsWith(line, ") {"))) {
        int parenPos = com.sap.xscript.core.StringFunction.indexOf(line, "(");
        if (parenPos != -1) {
          String prefix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(line, 0, parenPos));
          int spacePos = com.sap.xscript.core.StringFunction.lastIndexOf(prefix, " ");
          String method = spacePos != -1 ? com.sap.xscript.core.StringFunction.substring(prefix, spacePos + 1) : prefix;
          return CamelCase.lowerFirst(method);
        }
      }
    }
    else if (isJS()) {
      // JavaScript matches a line containing ' = function(' and ending in ')' or ') {'; the name
      // is the text after the last dot before it, e.g. 'Foo.prototype.bar = function(x) {' gives
      // 'bar'.
      int equalPos = com.sap.xscript.core.StringFunction.indexOf(line, " = function(");
      if ((equalPos != -1) && (com.sap.xscript.core.StringFunction.endsWith(line, ")") || com.sap.xscript.core.StringFunction.endsWith(line, ") {"))) {
        String prefix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(line, 0, equalPos));
        int lastDot = com.sap.xscript.core.StringFunction.lastIndexOf(prefix, ".");
        return lastDot != -1 ? com.sap.xscript.core.StringFunction.substring(prefix, lastDot + 1) : prefix;
      }
    }
    else if (isOC()) {
      // Objective-C matches class or instance method lines starting '+ (' or '- ('. The name is
      // the first word after the first ')', e.g. '- (void)reset {' gives 'reset {' after trimming
      // and then 'reset'.
      if (com.sap.xscript.core.StringFunction.startsWith(line, "+ (") || com.sap.xscript.core.StringFunction.startsWith(line, "- (")) {
        int endParen = com.sap.xscript.core.StringFunction.indexOf(line, ")");
        if (endParen != -1) {
          String suffix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(line, endParen + 1));
          int spacePos = com.sap.xscript.core.StringFunction.indexOf(suffix, " ");
          return spacePos != -1 ? com.sap.xscript.core.StringFunction.substring(suffix, 0, spacePos) : suffix;
        }
      }
    }
    else if (isSwift()) {
      // Swift matches a line indented exactly four spaces that contains ' public ' or ' open ' and
      // ' -> ', with no check on how it ends. The name is the last word before the first '(', e.g.
      // '    public func count() -> Int {' gives 'count'.
      if (com.sap.xscript.core.StringFunction.startsWith(line, "    ") && (line.length() > 4) && (line.charAt(4) != ' ') && (com.sap.xscript.core.StringFunction.includes(line, " public ") || com.sap.xscript.core.StringFunction.includes(line, " open ")) && com.sap.xscript.core.StringFunction.includes(line, " -> ")) {
        int parenPos = com.sap.xscript.core.StringFunction.indexOf(line, "(");
        if (parenPos != -1) {
          String prefix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(line, 0, parenPos));
          int spacePos = com.sap.xscript.core.StringFunction.lastIndexOf(prefix, " ");
          return spacePos != -1 ? com.sap.xscript.core.StringFunction.substring(prefix, spacePos + 1) : prefix;
        }
      }
    }
    // Also reached when no flag is set, or when a candidate line has no '('.
    return null;
  }
  public final PackageDef getPkg() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "pkg", pkg_);
  }
  public final boolean isCPP() {
    return isCPP_;
  }
  public final boolean isCS() {
    return isCS_;
  }
  public final boolean isJS() {
    return isJS_;
  }
  public final boolean isJava() {
    return isJava_;
  }
  public final boolean isOC() {
    return isOC_;
  }
  public final boolean isSwift() {
    return isSwift_;
  }
  /**
   * The language comes from the text after the last dot in the file name. A name with no dot
   * throws UndefinedException before anything is written, whereas failures inside the try block
   * are reported to the compiler.
   */
  public void process(String file) {
    Compiler compiler = getCompiler();
    PackageDef pkg = getPkg();

    int lastDot = com.sap.xscript.core.StringFunction.lastIndexOf(file, ".");
    if (lastDot == -1) throw new com.sap.xscript.core.UndefinedException();
    String fileSuffix = com.sap.xscript.core.StringFunction.substring(file, lastDot + 1);

    setJava(com.sap.xscript.core.StringOperator.equal(fileSuffix, "java"));
    setCPP(com.sap.xscript.core.StringOperator.equal(fileSuffix, "cpp"));
    setCS(com.sap.xscript.core.StringOperator.equal(fileSuffix, "cs"));
    setJS(com.sap.xscript.core.StringOperator.equal(fileSuffix, "js"));
    setOC(com.sap.xscript.core.StringOperator.equal(fileSuffix, "m"));
    setSwift(com.sap.xscript.core.StringOperator.equal(fileSuffix, "swift"));

    // Files in any other language are skipped without output.
    if (!isJava() && !isCPP() && !isCS() && !isJS() && !isOC() && !isSwift()) return;

    String outputFile = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join5(compiler.getHomeDir(), "/docs/", isSwift() ? "" : com.sap.xscript.core.CharBuffer.join2(pkg.getName(), "."), com.sap.xscript.file.FileManager.unqualifiedName(file), ".html"));

    // Removes the first occurrence of the package name with dots turned to underscores plus a
    // trailing underscore. For example, a.b and a_b_Foo.java give a.b.a_b_Foo.java.html, which
    // becomes a.b.Foo.java.html.
    String uname = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.StringFunction.replaceAll(pkg.getName(), ".", "_"), "_");
    if (com.sap.xscript.core.StringFunction.indexOf(outputFile, uname) != -1) {
      outputFile = com.sap.xscript.core.StringFunction.replaceFirst(outputFile, uname, "");
    }

    try {
      if (compiler.VERBOSE()) {
        compiler.reading(file);
      }
      // Input is read before the parent directory is created and the writer opened, so a failed
      // read leaves no output file.
      com.sap.xscript.data.StringList lines = com.sap.xscript.file.TextFileReader.readLines(file);

      if (compiler.VERBOSE()) {
        compiler.writing(outputFile);
      }

      com.sap.xscript.file.FileManager.createParent(outputFile);
      com.sap.xscript.file.TextFileWriter output = com.sap.xscript.file.TextFileWriter.open(outputFile);
      output.writeString("<html><body><pre>");
      int n = lines.length();
      {
        int i = 0;
        for ( ; i < n; i++) {
          String line = lines.get(i);
          String t = com.sap.xscript.core.StringFunction.trim(line);
          // Lines whose trimmed text starts with '// ## ' are left out of the page and are never
          // checked for methods.
          if (com.sap.xscript.core.StringFunction.startsWith(t, "// ## ")) {
            continue;
          }
          // Detection uses the raw line rather than the trimmed one, because getMethod depends on
          // exact indentation.
          String m = getMethod(line);
          String x = com.sap.xscript.core.StringFunction.xmlEscape(line);
          if (m != null) {
            // An empty named anchor precedes each declaration so the page can be linked to per
            // method; C++ and JavaScript get anchors but no markdown.
            output.writeString(com.sap.xscript.core.CharBuffer.join3("<a name=\"", m, "\"></a>"));

            if (isJava() || isOC() || isSwift() || isCS()) {
              saveMarkdown(outputFile, m, lines, i);
            }
          }
          output.writeString(x);
          output.writeChar('\n');
        }
      }
      output.writeString("</pre></body></html>\n");
      output.close();
    }
    catch (RuntimeException ex) {
      // If a write fails, close is not reached; the exception is logged and then reported as a
      // system error at the package location instead of being rethrown.
      com.sap.xscript.core.DebugConsole.error("HtmlExamples.process", ex, true);
      compiler.systemError(com.sap.xscript.core.ErrorFunction.toString(ex), pkg.getLocation());
    }
  }
  /**
   * Copies one method, starting at its declaration at index start, into its own .mdpp file, headed
   * by the doc comment line found just above it.
   */
  public void saveMarkdown(String outputFile, String methodName, com.sap.xscript.data.StringList lines, int start) {
    Compiler compiler = getCompiler();

    com.sap.xscript.core.CharBuffer methodText = new com.sap.xscript.core.CharBuffer();
    int n = lines.length();

    String heading = null;
    String langName = "?LANG?";
    // The doc-comment marker is '///' by default and '**' for Java, compared against trimmed
    // lines.
    String slashPrefix = "///";
    if (isJava()) {
      langName = "java";
      slashPrefix = "**";
    }
    else if (isOC()) {
      langName = "m";
    }
    else if (isSwift()) {
      langName = "swift";
    }
    else if (isCS()) {
      langName = "cs";
    }

    // Scans upward while lines start with the marker or '@', and stops at the first other line.
    // heading is overwritten at each marker line, so the topmost one wins; e.g. '/// Adds two.'
    // above '/// More.' yields 'Adds two.'. Java also drops '<p>'/'</p>', Objective-C '@brief '
    // and C# '<summary>'/'</summary>'.
    for (int i = start - 1 ; i >= 0; i--) {
      String line = com.sap.xscript.core.StringFunction.trim(lines.get(i));
      if (com.sap.xscript.core.StringFunction.startsWith(line, slashPrefix)) {
        if (isJava()) {
          heading = com.sap.xscript.core.StringFunction.removeSuffix(com.sap.xscript.core.StringFunction.removePrefix(com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(line, slashPrefix.length())), "<p>"), "</p>");
        }
        else if (isOC()) {
          heading = com.sap.xscript.core.StringFunction.removePrefix(com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(line, slashPrefix.length())), "@brief ");
        }
        else if (isSwift()) {
          heading = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(line, slashPrefix.length()));
        }
        else if (isCS()) {
          heading = com.sap.xscript.core.StringFunction.removeSuffix(com.sap.xscript.core.StringFunction.removePrefix(com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(line, slashPrefix.length())), "<summary>"), "</summary>");
        }
      }
      else if (!com.sap.xscript.core.StringFunction.startsWith(line, "@")) {
        break;
      }
    }

    {
      // Copies from the declaration down to and including the first line that starts with '}' once
      // de-indented, so the closing brace must sit at member indentation; without such a line,
      // copying runs to the end of the file.
      int i = start;
      for ( ; i < n; i++) {
        String methodLine = lines.get(i);
        // De-indents by four spaces, except that Objective-C lines are left as they are and C#
        // lines lose eight.
        if (!isOC() && !isCS()) {
          methodLine = com.sap.xscript.core.StringFunction.removePrefix(methodLine, "    ");
        }
        else if (isCS()) {
          methodLine = com.sap.xscript.core.StringFunction.removePrefix(methodLine, "        ");
        }
        methodText.append(methodLine);
        methodText.add('\n');
        if (com.sap.xscript.core.StringFunction.startsWith(methodLine, "}")) {
          break;
        }
      }
    }

    // Strips the '.<lang>.html' tail from the page name, e.g. a.b.Foo.java.html and method size
    // give docs/a.b.Foo.size.java.mdpp.
    String filePrefix = com.sap.xscript.core.StringFunction.beforeLast(com.sap.xscript.file.FileManager.unqualifiedName(outputFile), com.sap.xscript.core.CharBuffer.join3(".", langName, ".html"));
    String methodFile = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join8(compiler.getHomeDir(), "/docs/", filePrefix, ".", methodName, ".", langName, ".mdpp"));

    // The heading falls back to 'Example' when no doc line was found, and a trailing colon is
    // removed; Java adds its own colon inside the heading markup.
    String headingText = com.sap.xscript.core.StringFunction.removeSuffix(com.sap.xscript.core.StringDefault.ifNull(heading, "Example"), ":");
    String markdownText = methodText.toString();

    // Java gets an HTML definition list around preformatted text. The others get a level-four
    // heading and a four-backtick fence tagged with the language, with only Objective-C leaving a
    // blank line after the heading.
    if (isJava()) {
      markdownText = com.sap.xscript.core.CharBuffer.join5("\n<dl><dt><span class='strong'>", headingText, ":</span></dt><dd><pre>\n", markdownText, "</pre></dd></dl>\n");
    }
    else if (isOC()) {
      markdownText = com.sap.xscript.core.CharBuffer.join6("\n#### ", headingText, "\n\n", "```` oc\n", markdownText, "````\n");
    }
    else if (isSwift()) {
      markdownText = com.sap.xscript.core.CharBuffer.join6("\n#### ", headingText, "\n", "```` swift\n", markdownText, "````\n");
    }
    else if (isCS()) {
      markdownText = com.sap.xscript.core.CharBuffer.join6("\n#### ", headingText, "\n", "```` cs\n", markdownText, "````\n");
    }

    com.sap.xscript.file.TextFileWriter.writeFile(methodFile, markdownText);
  }
  public final void setCPP(boolean value) {
    isCPP_ = value;
  }
  public final void setCS(boolean value) {
    isCS_ = value;
  }
  public final void setCompiler(Compiler value) {
    compiler_ = value;
  }
  public final void setJS(boolean value) {
    isJS_ = value;
  }
  public final void setJava(boolean value) {
    isJava_ = value;
  }
  public final void setOC(boolean value) {
    isOC_ = value;
  }
  public final void setPkg(PackageDef value) {
    pkg_ = value;
  }
  public final void setSwift(boolean value) {
    isSwift_ = value;
  }
}
