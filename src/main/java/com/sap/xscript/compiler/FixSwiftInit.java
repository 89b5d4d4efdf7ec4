/*
 * Command-line tool that edits one generated Swift file in place. It reads all lines and finds
 * each line containing " public init()". When another " public init(" declaration sits at the same
 * indentation in the same block, it replaces that parameterless line with a comment of equal
 * indentation, then writes every line back. The block is found by scanning up and down from the
 * line until a less-indented line appears.
 */
package com.sap.xscript.compiler;

public class FixSwiftInit  
{
  public static void main(java.lang.String[] args)
  {
    FixSwiftInit fix = new FixSwiftInit();
    for (java.lang.String arg : args)
      fix.getArguments().add(arg);
    fix.run();
  }

  public final com.sap.xscript.data.StringList getArguments() { return arguments_; }

  /**
   * Counts leading spaces only, so a line starting with a tab, or an empty line, gives 0.
   */
  public int indentLevel(java.lang.String line)
  {
    int n = line.length();
    int level = 0;
    for (int i = 0; (i < n) && (line.charAt(i) == ' '); i++)
      level++;
    return level;
  }

  public void run()
  {
    // Exactly one argument, the file path, is required.
    com.sap.xscript.core.Assert.isTrue(getArguments().length() == 1,"/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xsc/FixSwiftInit.xs:18:9");
    java.lang.String file = getArguments().first();
    com.sap.xscript.data.StringList lines = com.sap.xscript.file.TextFileReader.readLines(file);
    int count = lines.length();
    int index = -1;
    int line_count = lines.length();
    for (int line_index = 0; line_index < line_count; line_index++)
    {
      java.lang.String line = lines.get(line_index);
      // index always equals line_index and is the point the backward and forward scans start from.
      index++;
      if (com.sap.xscript.core.StringFunction.includes(line," public init()"))
      {
        boolean otherInit = false;
        int lineLevel = indentLevel(line);
        {
          int startIndex = index;
          int endIndex = index;
          // Each scan stops at the first less-indented line, so an empty line ends the block for
          // any indented init. The line at index itself is never compared, so a lone init() does
          // not count as its own match.
          while (startIndex > 0)
          {
            --startIndex;
            java.lang.String otherLine = lines.get(startIndex);
            int otherLevel = indentLevel(otherLine);
            if (otherLevel < lineLevel)
              break;
            if ((otherLevel == lineLevel) && com.sap.xscript.core.StringFunction.includes(otherLine," public init("))
              otherInit = true;
          }
          while (endIndex + 1 < count)
          {
            ++endIndex;
            java.lang.String otherLine = lines.get(endIndex);
            int otherLevel = indentLevel(otherLine);
            if (otherLevel < lineLevel)
              break;
            if ((otherLevel == lineLevel) && com.sap.xscript.core.StringFunction.includes(otherLine," public init("))
              otherInit = true;
          }
        }
        if (otherInit)
        {
          lines.set(index,com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.StringFunction.repeat(" ",lineLevel),"// bogus init() removed to work around Swift compiler bug"));
          // Reports the one-based line number.
          com.sap.xscript.core.SystemConsole.writeLine(com.sap.xscript.core.CharBuffer.join2("Removed bogus init() at line ",com.sap.xscript.core.IntFunction.toString(index + 1)));
        }  
      }
    }
    com.sap.xscript.core.SystemConsole.write(com.sap.xscript.core.CharBuffer.join2("Writing ",file));
    com.sap.xscript.file.TextFileWriter.writeLines(file,lines);
  }

  public final void setArguments(com.sap.xscript.data.StringList value) { arguments_ = value; }

  private com.sap.xscript.data.StringList arguments_ = new com.sap.xscript.data.StringList();
}
