/*
 * Renames identifiers inside a piece of text by swapping a leading prefix, using from/to pairs
 * read from compiler arguments. setup takes a target name from the compiler's language code, adds
 * each "-rename:<target>:from=to" argument to the RenamePrefixList and sorts that list. process
 * then cuts the text into identifier runs and passes each run to renamePrefix, which applies the
 * first pair in list order whose from text begins the run. All other characters are copied as they
 * are. With an empty list, process returns its input unchanged, so setup or setRenamePrefixList
 * has to run first.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;

public class RenamingTool
{

//------------------------------------------------------------------------------

   public final RenamePrefixList getRenamePrefixList()
   {
      return renamePrefixList_;
   }

//------------------------------------------------------------------------------

   public RenamingTool()
   {
      renamePrefixList_ = new RenamePrefixList();
   }

//------------------------------------------------------------------------------

   public boolean isIdentifierPart(char ch)
   {
      // A '.' continues a run, so a dotted name such as a.b.c forms one run and a prefix may reach
      // across the dot; digits continue a run but cannot start one.
      return ch == '.' || (ch >= '0' && ch <= '9') || isIdentifierStart(ch);
   }

//------------------------------------------------------------------------------

   public boolean isIdentifierStart(char ch)
   {
      // Any character above code 159 starts an identifier, as do ASCII letters and the underscore,
      // so non-ASCII letters take part in renaming.
      return ch == '_' || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch > (char)159;
   }

//------------------------------------------------------------------------------

   public boolean matchPrefix(String str, int index, String pre)
   {
      // slen counts the characters left from index; if fewer than pre has, there is no match. An
      // empty pre always matches. Example: str "xFooBar", index 1 and pre "Foo" give slen 6 and
      // plen 3, all three characters are equal, so the result is true.
      int slen = str.length() - index;
      int plen = pre.length();
      if (slen < plen) return false;
      for (int i = 0; i < plen; ++i)
      {
         if (str.charAt(index + i) != pre.charAt(i)) return false;
      }
      return true;
   }

//------------------------------------------------------------------------------

   public String process(String str)
   {
      if (getRenamePrefixList().length() == 0) return str;

      // -1 means no identifier is open; otherwise it holds the index where the current run began.
      int startID = -1;

      int n = str.length();
      CharBuffer result = new CharBuffer(n);

      for (int i = 0; i < n; ++i)
      {
         char c = str.charAt(i);
         if (startID == -1)
         {
            if (isIdentifierStart(c))
               startID = i;
            else
               result.add(c);
         }
         else if (!isIdentifierPart(c))
         {
            // The run [startID, i) ended at the non-identifier c. The run is written renamed or as
            // it is, and c follows it. Example with the pair Foo to Bar: "x=Foo.y+1" comes out as
            // "x=Bar.y+1".
            String renamed = renamePrefix(str, startID, i);
            if (renamed != null)
               result.append(renamed);
            else
               result.append(StringFunction.slice(str, startID, i));
            startID = -1;
            result.add(c);
         }
      }
      // A run that reaches the end of the text is not closed inside the loop, so it is flushed
      // here with n as its end.
      if (startID != -1)
      {
         String renamed = renamePrefix(str, startID, n);
         if (renamed != null)
            result.append(renamed);
         else
            result.append(StringFunction.slice(str, startID));
      }

      return result.toString();
   }

//------------------------------------------------------------------------------

   public String renamePrefix(String str, int startID, int endID)
   {
      int n = endID - startID;

      RenamePrefixList rename_list = getRenamePrefixList();
      int rename_count = rename_list.length();
      // Pairs are tried in list order and the first match wins, so the order left by the sort in
      // setup decides between overlapping prefixes.
      for (int rename_index = 0; rename_index < rename_count; ++rename_index)
      {
         RenamePrefix rename = rename_list.get(rename_index);
         String renameFrom = rename.getFrom();
         int fromLength = renameFrom.length();
         // Skipping a from text longer than the run keeps matchPrefix from matching past endID
         // into the characters that follow.
         if (fromLength <= n)
         {
            if (matchPrefix(str, startID, renameFrom))
            {
               // The result is the to text plus the rest of the run. For example, the pair Foo to
               // Bar on the run FooList gives BarList.
               return CharBuffer.join2(rename.getTo(),
                  StringFunction.slice(str, startID + fromLength, endID));
            }
         }
      }
      // null tells process to copy the run unchanged.
      return null;
   }

//------------------------------------------------------------------------------

   public final void setRenamePrefixList(RenamePrefixList value)
   {
      renamePrefixList_ = value;
   }

//------------------------------------------------------------------------------

   public void setup(Compiler comp)
   {
      StringList options = comp.getArguments();

      String targetCode = "";
      // Only language codes 1, 2, 4, 5, 6 and 7 have a target name. Any other code returns here
      // and leaves the list as it was, unsorted.
      switch (comp.getLanguage())
      {
      case 2: targetCode = "cs"; break;
      case 1: targetCode = "cpp"; break;
      case 6: targetCode = "oc"; break;
      case 4: 
         targetCode = "java";
         // Code 4 becomes "android" only when both the "android" and "data.mobile" compile options
         // are set; then only -rename:android: arguments apply, not -rename:java: ones.
         if (comp.getCompileOptions().has("android") && comp.getCompileOptions().has("data.mobile")) {
            targetCode = "android";
         }
         break;
      case 7: targetCode = "swift"; break;
      case 5: targetCode = "js"; break;
      default: return;
      }

      // For target java the prefix is "-rename:java:", and the text after it is read as from=to.
      String optionPrefix = CharBuffer.join3("-rename:", targetCode, ":");

      int option_count = options.length();
      for (int option_index = 0; option_index < option_count; ++option_index)
      {
         String option = options.get(option_index);
         if (StringFunction.startsWith(option, optionPrefix))
         {
            String renaming = StringFunction.slice(option, optionPrefix.length());
            StringList names = StringList.split(renaming, "=", 2);
            // The text is split on "=" with a limit of 2. Any result other than two parts is
            // warned about, and that option is skipped without stopping the loop.
            if (names.length() == 2)
            {
               String from = names.get(0);
               String to = names.get(1);
               RenamePrefix renaming2 = newRenamePrefix(from, to);
               getRenamePrefixList().add(renaming2);
            }
            else
               DebugConsole.warn(CharBuffer.join2("Ignored invalid renaming option: ", option));
         }
      }
      // Sorting happens once all pairs are added; calling setup again appends to the same list and
      // sorts it again.
      RenamePrefixComparer.sort(getRenamePrefixList());
   }

//------------------------------------------------------------------------------

   private static RenamePrefix newRenamePrefix(String from, String to)
   {
      RenamePrefix x = new RenamePrefix();
      x.setFrom(from);
      x.setTo(to);
      return x;
   }

//------------------------------------------------------------------------------

   private RenamePrefixList renamePrefixList_;

//------------------------------------------------------------------------------

}
