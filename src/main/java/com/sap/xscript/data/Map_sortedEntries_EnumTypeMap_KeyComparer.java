/*
 * Orders EnumTypeMap entries by key. compare wraps each entry's key as a StringValue and hands
 * both keys to an inner comparer, which setComparer must supply before any sort starts.
 */
package com.sap.xscript.data;

/**
 * Local comparer for [EnumTypeMap.Entry].sortWith, sorted by ascending key
 */
@SuppressWarnings("all")
class Map_sortedEntries_EnumTypeMap_KeyComparer extends com.sap.xscript.core.Comparer
{
   Map_sortedEntries_EnumTypeMap_KeyComparer() {
      super();
      // The field stays null until setComparer supplies the inner comparer.
      comparer_ = null;
   }

   @Override 
   public int compare(Object left, Object right) {
      EnumTypeMap.Entry leftItem = Any_as_data_EnumTypeMap_Entry.cast(left);
      EnumTypeMap.Entry rightItem = Any_as_data_EnumTypeMap_Entry.cast(right);
      return getComparer().compare(StringValue.of(leftItem.getKey()), StringValue.of(rightItem.getKey()));
   }

   public com.sap.xscript.core.Comparer
   getComparer()
   {
      // Returns the field through CheckProperty.isDefined under the name comparer.
      return com.sap.xscript.core.CheckProperty.isDefined(this, "comparer", comparer_);
   }

   public void
   setComparer(com.sap.xscript.core.Comparer value)
   {
      comparer_ = value;
   }

   private com.sap.xscript.core.Comparer comparer_;
}
