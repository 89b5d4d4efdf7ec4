/*
 * Stores PropertyPath values under string keys by wrapping a string-keyed untyped map, and casts
 * each stored value back to PropertyPath when it is read. Every read and write goes through the
 * single _untyped field. keys and values fill new typed lists by bulk copy, while entries walks
 * the map iterator and wraps each pair in an Entry. EntryList is a typed list over an untyped
 * list, with helpers for slicing, searching and sharing. Passing Integer.MIN_VALUE as the capacity
 * gives an instance that keeps the shared empty untyped map, and the static empty instances are
 * built this way.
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

public class PropertyPathMap extends MapBase {

  public PropertyPathMap() {
    // The default constructor uses an initial capacity of 16.
    this(16);
  }

  public PropertyPathMap(final int capacity) {
    // Integer.MIN_VALUE is a sentinel. Skipping the allocation leaves _untyped at its field
    // initializer, UntypedMapFromString.empty, so every instance built this way shares that one
    // backing map.
    if (capacity != Integer.MIN_VALUE) {
      this._untyped = new UntypedMapFromString(capacity);
    }
  }

  public PropertyPathMap copy() {
    // Presizes the new map to this map's current size, then fills it with each key/value pair read
    // from this map's iterator.
    final PropertyPathMap result = new PropertyPathMap(size());

    // Writes go straight into the private field of the new instance, bypassing set.
    final UntypedMapFromString untyped = result._untyped;
    final MapIteratorFromString iterator = this._untyped.iteratorFromString();
    // next() is called before each read, so the first pair is read only after the first advance.
    while (iterator.next()) {
      untyped.setWithString(iterator.getKey(), iterator.getValue());
    }

    return result;
  }

  // Map and Set implementation methods ------------------------------------------------------------

  public boolean delete(final String key) {
    // An alias for remove, returning the same result.
    return remove(key);
  }

  public EntryList entries() {
    final EntryList list = new EntryList(this._untyped.size());
    final MapIteratorFromString iterator = this._untyped.iteratorFromString();

    while (iterator.next()) {
      final String key = iterator.getKey(); 
      // The underlying map holds Object, so each value is cast back to PropertyPath before it is
      // wrapped in an Entry.
      final PropertyPath value = Any_as_data_PropertyPath.cast(iterator.getValue());
      final Entry entry = createEntry(value, key);
      list.add(entry);
    }

    return list;
  }

  public PropertyPath get(final String key) {
    final Object value = this._untyped.getWithString(key);
    // A null lookup result is returned as null without going through the cast.
    if (value != null) {
      return Any_as_data_PropertyPath.cast(value);
    } else {
      return null;
    }
  }

  public PropertyPath getRequired(final String key) {
    // Handling a missing key is left to getRequiredWithString; this method only casts its result.
    return Any_as_data_PropertyPath.cast(this._untyped.getRequiredWithString(key));
  }

  @Override
  public UntypedMap getUntypedMap() {
    return this._untyped;
  }
  

  public boolean has(final String key) {
    return this._untyped.hasWithString(key);
  }

  public StringList keys() {
    // The result list is presized to size(), and copyKeysTo fills its underlying untyped list
    // directly.
    final StringList result = new StringList(this.size());
    this._untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public boolean remove(final String key) {
    return this._untyped.removeWithString(key);
  }

  public void set(final String key, final PropertyPath value) {
    this._untyped.setWithString(key, value);
  }

  public PropertyPathMap setThis(final String key, final PropertyPath value) {
    set(key, value);
    return this;
  }

  public PropertyPathList values() {
    final PropertyPathList result = new PropertyPathList(size());
    // The values are bulk-copied into the result's untyped list in the same way as keys.
    this._untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  private static Entry createEntry(final PropertyPath value, final String key) {
    final Entry x = new Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }

  /**
   * A key/value pair produced by entries(). The key defaults to "" and the value stays unset until
   * setValue is called. getValue passes the field through CheckProperty.isDefined under the name
   * "value", so reading an unset value is checked there.
   */
  public static class Entry {

    public final String getKey() {
      return this.key_;
    }

    public final PropertyPath getValue() {
    	return CheckProperty.isDefined(this, "value", this.value_);
    }

    public final void setKey(final String value) {
      this.key_ = value;
    }

    public final void setValue(final PropertyPath value) {
      this.value_ = value;
    }

    // Implementation --------------------------------------------------------------------------------

    private String key_ = "";
    private PropertyPath value_;

  }

  /**
   * A typed list of Entry objects backed by the untyped list kept in ListBase. Each typed read
   * casts the untyped element back to Entry.
   */
  public static class EntryList extends ListBase implements Iterable<Entry> {

    public EntryList() {
      this(4);
    }

    public EntryList(final int capacity) {
      super(capacity);
    }

    public final void add(final Entry item) {
      getUntypedList().add(item);
    }

    public final void addAll(final EntryList list) {
      getUntypedList().addAll(list.getUntypedList());
    }

    public final EntryList addThis(final Entry item) {
      this.add(item);
      return this;
    }

    public final EntryList copy() {
      // slice(0) covers the range from 0 up to Integer.MAX_VALUE, which is handed to endRange, so
      // the copy spans the whole list.
      return slice(0);
    }

    public final EntryList filter(final Function1<Entry, Boolean> predicate) {
      final int n = this.length();
      // The number of matches is unknown, so the initial capacity is capped at 4. For example, 10
      // items give capacity 4 and 2 items give capacity 2.
      final int size = n <= 4 ? n : 4;
      final EntryList result = new EntryList(size);
      // The for-each loop goes through iterator(), which wraps this list in a GenericList.
      for (final Entry item : this) {
        if (predicate.call(item)) {
          result.add(item);
        }
      }
      return result;
    }

    public final Entry first() {
      return Any_as_data_PropertyPathMap_Entry.cast(getUntypedList().first());
    }

    public static EntryList from(final List<Entry> list) {
      // Wraps the Java list as an untyped list and passes it through share, so the result is built
      // by the same Entry filtering.
      return share(new GenericList<Entry>(list).toAnyList());
    }

    public final Entry get(final int index) {
      return Any_as_data_PropertyPathMap_Entry.cast(getUntypedList().get(index));
    }

    public final boolean includes(final Entry item) {
      // indexOf returns -1 when the item is not found from index 0 onward.
      return this.indexOf(item) != -1;
    }

    public final int indexOf(final Entry item) {
      return this.indexOf(item, 0);
    }

    public final int indexOf(final Entry item, final int start) {
      return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(final int index, final EntryList list) {
      getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(final int index, final Entry item) {
      getUntypedList().insertAt(index, item);
    }

    public Iterator<Entry> iterator() {
      return this.toGeneric().iterator();
    }

    public final Entry last() {
      return Any_as_data_PropertyPathMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(final Entry item) {
      // Starting from Integer.MAX_VALUE makes the backward search cover the whole list.
      return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(final Entry item, final int start) {
      return getUntypedList().lastIndexOf(item, start);
    }

    public static EntryList of(final Entry ... items) {
      // Presized to the number of varargs, then each item is added in order.
      final EntryList restItems = new EntryList(items.length);
      for (Entry item : items) {
        restItems.add(item);
      }
      return restItems;
    }

    public final void set(final int index, final Entry item) {
      getUntypedList().set(index, item);
    }

    /**
     * Copies each element that is an Entry into a new typed list. replace records whether any
     * element was not an Entry, and that flag is passed to shareWith. For example, [e1, "x", e2]
     * yields [e1, e2] with replace true.
     */
    public static EntryList share(final ListBase list) {
      final UntypedList items = list.getUntypedList();
      final int n = items.length();
      final EntryList result = new EntryList(n);
      boolean replace = false;
      for (int i = 0; i < n; ++i) {
        final Object item = items.get(i);
        if (item instanceof Entry) {
          final Entry typedItem = (Entry)item;
          result.add(typedItem);
        } else {
          replace = true;
        }
      }
      result.shareWith(list, replace);
      return result;
    }

    public final Entry single() {
      return Any_as_data_PropertyPathMap_Entry.cast(getUntypedList().single());
    }

    public final EntryList slice(final int start) {
      return slice(start, Integer.MAX_VALUE);
    }

    /**
     * startRange and endRange turn start and end into indices on the untyped list. The result is
     * presized to endIndex - startIndex, and addRange copies that span.
     */
    public final EntryList slice(final int start, final int end) {
      final UntypedList list = getUntypedList();
      final int startIndex = list.startRange(start);
      final int endIndex = list.endRange(end);
      final EntryList result = new EntryList(endIndex - startIndex);
      result.getUntypedList().addRange(list, startIndex, endIndex);
      return result;
    }

    public List<Entry> toGeneric() {
      return new GenericList<Entry>(this);
    }

    // Implementation --------------------------------------------------------------------------------

    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

  }

  // Implementation --------------------------------------------------------------------------------

  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  /**
   * A shared instance built with the sentinel capacity, so it is backed by
   * UntypedMapFromString.empty.
   */
  public static final PropertyPathMap empty = new PropertyPathMap(Integer.MIN_VALUE);

}
