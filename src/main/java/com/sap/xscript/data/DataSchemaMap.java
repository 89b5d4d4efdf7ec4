/*
 * A string-keyed map of DataSchema values that stores everything in an UntypedMapFromString and
 * casts each value back to DataSchema when it is read. add files a schema under its namespace.
 * entries and sortedEntries turn the pairs into Entry objects collected in an EntryList, and
 * sortedEntries orders them by key through CompareKeys. EntryList is a typed list over the
 * UntypedList it inherits from ListBase, and its reads cast items back to Entry. The shared empty
 * instance passes Integer.MIN_VALUE as capacity, so it keeps UntypedMapFromString.empty instead of
 * allocating its own map.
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

public class DataSchemaMap extends MapBase
{
  /**
   * Integer.MIN_VALUE is the sentinel the constructor checks to skip allocation, so this instance
   * keeps the shared empty backing map.
   */
  public static final DataSchemaMap empty = new DataSchemaMap(Integer.MIN_VALUE);

  /**
   * Orders map entries by key. Both arguments are cast to Entry and their keys are wrapped in
   * StringValue before the configured comparer sees them, so the values are never compared.
   */
  static class CompareKeys extends Comparer
  {
    private Comparer comparer_;

    @Override
    public int compare(Object left, Object right)
    {
      Entry left_stly = Any_as_data_DataSchemaMap_Entry.cast(left);
      Entry right_stly = Any_as_data_DataSchemaMap_Entry.cast(right);
      return getComparer().compare(StringValue.of(left_stly.getKey()), StringValue.of(right_stly.getKey()));
    }

    /**
     * Read through CheckProperty.isDefined under the name "comparer". newCompareKeys sets it
     * before the object reaches sortWith.
     */
    public final Comparer getComparer() { return CheckProperty.isDefined(this, "comparer", comparer_); }
    public final void setComparer(Comparer value) { comparer_ = value; }
  }

  /**
   * Starts as the shared empty map. Every constructor call with a capacity other than
   * Integer.MIN_VALUE replaces it with a new map.
   */
  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  public DataSchemaMap()
  {
    this(16);
  }

  public DataSchemaMap(int capacity)
  {
    if (capacity != Integer.MIN_VALUE)
      _untyped = new UntypedMapFromString(capacity);
  }

  /**
   * The key is the schema's namespace, and the write goes through set.
   */
  public void add(DataSchema value)
  {
    set(value.getNamespace(), value);
  }

  /**
   * Pre-sizes the new map to this map's count, then writes each key and value from this map's
   * iterator into the new map's backing map.
   */
  public DataSchemaMap copy()
  {
    final DataSchemaMap result = new DataSchemaMap(size());
    final UntypedMapFromString copy_map = result._untyped;

    // next() both advances and reports whether a pair is available, so the body runs once per pair
    // and not at all for an empty map.
    for (final MapIteratorFromString i = this._untyped.iteratorFromString(); i.next();)
      copy_map.setWithString(i.getKey(), i.getValue());

    return result;
  }

  /**
   * Alias for remove that returns the same flag.
   */
  public boolean delete(String key)
  {
    return remove(key);
  }

  /**
   * Builds a new list with one Entry per pair, sized to the current count. The list is a snapshot,
   * separate from the map.
   */
  public DataSchemaMap.EntryList entries()
  {
    final DataSchemaMap.EntryList list = new DataSchemaMap.EntryList(_untyped.size());

    for (final MapIteratorFromString i = this._untyped.iteratorFromString(); i.next();)
    {
      final String entry_key = i.getKey();
      final DataSchema entry_value = Any_as_data_DataSchema.cast(i.getValue());
      final DataSchemaMap.Entry entry = newEntry(entry_value, entry_key);
      list.add(entry);
    }

    return list;
  }

  public DataSchema get(String key)
  {
    final Object value = _untyped.getWithString(key);
    // A missing key returns null without calling cast. getRequired goes through
    // getRequiredWithString instead.
    return value != null ? Any_as_data_DataSchema.cast(value) : null;
  }

  public DataSchema getRequired(String key)
  {
    return Any_as_data_DataSchema.cast(_untyped.getRequiredWithString(key));
  }

  @Override
  public UntypedMap getUntypedMap()
  {
    return this._untyped;
  }

  public boolean has(String key)
  {
    return _untyped.hasWithString(key);
  }

  public StringList keys()
  {
    // Pre-sized to size() so the key copy fills a list of exactly the right capacity.
    final StringList result = new StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public boolean remove(String key)
  {
    return _untyped.removeWithString(key);
  }

  public void set(String key, DataSchema value)
  {
    _untyped.setWithString(key, value);
  }

  /**
   * Same as set but returns this, so calls can be chained.
   */
  public DataSchemaMap setThis(String key, DataSchema value)
  {
    set(key, value);
    return this;
  }

  public DataSchemaMap.EntryList sortedEntries()
  {
    final DataSchemaMap.EntryList entries = entries();
    // Uses the comparer from StringList.empty, wrapped in CompareKeys so that entries are compared
    // by key alone.
    entries.sortWith(newCompareKeys(StringList.empty.getComparer()));

    return entries;
  }

  public StringList sortedKeys()
  {
    return keys().sorted();
  }

  public DataSchemaList sortedValues()
  {
    return values().sorted();
  }

  public DataSchemaList values()
  {
    final DataSchemaList result = new DataSchemaList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }


  /**
   * A key/value pair produced by entries(). The key defaults to the empty string, while the value
   * has no default and getValue reads it through CheckProperty.isDefined.
   */
  public static class Entry
  {
    private String key_ = "";
    private DataSchema value_;

    public final String getKey() { return key_; }
    public final DataSchema getValue() { return CheckProperty.isDefined(this, "value", value_); }
    public final void setKey(String value) { key_ = value; }
    public final void setValue(DataSchema value) { value_ = value; }
  }

  /**
   * Typed list of Entry over ListBase's untyped storage. Every read casts the stored item back to
   * Entry.
   */
  public static class EntryList extends ListBase implements Iterable<Entry>
  {
    /**
     * Passes the same Integer.MIN_VALUE sentinel capacity to ListBase as the map's empty instance
     * uses.
     */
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
      // A full slice: start 0 and end Integer.MAX_VALUE, both normalised by startRange and
      // endRange in slice.
      return slice(0);
    }

    public final EntryList filter(Function1<Entry, Boolean> predicate)
    {
      int n = length();
      // Capacity is capped at 4, so a 100-entry list with few matches starts the result with
      // capacity 4 rather than 100.
      if (n > 4) n = 4;
      final EntryList result = new EntryList(n);

      final EntryList item_list = this;
      for (int item_n = item_list.length(), item_i = 0; item_i < item_n; ++item_i)
      {
        final Entry item = item_list.get(item_i);
        if (predicate.call(item)) result.add(item);
      }

      return result;
    }

    public final Entry first()
    {
      return Any_as_data_DataSchemaMap_Entry.cast(getUntypedList().first());
    }

    public static EntryList from(List<Entry> list)
    {
      // Wraps the Java list in GenericList, converts it to an untyped list and hands it to share.
      return share(new GenericList<Entry>(list).toAnyList());
    }

    public final Entry get(int index)
    {
      return Any_as_data_DataSchemaMap_Entry.cast(getUntypedList().get(index));
    }

    public final boolean includes(Entry item)
    {
      // Relies on indexOf returning -1 when the item is absent.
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

    @Override
    public Iterator<Entry> iterator()
    {
      return toGeneric().iterator();
    }

    public final Entry last()
    {
      return Any_as_data_DataSchemaMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Entry item)
    {
      // Passes Integer.MAX_VALUE as start so that the search covers the whole list.
      return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Entry item, int start)
    {
      return getUntypedList().lastIndexOf(item, start);
    }

    public static EntryList of(Entry... items)
    {
      final EntryList rest_items = new EntryList(items.length);
      for (final Entry items_item : items) rest_items.add(items_item);
      return rest_items;
    }

    public final void set(int index, Entry item)
    {
      getUntypedList().set(index, item);
    }

    /**
     * Copies each item that is an Entry into a new list of the source's length. If any item is not
     * an Entry, replace is set and passed to shareWith. For example, a source of [e1, "x", e2]
     * gives [e1, e2] with replace true.
     */
    public static EntryList share(ListBase list)
    {
      final UntypedList items = list.getUntypedList();
      final int n = items.length();
      final EntryList result = new EntryList(n);
      boolean replace = false;
      for (int i = 0; i < n; ++i)
      {
        final Object item = items.get(i);
        if (item instanceof Entry)
          result.add((Entry)item);
        else
          replace = true;
      }

      result.shareWith(list, replace);
      return result;
    }

    public final Entry single()
    {
      return Any_as_data_DataSchemaMap_Entry.cast(getUntypedList().single());
    }

    public final EntryList slice(int start)
    {
      return slice(start, Integer.MAX_VALUE);
    }

    public final EntryList slice(int start, int end)
    {
      final UntypedList list = getUntypedList();
      final int startIndex = list.startRange(start);
      final int endIndex = list.endRange(end);
      // Capacity is the normalised span. For example, slice(1, 3) on five entries reserves 2 slots
      // and copies the entries at indexes 1 and 2.
      final EntryList result = new EntryList(endIndex - startIndex);
      result.getUntypedList().addRange(list, startIndex, endIndex);
      return result;
    }

    public List<Entry> toGeneric()
    {
      return new GenericList<Entry>(this);
    }
  }


  /**
   * Builds an Entry for entries(); the value is set before the key.
   */
  private static Entry newEntry(DataSchema value, String key)
  {
    final Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }

  /**
   * Wraps a string comparer in CompareKeys so that it can sort Entry objects by key.
   */
  private static CompareKeys newCompareKeys(Comparer comparer)
  {
    final CompareKeys x = new CompareKeys();
    x.setComparer(comparer);
    return x;
  }
}
