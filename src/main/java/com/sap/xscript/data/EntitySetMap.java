/*
 * Maps string keys to EntitySet values on top of a string-keyed untyped map, casting values back
 * on read. It can produce key, value and entry lists, including copies sorted by key. Entry pairs
 * one key with one value. EntryList is a typed list of those entries that works the same way as
 * EntitySetList. CompareKeys sorts entries by wrapping each entry's key as a StringValue and
 * handing the pair to a comparer it holds.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class EntitySetMap extends MapBase
{
  public EntitySetMap()
  {
    // Sixteen is the default capacity of the underlying string map.
    this(16);
  } // EntitySetMap
  
  
  /**
   * Integer.MIN_VALUE creates no map of its own, so the instance keeps the shared
   * UntypedMapFromString.empty. Every other capacity gets a new map.
   */
  public EntitySetMap(int capacity)
  {
    if (capacity != Integer.MIN_VALUE)
    {
      _untyped = new UntypedMapFromString(capacity);
    } // if
  } // EntitySetMap
  
  
  /**
   * Keys the set by its local name, so two sets with the same local name land on the same key.
   */
  public void add(EntitySet value)
  {
    set(value.getLocalName(), value);
  } // add
  
  
  /**
   * Builds a new map of the same size and copies each key and its stored value over. The EntitySet
   * objects themselves are not copied, so both maps refer to the same sets.
   */
  public EntitySetMap copy()
  {
    EntitySetMap result = new EntitySetMap(size());
    UntypedMapFromString untyped = result._untyped;
    MapIteratorFromString iterator = _untyped.iteratorFromString();
  
    while (iterator.next())
    {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    } // while
  
    return result;
  } // copy
  
  
  public boolean delete(String key)
  {
    return remove(key);
  } // delete
  
  
  /**
   * Builds a new Entry for each key and value pair in the map's iteration order, casting each
   * value to EntitySet.
   */
  public EntryList entries()
  {
    EntryList list = new EntryList(_untyped.size());
    MapIteratorFromString iterator = _untyped.iteratorFromString();
  
    while (iterator.next())
    {
      String key = iterator.getKey();
      EntitySet value = Any_as_data_EntitySet.cast(iterator.getValue());
      Entry entry = createEntry(value, key);
      list.add(entry);
    } // while
  
    return list;
  } // entries
  
  
  /**
   * Returns null both when the key is missing and when the stored value is null.
   */
  public EntitySet get(String key)
  {
    Object value = _untyped.getWithString(key);
  
    if (value != null)
    {
      return Any_as_data_EntitySet.cast(value);
    } // if
  
    return null;
  } // get
  
  
  public EntitySet getRequired(String key)
  {
    return Any_as_data_EntitySet.cast(_untyped.getRequiredWithString(key));
  } // getRequired
  
  
  public UntypedMap getUntypedMap()
  {
    return _untyped;
  } // getUntypedMap
  
  
  public boolean has(String key)
  {
    return _untyped.hasWithString(key);
  } // has
  
  
  public StringList keys()
  {
    // The list is presized to the map's size before the keys are copied in.
    StringList result = new StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  } // keys
  
  
  public boolean remove(String key)
  {
    return _untyped.removeWithString(key);
  } // remove
  
  
  public void set(String key, EntitySet value)
  {
    _untyped.setWithString(key, value);
  } // set
  
  
  public EntitySetMap setThis(String key, EntitySet value)
  {
    set(key, value);
    return this;
  } // setThis
  
  
  /**
   * The entries are ordered by key with the string comparer taken from StringList.empty, wrapped
   * in CompareKeys so the comparer sees the keys and not the entries.
   */
  public EntryList sortedEntries()
  {
    EntryList entries = entries();
    entries.sortWith(createCompareKeys(StringList.empty.getComparer()));
    return entries;
  } // sortedEntries
  
  
  public StringList sortedKeys()
  {
    return keys().sorted();
  } // sortedKeys
  
  
  /**
   * The values are sorted by EntitySet name through EntitySetList.sorted, not by their keys in
   * this map.
   */
  public EntitySetList sortedValues()
  {
    return values().sorted();
  } // sortedValues
  
  
  public EntitySetList values()
  {
    // The values come out in the map's iteration order, in a new list sized to the map.
    EntitySetList result = new EntitySetList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  } // values
  
  
  private static Entry createEntry(EntitySet value, String key)
  {
    Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  } // createEntry
  
  
  private static CompareKeys createCompareKeys(Comparer comparer)
  {
    CompareKeys x = new CompareKeys();
    x.setComparer(comparer);
    return x;
  } // createCompareKeys
  
  /**
   * Defaults to the shared empty map. The constructor replaces it unless the capacity is
   * Integer.MIN_VALUE.
   */
  private UntypedMapFromString _untyped = UntypedMapFromString.empty;
  
  /**
   * A shared instance whose storage is the shared empty untyped map.
   */
  public static final EntitySetMap empty = new EntitySetMap(Integer.MIN_VALUE);
  
  /**
   * A key and value pair made by entries. Its value stays unset until setValue is called.
   */
  public static class Entry
  {
    public final String getKey()
    {
      return key_;
    } // getKey
    
    /**
     * The value passes through CheckProperty.isDefined with the name "value" before it is
     * returned, rather than being returned directly.
     */
    public final EntitySet getValue()
    {
      return CheckProperty.isDefined(this, "value", value_);
    } // getValue
    
    public final void setKey(String value)
    {
      key_ = value;
    } // setKey
    
    public final void setValue(EntitySet value)
    {
      value_ = value;
    } // setValue
    
    private String key_ = "";
    private EntitySet value_;
  } // Entry
  
  /**
   * A typed list of entries that stores them in ListBase's untyped list and casts each one back on
   * read.
   */
  public static class EntryList extends ListBase implements Iterable<Entry>
  {
    public EntryList()
    {
      this(4);
    } // EntryList
    
    
    public EntryList(int capacity)
    {
      super(capacity);
    } // EntryList
    
    
    public final void add(Entry item)
    {
      getUntypedList().add(item);
    } // add
    
    
    public final void addAll(EntryList list)
    {
      getUntypedList().addAll(list.getUntypedList());
    } // addAll
    
    
    public final EntryList addThis(Entry item)
    {
      add(item);
      return this;
    } // addThis
    
    
    public final EntryList copy()
    {
      return slice(0);
    } // copy
    
    
    /**
     * Keeps matching entries in order, with the result's starting capacity capped at 4 whatever
     * the length.
     */
    public final EntryList filter(Function1<Entry,Boolean> predicate)
    {
      int n = length();
    
      if (n > 4)
      {
        n = 4;
      } // if
    
      EntryList result = new EntryList(n);
      EntryList item_list = this;
      int item_count = item_list.length();
    
      for (int item_index = 0; item_index < item_count; item_index++)
      {
        Entry item = item_list.get(item_index);
    
        if (predicate.call(item))
        {
          result.add(item);
        } // if
      } // for
    
      return result;
    } // filter
    
    
    public final Entry first()
    {
      return Any_as_data_EntitySetMap_Entry.cast(getUntypedList().first());
    } // first
    
    
    public static EntryList from(List<Entry> list)
    {
      return share(new GenericList<>(list).toAnyList());
    } // from
    
    
    public final Entry get(int index)
    {
      return Any_as_data_EntitySetMap_Entry.cast(getUntypedList().get(index));
    } // get
    
    
    public final boolean includes(Entry item)
    {
      return indexOf(item) != -1;
    } // includes
    
    
    public final int indexOf(Entry item)
    {
      return indexOf(item, 0);
    } // indexOf
    
    
    public final int indexOf(Entry item, int start)
    {
      return getUntypedList().indexOf(item, start);
    } // indexOf
    
    
    public final void insertAll(int index, EntryList list)
    {
      getUntypedList().insertAll(index, list.getUntypedList());
    } // insertAll
    
    
    public final void insertAt(int index, Entry item)
    {
      getUntypedList().insertAt(index, item);
    } // insertAt
    
    
    public Iterator<Entry> iterator()
    {
      return toGeneric().iterator();
    } // iterator
    
    
    public final Entry last()
    {
      return Any_as_data_EntitySetMap_Entry.cast(getUntypedList().last());
    } // last
    
    
    public final int lastIndexOf(Entry item)
    {
      // Integer.MAX_VALUE as the start lets the backward search cover the whole list.
      return lastIndexOf(item, Integer.MAX_VALUE);
    } // lastIndexOf
    
    
    public final int lastIndexOf(Entry item, int start)
    {
      return getUntypedList().lastIndexOf(item, start);
    } // lastIndexOf
    
    
    public static EntryList of(Entry ... items)
    {
      EntryList rest_items = new EntryList(items.length);
    
      for (Entry items_item : items)
      {
        rest_items.add(items_item);
      } // for
    
      return rest_items;
    } // of
    
    
    public final void set(int index, Entry item)
    {
      getUntypedList().set(index, item);
    } // set
    
    
    /**
     * Keeps only the Entry instances, in order. Whether any other item was dropped is passed to
     * shareWith as replace.
     */
    public static EntryList share(ListBase list)
    {
      UntypedList items = list.getUntypedList();
      int n = items.length();
      EntryList result = new EntryList(n);
      boolean replace = false;
    
      for (int i = 0; i < n; i++)
      {
        Object item = items.get(i);
    
        if (item instanceof Entry)
        {
          Entry typedItem = (Entry)item;
          result.add(typedItem);
        }
        else
        {
          replace = true;
        } // if
      } // for
    
      result.shareWith(list, replace);
      return result;
    } // share
    
    
    public final Entry single()
    {
      return Any_as_data_EntitySetMap_Entry.cast(getUntypedList().single());
    } // single
    
    
    public final EntryList slice(int start)
    {
      return slice(start, Integer.MAX_VALUE);
    } // slice
    
    
    /**
     * startRange and endRange turn the arguments into the indexes used for the copy, and the
     * result is sized to the count copied.
     */
    public final EntryList slice(int start, int end)
    {
      UntypedList list = getUntypedList();
      int startIndex = list.startRange(start);
      int endIndex = list.endRange(end);
      EntryList result = new EntryList(endIndex - startIndex);
      result.getUntypedList().addRange(list, startIndex, endIndex);
      return result;
    } // slice
    
    
    public List<Entry> toGeneric()
    {
      return new GenericList<>(this);
    } // toGeneric
    
    /**
     * A shared instance created with the Integer.MIN_VALUE capacity.
     */
    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
  } // EntryList
  
  /**
   * Sorts entries by key. The comparer must be set with setComparer before compare runs, because
   * getComparer checks it through CheckProperty.isDefined.
   */
  static class CompareKeys extends Comparer
  {
    public int compare(Object left, Object right)
    {
      Entry leftEntry = Any_as_data_EntitySetMap_Entry.cast(left);
      Entry rightEntry = Any_as_data_EntitySetMap_Entry.cast(right);
      // The keys are wrapped as StringValue objects, so the held comparer receives string values
      // rather than entries.
      return getComparer().compare(StringValue.of(leftEntry.getKey()), StringValue.of(rightEntry.getKey()));
    } // compare
    
    public final Comparer getComparer()
    {
      return CheckProperty.isDefined(this, "comparer", comparer_);
    } // getComparer
    
    public final void setComparer(Comparer value)
    {
      comparer_ = value;
    } // setComparer
    
    private Comparer comparer_;
  } // CompareKeys
} // EntitySetMap
