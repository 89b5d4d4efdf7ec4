/*
 * A string-keyed map from names to ColumnPaths lists, built on an UntypedMapFromString. Values are
 * stored untyped and cast back with Any_as_data_ColumnPaths on each read; get returns null for an
 * absent key, while getRequired defers to getRequiredWithString. entries, keys and values each
 * build a new list from the current contents, so later changes to the map do not alter lists
 * already returned. The nested Entry and EntryList types carry the key and value pairs that
 * entries produces.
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

class ColumnPathsMap extends MapBase {

  /**
   * Starts as the shared UntypedMapFromString.empty instance and is replaced by a map of its own
   * only when a real capacity is given.
   */
  private UntypedMapFromString _untyped;
  public static final ColumnPathsMap empty = new ColumnPathsMap(Integer.MIN_VALUE);

  public ColumnPathsMap() {

    // The default initial capacity is 16 entries.
    this(16);
  }

  public ColumnPathsMap(int initial_capacity) {

    _untyped = UntypedMapFromString.empty;
    // Integer.MIN_VALUE is the sentinel that keeps the shared empty storage; the static empty map
    // below relies on it.
    if (initial_capacity != Integer.MIN_VALUE) {
      _untyped = new UntypedMapFromString(initial_capacity);
    }
  }

  /**
   * The new map is sized to the current entry count and receives each key and value from the
   * iterator; the value objects are stored as returned, without being copied here.
   */
  public ColumnPathsMap copy() {
    ColumnPathsMap result;
    result = new ColumnPathsMap(size());
    {
      UntypedMapFromString m = result._untyped;
      MapIteratorFromString iter = _untyped.iteratorFromString();
      while (iter.next()) {
        m.setWithString(iter.getKey(), iter.getValue());
      }
    }
    return result;
  }

  /**
   * delete is an alias that returns the same success flag as remove.
   */
  public boolean delete(String key) {
    return remove(key);
  }

  /**
   * Builds one Entry per mapping in the order the string iterator gives them, each value cast back
   * to ColumnPaths.
   */
  public EntryList entries() {

    EntryList result = new EntryList(_untyped.size());
    {
      MapIteratorFromString iter = _untyped.iteratorFromString();
      while (iter.next()) {

        String key = iter.getKey();
        ColumnPaths value = Any_as_data_ColumnPaths.cast(iter.getValue());
        Entry e = newEntry(value, key);
        result.add(e);
      }
    }
    return result;
  }

  public ColumnPaths get(String key) {
    Object obj = _untyped.getWithString(key);

    // A null lookup result, which includes an absent key, is returned as null rather than cast.
    if (obj != null) {
      return Any_as_data_ColumnPaths.cast(obj);
    }
    else {
      return null;
    }
  }

  public ColumnPaths getRequired(String key) {
    return Any_as_data_ColumnPaths.cast(_untyped.getRequiredWithString(key));
  }

  public UntypedMap getUntypedMap() {
    return _untyped;
  }

  public boolean has(String key) {
    return _untyped.hasWithString(key);
  }

  /**
   * The result is sized to the entry count before the keys are copied into its untyped storage.
   */
  public StringList keys() {
    StringList result = new StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public boolean remove(String key) {
    return _untyped.removeWithString(key);
  }

  public void set(String key, ColumnPaths value) {
    _untyped.setWithString(key, value);
  }

  /**
   * Returns this map so that several setThis calls can be chained when a map is built.
   */
  public ColumnPathsMap setThis(String key, ColumnPaths value) {
    set(key, value);
    return this;
  }

  /**
   * Copies the map values into a new ColumnPathsList in one step through the untyped storage.
   */
  public ColumnPathsList values() {
    ColumnPathsList result = new ColumnPathsList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  private static Entry newEntry(ColumnPaths value, String key) {
    Entry result = new Entry();
    result.setValue(value);
    result.setKey(key);
    return result;
  }

  /**
   * A detached key and value pair; the key defaults to an empty string, and the value must be set
   * before getValue is called because it passes through CheckProperty.isDefined.
   */
  static class Entry {
    private String key_ = "";
    private ColumnPaths value_;

    public final String getKey() {
      return key_;
    }

    public final ColumnPaths getValue() {
      return CheckProperty.isDefined(this, "value", value_);
    }

    public final void setKey(String key) {
      key_ = key;
    }

    public final void setValue(ColumnPaths value) {
      value_ = value;
    }

    public Entry () {

    }
  }

  /**
   * A typed list of Entry items following the same ListBase pattern as ColumnPaths, and it is the
   * type that entries returns.
   */
  static class EntryList extends ListBase implements Iterable<Entry> {

    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

    public EntryList() {

      this(4);
    }

    public EntryList(int initial_capacity) {

      super(initial_capacity);
    }

    public final void add(Entry item) {
      UntypedList list = getUntypedList();
      list.add(item);
    }

    public final void addAll(EntryList other) {
      UntypedList list = getUntypedList();
      list.addAll(other.getUntypedList());
    }

    public final EntryList addThis(Entry item) {
      add(item);
      return this;
    }

    public final EntryList copy() {
      return slice(0);
    }

    public final EntryList filter(Function1<Entry, Boolean> predicate) {
      int item_index;
      EntryList item_list;
      int item_count;
      int n = length();
      // The result capacity is capped at 4 whatever the source size, since the match count is
      // unknown in advance.
      if (n > 4) {
        n = 4;
      }
      EntryList result = new EntryList(n);
      item_list = this;
      item_count = item_list.length();
      for (item_index = 0; item_index < item_count; item_index = item_index + 1) {
        {
          Entry item = item_list.get(item_index);
          if (predicate.call(item)) {
            result.add(item);
          }
        }
      }
      return result;
    }

    public final Entry first() {
      return Any_as_data_ColumnPathsMap_Entry.cast(getUntypedList().first());
    }

    public static EntryList from(List<Entry> items) {
      return EntryList.share(new GenericList<Entry>(items).toAnyList());
    }

    public final Entry get(int position) {
      return Any_as_data_ColumnPathsMap_Entry.cast(getUntypedList().get(position));
    }

    public final boolean includes(Entry item) {
      return indexOf(item) != -1;
    }

    public final int indexOf(Entry item) {
      return indexOf(item, 0);
    }

    public final int indexOf(Entry item, int start) {
      UntypedList list = getUntypedList();
      return list.indexOf(item, start);
    }

    public final void insertAll(int index, EntryList other) {
      UntypedList list = getUntypedList();
      list.insertAll(index, other.getUntypedList());
    }

    public final void insertAt(int index, Entry item) {
      UntypedList list = getUntypedList();
      list.insertAt(index, item);
    }

    public Iterator<Entry> iterator() {
      return toGeneric().iterator();
    }

    public final Entry last() {
      return Any_as_data_ColumnPathsMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Entry item) {
      return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Entry item, int start) {
      UntypedList list = getUntypedList();
      return list.lastIndexOf(item, start);
    }

    public static EntryList of(Entry... rest_items) {
      EntryList result;
      result = new EntryList(rest_items.length);
      for (Entry rest_item: rest_items) {
        result.add(rest_item);
      }
      return result;
    }

    public final void set(int position, Entry item) {
      UntypedList list = getUntypedList();
      list.set(position, item);
    }

    /**
     * Elements that are not Entry objects are dropped and mark the error flag passed to shareWith.
     */
    public static EntryList share(ListBase base) {
      UntypedList list = base.getUntypedList();
      int item_index;
      int n;
      n = list.length();
      EntryList result;
      result = new EntryList(n);
      boolean error;
      error = false;
      for (item_index = 0; item_index < n; item_index = (item_index + 1)) {
        {
          Object obj = list.get(item_index);
          if (obj instanceof Entry) {
            result.add((Entry)obj);
          } else {
            error = true;
          }
        }
      }
      result.shareWith(base, error);
      return result;
    }

    public final Entry single() {
      return Any_as_data_ColumnPathsMap_Entry.cast(getUntypedList().single());
    }

    public final EntryList slice(int start) {
      return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Copies only the normalised range from s to e into a list sized to that range.
     */
    public final EntryList slice(int start, int end) {
      UntypedList list;
      list = getUntypedList();
      int s = list.startRange(start);
      int e = list.endRange(end);
      EntryList result = new EntryList(e - s);
      result.getUntypedList().addRange(list, s, e);
      return result;
    }

    public List<Entry> toGeneric() {
      return new GenericList<Entry>(this);
    }
  }
}
