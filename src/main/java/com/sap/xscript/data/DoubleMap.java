/*
 * Maps string keys to double values, keeping each value boxed as a DoubleValue inside an
 * UntypedMapFromString and unwrapping it on read. The _untyped field is the one store every method
 * works on: set boxes with DoubleValue.of, get, getRequired and entries unwrap with
 * DoubleValue.unwrap, and keys and values copy out into new StringList and DoubleList instances.
 * entries turns each pair into a detached Entry holder collected in an EntryList, a typed list
 * that stores Entry objects as they are and casts them back on each read. A map built with
 * capacity Integer.MIN_VALUE keeps the shared empty untyped map rather than allocating its own.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedMapFromString;

public class DoubleMap extends MapBase
{
  /**
   * Shared instance whose constructor call skips allocation, so its store is
   * UntypedMapFromString.empty.
   */
  final public static DoubleMap empty = new DoubleMap(java.lang.Integer.MIN_VALUE);
  /**
   * Starts as the shared empty untyped map and is replaced with a new map for every capacity other
   * than Integer.MIN_VALUE.
   */
  private UntypedMapFromString _untyped = com.sap.xscript.core.UntypedMapFromString.empty;


  public DoubleMap()
  {
    // Default capacity of 16 entries.
    this(16);
  }


  public DoubleMap(int capacity)
  {
    // Integer.MIN_VALUE marks the shared empty instance and leaves _untyped on
    // UntypedMapFromString.empty; any other value, including 0 or another negative number, goes to
    // the UntypedMapFromString constructor.
    if (capacity == java.lang.Integer.MIN_VALUE)
    {
    }
    else
    {
      _untyped = new com.sap.xscript.core.UntypedMapFromString (capacity);
    }
  }


  public com.sap.xscript.data.DoubleMap copy()
  {
    // The copy gets its own untyped map, sized to this map's current size.
    final com.sap.xscript.data.DoubleMap result = new com.sap.xscript.data.DoubleMap(this.size());
    final com.sap.xscript.core.UntypedMapFromString untyped = result._untyped;

    // read the items from the original map
    com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();

    while (iterator.next())
    {
      // Copies the stored DoubleValue objects as they are, without unwrapping and reboxing.
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }

    return result;
  }


  public boolean delete(String key)
  {
    // Same as remove; returns the result of removeWithString for the key.
    return this.remove(key);
  }


  public com.sap.xscript.data.DoubleMap.EntryList entries()
  {
    // The entry list is sized to the map's current size before the pairs are read.
    com.sap.xscript.data.DoubleMap.EntryList list = new com.sap.xscript.data.DoubleMap.EntryList(_untyped.size());
    com.sap.xscript.core.MapIteratorFromString iterator = _untyped.iteratorFromString();

    while (iterator.next())
    {
      String key = iterator.getKey();
      // Each entry holds an unwrapped double, so changing an Entry afterwards does not touch the
      // map.
      double value = com.sap.xscript.data.DoubleValue.unwrap(iterator.getValue());
      com.sap.xscript.data.DoubleMap.Entry entry = _new1 (value, key);
      list.add(entry);
    }

    return list;
  }


  public Double get(String key)
  {
    final Object value = _untyped.getWithString(key);

    // A null lookup result becomes a null Double; any other stored object is unwrapped, which
    // throws if it is not a DoubleValue.
    return (value != null) ? com.sap.xscript.data.DoubleValue.unwrap(value) : null;
  }


  public double getRequired(String key)
  {
    // Unwraps whatever getRequiredWithString returns, with no null check of its own.
    return com.sap.xscript.data.DoubleValue.unwrap(_untyped.getRequiredWithString(key));
  }


  public com.sap.xscript.core.UntypedMap getUntypedMap()
  {
    // Returns the backing store itself, so writes made through it change this map.
    return _untyped;
  }


  public boolean has(String key)
  {
    return _untyped.hasWithString(key);
  }


  public com.sap.xscript.data.StringList keys()
  {
    com.sap.xscript.data.StringList result = new com.sap.xscript.data.StringList(this.size());
    // The untyped map copies its keys into the new StringList's untyped storage.
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }


  public boolean remove(String key)
  {
    return _untyped.removeWithString(key);
  }


  public void set(String key, double value)
  {
    _untyped.setWithString(key, com.sap.xscript.data.DoubleValue.of(value));
  }


  public com.sap.xscript.data.DoubleMap setThis(String key, double value)
  {
    this.set(key, value);
    return this;
  }


  public com.sap.xscript.data.DoubleList values()
  {
    com.sap.xscript.data.DoubleList result = new com.sap.xscript.data.DoubleList(this.size());
    // Copies the boxed values straight into the new list's untyped storage, where DoubleList reads
    // them back by unwrapping.
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }


  /**
   * Builds an Entry from a value and key; the two setters are independent, so their order has no
   * effect.
   */
  private static com.sap.xscript.data.DoubleMap.Entry _new1 (double value, String key)
  {
    com.sap.xscript.data.DoubleMap.Entry x = new com.sap.xscript.data.DoubleMap.Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }


  /**
   * Detached key and value holder produced by entries; the key defaults to "" and the value to
   * 0.0.
   */
  public static class Entry
  {
    private String key_ = "";
    private double value_ = 0.0;


    final public String getKey()
    {
      return key_;
    }


    final public double getValue()
    {
      return value_;
    }


    final public void setKey(String value)
    {
      key_ = value;
    }


    final public void setValue(double value)
    {
      value_ = value;
    }
  }


  /**
   * Typed list of Entry objects over the untyped list from ListBase; entries are stored without
   * boxing and cast back through Any_as_data_DoubleMap_Entry on each read.
   */
  public static class EntryList extends ListBase implements Iterable<com.sap.xscript.data.DoubleMap.Entry>
  {
    /**
     * Shared instance created with Integer.MIN_VALUE as its capacity, as DoubleMap.empty is.
     */
    final public static com.sap.xscript.data.DoubleMap.EntryList empty = new com.sap.xscript.data.DoubleMap.EntryList(java.lang.Integer.MIN_VALUE);


    public EntryList()
    {
      this(4);
    }


    public EntryList(int capacity)
    {
      super(capacity);
    }


    final public void add(com.sap.xscript.data.DoubleMap.Entry item)
    {
      this.getUntypedList().add(item);
    }


    final public void addAll(final com.sap.xscript.data.DoubleMap.EntryList list)
    {
      this.getUntypedList().addAll(list.getUntypedList());
    }


    final public com.sap.xscript.data.DoubleMap.EntryList addThis(com.sap.xscript.data.DoubleMap.Entry item)
    {
      this.add(item);
      return this;
    }


    final public com.sap.xscript.data.DoubleMap.EntryList copy()
    {
      return this.slice(0);
    }


    final public com.sap.xscript.data.DoubleMap.EntryList filter(final com.sap.xscript.core.Function1<com.sap.xscript.data.DoubleMap.Entry, Boolean> predicate)
    {
      final int n0 = this.length();
      // As in DoubleList.filter, the starting capacity is the smaller of the length and 4.
      final int n1 = (n0 <= 4) ? n0 : 4;

      com.sap.xscript.data.DoubleMap.EntryList result = new com.sap.xscript.data.DoubleMap.EntryList(n1);
      com.sap.xscript.data.DoubleMap.EntryList items = this;

      int n2 = items.length();

      for (int i0 = 0; i0 < n2; ++i0)
      {
        com.sap.xscript.data.DoubleMap.Entry item = items.get(i0);

        // The predicate sees each Entry in index order, and kept entries are added to the result
        // as the same objects.
        if (predicate.call(item))
        {
          result.add(item);
        }
      }

      return result;
    }


    final public com.sap.xscript.data.DoubleMap.Entry first()
    {
      return com.sap.xscript.data.Any_as_data_DoubleMap_Entry.cast(this.getUntypedList().first());
    }


    public static com.sap.xscript.data.DoubleMap.EntryList from(final java.util.List<com.sap.xscript.data.DoubleMap.Entry> list)
    {
      // Wraps the Java list generically, turns it into an untyped list and passes it to share,
      // which keeps only Entry items.
      final com.sap.xscript.core.GenericList<com.sap.xscript.data.DoubleMap.Entry> wrapper = new com.sap.xscript.core.GenericList<com.sap.xscript.data.DoubleMap.Entry>(list);
      final com.sap.xscript.data.ListBase items = wrapper.toAnyList();

      return EntryList.share(items);
    }


    final public com.sap.xscript.data.DoubleMap.Entry get(int index)
    {
      return com.sap.xscript.data.Any_as_data_DoubleMap_Entry.cast(this.getUntypedList().get(index));
    }


    final public boolean includes(com.sap.xscript.data.DoubleMap.Entry item)
    {
      return this.indexOf(item) != -1;
    }


    final public int indexOf(com.sap.xscript.data.DoubleMap.Entry item)
    {
      return this.indexOf(item, 0);
    }


    final public int indexOf(com.sap.xscript.data.DoubleMap.Entry item, int start)
    {
      // Passes the Entry straight to the untyped search, since entries are stored without a
      // wrapper.
      return this.getUntypedList().indexOf(item, start);
    }


    final public void insertAll(int index, final com.sap.xscript.data.DoubleMap.EntryList list)
    {
      this.getUntypedList().insertAll(index, list.getUntypedList());
    }


    final public void insertAt(int index, com.sap.xscript.data.DoubleMap.Entry item)
    {
      this.getUntypedList().insertAt(index, item);
    }


    public java.util.Iterator<com.sap.xscript.data.DoubleMap.Entry> iterator()
    {
      final java.util.List<com.sap.xscript.data.DoubleMap.Entry> wrapper = this.toGeneric();
      java.util.Iterator<com.sap.xscript.data.DoubleMap.Entry> iterator = wrapper.iterator();

      return iterator;
    }


    final public com.sap.xscript.data.DoubleMap.Entry last()
    {
      return com.sap.xscript.data.Any_as_data_DoubleMap_Entry.cast(this.getUntypedList().last());
    }


    final public int lastIndexOf(com.sap.xscript.data.DoubleMap.Entry item)
    {
      // Uses Integer.MAX_VALUE as the start, matching the end bound slice(start) uses.
      return this.lastIndexOf(item, java.lang.Integer.MAX_VALUE);
    }


    final public int lastIndexOf(com.sap.xscript.data.DoubleMap.Entry item, int start)
    {
      return this.getUntypedList().lastIndexOf(item, start);
    }


    public static com.sap.xscript.data.DoubleMap.EntryList of(com.sap.xscript.data.DoubleMap.Entry... items)
    {
      final int n = items.length;
      com.sap.xscript.data.DoubleMap.EntryList result = new com.sap.xscript.data.DoubleMap.EntryList(n);

      for (com.sap.xscript.data.DoubleMap.Entry entry : items)
        result.add(entry);

      return result;
    }


    final public void set(int index, com.sap.xscript.data.DoubleMap.Entry item)
    {
      this.getUntypedList().set(index, item);
    }


    public static com.sap.xscript.data.DoubleMap.EntryList share(final com.sap.xscript.data.ListBase list)
    {
      final com.sap.xscript.core.UntypedList items = list.getUntypedList();
      final int n = items.length();
      com.sap.xscript.data.DoubleMap.EntryList result = new com.sap.xscript.data.DoubleMap.EntryList(n);
      // Set once any source item is not an Entry; those items are skipped from the result.
      boolean replace = false;

      for (int i0 = 0; i0 < n; ++i0)
      {
        Object item = items.get(i0);

        if ((item instanceof com.sap.xscript.data.DoubleMap.Entry))
        {
          com.sap.xscript.data.DoubleMap.Entry var_item = (com.sap.xscript.data.DoubleMap.Entry) item;
          result.add(var_item);
        }
        else
        {
          replace = true;
        }
      }

      // The source list and the flag go to shareWith after the result has been filled.
      result.shareWith(list, replace);
      return result;
    }


    final public com.sap.xscript.data.DoubleMap.Entry single()
    {
      return com.sap.xscript.data.Any_as_data_DoubleMap_Entry.cast(this.getUntypedList().single());
    }


    final public com.sap.xscript.data.DoubleMap.EntryList slice(int start)
    {
      return this.slice(start, java.lang.Integer.MAX_VALUE);
    }


    final public com.sap.xscript.data.DoubleMap.EntryList slice(int start, int end)
    {
      final com.sap.xscript.core.UntypedList list = this.getUntypedList();

      // Bounds pass through startRange and endRange, and the new list's capacity is end minus
      // start.
      final int var_start = list.startRange(start);
      final int var_end = list.endRange(end);
      com.sap.xscript.data.DoubleMap.EntryList result = new com.sap.xscript.data.DoubleMap.EntryList(var_end - var_start);
      result.getUntypedList().addRange(list, var_start, var_end);
      return result;
    }


    public java.util.List<com.sap.xscript.data.DoubleMap.Entry> toGeneric()
    {
      // Wraps this list in a GenericList, which iterator then walks.
      return new com.sap.xscript.core.GenericList<com.sap.xscript.data.DoubleMap.Entry>(this);
    }
  }
}
