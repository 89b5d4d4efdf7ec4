/*
 * A map from string keys to DataType values, stored in an UntypedMapFromString. Entry pairs a key
 * with its value. EntryList is a typed list of entries built the same way as DataTypeList.
 * CompareKeys orders entries by key using a comparer that is set from outside. The entries method
 * reads the untyped map with a string iterator and turns each pair into an Entry; sortedEntries
 * sorts that list with StringList's comparer. The keys and values methods copy data out into new
 * StringList and DataTypeList instances, and their sorted forms sort those copies, so the map
 * itself is never reordered.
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

public class DataTypeMap extends MapBase
{
  /**
   * The shared empty map: its Integer.MIN_VALUE capacity makes the constructor keep
   * UntypedMapFromString.empty instead of allocating a new map.
   */
  public static final DataTypeMap empty = new DataTypeMap(Integer.MIN_VALUE);

  static class CompareKeys extends Comparer
  {
    public int compare(Object left, Object right)
    {
      // Both keys are wrapped as StringValue before the comparer sees them, so the comparer
      // compares values and not raw strings.
      Entry a = Any_as_data_DataTypeMap_Entry.cast(left);
      Entry b = Any_as_data_DataTypeMap_Entry.cast(right);

      return getComparer().compare(StringValue.of(a.getKey()), StringValue.of(b.getKey()));
    }

    // comparer

    private Comparer comparer_;

    public final Comparer getComparer()
    {
      // The comparer is read through CheckProperty.isDefined under the name "comparer". _new2 sets
      // it right after construction, before any compare call.
      return CheckProperty.isDefined(this, "comparer", comparer_);
    }

    public final void setComparer(Comparer value)
    {
      comparer_ = value;
    }
  }

  public static class Entry
  {
    // key

    private String key_;

    public final String getKey()
    {
      return key_;
    }

    public final void setKey(String value)
    {
      key_ = value;
    }

    // value

    private DataType value_;

    public final DataType getValue()
    {
      // The value is read through CheckProperty.isDefined under the name "value". _new1 always
      // sets it before the entry is used.
      return CheckProperty.isDefined(this, "value", value_);
    }

    public final void setValue(DataType value)
    {
      value_ = value;
    }

    // initializers

    {
      // The instance initializer runs before any constructor body, so key_ starts as "" and not
      // null.
      Entry_initialize();
    }

    private void Entry_initialize()
    {
      this.key_ = "";
    }
  }

  /**
   * A typed list of Entry objects that mirrors DataTypeList: each method hands its work to the
   * untyped list and casts with Any_as_data_DataTypeMap_Entry.
   */
  public static class EntryList extends ListBase implements Iterable<Entry>
  {
    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

    public EntryList()
    {
      // The default initial capacity is 4.
      this(4);
    }

    public EntryList(int capacity)
    {
      super(capacity);
    }

    // add
    public final void add(Entry value)
    {
      getUntypedList().add(value);
    }

    // addAll
    public final void addAll(EntryList list)
    {
      getUntypedList().addAll(list.getUntypedList());
    }

    // addThis
    public final EntryList addThis(Entry item)
    {
      add(item);
      return this;
    }

    // copy
    public final EntryList copy()
    {
      // Copies the whole list, because slice(0) uses Integer.MAX_VALUE as the end index.
      return slice(0);
    }

    // filter
    public final EntryList filter(Function1<Entry, Boolean> predicate)
    {
      // read parameters:

      Function1<Entry, Boolean> predicate_function = predicate;

      // local variables:

      int result_capacity = length();

      // The initial capacity is at most 4; further matches are appended with add.
      if (result_capacity > 4)
      {
        result_capacity = 4;
      }
      EntryList result = new EntryList(result_capacity);
      Entry value = null;

      // execute:

      EntryList item_list = this;

      int item_index;
      int item_count;

      item_count = item_list.length();

      for (item_index = 0;
        item_index < item_count;
        item_index++)
      {
        value = item_list.get(item_index);
        // A predicate that returns null throws NullPointerException when its Boolean result is
        // unboxed.
        if (predicate_function.call(value))
        {
          Entry matched = value;

          result.add(matched);
        }
      }

      return result;
    }

    // first
    public final Entry first()
    {
      return Any_as_data_DataTypeMap_Entry.cast(getUntypedList().first());
    }

    // from
    public static EntryList from(List<Entry> values)
    {
      // Elements that are not Entry objects are dropped by share.
      return EntryList.share(
        new GenericList<Entry>(values).toAnyList());
    }

    // get
    public final Entry get(int index)
    {
      return Any_as_data_DataTypeMap_Entry.cast(getUntypedList().get(index));
    }

    // includes
    public final boolean includes(Entry value)
    {
      return indexOf(value) != -1;
    }

    // indexOf
    public final int indexOf(Entry value)
    {
      return indexOf(value, 0);
    }

    // indexOf
    public final int indexOf(Entry value, int fromIndex)
    {
      return getUntypedList().indexOf(value, fromIndex);
    }

    // insertAll
    public final void insertAll(int index, EntryList list)
    {
      getUntypedList().insertAll(index, list.getUntypedList());
    }

    // insertAt
    public final void insertAt(int index, Entry value)
    {
      getUntypedList().insertAt(index, value);
    }

    // iterator
    public Iterator<Entry> iterator()
    {
      return toGeneric().iterator();
    }

    // last
    public final Entry last()
    {
      return Any_as_data_DataTypeMap_Entry.cast(getUntypedList().last());
    }

    // lastIndexOf
    public final int lastIndexOf(Entry value)
    {
      // Integer.MAX_VALUE makes the search start from the last element.
      return lastIndexOf(value, Integer.MAX_VALUE);
    }

    // lastIndexOf
    public final int lastIndexOf(Entry value, int fromIndex)
    {
      return getUntypedList().lastIndexOf(value, fromIndex);
    }

    // of
    public static EntryList of(Entry ... rest_items)
    {
      // definition

      EntryList rest_items_list = new EntryList(rest_items.length);

      // execution

      Entry rest_items_item;

      for (Entry items_item : rest_items)
      {
        rest_items_item = items_item;
        Entry added = rest_items_item;

        rest_items_list.add(added);
      }

      return rest_items_list;
    }

    // set
    public final void set(int index, Entry value)
    {
      getUntypedList().set(index, value);
    }

    // share
    public static EntryList share(ListBase list)
    {
      // read parameters:

      UntypedList items = list.getUntypedList();

      // local variables:

      int i = 0;
      Object item_any = null;
      Entry item_cast = null;
      boolean the_list_changed = false;
      int EntryList_from_copyA_length = items.length();
      EntryList result = new EntryList(EntryList_from_copyA_length);

      // execute:
      for (i = 0;
        i < EntryList_from_copyA_length;
        i++)
      {
        item_any = items.get(i);
        // Non-Entry items, and null, are skipped and the change flag is set.
        if (item_any instanceof Entry)
        {
          item_cast = (Entry) item_any;
          result.add(item_cast);
        }
        else
        {
          the_list_changed = true;
        }
      }
      // shareWith receives the source list and whether anything was dropped.
      result.shareWith(list, the_list_changed);

      return result;
    }

    // single
    public final Entry single()
    {
      return Any_as_data_DataTypeMap_Entry.cast(getUntypedList().single());
    }

    // slice
    public final EntryList slice(int beginIndex)
    {
      return slice(beginIndex, Integer.MAX_VALUE);
    }

    // slice
    public final EntryList slice(int beginIndex, int endIndex)
    {
      // read parameters:

      UntypedList list = getUntypedList();

      // local variables:

      int result_startIndex = list.startRange(beginIndex);
      // The bounds are normalized by startRange and endRange; the capacity is stopIndex minus
      // startIndex.
      int result_stopIndex = list.endRange(endIndex);
      EntryList result = new EntryList(
        result_stopIndex - result_startIndex);

      // execute:

      result.getUntypedList().addRange(list, result_startIndex, result_stopIndex);

      return result;
    }

    // toGeneric
    public List<Entry> toGeneric()
    {
      return new GenericList<Entry>(this);
    }
  }

  /**
   * Holds every key and value of the map; the empty instance points at the shared
   * UntypedMapFromString.empty.
   */
  private UntypedMapFromString _untyped;

  public DataTypeMap()
  {
    this(16);
  }

  public DataTypeMap(int capacity)
  {
    // Integer.MIN_VALUE is a marker that keeps the shared empty untyped map; any other capacity,
    // such as the default of 16, allocates a new one.
    this._untyped = UntypedMapFromString.empty;
    if (capacity != Integer.MIN_VALUE)
    {
      this._untyped = new UntypedMapFromString(capacity);
    }
  }

  public DataTypeMap copy()
  {
    // local variables:

    DataTypeMap result = new DataTypeMap(size());
    UntypedMapFromString untyped = result._untyped;

    // execute:

    String key = null;
    MapIteratorFromString iterator = this._untyped.iteratorFromString();

    // next() moves to the following pair and returns false when none is left; getKey and getValue
    // are read only after it has returned true.
    while (iterator.next())
    {
      key = iterator.getKey();
      untyped.setWithString(key, iterator.getValue());
    }

    return result;
  }

  // delete
  public boolean delete(String key)
  {
    // An alias for remove, with the same boolean result.
    return remove(key);
  }

  // entries
  public EntryList entries()
  {
    // local variables:

    EntryList result = new EntryList(this._untyped.size());

    // execute:

    String key = "";
    Object value_any = null;
    DataType value_cast = null;
    Entry entry = null;
    MapIteratorFromString iterator = this._untyped.iteratorFromString();

    while (iterator.next())
    {
      key = iterator.getKey();
      value_any = iterator.getValue();
      // Each stored value is cast back to DataType before it is wrapped in an Entry.
      value_cast = Any_as_data_DataType.cast(value_any);

      // entries/value:

      entry = _new1(value_cast, key);

      // push value to result:

      result.add(entry);
    }

    return result;
  }

  // get
  public DataType get(String key)
  {
    Object value = this._untyped.getWithString(key);

    // A null from the untyped map, as for a key that is not present, is returned as null without
    // being cast.
    if (value != null)
    {
      return Any_as_data_DataType.cast(value);
    }
    return null;
  }

  // getRequired
  public DataType getRequired(String key)
  {
    // Unlike get, this goes through getRequiredWithString, so a missing key is handled there
    // instead of coming back as null.
    return Any_as_data_DataType.cast(
      this._untyped.getRequiredWithString(key));
  }

  // getUntypedMap
  public UntypedMap getUntypedMap()
  {
    return this._untyped;
  }

  // has
  public boolean has(String key)
  {
    return this._untyped.hasWithString(key);
  }

  // keys
  public StringList keys()
  {
    // local variables:

    StringList result = new StringList(size());

    // execute:

    this._untyped.copyKeysTo(result.getUntypedList());

    return result;
  }

  // remove
  public boolean remove(String key)
  {
    // Returns the result of removeWithString.
    return this._untyped.removeWithString(key);
  }

  // set
  public void set(String key, DataType value)
  {
    this._untyped.setWithString(key, value);
  }

  // setThis
  public DataTypeMap setThis(String key, DataType value)
  {
    set(key, value);
    // Returns this so calls can be chained.
    return this;
  }

  // sortedEntries
  public EntryList sortedEntries()
  {
    // local variables:

    EntryList entries = entries();

    // execute:

    entries.sortWith(_new2(StringList.empty.getComparer()));

    return entries;
  }

  // sortedKeys
  public StringList sortedKeys()
  {
    // Sorts a fresh key list and leaves the map unchanged.
    return keys().sorted();
  }

  // sortedValues
  public DataTypeList sortedValues()
  {
    // Values are sorted by type name through DataTypeList's comparer.
    return values().sorted();
  }

  // values
  public DataTypeList values()
  {
    // local variables:

    DataTypeList result = new DataTypeList(size());

    // execute:

    this._untyped.copyValuesTo(result.getUntypedList());

    return result;
  }

  private static Entry _new1(DataType value, String key)
  {
    // The arguments come in the order value then key; entries() passes them in that order.
    Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }

  private static CompareKeys _new2(Comparer comparer)
  {
    // Sets the comparer that CompareKeys.getComparer requires.
    CompareKeys x = new CompareKeys();
    x.setComparer(comparer);
    return x;
  }
}
