/*
 * Rewrites source files in place to inline documentation examples. run walks a directory tree
 * recursively through .java, .h, .swift and .cs files. In each, it replaces every comment line
 * holding the !EXAMPLE marker with the lines of the named file under the compiler's docs
 * directory, wrapped for width. Java files also lose '@Override ' text and get HTML-escaped
 * example lines. setCompiler must be called before run.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;

public class MarkdownPP
{

  static public final int WRAP_COLUMN = 80;

  public final Compiler getCompiler()
  {
    return CheckProperty.isDefined(this, "compiler", this.compiler_);
  }
  private Compiler compiler_;

  public void run(String dir)
  {
    Compiler compiler = this.getCompiler();
    String docs = FileManager.resolveName(CharBuffer.join2(compiler.getHomeDir(), "/docs/"));
    StringList files = FileManager.listFiles(dir);
    for (int file_index = 0, file_count = files.length(); file_index < file_count; file_index++)
    {
      String file = files.get(file_index);
      if (FileManager.isDirectory(file))
      {
        this.run(file);
      }
      else if (StringFunction.endsWith(file, ".java") || StringFunction.endsWith(file, ".h") || StringFunction.endsWith(file, ".swift") || StringFunction.endsWith(file, ".cs"))
      {
        // C#, Swift and header files use '/// ' doc lines, and Java uses ' ** ' Javadoc lines. The
        // marker searched for is this prefix followed by '!EXAMPLE '.
        String slashPrefix = "/// ";
        boolean isJava = StringFunction.endsWith(file, ".java");
        if (isJava)
        {
          slashPrefix = " ** ";
        }

        String bangExample = CharBuffer.join2(slashPrefix, "!EXAMPLE ");
        StringList lines = StringList.empty;

        try
        {
          lines = TextFileReader.readLines(file);
        }
        catch (RuntimeException e0)
        {
          // An unreadable file is reported and skipped without being rewritten.
          DebugConsole.warn(CharBuffer.join2("MarkdownPP: ", file), e0);
          continue;
        }

        StringList modifiedLines = new StringList();
        for (int line_index = 0, line_count = lines.length(); line_index < line_count; line_index++)
        {
          String line = lines.get(line_index);

          if (isJava)
          {
            // Only the first '@Override ' on each line is removed.
            line = StringFunction.replaceFirst(line, "@Override ", "");
          }

          int exPos = StringFunction.indexOf(line, bangExample);
          if (exPos == -1)
          {
            modifiedLines.add(line);
          }
          else
          {
            // prefix keeps the text before the marker so the inserted lines line up. A trailing
            // '</p>' after the file name is removed, so ' ** !EXAMPLE a.md</p>' reads docs + '/' +
            // 'a.md'.
            String prefix = StringFunction.slice(line, 0, exPos);
            String exFile = StringFunction.removeSuffix(CharBuffer.join3(docs, "/", StringFunction.slice(line, exPos + bangExample.length())), "</p>");

            try
            {
              StringList exLines = TextFileReader.readLines(exFile);
              for (int exLine_index = 0, exLine_count = exLines.length(); exLine_index < exLine_count; exLine_index++)
              {
                String exLine = exLines.get(exLine_index);
                // Java example lines starting with '<' are taken as HTML and copied unwrapped and
                // unescaped. Every other line is wrapped, and for Java the whole resulting line,
                // prefix included, is HTML-escaped.
                if (isJava && StringFunction.startsWith(exLine, "<"))
                {
                  String modifiedLine = CharBuffer.join3(prefix, slashPrefix, exLine);
                  modifiedLines.add(modifiedLine);
                }
                else
                {
                  StringList wrappedLines = MarkdownPP.wrapLines(exLine);
                  for (int wrappedLine_index = 0, wrappedLine_count = wrappedLines.length(); wrappedLine_index < wrappedLine_count; wrappedLine_index++)
                  {
                    String wrappedLine = wrappedLines.get(wrappedLine_index);
                    String modifiedLine = CharBuffer.join3(prefix, slashPrefix, wrappedLine);
                    if (isJava)
                    {
                      modifiedLine = StringFunction.htmlEscape(modifiedLine);
                    }
                    modifiedLines.add(modifiedLine);
                  }
                }
              }
            }
            catch (RuntimeException e1)
            {
              // On a failed example read, the marker line itself is dropped because nothing was
              // added for it, and the file is still written.
              DebugConsole.warn(CharBuffer.join2("MarkdownPP: ", file), e1);
            }
          }
        }
        TextFileWriter.writeFile(file, modifiedLines.joinLines());
      }
    }
  }

  final public void setCompiler(Compiler value)
  {
    this.compiler_ = value;
  }

  /**
   * Splits one line outside quoted strings and at paren depth wrapAtLevel. When wrapAtComma is
   * false it splits just before a '.' that follows ')'; when true it splits after ', '. Lines of
   * 80 characters or fewer, and lines starting with '//' after indentation, come back unchanged.
   * The scan keeps the latest candidate; at the first ordinary character at index 80 or later,
   * text before that candidate becomes a line and scanning restarts on the rest.
   */
  static public StringList wrap(String line, boolean wrapAtComma, int wrapAtLevel)
  {
    String remaining = line;
    StringList wrapped = new StringList();
    int n = remaining.length();
    if (n <= 80)
    {
      wrapped.add(remaining);
      return wrapped;
    }
    int indent = 0;
    while (indent < n && remaining.charAt(indent) == ' ')
    {
      ++indent;
    }

    if (StringFunction.startsWith(remaining, "//", indent))
    {
      wrapped.add(remaining);
      return wrapped;
    }

    String spaces = StringFunction.slice(remaining, 0, indent);
    int wrapAtCandidatePos = -1;
    int candidateParenLevel = 0;
    int parenLevel = 0;

    boolean inString = false;
    char endQuote = '?';

    boolean firstLine = true;

    for (int i = 0; i < n; i++)
    {
      char c = remaining.charAt(i);

      if ((c == '\\') && inString)
      {
        ++i;
      }
      else if ((c == '\'') || (c == '"'))
      {
        if (inString)
        {
          if (c == endQuote)
          {
            inString = false;
          }
        }
        else
        {
          inString = true;
          endQuote = c;
        }
      }
      else if (!inString)
      {
        if (!wrapAtComma && c == '.' && i > 0 && remaining.charAt(i - 1) == ')' && parenLevel == wrapAtLevel)
        {
          wrapAtCandidatePos = i;
          candidateParenLevel = parenLevel;
        }
        else if (wrapAtComma && c == ',' && i + 1 < n && remaining.charAt(i + 1) == ' ' && parenLevel == wrapAtLevel)
        {
          wrapAtCandidatePos = i + 1;
          candidateParenLevel = parenLevel;
        }
        else if (c == '(')
        {
          ++parenLevel;
        }
        else if (c == ')')
        {
          --parenLevel;
        }
        else if (i >= 80 && wrapAtCandidatePos != -1)
        {
          // For a '.' candidate the dot starts the next line, while for a comma the comma stays on
          // this line. The first piece keeps the original indent, and later pieces add 4*(level+1)
          // spaces, e.g. 4 at level 0 and 8 at level 1.
          String prefix = StringFunction.trim(StringFunction.slice(remaining, 0, wrapAtCandidatePos));
          String suffix = CharBuffer.join2(spaces, StringFunction.trim(StringFunction.slice(remaining, wrapAtCandidatePos)));

          String spacesWithExtra = firstLine ? spaces : CharBuffer.join2(spaces, StringFunction.repeat(" ", 4 * (candidateParenLevel + 1)));
          wrapped.add(CharBuffer.join2(spacesWithExtra, prefix));

          remaining = suffix;
          n = remaining.length();
          // Setting i = -1 restarts the scan at index 0 of the remainder. parenLevel resumes at
          // the candidate's depth because the parens before it are no longer scanned.
          i = -1;
          firstLine = false;
          wrapAtCandidatePos = -1;
          parenLevel = candidateParenLevel;
        }
      }
    }

    // The leftover tail is added trimmed, with 4 extra spaces if any split happened; an all-blank
    // tail is dropped.
    String trimmed = StringFunction.trim(remaining);
    if (trimmed.length() != 0)
    {
      String spacesWithExtra = firstLine ? spaces : CharBuffer.join2(spaces, "    ");
      wrapped.add(CharBuffer.join2(spacesWithExtra, trimmed));
    }
    return wrapped;
  }

  /**
   * Runs ten rounds: first splitting at ')' + '.' chains for paren levels 0 to 4, then at commas
   * for the same levels. Each round rewraps every line from the previous one, so pieces that are
   * still too long get split deeper.
   */
  static public StringList wrapLines(String line)
  {
    StringList lines = new StringList();
    lines.addThis(line);

    for (int pass = 1; pass <= 2; pass++)
    {
      boolean wrapAtComma = (pass == 2);
      for (int level = 0; level < 5; level++)
      {
        StringList newLines = new StringList(lines.length());
        for (int line_index = 0, line_count = lines.length(); line_index < line_count; line_index++)
        {
          String line1 = lines.get(line_index);
          newLines.addAll(MarkdownPP.wrap(line1, wrapAtComma, level));
        }
        lines = newLines;
      }
    }

    return lines;
  }

}
