/*
 * Builds a ComplexValueList from another list's untyped items, keeping nulls and ComplexValue
 * items in their order, then calls shareWith with a flag.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

abstract class Share_withNullable_ComplexValueList
{
   /* ComplexValueList withNullable(ComplexValueList value) */
   public static ComplexValueList
   call(ListBase other)
   {
      boolean fallthrough = false;
      UntypedList source = other.getUntypedList();
      int length = source.length();
      ComplexValueList result = new ComplexValueList(length);
      for (int i = 0; i < length; i++)
      {
         Object value = source.get(i);
         if (value == null)
            result.addNullable(null);
         else
         if (value instanceof ComplexValue)
         {
            ComplexValue item = (ComplexValue) value;
            result.add(item);
         }
         else
            fallthrough = true;
      }
      // fallthrough is true if any item was neither null nor a ComplexValue; for example, [a,
      // null, 5] gives a two-item list and true.
      result.shareWith(other, fallthrough);
      return result;
   }

}
