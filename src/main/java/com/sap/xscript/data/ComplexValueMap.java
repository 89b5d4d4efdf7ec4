/*
 * A map from string keys to ComplexValue items, stored in an UntypedMapFromString, with methods
 * that copy its keys, values or entries out into lists. Reads cast stored objects back to
 * ComplexValue. get returns null for a missing key, while getRequired defers to
 * getRequiredWithString. entries walks the map with MapIteratorFromString, wraps each pair in an
 * Entry, and collects the entries in the nested EntryList. EntryList is a typed list with the same
 * basic operations as ComplexValueList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class ComplexValueMap extends MapBase {
  public ComplexValueMap() {
    this(16);
  }
  
  /**
   * Integer.MIN_VALUE skips allocating storage and leaves _untyped as the shared
   * UntypedMapFromString.empty; the static empty map is built this way. Any other value becomes
   * the capacity of a new map.
   */
  public ComplexValueMap(int capacity) {
    if (capacity == Integer.MIN_VALUE) {
      return;
    }
  
    _untyped = new UntypedMapFromString(capacity);
  }
  
  /**
   * Copies key/value pairs one by one into a new map sized to this one, so later sets on either
   * map do not affect the other. The ComplexValue objects themselves are the same in both maps.
   */
  public ComplexValueMap copy() {
    ComplexValueMap result = new ComplexValueMap(size());
    UntypedMapFromString untyped = result._untyped;
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }
    return result;
  }
  
  /**
   * Alias of remove that returns the same result.
   */
  public boolean delete(String key) {
    return this.remove(key);
  }
  
  /**
   * Builds one Entry per stored pair, in MapIteratorFromString order, casting each value to
   * ComplexValue.
   */
  public EntryList entries() {
    EntryList list = new EntryList(_untyped.size());
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      String key = iterator.getKey();
      ComplexValue value = Any_as_data_ComplexValue.cast(iterator.getValue());
      Entry entry = ComplexValueMap.newEntry(value, key);
      list.add(entry);
    }
  
    return list;
  }
  
  /**
   * A null from getWithString, as for a missing key, is returned directly without going through
   * the cast.
   */
  public ComplexValue get(String key) {
    Object value = _untyped.getWithString(key);
    if (value != null) {
      return Any_as_data_ComplexValue.cast(value);
    }
    return null;
  }
  
  public ComplexValue getRequired(String key) {
    return Any_as_data_ComplexValue.cast(_untyped.getRequiredWithString(key));
  }
  
  @Override
  public UntypedMap getUntypedMap() {
    return _untyped;
  }
  
  public boolean has(String key) {
    return _untyped.hasWithString(key);
  }
  
  /**
   * keys and values copy into new lists sized to size(), so changing those lists does not change
   * the map.
   */
  public StringList keys() {
    StringList result = new StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }
  
  public boolean remove(String key) {
    return _untyped.removeWithString(key);
  }
  
  public void set(String key, ComplexValue value) {
    _untyped.setWithString(key, value);
  }
  
  public ComplexValueMap setThis(String key, ComplexValue value) {
    this.set(key, value);
  
    return this;
  }
  
  public ComplexValueList values() {
    ComplexValueList result = new ComplexValueList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }
  
  private UntypedMapFromString _untyped = UntypedMapFromString.empty;
  
  public static final ComplexValueMap empty = new ComplexValueMap(Integer.MIN_VALUE);
  
  /**
   * A key/value pair produced by entries. The key starts as the empty string and the value starts
   * unset.
   */
  public static class Entry {
    public final String getKey() {
      return key_;
    }
    
    public final ComplexValue getValue() {
      // Reads the value through CheckProperty.isDefined, naming the property "value", rather than
      // returning the field directly.
      return CheckProperty.isDefined(this, "value", value_);
    }
    
    public final void setKey(String value) {
      key_ = value;
    }
    
    public final void setValue(ComplexValue value) {
      value_ = value;
    }
    
    private String key_ = "";
    private ComplexValue value_;
  };
  
  public static class EntryList extends ListBase implements Iterable<Entry> {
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
      return this.slice(0);
    }
    
    /**
     * Capacity is capped at 4, as in the other list filters.
     */
    public final EntryList filter(Function1<Entry, Boolean> predicate) {
      int n = this.length();
      if (n > 4) {
        n = 4;
      }
      
      EntryList result = new EntryList(n);
      
      EntryList item_list = this;
      
      int item_count = item_list.length();
      for (int item_index = 0; item_index < item_count; item_index++) {
        Entry item = item_list.get(item_index);
        
        if (predicate.call(item).booleanValue()) {
          result.add(item);
        }
      }
      
      return result;
    }
    
    public final Entry first() {
      return Any_as_data_ComplexValueMap_Entry.cast(getUntypedList().first());
    }
    
    public static EntryList from(List<Entry> list) {
      return EntryList.share((new GenericList<>(list)).toAnyList());
    }
    
    public final Entry get(int index) {
      return Any_as_data_ComplexValueMap_Entry.cast(getUntypedList().get(index));
    }
    
    public final boolean includes(Entry item) {
      return this.indexOf(item) != -1;
    }
    
    public final int indexOf(Entry item) {
      return this.indexOf(item, 0);
    }
    
    public final int indexOf(Entry item, int start) {
      return getUntypedList().indexOf(item, start);
    }
    
    public final void insertAll(int index, EntryList list) {
      getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    public final void insertAt(int index, Entry item) {
      getUntypedList().insertAt(index, item);
    }
    
    @Override
    public Iterator<Entry> iterator() {
      return toGeneric().iterator();
    }
    
    public final Entry last() {
      return Any_as_data_ComplexValueMap_Entry.cast(getUntypedList().last());
    }
    
    public final int lastIndexOf(Entry item) {
      return this.lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public final int lastIndexOf(Entry item, int start) {
      return getUntypedList().lastIndexOf(item, start);
    }
    
    public static EntryList of(Entry... items) {
      EntryList rest_items = new EntryList(items.length);
      for (Entry items_item : items) {
        rest_items.add(items_item);
      }
      return rest_items;
    }
    
    public final void set(int index, Entry item) {
      getUntypedList().set(index, item);
    }
    
    /**
     * Keeps only Entry items. Any other item, null included, is dropped and sets replace, which
     * goes to shareWith.
     */
    public static EntryList share(ListBase list) {
      UntypedList items = list.getUntypedList();
      int n = items.length();
      EntryList result = new EntryList(n);
      boolean replace = false;
      for (int i = 0; i < n; i++) {
        Object item = items.get(i);
        if (item instanceof Entry) {
        
          Entry entryItem = (Entry)item;
        
          result.add(entryItem);
        } else {
          replace = true;
        }
      }
    
      result.shareWith(list, replace);
      return result;
    }
    
    public final Entry single() {
      return Any_as_data_ComplexValueMap_Entry.cast(getUntypedList().single());
    }
    
    public final EntryList slice(int start) {
      return this.slice(start, Integer.MAX_VALUE);
    }
    
    public final EntryList slice(int start, int end) {
      UntypedList list = getUntypedList();
      int startIndex = list.startRange(start);
      int endIndex = list.endRange(end);
      EntryList result = new EntryList(endIndex - startIndex);
      
      result.getUntypedList().addRange(list, startIndex, endIndex);
      
      return result;
    }
    
    public List<Entry> toGeneric() {
      return new GenericList<>(this);
    }
    
    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
  };
  
  /**
   * Fills in a new Entry for entries(); the arguments come in value-then-key order.
   */
  private static Entry newEntry(ComplexValue value, String key) {
    Entry entry = new Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }
};
