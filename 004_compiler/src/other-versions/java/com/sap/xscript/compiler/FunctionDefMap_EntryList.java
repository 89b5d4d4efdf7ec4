/*
 * Keeps function-definition map entries in an untyped list and casts each item back to the entry
 * type on read. Lookups, inserts and slices all go to the untyped list, so positions and range
 * handling follow its rules. copy, slice and share each build a new typed list instead of changing
 * this one.
 */
package com.sap.xscript.compiler;

class FunctionDefMap_EntryList extends com.sap.xscript.data.ListBase
{
 public FunctionDefMap_EntryList()
 {
  this(4);
 }

 public FunctionDefMap_EntryList(int capacity)
 {
  super(capacity);
 }

 public final void add(FunctionDefMap_Entry item)
 {
  this.getUntypedList().add(item);
 }

 public final void addAll(FunctionDefMap_EntryList list)
 {
  this.getUntypedList().addAll(list.getUntypedList());
 }

 public final FunctionDefMap_EntryList addThis(FunctionDefMap_Entry item)
 {
  this.add(item);
  return this;
 }

 public final FunctionDefMap_EntryList copy()
 {
  // Copying is a slice from index 0 to the end, so the copy holds the same entry objects in the
  // same order.
  return this.slice(0);
 }

 public final FunctionDefMap_Entry first()
 {
  return Any_as_compiler_FunctionDefMap_Entry.cast(this.getUntypedList().first());
 }

 public final FunctionDefMap_Entry get(int index)
 {
  return Any_as_compiler_FunctionDefMap_Entry.cast(this.getUntypedList().get(index));
 }

 public final boolean includes(FunctionDefMap_Entry item)
 {
  // indexOf signals a missing item with -1, so any other result means the item is present.
  return this.indexOf(item) != -1;
 }

 public final int indexOf(FunctionDefMap_Entry item)
 {
  return this.indexOf(item, 0);
 }

 public final int indexOf(FunctionDefMap_Entry item, int start)
 {
  return this.getUntypedList().indexOf(item, start);
 }

 public final void insertAll(int index, FunctionDefMap_EntryList list)
 {
  this.getUntypedList().insertAll(index, list.getUntypedList());
 }

 public final void insertAt(int index, FunctionDefMap_Entry item)
 {
  this.getUntypedList().insertAt(index, item);
 }

 public final FunctionDefMap_Entry last()
 {
  return Any_as_compiler_FunctionDefMap_Entry.cast(this.getUntypedList().last());
 }

 public final int lastIndexOf(FunctionDefMap_Entry item)
 {
  // Integer.MAX_VALUE as the start makes the backward search cover the whole list.
  return this.lastIndexOf(item, Integer.MAX_VALUE);
 }

 public final int lastIndexOf(FunctionDefMap_Entry item, int start)
 {
  return this.getUntypedList().lastIndexOf(item, start);
 }

 public static FunctionDefMap_EntryList of(FunctionDefMap_Entry... items)
 {
  // The result is sized to the argument count, and the items are added in argument order.
  FunctionDefMap_EntryList rest_items = new FunctionDefMap_EntryList(items.length);
  //vector_from_begin
  for (FunctionDefMap_Entry items_item : items)
  {
   //vector_from_code_begin
   rest_items.add(items_item);
   //vector_from_code_end
  }
  //vector_from_end
  return rest_items;
 }

 public final void set(int index, FunctionDefMap_Entry item)
 {
  this.getUntypedList().set(index, item);
 }

 /**
  * Builds a typed list from any ListBase, keeping only the items that are entries. For example,
  * [entry, "x", entry] gives a two-entry list with replace set to true. That flag is then passed
  * to shareWith.
  */
 public static FunctionDefMap_EntryList share(com.sap.xscript.data.ListBase list)
 {
  com.sap.xscript.core.UntypedList items = list.getUntypedList();
  int n = items.length();
  FunctionDefMap_EntryList result = new FunctionDefMap_EntryList(n);
  boolean replace = false;
  for (int i = 0; i < n; i++)
  {
   Object item = items.get(i);
   if (item instanceof FunctionDefMap_Entry)
   {
    FunctionDefMap_Entry entry = (FunctionDefMap_Entry)item;
    result.add(entry);
   }
   else
   {
    // The item is left out of the result, and the flag records that the typed list no longer
    // matches the source item for item.
    replace = true;
   }
  }
  result.shareWith(list, replace);
  return result;
 }

 public final FunctionDefMap_Entry single()
 {
  return Any_as_compiler_FunctionDefMap_Entry.cast(this.getUntypedList().single());
 }

 public final FunctionDefMap_EntryList slice(int start)
 {
  return this.slice(start, Integer.MAX_VALUE);
 }

 public final FunctionDefMap_EntryList slice(int start, int end)
 {
  com.sap.xscript.core.UntypedList list = this.getUntypedList();
  int startIndex = list.startRange(start);
  int endIndex = list.endRange(end);
  // Capacity is the exact number of items the index range covers, so addRange fills the result
  // without spare room.
  FunctionDefMap_EntryList result = new FunctionDefMap_EntryList(endIndex - startIndex);
  result.getUntypedList().addRange(list, startIndex, endIndex);
  return result;
 }

 /**
  * Integer.MIN_VALUE is not a real size; FunctionDefMap's constructor treats this same value as a
  * marker to keep its shared empty map.
  */
 public static final FunctionDefMap_EntryList empty = new FunctionDefMap_EntryList(Integer.MIN_VALUE);

}
