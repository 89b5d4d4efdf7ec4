/*
 * Produces code-completion data for an editor from compiler type information. show takes the type
 * of the expression at a token and finds the class whose members apply: a helper class from
 * functionClass for basic or object types, or the definition of a class type. It prints that
 * class's visible members and its documentation path, rewrites the per-expression snippet file
 * through updateCodeSnippets, then ends the process. updatePackageSnippets separately merges
 * snippet lines for the static members of a package's classes into a per-package file. Both
 * snippet writers do nothing unless SAP_XS_PROJECT is set, and both key snippets by prefix, with
 * descriptions kept in a parallel map.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CurrentProcess;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;

public class CodeCompletion 
{
  public static String abbreviateType(String type)
  {
    // Keeps the text after the last dot, so "a.b.C" gives "C", and a name with no dot comes back
    // unchanged.
    int p = StringFunction.lastIndexOfChar(type, '.');
    if (p != -1)
    {
      return StringFunction.slice(type, p+1);
    }
    else
    {
      return type;
    }
  }

  public static StringSet getAvailableFunctions(ClassDef cls, boolean staticHelper)
  {
    // Private and internal functions are left out. staticHelper selects static functions when true
    // and instance functions when false, and because the result is a set, overloads that share a
    // name appear once.
    StringSet result = new StringSet();
    FunctionDefList f_list = cls.getAllFunctions();
    int f_count = f_list.length();
    for (int f_index = 0; f_index < f_count; (f_index)++)
    {
      FunctionDef f = f_list.get(f_index);
      if (!f.getAttributes().isPrivate() && !f.getAttributes().isInternal() && f.getAttributes().isStatic()==staticHelper)
      {
        result.add(f.getName());
      }
    }
    return result;
  }

  public static StringSet getAvailableProperties(ClassDef cls, boolean staticHelper)
  {
    StringSet result = new StringSet();
    PropertyDefList p_list = cls.getAllProperties();
    int p_count = p_list.length();
    for (int p_index = 0; p_index < p_count; (p_index)++)
    {
      PropertyDef p = p_list.get(p_index);
      if (!p.getAttributes().isPrivate() && !p.getAttributes().isInternal() && p.getAttributes().isStatic()==staticHelper)
      {
        result.add(p.getName());
      }
    }
    return result;
  }

  public static String returningType(FunctionDef fun, boolean verbose)
  {
    // The verbose form reads " returning C" and the short form " : C", with the type name reduced
    // by abbreviateType.
    return CharBuffer.join2(verbose ? " returning " : " : ", abbreviateType(fun.getTypeName()));
  }

  public static void show(Compiler compiler, Token token, Type type)
  {
    // Nullability is dropped, so a nullable type lists the same members as its non-null form.
    Type notNullType = type.notNullable();

    ClassDef cls = null;
    boolean staticHelper = false;
    if (notNullType.isBasicOrObject())
    {
      // For basic and object types the members come from a helper class, and staticHelper switches
      // the listings to that class's static members.
      cls = compiler.functionClass(notNullType);
      staticHelper = true;
    }
    else if (notNullType instanceof ClassType)
    {
      ClassType notNullTypeL = (ClassType)notNullType;
      cls = notNullTypeL.getDefinition();
    }
    else
    {
      // ignore other types
    }
    if (cls != null)
    {
      SystemConsole.writeLine(CharBuffer.join2("\nExpression type: ", notNullType.getName()));
      StringList propertyList = getAvailableProperties(cls, staticHelper).sortedValues();
      if (!propertyList.isEmpty())
      {
        SystemConsole.writeLine(CharBuffer.join2("\nAvailable properties: ", propertyList.join(", ")));
      }
      StringList functionList = getAvailableFunctions(cls, staticHelper).sortedValues();
      if (!functionList.isEmpty())
      {
        SystemConsole.writeLine(CharBuffer.join2("\nAvailable functions: ", functionList.join(", ")));
      }
      updateCodeSnippets(compiler, notNullType, cls, staticHelper);
      // XSCRIPT_HOME defaults to the current directory, which gives for example
      // ./docs/pkg.Name.html for class Name in package pkg.
      String xsHome = SystemEnvironment.getString("XSCRIPT_HOME", ".");
      String htmlFile = FileManager.resolveName(CharBuffer.join6(xsHome, "/docs/", cls.getPackageName(), ".", cls.getName(), ".html"));
      SystemConsole.writeLine(CharBuffer.join2("\nHTML documentation: ", htmlFile));
      SystemConsole.writeLine(CharBuffer.join2("\nCode completion: ", ObjectFunction.toString(token.getLocation())));
      SystemConsole.writeLine("\n===============> Press Esc, then Ctrl-Space for code completion snippets.");
    }
    else
    {
      // clean up code snippets, if any
      updateCodeSnippets(compiler, Type.VOID, new ClassDef(), false);
    }
    // The process ends here with status 0 on both branches, so show never returns to its caller.
    CurrentProcess.exit(0);
  }

  public static void updateCodeSnippets(Compiler compiler, Type type, ClassDef cls, boolean staticHelper)
  {
    // An unset or empty SAP_XS_PROJECT makes the method do nothing, including the delete requested
    // with Type.VOID.
    String xsProject = SystemEnvironment.getString("SAP_XS_PROJECT", "");
    if (xsProject.length() == 0)
    {
      return;
    }
    String snippetsFile = FileManager.resolveName(CharBuffer.join2(xsProject, "/.vscode/completion.code-snippets"));
    // Type.VOID is what show passes when no class was found, and in that case the snippet file is
    // deleted rather than rewritten.
    if (type == Type.VOID)
    {
      // clean up existing code snippets
      FileManager.deleteFile(snippetsFile);
    }
    else
    {
      StringMap snippets = new StringMap();
      StringMap descriptions = new StringMap();
      PropertyDefList p_list = cls.getAllProperties();
      int p_count = p_list.length();
      for (int p_index = 0; p_index < p_count; (p_index)++)
      {
        PropertyDef p = p_list.get(p_index);
        // The property loop keeps only instance properties whatever staticHelper says, while the
        // function loop below follows staticHelper.
        if (!p.getAttributes().isPrivate() && !p.getAttributes().isInternal() && !p.getAttributes().isStatic())
        {
          // Each prefix is the compiler's completion expression followed by the member name.
          // StringMap.set overwrites, so among overloaded functions only the last one with a name
          // remains.
          String qualified = CharBuffer.join2(compiler.getCodeCompletionExpression(), p.getName());
          snippets.set(qualified, qualified);
          descriptions.set(qualified, CharBuffer.join4("property ", p.getName(), " : ", p.getTypeName()));
        }
      }
      FunctionDefList f_list = cls.getAllFunctions();
      int f_count = f_list.length();
      for (int f_index = 0; f_index < f_count; (f_index)++)
      {
        FunctionDef f = f_list.get(f_index);
        if (!f.getAttributes().isPrivate() && !f.getAttributes().isInternal() && f.getAttributes().isStatic()==staticHelper)
        {
          String functionQualified = CharBuffer.join2(compiler.getCodeCompletionExpression(), f.getName());
          StringList paramList = new StringList();
          int i = 1;
          boolean skipFirst = true;
          CodeParameterList codeParams = f.getParameters();
          int codeParamCount = codeParams.length();
          for (int codeParamIndex = 0; codeParamIndex < codeParamCount; (codeParamIndex)++)
          {
            CodeParameter codeParam = codeParams.get(codeParamIndex);
            // For a static helper the first parameter is left out of the placeholders, and
            // numbering starts at 1 with the parameter after it.
            if (staticHelper && skipFirst)
            {
              skipFirst = false;
            }
            else
            {
              String abbrevType = abbreviateType(codeParam.getTypeName());
              String placeholder = CharBuffer.join7(CharBuffer.join2("${", IntFunction.toString(i)), ":", codeParam.getName(), " /* ", codeParam.getValueTokens()!=null ? "optional " : "", abbrevType, " */}");
              paramList.add(placeholder);
              i = i+1;
            }
          }
          String returning = returningType(f, false);
          // The trailing $0 marks where the cursor ends after the numbered placeholders are
          // filled.
          String signature = CharBuffer.join5(compiler.getCodeCompletionExpression(), f.getName(), "(", paramList.join(", "), ")$0");
          snippets.set(functionQualified, signature);
          descriptions.set(functionQualified, CharBuffer.join4("function ", f.getName(), " ", returning));
        }
      }

      FileManager.createParent(snippetsFile);
      TextFileWriter writer = TextFileWriter.open(snippetsFile);
      writer.writeLine("{");
      StringMap.EntryList entry_list = snippets.entries();
      int entry_count = entry_list.length();
      for (int entry_index = 0; entry_index < entry_count; (entry_index)++)
      {
        StringMap.Entry entry = entry_list.get(entry_index);
        String name = entry.getKey();
        String body = entry.getValue();
        // getRequired finds every name, because each key set in snippets was set in descriptions
        // in the same step.
        String description = descriptions.getRequired(name);
        // Each entry is written as one JSON-style line keyed by its description, with the prefix
        // and body inserted as they are, and every line ends with a comma.
        writer.writeLine(CharBuffer.join7("\"", description, "\": {\"scope\": \"javascript\", \"prefix\": \"", name, "\", \"body\": \"", body, "\"},"));
      }
      writer.writeLine("}");
      writer.close();
    }
  }

  public static void updatePackageSnippets(PackageDef pkg)
  {
    String xsProject = SystemEnvironment.getString("SAP_XS_PROJECT", "");
    if (xsProject.length() == 0)
    {
      return;
    }
    // There is one snippet file per package, named after the package, in the project's .vscode
    // directory.
    String snippetsFile = FileManager.resolveName(CharBuffer.join4(xsProject, "/.vscode/", pkg.getName(), ".code-snippets"));

    // retrieve existing snippets
    StringSet snippetLines = new StringSet();
    if (FileManager.fileExists(snippetsFile))
    {
      // The first and last lines from an earlier run are the enclosing braces, so dropping them
      // leaves only entry lines, which go into the set alongside the new ones.
      StringList oldSnippets = TextFileReader.readLines(snippetsFile);
      oldSnippets.removeFirst();
      oldSnippets.removeLast();
      int snippetLine_count = oldSnippets.length();
      for (int snippetLine_index = 0; snippetLine_index < snippetLine_count; (snippetLine_index)++)
      {
        String snippetLine = oldSnippets.get(snippetLine_index);
        snippetLines.add(snippetLine);
      }
    }

    StringMap snippets = new StringMap();
    StringMap descriptions = new StringMap();
    ClassDefList cls_list = pkg.getClassList();
    int cls_count = cls_list.length();
    for (int cls_index = 0; cls_index < cls_count; (cls_index)++)
    {
      ClassDef cls = cls_list.get(cls_index);
      if (StringFunction.indexOfChar(cls.getName(), '$') != -1)
      {
        // exclude inner definitions
        continue;
      }
      snippets.set(cls.getName(), cls.getName());
      descriptions.set(cls.getName(), CharBuffer.join5(cls.getName(), " :: ", cls.kindKeyword(), " in package ", pkg.getName()));
      // Every class also gets a Name.null snippet whose description is the same text.
      String nullValue = CharBuffer.join2(cls.getName(), ".null");
      snippets.set(nullValue, nullValue);
      descriptions.set(nullValue, nullValue);

      ConstantDefList c_list = cls.getConstantList();
      int c_count = c_list.length();
      for (int c_index = 0; c_index < c_count; (c_index)++)
      {
        ConstantDef c = c_list.get(c_index);
        // Constants are listed when neither private nor internal, without any static check.
        if (c.getAttributes().isPrivate() || c.getAttributes().isInternal())
        {
          continue;
        }
        String qualified = CharBuffer.join3(cls.getName(), ".", c.getName());
        snippets.set(qualified, qualified);
        descriptions.set(qualified, CharBuffer.join2(CharBuffer.join5(c.getName(), " :: constant of type ", c.getTypeName(), " (in ", cls.kindKeyword()), CharBuffer.join5(" ", pkg.getName(), ".", cls.getName(), ")")));
      }

      PropertyDefList p_list = cls.getPropertyList();
      int p_count = p_list.length();
      for (int p_index = 0; p_index < p_count; (p_index)++)
      {
        PropertyDef p = p_list.get(p_index);
        if (p.getAttributes().isPrivate() || p.getAttributes().isInternal() || !p.getAttributes().isStatic())
        {
          continue;
        }
        String propertyQualified = CharBuffer.join3(cls.getName(), ".", p.getName());
        snippets.set(propertyQualified, propertyQualified);
        if (p.getAttributes().isStatic())
        {
          snippets.set(propertyQualified, propertyQualified);
          descriptions.set(propertyQualified, CharBuffer.join2(CharBuffer.join5(p.getName(), " :: static property of type ", abbreviateType(p.getTypeName()), " (in ", cls.kindKeyword()), CharBuffer.join5(" ", pkg.getName(), ".", cls.getName(), ")")));
        }
        else
        {
          snippets.set(propertyQualified, CharBuffer.join2(".", p.getName()));
          descriptions.set(propertyQualified, CharBuffer.join2(CharBuffer.join5(p.getName(), " :: property of type ", abbreviateType(p.getTypeName()), " (in ", cls.kindKeyword()), CharBuffer.join5(" ", pkg.getName(), ".", cls.getName(), ")")));
        }
      }

      FunctionDefList f_list = cls.getFunctionList();
      int f_count = f_list.length();
      for (int f_index = 0; f_index < f_count; (f_index)++)
      {
        FunctionDef f = f_list.get(f_index);
        if (f.getAttributes().isPrivate() || f.getAttributes().isInternal() || !f.getAttributes().isStatic())
        {
          continue;
        }
        // Static functions of DebugConsole in package xscript.core are offered under the prefix
        // "console." instead of "DebugConsole.".
        String functionQualified = StringOperator.equal(cls.getName(), "DebugConsole") && StringOperator.equal(pkg.getName(), "xscript.core") ? CharBuffer.join2("console.", f.getName()) : CharBuffer.join3(cls.getName(), ".", f.getName());
        StringList paramList = new StringList();
        int i = 1;
        CodeParameterList codeParams = f.getParameters();
        int codeParamCount = codeParams.length();
        for (int codeParamIndex = 0; codeParamIndex < codeParamCount; (codeParamIndex)++)
        {
          CodeParameter codeParam = codeParams.get(codeParamIndex);
          String abbrevType = abbreviateType(codeParam.getTypeName());
          // Unlike updateCodeSnippets, this loop gives every parameter a placeholder, starting at
          // 1.
          String placeholder = CharBuffer.join7(CharBuffer.join2("${", IntFunction.toString(i)), ":", codeParam.getName(), " /* ", codeParam.getValueTokens()!=null ? "optional " : "", abbrevType, " */}");
          paramList.add(placeholder);
          i = i+1;
        }
        // The verbose form is used here, so descriptions read " returning Type".
        String returning = returningType(f, true);
        if (f.getAttributes().isStatic())
        {
          String signature = CharBuffer.join4(functionQualified, "(", paramList.join(", "), ")$0");
          snippets.set(functionQualified, signature);
          descriptions.set(functionQualified, CharBuffer.join2(CharBuffer.join5(f.getName(), " :: static function ", returning, " (in ", cls.kindKeyword()), CharBuffer.join5(" ", pkg.getName(), ".", cls.getName(), ")")));
        }
        else
        {
          String instanceSignature = CharBuffer.join5(".", f.getName(), "(", paramList.join(", "), ")$0");
          snippets.set(functionQualified, instanceSignature);
          descriptions.set(functionQualified, CharBuffer.join2(CharBuffer.join5(f.getName(), " :: function ", returning, " (in ", cls.kindKeyword()), CharBuffer.join5(" ", pkg.getName(), ".", cls.getName(), ")")));
        }
      }
    }

    StringMap.EntryList entry_list = snippets.entries();
    int entry_count = entry_list.length();
    for (int entry_index = 0; entry_index < entry_count; (entry_index)++)
    {
      StringMap.Entry entry = entry_list.get(entry_index);
      String name = entry.getKey();
      String body = entry.getValue();
      String description = descriptions.getRequired(name);
      // New lines join the set of old ones, so a line identical to one from an earlier run is kept
      // once, and lines from earlier runs stay in the file.
      snippetLines.add(CharBuffer.join7("\"", description, "\": {\"scope\": \"javascript\", \"prefix\": \"", name, "\", \"body\": \"", body, "\"},"));
    }

    FileManager.createParent(snippetsFile);
    TextFileWriter writer = TextFileWriter.open(snippetsFile);
    writer.writeLine("{");
    // Sorting whole lines orders the file by description text, since each line begins with the
    // quoted description.
    StringList sortedLines = snippetLines.sortedValues();
    int sortedLineCount = sortedLines.length();
    for (int sortedLineIndex = 0; sortedLineIndex < sortedLineCount; (sortedLineIndex)++)
    {
      String sortedLine = sortedLines.get(sortedLineIndex);
      writer.writeLine(sortedLine);
    }

    writer.writeLine("}");
    writer.close();
  }
}
