/*
 * Maps property names to Property values by delegating to a string-keyed untyped map and casting
 * each value back to Property on read. The map's entries come out as Entry key/value pairs
 * collected in an EntryList, a typed list that mirrors PropertyList. sortedEntries sorts that list
 * with a CompareKeys comparer, which wraps each key as a StringValue and delegates to the comparer
 * of the string list. keys() and values() copy into new lists, so changing a returned list does
 * not change the map.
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

public class PropertyMap extends MapBase {

  /**
   * Starts as the shared empty untyped map. Only a real capacity replaces it in the constructor,
   * so the empty sentinel below keeps pointing at the shared map.
   */
  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  /**
   * Shared sentinel made with Integer.MIN_VALUE, so it never gets a map of its own.
   */
  public static final PropertyMap empty = new PropertyMap(Integer.MIN_VALUE);

  public PropertyMap() {
    this(16);
  }

  public PropertyMap(int capacity) {
    if (capacity != Integer.MIN_VALUE)
      _untyped = new UntypedMapFromString(capacity);
  }

  /**
   * The key always comes from the property's own name, so a later property with the same name is
   * stored under that same key.
   */
  public void add(Property value) {
    set(value.getName(), value);
  }

  /**
   * Builds a new map sized to this one and copies each key/value pair through the string iterator.
   * The Property objects themselves are shared between the two maps, not duplicated.
   */
  public PropertyMap copy() {
    PropertyMap result = new PropertyMap(size());
    UntypedMapFromString untyped = result._untyped;
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next())
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    return result;
  }

  public boolean delete(String key) {
    return remove(key);
  }

  /**
   * Creates one new Entry per mapping, in the iterator's order, and casts each value to Property
   * as it goes.
   */
  public EntryList entries() {
    EntryList list = new EntryList(_untyped.size());
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      String key = iterator.getKey();
      Property value = Any_as_data_Property.cast(iterator.getValue());
      Entry entry = _new1(value, key);
      list.add(entry);
    }
    return list;
  }

  /**
   * Returns null for an absent key; only a non-null value is cast to Property.
   */
  public Property get(String key) {
    Object value = _untyped.getWithString(key);
    return value != null ? Any_as_data_Property.cast(value) : null;
  }

  /**
   * Unlike get, this leaves the missing-key case to getRequiredWithString on the untyped map.
   */
  public Property getRequired(String key) {
    return Any_as_data_Property.cast(_untyped.getRequiredWithString(key));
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

  public void set(String key, Property value) {
    _untyped.setWithString(key, value);
  }

  public PropertyMap setThis(String key, Property value) {
    set(key, value); return this;
  }

  /**
   * Orders entries by key using the comparer of the string list, wrapped in CompareKeys so it can
   * compare Entry objects.
   */
  public EntryList sortedEntries() {
    EntryList entries = entries();
    entries.sortWith(_new2(StringList.empty.getComparer()));
    return entries;
  }

  public StringList sortedKeys() {
    return keys().sorted();
  }

  /**
   * Sorts the values with PropertyList.sorted(), which orders them by property name rather than by
   * map key.
   */
  public PropertyList sortedValues() {
    return values().sorted();
  }

  public PropertyList values() {
    PropertyList result = new PropertyList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  private static Entry _new1(Property property, String key) {
    Entry entry = new Entry();
    entry.setValue(property);
    entry.setKey(key);
    return entry;
  }

  private static CompareKeys _new2(Comparer comparer) {
    CompareKeys compareKeys = new CompareKeys();
    compareKeys.setComparer(comparer);
    return compareKeys;
  }

  /**
   * Key/value pair produced by entries(); the key starts as an empty string and the value starts
   * unset.
   */
  public static class Entry {

    private String key_ = "";
    private Property value_;

    public final String getKey() {
      return key_;
    }

    public final Property getValue() {
      // CheckProperty.isDefined checks the value before returning it, so reading an Entry whose
      // value was never set goes through that check.
      return CheckProperty.isDefined(this, "value", value_);
    }

    public final void setKey(String value) {
      key_ = value;
    }

    public final void setValue(Property value) {
      value_ = value;
    }

  }

  /**
   * Typed list of Entry objects with the same untyped-list delegation as PropertyList. It supplies
   * no comparer or equality of its own.
   */
  public static class EntryList extends ListBase
    implements Iterable<Entry> {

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
      add(item); return this;
    }

    public final EntryList copy() {
      return slice(0);
    }

    /**
     * Capacity is capped at 4 as a starting size only; the result grows as matching entries are
     * added.
     */
    public final EntryList filter(Function1<Entry, Boolean> predicate) {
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
      return Any_as_data_PropertyMap_Entry.cast(getUntypedList().first());
    }

    public static EntryList from(List<Entry> list) {
      return share(new GenericList<Entry>(list).toAnyList());
    }

    public final Entry get(int index) {
      return Any_as_data_PropertyMap_Entry.cast(getUntypedList().get(index));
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
      return Any_as_data_PropertyMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Entry item) {
      return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Entry item, int start) {
      return getUntypedList().lastIndexOf(item, start);
    }

    public static EntryList of(Entry... items) {
      EntryList rest_items = new EntryList(items.length);
      for (Entry items_item: items) {
        rest_items.add(items_item);
      }
      return rest_items;
    }

    public final void set(int index, Entry item) {
      getUntypedList().set(index, item);
    }

    /**
     * Keeps only the Entry instances and passes the source list with a flag to shareWith; the flag
     * is true if any item of another type was skipped.
     */
    public static EntryList share(ListBase list) {
      UntypedList items = list.getUntypedList();
      int n = items.length();
      EntryList result = new EntryList(n);
      boolean replace = false;
      for (int i = 0; i < n; ++i) {
        Object item = items.get(i);
        if (item instanceof Entry) {
          Entry item2 = (Entry) item;
          result.add(item2);
        } else {
          replace = true;
        }
      }
      result.shareWith(list, replace);
      return result;
    }

    public final Entry single() {
      return Any_as_data_PropertyMap_Entry.cast(getUntypedList().single());
    }

    public final EntryList slice(int start) {
      return slice(start, Integer.MAX_VALUE);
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
      return new GenericList<Entry>(this);
    }

  }

  /**
   * Adapts a string comparer to Entry objects by comparing their keys. setComparer must be called
   * before compare, since getComparer checks the field through CheckProperty.isDefined.
   */
  static class CompareKeys extends Comparer {

    private Comparer comparer_;

    public int compare(Object left, Object right) {
      Entry var_left = Any_as_data_PropertyMap_Entry.cast(left);
      Entry var_right = Any_as_data_PropertyMap_Entry.cast(right);
      // Keys are wrapped in StringValue so the delegated comparer receives the same value type
      // that a string list holds.
      return getComparer().compare(StringValue.of(var_left.getKey()), StringValue.of(var_right.getKey()));
    }

    public final Comparer getComparer() {
      return CheckProperty.isDefined(this, "comparer", comparer_);
    }

    public final void setComparer(Comparer value) {
      comparer_ = value;
    }

  }

}
