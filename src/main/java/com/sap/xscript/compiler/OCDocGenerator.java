/*
 * Turns doc text into Objective-C style "///" lines on a CodeWriter. The static class, field and
 * method entry points run only when the compiler's generateOCDoc flag is set. Each one builds a
 * per-document instance through create and calls generate. generate rewrites each line by its tag
 * and passes it through resolveLinks, which turns bracketed references into backticked target
 * names.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;

public class OCDocGenerator
{
  /**
   * Must be set before generate or resolveLinks runs, as create does; both read it through
   * getCompiler.
   */
  private Compiler compiler_;
  private String location_ = "";
  
  public void generate(CodeWriter code, String docText, CodeParameterList parameters)
  {
    StringList lines = DocGenerator.docLines(docText);
    if (lines.isEmpty())
      return;
    int n = lines.length();
    String line, t;
    boolean firstDash = true, firstLine = true, hasReturn = false;
    int countLines = 0;
    for (int i = 0; i < n; i++)
    {
      line = lines.get(i);
      if (StringFunction.includes(line, "(SAP-XScript-TOC.html"))
        continue;
      t = StringFunction.trim(line);
      
      // An @if line is swapped for the conditional text that DocGenerator returns for this
      // location, or skipped when that text is null.
      if (StringFunction.startsWith(t, "@if"))
      {
        String d = DocGenerator.getConditionalDoc(getCompiler(), getLocation(), t);
        if (d != null)
        {
          line = d;
          t = StringFunction.trim(d);
        }
        else
        {
          continue;
        }
      }
      
      // Setting n to i makes this the last line processed, so everything after @hidden is left out
      // and the item is marked @internal.
      if (StringFunction.includes(t, "@hidden"))
      {
        line = "@internal";
        n = i;
      }
      
      if (StringFunction.startsWith(t, "@throw "))
      {
        String s2 = StringFunction.trim(StringFunction.slice(t, 7));
        line = CharBuffer.join2("@throw ", s2);
        // Consecutive @throw lines merge into one, and each trailing period is dropped before
        // joining: "@throw A." followed by "@throw B." gives "@throw A, B.".
        while (i + 1 < n && StringFunction.startsWith(StringFunction.trim(lines.get(i + 1)), "@throw "))
        {
          s2 = StringFunction.trim(StringFunction.slice(lines.get(i + 1), 7));
          if (StringFunction.endsWith(line, "."))
            line = StringFunction.slice(line, 0, -1);
          line = CharBuffer.join3(line, ", ", s2);
          i++;
        }
        firstDash = secondParagraph(code, firstDash, firstLine);
      }
      else if (StringFunction.startsWith(t, "@return "))
      {
        String s3 = StringFunction.trim(StringFunction.slice(t, 8));
        firstDash = secondParagraph(code, firstDash, firstLine);
        line = CharBuffer.join2("@return ", s3);
        hasReturn = true;
      }
      else if (StringFunction.startsWith(t, "@param "))
      {
        // The first space-separated token is the parameter name, and the remaining tokens,
        // rejoined with single spaces, form the description.
        StringList tokens = StringList.split(StringFunction.slice(t, 7), " ").dropEmpty();
        String name = tokens.length() < 1 ? "" : tokens.get(0);
        String desc = tokens.length() < 1 ? "" : tokens.slice(1).join(" ");
        boolean found = false;
        int num = parameters.length();
        for (int j = 0; j < num; j++)
        {
          CodeParameter p = parameters.get(j);
          if (StringOperator.equal(p.getName(), name))
          {
            // A prefix other than "rest_" is prepended to the name, and a parameter with value
            // tokens is marked optional unless its text already starts with "Optional".
            if (p.getPrefix() != null && NullableString.hasValue(p.getPrefix(), "rest_") == false)
              name = CharBuffer.join2(p.getPrefix(), name);
            if (p.getValueTokens() != null && StringFunction.startsWith(desc, "Optional") == false)
              desc = CharBuffer.join2("(optional) ", desc);
            found = true;
            break;
          }
        }
        // @param lines that name no listed parameter are dropped, with no separator written.
        if (!found)
          continue;
        firstDash = secondParagraph(code, firstDash, firstLine);
        line = CharBuffer.join4("@param ", name, " ", desc);
      }
      else if (StringOperator.equal(t, "@see") || StringFunction.startsWith(t, "@see "))
      {
        String t1 = StringFunction.trim(StringFunction.slice(t, 4));
        firstDash = secondParagraph(code, firstDash, firstLine);
        line = CharBuffer.join2("@see ", t1);
      }
      else if (StringFunction.startsWith(t, "@example "))
      {
        String name2 = StringFunction.trim(StringFunction.slice(t, 9));
        firstDash = secondParagraph(code, firstDash, firstLine);
        // An @example name becomes an include marker for that name plus ".m.mdpp".
        line = CharBuffer.join3("!EXAMPLE ", name2, ".m.mdpp");
      }

      line = resolveLinks(line, docText);
      if (firstLine && line.length() == 0)
        continue;
      
      // A first line that is a @return or @internal line is written unchanged, not as a brief, and
      // a leading @throw in a brief is reworded to "Throw".
      if (firstLine && hasReturn == false && StringFunction.includes(line, "@internal") == false)
      {
        line = StringFunction.replaceFirst(line, "@throw", "Throw");
        code.writeln(CharBuffer.join2("/// @brief ", line));
        code.writeln("///");
      }
      else
      {
        code.writeln(CharBuffer.join2("/// ", line));
      }
      firstLine = false;
      countLines++;
    }
    
    // A single written line gets a trailing blank "///", so @hidden docs produce "/// @internal"
    // followed by "///".
    if (countLines == 1)
      code.writeln("///");
  }
  
  public static void generateClassDoc(ClassWriter cw, CodeWriter header)
  {
    if (cw.getCompiler().getGenerateOCDoc())
    {
      String docText = cw.getDocText();
      create(cw.getName(), cw.getCompiler()).generate(header, docText, CodeParameterList.empty);
    }
  }
  
  
  public static void generateFieldDoc(ClassWriter cw, Field field, String targetName)
  {
    Ignore.valueOf_string(targetName);
    if (cw.getCompiler().getGenerateOCDoc())
    {
      String s = field.getDocText();
      // Fields without doc text write nothing, and the output goes straight into the class writer.
      if (s.length() != 0)
        create(CharBuffer.join3(cw.getName(), ".", field.getName()), cw.getCompiler()).generate(cw, s, CodeParameterList.empty);
    }
  }
  
  public static void generateMethodDoc(MethodWriter mw, CodeWriter header, String targetName)
  {
    Ignore.valueOf_string(targetName);
    
    if (mw.getCompiler().getGenerateOCDoc())
    {
      String docText = mw.getDocText();
      // Methods named init or _init, and overloads whose target is not "new", get "@hidden", so
      // generate emits only "/// @internal" and a blank line.
      if (StringOperator.equal(targetName, "init") || StringOperator.equal(targetName, "_init") || mw.isOverloadFor() != null && StringOperator.notEqual(targetName, "new"))
        docText = "@hidden";
        
      // Undocumented methods with these fixed names get stock @return and @param text, while other
      // undocumented methods pass their empty text on.
      if (docText.length() == 0)
      {
        switch (mw.getName())
        {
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
            
          default:
            break;
        }      
      }
      
      // The location is Parent.method, and the method's parameters are passed so that @param lines
      // can be matched and prefixed.
      create(CharBuffer.join3(mw.getParent().getName(), ".", mw.getName()), mw.getCompiler()).generate(header, docText, mw.getParameters());
    }
  }
  
  public final Compiler getCompiler()
  {
    return CheckProperty.isDefined(this, "compiler", compiler_);
  }
  
  public final String getLocation()
  {
    return location_;
  }
  
  /**
   * Rewrites each [ref] or [label][ref] in line. Refs defined in text as "[ref]:" stay markdown
   * references, refs that DocGenerator resolves become backticked target names, and unresolved
   * refs lose their brackets.
   */
  public String resolveLinks(String line, String text)
  {
    Compiler compiler = getCompiler();
    // `null` and `this` become the Objective-C spellings `nil` and `self`.
    line = StringFunction.replaceAll(line, "`null`", "`nil`");
    line = StringFunction.replaceAll(line, "`this`", "`self`");
    String link, label, before, after;
    int n, next, i = 0;
    ResolvedLink l;
    while (true)
    {
      next = StringFunction.indexOf(line, "[", i);
      if (next == -1)
        break;
      if (next > 0 && line.charAt(next - 1) == '@')
      {
        i++;
        continue;
      }
      n = StringFunction.indexOf(line, "]", next + 1);
      if (n == -1)
        break;
      before = StringFunction.slice(line, 0, next);
      link = StringFunction.substring(line, next + 1, n);
      after = StringFunction.slice(line, n + 1);
      // Inline links such as "[x](...)" and "[x]<...>" are already complete, so they are passed
      // over.
      if (StringFunction.startsWith(after, "(") || StringFunction.startsWith(after, "<"))
      {
        i = n + 1;
        continue;
      }
      label = null;
      // In the "[label][ref]" form, the first brackets give the label and the second the target.
      if (StringFunction.startsWith(after, "["))
      {
        after = StringFunction.slice(after, 1);
        label = link;
        link = StringFunction.beforeFirst(after, "]");
        after = StringFunction.afterFirst(after, "]");
      }

      // The prefix and the next segment are stripped, so "xscript.core.StringList" becomes
      // "StringList".
      if (StringFunction.startsWith(link, "xscript."))
      {
        link = StringFunction.afterFirst(StringFunction.slice(link, 9), ".");
      }

      if (StringFunction.includes(text, CharBuffer.join3("[", link, "]:")))
      {
        link = CharBuffer.join3("[", link, "]");
        if (label != null)
          link = CharBuffer.join4("[", label, "]", link);
      }
      else
      {
        l =  DocGenerator.resolveReferenceLink(compiler, link);
        if (l != null)
        {
          ClassDef cls = l.getCls();
          FunctionDef func = l.getFunc();
          PropertyDef prop = l.getProp();
          // A function resolves to `Class`.`method`, a property to `Class`.`getter`, and a bare
          // class to `Class`, each using the compiler's target-language names.
          if (func != null)
            link = CharBuffer.join5("`", cls.qualifiedTarget(), "`.`", compiler.targetMethod(func), "`");
          else if (prop != null)
            link = CharBuffer.join5("`", cls.qualifiedTarget(), "`.`", compiler.targetGetter(prop), "`");
          else
            link = CharBuffer.join3("`", cls.qualifiedTarget(), "`");
        }
      }
      line = CharBuffer.join3(before, link, after);
      // Scanning resumes after the inserted text, so a replacement is never rescanned for
      // brackets.
      i = before.length() + link.length();
    }
    return line;
  }
  
  public boolean secondParagraph(CodeWriter code, boolean firstDash, boolean firstLine)
  {
    // Writes a blank "///" only while firstDash holds, earlier output exists and this is not the
    // first line. Returning false makes every later call write nothing.
    if (firstDash && !code.isEmpty() && !firstLine)
      code.writeln("///");
    return false;
  }
  
  public final void setCompiler(Compiler value)
  {
    compiler_ = value;
  }
  
  public final void setLocation(String value)
  {
    location_ = value;
  }
  
  private static OCDocGenerator create(String location, Compiler compiler)
  {
    OCDocGenerator x = new OCDocGenerator();
    x.setLocation(location);
    x.setCompiler(compiler);
    return x;
  }
  
}
