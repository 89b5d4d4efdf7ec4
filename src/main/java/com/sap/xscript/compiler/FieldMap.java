/*
 * A map from String keys to Field values built over an UntypedMapFromString, with typed wrappers
 * for lookup, storing, removal and bulk views. Until a real capacity is given the map holds the
 * shared UntypedMapFromString.empty instance, and any other capacity allocates its own store.
 * entries, keys and values each build a new list from the current contents, with Entry and
 * EntryList giving the pairs as typed objects. Lookups cast stored Objects back through
 * Any_as_compiler_Field.cast.
 */
package com.sap.xscript.compiler;

public class FieldMap
  extends com.sap.xscript.data.MapBase
{
  
  
  /**
   * One key/value pair as returned by entries; the key defaults to an empty string and the value
   * is read through CheckProperty.isDefined.
   */
  public static class Entry {
        
    private String key_ = "";
    
    public final String getKey() {
      
      return key_;
      
    }
        
    private Field value_;
    
    public final Field getValue() {
      
      return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
      
    }
    
    public final void setKey(String value) {
      
      key_ = value;
      
    }
    
    public final void setValue(Field value) {
      
      value_ = value;
      
    }
  }
  
  
  /**
   * Takes the value before the key, the reverse of set(key, value).
   */
  private static Entry createEntry(Field value, String key) {
    
    Entry entry = new Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
    
  }
  
  
  /**
   * Starts as the shared empty map, so a FieldMap created with Integer.MIN_VALUE never gets a
   * store of its own.
   */
  private com.sap.xscript.core.UntypedMapFromString _untyped = com.sap.xscript.core.UntypedMapFromString.empty;
  
  public com.sap.xscript.core.UntypedMap getUntypedMap() {
    
    return _untyped;
    
  }
  
  public FieldMap() {
    
    this(16);
    
  }
  
  public FieldMap(int capacity) {
    
    // Integer.MIN_VALUE is the sentinel that keeps the shared empty store; any other value,
    // including 0, allocates a new one.
    if (capacity != Integer.MIN_VALUE) {
      _untyped = new com.sap.xscript.core.UntypedMapFromString(capacity);
    }
    
  }
  
  public FieldMap copy() {
    
    // Presizes the new map to the current size and re-inserts each key and value; only the map is
    // rebuilt, and no new Field is created.
    FieldMap result = new FieldMap(size());
    com.sap.xscript.core.UntypedMapFromString untyped = result._untyped;
    com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
    
    // next advances the iterator and returns false once there are no more pairs; getKey and
    // getValue then read the current pair.
    while (iterator.next()) {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }
    
    return result;
    
  }
  
  public boolean delete(String key) {
    
    // Same as remove, including its boolean result.
    return remove(key);
    
  }
  
  public EntryList entries() {
    
    EntryList list = new EntryList(_untyped.size());
    com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();
    
    while (iterator.next()) {
      String key = iterator.getKey();
      // Each stored value is cast back to Field before being paired with its key, and the list
      // follows the iterator's order.
      Field value = Any_as_compiler_Field.cast(iterator.getValue());
      Entry entry = createEntry(value, key);
      list.add(entry);
    }
    
    return list;
    
  }
  
  public Field get(String key) {
    
    Object value = _untyped.getWithString(key);
    // A null lookup result is returned as null without going through the cast.
    if (value != null) {
      return Any_as_compiler_Field.cast(value);
    } else {
      return null;
    }
    
  }
  
  public Field getRequired(String key) {
    
    // Unlike get, there is no null branch; what happens for a missing key is left to
    // getRequiredWithString.
    return Any_as_compiler_Field.cast(_untyped.getRequiredWithString(key));
    
  }
  
  public boolean has(String key) {
    
    return _untyped.hasWithString(key);
    
  }
  
  public com.sap.xscript.data.StringList keys() {
    
    // Presizes the list to the map's size before copyKeysTo fills it.
    com.sap.xscript.data.StringList result = new com.sap.xscript.data.StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
    
  }
  
  public boolean remove(String key) {
    
    return _untyped.removeWithString(key);
    
  }
  
  public void set(String key, Field value) {
    
    _untyped.setWithString(key, value);
    
  }
  
  /**
   * Stores the pair and returns this map so calls can be chained.
   */
  public FieldMap setThis(String key, Field value) {
    
    {
      set(key, value);
      
      return this;
      
    }
    
  }
  
  public FieldList values() {
    
    // Presized to the map's size before copyValuesTo fills it.
    FieldList result = new FieldList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
    
  }
  
  /**
   * A typed list of Entry objects with the same operations as FieldList, used as the return type
   * of entries.
   */
  public static class EntryList extends com.sap.xscript.data.ListBase implements java.lang.Iterable<Entry> {
    
    @Override
    public java.util.Iterator<Entry> iterator() {
      
      return toGeneric().iterator();
      
    }
    
    public java.util.List<Entry> toGeneric() {
      
      return new com.sap.xscript.core.GenericList(this);
      
    }
    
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
      
      {
        this.add(item);
        
        return this;
        
      }
      
    }
    
    public final EntryList copy() {
      
      return this.slice(0);
      
    }
    
    public final EntryList filter(com.sap.xscript.core.Function1<Entry, Boolean> predicate) {
      
      int n = this.length();
      // Caps the initial capacity at 4; e.g. 9 entries start the result at 4, and matches are kept
      // in source order.
      if (n > 4) {
        n = 4;
      }
      EntryList result = new EntryList(n);
      EntryList item_list = this;
      int item_count = item_list.length();
      for (int item_index = 0; item_index < item_count; item_index++) {
        Entry item = item_list.get(item_index);
        if (predicate.call(item)) {
          result.add(item);
        }
        
      }
      return result;
      
    }
    
    public final Entry first() {
      
      return Any_as_compiler_FieldMap_Entry.cast(getUntypedList().first());
      
    }
    
    public static EntryList from(java.util.List<Entry> list) {
      
      // Wraps the Java list and runs share, which drops null or non-Entry items.
      return EntryList.share((new com.sap.xscript.core.GenericList(list)).toAnyList());
      
    }
    
    public final Entry get(int index) {
      
      return Any_as_compiler_FieldMap_Entry.cast(getUntypedList().get(index));
      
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
    
    public final Entry last() {
      
      return Any_as_compiler_FieldMap_Entry.cast(getUntypedList().last());
      
    }
    
    public final int lastIndexOf(Entry item) {
      
      return this.lastIndexOf(item, Integer.MAX_VALUE);
      
    }
    
    public final int lastIndexOf(Entry item, int start) {
      
      return getUntypedList().lastIndexOf(item, start);
      
    }
    
    public static EntryList of(Entry... items) {
      
      EntryList rest_items = new EntryList(items.length);
      {
        for (Entry items_item : items) {
          
          rest_items.add(items_item);
          
        }
      }
      
      return rest_items;
      
    }
    
    public final void set(int index, Entry item) {
      
      getUntypedList().set(index, item);
      
    }
    
    public static EntryList share(com.sap.xscript.data.ListBase list) {
      
      com.sap.xscript.core.UntypedList items = list.getUntypedList();
      int n = items.length();
      EntryList result = new EntryList(n);
      boolean replace = false;
      {
        for (int i = 0; i < n; i++) {
          Object item = items.get(i);
          // Items that fail instanceof, including null, are skipped and set replace for shareWith.
          if (item instanceof Entry) {
            Entry var_item = (Entry) item;
            
            result.add(var_item);
            
          } else {
            replace = true;
          }
          
        }
      }
      result.shareWith(list, replace);
      return result;
      
    }
    
    public final Entry single() {
      
      return Any_as_compiler_FieldMap_Entry.cast(getUntypedList().single());
      
    }
    
    /**
     * A static list built with Integer.MIN_VALUE as capacity and shared by all readers of
     * EntryList.empty.
     */
    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
    
    public final EntryList slice(int start) {
      
      return this.slice(start, Integer.MAX_VALUE);
      
    }
    
    public final EntryList slice(int start, int end) {
      
      com.sap.xscript.core.UntypedList list = getUntypedList();
      int var_start = list.startRange(start);
      int var_end = list.endRange(end);
      EntryList result = new EntryList(var_end - var_start);
      result.getUntypedList().addRange(list, var_start, var_end);
      return result;
      
    }
  }
}
