/*
 * Holds what a link resolved to: a class and, through separate setters, a function or a property.
 * getCls reads its field through CheckProperty.isDefined, while getFunc and getProp return their
 * fields directly, which stay null until set.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

public class ResolvedLink
{

//------------------------------------------------------------------------------

   public final ClassDef getCls()
   {
      // The property name "cls" is passed along with the field, unlike the other two getters,
      // which return their fields as they are.
      return CheckProperty.isDefined(this, "cls", cls_);
   }

//------------------------------------------------------------------------------

   public final FunctionDef getFunc()
   {
      return func_;
   }

//------------------------------------------------------------------------------

   public final PropertyDef getProp()
   {
      return prop_;
   }

//------------------------------------------------------------------------------

   public final void setCls(ClassDef cls)
   {
      cls_ = cls;
   }

//------------------------------------------------------------------------------

   public final void setFunc(FunctionDef func)
   {
      func_ = func;
   }

//------------------------------------------------------------------------------

   public final void setProp(PropertyDef prop)
   {
      prop_ = prop;
   }

//------------------------------------------------------------------------------

   private ClassDef cls_;

   private FunctionDef func_;

   private PropertyDef prop_;

//------------------------------------------------------------------------------

}
