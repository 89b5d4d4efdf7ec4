/*
 * Keeps a string-keyed map of DataValue items in an UntypedMapFromString, with typed wrappers that
 * cast values on the way out. Reads, writes and removals go straight to the backing map. entries,
 * keys and values instead fill new lists, and an Entry holds no reference back to the map, so
 * changing an Entry never reaches the map. EntryList is the typed list that entries returns and
 * follows the same ListBase pattern as the other typed lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class DataValueMap extends MapBase {
  /**
   * A detached key/value pair whose setters change only the Entry itself.
   */
  public static class Entry {
    public final String getKey() {
      return key_;
    }

    public final DataValue getValue() {
      return value_;
    }

    public final void setKey(String value) {
      key_ = value;
    }

    public final void setValue(DataValue value) {
      value_ = value;
    }

    // ---------------- internal ----------------

    private String key_ = "";
    private DataValue value_;
  }

  public DataValueMap() {
    this(16);
  }

  /**
   * Integer.MIN_VALUE skips allocation and leaves the shared UntypedMapFromString.empty as
   * storage; the static empty map is built this way.
   */
  public DataValueMap(int capacity) {
    if (capacity != Integer.MIN_VALUE)
      _untyped = new UntypedMapFromString(capacity);
  }

  /**
   * Sizes the new map to this one's size and copies every key/value pair through the string
   * iterator into the result's own backing map.
   */
  public DataValueMap copy() {
    DataValueMap result = new DataValueMap(size());
    UntypedMapFromString untyped = result._untyped;
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next())
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    return result;
  }

  /**
   * Alias for remove; returns what removeWithString reports.
   */
  public boolean delete(String key) {
    return remove(key);
  }

  /**
   * Each pair becomes a fresh Entry in a list sized to the map, with its value read through the
   * nullable cast.
   */
  public EntryList entries() {
    EntryList list = new EntryList(_untyped.size());
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      String key = iterator.getKey();
      DataValue value = Any_asNullable_data_DataValue.cast(iterator.getValue());
      Entry entry = newEntry(value, key);
      list.add(entry);
    }
    return list;
  }

  /**
   * Returns null whenever the backing map yields null for key, and casts any other value with the
   * nullable cast.
   */
  public DataValue get(String key) {
    Object value = _untyped.getWithString(key);
    if (value != null)
      return Any_asNullable_data_DataValue.cast(value);
    return null;
  }

  public DataValue getRequired(String key) {
    return Any_asNullable_data_DataValue.cast(_untyped.getRequiredWithString(key));
  }

  public UntypedMap getUntypedMap() {
    return _untyped;
  }

  public boolean has(String key) {
    return _untyped.hasWithString(key);
  }

  public StringList keys() {
    StringList result = new StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public boolean remove(String key) {
    return _untyped.removeWithString(key);
  }

  /**
   * Built with the sentinel, so it keeps the shared empty storage instead of a map of its own.
   */
  public static final DataValueMap empty = new DataValueMap(Integer.MIN_VALUE);

  public void set(String key, DataValue value) {
    _untyped.setWithString(key, value);
  }

  /**
   * Same as set but returns this so calls can be chained.
   */
  public DataValueMap setThis(String key, DataValue value) {
    set(key, value);
    return this;
  }

  public static class EntryList extends ListBase implements Iterable<Entry> {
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

    /**
     * The result capacity is capped at 4 no matter how many entries match.
     */
    public final EntryList filter(Function1<Entry, Boolean> predicate) {
      int n = length();
      if (n > 4)
        n = 4;
      EntryList result = new EntryList(n);
      EntryList item_list = this;
      int item_count = item_list.length();
      for (int item_index = 0; item_index < item_count; item_index += 1) {
        Entry item = item_list.get(item_index);
        if (predicate.call(item))
          result.add(item);
      }
      return result;
    }

    public final Entry first() {
      return Any_as_data_DataValueMap_Entry.cast(getUntypedList().first());
    }

    public static EntryList from(List<Entry> list) {
      return share(new GenericList<Entry>(list).toAnyList());
    }

    public final Entry get(int index) {
      return Any_as_data_DataValueMap_Entry.cast(getUntypedList().get(index));
    }

    public final boolean includes(Entry item) {
      return indexOf(item) != -1;
    }

    public final int indexOf(Entry item) {
      return indexOf(item, 0);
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

    public Iterator<Entry> iterator() {
      return toGeneric().iterator();
    }

    public final Entry last() {
      return Any_as_data_DataValueMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Entry item) {
      return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Entry item, int start) {
      return getUntypedList().lastIndexOf(item, start);
    }

    public static EntryList of(Entry... items) {
      EntryList rest_items = new EntryList(items.length);
      for (Entry items_item : items)
        rest_items.add(items_item);
      return rest_items;
    }

    public final void set(int index, Entry item) {
      getUntypedList().set(index, item);
    }

    /**
     * Keeps only Entry items. Anything else, null included, is skipped and sets replace for
     * shareWith.
     */
    public static EntryList share(ListBase list) {
      UntypedList items = list.getUntypedList();
      int n = items.length();
      EntryList result = new EntryList(n);
      boolean replace = false;
      for (int i = 0; i < n; i += 1) {
        Object item = items.get(i);
        if (item instanceof Entry) {
          Entry value = (Entry) item;
          result.add(value);
        } else {
          replace = true;
        }
      }
      result.shareWith(list, replace);
      return result;
    }

    public final Entry single() {
      return Any_as_data_DataValueMap_Entry.cast(getUntypedList().single());
    }

    public final EntryList slice(int start) {
      return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Copies the span normalised by startRange and endRange into a new EntryList of that size.
     */
    public final EntryList slice(int start, int end) {
      UntypedList list = getUntypedList();
      int startIndex = list.startRange(start);
      int endIndex = list.endRange(end);
      EntryList result = new EntryList(endIndex - startIndex);
      result.getUntypedList().addRange(list, startIndex, endIndex);
      return result;
    }

    public List<Entry> toGeneric() {
      return new GenericList<Entry>(this);
    }
  }

  /**
   * Fills a new DataValueList sized to the map through copyValuesTo; keys does the same for keys
   * with copyKeysTo.
   */
  public DataValueList values() {
    DataValueList result = new DataValueList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  // ---------------- internal ----------------

  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  /**
   * Builds the detached Entry that entries adds for each pair.
   */
  private static Entry newEntry(DataValue value, String key) {
    Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }
}
