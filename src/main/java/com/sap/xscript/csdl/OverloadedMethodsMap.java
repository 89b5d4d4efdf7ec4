/*
 * Maps string keys to DataMethodList values on top of one UntypedMapFromString, which stores
 * values as plain objects, so each value is cast back to DataMethodList when it is read. Reads,
 * writes and removals all go to that backing map, the only state the map holds. entries, keys and
 * values each build a new list by walking the backing map, and copy builds a second map the same
 * way. The nested Entry and EntryList types hold a single key/value pair and a typed list of such
 * pairs.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.data.DataMethodList;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;

import java.util.Iterator;
import java.util.List;

class OverloadedMethodsMap extends MapBase {
  /**
   * Starts as the shared UntypedMapFromString.empty, and each constructor call except the one
   * given Integer.MIN_VALUE swaps in a new backing map of its own.
   */
  private UntypedMapFromString _untyped = UntypedMapFromString.empty;
  
  public static final OverloadedMethodsMap empty = new OverloadedMethodsMap(Integer.MIN_VALUE);
  
  public OverloadedMethodsMap() {
    // A default capacity of 16 is handed to the backing map.
    this(16);
  }
  
  public OverloadedMethodsMap(int capacity) {
    // Integer.MIN_VALUE keeps the shared empty map instead of allocating one.
    if (capacity != Integer.MIN_VALUE)
      _untyped = new UntypedMapFromString(capacity);
  }
  
  public OverloadedMethodsMap copy() {
    // The result is sized to this map's current entry count, then every key/value pair is written
    // one by one into the result's own backing map, so a later set or remove on one map leaves the
    // other's keys unchanged.
    OverloadedMethodsMap result = new OverloadedMethodsMap(size());
    UntypedMapFromString untyped = result._untyped;
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }
    return result;
  }
  
  public boolean delete(String key) {
    // Same as remove, with its boolean passed through unchanged.
    return remove(key);
  }
  
  public EntryList entries() {
    // The list is presized to the entry count, and each pair becomes a new Entry whose value has
    // been cast from the untyped store.
    EntryList list = new EntryList(_untyped.size());
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      String key = iterator.getKey();
      DataMethodList value = Any_as_data_DataMethodList.cast(iterator.getValue());
      Entry entry = _newEntry(value, key);
      list.add(entry);
    }
    return list;
  }

  public DataMethodList get(String key) {
    Object value = _untyped.getWithString(key);
    // A null from the backing map is returned as null directly, skipping the cast; any other
    // object must pass the DataMethodList cast.
    if (value != null)
      return Any_as_data_DataMethodList.cast(value);
    else
      return null;
  }
  
  public DataMethodList getRequired(String key) {
    // What happens on a missing key is left to getRequiredWithString; only a found value reaches
    // the cast.
    return Any_as_data_DataMethodList.cast(_untyped.getRequiredWithString(key));
  }
  
  public UntypedMap getUntypedMap() {
    // Returns the backing map itself rather than a copy, so writes made through it change this
    // map.
    return _untyped;
  }
  
  public boolean has(String key) {
    return _untyped.hasWithString(key);
  }
  
  public StringList keys() {
    // Keys go into a new StringList presized to size(), so the returned list is separate from the
    // map.
    StringList result = new StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public boolean remove(String key) {
    return _untyped.removeWithString(key);
  }
  
  public void set(String key, DataMethodList value) {
    _untyped.setWithString(key, value);
  }
  
  public OverloadedMethodsMap setThis(String key, DataMethodList value) {
    set(key, value);
    return this;
  }
  
  public OverloadedMethodsList values() {
    // Values are copied into a new OverloadedMethodsList presized to the current entry count.
    OverloadedMethodsList result = new OverloadedMethodsList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }
  
  private static Entry _newEntry(DataMethodList value, String key) {
    Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }
  
  /**
   * Holds one key and its DataMethodList for the entries listing; value_ stays null until setValue
   * is called.
   */
  static class Entry {
    public final String getKey() {
      return key_;
    }
    
    public final DataMethodList getValue() {
      // The stored value is passed through CheckProperty.isDefined together with the property name
      // "value" before it is returned.
      return CheckProperty.isDefined(this, "value", value_);
    }
    
    public final void setKey(String value) {
      key_ = value;
    }
    
    public final void setValue(DataMethodList value) {
      value_ = value;
    }
  
    private String key_ = "";
    private DataMethodList value_;
  }
  
  static class EntryList extends ListBase implements Iterable<Entry> {
    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
    
    public EntryList() {
      this(4);
    }
    
    public EntryList(int capacity) {
      super(capacity);
    }
    
    public final void add(Entry item) {
      getUntypedList().add(item);
    }
    
    public final void addAll(EntryList list) {
      getUntypedList().addAll(list.getUntypedList());
    }
    
    public final EntryList addThis(Entry item) {
      add(item);
      return this;
    }
    
    public final EntryList copy() {
      return slice(0);
    }
    
    public final EntryList filter(Function1<Entry,Boolean> predicate) {
      // n is only the starting capacity, capped at 4, so a 100-entry list starts a result of
      // capacity 4 instead of 100, however many entries the predicate keeps.
      int n = length();
      if (n > 4)
        n = 4;
      
      EntryList result = new EntryList(n);
  
      EntryList item_list = this;
      int item_count = item_list.length();
      for (int item_index = 0; item_index < item_count; ++item_index) {
        Entry item = item_list.get(item_index);
        
        if (predicate.call(item))
          result.add(item);
      }
      return result;
    }
    
    public final Entry first() {
      return Any_as_csdl_OverloadedMethodsMap_Entry.cast(getUntypedList().first());
    }
    
    public static EntryList from(List<Entry> list) {
      // The java.util.List is wrapped in a GenericList and turned into an untyped list, and share
      // then builds the typed EntryList from it.
      return share(new GenericList<Entry>(list).toAnyList());
    }
    
    public final Entry get(int index) {
      return Any_as_csdl_OverloadedMethodsMap_Entry.cast(getUntypedList().get(index));
    }
  
    public final boolean includes(Entry item) {
      return indexOf(item) != -1;
    }
    
    public final int indexOf(Entry item) {
      return indexOf(item, 0);
    }
    
    public final int indexOf(Entry item, int start) {
      // Returns -1 when the item is absent; includes relies on that sentinel.
      return getUntypedList().indexOf(item, start);
    }
    
    public final void insertAll(int index, EntryList list) {
      getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    public final void insertAt(int index, Entry item) {
      getUntypedList().insertAt(index, item);
    }
    
    public Iterator<Entry> iterator() {
      return toGeneric().iterator();
    }
    
    public final Entry last() {
      return Any_as_csdl_OverloadedMethodsMap_Entry.cast(getUntypedList().last());
    }
    
    public final int lastIndexOf(Entry item) {
      // Integer.MAX_VALUE as the start leaves it to the untyped list's lastIndexOf to begin the
      // search from the end.
      return lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public final int lastIndexOf(Entry item, int start) {
      return getUntypedList().lastIndexOf(item, start);
    }
    
    public static EntryList of(Entry... items) {
      // Sized to the argument count, so of() with no arguments gives an empty list of capacity 0.
      EntryList rest_items = new EntryList(items.length);
      for( Entry items_item : items){
        rest_items.add(items_item);
      }
      return rest_items;
    }
    
    public final void set(int index, Entry item) {
      getUntypedList().set(index, item);
    }
    
    public static EntryList share(ListBase list) {
      UntypedList items = list.getUntypedList();
      int n = items.length();
      EntryList result = new EntryList(n);
      // replace becomes true once any source item fails the Entry type check and is left out of
      // result; the flag and the source list then go to shareWith.
      boolean replace = false;
      for (int i = 0; i < n; ++i) {
        Object item = items.get(i);
        if (item instanceof Entry) {
          Entry var_item = (Entry)item;
          result.add(var_item);
        }
        else
          replace = true;
      }
      result.shareWith(list, replace);
      return result;
    }
    
    public final Entry single() {
      return Any_as_csdl_OverloadedMethodsMap_Entry.cast(getUntypedList().single());
    }
  
    public final EntryList slice(int start) {
      // Integer.MAX_VALUE as the end leaves it to endRange to clamp the range, which is also how
      // copy covers the whole list.
      return slice(start, Integer.MAX_VALUE);
    }
    
    public final EntryList slice(int start, int end) {
      UntypedList list = getUntypedList();
      int var_start = list.startRange(start);
      int var_end = list.endRange(end);
      
      // The result's capacity is exactly the clamped range length, var_end - var_start.
      EntryList result = new EntryList(var_end - var_start);
      result.getUntypedList().addRange(list, var_start, var_end);
      return result;
    }
    
    public List<Entry> toGeneric() {
      // Wraps this list in a GenericList, which also supplies the iterator used by for-each loops.
      return new GenericList<Entry>(this);
    }
  }

}
