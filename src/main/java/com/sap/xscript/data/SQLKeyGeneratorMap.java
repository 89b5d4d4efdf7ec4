/*
 * String-keyed map of SQLKeyGenerator values over an UntypedMapFromString, plus a nested Entry
 * pair type and an EntryList type used to return its contents. Writes store values in the backing
 * map, and reads cast them back with Any_as_data_SQLKeyGenerator. values, keys and entries each
 * build a fresh, presized list from the backing map. getGenerator fills the map lazily under a
 * lock on the map. It creates one generator per name on first request and returns the stored one
 * afterwards.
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

class SQLKeyGeneratorMap extends MapBase {
  public SQLKeyGenerator get(String key) {
    Object v = _untyped.getWithString(key);
    // Only non-null values go through the cast; a null from getWithString is passed back
    // unchanged.
    return v != null ? Any_as_data_SQLKeyGenerator.cast(v) : null;
  }
  public SQLKeyGenerator getRequired(String key) {
    return Any_as_data_SQLKeyGenerator.cast(_untyped.getRequiredWithString(key));
  }
  /**
   * Built with Integer.MIN_VALUE, so the constructor keeps the shared UntypedMapFromString.empty
   * instead of allocating a map.
   */
  public static final SQLKeyGeneratorMap empty = new SQLKeyGeneratorMap(Integer.MIN_VALUE);

  /**
   * Starts as the shared empty map; any constructor call with a capacity other than
   * Integer.MIN_VALUE replaces it with a new map of its own.
   */
  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  public SQLKeyGeneratorMap() {
    this(16);
  }

  @Override
  public UntypedMap getUntypedMap() {
    return _untyped;
  }

  public SQLKeyGeneratorMap(int capacity) {
    if (capacity != Integer.MIN_VALUE)
      _untyped = new UntypedMapFromString(capacity);
  }

  public SQLKeyGeneratorMap copy() {
    // Walks the backing map with its string iterator and writes each key and value into a new map
    // presized to size(). The copy has its own backing map, so later set or remove calls on one
    // map leave the other's keys alone.
    SQLKeyGeneratorMap result = new SQLKeyGeneratorMap(size());
    UntypedMapFromString untyped = result._untyped;
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }
    return result;
  }

  public void set(String key, SQLKeyGenerator value) {
    _untyped.setWithString(key, value);
  }

  public SQLKeyGeneratorMap setThis(String key, SQLKeyGenerator value) {
    set(key, value);
    return this;
  }

  public boolean has(String key) {
    return _untyped.hasWithString(key);
  }

  public boolean delete(String key) {
    // Same as remove; the boolean comes from removeWithString.
    return remove(key);
  }

  public boolean remove(String key) {
    return _untyped.removeWithString(key);
  }

  public SQLKeyGeneratorList values() {
    // Presized to size() and filled by copyValuesTo, in the order the backing map yields them.
    SQLKeyGeneratorList result = new SQLKeyGeneratorList(size());
    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  public StringList keys() {
    StringList result = new StringList(size());
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public SQLKeyGeneratorMap.EntryList entries() {
    // Each key and value pair becomes a new Entry through _new1, with the value cast on the way
    // out, so a 3-key map yields 3 Entry objects.
    SQLKeyGeneratorMap.EntryList list = new SQLKeyGeneratorMap.EntryList(_untyped.size());
    MapIteratorFromString iterator = _untyped.iteratorFromString();
    while (iterator.next()) {
      String key = iterator.getKey();
      SQLKeyGenerator value = Any_as_data_SQLKeyGenerator.cast(iterator.getValue());
      SQLKeyGeneratorMap.Entry entry = _new1(value, key);
      list.add(entry);
    }
    return list;
  }

  /**
   * Key and value pair returned by entries(). The key defaults to an empty string, and getValue
   * reads the value through CheckProperty.isDefined.
   */
  static class Entry {
    private String key_ = "";
    private SQLKeyGenerator value_;

    public final String getKey() { return key_; }
    public final SQLKeyGenerator getValue() { return CheckProperty.isDefined(this, "value", value_); }

    public final void setKey(String value) { key_ = value; }
    public final void setValue(SQLKeyGenerator value) { value_ = value; }
  }

  /**
   * Typed list of Entry objects over the untyped list from ListBase, with the same factory,
   * slicing, search and filter methods as the top-level typed lists.
   */
  static class EntryList extends ListBase implements Iterable<Entry> {
    public final SQLKeyGeneratorMap.Entry first() {
      return Any_as_data_SQLKeyGeneratorMap_Entry.cast(getUntypedList().first());
    }

    public final SQLKeyGeneratorMap.Entry get(int index) {
      return Any_as_data_SQLKeyGeneratorMap_Entry.cast(getUntypedList().get(index));
    }

    public final SQLKeyGeneratorMap.Entry last() {
      return Any_as_data_SQLKeyGeneratorMap_Entry.cast(getUntypedList().last());
    }

    public final SQLKeyGeneratorMap.Entry single() {
      return Any_as_data_SQLKeyGeneratorMap_Entry.cast(getUntypedList().single());
    }

    public static SQLKeyGeneratorMap.EntryList of(SQLKeyGeneratorMap.Entry ...items) {
      SQLKeyGeneratorMap.EntryList result = new SQLKeyGeneratorMap.EntryList(items.length);
      for (SQLKeyGeneratorMap.Entry item : items) {
        result.add(item);
      }
      return result;
    }

    public static SQLKeyGeneratorMap.EntryList share(ListBase list) {
      UntypedList items = list.getUntypedList();
      int n = items.length();
      SQLKeyGeneratorMap.EntryList result = new SQLKeyGeneratorMap.EntryList(n);
      boolean replace = false;
      // Only Entry instances are copied; anything else, null included, is skipped and sets replace
      // for shareWith.
      for (int i = 0; i != n; ++i) {
        Object item = items.get(i);
        if (item instanceof SQLKeyGeneratorMap.Entry) {
          SQLKeyGeneratorMap.Entry typedItem = (SQLKeyGeneratorMap.Entry) item;
          result.add(typedItem);
        } else {
          replace = true;
        }
      }
      result.shareWith(list, replace);
      return result;
    }

    /**
     * Shared instance made with capacity Integer.MIN_VALUE, like the map's own empty.
     */
    public static final SQLKeyGeneratorMap.EntryList empty = new SQLKeyGeneratorMap.EntryList(Integer.MIN_VALUE);

    public EntryList() {
      this(4);
    }

    public EntryList(int capacity) {
      super(capacity);
    }

    public final SQLKeyGeneratorMap.EntryList addThis(SQLKeyGeneratorMap.Entry item) {
      add(item);
      return this;
    }

    public final void add(SQLKeyGeneratorMap.Entry item) {
      getUntypedList().add(item);
    }

    public final void insertAt(int index, SQLKeyGeneratorMap.Entry item) {
      getUntypedList().insertAt(index, item);
    }

    public final void set(int index, SQLKeyGeneratorMap.Entry item) {
      getUntypedList().set(index, item);
    }

    public final void addAll(SQLKeyGeneratorMap.EntryList list) {
      getUntypedList().addAll(list.getUntypedList());
    }

    public final void insertAll(int index, SQLKeyGeneratorMap.EntryList list) {
      getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final SQLKeyGeneratorMap.EntryList slice(int start) {
      return slice(start, Integer.MAX_VALUE);
    }

    public final SQLKeyGeneratorMap.EntryList slice(int start, int end) {
      UntypedList list = getUntypedList();
      int startIndex = list.startRange(start);
      int endIndex = list.endRange(end);
      // Result is presized to endIndex - startIndex after startRange and endRange have processed
      // the requested bounds.
      SQLKeyGeneratorMap.EntryList result = new SQLKeyGeneratorMap.EntryList(endIndex - startIndex);
      result.getUntypedList().addRange(list, startIndex, endIndex);
      return result;
    }

    public final SQLKeyGeneratorMap.EntryList copy() {
      return slice(0);
    }

    public final int indexOf(SQLKeyGeneratorMap.Entry item) {
      return indexOf(item, 0);
    }

    public final int indexOf(SQLKeyGeneratorMap.Entry item, int start) {
      return getUntypedList().indexOf(item, start);
    }

    public final int lastIndexOf(SQLKeyGeneratorMap.Entry item) {
      return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(SQLKeyGeneratorMap.Entry item, int start) {
      return getUntypedList().lastIndexOf(item, start);
    }

    public final boolean includes(SQLKeyGeneratorMap.Entry item) {
      return indexOf(item) != -1;
    }

    public @Override Iterator<SQLKeyGeneratorMap.Entry> iterator() {
      return toGeneric().iterator();
    }

    public List<SQLKeyGeneratorMap.Entry> toGeneric() {
      return new GenericList<SQLKeyGeneratorMap.Entry>(this);
    }

    public final SQLKeyGeneratorMap.EntryList filter(Function1<SQLKeyGeneratorMap.Entry, Boolean> predicate) {
      // initial capacity is capped at 4
      int n = length();
      if (n > 4) {
        n = 4;
      }
      SQLKeyGeneratorMap.EntryList result = new SQLKeyGeneratorMap.EntryList(n);
      SQLKeyGeneratorMap.EntryList item_list = this;
      int item_count = item_list.length();
      for (int item_index = 0; item_index != item_count; ++item_index) {
        SQLKeyGeneratorMap.Entry item = item_list.get(item_index);
        // Null from the predicate throws on booleanValue; kept entries stay in source order.
        if (predicate.call(item).booleanValue()) {
          result.add(item);
        }
      }
      return result;
    }

    public static SQLKeyGeneratorMap.EntryList from(List<SQLKeyGeneratorMap.Entry> list) {
      // Wraps the java.util list, converts it with toAnyList and hands it to share, which drops
      // null elements.
      return share(new GenericList<SQLKeyGeneratorMap.Entry>(list).toAnyList());
    }
  }

  // Creates the generator for the named sequence on first use.
  public SQLKeyGenerator getGenerator(SQLDatabaseProvider db, SQLDatabaseSchema schema, String name) {
    SQLKeyGenerator keyGen;
    // The lock on this map makes the has, set and getRequired steps one unit against other
    // getGenerator calls. Two threads asking for the same name therefore receive the same
    // generator instead of each creating one.
    synchronized (this) {
      if (!this.has(name)) {
        // The map key is the plain name, while the generator's sequence is the schema-quoted name;
        // batch size is fixed at 1.
        SQLKeyGenerator keyGenerator = _new2(schema, schema.quote(name), db, 1);
        this.set(name, keyGenerator);
      }
      // Reads back through getRequired, so both the new case and the existing case return the
      // stored instance.
      keyGen = this.getRequired(name);
    }
    return keyGen;
  }

  /**
   * Builds an Entry for entries() through its setters.
   */
  private static Entry _new1(SQLKeyGenerator value, String key) {
    Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }

  /**
   * Builds a generator from schema, sequence name, database provider and batch size through
   * setters; getGenerator passes batch size 1.
   */
  private static SQLKeyGenerator _new2(SQLDatabaseSchema schema, String sequence, SQLDatabaseProvider database, int batchSize) {
    SQLKeyGenerator x = new SQLKeyGenerator();
    x.setSchema(schema);
    x.setSequence(sequence);
    x.setDatabase(database);
    x.setBatchSize(batchSize);
    return x;
  }
}
