/*
 * A map from String keys to OperatorInfo values, backed by an UntypedMapFromString held in
 * _untyped. Lookups cast stored objects back through Any_as_compiler_OperatorInfo. keys(),
 * values() and entries() each build a new list from the backing map. The nested Entry and
 * EntryList types carry key/value pairs produced by entries(). A map created with the capacity
 * Integer.MIN_VALUE keeps the shared UntypedMapFromString.empty as its store, which is how the
 * static empty instance is built.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class OperatorInfoMap extends com.sap.xscript.data.MapBase
{
  // A key/value pair created by entries(). The key starts as an empty string, and getValue routes
  // the value through CheckProperty.isDefined.
  public static class Entry
  {
    private String key_ = "";
    private OperatorInfo value_;

    public final String getKey()
    {
      return key_;
    }

    public final OperatorInfo getValue()
    {
      return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
    }

    public final void setKey(String value)
    {
      key_ = value;
    }

    public final void setValue(OperatorInfo value)
    {
      value_ = value;
    }
  }

  // Starts as the shared empty untyped map. The constructor replaces it with a fresh map of the
  // requested size for any capacity other than Integer.MIN_VALUE.
  private com.sap.xscript.core.UntypedMapFromString _untyped = com.sap.xscript.core.UntypedMapFromString.empty;

  public static final OperatorInfoMap empty = new OperatorInfoMap(Integer.MIN_VALUE);

  public OperatorInfoMap()
  {
    this(16);
  }

  public OperatorInfoMap(int capacity)
  {
    // Integer.MIN_VALUE marks the shared-empty case. For example, new OperatorInfoMap(16) gets its
    // own map, while new OperatorInfoMap(Integer.MIN_VALUE) keeps UntypedMapFromString.empty.
    if (capacity != Integer.MIN_VALUE)
    {
      _untyped = new com.sap.xscript.core.UntypedMapFromString(capacity);
    }
  }

  // Creates a map with a capacity of size() and walks every key/value pair of this map into it.
  // The stored values are set as the iterator returns them, so both maps hold the same
  // OperatorInfo objects.
  public OperatorInfoMap copy()
  {
    OperatorInfoMap result = new OperatorInfoMap(size());
    com.sap.xscript.core.UntypedMapFromString untyped = result._untyped;

    com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next())
    {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }
    return result;
  }

  // Alias of remove; returns the result of removeWithString.
  public boolean delete(String key)
  {
    return remove(key);
  }

  // Typed list of Entry objects with the same forwarding and casting pattern as the map's other
  // typed lists. Each read goes through Any_as_compiler_OperatorInfoMap_Entry.
  public static class EntryList extends com.sap.xscript.data.ListBase implements Iterable<Entry>
  {
    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
  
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
      getUntypedList().add(item);
    }
  
    public final void addAll(EntryList list)
    {
      getUntypedList().addAll(list.getUntypedList());
    }
  
    public final EntryList addThis(Entry item)
    {
      add(item);
      return this;
    }
  
    public final EntryList copy()
    {
      return slice(0);
    }
  
    public final EntryList filter(Function1<Entry, Boolean> predicate)
    {
      // Estimated size of the result collection:
      int n = length();
      // Capacity hint only, capped at 4 whatever the source length.
      if (n > 4)
      {
        n = 4;
      }
      EntryList result = new EntryList(n);
  
      // The for-each item list:
      EntryList item_list = this;
      int item_count = item_list.length();
      for (int item_index=0; item_index<item_count; item_index++)
      {
        Entry item = item_list.get(item_index);
  
        if (predicate.call(item))
        {
          result.add(item);
        }
      }
      return result;
    }
  
    public final Entry first()
    {
      return Any_as_compiler_OperatorInfoMap_Entry.cast(getUntypedList().first());
    }
  
    public static EntryList from(List<Entry> list)
    {
      // Converts the java.util.List to an untyped list and filters it through share, so non-Entry
      // elements are dropped.
      return share(new com.sap.xscript.core.GenericList(list).toAnyList());
    }
  
    public final Entry get(int index)
    {
      return Any_as_compiler_OperatorInfoMap_Entry.cast(getUntypedList().get(index));
    }
  
    public final boolean includes(Entry item)
    {
      return indexOf(item) != -1;
    }
  
    public final int indexOf(Entry item)
    {
      return indexOf(item, 0);
    }
  
    public final int indexOf(Entry item, int start)
    {
      return getUntypedList().indexOf(item, start);
    }
  
    public final void insertAll(int index, EntryList list)
    {
      getUntypedList().insertAll(index, list.getUntypedList());
    }
  
    public final void insertAt(int index, Entry item)
    {
      getUntypedList().insertAt(index, item);
    }
  
    public Iterator<Entry> iterator()
    {
      return toGeneric().iterator();
    }
  
    public final Entry last()
    {
      return Any_as_compiler_OperatorInfoMap_Entry.cast(getUntypedList().last());
    }
  
    public final int lastIndexOf(Entry item)
    {
      return lastIndexOf(item, Integer.MAX_VALUE);
    }
  
    public final int lastIndexOf(Entry item, int start)
    {
      return getUntypedList().lastIndexOf(item, start);
    }
  
    public static EntryList of(Entry... items)
    {
      EntryList rest_items = new EntryList(items.length);
      for (Entry items_item: items)
      {
        rest_items.add(items_item);
      }
      return rest_items;
    }
  
    public final void set(int index, Entry item)
    {
      getUntypedList().set(index, item);
    }
  
    /**
     * Copies just the Entry instances and records in replace whether anything was skipped, before
     * calling shareWith on the source.
     */
    public static EntryList share(com.sap.xscript.data.ListBase list)
    {
      com.sap.xscript.core.UntypedList items = list.getUntypedList();
      int n = items.length();
      EntryList result = new EntryList(n);
      boolean replace = false;
      for (int i=0; i<n; i++)
      {
        Object item = items.get(i);
        if (item instanceof Entry)
        {
          Entry var_item = (Entry)item;
          result.add(var_item);
        }
        else
        {
          replace = true;
        }
      }
      result.shareWith(list, replace);
      return result;
    }
  
    public final Entry single()
    {
      return Any_as_compiler_OperatorInfoMap_Entry.cast(getUntypedList().single());
    }
  
    public final EntryList slice(int start)
    {
      return slice(start, Integer.MAX_VALUE);
    }
  
    public final EntryList slice(int start, int end)
    {
      com.sap.xscript.core.UntypedList list = getUntypedList();
      // Indexes are normalised before sizing, so Integer.MAX_VALUE as end, passed by slice(start),
      // covers the rest of the list.
      int var_start = list.startRange(start);
      int var_end = list.endRange(end);
      EntryList result = new EntryList(var_end - var_start);
      result.getUntypedList().addRange(list, var_start, var_end);
      return result;
    }
  
    public List<Entry> toGeneric()
    {
      return new com.sap.xscript.core.GenericList(this);
    }
  }

  public EntryList entries()
  {
    // Pre-sized to the backing map's size, with one new Entry per key/value pair in iterator
    // order. Changing an Entry afterwards does not write back to the map.
    EntryList list = new EntryList(_untyped.size());
  
    com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next())
    {
      String key = iterator.getKey();
      OperatorInfo value = Any_as_compiler_OperatorInfo.cast(iterator.getValue());
      // _new1 takes the value before the key, the reverse of the key/value order used by set().
      Entry entry = _new1(value, key);
      list.add(entry);
    }
    return list;
  }

  public OperatorInfo get(String key)
  {
    Object value = _untyped.getWithString(key);
    // A null from the backing map is returned as null without casting, so a missing key and a
    // stored null both read as null here. has() can tell the two apart.
    if (value != null)
    {
      return Any_as_compiler_OperatorInfo.cast(value);
    }
    return null;
  }

  public OperatorInfo getRequired(String key)
  {
    // Unlike get, this leaves the absent-key case to getRequiredWithString.
    return Any_as_compiler_OperatorInfo.cast(_untyped.getRequiredWithString(key));
  }

  public com.sap.xscript.core.UntypedMap getUntypedMap()
  {
    // Exposes the live backing map. Changes made through it are seen by this map.
    return _untyped;
  }

  public boolean has(String key)
  {
    return _untyped.hasWithString(key);
  }

  public com.sap.xscript.data.StringList keys()
  {
    // Keys are copied into a new StringList sized to size(), so later changes to the map do not
    // affect it.
    com.sap.xscript.data.StringList result = new com.sap.xscript.data.StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public boolean remove(String key)
  {
    return _untyped.removeWithString(key);
  }

  public void set(String key, OperatorInfo value)
  {
    _untyped.setWithString(key, value);
  }

  public OperatorInfoMap setThis(String key, OperatorInfo value)
  {
    set(key, value);
    return this;
  }

  public OperatorInfoList values()
  {
    // Values are copied into a new OperatorInfoList with the same pre-sizing as keys().
    OperatorInfoList result = new OperatorInfoList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  private static Entry _new1(OperatorInfo value, String key)
  {
    Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }
}
