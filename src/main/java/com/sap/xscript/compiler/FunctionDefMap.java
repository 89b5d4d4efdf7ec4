/*
 * Maps string keys to function definitions held in an untyped string-keyed map. get, getRequired
 * and entries cast the values back to FunctionDef, while keys and values copy the raw contents
 * into presized lists. entries builds a new Entry for each pair, so changing an entry does not
 * change the map. The nested EntryList can also be iterated through a java.util.List view, and
 * both the map and the list offer a shared empty instance.
 */
package com.sap.xscript.compiler;

public class FunctionDefMap extends com.sap.xscript.data.MapBase
{
 /**
  * Starts as the shared empty untyped map, and the constructor replaces it only for a real
  * capacity. The static empty instance therefore keeps sharing that map.
  */
 private com.sap.xscript.core.UntypedMapFromString _untyped = com.sap.xscript.core.UntypedMapFromString.empty;

 public FunctionDefMap()
 {
  this(16);
 }

 public FunctionDefMap(int capacity)
 {
  // Integer.MIN_VALUE marks the shared empty instance, which is given no map of its own.
  if (capacity != Integer.MIN_VALUE)
  {
   _untyped = new com.sap.xscript.core.UntypedMapFromString(capacity);
  }
 }

 public FunctionDefMap copy()
 {
  // The new map is sized to this map's entry count, and each key/value pair is then written into
  // it through the iterator.
  FunctionDefMap result = new FunctionDefMap(this.size());
  com.sap.xscript.core.UntypedMapFromString untyped = result._untyped;
  com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
  while (iterator.next())
  {
   untyped.setWithString(iterator.getKey(), iterator.getValue());
  }
  return result;
 }

 public boolean delete(String key)
 {
  // Same as remove; the result is whatever removeWithString reports.
  return this.remove(key);
 }

 public EntryList entries()
 {
  EntryList list = new EntryList(_untyped.size());
  com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
  while (iterator.next())
  {
   String key = iterator.getKey();
   FunctionDef value = Any_as_compiler_FunctionDef.cast(iterator.getValue());
   // newEntry takes the value first and the key second.
   Entry entry = FunctionDefMap.newEntry(value, key);
   list.add(entry);
  }
  return list;
 }

 public FunctionDef get(String key)
 {
  Object value = _untyped.getWithString(key);
  // A null from the untyped map is returned as null without going through the cast.
  if (value != null)
  {
   return Any_as_compiler_FunctionDef.cast(value);
  }
  else
  {
   return null;
  }
 }

 public FunctionDef getRequired(String key)
 {
  // Missing-key handling is left to getRequiredWithString; only the found value is cast.
  return Any_as_compiler_FunctionDef.cast(_untyped.getRequiredWithString(key));
 }

 public com.sap.xscript.core.UntypedMap getUntypedMap()
 {
  return _untyped;
 }

 public boolean has(String key)
 {
  return _untyped.hasWithString(key);
 }

 public com.sap.xscript.data.StringList keys()
 {
  com.sap.xscript.data.StringList result = new com.sap.xscript.data.StringList(this.size());
  // The StringList is presized to the map's size, then filled in place through its untyped list.
  _untyped.copyKeysTo(result.getUntypedList());
  return result;
 }

 public boolean remove(String key)
 {
  return _untyped.removeWithString(key);
 }

 public void set(String key, FunctionDef value)
 {
  _untyped.setWithString(key, value);
 }

 /**
  * Returns this so that several set calls can be chained.
  */
 public FunctionDefMap setThis(String key, FunctionDef value)
 {
  this.set(key, value);
  return this;
 }

 public FunctionDefList values()
 {
  FunctionDefList result = new FunctionDefList(this.size());
  // Values are copied raw into the presized list, without a per-item cast.
  _untyped.copyValuesTo(result.getUntypedList());
  return result;
 }


 private static Entry newEntry(FunctionDef value, String key)
 {
  Entry x = new Entry();
  x.setValue(value);
  x.setKey(key);
  return x;
 }

 public static final FunctionDefMap empty = new FunctionDefMap(Integer.MIN_VALUE);

 /**
  * Key/value pair handed out by entries; the key defaults to empty, and the value is checked for
  * being defined when read.
  */
 public static class Entry
 {
  private String key_ = "";

  private FunctionDef value_;

  public final String getKey() { return key_; }

  public final FunctionDef getValue() { return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_); }

  public final void setKey(String value)
  {
   key_ = value;
  }

  public final void setValue(FunctionDef value)
  {
   value_ = value;
  }

 }

 /**
  * Typed list of map entries. It adds filtering, conversion from a java.util.List, and Iterable
  * support on top of the usual list operations.
  */
 public static class EntryList extends com.sap.xscript.data.ListBase implements Iterable<Entry>
 {
  public EntryList()
  {
   this(4);
  }

  public EntryList(int capacity)
  {
   super(capacity);
  }

  public final void add(Entry item)
  {
   this.getUntypedList().add(item);
  }

  public final void addAll(EntryList list)
  {
   this.getUntypedList().addAll(list.getUntypedList());
  }

  public final EntryList addThis(Entry item)
  {
   this.add(item);
   return this;
  }

  public final EntryList copy()
  {
   return this.slice(0);
  }

  /**
   * The result starts with room for at most 4 entries: a 10-entry list gives capacity 4, and a
   * 2-entry list gives capacity 2.
   */
  public final EntryList filter(com.sap.xscript.core.Function1<Entry,Boolean> predicate)
  {
   int n = this.length();
   if (n > 4)
   {
    n = 4;
   }
   EntryList result = new EntryList(n);
   //List_foreach_begin
   EntryList item_list = this;
   int item_count = item_list.length();
   for (int item_index = 0; item_index < item_count; item_index++)
   {
    Entry item = item_list.get(item_index);
    //List_foreach_code_begin
    if (predicate.call(item))
    {
     result.add(item);
    }
    //List_foreach_code_end
   }
   //List_foreach_end
   return result;
  }

  public final Entry first()
  {
   return Any_as_compiler_FunctionDefMap_Entry.cast(this.getUntypedList().first());
  }

  public static EntryList from(java.util.List<Entry> list)
  {
   // The java.util.List is wrapped as a generic list, turned into an untyped list, and then run
   // through share, which drops any non-entry items.
   return EntryList.share(new com.sap.xscript.core.GenericList(list).toAnyList());
  }

  public final Entry get(int index)
  {
   return Any_as_compiler_FunctionDefMap_Entry.cast(this.getUntypedList().get(index));
  }

  public final boolean includes(Entry item)
  {
   return this.indexOf(item) != -1;
  }

  public final int indexOf(Entry item)
  {
   return this.indexOf(item, 0);
  }

  public final int indexOf(Entry item, int start)
  {
   return this.getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, EntryList list)
  {
   this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, Entry item)
  {
   this.getUntypedList().insertAt(index, item);
  }

  public java.util.Iterator<Entry> iterator()
  {
   // Iteration goes through a fresh generic wrapper made by toGeneric on each call.
   return this.toGeneric().iterator();
  }

  public final Entry last()
  {
   return Any_as_compiler_FunctionDefMap_Entry.cast(this.getUntypedList().last());
  }

  public final int lastIndexOf(Entry item)
  {
   return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(Entry item, int start)
  {
   return this.getUntypedList().lastIndexOf(item, start);
  }

  public static EntryList of(Entry... items)
  {
   EntryList rest_items = new EntryList(items.length);
   //vector_from_begin
   for (Entry items_item : items)
   {
    //vector_from_code_begin
    rest_items.add(items_item);
    //vector_from_code_end
   }
   //vector_from_end
   return rest_items;
  }

  public final void set(int index, Entry item)
  {
   this.getUntypedList().set(index, item);
  }

  public static EntryList share(com.sap.xscript.data.ListBase list)
  {
   com.sap.xscript.core.UntypedList items = list.getUntypedList();
   int n = items.length();
   EntryList result = new EntryList(n);
   boolean replace = false;
   for (int i = 0; i < n; i++)
   {
    Object item = items.get(i);
    if (item instanceof Entry)
    {
     Entry entry = (Entry)item;
     result.add(entry);
    }
    else
    {
     replace = true;
    }
   }
   // replace is true when at least one source item was not an Entry and was left out of the
   // result.
   result.shareWith(list, replace);
   return result;
  }

  public final Entry single()
  {
   return Any_as_compiler_FunctionDefMap_Entry.cast(this.getUntypedList().single());
  }

  public final EntryList slice(int start)
  {
   return this.slice(start, Integer.MAX_VALUE);
  }

  public final EntryList slice(int start, int end)
  {
   com.sap.xscript.core.UntypedList list = this.getUntypedList();
   int startIndex = list.startRange(start);
   int endIndex = list.endRange(end);
   // Capacity equals the number of entries between the computed start and end indices.
   EntryList result = new EntryList(endIndex - startIndex);
   result.getUntypedList().addRange(list, startIndex, endIndex);
   return result;
  }

  public java.util.List<Entry> toGeneric()
  {
   // Wraps this list as a java.util.List; iterator and from rely on this wrapper.
   return new com.sap.xscript.core.GenericList(this);
  }

  /**
   * Integer.MIN_VALUE is used as a marker capacity for the shared empty list, not as a real size.
   */
  public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

 }

}
