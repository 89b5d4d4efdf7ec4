/*
 * A statement node that writes a return line. With a value it writes "return ", the text from
 * swiftTry(), the value's code and ";"; without one it writes "return;".
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;

public class ReturnStatement extends Statement
{

//------------------------------------------------------------------------------

   public final Value getValue()
   {
      return value_;
   }

//------------------------------------------------------------------------------

   public final void setValue(Value value)
   {
      value_ = value;
   }

//------------------------------------------------------------------------------

   @Override
   public void write(CodeWriter code)
   {
      Value value = getValue();
      if (value != null)
      {
         // The no-parens flag is set on the value object itself before toCode and stays set after
         // this write.
         value.setNoParens(true);
         code.writeln(CharBuffer.join4("return ", swiftTry(), value.toCode(), ";"));
      }
      else
         code.writeln("return;");
   }

//------------------------------------------------------------------------------

   private Value value_;

//------------------------------------------------------------------------------

}
